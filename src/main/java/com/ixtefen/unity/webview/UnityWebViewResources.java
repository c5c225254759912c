/*
 * Holds integer resource identifiers for the Unity web view activity in nested id, layout and
 * style classes, laid out like an Android R class. Every class has a private constructor, so none
 * of them is instantiated.
 */
package com.ixtefen.unity.webview;

public final class UnityWebViewResources {
    private UnityWebViewResources() {
    }

    public static final class id {
        public static int FrameLayout = 2131230725;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_unity_web_view = 2131427359;

        private layout() {
        }
    }

    public static final class style {
        public static int Theme_AppCompat_UnityWebViewActivity = 2131755548;

        private style() {
        }
    }
}
