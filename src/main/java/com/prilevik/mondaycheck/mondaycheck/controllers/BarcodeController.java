/*
 * Validates scanned text in two formats. verifyBarcode reads a setup code, a JSON object that must
 * carry the expected AppId, and returns a SetupInfo with the server URL and company code.
 * getQRCodeReason reads an mca: URI, checks its authority against the saved server URL and its
 * last path segment against the stored Company code, then parses the JSON in its qrcode query
 * parameter and returns the trimmed mission text. Both return CODE_FAIL with a message from string
 * resources on failure; past the blank-input check, getQRCodeReason also puts a numeric error code
 * in the payload and at the end of the message.
 */
package com.prilevik.mondaycheck.mondaycheck.controllers;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.prilevik.mondaycheck.mondaycheck.R;
import com.prilevik.mondaycheck.mondaycheck.common.OperateResult;
import com.prilevik.mondaycheck.mondaycheck.dao.Company;
import com.prilevik.mondaycheck.mondaycheck.values.Val;
import com.raizlabs.android.dbflow.sql.language.SQLite;

public class BarcodeController {
    final String MONDAYCHECK_QRCODE_PROTOCOL = "mca";
    final String MONDAYCHECK_QRCODE_PARAMETER_QRCODE = "qrcode";

    /**
     * Codes 1 to 5 are reported by getQRCodeReason, in the order its checks run.
     */
    public final int MONDAYCHECK_QRCODE_ERROR_NULL_VALUE = 0;
    public final int MONDAYCHECK_QRCODE_ERROR_SCHEME = 1;
    final int MONDAYCHECK_QRCODE_ERROR_AUTHORITY = 2;
    final int MONDAYCHECK_QRCODE_ERROR_COMPANY_CODE = 3;
    final int MONDAYCHECK_QRCODE_ERROR_CONTENT = 4;
    final int MONDAYCHECK_QRCODE_ERROR_DATA = 5;

    /**
     * Null or blank input gives Ctl_Message014; text Gson cannot parse, or a missing or
     * non-matching AppId, gives Ctl_Message015. The AppId is lower-cased and compared with
     * String.matches, a whole-string regular-expression match.
     */
    public OperateResult verifyBarcode(Context context, String strBarcode){
        int intCode = OperateResult.CODE_FAIL;
        String strMessage;
        Object resultObject = null;
        OperateResult result;
        if (strBarcode == null){
            strMessage = context.getString(R.string.Ctl_Message014);
            result = new OperateResult(intCode, strMessage, resultObject);
        }
        else{
            strBarcode = strBarcode.trim();
            if (strBarcode.length() == 0){
                strMessage = context.getString(R.string.Ctl_Message014);
                result = new OperateResult(intCode, strMessage, resultObject);
            }
            else{
                Gson gson = new Gson();
                LoginVerifyData data;
                try{
                    data = gson.fromJson(strBarcode, LoginVerifyData.class);
                }catch(Exception exc){
                    strMessage = context.getString(R.string.Ctl_Message015);
                    result = new OperateResult(intCode, strMessage, resultObject);
                    return result;
                }

                if (data.AppId == null || !data.AppId.toLowerCase().matches("com.prilevik.mondaycheck")){
                    strMessage = context.getString(R.string.Ctl_Message015);
                    result = new OperateResult(intCode, strMessage, resultObject);
                }
                else{
                    intCode = OperateResult.CODE_SUCCESS;
                    strMessage = "";
                    SetupInfo setupInfo = new SetupInfo();
                    setupInfo.setServerUrl(String.format("%s:%d", data.ServerAddress, data.ServerPort));
                    setupInfo.setCompanyCode(data.CompanyNo);
                    resultObject = setupInfo;
                    result = new OperateResult(intCode, strMessage, resultObject);
                }
            }
        }
        return result;
    }

    public OperateResult getQRCodeReason(Context context, String strQRCodeText){
        int intCode = OperateResult.CODE_FAIL;
        String strMessage;
        Object resultObject = null;
        OperateResult result;
        if (strQRCodeText == null){
            strMessage = context.getString(R.string.Ctl_Message014);
            result = new OperateResult(intCode, strMessage, resultObject);
        }
        else{
            strQRCodeText = strQRCodeText.trim();
            if (strQRCodeText.length() == 0){
                strMessage = context.getString(R.string.Ctl_Message014);
                result = new OperateResult(intCode, strMessage, resultObject);
            }
            else{
                int intErrorCode = 0;
                Uri uriQRCode = Uri.parse(strQRCodeText);
                String strProtocolQRCode = uriQRCode.getScheme();
                if (strProtocolQRCode != null && strProtocolQRCode.toLowerCase().matches(MONDAYCHECK_QRCODE_PROTOCOL)){
                    String strServerQRCode = uriQRCode.getAuthority();
                    // The expected authority is the host and port of the saved server URL, so a
                    // code for another server fails with error 2 even when the company matches.
                    Uri uriServer = Uri.parse(Val.getServerURL(context));
                    String strServer = uriServer.getAuthority();
                    if (strServerQRCode != null && strServer != null && strServerQRCode.matches(strServer)){
                        String strCompanyCodeQRCode = uriQRCode.getLastPathSegment();
                        // Only the first Company row is read; with no stored company the check
                        // fails with error 3.
                        Company company = SQLite.select().from(Company.class).querySingle();
                        if (strCompanyCodeQRCode != null && company != null && strCompanyCodeQRCode.matches(company.code)){
                            String strContent = uriQRCode.getQueryParameter(MONDAYCHECK_QRCODE_PARAMETER_QRCODE);
                            if (strContent == null){
                                intErrorCode = MONDAYCHECK_QRCODE_ERROR_CONTENT;
                                // The message is Ctl_Message015, a newline, Prompt_ErrorCode and
                                // the number, so here it ends in "4".
                                strMessage = String.format("%s\n%s%d", context.getString(R.string.Ctl_Message015), context.getString(R.string.Prompt_ErrorCode), intErrorCode);
                                result = new OperateResult(intCode, strMessage, intErrorCode);
                            }
                            else{
                                Gson gson = new Gson();
                                McaQRCode data;
                                try{
                                    data = gson.fromJson(strContent, McaQRCode.class);
                                }catch(Exception exc){
                                    intErrorCode = MONDAYCHECK_QRCODE_ERROR_DATA;
                                    strMessage = String.format("%s\n%s%d", context.getString(R.string.Ctl_Message015), context.getString(R.string.Prompt_ErrorCode), intErrorCode);
                                    result = new OperateResult(intCode, strMessage, intErrorCode);
                                    return result;
                                }
                                intCode = OperateResult.CODE_SUCCESS;
                                strMessage = "";
                                // A missing mission becomes an empty string, so a successful
                                // result carries a String, never null.
                                if (data.mission == null){
                                    data.mission = "";
                                }
                                else {
                                    data.mission = data.mission.trim();
                                }
                                resultObject = data.mission;
                                result = new OperateResult(intCode, strMessage, resultObject);
                            }
                        }
                        else{
                            intErrorCode = MONDAYCHECK_QRCODE_ERROR_COMPANY_CODE;
                            strMessage = String.format("%s\n%s%d", context.getString(R.string.Ctl_Message015), context.getString(R.string.Prompt_ErrorCode), intErrorCode);
                            result = new OperateResult(intCode, strMessage, intErrorCode);
                        }
                    }
                    else{
                        intErrorCode = MONDAYCHECK_QRCODE_ERROR_AUTHORITY;
                        strMessage = String.format("%s\n%s%d", context.getString(R.string.Ctl_Message015), context.getString(R.string.Prompt_ErrorCode), intErrorCode);
                        result = new OperateResult(intCode, strMessage, intErrorCode);
                    }
                }
                else{
                    intErrorCode = MONDAYCHECK_QRCODE_ERROR_SCHEME;
                    strMessage = String.format("%s\n%s%d", context.getString(R.string.Ctl_Message015), context.getString(R.string.Prompt_ErrorCode), intErrorCode);
                    result = new OperateResult(intCode, strMessage, intErrorCode);
                }
            }
        }
        return result;
    }

    /**
     * Setup-code fields; Gson fills them by matching JSON keys to these exact field names, so keys
     * such as "AppId" and "ServerPort" are case-sensitive.
     */
    class LoginVerifyData{
        public String AppId;
        public String ServerAddress;
        public int ServerPort;
        public String CompanyNo;
        public boolean EnableSSL;
    }

    /**
     * Payload of the qrcode parameter; only mission is read in this class.
     */
    class McaQRCode{
        public String mission = "";
        public String p = "";
        public String other = "";
    }
}
