/*
 * Lists the saved history or bookmark rows of one kind in a grid and opens the detail screen for a
 * tapped row. onCreateView picks the table from the "title" argument and queries it with isShow()
 * as the is_show filter; subclasses override isShow() to list shows instead of films. The cursor
 * goes to the grid's adapter, and the empty-state text is shown only when that cursor has no rows.
 * A tap reads alias, title, is_show, trakt_id and season from the tapped row and passes them to
 * the detail activity as extras.
 */
package com.elvanex.movie.View.Fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.elvanex.movie.Adapter.AdapterHistory;
import com.elvanex.movie.FetchData.Database.BookmarkModel;
import com.elvanex.movie.FetchData.Database.HistoryModel;
import com.elvanex.movie.R;
import com.elvanex.movie.View.Activity.DetailNewsActivity;
import com.elvanex.movie.View.Activity.HomeActivity;

/** The films of the history or the bookmarks (argument "title": "History" or "Bookmark"). */
public class FragmentHistory_Movie extends Fragment {

    /** is_show of the rows this tab lists: "0" films. */
    protected String isShow() {
        return "0";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        // The fragment must be created with an arguments bundle, since getArguments() is used
        // without a check. Any title containing "History" picks the history table, and every other
        // value, "Bookmark" included, picks bookmarks. A missing key counts as "History".
        String title = getArguments().getString("title", "History");
        Cursor cursor = title.contains("History")
                ? new HistoryModel(getActivity()).getListHistoryByType(isShow())
                : new BookmarkModel(getActivity()).getListBookmarkByType(isShow());
        GridView grid = view.findViewById(R.id.gridview_movie);
        // The grid has five columns when the app runs its TV layout and three otherwise.
        grid.setNumColumns(HomeActivity.isTV ? 5 : 3);
        grid.setAdapter(new AdapterHistory(getActivity(), cursor, 0));
        TextView info = view.findViewById(R.id.emptyy);
        info.setText(R.string.no_data);
        // The empty text hides as soon as the query returns one row or more.
        info.setVisibility(cursor.getCount() == 0 ? View.VISIBLE : View.GONE);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // The item is read as a Cursor for the tapped row; getColumnIndexOrThrow throws if
                // the query lacks any of the five columns read below.
                Cursor item = (Cursor) parent.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), DetailNewsActivity.class);
                intent.putExtra("alias", item.getString(item.getColumnIndexOrThrow("alias")));
                intent.putExtra("title", item.getString(item.getColumnIndexOrThrow("title")));
                // is_show travels as the "tvshow" extra and trakt_id as "trakt", the names the
                // tests use when they open the detail screen.
                intent.putExtra("tvshow", item.getString(item.getColumnIndexOrThrow("is_show")));
                intent.putExtra("trakt", item.getString(item.getColumnIndexOrThrow("trakt_id")));
                intent.putExtra("season", item.getString(item.getColumnIndexOrThrow("season")));
                startActivity(intent);
            }
        });
        return view;
    }
}
