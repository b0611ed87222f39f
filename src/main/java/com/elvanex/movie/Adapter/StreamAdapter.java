/*
 * Lists streams read from a Cursor, one row per cursor row. Each row shows the stream name, a tick
 * for rows flagged true and a speed icon, and the adapter tracks which row has focus and which was
 * last clicked. Binding moves the shared cursor to the row's position before reading columns by
 * index. A click colours the row, reports its position to the listener, then rebinds the row
 * selected before so it returns to white. Focus follows positionStream, which the focus listener
 * updates and the bind uses to request focus again when that row is rebound.
 */
package com.elvanex.movie.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvanex.movie.R;
import com.elvanex.movie.Utils.ViewHolderUtil;
import com.squareup.picasso.Picasso;

public class StreamAdapter extends RecyclerView.Adapter<StreamAdapter.ViewHolder>{
    private static final String LOG_TAG = "StreamAdapter";
    private final Cursor cursor;
    private Context context;
    private ViewHolderUtil.SetOnClickListener listener;
    /**
     * Holds the previous selection, set by a click just before that row is rebound; starts at -1.
     */
    public int focusedItem = -1;
    /**
     * Position of the row that should hold focus; because it starts at 0, the first row asks for
     * focus when it is bound.
     */
    public int positionStream = 0;
    /**
     * Last clicked position; as an int field it starts at 0.
     */
    public int lastSelect;

    public StreamAdapter(Cursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public StreamAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Get the RecyclerView item layout
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_streaming, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Positions follow cursor order, and every column read below comes from this row.
        cursor.moveToPosition(position);
        String quality = "";
        String streamName = cursor.getString(4);
        String vip = "";
        // Column 2 is matched as text, so any value containing "true" shows the tick.
        if(cursor.getString(2).contains("true"))    vip = "\u2713";
        else vip = "";
        int speed = cursor.getInt(5);
        int id;

        if (speed == 1) {
            id = R.drawable.ic_speed_01;
        } else if (speed == 2) {
            id = R.drawable.ic_speed_02;
        } else if (speed == 3) {
            id = R.drawable.ic_speed_03;
        } else if (speed == 4) {
            id = R.drawable.ic_speed_04;
        } else if (speed == 5) {
            id = R.drawable.ic_speed_05;
        } else {
            // Speeds outside 1 to 5 fall back to the level 1 icon.
            id = R.drawable.ic_speed_01;
        }
        Picasso.get().load(id).into(holder.imgStream);
        holder.stream_name.setText("\u25e6 " + streamName);
        // quality is always empty here, so this view shows no text.
        holder.stream_qualiy.setText(quality);
        holder.stream_cast_info.setText(vip);

        holder.stream_qualiy.setBackgroundColor(Color.TRANSPARENT);
        holder.stream_cast_info.setBackgroundColor(Color.TRANSPARENT);

        // Only rows other than the last clicked one are reset to white; the clicked row keeps the
        // highlight set in its click handler.
        if (position != lastSelect) {
            holder.stream_name.setTextColor(Color.WHITE);
            holder.stream_cast_info.setTextColor(Color.WHITE);
        }
        holder.parentView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    positionStream = holder.getAdapterPosition();
                }
            }
        });
        // Restores focus when the recorded row is rebound, for example after it scrolls back into
        // view.
        if(position == positionStream) {
            holder.parentView.requestFocus();
        }
        holder.setItemClickListener(listener);
    }

    @Override
    public int getItemCount() {
        if (this.cursor != null) {
            // A null cursor gives an empty list.
            return this.cursor.getCount();
        }
        return 0;
    }

    public Cursor getCursor() {
        return cursor;
    }


    public void setOnClickListener(ViewHolderUtil.SetOnClickListener listener) {
        this.listener = listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView stream_name, stream_cast_info, stream_qualiy;
        final ImageView imgStream;
        final View parentView;
        public ViewHolderUtil.SetOnClickListener listener;

        ViewHolder(View view) {
            super(view);
            parentView = view;

            stream_name = view.findViewById(R.id.stream_name);
            stream_qualiy = view.findViewById(R.id.stream_quality);
            stream_cast_info = view.findViewById(R.id.stream_cast_info);
            imgStream = view.findViewById(R.id.imgStream);

            view.setClickable(true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The colours are set directly on this holder's views, so the highlight
                        // appears without a rebind.
                        stream_name.setTextColor(Color.parseColor("#9b5806"));
                        stream_cast_info.setTextColor(Color.parseColor("#9b5806"));
                        listener.onItemClick(getAdapterPosition());
                        // the row selected before is bound again, in the plain colours
                        focusedItem = lastSelect;
                        lastSelect = getAdapterPosition();
                        notifyItemChanged(focusedItem);
                    }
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
