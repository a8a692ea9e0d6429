/*
 * Stand-in for the app's web backend, which can't be had here. It serves <url>/login.php,
 * <url>/signup.php and <url>/dashboard.php (by execute_id) on a free loopback port, keeps its
 * state in memory, seeded from seed.json beside this file, and computes every reply from that
 * state and the request. No mail leaves it: mails it would send are kept in "outbox".
 */
package com.pelrevex.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {
    public final JSONObject state;
    private final HttpServer server;

    private Backend(JSONObject state) throws IOException {
        this.state = state;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/brain/", this::handle);
        server.start();
    }

    /** Starts a backend seeded from stubs/backend/seed.json. */
    public static Backend start() throws IOException, JSONException {
        String seed = new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), StandardCharsets.UTF_8);
        return new Backend(new JSONObject(seed));
    }

    /** The base the app's CustomFunctions.url is set to. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/brain";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String path = exchange.getRequestURI().getPath();
        String reply;
        int code = 200;
        try {
            if (path.endsWith("/login.php")) {
                reply = login(p).toString();
            } else if (path.endsWith("/signup.php")) {
                reply = signup(p).toString();
            } else if (path.endsWith("/dashboard.php")) {
                reply = dashboard(p).toString();
            } else {
                reply = "not found";
                code = 404;
            }
        } catch (JSONException | RuntimeException e) {
            reply = String.valueOf(e);
            code = 500;
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- state look-ups ----

    public JSONObject member(String id) throws JSONException {
        return find("members", "id", id);
    }

    public JSONObject find(String table, String key, String value) throws JSONException {
        JSONArray rows = state.getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).optString(key).equals(value)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject memberByEmail(String email) throws JSONException {
        JSONArray rows = state.getJSONArray("members");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("emailaddress").equalsIgnoreCase(email)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    /** The index of the row of table that has these two values, or -1. */
    private int indexOf(String table, String k1, String v1, String k2, String v2) throws JSONException {
        JSONArray rows = state.getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.optString(k1).equals(v1) && row.optString(k2).equals(v2)) {
                return i;
            }
        }
        return -1;
    }

    private boolean blockedBetween(String a, String b) throws JSONException {
        return indexOf("blocks", "member_id", a, "member_block_id", b) >= 0
                || indexOf("blocks", "member_id", b, "member_block_id", a) >= 0;
    }

    private String nextId(String table, String key) throws JSONException {
        JSONArray rows = state.getJSONArray(table);
        int max = 0;
        for (int i = 0; i < rows.length(); i++) {
            max = Math.max(max, Integer.parseInt(rows.getJSONObject(i).getString(key)));
        }
        return String.valueOf(max + 1);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static JSONObject error(boolean failed, int code, String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject()
                .put("status", String.valueOf(failed)).put("code", code).put("message", message));
    }

    private static JSONObject ok(String message) throws JSONException {
        return error(false, 0, message);
    }

    private boolean isModerator(String memberId) throws JSONException {
        JSONObject m = member(memberId);
        return m != null && "2".equals(m.getString("profile_level"));
    }

    // ---- login.php and signup.php ----

    private JSONObject login(Map<String, String> p) throws JSONException {
        JSONObject m = memberByEmail(p.getOrDefault("emailaddress", ""));
        if (m == null || !m.getString("password").equals(p.get("password"))) {
            return error(true, 1, "Email address or password is incorrect.");
        }
        if (m.getBoolean("suspended")) {
            return error(true, 2, "This account has been suspended. Contact support for help.");
        }
        if (!m.getBoolean("verified")) {
            return error(true, 3, "Your email address has not been verified yet. Check your inbox or send the verification email again.");
        }
        m.put("session", UUID.randomUUID().toString());
        m.put("latitude", p.get("latitude")).put("longitude", p.get("longitude"));
        if (p.containsKey("token")) {
            m.put("token", p.get("token"));
        }
        return ok("").put("user", new JSONObject().put("firstname", m.getString("firstname"))
                .put("lastname", m.getString("lastname")).put("member_id", m.getString("id"))
                .put("session", m.getString("session")).put("profile_level", m.getString("profile_level"))
                .put("avatar", m.getString("id") + "_avatar.png"));
    }

    /** No mail server stands behind this backend, so a new member counts as verified. */
    private JSONObject signup(Map<String, String> p) throws JSONException {
        if (memberByEmail(p.getOrDefault("emailaddress", "")) != null) {
            return error(true, 1, "The email address " + p.get("emailaddress") + " is already taken.");
        }
        state.getJSONArray("members").put(new JSONObject().put("id", nextId("members", "id"))
                .put("firstname", p.get("firstname")).put("lastname", p.get("lastname")).put("alias", "")
                .put("emailaddress", p.get("emailaddress")).put("password", p.get("password")).put("message", "")
                .put("zodiac", "").put("createdate", now().substring(0, 10)).put("profile_level", "1")
                .put("verified", true).put("suspended", false));
        return ok("Welcome to Expressions.");
    }

    // ---- dashboard.php ----

    private Object dashboard(Map<String, String> p) throws JSONException {
        String me = p.getOrDefault("member_id", "");
        String boardId = p.get("board_id");
        String trendId = p.get("trend_id");
        JSONObject m = member(me);
        switch (p.getOrDefault("execute_id", "")) {
            case "5": { // reply
                JSONObject post = find("posts", "board_id", boardId);
                if (post == null || !post.getBoolean("approved")) {
                    return error(true, 1, "This post is no longer open for replies.");
                }
                if (blockedBetween(me, post.getString("member_id"))) {
                    return error(true, 2, "You can't reply to this post.");
                }
                state.getJSONArray("replies").put(new JSONObject().put("trend_id", nextId("replies", "trend_id"))
                        .put("board_id", boardId).put("member_id", me).put("post", p.get("post")).put("post_datetime", now()));
                return ok("Your reply has been posted.");
            }
            case "7": { // replies
                JSONArray out = new JSONArray();
                JSONArray replies = state.getJSONArray("replies");
                for (int i = 0; i < replies.length(); i++) {
                    JSONObject r = replies.getJSONObject(i);
                    if (!r.getString("board_id").equals(boardId) || blockedBetween(me, r.getString("member_id"))) {
                        continue;
                    }
                    int likes = 0;
                    JSONArray all = state.getJSONArray("likes");
                    for (int j = 0; j < all.length(); j++) {
                        likes += all.getJSONObject(j).getString("trend_id").equals(r.getString("trend_id")) ? 1 : 0;
                    }
                    out.put(new JSONObject(r.toString()).put("member_name", member(r.getString("member_id")).getString("firstname"))
                            .put("didlikecount", indexOf("likes", "trend_id", r.getString("trend_id"), "member_id", me) >= 0 ? "1" : "0")
                            .put("likecount", String.valueOf(likes)));
                }
                return out;
            }
            case "9": // bell state: "1" while the member has muted the post
                return ok("").put("board", new JSONObject().put("status",
                        indexOf("mutes", "member_id", me, "board_id", boardId) >= 0 ? "1" : "0"));
            case "10": { // bell toggle
                int i = indexOf("mutes", "member_id", me, "board_id", boardId);
                if (i >= 0) {
                    state.getJSONArray("mutes").remove(i);
                } else {
                    state.getJSONArray("mutes").put(new JSONObject().put("member_id", me).put("board_id", boardId));
                }
                return ok("").put("board", new JSONObject().put("status", i >= 0 ? "removed" : "add"));
            }
            case "13": // remove reply
            case "14": { // update reply
                JSONObject r = find("replies", "trend_id", trendId);
                if (r == null || !r.getString("member_id").equals(me)) {
                    return error(true, 1, "You can only change your own replies.");
                }
                if (p.get("execute_id").equals("13")) {
                    state.getJSONArray("replies").remove(indexOf("replies", "trend_id", trendId, "member_id", me));
                } else {
                    r.put("post", p.get("post"));
                }
                return ok("");
            }
            case "16": { // forgot password
                JSONObject who = memberByEmail(p.getOrDefault("emailaddress", ""));
                if (who == null) {
                    return error(true, 1, "No account was found with that email address.");
                }
                state.getJSONArray("outbox").put(new JSONObject().put("to", who.getString("emailaddress")).put("kind", "reset"));
                return ok("");
            }
            case "18": { // e-mail taken by another member
                JSONObject who = memberByEmail(p.getOrDefault("emailaddress", ""));
                return new JSONObject().put("emailaddress", new JSONObject()
                        .put("exist", who != null && !who.getString("id").equals(me) ? 1 : 0));
            }
            case "23": { // report
                JSONObject post = find("posts", "board_id", boardId);
                boolean reported = post != null && indexOf("reports", "member_id", me, "board_id", boardId) < 0;
                if (reported) {
                    state.getJSONArray("reports").put(new JSONObject().put("member_id", me).put("board_id", boardId)
                            .put("reason", p.get("reason")));
                }
                return new JSONObject().put("user", new JSONObject().put("report", reported));
            }
            case "24": // report state
                return ok("").put("report", new JSONObject().put("status",
                        indexOf("reports", "member_id", me, "board_id", boardId) >= 0 ? "1" : "0"));
            case "25": // profile
                return new JSONObject().put("user", new JSONObject().put("firstname", m.getString("firstname"))
                        .put("lastname", m.getString("lastname")).put("id", me).put("emailaddress", m.getString("emailaddress"))
                        .put("alias", m.getString("alias")).put("message", m.getString("message"))
                        .put("avatar", me + "_avatar.png"));
            case "26": { // save profile
                JSONObject who = memberByEmail(p.getOrDefault("emailaddress", ""));
                boolean saved = m != null && (who == null || who == m);
                if (saved) {
                    for (String key : new String[]{"firstname", "lastname", "alias", "emailaddress", "message"}) {
                        m.put(key, p.get(key));
                    }
                }
                return new JSONObject().put("profile", new JSONObject().put("status", saved));
            }
            case "27": // session check
                return new JSONObject().put("profile", new JSONObject().put("status", m != null && m.has("session")));
            case "28": // check password
                return new JSONObject().put("password", new JSONObject()
                        .put("status", m != null && m.getString("password").equals(p.get("current_pw"))));
            case "29": // new password
                if (p.getOrDefault("new_pw", "").length() < 6) {
                    return error(true, 1, "A password needs at least 6 characters.");
                }
                m.put("password", p.get("new_pw"));
                return ok("");
            case "31": { // posts waiting for approval, for moderators
                JSONArray out = new JSONArray();
                JSONArray posts = isModerator(me) ? state.getJSONArray("posts") : new JSONArray();
                for (int i = 0; i < posts.length(); i++) {
                    JSONObject post = posts.getJSONObject(i);
                    if (!post.getBoolean("approved")) {
                        out.put(new JSONObject().put("board_id", post.getString("board_id")).put("post", post.getString("post"))
                                .put("member_id", post.getString("member_id"))
                                .put("member_name", member(post.getString("member_id")).getString("firstname")));
                    }
                }
                return out;
            }
            case "32": // approve
            case "33": { // deny
                boolean approve = p.get("execute_id").equals("32");
                int i = indexOf("posts", "board_id", boardId, "member_id", p.get("owner_id"));
                boolean done = isModerator(me) && i >= 0 && !state.getJSONArray("posts").getJSONObject(i).getBoolean("approved");
                if (done && approve) {
                    state.getJSONArray("posts").getJSONObject(i).put("approved", true);
                } else if (done) {
                    state.getJSONArray("posts").remove(i);
                }
                return new JSONObject().put("post", new JSONObject().put("status", approve ? (done ? "1" : "0") : String.valueOf(done)));
            }
            case "34": { // resend verification
                JSONObject who = memberByEmail(p.getOrDefault("emailaddress", ""));
                boolean sent = who != null && !who.getBoolean("verified");
                if (sent) {
                    state.getJSONArray("outbox").put(new JSONObject().put("to", who.getString("emailaddress")).put("kind", "verify"));
                }
                return new JSONObject().put("post", new JSONObject().put("status", String.valueOf(sent)));
            }
            case "36": { // board post
                JSONObject post = find("posts", "board_id", boardId);
                if (post == null) {
                    return error(true, 1, "This post doesn't exist.");
                }
                JSONObject owner = member(post.getString("member_id"));
                return ok("").put("board", new JSONObject().put("post", post.getString("post"))
                        .put("post_title", post.getString("post_title")).put("post_datetime", post.getString("post_datetime"))
                        .put("member_id", owner.getString("id")).put("member_firstname", owner.getString("firstname"))
                        .put("member_zodicsign", owner.getString("zodiac")).put("member_createdate", owner.getString("createdate")));
            }
            case "42": // licence agreement
                return new JSONObject().put("system", new JSONObject().put("eula", state.getString("eula")));
            case "44": { // like toggle
                if (find("replies", "trend_id", trendId) == null) {
                    return error(true, 1, "This reply doesn't exist.");
                }
                int i = indexOf("likes", "trend_id", trendId, "member_id", me);
                if (i >= 0) {
                    state.getJSONArray("likes").remove(i);
                } else {
                    state.getJSONArray("likes").put(new JSONObject().put("trend_id", trendId).put("member_id", me));
                }
                return ok("").put("board", new JSONObject().put("status", i >= 0 ? "removed" : "add"));
            }
            case "45": { // block
                String other = p.getOrDefault("member_block_id", "");
                if (other.equals(me) || member(other) == null) {
                    return error(true, 1, "This member can't be blocked.");
                }
                if (!blockedBetween(me, other)) {
                    state.getJSONArray("blocks").put(new JSONObject().put("member_id", me).put("member_block_id", other));
                }
                return ok("");
            }
            case "49": // notes to the member
            case "50": { // the thread between the member and note_from_id
                boolean thread = p.get("execute_id").equals("50");
                String other = p.get("note_from_id");
                JSONArray out = new JSONArray();
                JSONArray notes = state.getJSONArray("notes");
                for (int i = 0; i < notes.length(); i++) {
                    JSONObject n = notes.getJSONObject(i);
                    String from = n.getString("from"), to = n.getString("to");
                    boolean mine = thread
                            ? (from.equals(me) && to.equals(other)) || (from.equals(other) && to.equals(me))
                            : to.equals(me);
                    if (mine) {
                        out.put(new JSONObject().put("note_id", n.getString("note_id")).put("note_message", n.getString("message"))
                                .put("note_from", member(n.getString("from")).getString("firstname"))
                                .put("note_from_id", n.getString("from")).put("note_datetime", n.getString("datetime")));
                    }
                }
                return out;
            }
            default:
                return error(true, 2, "Unknown request.");
        }
    }
}
