/*
 * Fetches one page of films from a remote service in the background and hands them to a
 * VolleyCallback on the main thread. The caller sets url, currentPage, type and response, then
 * executes the task with a SearchInfo. doInBackground picks a protobuf request type from
 * substrings of the address, posts it Base64 encoded as the form field mes, and parses the reply
 * as a FilmResponse. getMovieDataFromResponse caches some replies in SharedPreferences and turns
 * each film into a MovieInfo in lstData. onPostExecute then passes lstData and the server's more
 * flag to the callback, even when the request failed.
 */
package com.elvanex.movie.FetchData.Asynctask;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;

import com.elvanex.movie.Data.MovieInfo;
import com.elvanex.movie.Data.SearchInfo;
import com.elvanex.movie.Interface.VolleyCallback;
import com.elvanex.movie.Proto.Caesar;
import com.elvanex.movie.Proto.CotoEntry;
import com.elvanex.movie.Proto.CotoRequest;
import com.elvanex.movie.Proto.CotoResponse;
import com.elvanex.movie.R;
import com.elvanex.movie.Utils.Utility;
import com.google.gson.Gson;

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

public class FetchListData extends AsyncTask<SearchInfo, Void, Void> {
    private final Context mContext;
    private final String LOG_TAG = FetchListData.class.getSimpleName();

    private String deviceId = "BobbyDeviceid";
    private MovieInfo movieInfo;

    /**
     * Must be assigned before execute, because onPostExecute calls it without a check.
     */
    public VolleyCallback response = null;

    /**
     * Path placed after the versioned base address, such as popular or search. Its substrings also
     * choose the request message and decide whether the reply is cached.
     */
    public String url = null;
    public String keyword = "";
    /**
     * Page number written into every request message.
     */
    public int currentPage = 1;
    /**
     * Starts at 24 and is replaced by the film count of the last non-empty reply. An empty reply
     * leaves it unchanged.
     */
    public int pageSize = 24;
    /**
     * When it contains searchplus, a search sends only the page in the message and puts the raw
     * keyword at the start of the body.
     */
    public String type = "";

    private boolean DEBUG = true;
    /**
     * Set from the reply's more flag. It stays false if no reply is parsed.
     */
    private boolean checkMore = false;
    /**
     * Gets one MovieInfo per film, in reply order. This is the list the callback receives, and it
     * is empty when the request fails.
     */
    public ArrayList<Object> lstData = new ArrayList<>();

    public FetchListData(Context context) {
        mContext = context;
    }

    /**
     * Caches the whole reply as JSON, then maps each film to a MovieInfo. The cache key is the
     * first of popular, trending and lastupdate found in url, so a url holding two of them is
     * stored under the earlier one in that order. commit writes synchronously, on this background
     * thread.
     */
    private void getMovieDataFromResponse(CotoResponse.FilmResponse response, boolean checkMore) {

        if (url.contains("popular") || url.contains("trending") || url.contains("lastupdate")) {
            SharedPreferences sharedPref = mContext.getSharedPreferences("mycache", Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = sharedPref.edit();

            String key = "";
            if (url.contains("popular")) {
                key = "popular";
            } else if (url.contains("trending")) {
                key = "trending";
            } else if (url.contains("lastupdate")) {
                key = "lastupdate";
            }

            editor.putString(key, new Gson().toJson(response));
            editor.commit();
        }

        try {


            List<CotoEntry.Film> filmsList = response.getFilmsList();
            if (filmsList.size() > 0) {
                pageSize = filmsList.size();
            }

            for (int i = 0; i < filmsList.size(); i++) {
                CotoEntry.Film film = filmsList.get(i);

                // Every text field, and every numeric field once turned into a string, passes
                // through Caesar.decrypt with 18. Only cover and backdrop are kept as received.
                // The detail task decrypts just title and alias.
                String title = Caesar.decrypt(film.getTitle(), 18);
                String alias = Caesar.decrypt(film.getAlias(), 18);
                String cover = film.getCover();
                String backdrop = film.getBackdrop();
                String description = Caesar.decrypt(film.getDescription(), 18);
                String director = Caesar.decrypt(film.getDirector(), 18);
                String star = Caesar.decrypt(film.getStar(), 18);
                String tvshow = Caesar.decrypt(String.valueOf(film.getTvshow()), 18);
                String rating = Caesar.decrypt(String.valueOf(film.getRating()), 18);
                String tags = Caesar.decrypt(film.getTags(), 18);
                String subtitle = Caesar.decrypt(String.valueOf(film.getSubtitle()), 18);
                String duration = Caesar.decrypt(film.getDuration(), 18);
                String releaseDate = Caesar.decrypt(film.getReleaseDate(), 18);
                String trailer = Caesar.decrypt(String.valueOf(film.getTrailer()), 18);
                String quality = Caesar.decrypt(film.getQuality(), 18);
                String year = Caesar.decrypt(String.valueOf(film.getYear()), 18);
                String episodesCount = Caesar.decrypt(String.valueOf(film.getEpisodesCount()), 18);
                String imdb = Caesar.decrypt(film.getImdb(), 18);
                String trakt = Caesar.decrypt(String.valueOf(film.getTrakt()), 18);
                String season = Caesar.decrypt(String.valueOf(film.getSeason()), 18);

                // Argument order must match the twenty-string MovieInfo constructor. A swapped
                // pair still compiles.
                MovieInfo info = new MovieInfo(title, alias, cover, backdrop,
                        description, director, star, tvshow, rating, tags, subtitle,
                        duration, releaseDate, trailer, quality, year, episodesCount, imdb,
                        trakt, season);

                lstData.add(info);
            }

        } catch (Exception e) {
            // A failure here keeps the films already added, so lstData can hold part of a page.
            // The cache write above has already happened by then.
            e.printStackTrace();
        }
    }

    /**
     * Any exception lands in the outer catch and leaves lstData empty. Examples are a
     * ClassCastException when mContext is not an Activity, or a missing params[0] during a search.
     * The finally block disconnects whenever a connection was opened.
     */
    @Override
    public Void doInBackground(SearchInfo... params) {

        HttpURLConnection urlConnection = null;

        try {

            String encryptedToou = mContext.getString(R.string.toou);
            String key = Utility.getHashKey(mContext);
            if(key == null) {
                key = "bobbymovie";
            }
            mContext.getString(R.string.app_name);
            String UA = "CotoMoviesAndroid/2.4.3 - " + Utility.getDefaultUserAgentString(mContext);
            String encryptedInfo = Utility.encrypt(key, "99bmxG8P7erandom", "info");
            String mToou = Utility.decrypt(key, "99bmxG8P7erandom", encryptedToou.trim());
            Utility.decrypt(key, "99bmxG8P7erandom", encryptedInfo.trim());
            // The address is the decrypted base from the toou resource, then the version segment,
            // then url, so url must be set before execute.
            String BASE_URL = mToou + "2.4.3/" + url;
            Utility.getToken("99bmxG8P7erandom", Utility.getCurrentTimeUTC((Activity) mContext));
            Uri builtUri = Uri.parse(BASE_URL).buildUpon().build();

            URL toou = new URL(builtUri.toString());
            Map<String, String> formParams = new LinkedHashMap<>();
            StringBuilder postData = new StringBuilder();

            // These branches test substrings of the full address and all write the same mes key,
            // so a later match replaces an earlier one. For example, a url of lastupdate matches
            // the update branch and sends a LastUpdateRequest.
            if (BASE_URL.contains("popular")) {
                CotoRequest.PopularRequest.Builder requestNew = CotoRequest.PopularRequest.newBuilder();
                requestNew.setPage(currentPage);
                String mes = Base64.encodeToString(requestNew.build().toByteArray(), Base64.DEFAULT);

                formParams.put("mes", mes);
            }

            if (BASE_URL.contains("trending")) {
                CotoRequest.TrendingRequest.Builder request = CotoRequest.TrendingRequest.newBuilder();
                request.setPage(currentPage);
                String mes = Base64.encodeToString(request.build().toByteArray(), Base64.DEFAULT);

                formParams.put("mes", mes);
            }

            if (BASE_URL.contains("update")) {
                CotoRequest.LastUpdateRequest.Builder requestNew = CotoRequest.LastUpdateRequest.newBuilder();
                requestNew.setPage(currentPage);
                String mes = Base64.encodeToString(requestNew.build().toByteArray(), Base64.DEFAULT);

                formParams.put("mes", mes);
            }

            if (BASE_URL.contains("search")) {


                // The message here carries only the page. The keyword goes into postData
                // unchanged, so with keyword abc the body becomes abc&mes= followed by the encoded
                // message.
                if(this.type.contains("searchplus")) {
                    SearchInfo obj = params[0];
                    String keyword = obj.getKeyword();
                    obj.getCategory();
                    CotoRequest.SearchRequest.Builder requestNew = CotoRequest.SearchRequest.newBuilder();
                    requestNew.setPage(currentPage);
                    String mes = Base64.encodeToString(requestNew.build().toByteArray(), Base64.DEFAULT);

                    formParams.put("mes", mes);

                    postData.append(keyword);
                } else {
                    SearchInfo obj = params[0];
                    String keyword = obj.getKeyword();
                    String category = obj.getCategory();
                    CotoRequest.SearchRequest.Builder requestNew = CotoRequest.SearchRequest.newBuilder();

                    // The category decides which field carries the keyword: director fills the
                    // directory field, star fills the star field, and anything else is sent as the
                    // genre together with the keyword. A null category throws and ends the task
                    // with an empty list.
                    if (category.contains("director")) {
                        requestNew.setDirectory(keyword);
                    } else if (category.contains("star")) {
                        requestNew.setStar(keyword);
                    } else {
                        requestNew.setGenre(category);
                        requestNew.setKeyword(keyword);
                    }


                    requestNew.setPage(currentPage);
                    String mes = Base64.encodeToString(requestNew.build().toByteArray(), Base64.DEFAULT);

                    formParams.put("mes", mes);
                }


            }


            // Encode formParams as form data
            for (Map.Entry<String, String> entry : formParams.entrySet()) {
                // URLEncoder escapes the plus, slash and equals signs of the Base64 text, and the
                // line breaks that Base64.DEFAULT inserts, so they survive form decoding.
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            postData.toString().getBytes("UTF-8");



            urlConnection = (HttpURLConnection) toou.openConnection();

            try {

                // doOutput makes the connection send a body, which must be written before the
                // reply is read.
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("User-Agent", UA);
                urlConnection.setDoOutput(true);

                OutputStream os = new BufferedOutputStream(urlConnection.getOutputStream());
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(postData.toString());
                writer.flush();

                writer.close();
                os.close();

                urlConnection.connect();

            } catch (Exception e) {
                System.out.println(e.getMessage());
                // When setup or writing throws, the message is printed and the reply is still read
                // and parsed here. If that also fails, the outer catch returns with an empty list.
                CotoResponse.FilmResponse filmResponse = CotoResponse.FilmResponse.parseFrom(urlConnection.getInputStream());
                this.checkMore = filmResponse.getMore();
                getMovieDataFromResponse(filmResponse, this.checkMore);
                return null;
            }





            // getInputStream throws on an HTTP error status, which ends in the outer catch.
            CotoResponse.FilmResponse filmResponse = CotoResponse.FilmResponse.parseFrom(urlConnection.getInputStream());
            this.checkMore = filmResponse.getMore();

            getMovieDataFromResponse(filmResponse, this.checkMore);

        } catch (Exception e) {
            return null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }



        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Runs on the main thread after doInBackground and hands over the list object that lstData
        // holds.
        this.response.onResponse(lstData, this.checkMore);
    }
}
