/*
 * Public-field holder for a key, a type and a token, returned together.
 */
package com.norbelor.game.data.entity;

import com.norbelor.game.data.BaseModel;

/**
 * 托管文件需要的服务器相关数据
 *
 */
public class FileTokenModel extends BaseModel {
    public String key;//任务名称
    public String type;//凭证权限
    public String token;//令牌
}
