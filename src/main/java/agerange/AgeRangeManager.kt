/*
 * Routes age-range and region requests from an activity to service providers loaded once when the
 * manager is built, each provider attached to that activity. The three request methods and release
 * hand the call to the first loaded provider of the needed kind. When no such provider exists, the
 * request methods report an unsupported-operation failure straight to the callback. Locale lookups
 * run on the activity's lifecycle scope on the main dispatcher and use the first provider that
 * supports the locale's country.
 */
package agerange

import android.app.Activity
import app.callback.Result2 as Result
import app.callback.ResultCallback
import app.component.ComponentServiceLoader
import app.device.LocaleUtils
import app.net.helpers.withMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.lifecycle.getLifecycleScope
import msdk.ErrorCodes
import handler.RegistrationFormHandler as AgeRangeProvider
import handler.RegistrationServiceProvider as RegionProvider
import provider.ReleasableProvider
import identity.AgeRange as ReleaseRequest
import agerange.IdentificationCallback as AgeRangeResultCallback
import java.util.Locale
import kotlin.coroutines.CoroutineContext

class AgeRangeManager(private val activity: Activity) : CoroutineScope {
    private val scope = activity.getLifecycleScope()
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * The providers are loaded eagerly, and attachActivity runs on each one before any request can
     * reach it, so every provider can rely on the activity later.
     */
    private val providers = ComponentServiceLoader
        .loadServices(RegionProvider::class)
        .onEach { provider -> provider.attachActivity(activity) }

    fun requestAgeRange(region: String, callback: AgeRangeCallback) {
        // When no provider of this type was loaded, the failure is delivered right away on the
        // caller's thread.
        providers.filterIsInstance<AgeRangeProvider>().firstOrNull()?.checkTimeLimit(region, callback)
            ?: callback.onResult(Result.Failure(ErrorCodes.UNSUPPORTED_OPERATION))
    }

    fun requestRegionStatus(region: String, callback: ResultCallback) {
        providers.filterIsInstance<AgeRangeProvider>()
            .firstOrNull()
            ?.loadRequirement(region, callback)
            ?: callback.onResult(
                Result.Failure(ErrorCodes.UNSUPPORTED_OPERATION.withMessage(null))
            )
    }

    fun requestRegionInfo(region: String, callback: ResultCallback) {
        providers.filterIsInstance<AgeRangeProvider>()
            .firstOrNull()
            ?.requestVerificationInfo(region, callback)
            ?: callback.onResult(
                Result.Failure(ErrorCodes.UNSUPPORTED_OPERATION.withMessage(null))
            )
    }

    fun fetchAgeRangeForLocale(locale: String, useInternal: Boolean, callback: AgeRangeResultCallback) {
        launch(Dispatchers.Main.immediate) {
            val parsedLocale = LocaleUtils.parseLocale(locale)
            // Uppercasing with the root locale keeps region matching independent of the device
            // locale's case rules, such as the Turkish dotted i.
            val region = parsedLocale.country.uppercase(Locale.ROOT)
            // The first loaded provider that supports the region wins, so load order decides
            // between providers that overlap.
            val provider = providers.firstOrNull { it.isSupportedRegion(region) }
            if (provider != null) {
                provider.showRegistrationDialog(region, parsedLocale, useInternal, callback)
            } else {
                callback.onAgeRangeResult(
                    Result.Failure(
                        ErrorCodes.UNSUPPORTED_OPERATION
                            .withMessage("Unsupported region")
                    )
                )
            }
        }
    }

    /**
     * With no releasable provider loaded, the release request is dropped without any error.
     */
    fun release(request: ReleaseRequest) {
        providers.filterIsInstance<ReleasableProvider>()
            .firstOrNull()
            ?.release(request)
    }
}
