/*
 * Names a layout resource id; the default -1 means none is given.
 */
package com.gartelor.injector;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 布局注入注解
 * 
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface LayoutInjector {
    int id() default -1;
}
