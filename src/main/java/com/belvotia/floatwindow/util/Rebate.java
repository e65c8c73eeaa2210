/*
 * One discount tier; both bounds are inclusive.
 */
package com.belvotia.floatwindow.util;

/**
 * 充值折扣档位：金额在[min,max]内享受rebate（以百分之几十计，如95为九五折）
 */
public class Rebate {
    public int min;
    public int max;
    public int rebate;

    /** 金额落在本档时返回折扣，否则返回-1 */
    public int getRebate(int money) {
        // With min 100 and max 500, both 100 and 500 match, while 99 and 501 give -1.
        return money >= min && money <= max ? rebate : -1;
    }
}
