/*
 * Public callback receiving a result as one string, such as ToJsonString output.
 */
package com.lorsalin;

public interface IPermissionResult {
    void onResult(String json_result);
}
