/*
 * Checks the DBFlow database named MondayCheckDB. The tests cover three things: app start creates
 * the tables at the current version; save, update, delete and filtered, sorted queries reach
 * SQLite; and an older schema is upgraded. Three tests run with MyApp as the application. The last
 * test swaps in a plain Application, so it can write a version-5 file by hand before calling
 * FlowManager.init itself.
 */
package com.prilevik.mondaycheck.mondaycheck.dao;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prilevik.mondaycheck.mondaycheck.MyApp;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.OrderBy;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void appStartMakesEveryTable() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApp);
        // The file is opened read-only, outside DBFlow, so the check sees what is on disk.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                app.getDatabasePath("MondayCheckDB.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Set<String> setTable = new HashSet<>();
        // containsAll allows tables beyond the listed ones, such as the sqlite_sequence table that
        // AUTOINCREMENT creates.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        while (cursor.moveToNext()) {
            setTable.add(cursor.getString(0));
        }
        cursor.close();
        // The stored user_version must equal the current schema version.
        assertEquals(MondayCheckDB.VERSION, db.getVersion());
        db.close();
        assertTrue(setTable.containsAll(Arrays.asList("SysParameter", "Company", "ClockPhoto", "AppSetting",
                "AlarmInfo", "ClockTip", "User", "ClockInfo", "SchedulingInfo", "ShiftTable", "BeaconInfo")));
    }

    @Test
    public void clockIsSavedReadUpdatedAndDeleted() {
        ClockInfo clock = new ClockInfo();
        clock.userId = 101;
        clock.type = "WorkIn";
        clock.date = "2024/05/02";
        clock.time = "08:55:12";
        clock.desc = "late";
        clock.save();
        // save() fills in the autoincrement id.
        assertNotNull(clock.id);

        ClockInfo clockRead = SQLite.select().from(ClockInfo.class)
                .where(ClockInfo_Table.type.eq("WorkIn"))
                .and(ClockInfo_Table.date.eq("2024/05/02"))
                .and(ClockInfo_Table.userId.eq(101))
                .and(ClockInfo_Table.deleted.eq(false))
                .querySingle();
        assertEquals(clock.id, clockRead.id);
        assertEquals("late", clockRead.desc);

        clockRead.time = "09:00:00";
        clockRead.uploaded = true;
        // One change goes through ClockService and one through save(); the query below needs both
        // to have been kept.
        new ClockService().update(clockRead);
        // save() of a stored row updates it
        clockRead.desc = "train";
        clockRead.save();
        List<ClockInfo> listClock = SQLite.select().from(ClockInfo.class)
                .where(ClockInfo_Table.uploaded.eq(true)).queryList();
        assertEquals(1, listClock.size());
        assertEquals("09:00:00", listClock.get(0).time);
        assertEquals("train", listClock.get(0).desc);

        // The delete goes through the query language, by id, rather than through the model.
        SQLite.delete().from(ClockInfo.class).where(ClockInfo_Table.id.eq(clock.id)).execute();
        assertNull(SQLite.select().from(ClockInfo.class).where(ClockInfo_Table.id.eq(clock.id)).querySingle());
    }

    @Test
    public void queriesFilterSortAndServicesReplace() {
        // Saved out of order, so the ascending order checked below has to come from the query.
        for (String strDate : new String[]{"2024/05/03", "2024/05/01", "2024/05/02"}) {
            ShiftTable shift = new ShiftTable();
            shift.date = strDate;
            shift.save();
        }
        // The dates are compared as text, which orders yyyy/MM/dd strings by date; greaterThan
        // excludes 2024/05/01 and leaves two rows.
        List<ShiftTable> listShift = SQLite.select().from(ShiftTable.class)
                .where(ShiftTable_Table.date.greaterThan("2024/05/01"))
                .orderBy(OrderBy.fromProperty(ShiftTable_Table.date).ascending())
                .queryList();
        assertEquals(2, listShift.size());
        assertEquals("2024/05/02", listShift.get(0).date);
        assertEquals("2024/05/03", listShift.get(1).date);

        // CompanyService keeps only the company saved last
        for (int intIdSql : new int[]{7, 8}) {
            Company company = new Company();
            company.idSql = intIdSql;
            new CompanyService().save(company);
        }
        List<Company> listCompany = SQLite.select().from(Company.class).queryList();
        assertEquals(1, listCompany.size());
        assertEquals(8, listCompany.get(0).idSql);
    }

    @Test
    @Config(application = Application.class)
    public void olderDatabaseIsUpgradedByTheMigrations() {
        Application app = RuntimeEnvironment.getApplication();
        // Version 5: ClockInfo and AppSetting without the columns that migrations 6 and 7 add
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("MondayCheckDB.db"), null);
        db.execSQL("CREATE TABLE `ClockInfo`(`id` INTEGER PRIMARY KEY AUTOINCREMENT,`idSql` INTEGER,"
                + "`userId` INTEGER,`latitude` TEXT,`longtitude` TEXT,`beacon` TEXT,`type` TEXT,`desc` TEXT,"
                + "`date` TEXT,`time` TEXT,`uploaded` INTEGER,`deleted` INTEGER)");
        db.execSQL("CREATE TABLE `AppSetting`(`id` INTEGER PRIMARY KEY AUTOINCREMENT,`idSql` INTEGER,"
                + "`activated` TEXT,`alterableDayNum` INTEGER,`url` TEXT,`clockGPSMode` INTEGER,"
                + "`clockGPSTimeout` INTEGER,`clockBeaconMode` INTEGER,`clockBeaconTimeout` INTEGER,"
                + "`reclock` INTEGER,`checkinGPSMode` INTEGER,`checkinGPSTimeout` INTEGER,"
                + "`checkinBeaconMode` INTEGER,`checkinBeaconTimeout` INTEGER,`freeTrialDays` INTEGER,`grade` TEXT)");
        // A row from the old schema must survive the upgrade with its values.
        db.execSQL("INSERT INTO `ClockInfo`(`idSql`,`type`,`date`) VALUES (9001,'WorkIn','2024/05/02')");
        // Version 5, lower than the current one, makes FlowManager.init upgrade the file instead
        // of creating it.
        db.setVersion(5);
        db.close();

        FlowManager.init(app);

        ClockInfo clock = SQLite.select().from(ClockInfo.class).where(ClockInfo_Table.idSql.eq(9001)).querySingle();
        assertEquals("WorkIn", clock.type);
        // Writing and querying step and barcode only works if the upgrade added those columns.
        clock.step = 2;
        clock.barcode = "QR-1";
        clock.update();
        assertEquals("QR-1", SQLite.select().from(ClockInfo.class)
                .where(ClockInfo_Table.step.eq(2)).querySingle().barcode);

        AppSetting appSetting = new AppSetting();
        appSetting.serverVersion = "2.0";
        // Saving these fields likewise needs the upgraded AppSetting columns.
        appSetting.enableGPSPhoto = 1;
        appSetting.save();
        assertEquals("2.0", SQLite.select().from(AppSetting.class).querySingle().serverVersion);
        // a table the old version lacked is made
        assertTrue(SQLite.select().from(AlarmInfo.class).queryList().isEmpty());
    }
}
