// Stand-in for the game platform's SDK-core endpoints (part of the backend stand-in): the backend
// device id (generate, then refresh with the id it issued) and the remote log's requirements and
// upload. State is in memory: the ids it issued and the log lines it received.
package backend;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CoreEndpoints
{
    /** Issued device id → the time (seconds) after which it should be refreshed. */
    private static final Map<String, Long> DEVICE_IDS = new ConcurrentHashMap<>();
    /** The log texts uploaded, oldest first. */
    public static final List<String> LOGS = new CopyOnWriteArrayList<>();

    private CoreEndpoints()
    {
    }

    public static void install(BackendServer server)
    {
        server.serve("/device/api/v1/android/device-id:generate", r -> issue());
        server.serve("/device/api/v1/android/device-id:refresh", r -> {
            String body = r.body == null ? "" : r.body;
            for (String id : DEVICE_IDS.keySet())
            {
                if (body.contains("\"" + id + "\""))
                {
                    DEVICE_IDS.remove(id);
                    return issue();
                }
            }
            return new BackendServer.Response(200, "{\"error\":\"error_device_id\"}");
        });
        // Upload is on for a user the request names; off without one.
        server.serve("/api/msdk/v2/info/log/requirements", r -> {
            String uid = r.form().get("uid");
            boolean on = uid != null && !uid.isEmpty();
            return new BackendServer.Response(200, "{\"status\":" + (on ? 1 : 0)
                    + ",\"reason\":\"" + (on ? "" : "no_uid") + "\"}");
        });
        server.serve("/api/log/msdk_report", r -> {
            String log = r.form().get("log");
            if (log == null) return new BackendServer.Response(200, "{\"error\":\"error_params\"}");
            LOGS.add(log);
            return new BackendServer.Response(200, "{\"data\":{}}");
        });
    }

    private static BackendServer.Response issue()
    {
        String id = UUID.randomUUID().toString().replace("-", "");
        long refreshAt = System.currentTimeMillis() / 1000 + 7 * 24 * 3600;
        DEVICE_IDS.put(id, refreshAt);
        return new BackendServer.Response(200, "{\"data\":{\"device_id\":\"" + id
                + "\",\"next_refresh_time\":" + refreshAt + "}}");
    }
}
