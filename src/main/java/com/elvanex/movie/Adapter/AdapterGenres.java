/*
 * Binds genre entries into cells, showing the genre name in upper case and its image, using a
 * layout id chosen by the caller. Sizing depends on HomeActivity.isTV. On phones, the frame and
 * image height are half the shorter screen side. On TV, the card and image take their width from
 * Utils.setItemRecyclerTopicEvent and their height from 0.6 of that width. Clicks go through the
 * listener set on the adapter, which each bind copies into its holder.
 */
package com.elvanex.movie.Adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvanex.movie.Data.GenresInfo;
import com.elvanex.movie.R;
import com.elvanex.movie.Utils.Utils;
import com.elvanex.movie.Utils.ViewHolderUtil;
import com.elvanex.movie.View.Activity.HomeActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterGenres extends RecyclerView.Adapter<AdapterGenres.Viewholder> {
    ArrayList<GenresInfo> lstGenres;
    Context context;
    /**
     * The layout id passed to the constructor and inflated by onCreateViewHolder. It must contain
     * every id the Viewholder looks up, including frame_genres when HomeActivity.isTV is false.
     */
    int layout;
    private ViewHolderUtil.SetOnClickListener listener;
    int height = 0;
    int width = 0;
    public int size = 120;

    public void setOnClickListener(ViewHolderUtil.SetOnClickListener listener){
        this.listener = listener;
    }
    /**
     * The context is cast to Activity, and size becomes the shorter screen side. For example, a
     * 720x1280 portrait screen keeps 720, because width is not greater than height.
     */
    public AdapterGenres(int lay, Context context, ArrayList<GenresInfo> list_genres){
        this.layout = lay;
        this.lstGenres = list_genres;
        this.context = context;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        size = displayMetrics.widthPixels;
        if(displayMetrics.widthPixels > displayMetrics.heightPixels)
            size = displayMetrics.heightPixels;
    }

    public class Viewholder extends RecyclerView.ViewHolder {
        public ViewHolderUtil.SetOnClickListener listener;
        ImageView img_genres;
        CardView cardview_genres;
        LinearLayout lnr_genres;
        FrameLayout frame_genres;
        TextView tv_genres;
        Button btn_bookmark_item;
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public Viewholder(View view) {
            super(view);
            img_genres = view.findViewById(R.id.img_genres);
            tv_genres = view.findViewById(R.id.tv_genres);
            cardview_genres = view.findViewById(R.id.cardview_genres);
            lnr_genres = view.findViewById(R.id.lnr_genres);
            // On phones with size 720, the frame and image are each given a height of round(360.0)
            // = 360. The card's params are then replaced by a FrameLayout.LayoutParams with full
            // width, wrapped height and no margins, which assumes the card sits inside a
            // FrameLayout.
            if(!HomeActivity.isTV) {
                frame_genres = view.findViewById(R.id.frame_genres);
                frame_genres.getLayoutParams().height = (int) Math.round(size * 0.5);
                img_genres.getLayoutParams().height = (int) Math.round(size * 0.5);

                FrameLayout.LayoutParams cardViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                cardViewParams.setMargins(0, 0, 0, 0);
                cardview_genres.setLayoutParams(cardViewParams);
            }else{
                // On TV, the width comes from Utils.setItemRecyclerTopicEvent, truncated to int.
                // The height is that int times 0.6, truncated again, so 300 gives 180.
                cardview_genres.getLayoutParams().width = (int) Utils.setItemRecyclerTopicEvent(context);
                cardview_genres.getLayoutParams().height = (int) ((int) Utils.setItemRecyclerTopicEvent(context) * (0.6));
                img_genres.getLayoutParams().width = (int) Utils.setItemRecyclerTopicEvent(context);
                img_genres.getLayoutParams().height = (int) ((int) Utils.setItemRecyclerTopicEvent(context) * (0.6));
            }

            // This fires on every layout pass and overwrites the adapter's shared width and height
            // with the last measured genre image.
            img_genres.getViewTreeObserver().addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    width = img_genres.getWidth();
                    height = img_genres.getHeight();
                }
            });

            view.setClickable(true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports getAdapterPosition at click time. Nothing is sent until
                    // onBindViewHolder has copied in a listener.
                    if (listener != null)
                        listener.onItemClick(getAdapterPosition());
                }
            });
        }

        public void setItemClickListener(ViewHolderUtil.SetOnClickListener listener) {
            this.listener = listener;
        }
    }

    @Override @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attach set to false applies the root's layout_
        // attributes and leaves attaching the view to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(Viewholder viewHolder, int i) {

        GenresInfo item = lstGenres.get(i);
        // toUpperCase uses the device's default locale.
        viewHolder.tv_genres.setText(item.getName().toUpperCase());


        // An empty image cancels any pending load for this recycled view and shows default_movie.
        // A non-empty image uses loadingrectangle as both the placeholder and the error image.
        if(item.getImage().isEmpty()) {
            Picasso.get().cancelRequest(viewHolder.img_genres);
            viewHolder.img_genres.setImageResource(R.drawable.default_movie);
        }else{
            Picasso.get().load(item.getImage())
                    .placeholder(R.drawable.loadingrectangle)
                    .error(R.drawable.loadingrectangle)
                    .fit().into(viewHolder.img_genres);
        }
        viewHolder.setItemClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return lstGenres.size();
    }


}
