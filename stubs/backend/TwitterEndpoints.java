// Stand-in for Twitter's servers (part of the backend stand-in, under /twitter; the Twitter Kit
// stand-in reaches it through its setting twitter.server): the OAuth 1.0a sign-in of its one user
// (request token, an authorize page that approves and sends the browser back to the app's callback,
// access token), that user's profile, media upload and tweets, which it keeps. Also the game
// platform's Twitter token exchange, which takes only the access tokens issued here.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TwitterEndpoints
{
    /** The one user this Twitter signs in. */
    public static final long USER_ID = 20001L;
    public static final String SCREEN_NAME = "standin_player";

    /** Request token → {callback, verifier once the user approved}. */
    private static final Map<String, String[]> REQUESTS = new ConcurrentHashMap<>();
    /** Access token → its secret. */
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    /** Media id → whether its bytes arrived. */
    private static final Map<Long, Boolean> MEDIA = new ConcurrentHashMap<>();
    /** The tweets posted, as their JSON bodies. */
    public static final List<String> TWEETS = new CopyOnWriteArrayList<>();
    private static final AtomicLong NEXT_ID = new AtomicLong(1700000000000000000L);

    private TwitterEndpoints()
    {
    }

    public static void install(BackendServer server)
    {
        TWEETS.clear();
        server.serve("/twitter/oauth/request_token", r -> {
            String token = newToken();
            REQUESTS.put(token, new String[]{r.form().getOrDefault("oauth_callback", ""), null});
            return new BackendServer.Response(200, "oauth_token=" + token + "&oauth_token_secret=" + newToken()
                + "&oauth_callback_confirmed=true");
        });
        server.serve("/twitter/oauth/authorize", r -> {
            String token = r.form().getOrDefault("oauth_token", "");
            String[] request = REQUESTS.get(token);
            if (request == null) return new BackendServer.Response(400, "{\"error\":\"invalid_request_token\"}");
            request[1] = newToken();
            String back = request[0] + (request[0].contains("?") ? "&" : "?") + "oauth_token=" + token + "&oauth_verifier=" + request[1];
            return new BackendServer.Response(302, "", back);
        });
        server.serve("/twitter/oauth/access_token", r -> {
            String[] request = REQUESTS.get(r.form().getOrDefault("oauth_token", ""));
            if (request == null || request[1] == null || !request[1].equals(r.form().get("oauth_verifier")))
            {
                return new BackendServer.Response(401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
            }
            REQUESTS.remove(r.form().get("oauth_token"));
            String token = USER_ID + "-" + newToken(), secret = newToken();
            TOKENS.put(token, secret);
            return new BackendServer.Response(200, "oauth_token=" + token + "&oauth_token_secret=" + secret
                + "&user_id=" + USER_ID + "&screen_name=" + SCREEN_NAME);
        });
        server.serve("/oauth/token/twitter/exchange", r -> {
            String secret = TOKENS.get(r.form().getOrDefault("twitter_access_token", ""));
            if (secret == null || !secret.equals(r.form().get("token_secret"))) return new BackendServer.Response(200, "{\"error\":\"invalid_grant\"}");
            LoginEndpoints.Token token = new LoginEndpoints.Token("twitter-" + USER_ID, 11);
            LoginEndpoints.TOKENS.put(token.accessToken, token);
            return new BackendServer.Response(200, token.json());
        });
        server.serve("/twitter/1.1/account/verify_credentials.json", r -> signedIn(r) ? new BackendServer.Response(200,
            "{\"id\":" + USER_ID + ",\"name\":\"Stand-in Player\",\"screen_name\":\"" + SCREEN_NAME
                + "\",\"profile_image_url_https\":\"http://" + r.header("Host") + "/twitter/profile_images/" + USER_ID + "/player_normal.png\"}")
            : unauthorized());
        server.serve("/twitter/1.1/media/upload.json", TwitterEndpoints::upload);
        server.serve("/twitter/2/tweets", r -> {
            if (!signedIn(r)) return unauthorized();
            JsonObject tweet = JsonParser.parseString(r.body).getAsJsonObject();
            if (tweet.has("media"))
            {
                for (var id : tweet.getAsJsonObject("media").getAsJsonArray("media_ids"))
                {
                    if (!MEDIA.getOrDefault(Long.parseLong(id.getAsString()), false))
                    {
                        return new BackendServer.Response(400, "{\"errors\":[{\"code\":324,\"message\":\"Invalid media id\"}]}");
                    }
                }
            }
            TWEETS.add(r.body);
            return new BackendServer.Response(201, "{\"data\":{\"id\":\"" + NEXT_ID.incrementAndGet() + "\",\"text\":"
                + tweet.get("text") + "}}");
        });
    }

    /**
     * An image in one request (multipart "media"), or a video in INIT (form), APPEND (multipart, by
     * segment), FINALIZE and STATUS.
     */
    private static BackendServer.Response upload(BackendServer.Request r)
    {
        if (!signedIn(r)) return unauthorized();
        boolean multipart = String.valueOf(r.header("Content-Type")).startsWith("multipart/");
        String command = multipart ? part(r.body, "command") : r.form().get("command");
        if (command == null || command.equals("INIT"))
        {
            long id = NEXT_ID.incrementAndGet();
            MEDIA.put(id, command == null);
            return media(id, "");
        }
        long id = Long.parseLong(multipart ? part(r.body, "media_id") : r.form().getOrDefault("media_id", "0"));
        if (!MEDIA.containsKey(id)) return new BackendServer.Response(400, "{\"errors\":[{\"code\":324,\"message\":\"Invalid media id\"}]}");
        if (command.equals("APPEND"))
        {
            MEDIA.put(id, true);
            return new BackendServer.Response(204, "");
        }
        return media(id, command.equals("STATUS") ? ",\"processing_info\":{\"state\":\"succeeded\"}" : "");
    }

    private static BackendServer.Response media(long id, String more)
    {
        return new BackendServer.Response(200, "{\"media_id\":" + id + ",\"media_id_string\":\"" + id + "\"" + more + "}");
    }

    /** A multipart part's text, or null. */
    private static String part(String body, String name)
    {
        Matcher m = Pattern.compile("name=\"" + name + "\"[^\\r\\n]*\\r\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n([^\\r\\n]*)").matcher(body);
        return m.find() ? m.group(1) : null;
    }

    /** Whether the request carries an access token issued here (OAuth header's oauth_token). */
    private static boolean signedIn(BackendServer.Request r)
    {
        Matcher m = Pattern.compile("oauth_token=\"([^\"]*)\"").matcher(String.valueOf(r.header("Authorization")));
        return m.find() && TOKENS.containsKey(java.net.URLDecoder.decode(m.group(1), StandardCharsets.UTF_8));
    }

    private static BackendServer.Response unauthorized()
    {
        return new BackendServer.Response(401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
    }

    private static String newToken()
    {
        return URLEncoder.encode(UUID.randomUUID().toString().replace("-", ""), StandardCharsets.UTF_8);
    }
}
