/*
 * Shows the download table's rows from a cursor that the caller opens and owns, binding each card
 * by moving that one shared cursor to the card's position. Taps and long presses are handled in
 * the inner ViewHolder. A tap moves the cursor again to read the row's status for the listener. A
 * long press builds the context menu and records the pressed position in menuPosition for whoever
 * handles the chosen item.
 */
package com.elvanex.movie.Adapter;

import android.app.Activity;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvanex.movie.R;
import com.squareup.picasso.Picasso;

/**
 * The download rows, read by the indexes of Constants.DOWNLOAD_COLUMNS: 2 title, 4 status, 6 thumb.
 * A tap reports the position and the row's status; a long press opens the context menu
 * (1001, 1002 remove from list, 1003 delete the file) for that row, whose position is kept in menuPosition.
 */
public class DownloadListAdapter extends RecyclerView.Adapter<DownloadListAdapter.ViewHolder> {
    /**
     * The status column's values; statusText maps any other number to "Downloaded", the same as 0.
     */
    public static final int STATUS_DOWNLOADED = 0, STATUS_UPDATING = 1, STATUS_FAILED = 2;
    private final Cursor cursor;
    private final Activity activity;
    private SetOnClickListener listener;
    /**
     * Stays -1 until the first long press, and is also -1 (RecyclerView.NO_POSITION) when the
     * pressed holder had no adapter position.
     */
    public int menuPosition = -1;

    public DownloadListAdapter(Cursor cursor, Activity activity) {
        this.cursor = cursor;
        this.activity = activity;
    }

    public Cursor getCursor() {
        return cursor;
    }

    public void setOnClickListener(SetOnClickListener listener) {
        this.listener = listener;
    }

    private static String statusText(int status) {
        switch (status) {
            case STATUS_UPDATING:
                return "Updating";
            case STATUS_FAILED:
                return "Failed";
            default:
                return "Downloaded";
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_download, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The cursor is shared with the click handler, so each bind positions it first rather than
        // relying on where it was left.
        cursor.moveToPosition(position);
        holder.title.setText(cursor.getString(2));
        holder.status.setText(statusText(cursor.getInt(4)));
        String thumb = cursor.getString(6);
        // A null thumb, or one of five characters or fewer, gets the default image directly;
        // otherwise Picasso loads it, falls back to the same image on error, and fit() scales it
        // to the view's measured size.
        if (thumb != null && thumb.length() > 5) {
            Picasso.get().load(thumb).placeholder(R.drawable.default_movie).error(R.drawable.default_movie)
                    .fit().into(holder.thumb);
        } else {
            holder.thumb.setImageResource(R.drawable.default_movie);
        }
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        final TextView title, status;
        final ImageView thumb;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.download_title);
            status = view.findViewById(R.id.download_status);
            thumb = view.findViewById(R.id.download_thumb);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // Checks the position and the move before reading, because a tap can land
                    // while the holder is being removed (NO_POSITION) or after the cursor has lost
                    // that row.
                    if (listener != null && position != RecyclerView.NO_POSITION && cursor.moveToPosition(position)) {
                        listener.onItemClick(position, cursor.getInt(4));
                    }
                }
            });
            view.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            menuPosition = getAdapterPosition();
            menu.setHeaderTitle(title.getText());
            menu.add(0, 1001, 0, "Cancel");
            menu.add(0, 1002, 1, "Remove from list");
            menu.add(0, 1003, 2, "Delete file");
        }
    }

    public interface SetOnClickListener {
        void onItemClick(int position, int status);
    }
}
