/*
 * Stand-in for ExoPlayer (com.google.android.exoplayer2, not served): a player that plays nothing. Prepared, it reports buffering, then (on the main looper) ready,
 * and ended as soon as it is ready and asked to play, its media being empty; a seek brings it back to
 * ready. Its duration is unknown and nothing is buffered.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();
    private boolean playWhenReady;
    private int state = STATE_IDLE;

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void setVideoTextureView(TextureView view) {
    }

    public void prepare(MediaSource source) {
        report(STATE_BUFFERING);
        handler.post(() -> {
            if (state == STATE_BUFFERING) {
                report(STATE_READY);
                if (playWhenReady) {
                    report(STATE_ENDED);
                }
            }
        });
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        report(playWhenReady && state == STATE_READY ? STATE_ENDED : state);
    }

    public void seekTo(long positionMs) {
        if (state == STATE_ENDED) {
            report(STATE_READY);
        }
    }

    public long getDuration() {
        return C.TIME_UNSET;
    }

    public long getCurrentPosition() {
        return 0;
    }

    public int getBufferedPercentage() {
        return 0;
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        state = STATE_IDLE;
    }

    private void report(int newState) {
        state = newState;
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, newState);
        }
    }
}
