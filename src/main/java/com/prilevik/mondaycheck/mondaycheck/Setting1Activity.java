/*
 * Shows a login screen that prefills the company name and code from UserController and, when a
 * user is already stored, locks the e-mail field so only the password is typed. Tapping save
 * validates both fields, shows a progress dialog and calls UserController.login.
 * LoginOperateResultListener then dismisses the dialog and routes on the result code. The
 * _boolSteup flag is set once in initProperties from the "PreviousActivity" extra, and it chooses
 * the title text, where cancel goes and which screen follows a successful login. initProperties
 * must run before setViews and display, because both read the fields it sets.
 */
package com.prilevik.mondaycheck.mondaycheck;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.prilevik.mondaycheck.mondaycheck.common.OnOperateResultListener;
import com.prilevik.mondaycheck.mondaycheck.common.OperateResult;
import com.prilevik.mondaycheck.mondaycheck.controllers.SetupInfo;
import com.prilevik.mondaycheck.mondaycheck.controllers.UserController;
import com.prilevik.mondaycheck.mondaycheck.dao.Company;
import com.prilevik.mondaycheck.mondaycheck.dao.User;
import com.prilevik.mondaycheck.mondaycheck.utils.DialogUtil;
import com.prilevik.mondaycheck.mondaycheck.values.Val;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;

public class Setting1Activity extends AppCompatActivity {

    //設定任務
    boolean _boolSteup;

    DialogUtil _dialogUtil;
    /**
     * Set when a login starts and handed to DialogUtil.DismissProgressDialog once the login result
     * arrives.
     */
    ProgressDialog _progressDialog;

    //登入者（使用者）
    User _user;
    //登入的公司
    Company _company;

    EditText _editCompanyName;
    EditText _editCompanyCode;
    EditText _editEMail;
    EditText _editPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setting1);

        TextView textCompany = (TextView) findViewById(R.id.textCompany);
        textCompany.setText(getString(R.string.AppName));

        initProperties();
        setViews();

        display();
    }

    void initProperties() {
        //根據 PreviousActivity 來判斷設定 _boolSteup，用來決定顯示的字串及離開後的去向
        String strPreviousActivity = getIntent().getStringExtra("PreviousActivity");
        if (strPreviousActivity == null) {
            _boolSteup = false;
        }
        else {
            // The extra is tested as a whole-string match against the class's simple name, which
            // has no regex metacharacters, so only an extra of exactly "Setting1Activity" gives
            // true.
            _boolSteup = strPreviousActivity.matches(Setting1Activity.class.getSimpleName());
        }

        _dialogUtil = new DialogUtil(this);

        //取得登入的使用者
        UserController userController = new UserController();

        // Either value may be null: display turns a null company into an error dialog that closes
        // the screen, and a null user leaves the e-mail field editable.
        _company = userController.getCompany();
        _user = userController.getUser();
    }

    void setViews() {
        if (_boolSteup) {
            TextView textViewFunction = (TextView) findViewById(R.id.lblFunctionName);
            textViewFunction.setText(getString(R.string.FirstSetting));
        }
        else {
            TextView textViewFunction = (TextView) findViewById(R.id.lblFunctionName);
            textViewFunction.setText(getString(R.string.LoginAgain));
        }

        _editCompanyName = (EditText) findViewById(R.id.editCompanyName);

        _editCompanyCode = (EditText) findViewById(R.id.editCompanyCode);

        _editEMail = (EditText) findViewById(R.id.editEMail);

        _editPassword = (EditText) findViewById(R.id.editPassword);

        Button btnApply = (Button) findViewById(R.id.btnSave);
        btnApply.setOnClickListener(new SaveClickListener());

        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new CancelClickListener());
    }

    /**
     * Fills the form from the stored company and user and decides where focus starts: the e-mail
     * field for a new user, the password field when the account is already known.
     */
    void display() {
        if (_company == null) {
            String strMessage = getString(R.string.Ctl_Message002) + "\n" + getString(R.string.Prompt_MessageEnd);

            // The dialog's only action is FinishDialogClickListener, so without a stored company
            // the form can't be used and the activity closes.
            _dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Error), strMessage, getString(R.string.Okay), new FinishDialogClickListener(), "", null);
        }
        else {
            _editCompanyName.setText(_company.name);
            _editCompanyCode.setText(_company.code);

            if (_user == null) {
                _editEMail.requestFocus();
            }
            else {
                _editEMail.setText(_user.account);
                // Making the prefilled account non-focusable keeps it from being edited, so a
                // returning user always logs in with the stored account.
                _editEMail.setFocusable(false);

                _editPassword.requestFocus();
            }
        }
    }

    /**
     * Checks e-mail first, then password, and stops at the first empty one, showing a prompt and
     * moving focus there; it returns true only when both trimmed values are non-empty, so an input
     * of "   " counts as empty.
     */
    boolean checkInput() {
        boolean boolCorrect = false;

        String strEMail = _editEMail.getText().toString().trim();
        if (strEMail.length() == 0) {
            String strMessage = String.format(getString(R.string.Prompt_Message001), getString(R.string.EMail));

            _dialogUtil.ShowMessageDialog(getString(R.string.MessageTitle_Prompt), strMessage, getString(R.string.Okay));

            _editEMail.requestFocus();
        }
        else {
            String strPassword = _editPassword.getText().toString().trim();
            if (strPassword.length() == 0) {
                String strMessage = String.format(getString(R.string.Prompt_Message001), getString(R.string.Password));

                _dialogUtil.ShowMessageDialog(getString(R.string.MessageTitle_Prompt), strMessage, getString(R.string.Okay));

                _editPassword.requestFocus();
            }
            else {
                boolCorrect = true;
            }
        }

        return boolCorrect;
    }

    /**
     * When _dialogUtil is null, a new DialogUtil is built from the FlowManager context so the
     * dialog calls that follow in onResult have an instance; the progress dialog is not dismissed
     * on that path.
     */
    void dismissWaiting() {
        //dismissWaiting 在退出時是最後動作，有可能使用到的變數、物件已經不存在
        if (_dialogUtil != null) {
            _dialogUtil.DismissProgressDialog(_progressDialog);
        }
        else {
            _dialogUtil = new DialogUtil(FlowManager.getContext());
        }
    }

    class SaveClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            //checkInput() 會回傳檢查的結果，不通過時會顯示提示訊息並移到該欄位
            if (checkInput()) {
                // Kept in _progressDialog so dismissWaiting can close it when
                // LoginOperateResultListener.onResult runs.
                _progressDialog = _dialogUtil.ShowProgressDialog("", getString(R.string.Prompt_InTheImplementation), false);

                UserController userController = new UserController();

                // Sends the same trimmed values that checkInput accepted; the outcome comes back
                // through LoginOperateResultListener.
                userController.login(FlowManager.getContext(), new LoginOperateResultListener(), _editEMail.getText().toString().trim(), _editPassword.getText().toString().trim());
            }
        }
    }

    class CancelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            //離開時，回到 Setting（設定頁）
            if (_boolSteup) {
                Intent intentSetting = new Intent(Setting1Activity.this, Setting0Activity.class);
                startActivity(intentSetting);
            }
            finish();
        }
    }

    class LoginOperateResultListener implements OnOperateResultListener {

        @Override
        public void onResult(OperateResult operateResult) {
            // Dismissing first keeps the progress dialog from staying over the result dialogs or
            // the next screen.
            dismissWaiting();

            switch (operateResult.getCode()) {
                //登入成功
                case OperateResult.CODE_SUCCESS:
                    // After a successful login, first setting continues to WelcomeActivity and a
                    // re-login goes to MainActivity; either way this screen is finished.
                    if (_boolSteup) {
                        Intent intentWelcome = new Intent(Setting1Activity.this, WelcomeActivity.class);
                        startActivity(intentWelcome);
                    }
                    else {
                        Intent intentMain = new Intent(Setting1Activity.this, MainActivity.class);
                        startActivity(intentMain);
                    }

                    finish();
                    break;
                case OperateResult.CODE_DEVICE_UNREGISTERED:
                    // For an unregistered device, confirming the dialog runs
                    // RegisterDialogClickListener, which opens company registration.
                    _dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Prompt), String.format("%s\n%s", getString(R.string.LoginFailed), operateResult.getMessage()), getString(R.string.Okay), new RegisterDialogClickListener(), "", null);
                    break;
                case OperateResult.CODE_DEVICE_DEACTIVATION:
                // A deactivated device and an expired credential share one path: the failure
                // message is shown and confirming it closes this screen.
                case OperateResult.CODE_CREDENTIAL_EXPIRED:
                    _dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Prompt), String.format("%s\n%s", getString(R.string.LoginFailed), operateResult.getMessage()), getString(R.string.Okay), new FinishDialogClickListener(), "", null);
                    break;
                // Any other code shows a warning and leaves the form open so the user can try
                // again.
                default:
                    _dialogUtil.ShowMessageDialog(getString(R.string.MessageTitle_Warning), getString(R.string.LoginFailed) + "\n" + operateResult.getMessage(), getString(R.string.Okay));
                    break;
            }
        }
    }

    private class FinishDialogClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    }

    private class RegisterDialogClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int intWhich) {
            // Reads the first stored Company row from the local database instead of using
            // _company, and falls back to an empty code when no row exists.
            Company company = SQLite.select().from(Company.class).querySingle();

            SetupInfo setupInfo = new SetupInfo();

            setupInfo.setServerUrl(Val.getServerURL(FlowManager.getContext()));
            setupInfo.setCompanyCode(company == null ? "" : company.code);

            // Hands the server URL and company code to ActivityCompanyCloud and finishes this
            // screen so it is not left under the registration flow.
            Intent intentCompanyRegister = new Intent(FlowManager.getContext(), ActivityCompanyCloud.class);
            intentCompanyRegister.putExtra("TransmitData", setupInfo);
            startActivity(intentCompanyRegister);
            finish();
        }
    }

}
