// Stand-in for the Twitter Kit (twitter-core 3.3), which is not served here: only the members the SDK calls.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
