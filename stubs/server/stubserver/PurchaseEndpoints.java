/*
 * Image routes are made once, from the folder listing at registration, so an image added later
 * gets 404 until restart; a repeated registration of the same product still answers ok.
 */
package stubserver;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;

/**
 * Stand-in game server endpoints for the story shop: "r2/purchase/regist/" registers a paid
 * purchase (the billing service's purchase JSON) and marks the chapter of that product as bought
 * for the user, in the same "purchased" set that the meta data and the chapter files read;
 * "image/NAME" serves the chapter and character images of stubs/server/images/.
 */
public final class PurchaseEndpoints implements StubServer.Area {

    @Override
    public void register(StubServer server) {
        server.on("r2/purchase/regist/", r -> {
            String auth = r.param("auth");
            String productId = r.param("product_id");
            if (auth == null || auth.isEmpty()) {
                return StubServer.Reply.error(401, "no auth");
            }
            JSONObject purchase = new JSONObject(String.valueOf(r.param("purchase_data")));
            if (productId == null || !productId.equals(purchase.optString("productId"))) {
                return StubServer.Reply.error(400, "purchase data is not for " + productId);
            }
            JSONObject chapter = GameEndpoints.chapter("product_id", productId);
            // on sale: a listed chapter (type 2) that is not coming soon (status 0)
            if (chapter == null || chapter.optInt("type") != 2 || chapter.optInt("status") != 0) {
                return StubServer.Reply.error(404, "not on sale: " + productId);
            }
            GameEndpoints.set(server, auth, "purchased").add(productId);
            return StubServer.Reply.json(new JSONObject().put("result", "ok")
                    .put("product_id", productId).put("order_id", purchase.optString("orderId"))
                    .toString());
        });
        File[] images = new File(StubServer.HOME, "images").listFiles();
        for (File image : images) {
            server.on("image/" + image.getName(),
                    r -> new StubServer.Reply(200, "image/png", Files.readAllBytes(image.toPath())));
        }
    }
}
