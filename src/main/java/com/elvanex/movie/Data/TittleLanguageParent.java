package com.elvanex.movie.Data;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

/** A language and its subtitles, a group of the subtitle list. */
public class TittleLanguageParent extends ExpandableGroup<TittleLanguageChildren> {
    public TittleLanguageParent(String title, List<TittleLanguageChildren> items) {
        super(title, items);
    }
}
