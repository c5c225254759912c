/*
 * Reports whether Google Play services can be used, by checking the activity that SdkUnity
 * supplies through GoogleApiAvailability.
 */
package com.ixtefen.gmsdkunity.features;

import com.ixtefen.gmsdkunity.SdkUnity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GoogleIAP {
    public static boolean IsGooglePlayServicesAvailable() {

        boolean result = false;

        try {
            // Check that Google Play services is available
            int resultCode = GoogleApiAvailability.getInstance()
                    .isGooglePlayServicesAvailable(SdkUnity.getGameActivity());
            // Only SUCCESS counts as available, and any other status code gives false.
            if (resultCode != ConnectionResult.SUCCESS) {
                result = false;
            } else {
                result = true;
            }

        } catch (Exception e) {
            // Any exception from the check is caught and reported as unavailable rather than
            // passed on.
            result = false;
        }
        return result;
    }
}
