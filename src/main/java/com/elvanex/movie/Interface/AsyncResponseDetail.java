/*
 * Receives a detail load's progress flag and, through onLoadFinish, the MovieInfo together with
 * its list of Episode entries.
 */
package com.elvanex.movie.Interface;

import com.elvanex.movie.Data.Episode;
import com.elvanex.movie.Data.MovieInfo;

import java.util.ArrayList;

public interface AsyncResponseDetail {
    void onFinish(boolean loading);

    void onLoadFinish(MovieInfo movieInfo, ArrayList<Episode> episodes);
}
