/*
 * Bean for an in-app message: a display part with alert and type text, an extra part with a type
 * and value pair, an actions part with no fields, and an expiry string. Getters and setters only
 * store and return references.
 */
package com.norbelor.game.data.entity;

import com.norbelor.game.data.BaseModel;

public class AirshipInAppMessageModel extends BaseModel {


    private ActionsBean actions;
    private DisplayBean display;
    /**
     * Kept as raw text; nothing here validates or parses it.
     */
    private String expiry;
    private ExtraBean extra;

    public ActionsBean getActions() {
        return actions;
    }

    public DisplayBean getDisplay() {
        return display;
    }

    public String getExpiry() {
        return expiry;
    }

    public ExtraBean getExtra() {
        return extra;
    }

    public void setActions(ActionsBean actionsBean) {
        this.actions = actionsBean;
    }

    public void setDisplay(DisplayBean displayBean) {
        this.display = displayBean;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public void setExtra(ExtraBean extraBean) {
        this.extra = extraBean;
    }



    /**
     * The nested beans do not implement Serializable. Java serialization of the outer model
     * therefore succeeds only while actions, display and extra are all null.
     */
    public static class ActionsBean {}



    public static class DisplayBean {


        private String alert;
        private String type;

        public String getAlert() {
            return alert;
        }

        public String getType() {
            return type;
        }

        public void setAlert(String alert) {
            this.alert = alert;
        }

        public void setType(String type) {
            this.type = type;
        }

    }

    public static class ExtraBean {


        private String type;
        private String value;

        public String getType() {
            return type;
        }

        public String getValue() {
            return value;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setValue(String value) {
            this.value = value;
        }

    }
}
