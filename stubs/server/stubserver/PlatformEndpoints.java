/*
 * One counter numbers both new terms and new users, so the process's first start with neither
 * gives term1 and user2; error 404 means an unknown user_id, 433 no user linked to google_id.
 */
package stubserver;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in platform server: the start request "sgp/play/start/" (protocol in SgpPlay's class
 * comment). It hands out terminal ids and auth codes and links Google accounts to users.
 */
public final class PlatformEndpoints implements StubServer.Area {

    private static final AtomicInteger next = new AtomicInteger(1);

    @Override
    public void register(StubServer server) {
        server.on("sgp/play/start/", r -> {
            // users: auth code -> linked Google id ("" when none)
            @SuppressWarnings("unchecked")
            Map<String, String> users = (Map<String, String>) (Map<?, ?>) server.user("#platform");
            String term = r.param("term_id");
            if (term == null || term.isEmpty()) {
                term = "term" + next.getAndIncrement();
            }
            String user = r.param("user_id");
            String google = r.param("google_id");
            boolean link = "1".equals(r.param("link"));
            if (user != null && !users.containsKey(user)) {
                return error(404);
            }
            if (user == null && link) {
                for (Map.Entry<String, String> e : users.entrySet()) {
                    if (e.getValue().equals(google)) {
                        user = e.getKey();
                    }
                }
                if (user == null) {
                    return error(433);
                }
            }
            if (user == null) {
                user = "user" + next.getAndIncrement();
                users.put(user, "");
            }
            if (link && google != null) {
                users.put(user, google);
            }
            return StubServer.Reply.json(new JSONObject().put("term_id", term).put("auth_code", user)
                    .put("google_id", users.get(user)).put("limit_count", 0)
                    .put("invitation_code", PhotoEndpoints.invitationCode(user)).toString());
        });
    }

    private static StubServer.Reply error(int code) throws Exception {
        return StubServer.Reply.json(new JSONObject().put("error", code).toString());
    }
}
