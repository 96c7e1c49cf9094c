/*
 * Checks run in order: missing file 404, coming soon 403, unbought paid chapter 403; files with no
 * meta data chapter always go out.
 */
package stubserver;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;

/**
 * Stand-in game server endpoint "r2/scenario/get/": hands out the chapter (or mail) file named
 * by the "name" parameter from stubs/server/chapters/ (built from scripts/ by
 * build_chapters.py). A chapter that the meta data sells (type 2) goes only to a user who has
 * bought it; coming-soon chapters (status 1) go to no one.
 */
public final class ScenarioEndpoints implements StubServer.Area {

    @Override
    public void register(StubServer server) {
        server.on("r2/scenario/get/", r -> {
            String name = r.param("name");
            File file = new File(StubServer.HOME, "chapters/" + name);
            if (name == null || !file.isFile()) {
                return StubServer.Reply.error(404, "no scenario " + name);
            }
            JSONObject chapter = GameEndpoints.chapter("name", name);
            if (chapter != null && chapter.optInt("status") == 1) {
                return StubServer.Reply.error(403, "coming soon: " + name);
            }
            Set<String> purchased = GameEndpoints.set(server, r.param("auth"), "purchased");
            if (chapter != null && chapter.optInt("type") == 2 && !purchased.contains(chapter.optString("product_id"))) {
                return StubServer.Reply.error(403, "not purchased: " + name);
            }
            return new StubServer.Reply(200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        });
    }
}
