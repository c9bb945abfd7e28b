/*
 * Lets the user change the reason on a leave clock record, or delete the record, and then sync
 * that change to the server. onCreate takes the ClockInfo from the "TransmitData" extra and may
 * reload it from the local database. It then checks the radio button whose label matches the
 * record's desc, or fills the free-text field. Save and delete each ask for confirmation, and
 * their listeners write the change locally with uploaded set to false before trying
 * ClockController.uploadClock. UploadClockOperateResultListener handles the upload result and can
 * route to login or company setup. The listeners share _clockInfoLeave, _progressDialog and
 * _strLeaveText, and checkInput must fill _strLeaveText before the edit listener reads it.
 */
package com.prilevik.mondaycheck.mondaycheck;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.prilevik.mondaycheck.mondaycheck.common.OnOperateResultListener;
import com.prilevik.mondaycheck.mondaycheck.common.OperateResult;
import com.prilevik.mondaycheck.mondaycheck.controllers.ClockController;
import com.prilevik.mondaycheck.mondaycheck.controllers.HeadViewController;
import com.prilevik.mondaycheck.mondaycheck.controllers.SetupInfo;
import com.prilevik.mondaycheck.mondaycheck.dao.ClockInfo;
import com.prilevik.mondaycheck.mondaycheck.dao.ClockInfo_Table;
import com.prilevik.mondaycheck.mondaycheck.dao.Company;
import com.prilevik.mondaycheck.mondaycheck.tools.Tools;
import com.prilevik.mondaycheck.mondaycheck.utils.DialogUtil;
import com.prilevik.mondaycheck.mondaycheck.values.Val;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;

public class ActivityClockLeaveEdit extends AppCompatActivity {

    /**
     * Set by whichever confirm listener runs and dismissed through dismissWaiting.
     */
    ProgressDialog _progressDialog;
    /**
     * Created on the first upload and reused for later ones.
     */
    ClockController _clockController;
    DialogUtil _dialogUtil;
    HeadViewController _headViewController;

    /**
     * The record being edited; initProperties can replace it with the database row, or with null
     * when no row matches.
     */
    ClockInfo _clockInfoLeave;
    int _intOperateType;
    /**
     * Filled by checkInput and copied into desc by ClickListenerLeaveEdit.
     */
    String _strLeaveText;

    /**
     * Limit on the trimmed free text: 100 characters passes, 101 is rejected.
     */
    final int OTHER_LEAVE_MAX_CHARS = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // This is a deserialized copy, so changes reach the database only through update() on this
        // object.
        _clockInfoLeave = (ClockInfo)intent.getSerializableExtra("TransmitData");

        setContentView(R.layout.act_clock_leave_edit);

        _headViewController = new HeadViewController(this);
        _headViewController.showHeadText();

        _dialogUtil = new DialogUtil(this);

        // initProperties runs before display because it can swap or null the record. setViews
        // comes before display so the check listener is already attached when display checks a
        // button, which enables or clears the free-text field to match.
        initProperties();
        setViews();
        display();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the header's receiver and its service binding.
        _headViewController.deleteRegisterReceiver();
    }

    /**
     * Both the repeal and save buttons put their own label into the confirmation question, while
     * cancel closes at once with RESULT_CANCELED.
     */
    public void onButtonClick(View view) {
        switch (view.getId()) {
            case R.id.btnRepealLeave:
                String strMessageOption = String.format(getString(R.string.Ask_Do), ((Button) view).getText());
                _dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Prompt),
                        strMessageOption, getString(R.string.Okay), new ClickListenerLeaveDelete(),
                        getString(R.string.Cancel), null);
                break;
            case R.id.btnSave:
                // The confirmation appears only after validation passes, which also guarantees
                // _strLeaveText is set for the edit listener.
                if (checkInput()) {
                    String strMessage = String.format(getString(R.string.Ask_Do), ((Button) view).getText());
                    _dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Prompt),
                            strMessage, getString(R.string.Okay), new ClickListenerLeaveEdit(),
                            getString(R.string.Cancel), null);
                }
                break;
            case R.id.btnCancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    /*
    type判断
        0:删除
        1:修改
    */
    class ClickListenerLeaveDelete implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            _progressDialog = _dialogUtil.ShowProgressDialog("",
                    getString(R.string.Prompt_InTheImplementation), false);
            _intOperateType = 0;

            if (_clockInfoLeave.uploaded) {
                _clockInfoLeave.deleted = true;
                _clockInfoLeave.uploaded = false;
                _clockInfoLeave.update();
            } else {
                // With no positive idSql there is no server copy to delete, so the local row is
                // simply dropped.
                if (0 >= _clockInfoLeave.idSql) {
                    SQLite.delete().from(ClockInfo.class).where(ClockInfo_Table.id.eq(_clockInfoLeave.id)).execute();

                    dismissWaiting();
                    _dialogUtil.ShowToast(getString(R.string.Prompt_ExecutionSucceed));
                    setResult(RESULT_OK);
                    finish();
                    return;
                } else {
                    _clockInfoLeave.deleted = true;
                    _clockInfoLeave.uploaded = false;
                    _clockInfoLeave.update();
                }
            }

            // Offline, the deletion flag stays stored with uploaded false. RESULT_OK is set before
            // the dialog so the caller sees a change once FinishDialogClickListener closes the
            // screen.
            if (!Tools.networkConnected(FlowManager.getContext())) {
                dismissWaiting();
                setResult(RESULT_OK);
                _dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Prompt),
                        getString(R.string.Prompt_NetworkUnreachable002), getString(R.string.Okay),
                        new FinishDialogClickListener(), "", null);
                return;
            }

            if (_clockController == null) {
                _clockController = new ClockController();
            }
            _clockController.uploadClock(FlowManager.getContext(), new UploadClockOperateResultListener(),
                    _clockInfoLeave);
        }
    }

    /*
    type判断
        0:删除
        1:修改
    */
    class ClickListenerLeaveEdit implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            _progressDialog = _dialogUtil.ShowProgressDialog("",
                    getString(R.string.Prompt_InTheImplementation), false);
            _intOperateType = 1;
            _clockInfoLeave.desc = _strLeaveText;
            _clockInfoLeave.uploaded = false;
            _clockInfoLeave.update();

            if (!Tools.networkConnected(FlowManager.getContext())) {
                dismissWaiting();
                setResult(RESULT_OK);
                String strMessage = String.format("%s\n%s",
                        getString(R.string.Prompt_ExecutionSucceed),
                        getString(R.string.Prompt_NetworkUnreachable002));
                _dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Prompt),
                        strMessage, getString(R.string.Okay),
                        new FinishDialogClickListener(), "", null);
                return;
            }

            if (_clockController == null) {
                _clockController = new ClockController();
            }
            _clockController.uploadClock(FlowManager.getContext(), new UploadClockOperateResultListener(),
                    _clockInfoLeave);
        }
    }

    /**
     * Only when idSql is 0 is the record re-read by its local id, replacing the intent copy. If
     * querySingle finds no row the field becomes null, and display then shows the error dialog.
     */
    void initProperties() {
        if (_clockInfoLeave.idSql == 0) {
            _clockInfoLeave = SQLite.select().from(ClockInfo.class).where(ClockInfo_Table.id.eq(_clockInfoLeave.id)).querySingle();
        }
    }

    /**
     * Choosing Other enables and focuses the free-text field. Any other choice disables it and
     * clears its text, so leftover text never carries over.
     */
    void setViews() {
        RadioGroup radioGroupLeave = (RadioGroup) findViewById(R.id.radioGroupLeave);
        radioGroupLeave.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                EditText editTextOther = (EditText) findViewById(R.id.editTextOther);

                if (R.id.radioButtonOther == checkedId) {
                    editTextOther.setEnabled(true);
                    editTextOther.requestFocus();
                } else {
                    editTextOther.setEnabled(false);
                    editTextOther.setText("");
                }
            }
        });
    }

    /**
     * Compares each child's label with desc and checks the first exact match. For example, a desc
     * equal to one button's text checks that button. A desc that matches no label falls through to
     * Other, with desc copied into the text field. The loop casts every child of the group to
     * RadioButton.
     */
    void display() {
        if (null != _clockInfoLeave) {
            RadioGroup radioGroupLeave = (RadioGroup) findViewById(R.id.radioGroupLeave);

            boolean boolOther = true;
            for (int i = 0; i < radioGroupLeave.getChildCount(); i++) {
                RadioButton radioButton = (RadioButton) radioGroupLeave.getChildAt(i);

                if (!radioButton.getText().toString().equals(_clockInfoLeave.desc)) {
                    continue;
                }
                boolOther = false;
                radioButton.setChecked(true);
                break;
            }

            if (boolOther) {
                RadioButton radioButtonOther = (RadioButton) findViewById(R.id.radioButtonOther);
                radioButtonOther.setChecked(true);

                EditText editTextOther = (EditText) findViewById(R.id.editTextOther);
                editTextOther.setText(_clockInfoLeave.desc);
            }
        } else {
            // With no record to edit, the error dialog's OK button closes the screen.
            dismissWaiting();
            String strMessage = String.format("%s\n%s",
                    getString(R.string.Act_ClockLeaveEdit_Message001),
                    getString(R.string.Prompt_MessageEnd));
            _dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Error),
                    strMessage, getString(R.string.Okay),
                    new FinishDialogClickListener(), "", null);
        }
    }

    /**
     * Shows a message and returns false on the first failed rule. For the Other choice it
     * validates the trimmed text, so "  abc  " becomes "abc" with length 3 and passes. Blank text
     * fails, as does text longer than OTHER_LEAVE_MAX_CHARS.
     */
    boolean checkInput() {
        RadioGroup radioGroupLeave = (RadioGroup) findViewById(R.id.radioGroupLeave);
        int intRadioButtonId = radioGroupLeave.getCheckedRadioButtonId();

        // -1 is RadioGroup's value for no checked button.
        if (-1 == intRadioButtonId) {
            _dialogUtil.ShowMessageDialog(getString(R.string.MessageTitle_Prompt),
                    getString(R.string.Act_Main_Message003),
                    getString(R.string.Okay));
            return false;
        }

        RadioButton radioButton = (RadioButton) findViewById(intRadioButtonId);
        if (null == radioButton) {
            _dialogUtil.ShowMessageDialog(getString(R.string.MessageTitle_Prompt),
                    getString(R.string.Act_Main_Message003),
                    getString(R.string.Okay));
            return false;
        }
        // For preset choices the stored reason is the button label itself.
        _strLeaveText = radioButton.getText().toString();

        if (R.id.radioButtonOther == radioButton.getId()) {
            EditText editTextOther = (EditText) findViewById(R.id.editTextOther);
            _strLeaveText = editTextOther.getText().toString().trim();

            if (_strLeaveText.length() == 0) {
                _dialogUtil.ShowMessageDialog(getString(R.string.MessageTitle_Prompt),
                        getString(R.string.Act_Main_Message020),
                        getString(R.string.Okay));
                return false;
            }

            if (OTHER_LEAVE_MAX_CHARS < _strLeaveText.length()) {
                _dialogUtil.ShowMessageDialog(getString(R.string.MessageTitle_Prompt),
                        String.format(getString(R.string.Act_Main_Message021),
                                String.valueOf(OTHER_LEAVE_MAX_CHARS)),
                        getString(R.string.Okay));
                return false;
            }
        }

        return true;
    }

    /**
     * Dismissal only happens when _dialogUtil exists; otherwise a DialogUtil is created on the
     * application context.
     */
    void dismissWaiting() {
        if (_dialogUtil != null) {
            _dialogUtil.DismissProgressDialog(_progressDialog);
        } else {
            _dialogUtil = new DialogUtil(FlowManager.getContext());
        }
    }

    /**
     * Handles the upload result for both delete and edit. Code 1 finishes with RESULT_OK. Code 3
     * leads to login again. Code 4 leads to company setup. Any other code shows the message and
     * then closes the screen, with RESULT_OK as the change is already saved locally.
     */
    class UploadClockOperateResultListener implements OnOperateResultListener {
        @Override
        public void onResult(OperateResult operateResult) {
            // The progress dialog is closed first so the result dialogs are not hidden behind it.
            dismissWaiting();
            switch (operateResult.getCode()) {
                case OperateResult.CODE_SUCCESS:
                    _dialogUtil.ShowToast(getString(R.string.Prompt_ExecutionSucceed));
                    setResult(RESULT_OK);
                    finish();
                    break;
                case OperateResult.CODE_LOGIN_FAIL:
                    _dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Warning),
                            String.format("%s\n%s", getString(R.string.LoginFailed),
                                    operateResult.getMessage()),
                            getString(R.string.Okay),
                            new ReloginDialogClickListener(), "", null);
                    break;
                case OperateResult.CODE_DEVICE_UNREGISTERED:
                    _dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Prompt),
                            operateResult.getMessage(),
                            getString(R.string.Okay),
                            new RegisterDialogClickListener(), "", null);
                    break;
                default:
                    setResult(RESULT_OK);
                    _dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Prompt),
                            operateResult.getMessage(),
                            getString(R.string.Okay),
                            new FinishDialogClickListener(), "", null);
                    break;
            }
        }
    }

    /**
     * Opens Setting1Activity for signing in again and closes this screen.
     */
    private class ReloginDialogClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intentRelogin = new Intent(ActivityClockLeaveEdit.this, Setting1Activity.class);
            startActivity(intentRelogin);
            ActivityClockLeaveEdit.this.finish();
        }
    }

    /**
     * Builds a SetupInfo from the configured server URL and the stored company's code, using an
     * empty string when no Company row exists. It passes this to ActivityCompanyCloud under the
     * same "TransmitData" key and closes this screen.
     */
    private class RegisterDialogClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Company company = SQLite.select().from(Company.class).querySingle();

            SetupInfo setupInfo = new SetupInfo();
            setupInfo.setServerUrl(Val.getServerURL(FlowManager.getContext()));
            setupInfo.setCompanyCode(null == company ? "" : company.code);
            Intent intentCompanyStep1 = new Intent(ActivityClockLeaveEdit.this, ActivityCompanyCloud.class);
            intentCompanyStep1.putExtra("TransmitData", setupInfo);
            startActivity(intentCompanyStep1);
            ActivityClockLeaveEdit.this.finish();
        }
    }

    /**
     * Only closes the screen; callers that want RESULT_OK set it before showing the dialog.
     */
    class FinishDialogClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    }
}
