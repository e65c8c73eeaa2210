/*
 * Carries the result of a send attempt to bus handlers as an int code, SUCCESS or FAILED.
 */
package com.belvotia.event;

/** 数据发送状态 */
public final class EventToSendEvent implements Event {

    /** 数据发送成功 */
    public static final int SUCCESS = 0;
    /** 数据发送失败 */
    public static final int FAILED = 1;
    /** 发送结果 */
    private int result;

    public EventToSendEvent(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }

}
