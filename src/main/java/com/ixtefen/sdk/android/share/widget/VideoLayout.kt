/*
 * Stacks a video view and a playback control view in one frame, and lets a tap anywhere on the
 * layout show or hide the controls.
 */
package com.ixtefen.sdk.android.share.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.ixtefen.sdk.android.share.widget.VideoControlView as VideoControllerView

class VideoLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val videoView: LifecycleVideoView = LifecycleVideoView(context)
    val controlView: VideoControllerView = VideoControllerView(context)

    init {
        // The control view is added after the video, so the frame draws it on top; it starts
        // hidden and is wired to control the video view.
        this.addView(videoView)
        controlView.visibility = View.GONE
        controlView.setMediaPlayer(videoView)
        this.addView(controlView)
        this.setOnClickListener { view ->
            controlView.visibility =
                if (controlView.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
    }
}
