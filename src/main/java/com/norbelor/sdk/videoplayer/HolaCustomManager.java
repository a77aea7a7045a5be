/*
 * Holds static playback state that the custom player shares across views: the current and queued
 * VideoBean, an external listener, and pause flags. HolaCustomPlayer writes currentVideo and
 * nextVideo as videos change, and resetManager restores the defaults when the player is released.
 * The pause state is read from whichever JZVideoPlayer JZVideoPlayerManager reports as current.
 * The gesture-hint flag is stored in default shared preferences, so it outlasts the process.
 */
package com.norbelor.sdk.videoplayer;

import android.content.Context;
import android.preference.PreferenceManager;

import java.lang.ref.WeakReference;

public class HolaCustomManager {


    private static final String GESTURE_SHOW_KEY = "gesture_show_key";


    public static boolean sIspauseForWifi = false;

    public static boolean isCanBang = true;
    public static boolean isPuaseBeforeShowGesture = false;

    static VideoBean currentVideo;
    static VideoBean nextVideo;
    static PlayerExternalListener playerExternalListener;
    private static boolean sIsPauseForGesture = false;
    static boolean isShowPreparedUI = false;


    /**
     * Restores defaults for the queue, the listener and the flags; sIspauseForWifi and
     * isPuaseBeforeShowGesture keep their values.
     */
    static void resetManager(Context context) {
        currentVideo = null;
        nextVideo = null;
        playerExternalListener = null;
        sIsPauseForGesture = false;
    
        isCanBang = true;
        isShowPreparedUI = false;
    }


    /**
     * True only when a current player exists and is in the pause state; with no current player it
     * is false.
     */
    static boolean isPuase() {
        JZVideoPlayer jzVideoPlayer = JZVideoPlayerManager.getCurrentJzvd();
        return (jzVideoPlayer != null && jzVideoPlayer.currentState == HolaVideoPlayerStandard.CURRENT_STATE_PAUSE);
    }

    static boolean isPuaseForGesture() {
        return sIsPauseForGesture;
    }
    static void setIsPauseForGesture(boolean bIsPauseForGesture) {
        HolaCustomManager.sIsPauseForGesture = bIsPauseForGesture;
    }


    /**
     * Returns null when there is no first-floor player or it has no context.
     */
    static Context getFirstFloorContext() {
        JZVideoPlayer jzvd = JZVideoPlayerManager.getFirstFloor();
        if (jzvd == null) {
            return null;
        }
        Context context = jzvd.getContext();
        if (context == null) {
            return null;
        }
        WeakReference<Context> reference = new WeakReference<>(context);
        return reference.get();
    }

    static void setShowGesture(boolean isShow, Context context){
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(GESTURE_SHOW_KEY, isShow)
                .apply();
    }

    /**
     * Defaults to true, so the gesture hint counts as shown until setShowGesture(false) has been
     * stored.
     */
    static boolean isShowGesture(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(GESTURE_SHOW_KEY, true);
    }

    /**
     * A null next video marks the current one as the last, which makes
     * HolaCustomPlayer.onAutoCompletion fall back to the standard completion.
     */
    static boolean isLastVideo() {
        return nextVideo == null;
    }
    
    private static NetWorkStateReceiver netWorkStateReceiver;
}
