/*
 * Shows every stored alarm in a list and lets the user switch each one on or off or open it for
 * editing. onStart reads all alarms from AlarmDBManager and builds a fresh AlarmListAdapter, so
 * changes made in ClockTipEditActivity show up when the fragment comes back. For each row the
 * adapter draws the name, time and repeat days and attaches two listeners. EditListner opens
 * ClockTipEditActivity with the row's ID, and SwitchListner flips the alarm's tip flag, stores it
 * and passes the alarm to AlarmSetClock to schedule or cancel.
 */
package com.prilevik.mondaycheck.mondaycheck;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.prilevik.mondaycheck.mondaycheck.AlarmUtilsTest.AlarmDBManager;
import com.prilevik.mondaycheck.mondaycheck.AlarmUtilsTest.AlarmSetClock;
import com.prilevik.mondaycheck.mondaycheck.models.AlarmModel;
import com.prilevik.mondaycheck.mondaycheck.utils.DialogUtil;

import java.util.List;

public class ClockTipFragment extends Fragment {
    /**
     * Request code used when opening the edit screen.
     */
    final int ID_REQUEST_NEW_ALARM = 101;

    ListView _clockTiplistView;

    DialogUtil _dialogUtil;
    AlarmDBManager _alarmDBManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewContent = inflater.inflate(R.layout.tab_clocktip, container, false);

        _dialogUtil = new DialogUtil(getContext());
        _alarmDBManager = new AlarmDBManager();

        setUI(viewContent);
        return viewContent;
    }

    @Override
    public void onStart() {
        super.onStart();

        //List：始終列出所有資料庫內的鬧鐘
        AlarmListAdapter alarmListAdapter = new AlarmListAdapter(getContext(), _alarmDBManager.getAlarms());
        _clockTiplistView.setAdapter(alarmListAdapter);
    }

    void setUI(View viewContent) {
        _clockTiplistView = (ListView) viewContent.findViewById(R.id.clockTipListview);
    }

    //CellListner
    class EditListner implements View.OnClickListener {
        /**
         * ID of the row this listener was built for. It is sent as the "AlarmID" extra that
         * ClockTipEditActivity reads.
         */
        Long _listner_id;

        public EditListner(Long longID) {
            this._listner_id = longID;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getContext(), ClockTipEditActivity.class);
            intent.putExtra("AlarmID", _listner_id);
            startActivityForResult(intent, ID_REQUEST_NEW_ALARM);
        }
    }

    /**
     * Holds the row's button and its AlarmModel. The model is the same object held in the
     * adapter's list, so the flag changed here is what the row shows until the list is reloaded.
     */
    class SwitchListner implements View.OnClickListener {
        Button _listner_btnSwitch;
        AlarmModel _listner_alarmModel;

        public SwitchListner(Button btnSwitch, AlarmModel alarmModel) {
            this._listner_btnSwitch = btnSwitch;
            this._listner_alarmModel = alarmModel;
        }

        @Override
        public void onClick(View view) {
            // On the off path the flag is cleared and saved before the cancel call, which uses
            // cancelJobSchedulerAlarm from API 21 and cancelWorkerAlarm below it, keyed by the ID
            // narrowed to int. On the on path the flag is saved and the alarm is handed to
            // chooseTime. Both paths end with a toast of the alarm name and the on or off text,
            // then swap the switch drawable.
            if (_listner_alarmModel.isTip()) {
                _listner_alarmModel.setTip(false);
                _alarmDBManager.update(_listner_alarmModel);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    AlarmSetClock.cancelJobSchedulerAlarm(getContext(), (int) _listner_alarmModel.getId());
                } else {
                    AlarmSetClock.cancelWorkerAlarm((int) _listner_alarmModel.getId());
                }
                _dialogUtil.ShowToast(String.format("'%s' %s",
                        _listner_alarmModel.getName(),
                        getString(R.string.AlarmTurnOff)));
                _listner_btnSwitch.setBackgroundResource(R.drawable.bnt_switch01b);
            } else {
                _listner_alarmModel.setTip(true);
                _alarmDBManager.update(_listner_alarmModel);
                AlarmSetClock.chooseTime(getContext(), _listner_alarmModel);
                _dialogUtil.ShowToast(String.format("'%s' %s",
                        _listner_alarmModel.getName(),
                        getString(R.string.AlarmTurnOn)));
                _listner_btnSwitch.setBackgroundResource(R.drawable.bnt_switch01a);
            }
        }
    }

    class AlarmListAdapter extends BaseAdapter {
        /**
         * This color is resolved through the fragment's resources when the adapter is built, so
         * the adapter can only be created while the fragment is attached.
         */
        final int COLOR_LIGHT_BLACK = getResources().getColor(R.color.LightBlack_AlphaFF);
        Context _adapter_Context;
        List<AlarmModel> _adapter_listAlarmModel;

        public AlarmListAdapter(Context context, List<AlarmModel> listAlarmModel) {
            _adapter_Context = context;
            _adapter_listAlarmModel = listAlarmModel;
        }

        /**
         * Replaces only the backing list. The ListView redraws after notifyDataSetChanged is
         * called.
         */
        public void setData(List<AlarmModel> listAlarmModel) { _adapter_listAlarmModel = listAlarmModel; }

        @Override
        public int getCount() {
            // A null list reads as empty: count 0, item null and item ID -1.
            return null == _adapter_listAlarmModel ? 0 : _adapter_listAlarmModel.size();
        }

        @Override
        public Object getItem(int intPosition) {
            return null == _adapter_listAlarmModel ? null : _adapter_listAlarmModel.get(intPosition);
        }

        @Override
        public long getItemId(int intPosition) {
            return null == _adapter_listAlarmModel ? -1 : _adapter_listAlarmModel.get(intPosition).getId();
        }

        @Override
        public View getView(int intPosition, View view, ViewGroup viewGroup) {
            AlarmModel alarmModel = _adapter_listAlarmModel.get(intPosition);
            if (alarmModel == null) {
                return null;
            } else {
                // Rows are recycled and a view passed back in is reused, so every field below is
                // set on each call, not only on first inflation.
                if (view == null) {
                    view = LayoutInflater.from(_adapter_Context).inflate(R.layout.item_clock_tip_listview, null);
                }

                //Tip Outline
                TextView lblOutline = (TextView) view.findViewById(R.id.lblOutline);
                lblOutline.setText(alarmModel.getName());

                //Tip time
                TextView lblTime = (TextView) view.findViewById(R.id.lblTime);
                // Hour and minute are zero-padded, so 7 and 5 show as "07 : 05".
                lblTime.setText(String.format("%02d : %02d", alarmModel.getHour(), alarmModel.getMinute()));

                // Days 0 to 6 run Sunday to Saturday. A repeating day gets the dot drawable and
                // white text. Otherwise resource 0 clears the background and the text turns light
                // black, which also undoes a highlight left on a recycled row.
                boolean boolRepeating = alarmModel.getRepeating_day(0);
                TextView lblSunday = (TextView) view.findViewById(R.id.lblSunday);
                lblSunday.setBackgroundResource(boolRepeating ? R.drawable.btn_point01b : 0);
                lblSunday.setTextColor(boolRepeating ? Color.WHITE : COLOR_LIGHT_BLACK);

                boolRepeating = alarmModel.getRepeating_day(1);
                TextView lblMonday = (TextView) view.findViewById(R.id.lblMonday);
                lblMonday.setBackgroundResource(boolRepeating ? R.drawable.btn_point01b : 0);
                lblMonday.setTextColor(boolRepeating ? Color.WHITE : COLOR_LIGHT_BLACK);

                boolRepeating = alarmModel.getRepeating_day(2);
                TextView lblTuesday = (TextView) view.findViewById(R.id.lblTuesday);
                lblTuesday.setBackgroundResource(boolRepeating ? R.drawable.btn_point01b : 0);
                lblTuesday.setTextColor(boolRepeating ? Color.WHITE : COLOR_LIGHT_BLACK);

                boolRepeating = alarmModel.getRepeating_day(3);
                TextView lblWednsday = (TextView) view.findViewById(R.id.lblWednsday);
                lblWednsday.setBackgroundResource(boolRepeating ? R.drawable.btn_point01b : 0);
                lblWednsday.setTextColor(boolRepeating ? Color.WHITE : COLOR_LIGHT_BLACK);

                boolRepeating = alarmModel.getRepeating_day(4);
                TextView lblThursday = (TextView) view.findViewById(R.id.lblThursday);
                lblThursday.setBackgroundResource(boolRepeating ? R.drawable.btn_point01b : 0);
                lblThursday.setTextColor(boolRepeating ? Color.WHITE : COLOR_LIGHT_BLACK);

                boolRepeating = alarmModel.getRepeating_day(5);
                TextView lblFriday = (TextView) view.findViewById(R.id.lblFriday);
                lblFriday.setBackgroundResource(boolRepeating ? R.drawable.btn_point01b : 0);
                lblFriday.setTextColor(boolRepeating ? Color.WHITE : COLOR_LIGHT_BLACK);

                boolRepeating = alarmModel.getRepeating_day(6);
                TextView lblSaturday = (TextView) view.findViewById(R.id.lblSaturday);
                lblSaturday.setBackgroundResource(boolRepeating ? R.drawable.btn_point01b : 0);
                lblSaturday.setTextColor(boolRepeating ? Color.WHITE : COLOR_LIGHT_BLACK);

                Button btnSwitch = (Button) view.findViewById(R.id.btnSwitch);
                // Drawable 01a marks a switched-on alarm and 01b a switched-off one, the same pair
                // SwitchListner swaps on click.
                if (alarmModel.isTip()) {
                    btnSwitch.setBackgroundResource(R.drawable.bnt_switch01a);
                } else {
                    btnSwitch.setBackgroundResource(R.drawable.bnt_switch01b);
                }
                btnSwitch.setTag(alarmModel.getId());
                // New listeners are created on each bind, so a recycled row never keeps the alarm
                // of a row it showed before.
                btnSwitch.setOnClickListener(new SwitchListner(btnSwitch, alarmModel));

                ImageButton btnEdit = (ImageButton) view.findViewById(R.id.btnEdit);
                btnEdit.setOnClickListener(new EditListner(alarmModel.getId()));
                return view;
            }
        }
    }
}
