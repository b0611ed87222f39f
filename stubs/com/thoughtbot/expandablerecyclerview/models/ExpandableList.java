// Stand-in for the expandable RecyclerView library's list state (not served here): which groups are
// expanded, and the flat positions of the visible groups and children.
package com.thoughtbot.expandablerecyclerview.models;

import java.util.List;

public class ExpandableList {
    public final List<? extends ExpandableGroup> groups;
    public final boolean[] expanded;

    public ExpandableList(List<? extends ExpandableGroup> groups) {
        this.groups = groups;
        this.expanded = new boolean[groups.size()];
    }

    private int visibleCount(int group) {
        return expanded[group] ? groups.get(group).getItemCount() + 1 : 1;
    }

    public int getVisibleItemCount() {
        int count = 0;
        for (int i = 0; i < groups.size(); i++) count += visibleCount(i);
        return count;
    }

    /** The group and child index (-1 for the group row itself) at a flat position. */
    public int[] getUnflattenedPosition(int flatPosition) {
        int position = flatPosition;
        for (int i = 0; i < groups.size(); i++) {
            int count = visibleCount(i);
            if (position < count) return new int[]{i, position - 1};
            position -= count;
        }
        throw new IndexOutOfBoundsException("position " + flatPosition);
    }

    public int getFlattenedGroupIndex(int group) {
        int position = 0;
        for (int i = 0; i < group; i++) position += visibleCount(i);
        return position;
    }
}
