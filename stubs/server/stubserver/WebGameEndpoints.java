package stubserver;

import org.json.JSONObject;

import java.nio.file.Files;
import java.io.File;
import java.util.Map;

/**
 * Stand-in for the web game (not the real one) and the platform's Google token check.
 * <ul>
 * <li>"web/start/" the start page: needs opensocial_owner_id and sgp_term_id (else 404), greets
 * that user and links to the play page, the album and an outside site;</li>
 * <li>"web/play/" a play page (one the web game variant hides the navigation bar on);</li>
 * <li>"web/album/" a page with an image that may be saved, "web/img/photo1.png" that image
 * (data/web/photo1.png);</li>
 * <li>"sgp/oauth/google/" the token check of SgpOauthGoogle: POST google_id, access_token and
 * (account link) user_id, a user of PlatformEndpoints who then gets that account; answers {"status":201} the first time an account is checked, {"status":200} after that, and
 * {"status":400,"error":"invalid_token"} without a token.</li>
 * </ul>
 */
public final class WebGameEndpoints implements StubServer.Area {

    @Override
    public void register(StubServer server) {
        server.on("web/start/", r -> {
            String user = r.param("opensocial_owner_id");
            if (user == null || user.isEmpty() || r.param("sgp_term_id") == null) {
                return StubServer.Reply.error(404, "no session");
            }
            String query = "?opensocial_owner_id=" + user + "&sgp_term_id=" + r.param("sgp_term_id");
            return html("Start", "<p>Welcome, " + user + "</p>"
                    + "<a href=\"/web/play/" + query + "\">Play</a> "
                    + "<a href=\"/web/album/" + query + "\">Album</a> "
                    + "<a href=\"https://example.org/\">Official site</a>");
        });
        server.on("web/play/", r -> html("Play", "<p>Playing as " + r.param("opensocial_owner_id")
                + "</p><button onclick=\"alert('play_se:se_tap')\">Tap</button>"));
        server.on("web/album/", r -> html("Album", "<img src=\"/web/img/photo1.png\">"));
        server.on("web/img/photo1.png", r -> new StubServer.Reply(200, "image/png",
                Files.readAllBytes(new File(StubServer.HOME, "data/web/photo1.png").toPath())));
        server.on("sgp/oauth/google/", r -> {
            String google = r.param("google_id");
            if (r.param("access_token") == null || r.param("access_token").isEmpty() || google == null) {
                return StubServer.Reply.json(new JSONObject().put("status", 400)
                        .put("error", "invalid_token").toString());
            }
            boolean first = server.user("#google").put(google, Boolean.TRUE) == null;
            // Account link: the platform's user (PlatformEndpoints' map) gets this account.
            Map<String, Object> users = server.user("#platform");
            String user = r.param("user_id");
            if (user != null && users.containsKey(user)) {
                users.put(user, google);
            }
            return StubServer.Reply.json(new JSONObject().put("status", first ? 201 : 200).toString());
        });
    }

    private static StubServer.Reply html(String title, String body) throws Exception {
        return new StubServer.Reply(200, "text/html; charset=utf-8", ("<html><head><title>" + title
                + "</title></head><body>" + body + "</body></html>").getBytes("UTF-8"));
    }
}
