package startup

import android.content.Context
import androidx.startup.Initializer

/**
 * An initializer that App Startup runs (declared under InitializationProvider in the manifest),
 * written as initialize(context).
 */
interface SdkInitializer : Initializer<Unit> {
    fun initialize(context: Context)

    override fun create(context: Context) = initialize(context)
}
