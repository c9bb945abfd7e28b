// Stand-in for DBFlow's QueryBuilder: only the name quoting the generated adapters call.
package com.raizlabs.android.dbflow.sql;

public class QueryBuilder {
    // "hour" and "`hour`" both give "`hour`", so a keyword such as desc is safe as a name.
    public static String quoteIfNeeded(String name) {
        if (name.startsWith("`") && name.endsWith("`")) {
            return name;
        }
        return "`" + name + "`";
    }
}
