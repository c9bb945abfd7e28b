// Stand-in for DBFlow's @Migration: marks a migration class. The generated database class puts
// each migration in its migrationMap, so nothing reads it at run time.
package com.raizlabs.android.dbflow.annotation;

public @interface Migration {
    int version();

    Class<?> database();
}
