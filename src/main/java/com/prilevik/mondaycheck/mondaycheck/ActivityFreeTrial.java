/*
 * Collects a name, an e-mail and a password typed twice for a free-trial account request and
 * submits it through UserController. Apply first runs checkInput, which stops at the first empty
 * or mismatched field with a prompt dialog. It then shows a progress dialog and sends the trimmed
 * values, with ApplyFreeTrialOperateResultListener as the callback. That listener closes the
 * progress dialog and branches on the result code: 1 opens WelcomeActivity, 3 leads to
 * Setting1Activity and 4 to ActivityCompanyCloud with the stored company code; any other code
 * closes the screen once the user confirms. Cancel returns to Setting0Activity.
 */
package com.prilevik.mondaycheck.mondaycheck;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.prilevik.mondaycheck.mondaycheck.common.OnOperateResultListener;
import com.prilevik.mondaycheck.mondaycheck.common.OperateResult;
import com.prilevik.mondaycheck.mondaycheck.controllers.SetupInfo;
import com.prilevik.mondaycheck.mondaycheck.controllers.UserController;
import com.prilevik.mondaycheck.mondaycheck.dao.Company;
import com.prilevik.mondaycheck.mondaycheck.utils.DialogUtil;
import com.prilevik.mondaycheck.mondaycheck.values.Val;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;

public class ActivityFreeTrial extends Activity{
    // 訊息對話框元件
    DialogUtil _dialogUtil;

    // 進度對話框
    ProgressDialog _progressDialog;

    // 申請試用帳號結果監聽
    ApplyFreeTrialOperateResultListener _applyFreeTrialOperateResultListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_free_trial);

        TextView textCompany = (TextView) findViewById(R.id.textCompany);
        // The company label shows the app name taken from resources.
        textCompany.setText(getString(R.string.AppName));

        // 初始化畫面屬性
        initProperties();

        // 初始畫面
        setViews();
    }

    /**
     * 初始化屬性
     */
    void initProperties() {
        // 訊息對話框元件
        _dialogUtil = new DialogUtil(this);
    }

    /**
     * 初始畫面
     */
    void setViews() {
        // 申請按鈕
        Button btnApply = (Button) this.findViewById(R.id.btnApply);
        btnApply.setOnClickListener(new ApplyClickListener());

        // 取消按鈕
        Button btnCancel = (Button) this.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new CancelClickListener());
    }

    /**
     *隱藏進度訊息框
     */
    void dismissWaiting(){
        // Dismisses the dialog created in ApplyClickListener through DialogUtil; when no
        // DialogUtil exists, a new one is built on the FlowManager context instead.
        if(_dialogUtil != null){
            _dialogUtil.DismissProgressDialog(_progressDialog);
        }
        else{
            _dialogUtil = new DialogUtil(FlowManager.getContext());
        }
    }

    /**
     * 檢查輸入
     * @return 輸入是否正確
     */
    boolean checkInput() {
        // Stays false on every early return; only passing all five checks sets it true.
        boolean boolReturn = false;

        // 檢查姓名
        EditText txtName = (EditText) this.findViewById(R.id.txtName);
        // Trimmed, so input of only spaces counts as empty.
        String strName = txtName.getText().toString().trim();
        if (strName.length() == 0) {
            _dialogUtil.ShowMessageDialog(this.getString(R.string.MessageTitle_Prompt),
                    "「姓名」尚未輸入！請先輸入。");
            txtName.requestFocus();
            return boolReturn;
        }

        // 檢查E-mail
        EditText txtEMail = (EditText) this.findViewById(R.id.txtEMail);
        String strEMail = txtEMail.getText().toString().trim();
        if (strEMail.length() == 0) {
            _dialogUtil.ShowMessageDialog(this.getString(R.string.MessageTitle_Prompt),
                    "「E-Mail」尚未輸入！請先輸入。");
            txtEMail.requestFocus();
            return boolReturn;
        }

        // 檢查密碼
        EditText txtPassword = (EditText) this.findViewById(R.id.txtPassword);
        // Passwords are trimmed too, so leading or trailing spaces are dropped both here and in
        // the value sent on apply.
        String strPassword = txtPassword.getText().toString().trim();
        if (strPassword.length() == 0) {
            _dialogUtil.ShowMessageDialog(this.getString(R.string.MessageTitle_Prompt),
                    "「密碼」尚未輸入！請先輸入。");
            txtPassword.requestFocus();
            return boolReturn;
        }

        // 檢查密碼確認
        EditText txtPasswordConfirm = (EditText) this.findViewById(R.id.txtPasswordConfirm);
        String strPasswordConfirm = txtPasswordConfirm.getText().toString().trim();
        if (strPasswordConfirm.length() == 0) {
            _dialogUtil.ShowMessageDialog(this.getString(R.string.MessageTitle_Prompt),
                    "「密碼確認」尚未輸入！請先輸入。");
            txtPasswordConfirm.requestFocus();
            return boolReturn;
        }

        // 密碼與密碼確認
        if (!strPassword.equals(strPasswordConfirm)) {
            _dialogUtil.ShowMessageDialog(this.getString(R.string.MessageTitle_Prompt),
                    "「密碼」與「密碼確認」的輸入不符！請重新輸入。");
            txtPasswordConfirm.requestFocus();
            return boolReturn;
        }
        boolReturn = true;

        return boolReturn;

    }

    /**
     * 申請試用按鈕像監聽
     */
    private class ApplyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // On failure checkInput has already shown its prompt, so nothing else happens.
            if(! checkInput()){
                return;
            }

            // Not cancelable; it stays up until the result listener calls dismissWaiting.
            _progressDialog = _dialogUtil.ShowProgressDialog("", "申請中，請稍候...", false);

            // 密碼
            EditText txtPassword = (EditText) findViewById(R.id.txtPassword);
            // Fields are read again with the same trimming checkInput used, so the values sent
            // equal the ones validated.
            String strPassword = txtPassword.getText().toString().trim();

            // 申請EMail
            EditText txtEmail = (EditText) findViewById(R.id.txtEMail);
            String strEmail = txtEmail.getText().toString().trim();

            // 申請名字
            EditText txtName = (EditText) findViewById(R.id.txtName);
            String strName = txtName.getText().toString().trim();

            // 設定結果監聽
            if(_applyFreeTrialOperateResultListener == null){
                _applyFreeTrialOperateResultListener = new ApplyFreeTrialOperateResultListener();
            }

            // 開始執行申請
            UserController userController = new UserController();
            // The e-mail is passed in both the first and the last position, with the password and
            // the name between them.
            userController.applyFreeTrial(FlowManager.getContext(), _applyFreeTrialOperateResultListener,
                    strEmail, strPassword, strName, strEmail);
        }
    }

    /**
     * 取消按鈕
     */
    private class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Returns to Setting0Activity and finishes, so this screen does not stay on the back
            // stack.
            Intent intent = new Intent(ActivityFreeTrial.this, Setting0Activity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     *  申請試用帳號結果監聽
     */
    private class ApplyFreeTrialOperateResultListener implements OnOperateResultListener {
        @Override
        public void onResult(OperateResult operateResult) {
            // Closing the progress dialog before any branch lets every outcome show its own dialog
            // or navigate.
            dismissWaiting();

            // 執行結果
            switch (operateResult.getCode()){
                // Code 1 goes straight to WelcomeActivity with no dialog.
                case 1:
                    // 跳轉到歡迎頁面
                    Intent intent = new Intent().setClass(ActivityFreeTrial.this, WelcomeActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                // 登入失敗，轉到重新登入
                case 3:
                    // Shows the LoginFailed text and the server message on two lines; confirming
                    // opens Setting1Activity.
                    _dialogUtil.ShowConfirmDialog(ActivityFreeTrial.this.getString(R.string.MessageTitle_Warning), String.format("%s\n%s",ActivityFreeTrial.this.getString(R.string.LoginFailed),operateResult.getMessage()), getString(R.string.Okay), new ReloginDialogClickListener(), "", null);
                    break;
                // 轉到公司設定頁面
                case 4:
                    // Confirming runs RegisterDialogClickListener, which opens the company setup
                    // screen.
                    _dialogUtil.ShowConfirmDialog(ActivityFreeTrial.this.getString(R.string.MessageTitle_Prompt), operateResult.getMessage(),
                            ActivityFreeTrial.this.getString(R.string.Okay),
                            new RegisterDialogClickListener(), "",
                            null);
                    break;
                default:
                    // Every other code shows the server message and finishes on confirm.
                    _dialogUtil.ShowConfirmDialog(ActivityFreeTrial.this.getString(R.string.MessageTitle_Prompt), operateResult.getMessage(),
                            ActivityFreeTrial.this.getString(R.string.Okay),
                            new FinishDialogClickListener(), "",
                            null);
                    break;
            }
        }
    }


    /**
     * 訊息對話框確定鈕Click Listener
     */
    private class ReloginDialogClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // 跳轉到登入頁面
            Intent intent = new Intent(FlowManager.getContext(), Setting1Activity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 訊息對話框確定鈕Click Listener
     */
    private class FinishDialogClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    }

    /**
     * 訊息對話框確定鈕Click Listener
     */
    private class RegisterDialogClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // When no Company row is stored, an empty company code is sent.
            Company company = SQLite.select().from(Company.class).querySingle();

            SetupInfo setupInfo = new SetupInfo();
            setupInfo.setServerUrl(Val.getServerURL(FlowManager.getContext()));
            setupInfo.setCompanyCode((company == null ? "" : company.code));

            Intent intent = new Intent(FlowManager.getContext(), ActivityCompanyCloud.class);
            // The SetupInfo travels to ActivityCompanyCloud under the key "TransmitData".
            intent.putExtra("TransmitData", setupInfo);
            startActivity(intent);
            finish();
        }
    }
}
