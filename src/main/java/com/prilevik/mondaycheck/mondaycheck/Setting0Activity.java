/*
 * First setup screen, where the user either enters a company code or starts a free trial. Both
 * paths download company data from the default server before moving on. Each one checks the
 * network, resets the server URL, shows a progress dialog and calls
 * SettingController.downloadCompany with one shared result listener; the free-trial path passes a
 * fixed code. _boolFreeTrial records which button started the download, so on success
 * startActivity() opens either the free-trial screen or Setting1Activity. A third button goes
 * straight to the company cloud screen.
 */
package com.prilevik.mondaycheck.mondaycheck;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.prilevik.mondaycheck.mondaycheck.common.OnOperateResultListener;
import com.prilevik.mondaycheck.mondaycheck.common.OperateResult;
import com.prilevik.mondaycheck.mondaycheck.controllers.SettingController;
import com.prilevik.mondaycheck.mondaycheck.tools.Tools;
import com.prilevik.mondaycheck.mondaycheck.utils.DialogUtil;
import com.prilevik.mondaycheck.mondaycheck.values.Val;
import com.raizlabs.android.dbflow.config.FlowManager;

public class Setting0Activity extends AppCompatActivity {
    EditText _edtCompanyCode;
    DialogUtil _dialogUtil;
    ProgressDialog _progressDialog;
    DownloadCompanyOperateResultListener _downloadCompanyOperateResultListener;
    /**
     * Set just before each download and read by startActivity() when the result arrives, so the
     * button pressed last decides the next screen.
     */
    boolean _boolFreeTrial = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setting0);
        TextView textCompany = (TextView)findViewById(R.id.textCompany);
        textCompany.setText(getString(R.string.AppName));
        initProperties();
        setViews();
        display();
    }

    void initProperties() {
        _dialogUtil = new DialogUtil(this);
    }

    void setViews(){
        _edtCompanyCode = (EditText)findViewById(R.id.edtCompanyCode);
        Button btnNext = (Button)findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new NextClickListener());
        Button btnFreeTrial = (Button)findViewById(R.id.btnFreeTrial);
        btnFreeTrial.setOnClickListener(new FreeTrialClickListener());
        Button btnCompanyCloud = (Button)findViewById(R.id.btnCompanyCloud);
        btnCompanyCloud.setOnClickListener(new CompanyCloudClickListener());
    }

    void display(){
        _edtCompanyCode.requestFocus();
    }

    /**
     * Same as in the photo screen: closes the progress dialog, or only creates a helper on the
     * application context when there is none.
     */
    void dismissWaiting(){
        if(_dialogUtil != null) {
            _dialogUtil.DismissProgressDialog(_progressDialog);
        }else{
            _dialogUtil = new DialogUtil(FlowManager.getContext());
        }
    }

    /**
     * This no-argument overload is separate from Activity.startActivity(Intent), which it calls.
     * Finishing afterwards removes the setup screen from the back stack.
     */
    void startActivity(){
        Intent intent;
        if(_boolFreeTrial){
            intent = new Intent(this, ActivityFreeTrial.class);
        }else {
            intent = new Intent(this, Setting1Activity.class);
            // The "PreviousActivity" extra carries the simple class name Setting1Activity.
            intent.putExtra("PreviousActivity", Setting1Activity.class.getSimpleName());
        }
        startActivity(intent);
        finish();
    }

    class NextClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            String strCompanyCode = _edtCompanyCode.getText().toString().trim();
            // An empty code after trimming shows a prompt built from the company code label and
            // sends no request.
            if(strCompanyCode.length() == 0){
                String strMessage = String.format(getString(R.string.Prompt_Message001),
                        getString(R.string.CompanyCode));
                _dialogUtil.ShowMessageDialog(getString(R.string.MessageTitle_Prompt),
                        strMessage, getString(R.string.Okay));
            }else if(!Tools.networkConnected(Setting0Activity.this)){
                _dialogUtil.ShowMessageDialog(getString(R.string.MessageTitle_Warning),
                        getString(R.string.Prompt_NetworkUnreachable001), getString(R.string.Okay));
            }else{
                // The server URL is reset to the default before every download, on both the
                // company and free-trial paths.
                Val.setDefaultServerURL(Setting0Activity.this);
                _boolFreeTrial = false;
                _progressDialog = _dialogUtil.ShowProgressDialog("",
                        getString(R.string.Prompt_InTheImplementation), false);
                // One listener is created lazily and shared by both download paths.
                if(_downloadCompanyOperateResultListener == null){
                    _downloadCompanyOperateResultListener = new DownloadCompanyOperateResultListener();
                }
                SettingController settingController = new SettingController();
                settingController.downloadCompany(
                        FlowManager.getContext(), _downloadCompanyOperateResultListener, strCompanyCode);
            }
        }
    }

    class DownloadCompanyOperateResultListener implements OnOperateResultListener {
        @Override
        public void onResult(OperateResult operateResult) {
            dismissWaiting();
            // The default label is written first, but that does not change matching: every code
            // other than CODE_SUCCESS shows the failure message with the server's text.
            switch (operateResult.getCode()){
                default:
                    _dialogUtil.ShowMessageDialog(getString(R.string.MessageTitle_Warning),
                            String.format("%s\n%s", getString(R.string.Prompt_ExecutionFailed),
                                    operateResult.getMessage()), getString(R.string.Okay));
                    break;

                case OperateResult.CODE_SUCCESS:
                    // Success moves on through the startActivity() overload, which reads
                    // _boolFreeTrial.
                    startActivity();
                    break;
            }
        }
    }

    class FreeTrialClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if(!Tools.networkConnected(Setting0Activity.this)){
                _dialogUtil.ShowMessageDialog(getString(R.string.MessageTitle_Warning),
                        getString(R.string.Prompt_NetworkUnreachable001), getString(R.string.Okay));
            }else{
                Val.setDefaultServerURL(Setting0Activity.this);
                _boolFreeTrial = true;
                _progressDialog = _dialogUtil.ShowProgressDialog("",
                        getString(R.string.Prompt_InTheImplementation), false);
                if(_downloadCompanyOperateResultListener == null){
                    _downloadCompanyOperateResultListener = new DownloadCompanyOperateResultListener();
                }
                SettingController settingController = new SettingController();
                // The free trial reuses the company download with a fixed company code in place of
                // user input.
                settingController.downloadCompany(
                        FlowManager.getContext(), _downloadCompanyOperateResultListener,
                        "prileVikFreeTrial");
            }
        }
    }

    class CompanyCloudClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(Setting0Activity.this, ActivityCompanyCloud.class);
            startActivity(intent);
            // Finishing removes this setup screen, so the back button does not return to it.
            finish();
        }
    }
}
