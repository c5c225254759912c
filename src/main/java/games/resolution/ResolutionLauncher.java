/*
 * Starts the Play Games resolution screen for a PendingIntent and hands back a Task that completes
 * with its ResolutionResult.
 */
package games.resolution;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.games.internal.v2.resolution.GamesResolutionActivity;
import com.google.android.gms.tasks.Task;

public final class ResolutionLauncher {
    ResolutionLauncher() {
    }

    public static ResolutionLauncher create() {
        return new ResolutionLauncher();
    }

    /**
     * Passes the pending intent and a fresh ActivityResultReceiver as extras, so the launched
     * activity can report its outcome back through that receiver.
     */
    public static final Task startResolution(Activity activity, PendingIntent intent) {
        ActivityResultReceiver receiver = new ActivityResultReceiver();
        Intent resolutionIntent = new Intent(activity, GamesResolutionActivity.class);
        resolutionIntent.putExtra("pendingIntent", intent);
        resolutionIntent.putExtra("resultReceiver", receiver);
        activity.startActivity(resolutionIntent);
        // The task is still pending here; it completes only when the receiver is sent a result.
        return receiver.getTask();
    }
}
