/*
 * Turns the compatible login options into VK login parameters by keeping each VKPermission
 * constant whose ordinal appears in androidVkPermissions.
 */
package com.ixtefen.gmsdkunity.features;

import com.ixtefen.gmsdkunity.LoginDelegate;
import com.ixtefen.sdk.android.login.model.LoginParams;
import com.ixtefen.sdk.android.login.vk.model.VKLoginParams;
import com.ixtefen.sdk.android.login.vk.model.VKPermission;

import java.util.ArrayList;
import java.util.List;

public class VKLogin {

    public static LoginParams getLoginParams(LoginDelegate.CompatibleLoginParams CompatibleLoginParams) {

        List<VKPermission> vkPermissionList = new ArrayList<>();
        // Looping over the enum keeps declaration order and drops duplicates. For example,
        // requested ordinals 2, 0, 2 give the constants at ordinals 0 and 2. Numbers that match no
        // constant are ignored.
        for (VKPermission vk : VKPermission.values()) {

            if(CompatibleLoginParams.androidVkPermissions.contains(vk.ordinal())){
                vkPermissionList.add(vk);
            }
        }

        return new VKLoginParams(vkPermissionList);
    }
}
