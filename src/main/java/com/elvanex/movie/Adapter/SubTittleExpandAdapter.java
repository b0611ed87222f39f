/*
 * Shows subtitles grouped by language in an expandable list and, when a subtitle is picked,
 * switches the video player to it and records the choice. Group rows show the language name and an
 * arrow that flips as the group opens and closes; child rows show a subtitle's type and rating. A
 * pick works on the static state of VideoPlayerActivity. After the slide panel closes and a 500 ms
 * delay, the handler changes the subtitle, inserts a row into the offline subtitle table,
 * refreshes SubtitleOfflineFragment and saves the choice in shared preferences. The static
 * lastSelect, nameSubOffline and rating fields keep the last choice across adapter instances and
 * rebinds.
 */
package com.elvanex.movie.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvanex.movie.Data.TittleLanguageChildren;
import com.elvanex.movie.Data.TittleLanguageParent;
import com.elvanex.movie.R;
import com.elvanex.movie.Utils.ViewHolderUtil;
import com.elvanex.movie.View.Activity.VideoPlayerActivity;
import com.elvanex.movie.View.Fragment.SubtitleOfflineFragment;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

public class SubTittleExpandAdapter extends ExpandableRecyclerViewAdapter<SubTittleExpandAdapter.TittleParentViewHolder, SubTittleExpandAdapter.TittleChildViewHolder>
{
    private static final String LOG_TAG = SubTittleExpandAdapter.class.getSimpleName();
    private Context context;
    private final Cursor cursor;
    private ViewHolderUtil.SetOnClickListener listener;
    /**
     * Flat position of the last picked child; -1 matches no row, since flat positions start at 0.
     * Because it is static, it outlives this adapter.
     */
    public static int lastSelect=-1;
    String vttSubtitle;
    List<TittleLanguageParent> tittleLanguageParents;
    /**
     * File name given to the last picked subtitle, built from its id with ".srt" added.
     */
    public static String nameSubOffline;
    public static String rating = "";

    public List<TittleLanguageParent>  getTitle (){
        return tittleLanguageParents;
    }

    /**
     * The groups go to the library, which builds the flat list of rows; the cursor is only kept
     * for getCursor.
     */
    public SubTittleExpandAdapter(List<? extends ExpandableGroup> groups, Cursor cursor, Context context) {
        super(groups);
        this.cursor = cursor;
        this.context = context;
    }

    // Escapes single quotes so the value can be placed inside an SQL string literal
    private static String sqlQuote(Object value) {
        // Doubling the quotes lets text such as it's go in as 'it''s'; a null value becomes the
        // text null.
        return String.valueOf(value).replace("'", "''");
    }

    @Override
    public TittleParentViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType)
    {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.list_parent_recyclerview, parent, false);
        return new TittleParentViewHolder(view);
    }

    @Override
    public TittleChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.list_child_recyclerview, parent, false);
        return new TittleChildViewHolder(view);
    }

    @Override
    public void onBindChildViewHolder(final TittleChildViewHolder holder, final int flatPosition, final ExpandableGroup group, final int childIndex) {

        final String language = group.getTitle();
        // The children of a group are cast to TittleLanguageChildren, so every group passed in
        // must hold only that type.
        final TittleLanguageChildren subtitle = (TittleLanguageChildren) group.getItems().get(childIndex);
        holder.languagerating.setText(subtitle.languagerating.toString());
        holder.languagetype.setText(subtitle.languagetype.toString());
        // A child is highlighted only when all of these hold: the subtitle checkbox is on, its
        // type equals SubTittleExpandAdapterOffline.checkOnline, and either its rating equals
        // SubTittleExpandAdapterOffline.rating or it sits at the last picked flat position.
        if (VideoPlayerActivity.ckb_subtitle.isChecked()) {
            if (subtitle.languagetype.equals(SubTittleExpandAdapterOffline.checkOnline)) {
                if (subtitle.languagerating.equals(SubTittleExpandAdapterOffline.rating) || flatPosition == lastSelect) {
                    holder.parentView.setBackgroundColor(Color.parseColor("#665e5e5e"));
                }
            }
        }
        // A new listener is made on each bind, so it always captures this bind's group and
        // subtitle rather than those a recycled holder showed before.
        holder.setItemClickListener(new StreamAdapter.SetOnClickListener() {
            @Override
            public void onItemClick(final int positions) {
                VideoPlayerActivity.slideUp.animateOut();
                // The Handler posts to the looper of the thread handling the click, so the work
                // below runs there after 500 ms, once the panel has started closing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VideoPlayerActivity.progressDoalog.setMessage("Loading Subtitle ...");
                        VideoPlayerActivity.progressDoalog.show();
                        // For episodes, the title the player shows joins the episode name and the
                        // show name.
                        if(VideoPlayerActivity.isMovie == false){
                            VideoPlayerActivity.titleVideo = VideoPlayerActivity.episode_name + " ::: " + VideoPlayerActivity.movie_name;
                        }
                        VideoPlayerActivity.ckb_subtitle.setChecked(true);
                        // notifyDataSetChanged only schedules a rebind for the next layout, so the
                        // rebound rows see the lastSelect and checkOnline values set further down
                        // in this runnable.
                        notifyDataSetChanged();
                        VideoPlayerActivity.slideUp.animateOut();
                        notifyDataSetChanged();

                        // positions comes from getAdapterPosition, which uses the same flat
                        // numbering that the bind compares against lastSelect.
                        lastSelect = positions;
                        SubTittleExpandAdapterOffline.checkOnline = subtitle.languagetype;
                        VideoPlayerActivity.changeSubtitle(subtitle.subTittleId.toString());
                        // Strip characters that are not usable in a file name
                        nameSubOffline = subtitle.subTittleId.replaceAll("[-\\\\[\\\\]^/,'*:.!><~@#$%+=?|\\\"\\\\\\\\()]+", "") + ".srt";
                        rating = subtitle.languagerating;
                        // Every value passes through sqlQuote before it goes between quotes, and
                        // the first column is given null.
                        VideoPlayerActivity.dbOfflineSub.QueryData("INSERT INTO subtitleoffline VALUES(null,'"
                                + sqlQuote(language) + "','" + sqlQuote(subtitle.languagetype) + "','" + sqlQuote(subtitle.languagerating) + "','" +
                                sqlQuote(subtitle.subTittleId) + "','" + sqlQuote(subtitle.alias) + "','" + sqlQuote(nameSubOffline) + "','" + sqlQuote(subtitle.idSubFile) + "')");
                        // Refreshes the offline list so the row just inserted appears there.
                        SubtitleOfflineFragment.updateRecyclerView();
                        VideoPlayerActivity.editorSP.putString("alias", subtitle.alias);
                        VideoPlayerActivity.editorSP.putString("filename", nameSubOffline);
                        VideoPlayerActivity.editorSP.putString("languagetype", subtitle.languagetype);
                        VideoPlayerActivity.editorSP.putString("languagerating", subtitle.languagerating);
                        VideoPlayerActivity.editorSP.putString("title", group.getTitle());
                        VideoPlayerActivity.editorSP.putString("displaysub", "yes");
                        // commit writes synchronously, so the saved choice is stored before focus
                        // returns to the player.
                        VideoPlayerActivity.editorSP.commit();
                        VideoPlayerActivity.simpleExoPlayerView.requestFocus();
                    }
                }, 500);
            }
        });
    }

    @Override
    public void onBindGroupViewHolder(final TittleParentViewHolder holder, int flatPosition,
                                      ExpandableGroup group)
    {
        holder.tvParent.setText(group.getTitle());
    }

    @Override
    public int getItemCount() {
        // Counts only the rows now visible: each group, plus the children of expanded groups.
        return expandableList.getVisibleItemCount();
    }

    public Cursor getCursor() {
        return cursor;
    }

    public void setOnClickListener(ViewHolderUtil.SetOnClickListener listener) {
        this.listener = listener;
    }



    public static class TittleParentViewHolder extends GroupViewHolder {
        public TextView tvParent;
        public ImageView imgarrow;
        View currentView;
        public TittleParentViewHolder(View itemView) {
            super(itemView);
            tvParent = itemView.findViewById(R.id.txtlanguage);
            imgarrow = itemView.findViewById(R.id.imgarrow);
            currentView = itemView;
        }

        @Override
        public void expand() {
            // The library calls expand and collapse when the group toggles, so the arrow follows
            // the group's state.
            imgarrow.setImageResource(R.drawable.ic_group_collapse_00);
        }

        @Override
        public void collapse() {
            imgarrow.setImageResource(R.drawable.ic_group_expand_00);
        }
    }

    public static class TittleChildViewHolder extends ChildViewHolder {
        public TextView languagetype,languagerating;
        public ViewHolderUtil.SetOnClickListener listener;
        final View parentView;
        RelativeLayout rlt_Child;

        public TittleChildViewHolder(View itemView) {
            super(itemView);
            this.parentView = itemView;
            languagetype = itemView.findViewById(R.id.languagetype);
            languagerating = itemView.findViewById(R.id.languagerating);
            rlt_Child = itemView.findViewById(R.id.rlt_Child);
            rlt_Child.setFocusable(true);
            rlt_Child.setClickable(true);
            // Both the inner layout and the whole row forward clicks, and both call the listener
            // directly, so setItemClickListener must run first; the bind sets it every time.
            rlt_Child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(getAdapterPosition());
                }
            });

            this.parentView.setClickable(true);
            this.parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(getAdapterPosition());
                }
            });
        }

        public void setItemClickListener(ViewHolderUtil.SetOnClickListener clickListener) {
            this.listener = clickListener;
        }
    }
    public interface SetOnClickListener extends ViewHolderUtil.SetOnClickListener {
        @Override
        void onItemClick(int position);
    }
}
