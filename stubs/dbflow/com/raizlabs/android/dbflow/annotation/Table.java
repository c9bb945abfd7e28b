// Stand-in for DBFlow's @Table: names the database a model is stored in. The generated database
// class registers the tables, so nothing reads it at run time.
package com.raizlabs.android.dbflow.annotation;

public @interface Table {
    Class<?> database();

    String name() default "";
}
