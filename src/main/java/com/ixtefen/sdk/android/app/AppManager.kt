/*
 * Maps an integer platform code to a fixed list of candidate package names and reports the
 * installed one, plus its version name and version code. Each query calls getInstalledPackageName
 * first, so every call checks installation again through PackageManagerUtils, and an empty string
 * stands for "not installed".
 */
package com.ixtefen.sdk.android.app

import com.ixtefen.sdk.android.utils.PackageManagerUtils

/**
 * Responsible for detecting the app's installation package and version.
 */
internal object AppManager {
  fun getInstalledPackageName(platform: Int): String {
    // Candidates are checked in listed order, so if two are installed, the earlier one wins; codes
    // not listed yield an empty array.
    val packages = when (platform) {
      3 -> arrayOf(
        "com.facebook.katana",
        "com.facebook.lite"
      )
      11 -> arrayOf("com.twitter.android")
      6 -> arrayOf("jp.naver.line.android")
      -3 -> arrayOf(
        "com.whatsapp",
        "com.whatsapp.w4b"
      )
      -4 -> arrayOf("org.telegram.messenger")
      5 -> arrayOf("com.vkontakte.android")
      15 -> arrayOf(
        "com.ss.android.ugc.trill",
        "com.zhiliaoapp.musically"
      )
      -5 -> arrayOf("com.instagram.android")
      else -> arrayOf()
    }

    // An unknown code or no installed candidate both return an empty string.
    return packages.firstOrNull { PackageManagerUtils.isPackageInstalled(it) } ?: ""
  }

  fun isInstalled(platform: Int): Boolean = getInstalledPackageName(platform).isNotEmpty()

  fun getInstalledVersion(platform: Int): String {
    val installedPackage = getInstalledPackageName(platform)
    return if (installedPackage.isNotEmpty()) {
      PackageManagerUtils.getPackageVersion(installedPackage)
    } else {
      ""
    }
  }

  /**
   * Falls back to 0 when nothing is installed, instead of the empty string used for the version
   * name.
   */
  fun getInstalledVersionCode(platform: Int): Long {
    val installedPackage = getInstalledPackageName(platform)
    return if (installedPackage.isNotEmpty()) {
      PackageManagerUtils.getPackageVersionCode(installedPackage)
    } else {
      0
    }
  }
}
