package com.prilevik.mondaycheck.mondaycheck.AlarmUtilsTest;

import com.prilevik.mondaycheck.mondaycheck.models.AlarmModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AlarmDBManagerTest {

    @Test
    public void alarmKeepsItsRepeatDays() {
        AlarmModel alarm = new AlarmModel();
        alarm.setName("Stand-up");
        alarm.setHour(9);
        alarm.setMinute(30);
        alarm.setEnable(true);
        alarm.setRepeating_day(0, true);
        alarm.setRepeating_day(1, true);
        alarm.setRepeating_day(4, true);
        AlarmDBManager alarmDBManager = new AlarmDBManager();
        long longId = alarmDBManager.createAlarm(alarm);

        AlarmModel alarmRead = alarmDBManager.getAlarm(longId);
        assertArrayEquals(new boolean[]{true, true, false, false, true, false, false}, alarmRead.getRepeating_days());
        assertEquals("Stand-up", alarmRead.getName());
        assertEquals(30, alarmRead.getMinute());

        // an edit rewrites the same row
        alarmRead.setRepeating_days(new boolean[]{false, false, true, false, false, false, true});
        alarmDBManager.update(alarmRead);
        assertEquals(1, alarmDBManager.getAlarms().size());
        assertArrayEquals(new boolean[]{false, false, true, false, false, false, true},
                alarmDBManager.getAlarm(longId).getRepeating_days());

        // with no alarm left the list is null, not empty
        alarmDBManager.deleteAlarm(longId);
        assertNull(alarmDBManager.getAlarms());
    }
}
