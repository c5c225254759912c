/*
 * Collects an installed package's signing certificates as character strings and checks whether a
 * given string is among them.
 */
package signature

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

object SigningHashes {
    private fun getSignatures(context: Context, pkgName: String): List<String> {
        val packageManager = context.packageManager
        val signatures: List<String>
        // From API 28 signingInfo is used: with several signers the APK content signers are taken,
        // otherwise the whole certificate history, so an earlier rotated certificate also matches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val flags = PackageManager.GET_SIGNING_CERTIFICATES
            val libs = packageManager.getPackageInfo(pkgName, flags).signingInfo!!
            if (libs.hasMultipleSigners()) {
                signatures = libs.apkContentsSigners.map { it.toCharsString() }
            } else {
                signatures = libs.signingCertificateHistory.map { it.toCharsString() }
            }
        } else {
            // Older API levels read the signatures field instead.
            val flags = PackageManager.GET_SIGNATURES
            val packageInfo = packageManager.getPackageInfo(pkgName, flags)
            signatures = packageInfo.signatures!!.map { it.toCharsString() }
        }
        return signatures
    }

    internal fun hasSignature(context: Context, pkgName: String, sign: String): Boolean {
        // Matching is exact on the toCharsString form; getPackageInfo throws NameNotFoundException
        // for a package that is not installed, and that reaches the caller.
        val sigs = getSignatures(context, pkgName).toSet()
        return sigs.contains(sign)
    }
}
