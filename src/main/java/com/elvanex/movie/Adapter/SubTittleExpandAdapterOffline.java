/*
 * Lists the offline subtitle rows of a caller-owned cursor, looking up the subtitlename, language
 * and rating columns by name, so a missing column throws IllegalArgumentException at bind. A row
 * is shaded when both its name and its rating equal the static checkOnline and rating, which every
 * instance shares. A tap reports the adapter position.
 */
package com.elvanex.movie.Adapter;

import android.database.Cursor;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvanex.movie.R;
import com.elvanex.movie.Utils.ViewHolderUtil;

/**
 * The subtitles kept for offline use (subtitleoffline rows). checkOnline and rating are the chosen
 * subtitle's name and rating, which both subtitle lists mark.
 */
public class SubTittleExpandAdapterOffline extends RecyclerView.Adapter<SubTittleExpandAdapterOffline.ViewHolder> {
    /**
     * Static, so setting it from any screen changes the mark in every live instance at its next
     * bind.
     */
    public static String checkOnline = "";
    public static String rating = "";
    private final Cursor cursor;
    private ViewHolderUtil.SetOnClickListener listener;

    public SubTittleExpandAdapterOffline(Cursor cursor) {
        this.cursor = cursor;
    }

    public void setOnClickListener(ViewHolderUtil.SetOnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_child_recyclerview, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        cursor.moveToPosition(position);
        String name = cursor.getString(cursor.getColumnIndexOrThrow("subtitlename"));
        String rate = cursor.getString(cursor.getColumnIndexOrThrow("rating"));
        // Shown as "language - name", e.g. "English - Movie.srt".
        holder.languagetype.setText(cursor.getString(cursor.getColumnIndexOrThrow("language")) + " - " + name);
        holder.languagerating.setText(rate);
        // Both values must match: with checkOnline "A" and rating "8", a row "A"/"8" is shaded
        // translucent grey (alpha 0x66), while a row "A"/"7" stays transparent.
        holder.itemView.setBackgroundColor(name.equals(checkOnline) && rate.equals(rating)
                ? Color.parseColor("#665e5e5e") : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView languagetype, languagerating;

        ViewHolder(View view) {
            super(view);
            languagetype = view.findViewById(R.id.languagetype);
            languagerating = view.findViewById(R.id.languagerating);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onItemClick(getAdapterPosition());
                }
            });
        }
    }
}
