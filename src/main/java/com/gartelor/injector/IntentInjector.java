/*
 * Marks a field to receive the Intent extra stored under key(); runtime retention lets Injector
 * read it by reflection.
 */
package com.gartelor.injector;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Intent注入注解
 * 
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface IntentInjector {

    String key() default "";
}
