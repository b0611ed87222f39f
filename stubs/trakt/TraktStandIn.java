// Stand-in for the Trakt API (the real one can't be reached here): a small server on loopback, run by
// the tests and the start command. It does the device-code login (a code is approved once its
// verification address is visited with the user code), token refresh and revoke, and keeps each
// user's history and collection as they are sent, removed and listed. Titles come from titles.tsv.
package trakt;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class TraktStandIn {
    /** One kept item: a movie, or an episode of a show's season, with the time it was added. */
    public static class Entry {
        public final boolean show;
        public final int trakt, season, episode;
        final long at;

        Entry(boolean show, int trakt, int season, int episode, long at) {
            this.show = show;
            this.trakt = trakt;
            this.season = season;
            this.episode = episode;
            this.at = at;
        }
    }

    static class User {
        final List<Entry> history = new ArrayList<>(), collection = new ArrayList<>();
        long lastActivity;
    }

    static class Device {
        final String userCode;
        final long expires;
        boolean approved, used;

        Device(String userCode, long expires) {
            this.userCode = userCode;
            this.expires = expires;
        }
    }

    public final int expiresIn, interval;
    private final HttpServer server;
    private final Map<String, Device> devices = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, User> refreshTokens = new HashMap<>();
    private final Map<String, String> titles = new HashMap<>();
    private long clock;
    private int nextUserCode = 1000;

    public TraktStandIn(int port, int expiresIn, int interval) throws Exception {
        this.expiresIn = expiresIn;
        this.interval = interval;
        InputStream data = TraktStandIn.class.getResourceAsStream("titles.tsv");
        BufferedReader reader = new BufferedReader(new InputStreamReader(data, StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null; ) {
            String[] cells = line.split("\t");
            if (!line.startsWith("#") && cells.length == 3) titles.put(cells[0] + cells[1], cells[2]);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static TraktStandIn start() throws Exception {
        return new TraktStandIn(0, 600, 5);
    }

    /** The address to set as Utils.traktUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        TraktStandIn standIn = new TraktStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0, 600, 5);
        System.out.println("Trakt stand-in at " + standIn.url());
    }

    /** A user's kept items, for the tests to see what was received: "history" or "collection". */
    public synchronized List<Entry> kept(String token, String list) {
        User user = tokens.get(token);
        if (user == null) return null;
        return new ArrayList<>("history".equals(list) ? user.history : user.collection);
    }

    private synchronized long now() {
        clock = Math.max(System.currentTimeMillis(), clock + 1);
        return clock;
    }

    private static String iso(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                    URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private void handle(HttpExchange exchange) {
        int status = 200;
        String answer;
        try {
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) in.write(buffer, 0, n);
            String body = in.toString("UTF-8");
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            synchronized (this) {
                if (path.startsWith("/sync/")) {
                    // Only the bearer token is checked. Real Trakt also requires the trakt-api-key
                    // and trakt-api-version headers on these calls, and this stub neither reads
                    // nor needs them.
                    String auth = exchange.getRequestHeaders().getFirst("Authorization");
                    User user = auth == null ? null : tokens.get(auth.replaceFirst("^Bearer ", ""));
                    answer = user == null ? null : sync(user, exchange.getRequestMethod(), path, body);
                    if (answer == null) {
                        status = user == null ? 401 : 404;
                        answer = "{\"error\":\"" + (user == null ? "invalid_token" : "not_found") + "\"}";
                    }
                } else if (path.equals("/activate")) {
                    // A GET of the activate address with ?code= approves the device at once. On
                    // real Trakt, a signed-in user enters the code on its activate page instead.
                    answer = activate(form(query == null ? body : query).get("code"));
                    if (answer == null) {
                        status = 404;
                        answer = "No such code";
                    }
                } else {
                    Map<String, String> params = body.trim().startsWith("{") ? json(body) : form(body);
                    Object[] result = oauth(path, params);
                    status = (Integer) result[0];
                    answer = (String) result[1];
                }
            }
        } catch (Exception e) {
            status = 400;
            answer = "{\"error\":\"bad_request\"}";
        }
        try {
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        } catch (Exception ignored) {
        }
    }

    private static Map<String, String> json(String body) throws Exception {
        Map<String, String> params = new HashMap<>();
        JSONObject object = new JSONObject(body);
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            params.put(key, object.getString(key));
        }
        return params;
    }

    private String activate(String userCode) {
        for (Device device : devices.values()) {
            if (device.userCode.equals(userCode) && System.currentTimeMillis() < device.expires) {
                device.approved = true;
                return "Approved: you can go back to the app.";
            }
        }
        return null;
    }

    private String tokenAnswer(User user) throws Exception {
        String access = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        tokens.put(access, user);
        refreshTokens.put(refresh, user);
        return new JSONObject().put("access_token", access).put("refresh_token", refresh)
                .put("token_type", "bearer").put("expires_in", 7776000)
                .put("created_at", System.currentTimeMillis() / 1000).toString();
    }

    /**
     * No client_id or client_secret is checked on any of these calls, unlike real Trakt. Device
     * polling answers only 200, 400, 404, 409 and 410 here, so the real API's 418 (denied) and 429
     * (slow down) never occur.
     */
    private Object[] oauth(String path, Map<String, String> params) throws Exception {
        switch (path) {
            case "/oauth/device/code": {
                String deviceCode = UUID.randomUUID().toString().replace("-", "");
                String userCode = "C" + (nextUserCode++);
                devices.put(deviceCode, new Device(userCode, System.currentTimeMillis() + expiresIn * 1000L));
                return new Object[]{200, new JSONObject().put("device_code", deviceCode).put("user_code", userCode)
                        .put("verification_url", url() + "activate").put("expires_in", expiresIn)
                        .put("interval", interval).toString()};
            }
            case "/oauth/device/token": {
                Device device = devices.get(params.get("code"));
                if (device == null) return new Object[]{404, "{\"error\":\"invalid_code\"}"};
                if (device.used) return new Object[]{409, "{\"error\":\"already_used\"}"};
                if (System.currentTimeMillis() >= device.expires) return new Object[]{410, "{\"error\":\"expired\"}"};
                if (!device.approved) return new Object[]{400, "{\"error\":\"authorization_pending\"}"};
                device.used = true;
                return new Object[]{200, tokenAnswer(new User())};
            }
            case "/oauth/token": {
                User user = refreshTokens.remove(params.get("refresh_token"));
                if (user == null) return new Object[]{401, "{\"error\":\"invalid_grant\"}"};
                tokens.values().removeIf(u -> u == user);
                return new Object[]{200, tokenAnswer(user)};
            }
            case "/oauth/revoke": {
                User user = tokens.remove(params.get("token"));
                if (user != null) refreshTokens.values().removeIf(u -> u == user);
                return new Object[]{200, "{}"};
            }
            default:
                return new Object[]{404, "{\"error\":\"not_found\"}"};
        }
    }

    private String title(boolean show, int trakt) {
        String title = titles.get((show ? "show" : "movie") + trakt);
        return title == null ? "Trakt " + trakt : title;
    }

    private JSONObject item(boolean show, int trakt) throws Exception {
        return new JSONObject().put("title", title(show, trakt)).put("ids", new JSONObject().put("trakt", trakt));
    }

    /** History keeps every watch; the collection keeps an item once, at the time it was last added. */
    private static void add(User user, List<Entry> list, Entry entry) {
        if (list == user.collection) {
            list.removeIf(e -> e.show == entry.show && e.trakt == entry.trakt && e.season == entry.season
                    && e.episode == entry.episode);
        }
        list.add(entry);
    }

    /** Adds (or with remove, takes out) the body's movies and shows' seasons; gives the counts. */
    private String change(User user, List<Entry> list, String body, boolean remove) throws Exception {
        JSONObject request = new JSONObject(body);
        long at = now();
        int movies = 0, episodes = 0;
        JSONArray movieArray = request.optJSONArray("movies");
        for (int i = 0; movieArray != null && i < movieArray.length(); i++) {
            // Items are matched only by their trakt id. Real Trakt also accepts other ids such as
            // tmdb or imdb; here those make getInt throw, which ends as a 400.
            int trakt = movieArray.getJSONObject(i).getJSONObject("ids").getInt("trakt");
            if (remove) {
                for (Iterator<Entry> it = list.iterator(); it.hasNext(); ) {
                    Entry e = it.next();
                    if (!e.show && e.trakt == trakt) {
                        it.remove();
                        movies++;
                    }
                }
            } else {
                add(user, list, new Entry(false, trakt, 0, 0, at));
                movies++;
            }
        }
        JSONArray showArray = request.optJSONArray("shows");
        for (int i = 0; showArray != null && i < showArray.length(); i++) {
            JSONObject show = showArray.getJSONObject(i);
            int trakt = show.getJSONObject("ids").getInt("trakt");
            JSONArray seasons = show.optJSONArray("seasons");
            for (int j = 0; seasons != null && j < seasons.length(); j++) {
                JSONObject season = seasons.getJSONObject(j);
                int number = season.getInt("number");
                // Removal takes out every episode of a listed season and ignores any episodes
                // array. Real Trakt removes only the listed episodes when they are given.
                if (remove) {
                    for (Iterator<Entry> it = list.iterator(); it.hasNext(); ) {
                        Entry e = it.next();
                        if (e.show && e.trakt == trakt && e.season == number) {
                            it.remove();
                            episodes++;
                        }
                    }
                } else {
                    JSONArray eps = season.optJSONArray("episodes");
                    for (int k = 0; eps != null && k < eps.length(); k++) {
                        add(user, list, new Entry(true, trakt, number, eps.getJSONObject(k).getInt("number"), at));
                        episodes++;
                    }
                }
            }
        }
        if (movies + episodes > 0) user.lastActivity = at;
        JSONObject counts = new JSONObject().put("movies", movies).put("episodes", episodes);
        // Only the added or deleted counts are answered. Real Trakt also lists the items it could
        // not find under not_found.
        return new JSONObject().put(remove ? "deleted" : "added", counts).toString();
    }

    private String sync(User user, String method, String path, String body) throws Exception {
        boolean post = "POST".equals(method);
        if (post && path.equals("/sync/history")) return change(user, user.history, body, false);
        if (post && path.equals("/sync/collection")) return change(user, user.collection, body, false);
        if (post && path.equals("/sync/history/remove")) return change(user, user.history, body, true);
        if (path.equals("/sync/last_activities")) {
            // Only the all timestamp is given. Real Trakt's last_activities also has entries for
            // each type, such as movies and episodes.
            return new JSONObject().put("all", iso(user.lastActivity)).toString();
        }
        JSONArray out = new JSONArray();
        // These rows lack the id, the year and the further ids such as slug, imdb and tmdb that
        // real Trakt returns, and the list is not paginated as it is on Trakt.
        if (path.equals("/sync/history/movies") || path.equals("/sync/history/shows")) {
            boolean shows = path.endsWith("shows");
            for (int i = user.history.size() - 1; i >= 0; i--) {
                Entry e = user.history.get(i);
                if (e.show != shows) continue;
                JSONObject row = new JSONObject().put("watched_at", iso(e.at)).put("type", shows ? "episode" : "movie");
                if (shows) {
                    row.put("episode", new JSONObject().put("season", e.season).put("number", e.episode));
                    row.put("show", item(true, e.trakt));
                } else {
                    row.put("movie", item(false, e.trakt));
                }
                out.put(row);
            }
            return out.toString();
        }
        if (path.equals("/sync/collection/movies")) {
            for (Entry e : user.collection) {
                if (!e.show) out.put(new JSONObject().put("collected_at", iso(e.at)).put("movie", item(false, e.trakt)));
            }
            return out.toString();
        }
        if (path.equals("/sync/collection/shows")) {
            Map<Integer, JSONObject> shows = new HashMap<>();
            for (Entry e : user.collection) {
                if (!e.show) continue;
                JSONObject row = shows.get(e.trakt);
                if (row == null) {
                    row = new JSONObject().put("show", item(true, e.trakt)).put("seasons", new JSONArray());
                    shows.put(e.trakt, row);
                    out.put(row);
                }
                row.put("last_collected_at", iso(e.at));
                JSONArray seasons = row.getJSONArray("seasons");
                JSONObject season = null;
                for (int i = 0; i < seasons.length(); i++) {
                    if (seasons.getJSONObject(i).getInt("number") == e.season) season = seasons.getJSONObject(i);
                }
                if (season == null) {
                    season = new JSONObject().put("number", e.season).put("episodes", new JSONArray());
                    seasons.put(season);
                }
                season.getJSONArray("episodes").put(new JSONObject().put("number", e.episode)
                        .put("collected_at", iso(e.at)));
            }
            return out.toString();
        }
        return null;
    }
}
