package core

import android.os.Build

object Platform {
    object Version {
        /** Typed getParcelableExtra / getSerializableExtra exist from Android 13. */
        fun supportsTypedExtras(): Boolean = Build.VERSION.SDK_INT >= 33
    }

    object AndroidVersion {
        /** Chooser with an IntentSender exists from Android 5.1. */
        fun isAboveLollipop(): Boolean = Build.VERSION.SDK_INT > 21
    }
}
