/*
 * Drives one permission request as a chain. request keeps the permissions still denied and may
 * pass them to the rationale callback. ask launches the request through PermissionFragment, and
 * the don't-ask-again callback may open settings. Every branch ends in report, which rechecks all
 * requested permissions. The setters must run before request, and onResult must be set, because
 * every path calls result in report.
 */
package com.lorsalin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import permission.request.PermissionFragment;
import permission.request.PermissionRequest2;
import permission.request.PermissionResult;
import permissions.PermissionChecker;

/**
 * Runtime permission request for the plugin: a rationale prompt before asking again, the system
 * request through the headless PermissionFragment, a "don't ask again" prompt that can open the
 * app's settings page, then one raw result for the requested permissions.
 */
final class XXPermissionsHelper {
    private final Activity activity;
    /**
     * Stays empty until permissions is called; with no names, request reports at once with empty
     * lists.
     */
    private String[] permissions = new String[0];
    private IPermissionsShouldShowRationale shouldShowRationale;
    private IPermissionsDoNotAskAgain doNotAskAgain;
    private IPermissionInnerResult result;

    private XXPermissionsHelper(Activity activity) {
        this.activity = activity;
    }

    static XXPermissionsHelper with(Activity activity) {
        return new XXPermissionsHelper(activity);
    }

    XXPermissionsHelper permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    XXPermissionsHelper onShouldShowRationale(IPermissionsShouldShowRationale callback) {
        this.shouldShowRationale = callback;
        return this;
    }

    XXPermissionsHelper onDoNotAskAgain(IPermissionsDoNotAskAgain callback) {
        this.doNotAskAgain = callback;
        return this;
    }

    XXPermissionsHelper onResult(IPermissionInnerResult callback) {
        this.result = callback;
        return this;
    }

    void request() {
        // Only permissions not yet held go on; if every one is held, nothing is shown and the
        // result comes straight away.
        List<String> denied = denied(Arrays.asList(permissions));
        if (denied.isEmpty()) {
            report();
            return;
        }
        List<String> rationale = new ArrayList<>();
        for (String permission : denied) {
            // Android returns true here for a permission denied earlier without don't ask again;
            // only those get the rationale prompt.
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                rationale.add(permission);
            }
        }
        // With no rationale callback set, the denied permissions are asked for directly.
        if (rationale.isEmpty() || shouldShowRationale == null) {
            ask(denied);
            return;
        }
        shouldShowRationale.onShouldShowRationale(rationale, allow -> {
            if (allow) {
                ask(denied);
            } else {
                // Declining the rationale skips the request and reports the current state.
                report();
            }
        });
    }

    private void ask(List<String> denied) {
        // Asks only for the permissions still denied, so granted ones are not prompted again.
        PermissionFragment.Companion.launch(activity, new PermissionRequest2(denied.toArray(new String[0]), 0), results -> {
            // Denied again without the system asking for a rationale: "don't ask again" was chosen.
            List<String> doNotAsk = new ArrayList<>();
            for (PermissionResult r : results) {
                if (!r.isGranted() && !activity.shouldShowRequestPermissionRationale(r.getName())) {
                    doNotAsk.add(r.getName());
                }
            }
            // Without a don't-ask-again callback, the results are reported as they stand.
            if (doNotAsk.isEmpty() || doNotAskAgain == null) {
                report();
                return;
            }
            doNotAskAgain.onDoNotAskAgain(doNotAsk, allow -> {
                if (allow) {
                    openSettings();
                } else {
                    report();
                }
            });
        });
    }

    /**
     * Opens the app's settings page; the result is read again when the activity comes back.
     */
    private void openSettings() {
        // The listener is registered before settings opens. The first resume after the user
        // returns calls report and removes the listener, so it fires once.
        activity.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityResumed(Activity a) {
                activity.unregisterActivityLifecycleCallbacks(this);
                report();
            }
            @Override public void onActivityCreated(Activity a, Bundle b) {}
            @Override public void onActivityStarted(Activity a) {}
            @Override public void onActivityPaused(Activity a) {}
            @Override public void onActivityStopped(Activity a) {}
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            @Override public void onActivityDestroyed(Activity a) {}
        });
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    /**
     * Checks each name against the current grant state through PermissionChecker and keeps the
     * request's order.
     */
    private List<String> denied(List<String> names) {
        List<String> denied = new ArrayList<>();
        for (String permission : names) {
            if (!PermissionChecker.hasPermission(activity, permission)) {
                denied.add(permission);
            }
        }
        return denied;
    }

    private void report() {
        // Rechecks every requested permission, not only the ones asked, so a change made in
        // settings counts.
        List<String> denied = denied(Arrays.asList(permissions));
        List<String> granted = new ArrayList<>(Arrays.asList(permissions));
        granted.removeAll(denied);
        // For permissions [A, B] with B denied, this passes false, [A] and [B].
        result.onResult(denied.isEmpty(), granted, denied);
    }
}
