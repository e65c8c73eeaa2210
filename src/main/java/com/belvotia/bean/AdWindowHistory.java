/*
 * Holds one AdWindowHistoryData in the field data, with a getter and setter.
 */
package com.belvotia.bean;

public class AdWindowHistory {
    private AdWindowHistoryData data;

    public AdWindowHistoryData getData() {
        return data;
    }

    public void setData(AdWindowHistoryData data) {
        this.data = data;
    }
}
