/*
 * Contract for a bus that registers and unregisters handlers and delivers dispatched events to
 * them.
 */
package com.belvotia.event.mannger.impl;

import com.belvotia.event.Event;
import com.belvotia.event.handler.EventHandler;

/** 事件管理：分发事件，注册与注销事件处理器 */
public interface EventManager {

    <T extends Event> void dispatchEvent(T event);

    void registerEventHandler(EventHandler eventHandler);

    void unRegisterEventHandler(EventHandler eventHandler);
}
