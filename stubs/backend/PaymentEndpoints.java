// Stand-in for the game platform's payment and redemption endpoints (part of the backend stand-in,
// not the real service). It holds no catalogue, no events, no rebates and no redemption codes, and
// it never reports a payment as paid: a commit is refused because the stand-in can verify no receipt.
package backend;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class PaymentEndpoints
{
    private static final String V2 = "/api/msdk/v2";

    private PaymentEndpoints()
    {
    }

    /** Serves the payment, rebate, event and redemption paths on the backend stand-in. */
    public static void install(BackendServer server)
    {
        // Event transactions opened by /pay/event/init, by access token; /pay/event/cancel closes them.
        Set<String> openEvents = ConcurrentHashMap.newKeySet();

        // The event config is keyed by app, region and version only; it is asked for without a session.
        server.serve(V2 + "/info/event/config", request -> new BackendServer.Response(200, "{\"version\":\"1\",\"events\":[]}"));
        server.serve(V2 + "/info/event/pricing", request -> withToken(request, "{\"result\":0,\"events\":[]}"));
        server.serve(V2 + "/info/pricing", request -> withToken(request, "{\"result\":0,\"channels\":[],\"promos\":[],\"rebates\":[],\"app_items\":[]}"));
        server.serve(V2 + "/info/app-items", request -> withToken(request, "{\"app_items\":[]}"));
        server.serve(V2 + "/info/rebates", request -> withToken(request, "{\"rebates\":[]}"));
        server.serve(V2 + "/pay/eligibility", request -> withToken(request,
            "{\"result\":0,\"eligibility\":false,\"eligibility_reason\":\"item_not_found\"}"));
        server.serve(V2 + "/rebates/redeem", request -> {
            String rebate = request.form().getOrDefault("rebate_card_id", "");
            // Redeeming all finds nothing to redeem; a named rebate card is one the stand-in never issued.
            return withToken(request, rebate.isEmpty()
                ? "{\"result\":0,\"total_redeemed\":0,\"redeemed\":[]}"
                : "{\"result\":1001,\"error\":\"error_not_available\"}");
        });
        server.serve(V2 + "/pay/event/init", request -> {
            String token = request.form().get("access_token");
            if (token == null || token.isEmpty())
            {
                return noSession();
            }
            String txn = "evt-" + Integer.toHexString((token + openEvents.size()).hashCode());
            openEvents.add(txn);
            return new BackendServer.Response(200, "{\"result\":0,\"event_txn_id\":\"" + txn + "\"}");
        });
        server.serve(V2 + "/pay/event/cancel", request -> {
            boolean known = openEvents.remove(request.form().getOrDefault("event_txn_id", ""));
            return withToken(request, known ? "{\"result\":0}" : "{\"result\":1001,\"error\":\"error_params\"}");
        });
        // Commits: the receipt cannot be verified here, so no purchase is ever delivered.
        server.serve(V2 + "/pay/google/commit", request -> withToken(request,
            "{\"result\":1005,\"error\":\"error_invalid_receipt\"}"));
        server.serve(V2 + "/pay/test-channel/commit", request -> withToken(request,
            "{\"result\":1004,\"error\":\"error_test_channel_not_allowed\"}"));
        // MShop: the shop page MShop opens (and probes with HEAD first), on the region's path or the default one.
        for (String shop : new String[]{"/compact/redirect", "/topup"})
        {
            server.serve(shop, request -> "HEAD".equals(request.method) ? new BackendServer.Response(200, "")
                : withToken(request, "{\"result\":0,\"app_id\":\"" + request.form().getOrDefault("app_id", "") + "\"}"));
        }
        // Redemption: the stand-in holds no valid codes.
        server.serve("/redemption/api/v1/code:redeem", request -> {
            String body = request.body == null ? "" : request.body;
            if (!body.contains("\"access_token\"") || body.contains("\"access_token\":\"\""))
            {
                return new BackendServer.Response(200, "{\"error\":\"invalid_token\"}");
            }
            return new BackendServer.Response(200, "{\"error\":\"code_not_exist\"}");
        });
    }

    private static BackendServer.Response withToken(BackendServer.Request request, String json)
    {
        Map<String, String> form = request.form();
        String token = form.get("access_token");
        return token == null || token.isEmpty() ? noSession() : new BackendServer.Response(200, json);
    }

    private static BackendServer.Response noSession()
    {
        return new BackendServer.Response(200, "{\"result\":1002,\"error\":\"error_invalid_session\"}");
    }
}
