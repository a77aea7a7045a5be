/*
 * Container pairing two groups of integer values, one for bombs and one for experience, each held
 * in its own nested bean and reached through plain getters and setters. The bomb group has a
 * register value and four p-suffixed values. The experience group has register, upload, sentBomb,
 * receiveBomb and p0m values. Neither nested bean is Serializable, so Java serialization of the
 * outer model works only while both are null.
 */
package com.norbelor.game.data.entity;

import com.norbelor.game.data.BaseModel;

/**
 * 等级/红包信息
 *
 */
public class BombsAndExperienceRulesModel extends BaseModel {

    private BombBean bomb;
    private XpBean xp;

    public BombBean getBomb() {
        return bomb;
    }

    public XpBean getXp() {
        return xp;
    }

    public void setBomb(BombBean bomb) {
        this.bomb = bomb;
    }

    public void setXp(XpBean xp) {
        this.xp = xp;
    }

    /**
     * String concatenation calls each bean's toString, and a null bean prints as null. XpBean has
     * no toString of its own, so it prints in the default class-name-and-hash form.
     */
    @Override
    public String toString() {
        return "BombsAndExperienceRulesModel{" +
                "bomb=" + bomb +
                ", xp=" + xp +
                '}';
    }

    public static class BombBean {
        /**
         * Example: register 5 with all other values 0 gives BombBean{register=5, p60m=0, p30m=0,
         * p10m=0, p0m=0}.
         */
        @Override
        public String toString() {
            return "BombBean{" +
                    "register=" + register +
                    ", p60m=" + p60m +
                    ", p30m=" + p30m +
                    ", p10m=" + p10m +
                    ", p0m=" + p0m +
                    '}';
        }

        private int register;
        private int p60m;
        private int p30m;
        private int p10m;
        private int p0m;

        public int getRegister() {
            return register;
        }

        public int getP60m() {
            return p60m;
        }

        public int getP30m() {
            return p30m;
        }

        public int getP10m() {
            return p10m;
        }

        public int getP0m() {
            return p0m;
        }

        public void setRegister(int register) {
            this.register = register;
        }

        public void setP60m(int p60m) {
            this.p60m = p60m;
        }

        public void setP30m(int p30m) {
            this.p30m = p30m;
        }

        public void setP10m(int p10m) {
            this.p10m = p10m;
        }

        public void setP0m(int p0m) {
            this.p0m = p0m;
        }
    }

    public static class XpBean {

        /**
         * All fields default to 0, so a value that was never set reads as zero rather than
         * failing.
         */
        private int register;
        private int upload;
        private int sentBomb;
        private int receiveBomb;
        private int p0m;

        public int getRegister() {
            return register;
        }

        public int getUpload() {
            return upload;
        }

        public int getSentBomb() {
            return sentBomb;
        }

        public int getReceiveBomb() {
            return receiveBomb;
        }

        public int getP0m() {
            return p0m;
        }

        public void setRegister(int register) {
            this.register = register;
        }

        public void setUpload(int upload) {
            this.upload = upload;
        }

        public void setSentBomb(int sentBomb) {
            this.sentBomb = sentBomb;
        }

        public void setReceiveBomb(int receiveBomb) {
            this.receiveBomb = receiveBomb;
        }

        public void setP0m(int p0m) {
            this.p0m = p0m;
        }
    }
}
