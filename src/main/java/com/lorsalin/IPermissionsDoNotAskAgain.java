/*
 * Callback given a permission list plus an IAlertDialogResult for its reply.
 */
package com.lorsalin;

import java.util.List;

interface IPermissionsDoNotAskAgain {
    void onDoNotAskAgain(List<String> permissions, IAlertDialogResult result);
}
