/*
 * Shows one day's clock records for the stored user, all read from the local DBFlow tables: the
 * clock-in and clock-out times, late or early-leave reasons, a leave entry, and the GPS check-in
 * items with their photos. The day comes in as an intent extra. display() first moves that day and
 * decides which controls may be edited, then displayClocks() queries the records again and
 * repaints the screen. A time edit goes out to DialogTimeChoose and returns through
 * onActivityResult into editClock. Leave changes arrive through the LeaveDialogFragment callback
 * and go to clockLeave or deleteLeave. Each write ends in a ClockController upload whose listener
 * closes the progress dialog and then refreshes, or sends the user to re-login or registration, or
 * closes the screen.
 */
package com.prilevik.mondaycheck.mondaycheck;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilevik.mondaycheck.mondaycheck.common.OnOperateResultListener;
import com.prilevik.mondaycheck.mondaycheck.common.OperateResult;
import com.prilevik.mondaycheck.mondaycheck.controllers.ClockController;
import com.prilevik.mondaycheck.mondaycheck.controllers.HeadViewController;
import com.prilevik.mondaycheck.mondaycheck.controllers.SetupInfo;
import com.prilevik.mondaycheck.mondaycheck.dao.AppSetting;
import com.prilevik.mondaycheck.mondaycheck.dao.ClockInfo;
import com.prilevik.mondaycheck.mondaycheck.dao.ClockInfo_Table;
import com.prilevik.mondaycheck.mondaycheck.dao.ClockPhoto;
import com.prilevik.mondaycheck.mondaycheck.dao.Company;
import com.prilevik.mondaycheck.mondaycheck.dao.SysParameter;
import com.prilevik.mondaycheck.mondaycheck.dao.SysParameter_Table;
import com.prilevik.mondaycheck.mondaycheck.dao.User;
import com.prilevik.mondaycheck.mondaycheck.tools.Tools;
import com.prilevik.mondaycheck.mondaycheck.utils.DialogUtil;
import com.prilevik.mondaycheck.mondaycheck.values.Val;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ActivityTimeSheet extends AppCompatActivity implements LeaveDialogFragment.OnLeaveDialogFragmentListener{
    /**
     * Request codes that tie each startActivityForResult call to onActivityResult; 103 only
     * launches the read-only barcode dialog and has no case in the result switch.
     */
    final int REQUEST_CLOCK_IN_TIME_MODIFY = 101;
    final int REQUEST_CLOCK_OUT_TIME_MODIFY = 102;
    final int REQUEST_BARCODE_READONLY = 103;

    /**
     * Placeholder shown when the day has no clock-in or clock-out record.
     */
    final String NO_TIME_DISPLAY = "--:--";
    /**
     * Start time handed to the time picker when the record being edited does not exist yet.
     */
    final String WEE_HOURS = "00:00:00";
    /**
     * Passed as the description argument of createClock when a time edit creates a new clock
     * record.
     */
    final String APP_MODIFY = "app modify";

    Button _btnLeft;
    Button _btnRight;
    TextView _txtDate;
    DialogUtil _dialogUtil;
    ProgressDialog _progressDialog;

    AppSetting _appSetting;

    /**
     * The day on screen; displayClockDate shifts it in place, so each display(n) call is relative
     * to the previous day shown, not to the intent extra.
     */
    Date _dateOperateDate;

    TextView _textClockInTime;
    TextView _textClockOutTime;
    LinearLayout _layoutLeave;
    TextView _textLeave;
    Button _buttonLeaveEdit;
    ListView _listViewCheckIn;

    LinearLayout _layoutWorkInViolation;
    TextView _textWorkInViolation;

    LinearLayout _layoutWorkOutViolation;
    TextView _textWorkOutViolationName;
    TextView _textWorkOutViolation;

    /**
     * Set by ClockEditClickListener before the picker opens and read by editClock when the result
     * comes back; holds "WorkIn" or "WorkOut".
     */
    String _strClockTypeEditing;
    /**
     * The record the picker is editing, or null when that day has no such clock; null makes
     * editClock create a new record instead of updating one.
     */
    ClockInfo _clockInfoEditing;
    User _user;

    /**
     * These three hold the latest query results from displayClocks, so the edit and leave handlers
     * always act on the day that was last displayed.
     */
    ClockInfo _clockInfoClockIn;
    ClockInfo _clockInfoClockOut;
    ClockInfo _clockInfoLeave;

    /**
     * Starts as true in initProperties and is only read at the end of displayClocks.
     */
    boolean _boolCheckInCollapse;

    HeadViewController _headViewController;
    ClockController _clockController;

    LeaveDialogFragment _leaveDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The starting day must be parsed before display() runs in onStart, because
        // displayClockDate adds days to it.
        _dateOperateDate = Tools.parseDate(getIntent().getStringExtra("TransmitData"));
        setContentView(R.layout.act_time_sheet);
        // Settings and controllers are built before the views are wired, so displayClockDate and
        // the adapter find them in place.
        initProperties();
        setViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // display(0) reruns the queries on every start without moving the day, so edits made on
        // other screens show when the user returns.
        display(0);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(_headViewController != null){
            // The head view controller gets its teardown call when the screen is destroyed; the
            // null check covers a destroy that happens before initProperties has run.
            _headViewController.deleteRegisterReceiver();
        }
    }

    @Override
    protected void onActivityResult(int intRequest, int intResult, Intent intentResult) {
        super.onActivityResult(intRequest, intResult, intentResult);
        // Both modify requests take the same path: the picker returns the new time in
        // "TransmitData", and the record and type to change come from the fields
        // ClockEditClickListener set, not from the request code. A cancelled picker changes
        // nothing.
        switch(intRequest){
            case REQUEST_CLOCK_IN_TIME_MODIFY:
                if(RESULT_OK == intResult){
                    // The dialog is kept in a field so dismissWaiting can close it when the upload
                    // listener, or the offline branch, finishes.
                    _progressDialog = _dialogUtil.ShowProgressDialog("",getString(R.string.Prompt_InTheImplementation),false);
                    String strTime = intentResult.getStringExtra("TransmitData");//修改後的時間
                    editClock(strTime);
                }
                break;
            case REQUEST_CLOCK_OUT_TIME_MODIFY:
                if(RESULT_OK == intResult){
                    _progressDialog = _dialogUtil.ShowProgressDialog("",getString(R.string.Prompt_InTheImplementation),false);
                    String strTime = intentResult.getStringExtra("TransmitData");//修改後的時間
                    editClock(strTime);
                }
                break;
        }
    }

    @Override
    public void onLeaveDialogResult(int intResult, String strLeaveText) {
        // The fragment is dismissed and nulled first so that LeaveEditClickListener can open a new
        // one next time.
        _leaveDialogFragment.dismiss();
        _leaveDialogFragment = null;

        // New and edit results both go to clockLeave, but null text or text that is blank after
        // trimming does nothing, not even the progress dialog. Repeal deletes the leave. Any other
        // result only closes the dialog.
        switch (intResult){
            case LeaveDialogFragment.RESULT_NEW_OK:
            case LeaveDialogFragment.RESULT_EDIT_OK:
                if(strLeaveText != null){
                    strLeaveText = strLeaveText.trim();
                    if(strLeaveText.length() != 0){
                        _progressDialog = _dialogUtil.ShowProgressDialog("",getString(R.string.Prompt_InTheImplementation),false);
                        clockLeave(strLeaveText);
                    }
                }
                break;
            case LeaveDialogFragment.RESULT_EDIT_REPEAL:
                _progressDialog = _dialogUtil.ShowProgressDialog("",getString(R.string.Prompt_InTheImplementation),false);
                deleteLeave();
                break;
        }
    }

    class BarcodeReadonlyClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            // The tag is the ClockInfo that CheckInViewHolder.display sets on patrol-point
            // entries; its barcode text is shown in DialogConfirm in read-only mode.
            ClockInfo clockInfo = (ClockInfo)view.getTag();
            Intent intent = new Intent(FlowManager.getContext(),DialogConfirm.class);
            intent.putExtra("OperateMode", DialogConfirm.OperateMode.READONLY);
            intent.putExtra("ConfirmMessage", clockInfo.barcode);
            startActivityForResult(intent, REQUEST_BARCODE_READONLY);
        }
    }

    class LeaveEditClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            // The null check stops a second dialog from stacking on an open one; the dialog opens
            // in edit mode, filled with the current leave description.
            if(_leaveDialogFragment == null){
                _leaveDialogFragment = LeaveDialogFragment.getInstance(LeaveDialogFragment.MODE_EDIT, _clockInfoLeave.desc);
                _leaveDialogFragment.show(getSupportFragmentManager(),"leavefragment");
            }
        }
    }

    class ClockEditClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            // For any view id other than the two time fields, the title stays empty and request
            // code 999 matches no case in onActivityResult.
            String strMessageTitle = "";
            String strTime;
            int intRequestID = 999;
            switch(view.getId()){
                case R.id.textClockInTime:
                    _strClockTypeEditing = "WorkIn";
                    _clockInfoEditing = _clockInfoClockIn;
                    strMessageTitle = getString(R.string.ToWorkTimeModify);
                    intRequestID = REQUEST_CLOCK_IN_TIME_MODIFY;
                    break;
                case R.id.textClockOutTime:
                    _strClockTypeEditing = "WorkOut";
                    _clockInfoEditing = _clockInfoClockOut;
                    strMessageTitle = getString(R.string.OffWorkTimeModify);
                    intRequestID = REQUEST_CLOCK_OUT_TIME_MODIFY;
                    break;
            }

            // With no record the picker starts at midnight; otherwise the stored time string is
            // passed as it is, seconds included.
            if(_clockInfoEditing == null){
                strTime = WEE_HOURS;
            }
            else{
                strTime = _clockInfoEditing.time;
            }

            Intent intent = new Intent(ActivityTimeSheet.this,DialogTimeChoose.class);
            intent.putExtra("MessageTitle",strMessageTitle);
            intent.putExtra("TransmitData",strTime);
            startActivityForResult(intent,intRequestID);
        }
    }

    class TodayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Today is truncated to midnight so the difference counts whole days whatever the time
            // of day. display adds its argument to the operate day, so passing the negated
            // difference cancels the offset: a difference of 2 becomes display(-2) and lands on
            // today. A difference of 0 only shows the toast.
            Calendar calendarToday = Calendar.getInstance();
            calendarToday.set(Calendar.HOUR_OF_DAY,0);
            calendarToday.set(Calendar.MINUTE,0);
            calendarToday.set(Calendar.SECOND,0);
            calendarToday.set(Calendar.MILLISECOND,0);
            int intDiffDays = Tools.getDifferenceDays(calendarToday.getTime(),_dateOperateDate);
            if(intDiffDays == 0){
                Toast.makeText(ActivityTimeSheet.this,getString(R.string.Act_TimeSheet_Message002),Toast.LENGTH_SHORT).show();
            }
            else{
                display(-intDiffDays);
            }
        }
    }

    class SwitchDateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // btnLeft moves one day back and btnRight one day forward; any other id gives 0, which
            // only refreshes.
            int intDay = 0;
            switch(v.getId()){
                case R.id.btnLeft:
                    intDay = -1;
                    break;
                case R.id.btnRight:
                    intDay = 1;
                    break;
            }
            display(intDay);
        }
    }

    private class RegisterDialogClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int intWhich) {
            // Opens company setup with the server URL and the stored company code, or an empty
            // code when no Company row exists, and closes this screen.
            Company company = SQLite.select().from(Company.class).querySingle();
            SetupInfo setupInfo = new SetupInfo();
            setupInfo.setServerUrl(Val.getServerURL(FlowManager.getContext()));
            setupInfo.setCompanyCode(company == null ? "" : company.code);
            Intent intent = new Intent(FlowManager.getContext(), ActivityCompanyCloud.class);
            intent.putExtra("TransmitData", setupInfo);
            startActivity(intent);
            finish();
        }
    }

    private class ReloginDialogClickListener implements DialogInterface.OnClickListener{
        @Override
        public void onClick(DialogInterface dialog, int intWhich) {
            // After a login failure the user is sent to Setting1Activity and this screen closes.
            Intent intent = new Intent(FlowManager.getContext(),Setting1Activity.class);
            startActivity(intent);
            finish();
        }
    }

    private class FinishDialogClickListener implements DialogInterface.OnClickListener{
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Used for any upload result other than success, login failure or unregistered device;
            // the screen closes once the message is acknowledged.
            finish();
        }
    }

    class DisplayDialogClickListener implements DialogInterface.OnClickListener{
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // After the offline-save notice is acknowledged, the records are read again so the
            // locally saved change shows.
            displayClocks();
        }
    }

    void initProperties(){
        // The single AppSetting row; displayClockDate reads its activated flag and alterableDayNum
        // on every date change, so the row must exist before display() runs.
        _appSetting = SQLite.select().from(AppSetting.class).querySingle();
        _boolCheckInCollapse = true;
        _dialogUtil = new DialogUtil(this);
        _clockController = new ClockController();
        _headViewController = new HeadViewController(this);
    }

    void setViews(){
        //head
        View view = findViewById(R.id.textToday);
        view.setOnClickListener(new TodayClickListener());

        SwitchDateClickListener listener = new SwitchDateClickListener();
        _btnLeft = (Button)findViewById(R.id.btnLeft);
        _btnLeft.setOnClickListener(listener);
        _txtDate = (TextView)findViewById(R.id.txtDate);
        _btnRight = (Button)findViewById(R.id.btnRight);
        _btnRight.setOnClickListener(listener);

        //上班打卡
        _textClockInTime = (TextView)findViewById(R.id.textClockInTime);

        //打卡照片詳細
        _listViewCheckIn = (ListView)findViewById(R.id.listViewCheckIn);
        // The adapter starts with null data, which setData turns into an empty list, so the list
        // shows no rows until displayClocks supplies the day's items.
        _listViewCheckIn.setAdapter(new CheckInAdapter(this,null));

        //下班打卡
        _textClockOutTime = (TextView)findViewById(R.id.textClockOutTime);

        //請假
        _layoutLeave = (LinearLayout)findViewById(R.id.layoutLeave);
        _textLeave = (TextView)findViewById(R.id.textLeave);
        _buttonLeaveEdit = (Button) findViewById(R.id.buttonLeaveEdit);
        _buttonLeaveEdit.setOnClickListener(new LeaveEditClickListener());

        _layoutWorkInViolation = (LinearLayout)findViewById(R.id.layoutWorkInViolation);
        _textWorkInViolation = (TextView)findViewById(R.id.textWorkInViolation);

        _layoutWorkOutViolation =(LinearLayout)findViewById(R.id.layoutWorkOutViolation);
        _textWorkOutViolationName = (TextView)findViewById(R.id.textWorkOutViolationName);
        _textWorkOutViolation = (TextView)findViewById(R.id.textWorkOutViolation);
    }

    void display(int intAddDay){
        if(_headViewController != null){
            _headViewController.showHeadText();
        }

        // The day must be moved first, because displayClocks builds its queries from
        // _dateOperateDate.
        displayClockDate(intAddDay);
        displayClocks();
    }

    /**
     * Closes the progress dialog stored by whichever handler opened it.
     */
    void dismissWaiting(){
        if(_dialogUtil != null){
            _dialogUtil.DismissProgressDialog(_progressDialog);
        }
        else{
            _dialogUtil = new DialogUtil(FlowManager.getContext());
        }
    }

    /**
     * Shifts the operate day by intAddDay and decides what may be edited. A future day locks both
     * times and shows the leave button. Today unlocks the times only when the setting flag is on.
     * A past day needs the flag on and must be no more than alterableDayNum days back; otherwise
     * the times are locked and the leave button is hidden.
     */
    void displayClockDate(int intAddDay){
        //判斷是否可以調整打卡時間
        boolean boolEditable = false;
        String strEditable = _appSetting.activated.toUpperCase();
        // matches needs the whole string to be "Y", so "YES" fails, while toUpperCase lets "y"
        // pass.
        if (strEditable.matches("Y")){
            boolEditable = true;
        }

        //計算日期相差
        Calendar calendarToday = Calendar.getInstance();
        calendarToday.set(Calendar.HOUR_OF_DAY,0);
        calendarToday.set(Calendar.MINUTE,0);
        calendarToday.set(Calendar.SECOND,0);
        calendarToday.set(Calendar.MILLISECOND,0);
        Calendar calendarOperateDate = Calendar.getInstance();
        calendarOperateDate.setTime(_dateOperateDate);
        // Calendar.add carries over month and year boundaries; adding -1 to the first of March
        // gives the last day of February.
        calendarOperateDate.add(Calendar.DATE,intAddDay);
        _dateOperateDate = calendarOperateDate.getTime();
        // The text put into _txtDate here is also the date string editClock later reads from the
        // view when it creates a new clock record.
        String strOperateDate = Tools.formatDate(_dateOperateDate);
        Date dateToday = calendarToday.getTime();
        int intDiffDays = Tools.getDifferenceDays(dateToday,_dateOperateDate);

        //顯示日期
        _txtDate.setText(strOperateDate);

        //設定元件可否編輯
        if(intDiffDays > 0){
            //未來日期
            _textClockInTime.setOnClickListener(null); //無法編輯打卡時間
            _textClockOutTime.setOnClickListener(null);
            _buttonLeaveEdit.setVisibility(View.VISIBLE);
        }
        else if(intDiffDays == 0){
            //當天
            if(boolEditable){
                //可以編輯的狀態
                _textClockInTime.setOnClickListener(new ClockEditClickListener());
                _textClockOutTime.setOnClickListener(new ClockEditClickListener());
            }
            else{
                _textClockInTime.setOnClickListener(null); //無法編輯打卡時間
                _textClockOutTime.setOnClickListener(null);
            }
            _buttonLeaveEdit.setVisibility(View.VISIBLE);
        }
        else{
            //過去日期
            if(boolEditable){
                //可以編輯的狀態
                int intMax = _appSetting.alterableDayNum;
                // -intDiffDays is how many days back the shown day is; with alterableDayNum 3, a
                // day 3 back is still editable (3 > 3 is false) and a day 4 back is locked.
                if(-intDiffDays > intMax){
                    //超過可修改日期
                    _textClockInTime.setOnClickListener(null); //無法編輯打卡時間
                    _textClockOutTime.setOnClickListener(null);
                    _buttonLeaveEdit.setVisibility(View.INVISIBLE);
                }
                else{
                    //可以編輯的日期範圍內
                    _textClockInTime.setOnClickListener(new ClockEditClickListener());
                    _textClockOutTime.setOnClickListener(new ClockEditClickListener());
                    _buttonLeaveEdit.setVisibility(View.VISIBLE);
                }
            }
            else{
                //不可編輯的狀態
                _textClockInTime.setOnClickListener(null); //無法編輯打卡時間
                _textClockOutTime.setOnClickListener(null);
                _buttonLeaveEdit.setVisibility(View.INVISIBLE);
            }
        }
    }

    void displayClocks(){
        String strTime;
        // The user is loaded once and cached; every query below reads _user.idSql, so a User row
        // must exist.
        if(_user == null){
            _user = SQLite.select().from(User.class).querySingle();
        }

        //取得打卡資訊
        String strOperateDate = Tools.formatDate(_dateOperateDate);
        String strType = "WorkIn";
        _clockInfoClockIn = SQLite.select().from(ClockInfo.class)
                .where(ClockInfo_Table.type.eq(strType))
                .and(ClockInfo_Table.date.eq(strOperateDate))
                .and(ClockInfo_Table.userId.eq(_user.idSql))
                .querySingle();

        //顯示上班打卡訊息
        if(_clockInfoClockIn == null){
            strTime = NO_TIME_DISPLAY;
            _textClockInTime.setText(strTime);
        }
        else{
            // The time is trimmed and cut to five characters, so "08:30:00" shows as "08:30";
            // shorter strings are shown as they are.
            strTime = _clockInfoClockIn.time.trim();
            if(5 < strTime.length()){
                strTime = strTime.substring(0,5);
            }
            _textClockInTime.setText(strTime);
        }

        strType = "WorkOut";
        _clockInfoClockOut = SQLite.select().from(ClockInfo.class)
                .where(ClockInfo_Table.type.eq(strType))
                .and(ClockInfo_Table.date.eq(strOperateDate))
                .and(ClockInfo_Table.userId.eq(_user.idSql))
                .querySingle();

        //顯示下班打卡訊息
        if(_clockInfoClockOut == null){
            strTime = NO_TIME_DISPLAY;
            _textClockOutTime.setText(strTime);
        }
        else{
            strTime = _clockInfoClockOut.time.trim();
            if(5 < strTime.length()){
                strTime = strTime.substring(0,5);
            }
            _textClockOutTime.setText(strTime);
        }

        //遲到顯示
        if(_clockInfoClockIn != null && _clockInfoClockIn.item_a != null && _clockInfoClockIn.item_a.length() > 0
                && _clockInfoClockIn.item_a.matches("LATE_IN_REASON")) {
            String strViolationText = getClockViolationReasonText(_clockInfoClockIn.item_a,
                    _clockInfoClockIn.item_b, _clockInfoClockIn.item_c);
            _textWorkInViolation.setText(strViolationText);
            _layoutWorkInViolation.setVisibility(View.VISIBLE);
        }
        else{
            _layoutWorkInViolation.setVisibility(View.GONE);
        }

        //提前下班或晚到顯示
        if(_clockInfoClockOut!= null && _clockInfoClockOut.item_a != null && _clockInfoClockOut.item_a.length() > 0) {
            if (_clockInfoClockOut.item_a.matches("EARLY_OUT_REASON")){
                String strViolationText = getClockViolationReasonText(_clockInfoClockOut.item_a,
                        _clockInfoClockOut.item_b, _clockInfoClockOut.item_c);
                _textWorkOutViolationName.setText(getString(R.string.LeavingEarlyReason));
                _textWorkOutViolation.setText(strViolationText);
                _layoutWorkOutViolation.setVisibility(View.VISIBLE);
            }
            else if (_clockInfoClockOut.item_a.matches("LATE_OUT_REASON")){
                String strViolationText = getClockViolationReasonText(_clockInfoClockOut.item_a,
                        _clockInfoClockOut.item_b, _clockInfoClockOut.item_c);
                _textWorkOutViolationName.setText(getString(R.string.LateReason));
                _textWorkOutViolation.setText(strViolationText);
                _layoutWorkOutViolation.setVisibility(View.VISIBLE);
            }
            else{
                _layoutWorkOutViolation.setVisibility(View.GONE);
            }
        }
        else{
            _layoutWorkOutViolation.setVisibility(View.GONE);
        }

        //取得請假記錄
        strType = "Holiday";
        _clockInfoLeave = SQLite.select().from(ClockInfo.class)
                .where(ClockInfo_Table.type.eq(strType))
                .and(ClockInfo_Table.date.eq(strOperateDate))
                .and(ClockInfo_Table.userId.eq(_user.idSql))
                .and(ClockInfo_Table.deleted.eq(false))
                .querySingle();

        if(_clockInfoLeave == null){
            _layoutLeave.setVisibility(View.GONE);
            _textLeave.setText("");
        }
        else{
            _layoutLeave.setVisibility(View.VISIBLE);
            _textLeave.setText(_clockInfoLeave.desc);
        }

        //取得labour照片訊息
        strType = "GPS";
        int intStep = 1;
        List<ClockInfo> listClockInfoCheckIn = SQLite.select().from(ClockInfo.class)
                .where(ClockInfo_Table.type.eq(strType))
                .and(ClockInfo_Table.date.eq(strOperateDate))
                .and(ClockInfo_Table.userId.eq(_user.idSql))
                .and(ClockInfo_Table.step.eq(intStep))
                .queryList();

        //顯示照片資訊
        CheckInAdapter checkInAdapter = (CheckInAdapter)_listViewCheckIn.getAdapter();
        // The day's list replaces the old one, and notifyDataSetChanged makes the ListView call
        // getView again for the new rows.
        checkInAdapter.setData(listClockInfoCheckIn);
        checkInAdapter.notifyDataSetChanged();
        if((listClockInfoCheckIn.size() != 0) && _boolCheckInCollapse){
        }
    }

    /**
     * With no record being edited, a new clock is built from the type chosen at click time, the
     * date text in _txtDate, the picked time and APP_MODIFY, then uploaded. An existing record,
     * whatever its idSql, gets the new time, is marked not uploaded, is saved locally, and is then
     * uploaded. Unlike clockLeave, no network check is made first; the result listener handles the
     * outcome.
     */
    void editClock(String strTime){
        if(_clockController == null){
            _clockController = new ClockController();
        }

        if(_clockInfoEditing == null){
            ClockInfo clockInfo = _clockController.createClock(_strClockTypeEditing,_txtDate.getText().toString(),
                    strTime,APP_MODIFY,"","","");
            _clockController.uploadClock(FlowManager.getContext(),new UploadClockOperateResultListener(),clockInfo);
        }
        else if(_clockInfoEditing.idSql == 0){
            _clockInfoEditing.time = strTime;
            // Clearing uploaded before update() keeps the local row marked as pending, so the
            // change is still stored if the upload does not go through.
            _clockInfoEditing.uploaded = false;
            _clockInfoEditing.update();
            _clockController.uploadClock(FlowManager.getContext(),new UploadClockOperateResultListener(),_clockInfoEditing);
        }
        else{
            _clockInfoEditing.time = strTime;
            _clockInfoEditing.uploaded = false;
            _clockInfoEditing.update();
            _clockController.uploadClock(FlowManager.getContext(),new UploadClockOperateResultListener(),_clockInfoEditing);
        }
    }

    /**
     * A new leave is stamped with the current HH:mm and uses the text as its description. An
     * existing leave gets the new text, is marked not uploaded and is saved. When offline, the
     * user sees a saved-but-unreachable notice whose OK refreshes the screen; when online, the
     * upload listener reports and refreshes.
     */
    void clockLeave(String strLeaveText){
        if(_clockController == null){
            _clockController = new ClockController();
        }

        ClockInfo clockInfo;
        if(_clockInfoLeave == null){
            clockInfo = _clockController.createClock("Holiday",Tools.formatDate(_dateOperateDate),
                    Tools.getDateFormat_HHColonmm().format(new Date()),strLeaveText,"","","");
        }
        else{
            _clockInfoLeave.desc = strLeaveText;
            _clockInfoLeave.uploaded = false;
            _clockInfoLeave.update();
            clockInfo = _clockInfoLeave;
        }

        if(!Tools.networkConnected(FlowManager.getContext())){
            dismissWaiting();
            // RESULT_OK tells the calling screen that a change was made, even though sending it to
            // the server is deferred.
            setResult(RESULT_OK);
            String strMessage = String.format("%s\n%s"
                    ,getString(R.string.Prompt_ExecutionSucceed),getString(R.string.Prompt_NetworkUnreachable002));
            _dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Prompt),strMessage,
                    getString(R.string.Okay),new DisplayDialogClickListener(),"",null);
        }
        else{
            _clockController.uploadClock(FlowManager.getContext(),new UploadClockOperateResultListener(),clockInfo);
        }
    }

    /**
     * A leave already uploaded, or one with a positive idSql, is soft-deleted: marked deleted and
     * not uploaded so the deletion can be sent later. A leave never uploaded and with idSql <= 0
     * is removed from the table at once and needs no network step. After a soft delete the offline
     * and online paths match clockLeave.
     */
    void deleteLeave(){
        if(_clockController == null){
            _clockController = new ClockController();
        }

        //判斷打卡紀錄型態
        if(_clockInfoLeave.uploaded){
            _clockInfoLeave.deleted = true;
            _clockInfoLeave.uploaded = false;
            _clockInfoLeave.update();
        }
        else{
            if(_clockInfoLeave.idSql <= 0){
                // The row is deleted by its local id; the refresh that follows finds no leave and
                // hides the leave row.
                SQLite.delete().from(ClockInfo.class).where(ClockInfo_Table.id.eq(_clockInfoLeave.id)).execute();
                dismissWaiting();
                _dialogUtil.ShowToast(getString(R.string.Prompt_ExecutionSucceed));
                displayClocks();
                return;
            }
            else{
                _clockInfoLeave.deleted = true;
                _clockInfoLeave.uploaded = false;
                _clockInfoLeave.update();
            }
        }

        if(!Tools.networkConnected(FlowManager.getContext())){
            dismissWaiting();
            setResult(RESULT_OK);
            String strMessage = String.format("%s\n%s"
                    ,getString(R.string.Prompt_ExecutionSucceed),getString(R.string.Prompt_NetworkUnreachable002));
            _dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Prompt),strMessage,
                    getString(R.string.Okay),new DisplayDialogClickListener(),"",null);
        }
        else{
            _clockController.uploadClock(FlowManager.getContext(),new UploadClockOperateResultListener(),_clockInfoLeave);
        }
    }

    /**
     * Looks up the SysParameter whose catalog is the reason and whose code is the cause, and picks
     * its display text by locale. An empty localized text falls back to value, and code "MC_OTHER"
     * appends the free text, e.g. "Other - traffic". When no parameter matches, the result is null
     * and the TextView is set to null.
     */
    String getClockViolationReasonText(String strClockViolationReason,
                                       String strClockViolationCause, String strClockOtherCauseText){
        String strViolationText = null;
        SysParameter sysParameter = SQLite.select().from(SysParameter.class)
                .where(SysParameter_Table.catalog.eq(strClockViolationReason))
                .and(SysParameter_Table.code.eq(strClockViolationCause)).querySingle();

        if(sysParameter != null){
            Locale locale = Locale.getDefault();
            // Builds the key as language_country in lower case, so zh_TW gives "zh_tw". A locale
            // with no country gives "zh_", which falls through to the English text.
            String strLocale = String.format("%s_%s", locale.getLanguage(), locale.getCountry()).toLowerCase();
            switch (strLocale){
                case "zh_tw":
                    strViolationText = sysParameter.display_zh_tw;
                    break;
                case "zh_cn":
                    strViolationText = sysParameter.display_zh_cn;
                    break;
                case "ja_jp":
                    strViolationText = sysParameter.display_jp;
                    break;
                default: //其他語言以英文顯示
                    strViolationText = sysParameter.display_en;
                    break;
            }

            if(strViolationText == null || strViolationText.length() == 0){
                strViolationText = sysParameter.value;
            }

            // matches needs the whole code to be "MC_OTHER"; only then is the user's own text
            // appended after " - ".
            if(sysParameter.code.matches("MC_OTHER")){
                strViolationText = String.format("%s - %s",strViolationText,strClockOtherCauseText);
            }
        }

        return strViolationText;
    }

    /**
     * Holds one row's views so a recycled row skips the findViewById calls; display rebinds every
     * part of the row on each call.
     */
    class CheckInViewHolder{
        private Context __context;
        private TextView __textCause;
        private TextView __textTime;
        private LinearLayout __layoutPhoto;
        private LinearLayout __layoutInfo;

        CheckInViewHolder(Context context,TextView textCause,TextView textTime,LinearLayout layoutPhoto,LinearLayout layoutInfo){
            __context = context;
            __textCause = textCause;
            __textTime = textTime;
            __layoutPhoto = layoutPhoto;
            __layoutInfo = layoutInfo;
        }

        /**
         * Binds one check-in row: tapping the info area opens GalleryActivity with the record, the
         * time shows as a range when an exit exists, the cause is underlined and tappable for
         * barcode entries, and the photos are laid out three to a frame.
         */
        void display(final ClockInfo clockInfo, List<ClockPhoto> list,ClockInfo clockInfoExit){
            __layoutInfo.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // clockInfo is final so the listener keeps the record of this binding; each
                    // rebind of a recycled row sets a new listener.
                    if(clockInfo != null){
                        Intent intent = new Intent();
                        intent.setClass(__context,GalleryActivity.class);
                        intent.putExtra("TransmitData",clockInfo);
                        startActivity(intent);
                    }
                }
            });

            //處理打卡時間
            String strTime = clockInfo.time;
            // Start and exit times are each cut to HH:mm, so "09:10:00" and "11:45:30" show as
            // "09:10 ~ 11:45".
            if(5 < strTime.length()){
                strTime = strTime.substring(0,5);
            }
            if(clockInfoExit != null){
                String strTimeAdd = clockInfoExit.time;
                if(5 < strTimeAdd.length()){
                    strTimeAdd = strTimeAdd.substring(0,5);
                }
                strTimeAdd = String.format(" ~ %s", strTimeAdd);
                strTime += strTimeAdd;
            }
            __textTime.setText(strTime);

            //處理打卡理由
            if(clockInfo.barcode != null && clockInfo.barcode.length() > 0){
                //巡邏點打卡
                __textCause.setText(Html.fromHtml(String.format("<u>%s</u>",clockInfo.desc)));
                __textCause.setTag(clockInfo);
                __textCause.setOnClickListener(new BarcodeReadonlyClickListener());
            }
            else{
                //一般打卡
                __textCause.setText(clockInfo.desc);
                // The click is cleared because rows are reused; a row that once showed a barcode
                // entry would otherwise keep opening the barcode dialog.
                __textCause.setOnClickListener(null);
            }

            //處理打卡照片
            __layoutPhoto.removeAllViews(); //將所有照片清空再重新添加

            if(list.size() == 0){
                return;
            }

            // Only files present in PHOTOS_FOLDER are counted. intCount % 3 picks slot 1, 2 or 3
            // of an itm_checkin_photo frame; a new frame is inflated at slot 0 and added once slot
            // 3 is filled. With 4 files, frame A is added full at count 2 and frame B, holding one
            // photo, is added after the loop.
            View viewFrame = null;
            int intCount = -1;
            int intRemainder = 0;
            for(ClockPhoto clockPhoto :list){
                File file = new File(Val.PHOTOS_FOLDER,clockPhoto.filename);
                if(file.exists()){
                    intCount++;
                    intRemainder = intCount % 3;
                    ImageView imageView;
                    switch (intRemainder){
                        case 0:
                            viewFrame = LayoutInflater.from(__context).inflate(R.layout.itm_checkin_photo, null, false);
                            imageView = (ImageView)viewFrame.findViewById(R.id.imagePhoto01);
                            break;
                        case 1:
                            if(viewFrame == null){
                                viewFrame = LayoutInflater.from(__context).inflate(R.layout.itm_checkin_photo, null, false);
                            }
                            imageView = (ImageView)viewFrame.findViewById(R.id.imagePhoto02);
                            break;
                        default:
                            if(viewFrame == null){
                                viewFrame = LayoutInflater.from(__context).inflate(R.layout.itm_checkin_photo, null, false);
                            }
                            imageView = (ImageView)viewFrame.findViewById(R.id.imagePhoto03);
                            break;
                    }

                    imageView.setImageURI(Uri.fromFile(file));

                    // Only the slots that receive a photo are made visible; the other slots keep
                    // whatever visibility the layout gives them.
                    imageView.setVisibility(View.VISIBLE);

                    if(2 == intRemainder && viewFrame != null){
                        __layoutPhoto.addView(viewFrame);
                    }
                }
            }

            //photo add layout
            if(2 != intRemainder && viewFrame != null){
                __layoutPhoto.addView(viewFrame);
            }
        }

    }

    /**
     * Adapter over the day's step-1 GPS records; it reads _clockController and _user from the
     * activity, so it relies on displayClocks having loaded the user.
     */
    class CheckInAdapter extends BaseAdapter{
        Context __context;
        List<ClockInfo> __listClockInfo;

        public CheckInAdapter(Context context,List<ClockInfo> list){
            __context = context;
            // setData never stores null, so getCount and getItem always have a list to work on.
            setData(list);
        }

        @Override
        public int getCount() {
            return __listClockInfo.size();
        }

        @Override
        public Object getItem(int position) {
            return __listClockInfo.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CheckInViewHolder viewHolder = null;
            if(convertView == null){
                convertView = LayoutInflater.from(__context).inflate(R.layout.itm_checkin,null);
                viewHolder = new CheckInViewHolder(__context,
                        (TextView)convertView.findViewById(R.id.textCause),
                        (TextView)convertView.findViewById(R.id.textTime),
                        (LinearLayout) convertView.findViewById(R.id.layoutPhoto),
                        (LinearLayout) convertView.findViewById(R.id.layoutInfo)
                );
                convertView.setTag(viewHolder);
            }
            else{
                viewHolder = (CheckInViewHolder)convertView.getTag();
            }

            ClockInfo clockInfo = __listClockInfo.get(position);
            // Each getView call runs two controller queries: the photos for this record's local id
            // and user, and the step-99 exit record that shares its classId.
            List<ClockPhoto> list = _clockController.getPhotoList(clockInfo.id,_user.idSql);

            //查詢是否有打卡離開記錄
            ClockInfo clockInfoExit = _clockController.getClockStep(clockInfo.classId,99);

            viewHolder.display(clockInfo,list,clockInfoExit);

            return convertView;
        }

        public void setData(List<ClockInfo> list){
            if(list == null){
                __listClockInfo = new ArrayList<>();
            }
            else{
                __listClockInfo = list;
            }
        }
    }

    /**
     * Shared by every upload call. It always closes the progress dialog first. Success shows a
     * toast and reads the records again; a login failure leads to re-login; an unregistered device
     * leads to company setup; any other code shows the server message and then closes the screen.
     */
    class UploadClockOperateResultListener implements OnOperateResultListener{
        @Override
        public void onResult(OperateResult operateResult) {
            dismissWaiting();
            switch (operateResult.getCode()) {
                case OperateResult.CODE_SUCCESS:
                    _dialogUtil.ShowToast(getString(R.string.Prompt_ExecutionSucceed));
                    displayClocks();
                    break;
                case OperateResult.CODE_LOGIN_FAIL:
                    _dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Warning),
                            String.format("%s\n%s"
                                    , getString(R.string.LoginFailed)
                                    , operateResult.getMessage())
                            , getString(R.string.Okay)
                            , new ReloginDialogClickListener(), "", null);
                    break;
                case OperateResult.CODE_DEVICE_UNREGISTERED:
                    _dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Prompt),
                            operateResult.getMessage(),
                            getString(R.string.Okay),
                            new RegisterDialogClickListener(),"", null);
                    break;
                default:
                    _dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Prompt),
                            operateResult.getMessage(),
                            getString(R.string.Okay),
                            new FinishDialogClickListener(),"", null);
                    break;
            }
        }
    }
}
