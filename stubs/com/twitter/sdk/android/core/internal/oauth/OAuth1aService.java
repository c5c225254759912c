// Stand-in for the Twitter Kit (twitter-core 3.3), which is not served here: only the members the SDK calls.
// The OAuth 1.0a token requests go to the server that the setting TwitterApi.SERVER_PROPERTY names
// (Twitter's own does not exist here); each answer reaches its callback on the main thread.
package com.twitter.sdk.android.core.internal.oauth;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthException;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.internal.TwitterApi;
import com.twitter.sdk.android.core.internal.network.UrlUtils;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OAuth1aService {
    final TwitterCore twitterCore;
    final TwitterApi api;
    private final OkHttpClient client = new OkHttpClient();

    public OAuth1aService(TwitterCore twitterCore, TwitterApi api) {
        this.twitterCore = twitterCore;
        this.api = api;
    }

    /**
     * The kit sends these token requests to api.twitter.com with the keys in an Authorization
     * header signed with the consumer secret; this stub posts them as unsigned form fields to the
     * configured server.
     */
    public void requestTempToken(Callback<OAuthResponse> callback) {
        TwitterAuthConfig config = twitterCore.getAuthConfig();
        post("/oauth/request_token", new FormBody.Builder()
            .add("oauth_consumer_key", config.getConsumerKey())
            .add("oauth_callback", buildCallbackUrl(config)).build(), "Failed to get request token", callback);
    }

    public void requestAccessToken(Callback<OAuthResponse> callback, TwitterAuthToken requestToken, String verifier) {
        post("/oauth/access_token", new FormBody.Builder()
            .add("oauth_consumer_key", twitterCore.getAuthConfig().getConsumerKey())
            .add("oauth_token", requestToken.token)
            .add("oauth_verifier", verifier).build(), "Failed to get access token", callback);
    }

    public String getAuthorizeUrl(TwitterAuthToken requestToken) {
        return TwitterApi.server() + "/oauth/authorize?oauth_token=" + UrlUtils.urlEncode(requestToken.token);
    }

    /**
     * The kit builds this with Uri.Builder, which percent-encodes the key and takes the version
     * from the kit's build; here the version is fixed and the key is appended as it is.
     */
    public String buildCallbackUrl(TwitterAuthConfig authConfig) {
        return "twittersdk://callback?version=3.3.0.12&app=" + authConfig.getConsumerKey();
    }

    /** Posts the form; an answer "oauth_token=…&oauth_token_secret=…[&screen_name=…&user_id=…]" succeeds. */
    private void post(String path, FormBody form, String failure, Callback<OAuthResponse> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        String server = TwitterApi.server();
        if (server == null) {
            main.post(() -> callback.failure(new TwitterAuthException(failure + ": " + TwitterApi.SERVER_PROPERTY + " is not set")));
            return;
        }
        client.newCall(new Request.Builder().url(server + path).post(form).build()).enqueue(new okhttp3.Callback() {
            @Override public void onFailure(Call call, IOException e) {
                main.post(() -> callback.failure(new TwitterAuthException(failure + ": " + e.getMessage())));
            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                Map<String, String> answer = new HashMap<>();
                for (String pair : (response.isSuccessful() && response.body() != null ? response.body().string() : "").split("&")) {
                    String[] kv = pair.split("=", 2);
                    if (kv.length == 2) answer.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
                }
                // Unlike the kit, which reports a non-2xx status as a TwitterApiException, this
                // stub parses such an answer as empty and reports only the fixed failure message.
                if (!answer.containsKey("oauth_token")) {
                    main.post(() -> callback.failure(new TwitterAuthException(failure)));
                    return;
                }
                OAuthResponse data = new OAuthResponse(new TwitterAuthToken(answer.get("oauth_token"), answer.get("oauth_token_secret")),
                    answer.get("screen_name"), Long.parseLong(answer.getOrDefault("user_id", "0")));
                main.post(() -> callback.success(new Result<>(data, null)));
            }
        });
    }
}
