/*
 * Wires a player layout's close button, tap-to-toggle video area and seek bar to the
 * SimpleExoPlayer that callers assign to player. The seek bar works in per-mille units: user drags
 * map to a seek into the duration, and updateProgressState() maps playback position and buffered
 * share back onto the bar. It skips those updates while the user drags. ProgressUpdateTask lets a
 * Timer trigger that refresh on the main thread.
 */
package com.talrerel.osmose.android.util.videoplayer

import android.view.View
import android.widget.SeekBar
import com.google.android.exoplayer2.SimpleExoPlayer
import com.talrerel.osmose.android.mensodemo.R
import java.util.Timer
import java.util.TimerTask

class VideoControls(videoView: View, private val externalListener: ControlsExternalListener) {

    private var dragging: Boolean = false
    internal var player: SimpleExoPlayer? = null
    internal var progressTimer: Timer? = null
    internal var autoRestartEnabled = false
    private val seekbar: SeekBar?
    internal val loadingView: View

    interface ControlsExternalListener {
        fun closeVideoPlayer()
    }

    init {
        videoView.findViewById<View>(R.id.video_fragment_close).setOnClickListener { close() }
        videoView.findViewById<View>(R.id.video_fragment_video_container)
                .setOnClickListener { togglePlayPauseState() }

        loadingView = videoView.findViewById(R.id.video_fragment_loadingview)

        seekbar = videoView.findViewById(R.id.video_fragment_seekbar)
        // A range of 0..1000 makes progress per-mille of duration; at 60,000 ms, progress 250
        // seeks to 15,000 ms.
        seekbar!!.max = 1000
        seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekbar: SeekBar, progress: Int, fromUser: Boolean) {
                // Setting progress in updateProgressState() also fires this callback, so ignoring
                // non-user changes stops the bar from seeking the player.
                if (!fromUser) return

                player?.let {
                    it.seekTo((it.duration * progress) / 1000L)
                }
            }

            override fun onStartTrackingTouch(seekbar: SeekBar) {
                dragging = true
            }

            override fun onStopTrackingTouch(seekbar: SeekBar) {
                // Refreshes right away so the bar leaves the dropped thumb position without
                // waiting for the next timer tick.
                dragging = false
                updateProgressState()
            }
        })
    }

    internal fun close() {
        externalListener.closeVideoPlayer()
    }

    fun setAutoRestart(enabled: Boolean) {
        autoRestartEnabled = enabled
    }

    fun updateProgressState() {
        if (dragging) return
        player?.let { player ->
            if (seekbar != null) {
                // Guards against dividing by a zero or negative duration; 30,000 ms of 120,000
                // gives progress 250.
                if (player.duration > 0) {
                    seekbar.progress = (player.currentPosition * 1000L / player.duration).toInt()
                }
                // bufferedPercentage runs 0..100, so times 10 fits the 0..1000 range.
                seekbar.secondaryProgress = player.bufferedPercentage * 10
            }
        }
    }

    fun togglePlayPauseState() {
        player?.let {
            // Flipping playWhenReady pauses or resumes; with no player set, a tap does nothing.
            it.playWhenReady = !it.playWhenReady
        }
    }

    /**
     * Runs on the Timer thread, not the main thread, and posts updateProgressState() to the main thread.
     */
    internal class ProgressUpdateTask(private val controls: VideoControls) : TimerTask() {

        override fun run() {
            // View.post queues the refresh on the main thread, where SeekBar may be updated.
            controls.loadingView.post { controls.updateProgressState() }
        }
    }

}
