/*
 * Marks a field to receive the view with id(); click() also registers the activity as its click
 * listener, in Injector.injectView only.
 */
package com.gartelor.injector;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * View注入注解
 * 
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInjector {
    int id() default -1;

    /**
     * 注入后直接添加OnClickListener,注意当且仅当类实现了OnClickListener的接口,才成立
     * 
     * @return
     */
    boolean click() default false;
}
