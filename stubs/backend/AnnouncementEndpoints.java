// Stand-in for the game platform's announcement endpoint (part of the backend stand-in): the
// announcement list of one type for a signed-in player. State is in memory: the announcements
// published per type (tests publish them) and the list version, which changes on each publish.
// A test may hold the list's answers back for a while (a slow server).
package backend;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class AnnouncementEndpoints
{
    /** announcement_type → the announcements' JSON objects, in publish order. */
    private static final Map<String, List<String>> PUBLISHED = new ConcurrentHashMap<>();
    private static volatile int version = 1;
    /** While set and not counted down, list answers wait for it (at most 15 s). */
    public static volatile CountDownLatch hold;

    private AnnouncementEndpoints()
    {
    }

    /** Publishes an announcement (a JSON object of the list's "announcements") under a type. */
    public static void publish(int type, String announcementJson)
    {
        PUBLISHED.computeIfAbsent(String.valueOf(type), t -> new CopyOnWriteArrayList<>()).add(announcementJson);
        version++;
    }

    public static void install(BackendServer server)
    {
        server.serve("/announcement/api/v1/navigation/announcement-list", r -> {
            Map<String, String> form = r.form();
            String token = form.get("access_token");
            if (token == null || token.isEmpty())
            {
                return new BackendServer.Response(200, "{\"code\":1,\"error\":\"error_token\"}");
            }
            CountDownLatch h = hold;
            try
            {
                if (h != null) h.await(15, TimeUnit.SECONDS);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
            List<String> items = PUBLISHED.getOrDefault(form.getOrDefault("announcement_type", ""), List.of());
            return new BackendServer.Response(200, "{\"code\":0,\"data\":{\"version\":\"" + version
                + "\",\"template_url\":\"http://" + r.header("Host") + "/announcement/page\""
                + ",\"using_webview\":true,\"navigation_bars\":[{\"id\":0,\"title\":\"News\",\"priority\":0}]"
                + ",\"announcements\":[" + String.join(",", items) + "]}}");
        });
    }
}
