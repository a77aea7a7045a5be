package com.norbelor.game.data.entity;

import com.norbelor.game.data.BaseModel;

/**
 * 浏览币提现和购买记录
 *
 */
public class TransactionModel extends BaseModel{
    /**
     * 账单交易号
     */
    public String tid;

    /**
     * 交易用户id
     */
    public String uid;

    /**
     * 用户余额
     */
    public double balance = 0;

    /**
     * 用户提现后余额
     */
    public double userbalance = 0;

    /**
     * 账单类型
     */
    public short type = -1 ;

    /**
     * 交易时间
     */
    private long datetime;

    /**
     * 交易获取浏览币
     */
    public long amount ;

    /**
     * 交易状态
     */
    public long progress = 0 ;

    /**
     * 交易价格
     */
    public double price ;
}
