/*
 * Splash screen that shows the app version, makes sure five runtime permissions are granted, and
 * then opens the next screen after one second. onCreate calls checkPermissions, which returns true
 * when every permission is already granted, so startApp runs at once. Otherwise it starts the
 * system request, and onRequestPermissionsResult calls startApp once no result is denied. On a
 * denial it shows a dialog whose retry button goes back through checkPermissions. startApp creates
 * the app folder, trims and writes the log, and builds the GoogleApiClient that onStart and onStop
 * connect and disconnect. It then picks the next screen from the stored User rows, a download flag
 * in shared preferences and alarm extras on the launching intent.
 */
package com.prilevik.mondaycheck.mondaycheck;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.prilevik.mondaycheck.mondaycheck.common.AppManager;
import com.prilevik.mondaycheck.mondaycheck.common.AppSharedPreferences;
import com.prilevik.mondaycheck.mondaycheck.common.FinishDialogClickListener;
import com.prilevik.mondaycheck.mondaycheck.dao.User;
import com.prilevik.mondaycheck.mondaycheck.tools.Logger;
import com.prilevik.mondaycheck.mondaycheck.utils.DialogUtil;
import com.prilevik.mondaycheck.mondaycheck.utils.FolderUtil;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.List;

public class StartActivity
    extends AppCompatActivity
{
    /**
     * Request code handed to requestPermissions and matched again in onRequestPermissionsResult;
     * the two uses only have to agree.
     */
    final int ID_REQUEST_PERMISSIONS = 11;

    /**
     * Stays null until dismissWaiting first runs, which happens only on a denied permission
     * result.
     */
    DialogUtil _dialogUtil;
    ProgressDialog _progressDialog;

    /**
     * Set in onCreate before startApp can run, because startApp puts it into the first log line.
     */
    String _strVersion;   //version number

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //-- Set layout --
        setContentView(R.layout.act_start);

        //-- Initialization controls --
        TextView textVersion = (TextView) findViewById(R.id.textVersion);

        //-- Show version number --
        _strVersion = AppManager.getAppVersion(this);
        // The label string and the version are joined directly, so any spacing has to come from
        // the label resource.
        textVersion.setText(getString(R.string.Version) + _strVersion);

        //-- Set permissions --
        if (checkPermissions()) {
            startApp();
        }
    }

    /**
     * Start.
     */
    @Override
    public void onStart() {
        super.onStart();

        // The client only exists after startApp. When permissions had to be requested, the first
        // onStart runs before that and connects nothing until the next onStart.
        if(_googleApiClient != null) {
            _googleApiClient.connect();
            // Paired with the end call in onStop, and both use an action built the same way by
            // getIndexApiAction.
            AppIndex.AppIndexApi.start(_googleApiClient, getIndexApiAction());
        }
    }

    /**
     * Stop.
     */
    @Override
    public void onStop() {
        super.onStop();

        if(_googleApiClient != null) {
            // The indexing session is ended while the client is still connected, before the
            // disconnect below.
            AppIndex.AppIndexApi.end(_googleApiClient, getIndexApiAction());
            _googleApiClient.disconnect();
        }
    }


    /*
     *
     * New user interface methods
     *
     */
    /**
     * Result of the start of another screen.
     * @param intRequest Request code.
     * @param intResult result.
     * @param intentResult return data.
     */
    @Override
    protected void onActivityResult(int intRequest, int intResult, Intent intentResult) {
        super.onActivityResult(intRequest, intResult, intentResult);
        switch (intRequest) {
        }
    }

    /**
     * @param intRequestCode the request code passed in.
     * @param arrayStrPermissions The requested permissions.
     * @param arrayIntGrantResults The grant results for the corresponding permissions
     *     which is either {@link PackageManager#PERMISSION_GRANTED}
     *     or {@link PackageManager#PERMISSION_DENIED}. Never null.
     */
    @Override
    public void onRequestPermissionsResult(
            int intRequestCode,
            @NonNull String[] arrayStrPermissions,
            @NonNull int[] arrayIntGrantResults) {

        switch(intRequestCode) {
            // This is the only request code handled, so results for any other code are ignored.
            case ID_REQUEST_PERMISSIONS: {
                // A single denied entry is enough to stop the start. For example, camera granted
                // but fine location denied still shows the retry dialog. An empty results array
                // skips the loop, and startApp runs.
                for(int intResult : arrayIntGrantResults) {
                    if (PackageManager.PERMISSION_DENIED == intResult) {
                        // On the first denial this call also creates _dialogUtil, which the dialog
                        // below needs.
                        dismissWaiting();

                        // Reconfirm re-runs checkPermissions through
                        // CheckPermissionsDialogClickListener. Refuse gives this activity to
                        // FinishDialogClickListener.
                        _dialogUtil.ShowConfirmDialog(
                                getString(R.string.MessageTitle_Prompt),
                                getString(R.string.Act_Start_Message002),
                                getString(R.string.Reconfirm),
                                new CheckPermissionsDialogClickListener(),
                                getString(R.string.Refuse),
                                new FinishDialogClickListener(this)
                        );
                        // Returning here keeps startApp from running after any denial.
                        return;
                    }
                }
                startApp();
            }
        }
    }


    /*
     *
     * Customize the method
     *
     */
    /**
     * Setting permissions
     */
    boolean checkPermissions() {
        // The check below reads this array by position 0 to 4, so adding a permission means
        // changing both the array and the condition.
        String[] strPermissions = new String[] {
                Manifest.permission.CAMERA,                 // <uses-permission android:name="android.permission.CAMERA" />
                Manifest.permission.ACCESS_COARSE_LOCATION, // <uses-permission android:name="android.permission.ACCESS_COARSE_LOCATION" />
                Manifest.permission.ACCESS_FINE_LOCATION,   // <uses-permission android:name="android.permission.ACCESS_FINE_LOCATION" />
                Manifest.permission.WRITE_EXTERNAL_STORAGE, // <uses-permission android:name="android.permission.WRITE_EXTERNAL_STORAGE" />
                Manifest.permission.READ_PHONE_STATE,       // <uses-permission android:name="android.permission.READ_PHONE_STATE" />
        };

        // The first missing permission ends the test, but the request below always asks for the
        // whole array, including entries already granted.
        if(
                PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, strPermissions[0]) ||
                PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, strPermissions[1]) ||
                PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, strPermissions[2]) ||
                PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, strPermissions[3]) ||
                PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, strPermissions[4])
        ) {
            ActivityCompat.requestPermissions(
                    this,
                    strPermissions,
                    ID_REQUEST_PERMISSIONS
            );
            // The answer arrives later through onRequestPermissionsResult, so false tells the
            // caller not to start yet.
            return false;
        }

        return true;
    }

    /**
     * Dismiss the waiting mode
     */
    void dismissWaiting() {
        // The first call only creates the DialogUtil. Later calls pass _progressDialog to
        // DismissProgressDialog.
        if(_dialogUtil != null) {
            _dialogUtil.DismissProgressDialog(_progressDialog);
        }
        else {
            _dialogUtil = new DialogUtil(this);
        }
    }

    /**
     * Permitted to start businesses
     */
    void startApp() {
        //-- Initialize the file directory --
        FolderUtil folderUtil = new FolderUtil(this);
        folderUtil.CreateAppFolder();

        //-- start log --
        Logger.clearLog(7);
        // The format resource gets the version string from onCreate as its only argument.
        Logger.write(String.format(getString(R.string.Act_Start_Message001), _strVersion));

        //-- Initialize Google API --
        _googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(AppIndex.API).build();

        //-- Next page Intent --
        final Intent intent = new Intent();

        //-- First check whether user exists --
        List<User> listUser = SQLite.select()
                .from(User.class)
                .queryList();
        // Routing: with no User row, the setup search screen opens. With a user but the flag not
        // "y", WelcomeActivity opens. With the flag "y", MainActivity or the alarm screen opens.
        if(listUser.size() > 0) {
            //-- Check if data has been downloaded --
            SharedPreferences sharedPreferences = getSharedPreferences("MondayCheck_Keep", MODE_PRIVATE);
            // WelcomeActivity writes "n" when its download starts and "y" after the settings
            // download succeeds. A null value means it was never written, and it is handled like
            // "n".
            String strDataDownloaded = sharedPreferences.getString("SPK_DataDownloaded", null);

            if("y".equals(strDataDownloaded)) {
                //Check whether the boot came from AlarmManager
                final Intent intentThis = getIntent();
                // -1 is the default used when the launching intent has no "id" extra, which counts
                // as a normal launch.
                int id = intentThis.getIntExtra("id", -1);
                if(-1 != id) {
                    String strAlarmDateTime = intentThis.getStringExtra("alarmDateTime");
                    if(strAlarmDateTime == null) {
                        intent.setClass(StartActivity.this, MainActivity.class);
                    }
                    else {
                        // The two date-time strings are compared in String order. A later alarm
                        // sorts higher only when both values use one fixed-width layout. An alarm
                        // that is not newer than the stored one opens MainActivity instead.
                        if(strAlarmDateTime.compareTo(AppSharedPreferences.getValue(this, AppSharedPreferences.Type.ALARM_DATE_TIME)) > 0) {
                            //-- Newer alarm: show the alarm screen --
                            intent.setClass(StartActivity.this, AlarmScreenActivity.class);
                            // The alarm details are copied from the launching intent so the alarm
                            // screen gets the same id, name, hour and minute.
                            intent.putExtra("id", intentThis.getIntExtra("id", 0));
                            intent.putExtra("name", intentThis.getStringExtra("name"));
                            intent.putExtra("timeHour", intentThis.getIntExtra("timeHour", 0));
                            intent.putExtra("timeMinute", intentThis.getIntExtra("timeMinute", 0));
                            intent.putExtra("alarmDateTime", strAlarmDateTime);
                        }
                        else {
                            //-- Wake up received earlier --
                            intent.setClass(StartActivity.this, MainActivity.class);
                        }
                    }
                }
                else {
                    intent.setClass(StartActivity.this, MainActivity.class);
                }
            }
            else {
                //-- WelcomeActivity --
                intent.setClass(StartActivity.this, WelcomeActivity.class);
            }
        }
        else {
            //-- SetupActivity --
            intent.setClass(StartActivity.this, ActivitySetupAutoSearch.class);
        }

        // The one-second delay keeps the splash visible. finish removes this screen so Back from
        // the next one does not return here.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                // A screen already gone (rotated, or left with Back) opens nothing.
                if (isDestroyed()) {
                    return;
                }
                startActivity(intent);
                finish();
            }
        }, 1000);
    }

    /*
     * Client for the App Indexing API.
     */
    private GoogleApiClient _googleApiClient;

    /*
     *
     * Parts
     *
     */
    /**
     * Processing permissions
     */
    private class CheckPermissionsDialogClickListener
        implements android.content.DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialogInterface, int intId) {
            // When permissions are still missing, checkPermissions requests them again, and the
            // result comes back through onRequestPermissionsResult.
            if (checkPermissions()) {
                startApp();
            }
        }
    }
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("Start Page") // TODO: Define a title for the content shown.
                // TODO: Make sure this URL is correct.
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL_FILL_APPLY-HERE]"))
                .build();
        // The action is a completed VIEW of the Thing built above, and both onStart and onStop
        // pass it to the indexing API.
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

}
