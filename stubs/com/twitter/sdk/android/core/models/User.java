// Stand-in for the Twitter Kit (twitter-core 3.3), which is not served here: only the members the SDK calls.
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

public class User {
    @SerializedName("name")
    public final String name = null;
    @SerializedName("screen_name")
    public final String screenName = null;
    @SerializedName("profile_image_url_https")
    public final String profileImageUrlHttps = null;
}
