/*
 * Runs the company-cloud sign-in screen: it collects a server address, company code, e-mail and
 * password, checks them, and then runs three server steps in a chain of callbacks. Pressing OK
 * normalizes the address, saves it through Val and downloads the company data; success fetches
 * upgrade info, which leads either to login or to a forced store upgrade; a successful login opens
 * WelcomeActivity. Each callback first dismisses the progress dialog held in _progressDialog, then
 * may show the next one in the same field. _strServer and _boolHttpsDefaulted carry the address
 * between the OK click and the plain-HTTP retry. _appUpgradeResponse carries the release link to
 * the store-opening code.
 */
package com.prilevik.mondaycheck.mondaycheck;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.prilevik.mondaycheck.mondaycheck.api.models.AppUpgradeResponse;
import com.prilevik.mondaycheck.mondaycheck.common.AppManager;
import com.prilevik.mondaycheck.mondaycheck.common.OnOperateResultListener;
import com.prilevik.mondaycheck.mondaycheck.common.OperateResult;
import com.prilevik.mondaycheck.mondaycheck.controllers.SettingController;
import com.prilevik.mondaycheck.mondaycheck.controllers.SetupInfo;
import com.prilevik.mondaycheck.mondaycheck.controllers.UserController;
import com.prilevik.mondaycheck.mondaycheck.tools.Logger;
import com.prilevik.mondaycheck.mondaycheck.tools.Tools;
import com.prilevik.mondaycheck.mondaycheck.utils.DialogUtil;
import com.prilevik.mondaycheck.mondaycheck.values.Val;
import com.raizlabs.android.dbflow.config.FlowManager;

public class ActivityCompanyCloud extends Activity {

    final String STRING_HTTP_LOWER = "http:";
    final String STRING_HTTPS_LOWER = "https:";

    /**
     * The company-code watcher fills the server field with this value when the typed code equals
     * COMPANY_CODE_KROMAX.
     */
    final String SERVER_URL_KROMAX = "https://hr.customer.example";
    final String COMPANY_CODE_KROMAX = "22470814";

    /**
     * Created in initProperties and used for every prompt, confirm and progress dialog on this
     * screen.
     */
    DialogUtil _dialogUtil;
    /**
     * The progress dialog now showing; each result listener dismisses it through dismissWaiting
     * before it may store a new one here.
     */
    ProgressDialog _progressDialog;

    /**
     * The lowercased address with a scheme, set on each OK click and rewritten to http: by the
     * download retry.
     */
    String _strServer;
    // https was this screen's own guess for an address typed without a scheme
    boolean _boolHttpsDefaulted;
    EditText _edtServer;
    EditText _edtCompanyCode;
    EditText _edtEMail;

    /**
     * Set by the upgrade-info callback so that openGooglePlay can prefer its releaseUrl.
     */
    AppUpgradeResponse _appUpgradeResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_company_cloud);

        TextView textCompany = (TextView) findViewById(R.id.textCompany);
        textCompany.setText(getString(R.string.AppName));

        initProperties();

        setViews();

        display();
    }

    private void initProperties() {
        _dialogUtil = new DialogUtil(this);
    }

    private void setViews() {
        Button btnOK = (Button) findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new OkClickListener());

        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new CancelClickListener());

        _edtServer = (EditText) findViewById(R.id.edtServer);

        _edtCompanyCode = (EditText) findViewById(R.id.edtCompanyCode);
        _edtCompanyCode.addTextChangedListener(new CompanyCodeTextWatcher());

        _edtEMail = (EditText) findViewById(R.id.edtEMail);
    }

    /**
     * Fills the fields from the SetupInfo passed as "TransmitData". The company-code watcher is
     * already attached, so setting the code here also runs afterTextChanged and may replace the
     * server text.
     */
    private void display() {
        Intent intent = getIntent();
        SetupInfo setupInfo = (SetupInfo) intent.getSerializableExtra("TransmitData");
        if (setupInfo != null) {
            _edtServer.setText(setupInfo.getServerUrl());
            _edtCompanyCode.setText(setupInfo.getCompanyCode());

            // Focus goes to the first empty field in the order server, company code, e-mail.
            if (setupInfo.getServerUrl().length() == 0) {
                _edtServer.requestFocus();
            } else if (setupInfo.getCompanyCode().length() == 0) {
                _edtCompanyCode.requestFocus();
            } else {
                _edtEMail.requestFocus();
            }

            // A preset server address is locked so that only the remaining fields can be edited.
            if (setupInfo.getServerUrl().length() > 0) {
                _edtServer.setEnabled(false);
            }
        } else {
            // Without setup data, a default address is filled in and the user starts at the
            // company code.
            _edtServer.setText("https://global.service.example/");
            _edtCompanyCode.requestFocus();
        }

        TextView lblVersion = (TextView) findViewById(R.id.lblVersion);
        // The version label is the Version string followed directly by the app version, with no
        // separator added.
        String message = String.format("%s%s", getString(R.string.Version),
                AppManager.getAppVersion(FlowManager.getContext()));
        lblVersion.setText(message);
    }

    /**
     * Checks server, company code, e-mail and password in that order and stops at the first field
     * that is empty after trimming. It shows a prompt naming that field, moves focus there and
     * returns false. It returns true only when all four fields hold text, so a password of spaces
     * counts as empty.
     */
    private boolean checkInput() {
        boolean blnResult = false;

        EditText edtServer = (EditText) findViewById(R.id.edtServer);
        String strServer = edtServer.getText().toString().trim();
        if (strServer.length() == 0) {
            String strMessage = String.format(getString(R.string.Prompt_Message001),
                    getString(R.string.Server));

            _dialogUtil.ShowMessageDialog(getString(R.string.MessageTitle_Prompt), strMessage,
                    getString(R.string.Okay));

            edtServer.requestFocus();
        } else {
            EditText edtCompanyCode = (EditText) findViewById(R.id.edtCompanyCode);
            String strCompanyCode = edtCompanyCode.getText().toString().trim();
            if (strCompanyCode.length() == 0) {
                String strMessage = String.format(getString(R.string.Prompt_Message001),
                        getString(R.string.CompanyCode));

                _dialogUtil.ShowMessageDialog(getString(R.string.MessageTitle_Prompt),
                        strMessage, getString(R.string.Okay));

                edtCompanyCode.requestFocus();
            } else {
                EditText edtEMail = (EditText) findViewById(R.id.edtEMail);
                String strEMail = edtEMail.getText().toString().trim();
                if (strEMail.length() == 0) {
                    String strMessage = String.format(getString(R.string.Prompt_Message001),
                            getString(R.string.EMail));

                    _dialogUtil.ShowMessageDialog(getString(R.string.MessageTitle_Prompt),
                            strMessage, getString(R.string.Okay));

                    edtEMail.requestFocus();
                } else {
                    EditText edtPassword = (EditText) findViewById(R.id.edtPassword);
                    String strPassword = edtPassword.getText().toString().trim();
                    if (strPassword.length() == 0) {
                        String strMessage = String.format(getString(R.string.Prompt_Message001),
                                getString(R.string.Password));

                        _dialogUtil.ShowMessageDialog(getString(R.string.MessageTitle_Prompt),
                                strMessage, getString(R.string.Okay));

                        edtPassword.requestFocus();
                    } else {
                        blnResult = true;
                    }
                }

            }
        }

        return blnResult;
    }

    private class OkClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Validation runs first, then the network check, so an offline device still gets the
            // prompts for empty fields.
            if (checkInput()) {
                if (!Tools.networkConnected(ActivityCompanyCloud.this)) {
                    _dialogUtil.ShowMessageDialog(getString(R.string.MessageTitle_Warning),
                            getString(R.string.Prompt_NetworkUnreachable001),
                            getString(R.string.Okay));
                } else {
                    /*
                     * 获取服务器地址
                     */
                    EditText edtServer = (EditText) findViewById(R.id.edtServer);
                    // Lowercasing makes the scheme check ignore case, but it also lowercases any
                    // path in the address.
                    _strServer = edtServer.getText().toString().trim().toLowerCase();

                    // Default to HTTPS when no scheme was entered
                    _boolHttpsDefaulted = false;
                    if (!_strServer.startsWith(STRING_HTTP_LOWER)
                            && !_strServer.startsWith(STRING_HTTPS_LOWER)) {
                        _strServer = String.format("%s//%s", STRING_HTTPS_LOWER, _strServer);
                        _boolHttpsDefaulted = true;
                    }

                    // The address is saved before the download starts; the retry path saves the
                    // rewritten address the same way.
                    Val.setServerURL(ActivityCompanyCloud.this, _strServer);

                    // Kept in _progressDialog so that DownloadCompanyOperateResultListener can
                    // dismiss it when the result arrives.
                    _progressDialog = _dialogUtil.ShowProgressDialog("",
                            getString(R.string.Act_CompanyCloud_Message001), false);

                    EditText edtCompanyCode = (EditText) findViewById(R.id.edtCompanyCode);
                    // The company code is trimmed but, unlike the server address, keeps its case.
                    String strCompanyCode = edtCompanyCode.getText().toString().trim();
                    SettingController settingController = new SettingController();

                    settingController.downloadCompany(FlowManager.getContext(),
                            new DownloadCompanyOperateResultListener(), strCompanyCode);
                }

            }
        }

    }

    private class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ActivityCompanyCloud.this, ActivitySetupAutoSearch.class);

            startActivity(intent);
            finish();
        }
    }

    /**
     * First callback in the chain: it handles the company download and either retries, reports the
     * error or moves on to the upgrade check.
     */
    private class DownloadCompanyOperateResultListener implements OnOperateResultListener {
        @Override
        public void onResult(OperateResult result) {
            // Dismissing first matters because every branch below may put a new progress dialog
            // into the same field.
            dismissWaiting();

            switch (result.getCode()) {
                case OperateResult.CODE_FAIL:
                case OperateResult.CODE_NETWORK_ABNORMAL: {
                    // Retry over plain HTTP when the HTTPS attempt failed with this message, only
                    // for an address given without a scheme: a given https is never downgraded
                    if (result.getMessage().contains(getString(R.string.Ctl_Message003))
                            && _boolHttpsDefaulted && _strServer.startsWith(STRING_HTTPS_LOWER)) {
                        _strServer = String.format("%s%s", STRING_HTTP_LOWER,
                                _strServer.replaceFirst("https:", ""));

                        Val.setServerURL(ActivityCompanyCloud.this, _strServer);

                        _progressDialog = _dialogUtil.ShowProgressDialog("",
                                getString(R.string.Act_CompanyCloud_Message001), false);
                        EditText edtCompanyCode = (EditText) findViewById(R.id.edtCompanyCode);
                        SettingController settingController = new SettingController();
                        // The retry re-reads the company code from the field and reports to a new
                        // listener of the same type.
                        settingController.downloadCompany(FlowManager.getContext(),
                                new DownloadCompanyOperateResultListener(), edtCompanyCode
                                .getText().toString().trim());
                    } else {
                        // The warning shows the screen's own message on one line and the server's
                        // message on the next.
                        String message = String.format("%s\n%s",
                                getString(R.string.Act_CompanyCloud_Message002),
                                result.getMessage());
                        _dialogUtil.ShowMessageDialog(getString(R.string.MessageTitle_Warning),
                                message, getString(R.string.Okay));
                    }
                    break;
                }

                // After a successful download, the upgrade check follows before any login.
                case OperateResult.CODE_SUCCESS: {
                    _progressDialog = _dialogUtil.ShowProgressDialog("",
                            getString(R.string.Prompt_InTheImplementation), false);
                    SettingController settingController = new SettingController();
                    settingController.getUpgradeInfo(FlowManager.getContext(),
                            new GetUpgradeInfoOperateResultListener());
                    break;
                }

                default: {
                    String prompt = String.format("%s\n%s",
                            getString(R.string.Act_CompanyCloud_Message002), result.getMessage());
                    _dialogUtil.ShowMessageDialog(getString(R.string.MessageTitle_Warning), prompt,
                            getString(R.string.Okay));
                    break;
                }
            }
        }

    }

    /**
     * Handles the upgrade check. CODE_FAIL still proceeds to login, so a failed check does not
     * block sign-in. On success, a null response or a matching version also leads to login. A
     * different version shows the forced-upgrade dialog and no login. Any other code shows a
     * warning and stops.
     */
    private class GetUpgradeInfoOperateResultListener implements OnOperateResultListener {

        @Override
        public void onResult(OperateResult result) {
            dismissWaiting();

            switch (result.getCode()) {
                case OperateResult.CODE_FAIL: {
                    _progressDialog = _dialogUtil.ShowProgressDialog("",
                            getString(R.string.Prompt_InTheImplementation), false);

                    UserController userController = new UserController();
                    EditText edtEMail = (EditText) findViewById(R.id.edtEMail);
                    EditText edtPassword = (EditText) findViewById(R.id.edtPassword);

                    userController.login(FlowManager.getContext(), new LoginOperateResultListener(), edtEMail.getText().toString().trim(), edtPassword.getText().toString().trim());
                    break;
                }

                case OperateResult.CODE_SUCCESS: {
                    _appUpgradeResponse = (AppUpgradeResponse) result.getObject();

                    if (_appUpgradeResponse != null) {
                        String strAppVersion = AppManager.getAppVersion(ActivityCompanyCloud.this);
                        // The release version is tested with String.matches, using the installed
                        // version from AppManager as the pattern.
                        if (_appUpgradeResponse.releaseVersion.matches(strAppVersion)) {
                            _progressDialog = _dialogUtil.ShowProgressDialog("",
                                    getString(R.string.Prompt_InTheImplementation), false);

                            UserController userController = new UserController();
                            EditText edtEMail = (EditText) findViewById(R.id.edtEMail);
                            EditText edtPassword = (EditText) findViewById(R.id.edtPassword);

                            userController.login(FlowManager.getContext(), new LoginOperateResultListener(), edtEMail.getText().toString().trim(), edtPassword.getText().toString().trim());
                        } else {
                            // A different release version forces an upgrade before login
                            String message = String.format(getString(R.string.Prompt_AppUpgradeFoced), _appUpgradeResponse.releaseVersion);
                            // The confirm dialog has only an Okay button; its listener opens the
                            // store, and no login is started from this branch.
                            _dialogUtil.ShowConfirmDialog(getString(R.string.MessageTitle_Prompt),
                                    message, getString(R.string.Okay),
                                    new UpgradeFocedDialogClickListener(), "", null);
                            break;
                        }
                    } else {
                        _progressDialog = _dialogUtil.ShowProgressDialog("",
                                getString(R.string.Prompt_InTheImplementation), false);

                        UserController userController = new UserController();
                        EditText edtEMail = (EditText) findViewById(R.id.edtEMail);
                        EditText edtPassword = (EditText) findViewById(R.id.edtPassword);

                        userController.login(FlowManager.getContext(), new LoginOperateResultListener(), edtEMail.getText().toString().trim(), edtPassword.getText().toString().trim());
                    }

                    break;
                }

                default: {
                    String message = String.format("%s\n%s",
                            getString(R.string.Act_CompanyCloud_Message002), result.getMessage());
                    _dialogUtil.ShowMessageDialog(getString(R.string.MessageTitle_Warning),
                            message, getString(R.string.Okay));
                    break;
                }
            }
        }

    }

    /**
     * The single button of the forced-upgrade dialog sends the user to the store.
     */
    private class UpgradeFocedDialogClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            openGooglePlay();
        }
    }

    private class UpgradeDialogClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int intButtonWhich) {
            // The negative button continues to login with the typed credentials; any other button
            // opens the store.
            switch (intButtonWhich) {
                case DialogInterface.BUTTON_NEGATIVE: {
                    _progressDialog = _dialogUtil.ShowProgressDialog("",
                            getString(R.string.Prompt_InTheImplementation), false);

                    UserController userController = new UserController();
                    EditText edtEMail = (EditText) findViewById(R.id.edtEMail);
                    EditText edtPassword = (EditText) findViewById(R.id.edtPassword);

                    userController.login(FlowManager.getContext(), new LoginOperateResultListener(),
                            edtEMail.getText().toString().trim(), edtPassword.getText().toString()
                                    .trim());
                    break;
                }

                default: {
                    openGooglePlay();
                    break;
                }
            }
        }

    }

    /**
     * Last callback: success opens WelcomeActivity and finishes this screen so that Back does not
     * return to it.
     */
    private class LoginOperateResultListener implements OnOperateResultListener {
        @Override
        public void onResult(OperateResult result) {
            dismissWaiting();

            switch (result.getCode()) {
                case OperateResult.CODE_SUCCESS: {
                    Intent intent = new Intent(ActivityCompanyCloud.this, WelcomeActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                }

                // An unregistered device produces no dialog here, and the screen stays as it is.
                case OperateResult.CODE_DEVICE_UNREGISTERED: {
                    break;
                }

                case OperateResult.CODE_DEVICE_DEACTIVATION: {
                    // A deactivated device gets its own prompt instead of the server's message.
                    _dialogUtil.ShowMessageDialog(getString(R.string.MessageTitle_Prompt),
                            getString(R.string.Ctl_Message017), getString(R.string.Okay));
                    break;
                }
                default: {
                    _dialogUtil.ShowMessageDialog(getString(R.string.MessageTitle_Warning),
                            result.getMessage(), getString(R.string.Okay));
                    break;
                }

            }
        }

    }

    private void dismissWaiting() {
        // _dialogUtil is set in initProperties during onCreate, so once the screen is built the
        // dismiss branch is the one taken.
        if (_dialogUtil != null) {
            _dialogUtil.DismissProgressDialog(_progressDialog);
        } else {
            _dialogUtil = new DialogUtil(FlowManager.getContext());
        }
    }

    private void openGooglePlay() {
        final String strUpgradeUri = String.format("market://details?id=%s", getPackageName());

        if (_appUpgradeResponse != null) {
            if (_appUpgradeResponse.releaseUrl != null) {
                // Any exception from opening releaseUrl is logged, and the code falls through to
                // the store links.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_appUpgradeResponse.releaseUrl)));
                    return;
                } catch (Exception exception) {
                    Logger.write(String.format(getString(R.string.Prompt_OpenGooglePlayError), exception.getMessage()));
                }
            }
        }

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strUpgradeUri)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Only afterTextChanged acts; it runs on every edit, including the setText calls made by
     * display.
     */
    private class CompanyCodeTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The constant is all digits, so matches here succeeds only when the whole field
            // equals it exactly.
            if (s.toString().matches(COMPANY_CODE_KROMAX)) {
                _edtServer.setText(SERVER_URL_KROMAX);
            }
        }
    }
}
