package com.norbelor.game.data;

import java.io.Serializable;

/**
 * 列表数据来源者
 *
 */

public enum DataFromEnum {
    //热门
    HOT(10),
    //新申请
    NEW(100),
    //个人主页
    PERSONAL(1000),
    //相关视频
    RELATED(1),
    //推送视频
    PUSH(0);
    /**
     * Public and mutable, so a write here changes the value for every user of that constant.
     */
    public int value;
    DataFromEnum(int value){
        this.value = value;
    }

    /**
     * Only serializable if the object held in arg is itself serializable; writing one with
     * anything else throws at runtime.
     */
    public static class VideoRelative implements Serializable{
        public DataFromEnum source;
        public Object arg;
        public VideoRelative(DataFromEnum source) {
            this.source = source;
        }
        public VideoRelative(DataFromEnum source, Object arg) {
            this.source = source;
            this.arg = arg;
        }
    }
}
