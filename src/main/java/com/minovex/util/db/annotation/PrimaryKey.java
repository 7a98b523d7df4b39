/*
 * Runtime-visible marker for a field or method, with an optional name, default value and
 * auto-increment flag.
 */
package com.minovex.util.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface PrimaryKey {
    String name() default "";

    String defaultValue() default "";

    boolean autoIncrement() default false;
}
