/*
 * Turns the game's Facebook permission choices, given as enum ordinals, into Facebook login
 * parameters.
 */
package com.ixtefen.gmsdkunity.features;

import com.ixtefen.sdk.android.login.facebook.model.FacebookLoginParams;
import com.ixtefen.sdk.android.login.facebook.model.FacebookPermission;

import com.ixtefen.sdk.android.login.model.LoginParams;

import com.ixtefen.gmsdkunity.LoginDelegate;

import java.util.ArrayList;
import java.util.List;

public class FacebookLogin {

    public static LoginParams getLoginParams(LoginDelegate.CompatibleLoginParams loginParams) {
        List<FacebookPermission> result = new ArrayList<>();
        // Iterating the enum rather than the input keeps results in declaration order, ignores
        // ordinals that match no permission and adds each permission once even if its ordinal
        // repeats.
        for (FacebookPermission value : FacebookPermission.values()) {
            if (loginParams.androidFacebookPermissions.contains(value.ordinal())) {
                result.add(value);
            }
        }
        return new FacebookLoginParams(result);
    }
}
