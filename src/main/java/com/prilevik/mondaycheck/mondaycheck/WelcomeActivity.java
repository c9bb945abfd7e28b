/*
 * Downloads clock records and settings, saves each record with visible progress, and then marks
 * the download done and opens MainActivity. After a 500 ms delay, DownloadRunnable sets the
 * shared-preference flag to "n" and starts ClockController.downloadClock. On success,
 * DownloadClockResultListener stores the list, and SaveDataRunnable saves one item per posted
 * message, reposting itself every 10 ms. Once the list is saved it starts
 * SettingController.downloadSetting, and on success DownloadSettingResultListener sets the flag to
 * "y" and moves on. A failure in either download deletes the user and shows an error dialog whose
 * OK closes the screen. _handler, _listClockInfo_Download, _intIndexSave and the progress views
 * are the state these callbacks share.
 */
package com.prilevik.mondaycheck.mondaycheck;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prilevik.mondaycheck.mondaycheck.common.OnOperateResultListener;
import com.prilevik.mondaycheck.mondaycheck.common.OperateResult;
import com.prilevik.mondaycheck.mondaycheck.controllers.ClockController;
import com.prilevik.mondaycheck.mondaycheck.controllers.HeadViewController;
import com.prilevik.mondaycheck.mondaycheck.controllers.SettingController;
import com.prilevik.mondaycheck.mondaycheck.controllers.UserController;
import com.prilevik.mondaycheck.mondaycheck.dao.ClockInfo;
import com.prilevik.mondaycheck.mondaycheck.utils.DialogUtil;

import java.util.List;

public class WelcomeActivity
    extends AppCompatActivity
{
    /**
     * Delay in milliseconds between saves. Each save runs as its own message, so the progress
     * views can redraw between items.
     */
    final int SAVE_DATA_DWELL_TIME = 10;

    /**
     * Created in onCreate, so every runnable posted on it runs on the main thread.
     */
    Handler _handler;
    DialogUtil _dialogUtil;
    HeadViewController _headViewController;

    ProgressBar _progressBar;
    TextView    _textMessage;
    TextView    _textProgress;

    /**
     * Index of the next item to save, reset to 0 each time a clock download succeeds.
     */
    int _intIndexSave;
    List<ClockInfo> _listClockInfo_Download;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //-- Set layout --
        setContentView(R.layout.act_welcome);

        /*
         * There is no permission verification or file system verification on this screen
         */
        //-- Initialize Header --
        _headViewController = new HeadViewController(this);
        // The header is set up before initProperties, so it shows while the download runs.
        _headViewController.showHeadText();

        //-- Initialize this Activity --
        initProperties();

        setViews();

        downloadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the header's receiver and its service binding.
        _headViewController.deleteRegisterReceiver();
    }

    /**
     * Initialize this Activity
     */
    void initProperties() {
        //-- Initialize module --
        _handler = new Handler();
    }

    /**
     * Adjust the settings module
     */
    void setViews() {
        //-- Control module setting --
        _progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // A 0 to 100 placeholder until the download reports how many records there are.
        _progressBar.setMax(100);
        _progressBar.setProgress(0);

        _textMessage = (TextView) findViewById(R.id.textMessage);
        _textProgress = (TextView) findViewById(R.id.textProgress);
    }

    /**
     * Download user information
     */
    void downloadData() {
        _textMessage.setText(getString(R.string.DataLoading));
        // The 500 ms delay lets the loading message appear before the download starts.
        _handler.postDelayed(new DownloadRunnable(), 500);
    }

    class DownloadRunnable implements Runnable {
        public void run() {
            // A screen already destroyed (rotated or closed) leaves the work to its successor.
            if (isDestroyed()) {
                return;
            }
            //-- If the welcome page is not finished, the mark has not yet successfully downloaded, to avoid interruption --
            SharedPreferences sharedPreferences = getSharedPreferences("MondayCheck_Keep", MODE_PRIVATE);
            // "n" is written before downloading. If the app stops part-way, StartActivity sees no
            // "y" and opens this screen again.
            sharedPreferences.edit().putString("SPK_DataDownloaded", "n").commit();

            //-- Download clock data --
            ClockController clockController = new ClockController();
            clockController.downloadClock(WelcomeActivity.this, new DownloadClockResultListener());
        }
    }

    class DownloadClockResultListener
        implements OnOperateResultListener
    {
        public void onResult(OperateResult operateResult) {
            switch(operateResult.getCode()) {
                case OperateResult.CODE_SUCCESS: {
                    // The result object is cast to a ClockInfo list. For an empty list the maximum
                    // becomes 0, and the first save run goes straight to the settings download.
                    _listClockInfo_Download = (List<ClockInfo>)operateResult.getObject();

                    _progressBar.setMax(_listClockInfo_Download.size());
                    _progressBar.setProgress(0);

                    _intIndexSave = 0;

                    // One runnable instance is created once and reused for every step.
                    if(_saveDataRunnable == null) {
                        _saveDataRunnable = new SaveDataRunnable();
                    }
                    _handler.postDelayed(_saveDataRunnable, SAVE_DATA_DWELL_TIME);
                    break;
                }
                default: {
                    //-- Delete what may have been entered by the user --
                    UserController userController = new UserController();
                    // Deleting the user means StartActivity finds no User row on the next launch
                    // and routes to setup.
                    userController.deleteUser();

                    _textMessage.setText(operateResult.getMessage());
                    _textProgress.setText("");

                    if(_dialogUtil == null) {
                        _dialogUtil = new DialogUtil(WelcomeActivity.this);
                    }

                    String strMessage = String.format(
                            "%s\n%s",
                            getString(R.string.Act_Welcome_Message003),
                            operateResult.getMessage()
                    );
                    // Only the OK button has a listener. It is the inner FinishDialogClickListener
                    // below, which closes this screen.
                    _dialogUtil.ShowConfirmDialog(
                            getString(R.string.MessageTitle_Error),
                            strMessage,
                            getString(R.string.Okay),
                            new FinishDialogClickListener(),
                            "",
                            null
                    );
                    break;
                }
            }
        }
    }

    /**
     * Saves the downloaded clock data one item at a time
     */
    SaveDataRunnable _saveDataRunnable;
    class SaveDataRunnable implements Runnable {
        public void run() {
            if (isDestroyed()) {
                return;
            }
            // Example with 3 records: the runnable runs four times, saving items 0, 1 and 2 and
            // showing 1/3, 2/3 and 3/3. The fourth run reaches the else branch.
            if(_intIndexSave < _listClockInfo_Download.size()) {
                //-- Save to the next piece of data --
                _listClockInfo_Download.get(_intIndexSave).uploaded = true;
                _listClockInfo_Download.get(_intIndexSave).save();
                _intIndexSave++;

                //-- Schedule processing --
                _textProgress.setText(String.format("%s/%s", _intIndexSave, _listClockInfo_Download.size()));
                _progressBar.setProgress(_intIndexSave);

                if(_saveDataRunnable == null) {
                    _saveDataRunnable = new SaveDataRunnable();
                }
                _handler.postDelayed(_saveDataRunnable, SAVE_DATA_DWELL_TIME);
            }
            else {
                // The bar is set to a full 100 while the settings download runs.
                _progressBar.setMax(100);
                _progressBar.setProgress(100);

                //-- Update settings --
                SettingController settingController = new SettingController();
                settingController.downloadSetting(WelcomeActivity.this, new DownloadSettingResultListener());
            }
        }
    }

    class DownloadSettingResultListener
            implements OnOperateResultListener
    {
        public void onResult(OperateResult operateResult) {
            switch(operateResult.getCode()) {
                case OperateResult.CODE_SUCCESS: {
                    //-- Data download is complete, mark is complete --
                    SharedPreferences sharedPreferences = getSharedPreferences("MondayCheck_Keep", MODE_PRIVATE);
                    // "y" is the value StartActivity checks before routing to MainActivity. commit
                    // writes it before MainActivity is started.
                    sharedPreferences.edit().putString("SPK_DataDownloaded", "y").commit();

                    //-- Go to the next page --
                    Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                    startActivity(intent);

                    // Finishing removes this screen so Back from MainActivity does not return
                    // here.
                    finish();
                    break;
                }
                default: {
                    UserController userController = new UserController();
                    // Same cleanup as a failed clock download, so the next launch returns to
                    // setup.
                    userController.deleteUser();

                    _textMessage.setText(operateResult.getMessage());
                    _textProgress.setText("");

                    if(_dialogUtil == null) {
                        _dialogUtil = new DialogUtil(WelcomeActivity.this);
                    }

                    String strMessage = String.format(
                            "%s\n%s",
                            getString(R.string.Act_Welcome_Message002),
                            operateResult.getMessage()
                    );
                    _dialogUtil.ShowConfirmDialog(
                            getString(R.string.MessageTitle_Error),
                            strMessage,
                            getString(R.string.Okay),
                            new FinishDialogClickListener(),
                            "",
                            null
                    );
                    break;
                }
            }
        }
    }

    /*
     *
     * Parts
     *
     */
    class FinishDialogClickListener
        implements android.content.DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Used for the OK button of both error dialogs, so either failure ends on this screen
            // closing.
            WelcomeActivity.this.finish();
        }
    }

}
