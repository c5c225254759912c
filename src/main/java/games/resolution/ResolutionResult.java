/*
 * Holds the outcome of a resolution flow: whether it succeeded and the Intent returned with it.
 * Instances are made only through success and failure.
 */
package games.resolution;

import android.content.Intent;

public final class ResolutionResult {
    private final boolean success;
    /**
     * ActivityResultReceiver always passes a non-null Intent here, using an empty one when none
     * was returned.
     */
    private final Intent intent;

    private ResolutionResult(boolean success, Intent intent) {
        this.success = success;
        this.intent = intent;
    }

    public static ResolutionResult failure(Intent intent) {
        return new ResolutionResult(false, intent);
    }

    public static ResolutionResult success(Intent intent) {
        return new ResolutionResult(true, intent);
    }

    public final Intent getIntent() {
        return intent;
    }

    public final boolean isSuccess() {
        return success;
    }
}
