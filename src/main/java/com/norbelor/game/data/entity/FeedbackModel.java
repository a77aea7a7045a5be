/*
 * Feedback record: content, email and the device-details field extral can be both set and read.
 * Title and phone have only getters.
 */
package com.norbelor.game.data.entity;

import com.norbelor.game.data.BaseModel;

/**
 * 用户反馈
 *
 */
public class FeedbackModel extends BaseModel {

    private String title;
    private String content;
    private String email;
    private String phone;
    private String extral;//设备信息

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public String getExtral() {
        return extral;
    }

    public void setExtral(String extral) {
        this.extral = extral;
    }
}
