/*
 * Describes the MondayCheckDB database to the DBFlow library: its name, schema version 7, which
 * model classes belong to it and which migrations upgrade it. The constructor runs once when
 * DBFlow's DatabaseHolder builds this definition. It registers every table class with the holder
 * so that lookups by class reach this database, then fills the inherited migrationMap, models,
 * modelTableNames and modelAdapters collections. DBFlow then opens the database with these
 * settings, and the schema helpers use the version and migrations to decide what to run on
 * upgrade. The flag methods switch off foreign keys, in-memory storage, backups and consistency
 * checks.
 */
package com.raizlabs.android.dbflow.config;

import com.prilevik.mondaycheck.mondaycheck.dao.AlarmInfo;
import com.prilevik.mondaycheck.mondaycheck.dao.AlarmInfo_Table;
import com.prilevik.mondaycheck.mondaycheck.dao.AppSetting;
import com.prilevik.mondaycheck.mondaycheck.dao.AppSetting_Migration_2;
import com.prilevik.mondaycheck.mondaycheck.dao.AppSetting_Table;
import com.prilevik.mondaycheck.mondaycheck.dao.BeaconInfo;
import com.prilevik.mondaycheck.mondaycheck.dao.BeaconInfo_Table;
import com.prilevik.mondaycheck.mondaycheck.dao.ClockInfo;
import com.prilevik.mondaycheck.mondaycheck.dao.ClockInfo_Migration_3;
import com.prilevik.mondaycheck.mondaycheck.dao.ClockInfo_Table;
import com.prilevik.mondaycheck.mondaycheck.dao.ClockPhoto;
import com.prilevik.mondaycheck.mondaycheck.dao.ClockPhoto_Table;
import com.prilevik.mondaycheck.mondaycheck.dao.ClockTip;
import com.prilevik.mondaycheck.mondaycheck.dao.ClockTip_Table;
import com.prilevik.mondaycheck.mondaycheck.dao.Company;
import com.prilevik.mondaycheck.mondaycheck.dao.Company_Table;
import com.prilevik.mondaycheck.mondaycheck.dao.MondayCheckDB;
import com.prilevik.mondaycheck.mondaycheck.dao.SchedulingInfo;
import com.prilevik.mondaycheck.mondaycheck.dao.SchedulingInfo_Table;
import com.prilevik.mondaycheck.mondaycheck.dao.ShiftTable;
import com.prilevik.mondaycheck.mondaycheck.dao.ShiftTable_Table;
import com.prilevik.mondaycheck.mondaycheck.dao.SysParameter;
import com.prilevik.mondaycheck.mondaycheck.dao.SysParameter_Table;
import com.prilevik.mondaycheck.mondaycheck.dao.User;
import com.prilevik.mondaycheck.mondaycheck.dao.User_Table;
import com.raizlabs.android.dbflow.sql.migration.Migration;

import java.util.ArrayList;
import java.util.List;

public final class MondayCheckDBMondayCheckDB_Database extends DatabaseDefinition {
    /**
     * Registers all eleven model classes; each one needs a holder entry, a models entry, a
     * table-name entry and an adapter, or queries on it will not resolve to this database.
     */
    public MondayCheckDBMondayCheckDB_Database(DatabaseHolder holder) {
        holder.putDatabaseForTable(SysParameter.class, this);
        holder.putDatabaseForTable(Company.class, this);
        holder.putDatabaseForTable(ClockPhoto.class, this);
        holder.putDatabaseForTable(AppSetting.class, this);
        holder.putDatabaseForTable(AlarmInfo.class, this);
        holder.putDatabaseForTable(ClockTip.class, this);
        holder.putDatabaseForTable(User.class, this);
        holder.putDatabaseForTable(ClockInfo.class, this);
        holder.putDatabaseForTable(SchedulingInfo.class, this);
        holder.putDatabaseForTable(ShiftTable.class, this);
        holder.putDatabaseForTable(BeaconInfo.class, this);
        // migrationMap is keyed by the database version a migration upgrades to, not by the number
        // in the migration class name. When an existing database moves from an older version to 7,
        // DBFlow runs the lists for each version above the old one in ascending order. Example:
        // upgrading from 5 runs the ClockInfo migration for 6, then the AppSetting migration for
        // 7; upgrading from 6 runs only the list for 7.
        List<Migration> migrations6 = new ArrayList<>();
        migrationMap.put(6, migrations6);
        migrations6.add(new ClockInfo_Migration_3(ClockInfo.class));
        List<Migration> migrations7 = new ArrayList<>();
        migrationMap.put(7, migrations7);
        migrations7.add(new AppSetting_Migration_2(AppSetting.class));
        // modelTableNames maps a SQL table name back to its class, and modelAdapters holds the
        // table class that converts rows to and from each model.
        models.add(SysParameter.class);
        modelTableNames.put("SysParameter", SysParameter.class);
        modelAdapters.put(SysParameter.class, new SysParameter_Table(holder, this));
        models.add(Company.class);
        modelTableNames.put("Company", Company.class);
        modelAdapters.put(Company.class, new Company_Table(holder, this));
        models.add(ClockPhoto.class);
        modelTableNames.put("ClockPhoto", ClockPhoto.class);
        modelAdapters.put(ClockPhoto.class, new ClockPhoto_Table(holder, this));
        models.add(AppSetting.class);
        modelTableNames.put("AppSetting", AppSetting.class);
        modelAdapters.put(AppSetting.class, new AppSetting_Table(holder, this));
        models.add(AlarmInfo.class);
        modelTableNames.put("AlarmInfo", AlarmInfo.class);
        modelAdapters.put(AlarmInfo.class, new AlarmInfo_Table(holder, this));
        models.add(ClockTip.class);
        modelTableNames.put("ClockTip", ClockTip.class);
        modelAdapters.put(ClockTip.class, new ClockTip_Table(holder, this));
        models.add(User.class);
        modelTableNames.put("User", User.class);
        modelAdapters.put(User.class, new User_Table(holder, this));
        models.add(ClockInfo.class);
        modelTableNames.put("ClockInfo", ClockInfo.class);
        modelAdapters.put(ClockInfo.class, new ClockInfo_Table(holder, this));
        models.add(SchedulingInfo.class);
        modelTableNames.put("SchedulingInfo", SchedulingInfo.class);
        modelAdapters.put(SchedulingInfo.class, new SchedulingInfo_Table(holder, this));
        models.add(ShiftTable.class);
        modelTableNames.put("ShiftTable", ShiftTable.class);
        modelAdapters.put(ShiftTable.class, new ShiftTable_Table(holder, this));
        models.add(BeaconInfo.class);
        modelTableNames.put("BeaconInfo", BeaconInfo.class);
        modelAdapters.put(BeaconInfo.class, new BeaconInfo_Table(holder, this));
    }

    /**
     * Links this definition to the MondayCheckDB class whose database settings it implements.
     */
    public final Class<?> getAssociatedDatabaseClassFile() {
        return MondayCheckDB.class;
    }

    /**
     * With this false, foreign-key enforcement is not switched on when the connection opens.
     */
    public final boolean isForeignKeysSupported() {
        return false;
    }

    public final boolean isInMemory() {
        return false;
    }

    /**
     * No backup copy of the database is kept.
     */
    public final boolean backupEnabled() {
        return false;
    }

    /**
     * No integrity check is run on open.
     */
    public final boolean areConsistencyChecksEnabled() {
        return false;
    }

    /**
     * Equals the highest key in migrationMap, so both migration lists can run; adding a migration
     * at a higher key also requires raising this value.
     */
    public final int getDatabaseVersion() {
        return 7;
    }

    /**
     * The name the database file is opened under; changing it makes the app open a different,
     * empty database.
     */
    public final String getDatabaseName() {
        return "MondayCheckDB";
    }
}
