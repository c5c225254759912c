// Stand-in for the Twitter Kit (twitter-core 3.3), which is not served here: only the members the SDK calls.
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

public class ApiError {
    @SerializedName("message")
    public final String message;
    @SerializedName("code")
    public final int code;

    public ApiError(String message, int code) {
        this.message = message;
        this.code = code;
    }
}
