/*
 * A model carrying one account id, which is only read here.
 */
package com.norbelor.game.data.entity;

import com.norbelor.game.data.BaseModel;

/**
 * 用户提现账号
 *
 */
public class AccountModel extends BaseModel {

    private String accountId;//提现邮箱

    public String getAccountId() {
        return accountId;
    }
}
