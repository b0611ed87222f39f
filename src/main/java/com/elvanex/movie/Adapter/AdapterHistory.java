/*
 * Shows watch-history rows from a database Cursor as a poster with a rating line, reading the
 * poster URL from column 7 and the rating from column 6. newView inflates and sizes each cell and
 * stores a ViewHolder of its child views in the view's tag. bindView then reads the cursor at its
 * current row into those cached views. The constructor measures the shorter screen side for phone
 * sizing.
 */
package com.elvanex.movie.Adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvanex.movie.R;
import com.elvanex.movie.Utils.Utils;
import com.elvanex.movie.Utils.ViewHolderUtil;
import com.elvanex.movie.View.Activity.HomeActivity;
import com.squareup.picasso.Picasso;

public class AdapterHistory extends CursorAdapter {
    Context context;
    /**
     * Starts at 120 and is replaced in the constructor by the shorter side of the screen in
     * pixels.
     */
    public int size = 120;
    /**
     * The context is cast to Activity to read the display metrics, so a non-Activity context
     * throws ClassCastException.
     */
    public AdapterHistory(Context context, Cursor c, int flags) {
        super(context, c, flags);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        size = displayMetrics.widthPixels;
        if(displayMetrics.widthPixels > displayMetrics.heightPixels)
            size = displayMetrics.heightPixels;
    }

    /**
     * Cache of the children views for a movie list item.
     */
    private static class ViewHolder {
        final ImageView imageView;
        final TextView userRating;
        Button btn_bookmark_item;
        private ViewHolderUtil.SetOnClickListener listener;
        View itemview;

        ViewHolder(View view) {
            itemview = view;
            imageView = view.findViewById(R.id.grid_item_poster);
            userRating = view.findViewById(R.id.vote_text);
        }
    }

    @Override
    public View newView(Context context, final Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_movie, parent, false);
        // The view is inflated against the parent with attach set to false, so it already carries
        // layout params that can be adjusted here.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // On TV, the width comes from Utils.setItemRecyclerType and the height is 1.5 times that
        // int. On phones only the height changes, and size/2 is integer division: size 1080 gives
        // 540 and then 810, while size 721 gives 360 and then 540.
        if(HomeActivity.isTV){
            params.width = (int) Utils.setItemRecyclerType(context);
            params.height = (int) ((int) Utils.setItemRecyclerType(context) * (1.5));
        }else {
            params.height = (int) Math.round((size / 2) * (1.5));
        }

        view.setLayoutParams(params);

        ViewHolder viewHolder = new ViewHolder(view);
        // bindView reads this ViewHolder back from the tag, so it does not repeat the findViewById
        // lookups for recycled views.
        view.setTag(viewHolder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, final Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        // Movie poster image.
        String poster_url = cursor.getString(7);
        // A URL that is null or five characters or shorter counts as absent. In that case any
        // pending load is cancelled and the default poster is shown.
        if (null != poster_url && poster_url.length() >5) {
            Picasso.get().load(poster_url).fit().placeholder(R.drawable.default_movie)
                    .error(R.drawable.default_movie)
                    .into(viewHolder.imageView);
        } else {
            Picasso.get().cancelRequest(viewHolder.imageView);
            viewHolder.imageView.setImageResource(R.drawable.default_movie);
        }

        // User rating.
        try {
            // If reading column 6 throws, the error is logged and the rating view keeps whatever
            // text the recycled view showed before.
            viewHolder.userRating.setText(cursor.getString(6));
        } catch (Exception e) {
            Log.e("Error" , e.getMessage());
        }
        // The shared cursor moves on after binding, so keep this item's row now.
        final int position = cursor.getPosition();
        viewHolder.itemview.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // The first five rows send up-focus to the tab layout; a recycled view of a lower
                // row loses it.
                if (position < 5)
                    viewHolder.itemview.setNextFocusUpId(R.id.tabLayout);
                else
                    viewHolder.itemview.setNextFocusUpId(View.NO_ID);
            }
        });
    }
}
