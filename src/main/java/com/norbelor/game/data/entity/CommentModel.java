/*
 * A read-only video comment: its author, its text and its creation time in milliseconds, each with
 * a getter.
 */
package com.norbelor.game.data.entity;

import com.norbelor.game.data.BaseModel;

/**
 * 视频评论
 *
 */
public class CommentModel extends BaseModel {

    private UserModel user;//评论者
    private String content;//评论内容
    private long createDate;//评论时间(ms)

    public UserModel getUser() {
        return user;
    }

    public String getContent() {
        return content;
    }

    public long getCreateDate() {
        return createDate;
    }
}
