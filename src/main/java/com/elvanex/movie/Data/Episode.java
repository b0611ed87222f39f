/*
 * Holds one episode's imdbId, alias, title, episode and thumb strings exactly as given;
 * AsyncResponseDetail.onLoadFinish delivers them as a list.
 */
package com.elvanex.movie.Data;

public class Episode {
    private final String imdbId, alias, title, episode, thumb;

    public Episode(String imdbId, String alias, String title, String episode, String thumb) {
        this.imdbId = imdbId;
        this.alias = alias;
        this.title = title;
        this.episode = episode;
        this.thumb = thumb;
    }
}
