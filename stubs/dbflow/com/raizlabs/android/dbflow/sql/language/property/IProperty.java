// Stand-in for DBFlow's IProperty: a column of a generated *_Table adapter.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.NameAlias;

public interface IProperty {
    NameAlias getNameAlias();
}
