/*
 * Carries one list, ignore, read through getIgnore, with no setter.
 */
package com.belvotia.bean;

import java.util.List;

/**
 * 用户已选择不再显示的弹窗类型
 */
public class AdWindowHistoryData {
    private List<Integer> ignore;

    public List<Integer> getIgnore() {
        return ignore;
    }
}
