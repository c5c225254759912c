// Stand-in for the game platform's login endpoints (part of the backend stand-in): guest register
// and token grant, username/password register and token grant, token inspect and refresh, logout, the login platforms of an app and the
// recommended game server. State is in memory: the guest accounts it registered and the tokens it
// issued; a token comes back valid only if it issued it and has not logged it out.
package backend;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class LoginEndpoints
{
    /** Platforms the stand-in offers every app: Facebook, Guest, VK, Google, Twitter, Play Games. */
    private static final String PLATFORMS = "[3,4,5,8,11,14]";
    private static final long LIFETIME = 30L * 24 * 3600;

    /** Guest uid → password. */
    public static final Map<String, String> GUESTS = new ConcurrentHashMap<>();
    /** Access token → the token issued (open id, platform, refresh token). */
    public static final Map<String, Token> TOKENS = new ConcurrentHashMap<>();
    /** Username/password accounts: name → {password, uid}. */
    public static final Map<String, String[]> USERS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_UID = new AtomicLong(700000001L);

    /** One issued token. */
    public static final class Token
    {
        public final String accessToken;
        public final String refreshToken;
        public final String openId;
        public final int platform;
        public final long expiry;

        Token(String openId, int platform)
        {
            this.accessToken = UUID.randomUUID().toString().replace("-", "");
            this.refreshToken = UUID.randomUUID().toString().replace("-", "");
            this.openId = openId;
            this.platform = platform;
            this.expiry = System.currentTimeMillis() / 1000 + LIFETIME;
        }

        String json()
        {
            long now = System.currentTimeMillis() / 1000;
            return "{\"open_id\":\"" + openId + "\",\"access_token\":\"" + accessToken
                    + "\",\"refresh_token\":\"" + refreshToken + "\",\"create_time\":" + now
                    + ",\"expiry_time\":" + expiry + ",\"refresh_expiry_time\":" + (expiry + LIFETIME)
                    + ",\"platform\":" + platform + ",\"main_active_platform\":" + platform + "}";
        }
    }

    private LoginEndpoints()
    {
    }

    public static void install(BackendServer server)
    {
        server.serve("/oauth/guest/register", r -> {
            String password = r.form().get("password");
            if (password == null || password.isEmpty()) return error("error_params");
            String uid = Long.toString(NEXT_UID.getAndIncrement());
            GUESTS.put(uid, password);
            return new BackendServer.Response(200, "{\"uid\":" + uid + "}");
        });
        server.serve("/oauth/guest/token/grant", r -> {
            Map<String, String> form = r.form();
            String uid = form.get("uid");
            String password = GUESTS.get(uid == null ? "" : uid);
            if (password == null || !password.equals(form.get("password"))) return error("invalid_grant");
            return issue(new Token("guest-" + uid, 4));
        });
        server.serve("/oauth/token/inspect", r -> {
            Token token = TOKENS.get(r.form().getOrDefault("token", ""));
            return token == null ? error("invalid_grant") : new BackendServer.Response(200, token.json());
        });
        server.serve("/oauth/token", r -> {
            String refresh = r.form().getOrDefault("refresh_token", "");
            for (Token token : TOKENS.values())
            {
                if (token.refreshToken.equals(refresh))
                {
                    TOKENS.remove(token.accessToken);
                    return issue(new Token(token.openId, token.platform));
                }
            }
            return error("invalid_grant");
        });
        server.serve("/oauth/logout", r -> {
            Token token = TOKENS.remove(r.form().getOrDefault("access_token", ""));
            return token == null ? new BackendServer.Response(401, "{\"error\":\"invalid_grant\"}")
                    : new BackendServer.Response(200, "{\"result\":0}");
        });
        server.serve("/api/v1/login/platforms", r -> {
            String appId = r.form().get("app_id");
            if (appId == null || appId.isEmpty()) return new BackendServer.Response(200, "{\"code\":1,\"error\":\"error_params\"}");
            return new BackendServer.Response(200, "{\"code\":0,\"data\":{\"platforms\":" + PLATFORMS + "}}");
        });
        // The server for the player's region: the locale's country, else the token's.
        server.serve("/api/msdk/v2/info/server/recommendation", r -> {
            Map<String, String> form = r.form();
            if (!TOKENS.containsKey(form.getOrDefault("access_token", ""))) return error("invalid_grant");
            String locale = form.getOrDefault("locale", "");
            String country = locale.contains("_") ? locale.substring(locale.indexOf('_') + 1) : "";
            String name = new Locale("", country).getDisplayCountry(Locale.ENGLISH);
            return new BackendServer.Response(200, "{\"location\":{\"country_code\":\"" + country
                    + "\",\"country\":\"" + name + "\"},\"recommended_server\":\""
                    + (country.isEmpty() ? "global" : country.toLowerCase(Locale.ROOT)) + "-1\"}");
        });
        // Username/password accounts (login 17): register a name once, then grant a token for its password.
        server.serve("/api/v1/oauth/internal:register", r -> {
            String name = jsonField(r.body, "name"), password = jsonField(r.body, "password");
            if (name.isEmpty() || password.isEmpty()) return new BackendServer.Response(200, "{\"code\":1,\"error\":\"error_param\"}");
            if (USERS.putIfAbsent(name, new String[] { password, String.valueOf(NEXT_UID.getAndIncrement()) }) != null)
                return new BackendServer.Response(200, "{\"code\":1,\"error\":\"error_account_exists\"}");
            return new BackendServer.Response(200, "{\"code\":0,\"data\":{\"sgs_uid\":" + USERS.get(name)[1] + "}}");
        });
        server.serve("/api/v1/oauth/internal/token:grant", r -> {
            String[] user = USERS.get(jsonField(r.body, "name"));
            if (user == null || !user[0].equals(jsonField(r.body, "password")))
                return new BackendServer.Response(200, "{\"code\":1,\"error\":\"error_auth\"}");
            Token token = new Token("user-" + user[1], 17);
            TOKENS.put(token.accessToken, token);
            return new BackendServer.Response(200, "{\"code\":0,\"data\":" + token.json() + "}");
        });
    }

    /** A string field of a flat JSON request body, or "". */
    private static String jsonField(String body, String name)
    {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(body == null ? "" : body);
        return m.find() ? m.group(1) : "";
    }

    private static BackendServer.Response issue(Token token)
    {
        TOKENS.put(token.accessToken, token);
        return new BackendServer.Response(200, token.json());
    }

    private static BackendServer.Response error(String error)
    {
        return new BackendServer.Response(200, "{\"error\":\"" + error + "\"}");
    }
}
