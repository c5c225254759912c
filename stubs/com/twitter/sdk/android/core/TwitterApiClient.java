// Stand-in for the Twitter Kit (twitter-core 3.3), which is not served here: only the members the SDK calls.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.internal.TwitterApi;
import com.twitter.sdk.android.core.services.AccountService;
import com.twitter.sdk.android.core.services.MediaService;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TwitterApiClient {
    final Retrofit retrofit;

    public TwitterApiClient(OkHttpClient client, TwitterApi twitterApi) {
        retrofit = new Retrofit.Builder().client(client).baseUrl(twitterApi.getBaseHostUrl())
            .addConverterFactory(GsonConverterFactory.create()).build();
    }

    public AccountService getAccountService() { return getService(AccountService.class); }

    public MediaService getMediaService() { return getService(MediaService.class); }

    /**
     * Each call builds a new Retrofit proxy, whereas Twitter Kit caches one service per class.
     */
    protected <T> T getService(Class<T> cls) { return retrofit.create(cls); }
}
