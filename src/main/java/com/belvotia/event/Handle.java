/*
 * Binds a method to one Event type; runtime retention lets the binding be read through reflection
 * while running.
 */
package com.belvotia.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 事件处理注解
 * 用于处理总线事件
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Handle {
    Class<? extends Event> value();//绑定事件
}
