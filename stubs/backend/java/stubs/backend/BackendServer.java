/*
 * Stand-in for the app's backend (the core API, the load balancer, the buy and ad pages, the inside-game
 * and inside-chat services, the YouTube and Instagram APIs, and the media and image hosts), which cannot be
 * had here. A plain JDK HTTP server with Gson; its data is loaded from stubs/backend/data/*.json at each
 * start and kept in memory (runs never write the files back).
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    private static final String TAG = "BackendServer";
    private static final long TOKEN_LIFETIME_MS = 60 * 60 * 1000L;
    private static final long DAY_MS = 24 * 60 * 60 * 1000L;

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final int port;
    private final List<Route> routes = new ArrayList<>();
    private final List<String> requests = java.util.Collections.synchronizedList(new ArrayList<>());
    private final Map<String, JsonElement> data = new HashMap<>();

    // In-memory state of a run.
    private final Map<String, JsonObject> accessTokens = new ConcurrentHashMap<>();   // token -> user record
    private final Map<String, JsonObject> refreshTokens = new ConcurrentHashMap<>();  // token -> user record
    private final Map<String, Integer> impressions = new ConcurrentHashMap<>();       // ad id -> count
    private final Map<String, List<JsonObject>> comments = new ConcurrentHashMap<>(); // channel id -> messages
    private final Map<String, Map<String, Boolean>> gameAnswers = new HashMap<>();  // user id -> event id -> right
    private final Map<String, Map<String, String>> ratings = new ConcurrentHashMap<>(); // content id -> user id -> rating
    private final Map<String, JsonObject> liveStreams = new ConcurrentHashMap<>();     // user live streams on air
    private final Random random = new Random();
    private int streamEnds;
    private volatile long clockOffset;  // time passed by advance(), on top of the machine's clock
    private Long gameStart;             // the next game's start, fixed when it is first asked for

    /** One request: its exchange, the path groups and the parsed form or query parameters. */
    private static class Req {
        HttpExchange ex;
        Matcher m;
        Map<String, String> params = new HashMap<>();
        JsonObject json = new JsonObject();  // a JSON request body
        JsonObject user;    // the user record of a valid token, if any

        String param(String name) {
            return params.get(name);
        }
    }

    private interface Handler {
        void handle(Req r) throws IOException;
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final boolean auth;
        final Handler handler;

        Route(String method, String regex, boolean auth, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(regex);
            this.auth = auth;
            this.handler = handler;
        }
    }

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.port = server.getAddress().getPort();
        loadData();
        server.setExecutor(executor);
        server.createContext("/", this::dispatch);
        addRoutes();
        server.start();
        log("listening on " + base());
    }

    /** Starts a server on the port (0 picks a free one). */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The requests received so far, as "METHOD /path?query", for tests to look at. */
    public List<String> requests() {
        return requests;
    }

    /** How many impressions the inside ad has had in this run, for tests to look at. */
    public int impressions(String adId) {
        return impressions.getOrDefault(adId, 0);
    }

    /** The data of a run as kept in memory (file name without ".json"), for tests to look at. */
    public JsonElement data(String name) {
        return data.get(name);
    }

    /** Lets time pass on the server's clock, as it passes on the device's. */
    public void advance(long millis) {
        clockOffset += millis;
    }

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    public int getPort() {
        return port;
    }

    public String base() {
        return "http://127.0.0.1:" + port;
    }

    public static void main(String[] args) {
        start(Integer.getInteger("backend.port", 8089));
    }

    private static void log(String s) {
        System.out.println(TAG + ": " + s);
    }

    /************************** DATA **************************/

    /** Reads every data/*.json, keyed by file name without ".json"; "{{BASE}}" in the media URLs becomes this server's address. */
    private void loadData() throws IOException {
        Path dir = Paths.get(System.getProperty("backend.data", "stubs/backend/data"));
        try (var files = Files.list(dir)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                String name = p.getFileName().toString();
                if (name.endsWith(".json")) {
                    String text = new String(Files.readAllBytes(p), StandardCharsets.UTF_8)
                            .replace("{{BASE}}", base());
                    data.put(name.substring(0, name.length() - 5), JsonParser.parseString(text));
                }
            }
        }
    }

    /** The guide: each channel's titles (data/epg.json) in turn, an hour each, from the hour before this one. */
    private JsonArray epg() {
        long hour = 60 * 60 * 1000L;
        long first = now() / hour * hour - hour;
        JsonArray programs = new JsonArray();
        for (Map.Entry<String, JsonElement> channel : obj("epg").entrySet()) {
            JsonArray titles = channel.getValue().getAsJsonArray();
            for (int i = 0; i < titles.size(); i++) {
                JsonObject p = new JsonObject();
                p.addProperty("channelId", channel.getKey());
                p.addProperty("title", titles.get(i).getAsString());
                p.addProperty("start", first + i * hour);
                p.addProperty("end", first + (i + 1) * hour);
                programs.add(p);
            }
        }
        return programs;
    }

    private JsonObject obj(String name) {
        return data.get(name).getAsJsonObject();
    }

    private JsonArray arr(String name) {
        return data.get(name).getAsJsonArray();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject findById(JsonArray list, String id) {
        for (JsonElement e : list) {
            if (id != null && id.equals(str(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject findUser(String field, String value) {
        for (JsonElement e : arr("users")) {
            JsonObject u = e.getAsJsonObject();
            if (value != null && value.equalsIgnoreCase(str(u, field))) {
                return u;
            }
        }
        return null;
    }

    /************************** HTTP **************************/

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            log(ex.getRequestMethod() + " " + ex.getRequestURI());
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
            for (Route route : routes) {
                Matcher m = route.pattern.matcher(path);
                if (!m.matches() || !route.method.equals(ex.getRequestMethod())) {
                    continue;
                }
                Req r = new Req();
                r.ex = ex;
                r.m = m;
                parseParams(ex.getRequestURI().getRawQuery(), r.params);
                String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                if (type.contains("x-www-form-urlencoded")) {
                    parseParams(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), r.params);
                } else if (type.contains("json")) {
                    r.json = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                }
                r.user = userOfToken(ex.getRequestHeaders().getFirst("Authorization"));
                if (route.auth && r.user == null) {
                    sendJson(ex, 401, error("invalid_token"));
                    return;
                }
                route.handler.handle(r);
                return;
            }
            sendJson(ex, 404, error("not_found"));
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(ex, 500, error(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private static void parseParams(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** "Bearer <token>" or the bare token. */
    private JsonObject userOfToken(String header) {
        if (header == null) {
            return null;
        }
        String token = header.startsWith("Bearer ") ? header.substring(7).trim() : header.trim();
        return accessTokens.get(token);
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    private void sendJson(HttpExchange ex, int code, JsonElement body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (code == 204) {
            ex.sendResponseHeaders(204, -1);
            return;
        }
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private void ok(Req r, JsonElement body) throws IOException {
        sendJson(r.ex, 200, body);
    }

    private void get(String regex, boolean auth, Handler h) {
        routes.add(new Route("GET", regex, auth, h));
    }

    private void post(String regex, boolean auth, Handler h) {
        routes.add(new Route("POST", regex, auth, h));
    }

    /************************** ROUTES **************************/

    private void addRoutes() {
        String api = "/api/";

        // OAuth: password and refresh_token grants.
        post(api + "oauth/token", false, this::token);

        // Bootstrap, reseller, layout, set-top boxes.
        get(api + "server-url", false, r -> {
            JsonObject o = new JsonObject();
            o.addProperty("coreApiUrl", base() + "/api");
            o.addProperty("lbApiUrl", base() + "/lb");
            o.addProperty("buyPageUrl", base() + "/buy");
            o.addProperty("insideAdUrl", base() + "/insidead");
            ok(r, o);
        });
        get(api + "resellers/([^/]+)/basic", false, r -> {
            if (!checkReseller(r, r.m.group(1))) return;
            ok(r, obj("reseller").get("basic"));
        });
        // the full reseller is not private: skip-login users (no token) read it too
        get(api + "resellers/me", false, r -> ok(r, obj("reseller").get("full")));
        get(api + "resellers/([^/]+)/application-layout", false, r -> {
            if (!checkReseller(r, r.m.group(1))) return;
            ok(r, data.get("application_layout"));
        });
        get(api + "stb-devices", false, r -> ok(r, arr("stb_devices")));
        post(api + "stb-devices", false, r -> {
            String model = r.param("modelName");
            if (model != null && findStb(model) == null) {
                JsonObject d = new JsonObject();
                d.addProperty("id", "stb-" + (arr("stb_devices").size() + 1));
                d.addProperty("modelName", model);
                arr("stb_devices").add(d);
            }
            ok(r, arr("stb_devices"));
        });

        // Users.
        post(api + "users/referrer", false, this::createReferrerUser);
        post(api + "users/register", false, r -> {
            JsonObject user = createUser(r.param("email"), r.param("password"), r.param("firstname"), r.param("lastname"));
            if (user == null) {
                sendJson(r.ex, 409, error("invalid_or_taken"));
            } else {
                ok(r, user);
            }
        });
        // Facebook and Google sign-in are stand-ins that sign nobody in: no social token is valid here.
        post(api + "oauth/social", false, r -> sendJson(r.ex, 401, error("invalid_social_token")));
        get(api + "users/me", true, r -> ok(r, r.user.get("user")));
        // Profile edits (ProfileActivity): the editable fields sent are stored on the user.
        routes.add(new Route("PUT", api + "users/me", true, r -> {
            JsonObject u = r.user.getAsJsonObject("user");
            for (String f : new String[]{"firstname", "lastname", "country"}) {
                if (r.param(f) != null) u.addProperty(f, r.param(f));
            }
            ok(r, u);
        }));
        get(api + "users/me/recordings", true, r -> ok(r, orEmpty(r.user, "recordings")));
        get(api + "users/me/services", true, r -> ok(r, services(r.user)));
        get(api + "users/me/login-code", true, r -> {
            JsonObject o = new JsonObject();
            o.addProperty("code", String.format(Locale.US, "%06d", random.nextInt(1000000)));
            o.addProperty("date", now());
            r.user.add("loginCode", o);
            ok(r, o);
        });
        post(api + "users/reset-password", false, r -> {
            JsonObject u = findUser("email", r.param("email"));
            if (u == null) {
                sendJson(r.ex, 404, error("unknown_email"));
            } else {
                log("reset e-mail sent to " + str(u, "email"));
                ok(r, new JsonObject());
            }
        });
        post(api + "users/me/devices", true, r -> {
            JsonObject o = new JsonObject();
            o.addProperty("id", "device-" + UUID.nameUUIDFromBytes(String.valueOf(r.param("name")).getBytes(StandardCharsets.UTF_8)));
            o.addProperty("name", r.param("name"));
            o.addProperty("kind", r.param("kind"));
            o.addProperty("signature", UUID.randomUUID().toString());
            r.user.add("device", o);
            ok(r, o);
        });
        get(api + "aws-key", true, r -> ok(r, data.get("aws_key")));

        // Shop.
        get(api + "package-plans", false, r -> ok(r, obj("package_plans").get("plans")));
        post(api + "users/me/coupon", true, this::redeemCoupon);
        post(api + "users/me/free-plan", true, r -> {
            JsonObject plan = findById(obj("package_plans").getAsJsonArray("plans"), r.param("id"));
            if (plan == null || plan.get("price").getAsLong() != 0) {
                sendJson(r.ex, 400, error("not_a_free_plan"));
                return;
            }
            addService(r.user, plan, plan.get("durationInDays").getAsInt());
            ok(r, services(r.user));
        });

        // Content.
        get(api + "channels", true, r -> ok(r, arr("channels")));
        get(api + "vods", true, r -> ok(r, arr("vods")));
        get(api + "radios", true, r -> ok(r, arr("radios")));
        get(api + "triton-stations", true, r -> ok(r, arr("tritons")));
        get(api + "epg", true, r -> ok(r, epg()));
        get(api + "news", true, r -> ok(r, arr("news")));
        get(api + "shows", true, r -> ok(r, arr("shows")));
        get(api + "vods/([^/]+)", true, r -> {
            JsonObject vod = findById(arr("vods"), r.m.group(1));
            if (vod == null) vod = findById(arr("news"), r.m.group(1));
            if (vod == null) {
                sendJson(r.ex, 404, error("not_found"));
            } else if (!hasAccess(r.user, vod)) {
                sendJson(r.ex, 403, error("no_access"));
            } else {
                ok(r, vod);
            }
        });
        get(api + "search", true, r -> ok(r, search(r.param("query"))));
        get(api + "categories/([^/]+)/content", true, r -> ok(r, categoryContent(r.m.group(1))));
        get(api + "events", true, r -> ok(r, arr("events")));
        get(api + "users/me/tickets", true, r -> {
            JsonArray tickets = new JsonArray();
            for (JsonElement id : orEmpty(r.user, "tickets")) tickets.add(findById(arr("events"), id.getAsString()));
            ok(r, tickets);
        });
        get(api + "insidelive/([^/]+)/categories", false, r -> ok(r, obj("inside_live").get("categories")));
        post(api + "insidelive/streams", true, r -> {
            JsonObject user = r.user.getAsJsonObject("user");
            String id = "live-" + UUID.randomUUID();
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("userId", str(user, "id"));
            o.addProperty("userName", str(user, "firstname"));
            o.addProperty("userImage", str(user, "image"));
            o.addProperty("category", r.param("category"));
            o.addProperty("ingestUrl", base() + "/ingest/" + id);
            o.addProperty("playbackUrl", base() + "/media/" + id + "/live.m3u8");
            liveStreams.put(id, o);
            ok(r, o);
        });
        post(api + "insidelive/streams/([^/]+)/stop", true, r -> {
            JsonObject stream = liveStreams.get(r.m.group(1));
            if (stream == null || !str(stream, "userId").equals(str(r.user.getAsJsonObject("user"), "id"))) {
                sendJson(r.ex, 404, error("unknown_stream"));
                return;
            }
            liveStreams.remove(r.m.group(1));
            send(r.ex, 204, "application/json", new byte[0]);
        });
        // the streams on air of the users the caller follows
        get(api + "insidelive/streams", true, r -> {
            JsonArray following = orEmpty(r.user, "following");
            JsonArray out = new JsonArray();
            for (JsonObject stream : liveStreams.values()) {
                if (following.contains(stream.get("userId"))) out.add(stream);
            }
            ok(r, out);
        });
        // the caller follows (or no longer follows) the user of a stream
        post(api + "insidelive/streams/([^/]+)/follow", true, r -> {
            JsonObject stream = liveStreams.get(r.m.group(1));
            if (stream == null) {
                sendJson(r.ex, 404, error("unknown_stream"));
                return;
            }
            if (!r.user.has("following")) r.user.add("following", new JsonArray());
            JsonArray following = r.user.getAsJsonArray("following");
            following.remove(stream.get("userId"));
            if (Boolean.parseBoolean(r.param("following"))) following.add(stream.get("userId"));
            ok(r, following);
        });
        post(api + "selfie-ads", true, r -> {
            byte[] upload = r.ex.getRequestBody().readAllBytes();
            if (upload.length == 0) {
                sendJson(r.ex, 400, error("empty_upload"));
                return;
            }
            // the multipart form: the text part "name" and the picture part "image"
            String form = new String(upload, StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile("name=\"name\"\r\n(?:[^\r\n]+\r\n)*\r\n([^\r]*)\r\n").matcher(form);
            Matcher image = Pattern.compile("name=\"image\"[^\r]*\r\n(?:[^\r\n]+\r\n)*\r\n").matcher(form);
            if (!name.find() || name.group(1).trim().isEmpty() || !image.find()) {
                sendJson(r.ex, 400, error("name_and_image_required"));
                return;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", "selfie-ad-" + UUID.randomUUID());
            o.addProperty("type", "selfie_ad");
            o.addProperty("name", new String(name.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            o.addProperty("userId", str(r.user.getAsJsonObject("user"), "id"));
            o.addProperty("imageBytes", form.indexOf("\r\n--", image.end()) - image.end());
            o.addProperty("status", "pending");
            data.computeIfAbsent("selfie_ads", k -> new JsonArray()).getAsJsonArray().add(o);
            log("selfie ad of " + upload.length + " bytes received");
            ok(r, o);
        });
        post(api + "contents/([^/]+)/rating", true, this::rate);
        get(api + "triton/([^/]+)/cuepoint", false, this::cuePoint);
        get(api + "triton/([^/]+)/stream", false, r -> sendPlaylist(r.ex, r.ex.getRequestURI().getPath() + "-live.m3u8"));
        get(api + ".*\\.m3u8", false, r -> sendPlaylist(r.ex, r.ex.getRequestURI().getPath()));

        // Campaigns.
        get(api + "campaigns/active", false, r -> {
            JsonElement c = obj("campaigns").get(String.valueOf(r.param("screen")));
            if (c == null) {
                send(r.ex, 204, "application/json", new byte[0]);
            } else {
                ok(r, c);
            }
        });
        post(api + "inside-ads/([^/]+)/impression", false, r -> {
            int n = impressions.merge(r.m.group(1), 1, Integer::sum);
            JsonObject o = new JsonObject();
            o.addProperty("impressions", n);
            ok(r, o);
        });
        post(api + "polls/([^/]+)/vote", false, this::votePoll);

        // Load balancer: stream URLs answer a playlist; the stream end is counted.
        post("/lb/stream-end", false, r -> {
            streamEnds++;
            JsonObject o = new JsonObject();
            o.addProperty("streamEnds", streamEnds);
            ok(r, o);
        });
        get("/lb/.*", false, r -> sendPlaylist(r.ex, r.ex.getRequestURI().getPath()));

        // Buy page (billing: answers unpaid) and inside-ad page.
        get("/buy.*", false, r -> send(r.ex, 200, "text/html; charset=utf-8",
                ("<html><body><h3>Checkout</h3><p id=\"status\">UNPAID: payments are not available.</p>"
                        + "<script>if (window.Android) Android.paymentError();</script></body></html>")
                        .getBytes(StandardCharsets.UTF_8)));
        get("/pages/([^/]+)", false, r -> send(r.ex, 200, "text/html; charset=utf-8",
                ("<html><body><h3>" + r.m.group(1) + "</h3><p>Streannott Demo " + r.m.group(1) + " page.</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8)));
        get("/insidead.*", false, r -> send(r.ex, 200, "text/html; charset=utf-8",
                ("<html><body style=\"margin:0\"><img src=\"" + base() + "/images/ad.png\" width=\"100%\"/></body></html>")
                        .getBytes(StandardCharsets.UTF_8)));

        // Inside game (its token is the inside-chat one, or any token this server issued).
        String game = "/inside-game/api/";
        get(game + "users/([^/]+)/won-prizes", true, r -> {
            if (sameUser(r)) ok(r, orEmpty(r.user, "wonPrizes"));
        });
        // Deletes one won prize; answers the prizes left.
        routes.add(new Route("DELETE", game + "users/([^/]+)/won-prizes/([^/]+)", true, r -> {
            if (!sameUser(r)) return;
            JsonArray wins = orEmpty(r.user, "wonPrizes");
            wins.remove(findById(wins, r.m.group(2)));
            ok(r, wins);
        }));
        get(game + "users/([^/]+)/extra-lives", true, r -> {
            if (sameUser(r)) ok(r, extraLives(r.user));
        });
        post(game + "users/([^/]+)/extra-lives", true, r -> {
            if (!sameUser(r)) return;
            int count = Integer.parseInt(String.valueOf(r.param("count")));
            r.user.addProperty("extraLives", extraLives(r.user).get("insideGameExtraLives").getAsInt() + count);
            ok(r, extraLives(r.user));
        });
        post(game + "users/([^/]+)/cash-out", true, r -> {
            if (!sameUser(r)) return;
            JsonObject user = r.user.getAsJsonObject("user");
            if (r.param("email") == null || !r.param("email").contains("@") || user.get("balanceInsideGame").getAsLong() <= 0) {
                sendJson(r.ex, 400, error("nothing_to_cash_out"));
                return;
            }
            log("cash-out of " + user.get("balanceInsideGame") + " to " + r.param("email"));
            user.addProperty("balanceInsideGame", 0);
            ok(r, user);
        });
        get(game + "games/next", false, r -> {
            JsonObject next = obj("inside_game").getAsJsonObject("game").deepCopy();
            long now = now();
            next.addProperty("serverTime", now);
            synchronized (this) {
                if (gameStart == null) gameStart = now + obj("inside_game").get("startsInSeconds").getAsLong() * 1000;
            }
            next.addProperty("startDate", gameStart);
            ok(r, next);
        });
        post(game + "games/([^/]+)/events/([^/]+)/answer", true, this::answer);
        get(game + "games/([^/]+)/stats", true, r -> ok(r, gameStats()));
        get(game + "leaderboards/([^/]+)", true, r -> ok(r, leaderboard()));

        // Inside chat: sign-in, comment pages and the SNS publish.
        post("/inside-chat/auth", false, r -> {
            JsonObject u = checkPassword(str(r.json, "username"), str(r.json, "password"));
            if (u == null) {
                sendJson(r.ex, 401, error("invalid_grant"));
                return;
            }
            JsonObject o = new JsonObject();
            o.addProperty("accessToken", issueToken(u).get("access_token").getAsString());
            o.addProperty("epxpiresIn", now() + TOKEN_LIFETIME_MS);
            ok(r, o);
        });
        get("/inside-chat/channels/([^/]+)/comments", true, this::commentsPage);
        post("/inside-chat/sns/publish", true, this::publish);

        // YouTube and Instagram.
        get("/youtube/v3/playlistItems", false, r -> {
            // The YouTube Data API v3 playlistItems call needs a part parameter and an API key,
            // and it answers a page of at most maxResults items (5 by default) with a
            // nextPageToken. This stub reads only playlistId and ignores part, key, maxResults and
            // pageToken. It answers every stored item whose snippet.playlistId matches, all at
            // once, in an object that holds only "items".
            JsonObject o = new JsonObject();
            o.add("items", filterArray(obj("youtube").getAsJsonArray("items"), "playlistId", r.param("playlistId")));
            ok(r, o);
        });
        get("/youtube/v3/videos", false, r -> {
            // The YouTube videos call answers video resources whose "id" is the video id. This
            // stub instead answers the stored playlist-item records whose
            // snippet.resourceId.videoId equals one of the comma-separated ids. It ignores part
            // and key, and it gives no separate video record.
            JsonObject o = new JsonObject();
            JsonArray items = new JsonArray();
            for (String id : String.valueOf(r.param("id")).split(",")) {
                for (JsonElement e : obj("youtube").getAsJsonArray("items")) {
                    JsonObject item = e.getAsJsonObject();
                    if (id.equals(item.getAsJsonObject("snippet").getAsJsonObject("resourceId").get("videoId").getAsString())) {
                        items.add(item);
                    }
                }
            }
            o.add("items", items);
            ok(r, o);
        });
        // No Instagram account is ever signed in here.
        get("/instagram/v1/users/self", false, r -> sendJson(r.ex, 400, error("OAuthAccessTokenException")));

        // Media: HLS playlists, segments and placeholder images.
        get("/media/.*\\.m3u8", false, r -> sendPlaylist(r.ex, r.ex.getRequestURI().getPath()));
        get("/media/.*\\.ts", false, r -> send(r.ex, 200, "video/mp2t", new byte[188]));
        get("/images/.*", false, r -> send(r.ex, 200, "image/png", png(r.ex.getRequestURI().getPath())));
    }

    /************************** HANDLERS **************************/

    private boolean checkReseller(Req r, String resellerId) throws IOException {
        if (!resellerId.equals(str(obj("reseller"), "id"))) {
            sendJson(r.ex, 404, error("unknown_reseller"));
            return false;
        }
        return true;
    }

    private JsonObject findStb(String model) {
        for (JsonElement e : arr("stb_devices")) {
            if (model.equalsIgnoreCase(str(e.getAsJsonObject(), "modelName"))) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject checkPassword(String username, String password) {
        JsonObject u = findUser("username", username);
        if (u == null) u = findUser("email", username);
        return u != null && str(u, "password").equals(password) ? u : null;
    }

    /**
     * The answer names a one-hour lifetime in expires_in and expires_at, but nothing in this stub
     * ever removes an entry from accessTokens. An access token therefore keeps working for the
     * whole run, even after advance() moves the clock past its expires_at. An OAuth server rejects
     * a token once its lifetime has passed.
     */
    private JsonObject issueToken(JsonObject user) {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, user);
        refreshTokens.put(refresh, user);
        JsonObject t = new JsonObject();
        t.addProperty("access_token", access);
        t.addProperty("token_type", "bearer");
        t.addProperty("refresh_token", refresh);
        t.addProperty("expires_in", TOKEN_LIFETIME_MS / 1000);
        t.addProperty("expires_at", now() + TOKEN_LIFETIME_MS);
        t.addProperty("scope", "read write");
        return t;
    }

    /**
     * A wrong password, an unknown user, a used or unknown refresh token and an unknown or missing
     * grant_type all answer 401 with invalid_grant here. OAuth 2.0 answers 400 for invalid_grant,
     * and unsupported_grant_type for an unknown grant type. A refresh token is taken out of
     * refreshTokens when it is used, so sending the same one a second time fails.
     */
    private void token(Req r) throws IOException {
        JsonObject user = null;
        if ("password".equals(r.param("grant_type"))) {
            user = checkPassword(r.param("username"), r.param("password"));
        } else if ("refresh_token".equals(r.param("grant_type"))) {
            user = refreshTokens.remove(String.valueOf(r.param("refresh_token")));
        }
        if (user == null) {
            sendJson(r.ex, 401, error("invalid_grant"));
            return;
        }
        ok(r, issueToken(user));
    }

    /** A referrer's quick account: the new user, with the password in tempData for the sign-in that follows. */
    private void createReferrerUser(Req r) throws IOException {
        JsonObject user = createUser(r.param("email"), r.param("password"), r.param("name"), "");
        if (user == null) {
            sendJson(r.ex, 409, error("invalid_or_taken"));
            return;
        }
        JsonObject answer = user.deepCopy();
        answer.addProperty("tempData", r.param("password"));
        ok(r, answer);
    }

    /** Adds a user who signs in with the e-mail; null when the e-mail is taken or the password shorter than 6. */
    private synchronized JsonObject createUser(String email, String password, String firstname, String lastname) {
        if (email == null || !email.contains("@") || password == null || password.length() < 6 || findUser("email", email) != null) {
            return null;
        }
        JsonObject record = new JsonObject();
        record.addProperty("username", email);
        record.addProperty("password", password);
        record.addProperty("email", email);
        JsonObject user = new JsonObject();
        user.addProperty("id", "user-" + (arr("users").size() + 1));
        user.addProperty("username", email);
        user.addProperty("email", email);
        user.addProperty("firstname", firstname == null ? email : firstname);
        user.addProperty("lastname", lastname == null ? "" : lastname);
        user.addProperty("gender", -1);
        user.addProperty("dateOfBirth", -1L);
        user.addProperty("blockedForInsideChat", false);
        user.addProperty("balanceInsideGame", 0);
        record.add("user", user);
        record.add("services", new JsonArray());
        arr("users").add(record);
        return user;
    }

    private JsonObject services(JsonObject userRecord) {
        JsonObject o = new JsonObject();
        o.add("services", orEmpty(userRecord, "services"));
        return o;
    }

    private static JsonArray orEmpty(JsonObject o, String key) {
        return o != null && o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    /** Adds (or renews) the service of a plan on the user. */
    private void addService(JsonObject userRecord, JsonObject plan, int days) {
        JsonArray services = orEmpty(userRecord, "services");
        userRecord.add("services", services);
        JsonObject s = null;
        for (JsonElement e : services) {
            if (str(plan, "id").equals(str(e.getAsJsonObject(), "packagePlanId"))) s = e.getAsJsonObject();
        }
        if (s == null) {
            s = new JsonObject();
            s.addProperty("id", "service-" + UUID.randomUUID());
            s.addProperty("packagePlanId", str(plan, "id"));
            services.add(s);
        }
        long now = now();
        s.addProperty("activeFrom", now);
        s.addProperty("activeTo", now + days * DAY_MS);
        s.add("contentIds", orEmpty(plan, "contentIds").deepCopy());
    }

    private void redeemCoupon(Req r) throws IOException {
        String code = r.param("code");
        String planId = r.param("packagePlanId");
        for (JsonElement e : obj("package_plans").getAsJsonArray("coupons")) {
            JsonObject coupon = e.getAsJsonObject();
            boolean planMatches = planId == null || planId.isEmpty() || planId.equals(str(coupon, "packagePlanId"));
            if (str(coupon, "code").equalsIgnoreCase(String.valueOf(code).trim()) && planMatches) {
                JsonObject plan = findById(obj("package_plans").getAsJsonArray("plans"), str(coupon, "packagePlanId"));
                addService(r.user, plan, coupon.get("days").getAsInt());
                ok(r, services(r.user));
                return;
            }
        }
        sendJson(r.ex, 404, error("wrong_code"));
    }

    /** Free content, or content of a plan the user holds an active service of. */
    private boolean hasAccess(JsonObject userRecord, JsonObject content) {
        if (!content.has("price") || content.get("price").isJsonNull() || content.get("price").getAsLong() == 0) {
            return true;
        }
        long now = now();
        for (JsonElement e : orEmpty(userRecord, "services")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("activeTo").getAsLong() < now) continue;
            JsonObject plan = findById(obj("package_plans").getAsJsonArray("plans"), str(s, "packagePlanId"));
            if (plan != null && orEmpty(plan, "contentIds").contains(content.get("id"))) return true;
        }
        return false;
    }

    /** A FeaturedContentDTO row for an item of the catalogue. */
    private JsonObject featured(String type, JsonObject item, String name, String image, String description) {
        JsonObject f = new JsonObject();
        f.addProperty("id", str(item, "id"));
        f.addProperty("type", type);
        f.addProperty("name", name);
        f.addProperty("image", image);
        f.addProperty("description", description);
        if (item.has("price")) f.add("price", item.get("price"));
        f.add(type, item);
        return f;
    }

    private static String firstInfo(JsonObject item, String listKey, String field) {
        JsonArray infos = orEmpty(item, listKey);
        return infos.size() == 0 ? null : str(infos.get(0).getAsJsonObject(), field);
    }

    /** Every catalogue item as a featured row, with the text it is searched by. */
    private List<JsonObject> catalogue() {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : arr("channels")) {
            JsonObject c = e.getAsJsonObject();
            rows.add(featured("channel", c, str(c, "name"), str(c, "logo"), str(c, "description")));
        }
        for (JsonElement e : arr("vods")) {
            JsonObject v = e.getAsJsonObject();
            rows.add(featured("vod", v, firstInfo(v, "videoOnDemandInfos", "title"), str(v, "posterImage"),
                    firstInfo(v, "videoOnDemandInfos", "description")));
        }
        for (JsonElement e : arr("radios")) {
            JsonObject v = e.getAsJsonObject();
            rows.add(featured("radio", v, firstInfo(v, "radioInfos", "name"), str(v, "imagePlayer"), firstInfo(v, "radioInfos", "infoMessage")));
        }
        for (JsonElement e : arr("news")) {
            JsonObject v = e.getAsJsonObject();
            rows.add(featured("news", v, firstInfo(v, "videoOnDemandInfos", "title"), str(v, "image"),
                    firstInfo(v, "videoOnDemandInfos", "description")));
        }
        for (JsonElement e : arr("shows")) {
            JsonObject v = e.getAsJsonObject();
            rows.add(featured("show", v, str(v, "title"), str(v, "image"), str(v, "description")));
        }
        // Inside news articles: text, title image, optional video link and "more" link.
        for (JsonElement e : arr("inside_news")) {
            JsonObject v = e.getAsJsonObject();
            JsonObject f = featured("inside_news", v, str(v, "name"), str(v, "image"), str(v, "text"));
            for (String k : new String[]{"text", "titleImage", "videoLink", "url"}) f.add(k, v.get(k));
            rows.add(f);
        }
        return rows;
    }

    private JsonArray search(String query) {
        JsonArray found = new JsonArray();
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) return found;
        for (JsonObject row : catalogue()) {
            String text = (row.get("name") + " " + row.get("description")).toLowerCase(Locale.ROOT);
            if (text.contains(q)) found.add(row);
        }
        return found;
    }

    private JsonArray categoryContent(String categoryId) {
        JsonArray found = new JsonArray();
        for (JsonObject row : catalogue()) {
            JsonObject item = row.getAsJsonObject(str(row, "type"));
            boolean in = false;
            for (JsonElement c : orEmpty(item, "categories")) {
                in |= categoryId.equals(str(c.getAsJsonObject(), "id"));
            }
            if (item.has("category") && item.get("category").isJsonObject()) {
                in |= categoryId.equals(str(item.getAsJsonObject("category"), "id"));
            }
            if (in) found.add(row);
        }
        return found;
    }

    private static JsonArray filterArray(JsonArray list, String field, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            JsonObject holder = o.has("snippet") ? o.getAsJsonObject("snippet") : o;
            if (value != null && value.equals(str(holder, field))) out.add(o);
        }
        return out;
    }

    /** Counts a vote on an answer of a poll of the campaigns; answers the poll with its counts. */
    private void votePoll(Req r) throws IOException {
        for (Map.Entry<String, JsonElement> c : obj("campaigns").entrySet()) {
            JsonElement poll = c.getValue().getAsJsonObject().get("insidePoll");
            if (poll == null || !poll.isJsonObject() || !r.m.group(1).equals(str(poll.getAsJsonObject(), "id"))) continue;
            JsonObject answer = findById(poll.getAsJsonObject().getAsJsonArray("answers"), r.param("answerId"));
            if (answer == null) {
                sendJson(r.ex, 400, error("unknown_answer"));
                return;
            }
            synchronized (this) {
                answer.addProperty("votes", answer.get("votes").getAsLong() + 1);
            }
            ok(r, poll);
            return;
        }
        sendJson(r.ex, 404, error("unknown_poll"));
    }

    /** A page of a channel's stored comments, oldest first: the newest ones, or those older than "before" (epoch ms). */
    private void commentsPage(Req r) throws IOException {
        List<JsonObject> all = channelComments(r.m.group(1));
        long before = r.param("before") == null ? Long.MAX_VALUE : Long.parseLong(r.param("before"));
        List<JsonObject> page = new ArrayList<>();
        synchronized (all) {
            for (int i = all.size() - 1; i >= 0 && page.size() < 20; i--) {
                if (all.get(i).get("date").getAsLong() < before) page.add(0, all.get(i));
            }
        }
        ok(r, gson.toJsonTree(page));
    }

    /** A channel's stored comments, first filled from the seed comments of comments.json. */
    private List<JsonObject> channelComments(String channel) {
        return comments.computeIfAbsent(channel, k -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : arr("comments")) {
                if (channel.equals(str(e.getAsJsonObject(), "channelId"))) list.add(e.getAsJsonObject());
            }
            return list;
        });
    }

    /** The chat's SNS publish: checks the AWS key, stores the message under its channel and answers it with an id. */
    private void publish(Req r) throws IOException {
        if (!str(obj("aws_key"), "accessKeyId").equals(r.ex.getRequestHeaders().getFirst("X-Aws-Access-Key-Id"))) {
            sendJson(r.ex, 403, error("invalid_key"));
            return;
        }
        JsonObject msg = r.json.getAsJsonObject("message");
        String channel = str(msg, "channelId");
        if (msg == null || str(msg, "message") == null || str(msg, "message").trim().isEmpty()) {
            sendJson(r.ex, 400, error("empty_message"));
            return;
        }
        msg.addProperty("id", UUID.randomUUID().toString());
        msg.addProperty("date", now());
        msg.addProperty("waitingDelivery", false);
        if (channel != null) {
            List<JsonObject> list = channelComments(channel);
            synchronized (list) {
                list.add(msg);
            }
        }
        ok(r, msg);
    }

    /** The user record of the path's user id, which must be the token's user. */
    private boolean sameUser(Req r) throws IOException {
        if (!r.m.group(1).equals(str(r.user.getAsJsonObject("user"), "id"))) {
            sendJson(r.ex, 403, error("other_user"));
            return false;
        }
        return true;
    }

    private JsonObject extraLives(JsonObject userRecord) {
        JsonObject o = new JsonObject();
        o.addProperty("insideGameExtraLives", userRecord.has("extraLives") ? userRecord.get("extraLives").getAsInt() : 0);
        return o;
    }

    /** Records an answer of the token's user; answers it marked correct or not, with how many chose it. */
    private void answer(Req r) throws IOException {
        JsonObject event = findById(obj("inside_game").getAsJsonObject("game").getAsJsonArray("events"), r.m.group(2));
        JsonObject answer = event == null ? null : findById(event.getAsJsonArray("answers"), r.param("answerId"));
        if (!r.m.group(1).equals(str(obj("inside_game").getAsJsonObject("game"), "id")) || answer == null) {
            sendJson(r.ex, 404, error("unknown_answer"));
            return;
        }
        synchronized (this) {
            answer.addProperty("count", answer.get("count").getAsInt() + 1);
            String userId = str(r.user.getAsJsonObject("user"), "id");
            gameAnswers.computeIfAbsent(userId, k -> new HashMap<>()).put(str(event, "id"), answer.get("correct").getAsBoolean());
        }
        ok(r, answer);
    }

    /** Players are users who answered; winners answered every question right. */
    private synchronized JsonObject gameStats() {
        int questions = obj("inside_game").getAsJsonObject("game").getAsJsonArray("events").size();
        int winners = 0;
        for (Map<String, Boolean> a : gameAnswers.values()) {
            if (a.size() == questions && !a.containsValue(false)) winners++;
        }
        JsonObject o = new JsonObject();
        o.addProperty("players", gameAnswers.size());
        o.addProperty("winners", winners);
        return o;
    }

    /** The users ranked by their inside-game balance. */
    private JsonArray leaderboard() {
        List<JsonObject> users = new ArrayList<>();
        for (JsonElement e : arr("users")) users.add(e.getAsJsonObject().getAsJsonObject("user"));
        users.sort((a, b) -> Long.compare(b.get("balanceInsideGame").getAsLong(), a.get("balanceInsideGame").getAsLong()));
        return gson.toJsonTree(users).getAsJsonArray();
    }

    /** The rating of the token's user on a content item; answers the item's like and dislike counts. */
    private void rate(Req r) throws IOException {
        String rating = String.valueOf(r.param("rating"));
        if (!rating.equals("like") && !rating.equals("dislike") && !rating.equals("none")) {
            sendJson(r.ex, 400, error("bad_rating"));
            return;
        }
        Map<String, String> byUser = ratings.computeIfAbsent(r.m.group(1), k -> new ConcurrentHashMap<>());
        String userId = str(r.user.getAsJsonObject("user"), "id");
        if (rating.equals("none")) byUser.remove(userId);
        else byUser.put(userId, rating);
        JsonObject o = new JsonObject();
        o.addProperty("likes", byUser.values().stream().filter("like"::equals).count());
        o.addProperty("dislikes", byUser.values().stream().filter("dislike"::equals).count());
        ok(r, o);
    }

    /** The current cue point of a Triton station (by stationId or id), turning with the clock. */
    private void cuePoint(Req r) throws IOException {
        JsonObject station = null;
        for (JsonElement e : arr("tritons")) {
            JsonObject t = e.getAsJsonObject();
            if (r.m.group(1).equals(str(t, "stationId")) || r.m.group(1).equals(str(t, "id"))) station = t;
        }
        if (station == null) {
            sendJson(r.ex, 404, error("unknown_station"));
            return;
        }
        JsonArray cues = station.getAsJsonArray("cuePoints");
        ok(r, cues.get((int) ((now() / 60000) % cues.size())));
    }

    /**
     * A live playlist when the path names "live", else a short VOD playlist, as a master with two variants;
     * a VOD's master also names two audio languages and a subtitle track.
     */
    private void sendPlaylist(HttpExchange ex, String path) throws IOException {
        String text;
        String dir = path.substring(0, path.lastIndexOf('/') + 1);
        if (path.contains("variant")) {
            boolean live = path.contains("live");
            // Every live variant request gets the same five six-second segments with
            // MEDIA-SEQUENCE 0. A live HLS playlist gains new segments and a rising sequence
            // number between reloads. With no ENDLIST tag, a player keeps reloading this list but
            // never sees it move.
            StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:0\n");
            if (!live) sb.append("#EXT-X-PLAYLIST-TYPE:VOD\n");
            for (int i = 0; i < 5; i++) sb.append("#EXTINF:6.0,\n").append("/media/segment").append(i).append(".ts\n");
            if (!live) sb.append("#EXT-X-ENDLIST\n");
            text = sb.toString();
        } else {
            String kind = path.contains("live") || path.contains("triton") ? "live" : "vod";
            text = "#EXTM3U\n"
                    + "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360\n" + dir + kind + "-variant-360.m3u8\n"
                    + "#EXT-X-STREAM-INF:BANDWIDTH=2000000,RESOLUTION=1280x720\n" + dir + kind + "-variant-720.m3u8\n";
            // The audio and subtitle renditions are declared in groups "aud" and "subs", but
            // neither STREAM-INF line carries an AUDIO or SUBTITLES attribute. In HLS these
            // attributes are what tie a variant to its rendition groups. The rendition URIs have
            // no "variant" in their path, so a request for one of them is answered with a master
            // playlist again.
            if (kind.equals("vod")) {
                text += "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"English\",LANGUAGE=\"en\",URI=\"" + dir + "audio-en.m3u8\"\n"
                        + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"Spanish\",LANGUAGE=\"es\",URI=\"" + dir + "audio-es.m3u8\"\n"
                        + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"subs\",NAME=\"English\",LANGUAGE=\"en\",URI=\"" + dir + "subs-en.m3u8\"\n";
            }
        }
        send(ex, 200, "application/vnd.apple.mpegurl", text.getBytes(StandardCharsets.UTF_8));
    }

    /** A small solid placeholder PNG, its colour taken from the path. */
    private static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x404040 | (path.hashCode() & 0x7f7f7f)));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
