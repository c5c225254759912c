// Stand-in for the game platform's friends endpoints (part of the backend stand-in): a signed-in
// player's friend groups (platform friends and in-game friends) and the friends' infos, selected by
// the open ids asked. Its state is the small friends list below, the friends of every signed-in player.
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class ShareEndpoints
{
    /** One friend: platform, open id, uid, nickname, and whether they play the game. */
    private record Friend(int platform, String openId, String uid, String nickname, boolean inGame)
    {
        String json()
        {
            return "{\"platform\":" + platform + ",\"uid\":" + uid + ",\"open_id\":\"" + openId
                + "\",\"nickname\":\"" + nickname + "\",\"icon\":\"\",\"gender\":0}";
        }
    }

    private static final List<Friend> FRIENDS = List.of(
        new Friend(3, "fb-1001", "1001", "Ann", true),
        new Friend(3, "fb-1002", "1002", "Bob", false),
        new Friend(5, "vk-2001", "2001", "Cleo", true));

    private ShareEndpoints()
    {
    }

    public static void install(BackendServer server)
    {
        server.serve("/app/friends/groups/get", r -> groups(r, false));
        server.serve("/app/friends/in_app/groups/get", r -> groups(r, true));
        server.serve("/app/friends/info/get", r -> {
            if (r.form().getOrDefault("access_token", "").isEmpty())
            {
                return new BackendServer.Response(401, "{\"error\":\"error_token\"}");
            }
            List<String> ids = Arrays.asList(r.form().getOrDefault("friends", "").split(","));
            List<String> infos = new ArrayList<>();
            for (Friend friend : FRIENDS)
            {
                if (ids.contains(friend.openId))
                {
                    infos.add(friend.json());
                }
            }
            return new BackendServer.Response(200, "{\"friends\":[" + String.join(",", infos) + "]}");
        });
    }

    /** The friends grouped by platform; in-game groups hold only those who play the game. */
    private static BackendServer.Response groups(BackendServer.Request r, boolean inGameOnly)
    {
        Map<String, String> form = r.form();
        if (form.getOrDefault("access_token", "").isEmpty())
        {
            return new BackendServer.Response(401, "{\"error\":\"error_token\"}");
        }
        boolean showUid = "1".equals(form.get("show_uid"));
        List<String> groups = new ArrayList<>();
        for (int platform : FRIENDS.stream().mapToInt(Friend::platform).distinct().toArray())
        {
            List<String> openIds = new ArrayList<>();
            List<String> uids = new ArrayList<>();
            for (Friend friend : FRIENDS)
            {
                if (friend.platform == platform && (friend.inGame || !inGameOnly))
                {
                    openIds.add("\"" + friend.openId + "\"");
                    uids.add(friend.uid);
                }
            }
            groups.add("{\"platform\":" + platform + ",\"friends\":" + openIds
                + (showUid ? ",\"uids\":" + uids : "") + "}");
        }
        return new BackendServer.Response(200, "{\"friends_groups\":[" + String.join(",", groups) + "]}");
    }
}
