// Stand-in for the VK Android SDK (com.vk android-sdk-core/api), which is not served here: only the members the SDK calls.
package com.vk.api.sdk

import android.net.Uri

class VKMethodCall(val method: String, val version: String, val args: Map<String, String>) {
    open class Builder {
        var method: String = ""
        var version: String = ""
        val args = LinkedHashMap<String, String>()

        fun method(method: String) = apply { this.method = method }
        fun version(version: String) = apply { this.version = version }
        fun args(key: String, value: Any?) = apply { if (value != null) args[key] = value.toString() }
        fun build() = VKMethodCall(method, version, args)
    }
}

class VKHttpPostCall(val url: String, val files: Map<String, Pair<Uri, String>>, val timeoutMs: Long, val retryCount: Int) {
    class Builder {
        private var url = ""
        private val files = LinkedHashMap<String, Pair<Uri, String>>()
        private var timeout = 0L
        private var retryCount = 0

        fun url(url: String) = apply { this.url = url }
        fun args(name: String, fileUri: Uri, fileName: String) = apply { files[name] = fileUri to fileName }
        fun timeout(timeoutMs: Long) = apply { timeout = timeoutMs }
        fun retryCount(count: Int) = apply { retryCount = count }
        fun build() = VKHttpPostCall(url, files, timeout, retryCount)
    }
}
