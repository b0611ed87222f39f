package com.elvanex.movie.View.Fragment;

/** The shows of the history or the bookmarks (argument "title": "History" or "Bookmark"). */
public class FragmentHistory_Show extends FragmentHistory_Movie {
    @Override
    protected String isShow() {
        return "1";
    }
}
