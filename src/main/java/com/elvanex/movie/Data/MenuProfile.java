package com.elvanex.movie.Data;

/** A row of a menu list: its id, the text shown and its icon. */
public class MenuProfile {
    private final String id, name;
    private final int icon;

    public MenuProfile(String id, String name, int icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }
}
