package com.norbelor.sdk.videoplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On a connectivity change: pauses the playing video when wifi is lost (unless the user has agreed
 * to play over mobile data), and resumes it when wifi is back.
 */
public class NetWorkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        JZVideoPlayer jzvd = JZVideoPlayerManager.getCurrentJzvd();
        // With no current player there is nothing to pause or resume.
        if (jzvd == null) {
            return;
        }
        if (!JZUtils.isWifiConnected(context) && !JZVideoPlayer.WIFI_TIP_DIALOG_SHOWED) {
            if (jzvd.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING) {
                JZVideoPlayer.goOnPlayOnPause();
                // Marks this receiver's own pause, so only that pause is undone later; a pause the
                // user made is left alone.
                HolaCustomManager.sIspauseForWifi = true;
            }
        } else if (HolaCustomManager.sIspauseForWifi) {
            // Reached once wifi is back or the user has agreed to mobile data; the flag is cleared
            // before resuming.
            HolaCustomManager.sIspauseForWifi = false;
            JZVideoPlayer.goOnPlayOnResume();
        }
    }
}
