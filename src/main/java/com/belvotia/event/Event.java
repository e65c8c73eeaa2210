package com.belvotia.event;

/**
 * 事件
 */

public interface Event {
}
