/*
 * Schedules each stored alarm for its next ring time and cancels those schedules. setAlarms, which
 * onReceive also runs, first cancels every stored alarm, then reloads them through AlarmDBManager
 * and passes each one to chooseTime. chooseTime picks the next matching weekday and time and hands
 * the Calendar to one of two schedulers keyed by the alarm id: a JobScheduler job on Lollipop and
 * later, or a WorkManager request tagged with the id on older versions. cancelAlarms uses the same
 * version split and id, so a cancel reaches what an earlier set created.
 */
package com.prilevik.mondaycheck.mondaycheck.AlarmUtilsTest;

import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;
import android.support.annotation.RequiresApi;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.prilevik.mondaycheck.mondaycheck.AlarmService;
import com.prilevik.mondaycheck.mondaycheck.models.AlarmModel;
import com.prilevik.mondaycheck.mondaycheck.services.AlarmJobService;
import com.prilevik.mondaycheck.mondaycheck.tools.Tools;

import java.util.Calendar;
import java.util.List;

public class AlarmSetClock extends BroadcastReceiver {

    /**
     * Extra keys put into the job extras, the service Intent and AlarmWorker's Intent; whatever
     * reads those extras must use these same names.
     */
    public static final String ID = "id", NAME = "name", TIME_HOUR = "timeHour", TIME_MINUTE = "timeMinute",
            TONE = "alarmTone", DATE_TIME = "alarmDateTime";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any broadcast delivered here reschedules every stored alarm from scratch.
        AlarmSetClock.setAlarms(context);
    }

    public static void setAlarms(Context context) {
        // Cancelling first means alarms that have since been disabled lose their pending schedule,
        // because chooseTime schedules nothing for them.
        AlarmSetClock.cancelAlarms(context);
        AlarmDBManager dbManager = new AlarmDBManager();
        List<AlarmModel> alarmList = dbManager.getAlarms();
        if(alarmList != null) {
            for (AlarmModel alarm : alarmList) {
                chooseTime(context, alarm);
            }
        }
    }

    /**
     * 设置闹钟，返回从今天到首次提醒的天数；
     * 闹钟未开启或不提醒时返回 -1
     */
    public static int chooseTime(Context context, AlarmModel alarm) {
        int returnCode = -1;
        if(alarm.isEnable()) {
            if(alarm.isTip()){
                createPendingIntent(context,alarm);
            // The calendar starts at the current date and time, and only hour, minute and second
            // are replaced. Each branch below then sets the weekday, which stays within the
            // current Sunday-to-Saturday week unless a week is added.
            Calendar calendar = Calendar.getInstance();
            // The days below count weeks from Sunday; a Monday-first locale would move
            // DAY_OF_WEEK's Sunday to the end of the week.
            calendar.setFirstDayOfWeek(Calendar.SUNDAY);
            calendar.set(Calendar.HOUR_OF_DAY, alarm.getHour());
            calendar.set(Calendar.MINUTE, alarm.getMinute());
            calendar.set(Calendar.SECOND, 0);
            // 从现在开始，至少设置下周的时间（没过的时间）
            int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            int minute = Calendar.getInstance().get(Calendar.MINUTE);
            // 本周是否已设置
            boolean isSet = false;

            // 遍历天
            for(int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
                // 当天没有设置，跳过
                if(!alarm.getRepeating_day(i - 1)) {
                    // A day is skipped when its repeat flag is off; the flag index is i - 1, so
                    // Sunday (1) reads flag 0.
                    continue;
                }

                // 进行小时和分钟的定位
                if(i < today) {
                    // Days earlier this week are left for the next-week pass below.
                    continue;
                } else if(i == today) { // 在同一天
                    if(alarm.getHour() < hour) { // 时间在现在之前，跳过
                        continue;
                    } else if(alarm.getHour() == hour) { // 在同一个小时
                        if(alarm.getMinute() <= minute) { // 时间在现在之前或相同，跳过
                            // An alarm at exactly the current minute counts as passed, so it is
                            // moved on instead of being set for now.
                            continue;
                        } else { // 定位成功
                            calendar.set(Calendar.DAY_OF_WEEK, i);
                            // This is the same day, so i - today is 0 and 0 days are returned.
                            returnCode = 1;
                            //小于7，则返回从今天起到该星期几中间有多少天
                            returnCode =  i - today < 7 ? i - today  : returnCode;
                            // Lollipop and later get a JobScheduler job; older versions get a
                            // WorkManager request, the same split cancelAlarms uses.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            {
                                setJobSchedulerAlarm(context, (int)alarm.getId(), calendar, alarm.getName());
                            }
                            else
                            {
                                setWorkerAlarm((int)alarm.getId(), calendar, alarm.getName());
                            }

                            // Setting isSet and breaking stops at the first matching day, which is
                            // the earliest because days are scanned from Sunday to Saturday.
                            isSet = true;
                            break;
                        }
                    } else { // 定位成功
                        calendar.set(Calendar.DAY_OF_WEEK, i);
                        // Same day with a later hour, so the result is again 0 days.
                        returnCode = 1;
                        //小于7，则返回从今天起到该星期几中间有多少天
                        returnCode =  i - today < 7 ? i - today  : returnCode;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            setJobSchedulerAlarm(context, (int)alarm.getId(), calendar, alarm.getName());
                        } else {
                            setWorkerAlarm((int)alarm.getId(), calendar, alarm.getName());
                        }

                        isSet = true;
                        break;
                    }
                } else { // 定位成功
                    calendar.set(Calendar.DAY_OF_WEEK, i);
                    // A later day this week: for example, today Tuesday (3) and alarm Thursday (5)
                    // gives 5 - 3 = 2 days.
                    returnCode = 1;
                    //小于7，则返回从今天起到该星期几中间有多少天
                    returnCode =  i - today < 7 ? i - today  : returnCode;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        setJobSchedulerAlarm(context, (int)alarm.getId(), calendar, alarm.getName());
                    }
                    else
                    {
                        setWorkerAlarm((int)alarm.getId(), calendar, alarm.getName());
                    }

                    isSet = true;
                    break;
                }
            }

            // 本周没有设置，定位到下周
            if(!isSet) {
                // Reached only when no enabled day remains later this week, so the first enabled
                // day that is today or earlier is moved to next week.
                for(int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
                    // 当天没有设置，跳过
                    if(!alarm.getRepeating_day(i - 1)) {
                        continue;
                    }

                    // 进行小时和分钟的定位
                    if(i <= today) {
                        // For example, today Friday (6) with only Monday (2) enabled gives 7 - 6 +
                        // 2 = 3 days. If the only enabled day is today and its time has passed,
                        // the result is 7.
                        calendar.set(Calendar.DAY_OF_WEEK, i);
                        // 进入下周
                        calendar.add(Calendar.WEEK_OF_YEAR, 1);
                        // 从今天起到下周该星期几中间有多少天
                        returnCode = 7 - today + i;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        {
                            setJobSchedulerAlarm(context, (int)alarm.getId(), calendar, alarm.getName());
                        }
                        else
                        {
                            setWorkerAlarm((int)alarm.getId(), calendar, alarm.getName());
                        }

                        isSet = true;
                        break;
                    } else {
                        continue;
                    }
                }
            }

            // 有可能根本没有设置闹钟或今天的时间已过的时候，设置闹钟的时间为明天
            if(!isSet) {
                // 今天的时间是否过了
                if(alarm.getHour() <= hour && (alarm.getHour() != hour || alarm.getMinute() <= minute)) {
                    // This fallback runs only when no repeat day is enabled, because the two loops
                    // catch every enabled day. today % 7 + 1 gives tomorrow's weekday and wraps
                    // Saturday (7) to Sunday (1). That wrap is why a week is added below.
                    calendar.set(Calendar.DAY_OF_WEEK, today % 7 + 1);
                    // 进入下周
                    if((today + 1) >  7) {
                        calendar.add(Calendar.WEEK_OF_YEAR, 1);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        setJobSchedulerAlarm(context, (int)alarm.getId(), calendar, alarm.getName());
                    }
                    else
                    {
                        setWorkerAlarm((int)alarm.getId(), calendar, alarm.getName());
                    }
                    // Tomorrow is one day away.
                    return 1;
                } else { // 今天的时间没过
                    // The time is still ahead today, so the alarm is set for today and 0 days are
                    // returned.
                    calendar.set(Calendar.DAY_OF_WEEK, today);
                    returnCode = 0;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        setJobSchedulerAlarm(context, (int)alarm.getId(), calendar, alarm.getName());
                    }
                    else
                    {
                        setWorkerAlarm((int)alarm.getId(), calendar, alarm.getName());
                    }
                    return returnCode;
                }
            }
            }
        }
        // Reached with -1 when the alarm is disabled or not set to remind; in that case nothing
        // was scheduled.
        return returnCode;
    }

    /**
     * Enqueues a one-time WorkManager request with no delay; the worker receives the alarm time in
     * milliseconds and does the exact scheduling. The tag is the alarm id as decimal text, which
     * is what cancelWorkerAlarm cancels by. The three data keys match AlarmWorker's EXTRA_
     * constants.
     */
    static void setWorkerAlarm(final int intAlarmId, final Calendar calendarAlarm, final String strAlarmTitle) {

        Data dataAlarm = new Data.Builder()
                .putInt("AlarmId", intAlarmId)
                .putLong("AlarmTime", calendarAlarm.getTimeInMillis())
                .putString("AlarmTitle", strAlarmTitle)
                .build();

        OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(AlarmWorker.class)
                .addTag(String.format("%d", intAlarmId))
                .setInputData(dataAlarm).build();

        WorkManager.getInstance().enqueue(oneTimeWorkRequest);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void setJobSchedulerAlarm(Context context, final int intAlarmId, final Calendar calendarAlarm, final String strAlarmTitle) {
        // The job id is the alarm id, so scheduling again for the same alarm replaces its pending
        // job, and cancelJobSchedulerAlarm can remove it by the same number.
        ComponentName componentName = new ComponentName(context, AlarmJobService.class);
        JobInfo.Builder jobInfoBuilder = new JobInfo.Builder(intAlarmId, componentName);
        // The delay is measured from now; for example, an alarm 90 minutes ahead gives 5,400,000
        // ms.
        final long longDistanceToAlarm = calendarAlarm.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
        jobInfoBuilder.setMinimumLatency(longDistanceToAlarm);
        // Minimum latency and deadline are the same delay in milliseconds from now, so the job
        // becomes due at the alarm time. It requires neither idle nor charging: an idle-mode job
        // ignores its deadline, and the alarm must ring while the phone is in use or unplugged.
        jobInfoBuilder.setOverrideDeadline(longDistanceToAlarm); // force start regardless of constraints (network, idle, etc.)
        jobInfoBuilder.setRequiresDeviceIdle(false);
        jobInfoBuilder.setRequiresCharging(false);

        PersistableBundle extras = new PersistableBundle();
        extras.putInt(ID, intAlarmId);
        extras.putString(NAME, strAlarmTitle);
        extras.putInt(TIME_HOUR, calendarAlarm.get(Calendar.HOUR_OF_DAY));
        extras.putInt(TIME_MINUTE, calendarAlarm.get(Calendar.MINUTE));
        // The full date and time go in as text formatted by Tools.getFormat_yyyyMMddHHmmss,
        // alongside the hour and minute as integers.
        extras.putString(DATE_TIME, Tools.getFormat_yyyyMMddHHmmss().format(calendarAlarm.getTime()));
        jobInfoBuilder.setExtras(extras);

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(jobInfoBuilder.build());
    }

    /**
     * Reads the stored alarms again and cancels each one by its id. An empty table cancels
     * nothing.
     */
    public static void cancelAlarms(Context context) {
        AlarmDBManager alarmDB = new AlarmDBManager();
        List<AlarmModel> alarms = alarmDB.getAlarms();
        if(alarms == null) return;
        for(AlarmModel alarm: alarms) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                cancelJobSchedulerAlarm(context, (int)alarm.getId());
            }
            else
            {
                cancelWorkerAlarm((int)alarm.getId());
            }

        }
    }

    public static void cancelWorkerAlarm(final int intAlarmId)
    {
        // Cancels all work that carries the tag built from the id, the same tag setWorkerAlarm
        // adds.
        WorkManager.getInstance().cancelAllWorkByTag(String.format("%d", intAlarmId));
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void cancelJobSchedulerAlarm(Context context, int intAlarmId)
    {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.cancel(intAlarmId);
    }

    /**
     * Builds a service PendingIntent whose request code is the alarm id cast to int;
     * FLAG_UPDATE_CURRENT gives an existing matching PendingIntent these new extras.
     */
    private static PendingIntent createPendingIntent(Context context, AlarmModel alarm) {
        Intent intent = new Intent(context, AlarmService.class);
        intent.putExtra(ID, alarm.getId());
        intent.putExtra(NAME, alarm.getName());
        intent.putExtra(TIME_HOUR, alarm.getHour());
        intent.putExtra(TIME_MINUTE, alarm.getMinute());
        intent.putExtra(TONE, alarm.getTone());

        return PendingIntent.getService(context, (int) alarm
                .getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
