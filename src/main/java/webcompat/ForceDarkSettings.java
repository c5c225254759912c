package webcompat;

import android.os.Build;
import android.webkit.WebSettings;

/**
 * Sets the force-dark mode of a WebView's settings through the platform API.
 */
public final class ForceDarkSettings {
    private ForceDarkSettings() {
    }

    /**
     * mode is WebSettings.FORCE_DARK_OFF (0), FORCE_DARK_AUTO (1) or FORCE_DARK_ON (2). Below API
     * 29 nothing is set.
     */
    @SuppressWarnings("deprecation")
    public static void setForceDark(WebSettings settings, int mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            settings.setForceDark(mode);
        }
    }
}
