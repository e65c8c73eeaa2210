/*
 * Keeps handlers in registration order and passes each event to every handler. For each handler,
 * reflection over its class and superclasses finds one-parameter methods whose @Handle value
 * equals the event's exact runtime class, and invokes them. A OnceEventHandler is removed once at
 * least one of its methods has run without throwing.
 */
package com.belvotia.event.mannger.impl;

import com.belvotia.event.Event;
import com.belvotia.event.Handle;
import com.belvotia.event.handler.EventHandler;
import com.belvotia.event.handler.OnceEventHandler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 事件管理实现：把事件交给已注册处理器中@Handle绑定该事件类型的方法（含父类中的私有方法），
 * 一次性处理器处理过事件后即被注销
 */
public class EventManagerImpl implements EventManager {
    /**
     * Copy-on-write lets dispatch remove handlers, or handlers register others, during the loop;
     * the loop sees the list as it was when it started.
     */
    private final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();

    @Override
    public <T extends Event> void dispatchEvent(T event) {
        for (EventHandler handler : handlers) {
            boolean handled = false;
            for (Method method : handleMethods(handler.getClass(), event.getClass())) {
                try {
                    method.setAccessible(true);
                    method.invoke(handler, event);
                    handled = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (handled && handler instanceof OnceEventHandler) {
                handlers.remove(handler);
            }
        }
    }

    private static List<Method> handleMethods(Class<?> clazz, Class<?> eventClass) {
        List<Method> methods = new ArrayList<Method>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                Handle handle = method.getAnnotation(Handle.class);
                // Exact class match: a method bound to a parent event type is not called for a
                // subclass event.
                if (handle != null && handle.value() == eventClass && method.getParameterTypes().length == 1) {
                    methods.add(method);
                }
            }
        }
        return methods;
    }

    @Override
    public void registerEventHandler(EventHandler eventHandler) {
        // Adding a handler that is already in the list by equals is ignored.
        if (!handlers.contains(eventHandler)) {
            handlers.add(eventHandler);
        }
    }

    @Override
    public void unRegisterEventHandler(EventHandler eventHandler) {
        handlers.remove(eventHandler);
    }
}
