/*
 * Realm-stored challenge keyed by a string id. It holds a title, description, cover URL, display
 * index, video count, bonus total, start and end timestamps, a bomb count and the award type
 * already claimed. Every getter and setter except the video-list pair goes through the
 * realmGet$/realmSet$ methods of the proxy interface, which here simply read and write the public
 * fields. The video list is marked @Ignore, so Realm does not persist it and it lives only on the
 * in-memory object. Because the class is also Serializable, Java serialization writes that list
 * too, and its elements must then be serializable.
 */
package com.norbelor.game.data.entity;

import io.realm.ChallengeModelRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;
import java.util.List;

/** 挑战 */
public class ChallengeModel extends RealmObject implements ChallengeModelRealmProxyInterface, Serializable {
    /* 挑战id */
    @PrimaryKey
    public String id;

    /**
     * Reads through realmGet$awardType rather than the field, matching every other persisted
     * accessor.
     */
    public int getAwardType() {
        return realmGet$awardType();
    }

    public void setAwardType(int awardType) {
        this.realmSet$awardType(awardType);
    }

    /**
     * 挑战已领取的奖励类型
     * <p>
     * 0 为无；1 为余额  ；2 为代金券 ；3 为vip；4为浏览币)
     */

    public int awardType;

    /* 包含视频数 */
    public int videoCount;

    /* 可领取多少代金券 */
    public String desc;

    /* 可领取的代金券 */
    public double totalBonus;

    /* 挑战名称 */
    public String title;

    /* 挑战序（用于前端显示第几个挑战用） */
    public int index;

    /* 挑战封面 */
    public String coverUrl;

    /* 包含视频列表 */
    @Ignore
    public List<VideoModel> videos;

    /* 代金券起始日期 */
    public long startDate;

    /* 代金券截止日期 */
    public long endDate;

    /* 给此挑战的红包 */
    public int bombCount;

    public int getBombCount() {
        return realmGet$bombCount();
    }

    public void setBombCount(int bombCount) {
        realmSet$bombCount(bombCount);
    }

    /**
     * Setting id changes the primary key value. Nothing here checks it for null or for a clash
     * with another stored challenge.
     */
    public void setId(String id) {
        realmSet$id(id);
    }

    public void setVideoCount(int videoCount) {
        realmSet$videoCount(videoCount);
    }

    public void setDesc(String desc) {
        realmSet$desc(desc);
    }

    public void setTotalBonus(double totalBonus) {
        realmSet$totalBonus(totalBonus);
    }

    public void setTitle(String title) {
        realmSet$title(title);
    }

    public void setIndex(int index) {
        realmSet$index(index);
    }

    public void setCoverUrl(String coverUrl) {
        realmSet$coverUrl(coverUrl);
    }

    /**
     * Stores the list reference exactly as given, without copying. No realmSet$ call is involved
     * because Realm ignores this field.
     */
    public void setVideos(List<VideoModel> videos) {
        this.videos = videos;
    }

    public void setStartDate(long startDate) {
        realmSet$startDate(startDate);
    }

    public void setEndDate(long endDate) {
        realmSet$endDate(endDate);
    }

    public String getId() {
        return realmGet$id();
    }

    public int getVideoCount() {
        return realmGet$videoCount();
    }

    public String getDesc() {
        return realmGet$desc();
    }

    public double getTotalBonus() {
        return realmGet$totalBonus();
    }

    public String getTitle() {
        return realmGet$title();
    }

    public int getIndex() {
        return realmGet$index();
    }

    public String getCoverUrl() {
        return realmGet$coverUrl();
    }

    public long getStartDate() {
        return realmGet$startDate();
    }

    public long getEndDate() {
        return realmGet$endDate();
    }

    /**
     * Returns null until setVideos is called, since the field has no initializer.
     */
    public List<VideoModel> getVideos() {
        return videos;
    }

    /**
     * The realmGet$/realmSet$ pairs below implement the proxy interface with direct field access
     * and no validation. The setters accept null strings and any numeric value.
     */
    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(String value) {
        id = value;
    }

    @Override
    public int realmGet$awardType() {
        return awardType;
    }

    @Override
    public void realmSet$awardType(int value) {
        awardType = value;
    }

    @Override
    public int realmGet$videoCount() {
        return videoCount;
    }

    @Override
    public void realmSet$videoCount(int value) {
        videoCount = value;
    }

    @Override
    public String realmGet$desc() {
        return desc;
    }

    @Override
    public void realmSet$desc(String value) {
        desc = value;
    }

    @Override
    public double realmGet$totalBonus() {
        return totalBonus;
    }

    /**
     * The total is a double, so sums of bonus amounts can carry binary rounding; for example, 0.1
     * plus 0.2 is stored as 0.30000000000000004.
     */
    @Override
    public void realmSet$totalBonus(double value) {
        totalBonus = value;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public void realmSet$title(String value) {
        title = value;
    }

    @Override
    public int realmGet$index() {
        return index;
    }

    @Override
    public void realmSet$index(int value) {
        index = value;
    }

    @Override
    public String realmGet$coverUrl() {
        return coverUrl;
    }

    @Override
    public void realmSet$coverUrl(String value) {
        coverUrl = value;
    }

    @Override
    public long realmGet$startDate() {
        return startDate;
    }

    @Override
    public void realmSet$startDate(long value) {
        startDate = value;
    }

    @Override
    public long realmGet$endDate() {
        return endDate;
    }

    @Override
    public void realmSet$endDate(long value) {
        endDate = value;
    }

    @Override
    public int realmGet$bombCount() {
        return bombCount;
    }

    @Override
    public void realmSet$bombCount(int value) {
        bombCount = value;
    }
}
