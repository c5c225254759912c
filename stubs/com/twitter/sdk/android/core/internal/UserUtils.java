// Stand-in for the Twitter Kit (twitter-core 3.3), which is not served here: only the members the SDK calls.
package com.twitter.sdk.android.core.internal;

import com.twitter.sdk.android.core.models.User;

public final class UserUtils {
    public enum AvatarSize {
        NORMAL("_normal"), REASONABLY_SMALL("_reasonably_small");

        final String suffix;

        AvatarSize(String suffix) { this.suffix = suffix; }
    }

    /** The https avatar url, "_normal" swapped for the size asked. */
    public static String getProfileImageUrlHttps(User user, AvatarSize size) {
        if (user == null || user.profileImageUrlHttps == null) return null;
        return user.profileImageUrlHttps.replace(AvatarSize.NORMAL.suffix, size.suffix);
    }
}
