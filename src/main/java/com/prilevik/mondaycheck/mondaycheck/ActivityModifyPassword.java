/*
 * Lets the user change the password of the locally stored account. onCreate loads the single
 * stored Company and User rows into read fields, and shows an error dialog that leaves the screen
 * when either row is missing. The OK button validates the form with checkInput, checks the
 * network, shows a progress dialog and hands the stored passwords to
 * UserController.modifyPassword. ModifyPasswordOperateResultListener then closes the progress
 * dialog and maps the result code to a dialog whose OK button leaves the screen, opens
 * Setting1Activity to log in again, or opens ActivityCompanyCloud to register the device.
 */
package com.prilevik.mondaycheck.mondaycheck;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.prilevik.mondaycheck.mondaycheck.common.OnOperateResultListener;
import com.prilevik.mondaycheck.mondaycheck.common.OperateResult;
import com.prilevik.mondaycheck.mondaycheck.controllers.HeadViewController;
import com.prilevik.mondaycheck.mondaycheck.controllers.SetupInfo;
import com.prilevik.mondaycheck.mondaycheck.controllers.UserController;
import com.prilevik.mondaycheck.mondaycheck.dao.Company;
import com.prilevik.mondaycheck.mondaycheck.dao.User;
import com.prilevik.mondaycheck.mondaycheck.tools.Tools;
import com.prilevik.mondaycheck.mondaycheck.utils.DialogUtil;
import com.prilevik.mondaycheck.mondaycheck.values.Val;
import com.raizlabs.android.dbflow.sql.language.SQLite;

public class ActivityModifyPassword extends AppCompatActivity {
    /* Controls */
    DialogUtil _dialogUtil;
    /**
     * Holds the dialog shown while the request runs, so dismissWaiting can close it on the next
     * click or when the result arrives.
     */
    ProgressDialog _progressDialog;
    /**
     * Its registered receiver is released in onDestroy.
     */
    HeadViewController _headViewController;

    /* Database objects */
    Company _company;
    /**
     * Like the company above, this is read once in initProperties as the first row of its table
     * and may be null.
     */
    User _user;

    /* Data */
    String _strOldPassword;
    /**
     * This field and the one above are set only by checkInput after every check passes, and they
     * are the values sent to the server.
     */
    String _strNewPassword;

    /**
     * Method at creating
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.act_modify_password);
        // Must run before display, which reads _company, _user and _dialogUtil from it.
        this.initProperties();
        this.setViews();
        this.display();
    }

    /**
     * Method at destroying
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (_headViewController != null) {
            // Guarded because onDestroy can run without initProperties having created the
            // controller.
            _headViewController.deleteRegisterReceiver();
        }
    }

    /**
     * Method at button clicking
     */
    public void onButtonClick(View view) {
        // Closes any leftover progress dialog before acting, and creates _dialogUtil if it does
        // not exist yet.
        this.dismissWaiting();
        switch (view.getId()) {
            case R.id.btnOK:
                if (!this.checkInput()) {
                    return;
                }
                // The network is checked only after the input passes, so the user fixes the form
                // first.
                if (!Tools.networkConnected(this)) {
                    _dialogUtil.ShowMessageDialog(this.getString(R.string.MessageTitle_Warning),
                            this.getString(R.string.Prompt_NetworkUnreachable001),
                            this.getString(R.string.Okay));
                    return;
                }
                // Kept in _progressDialog so the result listener can dismiss it.
                _progressDialog = _dialogUtil.ShowProgressDialog("", this.getString(R.string.Prompt_InTheImplementation), false);
                UserController userController = new UserController();
                // The answer arrives through ModifyPasswordOperateResultListener; the passwords
                // sent are the trimmed ones that checkInput stored.
                userController.modifyPassword(this, new ModifyPasswordOperateResultListener(), _strOldPassword, _strNewPassword);
                break;
            case R.id.btnCancel:
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Initialize properties method
     */
    void initProperties() {
        // querySingle gives one row or null; a null company or user is reported by display.
        _company = SQLite.select().from(Company.class).querySingle();
        _user = SQLite.select().from(User.class).querySingle();
        _dialogUtil = new DialogUtil(this);
        _headViewController = new HeadViewController(this);
    }

    /**
     * Set views initialize method
     */
    void setViews() {

    }

    /**
     * Display information method
     */
    void display() {
        if (_headViewController != null) {
            _headViewController.showHeadText();
        }
        // Because the user check is nested in the else branch, a missing company shows only the
        // company error and no fields are filled.
        if (_company == null) {
            _dialogUtil.ShowConfirmDialog(this.getString(R.string.MessageTitle_Error),
                    String.format("%s\n%s", this.getString(R.string.Prompt_Message007), this.getString(R.string.Prompt_MessageEnd)),
                    this.getString(R.string.Okay), new FinishDialogClickListener(), "", null);
        } else {
            EditText edtCompanyName = (EditText) this.findViewById(R.id.edtCompanyName);
            edtCompanyName.setText(_company.name);
            EditText edtCompanyCode = (EditText) this.findViewById(R.id.edtCompanyCode);
            edtCompanyCode.setText(_company.code);
            if (_user == null) {
                _dialogUtil.ShowConfirmDialog(this.getString(R.string.MessageTitle_Error),
                        String.format("%s\n%s", this.getString(R.string.Prompt_Message008), this.getString(R.string.Prompt_MessageEnd)),
                        this.getString(R.string.Okay), new FinishDialogClickListener(), "", null);
            } else {
                EditText edtUserName = (EditText) this.findViewById(R.id.edtUserName);
                edtUserName.setText(_user.name);
                EditText edtUserEMail = (EditText) this.findViewById(R.id.edtUserEMail);
                edtUserEMail.setText(_user.account);
            }
        }
    }

    /**
     * Check input method
     */
    boolean checkInput() {
        // Stays false on every early return, so only a form that passes all checks yields true.
        boolean result = false;
        if (_dialogUtil == null) {
            _dialogUtil = new DialogUtil(this);
        }
        String strMessage;
        EditText edtOldPassword = (EditText) this.findViewById(R.id.edtOldPassword);
        // Trimmed, so a password of only spaces counts as empty, and all later comparisons use the
        // trimmed text.
        String strOldPassword = edtOldPassword.getText().toString().trim();
        if (strOldPassword.length() == 0) {
            strMessage = String.format(this.getString(R.string.Prompt_Message001), this.getString(R.string.OldPassword));
            _dialogUtil.ShowMessageDialog(this.getString(R.string.MessageTitle_Prompt), strMessage, this.getString(R.string.Okay));
            edtOldPassword.requestFocus();
            return result;
        }
        EditText edtNewPassword = (EditText) this.findViewById(R.id.edtNewPassword);
        String strNewPassword = edtNewPassword.getText().toString().trim();
        if (strNewPassword.length() == 0) {
            strMessage = String.format(this.getString(R.string.Prompt_Message001), this.getString(R.string.NewPassword));
            _dialogUtil.ShowMessageDialog(this.getString(R.string.MessageTitle_Prompt), strMessage, this.getString(R.string.Okay));
            edtNewPassword.requestFocus();
            return result;
        }
        EditText edtNewPasswordConfirm = (EditText) this.findViewById(R.id.edtNewPasswordConfirm);
        String strNewPasswordConfirm = edtNewPasswordConfirm.getText().toString().trim();
        if (strNewPasswordConfirm.length() == 0) {
            strMessage = String.format(this.getString(R.string.Prompt_Message001), this.getString(R.string.NewPasswordConfirm));
            _dialogUtil.ShowMessageDialog(this.getString(R.string.MessageTitle_Prompt), strMessage, this.getString(R.string.Okay));
            edtNewPasswordConfirm.requestFocus();
            return result;
        }
        // For example, new "abc1" with confirm "abc2" shows the mismatch message and focuses the
        // confirm field.
        if (!strNewPassword.equals(strNewPasswordConfirm)) {
            strMessage = String.format(this.getString(R.string.Prompt_Message002), this.getString(R.string.NewPassword), this.getString(R.string.NewPasswordConfirm));
            _dialogUtil.ShowMessageDialog(this.getString(R.string.MessageTitle_Prompt), strMessage, this.getString(R.string.Okay));
            edtNewPasswordConfirm.requestFocus();
            return result;
        }
        // At this point confirm equals new, so this rejects a new password equal to the old one,
        // e.g. old "pass1" and new "pass1", and focuses the new field.
        if (strOldPassword.equals(strNewPasswordConfirm)) {
            strMessage = String.format(this.getString(R.string.Prompt_Message003), this.getString(R.string.NewPassword), this.getString(R.string.OldPassword));
            _dialogUtil.ShowMessageDialog(this.getString(R.string.MessageTitle_Prompt), strMessage, this.getString(R.string.Okay));
            edtNewPassword.requestFocus();
            return result;
        }
        _strOldPassword = strOldPassword;
        // Same text as the new password, which the earlier equality check guarantees.
        _strNewPassword = strNewPasswordConfirm;
        result = true;
        return result;
    }

    /**
     * Dismiss waiting method
     */
    void dismissWaiting() {
        if (_dialogUtil != null) {
            // The dialog passed is null until the first request has been sent.
            _dialogUtil.DismissProgressDialog(_progressDialog);
        } else {
            // This branch only creates the util, so nothing is dismissed when it had not existed.
            _dialogUtil = new DialogUtil(this);
        }
    }

    private class FinishDialogClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Closes the screen through onBackPressed, the same way the back key would.
            ActivityModifyPassword.this.onBackPressed();
        }
    }

    private class ReloginDialogClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int intWhich) {
            // Opens the settings screen so the user can log in again; this screen then closes.
            Intent intent = new Intent(ActivityModifyPassword.this, Setting1Activity.class);
            startActivity(intent);
            ActivityModifyPassword.this.onBackPressed();
        }
    }

    private class RegisterDialogClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int intWhich) {
            // Reads the company again at click time and sends an empty code when no row exists.
            Company company = SQLite.select().from(Company.class).querySingle();
            SetupInfo setupInfo = new SetupInfo();
            setupInfo.setServerUrl(Val.getServerURL(ActivityModifyPassword.this));
            setupInfo.setCompanyCode(company == null ? "" : company.code);
            Intent intent = new Intent(ActivityModifyPassword.this, ActivityCompanyCloud.class);
            // The SetupInfo is handed to ActivityCompanyCloud under the "TransmitData" key, so it
            // must be a type Intent extras accept.
            intent.putExtra("TransmitData", setupInfo);
            startActivity(intent);
            ActivityModifyPassword.this.onBackPressed();
        }
    }

    /**
     * Modify password operation result capture object
     */
    private class ModifyPasswordOperateResultListener implements OnOperateResultListener {
        @Override
        public void onResult(OperateResult operateResult) {
            // Runs first, so the progress dialog is gone before any result dialog appears.
            ActivityModifyPassword.this.dismissWaiting();
            switch (operateResult.getCode()) {
                case OperateResult.CODE_SUCCESS:
                    // The result is set before the dialog, so the caller sees RESULT_OK once the
                    // screen closes.
                    ActivityModifyPassword.this.setResult(RESULT_OK);
                    _dialogUtil.ShowConfirmDialog(ActivityModifyPassword.this.getString(R.string.MessageTitle_Prompt),
                            ActivityModifyPassword.this.getString(R.string.Act_ModifyPassword_Message001),
                            ActivityModifyPassword.this.getString(R.string.Okay), new FinishDialogClickListener(), "", null);
                    break;
                case OperateResult.CODE_LOGIN_FAIL:
                    _dialogUtil.ShowConfirmDialog(ActivityModifyPassword.this.getString(R.string.MessageTitle_Warning),
                            String.format("%s\n%s", ActivityModifyPassword.this.getString(R.string.LoginFailed), operateResult.getMessage()),
                            ActivityModifyPassword.this.getString(R.string.Okay), new ReloginDialogClickListener(), "", null);
                    break;
                case OperateResult.CODE_DEVICE_UNREGISTERED:
                    _dialogUtil.ShowConfirmDialog(ActivityModifyPassword.this.getString(R.string.MessageTitle_Prompt),
                            operateResult.getMessage(),
                            ActivityModifyPassword.this.getString(R.string.Okay), new RegisterDialogClickListener(), "", null);
                    break;
                default:
                    // Any other code shows the server's message, and OK leaves the screen.
                    _dialogUtil.ShowConfirmDialog(ActivityModifyPassword.this.getString(R.string.MessageTitle_Prompt),
                            operateResult.getMessage(),
                            ActivityModifyPassword.this.getString(R.string.Okay), new FinishDialogClickListener(), "", null);
                    break;
            }
        }
    }
}
