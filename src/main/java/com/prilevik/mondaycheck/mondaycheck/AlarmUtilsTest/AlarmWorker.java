/*
 * Runs a one-off background task that turns the alarm time, id and title from its input data into
 * an exact AlarmManager alarm that starts AlarmService. doWork reads the inputs, fails when no
 * time is present, and otherwise calls setAlarm. setAlarm builds the service Intent with
 * AlarmSetClock's extra keys and picks the AlarmManager call by Android version.
 */
package com.prilevik.mondaycheck.mondaycheck.AlarmUtilsTest;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.prilevik.mondaycheck.mondaycheck.AlarmService;

import java.util.Calendar;

public class AlarmWorker extends Worker
{
    /**
     * Input keys; AlarmSetClock.setWorkerAlarm writes the same literal names.
     */
    public static final String EXTRA_ALARM_ID = "AlarmId";
    public static final String EXTRA_ALARM_TIME = "AlarmTime";

    public static final String EXTRA_ALARM_TITLE = "AlarmTitle";

    public AlarmWorker(@NonNull Context context, @NonNull WorkerParameters workerParams)
    {
        super(context, workerParams);
    }

    @Override
    @NonNull
    public Result doWork()
    {
        final long longAlarmTime = getInputData().getLong(EXTRA_ALARM_TIME, 0);
        final int intAlarmId = getInputData().getInt(EXTRA_ALARM_ID, 0);
        final String strAlarmTitle = getInputData().getString(EXTRA_ALARM_TITLE);

        // A missing time reads as the default 0, so the work reports failure and no alarm is set.
        if ( 0 == longAlarmTime )
        {
            return Result.failure();
        }

        setAlarm(intAlarmId, longAlarmTime, strAlarmTitle);

        return Result.success();
    }

    private void setAlarm(final int intAlarmId, final long longAlarmTime, final String strAlarmTitle)
    {
        // Hour and minute are taken from the stored millisecond time in the device's default time
        // zone.
        final Calendar calendarAlarm = Calendar.getInstance();
        calendarAlarm.setTimeInMillis(longAlarmTime);

        final Context context = getApplicationContext();

        final Intent intentStartService = new Intent(context, AlarmService.class);
        intentStartService.putExtra(AlarmSetClock.ID, intAlarmId);
        intentStartService.putExtra(AlarmSetClock.TIME_HOUR, calendarAlarm.get(Calendar.HOUR_OF_DAY));
        intentStartService.putExtra(AlarmSetClock.TIME_MINUTE, calendarAlarm.get(Calendar.MINUTE));
        intentStartService.putExtra(AlarmSetClock.NAME, strAlarmTitle);
        // The tone is passed as an empty string because the input data carries no tone.
        intentStartService.putExtra(AlarmSetClock.TONE,"");
        // The request code is the alarm id, with FLAG_UPDATE_CURRENT. Setting the same alarm again
        // updates the existing PendingIntent's extras, and the later AlarmManager call replaces
        // the earlier alarm.
        final PendingIntent pendingIntentAlarm = PendingIntent.getService(context, intAlarmId, intentStartService, PendingIntent.FLAG_UPDATE_CURRENT);
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Before KitKat, set() fires exactly. From KitKat, setExact() is needed for an exact time.
        // From M, setExactAndAllowWhileIdle() fires at the exact time, in Doze too.
        if( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT )
        {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendarAlarm.getTimeInMillis(), pendingIntentAlarm);
        }
        else if( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M )
        {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendarAlarm.getTimeInMillis(), pendingIntentAlarm);
        }
        else if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M )
        {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendarAlarm.getTimeInMillis(), pendingIntentAlarm);
        }
    }
}
