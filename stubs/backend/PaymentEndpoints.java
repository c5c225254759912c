// Stand-in for the game platform's payment and redemption endpoints (part of the backend stand-in,
// not the real service). It keeps a small catalogue (below: items of two regions on the app's
// payment channel and the test channel, promos, app items, rebate cards and events) and answers what
// the request's region and ids select from it. It holds no redemption codes, no player owns a rebate
// card, and it never reports a payment as paid: a commit is refused because the stand-in can verify
// no receipt.
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import javax.imageio.ImageIO;

public final class PaymentEndpoints
{
    private static final String V2 = "/api/msdk/v2";

    /** The channels items are sold on: the app's payment channel (its platformId meta-data) and the test channel. */
    private static final String[][] CHANNELS = {{"1", "Google Play"}, {"999999", "Test channel"}};

    /** An item on sale in a region, on every channel: product id, name, price, points, its app item and rebate card. */
    private record Sku(String region, String id, String name, String price, String currency, double amount, int points,
        long appItem, long rebateCard)
    {
        String json()
        {
            return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"price\":\"" + price + "\",\"currency\":\"" + currency
                + "\",\"currency_amount\":" + amount + ",\"app_point_amount\":" + points + ",\"app_item_id\":" + appItem
                + ",\"rebate_card_id\":" + rebateCard + "}";
        }
    }

    /** An app item (what a purchase delivers in the game). */
    private record AppItem(long id, String name, String description)
    {
        String json()
        {
            return "{\"id\":" + id + ",\"info\":{\"name\":\"" + name + "\",\"description\":\"" + description + "\",\"icon\":\"\"}}";
        }
    }

    /** A rebate card of a region; no player owns one. */
    private record Rebate(String region, long id, String name, String description, int amount, int days)
    {
        String json()
        {
            return "{\"id\":" + id + ",\"info\":{\"name\":\"" + name + "\",\"description\":\"" + description
                + "\",\"rebate_amount\":" + amount + ",\"rebate_days\":" + days + "},\"user\":{\"owned\":false,"
                + "\"remaining_days\":0,\"valid_to_purchase\":true,\"valid_to_redeem\":false}}";
        }
    }

    /** A points bonus (percent) on one item of a region, once per player. */
    private record Promo(String region, long id, double bonus, String item)
    {
        String json()
        {
            StringBuilder targets = new StringBuilder();
            for (String[] channel : CHANNELS)
            {
                targets.append(targets.length() == 0 ? "" : ",").append("\"").append(channel[0]).append("\":[\"").append(item).append("\"]");
            }
            return "{\"id\":" + id + ",\"app_point_bonus\":" + bonus + ",\"is_on_all_items\":false,\"is_one_time_promo\":true,"
                + "\"target_items\":{" + targets + "}}";
        }
    }

    /** An event of a region on some app items, running from 2023 to 2100. */
    private record Event(String region, int id, String type, long... items)
    {
        String configJson()
        {
            List<String> configs = new ArrayList<>();
            for (long item : items)
            {
                configs.add("{\"item_id\":" + item + ",\"price\":0,\"rebate_id\":0}");
            }
            return "{\"id\":" + id + ",\"type\":\"" + type + "\",\"region\":\"" + region + "\",\"start_time\":1700000000,"
                + "\"end_time\":4102444800,\"configs\":" + configs + "}";
        }

        String pricingJson()
        {
            return "{\"id\":" + id + ",\"type\":\"" + type + "\",\"start_time\":1700000000,\"end_time\":4102444800,"
                + "\"status\":1,\"available_times\":1,\"total_times\":1,\"items\":" + Arrays.toString(items) + "}";
        }
    }

    private static final List<Sku> SKUS = List.of(
        new Sku("SG", "gem_100", "100 Gems", "S$1.48", "SGD", 1.48, 100, 100, 0),
        new Sku("SG", "gem_500", "500 Gems", "S$6.98", "SGD", 6.98, 500, 500, 0),
        new Sku("SG", "card_30", "Monthly card", "S$4.48", "SGD", 4.48, 300, 30, 3001),
        new Sku("ID", "gem_100", "100 Gems", "Rp 15.000", "IDR", 15000, 100, 100, 0),
        new Sku("ID", "gem_500", "500 Gems", "Rp 75.000", "IDR", 75000, 500, 500, 0));
    private static final List<AppItem> APP_ITEMS = List.of(
        new AppItem(100, "100 Gems", "A pouch of gems"),
        new AppItem(500, "500 Gems", "A chest of gems"),
        new AppItem(30, "Monthly card", "Gems every day for 30 days"));
    private static final List<Rebate> REBATES = List.of(
        new Rebate("SG", 3001, "Monthly card", "30 gems a day for 30 days", 30, 30));
    private static final List<Promo> PROMOS = List.of(new Promo("SG", 1, 10, "gem_500"));
    private static final List<Event> EVENTS = List.of(
        new Event("SG", 1, "first_topup", 100, 500),
        new Event("ID", 2, "first_topup", 100));

    private PaymentEndpoints()
    {
    }

    /** Serves the payment, rebate, event and redemption paths on the backend stand-in. */
    public static void install(BackendServer server)
    {
        // Event transactions opened by /pay/event/init, by access token; /pay/event/cancel closes them.
        Set<String> openEvents = ConcurrentHashMap.newKeySet();

        // The event config is keyed by app, region and version only; it is asked for without a session.
        // The points icon the catalogue's items show: a teal disc.
        byte[] icon = icon();
        server.serve("/icons/gems.png", request -> new BackendServer.Response(200, icon, "image/png"));
        server.serve(V2 + "/info/event/config", request -> new BackendServer.Response(200, "{\"version\":\"1\",\"events\":"
            + select(EVENTS, Event::region, e -> "", region(request), null, Event::configJson) + "}"));
        server.serve(V2 + "/info/event/pricing", request -> withToken(request, "{\"result\":0,\"events\":"
            + select(EVENTS, Event::region, e -> "", region(request), null, Event::pricingJson) + "," + pricing(request) + "}"));
        server.serve(V2 + "/info/pricing", request -> withToken(request, "{\"result\":0," + pricing(request) + "}"));
        server.serve(V2 + "/info/app-items", request -> withToken(request, "{\"app_items\":"
            + select(APP_ITEMS, a -> "", a -> String.valueOf(a.id), "", request.form().get("for_app_item_ids"), AppItem::json) + "}"));
        server.serve(V2 + "/info/rebates", request -> withToken(request, "{\"rebates\":"
            + select(REBATES, Rebate::region, r -> String.valueOf(r.id), region(request), request.form().get("for_rebate_ids"), Rebate::json) + "}"));
        // Eligible for an item of the catalogue on the asked channel in the player's region.
        server.serve(V2 + "/pay/eligibility", request -> {
            Map<String, String> form = request.form();
            boolean known = isChannel(form.get("channel_id")) && SKUS.stream().anyMatch(sku -> sku.region.equals(region(request))
                && sku.id.equals(form.get("item_id")));
            return withToken(request, known
                ? "{\"result\":0,\"eligibility\":true,\"remaining_amount_in_local_currency\":1000.0,"
                    + "\"single_limit_amount_in_local_currency\":1000.0,\"total_limit_in_local_currency\":1000.0}"
                : "{\"result\":0,\"eligibility\":false,\"eligibility_reason\":\"item_not_found\"}");
        });
        server.serve(V2 + "/rebates/redeem", request -> {
            String rebate = request.form().getOrDefault("rebate_card_id", "");
            // Redeeming all finds nothing to redeem; a named rebate card is one no player owns.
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

    /**
     * The pricing fields: the asked channel's items of the region (the asked item ids only, when
     * given), the region's promos and rebate cards, and the asked app items.
     */
    private static String pricing(BackendServer.Request request)
    {
        Map<String, String> form = request.form();
        String region = region(request);
        String channels = "[]";
        for (String[] channel : CHANNELS)
        {
            if (channel[0].equals(form.get("for_channel_id")))
            {
                channels = "[{\"id\":\"" + channel[0] + "\",\"info\":{\"channel_id\":\"" + channel[0] + "\",\"name\":\"" + channel[1]
                    + "\",\"description\":\"\",\"icon\":\"\",\"flag\":0,\"priority\":0},\"items\":"
                    + select(SKUS, Sku::region, Sku::id, region, form.get("for_item_ids"), Sku::json) + "}]";
            }
        }
        return "\"app\":{\"point_name\":\"Gems\",\"point_icon\":\"http://" + request.header("Host") + "/icons/gems.png\"},"
            + "\"channels\":" + channels
            + ",\"promos\":" + select(PROMOS, Promo::region, p -> "", region, null, Promo::json)
            + ",\"rebates\":" + select(REBATES, Rebate::region, r -> String.valueOf(r.id), region, form.get("for_rebate_ids"), Rebate::json)
            + ",\"app_items\":" + select(APP_ITEMS, a -> "", a -> String.valueOf(a.id), "", form.get("for_app_item_ids"), AppItem::json);
    }

    /** The JSON array of the entries of the region ("" for all) whose id is among the asked ids (all when none are asked). */
    private static <T> String select(List<T> entries, Function<T, String> regionOf, Function<T, String> idOf, String region,
        String ids, Function<T, String> json)
    {
        List<String> asked = ids == null || ids.isEmpty() ? null : Arrays.asList(ids.split(","));
        List<String> selected = new ArrayList<>();
        for (T entry : entries)
        {
            if ((region.isEmpty() || regionOf.apply(entry).equals(region)) && (asked == null || asked.contains(idOf.apply(entry))))
            {
                selected.add(json.apply(entry));
            }
        }
        return "[" + String.join(",", selected) + "]";
    }

    /** The request's region: its region or user_region field, else its locale's country ("en_SG": SG). */
    private static String region(BackendServer.Request request)
    {
        Map<String, String> form = request.form();
        String region = form.getOrDefault("region", form.getOrDefault("user_region", ""));
        String locale = form.getOrDefault("locale", "");
        if (region.isEmpty() && locale.contains("_"))
        {
            region = locale.substring(locale.indexOf('_') + 1);
        }
        return region.toUpperCase(Locale.ROOT);
    }

    private static byte[] icon()
    {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0x26A69A));
        graphics.fillOval(0, 0, 64, 64);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            ImageIO.write(image, "png", out);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static boolean isChannel(String id)
    {
        return Arrays.stream(CHANNELS).anyMatch(channel -> channel[0].equals(id));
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
