/*
 * Runnable holding one order's recheck data. MsgManager waits getDelay milliseconds, then run
 * passes orderid, key, the MsgKey index and count to Operate.payfinishagain.
 */
package com.belvotia.bean;

import com.belvotia.util.Operate;

/**
 * 订单处理中时的定时复查：到时调用Operate.payfinishagain
 */
public class MsgTask implements Runnable {
    private final int delay;
    private final MsgKey msgKey;
    private final String key;
    private final String orderid;
    private final int count;

    public MsgTask(int delay, MsgKey msgKey, String key, String orderid, int count) {
        this.delay = delay;
        this.msgKey = msgKey;
        this.key = key;
        this.orderid = orderid;
        this.count = count;
    }

    public int getDelay() {
        return delay;
    }

    @Override
    public void run() {
        Operate.payfinishagain(orderid, key, msgKey.getIndex(), count);
    }
}
