/*
 * Invitation state is split between the invitee's invited_by entry and the inviter's invitees set
 * that fillBonus counts; seen stills and bonus photos share GameEndpoints' read set under stills:
 * ids.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in game server endpoints of the photo album and the invitation:
 * "r2/still/get/" (an album still's image, by "name"), "r2/still/read/" (marks a still or bonus
 * photo seen, by "still_id") and "r2/invitation/entry/" (a friend's invitation "code"). The
 * meta data's bonus photos are filled per user by {@link #fillBonus}: inviter photos unlock when
 * enough friends entered the user's code ("needed_invites"), invitee photos once the user
 * entered a friend's code.
 */
public final class PhotoEndpoints implements StubServer.Area {

    @Override
    public void register(StubServer server) {
        server.on("r2/still/get/", r -> {
            String name = r.param("name");
            if (!stillFiles().contains(name)) {
                return StubServer.Reply.error(404, "no still " + name);
            }
            File file = new File(StubServer.HOME, "data/stills/" + name);
            return new StubServer.Reply(200, "image/png", Files.readAllBytes(file.toPath()));
        });
        server.on("r2/still/read/", r -> {
            if (r.param("auth") == null || r.param("auth").isEmpty()) {
                return StubServer.Reply.error(401, "no auth");
            }
            GameEndpoints.set(server, r.param("auth"), "read").add("stills:" + r.param("still_id"));
            return StubServer.Reply.json(new JSONObject().put("result", "ok").toString());
        });
        server.on("r2/invitation/entry/", r -> {
            String auth = r.param("auth");
            if (auth == null || auth.isEmpty()) {
                return StubServer.Reply.error(401, "no auth");
            }
            String code = String.valueOf(r.param("code"));
            String inviter = code.startsWith(PREFIX) ? code.substring(PREFIX.length()) : "";
            String result;
            // A code counts only when its inviter has a platform entry and is not the caller, so
            // user5 entering INV-user5 gets unknown_code; putIfAbsent keeps the first accepted
            // inviter.
            if (!server.user("#platform").containsKey(inviter) || inviter.equals(auth)) {
                result = "unknown_code";
            } else if (server.user(auth).putIfAbsent("invited_by", inviter) != null) {
                result = "already_invited";
            } else {
                GameEndpoints.set(server, inviter, "invitees").add(auth);
                result = "accepted";
            }
            return StubServer.Reply.json(new JSONObject().put("result", result).toString());
        });
    }

    private static final String PREFIX = "INV-";

    /** The invitation code the platform start hands to a user. */
    static String invitationCode(String auth) {
        return PREFIX + auth;
    }

    /** Fills the meta data's bonus with this user's invite count and each photo's lock and unread state. */
    static void fillBonus(StubServer server, String auth, JSONObject meta) throws Exception {
        JSONObject bonus = meta.optJSONObject("bonus");
        if (bonus == null) {
            return;
        }
        Map<String, Object> user = server.user(auth);
        Set<String> read = GameEndpoints.set(server, auth, "read");
        int count = GameEndpoints.set(server, auth, "invitees").size();
        bonus.put("invite_count", count);
        for (String side : new String[] {"inviter", "invitee"}) {
            JSONArray items = bonus.getJSONArray(side);
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                item.put("locked", side.equals("inviter") ? count < item.optInt("needed_invites")
                        : !user.containsKey("invited_by"));
                item.put("unread", !read.contains("stills:" + item.optString("still_id")));
            }
        }
    }

    private static Set<String> stillFiles() throws Exception {
        JSONArray stills = new JSONObject(StubServer.data("meta_data.json")).getJSONArray("stills");
        Set<String> names = new java.util.HashSet<String>();
        for (int i = 0; i < stills.length(); i++) {
            names.add(stills.getJSONObject(i).optString("file_name"));
        }
        return names;
    }
}
