// Stand-in for VK's servers (part of the backend stand-in, under /vk; the VK SDK stand-in reaches it
// through its setting vk.server): the sign-in of its one user, who gets a token issued here, and the
// API methods the share calls for that token (users.get, photo and video upload, wall.post), keeping
// what was posted. Also the game platform's VK token exchange, which takes only the tokens issued here.
package backend;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class VkEndpoints
{
    /** The one user this VK signs in. */
    public static final long USER_ID = 30001L;

    /** Tokens issued at sign-in. */
    private static final Map<String, Long> TOKENS = new ConcurrentHashMap<>();
    /** Uploaded photos: photo key → hash, until saved to the wall album. */
    private static final Map<String, String> PHOTOS = new ConcurrentHashMap<>();
    /** The wall posts made, as their form fields. */
    public static final List<Map<String, String>> POSTS = new CopyOnWriteArrayList<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(456000);

    private VkEndpoints()
    {
    }

    public static void install(BackendServer server)
    {
        POSTS.clear();
        server.serve("/vk/authorize", r -> {
            String token = UUID.randomUUID().toString().replace("-", "");
            TOKENS.put(token, USER_ID);
            return new BackendServer.Response(200, "{\"access_token\":\"" + token + "\",\"user_id\":" + USER_ID + ",\"expires_in\":0}");
        });
        server.serve("/oauth/token/vk/exchange/v2", r -> {
            Long user = TOKENS.get(r.form().getOrDefault("vk_access_token", ""));
            if (user == null) return new BackendServer.Response(200, "{\"error\":\"invalid_grant\"}");
            LoginEndpoints.Token token = new LoginEndpoints.Token("vk-" + user, 5);
            LoginEndpoints.TOKENS.put(token.accessToken, token);
            return new BackendServer.Response(200, token.json());
        });
        method(server, "users.get", r -> "[{\"id\":" + USER_ID + ",\"first_name\":\"Stand-in\",\"last_name\":\"Player\",\"screen_name\":\"id"
            + USER_ID + "\",\"photo_100\":\"http://" + r.header("Host") + "/vk/photo_100/" + USER_ID + ".png\"}]");
        method(server, "photos.getWallUploadServer", r -> "{\"upload_url\":\"http://" + r.header("Host") + "/vk/upload/photo\"}");
        method(server, "video.save", r -> "{\"upload_url\":\"http://" + r.header("Host") + "/vk/upload/video\"}");
        server.serve("/vk/upload/photo", r -> {
            if (!r.body.contains("name=\"photo\"")) return new BackendServer.Response(200, "{\"error\":\"no photo\"}");
            String photo = "p" + NEXT_ID.incrementAndGet(), hash = UUID.randomUUID().toString().replace("-", "");
            PHOTOS.put(photo, hash);
            return new BackendServer.Response(200, "{\"server\":1,\"photo\":\"" + photo + "\",\"hash\":\"" + hash + "\"}");
        });
        server.serve("/vk/upload/video", r -> r.body.contains("name=\"video_file\"")
            ? new BackendServer.Response(200, "{\"video_id\":" + NEXT_ID.incrementAndGet() + ",\"owner_id\":" + USER_ID + "}")
            : new BackendServer.Response(200, "{\"error\":\"no video\"}"));
        method(server, "photos.saveWallPhoto", r -> {
            String photo = r.form().getOrDefault("photo", "");
            if (!r.form().getOrDefault("hash", "").equals(PHOTOS.remove(photo))) return null;
            return "[{\"id\":" + photo.substring(1) + ",\"owner_id\":" + USER_ID + "}]";
        });
        method(server, "wall.post", r -> {
            POSTS.add(r.form());
            return "{\"post_id\":" + NEXT_ID.incrementAndGet() + "}";
        });
    }

    /** A response body of a method, or null for a request it refuses. */
    private interface Method
    {
        String answer(BackendServer.Request request);
    }

    /** Serves an API method: only for a token issued here; the answer is wrapped in "response". */
    private static void method(BackendServer server, String name, Method method)
    {
        server.serve("/vk/method/" + name, r -> {
            if (!TOKENS.containsKey(r.form().getOrDefault("access_token", "")))
            {
                return new BackendServer.Response(200, "{\"error\":{\"error_code\":5,\"error_msg\":\"User authorization failed\"}}");
            }
            String response = method.answer(r);
            return new BackendServer.Response(200, response == null
                ? "{\"error\":{\"error_code\":100,\"error_msg\":\"One of the parameters specified was missing or invalid\"}}"
                : "{\"response\":" + response + "}");
        });
    }
}
