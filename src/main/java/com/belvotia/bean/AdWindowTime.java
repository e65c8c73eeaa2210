/*
 * Wraps a list of AdWindowTimeItem in the field data; toString prints the list's own string, or
 * "null" when it was never set.
 */
package com.belvotia.bean;

import java.util.List;

//定义一个类来解析接收回来的数据--time
public class AdWindowTime {
    private List<AdWindowTimeItem> data;

    public List<AdWindowTimeItem> getData() {
        return data;
    }

    public void setData(List<AdWindowTimeItem> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "AdWindowTime{" +
                "data=" + data +
                '}';
    }
}
