/*
 * Installs a process-wide uncaught-exception handler that, for throwables judged SDK-related, runs
 * exception analysis and saves a crash report, then passes the throwable on to whatever handler
 * was installed before. The same enable call first uploads previously saved reports when automatic
 * event logging is on. In that upload, stored report files are loaded, filtered to valid ones,
 * sorted, and at most five are sent. The saved reports are cleared only after a successful
 * response.
 */
package app.crash

import com.facebook.internal.Utility

import com.facebook.internal.instrument.ExceptionAnalyzer
import com.facebook.internal.instrument.InstrumentData
import com.facebook.internal.instrument.InstrumentUtility

import com.facebook.FacebookSdk
import com.facebook.GraphResponse

import org.json.JSONArray
import org.json.JSONException

class CrashReportHandler private constructor(
    private val defaultHandler: Thread.UncaughtExceptionHandler?,
) : Thread.UncaughtExceptionHandler {
  /**
   * Only SDK-related throwables are recorded, and the previous handler always runs afterward so
   * the usual crash behavior still takes place.
   */
  override fun uncaughtException(t: Thread, e: Throwable) {
    if (InstrumentUtility.isSDKRelatedException(e)) {
      ExceptionAnalyzer.execute(e)
      InstrumentData.Builder.build(e, InstrumentData.Type.CrashReport).save()
    }
    defaultHandler?.uncaughtException(t, e)
  }

  companion object {
    private val TAG = CrashReportHandler::class.java.canonicalName
    private var instance: CrashReportHandler? = null

    @JvmStatic
    @Synchronized
    fun enable() {
      if (FacebookSdk.getAutoLogAppEventsEnabled()) {
        uploadCrashReports()
      }
      // Keeps enable idempotent: installing a second instance would chain onto the first, so each
      // SDK crash would be analyzed and saved twice.
      if (instance != null) {
        TAG
        return
      }
      // The handler in place before this one is captured for chaining and may be null, in which
      // case uncaughtException only records the report.
      val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
      instance = CrashReportHandler(defaultHandler)
      Thread.setDefaultUncaughtExceptionHandler(instance)
    }

    private fun uploadCrashReports() {
      if (Utility.isDataProcessingRestricted) {
        return
      }
      // Reports are ordered with InstrumentData's own compareTo, so that ordering decides which
      // five are sent.
      val validReports =
          InstrumentUtility.listExceptionReportFiles()
              .map { file -> InstrumentData.Builder.load(file) }
              .filter { report -> report.isValid }
              .sortedWith { report1, report2 -> compareReports(report1, report2) }

      // Only the first five sorted reports are sent
      val reportArray = JSONArray()
      for (i in 0 until minOf(validReports.size, 5)) {
        reportArray.put(validReports[i])
      }

      InstrumentUtility.sendReports("crash_reports", reportArray) { response ->
        handleUploadResponse(validReports, response)
      }
    }

    private fun compareReports(report: InstrumentData, other: InstrumentData) =
        report.compareTo(other)

    private fun handleUploadResponse(validReports: List<InstrumentData>, response: GraphResponse) {
      try {
        // On an error response nothing is cleared, so the report files remain for the next enable
        // call.
        if (response.error != null) {
          return
        }
        val jsonObject = response.jsonObject
        // getBoolean throws JSONException when the success key is missing or not boolean; that
        // exception is swallowed below, leaving the reports stored.
        if (jsonObject != null && jsonObject.getBoolean("success")) {
          for (report in validReports) {
            report.clear()
          }
        }
      } catch (e: JSONException) {
      }
    }
  }
}
