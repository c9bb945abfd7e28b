/*
 * The Record tab shows clock records as either a month grid or a week list, chosen by
 * _intCurrentView. onCreateView resets the state with initProperties and binds the views with
 * setUI. onStart then calls display, which shows the current mode's layout and redraws it with a
 * zero shift. The left and right buttons shift _calendarMonth or _calendarWeek in place, fetch
 * records from a lazily made ClockController and refresh the matching adapter. Month moves are
 * bounded by _intMonthOffset; week moves are not. Tapping a month cell that has a clockDay opens
 * ActivityTimeSheet with it.
 */
package com.prilevik.mondaycheck.mondaycheck;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prilevik.mondaycheck.mondaycheck.controllers.ClockController;
import com.prilevik.mondaycheck.mondaycheck.controllers.MonthAdapter;
import com.prilevik.mondaycheck.mondaycheck.controllers.MultiTextController;
import com.prilevik.mondaycheck.mondaycheck.controllers.WeekAdapter;
import com.prilevik.mondaycheck.mondaycheck.models.ClockRecord;
import com.prilevik.mondaycheck.mondaycheck.tools.KeyWords;
import com.prilevik.mondaycheck.mondaycheck.utils.DateUtil;
import com.prilevik.mondaycheck.mondaycheck.utils.DialogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ClockRecordFragment extends Fragment {

    /**
     * 月曆表示畫面.
     */
    LinearLayout _layoutMonth;
    /**
     * 週表示畫面.
     */
    LinearLayout _layoutWeek;
    /**
     * 顯示日期的Grid容器.
     */
    GridView _gridMonth;
    /**
     * 顯示上下月文字.
     */
    TextView _textPeriod;

    /**
     * 上下月份控制的值.
     */
    int _intMonthOffset;
    /**
     * 當前的顯示方式.
     */
    int _intCurrentView;
    /**
     * Values for _intCurrentView; display and the click listener switch on them.
     */
    final int VIEW_MONTH = 0;
    final int VIEW_WEEK = 1;
    /**
     * 當前月份(實際日期).
     */
    Calendar _calendarMonth;
    /**
     * 當前週(實際日期).
     */
    Calendar _calendarWeek;
    /**
     * 月曆表示的頭.
     */
    final String MONTH_CALENDAR_TITLE = "yyyy年MM月";

    DateUtil _dateUtil;
    DialogUtil _dialogUtil;
    /**
     * Adapter管理.
     */
    MonthAdapter _monthAdapter;
    WeekAdapter _weekAdapter;
    /**
     * Created lazily on the first switchMonth or switchWeek call and then reused.
     */
    ClockController _clockController;


    /********** Week Control **********/

    /**
     * 顯示週的卡片.
     */
    ListView _listViewCheckIn;
    TextView _textDate0;
    TextView _textDate1;
    TextView _textDate2;
    TextView _textDate3;
    TextView _textDate4;
    TextView _textDate5;
    TextView _textDate6;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.tab_record, container, false);
        _dialogUtil = new DialogUtil(getContext());
        // initProperties runs before setUI on every new view. It resets the view to the current
        // month with offset 0 and nulls both adapters, so the new grid and list each get a fresh
        // adapter bound to them.
        initProperties();
        setUI(v);
        return v;

    }

    @Override
    public void onStart() {
        super.onStart();

        //確認判斷當前顯示.
        display();
    }

    void initProperties() {
        _intCurrentView = VIEW_MONTH;
        _intMonthOffset = 0;
        // Both calendars start at now. The switch methods mutate them in place, so they always
        // hold the period on screen.
        _calendarMonth = Calendar.getInstance();
        _calendarWeek = Calendar.getInstance();

        _monthAdapter = null;
        _weekAdapter = null;

    }

    void setUI(View v) {

        {

            ClickListenerDisplaySwitch clickListenerDisplaySwitch = new ClickListenerDisplaySwitch();
            Button btnLeft = (Button) v.findViewById(R.id.btnLeft);
            btnLeft.setOnClickListener(clickListenerDisplaySwitch);

            _textPeriod = (TextView) v.findViewById(R.id.textPeriod);


            Button btnRight = (Button) v.findViewById(R.id.btnRight);
            btnRight.setOnClickListener(clickListenerDisplaySwitch);


            _layoutMonth = (LinearLayout) v.findViewById(R.id.layoutMonth);
            _gridMonth = (GridView) v.findViewById(R.id.gridPhoto);
            _gridMonth.setOnItemClickListener(new ItemClickListenerMonth());
            _layoutWeek = (LinearLayout) v.findViewById(R.id.layoutWeek);
            _listViewCheckIn = (ListView) v.findViewById(R.id.listViewCheckIn);

            _textDate0 = (TextView) v.findViewById(R.id.textDate0);
            _textDate1 = (TextView) v.findViewById(R.id.textDate1);
            _textDate2 = (TextView) v.findViewById(R.id.textDate2);
            _textDate3 = (TextView) v.findViewById(R.id.textDate3);
            _textDate4 = (TextView) v.findViewById(R.id.textDate4);
            _textDate5 = (TextView) v.findViewById(R.id.textDate5);
            _textDate6 = (TextView) v.findViewById(R.id.textDate6);

        }

    }

    /**
     * intAddMonth is relative to the month shown now; 0 redraws the current month, which is how
     * display refreshes it.
     */
    void switchMonth(int intAddMonth) {

        _calendarMonth.add(Calendar.MONTH, intAddMonth);
        if (_dateUtil == null)
            _dateUtil = new DateUtil();
        String strDate = MultiTextController.getRecordCalendarTitle(_calendarMonth.getTime());
        _textPeriod.setText(strDate);

        if (_clockController == null)
            _clockController = new ClockController();

        // Records are fetched for the whole month of the already shifted _calendarMonth.
        List<ClockRecord> arrayListClockRecord = _clockController.getMonthClocks(_calendarMonth);

        // The first call creates the adapter and attaches it to the grid; later calls swap its
        // data and notify it.
        if (_monthAdapter == null) {
            _monthAdapter = new MonthAdapter(getContext());
            _monthAdapter.setData(arrayListClockRecord);
            _gridMonth.setAdapter(_monthAdapter);
        } else {

            _monthAdapter.setData(arrayListClockRecord);
            _monthAdapter.notifyDataSetChanged();
        }

    }

    public void display() {
        // Without a view (the Record tab is not showing) there is nothing to redraw; onStart draws it.
        if (getView() == null) {
            return;
        }
        // Only the two view constants are handled; any other value leaves the layouts as they are.
        switch (_intCurrentView) {
            case VIEW_MONTH:
                _layoutMonth.setVisibility(View.VISIBLE);
                _layoutWeek.setVisibility(View.GONE);
                switchMonth(0);
                break;
            case VIEW_WEEK:
                _layoutMonth.setVisibility(View.GONE);
                _layoutWeek.setVisibility(View.VISIBLE);
                switchWeek(0);
                break;
        }

    }

    void switchWeek(int addWeek) {

        _calendarWeek.add(Calendar.WEEK_OF_YEAR, addWeek);

        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives the days since
        // Sunday. For a Wednesday, 4 - 1 = 3, so the start date is 3 days earlier, a Sunday, and
        // the end date is start + 6, a Saturday.
        int dayofweek = _calendarWeek.get(Calendar.DAY_OF_WEEK);
        dayofweek -= 1;


        // The bounds are worked out on copies, so _calendarWeek keeps the chosen weekday and only
        // ever moves by whole weeks.
        Calendar calendarStartDate = Calendar.getInstance();
        calendarStartDate.setTime(_calendarWeek.getTime());
        calendarStartDate.add(Calendar.DATE, -dayofweek);

        Calendar calendarEndDate = Calendar.getInstance();
        calendarEndDate.setTime(calendarStartDate.getTime());
        calendarEndDate.add(Calendar.DATE, 6);

        String strStart = new SimpleDateFormat("MM月dd日").format(calendarStartDate.getTime());
        String strEnd = new SimpleDateFormat("MM月dd日").format(calendarEndDate.getTime());

        // The period reads as "MM月dd日 - MM月dd日", from the Sunday to the Saturday of the week.
        _textPeriod.setText(strStart + " - " + strEnd);


        setWeekTextDate(calendarStartDate);


        if (_clockController == null)
            _clockController = new ClockController();


        if (_weekAdapter == null) {
            _weekAdapter = new WeekAdapter(getContext());
            // The adapter's data field is assigned directly with the seven days that begin at the
            // Sunday start date.
            _weekAdapter.data = _clockController.getWeekClock(calendarStartDate);
            _listViewCheckIn.setAdapter(_weekAdapter);
        } else {

            _weekAdapter.data = _clockController.getWeekClock(calendarStartDate);
            _weekAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Labels the seven header TextViews in order. Header i gets the start date plus i days and the
     * weekday character for i, with 0 as Sunday, matching the Sunday start from switchWeek.
     * Calendar.add rolls across month ends: with a start on the 29th of a 30-day month, header 2
     * shows "二" and "1" on two lines.
     */
    void setWeekTextDate(Calendar calendarStartDate) {

        List<TextView> listText = new ArrayList<TextView>();
        {

            listText.add(_textDate0);
            listText.add(_textDate1);
            listText.add(_textDate2);
            listText.add(_textDate3);
            listText.add(_textDate4);
            listText.add(_textDate5);
            listText.add(_textDate6);
        }

        String weekStr = "";
        for (int i = 0; i < listText.size(); i++) {

            Calendar cSDay = Calendar.getInstance();
            cSDay.setTime(calendarStartDate.getTime());
            cSDay.add(Calendar.DATE, i);

            switch (i) {
                case 0:
                    weekStr = "日";
                    break;
                case 1:
                    weekStr = "一";
                    break;
                case 2:
                    weekStr = "二";
                    break;
                case 3:
                    weekStr = "三";
                    break;
                case 4:
                    weekStr = "四";
                    break;
                case 5:
                    weekStr = "五";
                    break;
                case 6:
                    weekStr = "六";
                    break;
            }

            listText.get(i).setText(weekStr + "\n" + cSDay.get(Calendar.DATE));


        }


    }

    /**
     * Control Listener.
     */


    class ItemClickListenerMonth implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int intPosition, long l) {
            if (_monthAdapter != null) {
                ClockRecord clockRecord = _monthAdapter.getItem(intPosition);
                // Cells whose record has no clockDay ignore taps.
                if (clockRecord.clockDay != null) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), ActivityTimeSheet.class);
                    // ActivityTimeSheet receives the day under the "TransmitData" key.
                    intent.putExtra("TransmitData", clockRecord.clockDay);
                    startActivity(intent);
                }
            }

        }
    }

    class ClickListenerDisplaySwitch implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            int intAddMonth;
            switch (_intCurrentView) {
                case VIEW_MONTH:
                    intAddMonth = 0;
                    switch (view.getId()) {
                        case R.id.btnLeft:
                            // _intMonthOffset stays within -N..N, where N is
                            // DISPLAY_DATA_MONTH_SPAN. With N = 3, seven months can be reached,
                            // and a left press at -3 does not move.
                            if (-KeyWords.DISPLAY_DATA_MONTH_SPAN < _intMonthOffset) {
                                intAddMonth = -1;
                                _intMonthOffset--;
                            }

                            break;
                        case R.id.btnRight:

                            if (KeyWords.DISPLAY_DATA_MONTH_SPAN > _intMonthOffset) {
                                intAddMonth = 1;
                                _intMonthOffset++;
                            }
                            break;
                    }
                    // intAddMonth is still 0 only when the bound was hit, and the toast then
                    // reports the span instead of moving.
                    if (intAddMonth == 0) {
                        _dialogUtil.ShowToast(String.format(getString(R.string.Frg_ClockRecord_Message001), KeyWords.DISPLAY_DATA_MONTH_SPAN));
                    } else {

                        //前後一個月.
                        switchMonth(intAddMonth);
                    }

                    break;
                case VIEW_WEEK:
                    // Week moves have no bound; each press shifts exactly one week.
                    int iAddWeek = 0;
                    switch (view.getId()) {
                        case R.id.btnLeft:

                            iAddWeek = -1;
                            break;
                        case R.id.btnRight:

                            iAddWeek = 1;
                            break;
                    }
                    switchWeek(iAddWeek);

                    break;
            }


        }
    }
}
