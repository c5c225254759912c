/*
 * Declares Retrofit calls for posting a tweet and for the chunked media upload endpoint. Every
 * method uses an absolute URL, which overrides any base URL set on the Retrofit instance. The
 * media calls share one endpoint and differ by their command value. init returns the media record
 * whose id is then passed to append for each segment, then to finalize, and then to checkStatus
 * when polling progress.
 */
package com.ixtefen.sdk.android.share.twitter.api

import com.ixtefen.sdk.android.share.twitter.model.PostTweetResponse
import com.ixtefen.sdk.android.share.twitter.model.TweetContent
import com.ixtefen.sdk.android.share.twitter.model.TweetVideoMedia
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

internal interface TwitterExtensionService {

    /**
     * The tweet body is serialized by whatever converter the Retrofit instance was built with.
     */
    @POST("https://api.twitter.com/2/tweets")
    fun postTweet(
        @Body tweet: TweetContent,
    ): Call<PostTweetResponse>


    /**
     * A GET with query parameters; command defaults to STATUS, so callers normally pass only the
     * media id.
     */
    @GET("https://upload.twitter.com/1.1/media/upload.json")
    fun checkStatus(
        @Query("command") command: String = "STATUS",
        @Query("media_id") mediaId: Long,
    ): Call<TweetVideoMedia>

    /**
     * Each part is a RequestBody, so numbers such as mediaId and segmentIndex must already be
     * wrapped as bodies. Both media and mediaData default to null, and Retrofit leaves null parts
     * out, so a caller supplies whichever of the two it uses.
     */
    @POST("https://upload.twitter.com/1.1/media/upload.json")
    @Multipart
    fun append(
        @Part("command") command: RequestBody = RequestBody.create(null, "APPEND"),
        @Part("media_id") mediaId: RequestBody,
        @Part("media") media: RequestBody? = null,
        @Part("media_data") mediaData: RequestBody? = null,
        @Part("segment_index") segmentIndex: RequestBody,
    ): Call<Unit>

    /**
     * Form-encoded call whose command defaults to FINALIZE; it is sent with the same media id
     * after the appended segments.
     */
    @POST("https://upload.twitter.com/1.1/media/upload.json")
    @FormUrlEncoded
    fun finalize(
        @Field("command") command: String = "FINALIZE",
        @Field("media_id") mediaId: Long,
    ): Call<TweetVideoMedia>


    /**
     * Announces the media type and total byte count up front; media_category defaults to
     * tweet_video.
     */
    @POST("https://upload.twitter.com/1.1/media/upload.json")
    @FormUrlEncoded
    fun init(
        @Field("command") command: String = "INIT",
        @Field("media_type") mediaType: String,
        @Field("total_bytes") totalBytes: Long,
        @Field("media_category") mediaCategory: String = "tweet_video",
        @Field("additional_owners") owners: RequestBody? = null,
    ): Call<TweetVideoMedia>

}
