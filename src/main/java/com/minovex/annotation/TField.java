/*
 * Runtime-retained annotation for methods and fields carrying a name and a defaultValue, both
 * empty strings unless given.
 */
package com.minovex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用来描述方法或者字段的别名和默认值
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.FIELD })
public @interface TField {
	String name() default "";

	String defaultValue() default "";
}
