package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in game server endpoints for the server save of bookmarks, kept per user (the "auth"
 * parameter): "r2/bookmark/get/" answers the user's save ({"bookmarks": three slots, "user_id",
 * "saved_time"}) or {} when there is none; "r2/bookmark/save/" stores "bookmarks" (a JSON array)
 * with its "saved_time" (epoch ms) and answers the stored save.
 */
public final class BookmarkEndpoints implements StubServer.Area {

    @Override
    public void register(StubServer server) {
        server.on("r2/bookmark/get/", r -> {
            if (r.param("auth") == null || r.param("auth").isEmpty()) {
                return StubServer.Reply.error(401, "no auth");
            }
            Object save = server.user(r.param("auth")).get("bookmark_save");
            return StubServer.Reply.json(save == null ? "{}" : save.toString());
        });
        server.on("r2/bookmark/save/", r -> {
            if (r.param("auth") == null || r.param("auth").isEmpty()) {
                return StubServer.Reply.error(401, "no auth");
            }
            JSONArray bookmarks = new JSONArray(r.param("bookmarks"));
            if (bookmarks.length() != 3) {
                return StubServer.Reply.error(400, "three slots expected, got " + bookmarks.length());
            }
            JSONObject save = new JSONObject().put("bookmarks", bookmarks)
                    .put("user_id", r.param("auth"))
                    .put("saved_time", Long.parseLong(r.param("saved_time")));
            server.user(r.param("auth")).put("bookmark_save", save.toString());
            return StubServer.Reply.json(save.toString());
        });
    }
}
