/*
 * Immutable holder filled only through its twenty-argument constructor. The arguments are
 * positional strings, so two swapped arguments still compile and silently swap the fields. Only
 * some fields have getters.
 */
package com.elvanex.movie.Data;

/**
 * A film or show as the backend lists it. Every field is kept as the string the fetch gives.
 */
public class MovieInfo {
    /**
     * tvshow, trakt and season are the three values that Utils.genTraktKey takes to build a
     * poster-map key.
     */
    private final String title, alias, cover, backdrop, description, director, star, tvshow, rating,
            tags, subtitle, duration, releaseDate, trailer, quality, year, episodesCount, imdb, trakt,
            season;

    public MovieInfo(String title, String alias, String cover, String backdrop, String description,
                     String director, String star, String tvshow, String rating, String tags,
                     String subtitle, String duration, String releaseDate, String trailer,
                     String quality, String year, String episodesCount, String imdb, String trakt,
                     String season) {
        this.title = title;
        this.alias = alias;
        this.cover = cover;
        this.backdrop = backdrop;
        this.description = description;
        this.director = director;
        this.star = star;
        this.tvshow = tvshow;
        this.rating = rating;
        this.tags = tags;
        this.subtitle = subtitle;
        this.duration = duration;
        this.releaseDate = releaseDate;
        this.trailer = trailer;
        this.quality = quality;
        this.year = year;
        this.episodesCount = episodesCount;
        this.imdb = imdb;
        this.trakt = trakt;
        this.season = season;
    }

    /**
     * Returns the title field under the name getName; there is no getTitle.
     */
    public String getName() {
        return title;
    }

    public String getAlias() {
        return alias;
    }

    public String getCover() {
        return cover;
    }

    public String getDescription() {
        return description;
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
}
