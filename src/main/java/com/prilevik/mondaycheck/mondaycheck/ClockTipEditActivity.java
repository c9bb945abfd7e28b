/*
 * Edits one alarm: a new one when no "AlarmID" extra arrives, or the stored alarm with that ID
 * otherwise. onCreate reads the ID and binds the views. onStart loads the alarm from
 * AlarmDBManager into _alarmModel and fills the form through display(). save() copies the form
 * back into the model, writes it and hands it to AlarmSetClock.chooseTime. _alarmModel and _longID
 * are shared by every step, and delete() cancels the alarm through AlarmSetClock and removes its
 * row after a confirmation dialog.
 */
package com.prilevik.mondaycheck.mondaycheck;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.prilevik.mondaycheck.mondaycheck.AlarmUtilsTest.AlarmDBManager;
import com.prilevik.mondaycheck.mondaycheck.AlarmUtilsTest.AlarmSetClock;
import com.prilevik.mondaycheck.mondaycheck.controllers.HeadViewController;
import com.prilevik.mondaycheck.mondaycheck.models.AlarmModel;
import com.prilevik.mondaycheck.mondaycheck.utils.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class ClockTipEditActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request codes that let onActivityResult tell the ringtone picker's result apart from the
     * audio content picker's result.
     */
    final int ID_REQUEST_PICK_RINGTONE = 101; //鈴聲
    final int ID_REQUEST_PICK_MULTIMEDIA = 102; //多媒體

    TimePicker _timePicker;

    CheckBox _checkBoxSun;
    CheckBox _checkBoxMon;
    CheckBox _checkBoxTue;
    CheckBox _checkBoxWed;
    CheckBox _checkBoxThu;
    CheckBox _checkBoxFri;
    CheckBox _checkBoxSat;

    LinearLayout _layoutTone;
    TextView _lblTone;
    EditText _txtName;
    Button _btnSave;
    Button _btnCancel;
    ImageButton _btnDelete;
    List<CheckBox> _listCheckBox;

    DialogUtil _dialogUtil;
    AlarmDBManager _alarmDBManager;
    AlarmModel _alarmModel;
    HeadViewController _headViewController;

    /**
     * Row ID of the alarm being edited. -1 marks a new alarm that is not yet in the database, and
     * save() replaces it with the ID returned by createAlarm.
     */
    long _longID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 is the default when the caller passes no ID, which makes onStart build a fresh
        // AlarmModel.
        _longID = getIntent().getLongExtra("AlarmID", -1);
        setContentView(R.layout.clocktip_edit);

        initProperties();
        setUI();
        // The head controller created here is released in onDestroy through
        // deleteRegisterReceiver, so the two calls stay paired.
        if(_headViewController!=null){_headViewController.showHeadText();}
    }

    @Override
    public void onStart() {
        super.onStart();
        // When an ID is known, the alarm is reloaded from the database on every start, so the form
        // shows the stored state each time the activity returns to the front.
        if (_longID != -1) { _alarmModel = _alarmDBManager.getAlarm(_longID); }

        // A missing row, or no ID at all, gives a blank model. The delete button is hidden because
        // nothing stored exists to delete.
        if (_alarmModel == null) {
            _alarmModel = new AlarmModel();
            _btnDelete.setVisibility(View.GONE);
        } else {
            display();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(_headViewController!=null){_headViewController.deleteRegisterReceiver();}
    }

    @Override
    protected void onActivityResult(int intRequest, int intResult, Intent intentResult) {
        super.onActivityResult(intRequest, intResult, intentResult);
        // A cancelled picker returns a result other than RESULT_OK and leaves the current tone
        // untouched. An unknown request code returns before anything is written.
        if (RESULT_OK == intResult) {
            Uri uri = null;
            switch (intRequest) {
                case ID_REQUEST_PICK_RINGTONE: //鈴聲
                    // The system ringtone picker hands back its choice as an extra, while the
                    // ACTION_GET_CONTENT picker puts the chosen audio URI in the intent data.
                    uri = intentResult.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    break;
                case ID_REQUEST_PICK_MULTIMEDIA: //多媒體
                    uri = intentResult.getData();
                    break;
                default:
                    return;
            }
            // The tone is kept on the model as a URI string and is only written to the database by
            // save(). The label shows the ringtone title looked up from that URI.
            _alarmModel.setTone(uri.toString());
            _lblTone.setText(RingtoneManager.getRingtone(this, Uri.parse(_alarmModel.getTone())).getTitle(this));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                finish();
                break;
            case R.id.btnSave:
                save();
                break;
            case R.id.btnDelete:
                delete();
                break;
            case R.id.layoutTone:
                pickRingtone();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void initProperties() {
        _dialogUtil = new DialogUtil(this);
        _alarmDBManager = new AlarmDBManager();
        //head
        _headViewController = new HeadViewController(this);
    }

    private void setUI() {
        _timePicker = (TimePicker) findViewById(R.id.timePicker);
        _checkBoxSun = (CheckBox) findViewById(R.id.checkBoxSun);
        _checkBoxMon = (CheckBox) findViewById(R.id.checkBoxMon);
        _checkBoxTue = (CheckBox) findViewById(R.id.checkBoxTue);
        _checkBoxWed = (CheckBox) findViewById(R.id.checkBoxWed);
        _checkBoxThu = (CheckBox) findViewById(R.id.checkBoxThu);
        _checkBoxFri = (CheckBox) findViewById(R.id.checkBoxFri);
        _checkBoxSat = (CheckBox) findViewById(R.id.checkBoxSat);
        // The order is Sunday to Saturday, matching indexes 0 to 6 of the repeat-day array read in
        // display() and built in save().
        _listCheckBox = new ArrayList<CheckBox>();
        _listCheckBox.add(_checkBoxSun);
        _listCheckBox.add(_checkBoxMon);
        _listCheckBox.add(_checkBoxTue);
        _listCheckBox.add(_checkBoxWed);
        _listCheckBox.add(_checkBoxThu);
        _listCheckBox.add(_checkBoxFri);
        _listCheckBox.add(_checkBoxSat);

        _layoutTone = (LinearLayout) findViewById(R.id.layoutTone);
        _layoutTone.setOnClickListener(this);
        // The tone row is hidden, so pickRingtone cannot be reached from the layout even though
        // the click listener is set.
        _layoutTone.setVisibility(View.GONE);
        _lblTone = (TextView) findViewById(R.id.lblTone);

        _txtName = (EditText) findViewById(R.id.txtName);
        _btnSave = (Button) findViewById(R.id.btnSave);
        _btnSave.setOnClickListener(this);
        _btnCancel = (Button) findViewById(R.id.btnCancel);
        _btnCancel.setOnClickListener(this);
        _btnDelete = (ImageButton) findViewById(R.id.btnDelete);
        _btnDelete.setOnClickListener(this);
    }

    private void display() {
        _timePicker.setCurrentHour(_alarmModel.getHour());
        _timePicker.setCurrentMinute(_alarmModel.getMinute());

        // Each true index checks its day box, from index 0 for Sunday to 6 for Saturday. Boxes are
        // only checked here, never cleared.
        boolean[] arrayBoolRepeatDays = _alarmModel.getRepeating_days();
        for (int i = 0; i < arrayBoolRepeatDays.length; i++) {
            if (arrayBoolRepeatDays[i]) {
                switch (i) {
                    case 0:
                        _checkBoxSun.setChecked(true);
                        break;
                    case 1:
                        _checkBoxMon.setChecked(true);
                        break;
                    case 2:
                        _checkBoxTue.setChecked(true);
                        break;
                    case 3:
                        _checkBoxWed.setChecked(true);
                        break;
                    case 4:
                        _checkBoxThu.setChecked(true);
                        break;
                    case 5:
                        _checkBoxFri.setChecked(true);
                        break;
                    case 6:
                        _checkBoxSat.setChecked(true);
                        break;
                }
            }
        }

        if (_alarmModel.getTone() != null) {
            _lblTone.setText(RingtoneManager.getRingtone(this, Uri.parse(_alarmModel.getTone())).getTitle(this));
        }

        if (_alarmModel.getName() != null) { _txtName.setText(_alarmModel.getName()); }

        // Alarms whose getSqlID is above 0 open read-only. Delete is hidden and the time, days and
        // name are disabled, while the save button stays active.
        if (0 < _alarmModel.getSqlID()) {
            //控制鬧鐘設定不能編輯的部份。
            _btnDelete.setVisibility(View.GONE);
            _timePicker.setEnabled(false);
            _checkBoxSun.setEnabled(false);
            _checkBoxMon.setEnabled(false);
            _checkBoxTue.setEnabled(false);
            _checkBoxWed.setEnabled(false);
            _checkBoxThu.setEnabled(false);
            _checkBoxFri.setEnabled(false);
            _checkBoxSat.setEnabled(false);
            _txtName.setEnabled(false);
        }
    }

    //鈴聲
    private void pickRingtone() {
        // Offers two sources. Item 0 opens the system ringtone picker, and any other item opens a
        // chooser for audio content; both finish in onActivityResult.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("選擇鈴聲")
                .setItems(new String[]{"鈴聲", "多媒體"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int intItemPosition) {
                        if (0 == intItemPosition) { //鈴聲
                            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                            startActivityForResult(intent, ID_REQUEST_PICK_RINGTONE);
                        } else { //多媒體
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("audio/*");
                            startActivityForResult(Intent.createChooser(intent, "多媒體選擇"), ID_REQUEST_PICK_MULTIMEDIA);
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void save() {
        _alarmModel.setHour(_timePicker.getCurrentHour());
        _alarmModel.setMinute(_timePicker.getCurrentMinute());

        // Index 0 is Sunday through 6 for Saturday, matching display(). The buffer gets one label
        // plus a comma per checked box, only to detect whether any day was chosen. With Monday and
        // Friday checked, the array is {false, true, false, false, false, true, false} and the
        // buffer holds two labels, so the save goes ahead.
        boolean[] arrayBoolRepeatDays = new boolean[7];
        StringBuffer stringBuffer = new StringBuffer();
        for (CheckBox checkbox : _listCheckBox) {
            String strRepeatDay = "";
            if (checkbox.isChecked()) {
                int intId = checkbox.getId();
                switch (intId) {
                    case R.id.checkBoxSun:
                        arrayBoolRepeatDays[0] = true;
                        strRepeatDay = "日";
                        break;
                    case R.id.checkBoxMon:
                        arrayBoolRepeatDays[1] = true;
                        strRepeatDay = "一";
                        break;
                    case R.id.checkBoxTue:
                        arrayBoolRepeatDays[2] = true;
                        strRepeatDay = "二";
                        break;
                    case R.id.checkBoxWed:
                        arrayBoolRepeatDays[3] = true;
                        strRepeatDay = "三";
                        break;
                    case R.id.checkBoxThu:
                        arrayBoolRepeatDays[4] = true;
                        strRepeatDay = "四";
                        break;
                    case R.id.checkBoxFri:
                        arrayBoolRepeatDays[5] = true;
                        strRepeatDay = "五";
                        break;
                    case R.id.checkBoxSat:
                        arrayBoolRepeatDays[6] = true;
                        strRepeatDay = "六";
                        break;
                    default:
                        break;
                }
                stringBuffer.append(strRepeatDay + ",");
            }
        }

        // With no day checked the buffer is empty, so a prompt is shown and the activity stays
        // open with nothing saved.
        if (null == stringBuffer || 0 == stringBuffer.toString().trim().length()) {
            _dialogUtil.ShowMessageDialog(
                    getString(R.string.MessageTitle_Prompt),
                    getString(R.string.Act_ClockTipEdit_Message002),
                    getString(R.string.Okay));
        } else {
            _alarmModel.setRepeating_days(arrayBoolRepeatDays);
            _alarmModel.setName(_txtName.getText().toString());

            // Both branches set the enable and tip flags to true, so saving always leaves the
            // alarm switched on before it is passed to chooseTime.
            if (-1 == _longID) {
                //用來設定最新存檔後的時間和Toggle的狀態；
                _alarmModel.setEnable(true);
                _alarmModel.setTip(true);
                // createAlarm returns the new row ID. It is put on the model before chooseTime so
                // the scheduled alarm carries that ID, and into _longID so a later save updates
                // the row instead of inserting another.
                _longID = _alarmDBManager.createAlarm(_alarmModel);
                _alarmModel.setId(_longID);
                AlarmSetClock.chooseTime(getBaseContext(), _alarmModel);
            } else {
                //用來設定最新存檔後的時間和Toggle的狀態；
                _alarmModel.setEnable(true);
                _alarmModel.setTip(true);
                _alarmDBManager.update(_alarmModel);
                AlarmSetClock.chooseTime(getBaseContext(), _alarmModel);
            }
            setResult(RESULT_OK);
            finish();
        }
    }

    private void delete() {
        // Asks for confirmation first. The negative button has no listener and only closes the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.MessageTitle_Confirm))
                .setMessage(getString(R.string.Act_ClockTipEdit_Message001));

        builder.setNegativeButton(getString(R.string.Cancel), null);
        builder.setPositiveButton(getString(R.string.Commit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int intItemPosition) {
                // From API 21 (Lollipop) the alarm is cancelled with cancelJobSchedulerAlarm, and
                // on older systems with cancelWorkerAlarm. Both take the alarm ID narrowed to int.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    AlarmSetClock.cancelJobSchedulerAlarm(ClockTipEditActivity.this, (int) _alarmModel.getId());
                } else {
                    AlarmSetClock.cancelWorkerAlarm((int) _alarmModel.getId());
                }
                // The row is removed only after the cancel call, and then the activity closes.
                _alarmDBManager.deleteAlarm(_longID);
                finish();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
