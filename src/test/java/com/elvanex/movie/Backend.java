package com.elvanex.movie;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elvanex.movie.Data.MovieInfo;
import com.elvanex.movie.Data.SearchInfo;
import com.elvanex.movie.FetchData.Asynctask.FetchGenres;
import com.elvanex.movie.FetchData.Asynctask.FetchListData;
import com.elvanex.movie.FetchData.Asynctask.FetchMovieDetail;
import com.elvanex.movie.FetchData.Database.MovieBaseInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helpers. The app's backend can't be reached (README): these shadows stand where its answer
 * would come, keeping each fetch that the screens make so that a test can hand it a list, through the
 * fetch's own callback, as the backend would. Used with
 * {@code @Config(shadows = {Backend.Lists.class, Backend.Genres.class, Backend.Detail.class},
 * instrumentedPackages = Backend.FETCHES)}.
 */
public class Backend {
    public static final String FETCHES = "com.elvanex.movie.FetchData.Asynctask";

    @Implements(FetchListData.class)
    public static class Lists extends ShadowPausedAsyncTask<SearchInfo, Void, Void> {
        public static final List<FetchListData> made = new ArrayList<>();
        public static final List<SearchInfo> asked = new ArrayList<>();
        @RealObject
        FetchListData real;

        @Implementation
        public Void doInBackground(SearchInfo... params) {
            made.add(real);
            asked.add(params[0]);
            return null;
        }
    }

    @Implements(FetchMovieDetail.class)
    public static class Detail extends ShadowPausedAsyncTask<MovieBaseInfo, Void, Void> {
        public static final List<FetchMovieDetail> made = new ArrayList<>();
        @RealObject
        FetchMovieDetail real;

        @Implementation
        public Void doInBackground(MovieBaseInfo... params) {
            made.add(real);
            return null;
        }
    }

    @Implements(FetchGenres.class)
    public static class Genres {
        public static final List<FetchGenres> made = new ArrayList<>();
        @RealObject
        FetchGenres real;

        @Implementation
        public void execute() {
            made.add(real);
        }
    }

    public static MovieInfo film(String title, String alias, String tvshow, String trakt, String season) {
        return new MovieInfo(title, alias, "", "", "", "", "", tvshow, "7", "", "0", "", "", "0", "HD", "2020",
                "0", "", trakt, season);
    }

    /** Lets the fetches on their own threads (AsyncTask, Volley) end and deliver on the main looper. */
    public static void settle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
