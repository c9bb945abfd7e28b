/*
 * Runs the full-screen alarm when an alarm fires. onCreate cancels the job for the intent's alarm
 * id, looks the alarm up in AlarmDBManager, passes it to AlarmSetClock.chooseTime, shows the
 * intent's label and time, and starts a ringtone that loops until stopped. onResume adds wake-up
 * window flags and acquires a full wake lock. onPause releases that lock, and a runnable posted
 * for 60 seconds later clears the flags and releases it as well. The fields _mediaPlayer,
 * _boolStopRing and mWakeLock are shared between the lifecycle callbacks, the confirm button and
 * the player's completion listener.
 */
package com.prilevik.mondaycheck.mondaycheck;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.prilevik.mondaycheck.mondaycheck.AlarmUtilsTest.AlarmDBManager;
import com.prilevik.mondaycheck.mondaycheck.AlarmUtilsTest.AlarmSetClock;
import com.prilevik.mondaycheck.mondaycheck.common.AppSharedPreferences;
import com.prilevik.mondaycheck.mondaycheck.models.AlarmModel;

import java.util.Iterator;
import java.util.List;

public class AlarmScreenActivity extends Activity {
    public final String TAG = getClass().getSimpleName();
    /**
     * Delay in milliseconds (60 000) before releaseWakelock runs.
     */
    private static final int WAKELOCK_TIMEOUT = 60 * 1000;
    private PowerManager.WakeLock mWakeLock;

    /**
     * 響鈴.
     */
    MediaPlayer _mediaPlayer;
    /**
     * 是否停止按鍵響鈴.
     */
    boolean _boolStopRing;

    @RequiresApi(api = Build.VERSION_CODES.N)
    @TargetApi(Build.VERSION_CODES.O)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_alarm_screen);

        final int intAlarmID;
        // A missing "id" extra gives -1, which is still passed to the cancel call and to getAlarm.
        intAlarmID = getIntent().getIntExtra("id", -1);//Construct/Get AlarmID
        //update new time
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Runs only on LOLLIPOP (API 21) and above; on older devices this step is skipped.
            AlarmSetClock.cancelJobSchedulerAlarm(AlarmScreenActivity.this, intAlarmID);
        }

        AlarmDBManager alarmDBManager = new AlarmDBManager();
        AlarmModel alarm = alarmDBManager.getAlarm(intAlarmID);

        // An unknown id gives a null alarm, which only skips chooseTime; the screen still shows
        // and rings.
        if (alarm != null) {
            AlarmSetClock.chooseTime(getBaseContext(), alarm);
        }


        String name = getIntent().getStringExtra("name");
        // Missing time extras fall back to 0. The format pads each part to two digits, so hour 7
        // and minute 5 display as "07 : 05".
        int timeHour = getIntent().getIntExtra("timeHour", 0);
        int timeMinute = getIntent().getIntExtra("timeMinute", 0);

        TextView txtName = (TextView) findViewById(R.id.tv_tip);
        txtName.setText(name);

        TextView tvTime = (TextView) findViewById(R.id.tv_time);
        String txtTime = String.format("%02d : %02d", timeHour, timeMinute);
        tvTime.setText(txtTime);

        Button btnSure = (Button) findViewById(R.id.btn_sure);
        btnSure.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View view) {

                // The flag is set before stop() so the completion listener will not start playback
                // again.
                _boolStopRing = true;
                _mediaPlayer.stop();

                // If the base activity of the top running task is not MainActivity, StartActivity
                // is launched so the user lands back in the app after dismissing.
                if (!isMainActivityAlive()) {
                    //若是程序已經結束,直接啟動
                    Intent intent = new Intent(AlarmScreenActivity.this.getBaseContext(), StartActivity.class);
                    AlarmScreenActivity.this.startActivity(intent);
                }

                finish();
            }
        });


        {
            //正常的話，響鈴
            _boolStopRing = false;
            // The ring loops by restarting the player in onCompletion rather than by setLooping,
            // so _boolStopRing is what ends the loop.
            _mediaPlayer = MediaPlayer.create(this, R.raw.mondaycheck_ring);
            try {
                _mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        try {
                            if (!_boolStopRing)
                                mp.start();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                _mediaPlayer.start();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        Runnable releaseWakelock = new Runnable() {

            @Override
            public void run() {

                // After the timeout these flags are cleared even if nobody dismissed the alarm, so
                // the screen can turn off and the keyguard can return.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

                if (mWakeLock != null && mWakeLock.isHeld())
                    mWakeLock.release();

            }
        };
        // Stores the "alarmDateTime" extra under ALARM_DATE_TIME in the app's shared preferences.
        AppSharedPreferences.setValue(this, AppSharedPreferences.Type.ALARM_DATE_TIME, getIntent().getStringExtra("alarmDateTime"));

        // The Handler is created in onCreate on the UI thread and runs the runnable once,
        // WAKELOCK_TIMEOUT after creation.
        new Handler().postDelayed(releaseWakelock, WAKELOCK_TIMEOUT);

    }

    @Override
    protected void onResume() {
        super.onResume();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);

        // The wake lock is created once, tagged with the class's simple name, and reused on every
        // later resume.
        if (mWakeLock == null) {
            mWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.ON_AFTER_RELEASE, TAG);
        }

        // Wake locks are reference-counted by default, so checking isHeld keeps repeated resumes
        // from stacking acquires that a single release would not undo.
        if (!mWakeLock.isHeld()) {
            mWakeLock.acquire();
            Log.i(TAG, "Wakelock aquired!!");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The lock is released whenever the screen leaves the foreground; onResume acquires it
        // again.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is set first so a pending completion callback cannot restart a player that is
        // being released.
        _boolStopRing = true;
        if (_mediaPlayer != null)
            _mediaPlayer.release();
    }

    /**
     * Left empty so the back key cannot close the alarm; it has to be dismissed with the confirm
     * button.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Returns true when a running process whose name equals the package name has
     * IMPORTANCE_FOREGROUND; a null or empty process list gives false.
     */
    private boolean isAppForeground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // 取得當前運行的應用程序
        List<ActivityManager.RunningAppProcessInfo> appProcesses =
                activityManager.getRunningAppProcesses();
        if (appProcesses == null || appProcesses.isEmpty()) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(getPackageName())// 需要與 Manifest package 名稱相同
                    && appProcess.importance ==
                    ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks for at most one running task and reports whether its base activity's class name matches
     * MainActivity's.
     */
    private boolean isMainActivityAlive() {
        boolean isAlive = false;
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        for (ActivityManager.RunningTaskInfo task : tasks) {
            String name = task.baseActivity.getClassName();
            String mainActivityName = MainActivity.class.getName();

            if (name.matches(mainActivityName)) {
                isAlive = true;//其中一项相等，则返回true
            }
        }
        return isAlive;
    }
}
