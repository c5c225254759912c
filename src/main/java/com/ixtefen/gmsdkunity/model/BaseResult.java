/*
 * Holds the result code and message that results sent to Unity carry. resultCode starts at
 * RESULT_SUCCESS (0), PLUGIN_ERROR_CODE (-2) marks failures raised in this plugin, and both
 * setMSDKError overloads copy an SDK error's code and localized message.
 */
package com.ixtefen.gmsdkunity.model;

import com.ixtefen.sdk.android.model.MSDKError;
import msdk.MsdkError;

public class BaseResult {
    public static final int RESULT_SUCCESS = 0;
    public static final int PLUGIN_ERROR_CODE = -2;
    public int resultCode = RESULT_SUCCESS;
    public String message;

    public void setMSDKError(MsdkError error) {
        this.resultCode = error.getCode();
        this.message = error.getLocalizedMessage();
    }

    /** The same for the other SDK version's error type. */
    public void setMSDKError(MSDKError error) {
        this.resultCode = error.getCode();
        this.message = error.getLocalizedMessage();
    }
}
