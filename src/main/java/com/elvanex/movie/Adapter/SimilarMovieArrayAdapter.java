/*
 * Shows a list of similar movies as poster-and-title cards and passes taps on a card to a listener
 * as its adapter position. Each bind loads the cover through Picasso into the row's image and
 * hands the adapter's current listener to the holder. Row height is set once per holder, when the
 * holder is created. On phones it comes from the shorter screen side, taken in the Context
 * constructor. On TV the first laid-out row is measured, and later rows reuse its height through
 * the shared checkFirstLoadTV and height fields.
 */
package com.elvanex.movie.Adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvanex.movie.FetchData.Database.MovieBaseInfo;
import com.elvanex.movie.R;
import com.elvanex.movie.Utils.ViewHolderUtil;
import com.elvanex.movie.View.Activity.HomeActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SimilarMovieArrayAdapter extends RecyclerView.Adapter<SimilarMovieArrayAdapter.ViewHolder> {
    private Context context;
    private final ArrayList<MovieBaseInfo> movies;
    private ViewHolderUtil.SetOnClickListener listener;
    private final boolean isTV;

    boolean checkFirstLoadTV = false;

    int width;
    int height = 0;
    /**
     * size holds the shorter screen side in pixels from the Context constructor; with the isTV
     * constructor it keeps 120.
     */
    int size = 120;

    public SimilarMovieArrayAdapter(ArrayList<MovieBaseInfo> movies, Context context) {
        this.movies = movies;
        this.isTV = false;
        this.context = context;
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        size = metrics.widthPixels;
        if (metrics.widthPixels > metrics.heightPixels) {
            size = metrics.heightPixels;
        }
    }

    public SimilarMovieArrayAdapter(ArrayList<MovieBaseInfo> movies, boolean isTV) {
        this.movies = movies;
        this.isTV = isTV;
    }

    @Override
    public SimilarMovieArrayAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Takes the context from the parent, which is the only context the isTV constructor gets.
        context = parent.getContext();
        int layout = R.layout.list_item_similar_movie;
        LayoutInflater inflater = LayoutInflater.from(context);
        boolean shouldAttachToParentImmediately = false;
        View view = inflater.inflate(layout, parent, shouldAttachToParentImmediately);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        MovieBaseInfo movie = movies.get(i);
        String url = movie.getCover();
        // A cover string of five characters or fewer is treated as no cover at all.
        if (url.length() > 5) {
            Picasso.get()
                    .load(url)
                    .placeholder(R.drawable.default_movie)
                    .error(R.drawable.default_movie)
                    .fit()
                    .into(holder.imageView);
        } else {
            // a recycled row shows neither the previous movie's poster nor its pending load
            Picasso.get().cancelRequest(holder.imageView);
            holder.imageView.setImageResource(R.drawable.default_movie);
        }

        holder.imageView.setAdjustViewBounds(true);
        holder.name.setText(movie.getTitle());
        // Setting the listener on every bind lets a listener set after rows exist reach rows that
        // were already created.
        holder.setItemClickListener(listener);
    }

    @Override
    public int getItemCount() {
        if (movies != null)
            return movies.size();
        return 0;
    }

    public ArrayList<MovieBaseInfo> getMovies() {
        return movies;
    }

    public void setOnClickListener(ViewHolderUtil.SetOnClickListener listener) {
        this.listener = listener;
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        public ViewHolderUtil.SetOnClickListener listener;
        /**
         * This initialiser runs after super(view), so itemView is already set when findViewById is
         * called.
         */
        CardView frame_item3 = itemView.findViewById(R.id.frame_item3);
        final TextView name;

        ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.similar_movie_poster);
            name = view.findViewById(R.id.name);

            if(!HomeActivity.isTV){
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                // Cards are half the shorter screen side, scaled by 1.5: a 1080-pixel side gives
                // 540 * 1.5 = 810 pixels, and the integer division drops an odd pixel first.
                layoutParams.height = (int)Math.round((size / 2) * 1.5);
            }
            else {
                // Holders created before the posted measurement has run still see the flag as
                // false, so each of them posts its own measurement.
                if(!checkFirstLoadTV){
                    // Measure the first item once it is laid out and reuse its height for the others
                    itemView.post(new Runnable() {
                        public void run() {

                            width = itemView.getMeasuredWidth();
                            // Uses a 1.5 aspect ratio, so a measured width of 300 gives a height
                            // of 450.
                            height = (int)(width * 1.5);
                            checkFirstLoadTV = true;
                            itemView.getLayoutParams().height = height;
                        }
                    });
                }
                else itemView.getLayoutParams().height = height;
            }

            view.setClickable(true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read at click time, so a tap before any listener is set does
                    // nothing.
                    if (listener != null) listener.onItemClick(getAdapterPosition());
                }
            });
        }

        public void setItemClickListener(ViewHolderUtil.SetOnClickListener clickListener) {
            this.listener = clickListener;
        }
    }

    public interface SetOnClickListener extends com.elvanex.movie.Utils.ViewHolderUtil.SetOnClickListener {
        @Override
        void onItemClick(int position);
    }
}
