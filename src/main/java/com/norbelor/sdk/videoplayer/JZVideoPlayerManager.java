package com.norbelor.sdk.videoplayer;

/**
 * The library's player manager (cn.jzvd), typed to this package's player.
 */
public class JZVideoPlayerManager {

    public static JZVideoPlayer getFirstFloor() {
        // A null result passes the cast; a library player that is not one of this package's throws
        // ClassCastException.
        return (JZVideoPlayer) cn.jzvd.JZVideoPlayerManager.getFirstFloor();
    }

    public static JZVideoPlayer getCurrentJzvd() {
        return (JZVideoPlayer) cn.jzvd.JZVideoPlayerManager.getCurrentJzvd();
    }
}
