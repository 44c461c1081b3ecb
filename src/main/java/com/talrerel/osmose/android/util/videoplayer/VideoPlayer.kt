/*
 * The view and its VideoControls are built once, and playback objects live only between onStart
 * and onStop. onStart makes a CacheFactory, a player drawing on the texture view, and a timer
 * running ProgressUpdateTask. The player and timer are handed to the controls. onStop releases and
 * clears all of them, so a later start builds them anew. The address travels in the arguments as a
 * UriHolder set by play.
 */
package com.talrerel.osmose.android.util.videoplayer

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.talrerel.osmose.android.mensodemo.R
import java.util.Timer

/**
 * The video screen: plays one video (URL or packaged file) through ExoPlayer, read through
 * CacheFactory, under VideoControls; it closes at the end unless auto restart is on, and on close
 * tells its activity when that is a VideoPlayerListener, else removes itself.
 */
class VideoPlayer : Fragment(), VideoControls.ControlsExternalListener, Player.EventListener {

    interface VideoPlayerListener {
        fun onPlayerClosed()
    }

    private var controls: VideoControls? = null
    private var cacheFactory: CacheFactory? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_video, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        controls = VideoControls(view, this)
    }

    /**
     * Returns early if onViewCreated has not run. Because playWhenReady is set before prepare,
     * playback begins once the source is ready. The timer's first tick comes one period in, 500
     * ms, then every 500 ms.
     */
    override fun onStart() {
        super.onStart()
        val controls = controls ?: return
        val uri = (requireArguments().getSerializable(URI_KEY) as UriHolder).toUri()
        val factory = CacheFactory(requireContext(), DefaultBandwidthMeter())
        cacheFactory = factory
        val player = ExoPlayerFactory.newSimpleInstance(requireContext())
        player.setVideoTextureView(requireView().findViewById<TextureView>(R.id.video_fragment_texture))
        player.addListener(this)
        controls.player = player
        player.playWhenReady = true
        player.prepare(ExtractorMediaSource.Factory(factory).createMediaSource(uri))
        controls.progressTimer = Timer().apply {
            schedule(VideoControls.ProgressUpdateTask(controls), PROGRESS_PERIOD_MS, PROGRESS_PERIOD_MS)
        }
    }

    /**
     * The timer is cancelled before the player is released, so later ticks do not reach a released
     * player. The factory is released after the player that reads through it.
     */
    override fun onStop() {
        controls?.let {
            it.progressTimer?.cancel()
            it.progressTimer = null
            it.player?.release()
            it.player = null
        }
        cacheFactory?.release()
        cacheFactory = null
        super.onStop()
    }

    /**
     * Every state but buffering hides the spinner. At the end, auto restart seeks to 0, and since
     * playWhenReady stays true, playback carries on from the start.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        val controls = controls ?: return
        controls.loadingView.visibility =
            if (playbackState == Player.STATE_BUFFERING) View.VISIBLE else View.GONE
        if (playbackState == Player.STATE_ENDED) {
            if (controls.autoRestartEnabled) controls.player?.seekTo(0) else closeVideoPlayer()
        }
    }

    /**
     * A VideoPlayerListener host decides how to close, and the fragment does not remove itself in
     * that case. Otherwise it removes itself if still added, allowing state loss so this works
     * after the state is saved.
     */
    override fun closeVideoPlayer() {
        val host = activity
        if (host is VideoPlayerListener) {
            host.onPlayerClosed()
        } else if (isAdded) {
            requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }

    companion object {
        private const val URI_KEY = "video_uri"
        private const val TAG = "VideoPlayer"
        private const val PROGRESS_PERIOD_MS = 500L

        /** Plays the video at this URL or path in the given container. */
        fun play(fragmentManager: FragmentManager, container: View, url: String) {
            // The fragment goes into the container's id under the tag "VideoPlayer", so the
            // container must have an id.
            val player = VideoPlayer()
            player.arguments = Bundle().apply { putSerializable(URI_KEY, UriHolder(url)) }
            fragmentManager.beginTransaction().add(container.id, player, TAG).commitAllowingStateLoss()
        }

        /** Plays the video over the whole activity. */
        fun play(activity: Activity, path: String) {
            play((activity as FragmentActivity).supportFragmentManager,
                 activity.findViewById(android.R.id.content), path)
        }

        /** The home screen's video, when the flavour names one. */
        fun getVideoPath(context: Context): String? =
            context.getString(R.string.home_video_url).takeIf { it.isNotEmpty() }

        /** The packaged introduction video (raw/intro_video), when the build holds one. */
        fun getIntroVideoPath(context: Context): String? {
            val id = context.resources.getIdentifier("intro_video", "raw", context.packageName)
            return if (id == 0) null else "android.resource://${context.packageName}/$id"
        }
    }
}
