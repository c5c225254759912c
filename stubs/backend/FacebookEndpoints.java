// Stand-in for the game platform's Facebook token exchange (part of the backend stand-in): a
// Facebook user token is exchanged for a game token only if it is one that Facebook (here, the
// test's record of the tokens Facebook gave) issued; any other token answers invalid_grant.
package backend;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FacebookEndpoints
{
    /** Facebook user token → the Facebook user id it was issued for. */
    public static final Map<String, String> FACEBOOK_TOKENS = new ConcurrentHashMap<>();

    private FacebookEndpoints()
    {
    }

    public static void install(BackendServer server)
    {
        server.serve("/oauth/token/facebook/exchange", r -> {
            String user = FACEBOOK_TOKENS.get(r.form().getOrDefault("facebook_access_token", ""));
            if (user == null) return new BackendServer.Response(200, "{\"error\":\"invalid_grant\"}");
            LoginEndpoints.Token token = new LoginEndpoints.Token("facebook-" + user, 3);
            LoginEndpoints.TOKENS.put(token.accessToken, token);
            return new BackendServer.Response(200, token.json());
        });
    }
}
