/*
 * Key for scheduled tasks. Equality and hash use only index, so two keys with the same index
 * replace each other in MsgManager.
 */
package com.belvotia.bean;

/**
 * 定时查询任务的键
 */
public class MsgKey {
    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MsgKey && ((MsgKey) o).index == index;
    }

    @Override
    public int hashCode() {
        return index;
    }
}
