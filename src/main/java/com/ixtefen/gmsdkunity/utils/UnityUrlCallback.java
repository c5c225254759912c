/*
 * Callback taking a status, request code and response string, and returning a boolean.
 */
package com.ixtefen.gmsdkunity.utils;

public interface UnityUrlCallback {
    boolean onResult(int status, int requestCode, String response);
}
