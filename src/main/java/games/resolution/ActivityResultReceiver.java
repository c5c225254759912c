/*
 * Bridges an Android ResultReceiver callback to a Play services Task. The receiver is handed to
 * another activity; when that side sends a result, onReceiveResult wraps it in a ResolutionResult
 * and completes the task that getTask exposes.
 */
package games.resolution;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import android.os.Handler;

final class ActivityResultReceiver extends ResultReceiver {
    private final TaskCompletionSource taskSource;

    public ActivityResultReceiver() {
        // The main-looper Handler makes onReceiveResult run on the main thread.
        super(new Handler(Looper.getMainLooper()));
        this.taskSource = new TaskCompletionSource();
    }

    public final Task getTask() {
        return this.taskSource.getTask();
    }

    @Override
    protected final void onReceiveResult(int resultCode, Bundle extras) {
        super.onReceiveResult(resultCode, extras);
        // -1 is Activity.RESULT_OK; any other code, including cancel, becomes a failure.
        boolean success = resultCode == -1;
        Intent resultData;
        // A missing bundle or missing "resultData" entry gives an empty Intent, so the result
        // never carries null.
        if (extras == null) {
            resultData = new Intent();
        } else {
            resultData = (Intent) extras.getParcelable("resultData");
            if (resultData == null) {
                resultData = new Intent();
            }
        }
        ResolutionResult result = success ? ResolutionResult.success(resultData) : ResolutionResult.failure(resultData);
        // A TaskCompletionSource can be completed only once, so a second result sent to the same
        // receiver would throw here.
        this.taskSource.setResult(result);
    }
}
