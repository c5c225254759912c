/*
 * Declares the CLIENT_TELEMETRY Play services feature at version 1 and a one-element array that
 * holds it.
 */
package ipc;

import com.google.android.gms.common.Feature;

public abstract class TelemetryFeatures {
    public static final Feature CLIENT_TELEMETRY_FEATURE;
    public static final Feature[] FEATURES;

    static {
        CLIENT_TELEMETRY_FEATURE = new Feature("CLIENT_TELEMETRY", 1L);
        FEATURES = new Feature[]{TelemetryFeatures.CLIENT_TELEMETRY_FEATURE};
    }
}
