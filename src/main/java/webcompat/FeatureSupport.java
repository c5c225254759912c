package webcompat;

import android.os.Build;

/**
 * Tells which optional WebView features this device offers, on the platform API alone.
 */
public final class FeatureSupport {
    private FeatureSupport() {
    }

    /**
     * "FORCE_DARK" is offered from API 29, where WebSettings.setForceDark appeared. Any other
     * name is reported unsupported.
     */
    public static boolean isSupported(String feature) {
        return "FORCE_DARK".equals(feature) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
