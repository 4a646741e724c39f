/*
 * Stand-in for ActiveAndroid's com.activeandroid.annotation.Column (ActiveAndroid is served by no
 * registry here). Written from the app's callers; part of the small SQLite store in
 * com.activeandroid of the project's stubs.
 */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a Model class as a table column. Without a name the column is named like the
 * field.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String name() default "";
}
