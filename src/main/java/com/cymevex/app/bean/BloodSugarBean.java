/*
 * Serializable holder for one blood sugar record linked to a device UUID, with a title time, a
 * content time, a type and a value, all strings set and read through plain getters and setters
 * with no validation.
 */
package com.cymevex.app.bean;

import java.io.Serializable;

public class BloodSugarBean implements Serializable{

    private String mTitleTime;
    private String mDeviceUuid;
    private String mContentTime;
    /**
     * The type is free text stored beside the value; nothing here limits which strings it may
     * hold.
     */
    private String mContentType;
    private String mContentvalue;

    public String getmDeviceUuid() {
        return mDeviceUuid;
    }

    public void setmDeviceUuid(String mDeviceUuid) {
        this.mDeviceUuid = mDeviceUuid;
    }

    public String getmTitleTime() {
        return mTitleTime;
    }

    public void setmTitleTime(String mTitleTime) {
        this.mTitleTime = mTitleTime;
    }

    public String getmContentTime() {
        return mContentTime;
    }

    public void setmContentTime(String mContentTime) {
        this.mContentTime = mContentTime;
    }

    public String getmContentType() {
        return mContentType;
    }

    public void setmContentType(String mContentType) {
        this.mContentType = mContentType;
    }

    public String getmContentvalue() {
        return mContentvalue;
    }

    public void setmContentvalue(String mContentvalue) {
        this.mContentvalue = mContentvalue;
    }
}
