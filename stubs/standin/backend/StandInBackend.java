/*
 * Runs an in-memory HTTP server on a loopback port that answers the app's API calls and
 * Qiniu-style uploads. Every request on any path goes through serve, which parses it into a Req
 * and handles it under one class-wide lock. API paths go to api, which wraps endpoint's result, or
 * a Fail's code and message, in the JSON envelope; all other paths go to other, which handles
 * uploads, stored files and seed images. start() must run first, because it sets root, filesDir
 * and the seeded state that every handler reads.
 */
package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend API server (every endpoint NetworkCenter calls, under /api/v1,
 * replying {"code","ts","result"}) and for Qiniu's upload service (the SDK's form and block
 * uploads at /, answered as the app's upload callback would). It serves on a loopback port chosen
 * at start, keeps users, challenges, videos, tags, comments, follows, bombs, balances and tokens
 * in memory, starts from seed.json beside this file, and serves uploaded files (/files/) and
 * solid-colour seed images (/img/RRGGBB.png).
 * Point HttpConstants.apiBaseUrl at start() + "/api/v1" and HttpConstants.uploadHost at its
 * host:port.
 */
public class StandInBackend {

    private static final String SEED = "stubs/standin/backend/seed.json";
    private static final String API = "/api/v1";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Charset ISO = Charset.forName("ISO-8859-1");
    private static final long MINUTE = 60000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;
    private static final String[] PROFILE = {"name", "email", "phone", "pictureUrl", "source", "timeZone"};
    private static final String[] AVATARS = {"e91e63", "3f51b5", "009688", "ff9800", "795548"};

    private static HttpServer server;
    private static String root;
    private static File filesDir;
    private static int seq;
    private static JSONObject award, challengeAward;
    private static final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    private static final Map<Integer, JSONObject> challenges = new LinkedHashMap<>();
    private static final Map<Integer, JSONObject> videos = new LinkedHashMap<>();
    private static final Map<Integer, JSONObject> tags = new LinkedHashMap<>();
    private static final List<JSONObject> comments = new ArrayList<>();
    private static final List<JSONObject> feedback = new ArrayList<>();
    private static final List<JSONObject> withdrawals = new ArrayList<>();
    private static final Set<String> follows = new HashSet<>();       // "fan>idol"
    private static final Set<String> bombs = new HashSet<>();         // "user>videoId"
    private static final Set<String> grants = new HashSet<>();        // "user>minutes>day"
    private static final Map<String, Integer> tokens = new HashMap<>(); // session token -> user id
    private static final Set<String> replaced = new HashSet<>();      // tokens a newer sign-in replaced
    private static final Map<Integer, Double> paid = new HashMap<>(); // challenge id -> per-bomb bonus paid
    private static final Map<String, JSONObject> uploadTokens = new HashMap<>();
    private static final Map<String, ByteArrayOutputStream> blocks = new HashMap<>();

    /** Starts the server (once) from the seed and returns its root URL, http://127.0.0.1:port. */
    public static synchronized String start() throws Exception {
        if (server != null)
            return root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stand-in-backend");
                t.setDaemon(true);
                return t;
            }
        }));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        root = "http://127.0.0.1:" + server.getAddress().getPort();
        filesDir = Files.createTempDirectory("stand-in-backend").toFile();
        load(new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), UTF8)));
        server.start();
        return root;
    }

    public static synchronized void stop() {
        if (server != null)
            server.stop(0);
        server = null;
    }

    /** The feedback received so far, oldest first: the API has no call that reads it back. */
    public static synchronized List<JSONObject> feedback() {
        return new ArrayList<>(feedback);
    }

    // Wall clock: Robolectric fixes System.currentTimeMillis() in the classes it loads.
    private static long now() {
        return new Date().getTime();
    }

    private static void load(JSONObject seed) throws JSONException {
        for (Map<?, ?> m : new Map<?, ?>[] {users, challenges, videos, tags, tokens, paid, uploadTokens, blocks})
            m.clear();
        for (java.util.Collection<?> c : new java.util.Collection<?>[] {comments, feedback, withdrawals, follows, bombs, grants, replaced})
            c.clear();
        seq = 1000;
        long start = now();
        award = seed.getJSONObject("award");
        challengeAward = seed.getJSONObject("challengeAward");
        for (JSONObject o : list(seed.getJSONArray("users")))
            users.put(o.getInt("id"), expand(o, "pictureUrl"));
        for (JSONObject o : list(seed.getJSONArray("tags")))
            tags.put(o.getInt("id"), o);
        for (JSONObject o : list(seed.getJSONArray("challenges"))) {
            relative(o, "startDays", "startDate", start, DAY);
            challenges.put(o.getInt("id"), expand(relative(o, "endDays", "endDate", start, DAY), "coverUrl"));
        }
        for (JSONObject o : list(seed.getJSONArray("videos"))) {
            int id = o.getInt("videoId");
            o.put("id", "v" + id).put("status", 1);
            videos.put(id, expand(expand(relative(o, "ageHours", "createDate", start, -HOUR), "cover"), "downloadUrl"));
            int cid = o.getInt("challengeId");
            paid.put(cid, (paid.containsKey(cid) ? paid.get(cid) : 0) + o.optDouble("bonus", 0));
        }
        for (JSONObject o : list(seed.getJSONArray("comments")))
            comments.add(relative(o, "ageMinutes", "createDate", start, -MINUTE));
        JSONArray f = seed.getJSONArray("follows");
        for (int i = 0; i < f.length(); i++)
            follows.add(f.getJSONArray(i).getInt(0) + ">" + f.getJSONArray(i).getInt(1));
    }

    // Seed times are given relative to the start
    private static JSONObject relative(JSONObject o, String from, String to, long start, long unit) throws JSONException {
        o.put(to, start + o.getLong(from) * unit);
        o.remove(from);
        return o;
    }

    // Seed URLs are given relative to the server
    private static JSONObject expand(JSONObject o, String key) throws JSONException {
        if (o.optString(key).startsWith("/"))
            o.put(key, root + o.optString(key));
        return o;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Req r = new Req(exchange);
            synchronized (StandInBackend.class) {
                reply = r.api ? api(r) : other(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(UTF8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private static Reply api(Req r) throws JSONException {
        int code = 200;
        Object result;
        try {
            result = endpoint(r);
        } catch (Exception e) {
            code = e instanceof Fail ? ((Fail) e).code : 500;
            result = String.valueOf(e.getMessage());
        }
        JSONObject envelope = new JSONObject().put("code", code).put("ts", now()).put("result", result);
        return new Reply(200, "application/json; charset=utf-8", envelope.toString().getBytes(UTF8));
    }

    private static Object endpoint(Req r) throws Exception {
        JSONObject u, v, c;
        if (r.on("POST", "/users")) {
            return register(r);
        } else if (r.on("GET", "/user/(\\d+)")) {
            u = self(r, r.num(1));
            return userJson(u, u);
        } else if (r.on("POST", "/user/(\\d+)")) {
            u = self(r, r.num(1));
            for (String k : PROFILE)
                if (!isEmpty(r.param(k)))
                    u.put(k, r.param(k));
            return userJson(u, u);
        } else if (r.on("GET", "/user/([^/]+)/public")) {
            return userJson(user(byThirdId(r.m.group(1))), caller(r, false));
        } else if (r.on("POST", "/user/(\\d+)/logout")) {
            self(r, r.num(1)).remove("token");
            tokens.remove(r.token);
            return "ok";
        } else if (r.on("POST", "/user/(\\d+)/delete")) {
            final int id = self(r, r.num(1)).getInt("id");
            users.remove(id);
            tokens.values().removeIf(x -> x == id);
            follows.removeIf(x -> x.startsWith(id + ">") || x.endsWith(">" + id));
            videos.values().removeIf(x -> x.optInt("userId") == id);
            comments.removeIf(x -> x.optInt("userId") == id);
            return "ok";
        } else if (r.on("POST", "/user/(\\d+)/(follow|unfollow)/(\\d+)")) {
            u = self(r, r.num(1));
            int target = user(users.get(r.num(3))).getInt("id");
            if (target == u.getInt("id"))
                throw new Fail(403, "you can't follow yourself");
            if (r.m.group(2).equals("follow"))
                follows.add(u.getInt("id") + ">" + target);
            else
                follows.remove(u.getInt("id") + ">" + target);
            return fans(target).size();
        } else if (r.on("POST", "/user/(\\d+)/bomb/(\\d+)")) {
            return grant(self(r, r.num(1)), r.num(2));
        } else if (r.on("GET", "/user/([^/]+)/videos")) {
            u = user(byThirdId(r.m.group(1)));
            JSONObject viewer = caller(r, false);
            boolean all = "1".equals(r.param("private")) && viewer == u;
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject x : videos.values())
                if (x.optInt("userId") == u.getInt("id") && (all || published(x)))
                    list.add(x);
            list.sort((a, b) -> Long.compare(b.optLong("createDate"), a.optLong("createDate")));
            return videoArray(page(list, r), viewer);
        } else if (r.on("GET", "/user/(\\d+)/(followers|fans)")) {
            // followers: the users I follow; fans: the users following me
            u = self(r, r.num(1));
            JSONArray a = new JSONArray();
            for (JSONObject x : page(r.m.group(2).equals("fans") ? fans(u.getInt("id")) : following(u.getInt("id")), r))
                a.put(userJson(x, u));
            return a;
        } else if (r.on("POST", "/user/withdraw/(\\d+)")) {
            u = self(r, r.num(1));
            double money = Double.parseDouble(r.param("money"));
            if (money <= 0 || money > u.optDouble("balance", 0))
                throw new Fail(702, "balance not sufficient");
            u.put("balance", cents(u.optDouble("balance", 0) - money));
            JSONArray accounts = u.has("account") ? u.getJSONArray("account") : new JSONArray();
            if (!accounts.toString().contains(JSONObject.quote(r.param("account"))))
                u.put("account", accounts.put(new JSONObject().put("accountId", r.param("account"))));
            JSONObject t = new JSONObject().put("tid", "T" + (++seq)).put("userBalance", u.getDouble("balance"))
                    .put("transactionBalance", money).put("progress", 0);
            withdrawals.add(new JSONObject(t.toString()).put("userId", u.getInt("id"))
                    .put("account", r.param("account")).put("createDate", now()));
            return t;
        } else if (r.on("GET", "/config/active/award")) {
            return award;
        } else if (r.on("GET", "/config/challenge/award")) {
            return challengeAward;
        } else if (r.on("GET", "/challenges")) {
            List<JSONObject> list = new ArrayList<>(challenges.values());
            list.sort((a, b) -> a.optInt("index") - b.optInt("index"));
            JSONArray a = new JSONArray();
            for (JSONObject x : page(list, r))
                a.put(challengeJson(x, false));
            return a;
        } else if (r.on("GET", "/challenge/(\\d+)")) {
            return challengeJson(found(challenges.get(r.num(1))), true);
        } else if (r.on("GET", "/challenge/(\\d+)/(hottest|newest)")) {
            c = found(challenges.get(r.num(1)));
            List<JSONObject> list = challengeVideos(c.getInt("id"), r.m.group(2).equals("hottest"));
            List<JSONObject> page = page(list, r);
            return new JSONObject().put("data", videoArray(page, caller(r, false))).put("size", page.size())
                    .put("reachEnd", r.intParam("page", 0) * r.intParam("size", 20) + page.size() >= list.size());
        } else if (r.on("GET", "/video/([^/]+)")) {
            return videoJson(found(byKey(r.m.group(1))), caller(r, false));
        } else if (r.on("GET", "/video/([^/]+)/relative")) {
            // The list to play next: the videos after this one in its source's order
            v = found(byKey(r.m.group(1)));
            int source = r.intParam("source", 1);
            List<JSONObject> list = new ArrayList<>();
            if (source == 1000) {
                int owner = isEmpty(r.param("arg")) ? v.optInt("userId") : Integer.parseInt(r.param("arg"));
                for (JSONObject x : challengeVideos(-1, false))
                    if (x.optInt("userId") == owner)
                        list.add(x);
            } else {
                list = challengeVideos(v.optInt("challengeId"), source != 100);
            }
            int i = list.indexOf(v);
            List<JSONObject> next = new ArrayList<>(list.subList(i + 1, list.size()));
            next.addAll(list.subList(0, Math.max(i, 0)));
            return videoArray(next, caller(r, false));
        } else if (r.on("GET", "/video/([^/]+)/challengevideos")) {
            v = found(byKey(r.m.group(1)));
            List<JSONObject> list = challengeVideos(v.optInt("challengeId"), false);
            list.remove(v);
            return videoArray(page(list, r), caller(r, false));
        } else if (r.on("POST", "/video/(\\d+)/uploadtoken")) {
            // [0] uploads the cover, [1] the video, both of one new video
            u = self(r, r.num(1));
            int videoId = ++seq;
            return new JSONArray().put(uploadToken(u, "cover", "cover/" + videoId + ".jpg", videoId))
                    .put(uploadToken(u, "video", "video/" + videoId + ".mp4", videoId));
        } else if (r.on("POST", "/upload/(\\d+)/token")) {
            u = self(r, r.num(1));
            return new JSONArray().put(uploadToken(u, "avatar", "avatar/" + u.getInt("id") + "-" + (++seq) + ".jpg", 0));
        } else if (r.on("POST", "/video/(\\d+)/bomb/(\\d+)")) {
            return bomb(self(r, r.num(2)), found(videos.get(r.num(1))));
        } else if (r.on("POST", "/video/(\\d+)/delete/(\\d+)")) {
            v = own(self(r, r.num(1)), videos.get(r.num(2)));
            videos.remove(v.getInt("videoId"));
            return "ok";
        } else if (r.on("POST", "/video/([^/]+)/update/(\\d+)")) {
            u = self(r, r.num(2));
            return publish(u, own(u, byKey(r.m.group(1))), r);
        } else if (r.on("POST", "/video/(\\d+)/comment/(\\d+)")) {
            u = self(r, r.num(2));
            v = found(videos.get(r.num(1)));
            comments.add(new JSONObject().put("videoId", v.getInt("videoId")).put("userId", u.getInt("id"))
                    .put("content", r.param("content")).put("createDate", now()));
            return "ok";
        } else if (r.on("GET", "/video/(\\d+)/comments")) {
            v = found(videos.get(r.num(1)));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject x : comments)
                if (x.optInt("videoId") == v.getInt("videoId"))
                    list.add(0, x);
            JSONArray a = new JSONArray();
            for (JSONObject x : page(list, r))
                a.put(new JSONObject().put("user", userJson(users.get(x.optInt("userId")), null))
                        .put("content", x.optString("content")).put("createDate", x.getLong("createDate")));
            return a;
        } else if (r.on("POST", "/tag/videos")) {
            JSONObject tag = tags.containsKey(r.intParam("tagId", 0)) ? tags.get(r.intParam("tagId", 0)) : found(tagByTitle(r.param("title")));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject x : challengeVideos(-1, false))
                if (tagged(x, tag.getInt("id")))
                    list.add(x);
            return videoArray(page(list, r), null);
        } else if (r.on("GET", "/tags")) {
            List<JSONObject> list = new ArrayList<>(tags.values());
            list.sort((a, b) -> tagCount(b) - tagCount(a));
            JSONArray a = new JSONArray();
            for (JSONObject x : page(list, r))
                a.put(tagJson(x));
            return a;
        } else if (r.on("GET", "/tag")) {
            JSONArray a = new JSONArray();
            for (JSONObject x : tags.values())
                if (matches(x.optString("title"), r.param("q")))
                    a.put(tagJson(x));
            return a;
        } else if (r.on("GET", "/search(/user|/tag|/video)?")) {
            return search(r, r.m.group(1) == null ? "" : r.m.group(1), caller(r, false));
        } else if (r.on("POST", "/feedback")) {
            feedback.add(new JSONObject(r.params).put("createDate", now()));
            return "ok";
        }
        throw new Fail(404, "no such endpoint: " + r.method + " " + r.path);
    }

    private static JSONObject register(Req r) throws JSONException {
        String thirdId = r.param("thirdId");
        if (isEmpty(thirdId))
            throw new Fail(1003, "thirdId is required");
        JSONObject u = byThirdId(thirdId), bonus;
        if (u == null) {
            u = new JSONObject().put("id", ++seq).put("thirdId", thirdId).put("balance", 0);
            for (String k : PROFILE)
                if (!isEmpty(r.param(k)))
                    u.put(k, r.param(k));
            if (isEmpty(u.optString("pictureUrl")))
                u.put("pictureUrl", root + "/img/" + AVATARS[seq % AVATARS.length] + ".png");
            int newBombs = award.getJSONObject("bomb").optInt("register"), newXp = award.getJSONObject("xp").optInt("register");
            u.put("bombValue", newBombs).put("xpValue", newXp);
            users.put(u.getInt("id"), u);
            // the sign-up bonus stands for the day's first-open bonus
            grants.add(grantKey(u, 0));
            bonus = new JSONObject().put("bombNew", newBombs).put("xpNew", newXp);
        } else {
            if (!isEmpty(r.param("timeZone")))
                u.put("timeZone", r.param("timeZone"));
            bonus = grant(u, 0);
        }
        u.put("device", new JSONObject().put("FCMToken", r.param("FCMToken")).put("channelId", r.param("channelId"))
                .put("deviceID", r.param("deviceID")).put("extral", r.param("extral")));
        // a new sign-in replaces the user's earlier session
        if (u.has("token")) {
            tokens.remove(u.getString("token"));
            replaced.add(u.getString("token"));
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.getInt("id"));
        u.put("token", token);
        return new JSONObject().put("user", userJson(u, u)).put("xpBomb", bonus);
    }

    // Bombs and XP for a daily milestone (0, 10, 30, 60 minutes), once a day in the user's time zone
    private static JSONObject grant(JSONObject u, int minutes) throws JSONException {
        int newBombs = 0, newXp = 0;
        if (grants.add(grantKey(u, minutes))) {
            newBombs = award.getJSONObject("bomb").optInt("p" + minutes + "m");
            newXp = award.getJSONObject("xp").optInt("p" + minutes + "m");
            u.put("bombValue", u.optInt("bombValue") + newBombs).put("xpValue", u.optInt("xpValue") + newXp);
        }
        return new JSONObject().put("bombNew", newBombs).put("xpNew", newXp);
    }

    private static String grantKey(JSONObject u, int minutes) {
        long t = now();
        t += TimeZone.getTimeZone(u.optString("timeZone", "UTC")).getOffset(t);
        return u.optInt("id") + ">" + minutes + ">" + t / DAY;
    }

    private static int bomb(JSONObject u, JSONObject v) throws JSONException {
        JSONObject c = challenges.get(v.optInt("challengeId"));
        if (c == null || c.getLong("endDate") < now())
            throw new Fail(1202, "the challenge is over");
        if (u.optInt("bombValue") < 1)
            throw new Fail(1201, "no bombs left");
        // award type 1 pays everyBomb from the challenge's bonus to the video's author
        double every = c.optInt("awardType") == 1 ? challengeAward.getJSONObject("1").getDouble("everyBomb") : 0;
        int cid = c.getInt("id");
        double spent = paid.containsKey(cid) ? paid.get(cid) : 0;
        if (spent + every > c.optDouble("totalBonus", 0))
            throw new Fail(1200, "the challenge's bonus is used up");
        paid.put(cid, spent + every);
        JSONObject xp = award.getJSONObject("xp");
        u.put("bombValue", u.optInt("bombValue") - 1).put("xpValue", u.optInt("xpValue") + xp.optInt("sentBomb"));
        v.put("bombCount", v.optInt("bombCount") + 1).put("bonus", cents(v.optDouble("bonus", 0) + every));
        JSONObject author = users.get(v.optInt("userId"));
        if (author != null)
            author.put("xpValue", author.optInt("xpValue") + xp.optInt("receiveBomb"))
                    .put("balance", cents(author.optDouble("balance", 0) + every))
                    .put("currentTotalBonus", cents(author.optDouble("currentTotalBonus", 0) + every));
        bombs.add(u.getInt("id") + ">" + v.getInt("videoId"));
        return v.getInt("bombCount");
    }

    // Title, challenge and tags of an uploaded video; a video with a challenge is published
    private static JSONObject publish(JSONObject u, JSONObject v, Req r) throws JSONException {
        if (!isEmpty(r.param("title")))
            v.put("title", r.param("title"));
        if (!isEmpty(r.param("challengeId"))) {
            JSONObject c = found(challenges.get(Integer.parseInt(r.param("challengeId"))));
            if (c.getLong("endDate") < now())
                throw new Fail(1202, "the challenge is over");
            v.put("challengeId", c.getInt("id"));
        }
        JSONArray given = new JSONArray(isEmpty(r.param("tags")) ? "[]" : r.param("tags")), ids = new JSONArray();
        for (JSONObject t : list(given)) {
            JSONObject tag = tags.containsKey(t.optInt("id")) ? tags.get(t.optInt("id")) : tagByTitle(t.optString("title"));
            if (tag == null && !isEmpty(t.optString("title")))
                tags.put(++seq, tag = new JSONObject().put("id", seq).put("title", t.optString("title")));
            if (tag != null)
                ids.put(tag.getInt("id"));
        }
        v.put("tags", ids);
        if (v.optInt("status") == 3 && v.has("challengeId")) {
            v.put("status", 1);
            u.put("xpValue", u.optInt("xpValue") + award.getJSONObject("xp").optInt("upload"));
        }
        return videoJson(v, u);
    }

    private static JSONObject search(Req r, String type, JSONObject viewer) throws JSONException {
        String q = r.param("q");
        JSONArray cs = new JSONArray(), ts = new JSONArray(), us = new JSONArray(), vs = new JSONArray();
        List<Integer> tagHits = new ArrayList<>();
        if (type.isEmpty())
            for (JSONObject x : challenges.values())
                if (matches(x.optString("title"), q))
                    cs.put(challengeJson(x, false));
        if (type.isEmpty() || type.equals("/user"))
            for (JSONObject x : users.values())
                if (matches(x.optString("name"), q))
                    us.put(userJson(x, viewer));
        if (type.isEmpty() || type.equals("/tag"))
            for (JSONObject x : tags.values())
                if (matches(x.optString("title"), q)) {
                    ts.put(tagJson(x));
                    tagHits.add(x.getInt("id"));
                }
        if (!type.equals("/user"))
            for (JSONObject x : challengeVideos(-1, false)) {
                boolean hit = !type.equals("/tag") && matches(x.optString("title"), q);
                for (int id : tagHits)
                    hit |= type.equals("/tag") && tagged(x, id);
                if (hit)
                    vs.put(videoJson(x, viewer));
            }
        return new JSONObject().put("challenges", cs).put("tags", ts).put("users", us).put("videos", vs);
    }

    private static JSONObject uploadToken(JSONObject u, String type, String key, int videoId) throws JSONException {
        // shaped as a Qiniu token (accessKey:sign:policy) so the SDK accepts it
        String policy = new JSONObject().put("scope", "standin:" + key).put("deadline", (int) (now() / 1000 + 3600)).toString();
        // The middle part is random rather than the HMAC-SHA1 signature of the policy that Qiniu's
        // tokens carry, so a token here is checked only by looking it up in uploadTokens.
        String token = "standin:" + UUID.randomUUID().toString().replace("-", "") + ":"
                + Base64.getUrlEncoder().encodeToString(policy.getBytes(UTF8));
        uploadTokens.put(token, new JSONObject().put("type", type).put("key", key).put("userId", u.getInt("id")).put("videoId", videoId));
        return new JSONObject().put("key", key).put("type", type).put("token", token);
    }

    // Qiniu uploads, stored files and seed images
    private static Reply other(Req r) throws Exception {
        if (r.on("GET", "/files/(.+)") && !r.path.contains("..")) {
            File f = new File(filesDir, r.m.group(1));
            if (f.isFile())
                return new Reply(200, r.path.endsWith(".mp4") ? "video/mp4" : "image/jpeg", Files.readAllBytes(f.toPath()));
        } else if (r.on("GET", "/img/([0-9a-fA-F]{6})\\.png")) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 64 * 64; i++)
                image.setRGB(i % 64, i / 64, Integer.parseInt(r.m.group(1), 16));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return new Reply(200, "image/png", out.toByteArray());
        } else if (r.on("POST", "/")) {
            Map<String, byte[]> parts = multipart(r.body, r.type);
            return stored(new String(parts.containsKey("token") ? parts.get("token") : new byte[0], UTF8), parts.get("file"));
        } else if (r.on("POST", "/mkblk/\\d+") || r.on("POST", "/bput/([^/]+)/\\d+")) {
            // block upload: a block is made, then chunks are put after it
            if (!uploadTokens.containsKey(r.upToken))
                return qiniu(401, new JSONObject().put("error", "bad token"));
            String ctx = r.m.groupCount() > 0 ? r.m.group(1) : UUID.randomUUID().toString();
            if (r.m.groupCount() == 0)
                blocks.put(ctx, new ByteArrayOutputStream());
            if (!blocks.containsKey(ctx))
                return qiniu(701, new JSONObject().put("error", "no such block"));
            blocks.get(ctx).write(r.body);
            CRC32 crc = new CRC32();
            crc.update(r.body);
            // A block keeps one ctx for all of its chunks and reports an empty checksum, whereas
            // Qiniu returns a new ctx after each chunk and a checksum of the block.
            return qiniu(200, new JSONObject().put("ctx", ctx).put("checksum", "").put("crc32", crc.getValue())
                    .put("offset", blocks.get(ctx).size()).put("host", root));
        } else if (r.on("POST", "/mkfile/\\d+(/.*)?")) {
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            for (String ctx : new String(r.body, UTF8).split(","))
                if (blocks.containsKey(ctx))
                    blocks.remove(ctx).writeTo(all);
            return stored(r.upToken, all.toByteArray());
        }
        return new Reply(404, "text/plain", "not found".getBytes(UTF8));
    }

    // Stores an upload under its token's key and answers as the upload callback
    private static Reply stored(String token, byte[] data) throws Exception {
        JSONObject info = uploadTokens.get(token);
        if (info == null || data == null)
            return qiniu(401, new JSONObject().put("error", "bad token or no file"));
        File f = new File(filesDir, info.getString("key"));
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        String url = root + "/files/" + info.getString("key");
        if (info.getString("type").equals("avatar"))
            return qiniu(200, new JSONObject().put("result", new JSONObject().put("fileUrl", url)));
        int videoId = info.getInt("videoId");
        JSONObject v = videos.get(videoId);
        if (v == null) {
            // uploaded but not yet published: status 3
            v = new JSONObject().put("videoId", videoId).put("id", "v" + videoId).put("userId", info.getInt("userId"))
                    .put("status", 3).put("createDate", now()).put("bombCount", 0).put("bonus", 0).put("tags", new JSONArray());
            videos.put(videoId, v);
        }
        if (info.getString("type").equals("video"))
            v.put("downloadUrl", url).put("size", data.length).put("duration", mp4Duration(data));
        else
            v.put("cover", url);
        JSONObject video = videoJson(v, users.get(info.getInt("userId")));
        return qiniu(200, new JSONObject().put("result", new JSONObject().put("video", video)));
    }

    // Seconds, from the movie header (mvhd) of an MP4
    private static double mp4Duration(byte[] d) {
        int i = indexOf(d, "mvhd".getBytes(ISO), 0);
        if (i < 0 || i + 36 > d.length)
            return 0;
        ByteBuffer b = ByteBuffer.wrap(d);
        long scale = b.getInt(d[i + 4] == 1 ? i + 24 : i + 16) & 0xffffffffL;
        long length = d[i + 4] == 1 ? b.getLong(i + 28) : b.getInt(i + 20) & 0xffffffffL;
        return scale == 0 ? 0 : (double) length / scale;
    }

    private static Reply qiniu(int status, JSONObject body) {
        return new Reply(status, "application/json", body.toString().getBytes(UTF8));
    }

    private static JSONObject userJson(JSONObject u, JSONObject viewer) throws JSONException {
        if (u == null)
            return null;
        JSONObject o = new JSONObject(u.toString());
        int id = u.getInt("id");
        o.remove("device");
        if (viewer != u)
            for (String k : new String[] {"token", "account", "email", "phone", "balance", "currentTotalBonus"})
                o.remove(k);
        int posts = 0, received = 0, xp = u.optInt("xpValue");
        for (JSONObject x : challengeVideos(-1, false))
            if (x.optInt("userId") == id) {
                posts++;
                received += x.optInt("bombCount");
            }
        return o.put("followingCount", following(id).size()).put("fansCount", fans(id).size())
                .put("videoCount", posts).put("totalVideoCount", posts).put("bombCount", received)
                .put("followed", viewer != null && follows.contains(viewer.getInt("id") + ">" + id))
                .put("userLevel", 1 + xp / 100).put("xpPercent", xp % 100);
    }

    private static JSONObject videoJson(JSONObject v, JSONObject viewer) throws JSONException {
        JSONObject o = new JSONObject(v.toString());
        JSONObject c = challenges.get(v.optInt("challengeId"));
        JSONArray ids = v.optJSONArray("tags"), ts = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++)
            if (tags.containsKey(ids.getInt(i)))
                ts.put(tagJson(tags.get(ids.getInt(i))));
        o.put("userId", String.valueOf(v.optInt("userId"))).put("tags", ts)
                .put("isBombed", viewer != null && bombs.contains(viewer.getInt("id") + ">" + v.getInt("videoId")) ? 1 : 0)
                .put("user", userJson(users.get(v.optInt("userId")), viewer));
        if (c != null)
            o.put("challengeId", String.valueOf(c.getInt("id"))).put("challenge", challengeJson(c, false))
                    .put("rankNum", challengeVideos(c.getInt("id"), true).indexOf(v) + 1);
        return o;
    }

    private static JSONArray videoArray(List<JSONObject> list, JSONObject viewer) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject x : list)
            a.put(videoJson(x, viewer));
        return a;
    }

    private static JSONObject challengeJson(JSONObject c, boolean withTop) throws JSONException {
        JSONObject o = new JSONObject(c.toString());
        List<JSONObject> list = challengeVideos(c.getInt("id"), true);
        int bombCount = 0;
        for (JSONObject x : list)
            bombCount += x.optInt("bombCount");
        o.put("id", String.valueOf(c.getInt("id"))).put("videoCount", list.size()).put("bombCount", bombCount);
        if (withTop)
            o.put("videos", videoArray(list.subList(0, Math.min(3, list.size())), null));
        return o;
    }

    private static JSONObject tagJson(JSONObject t) throws JSONException {
        return new JSONObject(t.toString()).put("videoCount", tagCount(t));
    }

    private static int tagCount(JSONObject t) {
        int n = 0;
        for (JSONObject x : challengeVideos(-1, false))
            if (tagged(x, t.optInt("id")))
                n++;
        return n;
    }

    // Published videos of a challenge (-1: of all), hottest or newest first
    private static List<JSONObject> challengeVideos(int challengeId, boolean hottest) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject x : videos.values())
            if (published(x) && (challengeId == -1 || x.optInt("challengeId") == challengeId))
                list.add(x);
        list.sort((a, b) -> hottest && a.optInt("bombCount") != b.optInt("bombCount")
                ? b.optInt("bombCount") - a.optInt("bombCount")
                : Long.compare(b.optLong("createDate"), a.optLong("createDate")));
        return list;
    }

    private static boolean published(JSONObject v) {
        return v.optInt("status") == 1;
    }

    private static boolean tagged(JSONObject v, int tagId) {
        JSONArray ids = v.optJSONArray("tags");
        for (int i = 0; ids != null && i < ids.length(); i++)
            if (ids.optInt(i) == tagId)
                return true;
        return false;
    }

    private static List<JSONObject> following(int id) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject x : users.values())
            if (follows.contains(id + ">" + x.optInt("id")))
                list.add(x);
        return list;
    }

    private static List<JSONObject> fans(int id) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject x : users.values())
            if (follows.contains(x.optInt("id") + ">" + id))
                list.add(x);
        return list;
    }

    // The signed-in user by the Authentication header; required or else anonymous (null)
    private static JSONObject caller(Req r, boolean required) {
        Integer id = r.token == null ? null : tokens.get(r.token);
        if (id == null && required)
            throw new Fail(replaced.contains(r.token) ? 2000300 : 2000200,
                    replaced.contains(r.token) ? "signed in elsewhere" : "session expired");
        return id == null ? null : users.get(id);
    }

    private static JSONObject self(Req r, int id) {
        JSONObject u = caller(r, true);
        if (u.optInt("id") != id)
            throw new Fail(403, "not your account");
        return u;
    }

    private static JSONObject own(JSONObject u, JSONObject v) {
        if (found(v).optInt("userId") != u.optInt("id"))
            throw new Fail(403, "not your video");
        return v;
    }

    private static JSONObject user(JSONObject u) {
        if (u == null)
            throw new Fail(602, "no such user");
        return u;
    }

    private static JSONObject found(JSONObject o) {
        if (o == null)
            throw new Fail(404, "not found");
        return o;
    }

    private static JSONObject byThirdId(String thirdId) {
        for (JSONObject x : users.values())
            if (x.optString("thirdId").equals(thirdId))
                return x;
        return null;
    }

    // A video by its string id ("v12")
    private static JSONObject byKey(String id) {
        for (JSONObject x : videos.values())
            if (x.optString("id").equals(id))
                return x;
        return null;
    }

    private static JSONObject tagByTitle(String title) {
        for (JSONObject x : tags.values())
            if (x.optString("title").equalsIgnoreCase(title))
                return x;
        return null;
    }

    // One 0-based page of size entries
    private static List<JSONObject> page(List<JSONObject> list, Req r) {
        int size = r.intParam("size", 20), from = Math.min(list.size(), r.intParam("page", 0) * size);
        return list.subList(from, Math.min(list.size(), from + size));
    }

    private static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++)
            list.add(a.getJSONObject(i));
        return list;
    }

    private static boolean matches(String text, String q) {
        return text != null && text.toLowerCase().contains(q == null ? "" : q.toLowerCase());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static double cents(double money) {
        return Math.round(money * 100) / 100.0;
    }

    private static Map<String, byte[]> multipart(byte[] body, String type) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] delimiter = ("--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(ISO);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2, next = indexOf(body, delimiter, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(ISO), start);
            if (next < 0 || headEnd < 0 || headEnd > next)
                break;
            Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(new String(body, start, headEnd - start, ISO));
            if (m.find())
                parts.put(m.group(1), java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2));
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++)
                if (data[i + j] != part[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static final class Req {
        final String method, path, type, token, upToken;
        final boolean api;
        final byte[] body;
        final Map<String, String> params = new HashMap<>();
        Matcher m;

        Req(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            String full = exchange.getRequestURI().getPath();
            api = full.startsWith(API + "/");
            path = api ? full.substring(API.length()) : full;
            type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            token = exchange.getRequestHeaders().getFirst("Authentication");
            upToken = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).replaceFirst("^UpToken\\s+", "");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buffer = new byte[65536];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            body = out.toByteArray();
            form(exchange.getRequestURI().getRawQuery());
            if (type.startsWith("application/x-www-form-urlencoded"))
                form(new String(body, UTF8));
            else if (api && type.startsWith("multipart/"))
                for (Map.Entry<String, byte[]> e : multipart(body, type).entrySet())
                    params.put(e.getKey(), new String(e.getValue(), UTF8));
        }

        private void form(String s) throws IOException {
            if (s == null || s.isEmpty())
                return;
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                params.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }

        boolean on(String method, String regex) {
            m = Pattern.compile(regex).matcher(path);
            return this.method.equals(method) && m.matches();
        }

        int num(int group) {
            return Integer.parseInt(m.group(group));
        }

        String param(String name) {
            return params.get(name);
        }

        int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }
}
