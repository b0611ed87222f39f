/*
 * Plays the video at the streaming extra in a VideoView, titles it from the movie and episode
 * names, and adds the film to the history. A subtitle panel lists language groups fetched with a
 * Volley POST, next to a SubtitleOfflineFragment for kept files. A chosen subtitle is downloaded
 * on a background thread by the static changeSubtitle through the current instance, written to the
 * app's files and parsed into cues. A main-thread Runnable polls the video position every 500 ms
 * to show the matching cue while ckb_subtitle is checked. Several views and helpers are public
 * static fields set in onCreate.
 */
package com.elvanex.movie.View.Activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elvanex.movie.Adapter.SubTittleExpandAdapter;
import com.elvanex.movie.Data.TittleLanguageChildren;
import com.elvanex.movie.Data.TittleLanguageParent;
import com.elvanex.movie.FetchData.Database.HistoryModel;
import com.elvanex.movie.FetchData.Database.MovieBaseInfo;
import com.elvanex.movie.FetchData.Database.MovieDBHelper;
import com.elvanex.movie.R;
import com.elvanex.movie.Utils.Utils;
import com.elvanex.movie.View.Fragment.SubtitleOfflineFragment;
import com.mancj.slideup.SlideUp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays a file ("streaming"), titled from the extras, and records the film in the history. The
 * subtitle panel lists the film's subtitles from the backend and the ones kept offline; a chosen one
 * is loaded from its link, kept in the app's files and shown over the video.
 */
public class VideoPlayerActivity extends AppCompatActivity {
    public static final String VIDEO_TITLE = "video_title";
    public static CheckBox ckb_subtitle;
    public static SlideUp slideUp;
    public static ProgressDialog progressDoalog;
    public static boolean isMovie = true;
    public static String titleVideo = "", episode_name = "", movie_name = "";
    public static MovieDBHelper dbOfflineSub;
    public static SharedPreferences.Editor editorSP;
    public static VideoView simpleExoPlayerView;
    /**
     * The latest created instance, used by the static changeSubtitle; onDestroy clears it only if
     * it still points to this instance.
     */
    private static VideoPlayerActivity current;

    /**
     * Groups 1 to 4 are the start hours, minutes, seconds and milliseconds, 5 to 8 the end, and 9
     * the text up to the next blank line or the end. Example: "00:01:02,500 -->
     * 00:01:04,000\nHello\n\n" gives 62500 to 64000 ms with text Hello.
     */
    private static final Pattern CUE = Pattern.compile(
            "(\\d+):(\\d+):(\\d+)[,.](\\d+)\\s*-->\\s*(\\d+):(\\d+):(\\d+)[,.](\\d+)[^\\n]*\\n([\\s\\S]*?)(?=\\n\\s*\\n|$)");
    /**
     * cueTimes and cueTexts are parallel: entry i holds the start and end in ms, and the text, of
     * cue i.
     */
    private final List<long[]> cueTimes = new ArrayList<>();
    private final List<String> cueTexts = new ArrayList<>();
    /**
     * Main-looper handler, so showCue and the download result both touch views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView txtSubtitle;
    private RecyclerView subtitleOnline;
    private TextView subtitleInfo;

    private final Runnable showCue = new Runnable() {
        @Override
        public void run() {
            long position = simpleExoPlayerView.getCurrentPosition();
            String text = "";
            // Scans every cue with the start inclusive and the end exclusive; when cues overlap,
            // the later one wins. At 64000 ms the cue from 62500 to 64000 is no longer shown.
            for (int i = 0; i < cueTimes.size(); i++) {
                if (cueTimes.get(i)[0] <= position && position < cueTimes.get(i)[1]) text = cueTexts.get(i);
            }
            // Unchecking blanks the text on the next tick without dropping the cues.
            txtSubtitle.setText(ckb_subtitle.isChecked() ? text : "");
            // Reposts itself, so one post keeps the loop running until removeCallbacks.
            handler.postDelayed(this, 500);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        current = this;
        Bundle extras = getIntent().getExtras();
        movie_name = extras.getString("movie_name", "");
        episode_name = extras.getString(VIDEO_TITLE, "");
        isMovie = extras.getBoolean("isMovie", true);
        // Example: episode E1 of film X is titled "E1 ::: X"; a movie shows only its name.
        titleVideo = isMovie ? movie_name : episode_name + " ::: " + movie_name;
        String movieAlias = extras.getString("movieAlias", "");
        ((TextView) findViewById(R.id.txt_video_title)).setText(titleVideo);

        dbOfflineSub = new MovieDBHelper(this);
        editorSP = getSharedPreferences("subtitle", MODE_PRIVATE).edit();
        progressDoalog = new ProgressDialog(this);
        txtSubtitle = findViewById(R.id.txt_subtitle);
        ckb_subtitle = findViewById(R.id.ckb_subtitle);
        ckb_subtitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // commit writes synchronously; the key displaysub holds "yes" or "no".
                editorSP.putString("displaysub", checked ? "yes" : "no").commit();
            }
        });

        simpleExoPlayerView = findViewById(R.id.video_view);
        simpleExoPlayerView.setVideoURI(Uri.parse(extras.getString("streaming", "")));
        simpleExoPlayerView.start();

        // tvshow is "1" for an episode and "0" for a movie; trakt and season are stored as "0".
        new HistoryModel(this).addHistory(new MovieBaseInfo(movieAlias, isMovie ? "0" : "1", "0", "0",
                movie_name, extras.getString("cover", "")));

        slideUp = new SlideUp(findViewById(R.id.subtitle_panel));
        findViewById(R.id.btn_subtitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slideUp.isVisible()) slideUp.animateOut();
                else slideUp.animateIn();
            }
        });
        subtitleInfo = findViewById(R.id.emptyy);
        subtitleOnline = findViewById(R.id.subtitle_online);
        subtitleOnline.setLayoutManager(new LinearLayoutManager(this));
        SubtitleOfflineFragment offline = new SubtitleOfflineFragment();
        Bundle args = new Bundle();
        args.putString("alias", movieAlias);
        offline.setArguments(args);
        // The offline list gets the film alias through its arguments.
        getSupportFragmentManager().beginTransaction().replace(R.id.subtitle_offline, offline).commit();
        fetchSubtitles(extras.getString("imdbid", ""), movieAlias);
        // Starts the cue loop before any subtitle is loaded; with no cues it shows empty text.
        handler.post(showCue);
    }

    /** Asks the backend for the film's subtitles. */
    private void fetchSubtitles(final String imdb, final String alias) {
        subtitleInfo.setText(R.string.loading);
        // Posts imdb and alias as form fields to the subtitle path under the base address from
        // Utils.getUrlDecrypt; a network error only switches the info text to no data.
        StringRequest request = new StringRequest(Request.Method.POST, Utils.getUrlDecrypt(this) + "2.4.3/subtitle",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String answer) {
                        onSubtitleList(answer);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                subtitleInfo.setText(R.string.no_data);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("imdb", imdb);
                params.put("alias", alias);
                return params;
            }
        };
        Volley.newRequestQueue(this).add(request);
    }

    /**
     * The backend's subtitle list: {"data":[{"language", "subtitles":[{"name","rating","link","id"}]}]},
     * a group a language.
     */
    public void onSubtitleList(String answer) {
        List<TittleLanguageParent> groups = new ArrayList<>();
        try {
            // A missing key or malformed JSON throws, and the catch empties groups, so a partly
            // parsed answer shows nothing.
            JSONArray data = new JSONObject(answer).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject language = data.getJSONObject(i);
                JSONArray subtitles = language.getJSONArray("subtitles");
                List<TittleLanguageChildren> children = new ArrayList<>();
                for (int j = 0; j < subtitles.length(); j++) {
                    JSONObject sub = subtitles.getJSONObject(j);
                    children.add(new TittleLanguageChildren(sub.getString("rating"), sub.getString("name"),
                            sub.getString("link"), getIntent().getStringExtra("movieAlias"), sub.getString("id")));
                }
                groups.add(new TittleLanguageParent(language.getString("language"), children));
            }
        } catch (Exception e) {
            groups.clear();
        }
        subtitleInfo.setText(R.string.no_data);
        // Example: an answer with an empty data array leaves the no-data text visible over an
        // empty list.
        subtitleInfo.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
        subtitleOnline.setAdapter(new SubTittleExpandAdapter(groups, null, this));
    }

    /** Loads the subtitle at its link, keeps it as SubTittleExpandAdapter.nameSubOffline and shows it. */
    public static void changeSubtitle(final String link) {
        // Captured when called; the download thread uses this instance even if current changes
        // later.
        final VideoPlayerActivity activity = current;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String text = null;
                try {
                    InputStream in = new URL(link).openConnection().getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    // Collects the whole body until read reports the end, then decodes it as
                    // UTF-8.
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                    in.close();
                    text = out.toString("UTF-8");
                } catch (Exception e) {
                    // Any download or decode failure ends as null, which the UI step treats as
                    // nothing to show.
                    text = null;
                }
                final String subtitle = text;
                activity.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed on success and failure alike, before anything else.
                        progressDoalog.dismiss();
                        if (subtitle == null) return;
                        try {
                            // Overwrites the file named SubTittleExpandAdapter.nameSubOffline; a
                            // failed write is ignored and the subtitle is still shown.
                            FileOutputStream out = new FileOutputStream(
                                    new File(activity.getFilesDir(), SubTittleExpandAdapter.nameSubOffline));
                            out.write(subtitle.getBytes("UTF-8"));
                            out.close();
                        } catch (Exception e) {
                        }
                        activity.showSubtitleText(subtitle);
                    }
                });
            }
        }).start();
    }

    /** Shows a kept subtitle from the app's files. */
    public void showSubtitleFile(String filename) {
        try {
            // The \A delimiter makes the whole file one token; an empty file has no token and
            // gives empty text.
            Scanner scanner = new Scanner(new File(getFilesDir(), filename), "UTF-8").useDelimiter("\\A");
            showSubtitleText(scanner.hasNext() ? scanner.next() : "");
            scanner.close();
        } catch (Exception e) {
            // A missing or unreadable file clears the cues.
            showSubtitleText("");
        }
    }

    /**
     * Turns four groups starting at group into milliseconds as ((h*60 + m)*60 + s)*1000 + ms.
     * Example: 01:02:03,004 gives 3723*1000 + 4 = 3723004.
     */
    private static long millis(Matcher m, int group) {
        return ((Long.parseLong(m.group(group)) * 60 + Long.parseLong(m.group(group + 1))) * 60
                + Long.parseLong(m.group(group + 2))) * 1000 + Long.parseLong(m.group(group + 3));
    }

    /** Reads the SubRip cues; the one at the video's position is shown while ckb_subtitle is checked. */
    void showSubtitleText(String srt) {
        cueTimes.clear();
        cueTexts.clear();
        // Carriage returns are removed so files with CRLF line ends match the pattern's \n.
        Matcher m = CUE.matcher(srt.replace("\r", ""));
        while (m.find()) {
            cueTimes.add(new long[]{millis(m, 1), millis(m, 5)});
            cueTexts.add(m.group(9).trim());
        }
        // Removing the pending post before running keeps a single loop, since run posts itself
        // again; the new cue shows at once instead of after up to 500 ms.
        handler.removeCallbacks(showCue);
        showCue.run();
    }

    @Override
    public void onDestroy() {
        // Stops the 500 ms loop so it does not keep running for this activity after destroy.
        handler.removeCallbacks(showCue);
        if (current == this) current = null;
        super.onDestroy();
    }
}
