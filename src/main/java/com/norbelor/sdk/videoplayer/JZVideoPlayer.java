package com.norbelor.sdk.videoplayer;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JZVideoPlayerStandard;

/**
 * Base of this package's players, over the JiaoZi player (cn.jzvd 6.2.12). It builds on the
 * library's standard player, not its bare JZVideoPlayer, so that HolaVideoPlayerStandard below it
 * keeps the standard controls and layout (jz_layout_standard).
 */
public class JZVideoPlayer extends JZVideoPlayerStandard {

    /**
     * Set when the player is paused while still preparing; it then stays paused once prepared.
     */
    public boolean isPauseStateBeforePrepared = false;

    public JZVideoPlayer(Context context) {
        super(context);
    }

    public JZVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Hides the status and navigation bars again for a full-screen player (they come back when
     * the screen is left and resumed).
     */
    public static void hideSystemUiForFullScreen() {
        JZVideoPlayer jzvd = JZVideoPlayerManager.getCurrentJzvd();
        // Only a full-screen current player is touched; an inline player keeps its system bars.
        if (jzvd != null && jzvd.currentScreen == SCREEN_WINDOW_FULLSCREEN) {
            jzvd.setSystemUiVisibility(SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN
                    | SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    public void onStatePause() {
        // A pause while preparing is only recorded; onPrepared below checks the flag and keeps the
        // video paused.
        if (currentState == CURRENT_STATE_PREPARING) {
            isPauseStateBeforePrepared = true;
        }
        super.onStatePause();
    }

    @Override
    public void onPrepared() {
        if (isPauseStateBeforePrepared) {
            // Cleared first, so the next prepare plays normally.
            isPauseStateBeforePrepared = false;
            // Goes through prepared, then pauses the media, then shows the paused UI;
            // super.onPrepared is skipped.
            onStatePrepared();
            JZMediaManager.pause();
            onStatePause();
            return;
        }
        super.onPrepared();
    }
}
