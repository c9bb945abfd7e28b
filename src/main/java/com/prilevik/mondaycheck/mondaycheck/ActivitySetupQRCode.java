/*
 * Offers QR-code scanning or manual entry as the way to set up the company connection. Scanning
 * starts ActivityScanner for a result. onActivityResult checks the scanned text with
 * BarcodeController and, when the check passes, forwards the verified object to
 * ActivityCompanyCloud and closes this screen. The manual link opens ActivityCompanyCloud with no
 * data.
 */
package com.prilevik.mondaycheck.mondaycheck;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prilevik.mondaycheck.mondaycheck.common.OperateResult;
import com.prilevik.mondaycheck.mondaycheck.controllers.BarcodeController;
import com.prilevik.mondaycheck.mondaycheck.tools.Tools;
import com.prilevik.mondaycheck.mondaycheck.utils.DialogUtil;
import com.raizlabs.android.dbflow.config.FlowManager;

import java.io.Serializable;

public class ActivitySetupQRCode extends AppCompatActivity {

    DialogUtil _dialogUtil;

    final int ID_REQUEST_SCANNER = 10;
    ProgressDialog _progressDialog;
    /**
     * Selects which screen the no-argument startActivity opens; with its initial value of false,
     * that screen is Setting1Activity.
     */
    boolean _boolFreeTrial = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setup_qr_code);

        ((TextView)findViewById(R.id.textCompany)).setText(getString(R.string.AppName));

        initProperties();
        setViews();
        display();
    }

    @Override
    protected void onActivityResult(int intRequest, int intResult, Intent intentResult){
        super.onActivityResult(intRequest, intResult, intentResult);
        switch(intRequest){
            case ID_REQUEST_SCANNER:
                // Only RESULT_OK is handled; any other result leaves the screen as it is.
                if(RESULT_OK == intResult) {
                    if (null != intentResult) {
                        String strBarcode = intentResult.getStringExtra("TransmitData");

                        BarcodeController barcodeController = new BarcodeController();

                        OperateResult operateResult;
                        operateResult = barcodeController.verifyBarcode(this, strBarcode);
                        // A failed check shows a toast with the message, a label and the raw scan,
                        // then returns without leaving this screen.
                        if(OperateResult.CODE_SUCCESS != operateResult.getCode()){
                            String strMessage = String.format("%s\n%s%s",
                                operateResult.getMessage(),
                                getString(R.string.Act_SetupQRCode_Message003),
                                strBarcode);
                            _dialogUtil.ShowToast(strMessage);
                            return;
                        }

                        //彙整回傳資料

                        Intent intent = new Intent(ActivitySetupQRCode.this, ActivityCompanyCloud.class);
                        // The verified object is passed on under the same "TransmitData" key the
                        // scanner used, so it must be Serializable.
                        intent.putExtra("TransmitData", (Serializable)operateResult.getObject());
                        startActivity(intent);
                        finish();

                    }else{
                        _dialogUtil.ShowToast(getString(R.string.Act_SetupQRCode_Message004));
                    }
                }
                break;

            default:
                break;
        }
    }

    void initProperties(){
        _dialogUtil = new DialogUtil(ActivitySetupQRCode.this);
    }

    void setViews(){
        Button btnQRCode = (Button)findViewById(R.id.btnQRCode);
        btnQRCode.setOnClickListener(new ActivitySetupQRCode.QRCodeClickListener());
        TextView textManual = (TextView) findViewById(R.id.textManual);
        textManual.setOnClickListener(new ActivitySetupQRCode.ManualClickListener());
    }

    void display(){

    }

    void dismissWaiting(){
        if(null != _dialogUtil){
            _dialogUtil.DismissProgressDialog(_progressDialog);
        }else{
            // With no helper present, this builds one from the context held by DBFlow's
            // FlowManager and dismisses nothing.
            _dialogUtil = new DialogUtil(FlowManager.getContext());
        }
    }

    /**
     * Overloads the framework's startActivity with no arguments. It picks the free trial screen or
     * Setting1Activity, tags the latter with "PreviousActivity" set to Setting1Activity's simple
     * name, and then closes this screen.
     */
    void startActivity(){
        Intent intent;
        if(_boolFreeTrial) {
            intent = new Intent(ActivitySetupQRCode.this, ActivityFreeTrial.class);
        } else {
            intent = new Intent(ActivitySetupQRCode.this, Setting1Activity.class);
            intent.putExtra("PreviousActivity", Setting1Activity.class.getSimpleName());
        }

        startActivity(intent);
        finish();
    }

    class ManualClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view){
            // Opens the next screen with no extras and closes this one.
            ActivitySetupQRCode.this.startActivity(new Intent(ActivitySetupQRCode.this, ActivityCompanyCloud.class));
            ActivitySetupQRCode.this.finish();
        }
    }

    class QRCodeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if(Tools.networkConnected(ActivitySetupQRCode.this)){
                // The Intent is built from FlowManager's context, but startActivityForResult is
                // called on this activity, so the result still returns here under
                // ID_REQUEST_SCANNER.
                Intent intent = new Intent(FlowManager.getContext(), ActivityScanner.class);
                intent.putExtra(ActivityScanner.EXTRA_BARCODE_FORMAT, ActivityScanner.BarcodeFormat.QR_CODE);
                startActivityForResult(intent, ID_REQUEST_SCANNER);
            }else{
                // Without a connection, a warning dialog is shown instead of the scanner.
                ActivitySetupQRCode.this._dialogUtil.ShowMessageDialog(
                        ActivitySetupQRCode.this.getString(R.string.MessageTitle_Warning),
                        ActivitySetupQRCode.this.getString(R.string.Prompt_NetworkUnreachable001),
                        ActivitySetupQRCode.this.getString(R.string.Okay));

            }
        }
    }

}
