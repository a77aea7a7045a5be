package com.norbelor.game.data.entity;

import com.norbelor.game.data.BaseModel;

/**
 * 系统消息中心
 *
 */
public class MessageModel extends BaseModel{
}
