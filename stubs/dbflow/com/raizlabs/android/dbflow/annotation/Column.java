// Stand-in for DBFlow's @Column: marks a field stored as a column. The generated *_Table adapters
// hold the mapping, so nothing reads it at run time.
package com.raizlabs.android.dbflow.annotation;

public @interface Column {
}
