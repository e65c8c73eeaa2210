package com.belvotia.event.handler;

/** 用于处理一次性任务事件 */
public interface OnceEventHandler extends EventHandler {
}
