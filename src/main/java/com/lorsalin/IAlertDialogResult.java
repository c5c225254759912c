/*
 * Callback that delivers one boolean decision back to its caller.
 */
package com.lorsalin;

public interface IAlertDialogResult {
    void onResult(boolean allow);
}
