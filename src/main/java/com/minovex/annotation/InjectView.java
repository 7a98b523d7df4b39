/*
 * Runtime-retained field annotation holding a view id, -1 by default, and five strings for click,
 * long-click, focus change, key and touch, each empty unless given.
 */
package com.minovex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 对Class类中的字段依赖注入View引用
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {

	int id() default -1;

	String click() default "";

	String longClick() default "";

	String focuschange() default "";

	String key() default "";

	String Touch() default "";
}
