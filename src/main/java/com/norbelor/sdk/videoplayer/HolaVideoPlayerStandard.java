package com.norbelor.sdk.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.LinkedHashMap;

/**
 * The standard player plus the hooks the app's screens use.
 */
public class HolaVideoPlayerStandard extends JZVideoPlayer {

    public interface OnPlayCompleteListener {
        void onComplete();
    }

    public interface OnSimpleVideoPlayerClickListener {
        void onClick();
    }

    public HolaVideoPlayerStandard(Context context) {
        super(context);
    }

    public HolaVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The share button at the end of the top bar hands the tap to the screen's listener.
     */
    public ImageView shareButton;

    @Override
    public void init(Context context) {
        // super.init builds the standard layout, including topContainer, which is used below, so
        // it has to run first.
        super.init(context);
        shareButton = new ImageView(context);
        shareButton.setImageResource(android.R.drawable.ic_menu_share);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // Aligned right and centred vertically in the top bar, after the library's own views.
        topContainer.addView(shareButton, params);
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is static in HolaCustomManager and shared by every player; until
                // one is set, a tap does nothing.
                if (HolaCustomManager.playerExternalListener != null)
                    HolaCustomManager.playerExternalListener.onShare();
            }
        });
    }

    public void setVideoInfo(String url, int screen, Object[] objects) {
        setUp(url, screen, objects);
    }

    /**
     * With inPlace, switches this player to the url without setUp's handling of the current
     * player (which would release it or open a tiny window); used for the next video in full
     * screen.
     */
    public void setVideoInfo(boolean inPlace, String url, int screen, Object[] objects) {
        if (!inPlace) {
            setVideoInfo(url, screen, objects);
            return;
        }
        // Same one-entry shape setUp is given, so index 0 resolves to this url under the default
        // key.
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put(URL_KEY_DEFAULT, url);
        dataSourceObjects = new Object[]{map};
        currentUrlMapIndex = 0;
        currentScreen = screen;
        this.objects = objects;
        // objects must hold at least one non-null element; its text becomes the title.
        titleTextView.setText(objects[0].toString());
        // Puts the UI back to the not-yet-started state for the new url.
        onStateNormal();
    }

    /**
     * Plays by itself on wifi, or once the user has agreed to play over mobile data.
     */
    public boolean isAutoPlay() {
        // WIFI_TIP_DIALOG_SHOWED is static, so one agreement counts for every player.
        return JZUtils.isWifiConnected(getContext()) || WIFI_TIP_DIALOG_SHOWED;
    }

    /**
     * @param canBang false once the current video has been bombed
     */
    public void externalRefreshBangUi(boolean canBang) {
        // Stored statically, so it applies to every player, not just this one.
        HolaCustomManager.isCanBang = canBang;
    }

    public void setPlayExternalListener(PlayerExternalListener listener) {
        // Static and single: a new listener replaces the previous one for all players.
        HolaCustomManager.playerExternalListener = listener;
    }

    public void pauseExternal() {
        // Does nothing in any state but playing, so no other state is skipped over.
        if (currentState == CURRENT_STATE_PLAYING) {
            JZMediaManager.pause();
            onStatePause();
        }
    }

    public void startExternal() {
        // Resumes only from pause; every other state is left as it is.
        if (currentState == CURRENT_STATE_PAUSE) {
            JZMediaManager.start();
            onStatePlaying();
        }
    }
}
