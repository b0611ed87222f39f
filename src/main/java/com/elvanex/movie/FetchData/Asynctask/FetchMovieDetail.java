/*
 * Loads the details of one film or show in the background and reports them through
 * AsyncResponseDetail on the main thread. doInBackground turns the given MovieBaseInfo into a
 * DetailRequest and posts it, Base64 encoded as the form field mes, to the detail path under the
 * decrypted base address. It then parses the reply as a DetailResponse. getMovieDataFromResponse
 * fills movieInfo and listEpisodes from that reply, and onPostExecute hands both to the listener,
 * which must be set before execute.
 */
package com.elvanex.movie.FetchData.Asynctask;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;

import com.elvanex.movie.Data.Episode;
import com.elvanex.movie.Data.MovieInfo;
import com.elvanex.movie.FetchData.Database.MovieBaseInfo;
import com.elvanex.movie.Interface.AsyncResponseDetail;
import com.elvanex.movie.Proto.Caesar;
import com.elvanex.movie.Proto.CotoEntry;
import com.elvanex.movie.Proto.CotoRequest;
import com.elvanex.movie.Proto.CotoResponse;
import com.elvanex.movie.R;
import com.elvanex.movie.Utils.Utility;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FetchMovieDetail extends AsyncTask<MovieBaseInfo, Void, Void> {
    private final Context mContext;
    private boolean DEBUG = true;
    private final String LOG_TAG = FetchMovieDetail.class.getSimpleName();

    private String deviceId = "BobbyDeviceid";
    public AsyncResponseDetail response = null;
    /**
     * Both results stay null until a reply is parsed, so the listener can receive nulls after a
     * failed request.
     */
    private MovieInfo movieInfo;
    private ArrayList<Episode> listEpisodes;

    public FetchMovieDetail(Context context) {
        mContext = context;
    }

    /**
     * Resets listEpisodes first, so each parsed reply replaces any earlier episodes. Only the
     * film's title and alias go through Caesar.decrypt; every other field is copied as received,
     * with numbers converted by String.valueOf.
     */
    private void getMovieDataFromResponse(CotoResponse.DetailResponse response) {

        this.listEpisodes = new ArrayList<Episode>();

        try {


            CotoEntry.Film film = response.getFilm();

            {
                String title = Caesar.decrypt(film.getTitle(), 18);
                String alias = Caesar.decrypt(film.getAlias(), 18);
                String cover = film.getCover();
                String backdrop = film.getBackdrop();
                String description = film.getDescription();
                String director = film.getDirector();
                String star = film.getStar();
                String tvshow = String.valueOf(film.getTvshow());
                String rating = String.valueOf(film.getRating());
                String tags = film.getTags();
                String subtitle = String.valueOf(film.getSubtitle());
                String duration = film.getDuration();
                String releaseDate = film.getReleaseDate();
                String trailer = String.valueOf(film.getTrailer());
                String quality = film.getQuality();
                String year = String.valueOf(film.getYear());
                String episodesCount = String.valueOf(film.getEpisodesCount());
                String imdb = film.getImdb();
                String trakt = String.valueOf(film.getTrakt());
                String season = String.valueOf(film.getSeason());

                movieInfo = new MovieInfo(title, alias, cover, backdrop,
                        description, director, star, tvshow, rating, tags, subtitle,
                        duration, releaseDate, trailer, quality, year, episodesCount, imdb,
                        trakt, season);
            }


            // Episodes keep reply order. Each has its alias and title decrypted, while its imdb
            // id, number and thumbnail are copied. An exception midway keeps movieInfo and the
            // episodes added so far.
            List<CotoEntry.Episode> episodesList = response.getEpisodesList();


            for (int i = 0; i < episodesList.size(); i++) {
                CotoEntry.Episode episode = episodesList.get(i);

                String imdbId = episode.getImdb();
                String alias = Caesar.decrypt(episode.getAlias(), 18);
                String title = Caesar.decrypt(episode.getTitle(), 18);
                String epi = String.valueOf(episode.getEpisode());
                String thumb = episode.getThumb();

                Episode info = new Episode(imdbId, alias, title, epi, thumb);

                this.listEpisodes.add(info);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once when there are no arguments or the first one is null, leaving both results
     * null.
     */
    @Override
    public Void doInBackground(MovieBaseInfo... params) {

        if (params.length == 0) {
            return null;
        }

        if (params[0] != null) {

            MovieBaseInfo baseInfo = params[0];
            // This parse sits outside the try, so a tvshow value that is not an integer is thrown
            // out of doInBackground. Only 1 selects show; any other number selects movie.
            int tvshow = Integer.parseInt(baseInfo.getTvshow());
            String type = "movie";
            if (tvshow == 1) {
                type = "show";
            }

            try {

                String encryptedToou = mContext.getString(R.string.toou);
                String key = Utility.getHashKey(mContext);
                if(key == null) {
                    key = "bobbymovie";
                }
                String UA = "CotoMoviesAndroid/2.4.3 - " + Utility.getDefaultUserAgentString(mContext);
                String encryptedInfo = Utility.encrypt(key, "99bmxG8P7erandom", "info");
                String mToou = Utility.decrypt(key, "99bmxG8P7erandom", encryptedToou.trim());
                Utility.decrypt(key, "99bmxG8P7erandom", encryptedInfo.trim());
                // Unlike the list task, the path here is fixed to detail.
                String BASE_URL = mToou + "2.4.3/detail";
                Utility.getToken("99bmxG8P7erandom", Utility.getCurrentTimeUTC((Activity) mContext));
                Uri builtUri = Uri.parse(BASE_URL).buildUpon().build();

                URL toou = new URL(builtUri.toString());
                Map<String, String> formParams = new LinkedHashMap<>();
                StringBuilder postData = new StringBuilder();

                // trakt and season must be integer strings. Otherwise parseInt throws and the
                // outer catch returns with nothing parsed.
                CotoRequest.DetailRequest.Builder requestNew = CotoRequest.DetailRequest.newBuilder();
                requestNew.setFilmKey(baseInfo.getAlias());
                requestNew.setTrakt(Integer.parseInt(baseInfo.getTrakt()));
                requestNew.setType(type);
                requestNew.setSeason(Integer.parseInt(baseInfo.getSeason()));
                String mes = Base64.encodeToString(requestNew.build().toByteArray(), Base64.DEFAULT);
                formParams.put("mes", mes);

                // Encode formParams as form data
                for (Map.Entry<String, String> entry : formParams.entrySet()) {
                    if (postData.length() != 0) postData.append('&');
                    postData.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                    postData.append('=');
                    postData.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }
                postData.toString().getBytes("UTF-8");

                HttpURLConnection urlConnection = (HttpURLConnection) toou.openConnection();

                // Setup and opening the output stream are kept apart from writing the body so each
                // failure takes its own path. A setup failure still tries to read a reply, while a
                // write failure gives up.
                OutputStream os;
                try {

                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("User-Agent", UA);
                    urlConnection.setDoOutput(true);

                    os = new BufferedOutputStream(urlConnection.getOutputStream());

                } catch (Exception e) {
                    System.out.println(e.getMessage());
                    // Reads and parses whatever reply the connection yields despite the failed
                    // setup. If this throws, the outer catch returns with nothing parsed.
                    CotoResponse.DetailResponse detailResponse = CotoResponse.DetailResponse.parseFrom(urlConnection.getInputStream());
                    getMovieDataFromResponse(detailResponse);
                    urlConnection.disconnect();
                    return null;
                }

                try {

                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(postData.toString());
                    writer.flush();

                    writer.close();
                    os.close();

                    urlConnection.connect();

                } catch (Exception e) {
                    // A request whose body could not be written has no answer to read
                    urlConnection.disconnect();
                    return null;
                }

                // getInputStream throws on an HTTP error status, which ends in the outer catch
                // with nothing parsed.
                CotoResponse.DetailResponse detailResponse = CotoResponse.DetailResponse.parseFrom(urlConnection.getInputStream());
                getMovieDataFromResponse(detailResponse);

                if (urlConnection != null) {
                    urlConnection.disconnect();
                }

            } catch (Exception e) {
                return null;
            }
        }



        return null;
    }

    /**
     * onFinish(true) is called before onLoadFinish whatever happened in the background, so the
     * listener has to allow for a null movieInfo or episode list.
     */
    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);
        this.response.onFinish(true);
        this.response.onLoadFinish(movieInfo, listEpisodes);
    }
}
