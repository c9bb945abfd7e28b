/*
 * Checks that each SettingController download replaces the local copies instead of adding to them.
 * The test stores one leftover row in each of four tables and runs the four downloads one after
 * another through await. It then reads each table back with DBFlow and expects only the server's
 * rows.
 */
package com.prilevik.mondaycheck.mondaycheck.controllers;

import com.prilevik.mondaycheck.mondaycheck.ServerTestBase;
import com.prilevik.mondaycheck.mondaycheck.common.OperateResult;
import com.prilevik.mondaycheck.mondaycheck.dao.AppSetting;
import com.prilevik.mondaycheck.mondaycheck.dao.BeaconInfo;
import com.prilevik.mondaycheck.mondaycheck.dao.ShiftTable;
import com.prilevik.mondaycheck.mondaycheck.dao.SysParameter;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SettingControllerTest extends ServerTestBase {

    @Test
    public void downloadsReplaceSettingsBeaconsShiftsAndParameters() {
        signIn("ACME", "alice@acme.example", "alice123");
        AppSetting appSettingOld = new AppSetting();
        // Id 99 differs from the server's ids, so a leftover row would show up as an extra entry.
        appSettingOld.idSql = 99;
        appSettingOld.save();
        BeaconInfo beaconOld = new BeaconInfo();
        beaconOld.idSql = 99;
        beaconOld.save();
        ShiftTable shiftOld = new ShiftTable();
        // This date lies well outside the downloaded window, so it can only survive if old rows
        // are kept.
        shiftOld.date = "2000/01/01";
        shiftOld.save();
        SysParameter parameterOld = new SysParameter();
        parameterOld.catalog = "OLD";
        parameterOld.save();

        // Each download is awaited before the next one starts.
        assertEquals(OperateResult.CODE_SUCCESS, await(listener -> new SettingController().downloadSetting(_app, listener)).getCode());
        assertEquals(OperateResult.CODE_SUCCESS, await(listener -> new SettingController().downloadBeacon(_app, listener)).getCode());
        assertEquals(OperateResult.CODE_SUCCESS, await(listener -> new SettingController().downloadtShiftTable(_app, listener)).getCode());
        assertEquals(OperateResult.CODE_SUCCESS, await(listener -> new SettingController().downloadtSysParameter(_app, listener)).getCode());

        List<AppSetting> listSetting = SQLite.select().from(AppSetting.class).queryList();
        // Exactly one row shows that the old row with id 99 was removed.
        assertEquals(1, listSetting.size());
        assertEquals(7, listSetting.get(0).idSql);
        // the company's own value over the common one
        assertEquals(10, listSetting.get(0).lateInTimeout);
        assertEquals("1.400.2001.101", listSetting.get(0).serverVersion);
        List<BeaconInfo> listBeacon = SQLite.select().from(BeaconInfo.class).queryList();
        // As with settings, only the server's beacon with id 5 remains.
        assertEquals(1, listBeacon.size());
        assertEquals(5, listBeacon.get(0).idSql);
        assertEquals("E2C56DB5-DFFB-48D2-B060-D0F5A71096E0", listBeacon.get(0).uuid);
        List<ShiftTable> listShift = SQLite.select().from(ShiftTable.class).queryList();
        // the window runs over a month, so it holds weekdays
        assertFalse(listShift.isEmpty());
        for (ShiftTable shift : listShift) {
            // Every shift row in the window carries the same 09:00 to 18:00 hours.
            assertEquals("09:00-18:00", shift.expected_in + "-" + shift.expected_out);
        }
        List<SysParameter> listParameter = SQLite.select().from(SysParameter.class).queryList();
        // Only the server's eight parameters remain, and the loop confirms the OLD row is among
        // none of them.
        assertEquals(8, listParameter.size());
        for (SysParameter parameter : listParameter) {
            assertFalse(parameter.catalog.equals("OLD"));
        }
    }
}
