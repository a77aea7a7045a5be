/*
 * Checked exception that carries an integer code next to the standard message. Callers construct
 * it with one of the constants declared here and read code back to decide how to react.
 */
package com.norbelor.game.data;

import android.content.Context;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 自定义异常
 */
public class GameVideoException extends Exception {
    /**
     * Public and mutable. Both constructors overwrite the OK default, so it holds whatever code
     * the creator passed.
     */
    public int code = OK;
    /**
     * All constants in this class have distinct values, so a code identifies exactly one constant.
     */
    public static final int OK = 200;
    public static final int CANCEL = 1002;
    public static final int EMPTY = 1003;
    public static final int ERROR = 1004;
    public static final int JSON_FROMAT_ERROR = -400;
    public static final int VIDEO_ERROR = 800;            //视频App异常
    public static final int USER_ACCOUNT_DELETE = 600;      //用户注销的账号
    public static final int USER_NEED_LOGIN = 400;          //需要重新获取
    public static final int AWARD_ALREADY_REWARD = 2000;//该集奖励已领取
    public static final int PURCHASE_BALANCE_NOT_SUFFICIENT = 702;          //浏览币余额不足
    public static final int PURCHASE_ALREADY_BOUGHT = 703;          //已题过现金，无需额外购买
    public static final int PURCHASE_FAILED = 704;
    public static final int PURCHASE_PRODUCTION_ERROR = 705;          //价格有误

    public static final int USER_ACCOUNT_DELETE_FAILED_MONEY = 601;      //注销账号有未完成的交易
    public static final int USER_ACCOUNT_NOT_EXIT = 602;
    public static final int TIME_INIT_FAILED = 1001;

    //红包
    public static final int CODE_OUT_OF_MONEY = 1200;
    public static final int CODE_OUT_OF_BOMB = 1201;
    public static final int CODE_OUT_OF_DATE = 1202;

    /**
     * The negative codes here run from -1 to -11 with -5 unused, plus -24 and -25.
     */
    public static final int WRITE_CANCELED = -25;
    public static final int DATA_STALE = -1;
    public static final int OPERATION_FAILED = -2;
    public static final int PERMISSION_DENIED = -3;
    public static final int DISCONNECTED = -4;
    public static final int NETWORK_ERROR = -24;
    public static final int EXPIRED_TOKEN = -6;
    public static final int INVALID_TOKEN = -7;
    public static final int MAX_RETRIES = -8;
    public static final int OVERRIDDEN_BY_SET = -9;
    public static final int UNAVAILABLE = -10;
    public static final int USER_CODE_EXCEPTION = -11;
    public static final int TIME_OUT = 1000;
    public static final int UNKNOWN_ERROR = -999;


    /**
     * SOURCE retention means the compiler discards this marker, so it has no runtime effect. It
     * only labels the int parameters that expect one of these codes.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Code {

    }

    public GameVideoException(@Code int code) {
        super();
        this.code = code;
    }

    /**
     * detailMessage becomes Exception's message, readable through getMessage. The one-argument
     * constructor calls super() and leaves that message null.
     */
    public GameVideoException(@Code int code, String detailMessage) {
        super(detailMessage);
        this.code = code;
    }

    public static String transformMessageFromCode(Context context, int code) {
        return null;
    }
}
