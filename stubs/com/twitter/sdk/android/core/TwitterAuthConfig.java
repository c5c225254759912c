// Stand-in for the Twitter Kit (twitter-core 3.3), which is not served here: only the members the SDK calls.
package com.twitter.sdk.android.core;

import android.os.Parcel;
import android.os.Parcelable;

public class TwitterAuthConfig implements Parcelable {
    public static final int DEFAULT_AUTH_REQUEST_CODE = 140;
    private final String consumerKey;
    private final String consumerSecret;

    /**
     * Unlike Twitter Kit, which throws IllegalArgumentException on a null key or secret, this stub
     * accepts null.
     */
    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    public String getConsumerKey() { return consumerKey; }

    public String getConsumerSecret() { return consumerSecret; }

    public int getRequestCode() { return DEFAULT_AUTH_REQUEST_CODE; }

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel out, int flags) {
        out.writeString(consumerKey);
        out.writeString(consumerSecret);
    }

    public static final Creator<TwitterAuthConfig> CREATOR = new Creator<TwitterAuthConfig>() {
        @Override public TwitterAuthConfig createFromParcel(Parcel in) { return new TwitterAuthConfig(in.readString(), in.readString()); }

        @Override public TwitterAuthConfig[] newArray(int size) { return new TwitterAuthConfig[size]; }
    };
}
