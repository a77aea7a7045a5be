/*
 * Groups numeric codes as constants in nested interfaces: account status, transaction kind and
 * collection type. In Transaction, AWARD_WIN is a long while WITHDRAW and OTHER are short, so
 * comparisons mix the two types.
 */
package com.norbelor.game.data.support;

public interface Constants {

    public interface AccountStatus {
    	public static final long Nomal = 1;//正常
    	public static final long Delete = 2;//已删除
    }

    public interface Transaction {
        public static final long AWARD_WIN = 1;//赢得奖励
        public static final short WITHDRAW = 2;//提现
        public static final short OTHER = 0;//其他
    }
    
    
    public interface CollectionType {
    	public static final long Video = 1;//收藏视频
    	public static final long Challenge = 2;//收藏挑战
    }
}
