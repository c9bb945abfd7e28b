/*
 * Main screen of the app, with five tabs (work punch, positioning punch, records, alarm reminders,
 * settings) swapped into one content area. onCreate reads the single Company, User and AppSetting
 * rows through DBFlow, wires the tab and function buttons, and, when the network is up, starts a
 * background sync on a new thread. Each sync result listener starts the next step (upgrade check,
 * login, settings, beacons, shift table, clock updates, system parameters), while login,
 * registration and other failures end in dialogs that relaunch setup or finish. The activity also
 * turns picked leave days into "Holiday" ClockInfo rows and uploads them one at a time through
 * shared index fields. It also keeps up to three reminder alarms before upcoming shift start
 * times.
 */
package com.prilevik.mondaycheck.mondaycheck;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.prilevik.mondaycheck.mondaycheck.AlarmUtilsTest.AlarmDBManager;
import com.prilevik.mondaycheck.mondaycheck.AlarmUtilsTest.AlarmSetClock;
import com.prilevik.mondaycheck.mondaycheck.AlarmUtilsTest.AlarmWorker;
import com.prilevik.mondaycheck.mondaycheck.PickDateCalendar.Interface.OnDateSelected;
import com.prilevik.mondaycheck.mondaycheck.PickDateCalendar.View.PickDateCalendar;
import com.prilevik.mondaycheck.mondaycheck.api.models.AppUpgradeResponse;
import com.prilevik.mondaycheck.mondaycheck.common.AppManager;
import com.prilevik.mondaycheck.mondaycheck.common.AppSharedPreferences;
import com.prilevik.mondaycheck.mondaycheck.common.OnOperateResultListener;
import com.prilevik.mondaycheck.mondaycheck.common.OperateResult;
import com.prilevik.mondaycheck.mondaycheck.controllers.ClockController;
import com.prilevik.mondaycheck.mondaycheck.controllers.HeadViewController;
import com.prilevik.mondaycheck.mondaycheck.controllers.SettingController;
import com.prilevik.mondaycheck.mondaycheck.controllers.SetupInfo;
import com.prilevik.mondaycheck.mondaycheck.controllers.UserController;
import com.prilevik.mondaycheck.mondaycheck.dao.AppSetting;
import com.prilevik.mondaycheck.mondaycheck.dao.BeaconInfo;
import com.prilevik.mondaycheck.mondaycheck.dao.ClockInfo;
import com.prilevik.mondaycheck.mondaycheck.dao.ClockInfo_Table;
import com.prilevik.mondaycheck.mondaycheck.dao.Company;
import com.prilevik.mondaycheck.mondaycheck.dao.SchedulingInfo;
import com.prilevik.mondaycheck.mondaycheck.dao.ShiftTable;
import com.prilevik.mondaycheck.mondaycheck.dao.ShiftTable_Table;
import com.prilevik.mondaycheck.mondaycheck.dao.SysParameter;
import com.prilevik.mondaycheck.mondaycheck.dao.SysParameter_Table;
import com.prilevik.mondaycheck.mondaycheck.dao.User;
import com.prilevik.mondaycheck.mondaycheck.models.AlarmModel;
import com.prilevik.mondaycheck.mondaycheck.services.AlarmJobService;
import com.prilevik.mondaycheck.mondaycheck.tools.KeyWords;
import com.prilevik.mondaycheck.mondaycheck.tools.Logger;
import com.prilevik.mondaycheck.mondaycheck.tools.Tools;
import com.prilevik.mondaycheck.mondaycheck.utils.DialogUtil;
import com.prilevik.mondaycheck.mondaycheck.utils.MockLocationUtility;
import com.prilevik.mondaycheck.mondaycheck.values.Val;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.OrderBy;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements the result callbacks of the leave, option-picker and confirm dialog fragments, so
 * those fragments report back here and this class passes the choice on to the visible tab
 * fragment.
 */
public class MainActivity extends AppCompatActivity implements
        LeaveDialogFragment.OnLeaveDialogFragmentListener,
        SelectOptionDialogFragment.OnSelectOptionDialogFragmentListener,
        ConfirmDialogFragment.OnConfirmDialogFragmentListener
{
    /**
     * Built in initProperties and rebuilt lazily wherever it may be null. onDestroy asks it to
     * remove its registered receiver.
     */
    HeadViewController _headViewController;

    /**
     * These three rows come from querySingle, so each is the first row of its table or null when
     * the table is empty. display() stops with an error dialog when the company or user is null.
     */
    Company _company;
    User _user;
    AppSetting _appSetting;
    boolean _boolHasOfflineData;

    TextView _textTitle;
    ImageButton _btnFillClock;
    ImageButton _btnLeave;
    ImageButton _btnNewClockTip;
    // 作息
    ImageButton _tabWork;
    LinearLayout _layoutWork;
    // 定位
    ImageButton _tabGPS;
    LinearLayout _layoutGPS;
    // 記錄
    ImageButton _tabRecord;
    LinearLayout _layoutRecord;
    // 鬧鐘
    ImageButton _tabClockTip;
    LinearLayout _layoutClockTip;
    // 設定
    ImageButton _tabSetting;
    LinearLayout _layoutSetting;

    /**
     * Id of the tab last passed to displayFragment. It starts at R.id.tabWork, and
     * onActivityResult shows this tab again after a new alarm is saved.
     */
    int _intCurrentFragmentID;
    /**
     * Every fragment except the GPS one is created once and reused. displayFragment builds a new
     * GPS fragment each time that tab opens, so this field always points at the instance on
     * screen.
     */
    ClockWorkFragment _clockWorkFragment;
    ClockGPSFragment _clockGPSFragment;
    ClockRecordFragment _clockRecordFragment;
    ClockTipFragment _clockTipFragment;
    SettingFragment _settingFragment;

    LeaveDialogFragment _leaveDialogFragment;
    /**
     * Leave dates in yyyy/MM/dd, built by AskLeaveClickListener from the calendar and read by
     * doLeave once the leave dialog returns its text.
     */
    List<String> _listStrLeaveDay;
    SelectOptionDialogFragment _selectOptionDialogFragment;
    ConfirmDialogFragment _confirmDialogFragment;
    /**
     * Set by selectCheckNotes or selectClockViolatedReason before the option dialog opens.
     * onSelectOptionDialogResult switches on it to pick the fragment that gets the choice, so it
     * must be non-null by the time a result arrives, because a switch on a null String throws.
     */
    String _strOptionCatalog;

    DialogUtil _dialogUtil;
    /**
     * Shown by onLeaveDialogResult before doLeave runs. dismissWaiting closes it when the leave
     * summary is shown.
     */
    ProgressDialog _progressDialog;

    // Sync
    SettingController _settingController;
    HandlerRunnable _handlerRunnable;

    // App Upgrade
    AppUpgradeResponse _appUpgradeResponse;

    // Upload
    ClockController _clockController;
    /**
     * Upload state shared by doLeave and UploadClockOperateResultListener: the saved Holiday rows,
     * the index of the row now being sent, and the summary text with one line per date.
     */
    List<ClockInfo> _listClockInfoUpload;
    int _intIndexUpload;
    String _strUploadMessage;
    /**
     * One listener instance is reused for every row, because it reads the index fields and does
     * not hold its own.
     */
    UploadClockOperateResultListener _uploadClockOperateResultListener;

    // AlarmManager
    AlarmDBManager _alarmDBManager;

    /**
     * Request codes for the new-alarm and password screens, matched in onActivityResult.
     */
    final int ID_REQUEST_NEW_ALARM = 101;
    final int ID_REQUEST_MODIFY_PASSWORD = 102;
    /**
     * Fixed ids for the three reminder-to-work alarm slots. setReminderWorkAlarm maps slot indexes
     * 0, 1 and 2 to these, and clearReminderWorkAlarm cancels by the same ids.
     */
    final int ID_REMINDER_WORK_ALARM_01 = 8001;
    final int ID_REMINDER_WORK_ALARM_02 = 8002;
    final int ID_REMINDER_WORK_ALARM_03 = 8003;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before initProperties, because initProperties looks up every view
        // with findViewById. setViews then needs those fields to attach listeners, and display()
        // comes last because it uses both.
        setContentView(R.layout.act_main);

        AlarmSetClock.setAlarms(this);

        initProperties();
        setViews();

        // The sync chain runs only when a network is connected at launch. Offline, the screen
        // works from the rows already stored.
        if (Tools.networkConnected(this)) {
            if (this._handlerRunnable == null) {
                this._handlerRunnable = new HandlerRunnable();
            }
            new Thread(new SyncAppSettingRunnable()).start();
        }
        autoOpenBluetooth();
        // Sets the reminder alarms from the shift rows already stored.
        // DownloadShiftTableOperateResultListener runs it again after fresh shifts arrive.
        checkReminderWorkAlarm();
        display();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Runs each time the activity becomes visible, so the head view shows the current
        // offline-data state after another screen has saved punches.
        refresh();
    }

    @Override
    protected void onActivityResult (int intRequest, int intResult, Intent intentResult)
    {
        super.onActivityResult(intRequest, intResult, intentResult);
        // A saved new alarm makes the current tab redraw. A return from the password screen
        // reloads the user row whatever the result code, because the stored row may have changed.
        switch (intRequest) {
            case ID_REQUEST_NEW_ALARM:
                if (RESULT_OK == intResult) {
                    displayFragment(_intCurrentFragmentID);
                }
                break;
            case ID_REQUEST_MODIFY_PASSWORD:
                registerUser();
                break;
        }
    }

    @Override
    protected void onDestroy ()
    {
        super.onDestroy();
        // 如果是Beacon手機，且啟動時藍牙原本為關閉（DEVICE_BLUETOOTH_STATE為 0 ），
        // 則離開時關閉藍牙。
        if (KeyWords.MODE_BLUETOOTH_9 == Tools.getBeaconSupport(FlowManager.getContext())) {
            if (AppSharedPreferences.getValue(FlowManager.getContext(),
                    AppSharedPreferences.Type.DEVICE_BLUETOOTH_STATE).matches("0")) {
                BluetoothAdapter.getDefaultAdapter().disable();
            }
        }
        if (this._headViewController != null) {
            this._headViewController.deleteRegisterReceiver();
        }
    }

    @Override
    public void onBackPressed ()
    {
        // finish() after the default back handling makes sure the activity ends even if a fragment
        // back stack consumed the press.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onLeaveDialogResult (int intResult, String strLeaveText)
    {
        // The dialog reference is cleared before anything else, because AskLeaveClickListener
        // opens a new leave dialog only when this field is null.
        this._leaveDialogFragment.dismiss();
        this._leaveDialogFragment = null;
        // Only RESULT_NEW_OK with non-blank text continues. Any other code, or null or blank
        // text, just closes the dialog. The text is trimmed before it is stored in the records.
        if (LeaveDialogFragment.RESULT_NEW_OK == intResult) {
            if (null == strLeaveText) {
                return;
            }
            strLeaveText = strLeaveText.trim();
            if (0 == strLeaveText.length()) {
                return;
            }
        }
        else return;

        // The progress dialog stays up while rows are saved and uploaded. doLeave or the upload
        // listener closes it through dismissWaiting when it shows the summary.
        this._progressDialog = this._dialogUtil.ShowProgressDialog(
                "",
                getString(R.string.Prompt_InTheImplementation),
                false);
        doLeave(strLeaveText);
    }

    @Override
    public void onSelectOptionDialogResult(SelectOptionDialogFragment.Option option)
    {
        // Clearing the reference lets the next select call build a fresh dialog, since both select
        // methods skip creating one while this field is set.
        if (null != this._selectOptionDialogFragment) {
            this._selectOptionDialogFragment.dismiss();
            this._selectOptionDialogFragment = null;
        }

        // The three lateness catalogs go to the work fragment and the on-site catalog goes to the
        // GPS fragment. Any other catalog drops the choice. Each fragment is checked for null
        // because it exists only after its tab has been shown.
        switch (this._strOptionCatalog) {
            case "LATE_IN_REASON":
            case "EARLY_OUT_REASON":
            case "LATE_OUT_REASON":
                if (this._clockWorkFragment != null) {
                    this._clockWorkFragment.onSelectClockViolatedReasonResult(option);
                }
                break;
            case "ON_SITE_REASON":
                if (this._clockGPSFragment != null) {
                    this._clockGPSFragment.onSelectCheckNotesResult(option);
                }
                break;
        }
    }

    @Override
    public void onConfirmDialogFragmentResult(boolean boolConfirm)
    {
        if (null != this._confirmDialogFragment) {
            this._confirmDialogFragment.dismiss();
            this._confirmDialogFragment = null;
        }
        // Passes the answer on without a null check, so it relies on the GPS tab having been
        // shown, which is the only place _clockGPSFragment is set.
        this._clockGPSFragment.onConfirmQRCodeResult(boolConfirm);
    }

    /**
     * Methods invoked only by the interior
     */

    private class UpgradeDialogClickListener implements DialogInterface.OnClickListener
    {
        /**
         * The negative button ("later") skips the upgrade and continues the sync chain with a
         * login using the stored account and password. The positive button, or any other button
         * value, opens the store and ends this activity.
         */
        @Override
        public void onClick (DialogInterface dialog, int intButtonWhich)
        {
            switch (intButtonWhich) {
                case DialogInterface.BUTTON_NEGATIVE: // Go Later
                    UserController userController = new UserController();
                    userController.login(
                            FlowManager.getContext(),
                            new LoginOperateResultListener(),
                            MainActivity.this._user.account.trim(),
                            MainActivity.this._user.password.trim()
                    );
                    break;
                case DialogInterface.BUTTON_POSITIVE: // Go Now
                default:
                    openGooglePlay();
                    finish();
                    break;
            }
        }
    }

    /**
     * Used for a forced upgrade. Whatever button is pressed, the store opens and the activity
     * finishes, so no path goes on to login.
     */
    private class UpgradeFocusedDialogClickListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick (DialogInterface dialog, int which)
        {
            openGooglePlay();
            finish();
        }
    }

    /**
     * Sends the user back to company setup. The server URL and the stored company code (empty when
     * no company row exists) travel in a SetupInfo extra named "TransmitData", and this activity
     * finishes.
     */
    private class RegisterDialogClickListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick (DialogInterface dialog, int intWhich)
        {
            Company company = SQLite.select().from(Company.class).querySingle();

            SetupInfo setupInfo = new SetupInfo();
            setupInfo.setServerUrl(Val.getServerURL(FlowManager.getContext()));
            setupInfo.setCompanyCode(company == null ? "" : company.code);

            Intent intent = new Intent(
                    MainActivity.this,
                    ActivityCompanyCloud.class);
            intent.putExtra("TransmitData", setupInfo);
            MainActivity.this.startActivity(intent);
            MainActivity.this.finish();
        }
    }

    /**
     * After a login failure, opens Setting1Activity and finishes this screen.
     */
    private class ReloginDialogClickListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick (DialogInterface dialog, int intWhich)
        {
            Intent intent = new Intent(
                    MainActivity.this,
                    Setting1Activity.class);
            MainActivity.this.startActivity(intent);
            MainActivity.this.finish();
        }
    }

    /**
     * "Upload now" in the offline-data prompt. It builds a HeadViewController if needed and asks
     * it to send the pending punches.
     */
    private class UploadDataDialogClickListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick (DialogInterface dialog, int intWhich)
        {
            if (null == MainActivity.this._headViewController) {
                MainActivity.this._headViewController = new HeadViewController(MainActivity.this);
            }
            MainActivity.this._headViewController.uploadOfflineData();
        }
    }

    /**
     * Reached from the expired free-trial dialog. reload() wipes local data and restarts setup.
     */
    private class ReloadDialogClickListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick (DialogInterface dialog, int which)
        {
            MainActivity.this.reload();
        }
    }

    /**
     * Closes this activity. It is used as the single button of every fatal error dialog.
     */
    private class FinishDialogClickListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick (DialogInterface dialog, int which)
        {
            MainActivity.this.finish();
        }
    }

    /* Sub initialize the method */

    /**
     * 初始化類別成員。
     */
    private void initProperties ()
    {
        // Each query returns the first row or null. The values are read once here; registerUser
        // reloads _user later.
        this._company = SQLite.select().from(Company.class).querySingle();
        this._user = SQLite.select().from(User.class).querySingle();
        this._appSetting = SQLite.select().from(AppSetting.class).querySingle();
        this._boolHasOfflineData = ClockController.hasOfflineData();
        // The first screen shown is the work-punch tab.
        this._intCurrentFragmentID = R.id.tabWork;

        // The DialogUtil must exist before display() and the listeners use it. HeadViewController
        // is built with the activity as its context.
        this._dialogUtil = new DialogUtil(this);

        this._headViewController = new HeadViewController(this);

        // These lookups need setContentView to have run, which onCreate does first.
        this._textTitle = (TextView)findViewById(R.id.textTitle);
        this._btnFillClock = (ImageButton)findViewById(R.id.btnFillClock);
        this._btnLeave = (ImageButton)findViewById(R.id.btnLeave);
        this._btnNewClockTip = (ImageButton)findViewById(R.id.btnNewClockTip);

        // 作息
        this._tabWork = (ImageButton)findViewById(R.id.tabWork);
        this._layoutWork = (LinearLayout)findViewById(R.id.layoutWork);
        // 定位
        this._tabGPS = (ImageButton)findViewById(R.id.tabGPS);
        this._layoutGPS = (LinearLayout)findViewById(R.id.layoutGPS);
        // 記錄
        this._tabRecord = (ImageButton)findViewById(R.id.tabRecord);
        this._layoutRecord = (LinearLayout)findViewById(R.id.layoutRecord);
        // 鬧鐘
        this._tabClockTip = (ImageButton)findViewById(R.id.tabClockTip);
        this._layoutClockTip = (LinearLayout)findViewById(R.id.layoutClockTip);
        // 設定
        this._tabSetting = (ImageButton)findViewById(R.id.tabSetting);
        this._layoutSetting = (LinearLayout)findViewById(R.id.layoutSetting);
    }

    /**
     * 初始化UI。
     */
    private void setViews ()
    {
        // The fill-clock and new-alarm buttons share one listener that switches on the view id.
        // The leave button has its own listener that opens the date picker.
        FunctionClickListener functionClickListener = new FunctionClickListener();
        this._btnFillClock.setOnClickListener(functionClickListener);
        this._btnLeave.setOnClickListener(new AskLeaveClickListener());
        this._btnNewClockTip.setOnClickListener(functionClickListener);

        // All five tabs share one listener that passes the clicked view id to displayFragment, so
        // each tab's view id also serves as its fragment id.
        SwitchFunctionModeClickListener switchFunctionModeClickListener = new SwitchFunctionModeClickListener();
        this._tabWork.setOnClickListener(switchFunctionModeClickListener);
        this._tabGPS.setOnClickListener(switchFunctionModeClickListener);
        this._tabRecord.setOnClickListener(switchFunctionModeClickListener);
        this._tabClockTip.setOnClickListener(switchFunctionModeClickListener);
        this._tabSetting.setOnClickListener(switchFunctionModeClickListener);
    }

    private void display ()
    {
        // The head text is shown before any check, so it appears even when an error dialog then
        // closes the screen.
        if (this._headViewController != null) {
            this._headViewController.showHeadText();
        }

        // A missing company or user row means setup is incomplete. Each case shows an error dialog
        // whose only button finishes the activity, and no tab is shown.
        if (null == this._company) {
            this._dialogUtil.ShowConfirmDialog(
                    getString(R.string.MessageTitle_Error),
                    String.format("%s\n%s",
                            getString(R.string.Prompt_Message007),
                            getString(R.string.Prompt_MessageEnd)),
                    getString(R.string.Okay),
                    this.new FinishDialogClickListener(),
                    "", null);
        }
        else if (null == this._user) {
            this._dialogUtil.ShowConfirmDialog(
                    getString(R.string.MessageTitle_Error),
                    String.format("%s\n%s",
                            getString(R.string.Prompt_Message008),
                            getString(R.string.Prompt_MessageEnd)),
                    getString(R.string.Okay),
                    this.new FinishDialogClickListener(),
                    "", null);
        }
        // 免費體驗已經到期時，不處理後續程式
        else if (!this._company.code.matches("prileVikFreeTrial")
                || !checkFreeTrialFallDue(Integer.valueOf(this._user.remain))) {
            // Asks about uploading stored offline punches but does not wait for the answer. The
            // tab below is shown either way.
            if (ClockController.hasOfflineData()) {
                this._dialogUtil.ShowConfirmDialog(
                        getString(R.string.MessageTitle_Prompt),
                        getString(R.string.Act_Main_Message012),
                        getString(R.string.UploadNow),
                        this.new UploadDataDialogClickListener(),
                        getString(R.string.UploadLater),
                        null);
            }
            displayFragment(this._intCurrentFragmentID);
        }
    }

    /**
     * 隱藏進度對話框。
     */
    private void dismissWaiting ()
    {
        // When no DialogUtil exists, nothing is dismissed; one is created with the application
        // context so later calls through _dialogUtil find an object.
        if (null != this._dialogUtil) {
            this._dialogUtil.DismissProgressDialog(this._progressDialog);
        }
        else {
            this._dialogUtil = new DialogUtil(FlowManager.getContext());
        }
    }

    private void displayFragment (int intFragmentID)
    {
        // The id is stored before the switch, so an unknown id is still remembered even though the
        // default case returns without committing a transaction.
        this._intCurrentFragmentID = intFragmentID;

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Resets every tab to its unselected drawables and hides both function buttons. Each case
        // then marks only its own tab and shows only the button it needs.
        hideButtons();
        switch (intFragmentID) {
            case R.id.tabWork:
                // 上班、下班打卡
                this._textTitle.setText(getString(R.string.WorkPunch));
                this._layoutWork.setBackgroundResource(R.drawable.mainmenu_bg01b);
                this._tabWork.setBackgroundResource(R.drawable.mainmenu_clockin03b);

                // The fill-clock button is hidden only when a settings row exists and both
                // fillClock and overtimeApply are 0. With no settings row, or with either flag
                // non-zero (for example fillClock 0 and overtimeApply 1), it stays visible.
                this._btnFillClock.setVisibility(
                        (null != this._appSetting
                                && 0 == this._appSetting.fillClock
                                && 0 == this._appSetting.overtimeApply) ?
                                View.GONE :
                                View.VISIBLE);

                if (this._clockWorkFragment == null) {
                    this._clockWorkFragment = new ClockWorkFragment();
                }
                fragmentTransaction.replace(R.id.tabContent, this._clockWorkFragment);
                break;
            case R.id.tabGPS:
                // 定位打卡
                this._textTitle.setText(getString(R.string.PositioningPunch));
                this._layoutGPS.setBackgroundResource(R.drawable.mainmenu_bg02b);
                this._tabGPS.setBackgroundResource(R.drawable.mainmenu_locatecheck03b);
                // A fresh instance on every visit, so the positioning screen starts from its
                // initial state each time.
                this._clockGPSFragment = new ClockGPSFragment();
                fragmentTransaction.replace(R.id.tabContent, this._clockGPSFragment);
                break;
            case R.id.tabRecord:
                // 打卡記錄
                this._layoutRecord.setBackgroundResource(R.drawable.mainmenu_bg03b);
                this._tabRecord.setBackgroundResource(R.drawable.mainmenu_record03b);
                this._textTitle.setText(getString(R.string.Act_Main_Message019));
                if (this._clockRecordFragment == null) {
                    this._clockRecordFragment = new ClockRecordFragment();
                }
                fragmentTransaction.replace(R.id.tabContent, this._clockRecordFragment);
                break;
            case R.id.tabClockTip:
                // 鬧鐘提示
                this._textTitle.setText(getString(R.string.AlarmClock));
                this._layoutClockTip.setBackgroundResource(R.drawable.mainmenu_bg04b);
                this._tabClockTip.setBackgroundResource(R.drawable.mainmenu_promptclock03b);
                this._btnNewClockTip.setVisibility(View.VISIBLE);
                if (this._clockTipFragment == null) {
                    this._clockTipFragment = new ClockTipFragment();
                }
                fragmentTransaction.replace(R.id.tabContent, this._clockTipFragment);
                break;
            case R.id.tabSetting:
                // 系統設定
                this._textTitle.setText(getString(R.string.SystemSetting));
                this._layoutSetting.setBackgroundResource(R.drawable.mainmenu_bg05b);
                this._tabSetting.setBackgroundResource(R.drawable.mainmenu_site03b);
                if (this._settingFragment == null) {
                    this._settingFragment = new SettingFragment();
                }
                fragmentTransaction.replace(R.id.tabContent, this._settingFragment);
                break;
            default:
                return;
        }
        // Allows the commit after the activity has saved its state, as can happen when this runs
        // from onActivityResult or a network callback. The plain commit() would throw
        // IllegalStateException there, and with this call the change may be lost if the activity
        // is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void hideButtons ()
    {
        this._btnFillClock.setVisibility(View.GONE);
        this._btnNewClockTip.setVisibility(View.GONE);

        this._layoutWork.setBackgroundResource(R.drawable.mainmenu_bg01a);
        this._tabWork.setBackgroundResource(R.drawable.mainmenu_clockin03a);

        this._layoutGPS.setBackgroundResource(R.drawable.mainmenu_bg02a);
        this._tabGPS.setBackgroundResource(R.drawable.mainmenu_locatecheck03a);

        this._layoutRecord.setBackgroundResource(R.drawable.mainmenu_bg03a);
        this._tabRecord.setBackgroundResource(R.drawable.mainmenu_record03a);

        this._layoutClockTip.setBackgroundResource(R.drawable.mainmenu_bg04a);
        this._tabClockTip.setBackgroundResource(R.drawable.mainmenu_promptclock03a);

        this._layoutSetting.setBackgroundResource(R.drawable.mainmenu_bg05a);
        this._tabSetting.setBackgroundResource(R.drawable.mainmenu_site03a);
    }

    /**
     * Returns true only when the trial has run out. A remaining count below 1 (0 or negative)
     * shows a dialog whose button wipes all data through reload(). Any count of 1 or more shows a
     * welcome message with the remaining days and returns false.
     */
    private boolean checkFreeTrialFallDue (int intRemain)
    {
        boolean boolDue = false;

        // display() can reach this method before any other use of _dialogUtil, so it is created on
        // demand.
        if (null == this._dialogUtil) {
            this._dialogUtil = new DialogUtil(this);
        }

        String strMessage;
        if (1 > intRemain) {
            strMessage = "您的免費體驗已經到期，感謝使用。";
            this._dialogUtil.ShowConfirmDialog(
                    getString(R.string.MessageTitle_Prompt),
                    strMessage,
                    getString(R.string.Commit),
                    this.new ReloadDialogClickListener(),
                    "", null);
            boolDue = true;
        }
        else {
            // The message uses the raw remain string from the user row, not the parsed number.
            strMessage = String.format(
                    "您有 %s 天免費體驗本系統。",
                    this._user.remain);
            this._dialogUtil.ShowMessageDialog(
                    "歡迎您",
                    strMessage,
                    getString(R.string.Okay));
        }
        return boolDue;
    }

    /**
     * Checks each picked date in turn: an unparsable date, a date that checkDateActivated rejects,
     * an existing Holiday row for that user and date, or a failed save each add a reason line and
     * skip the date. Only saved rows go into _listClockInfoUpload. For example, with three dates
     * where the second already has a leave row, two rows are saved and the summary holds three
     * lines.
     */
    private void doLeave (String strLeaveText)
    {
        this._strUploadMessage = "";
        this._listClockInfoUpload = new ArrayList<>();

        // Every leave row gets the same HH:mm time, taken once when the request is submitted.
        Date dateNow = Calendar.getInstance().getTime();
        String strTime = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(dateNow);

        Date dateLeave;
        // Matches the yyyy/MM/dd form that AskLeaveClickListener writes into _listStrLeaveDay.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
        for (String strDate : this._listStrLeaveDay) {
            try {
                dateLeave = simpleDateFormat.parse(strDate);
            }
            catch (ParseException exception) {
                this._strUploadMessage += String.format(
                        "%s %s\n",
                        strDate,
                        getString(R.string.Act_Main_Message011));
                continue;
            }

            if (null == this._clockController) {
                this._clockController = new ClockController();
            }
            if (!this._clockController.checkDateActivated(dateLeave, true)) {
                this._strUploadMessage += String.format(
                        "%s %s\n",
                        strDate,
                        getString(R.string.Act_Main_Message010));
                continue;
            }

            // Duplicate check: a leave row is kept per user and date, so requesting the same day
            // twice yields a message instead of a second row.
            ClockInfo clockInfo = SQLite
                    .select()
                    .from(ClockInfo.class)
                    .where(ClockInfo_Table.type.eq("Holiday"))
                    .and(ClockInfo_Table.date.eq(strDate))
                    .and(ClockInfo_Table.userId.eq(this._user.idSql))
                    .querySingle();
            if (null != clockInfo) {
                this._strUploadMessage += String.format(
                        "%s %s\n",
                        strDate,
                        getString(R.string.Act_Main_Message009));
                continue;
            }

            try {
                clockInfo = new ClockInfo();
                clockInfo.userId = this._user.idSql;
                clockInfo.date = strDate;
                clockInfo.time = strTime;
                clockInfo.latitude = "";
                clockInfo.longtitude = "";
                clockInfo.beacon = "";
                clockInfo.type = "Holiday";
                clockInfo.desc = strLeaveText;
                // Rows start with step 0 and uploaded false. When the upload below is skipped
                // because the device is offline, they remain stored that way.
                clockInfo.step = 0;
                clockInfo.classId = "";
                clockInfo.uploaded = false;
                clockInfo.save();

                this._listClockInfoUpload.add(clockInfo);
            }
            catch (Exception exception) {
                this._strUploadMessage += String.format(
                        "%s %s\n",
                        strDate,
                        getString(R.string.Act_Main_Message008));
                continue;
            }

            this._strUploadMessage += String.format(
                    "%s %s\n",
                    strDate,
                    getString(R.string.Act_Main_Message007));
        } // for (String strDate : this._listStrLeaveDay) {

        // No row was saved, so only the summary of reasons is shown and nothing is uploaded.
        if (0 == this._listClockInfoUpload.size()) {
            dismissWaiting();
            this._dialogUtil.ShowMessageDialog(
                    getString(R.string.MessageTitle_Prompt),
                    this._strUploadMessage,
                    getString(R.string.Okay));
        }
        else {
            if (null == this._clockRecordFragment) {
                this._clockRecordFragment = new ClockRecordFragment();
            }
            // The record list is redrawn before the upload so the new leave rows appear right
            // away.
            this._clockRecordFragment.display();

            // With no network the saved rows stay local, and the summary gains a warning line
            // instead of starting the upload.
            if (!Tools.networkConnected(getBaseContext())) {
                this._strUploadMessage += "\n\n";
                this._strUploadMessage += getString(R.string.Prompt_NetworkUnreachable002);
                dismissWaiting();
                this._dialogUtil.ShowMessageDialog(
                        getString(R.string.MessageTitle_Warning),
                        this._strUploadMessage,
                        getString(R.string.Okay));
            }
            else {
                this._strUploadMessage += String.format(
                        "\n\n%s\n",
                        getString(R.string.Act_Main_Message006));

                // The upload starts at index 0. Each result in UploadClockOperateResultListener
                // moves the index on and sends the next row, so rows go strictly one after
                // another.
                this._intIndexUpload = 0;
                if (null == this._clockController) {
                    this._clockController = new ClockController();
                }
                if (null == this._uploadClockOperateResultListener) {
                    this._uploadClockOperateResultListener = new UploadClockOperateResultListener();
                }
                this._clockController.uploadClock(
                        this,
                        this._uploadClockOperateResultListener,
                        this._listClockInfoUpload.get(this._intIndexUpload));
            }
        } // if (0 == this._listClockInfoUpload.size()) {
    }

    /**
     * 刪除SQLLite全部資料。
     * @return 是否成功刪除資料
     */
    private boolean deleteAllData ()
    {
        boolean boolSuccess = true;
        try {
            // Deletes punches, settings, user, company and beacon rows in that order. An exception
            // stops the remaining deletes, shows an error dialog whose button finishes the
            // activity, and returns false so reload() does not open setup.
            SQLite.delete().from(ClockInfo.class).execute();
            SQLite.delete().from(AppSetting.class).execute();
            SQLite.delete().from(User.class).execute();
            SQLite.delete().from(Company.class).execute();
            SQLite.delete().from(BeaconInfo.class).execute();

            // 刪除鬧鐘界面設定，同時也清除鬧鐘服務。
            if (this._alarmDBManager == null) {
                this._alarmDBManager = new AlarmDBManager();
            }
            // Alarm services are cancelled and SchedulingInfo cleared whenever getAlarms returns a
            // list, even an empty one. A null list leaves both untouched.
            List<AlarmModel> listAlarmModel = this._alarmDBManager.getAlarms();
            if (listAlarmModel != null) {
                AlarmSetClock.cancelAlarms(getBaseContext());
                SQLite.delete().from(SchedulingInfo.class).execute();
            }
        }
        catch (Exception exception) {
            dismissWaiting();
            this._dialogUtil.ShowConfirmDialog(
                    getString(R.string.Act_Main_Message005),
                    exception.getMessage(),
                    getString(R.string.Okay),
                    this.new FinishDialogClickListener(),
                    "",
                    null);
            boolSuccess = false;
        }
        return boolSuccess;
    }

    private void openGooglePlay ()
    {
        // Store link for this package, used when the server gave no release URL or opening that
        // URL failed.
        String strUpgradeUri = String.format(
                "market://details?id=%s",
                getPackageName());

        // A server-provided release URL is tried first. If it cannot be opened, the error is
        // logged and the store link below is tried.
        if ((this._appUpgradeResponse != null) && (this._appUpgradeResponse.releaseUrl != null)) {
            try {
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(this._appUpgradeResponse.releaseUrl)));
                return;
            } catch (Exception exception) {
                Logger.write(String.format(getString(R.string.Prompt_OpenGooglePlayError), exception.getMessage()));
            }
        }
        try {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(strUpgradeUri)));
        } catch (ActivityNotFoundException exception) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * 自動打開藍牙服務。
     */
    private void autoOpenBluetooth ()
    {
        // 如果是Beacon手機，則檢查是否需要自動開啟藍牙。
        if (KeyWords.MODE_BLUETOOTH_9 == Tools.getBeaconSupport(FlowManager.getContext())) {
            // Saves "1" or "0" for the adapter state before any change, so onDestroy knows whether
            // to switch Bluetooth off again. matches("1") needs the whole stored value to equal
            // "1".
            AppSharedPreferences.setValue(
                    FlowManager.getContext(),
                    AppSharedPreferences.Type.DEVICE_BLUETOOTH_STATE,
                    BluetoothAdapter.getDefaultAdapter().isEnabled() ? "1" : "0");
            if (AppSharedPreferences.getValue(
                    FlowManager.getContext(),
                    AppSharedPreferences.Type.AUTO_OPEN_BLUETOOTH).matches("1")) {
                BluetoothAdapter.getDefaultAdapter().enable();
            }
        }
    }

    /**
     * 設定上班鬧鐘。
     * @param intAlarmIndex 鬧鐘排序索引
     * @param calendarAlarm 鬧鐘時間
     */
    private void setReminderWorkAlarm (int intAlarmIndex, Calendar calendarAlarm)
    {
        // Slot indexes 0, 1 and 2 become ids 8001, 8002 and 8003. Any other index returns without
        // scheduling, which checkReminderWorkAlarm relies on when its index reaches 3.
        int intAlarmId;
        switch (intAlarmIndex) {
            case 0:
                intAlarmId = ID_REMINDER_WORK_ALARM_01;
                break;
            case 1:
                intAlarmId = ID_REMINDER_WORK_ALARM_02;
                break;
            case 2:
                intAlarmId = ID_REMINDER_WORK_ALARM_03;
                break;
            default:
                return;
        }

        // Both paths use the same id and the same title. The WorkManager request is tagged with
        // the id as a decimal string, for example "8002", so clearReminderWorkAlarm can cancel it
        // by that tag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AlarmSetClock.setJobSchedulerAlarm(
                    this,
                    intAlarmId,
                    calendarAlarm,
                    getString(R.string.ReminderToWork));
        }
        else
        {
            // 使用WorkManager替代，只用於SDK 21以下。
            Data dataAlarm = new Data.Builder()
                    .putInt("AlarmId", intAlarmId)
                    .putLong("AlarmTime", calendarAlarm.getTimeInMillis())
                    .putString("AlarmTitle", getString(R.string.ReminderToWork))
                    .build();
            OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest
                    .Builder(AlarmWorker.class)
                    .addTag(String.format("%d", intAlarmId))
                    .setInputData(dataAlarm)
                    .build();
            WorkManager.getInstance().enqueue(oneTimeWorkRequest);
        }
    }

    /**
     * 取消上班鬧鐘。
     * @param intAlarmIndexStart 由第幾則鬧鐘開始取消
     */
    private void clearReminderWorkAlarm (int intAlarmIndexStart)
    {
        // Cancels every slot from the start index through slot 2. Start 1 cancels 8002 and 8003,
        // and a start of 3 or more cancels nothing because the loop does not run.
        WorkManager workManager = WorkManager.getInstance();
        for (int intAlarmIndex = intAlarmIndexStart; intAlarmIndex < 3; ++intAlarmIndex) {
            int intAlarmId;
            switch (intAlarmIndex) {
                case 0:
                    intAlarmId = ID_REMINDER_WORK_ALARM_01;
                    break;
                case 1:
                    intAlarmId = ID_REMINDER_WORK_ALARM_02;
                    break;
                case 2:
                    intAlarmId = ID_REMINDER_WORK_ALARM_03;
                    break;
                default:
                    return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AlarmSetClock.cancelJobSchedulerAlarm(this, intAlarmId);
            }
            else {
                workManager.cancelAllWorkByTag(String.format("%d", intAlarmId));
            }
        }
    }

    /**
     * Methods invoked by other classes
     */

    public void refresh ()
    {
        // Called from onStart and by other classes. The controller is rebuilt if needed before the
        // offline-data display is refreshed.
        if (null == this._headViewController) {
            this._headViewController = new HeadViewController(this);
        }
        this._headViewController.showOfflineData();
    }

    /**
     * 刪除全部資料，並重新啟動系統。
     */
    public void reload ()
    {
        // Setup opens only when every delete succeeded. On failure deleteAllData has already shown
        // a dialog that finishes this activity.
        if (deleteAllData()) {
            Intent intent = new Intent(this, ActivitySetupAutoSearch.class);
            startActivity(intent);
            this.finish();
        }
    }

    public void registerUser ()
    {
        // Re-reads the user row, for example after the password screen returns. If the row is
        // gone, an error dialog closes the activity.
        this._user = SQLite.select().from(User.class).querySingle();
        if (null == this._user) {
            dismissWaiting();
            String strMessage = String.format("%s\n%s",
                    getString(R.string.Act_Main_Message004),
                    getString(R.string.Prompt_MessageEnd));
            this._dialogUtil.ShowConfirmDialog(
                    getString(R.string.MessageTitle_Error),
                    strMessage,
                    getString(R.string.Okay),
                    this.new FinishDialogClickListener(),
                    "", null);
        }
    }

    /**
     * 開啟選單選擇打卡筆記。
     * optionSelected 是否自動選取指定選項
     */
    public void selectCheckNotes (SelectOptionDialogFragment.Option optionSelected)
    {
        // The catalog is set before the query and before the dialog check, so the result is routed
        // to the GPS fragment. It is overwritten even when a dialog is already open and nothing
        // new is shown.
        this._strOptionCatalog = "ON_SITE_REASON";
        // Only active parameters of this catalog are listed, in ascending sortNo order.
        List<SysParameter> listSysParameter = SQLite
                .select()
                .from(SysParameter.class)
                .where(SysParameter_Table.catalog.eq(this._strOptionCatalog))
                .and(SysParameter_Table.activated.eq(1))
                .orderBy(OrderBy.fromProperty(SysParameter_Table.sortNo).ascending())
                .queryList();

        // When a picker is already open, this call shows nothing new. The reference is cleared in
        // onSelectOptionDialogResult.
        if (this._selectOptionDialogFragment == null) {
            Locale locale = Locale.getDefault();
            // Builds a lower-case language_country key. A zh-TW locale gives "zh_tw", ja-JP gives
            // "ja_jp", and any locale not listed, such as en-US, uses the English text.
            String strLanguage = String.format("%s_%s",
                    locale.getLanguage(),
                    locale.getCountry()).toLowerCase();
            List<SelectOptionDialogFragment.Option> listOption = new ArrayList<>();
            for (SysParameter sysParameter : listSysParameter) {
                SelectOptionDialogFragment.Option option = new SelectOptionDialogFragment.Option();
                option.catalog = sysParameter.catalog;
                option.code = sysParameter.code;
                option.note = "";
                switch (strLanguage) {
                    case "zh_tw":
                        option.display = sysParameter.display_zh_tw;
                        break;
                    case "zh_cn":
                        option.display = sysParameter.display_zh_cn;
                        break;
                    case "ja_jp":
                        option.display = sysParameter.display_jp;
                        break;
                    default:
                        option.display = sysParameter.display_en;
                        break;
                }
                // A missing or empty translation falls back to the parameter's value column, so
                // every option has some display text.
                if ((option.display == null) ||
                    (option.display.length() == 0)) {
                    option.display = sysParameter.value;
                }
                listOption.add(option);
            }
            // The given option is passed as the preselected entry, and the picker is titled with
            // the on-site reason prompt.
            this._selectOptionDialogFragment = SelectOptionDialogFragment.getInstance(
                    getString(R.string.Frg_ClockGPS_Message005),
                    listOption,
                    optionSelected);
            this._selectOptionDialogFragment.show(getSupportFragmentManager(),"selectOptionFragment");
        }
    }

    /**
     * 開啟選單選擇遲到早退原因。
     * @param strCatalogKey 原因種類
     */
    public void selectClockViolatedReason (String strCatalogKey)
    {
        // The catalog key decides both which parameters are listed and, in
        // onSelectOptionDialogResult, that the work fragment gets the result for the three
        // lateness keys.
        this._strOptionCatalog = strCatalogKey;
        List<SysParameter> listSysParameter = SQLite
                .select()
                .from(SysParameter.class)
                .where(SysParameter_Table.catalog.eq(this._strOptionCatalog))
                .and(SysParameter_Table.activated.eq(1))
                .orderBy(OrderBy.fromProperty(SysParameter_Table.sortNo).ascending())
                .queryList();

        if (this._selectOptionDialogFragment == null) {
            Locale locale = Locale.getDefault();
            String strLanguage = String.format("%s_%s",
                    locale.getLanguage(),
                    locale.getCountry()).toLowerCase();
            // Built the same way as in selectCheckNotes, except that note is left at its default
            // and no option is preselected.
            List<SelectOptionDialogFragment.Option> listOption = new ArrayList<>();
            for (SysParameter sysParameter : listSysParameter) {
                SelectOptionDialogFragment.Option option = new SelectOptionDialogFragment.Option();
                option.catalog = sysParameter.catalog;
                option.code = sysParameter.code;
                switch (strLanguage) {
                    case "zh_tw":
                        option.display = sysParameter.display_zh_tw;
                        break;
                    case "zh_cn":
                        option.display = sysParameter.display_zh_cn;
                        break;
                    case "ja_jp":
                        option.display = sysParameter.display_jp;
                        break;
                    default:
                        option.display = sysParameter.display_en;
                        break;
                }
                if ((option.display == null) ||
                        (option.display.length() == 0)) {
                    option.display = sysParameter.value;
                }
                listOption.add(option);
            }
            String strTitleText;
            // The title follows the catalog: being late, leaving early, or staying late. Any other
            // key gets a generic prompt.
            switch (this._strOptionCatalog) {
                case "LATE_IN_REASON":
                    strTitleText = getString(R.string.BeingLateReason);
                    break;
                case "EARLY_OUT_REASON":
                    strTitleText = getString(R.string.LeavingEarlyReason);
                    break;
                case "LATE_OUT_REASON":
                    strTitleText = getString(R.string.LateReason);
                    break;
                default:
                    strTitleText = getString(R.string.Frg_SelectOption_Message001);
                    break;
            }
            this._selectOptionDialogFragment = SelectOptionDialogFragment.getInstance(
                    strTitleText,
                    listOption,
                    null);
            this._selectOptionDialogFragment.show(getSupportFragmentManager(),"selectOptionFragment");
        }
    }

    /**
     * 開啟對話框確認QR Code或是手動輸入的代碼。
     * @param operateMode 定位打卡的操作模式
     * @param strMemoryQRCode 記錄的QR Code文本
     */
    public void confirmQRCode (ConfirmDialogFragment.OperateMode operateMode, String strMemoryQRCode)
    {
        // Creates a new confirm dialog on each call and keeps the latest reference.
        // onConfirmDialogFragmentResult dismisses it and passes the answer to the GPS fragment.
        this._confirmDialogFragment = ConfirmDialogFragment.getInstance(operateMode, strMemoryQRCode);
        this._confirmDialogFragment.show(getSupportFragmentManager(),"confirmDialogFragment");
    }

    /**
     * 依班表設定上班前的提醒鬧鐘。
     */
    public void checkReminderWorkAlarm ()
    {
        // 確認是否開啟該提醒功能
        String strReminderWork = AppSharedPreferences
                .getValue(FlowManager.getContext(), AppSharedPreferences.Type.REMINDER_TO_WORK);
        // The stored value is either "9999" or a number of minutes before shift start.
        // Integer.parseInt below throws if it is neither.
        if (strReminderWork.matches("9999")) {
            // 鬧鐘功能停用，取消所有3筆鬧鐘。
            clearReminderWorkAlarm(0);
        }
        else {
            // 取得所有有效的班表
            Calendar calendarYesterday = Calendar.getInstance();
            // Shifts are selected by a date string strictly greater than yesterday's, which means
            // today onward. This works because yyyy/MM/dd strings sort in date order.
            calendarYesterday.add(Calendar.DATE, -1);
            String strYesterday = Tools.getFormat_yyyySlashMMSlashdd().format(calendarYesterday.getTime());
            List<ShiftTable> listShiftTable = SQLite
                    .select()
                    .from(ShiftTable.class)
                    .where(ShiftTable_Table.date.greaterThan(strYesterday))
                    .orderBy(OrderBy.fromProperty(ShiftTable_Table.date).ascending())
                    .queryList();
            if (listShiftTable != null) {
                // 建立有效班表的提醒鬧鐘。
                Calendar calendarNow = Calendar.getInstance();
                // One Calendar is reused for every shift. setReminderWorkAlarm receives it while
                // it holds that shift's alarm time.
                Calendar calendarAlarm = Calendar.getInstance();
                int intReminderMinute = Integer.parseInt(strReminderWork);
                int intAlarmIndex = -1;
                for (ShiftTable shiftTable : listShiftTable) {
                    Date dateShiftTable;
                    try {
                        // The shift date and expected_in time are joined with ":00" seconds. A
                        // parse failure uses yesterday's time, which is in the past, so that shift
                        // gets no alarm.
                        dateShiftTable = Tools.getFormat_yyyySlashMMSlashdd_HHColonmmColonss().parse(
                                String.format(
                                        "%s %s:00",
                                        shiftTable.date,
                                        shiftTable.expected_in));
                    }
                    catch (ParseException exception) {
                        dateShiftTable = calendarYesterday.getTime();
                    }

                    calendarAlarm.setTime(dateShiftTable);
                    calendarAlarm.add(Calendar.MINUTE, -intReminderMinute);

                    // Only alarms still in the future take a slot. With 30 minutes set at 10:00,
                    // today's 09:00 shift is skipped and tomorrow's 09:00 shift gets an 08:30
                    // alarm in slot 0.
                    if (calendarAlarm.after(calendarNow)) {
                        ++ intAlarmIndex;
                        setReminderWorkAlarm(intAlarmIndex, calendarAlarm);
                    }

                    // 已超過3筆鬧鐘則停止設定
                    if (2 < intAlarmIndex) {
                        break;
                    }
                }
                // The next slot after the last one used is where clearing begins. Two alarms leave
                // the index at 1, so slot 2 is cleared. No future shift leaves it at -1, so all
                // slots are cleared. After three alarms the index becomes 4 and nothing is
                // cleared.
                ++ intAlarmIndex;
                // 清除其餘未使用的鬧鐘。
                clearReminderWorkAlarm(intAlarmIndex);
            }
            else {
                // 清除所有鬧鐘。
                clearReminderWorkAlarm(0);
            }
        }
    }

    /**
     * Reads the platform's config_ntpServer string, opens an HTTP connection to that host, and
     * formats the response's Date header as yyyy-MM-dd HH:mm:ss. A malformed URL or I/O error
     * returns an empty string. getDate gives 0 when the header is missing, which formats as the
     * epoch.
     */
    private String getNTPDateTime() {
        int intId = Resources.getSystem().getIdentifier("config_ntpServer", "string", "android");
        String strNTPServerUrl = getResources().getString(intId);

        URL url;
        URLConnection urlConnection;
        try {
            url = new URL("http://" + strNTPServerUrl);
            urlConnection = url.openConnection();
            urlConnection.connect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        long longDate = urlConnection.getDate();
        Date date = new Date(longDate);

        return Tools.getFormat_yyyyDashMMDashdd_HHColonmmColonss().format(date);
    }

    /**
     * 測試用方法。
     */
    private void createSysItemsForTest ()
    {
        // Inserts five ON_SITE_REASON parameters with only zh_tw text. Sort numbers 1 to 4 and
        // 9999 put the MC_OTHER entry last, and the fourth row has activated 0, so the picker
        // query leaves it out.
        SysParameter sysParameter = new SysParameter();

        sysParameter.catalog = "ON_SITE_REASON";
        sysParameter.code = "0001";
        sysParameter.display_zh_tw = "拜訪客戶";
        sysParameter.sortNo = 1;
        sysParameter.activated = 1;
        sysParameter.save();

        SysParameter sysParameterMeeting = new SysParameter();

        sysParameterMeeting.catalog = "ON_SITE_REASON";
        sysParameterMeeting.code = "0002";
        sysParameterMeeting.display_zh_tw = "開會";
        sysParameterMeeting.sortNo = 2;
        sysParameterMeeting.activated = 1;
        sysParameterMeeting.save();

        SysParameter sysParameterTrip = new SysParameter();

        sysParameterTrip.catalog = "ON_SITE_REASON";
        sysParameterTrip.code = "0003";
        sysParameterTrip.display_zh_tw = "出差";
        sysParameterTrip.sortNo = 3;
        sysParameterTrip.activated = 1;
        sysParameterTrip.save();

        SysParameter sysParameterSeminar = new SysParameter();

        sysParameterSeminar.catalog = "ON_SITE_REASON";
        sysParameterSeminar.code = "0004";
        sysParameterSeminar.display_zh_tw = "研討會";
        sysParameterSeminar.sortNo = 4;
        sysParameterSeminar.activated = 0;
        sysParameterSeminar.save();

        SysParameter sysParameterOther = new SysParameter();

        sysParameterOther.catalog = "ON_SITE_REASON";
        sysParameterOther.code = "MC_OTHER";
        sysParameterOther.display_zh_tw = "其他";
        sysParameterOther.sortNo = 9999;
        sysParameterOther.activated = 1;
        sysParameterOther.save();
    }

    private void testAlarm ()
    {
        // The request code is the id, so FLAG_UPDATE_CURRENT makes a repeat call update the
        // extras of the existing PendingIntent.
        long longAlarmId = ID_REMINDER_WORK_ALARM_01;
        // Fires one minute from now. The hour and minute extras come from that same time, so they
        // describe the alarm moment.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, 1);

        Intent intent = new Intent(this, AlarmService.class);

        intent.putExtra("id", longAlarmId);
        intent.putExtra("name", "測試");
        intent.putExtra("timeHour", calendar.get(Calendar.HOUR_OF_DAY));
        intent.putExtra("timeMinute", calendar.get(Calendar.MINUTE));
        intent.putExtra("alarmTone", "");

        PendingIntent pendingIntent = PendingIntent.getService(
                this,
                (int) longAlarmId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // From KitKat on, set() may be delivered late in a batch, so setExact is used to fire at
        // the exact time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
        else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    private void testWorkerAlarm ()
    {
        // Schedules reminder slot 0, id 8001, one minute ahead through the same path as real
        // reminders.
        Calendar calendarAlarm = Calendar.getInstance();
        calendarAlarm.add(Calendar.MINUTE, 1);
        setReminderWorkAlarm(0, calendarAlarm);
    }

    private void testJobSchedulerAlarm ()
    {
        // The toast shows the SDK level so the tester can see which branch runs.
        Toast.makeText(this, String.format("SDK_INT: %d", Build.VERSION.SDK_INT), Toast.LENGTH_SHORT).show();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ComponentName componentName = new ComponentName(
                    this,
                    AlarmJobService.class);
            // Job id 2 with a delay of 8 to 9 seconds and idle and charging constraints. The
            // extras carry the same id, name and time keys as the reminder alarms.
            JobInfo.Builder builder = new JobInfo.Builder(2, componentName);
            builder.setMinimumLatency(8000);
            builder.setOverrideDeadline(9000);
            builder.setRequiresDeviceIdle(true);
            builder.setRequiresCharging(true);

            Calendar calendar = Calendar.getInstance();
            PersistableBundle persistableBundle = new PersistableBundle();
            persistableBundle.putString("test", "test");
            persistableBundle.putInt("id", ID_REMINDER_WORK_ALARM_01);
            persistableBundle.putString("name", "鬧鐘提醒測試");
            persistableBundle.putInt("timeHour", calendar.get(Calendar.HOUR_OF_DAY));
            persistableBundle.putInt("timeMinute", calendar.get(Calendar.MINUTE));
            builder.setExtras(persistableBundle);

            JobScheduler jobScheduler = (JobScheduler)getSystemService(JOB_SCHEDULER_SERVICE);
            jobScheduler.schedule(builder.build());
        }
    }

    /**
     * Internal Class
     */

    /**
     * 逐筆上傳請假資料的結果處理物件。
     */
    private class UploadClockOperateResultListener implements OnOperateResultListener
    {
        @Override
        public void onResult (OperateResult operateResult)
        {
            // Handles the answer for the row at _intIndexUpload. Failure and success each add a
            // line and move on to the next row. Login failure, an unregistered device and any
            // other code show a dialog and return, so the rows after this one are not sent in this
            // pass.
            ClockInfo clockInfo = MainActivity.this._listClockInfoUpload.get(MainActivity.this._intIndexUpload);
            switch (operateResult.getCode()) {
                case OperateResult.CODE_FAIL:
                    MainActivity.this._strUploadMessage += String.format(
                            "%s %s%s\n",
                            clockInfo.date,
                            MainActivity.this.getString(R.string.Act_Main_Message014),
                            operateResult.getMessage());
                    break;
                case OperateResult.CODE_SUCCESS:
                    MainActivity.this._strUploadMessage += String.format(
                            "%s %s\n",
                            clockInfo.date,
                            MainActivity.this.getString(R.string.Act_Main_Message013));
                    break;
                case OperateResult.CODE_LOGIN_FAIL:
                    MainActivity.this._dialogUtil.ShowConfirmDialog(
                            MainActivity.this.getString(R.string.MessageTitle_Warning),
                            String.format("%s\n%s",
                                    MainActivity.this.getString(R.string.LoginFailed),
                                    operateResult.getMessage()),
                            MainActivity.this.getString(R.string.Okay),
                            MainActivity.this.new ReloginDialogClickListener(),
                            "",
                            null);
                    return;
                case OperateResult.CODE_DEVICE_UNREGISTERED:
                    MainActivity.this._dialogUtil.ShowConfirmDialog(
                            MainActivity.this.getString(R.string.MessageTitle_Prompt),
                            String.format("%s\n%s",
                                    MainActivity.this.getString(R.string.LoginFailed),
                                    operateResult.getMessage()),
                            MainActivity.this.getString(R.string.Okay),
                            MainActivity.this.new RegisterDialogClickListener(),
                            "",
                            null);
                    return;
                default:
                    MainActivity.this._dialogUtil.ShowConfirmDialog(
                            MainActivity.this.getString(R.string.MessageTitle_Prompt),
                            String.format("%s\n%s",
                                    MainActivity.this.getString(R.string.LoginFailed),
                                    operateResult.getMessage()),
                            MainActivity.this.getString(R.string.Okay),
                            MainActivity.this.new FinishDialogClickListener(),
                            "",
                            null);
                    return;
            }

            // 繼續上傳下一筆，全部完成後顯示結果。
            ++ MainActivity.this._intIndexUpload;
            if (MainActivity.this._listClockInfoUpload.size() <= MainActivity.this._intIndexUpload) {
                MainActivity.this.dismissWaiting();
                MainActivity.this._dialogUtil.ShowMessageDialog(
                        MainActivity.this.getString(R.string.MessageTitle_Prompt),
                        MainActivity.this._strUploadMessage,
                        MainActivity.this.getString(R.string.Okay));
            }
            else {
                if (null == MainActivity.this._clockController) {
                    MainActivity.this._clockController = new ClockController();
                }
                if (null == MainActivity.this._uploadClockOperateResultListener) {
                    MainActivity.this._uploadClockOperateResultListener = new UploadClockOperateResultListener();
                }
                MainActivity.this._clockController.uploadClock(
                        MainActivity.this,
                        MainActivity.this._uploadClockOperateResultListener,
                        MainActivity.this._listClockInfoUpload.get(MainActivity.this._intIndexUpload));
            }
        }
    }

    /**
     * Continues the sync after login. Success and network-abnormal both go on to download
     * settings, but only when a network is connected; otherwise the chain stops without a message.
     * Login failure leads to the relogin screen, an unregistered device to company setup, and any
     * other code to finish.
     */
    class LoginOperateResultListener implements OnOperateResultListener
    {
        @Override
        public void onResult (OperateResult operateResult)
        {
            switch (operateResult.getCode()) {
                case OperateResult.CODE_SUCCESS:
                case OperateResult.CODE_NETWORK_ABNORMAL:
                    if (Tools.networkConnected(MainActivity.this))
                    {
                        if (MainActivity.this._settingController == null) {
                            MainActivity.this._settingController = new SettingController();
                        }
                        MainActivity.this._settingController.downloadSetting(
                                MainActivity.this,
                                new DownloadSettingOperateResultListener());
                    }
                    break;
                case OperateResult.CODE_LOGIN_FAIL:
                    MainActivity.this._dialogUtil.ShowConfirmDialog(
                            MainActivity.this.getString(R.string.MessageTitle_Warning),
                            operateResult.getMessage(),
                            MainActivity.this.getString(R.string.Okay),
                            MainActivity.this.new ReloginDialogClickListener(),
                            "",
                            null);
                    break;
                case OperateResult.CODE_DEVICE_UNREGISTERED:
                    MainActivity.this._dialogUtil.ShowConfirmDialog(
                            MainActivity.this.getString(R.string.MessageTitle_Prompt),
                            operateResult.getMessage(),
                            MainActivity.this.getString(R.string.Okay),
                            MainActivity.this.new RegisterDialogClickListener(),
                            "",
                            null);
                    break;
                default:
                    MainActivity.this._dialogUtil.ShowConfirmDialog(
                            MainActivity.this.getString(R.string.MessageTitle_Prompt),
                            operateResult.getMessage(),
                            MainActivity.this.getString(R.string.Okay),
                            MainActivity.this.new FinishDialogClickListener(),
                            "",
                            null);
                    break;
            }
        }
    }

    /**
     * First step of the sync. A failure to fetch upgrade info still goes on to login. On success
     * the server versions decide between a forced dialog, an optional dialog, or going straight to
     * login.
     */
    private class GetUpgradeInfoOperateResultListener implements OnOperateResultListener
    {
        @Override
        @SuppressLint("StringFormatInvalid")
        public void onResult (OperateResult operateResult)
        {
            switch (operateResult.getCode()) {
                case OperateResult.CODE_FAIL:
                {
                    UserController userController = new UserController();
                    userController.login(
                            FlowManager.getContext(),
                            new LoginOperateResultListener(),
                            MainActivity.this._user.account.trim(),
                            MainActivity.this._user.password.trim()
                    );
                    break;
                }
                case OperateResult.CODE_SUCCESS:
                case OperateResult.CODE_NETWORK_ABNORMAL:
                {
                    MainActivity.this._appUpgradeResponse = (AppUpgradeResponse)operateResult.getObject();
                    if (MainActivity.this._appUpgradeResponse != null) {
                        String strAppVersion = AppManager.getAppVersion(MainActivity.this);
                        if (!MainActivity.this._appUpgradeResponse.releaseVersion.matches(strAppVersion)) {
                            dismissWaiting();
                            // Forced when the installed version is newer than maxCompVersion or
                            // older than minCompVersion. With a minimum of 1.5 and a maximum of
                            // 2.3, version 1.2 is forced to upgrade, while 2.0 with a newer
                            // release gets the optional dialog.
                            if ((Tools.compareVersion(
                                    strAppVersion,
                                    MainActivity.this._appUpgradeResponse.maxCompVersion) > 0) ||
                                    (Tools.compareVersion(
                                            strAppVersion,
                                            MainActivity.this._appUpgradeResponse.minCompVersion) < 0)) {
                                String strMessage = String.format(
                                        getString(R.string.Prompt_AppUpgradeFoced),
                                        MainActivity.this._appUpgradeResponse.releaseVersion);

                                UpgradeFocusedDialogClickListener upgradeFocusedDialogClickListener =
                                    MainActivity.this.new UpgradeFocusedDialogClickListener();

                                MainActivity.this._dialogUtil.ShowConfirmDialog(
                                        MainActivity.this.getString(R.string.MessageTitle_Prompt),
                                        strMessage,
                                        MainActivity.this.getString(R.string.Okay),
                                        upgradeFocusedDialogClickListener,
                                        "",
                                        null);
                            }
                            else {
                                String strMessage = String.format(
                                        getString(R.string.Prompt_AppUpgrade),
                                        MainActivity.this._appUpgradeResponse.releaseVersion,
                                        strAppVersion);

                                UpgradeDialogClickListener upgradeDialogClickListener =
                                    MainActivity.this.new UpgradeDialogClickListener();

                                MainActivity.this._dialogUtil.ShowConfirmDialog(
                                        MainActivity.this.getString(R.string.MessageTitle_Prompt),
                                        strMessage,
                                        MainActivity.this.getString(R.string.GoNow),
                                        upgradeDialogClickListener,
                                        MainActivity.this.getString(R.string.GoLater),
                                        upgradeDialogClickListener);
                            }
                            // Leaves the switch before the login below. With the optional dialog,
                            // login starts only if the user picks "later"; the forced dialog never
                            // logs in.
                            break;
                        }
                    }
                    // Reached when the response is null or the release version matches the
                    // installed one, so the sync continues with login.
                    UserController userController = new UserController();
                    userController.login(
                            FlowManager.getContext(),
                            new LoginOperateResultListener(),
                            MainActivity.this._user.account.trim(),
                            MainActivity.this._user.password.trim());
                    break;
                }
                default:
                    MainActivity.this._dialogUtil.ShowConfirmDialog(
                            MainActivity.this.getString(R.string.MessageTitle_Warning),
                            operateResult.getMessage() + "\n" +
                                    MainActivity.this.getString(R.string.Prompt_MessageEnd),
                            MainActivity.this.getString(R.string.Okay),
                            MainActivity.this.new FinishDialogClickListener(),
                            "",
                            null);
                    break;
            }
        }
    }

    /**
     * After settings are downloaded, goes on to beacons if still online. The failure codes lead to
     * the same relogin, registration or finish dialogs as the other steps.
     */
    private class DownloadSettingOperateResultListener implements OnOperateResultListener
    {
        @Override
        public void onResult (OperateResult operateResult)
        {
            switch (operateResult.getCode()) {
                case OperateResult.CODE_SUCCESS:
                case OperateResult.CODE_NETWORK_ABNORMAL:
                    if (Tools.networkConnected(MainActivity.this))
                    {
                        if (MainActivity.this._settingController == null) {
                            MainActivity.this._settingController = new SettingController();
                        }
                        MainActivity.this._settingController.downloadBeacon(
                                MainActivity.this,
                                new DownloadBeaconOperateResultListener());
                    }
                    break;
                case OperateResult.CODE_LOGIN_FAIL:
                    MainActivity.this._dialogUtil.ShowConfirmDialog(
                            MainActivity.this.getString(R.string.MessageTitle_Warning),
                            String.format("%s\n%s",
                                    MainActivity.this.getString(R.string.LoginFailed),
                                    operateResult.getMessage()),
                            MainActivity.this.getString(R.string.Okay),
                            MainActivity.this.new ReloginDialogClickListener(),
                            "",
                            null);
                    break;
                case OperateResult.CODE_DEVICE_UNREGISTERED:
                    MainActivity.this._dialogUtil.ShowConfirmDialog(
                            MainActivity.this.getString(R.string.MessageTitle_Prompt),
                            String.format("%s\n%s",
                                    MainActivity.this.getString(R.string.LoginFailed),
                                    operateResult.getMessage()),
                            MainActivity.this.getString(R.string.Okay),
                            MainActivity.this.new RegisterDialogClickListener(),
                            "",
                            null);
                    break;
                default:
                    MainActivity.this._dialogUtil.ShowConfirmDialog(
                            MainActivity.this.getString(R.string.MessageTitle_Prompt),
                            String.format("%s\n%s",
                                    MainActivity.this.getString(R.string.LoginFailed),
                                    operateResult.getMessage()),
                            MainActivity.this.getString(R.string.Okay),
                            MainActivity.this.new FinishDialogClickListener(),
                            "",
                            null);
                    break;
            }
        }
    }

    /**
     * After beacons are downloaded, goes on to the shift table if still online.
     */
    private class DownloadBeaconOperateResultListener implements OnOperateResultListener
    {
        @Override
        public void onResult (OperateResult operateResult)
        {
            switch (operateResult.getCode()) {
                case OperateResult.CODE_SUCCESS:
                case OperateResult.CODE_NETWORK_ABNORMAL:
                    if (Tools.networkConnected(MainActivity.this))
                    {
                        if (MainActivity.this._settingController == null) {
                            MainActivity.this._settingController = new SettingController();
                        }
                        MainActivity.this._settingController.downloadtShiftTable(
                                MainActivity.this,
                                new DownloadShiftTableOperateResultListener());
                    }
                    break;
                case OperateResult.CODE_LOGIN_FAIL:
                    MainActivity.this._dialogUtil.ShowConfirmDialog(
                            MainActivity.this.getString(R.string.MessageTitle_Warning),
                            String.format("%s\n%s",
                                    MainActivity.this.getString(R.string.LoginFailed),
                                    operateResult.getMessage()),
                            MainActivity.this.getString(R.string.Okay),
                            MainActivity.this.new ReloginDialogClickListener(),
                            "",
                            null);
                    break;
                case OperateResult.CODE_DEVICE_UNREGISTERED:
                    MainActivity.this._dialogUtil.ShowConfirmDialog(
                            MainActivity.this.getString(R.string.MessageTitle_Prompt),
                            String.format("%s\n%s",
                                    MainActivity.this.getString(R.string.LoginFailed),
                                    operateResult.getMessage()),
                            MainActivity.this.getString(R.string.Okay),
                            MainActivity.this.new RegisterDialogClickListener(),
                            "",
                            null);
                    break;
                default:
                    MainActivity.this._dialogUtil.ShowConfirmDialog(
                            MainActivity.this.getString(R.string.MessageTitle_Prompt),
                            String.format("%s\n%s",
                                    MainActivity.this.getString(R.string.LoginFailed),
                                    operateResult.getMessage()),
                            MainActivity.this.getString(R.string.Okay),
                            MainActivity.this.new FinishDialogClickListener(),
                            "",
                            null);
                    break;
            }
        }
    }

    /**
     * Fresh shift rows are in place, so the reminder alarms are rebuilt before clock updates are
     * fetched. This step does not check the network again before the next call.
     */
    private class DownloadShiftTableOperateResultListener implements OnOperateResultListener
    {
        @Override
        public void onResult (OperateResult operateResult)
        {
            switch (operateResult.getCode()) {
                case OperateResult.CODE_SUCCESS:
                case OperateResult.CODE_NETWORK_ABNORMAL:
                    // 建立上班鬧鐘。
                    checkReminderWorkAlarm();

                    if (null == MainActivity.this._clockController) {
                        MainActivity.this._clockController = new ClockController();
                    }
                    MainActivity.this._clockController
                            .downClockInfoUpdated(
                                    MainActivity.this,
                                    new DownClockInfoUpdatedOperateResultListener());
                    break;
                case OperateResult.CODE_LOGIN_FAIL:
                    MainActivity.this._dialogUtil.ShowConfirmDialog(
                            MainActivity.this.getString(R.string.MessageTitle_Warning),
                            String.format("%s\n%s",
                                    MainActivity.this.getString(R.string.LoginFailed),
                                    operateResult.getMessage()),
                            MainActivity.this.getString(R.string.Okay),
                            MainActivity.this.new ReloginDialogClickListener(),
                            "",
                            null);
                    break;
                case OperateResult.CODE_DEVICE_UNREGISTERED:
                    MainActivity.this._dialogUtil.ShowConfirmDialog(
                            MainActivity.this.getString(R.string.MessageTitle_Prompt),
                            String.format("%s\n%s",
                                    MainActivity.this.getString(R.string.Act_Main_Message023),
                                    operateResult.getMessage()),
                            MainActivity.this.getString(R.string.Okay),
                            MainActivity.this.new RegisterDialogClickListener(),
                            "",
                            null);
                    break;
                default:
                    MainActivity.this._dialogUtil.ShowConfirmDialog(
                            MainActivity.this.getString(R.string.MessageTitle_Prompt),
                            String.format("%s\n%s",
                                    MainActivity.this.getString(R.string.Act_Main_Message023),
                                    operateResult.getMessage()),
                            MainActivity.this.getString(R.string.Okay),
                            MainActivity.this.new FinishDialogClickListener(),
                            "",
                            null);
                    break;
            }
        }
    }

    /**
     * After clock updates, fetches system parameters, which fill the option pickers used by
     * selectCheckNotes and selectClockViolatedReason.
     */
    private class DownClockInfoUpdatedOperateResultListener implements OnOperateResultListener
    {
        @Override
        public void onResult (OperateResult operateResult)
        {
            switch (operateResult.getCode()) {
                case OperateResult.CODE_SUCCESS:
                case OperateResult.CODE_NETWORK_ABNORMAL:
                    if (null == MainActivity.this._settingController) {
                        MainActivity.this._settingController = new SettingController();
                    }
                    MainActivity.this._settingController
                            .downloadtSysParameter(
                                    MainActivity.this,
                                    new DownloadSysParameterOperateResultListener());
                    break;
                case OperateResult.CODE_LOGIN_FAIL:
                    MainActivity.this._dialogUtil.ShowConfirmDialog(
                            MainActivity.this.getString(R.string.MessageTitle_Warning),
                            String.format("%s\n%s",
                                    MainActivity.this.getString(R.string.LoginFailed),
                                    operateResult.getMessage()),
                            MainActivity.this.getString(R.string.Okay),
                            MainActivity.this.new ReloginDialogClickListener(),
                            "",
                            null);
                    break;
                case OperateResult.CODE_DEVICE_UNREGISTERED:
                    MainActivity.this._dialogUtil.ShowConfirmDialog(
                            MainActivity.this.getString(R.string.MessageTitle_Prompt),
                            String.format("%s\n%s",
                                    MainActivity.this.getString(R.string.Act_Main_Message023),
                                    operateResult.getMessage()),
                            MainActivity.this.getString(R.string.Okay),
                            MainActivity.this.new RegisterDialogClickListener(),
                            "",
                            null);
                    break;
                default:
                    MainActivity.this._dialogUtil.ShowConfirmDialog(
                            MainActivity.this.getString(R.string.MessageTitle_Prompt),
                            String.format("%s\n%s",
                                    MainActivity.this.getString(R.string.Act_Main_Message023),
                                    operateResult.getMessage()),
                            MainActivity.this.getString(R.string.Okay),
                            MainActivity.this.new FinishDialogClickListener(),
                            "",
                            null);
                    break;
            }
        }
    }

    /**
     * Last step of the sync chain. Success and network-abnormal end it quietly, and only failures
     * show a dialog.
     */
    private class DownloadSysParameterOperateResultListener implements OnOperateResultListener
    {
        @Override
        public void onResult (OperateResult operateResult)
        {
            switch (operateResult.getCode()) {
                case OperateResult.CODE_SUCCESS:
                case OperateResult.CODE_NETWORK_ABNORMAL:
                    break;
                case OperateResult.CODE_LOGIN_FAIL:
                    MainActivity.this._dialogUtil.ShowConfirmDialog(
                            MainActivity.this.getString(R.string.MessageTitle_Warning),
                            String.format("%s\n%s",
                                    MainActivity.this.getString(R.string.LoginFailed),
                                    operateResult.getMessage()),
                            MainActivity.this.getString(R.string.Okay),
                            MainActivity.this.new ReloginDialogClickListener(),
                            "",
                            null);
                    break;
                case OperateResult.CODE_DEVICE_UNREGISTERED:
                    MainActivity.this._dialogUtil.ShowConfirmDialog(
                            MainActivity.this.getString(R.string.MessageTitle_Prompt),
                            String.format("%s\n%s",
                                    MainActivity.this.getString(R.string.Act_Main_Message025),
                                    operateResult.getMessage()),
                            MainActivity.this.getString(R.string.Okay),
                            MainActivity.this.new RegisterDialogClickListener(),
                            "",
                            null);
                    break;
                default:
                    MainActivity.this._dialogUtil.ShowConfirmDialog(
                            MainActivity.this.getString(R.string.MessageTitle_Prompt),
                            String.format("%s\n%s",
                                    MainActivity.this.getString(R.string.Act_Main_Message025),
                                    operateResult.getMessage()),
                            MainActivity.this.getString(R.string.Okay),
                            MainActivity.this.new FinishDialogClickListener(),
                            "",
                            null);
                    break;
            }
        }
    }

    /**
     * Internal Class for Listener and Callback
     */

    private class HandlerRunnable extends Handler
    {
        @Override
        public void handleMessage(Message message)
        {
            super.handleMessage(message);
        }
    }

    /**
     * Runs on the thread started in onCreate and starts the sync chain with the upgrade check.
     * Each result listener then starts the next step.
     */
    private class SyncAppSettingRunnable implements Runnable
    {
        @Override
        public void run()
        {
            if (null == MainActivity.this._settingController) {
                MainActivity.this._settingController = new SettingController();
            }
            MainActivity.this._settingController.getUpgradeInfo(
                    FlowManager.getContext(),
                    new GetUpgradeInfoOperateResultListener());
        }
    }

    /**
     * 功能按鈕（補打卡、新增鬧鐘提醒）的事件處理物件。
     */
    private class FunctionClickListener implements View.OnClickListener
    {
        @Override
        public void onClick (View v)
        {
            // Any progress dialog is closed before another screen opens.
            MainActivity.this.dismissWaiting();
            switch (v.getId()) {
                case R.id.btnFillClock:    // 補打卡作業
                    Intent intent = new Intent(FlowManager.getContext(), ActivityFillClock.class);
                    MainActivity.this.startActivity(intent);
                    break;
                case R.id.btnNewClockTip: // 新增鬧鐘提醒
                    Intent intentNewAlarm = new Intent(MainActivity.this, ClockTipEditActivity.class);
                    // An AlarmID of -1 opens the editor for a new alarm. A RESULT_OK reply arrives
                    // in onActivityResult under ID_REQUEST_NEW_ALARM and redraws the alarm tab.
                    intentNewAlarm.putExtra("AlarmID", -1);
                    MainActivity.this.startActivityForResult(intentNewAlarm, ID_REQUEST_NEW_ALARM);
                    break;
            }
        }
    }

    /**
     * 切換功能頁籤的事件處理物件。
     */
    private class SwitchFunctionModeClickListener implements View.OnClickListener
    {
        @Override
        public void onClick (View v)
        {
            // Every tab other than GPS first closes any progress dialog and runs the mock-location
            // check before switching.
            switch (v.getId()) {
                case R.id.tabGPS:
                    // With no settings row the GPS tab cannot be set up, and the "lite" grade
                    // blocks it: a message each, and the current tab stays as it is.
                    if (null == MainActivity.this._appSetting) {
                        MainActivity.this._dialogUtil.ShowMessageDialog(
                                getString(R.string.MessageTitle_Prompt),
                                getString(R.string.Act_WebLinkView_Message001) + getString(R.string.Prompt_MessageEnd),
                                getString(R.string.Okay));
                        return;
                    }
                    if ((MainActivity.this._appSetting.grade != null) && (MainActivity.this._appSetting.grade.matches("lite"))) {
                        MainActivity.this._dialogUtil.ShowMessageDialog(
                                getString(R.string.MessageTitle_Prompt),
                                getString(R.string.Act_Main_Message018),
                                getString(R.string.Okay));
                        return;
                    }
                    break;
                default:
                    MainActivity.this.dismissWaiting();
                    MockLocationUtility.checkEnabled(MainActivity.this, MainActivity.this._dialogUtil);
                    break;
            }

            // Any exception while switching tabs shows an error dialog whose button finishes the
            // activity.
            try {
                MainActivity.this.displayFragment(v.getId());
            } catch (Exception exception) {
                MainActivity.this.dismissWaiting();
                MainActivity.this._dialogUtil.ShowConfirmDialog(
                        MainActivity.this.getString(R.string.MessageTitle_Error),
                        String.format("%s\n%s",
                                getString(R.string.Act_Main_Message017),
                                getString(R.string.Prompt_MessageEnd)),
                        getString(R.string.Okay),
                        MainActivity.this.new FinishDialogClickListener(),
                        "",
                        null);
            }
        }
    }

    /**
     * Shows a calendar in a plain AlertDialog. The picked dates arrive as yyyy-MM-dd and are
     * rewritten to yyyy/MM/dd for doLeave. Dates that fail to parse are announced in a toast and
     * skipped, and the leave text dialog opens only if at least one date remains.
     */
    private class AskLeaveClickListener implements View.OnClickListener
    {
        @Override
        public void onClick (View v)
        {
            final AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).create();
            dialog.setCanceledOnTouchOutside(false);
            // show() comes before the window content is set, so the dialog's own layout is
            // installed first and then replaced by the calendar view.
            dialog.show();

            PickDateCalendar pickDateCalendar = new PickDateCalendar(MainActivity.this);
            pickDateCalendar.setOnDateSelected(new OnDateSelected() {
                @Override
                public void selected (List<String> listDate) {
                    dialog.dismiss();
                    // The list is replaced on every selection, so only the latest picked dates
                    // reach doLeave.
                    MainActivity.this._listStrLeaveDay = new ArrayList<>();

                    Date dateDay;
                    for(String strDate : listDate) {
                        try {
                            dateDay = new SimpleDateFormat("yyyy-MM-dd").parse(strDate);
                        }
                        catch (ParseException exception) {
                            MainActivity.this._dialogUtil.ShowToast(
                                    exception.getMessage());
                            continue;
                        }
                        strDate = new SimpleDateFormat("yyyy/MM/dd").format(dateDay);
                        MainActivity.this._listStrLeaveDay.add(strDate);
                    }

                    if (0 == MainActivity.this._listStrLeaveDay.size()) {
                        MainActivity.this._dialogUtil.ShowToast(
                                getString(R.string.Act_Main_Message002));
                    }
                    else if (null == MainActivity.this._leaveDialogFragment) {
                        MainActivity.this._leaveDialogFragment = LeaveDialogFragment.getInstance(
                                LeaveDialogFragment.MODE_NEW,
                                null);
                        MainActivity.this._leaveDialogFragment.show(
                                MainActivity.this.getSupportFragmentManager(),
                                "leavefragment");
                    }
                }
            });
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setContentView(pickDateCalendar, params);
            dialog.getWindow().setGravity(Gravity.CENTER);
        }
    }

}
