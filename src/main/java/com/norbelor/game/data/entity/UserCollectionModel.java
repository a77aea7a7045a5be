/*
 * Public-field record linking a user id to one collected object id, with a type code and a
 * creation time.
 */
package com.norbelor.game.data.entity;

import com.norbelor.game.data.BaseModel;

/**
 * 收藏的红包和视频列表
 *
 */
public class UserCollectionModel extends BaseModel {
    public int userId;
    public int Type;    //1为收藏的视频，2为收到的红包，3为发给好友的红包
    public int objId;   //视频id或者红包id
    public long createDate;
}
