/*
 * Upgrades an existing ClockInfo table by adding eight columns: step as INTEGER, and classId,
 * item_a to item_e and barcode as TEXT.
 */
package com.prilevik.mondaycheck.mondaycheck.dao;

import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

public class ClockInfo_Migration_3 extends AlterTableMigration<ClockInfo> {

    public ClockInfo_Migration_3(Class<ClockInfo> table) {
        super(table);
    }

    @Override
    public void onPreMigrate() {
        // Names are read from the ClockInfo_Table properties so they match the names the model
        // mapping uses; each call only queues an ADD COLUMN that the migration runs later.
        addColumn(SQLiteType.TEXT, ClockInfo_Table.classId.getNameAlias().name());
        addColumn(SQLiteType.INTEGER, ClockInfo_Table.step.getNameAlias().name());
        addColumn(SQLiteType.TEXT, ClockInfo_Table.item_a.getNameAlias().name());
        addColumn(SQLiteType.TEXT, ClockInfo_Table.item_b.getNameAlias().name());
        addColumn(SQLiteType.TEXT, ClockInfo_Table.item_c.getNameAlias().name());
        addColumn(SQLiteType.TEXT, ClockInfo_Table.item_d.getNameAlias().name());
        addColumn(SQLiteType.TEXT, ClockInfo_Table.item_e.getNameAlias().name());
        addColumn(SQLiteType.TEXT, ClockInfo_Table.barcode.getNameAlias().name());
    }

}
