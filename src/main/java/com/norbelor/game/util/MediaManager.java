/*
 * Keeps at most one MediaPlayer alive in a single shared instance and passes its events to one
 * registered listener. play always runs stop first, so a listener sees onVideoReleased for the old
 * clip before onVideoPrepared for the new one. Preparation is synchronous, so play blocks the
 * calling thread until the source is ready or fails. A failure is only printed, and the new player
 * stays assigned, so getMediaPlayer can then return a player that is not playing. The listener can
 * be replaced at any time, and each callback checks it for null when it fires.
 */
package com.norbelor.game.util;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * One shared MediaPlayer for the clip screen; events go to a single MediaListener.
 */
public class MediaManager {

    public interface MediaListener {
        void onProgressUpdate(int progress, int duration);

        void adjustVideoSize(int width, int height);

        void onVideoPrepared();

        void onVideoCompleted();

        void onVideoReleased();
    }

    private static MediaManager instance;

    private MediaPlayer mediaPlayer;
    private String videoPath;
    private MediaListener mediaListener;

    /**
     * Lazily creates the shared instance; synchronized so two first callers cannot each create
     * one.
     */
    public static synchronized MediaManager getInstance() {
        if (instance == null) {
            instance = new MediaManager();
        }
        return instance;
    }

    /**
     * Releases any player, then opens the video at path and starts it.
     */
    public void play(Context context, String path) {
        // Releases the previous player before building a new one, so an old clip stops decoding
        // and frees its resources; this also fires onVideoReleased when there was a player.
        stop();
        videoPath = path;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                // Only positive sizes reach the listener.
                if (mediaListener != null && width > 0 && height > 0) {
                    mediaListener.adjustVideoSize(width, height);
                }
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (mediaListener != null) {
                    // The progress value is the buffering percentage (0 to 100), not the playback
                    // position; it is paired with the duration in milliseconds.
                    mediaListener.onProgressUpdate(percent, mp.getDuration());
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mediaListener != null) {
                    mediaListener.onVideoCompleted();
                }
            }
        });
        try {
            mediaPlayer.setDataSource(path);
            // prepare blocks until the source can play, which for a remote path means network time
            // on the caller's thread.
            mediaPlayer.prepare();
            mediaPlayer.start();
            if (mediaListener != null) {
                // Fires after start, so the listener sees the clip already playing.
                mediaListener.onVideoPrepared();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pause() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops and releases the player; getMediaPlayer returns null afterwards.
     */
    public void stop() {
        if (mediaPlayer != null) {
            try {
                // stop can throw when the player was never prepared, for example after a failed
                // play; it is caught so release still runs.
                mediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            // Clearing the field makes a later pause or stop do nothing until play runs again.
            mediaPlayer = null;
            if (mediaListener != null) {
                mediaListener.onVideoReleased();
            }
        }
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setMediaListener(MediaListener listener) {
        this.mediaListener = listener;
    }
}
