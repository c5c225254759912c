/*
 * A callback interface whose single method takes no arguments and returns nothing.
 */
package com.lorsalin;

public interface IScreenshotCallBack {
    void OnScreenshot();
}
