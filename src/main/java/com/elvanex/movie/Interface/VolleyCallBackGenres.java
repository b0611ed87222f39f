/*
 * FetchGenres calls onError with the parse or network error's message, or onResponse with its
 * accumulated lstData, once per request.
 */
package com.elvanex.movie.Interface;

import com.elvanex.movie.Data.GenresInfo;

import java.util.ArrayList;

public interface VolleyCallBackGenres {
    void onError(String message);

    void onResponse(ArrayList<GenresInfo> result);
}
