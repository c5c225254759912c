package app.callback

import android.content.pm.ApplicationInfo
import android.os.Build

/**
 * Version and debuggable checks; SdkConfig.Builder.build() uses isDebuggable() when isEnabled was
 * never set.
 */
internal object DebugHelper {
    fun isDebuggable(): Boolean {
        // Requires SdkCore.application to be assigned first. Otherwise the lateinit read throws
        // UninitializedPropertyAccessException.
        return (SdkCore.application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }

    /**
     * Each check reads Build.VERSION.SDK_INT on every access, with no caching. The AtLeast and
     * OrLater checks use >=, so the named release itself counts. The Above checks use >, so it
     * does not.
     */
    object AndroidVersion {
        /**
         * API level of the running device, compared below against Build.VERSION_CODES constants.
         */
        val sdkInt: Int
            get() = Build.VERSION.SDK_INT

        /**
         * 获取 Android 设备的发布版本号。
         *
         * @return Android 设备的发布版本号，例如 "10" 表示 Android 10。
         * @return 当前 Android 版本
         */
        val releaseVersion: String
            get() = Build.VERSION.RELEASE

        /**
         * 判断当前 Android 版本是否为 Pie（9.0 或更高版本）及更高版本。
         *
         * @return 如果 Android 版本为 Pie 或更高，返回 true；否则返回 false。
         */
        val isAtLeastPie: Boolean
            get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P

        /**
         * 判断当前 Android 版本是否为 Q（10.0 或更高版本）及更高版本。
         *
         * @return 如果 Android 版本为 Q 或更高，返回 true；否则返回 false。
         */
        val isAndroid10OrLater: Boolean
            get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

        /**
         * 判断当前 Android 版本是否为 R（11.0 或更高版本）及更高版本。
         *
         * @return 如果 Android 版本为 R 或更高，返回 true；否则返回 false。
         */
        val isAndroid11OrLater: Boolean
            get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

        /**
         * 判断当前 Android 版本是否为 S（12.0 或更高版本）及更高版本。
         *
         * @return 如果 Android 版本为 S 或更高，返回 true；否则返回 false。
         */
        val isAndroid12OrLater: Boolean
            get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

        /**
         * 判断当前 Android 版本是否为 T（13.0 或更高版本）及更高版本。
         *
         * @return 如果 Android 版本为 T 或更高，返回 true；否则返回 false。
         */
        val isAndroid13OrLater: Boolean
            get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

        /**
         * 判断当前 Android 版本是否为 V（15.0 或更高版本）及更高版本。
         *
         * @return 如果 Android 版本为 V 或更高，返回 true；否则返回 false。
         */
        val isAndroid15OrLater: Boolean
            get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM

        /**
         * 判断当前 Android 版本是否为 Marshmallow（6.0 或更高版本）及更高版本。
         *
         * @return 如果 Android 版本为 Marshmallow 或更高，返回 true；否则返回 false。
         */
        val isAtLeastMarshmallow: Boolean
            get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

        /**
         * 判断当前 Android 版本是否为 Oreo（8.0 或更高版本）及更高版本。
         *
         * @return 如果 Android 版本为 Oreo 或更高，返回 true；否则返回 false。
         */
        val isAtLeastOreo: Boolean
            get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

        /**
         * 判断当前 Android 版本是否高于 Lollipop（5.0 版本）。
         *
         * @return 如果 Android 版本高于 Lollipop，返回 true；否则返回 false。
         */
        fun isAboveLollipop(): Boolean {
            // Strictly greater, so Lollipop itself (API 21) gives false and API 22 gives true.
            return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
        }

        /**
         * 判断当前 Android 版本是否为 Nougat（7.0 或更高版本）及更高版本。
         *
         * @return 如果 Android 版本为 Nougat 或更高，返回 true；否则返回 false。
         */
        val isAtLeastNougat: Boolean
            get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

        /**
         * 判断当前 Android 版本是否高于 Oreo（8.0 版本）。
         *
         * @return 如果 Android 版本高于 Oreo，返回 true；否则返回 false。
         */
        val isAboveOreo: Boolean
            get() = Build.VERSION.SDK_INT > Build.VERSION_CODES.O
    }
}
