package com.norbelor.sdk.videoplayer;

/**
 * Player events handled by the screen that hosts the player.
 */
public interface PlayerExternalListener {

    /**
     * Sent from the player's share button in the top bar.
     */
    void onShare();

    /**
     * The player has moved on to the next video.
     */
    void onCompletion();

    void onBang();
}
