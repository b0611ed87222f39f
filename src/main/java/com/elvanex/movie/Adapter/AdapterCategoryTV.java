/*
 * Binds a list of movie entries into poster-and-title cells for a RecyclerView on TV-style
 * screens, and keeps track of which row last held focus so that a later rebind can hand focus back
 * to it. The constructor records the shorter side of the screen. Each Viewholder sizes its title
 * and poster from Utils.setItemRecyclerType and passes clicks to the listener given to
 * setOnClickListener, which onBindViewHolder copies into each holder. A second holder type and
 * populateNativeAdView fill a native ad cell with its headline, icon, star rating and first image.
 */
package com.elvanex.movie.Adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvanex.movie.Data.MovieInfo;
import com.elvanex.movie.R;
import com.elvanex.movie.Utils.Utils;
import com.elvanex.movie.Utils.ViewHolderUtil;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Random;

public class AdapterCategoryTV extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Entries are stored as Object. At a movie position, an entry is cast to MovieInfo during
     * binding, so any other type there throws ClassCastException.
     */
    Context context;
    List<Object> lstMovie;
    private ViewHolderUtil.SetOnClickListener listener;
    /**
     * Every Viewholder's global layout listener writes the measured poster size into width and
     * height. These fields are shared by all holders, so they hold whichever poster was laid out
     * last.
     */
    int height = 0;
    int width = 0;
    /**
     * Set whenever a movie row gains focus. onBindViewHolder requests focus for the row at this
     * position when it is bound again.
     */
    public int lastFocusedPosition = 0;
    Random random = new Random();
    private static final int UNIFIED_NATIVE_AD_VIEW_TYPE = 1;
    private static final int MENU_ITEM_VIEW_TYPE = 0;
    /**
     * Starts at 120 and is replaced in the constructor by the shorter side of the screen in
     * pixels.
     */
    int size = 120;

    public void setOnClickListener(ViewHolderUtil.SetOnClickListener listener){
        this.listener = listener;
    }
    /**
     * The context is cast to Activity to read the display metrics, so a non-Activity context
     * throws ClassCastException. For example, a 1920x1080 landscape screen first sets size to
     * 1920, then width is greater than height, so size becomes 1080.
     */
    public AdapterCategoryTV(Context context, List<Object>  list_movie){
        this.lstMovie = list_movie;
        this.context = context;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        size = displayMetrics.widthPixels;
        if(displayMetrics.widthPixels > displayMetrics.heightPixels)
            size = displayMetrics.heightPixels;
    }



    /**
     * Both layouts are inflated with a null parent, so the root's layout_ attributes are not
     * applied and RecyclerView gives the cell its default layout params.
     */
    @Override @NonNull @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case UNIFIED_NATIVE_AD_VIEW_TYPE:
                       return new UnifiedNativeAdViewHolder(View.inflate(context, R.layout.ad_unified_item, null));

            case MENU_ITEM_VIEW_TYPE:
                  return new Viewholder(View.inflate(context, R.layout.row_third, null));

            default:
                return new Viewholder(View.inflate(context, R.layout.row_third, null));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolderMain, final int i) {

        switch (getItemViewType(i)) {
            case UNIFIED_NATIVE_AD_VIEW_TYPE:
                  return;

            case MENU_ITEM_VIEW_TYPE:
                // fall through
            default:
                final Viewholder viewHolder = (Viewholder) viewHolderMain;
                // The entry is cast to MovieInfo, which matches the type this position reports.
                MovieInfo item = (MovieInfo) lstMovie.get(i);
                viewHolder.tv_title_item3.setText(item.getName());
                // With no cover, any Picasso request still pending for this recycled ImageView is
                // cancelled first. Otherwise an earlier row's image could arrive later and
                // overwrite the default poster.
                if(item.getCover().isEmpty()){
                    Picasso.get().cancelRequest(viewHolder.img_title_item3);
                    viewHolder.img_title_item3.setImageResource(R.drawable.default_movie);
                }else{
                    // fit() scales the image to the ImageView's measured size, so the load waits
                    // until the view has been laid out.
                    Picasso.get().load(item.getCover())
                            .placeholder(R.drawable.default_movie)
                            .error(R.drawable.default_movie)
                            .fit().into(viewHolder.img_title_item3);
                }
                // The focus listener is replaced on every bind, so it always belongs to the row
                // most recently bound into this view.
                viewHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (b) {
                            // getAdapterPosition is read when the focus event happens, so a row
                            // that has moved since it was bound records its current index rather
                            // than the captured i.
                            lastFocusedPosition = viewHolder.getAdapterPosition();
                        }
                        // Only when the hosting Activity's simple class name is SearchActivity do
                        // rows 0–4 send up-focus to action_search.
                        String classname = context.getClass().getSimpleName();
                        if (viewHolder.getAdapterPosition() < 5 && classname.equals("SearchActivity"))
                            viewHolder.itemView.setNextFocusUpId(R.id.action_search);
                    }
                });

                // The listener is copied at bind time, so a listener set on the adapter later
                // reaches only holders that are bound after that.
                viewHolder.setItemClickListener(listener);
                // lastFocusedPosition starts at 0. Skipping row 0 stops the first row from grabbing
                // focus on the initial bind.
                if (i == lastFocusedPosition && i != 0) {
                    viewHolder.itemView.requestFocus();
                }
                return;
        }

    }
    /**
     * When typeBackground is 1, the icon fills both the icon view and imageView and the card is
     * shown, the rating is shown if present, and then a non-empty image list overrides imageView
     * with its first image. For any other value, imageView gets the icon or, if there is none, the
     * first image, and the card is hidden.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd,
                                      final UnifiedNativeAdView adView, final UnifiedNativeAdViewHolder viewHolder, int typeBackground) {
        ((TextView)adView.getHeadlineView()).setText(nativeAd.getHeadline());
        if(typeBackground == 1){
            NativeAd.Image icon = nativeAd.getIcon();
            if (icon == null){
                viewHolder.cardView.setVisibility(View.INVISIBLE);
                adView.getIconView().setVisibility(View.INVISIBLE);
            }
            else {
                ((ImageView)adView.getIconView()).setImageDrawable(icon.getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
                viewHolder.cardView.setVisibility(View.VISIBLE);

                viewHolder.imageView.setImageDrawable(icon.getDrawable());
            }
            if (nativeAd.getStarRating() == null)
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            else {
                ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }
            List<NativeAd.Image> images = nativeAd.getImages();

            if (images.size() > 0)
                viewHolder.imageView.setImageDrawable(images.get(0).getDrawable());
        }else{
            NativeAd.Image icon = nativeAd.getIcon();
            if (icon != null) {
                viewHolder.imageView.setImageDrawable(icon.getDrawable());
            }else {
                List<NativeAd.Image> images = nativeAd.getImages();
                if (images.size() > 0)
                    viewHolder.imageView.setImageDrawable(images.get(0).getDrawable());
            }
            viewHolder.cardView.setVisibility(View.INVISIBLE);
        }

        // The ad is handed to adView only after its asset views are filled, which links the views
        // registered in the holder to this ad.
        adView.setNativeAd(nativeAd);
        // A tap anywhere on the cell is forwarded to the registered headline view, so it is
        // handled as a tap on the headline.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adView.getHeadlineView().performClick();
            }
        });
    }
    /**
     * Registers the headline, stars and icon views with the ad view. populateNativeAdView reads
     * them back through getHeadlineView, getStarRatingView and getIconView, which return the views
     * set here.
     */
    public class UnifiedNativeAdViewHolder extends RecyclerView.ViewHolder {
        private UnifiedNativeAdView adView;
        CardView cardView;
        ImageView imageView;
        private int typeAds;
        public UnifiedNativeAdView getAdView() {
            return adView;
        }

        public UnifiedNativeAdViewHolder(View view) {
            super(view);
            adView = view.findViewById(R.id.ad_view);

            // Register the view used for each individual asset.
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setIconView(adView.findViewById(R.id.ad_icon));
            cardView = view.findViewById(R.id.cardView);
            imageView = view.findViewById(R.id.ad_media_image);
        }
    }
    public class Viewholder extends RecyclerView.ViewHolder {

        public ViewHolderUtil.SetOnClickListener listener;
        ImageView img_title_item3;
        RelativeLayout frame_item3;
        TextView tv_title_item3;
        Button btn_bookmark_item;
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public Viewholder(View view) {
            super(view);
            img_title_item3 = view.findViewById(R.id.img_title_item3);
            frame_item3 = view.findViewById(R.id.frame_item3);
            tv_title_item3 = view.findViewById(R.id.tv_title_item3);
            btn_bookmark_item = view.findViewById(R.id.btn_bookmark_item);

            // The poster height is 1.5 times the width, and the width is cast to int before
            // multiplying. For example, 200.7 becomes 200 and then 300.
            tv_title_item3.getLayoutParams().width = (int) Utils.setItemRecyclerType(context);
            img_title_item3.getLayoutParams().width = (int) Utils.setItemRecyclerType(context);
            img_title_item3.getLayoutParams().height = (int) ((int) Utils.setItemRecyclerType(context) * (1.5));

            // This listener fires on every layout pass for the lifetime of the view tree, and each
            // time it overwrites the adapter's shared width and height.
            img_title_item3.getViewTreeObserver().addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener(){
                @Override
                public void onGlobalLayout() {
                    width = img_title_item3.getWidth();
                    height = img_title_item3.getHeight();
                }
            });

            // Clicks report getAdapterPosition at the moment of the click, which is
            // RecyclerView.NO_POSITION (-1) while the row is being removed. Nothing is reported
            // until a bind sets the listener.
            view.setClickable(true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null)
                        listener.onItemClick(getAdapterPosition());
                }
            });
        }
        public void setItemClickListener(ViewHolderUtil.SetOnClickListener listener) {
            this.listener = listener;
        }
    }

    @Override
    public int getItemCount() {
        return lstMovie.size();
    }

    @Override
    public int getItemViewType(int position) {
        return MENU_ITEM_VIEW_TYPE;
    }
}
