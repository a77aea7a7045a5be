/*
 * Bean holding two counts, newly added bombs and newly added experience, exposed through getters,
 * setters and a toString.
 */
package com.norbelor.game.data.entity;

import com.norbelor.game.data.BaseModel;

/**
 * 刚刚新增的红包数/经验数
 *
 */
public class IncreasedBombsAndXpModel extends BaseModel {

    private int bombNew;
    private int xpNew;

    public int getBombNew() {
        return bombNew;
    }

    public int getXpNew() {
        return xpNew;
    }

    public void setBombNew(int bombNew) {
        this.bombNew = bombNew;
    }

    public void setXpNew(int xpNew) {
        this.xpNew = xpNew;
    }

    /**
     * Example: bombNew 2 and xpNew 15 print as IncreasedBombsAndXpModel{bombNew=2, xpNew=15}.
     */
    @Override
    public String toString() {
        return "IncreasedBombsAndXpModel{" +
                "bombNew=" + bombNew +
                ", xpNew=" + xpNew +
                '}';
    }
}
