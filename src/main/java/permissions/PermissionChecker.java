package permissions;

import android.app.Activity;

import permission.request.PermissionHelper;

/**
 * Grant check for one runtime permission, as the permission plugin asks it.
 */
public final class PermissionChecker {
    private PermissionChecker() {}

    public static boolean hasPermission(Activity activity, String permission) {
        return PermissionHelper.INSTANCE.isPermissionGranted(activity, permission);
    }
}
