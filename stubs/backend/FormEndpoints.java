// Stand-in for the game platform's registration-form endpoints (part of the backend stand-in): a
// region's form requirement (the legacy local-requirement path for VN/KR, the id-verification path
// for the others) and a signed-in player's verification info. State is in memory: the players it
// has recorded as identified or skipped, per open id and region; a player it has no record of is
// unverified; and the end of a player's play window where one is set (play is over once it
// passes). The player is the one LoginEndpoints issued the access token to.
package backend;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class FormEndpoints
{
    /** Regions whose game asks for the form. */
    private static final Set<String> FORM_REGIONS = Set.of("VN", "KR", "BR", "CN");
    /** "openId|REGION" → "identified" or "skipped". */
    public static final Map<String, String> RECORDS = new ConcurrentHashMap<>();
    /** "openId|REGION" → the end of the player's play window today (epoch seconds); none: no limit. */
    public static final Map<String, Long> CLOSE_TIMES = new ConcurrentHashMap<>();

    private FormEndpoints()
    {
    }

    public static void install(BackendServer server)
    {
        server.serve("/api/v1/game/local-requirement", r -> requirement(r, r.form().getOrDefault("region", "")));
        server.serve("/api/v1/game/local-requirement/user-info", r -> userInfo(r, r.form().getOrDefault("region", ""), false));
        for (String region : FORM_REGIONS)
        {
            String path = region.toLowerCase();
            server.serve("/api/v1/id-verification/" + path + "/configuration", r -> requirement(r, region));
            server.serve("/api/v1/id-verification/" + path + "/user/general-info", r -> userInfo(r, region, true));
        }
    }

    private static BackendServer.Response requirement(BackendServer.Request r, String region)
    {
        if (r.form().getOrDefault("app_id", "").isEmpty()) return error("error_params");
        boolean required = FORM_REGIONS.contains(region.toUpperCase());
        return new BackendServer.Response(200, "{\"code\":0,\"data\":{\"is_form_required\":" + required
                + ",\"is_skippable\":true,\"game_min_age\":13,\"gov_min_age\":18"
                + ",\"web_url\":\"http://" + r.header("Host") + "/registration/form\"}}");
    }

    private static BackendServer.Response userInfo(BackendServer.Request r, String region, boolean withStatus)
    {
        LoginEndpoints.Token token = LoginEndpoints.TOKENS.get(r.form().getOrDefault("access_token", ""));
        if (token == null) return error("error_token");
        String record = RECORDS.getOrDefault(token.openId + "|" + region.toUpperCase(), "");
        boolean identified = record.equals("identified");
        long now = System.currentTimeMillis() / 1000;
        long close = CLOSE_TIMES.getOrDefault(token.openId + "|" + region.toUpperCase(), 0L);
        String status = withStatus ? ",\"verification_status\":\"" + (identified ? "VERIFIED_SUCCESS" : "UNVERIFIED")
                + "\",\"age_group\":\"" + (identified ? "ADULT" : "") + "\"" : "";
        return new BackendServer.Response(200, "{\"code\":0,\"data\":{\"has_user_identified\":" + identified
                + ",\"has_user_skipped\":" + record.equals("skipped") + ",\"is_playable\":" + (close == 0 || now < close)
                + ",\"next_open_time\":0,\"next_close_time\":" + close + ",\"server_time\":" + now + status + "}}");
    }

    private static BackendServer.Response error(String error)
    {
        return new BackendServer.Response(200, "{\"code\":1,\"error\":\"" + error + "\"}");
    }
}
