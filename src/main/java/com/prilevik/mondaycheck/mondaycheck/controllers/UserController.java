/*
 * Handles login, free-trial sign-up and password change against the server, and keeps the
 * signed-in user as the only row of the local User table. Each entry point stores the context,
 * listener and trimmed credentials in fields, then a gate method sends a request through UserUtil
 * or FreeTrialUtil with Base64-encoded passwords. Replies reach the inner Volley listeners, which
 * parse JSON with Gson and branch on the checked result code. On an unregistered device or invalid
 * token the base class registers or refreshes, and the matching event callback re-runs the gate
 * picked by _intOperateMode.
 */
package com.prilevik.mondaycheck.mondaycheck.controllers;

import android.content.Context;
import android.util.Base64;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilevik.mondaycheck.mondaycheck.R;
import com.prilevik.mondaycheck.mondaycheck.api.models.APIResponse;
import com.prilevik.mondaycheck.mondaycheck.api.models.IDResponse;
import com.prilevik.mondaycheck.mondaycheck.api.models.UserResponse;
import com.prilevik.mondaycheck.mondaycheck.api.util.FreeTrialUtil;
import com.prilevik.mondaycheck.mondaycheck.api.util.UserUtil;
import com.prilevik.mondaycheck.mondaycheck.common.OnOperateResultListener;
import com.prilevik.mondaycheck.mondaycheck.common.OperateResult;
import com.prilevik.mondaycheck.mondaycheck.dao.Company;
import com.prilevik.mondaycheck.mondaycheck.dao.User;
import com.prilevik.mondaycheck.mondaycheck.tools.Tools;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.lang.reflect.Type;
import java.util.Locale;

public class UserController extends BaseController {

    /**
     * Operation modes held in _intOperateMode; the event callbacks switch on them to choose which
     * gate to re-run after a device registration or token refresh.
     */
    private final int MODE_LOGIN = 0;
    private final int MODE_MODIFY_PASSWORD = 1;

    int _intOperateMode;
    /**
     * Credentials are kept in fields because the reply and retry callbacks read them later;
     * _strAccount stays null unless login or applyFreeTrial set it, since modifyPassword does not,
     * and during a password change _strPassword holds the new password.
     */
    String _strAccount;
    String _strOldPassword;
    String _strPassword;

    /**
     * Returns the first User row, or null when none exists; login success deletes before saving,
     * so there is at most one row.
     */
    @Override
    public User getUser() {
        return SQLite.select().from(User.class).querySingle();
    }

    class LoginApiListener implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            // With no listener the reply is dropped entirely, so nothing is saved locally.
            if (_operateResultListener != null) {
                Gson gson = new Gson();
                // An anonymous TypeToken subclass keeps the generic type, so Gson fills
                // APIResponse.data as a UserResponse.
                Type type = new TypeToken<APIResponse<UserResponse>>() {
                }.getType();
                APIResponse<UserResponse> result = gson.fromJson(response, type);
                OperateResult or = checkResponse(result, true, true);
                switch (or.getCode()) {
                    case OperateResult.CODE_SUCCESS:
                        // Every stored user is removed first, so getUser's querySingle sees only
                        // the account that just signed in.
                        deleteUser();

                        UserResponse rspUser = result.data;
                        User user = new User();
                        user.idSql = rspUser.id;
                        user.name = rspUser.name;
                        // Account and password come from the trimmed input, not from the reply,
                        // and the password is stored as typed rather than Base64-encoded.
                        user.account = _strAccount;
                        user.password = _strPassword;
                        user.remain = rspUser.remain;
                        user.first_create = rspUser.first_create;
                        user.token = rspUser.token;
                        user.save();

                        _operateResultListener.onResult(new OperateResult(OperateResult.CODE_SUCCESS,
                                _context.getString(R.string.Prompt_ExecutionSucceed), user));
                        break;
                    case OperateResult.CODE_DEVICE_UNREGISTERED:
                        // _strAccount is null when this instance never ran login or
                        // applyFreeTrial; the stored user's account is used instead, and a missing
                        // user ends the flow.
                        if (_strAccount == null) {
                            User u = getUserWithResultListener();
                            if (u == null) {
                                return;
                            }
                            _strAccount = u.account;
                        }
                        // The result comes back through registerDeviceEvent, which repeats the
                        // request of the current mode.
                        registerDevice(_strAccount);
                        break;
                    default:
                        _operateResultListener.onResult(new OperateResult(or.getCode(),
                                or.getMessage(), or.getObject()));
                        break;
                }
            }
        }
    }

    class ModifyPasswordApiListener implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            if (_operateResultListener != null) {
                Gson gson = new Gson();
                Type type = new TypeToken<APIResponse<IDResponse>>() {
                }.getType();
                APIResponse<IDResponse> rsp = gson.fromJson(response, type);
                OperateResult or = checkResponse(rsp, true, false);
                switch (or.getCode()) {
                    case OperateResult.CODE_SUCCESS:
                        // Saves the new plaintext password on the stored user; with no user row,
                        // no success is reported.
                        User user = getUserWithResultListener();
                        if (user != null) {
                            user.password = _strPassword;
                            user.update();

                            _operateResultListener.onResult(new OperateResult(OperateResult.CODE_SUCCESS,
                                    _context.getString(R.string.Prompt_ExecutionSucceed), user));
                        }
                        break;
                    case OperateResult.CODE_DEVICE_UNREGISTERED:
                        // Same account fallback as in the login listener.
                        if (_strAccount == null) {
                            User u = getUserWithResultListener();
                            if (u == null) {
                                return;
                            }
                            _strAccount = u.account;
                        }
                        registerDevice(_strAccount);
                        break;
                    case OperateResult.CODE_TOKEN_INVALID:
                        // The change was rejected, so the old password is used to obtain a new
                        // token; updateTokenEvent then calls modifyPasswordGate again.
                        updateToken(_strOldPassword);
                        break;
                    case OperateResult.CODE_CREDENTIAL_EXPIRED:
                        // Reported as a plain failure, with the raw rst_code attached as the
                        // result object.
                        _operateResultListener.onResult(new OperateResult(OperateResult.CODE_FAIL,
                                _context.getString(R.string.Ctl_Message007), rsp.rst_code));
                        break;
                    default:
                        _operateResultListener.onResult(or);
                        break;
                }
            }
        }
    }

    /**
     * Runs after updateToken; a null result is reported as a failure, success repeats the pending
     * request by mode, and an unregistered device starts registration.
     */
    @Override
    protected void updateTokenEvent(OperateResult or) {
        if (or == null) {
            _operateResultListener.onResult(new OperateResult(OperateResult.CODE_FAIL,
                    _context.getString(R.string.Ctl_Message009), null));
        } else {
            switch (or.getCode()) {
                case OperateResult.CODE_SUCCESS:
                    // Mode 0 re-runs loginGate and mode 1 modifyPasswordGate; the retry reads the
                    // same credential fields, so they must not change while a request is in
                    // flight.
                    switch (_intOperateMode) {
                        case MODE_LOGIN:
                            loginGate();
                            break;
                        case MODE_MODIFY_PASSWORD:
                            modifyPasswordGate();
                            break;
                    }
                    break;
                case OperateResult.CODE_DEVICE_UNREGISTERED:
                    if (_strAccount == null) {
                        User user = getUserWithResultListener();
                        if (user == null) {
                            return;
                        }
                        _strAccount = user.account;
                    }
                    registerDevice(_strAccount);
                    break;
                default:
                    // The message is the token-failure text and the server message on two lines,
                    // as "<Ctl_Message009 text>\n<server message>".
                    _operateResultListener.onResult(new OperateResult(or.getCode(),
                            String.format("%s\n%s",
                                    _context.getString(R.string.Ctl_Message009),
                                    or.getMessage())
                            , null));
                    break;
            }
        }
    }

    /**
     * Runs after registerDevice; success repeats the pending request by mode, and any other code
     * is reported with the general failure text placed above the server message.
     */
    @Override
    protected void registerDeviceEvent(OperateResult or) {
        if (or == null) {
            _operateResultListener.onResult(new OperateResult(OperateResult.CODE_FAIL,
                    _context.getString(R.string.Ctl_Message009), null));
        } else {
            switch (or.getCode()) {
                case OperateResult.CODE_SUCCESS:
                    switch (_intOperateMode) {
                        case MODE_LOGIN:
                            loginGate();
                            break;
                        case MODE_MODIFY_PASSWORD:
                            modifyPasswordGate();
                            break;
                    }
                    break;
                default:
                    _operateResultListener.onResult(new OperateResult(or.getCode(),
                            String.format("%s\n%s",
                                    _context.getString(R.string.Prompt_ExecutionFailed),
                                    or.getMessage())
                            , null));
                    break;
            }
        }
    }

    /**
     * Starts a login; a null account or password throws at trim() before any request is made.
     */
    public void login(Context context, OnOperateResultListener listener, String account, String password) {
        _intOperateMode = MODE_LOGIN;
        _context = context;
        _operateResultListener = listener;
        _strAccount = account.trim();
        _strPassword = password.trim();

        loginGate();
    }

    private void loginGate() {
        Company company = getCompanyWithResultListener();
        if (company == null) {
            return;
        }

        // NO_WRAP keeps the encoded password on one line with no trailing newline; the default
        // locale string, such as en_US, and the device id are sent along with it.
        String encodePw = Base64.encodeToString(_strPassword.getBytes(), Base64.NO_WRAP);
        String deviceId = Tools.getDeviceId(_context);
        UserUtil userUtil = new UserUtil(_context);
        userUtil.SetResponseListener(new LoginApiListener(), new ApiErrorListener());
        userUtil.Login(company.idSql, _strAccount, encodePw, Locale.getDefault().toString(), deviceId);
    }
    /**
     * Reuses LoginApiListener, so a success stores the new user exactly as a login does;
     * _intOperateMode is not set here, so a retry after device registration follows the last mode
     * set, which is MODE_LOGIN if none was set because the field starts at 0.
     */
    public void applyFreeTrial(Context context, OnOperateResultListener listener, String account, String strPw, String users,String email){
        _context = context;
        _operateResultListener = listener;
        _strAccount = account.trim();
        _strPassword = strPw.trim();

        Company company = getCompanyWithResultListener();
        if (company == null) {
            return;
        }
        String encodePw = Base64.encodeToString(_strPassword.getBytes(), Base64.NO_WRAP);
        FreeTrialUtil freeTrialUtil = new FreeTrialUtil(_context);

        freeTrialUtil.SetResponseListener(new LoginApiListener(),new ApiErrorListener());
        freeTrialUtil.applyFreeTrial(company.idSql,account,encodePw,users,email);

    }

    /**
     * Deletes every User row, not just the current one.
     */
    public void deleteUser() {
        SQLite.delete(User.class).execute();
    }

    /**
     * Returns the first stored Company row or null; the gates send its idSql with each request.
     */
    public Company getCompany() {
        return SQLite.select().from(Company.class).querySingle();
    }

    /**
     * Starts a password change; the account and token are not parameters but come from the stored
     * user in modifyPasswordGate.
     */
    public void modifyPassword(Context context, OnOperateResultListener listener, String oldPsw, String newPsw) {
        _intOperateMode = MODE_MODIFY_PASSWORD;
        _context = context;
        _operateResultListener = listener;
        _strOldPassword = oldPsw.trim();
        _strPassword = newPsw.trim();

        modifyPasswordGate();
    }

    /**
     * Public so the event callbacks can re-run it; it needs both a stored company and a stored
     * user, and returns without sending a request when either lookup gives null.
     */
    public void modifyPasswordGate() {
        Company company = getCompanyWithResultListener();
        if (company == null) {
            return;
        }

        User user = getUserWithResultListener();
        if (user == null) {
            return;
        }

        // Both passwords are encoded the same way as at login, after trimming.
        String oldPassword = Base64.encodeToString(_strOldPassword.getBytes(), Base64.NO_WRAP);
        String newPassword = Base64.encodeToString(_strPassword.getBytes(), Base64.NO_WRAP);
        UserUtil userUtil = new UserUtil(_context);
        userUtil.SetResponseListener(new ModifyPasswordApiListener(), new ApiErrorListener());
        userUtil.PasswordModify(company.idSql, user.account, oldPassword, newPassword, user.token);
    }
}
