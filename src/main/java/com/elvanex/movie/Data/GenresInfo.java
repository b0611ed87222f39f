/*
 * One genre as FetchGenres reads it: name and alias from the answer, and image, which is "" when
 * the answer leaves it out.
 */
package com.elvanex.movie.Data;

public class GenresInfo {
    private final String name, alias, image;

    public GenresInfo(String name, String alias, String image) {
        this.name = name;
        this.alias = alias;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public String getImage() {
        return image;
    }
}
