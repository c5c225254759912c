/*
 * Draws a play/pause button, a seek bar scaled to 0–1000 and time labels for a MediaPlayerControl
 * given through setMediaPlayer. Showing the view posts a progress runnable that reposts itself
 * near each whole second while playing, and schedules an auto-hide after hideTimeoutInMs. Dragging
 * the bar stops those updates and seeks the player directly. Visibility changes are routed through
 * show and hide, so every path to visible or gone starts or stops the progress loop.
 */
package com.ixtefen.sdk.android.share.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.MediaController
import android.widget.RelativeLayout
import android.widget.SeekBar
import com.ixtefen.sdk.android.share.core.R
import com.ixtefen.sdk.android.share.core.databinding.LayoutVideoControlBinding
import java.util.Formatter
import java.util.Locale

class VideoControlView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private lateinit var binding: LayoutVideoControlBinding

    private var formatBuilder = StringBuilder()
    private var formatter = Formatter(formatBuilder, Locale.getDefault())
    private var dragging = false
    /**
     * Auto-hide delay; zero or less disables auto-hide in show.
     */
    private var hideTimeoutInMs = 3000L

    private var player: MediaController.MediaPlayerControl? = null

    private val setProgressRunnable: Runnable = object : Runnable {
        override fun run() {
            val pos = setProgress()
            if (!dragging && visibility == View.VISIBLE && player?.isPlaying == true) {
                // Waits until the next whole second of playback; for example, at 2350 ms it waits
                // 650 ms, so the label ticks on the second.
                postDelayed(this, (1000 - pos % 1000).toLong())
            }
        }
    }

    private val hideRunnable = Runnable {
        // This goes through the overridden setVisibility, which calls hide to stop the progress
        // updates.
        visibility = View.GONE
    }

    private val seekListener: SeekBar.OnSeekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onStartTrackingTouch(bar: SeekBar) {
            show()
            // While dragging, setProgress returns without updating, and the progress runnable
            // stops reposting.
            dragging = true
            removeCallbacks(setProgressRunnable)
        }

        override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
            if (!fromUser) {
                return
            }
            // Maps the 0–1000 bar value to milliseconds; for example, progress 250 of a 120000 ms
            // video gives 30000. Long arithmetic keeps duration times progress from overflowing
            // Int.
            val newPosition = (player?.duration?.toLong() ?: 0L) * progress / 1000L
            player?.seekTo(newPosition.toInt())
            binding.currentTime.text = stringForTime(newPosition.toInt())
        }

        override fun onStopTrackingTouch(bar: SeekBar) {
            dragging = false
            setProgress()
            updatePausePlay()
            show()
            // Restarts the progress loop that was removed when dragging began.
            post(setProgressRunnable)
        }
    }

    init {
        binding = LayoutVideoControlBinding.inflate(LayoutInflater.from(context), this)
        initView()
    }

    private fun initView() {
        binding.playButton.run {
            requestFocus()
            setOnClickListener {
                pauseResume()
                show()
            }
        }
        binding.progress.run {
            setOnSeekBarChangeListener(seekListener)
            max = 1000
        }
    }

    private fun pauseResume() {
        if (player?.isPlaying == true) {
            player?.pause()
        } else {
            player?.start()
        }
        updatePausePlay()
    }

    fun setMediaPlayer(player: MediaController.MediaPlayerControl) {
        this.player = player
        updatePausePlay()
    }

    override fun setVisibility(visibility: Int) {
        if (visibility == View.VISIBLE) {
            // show runs before super.setVisibility, so it still sees the old visibility and does
            // its first-show setup only when the view is actually becoming visible.
            show()
        } else {
            hide()
        }
        super.setVisibility(visibility)
    }

    fun setHideTimeout(time: Long) {
        hideTimeoutInMs = time
    }

    private fun show() {
        if (visibility != View.VISIBLE) {
            setProgress()
            binding.playButton.requestFocus()
            updateSupportedButtons()
        }
        updatePausePlay()
        post(setProgressRunnable)
        if (hideTimeoutInMs > 0) {
            // Removing first restarts the countdown, so each interaction postpones hiding.
            removeCallbacks(hideRunnable)
            postDelayed(hideRunnable, hideTimeoutInMs)
        }
    }

    private fun hide() {
        if (visibility == View.VISIBLE) {
            removeCallbacks(setProgressRunnable)
        }
    }

    private fun updateSupportedButtons() {
        // Each show enables again what the player has come to support since.
        val canPause = player != null && player?.canPause() ?: false
        binding.playButton.isEnabled = canPause
        val canSeek = player != null &&
                (player?.canSeekBackward() ?: false || player?.canSeekForward() ?: false)
        binding.progress.isEnabled = canSeek
    }

    private fun updatePausePlay() {
        val imgRes: Int
        if (player?.isPlaying == true) {
            imgRes = R.drawable.video_pause_button
        } else {
            imgRes = R.drawable.video_play_button
        }
        binding.playButton.setImageResource(imgRes)
    }

    private fun setProgress(): Int {
        // Leaves the bar untouched while the user drags it, and returns 0 when there is no player
        // to read.
        if (player == null || dragging) {
            return 0
        }
        val position = player?.currentPosition ?: 0
        val duration = player?.duration ?: 0

        if (duration > 0) {
            // use long to avoid overflow
            val pos = 1000L * position / duration
            // Scaled to the bar's max of 1000; for example, 45000 of 90000 ms gives 500.
            binding.progress.progress = pos.toInt()
        }
        val percent = player?.bufferPercentage ?: 0
        // The buffer percentage, 0–100, is multiplied by 10 to fit the same 0–1000 range.
        binding.progress.secondaryProgress = percent * 10
        binding.totalTime.text = stringForTime(duration)
        binding.currentTime.text = stringForTime(position)
        return position
    }

    private fun stringForTime(timeMs: Int): String {
        // Drops the milliseconds; for example, 3725000 ms gives 1:02:05, and 65000 ms gives 01:05.
        val totalSeconds = timeMs / 1000

        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60 % 60
        val hours = totalSeconds / 3600

        // Clears the shared buffer, because the Formatter appends to it on every call.
        formatBuilder.setLength(0)
        return if (hours > 0) {
            formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
        } else {
            formatter.format("%02d:%02d", minutes, seconds).toString()
        }
    }
}
