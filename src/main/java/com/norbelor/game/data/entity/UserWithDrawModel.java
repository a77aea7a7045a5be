/*
 * Bean for a withdrawal result: a transaction id, the user's balance, a transaction balance and an
 * int progress value. All four are private and reached through plain getters and setters.
 */
package com.norbelor.game.data.entity;

import com.norbelor.game.data.BaseModel;

/**
 * 提现时反回的数据
 *
 */
public class UserWithDrawModel extends BaseModel {

    private String tid;
    /**
     * Both amounts are doubles and are stored exactly as set, with no rounding.
     */
    private double userBalance;
    private double transactionBalance;
    private int progress;

    public String getTid() {
        return tid;
    }

    public double getUserBalance() {
        return userBalance;
    }

    public double getTransactionBalance() {
        return transactionBalance;
    }

    public int getProgress() {
        return progress;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setUserBalance(double userBalance) {
        this.userBalance = userBalance;
    }

    public void setTransactionBalance(double transactionBalance) {
        this.transactionBalance = transactionBalance;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
