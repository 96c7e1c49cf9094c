/*
 * Handlers keep per-user state in server.user(auth) maps through set and list, which make a
 * concurrent collection under a name on first use; metaData parses meta_data.json afresh for every
 * request, so the user flags it writes never reach the file or another user.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in game server endpoints: meta data, incentives, session reports, notices and the
 * server save of bookmarks (invitations are in PhotoEndpoints, purchase registration in
 * PurchaseEndpoints). Every request names its user by the "auth" parameter.
 */
public final class GameEndpoints implements StubServer.Area {

    /** The application code the app sends with incentives (its "application_code" setting). */
    static final String APPLICATION_CODE = "smap";

    @Override
    public void register(StubServer server) {
        server.on("r2/meta_data/get/", r -> {
            if (r.param("auth") == null || r.param("auth").isEmpty()) {
                return StubServer.Reply.error(401, "no auth");
            }
            return StubServer.Reply.json(metaData(server, r.param("auth")).toString());
        });
        server.on("r2/incentive/send/", r -> {
            if (r.param("auth") == null || r.param("auth").isEmpty()) {
                return StubServer.Reply.error(401, "no auth");
            }
            if (!APPLICATION_CODE.equals(r.param("app_code"))) {
                return StubServer.Reply.error(400, "unknown application " + r.param("app_code"));
            }
            Set<String> got = set(server, r.param("auth"), "incentives");
            // The key joins code and time, so the same code with a new time is a new grant, while
            // an exact repeat answers granted false and the same count.
            boolean added = got.add(r.param("code") + "@" + r.param("time"));
            return StubServer.Reply.json(new JSONObject().put("result", "ok")
                    .put("granted", added).put("count", got.size()).toString());
        });
        server.on("r2/session/report/", r -> {
            if (r.param("session_key") == null || r.param("session_key").isEmpty()) {
                return StubServer.Reply.error(400, "no session key");
            }
            List<String> reports = list(server, r.param("auth"), "sessions");
            reports.add(r.param("session_key"));
            return StubServer.Reply.json(new JSONObject().put("result", "ok")
                    .put("reports", reports.size()).toString());
        });
        server.on("r2/bookmark/get/", r -> {
            Object saved = server.user(r.param("auth")).get("bookmarks");
            return StubServer.Reply.json(saved == null ? "{}" : saved.toString());
        });
        server.on("r2/bookmark/save/", r -> {
            JSONObject saved = new JSONObject().put("bookmarks", new JSONArray(r.param("bookmarks")))
                    .put("user_id", r.param("auth")).put("saved_time", Long.parseLong(r.param("saved_time")));
            server.user(r.param("auth")).put("bookmarks", saved);
            return StubServer.Reply.json(new JSONObject().put("result", "ok").toString());
        });
        server.on("r2/notice/get/", r -> {
            JSONObject notice = new JSONObject(StubServer.data("notice.json"));
            JSONArray models = notice.getJSONArray("models");
            for (int i = 0; i < models.length(); i++) {
                if (models.getString(i).equals("all") || models.getString(i).equals(r.param("model"))) {
                    return StubServer.Reply.json(notice.toString());
                }
            }
            return StubServer.Reply.json("{}");
        });
    }

    /**
     * The meta data file with this user's state filled in: "purchased" chapters (by product
     * id, in the user's "purchased" set; "read_flag" 1 when free or bought) and "unread" news
     * and stills (not in "read").
     */
    static JSONObject metaData(StubServer server, String auth) throws Exception {
        JSONObject meta = new JSONObject(StubServer.data("meta_data.json"));
        Set<String> purchased = set(server, auth, "purchased");
        Set<String> read = set(server, auth, "read");
        JSONArray characters = meta.getJSONArray("characters");
        for (int i = 0; i < characters.length(); i++) {
            JSONArray chapters = characters.getJSONObject(i).getJSONArray("chapters");
            for (int j = 0; j < chapters.length(); j++) {
                JSONObject chapter = chapters.getJSONObject(j);
                chapter.put("purchased", purchased.contains(chapter.optString("product_id")));
                // Reads the purchased value just put: a type 1 chapter or a bought one gets
                // read_flag 1, others 0.
                chapter.put("read_flag", chapter.optInt("type") == 1 || chapter.optBoolean("purchased") ? 1 : 0);
            }
        }
        for (String name : new String[] {"news", "stills"}) {
            JSONArray items = meta.getJSONArray(name);
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                String id = name + ":" + item.optString(name.equals("news") ? "news_id" : "still_id");
                item.put("unread", !read.contains(id));
            }
        }
        PhotoEndpoints.fillBonus(server, auth, meta);
        return meta;
    }

    /** The meta data file's chapter whose field has this value, or null. */
    static JSONObject chapter(String field, String value) throws Exception {
        JSONArray characters = new JSONObject(StubServer.data("meta_data.json")).getJSONArray("characters");
        for (int i = 0; i < characters.length(); i++) {
            JSONArray chapters = characters.getJSONObject(i).getJSONArray("chapters");
            for (int j = 0; j < chapters.length(); j++) {
                if (chapters.getJSONObject(j).optString(field).equals(value)) {
                    return chapters.getJSONObject(j);
                }
            }
        }
        return null;
    }

    /** A set kept in the user's state under the given name. */
    @SuppressWarnings("unchecked")
    static Set<String> set(StubServer server, String auth, String name) {
        return (Set<String>) server.user(auth).computeIfAbsent(name,
                k -> ConcurrentHashMap.newKeySet());
    }

    @SuppressWarnings("unchecked")
    static List<String> list(StubServer server, String auth, String name) {
        return (List<String>) server.user(auth).computeIfAbsent(name,
                k -> java.util.Collections.synchronizedList(new ArrayList<String>()));
    }
}
