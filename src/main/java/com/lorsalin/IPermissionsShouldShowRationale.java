/*
 * Takes permissions and an IAlertDialogResult through which the handler returns a boolean.
 */
package com.lorsalin;

import java.util.List;

interface IPermissionsShouldShowRationale {
    void onShouldShowRationale(List<String> permissions, IAlertDialogResult result);
}
