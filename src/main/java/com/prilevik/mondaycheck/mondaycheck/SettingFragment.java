/*
 * Runs the settings tab. It shows read-only backend data (the server URL and the first stored
 * company and user rows) and toggles for photo auto-upload, automatic Bluetooth and the work
 * reminder, each saved as a string through AppSharedPreferences. onCreateView creates a
 * DialogUtil, then initProperties loads the reminder value and spinner labels, setUI binds views
 * and listeners, and display fills them in. setUI depends on _listReminderWork from initProperties
 * to build the spinner adapter. Each toggle button keeps its on/off state as a Boolean view tag,
 * written in display and flipped in FunctionClickListener. Reminder changes, a successful password
 * change and the release confirmation are passed on to the hosting MainActivity.
 */
package com.prilevik.mondaycheck.mondaycheck;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.prilevik.mondaycheck.mondaycheck.common.AppManager;
import com.prilevik.mondaycheck.mondaycheck.common.AppSharedPreferences;
import com.prilevik.mondaycheck.mondaycheck.dao.Company;
import com.prilevik.mondaycheck.mondaycheck.dao.User;
import com.prilevik.mondaycheck.mondaycheck.tools.KeyWords;
import com.prilevik.mondaycheck.mondaycheck.tools.Tools;
import com.prilevik.mondaycheck.mondaycheck.utils.DialogUtil;
import com.prilevik.mondaycheck.mondaycheck.values.Val;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.ArrayList;
import java.util.List;

public class SettingFragment extends Fragment {
    DialogUtil _dialogUtil;

    //後台資料 - 伺服器
    EditText _edtServer;

    //後台資料 - 公司資料
    EditText _edtCompanyName;
    EditText _edtCompanyCode;

    //後台資料 - 使用者
    EditText _edtUserName;
    EditText _edtAccount;
    EditText _edtUserEMail;

    //應用程式相關設定
    Button _btnAutoUploadPhoto;
    Button _btnAutoOpenBluetooth;

    Button _btnReminderWork;
    Spinner _spinnerReminderWork;
    /**
     * The stored reminder as a minute string that is a multiple of 5 from 0 to 60, or "9999" when
     * the reminder is off; display, the toggle and the spinner listener all read and write it.
     */
    String _strReminderWork;
    /**
     * Thirteen labels for 0, 5, …, 60 minutes, so spinner position p stands for p * 5 minutes.
     */
    List<String> _listReminderWork;    //0 分鐘 -> 60 分鐘

    Button _btnReleased;  //離線/正式
    Button _btnModifyPassword;    //修改密碼

    //應用程式版本
    TextView _lblVersion;

    //為防止在設定（上下班提醒）的時候，一開機就在跳設定（上下班提醒）
    boolean _boolInitial;

    /**
     * Request code that onActivityResult matches to recognise a return from the password screen.
     */
    final int ID_REQUEST_MODIFY_PASSWORD = 5101;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.tab_setting, container, false);

        _dialogUtil = new DialogUtil(getContext());

        initProperties();
        setUI(view);

        display();

        return view;
    }

    @Override
    public void onActivityResult(int intRequest, int intResult, Intent intentResult) {
        super.onActivityResult(intRequest, intResult, intentResult);

        // Only a RESULT_OK from the password screen triggers MainActivity.registerUser; the cast
        // requires the host activity to be a MainActivity.
        if (Activity.RESULT_OK == intResult) {
            switch (intRequest) {
                case ID_REQUEST_MODIFY_PASSWORD:
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.registerUser();
                    break;
            }
        }
    }

    void initProperties() {
        // Must run before setUI, because the spinner adapter is built from _listReminderWork.
        _strReminderWork = AppSharedPreferences.getValue(getContext(), AppSharedPreferences.Type.REMINDER_TO_WORK);
        _listReminderWork = getListReminderWork();
    }

    void setUI(View viewContent) {
        _edtServer = (EditText) viewContent.findViewById(R.id.edtServer);
        _edtCompanyName = (EditText) viewContent.findViewById(R.id.edtCompanyName);
        _edtCompanyCode = (EditText) viewContent.findViewById(R.id.edtCompanyCode);

        _edtUserName = (EditText) viewContent.findViewById(R.id.edtUserName);
        _edtAccount = (EditText) viewContent.findViewById(R.id.edtAccount);
        _edtUserEMail = (EditText) viewContent.findViewById(R.id.edtUserEMail);

        FunctionClickListener functionClickListener = new FunctionClickListener();

        _btnAutoUploadPhoto = (Button) viewContent.findViewById(R.id.btnAutoUploadPhoto);
        _btnAutoUploadPhoto.setOnClickListener(functionClickListener);

        //藍牙
        _btnAutoOpenBluetooth = (Button) viewContent.findViewById(R.id.btnAutoOpenBluetooth);
        _btnAutoOpenBluetooth.setOnClickListener(functionClickListener);

        _btnReminderWork = (Button) viewContent.findViewById(R.id.btnReminderWork);
        _btnReminderWork.setOnClickListener(functionClickListener);

        _spinnerReminderWork = (Spinner) viewContent.findViewById(R.id.spinnerReminderWork);
        _spinnerReminderWork.setOnItemSelectedListener(new ReminderWorkItemSelectedListener());

        // The adapter shows _listReminderWork in order, which keeps position × 5 equal to the
        // stored minute value.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, _listReminderWork);

        // Specify the layout to use when the list of choices appears
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        _spinnerReminderWork.setAdapter(arrayAdapter);

        _btnReleased = (Button) viewContent.findViewById(R.id.btnReleased);
        _btnReleased.setOnClickListener(functionClickListener);

        _btnModifyPassword = (Button) viewContent.findViewById(R.id.btnModifyPassword);
        _btnModifyPassword.setOnClickListener(functionClickListener);

        _lblVersion = (TextView) viewContent.findViewById(R.id.lblVersion);

        Button buttonTest = (Button)viewContent.findViewById(R.id.buttonTest);
        buttonTest.setOnClickListener(new TestGpsClickListener());
    }

    void display() {
        // Only the first Company row and, below, the first User row are read; when none exists the
        // fields are cleared to empty text.
        Company company = SQLite.select().from(Company.class).querySingle();

        _edtServer.setText(Val.getServerURL(getContext()));

        if (company != null) {
            _edtCompanyName.setText(company.name);
            _edtCompanyCode.setText(company.code);
        }
        else {
            _edtCompanyName.setText("");
            _edtCompanyCode.setText("");
        }

        User user = SQLite.select().from(User.class).querySingle();
        if (user != null) {
            _edtUserName.setText(user.name);
            _edtAccount.setText(user.account);
            // Both the account field and the e-mail field show user.account.
            _edtUserEMail.setText(user.account);
        }
        else {
            _edtUserName.setText("");
            _edtAccount.setText("");
            _edtUserEMail.setText("");
        }

        boolean boolOn;
        // Only a stored value of exactly "1" counts as on; "0" or any other value leaves the
        // switch off.
        boolOn = AppSharedPreferences.getValue(getContext(), AppSharedPreferences.Type.AUTO_UPLOAD_PHOTO).matches("1");
        _btnAutoUploadPhoto.setTag(boolOn);

        if (boolOn) {
            // Only the on state changes the background here; when off, the button keeps the
            // background it was inflated with.
            _btnAutoUploadPhoto.setBackgroundResource(R.drawable.bnt_switch01a);
        }

        //此設定表示一開機可以開啟藍牙
        boolOn = AppSharedPreferences.getValue(getContext(), AppSharedPreferences.Type.AUTO_OPEN_BLUETOOTH).matches("1");
        _btnAutoOpenBluetooth.setTag(boolOn);
        if (boolOn) {
            _btnAutoOpenBluetooth.setBackgroundResource(R.drawable.bnt_switch01a);
        }

        //9999 是不提醒
        if (!_strReminderWork.matches("9999")) {
            boolOn = true;
        }
        else {
            boolOn = false;
        }

        _btnReminderWork.setTag(boolOn);
        if (boolOn) {
            _btnReminderWork.setBackgroundResource(R.drawable.bnt_switch01a);
        }

        // The spinner is enabled only while the reminder is on, so minutes can't be picked for a
        // disabled reminder.
        _spinnerReminderWork.setEnabled(boolOn);
        if (boolOn) {
            //為防止在設定（上下班提醒）的時候，一開機就在跳設定（上下班提醒）
            _boolInitial = true;
            // Dividing the stored minutes by 5 gives the spinner position; for example "15" gives
            // 15 / 5 = 3, the fourth label (15 minutes).
            _spinnerReminderWork.setSelection(Integer.parseInt(_strReminderWork) / 5);
        }

        _lblVersion.setText(getString(R.string.Version) + AppManager.getAppVersion(getContext()));

        if (company != null) {
            // A company whose code is the free-trial code sees the release button but not password
            // change; any other company sees password change only, and with no company both are
            // hidden.
            if (company.code.matches("prileVikFreeTrial")) {
                _btnModifyPassword.setVisibility(View.GONE);
            }
            else {
                _btnReleased.setVisibility(View.GONE);
            }
        }
        else {
            _btnReleased.setVisibility(View.GONE);
            _btnModifyPassword.setVisibility(View.GONE);
        }
    }

         //////////////////////////
        //  設定擴充的 Function  //
       //////////////////////////

    List<String> getListReminderWork() {
        List<String> listTimes = new ArrayList<String>();

        for (int i = 0; i < 61; i += 5) {
            // Each label fills the minute count into the Frg_Setting_Message001 format; the loop
            // over i = 0, 5, …, 60 adds 13 entries.
            listTimes.add(String.format(getString(R.string.Frg_Setting_Message001), i));
        }

        return listTimes;
    }

    public class FunctionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnAutoUploadPhoto:
                {
                    // The Boolean tag written in display is flipped and stored back, then saved as
                    // "1" or "0" before the background is updated.
                    boolean boolOn = (boolean) _btnAutoUploadPhoto.getTag();
                    boolOn = !boolOn;
                    _btnAutoUploadPhoto.setTag(boolOn);

                    AppSharedPreferences.setValue(getContext(), AppSharedPreferences.Type.AUTO_UPLOAD_PHOTO, boolOn ? "1" : "0");

                    if (boolOn) {
                        _btnAutoUploadPhoto.setBackgroundResource(R.drawable.bnt_switch01a);
                    }
                    else {
                        _btnAutoUploadPhoto.setBackgroundResource(R.drawable.bnt_switch01b);
                    }
                }
                    break;
                case R.id.btnAutoOpenBluetooth:
                {
                    boolean boolOn = (boolean) _btnAutoOpenBluetooth.getTag();
                    boolOn = !boolOn;
                    _btnAutoOpenBluetooth.setTag(boolOn);

                    AppSharedPreferences.setValue(getContext(), AppSharedPreferences.Type.AUTO_OPEN_BLUETOOTH, boolOn ? "1" : "0");

                    if (boolOn) {
                        _btnAutoOpenBluetooth.setBackgroundResource(R.drawable.bnt_switch01a);

                        //依裝置的 Beacon 支援狀態決定是否開啟藍牙，並記住原本的藍牙狀態
                        if (KeyWords.MODE_BLUETOOTH_9 == Tools.getBeaconSupport(getContext())) {
                            AppSharedPreferences.setValue(getContext(), AppSharedPreferences.Type.DEVICE_BLUETOOTH_STATE, BluetoothAdapter.getDefaultAdapter().isEnabled() ? "1" : "0");
                            BluetoothAdapter.getDefaultAdapter().enable();
                        }
                    }
                    else {
                        _btnAutoOpenBluetooth.setBackgroundResource(R.drawable.bnt_switch01b);

                        //原本藍牙是關閉的才關閉藍牙
                        if (AppSharedPreferences.getValue(getContext(), AppSharedPreferences.Type.DEVICE_BLUETOOTH_STATE).equals("0")) {
                            BluetoothAdapter.getDefaultAdapter().disable();
                        }
                    }
                }
                    break;
                case R.id.btnReminderWork:
                {
                    boolean boolOn = (boolean) _btnReminderWork.getTag();
                    boolOn = !boolOn;
                    _btnReminderWork.setTag(boolOn);

                    // Turning the reminder on stores the spinner's current position times five,
                    // for example position 2 gives "10"; turning it off stores "9999".
                    _strReminderWork = boolOn ? String.format("%d", _spinnerReminderWork.getSelectedItemPosition() * 5) : "9999";
                    AppSharedPreferences.setValue(getContext(), AppSharedPreferences.Type.REMINDER_TO_WORK, _strReminderWork);

                    if (boolOn) {
                        _btnReminderWork.setBackgroundResource(R.drawable.bnt_switch01a);
                    }
                    else {
                        _btnReminderWork.setBackgroundResource(R.drawable.bnt_switch01b);
                    }

                    _spinnerReminderWork.setEnabled(boolOn);

                    // The host is fetched as MainActivity and checked for null before
                    // checkReminderWorkAlarm is called, so it can act on the new REMINDER_TO_WORK
                    // value.
                    MainActivity mainActivity = (MainActivity) getContext();
                    if (mainActivity != null) {
                        mainActivity.checkReminderWorkAlarm();
                    }
                }
                    break;
                case R.id.btnReleased:
                    // Confirming runs _clickListenerRelogin, which calls MainActivity.reload; the
                    // cancel button has no listener.
                    _dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Prompt), "是否開始使用正式版？", "確認", _clickListenerRelogin, "取消", null);
                    break;
                case R.id.btnModifyPassword:
                    Intent intentModify = new Intent(getContext(), ActivityModifyPassword.class);
                    // Started for a result so that onActivityResult can react when the password
                    // screen returns RESULT_OK.
                    startActivityForResult(intentModify, ID_REQUEST_MODIFY_PASSWORD);
                    break;
            }
        }
    }

    /**
     * Handles the confirm button of the release dialog by asking the host MainActivity to reload;
     * the cast requires the host to be a MainActivity.
     */
    DialogInterface.OnClickListener _clickListenerRelogin = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            //從 Fragment 取得 MainActivity 進而使用 reload
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.reload();
        }
    };

    private class ReminderWorkItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterViewParent, View view, int intPosition, long longId) {
            //初始化時設定的選取不處理
            if (_boolInitial) {
                _boolInitial = false;
            }
            else {
                // While the reminder is off ("9999"), a new choice is not saved; turning the
                // toggle on later reads the spinner position at that moment.
                if (!_strReminderWork.matches("9999")) {
                    _strReminderWork = String.format("%d", _spinnerReminderWork.getSelectedItemPosition() * 5);
                    AppSharedPreferences.setValue(getContext(), AppSharedPreferences.Type.REMINDER_TO_WORK, _strReminderWork);

                    MainActivity mainActivity = (MainActivity) getContext();
                    if (mainActivity != null) {
                        mainActivity.checkReminderWorkAlarm();
                    }
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterViewParent) {
        }
    }

    //在這裡設定測試的Class
    public class TestGpsClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view) {
            // Opens ActivityTestGPS from the buttonTest button wired up in setUI.
            Intent intent = new Intent(getContext(), ActivityTestGPS.class  );
            startActivity(intent);
        }
    }
}
