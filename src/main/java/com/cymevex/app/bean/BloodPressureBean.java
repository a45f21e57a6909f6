/*
 * Serializable holder for one blood pressure reading tied to a device UUID: a title time, a
 * content time, and the high, low and heart values, all kept as strings. Each field has a plain
 * getter and setter with no checks, so any value, including null, is stored as given. Parsing to
 * numbers is left to whoever reads it.
 */
package com.cymevex.app.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization computes one from the class's structure.
 */
public class BloodPressureBean implements Serializable{

    private String mTitleTime;
    private String mDeviceUuid;
    private String mContentTime;
    private String mContentHigh;
    private String mContentlow;
    private String mContentheart;

    public String getmDeviceUuid() {
        return mDeviceUuid;
    }

    public void setmDeviceUuid(String mDeviceUuid) {
        this.mDeviceUuid = mDeviceUuid;
    }

    public String getmTitleTime() {
        return mTitleTime;
    }

    public void setmTitleTime(String mTitle) {
        this.mTitleTime = mTitle;
    }

    public String getmContentTime() {
        return mContentTime;
    }

    public void setmContentTime(String mContentTime) {
        this.mContentTime = mContentTime;
    }

    public String getmContentHigh() {
        return mContentHigh;
    }

    public void setmContentHigh(String mContentHigh) {
        this.mContentHigh = mContentHigh;
    }

    public String getmContentlow() {
        return mContentlow;
    }

    public void setmContentlow(String mContentlow) {
        this.mContentlow = mContentlow;
    }

    public String getmContentheart() {
        return mContentheart;
    }

    public void setmContentheart(String mContentheart) {
        this.mContentheart = mContentheart;
    }

}
