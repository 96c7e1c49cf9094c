/*
 * given.add both tests and marks a mail, so a second request with the same auth gets only mails
 * added to mails.json since.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

/**
 * Stand-in game server endpoint "r2/mail/get/": hands a user (the "auth" parameter) the mails of
 * data/mails.json that the user has not been given yet, each once, stamped with the time it is
 * handed out. A mail's body and image are in its mail file (chapters/, fetched like a chapter
 * through "r2/scenario/get/" with the mail's "request_param").
 */
public final class MailEndpoints implements StubServer.Area {

    @Override
    public void register(StubServer server) {
        server.on("r2/mail/get/", r -> {
            if (r.param("auth") == null || r.param("auth").isEmpty()) {
                return StubServer.Reply.error(401, "no auth");
            }
            Set<String> given = GameEndpoints.set(server, r.param("auth"), "mails");
            String now = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date());
            JSONArray all = new JSONArray(StubServer.data("mails.json"));
            JSONArray mails = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject mail = all.getJSONObject(i);
                if (given.add(mail.getString("mail_id"))) {
                    mails.put(mail.put("receive_time", now)
                            .put("request_param", "name=" + URLEncoder.encode(mail.getString("file"), "UTF-8")));
                }
            }
            return StubServer.Reply.json(new JSONObject().put("mails", mails).toString());
        });
    }
}
