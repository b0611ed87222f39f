package com.elvanex.movie.Data;

/** The Trakt id, kind and season that the backend gives for an old database row. */
public class TraktLocal {
    private final int traktId;
    private final boolean show;
    private final int season;

    public TraktLocal(int traktId, boolean show, int season) {
        this.traktId = traktId;
        this.show = show;
        this.season = season;
    }

    public int getTraktId() {
        return traktId;
    }

    public int getSeason() {
        return season;
    }
}
