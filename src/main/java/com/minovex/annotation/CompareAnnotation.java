/*
 * Runtime-retained annotation for fields, parameters and methods, so reflection can read it;
 * sortFlag is 0 unless given.
 */
package com.minovex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用来描述比较字段是哪个
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD })
public @interface CompareAnnotation {
	int sortFlag() default 0;
}
