/*
 * Extends the standard player with a one-slot play queue kept in HolaCustomManager. setVideoUp
 * loads a VideoBean's url, title and cover, and setNextVideo queues the video that follows. When a
 * video finishes with auto-play on, onStateAutoComplete calls playNext, which promotes the queued
 * video to current. In fullscreen, playNext reloads the player in place through JZMediaManager; in
 * the normal window it calls setVideoUp again. relaseCustomPlayer releases all players and clears
 * the shared state.
 */
package com.norbelor.sdk.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.bumptech.glide.Glide;

public class HolaCustomPlayer extends HolaVideoPlayerStandard {



    public HolaCustomPlayer(Context context) {
        super(context);
    }

    public HolaCustomPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    public VideoBean getCurrentVideo() {
        return HolaCustomManager.currentVideo;
    }



    /**
     * Stores the position in seekToInAdvance rather than seeking now.
     */
    public void setPlayPosition(long position) {
        this.seekToInAdvance = position;
    }

    public void setVideoUp(VideoBean videoBean, boolean isByUser) {

        // A null bean or a finishing context is ignored, and the current video stays unchanged.
        if (videoBean != null && !JZUtils.isFinishing(getContext())) {

            HolaCustomManager.currentVideo = videoBean;



            setVideoInfo(videoBean.getPlayerUrl(),SCREEN_WINDOW_NORMAL, new Object[]{videoBean.getTitle()});
            Glide.with(getContext())
                    .load(videoBean.getCover()).into(thumbImageView);

            // A user request always starts playback; otherwise playback starts only if
            // isAutoPlay() is true.
            if (isByUser) {
                startVideo();
            } else if (isAutoPlay()) {
                startVideo();
            }
        }
    }

    @Override
    public void onAutoCompletion() {

        // Example: fullscreen, auto-play on and a queued video take this branch, which skips super
        // and goes straight to onStateAutoComplete. A normal window, or a null nextVideo, takes
        // the standard completion instead.
        if (currentScreen == JZVideoPlayer.SCREEN_WINDOW_FULLSCREEN && isAutoPlay() && !HolaCustomManager.isLastVideo()) {
            Runtime.getRuntime().gc();
            Log.i("JiaoZiVideoPlayer", "onAutoCompletion  [" + this.hashCode() + "] ");
            onEvent(JZUserAction.ON_AUTO_COMPLETE);
            dismissVolumeDialog();
            dismissProgressDialog();
            dismissBrightnessDialog();
            onStateAutoComplete();
        } else {
            super.onAutoCompletion();
        }
        cancelDismissControlViewTimer();
    }



    public void setNextVideo(VideoBean videoBean) {
        HolaCustomManager.nextVideo = videoBean;
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        if (isAutoPlay()) {
            playNext();
        }
    }

    private void playNext() {
        if (HolaCustomManager.nextVideo != null) {
            // Clearing nextVideo makes isLastVideo() true until setNextVideo queues another video.
            HolaCustomManager.currentVideo = HolaCustomManager.nextVideo;
            HolaCustomManager.nextVideo = null;

            // The listener is called after currentVideo already holds the new video.
            if (HolaCustomManager.playerExternalListener != null) {
                HolaCustomManager.playerExternalListener.onCompletion();
            }

            if (currentScreen == SCREEN_WINDOW_FULLSCREEN) {
                setVideoInfo(true, HolaCustomManager.currentVideo.getPlayerUrl(),
                        currentScreen,
                        new Object[]{HolaCustomManager.currentVideo.getTitle()});

                Glide.with(getContext())
                        .load(HolaCustomManager.currentVideo.getCover()).into(thumbImageView);
                // Reset so the new video starts from the beginning, not from a carried-over
                // position.
                seekToInAdvance = 0;
                loadingProgressBar.setVisibility(VISIBLE);
                startButton.setVisibility(INVISIBLE);
                // The first-floor player gets the same data source and cover, so it also reflects
                // the new video.
                JZVideoPlayer videoPlayer = JZVideoPlayerManager.getFirstFloor();

                videoPlayer.dataSourceObjects = dataSourceObjects;
                Glide.with(getContext())
                        .load(HolaCustomManager.currentVideo.getCover()).into(videoPlayer.thumbImageView);

                // The media manager takes the new sources, selects the entry at currentUrlMapIndex
                // and prepares; onStatePreparing then updates the UI.
                JZMediaManager.setDataSource(dataSourceObjects);
                JZMediaManager.setCurrentDataSource(JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex));
                JZMediaManager.instance().prepare();
                onStatePreparing();

            } else if (currentScreen == SCREEN_WINDOW_NORMAL) {
                // isByUser is false here, but playNext only runs when isAutoPlay() is true, so
                // setVideoUp still starts playback.
                setVideoUp(HolaCustomManager.currentVideo, false);

                Glide.with(getContext())
                        .load(HolaCustomManager.currentVideo.getCover()).into(thumbImageView);
            }





        }
    }



    /**
     * Players are released before the shared state is reset.
     */
    public void relaseCustomPlayer(Context context) {
        releaseAllVideos();
        HolaCustomManager.resetManager(context);
    }


}
