// Stand-in for the game platform's account-security, binding and mobile-number endpoints (part of
// the backend stand-in): it issues each OTP, prints it so that a person can type it, and checks it
// when it comes back. State is in memory, per account (the open id of the access token the request
// carries).
package backend;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class SecurityEndpoints
{
    private static final SecureRandom RANDOM = new SecureRandom();
    /** OTP issued per access token (or "swap") and recipient. */
    private static final Map<String, String> OTPS = new ConcurrentHashMap<>();
    /** Per account (open id): mobile, email, mobile_to_be, email_to_be, secondary_password, mobile_no (parental). */
    private static final Map<String, Map<String, String>> ACCOUNTS = new ConcurrentHashMap<>();
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    /** App account open id → platform → the uid of the platform account bound to it and the bind time. */
    private static final Map<String, Map<Integer, long[]>> BOUND = new ConcurrentHashMap<>();
    /** Guest open id → the open id of the account it was bound into. */
    private static final Map<String, String> GUESTS_BOUND = new ConcurrentHashMap<>();

    private SecurityEndpoints()
    {
    }

    public static void install(BackendServer server)
    {
        // Parental-control mobile number
        server.serve("/game/send_sms_otp", r -> sendOtp(r, token(r), true));
        server.serve("/game/verify_sms_otp", r -> check(r, token(r)) ? ok("") : error("error_verify_sms_otp"));
        server.serve("/game/bind_mobile_no", r -> {
            if (!check(r, token(r))) return error("error_verify_sms_otp");
            account(r).put("mobile_no", r.form().get("mobile_no"));
            account(r).put("mobile_update_time", String.valueOf(System.currentTimeMillis() / 1000));
            return ok("");
        });
        server.serve("/game/unbind_mobile_no", r -> {
            if (!check(r, token(r))) return error("error_verify_sms_otp");
            account(r).remove("mobile_no");
            account(r).put("mobile_update_time", String.valueOf(System.currentTimeMillis() / 1000));
            return ok("");
        });
        server.serve("/game/get_mobile_info", r -> token(r) == null ? error("error_token")
                : ok(",\"mobile_no\":\"" + account(r).getOrDefault("mobile_no", "") + "\",\"mobile_update_time\":"
                + account(r).getOrDefault("mobile_update_time", "0")));

        // Account binding: a guest bound into the signed-in account; platform accounts bound to an
        // app account and the platforms still free (tokens are the login stand-in's)
        server.serve("/game/guest/bind", r -> {
            LoginEndpoints.Token guest = LoginEndpoints.TOKENS.get(r.form().getOrDefault("guest_access_token", ""));
            LoginEndpoints.Token account = login(r, "access_token");
            if (account == null || guest == null) return error("error_token");
            if (guest.platform != 4 || account.platform == 4) return error("error_params");
            return GUESTS_BOUND.putIfAbsent(guest.openId, account.openId) == null ? ok("") : error("error_guest_bound");
        });
        server.serve("/bind/app/platform/create", r -> {
            LoginEndpoints.Token primary = login(r, "access_token");
            LoginEndpoints.Token secondary = login(r, "secondary_access_token");
            if (primary == null || secondary == null) return error("error_token");
            if (primary.platform == 4 || secondary.platform == 4) return error("error_unsupported_platform");
            if (primary.openId.equals(secondary.openId)) return error("error_params");
            long[] bind = {secondary.openId.hashCode() & 0x7fffffffL, System.currentTimeMillis() / 1000};
            return BOUND.computeIfAbsent(primary.openId, k -> new ConcurrentHashMap<>())
                    .putIfAbsent(secondary.platform, bind) == null ? ok("") : error("error_platform_bound");
        });
        server.serve("/bind/app/platform/info/get", r -> {
            LoginEndpoints.Token token = login(r, "access_token");
            if (token == null) return error("error_token");
            Map<Integer, long[]> bound = BOUND.getOrDefault(token.openId, Map.of());
            StringBuilder accounts = new StringBuilder();
            bound.forEach((platform, bind) -> accounts.append(accounts.length() == 0 ? "" : ",").append("{\"platform\":")
                    .append(platform).append(",\"uid\":").append(bind[0]).append(",\"create_time\":").append(bind[1]).append("}"));
            StringBuilder free = new StringBuilder();
            for (int platform : new int[]{3, 5, 8, 11, 14})
            {
                if (platform != token.platform && !bound.containsKey(platform)) free.append(free.length() == 0 ? "" : ",").append(platform);
            }
            return new BackendServer.Response(200, "{\"bounded_accounts\":[" + accounts + "],\"available_platforms\":[" + free + "]}");
        });

        // Account security verifier: bind
        String bind = "/game/account_security/bind:";
        server.serve(bind + "send_otp", r -> sendOtp(r, token(r), false));
        server.serve(bind + "verify_otp", r -> remember(r, "verifier_token"));
        server.serve(bind + "verify_identity", r -> {
            String password = r.form().get("secondary_password");
            if (password != null && !password.isEmpty())
            {
                return password.equals(account(r).get("secondary_password")) ? token(r, "identity_token")
                        : error("error_unmatched_password");
            }
            return check(r, token(r)) ? token(r, "identity_token") : error("error_verify_otp");
        });
        server.serve(bind + "create_bind_request", r -> {
            if (!spend(r, "verifier_token")) return error("error_verifier_token");
            if (account(r).containsKey("mobile") || account(r).containsKey("email")) return error("error_binded");
            account(r).put("secondary_password", r.form().getOrDefault("secondary_password", ""));
            account(r).put(recipientKey(r), recipient(r));
            return ok("");
        });
        server.serve(bind + "create_rebind_request", r -> {
            if (!spend(r, "identity_token")) return error("error_identity_token");
            if (!spend(r, "verifier_token")) return error("error_verifier_token");
            account(r).put(recipientKey(r) + "_to_be", recipient(r));
            return ok("");
        });
        server.serve(bind + "create_unbind_request", r -> {
            if (!spend(r, "identity_token")) return error("error_identity_token");
            account(r).remove("mobile");
            account(r).remove("email");
            return ok("");
        });
        server.serve(bind + "cancel_request", r -> {
            boolean pending = account(r).remove("mobile_to_be") != null | account(r).remove("email_to_be") != null;
            return pending ? ok("") : error("error_delete_request");
        });
        server.serve(bind + "get_bind_info", r -> {
            if (token(r) == null) return error("error_token");
            Map<String, String> a = account(r);
            boolean pending = a.containsKey("mobile_to_be") || a.containsKey("email_to_be");
            return ok(",\"mobile\":\"" + a.getOrDefault("mobile", "") + "\",\"email\":\"" + a.getOrDefault("email", "")
                    + "\",\"mobile_to_be\":\"" + a.getOrDefault("mobile_to_be", "") + "\",\"email_to_be\":\""
                    + a.getOrDefault("email_to_be", "") + "\",\"request_exec_countdown\":" + (pending ? 86400 : 0));
        });

        // Account swap: no login needed for the OTP
        String swap = "/game/account_security/swap:";
        server.serve(swap + "send_otp", r -> sendOtp(r, "swap", false));
        server.serve(swap + "verify_otp", r -> {
            if (!check(r, "swap")) return error("error_verify_otp");
            // The account to swap to is the one that bound the recipient
            String openId = ACCOUNTS.entrySet().stream().filter(a -> recipient(r).equals(a.getValue().get(recipientKey(r))))
                    .map(Map.Entry::getKey).findFirst().orElse(null);
            if (openId == null) return error("error_no_binding_found");
            String swapToken = UUID.randomUUID().toString();
            TOKENS.put("swap:" + swapToken, openId);
            TOKENS.put("open_id:" + openId, swapToken);
            return ok(",\"swap_token\":\"" + swapToken + "\",\"open_id\":\"" + openId + "\"");
        });
        // The swap login's token (one the login stand-in issued) and a verified open id give a
        // session of that account, which the login stand-in then knows
        server.serve(swap + "exchange_session", r -> {
            String openId = r.form().getOrDefault("open_id", "");
            LoginEndpoints.Token login = LoginEndpoints.TOKENS.get(String.valueOf(token(r)));
            if (login == null) return error("error_token");
            if (TOKENS.remove("open_id:" + openId) == null) return error("error_account_not_swapped");
            LoginEndpoints.Token session = new LoginEndpoints.Token(openId, login.platform);
            LoginEndpoints.TOKENS.put(session.accessToken, session);
            return new BackendServer.Response(200, session.json());
        });
    }

    /** The OTP last issued to a recipient and not yet used: what a person reads off the print. */
    public static String issuedOtp(String recipient)
    {
        for (Map.Entry<String, String> e : OTPS.entrySet())
        {
            if (e.getKey().endsWith("|" + recipient)) return e.getValue();
        }
        return null;
    }

    private static LoginEndpoints.Token login(BackendServer.Request r, String field)
    {
        return LoginEndpoints.TOKENS.get(r.form().getOrDefault(field, ""));
    }

    private static String token(BackendServer.Request r)
    {
        String token = r.form().get("access_token");
        return token == null || token.isEmpty() ? null : token;
    }

    /** The account of the request's token: its open id where the login stand-in issued it. */
    private static Map<String, String> account(BackendServer.Request r)
    {
        LoginEndpoints.Token login = LoginEndpoints.TOKENS.get(String.valueOf(token(r)));
        return ACCOUNTS.computeIfAbsent(login != null ? login.openId : String.valueOf(token(r)), k -> new ConcurrentHashMap<>());
    }

    private static String recipient(BackendServer.Request r)
    {
        Map<String, String> f = r.form();
        String mobile = f.get("mobile_no");
        return mobile != null && !mobile.isEmpty() ? mobile : f.getOrDefault("email", "");
    }

    private static String recipientKey(BackendServer.Request r)
    {
        String mobile = r.form().get("mobile_no");
        return mobile != null && !mobile.isEmpty() ? "mobile" : "email";
    }

    private static BackendServer.Response sendOtp(BackendServer.Request r, String owner, boolean sms)
    {
        if (owner == null) return error("error_token");
        Map<String, String> f = r.form();
        String region = f.get("region");
        if (sms && (region == null || !region.matches("[A-Za-z]{2}"))) return error("error_invalid_region");
        String to = recipient(r);
        if (to.isEmpty() || (f.containsKey("mobile_no") && !to.matches("\\+?[0-9]{5,15}"))) return error("error_invalid_mobile_no");
        String otp = String.format("%06d", RANDOM.nextInt(1_000_000));
        OTPS.put(owner + "|" + to, otp);
        // This stub never sends an SMS or email. It only prints the code to standard output, where
        // the platform's send_otp endpoints deliver it to the mobile number or email address.
        System.out.println("[backend] OTP for " + to + ": " + otp);
        return ok("");
    }

    /** Checks the OTP sent back (otp or sms_otp) against the one issued; a right one is used up. */
    private static boolean check(BackendServer.Request r, String owner)
    {
        Map<String, String> f = r.form();
        String otp = f.containsKey("sms_otp") ? f.get("sms_otp") : f.get("otp");
        return otp != null && OTPS.remove(owner + "|" + recipient(r), otp);
    }

    private static BackendServer.Response remember(BackendServer.Request r, String kind)
    {
        if (token(r) == null) return error("error_token");
        return check(r, token(r)) ? token(r, kind) : error("error_verify_otp");
    }

    private static BackendServer.Response token(BackendServer.Request r, String kind)
    {
        String value = UUID.randomUUID().toString();
        TOKENS.put(kind + ":" + value, token(r));
        return ok(",\"" + kind + "\":\"" + value + "\"");
    }

    private static boolean spend(BackendServer.Request r, String kind)
    {
        String value = r.form().get(kind);
        return value != null && TOKENS.remove(kind + ":" + value, token(r));
    }

    private static BackendServer.Response ok(String more)
    {
        return new BackendServer.Response(200, "{\"result\":0" + more + "}");
    }

    private static BackendServer.Response error(String error)
    {
        return new BackendServer.Response(200, "{\"result\":1,\"error\":\"" + error + "\"}");
    }
}
