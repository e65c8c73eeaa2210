/*
 * Parcelable holder of four strings, bindid, card_last, card_name and card_type, so the object can
 * be passed between Android components inside an Intent or Bundle.
 */
package com.belvotia.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 已绑定的银行卡
 */
public class Body implements Parcelable {
    private String bindid;
    private String card_last;
    private String card_name;
    private String card_type;

    public Body() {
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them; changing one order
     * without the other mixes the fields up.
     */
    protected Body(Parcel in) {
        bindid = in.readString();
        card_last = in.readString();
        card_name = in.readString();
        card_type = in.readString();
    }

    /**
     * Android looks up this public static CREATOR by name when it rebuilds a Body from a Parcel.
     */
    public static final Creator<Body> CREATOR = new Creator<Body>() {
        @Override
        public Body createFromParcel(Parcel in) {
            return new Body(in);
        }

        @Override
        public Body[] newArray(int size) {
            return new Body[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null fields are written as null strings and come back as null.
        dest.writeString(bindid);
        dest.writeString(card_last);
        dest.writeString(card_name);
        dest.writeString(card_type);
    }

    public String getBindid() {
        return bindid;
    }

    public void setBindid(String bindid) {
        this.bindid = bindid;
    }

    public String getCard_last() {
        return card_last;
    }

    public void setCard_last(String card_last) {
        this.card_last = card_last;
    }

    public String getCard_name() {
        return card_name;
    }

    public void setCard_name(String card_name) {
        this.card_name = card_name;
    }

    public String getCard_type() {
        return card_type;
    }

    public void setCard_type(String card_type) {
        this.card_type = card_type;
    }
}
