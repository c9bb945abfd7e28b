/*
 * Shared base for controllers that talk to the server through UserUtil and report outcomes as
 * OperateResult. It lazily loads the single Company and User rows from the local DBFlow database
 * and posts failures to _operateResultListener, which must be set together with _context before
 * any method here runs. updateToken logs in again to refresh the stored user's token, and
 * registerDevice sends device details; both run asynchronously, and their Volley callbacks pass
 * server replies through checkResponse to turn rst_code values into OperateResult codes before
 * calling the empty hooks updateTokenEvent and registerDeviceEvent.
 */
package com.prilevik.mondaycheck.mondaycheck.controllers;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilevik.mondaycheck.mondaycheck.R;
import com.prilevik.mondaycheck.mondaycheck.api.models.APIResponse;
import com.prilevik.mondaycheck.mondaycheck.api.models.RegisterDeviceResponse;
import com.prilevik.mondaycheck.mondaycheck.api.models.UserResponse;
import com.prilevik.mondaycheck.mondaycheck.api.util.UserUtil;
import com.prilevik.mondaycheck.mondaycheck.common.OnOperateResultListener;
import com.prilevik.mondaycheck.mondaycheck.common.OperateResult;
import com.prilevik.mondaycheck.mondaycheck.dao.Company;
import com.prilevik.mondaycheck.mondaycheck.dao.User;
import com.prilevik.mondaycheck.mondaycheck.tools.Tools;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.lang.reflect.Type;
import java.util.Locale;

public class BaseController {

    /**
     * Cached rows, loaded on first need and reused; a missing row leaves the field null, so the
     * next call queries again.
     */
    private User _user = null;
    protected Context _context = null;
    protected OnOperateResultListener _operateResultListener;

    /**
     * Created on the first updateToken call and reused for later ones.
     */
    private BaseController.UpdateTokenApiListener _updateTokenApiListener;
    private BaseController.UpdateTokenApiErrorListener _updateTokenApiErrorListener;
    private Company _company;
    /**
     * Device type sent by registerDevice, chosen by isPad; OPERATE_SYSTEM_TYPE is sent as the
     * operating system.
     */
    private final String DEVICE_TYPE_ANDROID = "android";
    private final String DEVICE_TYPE_ANDROID_PAD = "android_pad";
    private final String OPERATE_SYSTEM_TYPE = "android";

    /**
     * Empty hook that receives the outcome of updateToken: success with the refreshed User as
     * payload, or a network failure. Does nothing unless overridden.
     */
    protected void updateTokenEvent(OperateResult operateResult){

    }

    /**
     * Empty hook that receives every outcome of registerDevice, including network failures and
     * non-success server codes.
     */
    protected void registerDeviceEvent(OperateResult operateResult){

    }

    /**
     * Sends a login request for the stored user to get a new token. A null or blank strPassword
     * falls back to the stored user's password; otherwise the trimmed argument is used. Either is
     * Base64 encoded without line breaks. If no company or user is stored, the failure goes to
     * _operateResultListener and no request is sent.
     */
    protected void updateToken(String strPassword){
        Company company = getCompanyWithResultListener();
        if (company != null){
            User user = getUserWithResultListener();
            if (user != null){
                String strPasswordBase64 = null;
                if (strPassword == null || strPassword.trim().length() == 0){
                    strPasswordBase64 = Base64.encodeToString(user.password.getBytes(), Base64.NO_WRAP);
                }
                else{
                    strPasswordBase64 = Base64.encodeToString(strPassword.trim().getBytes(), Base64.NO_WRAP);
                }
                String strDeviceSerialId = Tools.getDeviceId(_context);
                if (_updateTokenApiListener == null){
                    _updateTokenApiListener = new BaseController.UpdateTokenApiListener();
                }
                if (_updateTokenApiErrorListener == null){
                    _updateTokenApiErrorListener = new BaseController.UpdateTokenApiErrorListener();
                }
                UserUtil userUtil = new UserUtil(_context);
                userUtil.SetResponseListener(_updateTokenApiListener, _updateTokenApiErrorListener);
                // The reply arrives later in UpdateTokenApiListener or
                // UpdateTokenApiErrorListener; _user is already loaded at this point, which the
                // success callback relies on when it writes the new token.
                userUtil.Login(company.idSql, user.account, strPasswordBase64, Locale.getDefault().toString(), strDeviceSerialId);
            }
        }
    }

    /**
     * Registers this device for strAccount, sending device type, OS name and release, device id,
     * brand and model, and an empty final argument. Outcomes go to registerDeviceEvent; only a
     * missing company goes to _operateResultListener.
     */
    protected void registerDevice(String strAccount){
        Company company = getCompanyWithResultListener();
        if (company != null){
            String strDeviceType = null;
            if (isPad()){
                strDeviceType = DEVICE_TYPE_ANDROID_PAD;
            }
            else{
                strDeviceType = DEVICE_TYPE_ANDROID;
            }
            String strDeviceSerialId = Tools.getDeviceId(_context);
            UserUtil userUtil = new UserUtil(_context);
            // Fresh listeners per call, unlike updateToken, which reuses its pair.
            userUtil.SetResponseListener(new BaseController.RegisterDeviceApiListener(), new BaseController.RegisterDeviceApiErrorListener());
            userUtil.registerDevice(company.idSql, strAccount, strDeviceType, this.OPERATE_SYSTEM_TYPE, Build.VERSION.RELEASE, strDeviceSerialId, Build.BRAND, Build.MODEL, "");
        }
    }

    /**
     * Returns the cached or first stored Company. When none exists it reports CODE_FAIL with
     * Ctl_Message002 to _operateResultListener, which must then be non-null, and still returns
     * null, so callers must check.
     */
    protected Company getCompanyWithResultListener(){
        if (_company == null){
            _company = SQLite.select().from(Company.class).querySingle();
        }

        if (_company == null){
            String strMessage = _context.getString(R.string.Ctl_Message002);
            OperateResult result = new OperateResult(OperateResult.CODE_FAIL, strMessage, null);
            _operateResultListener.onResult(result);
        }
        return _company;
    }

    /**
     * Same pattern as getCompanyWithResultListener for the User row, reporting Ctl_Message001 when
     * none is stored.
     */
    protected User getUserWithResultListener(){
        if (_user == null){
            _user = SQLite.select().from(User.class).querySingle();
        }
        if (_user == null){
            String strMessage = _context.getString(R.string.Ctl_Message001);
            OperateResult result = new OperateResult(OperateResult.CODE_FAIL, strMessage, null);
            _operateResultListener.onResult(result);
        }
        return _user;
    }

    /**
     * Like getUserWithResultListener but silent: returns null without notifying anyone.
     */
    protected User getUser(){
        if (_user == null){
            _user = SQLite.select().from(User.class).querySingle();
        }
        return _user;
    }

    /**
     * Treats the device as a tablet when its physical screen diagonal is at least 6 inches,
     * computed from pixel size divided by dpi on each axis. Example: 1080 x 1920 px at 420 dpi
     * gives 2.571 and 4.571 inches, a diagonal of about 5.25, so a phone.
     */
    private boolean isPad(){
        boolean boolResult = false;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        double screenWidth = dm.widthPixels / dm.xdpi;
        double screenHeight = dm.heightPixels / dm.ydpi;
        double screenInches = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
        if (screenInches >= 6.0){
            boolResult = true;
        }
        else{
            boolResult = false;
        }
        return boolResult;
    }

    /**
     * Maps a parsed server reply to an OperateResult. null gives CODE_FAIL with Ctl_Message004.
     * rst_code 10 is success unless boolCheckData is set and data is null; the success result
     * carries no payload, so callers read response.data themselves. 20 becomes CODE_LOGIN_FAIL
     * when boolLogin is set, otherwise CODE_FAIL, with the server's message. 201 to 204 map to
     * credential expired, token invalid, device unregistered and device deactivation with local
     * messages; any other code gives CODE_FAIL with the server's message. Non-success results
     * carry rst_code as an Integer payload.
     */
    protected OperateResult checkResponse(APIResponse response, boolean boolCheckData, boolean boolLogin){
        OperateResult operateResult;
        if (response == null){
            String strMessage = _context.getString(R.string.Ctl_Message004);
            operateResult = new OperateResult(OperateResult.CODE_FAIL, strMessage, null);
        }
        else{
            switch (response.rst_code){
                case 10:
                    if (boolCheckData && response.data == null){
                        String strMessage = _context.getString(R.string.Ctl_Message005);
                        operateResult = new OperateResult(OperateResult.CODE_FAIL, strMessage, null);
                    }
                    else{
                        String strMessage = _context.getString(R.string.Prompt_ExecutionSucceed);
                        operateResult = new OperateResult(OperateResult.CODE_SUCCESS, strMessage, null);
                    }
                    break;
                case 20:
                    if (boolLogin){
                        operateResult = new OperateResult(OperateResult.CODE_LOGIN_FAIL, response.message, response.rst_code);
                    }
                    else{
                        operateResult = new OperateResult(OperateResult.CODE_FAIL, response.message, response.rst_code);
                    }
                    break;
                case 204:
                    String strMessage = _context.getString(R.string.Ctl_Message017);
                    operateResult = new OperateResult(OperateResult.CODE_DEVICE_DEACTIVATION, strMessage, response.rst_code);
                    break;
                case 202:
                    strMessage = _context.getString(R.string.Ctl_Message008);
                    operateResult = new OperateResult(OperateResult.CODE_TOKEN_INVALID, strMessage, response.rst_code);
                    break;
                case 203:
                    strMessage = _context.getString(R.string.Ctl_Message021);
                    operateResult = new OperateResult(OperateResult.CODE_DEVICE_UNREGISTERED, strMessage, response.rst_code);
                    break;
                case 201:
                    strMessage = _context.getString(R.string.Ctl_Message007);
                    operateResult = new OperateResult(OperateResult.CODE_CREDENTIAL_EXPIRED, strMessage, response.rst_code);
                    break;
                default:
                    operateResult = new OperateResult(OperateResult.CODE_FAIL, response.message, response.rst_code);
                    break;
            }
        }
        return operateResult;
    }

    /**
     * Network or HTTP failure of the token refresh, reported as CODE_NETWORK_ABNORMAL through
     * updateTokenEvent rather than the general listener.
     */
    private class UpdateTokenApiErrorListener implements Response.ErrorListener {
        public void onErrorResponse(VolleyError volleyError) {
            String strMessage = _context.getString(R.string.Ctl_Message003);
            OperateResult operateResult = new OperateResult(OperateResult.CODE_NETWORK_ABNORMAL, strMessage, null);
            updateTokenEvent(operateResult);
        }
    }

    /**
     * Parses the login reply as APIResponse<UserResponse> with a TypeToken, since the generic type
     * is erased at runtime. On success the new token is saved to the cached user row and the user
     * is passed to updateTokenEvent; any other result, such as CODE_LOGIN_FAIL, goes straight to
     * _operateResultListener.
     */
    private class UpdateTokenApiListener implements Response.Listener<String>{
        @Override
        public void onResponse(String response) {
            Gson gson = new Gson();
            Type type = new TypeToken<APIResponse<UserResponse>>(){}.getType();
            APIResponse<UserResponse> loginAPIResponse = gson.fromJson(response, type);
            OperateResult loginOperateResult = checkResponse(loginAPIResponse, true, true);
            switch (loginOperateResult.getCode()){
                case OperateResult.CODE_SUCCESS:
                    UserResponse userResponse = loginAPIResponse.data;
                    _user.token = userResponse.token;//重新更新呼叫 API 時所需的 Token。
                    _user.update();
                    String strMessage = _context.getString(R.string.Prompt_ExecutionSucceed);
                    OperateResult operateResult = new OperateResult(OperateResult.CODE_SUCCESS, strMessage, _user);
                    updateTokenEvent(operateResult);
                    break;
                default:
                    _operateResultListener.onResult(loginOperateResult);
                    break;
            }
        }
    }

    /**
     * Error listener available to subclasses' own requests; it reports CODE_NETWORK_ABNORMAL to
     * _operateResultListener.
     */
    protected class ApiErrorListener implements Response.ErrorListener {
        public void onErrorResponse(VolleyError volleyError) {
            String strMessage = _context.getString(R.string.Ctl_Message003);
            OperateResult operateResult = new OperateResult(OperateResult.CODE_NETWORK_ABNORMAL, strMessage, null);
            _operateResultListener.onResult(operateResult);
        }
    }

    /**
     * Parses the reply as APIResponse<RegisterDeviceResponse>, requiring data. On success the
     * registration number decides the result: 1 gives CODE_SUCCESS, 2 gives
     * CODE_DEVICE_DEACTIVATION, and anything else gives CODE_FAIL with Ctl_Message018, each with
     * the number as payload.
     */
    private class RegisterDeviceApiListener implements Response.Listener<String>{
        @Override
        public void onResponse(String response) {
            Type registerDeviceResponseType = new TypeToken<APIResponse<RegisterDeviceResponse>>(){}.getType();
            Gson gson = new Gson();

            APIResponse<RegisterDeviceResponse> registerDeviceResponseAPIResponse = gson.fromJson(response, registerDeviceResponseType);
            OperateResult operateResult = checkResponse(registerDeviceResponseAPIResponse, true, false);
            switch (operateResult.getCode()){
                case OperateResult.CODE_SUCCESS:
                    if (registerDeviceResponseAPIResponse.data != null){
                        RegisterDeviceResponse registerDeviceResponse = registerDeviceResponseAPIResponse.data;
                        int intCode = registerDeviceResponse.registration;
                        switch (intCode){
                            case 1:
                                //數字 1 為裝置已註冊。
                                registerDeviceEvent(new OperateResult(OperateResult.CODE_SUCCESS, "", intCode));
                                break;
                            case 2:
                                String strMessage = _context.getString(R.string.Ctl_Message017);
                                registerDeviceEvent(new OperateResult(OperateResult.CODE_DEVICE_DEACTIVATION, strMessage, intCode));
                                break;
                            default:
                                strMessage = _context.getString(R.string.Ctl_Message018);
                                registerDeviceEvent(new OperateResult(OperateResult.CODE_FAIL, strMessage, intCode));
                                break;
                        }
                    }
                    else{
                        String strMessage = _context.getString(R.string.Ctl_Message005);
                        operateResult = new OperateResult(OperateResult.CODE_FAIL, strMessage, null);
                        registerDeviceEvent(operateResult);
                    }
                    break;
                // Credential expiry is reported as plain CODE_FAIL, keeping Ctl_Message007 and the
                // rst_code payload, so hooks do not see CODE_CREDENTIAL_EXPIRED from registration.
                case OperateResult.CODE_CREDENTIAL_EXPIRED:
                    String strMessage = _context.getString(R.string.Ctl_Message007);
                    registerDeviceEvent(new OperateResult(OperateResult.CODE_FAIL, strMessage, registerDeviceResponseAPIResponse.rst_code));
                    break;
                case OperateResult.CODE_FAIL:
                case OperateResult.CODE_NETWORK_ABNORMAL:
                // All other codes, including token invalid and device deactivation from
                // checkResponse, are forwarded unchanged.
                default:
                    registerDeviceEvent(operateResult);
                    break;
            }
        }
    }

    /**
     * Network failure of registration, passed to registerDeviceEvent as CODE_NETWORK_ABNORMAL.
     */
    private class RegisterDeviceApiErrorListener implements Response.ErrorListener{
        @Override
        public void onErrorResponse(VolleyError error) {
            String strMessage = _context.getString(R.string.Ctl_Message003);
            OperateResult operateResult = new OperateResult(OperateResult.CODE_NETWORK_ABNORMAL, strMessage, null);
            registerDeviceEvent(operateResult);
        }
    }
}
