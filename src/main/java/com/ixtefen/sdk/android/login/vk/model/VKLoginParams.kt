/*
 * Carries the VK permissions requested at login. They are written to a Parcel as a count followed
 * by each enum name, and CREATOR reads them back in the same order.
 */
package com.ixtefen.sdk.android.login.vk.model

import android.os.Parcel
import android.os.Parcelable
import com.ixtefen.sdk.android.login.model.LoginParams

class VKLoginParams @JvmOverloads constructor(
    val permissions: List<VKPermission> = emptyList()
) : LoginParams(5) {

    /**
     * Only the permission list is written here; this method writes nothing from LoginParams.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(permissions.size)
        permissions.forEach { permission ->
            dest.writeString(permission.name)
        }
    }

    companion object CREATOR : Parcelable.Creator<VKLoginParams> {
        override fun createFromParcel(parcel: Parcel): VKLoginParams {
            val permissionSize = parcel.readInt()
            val permissions = ArrayList<VKPermission>(permissionSize)
            repeat(permissionSize) {
                // valueOf throws on a name that matches no VKPermission constant, and !! throws on
                // null.
                val permission = VKPermission.valueOf(parcel.readString()!!)
                permissions.add(permission)
            }
            return VKLoginParams(permissions)
        }

        override fun newArray(size: Int): Array<VKLoginParams?> {
            return arrayOfNulls(size)
        }
    }
}
