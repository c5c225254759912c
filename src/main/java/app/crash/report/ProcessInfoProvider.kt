/*
 * Builds ProcessInfo models describing the app's own processes, for crash reports.
 * findCurrentProcess looks up the running process whose pid equals Process.myPid() among those
 * returned by getProcessesSharingUid. If none matches, it builds a fallback with a name taken from
 * the platform API for the running SDK level. The object holds no state, so each call queries the
 * system afresh.
 */
package app.crash.report

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import app.crash.process.ProcessInfoModel.Session.Event.Application.ProcessInfo

/**
 * Provides process info on [Process.myPid].
 */
object ProcessInfoProvider {

    fun buildDefaultProcessInfo(
        processName: String,
        pid: Int,
        importance: Int
    ): ProcessInfo = buildProcessInfo(processName, pid, importance)

    fun buildProcessInfo(
        processName: String,
        pid: Int = 0,
        importance: Int = 0,
        isDefaultProcess: Boolean = false
    ): ProcessInfo {
        return ProcessInfo.builder()
            .setProcessName(processName)
            .setPid(pid)
            .setImportance(importance)
            .setDefaultProcess(isDefaultProcess)
            .build()
    }

    /**
     * Get list of [ProcessInfo] that shared by the app.
     *
     * @return [List] of [ProcessInfo].
     */
    fun getProcessesSharingUid(context: Context): List<ProcessInfo> {
        val info = context.applicationInfo
        val uid = info.uid
        val defaultName = info.processName

        // A failed cast or a null process list gives an empty list rather than null. Only
        // processes with the app's uid are kept. A process is flagged as default when its name
        // equals the manifest process name from applicationInfo.
        return (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)
            ?.runningAppProcesses
            ?.filterNotNull()
            ?.filter { it.uid == uid }
            ?.map { process ->
                ProcessInfo.builder()
                    .setProcessName(process.processName)
                    .setPid(process.pid)
                    .setImportance(process.importance)
                    .setDefaultProcess(process.processName == defaultName)
                    .build()
            } ?: listOf()
    }

    /**
     * Identifies current app process.
     *
     * @return [ProcessInfo] model.
     */
    fun findCurrentProcess(
        context: Context
    ): ProcessInfo {
        val pid = Process.myPid()

        // The fallback keeps the real pid but uses importance 0 and isDefaultProcess false,
        // because buildProcessInfo's defaults fill in those fields.
        return getProcessesSharingUid(context).find { it.pid == pid }
            ?: buildProcessInfo(
                processName = currentProcessName(),
                pid = pid
            )
    }

    private fun currentProcessName(): String {
        return when {
            // Above TIRAMISU (API 33) Process.myProcessName is used; from P (API 28)
            // Application.getProcessName is used, with null turned into an empty string; older
            // levels always get an empty string.
            Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU -> Process.myProcessName()
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> Application.getProcessName() ?: ""
            else -> ""
        }
    }
}
