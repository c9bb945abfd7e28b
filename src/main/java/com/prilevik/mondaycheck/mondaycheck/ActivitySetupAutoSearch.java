/*
 * Lets the user find the server for a company, either by typing a company code or by scanning a QR
 * code, and then hands the result to ActivityCompanyCloud. A typed code is trimmed, stored in
 * _strCompanyCode and sent through SettingController. Its result listener dismisses the progress
 * dialog and branches on how many servers came back: none shows a message, one opens the next
 * screen at once, and several fill ServerAdapter so a row tap can pick one. A scanned code comes
 * back through onActivityResult and is checked by BarcodeController before it is forwarded. The
 * manual text link skips both paths and opens the next screen with no data.
 */
package com.prilevik.mondaycheck.mondaycheck;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilevik.mondaycheck.mondaycheck.api.models.ApiServerResponse;
import com.prilevik.mondaycheck.mondaycheck.common.OnOperateResultListener;
import com.prilevik.mondaycheck.mondaycheck.common.OperateResult;
import com.prilevik.mondaycheck.mondaycheck.controllers.BarcodeController;
import com.prilevik.mondaycheck.mondaycheck.controllers.SettingController;
import com.prilevik.mondaycheck.mondaycheck.controllers.SetupInfo;
import com.prilevik.mondaycheck.mondaycheck.tools.Tools;
import com.prilevik.mondaycheck.mondaycheck.utils.DialogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActivitySetupAutoSearch extends AppCompatActivity {

    /**
     * Request code that QRCodeClickListener passes to startActivityForResult; onActivityResult
     * acts only on results that carry this value.
     */
    final int ID_REQUEST_SCANNER = 10;

    EditText _editCompanyCode;
    TextView _textMessage;

    /**
     * Set when a search starts, and handed to dismissWaiting when the server lookup answers.
     */
    ProgressDialog _progressDialog;
    DialogUtil _dialogUtil;

    ServerAdapter _serverAdapter;
    /**
     * Trimmed code of the last search. The lookup callback, the error text, the list rows and the
     * SetupInfo passed on all read it later, so it must be set before the request is sent.
     */
    String _strCompanyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setup_auto_search);

        ((TextView)findViewById(R.id.textCompany)).setText(getString(R.string.AppName));

        // initProperties must run before setViews, because setViews binds the list to
        // _serverAdapter, which initProperties creates.
        initProperties();
        setViews();
        display();
    }

    @Override
    protected void onActivityResult(int intRequest, int intResult, Intent intentResult){
        super.onActivityResult(intRequest, intResult, intentResult);
        switch(intRequest){
            case ID_REQUEST_SCANNER:
                // A result other than RESULT_OK, such as the user backing out of the scanner, is
                // ignored with no message.
                if(RESULT_OK == intResult) {
                    if (null != intentResult) {
                        // The scanner returns the raw text under the same "TransmitData" key that
                        // this activity later uses to pass data forward.
                        String strBarcode = intentResult.getStringExtra("TransmitData");

                        BarcodeController barcodeController = new BarcodeController();
                        OperateResult operateResult = barcodeController.verifyBarcode(this, strBarcode);
                        // On failure the toast joins the controller's message, a fixed label and
                        // the raw scanned text, and the user stays on this screen to try again.
                        if(OperateResult.CODE_SUCCESS != operateResult.getCode()){
                            String strMessage = String.format("%s\n%s%s",
                                    operateResult.getMessage(),
                                    getString(R.string.Act_SetupQRCode_Message003),
                                    strBarcode);
                            _dialogUtil.ShowToast(strMessage);
                            return;
                        }

                        Intent intent = new Intent(ActivitySetupAutoSearch.this, ActivityCompanyCloud.class);
                        // The verified object rides in the Intent as a Serializable extra, so
                        // getObject must hold a Serializable value whenever the check succeeds.
                        intent.putExtra("TransmitData", (Serializable)operateResult.getObject());
                        startActivity(intent);
                        // finish removes this screen, so pressing Back on the next screen does not
                        // return here.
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
        _textMessage = (TextView)findViewById(R.id.textMessage);
        _editCompanyCode = (EditText)findViewById(R.id.editCompanyCode);
        _dialogUtil = new DialogUtil(this);
        // Created with no list, so it starts out empty rather than null and the ListView can be
        // bound at once.
        _serverAdapter = new ServerAdapter(this, null);
    }

    void setViews(){
        Button buttonQRCode = (Button)findViewById(R.id.buttonQRCode);
        buttonQRCode.setOnClickListener(new QRCodeClickListener());

        ImageView imageSearch = (ImageView)findViewById(R.id.imageSearch);
        imageSearch.setOnClickListener(new SearchClickListener());

        TextView textManual = (TextView) findViewById(R.id.textManual);
        textManual.setOnClickListener(new ManualClickListener());

        ListView listViewServer = (ListView)findViewById(R.id.listViewServer);
        listViewServer.setAdapter(_serverAdapter);
        listViewServer.setOnItemClickListener(new ServerAdapterItemClickListener());
    }

    void display(){

    }

    /**
     * Closes the dialog stored by the last search. If _dialogUtil is null, it only builds a new
     * helper, so the dialogs shown later in the callback still have one to use.
     */
    private void dismissWaiting(){
        if(null != _dialogUtil){
            _dialogUtil.DismissProgressDialog(_progressDialog);
        }else{
            _dialogUtil = new DialogUtil(this);
        }
    }

    /**
     * A server message that starts with any of three fixed prefixes is replaced by the localized
     * text that the empty-result case also shows, filled in with _strCompanyCode. Any other
     * message is returned unchanged. The message must not be null.
     */
    private String getCorrespondText(String strOriginalMessage){
        if(strOriginalMessage.startsWith("The company")
                || strOriginalMessage.startsWith("查無")
                || strOriginalMessage.startsWith("会社IDが存在しません")){
            return String.format(getString(R.string.Act_SetupAutoSearch_Message001), _strCompanyCode);
        }else{
            return strOriginalMessage;
        }
    }

    /**
     * Builds "host:port[path]" by putting the port right after the first path segment, once
     * backslashes have become slashes. Example: address "srv\app" with port 8080 becomes
     * "srv/app", which splits into "srv" and "app", so the result is "srv:8080/app". An address of
     * just "srv" gives "srv:8080".
     */
    private String getServerUrl(ApiServerResponse apiServerResponse){
        String strServerUrl = apiServerResponse.serverAddress.replace("\\", "/");
        String[] arrayStrServerUrl = strServerUrl.split("/");

        if(1 == arrayStrServerUrl.length){
            return String.format("%s:%d",
                    strServerUrl,
                    apiServerResponse.serverPort);

        }else{
            return String.format("%s:%d%s",
                    arrayStrServerUrl[0],
                    apiServerResponse.serverPort,
                    strServerUrl.replaceFirst(arrayStrServerUrl[0], ""));
        }
    }


    private class ManualClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view){
            // Opens the next screen with no "TransmitData" extra, for entering the details by
            // hand, and closes this one.
            ActivitySetupAutoSearch.this.startActivity(new Intent(ActivitySetupAutoSearch.this, ActivityCompanyCloud.class));
            ActivitySetupAutoSearch.this.finish();
        }
    }

    private class SearchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Kept in a field rather than a local variable, because the asynchronous callback and
            // the adapter read it later.
            _strCompanyCode = _editCompanyCode.getText().toString().trim();

            // The checks run in order: an empty code shows a prompt naming the company code field,
            // then a missing network shows a prompt. The server is asked only when both checks
            // pass.
            if(0 == _strCompanyCode.length()){
                _dialogUtil.ShowMessageDialog(
                        getString(R.string.MessageTitle_Prompt),
                        String.format(getString(R.string.Prompt_Message001), getString(R.string.CompanyCode)),
                        getString(R.string.Okay));

            }else if(!Tools.networkConnected(ActivitySetupAutoSearch.this)){
                _dialogUtil.ShowMessageDialog(
                        getString(R.string.MessageTitle_Prompt),
                        getString(R.string.Prompt_NetworkUnreachable001),
                        getString(R.string.Okay));

            }else{
                // The dialog cannot be cancelled; it stays until dismissWaiting runs in the result
                // listener.
                _progressDialog = _dialogUtil.ShowProgressDialog("", getString(R.string.Act_SetupAutoSearch_Message002), false);
                // Clears the rows of any earlier search, so stale servers cannot be tapped while
                // the new lookup runs.
                _serverAdapter.setData(null);
                _serverAdapter.notifyDataSetChanged();

                SettingController settingController = new SettingController();
                settingController.getDefaultServerByCompany(
                        ActivitySetupAutoSearch.this,
                        new GetDefaultServerByCompanyOperateResultListener(),
                        _strCompanyCode
                );
            }
        }
    }

    /**
     * Receives the server lookup's result. Every branch returns, so the inner switch never falls
     * through into the outer default.
     */
    private class GetDefaultServerByCompanyOperateResultListener implements OnOperateResultListener {
        @Override
        public void onResult(final OperateResult operateResult){
            // Dismissed first, so the waiting dialog closes whatever the outcome.
            dismissWaiting();

            List<ApiServerResponse> listApiServerResponse;

            switch(operateResult.getCode()){
                case OperateResult.CODE_FAIL:
                    _dialogUtil.ShowMessageDialog(
                            getString(R.string.MessageTitle_Warning),
                            getCorrespondText(operateResult.getMessage()),
                            getString(R.string.Okay));
                    return;

                case OperateResult.CODE_SUCCESS://OK
                    // On success the object must be a List of ApiServerResponse; the cast is
                    // unchecked.
                    listApiServerResponse = (List<ApiServerResponse>) operateResult.getObject();

                    switch(listApiServerResponse.size()){
                        //0件->不到任何結果的文字
                        case 0:
                            // The message view is made visible here and hidden again in the
                            // several-results branch.
                            _textMessage.setVisibility(View.VISIBLE);
                            _textMessage.setTextColor(ContextCompat.getColor(ActivitySetupAutoSearch.this, R.color.Yellow_AlphaFF));
                            _textMessage.setText(String.format(ActivitySetupAutoSearch.this.getString(R.string.Act_SetupAutoSearch_Message001), _strCompanyCode));
                            return;

                        //1件->直接帶出第二頁
                        case 1:
                            ApiServerResponse apiServerResponse = listApiServerResponse.get(0);
                            SetupInfo setupInfo = new SetupInfo();
                            // Uses the same conversion as a row tap in
                            // ServerAdapterItemClickListener, so a single result and a picked
                            // result reach ActivityCompanyCloud in the same form.
                            setupInfo.setServerUrl(getServerUrl(apiServerResponse));
                            setupInfo.setCompanyCode(_strCompanyCode);

                            Intent intent = new Intent(ActivitySetupAutoSearch.this, ActivityCompanyCloud.class);
                            intent.putExtra("TransmitData", setupInfo);
                            ActivitySetupAutoSearch.this.startActivity(intent);
                            ActivitySetupAutoSearch.this.finish();
                            return;

                        //2件以上->List
                        default:
                            // The input box is cleared and the keyboard hidden to make room for
                            // the list. _strCompanyCode still holds the searched code for the rows
                            // and for a later tap.
                            _editCompanyCode.setText("");
                            _textMessage.setVisibility(View.GONE);
                            // setData keeps this list object itself, not a copy.
                            _serverAdapter.setData(listApiServerResponse);
                            _serverAdapter.notifyDataSetChanged();

                            InputMethodManager inputMethodManager =
                                    (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(_editCompanyCode.getWindowToken(), 0);

                            return;
                    }

                default:
                    // Any code other than fail or success shows a dialog whose button closes this
                    // activity through FinishDialogClickListener. The second button gets an empty
                    // label and no listener.
                    _dialogUtil.ShowConfirmDialog(
                            getString(R.string.MessageTitle_Prompt),
                            operateResult.getMessage(),
                            getString(R.string.Okay),
                            new FinishDialogClickListener(),
                            "",
                            null);
                    return;
            }
        }
    }

    private class FinishDialogClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ActivitySetupAutoSearch.this.finish();
        }
    }

    /**
     * Backs the server list. setData turns null into an empty list, so getCount and getItem always
     * have a list to read.
     */
    private class ServerAdapter extends BaseAdapter {

        Context __context;
        List<ApiServerResponse> __listApiServerResponse;

        public ServerAdapter(Context context, List<ApiServerResponse> listApiServerResponse){
            __context = context;
            setData(listApiServerResponse);
        }

        @Override
        public int getCount() {
            return __listApiServerResponse.size();
        }

        @Override
        public Object getItem(int intIndex) {
            return __listApiServerResponse.get(intIndex);
        }

        @Override
        public long getItemId(int intIndex) {
            // Row ids are just positions, so they change whenever the list is replaced.
            return intIndex;
        }

        @Override
        public View getView(int intPosition, View view, ViewGroup viewGroup) {
            ApiServerResponse apiServerResponse = __listApiServerResponse.get(intPosition);

            // Reuses the recycled row view when the ListView passes one in, and inflates a new row
            // only when it is null.
            if(null == view){
                view = LayoutInflater.from(__context).inflate(R.layout.itm_setup_server, null);
            }

            TextView textCompany = (TextView)view.findViewById(R.id.textCompany);
            // Each row puts the outer _strCompanyCode, as it is when the row is drawn, in front of
            // the company name; the code is not stored per item.
            textCompany.setText(String.format("%s %s", _strCompanyCode, apiServerResponse.companyName));

            TextView textServerAddress = (TextView)view.findViewById(R.id.textServerAddress);
            textServerAddress.setText(apiServerResponse.serverAddress);

            return view;
        }

        /**
         * Callers must call notifyDataSetChanged afterwards, because setData does not refresh the
         * list itself.
         */
        public void setData(List<ApiServerResponse> listApiServerResponse){
            if(null == listApiServerResponse){
                __listApiServerResponse = new ArrayList<>();
            }else{
                __listApiServerResponse = listApiServerResponse;
            }
        }
    }

    class ServerAdapterItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> viewParent, View view, int intPosition, long longId) {
            // The tapped position maps straight to an index in the adapter's list, because getItem
            // reads that list by position.
            ApiServerResponse apiServerResponse = (ApiServerResponse)_serverAdapter.getItem(intPosition);
            SetupInfo setupInfo = new SetupInfo();
            setupInfo.setServerUrl(getServerUrl(apiServerResponse));
            setupInfo.setCompanyCode(_strCompanyCode);

            Intent intent = new Intent(ActivitySetupAutoSearch.this, ActivityCompanyCloud.class);
            intent.putExtra("TransmitData", setupInfo);
            ActivitySetupAutoSearch.this.startActivity(intent);
            ActivitySetupAutoSearch.this.finish();
        }
    }

    private class QRCodeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The scanner opens only when there is a network connection; otherwise a prompt dialog
            // is shown and nothing starts.
            if(Tools.networkConnected(ActivitySetupAutoSearch.this)){
                //扫描QRCODE
                Intent intent = new Intent(ActivitySetupAutoSearch.this, ActivityScanner.class);
                // Asks ActivityScanner for QR codes only; the scan returns to onActivityResult
                // under ID_REQUEST_SCANNER.
                intent.putExtra(ActivityScanner.EXTRA_BARCODE_FORMAT, ActivityScanner.BarcodeFormat.QR_CODE);
                startActivityForResult(intent, ID_REQUEST_SCANNER);
            }else{
                _dialogUtil.ShowMessageDialog(
                        getString(R.string.MessageTitle_Prompt),
                        getString(R.string.Prompt_NetworkUnreachable001),
                        getString(R.string.Okay)
                );
            }
        }
    }

}
