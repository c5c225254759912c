// Stand-in for the Twitter Kit (twitter-core 3.3), which is not served here: only the members the SDK calls.
package com.twitter.sdk.android.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The stub overrides no equals, so two tokens with the same token and secret are still unequal,
 * unlike Twitter Kit.
 */
public class TwitterAuthToken implements Parcelable {
    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel out, int flags) {
        out.writeString(token);
        out.writeString(secret);
    }

    public static final Creator<TwitterAuthToken> CREATOR = new Creator<TwitterAuthToken>() {
        @Override public TwitterAuthToken createFromParcel(Parcel in) { return new TwitterAuthToken(in.readString(), in.readString()); }

        @Override public TwitterAuthToken[] newArray(int size) { return new TwitterAuthToken[size]; }
    };
}
