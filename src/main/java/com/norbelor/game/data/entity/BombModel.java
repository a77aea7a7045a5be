/*
 * Plain public-field record tying a bomb id to a video, a user and a creation time.
 */
package com.norbelor.game.data.entity;

import com.norbelor.game.data.BaseModel;

/**
 * 红包model
 *
 */
public class BombModel extends BaseModel{
    public int id;
    public int videoId;
    public int userId;
    public long createDate;
}
