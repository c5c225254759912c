// Stand-in for Play Games Services v2: SDK start-up (see PlayGames); there is nothing to start here.
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk
{
    private PlayGamesSdk() {}

    public static void initialize(Context context) {}
}
