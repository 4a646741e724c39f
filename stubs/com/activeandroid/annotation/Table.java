/*
 * Stand-in for ActiveAndroid's com.activeandroid.annotation.Table (ActiveAndroid is served by no
 * registry here). Written from the app's callers; part of the small SQLite store in
 * com.activeandroid of the project's stubs.
 */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the database table of a Model class. Without it the table is named like the class
 * (its simple name).
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    String name();
}
