/*
 * Plays a chosen span of a video on the window's surface view, keeping the shared MediaManager
 * player, the surface holder and the duration label in step and reporting to a parent Handler.
 * loadVideo or playVideo prepare the media. When MediaManager calls onVideoPrepared, the player is
 * attached to the surface, clipEnd becomes the video length capped at maxDuration, and the label
 * shows the clip length. toggleProgressTimer sets a TimerUtils on the inner handler with message
 * 1004, and playClip and rewindAndPlay each send that message once. This lets the handler call
 * onVideoCompleted when playback is within 500 ms of clipEnd.
 */
package com.norbelor.game.activity.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norbelor.game.R;
import com.norbelor.game.util.MediaManager;
import com.norbelor.game.util.StringUtils;
import com.norbelor.game.util.TimerUtils;

public class VideoClipControl implements SurfaceHolder.Callback, MediaManager.MediaListener {
    /**
     * A clip shorter than 15 seconds has its length shown as 15 seconds; see playClip.
     */
    private static final int VIDEO_DURATION_MIN = 15;
    private static final int VIDEO_DURATION_MIN_SHOW = 15;
    private static final int CLIP_DESTINATION_START = 0;
    private static final int CLIP_DESTINATION_END = 0;

    /**
     * Receives 1001 progress, 1002 completion and 1025 too-long notices; the 1001 and 1002 paths
     * skip sending when it is null.
     */
    private Handler parentHandler;

    private Context context;
    private Window window;

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;

    private TimerUtils timer;

    private String videoPath;

    private TextView durationView;
    private ProgressBar progressBar;
    /**
     * Background to put back on the surface view; release clears it to null.
     */
    private Drawable savedBackground;

    private CountDownTimer clipCountdown;

    /**
     * Binds to the Looper of the thread that builds this object, so the control must be created on
     * a thread with a Looper, normally the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001: {
                    // forward the progress message to the parent
                    if (msg.obj != null && parentHandler != null) {
                        Message message = new Message();
                        message.what = 1001;
                        message.arg1 = msg.arg1;
                        parentHandler.sendMessage(message);
                    }
                }
                break;
                case 1003: {
                    MediaManager.getInstance().stop();
                    // release wipes every pending message, so the final progress post must come
                    // after it to survive.
                    release(true);
                    postProgressMessage(100, 1);
                }
                break;
                case 1004: {
                    // the clip is over once playback reaches its end
                    MediaPlayer mp = MediaManager.getInstance().getMediaPlayer();
                    if (mp != null) {
                        // Example: with clipEnd at 30000 and the position at 29600, the gap of 400
                        // is within the 500 ms margin, so completion is reported; at 29000 nothing
                        // happens until a later 1004.
                        if ((clipEnd - mp.getCurrentPosition()) <= 500) {
                            onVideoCompleted();
                        }
                    }
                }
                break;
            }
        }
    };

    /**
     * Clip bounds in milliseconds; both start at 0 until playClip or onVideoPrepared sets them.
     */
    int clipStart = CLIP_DESTINATION_START;
    private int clipEnd = CLIP_DESTINATION_END;

    /**
     * 15 minutes in milliseconds, that is 900000.
     */
    private int maxDuration = 15 * 60000;

    public VideoClipControl(Activity activity, Handler parent) {
        context = activity;
        window = activity.getWindow();
        parentHandler = parent;

        bindViews();
    }

    /**
     * Clearing pending 1001 messages first leaves at most one progress update queued, and the
     * timestamp in obj marks it for forwarding by the handler.
     */
    private void postProgressMessage(long delay, int progress) {
        String objTag = System.currentTimeMillis() + "";
        if (handler != null) {
            removeProgressMessages();
            Message message = new Message();
            message.what = 1001;
            message.arg1 = progress;
            message.obj = objTag;
            handler.sendMessageDelayed(message, delay);
        }
    }

    private void restoreBackground(boolean restore) {
        if (restore && savedBackground != null) {
            if (surfaceView != null) {
                try {
                    surfaceView.setBackgroundDrawable(savedBackground);
                } catch (Exception e) {

                }
            }
        }
    }

    private void resetBackground(boolean immediately) {
        try {
            if (immediately) {
                surfaceView.setBackgroundDrawable(null);
            } else {
                Drawable currentBackground = surfaceView.getBackground();
                if (currentBackground != null && savedBackground != null && (currentBackground == savedBackground)) {
                    surfaceView.setBackgroundDrawable(null);
                } else {
                    String backgroundState = "(currentBackground != null) : " + (currentBackground != null)
                            + ", (savedBackground != null) :" + (savedBackground != null)
                            + ", (currentBackground == savedBackground) : " + (currentBackground == savedBackground);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The callback is removed from both the old and the new holder before it is added, so this
     * object is registered once even when the same holder comes back.
     */
    private void bindSurface() {
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(this);
        }
        surfaceHolder = surfaceView.getHolder();
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(this);
        }
        surfaceHolder.addCallback(this);
    }

    private void removeProgressMessages() {
        if (handler != null) {
            try {
                handler.removeMessages(1001);
            } catch (Exception e) {

            }
        }
    }

    public int getClipStart() {
        return clipStart;
    }

    /**
     * Positions are in milliseconds, and the single 1004 sent before start lets the handler check
     * the end at once. Example: 2000 to 10000 gives 8 seconds, shown as 15; 2000 to 40000 shows
     * 38.
     */
    public void playClip(int startPosition, int endPosition) {
        clipStart = startPosition;
        clipEnd = endPosition;

        MediaPlayer mp = MediaManager.getInstance().getMediaPlayer();
        if (mp != null) {
            try {
                mp.seekTo(startPosition);
            } catch (Exception e) {

            }
            handler.sendEmptyMessage(1004);
            mp.start();

            // show the clip duration in seconds, never below the minimum
            int duration = clipEnd - clipStart;
            duration /= 1000;
            duration = duration >= VIDEO_DURATION_MIN ? duration : VIDEO_DURATION_MIN_SHOW;
            String sDuration = StringUtils.formatDuration(duration, true);
            durationView.setText(context.getString(R.string.video_clip_duration) + sDuration);
        }
    }

    /**
     * First seeks the current player to clipStart, ignoring any failure. It then stops the old
     * media, clears the surface background, rebinds the holder and starts the new path; an empty
     * path leaves playback stopped.
     */
    public void loadVideo(String videoPath) {
        try {
            MediaPlayer mp = MediaManager.getInstance().getMediaPlayer();
            mp.seekTo(clipStart);
        } catch (Exception e) {

        }

        this.videoPath = videoPath;
        release(true);
        resetBackground(true);
        restoreBackground(true);
        // re bind the surface
        bindSurface();

        if (!android.text.TextUtils.isEmpty(videoPath)) {
            MediaManager.getInstance().play(context, videoPath);
        }
    }

    /**
     * The timer is created lazily on the inner handler. A started timer repeats with no limit (-1)
     * and delivers message 1004 for the end check.
     */
    public void toggleProgressTimer(boolean start) {
        if (timer == null) {
            timer = new TimerUtils(handler);
        }

        if (start) {
            timer.setRepeatLimit(-1);
            timer.setSchedule(50, 100);
            timer.setMessageWhat(1004);
            timer.start();
        } else {
            timer.stop();
        }
    }

    public int getClipEnd() {
        return clipEnd;
    }

    @Override
    public void onProgressUpdate(int progress, int duration) {

    }

    /**
     * Removing all handler messages also drops any progress and end checks that were already
     * queued.
     */
    public void stopClip(boolean stop) {
        toggleProgressTimer(false);
        if (stop) {
            pauseMedia();
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Returns true only when the path is already loaded in an existing player, which is then
     * paused if needed, rebound to the surface and restarted. Any other non-empty path goes
     * through loadVideo and returns false, as does an empty path.
     */
    public boolean playVideo(String path) {
        boolean ret = true;
        if (!android.text.TextUtils.isEmpty(path)) {
            String videoPath = MediaManager.getInstance().getVideoPath();
            if (videoPath != null) {
                if (videoPath.equals(path)) {
                    resetBackground(true);
                    MediaPlayer mp = MediaManager.getInstance().getMediaPlayer();
                    if (mp != null) {
                        if (mp.isPlaying()) {
                            mp.pause();
                        }
                        bindSurface();
                        mp.start();
                        return ret;
                    } else {
                        loadVideo(path);
                    }
                } else {
                    loadVideo(path);
                }
            } else {
                loadVideo(path);
            }
        }
        return false;
    }

    /**
     * Views are looked up only when the window is set, but the media listener is registered either
     * way, so MediaManager reports to this control.
     */
    public void bindViews() {
        if (window != null) {
            surfaceView = (SurfaceView) window.findViewById(R.id.surface_video);
            progressBar = (ProgressBar) window.findViewById(R.id.progress_bar);
            durationView = (TextView) window.findViewById(R.id.tv_duration);
        }

        MediaManager.getInstance().setMediaListener(this);
    }

    @Override
    public void adjustVideoSize(int videoWidth, int videoHeight) {
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        // The integer ratio is 1 or more only when the width is at least the height. Example:
        // 1920x1080 on a view measured 1080 wide gives a height of 1080*1080/1920 = 607; 1080x1920
        // on a view measured 1600 high gives a width of 900.
        if (videoWidth / videoHeight >= 1) {
            params.height = surfaceView.getMeasuredWidth() * videoHeight / videoWidth;
        } else {
            params.width = surfaceView.getMeasuredHeight() * videoWidth / videoHeight;
        }
        surfaceView.setLayoutParams(params);
    }

    /**
     * Clears every queued message and the progress timer, blanks the surface background and
     * forgets the saved one; the media itself is stopped only when stopMedia is true.
     */
    public void release(boolean stopMedia) {
        handler.removeCallbacksAndMessages(null);
        toggleProgressTimer(false);
        try {
            surfaceView.setBackgroundDrawable(null);
        } catch (Exception e) {

        }
        savedBackground = null;

        if (stopMedia) {
            stopMedia();
        }
    }

    public void rewindAndPlay() {
        MediaPlayer mp = MediaManager.getInstance().getMediaPlayer();
        if (mp != null) {
            try {
                mp.seekTo(clipStart);
            } catch (Exception e) {

            }
            mp.start();
            handler.sendEmptyMessage(1004);
        }
    }

    public void startLoopTimer() {
        // The length is cut to whole seconds: 2000 to 17800 gives 15000 ms, which is used both as
        // the total and as the tick interval.
        int duration = (clipEnd - clipStart) / 1000;
        duration *= 1000;
        clipCountdown = new CountDownTimer(duration, duration) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Each finish rewinds to clipStart and restarts the same countdown, so the clip
                // loops until cancelLoopTimer clears the field.
                rewindAndPlay();
                if (clipCountdown != null) {
                    clipCountdown.start();
                }
            }
        }.start();
    }

    public void cancelLoopTimer() {
        if (clipCountdown != null) {
            clipCountdown.cancel();
            clipCountdown = null;
        }
    }

    @Override
    public void onVideoPrepared() {
        if (surfaceView != null) {
            resetBackground(false);
            // The player is attached only when the holder already has a valid surface; otherwise
            // surfaceCreated attaches it later.
            if (surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
                // Bind the media player to the surface holder
                try {
                    MediaPlayer mp = MediaManager.getInstance().getMediaPlayer();
                    mp.setDisplay(surfaceHolder);

                    // the clip ends with the video by default
                    clipEnd = mp.getDuration();

                    // Example: a 20-minute video gives 1200000 ms, which is clamped to 900000. The
                    // parent then gets 1025 with clipStart in arg1 and the clamped end in arg2,
                    // instead of the label being updated.
                    if (clipEnd > maxDuration) {
                        clipEnd = maxDuration;
                        // tell the parent the video is longer than maxDuration
                        Message message = new Message();
                        message.what = 1025;
                        message.arg1 = clipStart;
                        message.arg2 = clipEnd;
                        parentHandler.sendMessage(message);

                    } else {
                        // show the clip duration in seconds, never below the minimum
                        int duration = clipEnd - clipStart;
                        duration /= 1000;
                        duration = duration >= VIDEO_DURATION_MIN ? duration : VIDEO_DURATION_MIN_SHOW;
                        String sDuration = StringUtils.formatDuration(duration, true);
                        durationView.setText(context.getString(R.string.video_clip_duration) + sDuration);
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    @Override
    public void onVideoCompleted() {
        if (parentHandler != null) {
            parentHandler.sendEmptyMessage(1002);
        }
    }

    @Override
    public void onVideoReleased() {

    }

    public void pauseMedia() {
        MediaManager.getInstance().pause();
    }

    public void stopMedia() {
        MediaManager.getInstance().stop();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Attaches the player when the surface appears; if there is no player, the resulting exception
     * is swallowed.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            MediaPlayer mp = MediaManager.getInstance().getMediaPlayer();
            mp.setDisplay(surfaceHolder);
        } catch (Exception e) {

        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
