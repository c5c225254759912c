/*
 * Builds the Intent used to post to Twitter. Builder collects text, url and an image or video Uri.
 * build first makes an ACTION_SEND intent aimed at the Twitter app's composer activity. If
 * PackageManagerUtils finds that intent invalid, it falls back to an ACTION_VIEW intent that opens
 * the web tweet URL instead. The outer class only resolves a Context from the Twitter singleton,
 * and Builder never uses it.
 */
package com.ixtefen.sdk.android.share.twitter.model

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.ixtefen.sdk.android.utils.PackageManagerUtils
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.internal.network.UrlUtils

internal class TwitterIntent {
    companion object {
        private const val TWITTER_COMPOSER_ACTIVITY = "com.twitter.composer.ComposerActivity"

        // For html encode, substitute %s with {@link UrlUtils#urlEncode}.
        private const val WEB_INTENT = "https://twitter.com/intent/tweet?text=%s&url=%s"
    }

    private val context: Context = Twitter.getInstance().getContext(getIdentifier())

    private fun getIdentifier(): String = "com.twitter.sdk.android:tweet-composer"

    private fun getVersion(): String = "3.3.0.12"

    class Builder {
        private var text: String? = null
        private var url: String? = null
        private var imageUri: Uri? = null
        private var videoUri: Uri? = null

        fun text(text: String): Builder {
            this.text = text
            return this
        }

        fun url(url: String?): Builder {
            this.url = url
            return this
        }

        fun image(imageUri: Uri): Builder {
            this.imageUri = imageUri
            return this
        }

        fun video(videoUri: Uri): Builder {
            this.videoUri = videoUri
            return this
        }

        fun build(): Intent {
            val twitterIntent = createTwitterIntent()
            return twitterIntent ?: createWebIntent()
        }

        private fun createTwitterIntent(): Intent? {
            val intent = Intent().apply {
                action = Intent.ACTION_SEND
                // The app intent carries no url, only the text and any media stream.
                putExtra(Intent.EXTRA_TEXT, text ?: "")
            }
            val type = when {
                imageUri != null -> {
                    intent.putExtra(Intent.EXTRA_STREAM, imageUri)
                    "image/*"
                }
                videoUri != null -> {
                    intent.putExtra(Intent.EXTRA_STREAM, videoUri)
                    "video/*"
                }
                else -> "text/plain"
            }
            intent.type = type
            intent.setClassName(
                "com.twitter.android",
                TWITTER_COMPOSER_ACTIVITY
            )
            // Returning null here makes build switch to the web intent.
            return if (!PackageManagerUtils.isIntentValid(intent)) null else intent
        }

        private fun createWebIntent(): Intent {
            // The web fallback carries only text and url; any image or video Uri is dropped, and a
            // null url is encoded as an empty string.
            val encodedUrl = UrlUtils.urlEncode(url ?: "")
            val encodedTweet = UrlUtils.urlEncode(text)
            val webIntent =
                String.format(WEB_INTENT, encodedTweet, encodedUrl)
            // The encoded text and url fill the two %s slots of WEB_INTENT, in that order.
            return Intent(Intent.ACTION_VIEW, Uri.parse(webIntent))
        }
    }
}
