/*
 * Receives one LogMessage result through onResult.
 */
package app.webview2;

import msdk.LogMessage;

public interface ResultCallback {
    void onResult(LogMessage result);
}
