package com.belvotia.bean;

/**
 * Wrapper whose payload sits under the "data" field.
 */
public class AdWindowHistory {
    private AdWindowHistory2 data;

    public AdWindowHistory2 getData() {
        return data;
    }

    public void setData(AdWindowHistory2 data) {
        this.data = data;
    }
}
