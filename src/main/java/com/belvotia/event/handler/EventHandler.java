package com.belvotia.event.handler;

/* 事件处理接口 */
public interface EventHandler {
}
