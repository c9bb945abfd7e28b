/*
 * A started service that turns an alarm into user-facing output. For a non-null start intent, it
 * posts a notification with the alarm name and opens AlarmScreenActivity in a new task, copying
 * all of the intent's extras. It then stops itself for that start id. A null intent does nothing
 * but stop.
 */
package com.prilevik.mondaycheck.mondaycheck;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class AlarmService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        if (intent == null) {


        } else {
            createNotification(intent.getStringExtra("name"));    //發出Notification
            //響鈴並透過AlarmActivity畫面提示
            Intent alarmIntent = new Intent(getBaseContext(), AlarmScreenActivity.class);
            // NEW_TASK is required because the activity is started from a Service context rather
            // than an Activity.
            alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Copies every extra, including id, name, time and alarmDateTime, which
            // AlarmScreenActivity reads.
            alarmIntent .putExtras(intent);
            getApplication().startActivity(alarmIntent);
        }

        // The notification and the alarm screen are out: nothing is left for the service to do.
        stopSelf(startId);

        return super.onStartCommand(intent, flags, startId);
    }

    private void createNotification(String strNote) {
        Notification.Builder notibuilder = new Notification.Builder(this);
        notibuilder.setContentTitle(getString(R.string.AppName));
        // The name is trimmed, so a blank name gets the generic message; otherwise the name
        // follows the second message's prefix.
        strNote = strNote.trim();
        if (strNote.length() == 0) {
            notibuilder.setContentText(getString(R.string.Act_AlarmScreen_Message001));
        } else
            notibuilder.setContentText(String.format("%s%s", getString(R.string.Act_AlarmScreen_Message002), strNote));
        // 設定通知icon
        notibuilder.setSmallIcon(R.drawable.mondaycheck_logo01a_32x32);


        //點選通知後要執行的活動/Activity
        Intent intentNotification;
        try {
            intentNotification = new Intent();
        } catch (Exception ex) {
            return;//通知有問題，就不site了.
        }
        // Wraps an empty Intent with request code 0 and no flags.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intentNotification, 0);
        /*以下才像是上傳到通知欄*/
        notibuilder.setContentIntent(contentIntent);    //設定事件
        Notification n = notibuilder.getNotification(); //發出notification!
        NotificationManager nm = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        // Every alarm uses the same id, so a new notification replaces the previous one instead of
        // adding another.
        nm.notify(807531, n); //807531為notification id
    }

}
