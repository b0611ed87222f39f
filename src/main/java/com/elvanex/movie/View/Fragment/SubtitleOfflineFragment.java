/*
 * Shows the subtitles stored for one film, newest first, and loads a tapped one into the video
 * player. onCreateView registers the fragment in a static field so that updateRecyclerView can
 * rebuild the list from outside after a subtitle is saved. onDestroyView clears that field only if
 * it still points at this instance. The query uses the player activity's static database helper. A
 * tap writes the row's name and rating into the adapter's static fields, ticks the player's
 * subtitle checkbox and asks the hosting VideoPlayerActivity to show the file.
 */
package com.elvanex.movie.View.Fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvanex.movie.Adapter.SubTittleExpandAdapterOffline;
import com.elvanex.movie.R;
import com.elvanex.movie.Utils.ViewHolderUtil;
import com.elvanex.movie.View.Activity.VideoPlayerActivity;

/** The subtitles kept for the film (argument "alias"); a tapped one is shown from its file. */
public class SubtitleOfflineFragment extends Fragment {
    /**
     * Holds the fragment whose view was created last, or null once that view is gone.
     */
    private static SubtitleOfflineFragment current;
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_subtitle_offline, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        current = this;
        list();
        return recyclerView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The identity check keeps a newer fragment registered when an older one is torn down
        // after it.
        if (current == this) current = null;
    }

    private void list() {
        // Sorting by _id descending puts the most recently kept subtitle first. A missing alias
        // argument becomes an empty string.
        final Cursor cursor = VideoPlayerActivity.dbOfflineSub.getReadableDatabase().rawQuery(
                "SELECT * FROM subtitleoffline WHERE alias = ? ORDER BY _id DESC",
                new String[]{getArguments().getString("alias", "")});
        final SubTittleExpandAdapterOffline adapter = new SubTittleExpandAdapterOffline(cursor);
        adapter.setOnClickListener(new ViewHolderUtil.SetOnClickListener() {
            @Override
            public void onItemClick(int position) {
                // Ignores a position the cursor can't reach.
                if (!cursor.moveToPosition(position)) return;
                SubTittleExpandAdapterOffline.checkOnline = cursor.getString(cursor.getColumnIndexOrThrow("subtitlename"));
                SubTittleExpandAdapterOffline.rating = cursor.getString(cursor.getColumnIndexOrThrow("rating"));
                // The cast on the next call means this fragment must be hosted by a
                // VideoPlayerActivity.
                VideoPlayerActivity.ckb_subtitle.setChecked(true);
                ((VideoPlayerActivity) getActivity()).showSubtitleFile(
                        cursor.getString(cursor.getColumnIndexOrThrow("filename")));
                // Rebinds every row after the adapter's static fields have changed.
                adapter.notifyDataSetChanged();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /** Lists the kept subtitles anew, after one was added. */
    public static void updateRecyclerView() {
        // Does nothing while no fragment view exists. Each call runs a fresh query and sets a new
        // adapter instead of refreshing the old one.
        if (current != null && current.recyclerView != null) current.list();
    }
}
