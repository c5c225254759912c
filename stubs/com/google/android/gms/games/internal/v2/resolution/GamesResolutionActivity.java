// Stand-in for Play Games Services v2: the activity that runs a resolution intent (started by games.resolution.ResolutionLauncher).
package com.google.android.gms.games.internal.v2.resolution;

import android.app.Activity;

public class GamesResolutionActivity extends Activity
{
}
