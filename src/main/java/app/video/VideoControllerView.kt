/*
 * Drives an overlay of play/pause button, seek bar and time labels for a MediaPlayerControl set
 * through setMediaPlayer. Showing the view goes through the setVisibility override, which
 * refreshes the controls, starts ProgressUpdater and schedules hideRunnable to hide it again after
 * hideTimeout milliseconds. ProgressUpdater repeats about once a second while playing and visible.
 * The seek bar works on a 0 to 1000 scale mapped onto the player's duration, and the dragging flag
 * stops progress refreshes while the user moves it.
 */
package app.video

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.MediaController.MediaPlayerControl
import android.widget.RelativeLayout
import android.widget.SeekBar
import com.ixtefen.sdk.android.share.core.R
import app.device.LocaleUtils
import com.ixtefen.sdk.android.share.core.databinding.LayoutVideoControlBinding as VideoControllerBinding
import java.util.Formatter

private val VideoControllerBinding.playPauseButton get() = playButton
private val VideoControllerBinding.seekBar get() = progress

class VideoControllerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : RelativeLayout(context, attrs, defStyle) {

    private val binding = VideoControllerBinding.inflate(LayoutInflater.from(context), this)

    private val seekListener = SeekListener()
    private val hideRunnable = Runnable { visibility = GONE }
    private val progressUpdater = ProgressUpdater()
    private var player: MediaPlayerControl? = null
    private var dragging = false
    /**
     * Milliseconds before auto-hide; zero or less leaves the controls shown until something else
     * hides them.
     */
    private var hideTimeout: Long = 3000
    /**
     * Shared by every formatTime call; formatTime empties it first because Formatter appends to
     * it.
     */
    private val formatBuilder: StringBuilder = StringBuilder()
    private val formatter: Formatter = Formatter(formatBuilder, LocaleUtils.currentLocale)

    init {
        setupListeners()
    }

    private fun updateButtonsEnabled() {
        binding.playPauseButton.isEnabled = player?.canPause() == true
        binding.seekBar.isEnabled = player?.let { it.canSeekBackward() || it.canSeekForward() } == true
    }

    private fun cancelHide() {
        if (visibility == VISIBLE) {
            // Remove update progress callbacks when hiding seek controls
            removeCallbacks(progressUpdater)
        }
    }

    private fun setupListeners() {
        val btn = binding.playPauseButton
        btn.requestFocus()
        btn.setOnClickListener {
            togglePlayPause()
            showAndScheduleHide()
        }

        val seekBar = binding.seekBar
        seekBar.setOnSeekBarChangeListener(seekListener)
        // Progress is in thousandths of the duration, so the bar's resolution does not depend on
        // the video length.
        seekBar.max = 1000
    }

    private fun togglePlayPause() {
        if (player?.isPlaying == true) {
            player?.pause()
        } else {
            player?.start()
        }
        updatePlayPauseButton()
    }

    private fun updateProgress(): Int {
        if (player == null || dragging) {
            return 0
        }
        val position = player?.currentPosition ?: 0
        val duration = player?.duration ?: 0
        if (duration > 0) {
            // Long arithmetic avoids Int overflow of 1000 times position; for example 45000 ms of
            // 180000 ms gives 250.
            val pos = 1000L * position / duration
            binding.seekBar.progress = pos.toInt()
        }
        val percent = player?.bufferPercentage ?: 0
        // bufferPercentage runs 0 to 100 and is scaled by 10 to match the 1000 maximum.
        binding.seekBar.secondaryProgress = percent * 10
        binding.totalTime.text = formatTime(duration)
        binding.currentTime.text = formatTime(position)
        return position
    }

    private fun showAndScheduleHide() {
        // Called from setVisibility before super.setVisibility, so this still sees the old state
        // and refreshes labels and enabled state only when coming from hidden.
        if (visibility != VISIBLE) {
            updateProgress()
            binding.playPauseButton.requestFocus()
            updateButtonsEnabled()
        }

        updatePlayPauseButton()
        post(progressUpdater)

        if (hideTimeout > 0) {
            removeCallbacks(hideRunnable)
            // Removing first restarts the countdown, so each interaction gets the full timeout.
            postDelayed(hideRunnable, hideTimeout)
        }
    }

    private fun formatTime(timeMs: Int): String {
        // Example: 3725000 ms is 3725 s, giving 1:02:05; 65000 ms gives 01:05 with no hours field.
        val totalSeconds = timeMs / 1000

        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60 % 60
        val hours = totalSeconds / 3600

        formatBuilder.setLength(0)
        return if (hours > 0) formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
        else formatter.format("%02d:%02d", minutes, seconds).toString()
    }

    private fun updatePlayPauseButton() {
        if (player?.isPlaying == true) binding.playPauseButton.setImageResource(R.drawable.video_pause_button)
        else binding.playPauseButton.setImageResource(R.drawable.video_play_button)
    }

    fun setHideTimeout(timeout: Long) {
        hideTimeout = timeout
    }

    fun setMediaPlayer(player: MediaPlayerControl) {
        this.player = player
        updateButtonsEnabled()
        updatePlayPauseButton()
    }

    override fun setVisibility(visibility: Int) {
        if (visibility == VISIBLE) {
            showAndScheduleHide()
        } else {
            // hideRunnable's GONE also lands here, which stops the progress updates.
            cancelHide()
        }
        super.setVisibility(visibility)
    }

    private inner class SeekListener : SeekBar.OnSeekBarChangeListener {

        override fun onStartTrackingTouch(bar: SeekBar) {
            showAndScheduleHide()
            dragging = true
            // By removing these pending progress messages we make sure
            // that a) we won't update the progress while the user adjusting
            // b) we won't update while the user sees the seek bar is at where he wants.
            // Once the user stops dragging, we will put through a seek to MediaPlayer and
            // we will allow progress updates again in time refresher.
            removeCallbacks(progressUpdater)
        }

        override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
            // Progress set by updateProgress arrives with fromUser false, so it never seeks the
            // player.
            if (!fromUser) {
                return
            }

            val duration = player?.duration?.toLong() ?: 0
            // Example: progress 500 on a 200000 ms video seeks to 100000 ms.
            val newPosition = duration * progress / 1000L
            player?.seekTo(newPosition.toInt())
            binding.currentTime.text = formatTime(newPosition.toInt())
        }

        override fun onStopTrackingTouch(bar: SeekBar) {
            dragging = false
            updateProgress()
            updatePlayPauseButton()
            showAndScheduleHide()
            post(progressUpdater)
        }
    }

    private inner class ProgressUpdater : Runnable {
        override fun run() {
            val position = updateProgress()
            if (!dragging && visibility == VISIBLE && player?.isPlaying == true) {
                // Waits until the next whole second of playback: at 12340 ms the delay is 660 ms,
                // landing on 13000.
                postDelayed(this, 1000L - position % 1000)
            }
        }
    }
}
