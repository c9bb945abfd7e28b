// Stand-in for DBFlow's @PrimaryKey: marks the key field. The generated adapters hold the mapping.
package com.raizlabs.android.dbflow.annotation;

public @interface PrimaryKey {
    boolean autoincrement() default false;
}
