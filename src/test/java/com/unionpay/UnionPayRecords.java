package com.unionpay;

/** Test-only view of what the UnionPay stand-in was handed. */
public class UnionPayRecords {
    public static String lastTn() {
        return UPPayAssistEx.lastTn;
    }
}
