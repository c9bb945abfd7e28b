/*
 * Opens the alarm screen when a scheduled job fires. onStartJob keeps the job's extras in a field
 * and creates a Handler once. A worker thread then posts a message to that Handler. The Handler
 * starts StartActivity with the id, name, hour, minute and alarm date-time taken from those
 * extras. Because the Handler reads the field when the message arrives, it uses the extras of the
 * latest job start.
 */
package com.prilevik.mondaycheck.mondaycheck.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.annotation.RequiresApi;
import android.widget.Toast;

import com.prilevik.mondaycheck.mondaycheck.StartActivity;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class AlarmJobService extends JobService {

    JobParameters _jobParameters;
    PersistableBundle _persistableBundle;
    HandlerRunnable _handlerRunnable; //主執行緒
    private AsyncTask<Void, Void, Void> _asyncTask = new AsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Toast.makeText(AlarmJobService.this, String.format("%d:%s", _persistableBundle.getInt("timeHour"), _persistableBundle.getInt("timeMinute")), Toast.LENGTH_SHORT).show();
            super.onPostExecute(aVoid);
        }
    };

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // Kept in fields because the Handler reads the extras later, after this method has
        // returned.
        this._jobParameters = jobParameters;
        this._persistableBundle = this._jobParameters.getExtras();

        //在主執行緒建立 Handler, 由它啟動 Activity
        if (this._handlerRunnable == null) {
            // A Handler built with no Looper binds to the creating thread, and onStartJob runs on
            // the main thread, so startActivity runs there. Later starts reuse the same Handler.
            this._handlerRunnable = new HandlerRunnable();
        }
        StartAppRunnable _startAppRunnable = new StartAppRunnable();
        Thread thread = new Thread(_startAppRunnable);
        thread.start();

        // False tells the system the job's work is already finished, so jobFinished is never
        // needed. The activity still opens through the posted message.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // False means a stopped job is not rescheduled.
        return false;
    }

    private class StartAppRunnable implements Runnable {
        @Override
        public void run() {
            Message message = new Message();
            // handleMessage does not check what, so any message it receives opens the activity.
            message.what = 1;
            _handlerRunnable.sendMessage(message);
        }
    }

    private class HandlerRunnable extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Intent intent = new Intent(AlarmJobService.this, StartActivity.class);
            intent.putExtra("id", _persistableBundle.getInt("id"));
            intent.putExtra("name", _persistableBundle.getString("name"));
            intent.putExtra("timeHour", _persistableBundle.getInt("timeHour"));
            intent.putExtra("timeMinute", _persistableBundle.getInt("timeMinute"));
            intent.putExtra("alarmDateTime", _persistableBundle.getString("alarmDateTime"));
            // A Service context can only start an activity with NEW_TASK set.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
}
