// Stand-in for Unity's player activity (the host engine, not rebuilt here): a plain Activity that,
// like Unity's, makes itself UnityPlayer.currentActivity once created.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
