/*
 * Plays video while following an Android lifecycle: once a URI is set, the view observes the
 * lifecycle passed to setLifecycle, or else its view tree's owner. On pause it keeps the playback
 * position in its tag while visible, and on resume it seeks back there. Looping is applied to the
 * MediaPlayer each time it is prepared, and observation ends when the view leaves the window.
 */
package app.video

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.VideoView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner

class LifecycleVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : VideoView(context, attrs, defStyle), DefaultLifecycleObserver {

    /**
     * Looked up on first use rather than at construction, and kept once a lifecycle has been found.
     */
    private val viewTreeLifecycleLazy = lazy {
        findLifecycle(this)
    }

    private val viewTreeLifecycle: Lifecycle?
        get() = if (viewTreeLifecycleLazy.isInitialized() || findLifecycle(this) != null) {
            viewTreeLifecycleLazy.value
        } else {
            null
        }
    private var loopPlay = true
    private var lifecycle: Lifecycle? = null
    private val activeLifecycle
        get() = lifecycle ?: viewTreeLifecycle

    init {
        setOnPreparedListener { mp ->
            applyLooping(mp)
        }
    }

    private fun applyLooping(mp: MediaPlayer) {
        mp.isLooping = loopPlay
    }

    companion object {

        @Suppress("DEPRECATION")
        private fun findLifecycle(view: View): Lifecycle? {
            return view.findViewTreeLifecycleOwner()?.lifecycle
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        activeLifecycle?.removeObserver(this)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        // The position in milliseconds is kept in the view's tag, which onResume reads back.
        if (this.visibility == View.VISIBLE) tag = currentPosition
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        if (this.visibility == View.VISIBLE) {
            val time = tag ?: return
            seekTo(time as Int)
        }
    }

    /**
     * Takes effect at the next prepare, since the flag is copied to the player only in the
     * prepared listener.
     */
    fun setIsLoopPlay(loopPlay: Boolean) {
        this.loopPlay = loopPlay
    }

    fun setLifecycle(lifecycle: Lifecycle?) {
        this.lifecycle = lifecycle
    }

    override fun setVideoURI(uri: Uri?) {
        activeLifecycle?.apply {
            // Removing first means repeated URIs leave a single registration.
            removeObserver(this@LifecycleVideoView)
            addObserver(this@LifecycleVideoView)
        }
        super.setVideoURI(uri)
    }
}
