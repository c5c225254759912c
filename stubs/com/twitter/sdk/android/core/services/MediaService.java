// Stand-in for the Twitter Kit (twitter-core 3.3), which is not served here: only the members the SDK calls.
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.models.Media;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface MediaService {
    @Multipart
    @POST("https://upload.twitter.com/1.1/media/upload.json")
    Call<Media> upload(@Part("media") RequestBody media, @Part("media_data") RequestBody mediaData,
                       @Part("additional_owners") RequestBody additionalOwners);
}
