/*
 * Immutable strings for one local-list entry; tvshow, trakt and season are the values
 * Utils.genTraktKey takes to build a poster key.
 */
package com.elvanex.movie.FetchData.Database;

/** A film or a show's season as the local lists keep it. */
public class MovieBaseInfo {
    private final String alias, tvshow, trakt, season, title, cover, createAt;

    public MovieBaseInfo(String alias, String tvshow, String trakt, String season, String title, String cover) {
        // Delegates with createAt null, so getCreateAt returns null for entries made this way.
        this(alias, tvshow, trakt, season, title, cover, null);
    }

    public MovieBaseInfo(String alias, String tvshow, String trakt, String season, String title, String cover,
                         String createAt) {
        this.alias = alias;
        this.tvshow = tvshow;
        this.trakt = trakt;
        this.season = season;
        this.title = title;
        this.cover = cover;
        this.createAt = createAt;
    }

    public String getAlias() {
        return alias;
    }

    public String getTvshow() {
        return tvshow;
    }

    public String getTrakt() {
        return trakt;
    }

    public String getSeason() {
        return season;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getCreateAt() {
        return createAt;
    }
}
