/*
 * Shows and edits one user's attendance for a single day, read from the local DBFlow database:
 * clock-in and clock-out times, an optional leave note and a collapsible list of GPS check-ins.
 * The day arrives as a date string extra and the arrow buttons shift it. Each change runs
 * displayClockDate, which picks the visible edit buttons from the app setting and the day's
 * distance from today, and then displayClocks, which reloads that day's records. Edits come back
 * from a time-picker activity or a leave dialog fragment. Existing records are updated locally and
 * then uploaded through ClockController, or, when offline, reported as saved; upload callbacks
 * close the progress dialog and reload the day.
 */
package com.prilevik.mondaycheck.mondaycheck;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilevik.mondaycheck.mondaycheck.common.OnOperateResultListener;
import com.prilevik.mondaycheck.mondaycheck.common.OperateResult;
import com.prilevik.mondaycheck.mondaycheck.controllers.ClockController;
import com.prilevik.mondaycheck.mondaycheck.controllers.HeadViewController;
import com.prilevik.mondaycheck.mondaycheck.dao.AppSetting;
import com.prilevik.mondaycheck.mondaycheck.dao.ClockInfo;
import com.prilevik.mondaycheck.mondaycheck.dao.ClockInfo_Table;
import com.prilevik.mondaycheck.mondaycheck.dao.User;
import com.prilevik.mondaycheck.mondaycheck.tools.Tools;
import com.prilevik.mondaycheck.mondaycheck.utils.DialogUtil;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DayRecordActivity extends AppCompatActivity
    implements LeaveDialogFragment.OnLeaveDialogFragmentListener
{
    /**
     * Request codes for startActivityForResult; onActivityResult routes only the clock-in and
     * clock-out codes to editClock, and any other code returned is ignored.
     */
    final int ID_REQUEST_CLOCK_IN_TIME_MODIFY = 101;
    final int ID_REQUEST_CLOCK_OUT_TIME_MODIFY = 102;
    final int ID_REQUEST_CLOCK_LEAVE_MODIFY = 103;

    /**
     * Shown in place of a time when the day has no clock-in or clock-out record.
     */
    final String NO_TIME_DISPLAY = "--:--";
    /**
     * Time preset in the picker when the record being edited does not exist yet.
     */
    final String WEE_HOURS = "00:00:00";
    /**
     * Description given to a clock record that is created from the time picker rather than by a
     * normal clock action.
     */
    final String APP_MODIFY = "app modify";

    ClockController _clockController;
    AppSetting _appSetting;

    /**
     * The day on screen; displayClockDate shifts it in place, so each arrow click moves one day
     * further from the previous position rather than from the starting date.
     */
    Date _dateOperateDate;

    Button _btnLeft;
    Button _btnRight;
    LinearLayout _layoutCheckIn;

    TextView _txtDate;
    TextView _txtLeave;
    TextView _txtCollapse;
    TextView _txtClockInTime;
    TextView _txtClockOutTime;

    Button _btnClockInEdit;
    Button _btnClockOutEdit;
    Button _btnLeaveEdit;
    Button _btnLeave;
    Button _btnCancel;

    RelativeLayout _layoutCollapse;
    LinearLayout _layoutLeave;
    LinearLayout _layoutLeaveButton;
    ListView _listViewCheckIn;

    /**
     * Records loaded by displayClocks for the current day; each is null when the day has no
     * matching row.
     */
    ClockInfo _clockInfoClockIn;
    ClockInfo _clockInfoClockOut;
    ClockInfo _clockInfoLeave;
    /**
     * Set by ClickListenerClockEdit just before the time picker opens and read by editClock when
     * it returns; null means a new record must be created.
     */
    ClockInfo _clockInfoEditing;

    /**
     * Non-null only while a leave dialog is open; the click handlers check it so that only one
     * dialog opens at a time.
     */
    LeaveDialogFragment _leaveDialogFragment;

    /**
     * Clock type ("WorkIn" or "WorkOut") used by editClock when it has to create a new record.
     */
    String _strClockTypeEditing;

    /**
     * True means the GPS check-in list is collapsed; only a click on the collapse bar changes it,
     * so the choice survives day switches.
     */
    boolean _boolCheckInCollapse;

    DialogUtil _dialogUtil;
    ProgressDialog _progressDialog;
    HeadViewController _headViewController;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The launching intent carries the day as a string; it is parsed once here, and later
        // navigation works only on the parsed Date.
        String strDate = getIntent().getStringExtra("TransmitData");
        _dateOperateDate = Tools.parseDate(strDate);

        setContentView(R.layout.act_day_record);

        _headViewController = new HeadViewController(this);
        _headViewController.showHeadText();

        // Properties must be set up before the views, and both before onStart, because display
        // reads _appSetting and the view fields.
        this.initProperties();
        this.setViews();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Passing 0 redraws the same day without shifting it, so returning from the time picker,
        // the gallery or another screen reloads the records.
        this.display(0);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Releases the header's receiver and its service binding.
        _headViewController.deleteRegisterReceiver();
    }

    @Override
    protected void onActivityResult(final int intRequest, final int intResult, final Intent intentResult)
    {
        super.onActivityResult(intRequest, intResult, intentResult);

        switch(intRequest)
        {
            // The clock-in and clock-out cases are handled the same way; which record and type get
            // edited was already fixed by ClickListenerClockEdit.
            case ID_REQUEST_CLOCK_IN_TIME_MODIFY:
                if(RESULT_OK == intResult)
                {
                    // The progress dialog opened here is closed by dismissWaiting from the upload
                    // callback.
                    _progressDialog = _dialogUtil.ShowProgressDialog("", getString(R.string.Prompt_InTheImplementation), false);

                    String strTime = intentResult.getStringExtra("TransmitData");

                    this.editClock(strTime);
                }
                break;
            case ID_REQUEST_CLOCK_OUT_TIME_MODIFY:
                if(RESULT_OK == intResult)
                {
                    _progressDialog = _dialogUtil.ShowProgressDialog("", getString(R.string.Prompt_InTheImplementation), false);

                    String strTime = intentResult.getStringExtra("TransmitData");

                    this.editClock(strTime);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLeaveDialogResult(final int intResult, final String strLeaveText)
    {
        // Clearing the reference lets the leave buttons open a new dialog later.
        _leaveDialogFragment.dismiss();
        _leaveDialogFragment = null;

        switch(intResult)
        {
            // A new or edited leave saves the leave text and a repeal deletes the leave; any other
            // value does nothing.
            case LeaveDialogFragment.RESULT_NEW_OK:
            case LeaveDialogFragment.RESULT_EDIT_OK:
                // A null text, or one that is empty after trimming, falls through without a
                // progress dialog, so nothing is saved and nothing waits to be dismissed.
                if(null != strLeaveText)
                {
                    String strLeave = strLeaveText.trim();
                    if(0 != strLeave.length())
                    {
                        _progressDialog = _dialogUtil.ShowProgressDialog("", getString(R.string.Prompt_InTheImplementation), false);

                        this.clockLeave(strLeave);
                    }
                }
                break;
            case LeaveDialogFragment.RESULT_EDIT_REPEAL:
                _progressDialog = _dialogUtil.ShowProgressDialog("", getString(R.string.Prompt_InTheImplementation), false);

                this.deleteLeave();
                break;
            default:
                break;
        }
    }

    void initProperties()
    {
        _dialogUtil = new DialogUtil(this);

        _clockController = new ClockController();

        // Reads the single settings row; displayClockDate dereferences it without a null check, so
        // the table must hold a row before this screen opens.
        _appSetting = SQLite.select().from(AppSetting.class).querySingle();

        // The check-in list starts collapsed.
        _boolCheckInCollapse = true;
    }

    void setViews()
    {
        // One listener serves both arrows and tells them apart by view id; the clock edit listener
        // below works the same way.
        ClickListenerSwitchDate clickListenerSwitchDate = new ClickListenerSwitchDate();

        _btnLeft = (Button)findViewById(R.id.btnLeft);
        _btnLeft.setOnClickListener(clickListenerSwitchDate);
        _txtDate = (TextView)findViewById(R.id.txtDate);
        _btnRight = (Button)findViewById(R.id.btnRight);
        _btnRight.setOnClickListener(clickListenerSwitchDate);

        _txtClockInTime = (TextView)findViewById(R.id.txtClockInTime);
        ClickListenerClockEdit clickListenerClockEdit = new ClickListenerClockEdit();
        _btnClockInEdit = (Button)findViewById(R.id.btnClockInEdit);
        _btnClockInEdit.setOnClickListener(clickListenerClockEdit);

        _layoutCheckIn = (LinearLayout)findViewById(R.id.layoutCheckIn);
        // Hidden until displayClocks finds check-ins and the list is expanded.
        _layoutCheckIn.setVisibility(View.GONE);

        ClickListener clickListener = new ClickListener();

        _layoutCollapse = (RelativeLayout)findViewById(R.id.layoutCollapse);
        _layoutCollapse.setOnClickListener(clickListener);
        _txtCollapse = (TextView)findViewById(R.id.txtCollapse);
        _listViewCheckIn = (ListView)findViewById(R.id.listViewCheckIn);
        // Starting with a null list gives an empty data set, and it also guarantees that
        // displayClocks can cast getAdapter() to AdapterCheckIn.
        _listViewCheckIn.setAdapter(new AdapterCheckIn(this, null));

        _txtClockOutTime = (TextView)findViewById(R.id.txtClockOutTime);
        _btnClockOutEdit = (Button)findViewById(R.id.btnClockOutEdit);
        _btnClockOutEdit.setOnClickListener(clickListenerClockEdit);

        _layoutLeave = (LinearLayout)findViewById(R.id.layoutLeave);
        _txtLeave = (TextView)findViewById(R.id.txtLeave);
        _btnLeaveEdit = (Button)findViewById(R.id.btnLeaveEdit);
        _btnLeaveEdit.setOnClickListener(clickListener);
        _layoutLeaveButton = (LinearLayout)findViewById(R.id.layoutLeaveButton);
        _btnLeave = (Button)findViewById(R.id.btnLeave);
        _btnLeave.setOnClickListener(clickListener);

        _btnCancel = (Button)findViewById(R.id.btnCancel);
        _btnCancel.setOnClickListener(clickListener);
    }

    /**
     * Order matters: displayClockDate must first move _dateOperateDate and set the leave edit
     * button's visibility, since displayClocks queries by that date and reads that visibility.
     */
    void display(final int intAddDay)
    {
        this.displayClockDate(intAddDay);

        this.displayClocks();
    }

    void dismissWaiting()
    {
        // With a DialogUtil present the stored progress dialog is closed; without one a new
        // DialogUtil is made on the DBFlow context, and nothing is dismissed on that path.
        if(null != _dialogUtil)
        {
            _dialogUtil.DismissProgressDialog(_progressDialog);
        }
        else
        {
            _dialogUtil = new DialogUtil(FlowManager.getContext());
        }
    }

    void displayClockDate(final int intAddDay)
    {
        // 显示补签按钮
        boolean boolEditable = _appSetting.activated.toUpperCase().matches("Y");

        // 当前日期的午夜零时
        Calendar calendarToday = Calendar.getInstance();
        calendarToday.set(Calendar.HOUR_OF_DAY, 0);
        calendarToday.set(Calendar.MINUTE, 0);
        calendarToday.set(Calendar.SECOND, 0);
        calendarToday.set(Calendar.MILLISECOND, 0);

        // 需要显示的日期
        Calendar calendarOperateDate = Calendar.getInstance();
        calendarOperateDate.setTime(_dateOperateDate);
        // The shift is written back into the field, so repeated clicks accumulate: two left clicks
        // from the 10th show the 8th.
        calendarOperateDate.add(Calendar.DAY_OF_MONTH, intAddDay);
        _dateOperateDate = calendarOperateDate.getTime();
        String strOperateDate = Tools.formatDate(_dateOperateDate);

        Date date = calendarToday.getTime();
        // Difference from today's midnight to the shown day; the branches treat a positive value
        // as a future day, zero as today and a negative value as past.
        int intDifferenceDays = Tools.getDifferenceDays(date, _dateOperateDate);

        // 显示日期
        _txtDate.setText(strOperateDate);

        // 按钮显示或隐藏
        if(intDifferenceDays > 0)
        {
            // 未来日期
            _btnClockInEdit.setVisibility(View.GONE);
            _btnClockOutEdit.setVisibility(View.GONE);
            _btnLeaveEdit.setVisibility(View.VISIBLE);
            _layoutLeaveButton.setVisibility(View.VISIBLE);
        }
        else if(intDifferenceDays == 0)
        {
            // 当日
            if(boolEditable)
            {
                _btnClockInEdit.setVisibility(View.VISIBLE);
                _btnClockOutEdit.setVisibility(View.VISIBLE);
            }
            else
            {
                _btnClockInEdit.setVisibility(View.GONE);
                _btnClockOutEdit.setVisibility(View.GONE);
            }
            _btnLeaveEdit.setVisibility(View.VISIBLE);
            _layoutLeaveButton.setVisibility(View.VISIBLE);
        }
        else
        {
            // 历史日期
            if(boolEditable)
            {
                // Past days stay editable up to alterableDayNum days back: with 3 allowed, a day 3
                // days ago gives 3 > 3 false and keeps its buttons, while 4 days ago gives 4 > 3
                // and hides them.
                if(-intDifferenceDays > _appSetting.alterableDayNum)
                {
                    // 无补签按钮
                    _btnClockInEdit.setVisibility(View.GONE);
                    _btnClockOutEdit.setVisibility(View.GONE);
                    // INVISIBLE rather than GONE marks the day as not editable; displayClocks
                    // treats any visibility other than VISIBLE as a reason to hide the leave
                    // button.
                    _btnLeaveEdit.setVisibility(View.INVISIBLE);
                    _layoutLeaveButton.setVisibility(View.GONE);
                }
                else
                {
                    _btnClockInEdit.setVisibility(View.VISIBLE);
                    _btnClockOutEdit.setVisibility(View.VISIBLE);
                    _btnLeaveEdit.setVisibility(View.VISIBLE);
                    _layoutLeaveButton.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                _btnClockInEdit.setVisibility(View.GONE);
                _btnClockOutEdit.setVisibility(View.GONE);
                _btnLeaveEdit.setVisibility(View.INVISIBLE);
                _layoutLeaveButton.setVisibility(View.GONE);
            }
        }
    }

    void displayClocks()
    {
        // Assumes a single stored user row; every query below filters by its server id so that
        // only that user's records show.
        User user = SQLite.select().from(User.class).querySingle();

        String strClockDate = Tools.formatDate(_dateOperateDate);

        // 显示签到时间及离开时间
        _clockInfoClockIn = SQLite.select().from(ClockInfo.class)
                .where(ClockInfo_Table.type.eq("WorkIn"))
                .and(ClockInfo_Table.date.eq(strClockDate))
                .and(ClockInfo_Table.userId.eq(user.idSql))
                .querySingle();
        // Clock-in and clock-out queries have no deleted filter, unlike the leave query below.
        if(null == _clockInfoClockIn)
        {
            _txtClockInTime.setText(NO_TIME_DISPLAY);
        }
        else
        {
            String strClockTime = _clockInfoClockIn.time.trim();

            // Stored times are cut to hours and minutes, e.g. "08:30:00" becomes "08:30"; a time
            // of five characters or fewer is shown as stored.
            if(5 < strClockTime.length())
            {
                strClockTime = strClockTime.substring(0, 5);
            }

            _txtClockInTime.setText(strClockTime);
        }

        _clockInfoClockOut = SQLite.select().from(ClockInfo.class)
                .where(ClockInfo_Table.type.eq("WorkOut"))
                .and(ClockInfo_Table.date.eq(strClockDate))
                .and(ClockInfo_Table.userId.eq(user.idSql))
                .querySingle();
        if(null == _clockInfoClockOut)
        {
            _txtClockOutTime.setText(NO_TIME_DISPLAY);
        }
        else
        {
            String strClockTime = _clockInfoClockOut.time.trim();

            if(5 < strClockTime.length())
            {
                strClockTime = strClockTime.substring(0, 5);
            }

            _txtClockOutTime.setText(strClockTime);
        }

        // 显示请假信息
        _clockInfoLeave = SQLite.select().from(ClockInfo.class)
                .where(ClockInfo_Table.type.eq("Holiday"))
                .and(ClockInfo_Table.date.eq(strClockDate))
                .and(ClockInfo_Table.userId.eq(user.idSql))
                .and(ClockInfo_Table.deleted.eq(false))
                .querySingle();
        if(null == _clockInfoLeave)
        {
            _layoutLeave.setVisibility(View.GONE);
            _txtLeave.setText("");
            // No leave record means the leave button shows, on a day that displayClockDate left
            // editable (its edit button visible); a record means the leave text shows instead.
            _layoutLeaveButton.setVisibility(_btnLeaveEdit.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        }
        else
        {
            _layoutLeave.setVisibility(View.VISIBLE);
            _txtLeave.setText(_clockInfoLeave.desc);
            _layoutLeaveButton.setVisibility(View.GONE);
        }

        // 显示随手签地点及时间
        List<ClockInfo> listClockInfoCheckIn = SQLite.select().from(ClockInfo.class)
                .where(ClockInfo_Table.type.eq("GPS"))
                .and(ClockInfo_Table.date.eq(strClockDate))
                .and(ClockInfo_Table.userId.eq(user.idSql))
                .queryList();

        // The data set is replaced and redrawn on each reload; setDataSet alone does not notify
        // the list.
        AdapterCheckIn adapterCheckIn = (AdapterCheckIn)_listViewCheckIn.getAdapter();
        adapterCheckIn.setDataSet(listClockInfoCheckIn);
        adapterCheckIn.notifyDataSetChanged();

        // With no check-ins both the collapse bar and the list are hidden, whatever the collapse
        // state.
        if(0 == listClockInfoCheckIn.size())
        {
            _layoutCollapse.setVisibility(View.GONE);
            _layoutCheckIn.setVisibility(View.GONE);
        }
        else
        {
            _layoutCollapse.setVisibility(View.VISIBLE);

            // Texts and visibility here mirror the toggle in ClickListener so the bar always
            // matches the current state after a reload.
            if(_boolCheckInCollapse)
            {
                _txtCollapse.setText(getString(R.string.ExpandCheckInRecord));
                _layoutCheckIn.setVisibility(View.GONE);
            }
            else
            {
                _txtCollapse.setText(getString(R.string.CollapseCheckInRecord));
                _layoutCheckIn.setVisibility(View.VISIBLE);
            }
        }
    }

    void editClock(final String strTime)
    {
        // Recreates the controller if it is missing; the same guard opens clockLeave and
        // deleteLeave.
        if(null == _clockController)
        {
            _clockController = new ClockController();
        }

        if(null == _clockInfoEditing)
        {
            // 当前时间没有时间记录，需要创建并上传
            ClockInfo clockInfo = _clockController.createClock(_strClockTypeEditing, _txtDate.getText().toString(), strTime, APP_MODIFY,"","","");
            // Each upload reports to a new UploadClockResultListener, which closes the progress
            // dialog and reloads the day.
            _clockController.uploadClock(FlowManager.getContext(), new UploadClockResultListener(), clockInfo);
        }
        else if(0 == _clockInfoEditing.idSql)
        {
            // 当前时间有时间记录，但还没有上传到服务器端，更新后直接上传
            _clockInfoEditing.time = strTime;
            // Clearing uploaded before the local update records that the change still has to reach
            // the server.
            _clockInfoEditing.uploaded = false;
            _clockInfoEditing.update();

            _clockController.uploadClock(FlowManager.getContext(), new UploadClockResultListener(), _clockInfoEditing);
        }
        else
        {
            // 当前时间有时间记录，更新后上传
            _clockInfoEditing.time = strTime;
            _clockInfoEditing.uploaded = false;
            _clockInfoEditing.update();

            _clockController.uploadClock(FlowManager.getContext(), new UploadClockResultListener(), _clockInfoEditing);
        }
    }

    /**
     * Saves the leave text for the shown day, then either uploads it or, without a network,
     * confirms local success and reloads when the user closes the message.
     */
    void clockLeave(final String strLeaveText)
    {
        if(null == _clockController)
        {
            _clockController = new ClockController();
        }

        ClockInfo clockInfo;

        if(null == _clockInfoLeave)
        {
            // 当前时间没有请假记录，需要创建并上传（如果可以）
            clockInfo = _clockController.createClock("Holiday",
                    Tools.formatDate(_dateOperateDate),
                    Tools.getDateFormat_HHColonmm().format(new Date()),
                    strLeaveText, "", "", "");
        }
        else
        {
            _clockInfoLeave.desc = strLeaveText;
            _clockInfoLeave.uploaded = false;
            _clockInfoLeave.update();

            clockInfo = _clockInfoLeave;
        }

        // Network is checked before the upload; the offline path never calls the controller and
        // relies on the uploaded flag being false for later syncing.
        if(!Tools.networkConnected(FlowManager.getContext()))
        {
            this.dismissWaiting();

            // RESULT_OK tells whichever activity started this screen that data changed.
            this.setResult(RESULT_OK);

            String strMessage = String.format("%s\n%s", getString(R.string.Prompt_ExecutionSucceed), getString(R.string.Prompt_NetworkUnreachable002));
            _dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Prompt)
                    , strMessage
                    , getString(R.string.Okay)
                    , new DialogClickListenerDisplay()
                    , ""
                    , null);
        }
        else
        {
            _clockController.uploadClock(FlowManager.getContext(), new UploadClockResultListener(), clockInfo);
        }
    }

    void deleteLeave()
    {
        if(null == _clockController)
        {
            _clockController = new ClockController();
        }

        // Records that the server may know about are only marked deleted and left for upload; the
        // deleted filter in displayClocks hides them at once.
        if(_clockInfoLeave.uploaded)
        {
            _clockInfoLeave.deleted = true;
            _clockInfoLeave.uploaded = false;
            _clockInfoLeave.update();
        }
        else
        {
            // A record with a positive server id but no confirmed upload is also soft-deleted so
            // the server copy can be removed later.
            if(0 < _clockInfoLeave.idSql)
            {
                _clockInfoLeave.deleted = true;
                _clockInfoLeave.uploaded = false;
                _clockInfoLeave.update();
            }
            else
            {
                // A record with no server id and no upload exists only on the device, so its row
                // is deleted outright by local id and the server is never contacted, e.g. a leave
                // saved while offline and removed before syncing.
                SQLite.delete().from(ClockInfo.class).where(ClockInfo_Table.id.eq(_clockInfoLeave.id)).execute();
                this.dismissWaiting();
                _dialogUtil.ShowToast(getString(R.string.Prompt_ExecutionSucceed));
                this.displayClocks();
                // Returning skips the network check below, since this path has nothing to send.
                return;
            }
        }

        // Same offline handling as clockLeave: report local success and reload when the message is
        // closed.
        if(!Tools.networkConnected(FlowManager.getContext()))
        {
            this.dismissWaiting();

            this.setResult(RESULT_OK);

            String strMessage = String.format("%s\n%s", getString(R.string.Prompt_ExecutionSucceed), getString(R.string.Prompt_NetworkUnreachable002));
            _dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Prompt)
                    , strMessage
                    , getString(R.string.Okay)
                    , new DialogClickListenerDisplay()
                    , ""
                    , null);
        }
        else
        {
            // Uploads the record flagged deleted so the server can remove it.
            _clockController.uploadClock(FlowManager.getContext(), new UploadClockResultListener(), _clockInfoLeave);
        }
    }

    class ClickListener
        implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            switch(v.getId())
            {
                case R.id.layoutCollapse:
                    // Toggles only the list's visibility and the bar text; no data is reloaded.
                    _boolCheckInCollapse = !_boolCheckInCollapse;
                    if(_boolCheckInCollapse)
                    {
                        _layoutCheckIn.setVisibility(View.GONE);
                        _txtCollapse.setText(getString(R.string.ExpandCheckInRecord));
                    }
                    else
                    {
                        _layoutCheckIn.setVisibility(View.VISIBLE);
                        _txtCollapse.setText(getString(R.string.CollapseCheckInRecord));
                    }
                    break;
                case R.id.btnLeaveEdit:
                    if(null == _leaveDialogFragment)
                    {
                        // The null check stops a second dialog opening while one is showing. Edit
                        // mode gets the current leave text.
                        _leaveDialogFragment = LeaveDialogFragment.getInstance(LeaveDialogFragment.MODE_EDIT, _clockInfoLeave.desc);
                        _leaveDialogFragment.show(getSupportFragmentManager(), "leavefragment");
                    }
                    break;
                case R.id.btnLeave:
                    if(null == _leaveDialogFragment)
                    {
                        // A new leave gets no preset text.
                        _leaveDialogFragment = LeaveDialogFragment.getInstance(LeaveDialogFragment.MODE_NEW, null);
                        _leaveDialogFragment.show(getSupportFragmentManager(), "leavefragment");
                    }
                    break;
                case R.id.btnCancel:
                    // Closes the screen without setting a result.
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    class ClickListenerSwitchDate
        implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Any view other than the two arrows gives 0, which just reloads the current day.
            int intAddDay = 0;

            switch(v.getId())
            {
                case R.id.btnLeft:
                    intAddDay = -1;
                    break;
                case R.id.btnRight:
                    intAddDay = 1;
                    break;
                default:
                    break;
            }

            display(intAddDay);
        }
    }

    class ClickListenerClockEdit
        implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            String strMessageTitle = "";
            // Ids other than the two edit buttons keep 999, which onActivityResult ignores.
            int intRequestID = 999;
            switch(v.getId())
            {
                case R.id.btnClockInEdit:
                    _strClockTypeEditing = "WorkIn";
                    // The record (possibly null) and its type are stored for editClock, which runs
                    // only after the picker returns RESULT_OK.
                    _clockInfoEditing = _clockInfoClockIn;
                    strMessageTitle = getString(R.string.ToWorkTimeModify);
                    intRequestID = ID_REQUEST_CLOCK_IN_TIME_MODIFY;
                    break;
                case R.id.btnClockOutEdit:
                    _strClockTypeEditing = "WorkOut";
                    _clockInfoEditing = _clockInfoClockOut;
                    strMessageTitle = getString(R.string.OffWorkTimeModify);
                    intRequestID = ID_REQUEST_CLOCK_OUT_TIME_MODIFY;
                    break;
                default:
                    break;
            }

            // The picker opens on the record's stored time, or on midnight when the day has no
            // record of this type.
            String strTime = null == _clockInfoEditing ? WEE_HOURS : _clockInfoEditing.time;

            Intent intent = new Intent(DayRecordActivity.this, DialogTimeChoose.class);
            intent.putExtra("MessageTitle", strMessageTitle);
            intent.putExtra("TransmitData", strTime);
            startActivityForResult(intent, intRequestID);
        }
    }

    /**
     * Feeds the day's GPS check-ins to the list; each row shows the time, the note and a photo
     * button tied to its record.
     */
    class AdapterCheckIn
        extends BaseAdapter
    {
        Context _adapter_context;
        List<ClockInfo> _adapter_listClockInfo;

        public AdapterCheckIn(Context context, List<ClockInfo> listClockInfo)
        {
            _adapter_context = context;

            // A null list becomes an empty one so getCount and getItem never meet null.
            if(null == listClockInfo)
            {
                _adapter_listClockInfo = new ArrayList<ClockInfo>();
            }
            else
            {
                _adapter_listClockInfo = listClockInfo;
            }
        }

        @Override
        public int getCount()
        {
            return _adapter_listClockInfo.size();
        }

        @Override
        public Object getItem(int intIndex)
        {
            return _adapter_listClockInfo.get(intIndex);
        }

        @Override
        public long getItemId(int intIndex)
        {
            // Positions double as ids because the list is replaced wholesale on each reload.
            return intIndex;
        }

        @Override
        public View getView(int intPosition, View view, ViewGroup viewGroup)
        {
            ClockInfo clockInfo = _adapter_listClockInfo.get(intPosition);

            ViewHolderCheckIn viewHolder;

            // Rows are inflated once and reused afterwards; the holder stored as the view's tag
            // keeps the child views so they are not looked up again.
            if(null == view)
            {
                view = LayoutInflater.from(DayRecordActivity.this).inflate(R.layout.itm_lst_checkin, null);

                viewHolder = new ViewHolderCheckIn((TextView)view.findViewById(R.id.txtNotes),
                        (TextView)view.findViewById(R.id.txtTime),
                        (Button)view.findViewById(R.id.btnPhoto));

                view.setTag(viewHolder);
            }

            viewHolder = (ViewHolderCheckIn)view.getTag();

            String strTime = clockInfo.time;

            // Cut to five characters, e.g. "14:05:33" becomes "14:05"; this assumes time is never
            // null.
            if(5 < strTime.length())
            {
                strTime = strTime.substring(0, 5);
            }

            viewHolder.getTxtTime().setText(strTime);
            viewHolder.getTxtNotes().setText(clockInfo.desc);

            viewHolder.getBtnPhoto().setVisibility(View.VISIBLE);
            // The button's tag is rewritten every time the row is bound, so a recycled row's
            // single click listener always opens the record it currently shows.
            viewHolder.getBtnPhoto().setTag(clockInfo);

            return view;
        }

        /**
         * Replaces the data without notifying the list; callers must follow with
         * notifyDataSetChanged, as displayClocks does.
         */
        public void setDataSet(List<ClockInfo> listClockInfo)
        {
            if(null == listClockInfo)
            {
                _adapter_listClockInfo = new ArrayList<ClockInfo>();
            }
            else
            {
                _adapter_listClockInfo = listClockInfo;
            }
        }
    }

    class ViewHolderCheckIn
    {
        private TextView _holder_TxtNotes;
        private TextView _holder_TxtTime;
        private Button _holder_BtnPhoto;

        ViewHolderCheckIn(TextView txtNotes, TextView txtTime, Button btnPhoto)
        {
            _holder_TxtNotes = txtNotes;
            _holder_TxtTime = txtTime;
            _holder_BtnPhoto = btnPhoto;
            // The listener is made once per row view and reads the record from the button's tag at
            // click time, so it needs no per-row state.
            _holder_BtnPhoto.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ClockInfo clockInfo = (ClockInfo)v.getTag();

                    if(null != clockInfo)
                    {
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), GalleryActivity.class);
                        // The whole record is passed as the extra for GalleryActivity to read.
                        intent.putExtra("TransmitData", clockInfo);
                        startActivity(intent);
                    }
                }
            });
        }

        TextView getTxtNotes()
        {
            return _holder_TxtNotes;
        }

        TextView getTxtTime()
        {
            return _holder_TxtTime;
        }

        /**
         * Returns the photo button through its TextView supertype, which is enough for the
         * visibility and tag calls in getView.
         */
        TextView getBtnPhoto()
        {
            return _holder_BtnPhoto;
        }
    }

    /**
     * Attached to the offline confirmation dialogs in clockLeave and deleteLeave; closing them
     * reloads the day so the local change shows.
     */
    class DialogClickListenerDisplay
        implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            displayClocks();
        }
    }

    class UploadClockResultListener
        implements OnOperateResultListener
    {
        @Override
        public void onResult(OperateResult operateResult)
        {
            // The progress dialog is closed first so the result message is not hidden behind it.
            dismissWaiting();

            // Only code 1 is success; every other code (0, 3, 4, 5, 6, 99 network error) is shown
            // as a warning with the server's message.
            if(OperateResult.CODE_SUCCESS != operateResult.getCode())
            {
                _dialogUtil.ShowMessageDialog(getString(R.string.MessageTitle_Warning), getString(R.string.Prompt_Message004) + "\n" + operateResult.getMessage(), getString(R.string.Okay));
            }
            else
            {
                _dialogUtil.ShowToast(getString(R.string.Prompt_ExecutionSucceed));
            }

            // Reloads in both outcomes, so the screen shows the local state whether or not the
            // server accepted the change.
            displayClocks();
        }
    }
}
