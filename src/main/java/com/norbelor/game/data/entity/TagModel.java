/*
 * Realm-stored tag with an int id, a title and a video count. Its equality and hash depend on the
 * id alone.
 */
package com.norbelor.game.data.entity;

import io.realm.RealmObject;
import io.realm.TagModelRealmProxyInterface;

/**
 * 视频标签
 *
 */
public class TagModel extends RealmObject implements TagModelRealmProxyInterface {

    /**
     * 标签ID
     */
    public int id;

    public int videoCount;


    /**
     * 标签名
     */
    public String title;

    /**
     * Two tags with the same id are equal even if title or videoCount differ, so a hash set keeps
     * only one of them. Any argument that is not a TagModel, including null, falls through to the
     * superclass comparison.
     */
    @Override
    public boolean equals(Object o) {
        if(o instanceof TagModel) {
            TagModel tag = (TagModel)o;
            return this.realmGet$id() == tag.realmGet$id();
        }
        return super.equals(o);
    }

    /** Follows equals: equal tags share their id. */
    @Override
    public int hashCode() {
        return realmGet$id();
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public int realmGet$videoCount() {
        return videoCount;
    }

    @Override
    public void realmSet$id(int value) {
        id = value;
    }

    @Override
    public void realmSet$title(String value) {
        title = value;
    }

    @Override
    public void realmSet$videoCount(int value) {
        videoCount = value;
    }
}
