/*
 * Runtime-retained annotation for fields, parameters and methods, readable through reflection; id
 * is -1 when not given.
 */
package com.minovex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 对Class类中的字段依赖注入引用
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD })
public @interface InjectResource {
	int id() default -1;
}
