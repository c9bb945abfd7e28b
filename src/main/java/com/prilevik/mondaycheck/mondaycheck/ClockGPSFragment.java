/*
 * Records a "GPS" attendance punch and its later exit step. Each punch may first wait, up to a
 * timeout, for a device location and/or a nearby beacon, depending on the check-in modes in the
 * stored settings. Pressing punch or exit runs clock(). clock() checks the device, starts location
 * and beacon gathering, and starts an NTP time fetch. It then runs a worker thread that waits for
 * those results and saves a ClockInfo row with DBFlow. Workers report to RunnableHandler on the
 * main thread, which redraws the screen and uploads the row through ClockController. Upload
 * listeners chain the entry and exit uploads and reset the form. The fields _location, _strBeacon
 * and _dateNTP are written by listeners, a broadcast receiver and the handler, and are polled by
 * the worker threads. The open punch's ID is kept in SharedPreferences, so the punch survives a
 * restart.
 */
package com.prilevik.mondaycheck.mondaycheck;

import android.Manifest;
import android.app.Activity;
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
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.prilevik.mondaycheck.mondaycheck.common.OnOperateResultListener;
import com.prilevik.mondaycheck.mondaycheck.common.OperateResult;
import com.prilevik.mondaycheck.mondaycheck.controllers.BarcodeController;
import com.prilevik.mondaycheck.mondaycheck.controllers.ClockController;
import com.prilevik.mondaycheck.mondaycheck.controllers.SetupInfo;
import com.prilevik.mondaycheck.mondaycheck.dao.AppSetting;
import com.prilevik.mondaycheck.mondaycheck.dao.BeaconInfo;
import com.prilevik.mondaycheck.mondaycheck.dao.ClockInfo;
import com.prilevik.mondaycheck.mondaycheck.dao.Company;
import com.prilevik.mondaycheck.mondaycheck.dao.User;
import com.prilevik.mondaycheck.mondaycheck.models.BeaconService;
import com.prilevik.mondaycheck.mondaycheck.tools.KeyWords;
import com.prilevik.mondaycheck.mondaycheck.tools.Tools;
import com.prilevik.mondaycheck.mondaycheck.utils.DialogUtil;
import com.prilevik.mondaycheck.mondaycheck.utils.GetNTPDateTimeRunnable;
import com.prilevik.mondaycheck.mondaycheck.utils.MockLocationUtility;
import com.prilevik.mondaycheck.mondaycheck.values.Val;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * The host activity must be MainActivity: refreshActivityView, the notes picker and the QR
 * confirmation all cast getActivity() to it.
 */
public class ClockGPSFragment extends Fragment
{
    // Message handle index define  (Runnable or other Class use)
    final int
            MESSAGE_WHAT_CLOCK_SAVE_SUCCESS             = 100
            ,MESSAGE_WHAT_CLOCK_SAVE_ERROR              = 101
            ,MESSAGE_WHAT_EXIT_SAVE_SUCCESS             = 102
            ,MESSAGE_WHAT_EXIT_SAVE_ERROR               = 103
            ,MESSAGE_WHAT_CLOCK_EXTEND_GET              = 200
            ,MESSAGE_WHAT_CLOCK_TIMEOUT                 = 201
            ,MESSAGE_WHAT_CLOCK_TIMEOUT_UPLOAD          = 202;

    /**
     * Request code for the barcode scanner; onActivityResult acts only on this code.
     */
    final int REQUEST_SCANNER_BARCODE = 10;

    // IntentExtra index define
    final String
            EXTRA_NAME_CLOCK_DESCRIPTION = "ClockDescription"
            ,EXTRA_NAME_CLOCK_EXIT       = "ClockExit";

    /**
     * -1 is also the "no open punch" value that restartClock writes to SPK_GPSClockID and that
     * initProperties uses as the default when reading it.
     */
    final long NONE_CLOCK_ID = -1;

    public ClockGPSFragment() {/* Required empty public constructor */}

    ////////////////////////////////////////////////////////////////////////////////
    // Controls
    TextView
            _lblDate,
            _lblTime,
            _textDesc,
            _textClockDate,
            _textArriveTime,
            _textBarcodeBefore,
            _textBarcodeAfter;
    LinearLayout
            _layoutNotes,
            _linearNotes,
            _linearQRCode,
            _layoutDateTime,
            _layoutPunch,
            _layoutClocked;
    /**
     * _editNotes is read by the punch button even while hidden. When options are enabled it is
     * hidden, and onSelectCheckNotesResult fills it with the chosen option's text, so the
     * empty-notes check passes only after an option is picked.
     */
    EditText _editNotes;
    ImageButton _imageButtonNotes;
    Button _btnPunch;
    TextView _txtNotes;

    ////////////////////////////////////////////////////////////////////////////////
    // Objects
    ClockController _clockController;
    /**
     * Time source for the entry row. It is reset to null by clock(), set by a successful NTP
     * message, or seeded from a location fix's time when no NTP value has arrived yet.
     * ClockRunnable polls it.
     */
    Date _dateNTP;
    /**
     * _clockInfo is the entry row (step 1) and _clockInfoExit the exit row (step 99); both share
     * one classId. A null _clockInfo means no punch is open, and display() then shows the
     * new-punch form.
     */
    ClockInfo
            _clockInfo
            ,_clockInfoExit;
    /**
     * The single settings row. setViews, display and clock dereference it without a null check, so
     * a settings row must exist before the view is created.
     */
    AppSetting _appSetting;
    DialogUtil
            _dialogUtil;
    ProgressDialog _progressDialog;
    SharedPreferences _sharedPreferences;
    /**
     * Created on the main thread inside clock(), so it handles messages on the main looper; the
     * worker threads and the NTP runnable send to it.
     */
    RunnableHandler _runnableHandler;

    ////////////////////////////////////////////////////////////////////////////////
    // Properties
    int _intTimeoutMilliSecond;
    /**
     * Set when the web-form button had to upload the entry first; the entry-upload success path
     * then opens the web form instead of showing a toast.
     */
    boolean _boolCallWebForm;
    boolean _boolClockExit; // the attempt that the Bluetooth and punch-again prompts repeat is an exit
    /**
     * Drives the once-a-second clock labels; started in showTime and cancelled in onDestroy.
     */
    Timer _timer;

    /**
     * _strBarcodeTemporary holds a scanned code awaiting confirmation; _strBarcode holds the
     * accepted code that is saved with the punch, or null when none.
     */
    String _strBarcodeTemporary;
    String _strBarcode;
    /**
     * Records which QR dialog was opened (confirm a scan, clear the pending code, or view the
     * saved one) so onConfirmQRCodeResult knows how to read the answer.
     */
    ConfirmDialogFragment.OperateMode _operateMode;
    /**
     * The note option chosen from the picker; its catalog, code and free text become item_a,
     * item_b and item_c of the entry row.
     */
    SelectOptionDialogFragment.Option _optionNote;

    //  [GPS & BLE ]
    int _BluetoothMode;
    /**
     * Location gathering state. The manager and listener are kept so both the wait loop and
     * onDestroy can call removeUpdates.
     */
    LocationManager _locationManager;
    GPSLocationListener _gpsLocationListener;
    GoogleApiClient _googleApiClient;
    /**
     * Set only while bound through _beaconServiceConnection; null means beacon scanning cannot
     * start.
     */
    BeaconService _beaconService;
    BroadcastBeacon _broadcastBeacon;

    /**
     * _location is the fix used for the punch. The two previous fields hold each provider's last
     * known fix, and _locationGoogle holds the fused last location; these are fallbacks checked
     * only after the wait runs out.
     */
    Location _location,_locationPrevious_GPS,_locationPrevious_Network,_locationGoogle;
    /**
     * The first beacon reported by BroadcastBeacon, or null while none has been seen.
     */
    String _strBeacon;

    ////////////////////////////////////////////////////////////////////////////////
    // Preparation
    void initProperties()
    {
        // Must run before setViews and display, since both read _appSetting. It loads settings,
        // works out the wait timeout and restores a punch left open in an earlier session.
        _dialogUtil = new DialogUtil(getContext());

        // Initializing Controllers
        _clockController = new ClockController();

        // Others
        _appSetting = SQLite.select().from(AppSetting.class).querySingle();

        // [ TimeoutSecond ]
        _intTimeoutMilliSecond = -1;
        // The timeout is the larger timeout among the enabled modes, in seconds, converted to
        // milliseconds. Example: GPS on with 10 and beacon on with 15 gives 15, so 15000 ms. GPS
        // on with 10 and beacon off gives 10000 ms. Both off falls back to
        // KeyWords.DEFAULT_TIMEOUT_SECOND times 1000.
        if(_appSetting != null)
        {
            if(_appSetting.checkinGPSMode != KeyWords.MODE_CHECKIN_GPS_0 ) _intTimeoutMilliSecond = _appSetting.checkinGPSTimeout;
            if(_appSetting.checkinBeaconMode != KeyWords.MODE_CHECKIN_BEACON_0 )
                if ( _intTimeoutMilliSecond < _appSetting.checkinBeaconTimeout )
                    _intTimeoutMilliSecond = _appSetting.checkinBeaconTimeout;
            if(-1 == _intTimeoutMilliSecond) _intTimeoutMilliSecond = KeyWords.DEFAULT_TIMEOUT_SECOND;
            _intTimeoutMilliSecond = _intTimeoutMilliSecond * 1000;
        }

        // [ Device BlueTooth Close: 0 ; Open: 1 ;supportEnabled: 9]
        _BluetoothMode = Tools.getBeaconSupport(getContext());

        // [ PunchPara ]
        if(_sharedPreferences == null)
            _sharedPreferences = getContext().getSharedPreferences("MondayCheck_Keep",Context.MODE_PRIVATE);
        // SPK_GPSClockID holds the local ID of the open entry row. It is written after the entry
        // is saved and reset to -1 by restartClock.
        long longClockID = _sharedPreferences.getLong("SPK_GPSClockID", -1);
        if(-1 != longClockID)
        {
            _clockInfo = _clockController.getClockInfo(longClockID);

            // [ 離開 ] (no row once the records were downloaded anew, as on setting up again)
            if(_clockInfo != null) _clockInfoExit = _clockController.getClockStep(_clockInfo.classId,99);
        }
        _boolCallWebForm = false;
    }

    /**
     * Binds the controls and hides features turned off in settings. Listeners are attached only
     * where the feature is enabled.
     */
    void setViews(View view)
    {
        boolean boolServerUnder_1_302_1711_601 = false;
        // compareVersion below zero means the server reports a version older than 1.302.1711.601;
        // for such servers the exit button is hidden and a separator is shown instead.
        if(Tools.compareVersion(_appSetting.serverVersion, "1.302.1711.601") < 0) boolServerUnder_1_302_1711_601 = true;

        ////////////////////////////////////////////////////////////  [ 描述 ]
        _layoutNotes = (LinearLayout)view.findViewById(R.id.layDesc);
        _txtNotes = (TextView)view.findViewById(R.id.txtNotes);
        _linearNotes = (LinearLayout)view.findViewById(R.id.linearNotes);
        // The notes row and the notes image button both open the option picker. The button is kept
        // only when enableGPSOptions is 1.
        _linearNotes.setOnClickListener(new NotesClickListener());

        _editNotes = (EditText) view.findViewById(R.id.editNotes);
        _imageButtonNotes = (ImageButton)view.findViewById(R.id.imageButtonNotes);
        if(1 == _appSetting.enableGPSOptions)
            _imageButtonNotes.setOnClickListener(new NotesClickListener());
        else
            _imageButtonNotes.setVisibility(View.GONE);

        ////////////////////////////////////////////////////////////  [ QRCode ]
        _linearQRCode = (LinearLayout)view.findViewById(R.id.linearQRCode);
        // The QR row is hidden and its button left without a listener unless enableQRCode is 1.
        // display() also sets this row's visibility again on every redraw.
        if(1 != _appSetting.enableQRCode) _linearQRCode.setVisibility(View.GONE);

        Button buttonQRCode = (Button)view.findViewById(R.id.buttonQRCode);
        if(1 == _appSetting.enableQRCode) buttonQRCode.setOnClickListener(new QRCodeClickListener());

        ////////////////////////////////////////////////////////////  [ 打卡 ]
        _layoutDateTime = (LinearLayout)view.findViewById(R.id.layDateTimeNow);
        _lblDate = (TextView) view.findViewById(R.id.textCurrentDate);
        _lblTime = (TextView) view.findViewById(R.id.textCurrentTime);

        _textBarcodeBefore = (TextView)view.findViewById(R.id.textBarcodeBefore);
        // Tapping the pending barcode asks to clear it. Tapping the saved barcode, on the punched
        // view, only shows it.
        _textBarcodeBefore.setOnClickListener(new BarcodeReviewClickListener());

        _layoutPunch = (LinearLayout)view.findViewById(R.id.layoutPunch);

        _btnPunch = (Button) view.findViewById(R.id.btnPunch);
        _btnPunch.setOnClickListener(new PunchClickListener());

        _layoutClocked = (LinearLayout)view.findViewById(R.id.layClockTime);
        _textDesc = (TextView)view.findViewById(R.id.textDesc);
        _textClockDate = (TextView)view.findViewById(R.id.textClockDate);
        _textArriveTime = (TextView)view.findViewById(R.id.textArriveTime);

        _textBarcodeAfter = (TextView)view.findViewById(R.id.textBarcodeAfter);
        _textBarcodeAfter.setOnClickListener(new BarcodeReadonlyClickListener());


        ////////////////////////////////////////////////////////////  [ 功能鈕 ]
        // [ 拍照 ]
        Button btnPicture = (Button) view.findViewById(R.id.btnPicture);
        btnPicture.setOnClickListener(new PictureClickListener());
        // 啟用拍照功能
        if(_appSetting.enableGPSPhoto == 0)
        {
            // With photos disabled, the button gets a different background and is disabled, so
            // PictureClickListener never fires.
            btnPicture.setBackgroundResource(R.drawable.btn_pictures02a_01); // Set background Picture
            btnPicture.setEnabled(false);
        }

        // [ 內容 ]
        Button btnWebForm = (Button) view.findViewById(R.id.btnWebForm);
        btnWebForm.setOnClickListener(new WebFormClickListener());

        // [ 離開 ]
        Button btnClockExit = (Button) view.findViewById(R.id.btnClockExit);
        btnClockExit.setOnClickListener(new ClockExitClickListener());

        Button btnNewClock = (Button)view.findViewById(R.id.btnNewClock);
        btnNewClock.setOnClickListener(new NewClockClickListener());

        ///////////////////////////////////////////////////////////  [ 版本 ]
        if(boolServerUnder_1_302_1711_601)
        {
            btnClockExit.setVisibility(View.GONE);
            view.findViewById(R.id.viewSeparate).setVisibility(View.VISIBLE);
        }
    }

    /**
     * When _dialogUtil is null nothing is dismissed; a new DialogUtil is made for later calls
     * instead.
     */
    void dismissWaiting()
    {
        if(_dialogUtil != null)
            _dialogUtil.DismissProgressDialog(_progressDialog);
        else
            _dialogUtil = new DialogUtil(getContext());
    }

    ////////////////////////////////////////////////////////////////////////////////
    void showTime()
    {
        // This Handler is built on the calling thread, the main thread from onCreateView, so
        // setTextTime runs on the UI thread. Overriding dispatchMessage makes every message,
        // whatever its code, update the labels.
        Handler handler = new Handler()
        {
            @Override
            public void dispatchMessage(Message msg) {
                setTextTime();
            }
        };

        _timer = new Timer();
        TimerTask timerTask = new TimerTask()
        {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        };

        // First tick at once, then every 1000 ms on the Timer's own thread, which only posts to
        // the handler.
        _timer.schedule(timerTask, 0, 1000);
    }

    void setTextTime()
    {
        // These labels are more than a display. clock() reads them as the punch date and time,
        // which ClockRunnable keeps whenever no NTP or location time arrives within the timeout.
        Date date = new Date();
        String
                strDay = new SimpleDateFormat("yyyy/MM/dd").format(date),
                strTime = new SimpleDateFormat("HH:mm:ss").format(date);

        _lblDate.setText(strDay);
        _lblTime.setText(strTime);
    }
    ////////////////////////////////////////////////////////////////////////////////

    void display()
    {
        // Two states: with an open entry, show its summary and hide the input form; without one,
        // show an empty form ready for a new punch.
        if(_clockInfo != null)
        {
            ////////////   [ 描述 ]  ////////////////////////////////
            _layoutNotes.setVisibility(View.GONE);
            _linearQRCode.setVisibility(View.GONE);

            ////////////  [ 打卡 ] /////////////////////////////////
            _layoutDateTime.setVisibility(View.GONE);
            _layoutPunch.setVisibility(View.GONE);
            _layoutClocked.setVisibility(View.VISIBLE);

            //// [ 描述 ]
            if (_clockInfo.item_b != null
                    && _clockInfo.item_b.matches("MC_OTHER"))
            {
                _textDesc.setText(_clockInfo.item_c);
            }
            else
            {
                _textDesc.setText(_clockInfo.desc);
            }

            //// [ 上班日期 ]
            _textClockDate.setText(_clockInfo.date);

            //// [ 進入時間 離開時間 ]
            String strArriveTime = _clockInfo.time;
            // Once an exit row exists, the times read as a range, for example "08:30:00 ~
            // 17:45:10".
            if(_clockInfoExit != null) strArriveTime = strArriveTime + String.format(" ~ %s",_clockInfoExit.time);
            _textArriveTime.setText(strArriveTime);

            // ClockRunnable stores an empty string when no code was scanned, so the length test
            // separates rows with a code from rows without one.
            if(1 == _appSetting.enableQRCode
                && _clockInfo.barcode.length() != 0 )
            {
                _textBarcodeAfter.setVisibility(View.VISIBLE);
                _textBarcodeAfter.setText(Html.fromHtml( String.format("<u>%s</u>", _clockInfo.barcode) ));
            }
            else
                _textBarcodeAfter.setVisibility(View.GONE);
        }
        else
        {
            ////////////   [ 描述 ]  ////////////////////////////////
            _layoutNotes.setVisibility(View.VISIBLE);
            _layoutDateTime.setVisibility(View.VISIBLE);
            _linearQRCode.setVisibility((1 == _appSetting.enableQRCode)? View.VISIBLE:View.GONE);

            ////////////  [ 打卡 ] /////////////////////////////////
            _layoutPunch.setVisibility(View.VISIBLE);
            _layoutClocked.setVisibility(View.GONE);

            // A fresh form drops any code accepted for the previous punch, so it is not saved with
            // the next one.
            _strBarcode = null;
            _textBarcodeBefore.setVisibility(View.GONE);

            // [ 描述內容 ]
            _editNotes.setText("");
            // The free-text box and the option row are mutually exclusive: enableGPSOptions 1
            // shows the option row, anything else shows the text box.
            _editNotes.setVisibility((1 == _appSetting.enableGPSOptions)?View.GONE:View.VISIBLE);
            _txtNotes.setText("");
            _linearNotes.setVisibility((1 == _appSetting.enableGPSOptions)?View.VISIBLE:View.GONE);
        }
        refreshActivityView();
    }

    /**
     * Returns to the new-punch form. The saved rows stay in the database; only the in-memory
     * references and the persisted ID are cleared. commit() writes the ID synchronously before the
     * redraw.
     */
    void restartClock()
    {
        _clockInfo = null;
        _clockInfoExit = null;
        _optionNote = null;
        if(_sharedPreferences == null)
            _sharedPreferences = getContext().getSharedPreferences("MondayCheck_Keep", Context.MODE_PRIVATE);
        _sharedPreferences.edit().putLong("SPK_GPSClockID",-1).commit();
        display();
    }

    // [ 打卡段 ]
    void clock(String strNotes,boolean boolExit)
    {
        // Any early return below leaves no progress dialog and starts no thread. The user answers
        // a prompt and presses again, or the Bluetooth and retry dialog listeners call clock()
        // again with this saved flag.
        _boolClockExit = boolExit;

        // [ ClearCache ]
        _location = null;
        _strBeacon = null;
        _dateNTP = null;

        boolean
                boolGetLocation = false,
                boolGetBeacon = false;

        /////////////////////////////////  [ GPS Configuration ]
        switch (_appSetting.checkinGPSMode)
        {
            case KeyWords.MODE_CHECKIN_GPS_1:
            case KeyWords.MODE_CHECKIN_GPS_11:
                boolGetLocation = true;
                // [ 裝置不存在。裝置沒有開啟 ]
                if(!checkLocationOpen())
                {
                    _dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Prompt)
                            , getString(R.string.Frg_ClockWork_Message005)
                            , getString(R.string.Okay)
                            , new OpenGPSDialogClickListener()
                            ,"", null);

                    return;
                }

                // [ GPS Mock ]
                if(MockLocationUtility.checkEnabled(getContext(),_dialogUtil)) return;
                break;

            case KeyWords.MODE_CHECKIN_GPS_2:
            case KeyWords.MODE_CHECKIN_GPS_12:
                boolGetLocation = true;
                // [ GPS Mock ]
                if(MockLocationUtility.checkEnabled(getContext(),_dialogUtil)) return;
                break;
        }

        /////////////////////////////////  [ BLE Setting ]
        switch (_appSetting.checkinBeaconMode)
        {
            case KeyWords.MODE_CHECKIN_BEACON_1:
            case KeyWords.MODE_CHECKIN_BEACON_11:
                boolGetBeacon = true;

                // [ 裝置不存在。裝置沒有開啟 ]
                if (KeyWords.MODE_BLUETOOTH_0 == _BluetoothMode)
                {
                    _dialogUtil.ShowMessageDialog(this.getString(R.string.MessageTitle_Warning), this.getString(R.string.Frg_ClockWork_Message004), this.getString(R.string.Okay));
                    return;
                }
                else if (KeyWords.MODE_BLUETOOTH_1 == _BluetoothMode)
                {
                    _dialogUtil.ShowMessageDialog(this.getString(R.string.MessageTitle_Warning), this.getString(R.string.Frg_ClockWork_Message003), this.getString(R.string.Okay));
                    return;
                }

                List<BeaconInfo> listBeaconInfo = SQLite.select().from(BeaconInfo.class).queryList();
                if (listBeaconInfo.size() == 0)
                {
                    _dialogUtil.ShowMessageDialog(this.getString(R.string.MessageTitle_Warning), this.getString(R.string.Frg_ClockWork_Message002), this.getString(R.string.Okay));
                    return;
                }

                final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (!bluetoothAdapter.isEnabled())
                {
                    _dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Prompt)
                            , getString(R.string.Frg_ClockWork_Message001)
                            , getString(R.string.TurnOn01)
                            , new OpenBluetoothDialogClickListener()
                            , getString(R.string.Cancel), null);
                    return;
                }
                break;

            case KeyWords.MODE_CHECKIN_BEACON_2:
            case KeyWords.MODE_CHECKIN_BEACON_12:
                boolGetBeacon = checkBeaconOpen();
                // [ 裝置不存在。裝置沒有開啟 ]
        }

        /////////////////////////////////  [ Mode 12: 定位或藍芽至少一項可用 ]
        if((KeyWords.MODE_CHECKIN_GPS_12 == _appSetting.checkinGPSMode || KeyWords.MODE_CHECKIN_BEACON_12 == _appSetting.checkinBeaconMode) && (!checkLocationOpen() && !boolGetBeacon))
        {
            if(KeyWords.MODE_BLUETOOTH_9 != _BluetoothMode)
                _dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Prompt)
                        , getString(R.string.Frg_ClockWork_Message012)
                        , getString(R.string.Okay)
                        , new OpenGPSDialogClickListener()
                        ,"", null);
            // [ 定位、藍芽功能開啟 ]
            else
                _dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Prompt)
                        , getString(R.string.Frg_ClockWork_Message013)
                        , getString(R.string.Bluetooth)
                        , new OpenBluetoothDialogClickListener()
                        , getString(R.string.LocationFunction)
                        , new OpenGPSDialogClickListener());
            return;
        }

        ////////////////////////////////////////////////////////////////////////////////////////////////////
        if(boolGetLocation) getLocation();
        if(boolGetBeacon) getBeacon();

        // Stays up until the handler calls dismissWaiting on an error, a timeout prompt, offline
        // or upload completion.
        _progressDialog = _dialogUtil.ShowProgressDialog("",getString(R.string.Prompt_InTheImplementation),false);

        // [ 取得NTP ]
        if(_runnableHandler == null)
            _runnableHandler = new RunnableHandler();
        // Runs alongside the save worker. Its result reaches the handler as
        // MESSAGE_WHAT_GET_NTP_DATETIME and sets _dateNTP, which ClockRunnable polls.
        new Thread(new GetNTPDateTimeRunnable(_runnableHandler,getContext(),_intTimeoutMilliSecond)).start();

        Runnable runnable;
        // If anything is being gathered, ClockExtendRunnable waits for it first. Otherwise the row
        // is saved at once with empty coordinates and beacon.
        if(boolGetLocation || boolGetBeacon)
            runnable = new ClockExtendRunnable(strNotes,boolExit);
        else
        {
            if(boolExit)
                runnable = new ClockExitRunnable(_clockInfo,"","","");
            else
            {
                String
                        strOptionCatalog = "",
                        strOptionCode = "",
                        strOptionOther = "";

                // Example: option code MC_OTHER with typed text "x" saves item_c as "x". Any other
                // code saves an empty item_c, with catalog and code as chosen.
                if(_optionNote != null)
                {
                    strOptionCatalog = _optionNote.catalog;
                    strOptionCode = _optionNote.code;
                    if(_optionNote.code.matches("MC_OTHER")) strOptionOther = _optionNote.note;
                }

                String strBarcodeValue = (_strBarcode == null)?"":_strBarcode;
                runnable = new ClockRunnable(_lblDate.getText().toString(), _lblTime.getText().toString(), "", "", "", strNotes, strOptionCatalog, strOptionCode, strOptionOther, strBarcodeValue);
            }
        }

        new Thread(runnable).start();
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Beacon
    boolean startAssignedService(Context ctx,String serviceName)
    {
        // Searches the running services for one whose class name matches. If it is running but not
        // started, which is the case when it is only bound, it is started. The return value tells
        // whether it was found.
        ActivityManager manager = (ActivityManager) ctx.getSystemService(ctx.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> rsList = manager.getRunningServices(Integer.MAX_VALUE);
        if (rsList==null||rsList.size()==0) return false;

        for ( int i = 0 ; i < rsList.size(); i++)
        {
            ActivityManager.RunningServiceInfo serviceInfo = rsList.get(i);
            ComponentName service = serviceInfo.service;
            String className = service.getClassName();

            if (className.matches(serviceName))
            {
                if(!serviceInfo.started)
                    ctx.startService(new Intent().setComponent(service));
                return true;
            }
        }

        return false;
    }

    void getBeacon()
    {
        // Each stored beacon becomes an upper-cased "uuid,major,minor" key, for example uuid ab12,
        // major 100, minor 7 gives "AB12,100,7". The list is handed to the service to scan for.
        startAssignedService(getContext(),BeaconService.class.getName());

        List<BeaconInfo> listBeaconInfo = SQLite.select().from(BeaconInfo.class).queryList();
        List<String> listStrBeacon = new ArrayList<String>();
        for (BeaconInfo beaconInfo: listBeaconInfo)
        {
            String strBeacon = String.format("%s,%s,%s"
                    ,beaconInfo.uuid
                    ,beaconInfo.major
                    ,beaconInfo.minor).toUpperCase();
            listStrBeacon.add(strBeacon);
        }

        // If the service is not connected yet, no scan starts and the wait loop can only finish
        // the beacon side by timing out.
        if(_beaconService != null)
            _beaconService.start(listStrBeacon);
    }

    void getLocation()
    {
        // Old fallbacks are cleared first, so only fixes found during this attempt can be used
        // after a timeout.
        _locationPrevious_GPS = null;
        _locationPrevious_Network = null;
        _locationGoogle = null;
        connectGoogleLocationServices();

        Context ctx = getContext();
        _locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);

        boolean
                boolGPSEnabled = _locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER),
                boolNetworkEnabled = _locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // With neither provider on, no listener is registered and the wait relies on the fused
        // location alone.
        if(boolGPSEnabled || boolNetworkEnabled)
        {
            _gpsLocationListener = new GPSLocationListener();

            // [ Permission ]
            if(  ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                Toast.makeText(ctx, "請先允許APP使用定位功能的權限。", Toast.LENGTH_LONG).show();
                return;
            }

            // [ PunchPara: Latitude Longitude ]
            if (boolGPSEnabled)
            {
                // minTime 200 ms and distance 0 ask for every fix. The last known fix is kept as a
                // fallback that checkPreviousLocationEffectively may accept.
                _locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,200,0,_gpsLocationListener);
                _locationPrevious_GPS = _locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }

            if (boolNetworkEnabled)
            {
                _locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,200,0,_gpsLocationListener);
                _locationPrevious_Network = _locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }
    }

    boolean checkLocationOpen()
    {
        // True when either the GPS or the network provider is enabled.
        LocationManager locationManager = (LocationManager)getContext().getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(locationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(locationManager.NETWORK_PROVIDER);
    }

    boolean checkBeaconOpen()
    {
        // True only with at least one stored beacon, beacon support (mode 9) and the adapter
        // switched on.
        boolean boolResult = false;
        if(SQLite.select().from(BeaconInfo.class).queryList().size() != 0)
            if(KeyWords.MODE_BLUETOOTH_9 == _BluetoothMode)
            {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                boolResult = bluetoothAdapter.isEnabled();
            }

        return boolResult;
    }

    private boolean checkPreviousLocationEffectively()
    {
        // Prefers the GPS last-known fix, then the network one, accepting either only when younger
        // than LOCATION_EFFECTIVELY_MILLISECOND_CHECKIN. Example: a GPS fix older than that limit
        // with a fresher network fix selects the network fix. The chosen fix is written to
        // _location.
        boolean bResult = false;
        if(null != _locationPrevious_GPS || null != _locationPrevious_Network)
        {
            long longCurrentTime = Calendar.getInstance().getTimeInMillis();
            if (null != _locationPrevious_GPS && longCurrentTime - _locationPrevious_GPS.getTime() < KeyWords.LOCATION_EFFECTIVELY_MILLISECOND_CHECKIN)
            {
                bResult = true;
                _location = _locationPrevious_GPS;
            }
            else if (null != _locationPrevious_Network && longCurrentTime - _locationPrevious_Network.getTime() < KeyWords.LOCATION_EFFECTIVELY_MILLISECOND_CHECKIN)
            {
                bResult = true;
                _location = _locationPrevious_Network;
            }
        }
        return bResult;
    }
    ////////////////////////////////////////////////////////////////////////////////
    void refreshActivityView()
    {
        // Lets the host activity update its own views after any redraw or upload result.
        MainActivity mainActivity = (MainActivity)getActivity();
        mainActivity.refresh();
    }

    // [ Cloud ]
    protected synchronized void connectGoogleLocationServices()
    {
        // The client is built once and reused; connect() is called on each attempt so onConnected
        // reads a fresh fused last location into _locationGoogle.
        _locationPrevious_GPS = null;
        _locationPrevious_Network = null;

        if (_googleApiClient == null)
        {
            _googleApiClient = new GoogleApiClient.Builder(getContext())
                    .addConnectionCallbacks(new LocationConnectionCallbacks())
                    .addOnConnectionFailedListener(new LocationConnectionFailedListener())
                    .addApi(LocationServices.API)
                    .build();
        }
        _googleApiClient.connect();
    }

    public void onSelectCheckNotesResult(SelectOptionDialogFragment.Option option)
    {
        // A null option, as from a cancelled picker, leaves the previous choice and text
        // untouched. For MC_OTHER the typed note is shown; for any other code, the option's
        // display text.
        if(option != null)
        {
            _optionNote = option;
            String strNote = _optionNote.display;
            if(_optionNote.code.matches("MC_OTHER")) strNote = _optionNote.note;
            _editNotes.setText(strNote);
            _txtNotes.setText(strNote);
        }
    }

    public void onConfirmQRCodeResult(boolean boolConfirm)
    {
        // Answers to the READONLY dialog match no case here and change nothing.
        switch (_operateMode)
        {
            case CONFIRM:
                if(boolConfirm)
                {
                    BarcodeController barcodeController = new BarcodeController();
                    // A successful lookup accepts the code and returns a reason string. When
                    // options are off and the reason is not empty, the reason replaces the notes
                    // text.
                    OperateResult operateResult = barcodeController.getQRCodeReason(getContext(),_strBarcodeTemporary);
                    // [ R1依據type。分歧處理 ]
                    if(OperateResult.CODE_SUCCESS == operateResult.getCode())
                    {
                        _strBarcode = _strBarcodeTemporary;
                        _textBarcodeBefore.setText(Html.fromHtml( String.format("<u>%s</u>", _strBarcode) ));
                        _textBarcodeBefore.setVisibility(View.VISIBLE);

                        // [ R2 自動填入原因 ]
                        String strReason = (String)operateResult.getObject();
                        if(strReason.length() > 0)
                            if(_appSetting.enableGPSOptions == 0) _editNotes.setText(strReason);
                    }
                    else
                    {
                        // On failure the result object is an int code. Codes 0 and 1 still accept
                        // the scanned code, without a reason. Any other code shows the error and
                        // discards the scan.
                        switch ((int)operateResult.getObject())
                        {
                            case 0:
                            case 1:
                                _strBarcode = _strBarcodeTemporary;
                                if(_strBarcode != null)
                                {
                                    _textBarcodeBefore.setText(Html.fromHtml( String.format("<u>%s</u>", _strBarcode) ));
                                    _textBarcodeBefore.setVisibility(View.VISIBLE);
                                }
                                break;

                            default:
                                _dialogUtil.ShowMessageDialog(this.getString(R.string.MessageTitle_Error),operateResult.getMessage(),this.getString(R.string.Okay));
                                _strBarcodeTemporary = null;
                                break;
                        }
                    }
                }
                break;

            case CLEAR:
                if(boolConfirm)
                {
                    // Clearing drops only the pending code; a code already saved with a punch is
                    // not affected.
                    _strBarcode = null;
                    _textBarcodeBefore.setVisibility(View.GONE);
                }
                break;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Override
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Order matters: initProperties loads settings, setViews binds controls that read them,
        // and display then picks the form or summary state.
        View view = inflater.inflate(R.layout.tab_gps, container, false);

        initProperties();
        setViews(view); // Set Controls' feature.

        showTime();
        display();

        // Beacon plumbing is set up only on devices with beacon support (mode 9). onDestroy treats
        // a non-null _broadcastBeacon as proof that both the binding and the receiver exist.
        if(KeyWords.MODE_BLUETOOTH_9 == _BluetoothMode)
        {
            getContext().bindService(new Intent(getContext(), BeaconService.class), _beaconServiceConnection , Context.BIND_AUTO_CREATE);
            _broadcastBeacon = new BroadcastBeacon();
            IntentFilter intentFilter = new IntentFilter();
            // BroadcastBeacon receives intents with this action and reads their TransmitData extra
            // as the found beacon.
            intentFilter.addAction("com.prilevik.mondaycheck.BeaconService");
            getContext().registerReceiver(_broadcastBeacon, intentFilter);
        }

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Devices without beacon support get a toast each time the fragment starts.
        if(KeyWords.MODE_BLUETOOTH_9 != _BluetoothMode)
            _dialogUtil.ShowToast(getString(R.string.Frg_ClockWork_Message006));
    }

    @Override
    public void onResume() {super.onResume();}

    @Override
    public void onActivityResult(int intRequestCode, int intResultCode, Intent intentResult)
    {
        super.onActivityResult(intRequestCode, intResultCode, intentResult);

        switch (intRequestCode)
        {
            case REQUEST_SCANNER_BARCODE:
                // A null result intent with RESULT_OK only shows a toast. Otherwise the scan is
                // held as temporary and MainActivity shows the confirm dialog, whose answer
                // returns through onConfirmQRCodeResult.
                if( Activity.RESULT_OK == intResultCode )
                {
                    if(intentResult == null)
                        _dialogUtil.ShowToast(this.getString(R.string.Act_SetupQRCode_Message004));
                    else
                    {
                        _strBarcodeTemporary = intentResult.getStringExtra("TransmitData");
                        _operateMode = ConfirmDialogFragment.OperateMode.CONFIRM;
                        MainActivity mainActivity = (MainActivity)getActivity();
                        mainActivity.confirmQRCode(_operateMode,_strBarcodeTemporary);
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // [ GPS ]
        if (_locationManager != null && _gpsLocationListener != null)
            _locationManager.removeUpdates(_gpsLocationListener);
        if (_googleApiClient != null)
            _googleApiClient.disconnect();

        // [ Beacon ]
        if (_broadcastBeacon != null) {
            getContext().unregisterReceiver(_broadcastBeacon);
            getContext().unbindService(_beaconServiceConnection);
        }

        // [ Time: started in onCreateView ]
        if (_timer != null)
            _timer.cancel();
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Class
    class RunnableHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            // Values missing from collection stay empty strings in the saved row.
            String
                    strLatitude = "",
                    strLongtitude = "",
                    strBeacon = "",
                    strDescription;
            Bundle bundle = msg.getData();

            String strMessage;
            boolean boolClockExit;

            switch (msg.what)
            {
                ///////   [ 打卡執行 ] ///////
                case MESSAGE_WHAT_CLOCK_SAVE_SUCCESS:
                    display();

                    // This guards the case where _clockInfo has been cleared before the message
                    // arrives; the user gets a warning and no upload runs.
                    if(_clockInfo == null)
                    {
                        dismissWaiting();
                        _dialogUtil.ShowMessageDialog(getString(R.string.MessageTitle_Warning),getString(R.string.Frg_ClockWork_Message009),getString(R.string.Okay));
                        break;
                    }
                    else
                        Toast.makeText(getContext(), String.format("%s  %s",getString(R.string.PunchTime),_clockInfo.time), Toast.LENGTH_LONG).show();


                    if(_sharedPreferences == null)
                        _sharedPreferences = getContext().getSharedPreferences("MondayCheck_Keep", Context.MODE_PRIVATE);
                    _sharedPreferences.edit().putLong("SPK_GPSClockID",_clockInfo.id).commit();


                    // Offline, the entry stays saved but not uploaded. The web-form button or a
                    // later exit will try the upload again.
                    if(!Tools.networkConnected(getContext()))
                    {
                        dismissWaiting();
                        _dialogUtil.ShowMessageDialog(getString(R.string.MessageTitle_Warning),getString(R.string.Prompt_NetworkUnreachable002),getString(R.string.Okay));
                        break;
                    }

                    if(_clockController == null)
                        _clockController = new ClockController();
                    _clockController.uploadClock(getContext(),new UploadClockOperateResultListener(),_clockInfo);
                    break;

                case MESSAGE_WHAT_CLOCK_SAVE_ERROR:
                case MESSAGE_WHAT_EXIT_SAVE_ERROR:
                    dismissWaiting();
                    _dialogUtil.ShowMessageDialog(getString(R.string.MessageTitle_Error),getString(R.string.Frg_ClockWork_Message008) + "\n"+ getString(R.string.Prompt_MessageEnd),getString(R.string.Okay));
                    break;

                // Offline, the user is warned and the form resets to a new punch, with the exit
                // row saved but not uploaded.
                case MESSAGE_WHAT_EXIT_SAVE_SUCCESS:
                    display();

                    if(_clockInfoExit == null)
                    {
                        dismissWaiting();
                        _dialogUtil.ShowMessageDialog(getString(R.string.MessageTitle_Warning),getString(R.string.Frg_ClockWork_Message009),getString(R.string.Okay));
                        break;
                    }
                    else
                        Toast.makeText(getContext(), String.format("%s  %s",getString(R.string.PunchTime),_clockInfoExit.time), Toast.LENGTH_LONG).show();

                    if(!Tools.networkConnected(getContext()))
                    {
                        dismissWaiting();

                        _dialogUtil.ShowMessageDialog(getString(R.string.MessageTitle_Warning),getString(R.string.Prompt_NetworkUnreachable002),getString(R.string.Okay));
                        restartClock();
                        break;
                    }

                    if(_clockController == null)
                        _clockController = new ClockController();

                    // An entry saved offline is uploaded first. Its success listener sees the exit
                    // row not yet uploaded and chains the exit upload, so the order is entry then
                    // exit.
                    if(!_clockInfo.uploaded){
                        _clockController.uploadClock(getContext(),new UploadClockOperateResultListener(),_clockInfo);
                    }
                    else{
                        _clockController.uploadClock(getContext(),new UploadClockStepOperateResultListener(),_clockInfoExit);
                    }
                    break;

                ///////   [ 定位/藍芽取得後打卡 ] ///////
                case MESSAGE_WHAT_CLOCK_EXTEND_GET:
                case MESSAGE_WHAT_CLOCK_TIMEOUT_UPLOAD:
                    strDescription = bundle.getString(EXTRA_NAME_CLOCK_DESCRIPTION);
                    boolClockExit = bundle.getBoolean(EXTRA_NAME_CLOCK_EXIT);

                    if(_location != null)
                    {
                        // String.format("%s", double) gives the plain decimal form, for example
                        // 25.0478, with no rounding.
                        strLatitude = String.format("%s",_location.getLatitude());
                        strLongtitude = String.format("%s",_location.getLongitude());
                    }

                    if(_strBeacon != null)
                        strBeacon = _strBeacon;

                    Runnable runnable;
                    if(boolClockExit){
                        runnable = new ClockExitRunnable(_clockInfo,strLatitude,strLongtitude,strBeacon);
                    }
                    else
                    {
                        String
                                strOptionCatalog = "",
                                strOptionCode =  "",
                                strOptionOther = "";

                        if(_optionNote != null){
                            strOptionCatalog = _optionNote.catalog;
                            strOptionCode = _optionNote.code;
                            if(_optionNote.code.matches("MC_OTHER")) strOptionOther = _optionNote.note;
                        }

                        String strBarcodeValue = (_strBarcode == null)?"":_strBarcode;
                        runnable = new ClockRunnable(_lblDate.getText().toString(),_lblTime.getText().toString(),strLatitude,strLongtitude,strBeacon,strDescription,strOptionCatalog,strOptionCode,strOptionOther,strBarcodeValue);
                    }

                    new Thread(runnable).start();
                    break;

                // Required data never arrived. The progress dialog is closed and the retry button
                // calls clock() again with the same exit flag.
                case MESSAGE_WHAT_CLOCK_TIMEOUT:
                    strMessage = String.format(getString(R.string.Frg_ClockWork_Message007)
                            ,bundle.getString("TransmitData"));
                    dismissWaiting();
                    _dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Prompt),strMessage
                            ,getString(R.string.ClockAgain)
                            ,new ReclockDialogClickListener(), getString(R.string.Cancel), null);
                    break;

                // [ NTP result ]
                case KeyWords.MESSAGE_WHAT_GET_NTP_DATETIME:
                    OperateResult result = (OperateResult)bundle.getSerializable("TransmitData");
                    if(result != null && OperateResult.CODE_SUCCESS == result.getCode())
                        _dateNTP = (Date)result.getObject();
                    break;
            }
        }
    }

    class ClockRunnable implements Runnable
    {
        /**
         * The date and time start as the screen labels and are replaced by _dateNTP when it
         * arrives in time.
         */
        String
                __strDay,
                __strTime,
                __strLatitude,
                __strLongitude,
                __strBeacon,
                __strDescription,
                __strOptionCatalog,
                __strOptionCode,
                __strOptionOther,
                __strBarcode;

        public ClockRunnable(String strDay,String strTime,String strLatitude,String strLongitude,String strBeacon,String strDescription,String strOptionCatalog,String strOptionCode,String strOptionOther,String strBarcode){
            __strDay = strDay;
            __strTime = strTime;
            __strLatitude = strLatitude;
            __strLongitude = strLongitude;
            __strBeacon = strBeacon;
            __strDescription = strDescription;

            __strOptionCatalog = strOptionCatalog;
            __strOptionCode = strOptionCode;
            __strOptionOther = strOptionOther;

            __strBarcode = strBarcode;
        }

        @Override
        public void run()
        {
            ////////////////////////////////////////////////////////////
            // Retrieve [ NTP Date ] and replace [ LocationDate ]
            int intIndex = 0;
            // Polls every 300 ms until a real time is available or the counter passes the timeout.
            // Example: with 15000 ms, checks run at 0, 300, up to 15000, so about 15.3 s of sleep
            // at most. With -1 it breaks at once and keeps the labels.
            while (true)
            {
                // Tools.getInitialDate() marks "no time yet", so it is treated like null.
                if(_dateNTP != null && !_dateNTP.equals(Tools.getInitialDate()))
                {
                    __strDay = Tools.getFormat_yyyySlashMMSlashdd().format(_dateNTP);
                    __strTime = Tools.getDateFormat_HHColonmmColonss().format(_dateNTP);
                    break;
                }

                if(_intTimeoutMilliSecond < intIndex) break;

                intIndex = intIndex + 300;
                try { Thread.sleep(300);}
                catch (InterruptedException e) {e.printStackTrace();}
            }

            Message message = new Message();
            Bundle bundle = new Bundle();

            ClockInfo clockInfo;
            try
            {
                // If no user row exists, user.idSql throws NullPointerException; the catch below
                // turns that into MESSAGE_WHAT_CLOCK_SAVE_ERROR.
                User user = SQLite.select().from(User.class).querySingle();
                clockInfo = new ClockInfo();
                clockInfo.userId = user.idSql;
                clockInfo.type = "GPS";
                clockInfo.date = __strDay;
                clockInfo.time = __strTime;
                clockInfo.latitude = __strLatitude;
                clockInfo.longtitude = __strLongitude;
                clockInfo.beacon = __strBeacon;
                clockInfo.desc = __strDescription;
                // Step 1 marks the entry. A fresh random classId is the link that the exit row
                // copies and that getClockStep(classId, 99) searches by.
                clockInfo.step = 1;
                clockInfo.classId = UUID.randomUUID().toString();

                clockInfo.item_a = __strOptionCatalog;
                clockInfo.item_b = __strOptionCode;
                clockInfo.item_c = __strOptionOther;

                clockInfo.barcode = __strBarcode;

                clockInfo.save();
            }
            catch (Exception e)
            {
                message.what = MESSAGE_WHAT_CLOCK_SAVE_ERROR;
                bundle.putString("MessageText01", e.getMessage());
                message.setData(bundle);
                _runnableHandler.sendMessage(message);
                return;
            }

            // _clockInfo is set before the success message is sent, so the handler redraws and
            // uploads this row.
            _clockInfo = clockInfo;
            message.what = MESSAGE_WHAT_CLOCK_SAVE_SUCCESS;
            _runnableHandler.sendMessage(message);
        }
    }

    class ClockExitRunnable implements Runnable
    {
        ClockInfo __clockInfo;
        String
                __strLatitude,
                __strLongtitude,
                __strBeacon;

        public ClockExitRunnable(ClockInfo clockInfo,String strLatitude,String strLongtitude,String strBeacon)
        {
            __clockInfo = clockInfo;
            __strLatitude = strLatitude;
            __strLongtitude = strLongtitude;
            __strBeacon = strBeacon;
        }

        @Override
        public void run()
        {
            Message message = new Message();
            Bundle bundle = new Bundle();

            // The exit time comes straight from the device clock, with no NTP wait. The formatted
            // "yyyy/MM/dd HH:mm:ss" text is split on its single space into date and time.
            Calendar calendar = Calendar.getInstance();
            String strDateTimeNow = Tools.getFormat_yyyySlashMMSlashdd_HHColonmmColonss().format(calendar.getTime());
            String[] strArray = strDateTimeNow.split(" ");
            String
                    strDay = strArray[0],
                    strTime = strArray[1];

            ClockInfo clockInfo;
            try
            {
                clockInfo = new ClockInfo();
                // User, type, description and classId come from the entry, so the exit row joins
                // the same punch. Step 99 is the value initProperties looks up to restore it.
                clockInfo.userId = __clockInfo.userId;
                clockInfo.type = __clockInfo.type;
                clockInfo.date = strDay;
                clockInfo.time = strTime;

                clockInfo.latitude = __strLatitude;
                clockInfo.longtitude = __strLongtitude;
                clockInfo.beacon = __strBeacon;
                clockInfo.desc = __clockInfo.desc;

                clockInfo.step = 99;
                clockInfo.classId = __clockInfo.classId;
                clockInfo.uploaded = false;
                clockInfo.deleted = false;
                clockInfo.save();
            }
            catch (Exception e)
            {
                message.what = MESSAGE_WHAT_EXIT_SAVE_ERROR;
                bundle.putString("MessageText01", e.getMessage());
                message.setData(bundle);
                _runnableHandler.sendMessage(message);
                return;
            }

            _clockInfoExit = clockInfo;
            message.what = MESSAGE_WHAT_EXIT_SAVE_SUCCESS;
            _runnableHandler.sendMessage(message);
        }
    }

    class ClockExtendRunnable implements Runnable
    {
        /**
         * Waits for the location and/or beacon the modes ask for, then sends one message:
         * EXTEND_GET to save, TIMEOUT_UPLOAD to save without the missing part, or TIMEOUT to
         * prompt.
         */
        boolean __boolExit;
        String __strDescription;
        public ClockExtendRunnable(String strDescription,boolean boolExit)
        {
            __boolExit = boolExit;

            __strDescription = strDescription;
        }

        @Override
        public void run()
        {
            Message message = new Message();
            Bundle bundle = new Bundle();
            boolean
                    boolWait = true,
                    boolLocationOver = false,
                    boolBeaconOver = false;
            int intIndex = 0;
            String strMessage = "";

            // [ Check Mode ]
            switch (_appSetting.checkinGPSMode)
            {
                // [ Off ]
                case KeyWords.MODE_CHECKIN_GPS_0: boolLocationOver = true; break;
                // [ Close ]
                case KeyWords.MODE_CHECKIN_GPS_2: if(!checkLocationOpen()) boolLocationOver = true; break;
            }

            switch (_appSetting.checkinBeaconMode)
            {
                // [ Off ]
                case KeyWords.MODE_CHECKIN_BEACON_0: boolBeaconOver = true; break;
                // [ Close ]
                case KeyWords.MODE_CHECKIN_BEACON_2: if(!checkBeaconOpen()) boolBeaconOver = true; break;
            }

            // Both 11 or both 12 means either source is enough: the loop ends once one arrives.
            // Otherwise it ends only when both sides are done. After the exit flag clears, one
            // more 300 ms sleep runs before the loop test ends it.
            while (boolWait)
            {
                if(_location != null) boolLocationOver = true;
                if(_strBeacon != null) boolBeaconOver = true;

                // [ 停止: 皆已取得 ]
                if(boolLocationOver && boolBeaconOver)
                    boolWait = false;
                // [ 停止: 其中一項已取得 ]
                else if(KeyWords.MODE_CHECKIN_GPS_11 == _appSetting.checkinGPSMode && KeyWords.MODE_CHECKIN_BEACON_11 == _appSetting.checkinBeaconMode
                    || KeyWords.MODE_CHECKIN_GPS_12 == _appSetting.checkinGPSMode && KeyWords.MODE_CHECKIN_BEACON_12 == _appSetting.checkinBeaconMode )
                    boolWait = !boolLocationOver && !boolBeaconOver;

                // [ 時限未達: 等待 ]
                if(_intTimeoutMilliSecond >= intIndex)
                {
                    intIndex = intIndex + 300;
                    try { Thread.sleep(300);}
                    catch (InterruptedException e) {e.printStackTrace();}
                    continue;
                }

                // [ 停止: 時限已達 ]
                if(_locationManager != null && _gpsLocationListener != null) _locationManager.removeUpdates(_gpsLocationListener);
                if(_googleApiClient != null) _googleApiClient.disconnect();
                if(_beaconService != null) _beaconService.destroy();

                // Add Before Judgment [ Location ]
                if(!boolLocationOver && _locationGoogle != null)
                {
                    _location = _locationGoogle;
                    boolLocationOver = true;
                }

                if(!boolLocationOver)
                    boolLocationOver = checkPreviousLocationEffectively();

                // Both 1: the message names the missing source or sources. A single required side
                // names only that one. In any other case the missing data was optional.
                if(!boolLocationOver || !boolBeaconOver)
                {
                    if(KeyWords.MODE_CHECKIN_GPS_1 == _appSetting.checkinGPSMode && KeyWords.MODE_CHECKIN_BEACON_1 == _appSetting.checkinBeaconMode)
                    {
                        // [ [定位]與[藍芽]可能完全沒開啟。或只開啟其中一個 ]
                        if(!boolLocationOver && !boolBeaconOver)
                            strMessage = strMessage + getString(R.string.Frg_ClockWork_Message014);
                        else if(!boolLocationOver && boolBeaconOver)
                            strMessage = strMessage + getString(R.string.Frg_ClockWork_Message011);
                        else if(boolLocationOver && !boolBeaconOver)
                            strMessage = strMessage + getString(R.string.Frg_ClockWork_Message010);
                    }
                    // [ [定位]可能沒開啟 ]
                    else if(KeyWords.MODE_CHECKIN_GPS_1 == _appSetting.checkinGPSMode && !boolLocationOver)
                        strMessage = strMessage + getString(R.string.Frg_ClockWork_Message011);
                    // [ [藍芽]可能沒開啟 ]
                    else if(KeyWords.MODE_CHECKIN_BEACON_1 == _appSetting.checkinBeaconMode && !boolBeaconOver)
                        strMessage = strMessage + getString(R.string.Frg_ClockWork_Message010);
                    else
                    {
                        // With mixed modes, such as GPS 2 and beacon 1 with the beacon found, the
                        // save goes on without the missing location.
                        if(!(KeyWords.MODE_CHECKIN_GPS_11 == _appSetting.checkinGPSMode && KeyWords.MODE_CHECKIN_BEACON_11 == _appSetting.checkinBeaconMode
                            || KeyWords.MODE_CHECKIN_GPS_12 == _appSetting.checkinGPSMode && KeyWords.MODE_CHECKIN_BEACON_12 == _appSetting.checkinBeaconMode ))
                        {
                            // [ 繼續上傳 ]
                            bundle.putString(EXTRA_NAME_CLOCK_DESCRIPTION,__strDescription);
                            bundle.putBoolean(EXTRA_NAME_CLOCK_EXIT,__boolExit);
                            message.setData(bundle);
                            message.what = MESSAGE_WHAT_CLOCK_TIMEOUT_UPLOAD;
                            _runnableHandler.sendMessage(message);
                            return;
                        }

                        // For paired 11 or 12 modes, a location found by the fallbacks counts as
                        // success; otherwise the timeout prompt is shown.
                        if(boolLocationOver) break;
                        strMessage = strMessage + getString(R.string.Frg_ClockWork_Message014);
                    }

                    bundle.putString("TransmitData",strMessage);
                    bundle.putBoolean(EXTRA_NAME_CLOCK_EXIT,__boolExit);
                    message.setData(bundle);
                    message.what = MESSAGE_WHAT_CLOCK_TIMEOUT;
                    _runnableHandler.sendMessage(message);
                    return;
                }
                // Reached when the fallbacks completed both sides, leading to the normal save path
                // below.
                break;
            }

            if(_locationManager != null && _gpsLocationListener != null) _locationManager.removeUpdates(_gpsLocationListener);
            if(_googleApiClient != null) _googleApiClient.disconnect();
            if(_beaconService != null) _beaconService.destroy();

            bundle.putString(EXTRA_NAME_CLOCK_DESCRIPTION,__strDescription);
            bundle.putBoolean(EXTRA_NAME_CLOCK_EXIT,__boolExit);
            message.setData(bundle);
            message.what = MESSAGE_WHAT_CLOCK_EXTEND_GET;
            _runnableHandler.sendMessage(message);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // Class for Registering monitor broadcast
    private class GPSLocationListener implements LocationListener
    {
        @Override
        public void onLocationChanged(Location location)
        {
            // Each new fix replaces _location, so the latest fix wins. The fix's own time also
            // seeds _dateNTP when no real NTP value has arrived; a later NTP success still
            // overwrites it.
            if (location != null)
            {
                _location = location;
                if(_dateNTP == null || _dateNTP.equals(Tools.getInitialDate()))
                    _dateNTP = new Date(_location.getTime());
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) { }

        @Override
        public void onProviderEnabled(String s) { }

        @Override
        public void onProviderDisabled(String s) { }
    }

    private class LocationConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks
    {
        @Override
        public void onConnected(@Nullable Bundle bundle)
        {
            // Same permission check as getLocation. Without a permission, a toast is shown and the
            // fused location stays unset.
            Context ctx = getContext();
            // [ Permission ]
            if(  ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                Toast.makeText(ctx, "請先允許APP使用定位功能的權限。", Toast.LENGTH_LONG).show();
                return;
            }

            Location location = LocationServices.FusedLocationApi.getLastLocation(_googleApiClient);
            if(location != null)
            {
                long longCurrentTime = Calendar.getInstance().getTimeInMillis();
                // The fused fix is kept when its age is at most
                // LOCATION_EFFECTIVELY_MILLISECOND_CHECKIN. An age exactly at the limit passes
                // here, while checkPreviousLocationEffectively requires strictly less.
                if(!(longCurrentTime - location.getTime() > KeyWords.LOCATION_EFFECTIVELY_MILLISECOND_CHECKIN)) _locationGoogle = location;
            }
        }

        @Override
        public void onConnectionSuspended(int i)
        {
            // A suspended connection reconnects, which calls onConnected again and refreshes
            // _locationGoogle.
            _googleApiClient.connect();
        }
    }

    private class LocationConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener
    {
        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) { _locationGoogle = null; }
    }

    ////////////////////////////////////////////////////////////////////////////
    class UploadClockOperateResultListener implements OnOperateResultListener
    {
        @Override
        public void onResult(OperateResult result)
        {
            refreshActivityView();

            // Handles the entry upload. Success stores the returned row and either chains the exit
            // upload, opens the web form, or shows a toast. A login failure leads to the settings
            // screen, an unregistered device to company setup, and any other error closes the
            // activity.
            switch (result.getCode())
            {
                case OperateResult.CODE_SUCCESS:
                    _clockInfo = (ClockInfo)result.getObject();

                    // 若還沒上傳完成。不需要dismissWaiting
                    if(_clockInfoExit != null && !_clockInfoExit.uploaded)
                    {
                        if(_clockController == null)
                            _clockController = new ClockController();
                        _clockController.uploadClock(getContext(),new UploadClockStepOperateResultListener(),_clockInfoExit);
                        break;
                    }

                    dismissWaiting();

                    // [ WebForm Get ]
                    if(_boolCallWebForm)
                    {
                        // The flag is cleared before opening, so a later upload only toasts. The
                        // web form is keyed by the entry's classId.
                        _boolCallWebForm = false;

                        Intent intent = new Intent(getContext(),WebLinkViewActivity.class);
                        intent.putExtra("TransmitData",_clockInfo.classId);
                        startActivity(intent);
                    }
                    else
                        _dialogUtil.ShowToast(getString(R.string.PunchSuccessfully));

                    break;

                case OperateResult.CODE_LOGIN_FAIL:
                    _dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Warning),String.format("%s\n%s",getString(R.string.LoginFailed),result.getMessage())
                        ,getString(R.string.Okay),new ReloginDialogClickListener(),"",null);
                    break;

                case OperateResult.CODE_DEVICE_UNREGISTERED:
                    _dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Prompt),result.getMessage()
                        ,getString(R.string.Okay),new RegisterDialogClickListener(),"",null);
                    break;

                default:
                    _dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Prompt),result.getMessage()
                        ,getString(R.string.Okay),new FinishDialogClickListener(),"",null);
                    break;
            }
        }
    }

    class UploadClockStepOperateResultListener implements OnOperateResultListener
    {
        @Override
        public void onResult(OperateResult result)
        {
            refreshActivityView();
            // Closes the progress dialog before handling the result, since this is the last upload
            // of an exit. Success resets the form for the next punch.
            dismissWaiting();

            switch (result.getCode())
            {
                // 完成
                case OperateResult.CODE_SUCCESS:
                    _clockInfoExit = (ClockInfo)result.getObject();
                    _dialogUtil.ShowToast(getString(R.string.PunchSuccessfully));
                    restartClock();
                    break;

                case OperateResult.CODE_LOGIN_FAIL:
                    _dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Warning),String.format("%s\n%s",getString(R.string.LoginFailed),result.getMessage())
                            ,getString(R.string.Okay),new ReloginDialogClickListener(),"",null);
                    break;

                case OperateResult.CODE_DEVICE_UNREGISTERED:
                    _dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Prompt),result.getMessage()
                            ,getString(R.string.Okay),new RegisterDialogClickListener(),"",null);
                    break;

                default:
                    _dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Prompt),result.getMessage()
                            ,getString(R.string.Okay),new FinishDialogClickListener(),"",null);
                    break;
            }
        }
    }

    class NewClockClickListener implements Button.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            // Drops the open punch from the screen and from preferences; its saved rows are left
            // in place.
            restartClock();
        }
    }

    class ClockExitClickListener implements Button.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            // An exit needs an open entry and no earlier exit. The entry's description is passed
            // as the notes.
            if(_clockInfo == null)
                _dialogUtil.ShowMessageDialog(getString(R.string.MessageTitle_Prompt),getString(R.string.Act_Main_Message016),getString(R.string.Okay));
            else if(_clockInfoExit != null)
                _dialogUtil.ShowToast(getString(R.string.Frg_ClockGPS_Message001));
            else
                clock(_clockInfo.desc,true);
        }
    }

    class WebFormClickListener implements Button.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            if(_clockInfo == null)
                _dialogUtil.ShowMessageDialog(getString(R.string.MessageTitle_Prompt),getString(R.string.Act_Main_Message016),getString(R.string.Okay));
            else
            {
                if(!Tools.networkConnected(getContext()))
                    _dialogUtil.ShowMessageDialog(getString(R.string.MessageTitle_Prompt),getString(R.string.Prompt_NetworkUnreachable001),getString(R.string.Okay));
                else
                {
                    // The web form is keyed by the entry's classId, so an entry not yet uploaded
                    // is uploaded first and _boolCallWebForm opens the form on success.
                    if(!_clockInfo.uploaded)
                    {
                        _progressDialog = _dialogUtil.ShowProgressDialog("",getString(R.string.Prompt_InTheImplementation),false);

                        _boolCallWebForm = true;

                        if(_clockController == null)
                            _clockController = new ClockController();

                        _clockController.uploadClock(getContext(),new UploadClockOperateResultListener(),_clockInfo);
                    }
                    else
                    {
                        Intent intent = new Intent(getContext(),WebLinkViewActivity.class);
                        intent.putExtra("TransmitData",_clockInfo.classId);
                        startActivity(intent);
                    }
                }
            }
        }
    }

    class PictureClickListener implements Button.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            if(_clockInfo == null)
                _dialogUtil.ShowMessageDialog(getString(R.string.MessageTitle_Prompt),getString(R.string.Act_Main_Message016),getString(R.string.Okay));
            else
            {
                Intent intent = new Intent(getContext(),GalleryActivity.class);
                // The whole entry row goes to the gallery; putExtra with a ClockInfo compiles only
                // if it is Serializable or Parcelable.
                intent.putExtra("TransmitData",_clockInfo);
                intent.putExtra("Editable",true);
                startActivity(intent);
            }
        }
    }

    class PunchClickListener implements Button.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            // Notes that are empty after trimming block the punch; with options on this means no
            // option has been picked yet.
            String strNotes = _editNotes.getText().toString().trim();
            if(strNotes.length() == 0)
            {
                String strMessage = String.format(getString(R.string.Prompt_Message001),getString(R.string.Content));
                _dialogUtil.ShowMessageDialog(getString(R.string.MessageTitle_Prompt),strMessage,getString(R.string.Okay));
            }
            else
                clock(strNotes,false);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Notes
    class NotesClickListener implements Button.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            MainActivity mainActivity = (MainActivity)getActivity();
            // The current option is passed so the picker can show it; the choice returns through
            // onSelectCheckNotesResult.
            mainActivity.selectCheckNotes(_optionNote);
        }
    }

    class QRCodeClickListener implements Button.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            Intent intent = new Intent(getContext(),ActivityScanner.class);
            intent.putExtra(ActivityScanner.EXTRA_BARCODE_FORMAT, ActivityScanner.BarcodeFormat.ALL);
            // Accepts every barcode format; the scanned text returns through onActivityResult as
            // TransmitData.
            startActivityForResult(intent,REQUEST_SCANNER_BARCODE);
        }
    }

    class BarcodeReviewClickListener implements  Button.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            // CLEAR mode: a confirmed answer drops the pending code.
            _operateMode = ConfirmDialogFragment.OperateMode.CLEAR;
            MainActivity mainActivity = (MainActivity)getActivity();
            mainActivity.confirmQRCode(_operateMode,_strBarcode);
        }
    }

    class BarcodeReadonlyClickListener implements  Button.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            _operateMode = ConfirmDialogFragment.OperateMode.READONLY;
            MainActivity mainActivity = (MainActivity)getActivity();
            // READONLY mode shows the code saved with the entry; onConfirmQRCodeResult ignores the
            // answer.
            mainActivity.confirmQRCode(_operateMode, _clockInfo.barcode);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    private class BroadcastBeacon extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The first beacon received completes the beacon side and stops scanning; later
            // broadcasts overwrite _strBeacon.
            _strBeacon = intent.getStringExtra("TransmitData");
            if(_beaconService != null) _beaconService.destroy();
        }
    }

    ServiceConnection _beaconServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // The bound binder hands over the service instance that getBeacon uses to start a
            // scan; it is cleared when the service disconnects.
            BeaconService.ServiceBinder binder = (BeaconService.ServiceBinder)service;
            _beaconService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            _beaconService = null;
        }
    };

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Dialog click listeners
    class OpenGPSDialogClickListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialogInterface, int i)
        {
            // Opens the system location settings. The user must press punch again after switching
            // location on.
            final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            getContext().startActivity(intent);
        }
    }

    class OpenBluetoothDialogClickListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialogInterface, int i)
        {
            // Turn On Bluetooth
            final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // Turns the adapter on without a system dialog; the main looper then checks each
            // second until it is on and runs clock() again in the saved mode.
            bluetoothAdapter.enable();
            // It turns on in the background: look again each second from the main looper, which
            // must not sleep meanwhile, and go on once it is on (while this screen is shown)
            new Handler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Stops the retry chain once the fragment has left its activity, because
                    // clock() needs getContext and getString.
                    if(!isAdded()) return;
                    if(bluetoothAdapter.isEnabled())
                        clock(_editNotes.getText().toString().trim(),_boolClockExit);
                    else
                        new Handler().postDelayed(this, 1000);
                }
            });
        }
    }

    class ReclockDialogClickListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialogInterface, int i)
        {
            // Retries with the current notes text and the same entry or exit mode as the attempt
            // that timed out.
            clock(_editNotes.getText().toString().trim(),_boolClockExit);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    private class FinishDialogClickListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Used when an upload fails for an error other than login or registration; the whole
            // host activity closes.
            getActivity().finish();
        }
    }

    private class ReloginDialogClickListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // After a login failure, opens the setup screen and closes this activity.
            Intent intent = new Intent(getContext(), Setting1Activity.class);
            startActivity(intent);
            getActivity().finish();
        }
    }

    private class RegisterDialogClickListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // Opens company setup with the server URL and the stored company code, or an empty
            // code when no company row exists, then closes this activity.
            Company company = SQLite.select().from(Company.class).querySingle();
            SetupInfo setupInfo = new SetupInfo();
            setupInfo.setServerUrl(Val.getServerURL(getContext()));
            setupInfo.setCompanyCode(company == null?"":company.code);
            Intent intent = new Intent(getContext() , ActivityCompanyCloud.class);
            intent.putExtra("TransmitData",setupInfo);
            startActivity(intent);
            getActivity().finish();
        }
    }
    ////////////////////////////////////////////////////////////////////////////////
}
