package com.prilevik.mondaycheck.mondaycheck;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.prilevik.mondaycheck.mondaycheck.common.AppSharedPreferences;
import com.prilevik.mondaycheck.mondaycheck.common.OnOperateResultListener;
import com.prilevik.mondaycheck.mondaycheck.common.OperateResult;
import com.prilevik.mondaycheck.mondaycheck.controllers.ClockController;
import com.prilevik.mondaycheck.mondaycheck.controllers.SetupInfo;
import com.prilevik.mondaycheck.mondaycheck.dao.AppSetting;
import com.prilevik.mondaycheck.mondaycheck.dao.BeaconInfo;
import com.prilevik.mondaycheck.mondaycheck.dao.ClockInfo;
import com.prilevik.mondaycheck.mondaycheck.dao.ClockInfo_Table;
import com.prilevik.mondaycheck.mondaycheck.dao.Company;
import com.prilevik.mondaycheck.mondaycheck.dao.ShiftTable;
import com.prilevik.mondaycheck.mondaycheck.dao.ShiftTable_Table;
import com.prilevik.mondaycheck.mondaycheck.dao.SysParameter;
import com.prilevik.mondaycheck.mondaycheck.dao.SysParameter_Table;
import com.prilevik.mondaycheck.mondaycheck.dao.User;
import com.prilevik.mondaycheck.mondaycheck.models.BeaconService;
import com.prilevik.mondaycheck.mondaycheck.tools.KeyWords;
import com.prilevik.mondaycheck.mondaycheck.tools.Tools;
import com.prilevik.mondaycheck.mondaycheck.utils.DialogUtil;
import com.prilevik.mondaycheck.mondaycheck.utils.GetNTPDateTimeRunnable;
import com.prilevik.mondaycheck.mondaycheck.utils.MockLocationUtility;
import com.prilevik.mondaycheck.mondaycheck.values.Val;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 打卡頁面
 */

public class ClockWorkFragment extends Fragment {

    //region <Control variables>
    Button _btnWorkIn;//上班打卡
    Button _btnWorkOut;//下班打卡
    TextView _textCurrentDate;//今日日期
    TextView _textCurrentTime;//現在時間
    TextView _textClockState_In;//上班打卡狀態
    TextView _textClockState_Out;//下班打卡	狀態
    //endregion

    //region <Parameters variables>
    boolean _boolClockIn;//是否已經打過上班卡
    /**
     * Filled by setBtnClockState from today's stored rows. When true, another work-out punch is
     * allowed only if the AppSetting reclock value equals INT_RECLOCK_1.
     */
    boolean _boolClockOut;//是否已經打過下班卡
    /**
     * Starts from the CLOCK_STATE shared preference ("in" gives true, any other value gives false)
     * and is flipped by the two selector labels. clock() writes it back as "in" or "out". It has
     * no effect on which punch type is recorded, because the type comes from the button.
     */
    boolean _boolClockState_In;//勾選上班
    Drawable _drawableSelected, _drawableNotSelected;//勾選圖示:不勾選圖示

    /**
     * Set in initProperties to the larger of the GPS and beacon timeouts times 1000. Both the NTP
     * wait and the location and beacon wait use it as their budget, in 300 ms steps. It stays -1
     * only when there is no AppSetting row, and clock() refuses to run in that case.
     */
    int _intTimeoutMilliSecond;//打卡等待時間(毫秒)
    /**
     * Comes from Tools.getBeaconSupport and is compared with MODE_BLUETOOTH_0, _1 and _9. Only _9
     * binds BeaconService, registers the beacon receiver and lets checkBeaconOpen return true.
     */
    int _BluetoothMode; //含藍芽模式
    /**
     * Holds "WorkIn" or "WorkOut" from the last button press, so the retry and Bluetooth dialog
     * listeners repeat the same punch type.
     */
    String _strClockType;//打卡類別
    //endregion

    //region <Main method>
    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // view itself.
        View viewContent = layoutInflater.inflate(R.layout.tab_work, viewGroup, false);
        _clockController = new ClockController();
        _dialogUtil = new DialogUtil(getContext());

        // The order matters: setViews reads _boolClockState_In and both drawables set here, and
        // setBtnClockState needs the buttons from setViews and _appSetting from initProperties.
        initProperties();//初始參數值
        setViews(viewContent);//設定元件
        // The timer started here keeps the date and time labels current. clock() later reads these
        // labels as the fallback day and time of a punch.
        showTime();//顯示啟動時間
        setBtnClockState();//設定按鈕打卡狀態

        //啟動藍芽廣播服務
        if (KeyWords.MODE_BLUETOOTH_9 == _BluetoothMode) {
            // The binding completes asynchronously. Until onServiceConnected runs, _beaconService
            // is null and getBeacon cannot start a scan.
            Intent intentService = new Intent(getContext(), BeaconService.class);
            getContext().bindService(intentService, _beaconServiceConnection, Context.BIND_AUTO_CREATE);

            // The receiver puts each broadcast's TransmitData into _strBeacon, which
            // ClockExtendRunnable polls.
            _broadcastBeacon = new BroadcastBeacon();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.prilevik.mondaycheck.BeaconService");
            getContext().registerReceiver(_broadcastBeacon, intentFilter);
        }

        return viewContent;
    }

    @Override
    public void onStart() {
        super.onStart();

        //顯示提醒支援度訊息
        if (KeyWords.MODE_BLUETOOTH_9 != _BluetoothMode) {
            // Shown on every onStart while the beacon mode is not MODE_BLUETOOTH_9, so the user
            // sees it each time the screen comes back.
            _dialogUtil.ShowToast(getString(R.string.Frg_ClockWork_Message006));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the location updates that getLocation registered, so the listener no longer writes
        // into this fragment's fields.
        if (_locationManager != null && _gpsLocationListener != null) {
            _locationManager.removeUpdates(_gpsLocationListener);
        }

        if (_googleApiClient != null) {
            _googleApiClient.disconnect();
        }

        // The receiver and the service binding are only created together in mode 9, so a non-null
        // receiver marks that both must be released.
        if (_broadcastBeacon != null) {
            getContext().unregisterReceiver(_broadcastBeacon);
            getContext().unbindService(_beaconServiceConnection);
        }

        // the clock started by showTime in onCreateView
        if (_timer != null) {
            // Timer threads run until cancelled, so without this the one-second tick would keep
            // posting to the handler after the fragment is gone.
            _timer.cancel();
        }
    }
    //endregion

    //region <Classes and interfaces>
    final int MESSAGE_WHAT_CLOCK_SAVE = 100;//MessageHandler打卡結果
    final int MESSAGE_WHAT_CLOCK_SAVE_ERROR = 101;//MessageHandler打卡例外錯誤
    final int MESSAGE_WHAT_CLOCK_EXTEND_GET = 200;//MessageHandler打卡參數已取得
    final int MESSAGE_WHAT_CLOCK_TIMEOUT = 201;//MessageHandler打卡等待逾時(無參數)
    final int MESSAGE_WHAT_CLOCK_TIMEOUT_UPLOAD = 202;//MessageHandler打卡等待逾時上傳修改
    final int MESSAGE_WHAT_CLOCK_IN_LATE = 301;//MessageHandler上班遲到
    final int MESSAGE_WHAT_CLOCK_OUT_EARLY = 302;//MessageHandler下班早退
    final int MESSAGE_WHAT_CLOCK_OUT_LATE = 303;//MessageHandler下班遲到

    /**
     * Bundle keys used when ClockExtendRunnable hands the punch type and description to the
     * handler, which rebuilds a ClockRunnable from them.
     */
    final String EXTRA_NAME_CLOCK_TYPE = "ClockType";//額外參數名稱:打卡類別
    final String EXTRA_NAME_CLOCK_DESCRIPTION = "ClockDescription";//額外參數名稱:打卡描述

    //接收藍芽廣播
    class BroadcastBeacon extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast overwrites the previous value. A missing extra gives null, which
            // ClockExtendRunnable treats as no beacon yet.
            _strBeacon = intent.getStringExtra("TransmitData");
        }
    }

    ServiceConnection _beaconServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder must be BeaconService.ServiceBinder, otherwise the cast throws.
            _beaconService = ((BeaconService.ServiceBinder) iBinder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Cleared so getBeacon and ClockExtendRunnable skip calls on a dead service.
            _beaconService = null;
        }
    };

    //設定按鈕紀錄
    class OperateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // One listener instance serves the two selector labels and the two buttons, told apart
            // by view id.
            switch (view.getId()) {
                case R.id.textClockState_In://上班
                    // Acts only when the state actually changes, so tapping the selected label
                    // again does nothing.
                    if (!_boolClockState_In) {
                        _boolClockState_In = true;
                        _textClockState_In.setCompoundDrawablesWithIntrinsicBounds(_drawableSelected, null, null, null);
                        _textClockState_Out.setCompoundDrawablesWithIntrinsicBounds(_drawableNotSelected, null, null, null);
                    }
                    break;

                case R.id.textClockState_Out:// 下班
                    if (_boolClockState_In) {
                        _boolClockState_In = false;
                        _textClockState_In.setCompoundDrawablesWithIntrinsicBounds(_drawableNotSelected, null, null, null);
                        _textClockState_Out.setCompoundDrawablesWithIntrinsicBounds(_drawableSelected, null, null, null);
                    }
                    break;

                case R.id.btnWorkIn://上班打卡
                    // A second work-in on the same day is ignored silently; _boolClockIn reflects
                    // the last setBtnClockState call.
                    if (!_boolClockIn) {
                        _strClockType = "WorkIn";
                        clock(_strClockType);
                    }
                    break;

                case R.id.btnWorkOut://下班打卡
                    // Cases: not yet punched out, so punch; already punched out and reclock equals
                    // INT_RECLOCK_1, so punch again; already punched out with no settings row or
                    // any other reclock value, so nothing happens.
                    if (_boolClockOut) {
                        //_boolClockOut為true下班已經打過卡則執行是否系統設定重新刷卡的開關
                        if (_appSetting != null) {
                            if (KeyWords.INT_RECLOCK_1 == _appSetting.reclock) {//下班打過卡且允許重複刷卡
                                _strClockType = "WorkOut";
                                clock(_strClockType);
                            }
                        }
                    } else {//_boolClockOut為false下班沒有打過
                        _strClockType = "WorkOut";
                        clock(_strClockType);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 重新刷卡提醒對話窗按鈕事件
     */
    class ReclockDialogClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            // Retries the last punch type from the start, so clock() clears the old location,
            // beacon and NTP values and repeats every check.
            ClockWorkFragment.this.clock(_strClockType);
        }
    }

    /**
     * 開啟位置設定對話窗按鈕事件
     */
    class OpenGPSDialogClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only opens the system location settings. No punch follows, so the user must press
            // the button again on return.
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            ClockWorkFragment.this.getContext().startActivity(intent);
        }
    }

    /**
     * 開啟藍芽設定器對話窗按鈕事件
     */
    class OpenBluetoothDialogClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // enable() only requests the change; the adapter turns on later, which is why the
            // following poll is needed.
            bluetoothAdapter.enable();

            // Bluetooth turns on in the background: look again each second from the main looper,
            // which must not sleep meanwhile, and punch once it is on (while this screen is shown)
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    if (bluetoothAdapter.isEnabled()) {
                        ClockWorkFragment.this.clock(_strClockType);
                    } else {
                        new Handler().postDelayed(this, 1000);
                    }
                }
            });
        }
    }

    /**
     * 打卡執行緒
     */
    class ClockRunnable implements Runnable {
        /**
         * The day and time fields start from the on-screen labels and are replaced by the NTP date
         * when one arrives in time. Latitude, longitude and beacon may be empty strings.
         */
        String __strDay, __strTime, __strLatitude, __strLongitude, __strBeacon, __strClockType, __strDescription;

        public ClockRunnable(String strClockType, String strDay, String strTime, String strLatitude, String strLongitude, String strBeacon, String strDescription) {
            __strClockType = strClockType;
            __strDay = strDay;
            __strTime = strTime;
            __strLatitude = strLatitude;
            __strLongitude = strLongitude;
            __strBeacon = strBeacon;
            __strDescription = strDescription;
        }

        @Override
        public void run() {
            //等待NTP時間取得
            int intSleepTimeout = 0;
            while (true) {
                // _dateNTP equal to Tools.getInitialDate() counts as not yet obtained. The GPS
                // listener may also fill _dateNTP with a fix time, and that ends this wait too.
                if (_dateNTP != null && (!_dateNTP.equals(Tools.getInitialDate()))) {
                    __strDay = Tools.getFormat_yyyySlashMMSlashdd().format(_dateNTP);
                    __strTime = Tools.getDateFormat_HHColonmmColonss().format(_dateNTP);
                    break;
                } else {
                    if (_intTimeoutMilliSecond < intSleepTimeout) {
                        break;
                    }
                }

                intSleepTimeout += 300;
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // One Message and Bundle serve the whole run. Every exit path sends exactly one
            // message, either an error, a violation or a save.
            Message message = new Message();
            Bundle bundle = new Bundle();

            try {
                //取得使用者設定
                User user = SQLite.select()
                        .from(User.class)
                        .querySingle();
                //檢查打卡資料是否已經存在
                ClockInfo clockInfo = SQLite.select()
                        .from(ClockInfo.class)
                        .where(ClockInfo_Table.type.eq(__strClockType))
                        .and(ClockInfo_Table.date.eq(__strDay))
                        .and(ClockInfo_Table.userId.eq(user.idSql))
                        .querySingle();
                // A new row starts with step 0 and an empty classId. It is only built here, and
                // the save happens at the end of run or in onSelectClockViolatedReasonResult.
                if (clockInfo == null) {//打卡類別和打卡日期資料是不存在,則新增
                    _boolNewClock = true;
                    _clockInfoWaitToSave = new ClockInfo();
                    _clockInfoWaitToSave.userId = user.idSql;
                    _clockInfoWaitToSave.date = __strDay;
                    _clockInfoWaitToSave.time = __strTime;
                    _clockInfoWaitToSave.latitude = __strLatitude;
                    _clockInfoWaitToSave.longtitude = __strLongitude;
                    _clockInfoWaitToSave.beacon = __strBeacon;
                    _clockInfoWaitToSave.type = __strClockType;
                    _clockInfoWaitToSave.desc = __strDescription;
                    _clockInfoWaitToSave.step = 0;
                    _clockInfoWaitToSave.classId = "";
                } else {//打卡類別和打卡日期資料是存在, 則更新
                    _boolNewClock = false;
                    _clockInfoWaitToSave = clockInfo;
                    _clockInfoWaitToSave.time = __strTime;
                    _clockInfoWaitToSave.latitude = __strLatitude;
                    _clockInfoWaitToSave.longtitude = __strLongitude;
                    _clockInfoWaitToSave.beacon = __strBeacon;
                    _clockInfoWaitToSave.desc = __strDescription;
                    _clockInfoWaitToSave.uploaded = false;
                }
            } catch (Exception ex) {
                message.what = MESSAGE_WHAT_CLOCK_SAVE_ERROR;

                bundle.putString("MessageText01", ex.getMessage());
                message.setData(bundle);

                _runnableHandler.sendMessage(message);
                return;
            }

            //Check clock item for clock in or clock out
            if (__strClockType.matches("WorkIn")) {
                //Check setting value
                if (9999 != _appSetting.lateInTimeout) {
                    //Check clock time
                    ShiftTable shiftTable = SQLite.select()
                            .from(ShiftTable.class)
                            .where(ShiftTable_Table.date.eq(__strDay))
                            .querySingle();
                    // With no shift for the day, or an empty expected_in, no late check is made
                    // and the punch is saved as usual.
                    if (shiftTable != null && shiftTable.expected_in != null && shiftTable.expected_in.length() != 0) {
                        Date dateTimeClock;
                        Calendar calendarClock, calendarCheck;
                        try {
                            dateTimeClock = Tools.getFormat_yyyySlashMMSlashdd_HHColonmmColonss().parse(String.format("%s %s", __strDay, __strTime));

                            calendarClock = Calendar.getInstance();
                            calendarClock.setTime(dateTimeClock);

                            // expected_in is joined with ":00", so it is expected without seconds.
                            dateTimeClock = Tools.getFormat_yyyySlashMMSlashdd_HHColonmmColonss().parse(String.format("%s %s:00", shiftTable.date, shiftTable.expected_in));

                            //Check clock value
                            calendarCheck = Calendar.getInstance();
                            calendarCheck.setTime(dateTimeClock);
                            // Example: with expected_in 09:00 and lateInTimeout 5, the limit is
                            // 09:05:00. A punch at 09:05:00 is not after it and counts as on time,
                            // while 09:05:01 is late.
                            calendarCheck.add(Calendar.MINUTE, _appSetting.lateInTimeout);
                            if (calendarClock.after(calendarCheck)) {
                                //Check SysParameter
                                List<SysParameter> listSysParameter = SQLite.select()
                                        .from(SysParameter.class)
                                        .where(SysParameter_Table.catalog.eq("LATE_IN_REASON"))
                                        .and(SysParameter_Table.activated.eq(1))
                                        .queryList();
                                // A reason is asked for only when at least one activated
                                // LATE_IN_REASON parameter exists; otherwise the late punch is
                                // saved as usual.
                                if (listSysParameter.size() > 0) {
                                    _clockInfoWaitToSave.item_d = shiftTable.expected_in;
                                    _clockInfoWaitToSave.item_e = String.format("%d", _appSetting.lateInTimeout);
                                    // Returns without saving. _clockInfoWaitToSave and
                                    // _boolNewClock stay set for
                                    // onSelectClockViolatedReasonResult, which saves once a reason
                                    // is chosen.
                                    message.what = MESSAGE_WHAT_CLOCK_IN_LATE;
                                    _runnableHandler.sendMessage(message);
                                    return;
                                }
                            }
                        } catch (ParseException e) {
                            message.what = MESSAGE_WHAT_CLOCK_SAVE_ERROR;

                            bundle.putString("MessageText01", e.getMessage());
                            message.setData(bundle);

                            _runnableHandler.sendMessage(message);
                            return;
                        }
                    }
                }
            } else {
                //Check setting value
                if (9999 != _appSetting.earlyTimeout || 9999 != _appSetting.lateTimeout) {
                    //Check clock time
                    ShiftTable shiftTable = SQLite.select()
                            .from(ShiftTable.class)
                            .where(ShiftTable_Table.date.eq(__strDay))
                            .querySingle();
                    if (shiftTable != null && shiftTable.expected_out != null && shiftTable.expected_out.length() != 0) {
                        Date dateTimeClock;
                        Calendar calendarClock, calendarCheck;
                        try {
                            dateTimeClock = Tools.getFormat_yyyySlashMMSlashdd_HHColonmmColonss().parse(String.format("%s %s", __strDay, __strTime));
                            calendarClock = Calendar.getInstance();
                            calendarClock.setTime(dateTimeClock);

                            // The expected work-out time is parsed the same way, with ":00" added
                            // for seconds.
                            dateTimeClock = Tools.getFormat_yyyySlashMMSlashdd_HHColonmmColonss().parse(String.format("%s %s:00", shiftTable.date, shiftTable.expected_out));

                            //Check early out
                            if (9999 != _appSetting.earlyTimeout) {
                                calendarCheck = Calendar.getInstance();
                                calendarCheck.setTime(dateTimeClock);
                                // Example: with expected_out 18:00 and earlyTimeout 10, the limit
                                // is 17:50:00, and a punch at 17:49:59 is early.
                                calendarCheck.add(Calendar.MINUTE, -_appSetting.earlyTimeout);
                                if (calendarClock.before(calendarCheck)) {
                                    //Check SysParameter
                                    List<SysParameter> listSysParameter = SQLite.select()
                                            .from(SysParameter.class)
                                            .where(SysParameter_Table.catalog.eq("EARLY_OUT_REASON"))
                                            .and(SysParameter_Table.activated.eq(1))
                                            .queryList();
                                    // As with late arrival, an early punch is saved as usual when
                                    // no activated EARLY_OUT_REASON parameter exists.
                                    if (listSysParameter.size() > 0) {
                                        _clockInfoWaitToSave.item_d = shiftTable.expected_out;
                                        _clockInfoWaitToSave.item_e = String.format("%d", _appSetting.earlyTimeout);
                                        message.what = MESSAGE_WHAT_CLOCK_OUT_EARLY;
                                        _runnableHandler.sendMessage(message);
                                        return;
                                    }
                                }
                            }

                            //Check late out
                            if (9999 != _appSetting.lateTimeout) {
                                calendarCheck = Calendar.getInstance();
                                calendarCheck.setTime(dateTimeClock);
                                calendarCheck.add(Calendar.MINUTE, _appSetting.lateTimeout);
                                if (calendarClock.after(calendarCheck)) {
                                    //Check SysParameter
                                    List<SysParameter> listSysParameter = SQLite.select()
                                            .from(SysParameter.class)
                                            .where(SysParameter_Table.catalog.eq("LATE_OUT_REASON"))
                                            .and(SysParameter_Table.activated.eq(1))
                                            .queryList();
                                    if (listSysParameter.size() > 0) {
                                        _clockInfoWaitToSave.item_d = shiftTable.expected_out;
                                        _clockInfoWaitToSave.item_e = String.format("%d", _appSetting.lateTimeout);
                                        message.what = MESSAGE_WHAT_CLOCK_OUT_LATE;
                                        _runnableHandler.sendMessage(message);
                                        return;
                                    }
                                }
                            }
                        } catch (ParseException e) {
                            message.what = MESSAGE_WHAT_CLOCK_SAVE_ERROR;

                            bundle.putString("MessageText01", e.getMessage());
                            message.setData(bundle);

                            _runnableHandler.sendMessage(message);
                            return;
                        }
                    }
                }
            }

            // Saves or updates according to the lookup above, on this worker thread.
            if (_boolNewClock) {
                _clockInfoWaitToSave.save();
            } else {
                _clockInfoWaitToSave.update();
            }
            // _clockInfo is set only after the write, and the handler's save case reads it for the
            // toast and the upload.
            _clockInfo = _clockInfoWaitToSave;

            message.what = MESSAGE_WHAT_CLOCK_SAVE;
            _runnableHandler.sendMessage(message);
        }
    }

    /**
     * 打卡擴充執行緒:獲取GPS定位和藍芽Beacon資料
     */
    class ClockExtendRunnable implements Runnable {
        /**
         * Only the type and description are carried; the location and beacon are read from the
         * shared fields when the handler rebuilds the punch.
         */
        String __strClockType, __strDescription;

        public ClockExtendRunnable(String strClockType, String strDescription) {
            __strClockType = strClockType;
            __strDescription = strDescription;
        }

        @Override
        public void run() {
            Message message = new Message();
            Bundle bundle = new Bundle();
            int intSleepTimeout = 0;
            boolean boolWaitToGet = true;//是否繼續等待參數
            String strMessage = "";
            boolean boolLocationGet;
            boolean boolBeaconGet;

            //檢查GPS設定值
            switch (_appSetting.clockGPSMode) {
                case KeyWords.MODE_CLOCK_GPS_0:
                    boolLocationGet = true;//設定值不需要檢查定位
                    break;

                case KeyWords.MODE_CLOCK_GPS_2:
                    boolLocationGet = !checkLocationOpen();//沒有打開定位功能則不等待定位
                    break;

                default:
                    boolLocationGet = false;
                    break;
            }

            //檢查藍芽設定值
            switch (_appSetting.clockBeaconMode) {
                case KeyWords.MODE_CLOCK_BEACON_0:
                    boolBeaconGet = true;//設定值不需要檢查藍芽
                    break;

                case KeyWords.MODE_CLOCK_BEACON_2:
                    boolBeaconGet = !checkBeaconOpen();//沒有打開藍芽功能則不等待藍芽
                    break;

                default:
                    boolBeaconGet = false;
                    break;
            }

            // Each pass checks the shared fields that the GPS listener and the beacon receiver
            // fill in from other threads.
            while (boolWaitToGet) {
                //Check location
                if (null != _location) {
                    boolLocationGet = true;
                }

                //Check beacon
                if (null != _strBeacon) {
                    boolBeaconGet = true;
                }

                if (boolLocationGet && boolBeaconGet) {    //參數已經全部獲取
                    break;
                }

                //GPS和藍芽都為可容許或備用時,只要有一個取得就不再等待
                if ((KeyWords.MODE_CLOCK_GPS_11 == _appSetting.clockGPSMode && KeyWords.MODE_CLOCK_BEACON_11 == _appSetting.clockBeaconMode) || (KeyWords.MODE_CLOCK_GPS_12 == _appSetting.clockGPSMode && KeyWords.MODE_CLOCK_BEACON_12 == _appSetting.clockBeaconMode)) {
                    if (!boolLocationGet && !boolBeaconGet) {
                        boolWaitToGet = true;
                    } else {
                        boolWaitToGet = false;
                    }
                }

                //尚未逾時:增加每次毫秒等待並延遲增加總逾時等待毫秒
                if (_intTimeoutMilliSecond >= intSleepTimeout) {
                    intSleepTimeout += 300;
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                //Remove listeners
                if (_locationManager != null && _gpsLocationListener != null) {
                    _locationManager.removeUpdates(_gpsLocationListener);
                }
                if (_googleApiClient != null) {
                    _googleApiClient.disconnect();
                }
                if (_beaconService != null) {
                    _beaconService.destroy();
                }

                //Check google location
                if (!boolLocationGet && null != _locationGoogle) {
                    _location = _locationGoogle;
                    boolLocationGet = true;
                }

                //Check previous location
                if (!boolLocationGet) {
                    // Second fallback: the last-known GPS or network fix saved when updates
                    // started, if it is still fresh enough.
                    boolLocationGet = checkPreviousLocationEffectively();
                }

                //Check clock data is effective
                if (!boolLocationGet || !boolBeaconGet) {//經過GPS和藍芽擷取後參數還是不完整
                    //準備提示參數未取得訊息
                    if ((KeyWords.MODE_CLOCK_GPS_1 == _appSetting.clockGPSMode && KeyWords.MODE_CLOCK_BEACON_1 == _appSetting.clockBeaconMode)) {    //設定值GPS和藍牙為必要
                        if (!boolLocationGet && !boolBeaconGet) {//GPS和藍牙兩者都沒有取得
                            strMessage += getString(R.string.Frg_ClockWork_Message014);
                        } else {
                            if (!boolLocationGet && boolBeaconGet) {//藍芽有取得,GPS沒有取得
                                strMessage += getString(R.string.Frg_ClockWork_Message011);
                            } else {
                                if (boolLocationGet && !boolBeaconGet) {//GPS有取得,藍芽沒有取得
                                    strMessage += getString(R.string.Frg_ClockWork_Message010);
                                }
                            }
                        }
                    } else {
                        if (KeyWords.MODE_CLOCK_GPS_1 == _appSetting.clockGPSMode && !boolLocationGet) {    //設定值GPS為必要
                            strMessage += getString(R.string.Frg_ClockWork_Message011);
                        } else {
                            if (KeyWords.MODE_CLOCK_BEACON_1 == _appSetting.clockBeaconMode && !boolBeaconGet) {    //設定值藍牙為必要
                                strMessage += getString(R.string.Frg_ClockWork_Message010);
                            } else {
                                // Reached when no required source is missing and the modes are not
                                // a matching 11 or 12 pair; for example, GPS_2 with a location
                                // that never came simply punches without it.
                                if (!((KeyWords.MODE_CLOCK_GPS_11 == _appSetting.clockGPSMode && KeyWords.MODE_CLOCK_BEACON_11 == _appSetting.clockBeaconMode) || (KeyWords.MODE_CLOCK_GPS_12 == _appSetting.clockGPSMode && KeyWords.MODE_CLOCK_BEACON_12 == _appSetting.clockBeaconMode))) {
                                    //參數非必要,逾時後直接打卡
                                    bundle.putString(EXTRA_NAME_CLOCK_TYPE, __strClockType);
                                    bundle.putString(EXTRA_NAME_CLOCK_DESCRIPTION, __strDescription);
                                    message.setData(bundle);
                                    message.what = MESSAGE_WHAT_CLOCK_TIMEOUT_UPLOAD;
                                    _runnableHandler.sendMessage(message);
                                    return;
                                }

                                //設定值GPS和藍芽可容許(都為可容許或備用)
                                if (boolLocationGet) {//GPS有取得
                                    bundle.putString(EXTRA_NAME_CLOCK_TYPE, __strClockType);
                                    bundle.putString(EXTRA_NAME_CLOCK_DESCRIPTION, __strDescription);
                                    message.setData(bundle);
                                    message.what = MESSAGE_WHAT_CLOCK_EXTEND_GET;
                                    _runnableHandler.sendMessage(message);
                                    return;
                                }
                                //GPS沒有取得
                                strMessage += getString(R.string.Frg_ClockWork_Message014);
                            }
                        }
                    }

                    //發送未取得訊息
                    bundle.putString("TransmitData", strMessage);
                    message.setData(bundle);
                    message.what = MESSAGE_WHAT_CLOCK_TIMEOUT;
                    _runnableHandler.sendMessage(message);
                    return;
                }
                // Reached when the fallbacks filled every missing value, which leads to the normal
                // success message below.
                break;
            }

            //Remove listeners
            if (_locationManager != null && _gpsLocationListener != null) {
                _locationManager.removeUpdates(_gpsLocationListener);
            }
            if (_googleApiClient != null) {
                _googleApiClient.disconnect();
            }
            if (_beaconService != null) {
                _beaconService.destroy();
            }

            //發送取得訊息
            bundle.putString(EXTRA_NAME_CLOCK_TYPE, __strClockType);
            bundle.putString(EXTRA_NAME_CLOCK_DESCRIPTION, __strDescription);
            message.setData(bundle);
            message.what = MESSAGE_WHAT_CLOCK_EXTEND_GET;
            _runnableHandler.sendMessage(message);
        }
    }

    /**
     * 手機定位用戶端設定
     */
    private class LocationConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
        @Override
        public void onConnected(@Nullable Bundle bundle) {
            Context context = getContext();
            // Both permissions must be missing for the toast; either one allows getLastLocation.
            if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, "請先允許APP使用定位功能的權限。", Toast.LENGTH_LONG).show();
            } else {
                Location location = LocationServices.FusedLocationApi.getLastLocation(_googleApiClient);
                if (location != null) {
                    long longCurrentTime = Calendar.getInstance().getTimeInMillis();
                    // 3 * 60 * 1000 is 180000 ms. A fix taken more than three minutes ago is
                    // ignored, and _locationGoogle stays null.
                    if (longCurrentTime - location.getTime() <= (3 * 60 * 1000)) { //有發現地點且時間沒有逾時,則收下地點
                        _locationGoogle = location;
                    }
                }
            }
        }

        @Override
        public void onConnectionSuspended(int i) {
            // Reconnects right away after a suspension, so the client keeps trying while the
            // fragment lives.
            _googleApiClient.connect();
        }
    }

    private class LocationConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
            // A failed connection leaves no fused fallback for ClockExtendRunnable.
            _locationGoogle = null;
        }
    }

    /**
     * GPS位置監聽
     */
    private class GPSLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            if (null != location) {
                // Both the network and GPS providers share this listener, so the newest fix from
                // either one wins.
                _location = location;

                //尚未取得NTP時間時以定位時間代替
                if (_dateNTP == null || _dateNTP.equals(Tools.getInitialDate())) {
                    // Until NTP answers, the fix time stands in for network time and ends
                    // ClockRunnable's wait. A later successful NTP result overwrites it in the
                    // handler.
                    _dateNTP = new Date(location.getTime());
                }
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    }

    /**
     * 打卡上傳結果監聽
     */
    class UploadClockOperateResultListener implements OnOperateResultListener {
        @Override
        public void onResult(OperateResult operateResult) {
            //關閉安全等待畫面
            ClockWorkFragment.this.dismissWaiting();

            // Success shows a toast and refreshes; a login failure leads to Setting1Activity; an
            // unregistered device leads to company setup; any other code shows the message and
            // closes the activity when confirmed.
            switch (operateResult.getCode()) {
                case OperateResult.CODE_SUCCESS://打卡上傳成功
                    //顯示打卡成功訊息;刷新畫面資料函式直接狀態值改變
                    ClockWorkFragment.this._dialogUtil.ShowToast(getString(R.string.PunchSuccessfully));
                    ClockWorkFragment.this.refreshActivityView();
                    break;

                case OperateResult.CODE_LOGIN_FAIL://未取得權杖(登入)
                    //顯示遠端上傳失敗訊息
                    ReloginDialogClickListener reloginDialogClickListener = new ReloginDialogClickListener();
                    ClockWorkFragment.this._dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Warning),
                            String.format("%s\n%s", getString(R.string.Prompt_Message004), operateResult.getMessage()),
                            getString(R.string.Okay), reloginDialogClickListener, "", null);
                    break;

                case OperateResult.CODE_DEVICE_UNREGISTERED://資料尚未註冊上傳
                    //顯示遠端上傳失敗訊息
                    ClockWorkFragment.this._dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Prompt),
                            String.format("%s\n%s", getString(R.string.Prompt_Message004), operateResult.getMessage()),
                            getString(R.string.Okay), new RegisterDialogClickListener(), "", null);
                    break;

                default://打卡上傳失敗
                    ClockWorkFragment.this._dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Prompt),
                            String.format("%s\n%s", getString(R.string.Prompt_Message004), operateResult.getMessage()),
                            getString(R.string.Okay), new FinishDialogClickListener(), "", null);
                    break;
            }
        }
    }

    /**
     * 關閉程式按鈕
     */
    private class FinishDialogClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // Closes the host activity after the upload failure has been acknowledged.
            ClockWorkFragment.this.getActivity().finish();
        }
    }

    /**
     * 重新登入按鈕
     */
    private class ReloginDialogClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            // Opens Setting1Activity and finishes the current activity, so the user lands on that
            // screen after a login failure.
            Intent intent = new Intent(ClockWorkFragment.this.getContext(), Setting1Activity.class);
            ClockWorkFragment.this.startActivity(intent);
            ClockWorkFragment.this.getActivity().finish();
        }
    }

    /**
     * 跳去註冊按鈕
     */
    private class RegisterDialogClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // With no Company row, the setup screen gets an empty company code.
            Company company = SQLite.select().from(Company.class).querySingle();
            SetupInfo setupInfo = new SetupInfo();
            setupInfo.setServerUrl(Val.getServerURL(getContext()));
            setupInfo.setCompanyCode(company == null ? "" : company.code);

            Intent intent = new Intent(getContext(), ActivityCompanyCloud.class);
            intent.putExtra("TransmitData", setupInfo);
            startActivity(intent);
            getActivity().finish();
        }
    }


    //endregion

    //region <Property variables>
    ClockController _clockController;//打卡控制器
    /**
     * _clockInfoWaitToSave is the row being built by ClockRunnable. _clockInfo is the last one
     * written, and it is what the handler shows and uploads.
     */
    ClockInfo _clockInfoWaitToSave, _clockInfo;//打卡資料

    BeaconService _beaconService;//藍芽服務
    AppSetting _appSetting;//應用程式設定
    DialogUtil _dialogUtil;//視窗對話物件
    RunnableHandler _runnableHandler;//資料執行緒操作處理
    BroadcastBeacon _broadcastBeacon;//接收藍芽廣播

    /**
     * Chooses save() over update() for the pending row. It is set by ClockRunnable and read again
     * by onSelectClockViolatedReasonResult.
     */
    boolean _boolNewClock;//是否打卡為新增

    //取得GPS定位參數
    Location _location, _locationPrevious_GPS, _locationPrevious_Network, _locationGoogle;//定位資訊
    LocationManager _locationManager;//定位管理器
    GPSLocationListener _gpsLocationListener;//GPS位置監聽
    GoogleApiClient _googleApiClient;//手機定位用戶端
    String _strBeacon;//Beacon參數

    /**
     * Null means not yet obtained. It is filled by the handler's NTP case or by the GPS listener,
     * and cleared by clock().
     */
    Date _dateNTP;//網路時間(NTP)

    /**
     * Kept so dismissWaiting can close the dialog from the handler or the upload listener.
     */
    ProgressDialog _progressDialog;//進度對話窗見
    Timer _timer;//ticks the shown time (showTime)
    //endregion

    //region <Public method>
    //刷新主畫面
    void refreshActivityView() {
        // Assumes the host activity is MainActivity; any other host makes the cast throw.
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.refresh();
    }
    //endregion

    //region <Private method>

    /**
     * 初始變數
     */
    void initProperties() {
        // Reads the first AppSetting row; with none, the timeout stays -1 and clock() refuses to
        // punch.
        _appSetting = SQLite.select()
                .from(AppSetting.class)
                .querySingle();
        //取得打卡上限重複時間存放位置
        _intTimeoutMilliSecond = -1;
        if (_appSetting != null) {
            if (_appSetting.clockGPSMode != KeyWords.MODE_CLOCK_GPS_0) {
                _intTimeoutMilliSecond = _appSetting.clockGPSTimeout;
            }
            if (_appSetting.clockBeaconMode != KeyWords.MODE_CLOCK_BEACON_0) {
                if (_intTimeoutMilliSecond < _appSetting.clockBeaconTimeout) {
                    _intTimeoutMilliSecond = _appSetting.clockBeaconTimeout;
                }
            }
            if (-1 == _intTimeoutMilliSecond) {//預設值
                _intTimeoutMilliSecond = KeyWords.DEFAULT_TIMEOUT_SECOND;
            }
            _intTimeoutMilliSecond *= 1000;
        }

        _BluetoothMode = Tools.getBeaconSupport(getContext());
        // The whole stored value must match "in", so an empty or unknown preference selects
        // work-out.
        _boolClockState_In = AppSharedPreferences.getValue(getContext(), AppSharedPreferences.Type.CLOCK_STATE).matches("in");
        _drawableSelected = ContextCompat.getDrawable(getContext(), R.drawable.btn_radio01b);
        _drawableNotSelected = ContextCompat.getDrawable(getContext(), R.drawable.btn_radio01a);
    }

    /**
     * 設定元件
     *
     * @param viewContent 元件所在父階層物件
     */
    void setViews(View viewContent) {
        //目前日期時間
        _textCurrentDate = (TextView) viewContent.findViewById(R.id.textCurrentDate);
        _textCurrentTime = (TextView) viewContent.findViewById(R.id.textCurrentTime);

        //打卡
        OperateClickListener operateClickListener = new OperateClickListener();

        _btnWorkIn = (Button) viewContent.findViewById(R.id.btnWorkIn);
        _btnWorkIn.setOnClickListener(operateClickListener);
        _btnWorkOut = (Button) viewContent.findViewById(R.id.btnWorkOut);
        _btnWorkOut.setOnClickListener(operateClickListener);
        _textClockState_In = (TextView) viewContent.findViewById(R.id.textClockState_In);
        // The two labels always show opposite drawables, following _boolClockState_In.
        _textClockState_In.setCompoundDrawablesWithIntrinsicBounds((_boolClockState_In ? _drawableSelected : _drawableNotSelected), null, null, null);
        _textClockState_In.setOnClickListener(operateClickListener);
        _textClockState_Out = (TextView) viewContent.findViewById(R.id.textClockState_Out);
        _textClockState_Out.setCompoundDrawablesWithIntrinsicBounds((_boolClockState_In ? _drawableNotSelected : _drawableSelected), null, null, null);
        _textClockState_Out.setOnClickListener(operateClickListener);

    }

    /**
     * 設定按鈕打卡狀態
     */
    void setBtnClockState() {
        //確認打卡狀態
        Date date = Calendar.getInstance().getTime();
        // Checks whether rows for today exist, using the device date rather than NTP.
        _boolClockIn = _clockController.exist("WorkIn", date);
        if(_boolClockIn){
            _btnWorkIn.setBackgroundResource(R.drawable.btn_beginwork_chank01a);
        }
        _boolClockOut = _clockController.exist("WorkOut", date);
        if(_boolClockOut){
            // A finished work-out shows the done image when there are no settings or reclock is
            // INT_RECLOCK_0, and the reset image otherwise. Backgrounds are never switched back
            // here.
            if(_appSetting ==null) {
                _btnWorkOut.setBackgroundResource(R.drawable.btn_endwork_chank01a);
            }else{
                if(_appSetting.reclock == KeyWords.INT_RECLOCK_0) {
                    _btnWorkOut.setBackgroundResource(R.drawable.btn_endwork_chank01a);
                }else{
                    _btnWorkOut.setBackgroundResource(R.drawable.btn_endworkreset01a);
                }
            }
        }
    }

    /**
     * 顯示當前時間(開啟打卡時間)
     */
    void showTime() {
        // Created on the main thread inside onCreateView, so its messages update the labels on the
        // UI thread. dispatchMessage ignores the message content.
        final Handler handler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                setTextTime();
            }
        };

        TimerTask timerTask;
        _timer = new Timer();

        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        };
        // First tick at once, then every 1000 ms, until onDestroy cancels the timer.
        _timer.schedule(timerTask, 0, 1000);
    }

    /**
     * 顯示當前時間
     */
    void setTextTime() {
        // Uses the device clock; the NTP time is only used by ClockRunnable.
        Date date = new Date();
        _textCurrentDate.setText(Tools.getFormat_yyyySlashMMSlashdd().format(date));
        _textCurrentTime.setText(Tools.getDateFormat_HHColonmmColonss().format(date));
    }

    /**
     * 打卡流程
     *
     * @param strClockType 打卡類別(上班或下班)
     */
    void clock(String strClockType) {
        // No settings row: the punch's location and beacon rules are unknown
        if (_appSetting == null) {
            _dialogUtil.ShowMessageDialog(getString(R.string.MessageTitle_Warning),
                    getString(R.string.Act_WebLinkView_Message001) + getString(R.string.Prompt_MessageEnd), getString(R.string.Okay));
            return;
        }

        //Check GPS
        boolean boolGetLocation = false;//是否需要使用GPS定位參數
        // Clears values from an earlier attempt, so the worker threads wait for fresh data instead
        // of reusing an old fix, beacon or time.
        _location = null;
        _strBeacon = null;
        _dateNTP = null;

        // GPS modes 1 and 11 need location switched on and otherwise prompt and stop. Modes 1, 11,
        // 2 and 12 all stop when MockLocationUtility.checkEnabled returns true. Any other mode
        // gathers no location.
        switch (_appSetting.clockGPSMode) {
            case KeyWords.MODE_CLOCK_GPS_1:
            case KeyWords.MODE_CLOCK_GPS_11:
                boolGetLocation = true;
                if (!checkLocationOpen()) {//此功能沒開啟跳出對話視窗
                    //開啟定位設定對話窗
                    DialogInterface.OnClickListener onClickListener = new OpenGPSDialogClickListener();
                    _dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Prompt),
                            getString(R.string.Frg_ClockWork_Message005), getString(R.string.Okay), onClickListener,
                            "", null);
                    return;
                } else {
                    //檢查偽裝定位
                    if (MockLocationUtility.checkEnabled(getContext(), _dialogUtil)) {
                        return;
                    }
                }
                break;

            case KeyWords.MODE_CLOCK_GPS_2:
            case KeyWords.MODE_CLOCK_GPS_12:
                boolGetLocation = true;
                //檢查偽裝定位
                if (MockLocationUtility.checkEnabled(getContext(), _dialogUtil)) {
                    return;
                }
                break;
        }

        //Check beacon
        boolean boolGetBeacon = false;//是否需要使用藍芽定位參數
        // Beacon modes 1 and 11 need Bluetooth support beyond MODE_BLUETOOTH_0 and _1, at least
        // one BeaconInfo row, and an enabled adapter, and stop with a dialog otherwise. Modes 2
        // and 12 use beacons only when checkBeaconOpen is true.
        switch (_appSetting.clockBeaconMode) {
            case KeyWords.MODE_CLOCK_BEACON_1:
            case KeyWords.MODE_CLOCK_BEACON_11:
                boolGetBeacon = true;
                if (_BluetoothMode == KeyWords.MODE_BLUETOOTH_0) {
                    _dialogUtil.ShowMessageDialog(getString(R.string.MessageTitle_Warning),
                            getString(R.string.Frg_ClockWork_Message004), getString(R.string.Okay));
                    return;
                } else if (KeyWords.MODE_BLUETOOTH_1 == _BluetoothMode) {
                    _dialogUtil.ShowMessageDialog(getString(R.string.MessageTitle_Warning),
                            getString(R.string.Frg_ClockWork_Message003), getString(R.string.Okay));
                    return;
                } else {
                    //檢查藍芽網路定位
                    List<BeaconInfo> listBeaconInfo = SQLite.select()
                            .from(BeaconInfo.class)
                            .queryList();
                    if (listBeaconInfo.size() == 0) {
                        _dialogUtil.ShowMessageDialog(getString(R.string.MessageTitle_Warning),
                                getString(R.string.Frg_ClockWork_Message002), getString(R.string.Okay));
                        return;
                    } else {
                        //檢查是否開啟藍芽
                        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        if (!bluetoothAdapter.isEnabled()) {//沒開啟跳出對話視窗
                            //開啟藍芽視窗對話
                            DialogInterface.OnClickListener onClickListener = new OpenBluetoothDialogClickListener();
                            _dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Prompt),
                                    getString(R.string.Frg_ClockWork_Message001), getString(R.string.TurnOn01), onClickListener,
                                    getString(R.string.Cancel), null);
                            return;
                        }
                    }
                }
                break;

            case KeyWords.MODE_CLOCK_BEACON_2:
            case KeyWords.MODE_CLOCK_BEACON_12:
                boolGetBeacon = checkBeaconOpen();
                break;
        }

        // With either mode at 12, location off and no usable beacon, the punch cannot gather
        // anything, so the user is asked to turn on location, or Bluetooth as well when mode 9
        // allows beacons.
        if ((KeyWords.MODE_CLOCK_GPS_12 == _appSetting.clockGPSMode || KeyWords.MODE_CLOCK_BEACON_12 == _appSetting.clockBeaconMode) && !checkLocationOpen() && !boolGetBeacon) {
            if (KeyWords.MODE_BLUETOOTH_9 != _BluetoothMode) {
                DialogInterface.OnClickListener onClickListener = new OpenGPSDialogClickListener();
                _dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Prompt),
                        getString(R.string.Frg_ClockWork_Message012), getString(R.string.Okay), onClickListener,
                        "", null);
            } else {
                DialogInterface.OnClickListener onClickListenerBT = new OpenBluetoothDialogClickListener();
                DialogInterface.OnClickListener onClickListenerGPS = new OpenGPSDialogClickListener();
                _dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Prompt),
                        getString(R.string.Frg_ClockWork_Message013), getString(R.string.Bluetooth), onClickListenerBT,
                        getString(R.string.LocationFunction), onClickListenerGPS);
            }
        } else {
            //準備取得網路時間、GPS定位或藍芽虛擬網路
            if (boolGetLocation) {
                // Starts gathering only after every check has passed, so a prompt never leaves
                // listeners running.
                getLocation();
            }
            if (boolGetBeacon) {
                getBeacon();
            }

            //Set clock state
            String strDescription = "";
            // The selector state is saved on every punch attempt that passes the checks.
            AppSharedPreferences.setValue(getContext(), AppSharedPreferences.Type.CLOCK_STATE, _boolClockState_In ? "in" : "out");

            //顯示安全等待畫面
            _progressDialog = _dialogUtil.ShowProgressDialog("", getString(R.string.Prompt_InTheImplementation), false);

            //開啟響應元件
            if (_runnableHandler == null) {
                _runnableHandler = new RunnableHandler();
            }

            //啟動NTP網路時間,取得網路時間(NTP)DateTime
            GetNTPDateTimeRunnable getNTPDateTimeRunnable = new GetNTPDateTimeRunnable(_runnableHandler, getContext(), _intTimeoutMilliSecond);
            new Thread(getNTPDateTimeRunnable).start();

            //打卡上傳執行緒
            Runnable runnableClock;

            //啟動打卡資料新增並上傳
            if ((boolGetLocation || boolGetBeacon)) {    //設定使用GPS定位或藍芽定位皆可
                runnableClock = new ClockExtendRunnable(strClockType, strDescription);
            } else {
                runnableClock = new ClockRunnable(strClockType, _textCurrentDate.getText().toString(), _textCurrentTime.getText().toString(), "", "", "", strDescription);
            }

            Thread thread = new Thread(runnableClock);
            thread.start();
        }
    }

    /**
     * 檢查是否開啟應用程式服務
     *
     * @param context 內容物件
     * @param strServiceClassPath 要檢查的服務名稱路徑(Package.Service)
     * @return 是否有找到執行中的服務
     */
    boolean startAssignedService(Context context, String strServiceClassPath) {
        // Returns true when a running service's class name matches the given path, and starts that
        // service only if it is listed but not started. A service that is not in the list is
        // neither found nor started.
        boolean bRet = false;
        //檢查是否有執行的服務
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so the search is not cut short.
        List<ActivityManager.RunningServiceInfo> servicesList = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (servicesList != null && servicesList.size() != 0) {
            ActivityManager.RunningServiceInfo target;
            for (int i = 0; i < servicesList.size(); i++) {
                target = servicesList.get(i);
                ComponentName serviceName = target.service;
                String strClassName = serviceName.getClassName();
                // Compares with String.matches, so the path is used as a regular expression
                // against the whole class name.
                if (strClassName.matches(strServiceClassPath)) {//有找到此服務名稱
                    if (!target.started) {//沒有被啟動, 則服務啟動
                        Intent intent = new Intent();
                        intent.setComponent(serviceName);
                        context.startService(intent);
                    }
                    bRet = true;
                    break;
                }
            }
        }
        return bRet;
    }

    /*
     *  獲取藍芽Beacon參數
     */
    void getBeacon() {
        //啟動藍芽服務
        startAssignedService(getContext(), BeaconService.class.getName());
        List<BeaconInfo> listBeaconInfo = SQLite.select()
                .from(BeaconInfo.class)
                .queryList();

        List<String> listStrBeacon = new ArrayList<>();
        for (BeaconInfo beaconInfo : listBeaconInfo) {
            // Each configured beacon becomes an upper-cased "uuid,major,minor" string; for example
            // "ab12,1,2" becomes "AB12,1,2".
            String strBeacon = String.format("%s,%s,%s", beaconInfo.uuid, beaconInfo.major, beaconInfo.minor).toUpperCase();
            listStrBeacon.add(strBeacon);
        }

        // If the binding has not connected yet, no scan starts for this attempt, and the extend
        // thread waits for a beacon until the budget runs out.
        if (_beaconService != null) {
            _beaconService.start(listStrBeacon);
        }
    }

    /**
     * 取得使用者位置
     */
    void getLocation() {
        // Clears the fallbacks, so only fixes read during this attempt can be used.
        _locationPrevious_GPS = _locationPrevious_Network = null;
        _locationGoogle = null;

        //Connect google location services
        connectGoogleLocationServices();

        //Get gps location
        Context context = getContext();
        _locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);

        boolean bEnable_GPS = _locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean bEnable_Network = _locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // With both providers off, no listener is registered, and ClockExtendRunnable can only
        // fall back on the fused fix.
        if (bEnable_GPS || bEnable_Network) {
            if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, "請先允許APP使用定位功能的權限。", Toast.LENGTH_LONG).show();
            } else {
                _gpsLocationListener = new GPSLocationListener();

                if (bEnable_Network) {
                    // Requests updates at most every 200 ms with no distance threshold, and saves
                    // the provider's last-known fix as a fallback.
                    _locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 200, 0, _gpsLocationListener);
                    _locationPrevious_Network = _locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }

                if (bEnable_GPS) {
                    _locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 200, 0, _gpsLocationListener);
                    _locationPrevious_GPS = _locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
            }
        }
    }

    //連接Google定位服務
    protected synchronized void connectGoogleLocationServices() {
        // Clears the previous fixes before connecting, as getLocation also does.
        _locationPrevious_GPS = _locationPrevious_Network = null;

        // The client is built once and reused, and connect() runs on every punch attempt.
        if (_googleApiClient == null) {
            _googleApiClient = new GoogleApiClient.Builder(this.getContext())
                    .addConnectionCallbacks(new LocationConnectionCallbacks())
                    .addOnConnectionFailedListener(new LocationConnectionFailedListener())
                    .addApi(LocationServices.API)
                    .build();
        }
        _googleApiClient.connect();
    }

    /**
     * Returns true when either the GPS or the network provider is enabled.
     */
    boolean checkLocationOpen() {
        boolean bRet = false;

        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);

        boolean bEnable_GPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean bEnable_Network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (bEnable_GPS || bEnable_Network) {
            bRet = true;
        }

        return bRet;
    }

    /**
     * Returns true only when beacons are configured, the device mode is MODE_BLUETOOTH_9 and the
     * adapter is enabled.
     */
    boolean checkBeaconOpen() {
        boolean bRet = false;

        List<BeaconInfo> listBeaconInfo = SQLite.select()
                .from(BeaconInfo.class)
                .queryList();

        if (listBeaconInfo.size() != 0) {
            if (KeyWords.MODE_BLUETOOTH_9 == _BluetoothMode) {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                bRet = bluetoothAdapter.isEnabled();
            }
        }
        return bRet;
    }

    /**
     * 點選確定關閉等待畫面
     */
    void dismissWaiting() {
        // Without a DialogUtil it only creates one and dismisses nothing.
        if (_dialogUtil != null) {
            //關閉安全等待畫面
            _dialogUtil.DismissProgressDialog(_progressDialog);
        } else {
            _dialogUtil = new DialogUtil(getContext());
        }
    }

    /**
     * 檢查前次定位是否有效
     */
    private boolean checkPreviousLocationEffectively() {
        boolean bRet = false;

        // A fresh GPS fix wins over a fresh network fix. A fix counts as fresh when its age is
        // below LOCATION_EFFECTIVELY_MILLISECOND_CLOCK.
        if (_locationPrevious_GPS != null || _locationPrevious_Network != null) {
            long longCurrentTime = Calendar.getInstance().getTimeInMillis();
            if (_locationPrevious_GPS != null && longCurrentTime - _locationPrevious_GPS.getTime() < KeyWords.LOCATION_EFFECTIVELY_MILLISECOND_CLOCK) {
                //有發現地點且時間沒有逾時,則收下地點
                _location = _locationPrevious_GPS;
                bRet = true;
            } else if (_locationPrevious_Network != null && longCurrentTime - _locationPrevious_Network.getTime() < KeyWords.LOCATION_EFFECTIVELY_MILLISECOND_CLOCK) {
                //有發現地點且時間沒有逾時,則收下地點
                _location = _locationPrevious_Network;
                bRet = true;
            }
        }

        return bRet;
    }

    /**
     * 選擇打卡異常項目結果回傳
     * @param option 回傳內容與結果(CODE或DISPLAY)
     */
    public void onSelectClockViolatedReasonResult(SelectOptionDialogFragment.Option option) {
        // With a null option nothing is saved; the progress dialog was already dismissed when the
        // reason was requested.
        if (null != option) {
            _clockInfoWaitToSave.item_a = option.catalog;
            _clockInfoWaitToSave.item_b = option.code;
            // The free-text note is kept only for the code "MC_OTHER", and any other code stores
            // an empty note.
            _clockInfoWaitToSave.item_c = option.code.matches("MC_OTHER") ? option.note : "";
            // Runs on the main thread, unlike the save in ClockRunnable.
            if (_boolNewClock) {
                _clockInfoWaitToSave.save();
            } else {
                _clockInfoWaitToSave.update();
            }
            _clockInfo = _clockInfoWaitToSave;

            // The handler dismissed the progress dialog before asking for a reason, so it is shown
            // again while the upload runs.
            _progressDialog = _dialogUtil.ShowProgressDialog("", getString(R.string.Prompt_InTheImplementation), false);

            //開啟響應元件
            if (_runnableHandler == null) {
                _runnableHandler = new RunnableHandler();
            }

            // Reuses the normal save path, so the buttons refresh and the upload starts as for an
            // on-time punch.
            Message message = new Message();
            message.what = MESSAGE_WHAT_CLOCK_SAVE;
            _runnableHandler.sendMessage(message);
        }
    }

    /**
     * 多執行緒訊息接收
     */
    class RunnableHandler extends android.os.Handler {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Bundle bundle = msg.getData();

            String strMessage;
            String strLatitude = "", strLongitude = "", strBeacon = "";
            String strClockType, strClockDescription;

            switch (msg.what) {
                // Refreshes the button state from the database, so a second work-in is blocked
                // right after saving.
                case MESSAGE_WHAT_CLOCK_SAVE://打卡存檔
                    //標填打卡完成狀態
                    setBtnClockState();

                    //刷新目前頁面
                    refreshActivityView();

                    // _clockInfo is null when no row has been written yet in this fragment.
                    if (null == _clockInfo) {
                        dismissWaiting();
                        //顯示打卡資料未存檔成功訊息
                        _dialogUtil.ShowMessageDialog(getString(R.string.MessageTitle_Warning), getString(R.string.Frg_ClockWork_Message009),
                                getString(R.string.Okay));
                    } else {
                        Toast.makeText(getContext(), String.format("%s  %s", getString(R.string.PunchTime), _clockInfo.time), Toast.LENGTH_LONG).show();
                        //Check network is available
                        if (Tools.networkConnected(getContext())) {
                            if (null == _clockController) {
                                _clockController = new ClockController();
                            }
                            // The progress dialog stays up until UploadClockOperateResultListener
                            // dismisses it.
                            _clockController.uploadClock(getContext(), new UploadClockOperateResultListener(), _clockInfo);
                        } else {//資料建立在本機端,網路上傳網路不可用
                            // The row stays in the local database, but the upload is not attempted
                            // while the network is unavailable.
                            dismissWaiting();
                            _dialogUtil.ShowMessageDialog(getString(R.string.MessageTitle_Warning), getString(R.string.Prompt_NetworkUnreachable002), getString(R.string.Okay));
                        }
                    }
                    break;

                case MESSAGE_WHAT_CLOCK_SAVE_ERROR://打卡存檔發生例外錯誤
                    //發送訊息
                    dismissWaiting();
                    _dialogUtil.ShowMessageDialog(getString(R.string.MessageTitle_Error), getString(R.string.Frg_ClockWork_Message008) + "\n" + getString(R.string.Prompt_MessageEnd),
                            getString(R.string.Okay));
                    break;

                case KeyWords.MESSAGE_WHAT_GET_NTP_DATETIME://NTP網路時間取得
                    OperateResult operateResult = (OperateResult) bundle.getSerializable("TransmitData");
                    // Only a successful result sets the time; a failed one leaves _dateNTP for the
                    // GPS listener or for the timeout fallback.
                    if ((operateResult != null) && (OperateResult.CODE_SUCCESS == operateResult.getCode())) {
                        _dateNTP = (Date) operateResult.getObject();
                    }
                    break;

                case MESSAGE_WHAT_CLOCK_EXTEND_GET://打卡GPS定位和Beacon參數取得
                case MESSAGE_WHAT_CLOCK_TIMEOUT_UPLOAD://打卡GPS定位和Beacon等待逾時
                    strClockType = bundle.getString(EXTRA_NAME_CLOCK_TYPE);
                    strClockDescription = bundle.getString(EXTRA_NAME_CLOCK_DESCRIPTION);

                    // Coordinates are turned into text with %s, so a latitude of 25.03 is stored
                    // as "25.03". Without a fix both stay empty.
                    if (null != _location) {
                        strLatitude = String.format("%s", _location.getLatitude());
                        strLongitude = String.format("%s", _location.getLongitude());
                    }

                    if (null != _strBeacon) {
                        strBeacon = _strBeacon;
                    }

                    // Passes the on-screen day and time as the fallback, and ClockRunnable
                    // replaces them with the NTP time when it arrives in time.
                    ClockRunnable clockRunnable = new ClockRunnable(strClockType, _textCurrentDate.getText().toString(), _textCurrentTime.getText().toString(), strLatitude, strLongitude, strBeacon, strClockDescription);
                    Thread thread = new Thread(clockRunnable);
                    thread.start();
                    break;

                case MESSAGE_WHAT_CLOCK_TIMEOUT://打卡GPS定位和Beacon等待逾時(無參數)
                    strMessage = bundle.getString("TransmitData");
                    // The missing-data text is placed into the Message007 template before the
                    // retry dialog is shown.
                    strMessage = String.format(getString(R.string.Frg_ClockWork_Message007), strMessage);
                    dismissWaiting();
                    DialogInterface.OnClickListener onClickListener = new ReclockDialogClickListener();
                    // Clock Again runs ReclockDialogClickListener, which repeats the whole punch;
                    // Cancel drops it.
                    _dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Prompt), strMessage, getString(R.string.ClockAgain), onClickListener, getString(R.string.Cancel), null);
                    break;

                case MESSAGE_WHAT_CLOCK_IN_LATE://上班遲到
                    // The punch stays unsaved until MainActivity returns the chosen reason through
                    // onSelectClockViolatedReasonResult.
                    dismissWaiting();
                    ((MainActivity) getActivity()).selectClockViolatedReason("LATE_IN_REASON");
                    break;

                case MESSAGE_WHAT_CLOCK_OUT_EARLY://下班早退
                    dismissWaiting();
                    ((MainActivity) getActivity()).selectClockViolatedReason("EARLY_OUT_REASON");
                    break;

                case MESSAGE_WHAT_CLOCK_OUT_LATE://下班遲到
                    dismissWaiting();
                    ((MainActivity) getActivity()).selectClockViolatedReason("LATE_OUT_REASON");
                    break;

                default:
                    break;
            }
        }
    }
    //endregion

    /**
     * 開啟下班異常項目選擇器點擊事件
     */
    class TestClickListener implements View.OnClickListener {
        /**
         * Opens the LATE_OUT_REASON picker directly, without a punch being pending; setViews does
         * not attach it to any view.
         */
        @Override
        public void onClick(View view) {
            ((MainActivity) getActivity()).selectClockViolatedReason("LATE_OUT_REASON");
        }
    }
}
