/*
 * Checks and requests a single Android runtime permission on the activity Unity currently holds.
 * HasPermission only queries the current state. Request moves the work to the UI thread, where
 * _Request configures a permission helper with one permission, the rationale and do-not-ask-again
 * dialogs, and a result handler. Each dialog reports the user's choice back to the helper through
 * the callback the helper supplies. The final outcome is packed into a PermissionResult, and its
 * JSON string is handed to the caller's IPermissionResult.
 */
package com.lorsalin;

import android.app.Activity;

import android.app.AlertDialog;

import permissions.PermissionChecker;

import com.unity3d.player.UnityPlayer;

public class PermissionUtil {

    /**
     * Reads the current grant state from Unity's current activity without showing any dialog or
     * starting a request.
     */
    public static boolean HasPermission(String permission) {
        return PermissionChecker.hasPermission(UnityPlayer.currentActivity, permission);
    }

    // 在 UI 线程上申请权限，结果以 JSON 字符串回调
    public static void Request(
            IPermissionResult result,
            String permission,
            String rationaleTitle,
            String rationaleMessage,
            String rationalePosText,
            String rationaleNegText,
            String doNotAskTitle,
            String doNotAskMessage,
            String doNotAskPosText,
            String doNotAskNegText
    ) {
        // Captures the activity once, so the queued lambda works on the same activity it was
        // scheduled from even if Unity's current activity changes before it runs.
        Activity context = UnityPlayer.currentActivity;
        context.runOnUiThread(() -> _Request(result, context, permission, rationaleTitle, rationaleMessage, rationalePosText, rationaleNegText, doNotAskTitle, doNotAskMessage, doNotAskPosText, doNotAskNegText));

    }

    /**
     * Must run on the UI thread, because it builds and shows AlertDialogs; Request guarantees
     * this.
     */
    private static void _Request(
            IPermissionResult result,
            Activity context,
            String permission,
            String rationaleTitle,
            String rationaleMessage,
            String rationalePosText,
            String rationaleNegText,
            String doNotAskTitle,
            String doNotAskMessage,
            String doNotAskPosText,
            String doNotAskNegText
    ) {
        // Each dialog title, message and button label comes straight from the caller's arguments,
        // so the caller controls all the user-facing text.
        XXPermissionsHelper.with(context)
                // 申请单个权限
                .permissions(permission)

                // 需要向用户解释权限用途时弹出说明对话框，确认后再次申请
                .onShouldShowRationale((permissions, doAgain) -> new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert)
                        .setTitle(rationaleTitle)
                        .setMessage(rationaleMessage)
                        .setNegativeButton(rationaleNegText, (dialog, which) -> dialog.cancel())
                        .setPositiveButton(rationalePosText, (dialog, which) -> {
                            // Uses dismiss rather than cancel because cancel would also fire the
                            // cancel listener and report false after true. The negative button
                            // relies on cancel to report false.
                            dialog.dismiss();
                            // True tells the helper the user accepted the rationale, so it can ask
                            // the system again.
                            doAgain.onResult(true);
                        }
                        ).setOnCancelListener(dialog -> doAgain.onResult(false))
                        .show()

                )
                // 用户勾选了不再询问时弹出提示对话框
                .onDoNotAskAgain((permissions, doNotAskAgain) -> new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert)
                                .setTitle(doNotAskTitle)
                                .setMessage(doNotAskMessage)
                                .setNegativeButton(doNotAskNegText, (dialog, which) -> dialog.cancel())
                                .setPositiveButton(doNotAskPosText, (dialog, which) -> {
                                    // Uses dismiss for the same reason as the rationale dialog:
                                    // the cancel listener must report false only for the negative
                                    // button or a back press.
                                    dialog.dismiss();
                                    // Reports acceptance to the helper; a negative button or back
                                    // press instead reaches the cancel listener and reports false.
                                    doNotAskAgain.onResult(true);
                                })
                                .setOnCancelListener(dialog -> doNotAskAgain.onResult(false))
                                .show()
                )
                .onResult((allGranted, grantedList, deniedList) -> {
                    // Copies the helper's three values so PermissionResult can serialize them
                    // together into one string for the caller.
                    var r = new PermissionResult();
                    r.allGranted = allGranted;
                    r.grantedList = grantedList;
                    r.deniedList = deniedList;
                    result.onResult(r.ToJsonString());
                })
                .request();
    }
}
