package com.elvanex.movie.Data;

/** What FetchListData's search looks for: a keyword, and the category (a genre's alias, "director" or "star"). */
public class SearchInfo {
    private final String keyword, category;

    public SearchInfo(String keyword, String category) {
        this.keyword = keyword;
        this.category = category;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getCategory() {
        return category;
    }
}
