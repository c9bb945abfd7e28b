/*
 * Runs when MondayCheckDB is upgraded from a version below 2, altering the existing AppSetting
 * table so that it gains the columns the model has. onPreMigrate queues one ADD COLUMN per field,
 * and DBFlow then runs those statements during the migration. Column names come from the
 * AppSetting_Table properties, so they follow the model's field names. Existing rows get NULL in
 * each added column.
 */
package com.prilevik.mondaycheck.mondaycheck.dao;

import com.raizlabs.android.dbflow.annotation.Migration;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

/**
 * Upgrades the AppSetting table of MondayCheckDB by adding columns only. Nothing is
 * dropped or retyped.
 */
@Migration(version = 2, database = MondayCheckDB.class)
public class AppSetting_Migration_2 extends AlterTableMigration<AppSetting> {
    /**
     * DBFlow passes in the AppSetting class whose table is altered.
     */
    public AppSetting_Migration_2(Class<AppSetting> table) {
        super(table);
    }

    /**
     * The SQLite types must match the model fields: TEXT for the two String fields and INTEGER for
     * the int fields. SQLite rejects adding a column that already exists, so this must only run
     * against tables that lack these eleven columns.
     */
    @Override
    public void onPreMigrate() {
        // 增加字段
        //serverVersion
        addColumn(SQLiteType.TEXT, AppSetting_Table.serverVersion.getNameAlias().name());
        //补卡
        addColumn(SQLiteType.INTEGER, AppSetting_Table.fillClock.getNameAlias().name());
        //是否开启加班申请
        addColumn(SQLiteType.INTEGER, AppSetting_Table.overtimeApply.getNameAlias().name());
        //是否开启外部链接
        addColumn(SQLiteType.INTEGER, AppSetting_Table.companyLinkActivated.getNameAlias().name());
        //图片地址，通过app中的使用文档
        addColumn(SQLiteType.TEXT, AppSetting_Table.companyLink.getNameAlias().name());

        //上班[0:00~]超时，迟到（填写分钟数）
        addColumn(SQLiteType.INTEGER, AppSetting_Table.lateInTimeout.getNameAlias().name());
        //迟到超时，旷工（填写分钟数）
        addColumn(SQLiteType.INTEGER, AppSetting_Table.lateTimeout.getNameAlias().name());
        //提前超时，提前（填写分钟数）
        addColumn(SQLiteType.INTEGER, AppSetting_Table.earlyTimeout.getNameAlias().name());
        //是否启用二维码
        addColumn(SQLiteType.INTEGER, AppSetting_Table.enableQRCode.getNameAlias().name());
        //是否启用定位样式
        addColumn(SQLiteType.INTEGER, AppSetting_Table.enableGPSOptions.getNameAlias().name());
        //是否启用地理位置拍照
        addColumn(SQLiteType.INTEGER, AppSetting_Table.enableGPSPhoto.getNameAlias().name());
    }
}
