/*
 * Lists MenuProfile entries in whatever row layout the caller passes, which must contain views
 * with the ids name and icon. Each bind sets the text, the icon when it is non-zero, and a
 * highlight colour on the row whose position equals selected. A tap reports the holder's adapter
 * position through the listener, if one is set.
 */
package com.elvanex.movie.Adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvanex.movie.Data.MenuProfile;
import com.elvanex.movie.R;
import com.elvanex.movie.Utils.ViewHolderUtil;

import java.util.ArrayList;

/** Rows of MenuProfile (an icon and a text) in the given layout; the row at selected is marked. */
public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.ViewHolder> {
    private final int layout;
    private final Activity activity;
    private final ArrayList<MenuProfile> lstMenu;
    private ViewHolderUtil.SetOnClickListener listener;
    /**
     * -1 marks no row; because the colour is applied in onBindViewHolder, changing this needs a
     * rebind, such as notifyDataSetChanged, before the highlight moves.
     */
    public int selected = -1;

    public SettingsAdapter(int layout, Activity activity, ArrayList<MenuProfile> lstMenu) {
        this.layout = layout;
        this.activity = activity;
        this.lstMenu = lstMenu;
    }

    public void setOnClickListener(ViewHolderUtil.SetOnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MenuProfile item = lstMenu.get(position);
        holder.name.setText(item.getName());
        // An icon of 0 skips setImageResource and leaves the view's current image in place.
        if (item.getIcon() != 0) holder.icon.setImageResource(item.getIcon());
        // The background is set in both branches so that a recycled holder loses the highlight
        // from its earlier position.
        holder.itemView.setBackgroundColor(position == selected
                ? activity.getResources().getColor(R.color.selected_menu)
                : activity.getResources().getColor(R.color.transparent));
    }

    @Override
    public int getItemCount() {
        return lstMenu.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView icon;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            icon = view.findViewById(R.id.icon);
            view.setClickable(true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onItemClick(getAdapterPosition());
                }
            });
        }
    }
}
