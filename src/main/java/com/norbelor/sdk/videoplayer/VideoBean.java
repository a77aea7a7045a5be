/*
 * Mutable holder of one video's id, title, play and download URLs and cover, with a plain getter
 * and setter per field and no checks, so any field stays null until it is set.
 */
package com.norbelor.sdk.videoplayer;

/**
 * A video as the player knows it.
 */
public class VideoBean {

    private String id;
    private String title;
    /**
     * playerUrl and downloadUrl are independent fields; setting one never fills the other.
     */
    private String playerUrl;
    private String downloadUrl;
    private String cover;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPlayerUrl() {
        return playerUrl;
    }

    public void setPlayerUrl(String playerUrl) {
        this.playerUrl = playerUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
