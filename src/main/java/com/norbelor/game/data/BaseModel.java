/*
 * Serializable base class that gives every entity extending it the same fixed serialVersionUID.
 */
package com.norbelor.game.data;

import java.io.Serializable;

/**
 * 所有实体类的基类
 *
 */
public class BaseModel implements Serializable{
    private static final long serialVersionUID = 1L;
}
