/*
 * Plays video while observing a Lifecycle, either one set explicitly or the one found in the view
 * tree, so that the position saved on pause can be sought back on resume. setVideoURI registers
 * the view as an observer, onDetachedFromWindow unregisters it, and the saved position is carried
 * in the view's tag between the two callbacks.
 */
package com.ixtefen.sdk.android.share.widget

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.VideoView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner

/**
 * VideoView that keeps its playback position across lifecycle pause and resume
 */
class LifecycleVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : VideoView(context, attrs, defStyleAttr), DefaultLifecycleObserver {

    /**
     * lazy caches the result of the first lookup once an owner has been found.
     */
    private val viewTreeLifecycleLazy = lazy { findViewTreeLifecycleOwner()?.lifecycle }

    private var lifecycle: Lifecycle? = null
    private var isLoopPlay = true

    /**
     * Checks for an owner before touching the lazy, so a lookup that finds none returns null
     * without caching it and is tried again next time.
     */
    private val viewTreeLifecycle: Lifecycle?
        get() = if (viewTreeLifecycleLazy.isInitialized() || findViewTreeLifecycleOwner() != null) {
            viewTreeLifecycleLazy.value
        } else {
            null
        }

    private val activeLifecycle: Lifecycle?
        get() = lifecycle ?: viewTreeLifecycle

    init {
        // Looping is applied each time a source finishes preparing, so setIsLoopPlay takes effect
        // on the next prepared video.
        setOnPreparedListener { mediaPlayer -> mediaPlayer.isLooping = isLoopPlay }
    }

    fun setLifecycle(lifecycle: Lifecycle?) {
        this.lifecycle = lifecycle
    }

    fun setIsLoopPlay(isLoop: Boolean) {
        this.isLoopPlay = isLoop
    }

    override fun setVideoURI(uri: Uri?) {
        // Removing before adding keeps the view registered only once even when setVideoURI is
        // called repeatedly.
        activeLifecycle?.apply {
            removeObserver(this@LifecycleVideoView)
            addObserver(this@LifecycleVideoView)
        }
        super.setVideoURI(uri)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        if (visibility == View.VISIBLE) {
            // The position in milliseconds is kept in tag, which onResume casts back to Int.
            tag = currentPosition
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        if (visibility == View.VISIBLE) {
            val savePosition = tag ?: return
            seekTo(savePosition as Int)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        activeLifecycle?.removeObserver(this)
    }
}
