/*
 * Robolectric tests of alarm storage and scheduling. The first test stores one alarm through
 * AlarmDBManager, reads it back by the id createAlarm returns, rewrites its repeat days with
 * update and then removes it, checking the days at each step. The second test starts WorkManager
 * from scratch and waits until AlarmSetClock.setWorkerAlarm has led to an AlarmManager alarm at
 * the calendar's exact time.
 */
package com.prilevik.mondaycheck.mondaycheck.AlarmUtilsTest;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.prilevik.mondaycheck.mondaycheck.models.AlarmModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.Calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmDBManagerTest {

    @Test
    public void alarmKeepsItsRepeatDays() {
        AlarmModel alarm = new AlarmModel();
        alarm.setName("Stand-up");
        alarm.setHour(9);
        alarm.setMinute(30);
        alarm.setEnable(true);
        // Indices 0, 1 and 4 are Sunday, Monday and Thursday, the three true flags expected after
        // the read.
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
        // Still one alarm after the update, because update rewrote the row rather than adding a
        // new one.
        assertEquals(1, alarmDBManager.getAlarms().size());
        assertArrayEquals(new boolean[]{false, false, true, false, false, false, true},
                alarmDBManager.getAlarm(longId).getRepeating_days());

        // with no alarm left the list is null, not empty
        alarmDBManager.deleteAlarm(longId);
        assertNull(alarmDBManager.getAlarms());
    }

    @Test
    public void workerSetsTheAlarmForItsExactTime() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // this application's own WorkManager, as the app's start-up provider makes it, in the
        // app's process (Android names it after the package; Robolectric leaves it unnamed)
        context.getApplicationInfo().processName = context.getPackageName();
        // Drops, by reflection, any instance left by the platform or by an earlier test, since
        // WorkManager.initialize throws IllegalStateException when one already exists.
        WorkManagerImpl.setDelegate(null);
        Field field = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
        field.setAccessible(true);
        field.set(null, null);
        WorkManager.initialize(context, new Configuration.Builder().build());
        Calendar calendar = Calendar.getInstance();
        // One hour ahead, so the alarm is in the future.
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        AlarmSetClock.setWorkerAlarm(41, calendar, "Stand-up");
        ShadowAlarmManager shadowAlarmManager = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // The worker runs on WorkManager's background threads. Each round therefore runs the main
        // looper and sleeps 20 ms, for at most 1000 rounds, until an alarm shows up.
        for (int i = 0; i < 1000 && shadowAlarmManager.peekNextScheduledAlarm() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        ShadowAlarmManager.ScheduledAlarm alarm = shadowAlarmManager.peekNextScheduledAlarm();
        // The trigger time must equal the calendar's time to the millisecond, so the worker keeps
        // the exact time it was given.
        assertEquals(calendar.getTimeInMillis(), alarm.getTriggerAtMs());
        // an exact alarm: no window for the system to batch it in
        assertEquals(0, alarm.getWindowLengthMs());
    }
}
