/*
 * Fetches app settings, company details, beacon lists, shift tables, system parameters, upgrade
 * details and a company's default server through CompanyUtil. It decodes each JSON reply with Gson
 * into the APIResponse wrapper and reports an OperateResult to the caller's
 * OnOperateResultListener. Each public entry method stores the context, the listener and, for most
 * requests, an operate mode, then sends one request whose inner Response.Listener class handles
 * the reply. Successful download replies replace the rows of the matching DBFlow table before the
 * result is reported. When a reply says the token is invalid or the device is unregistered, a
 * token update or device registration starts, and updateTokenEvent or registerDeviceEvent later
 * reads the stored mode to resend the same request, so the mode and its saved arguments must still
 * describe that request when those events arrive.
 */
package com.prilevik.mondaycheck.mondaycheck.controllers;

import android.content.Context;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilevik.mondaycheck.mondaycheck.R;
import com.prilevik.mondaycheck.mondaycheck.api.models.APIResponse;
import com.prilevik.mondaycheck.mondaycheck.api.models.ApiServerResponse;
import com.prilevik.mondaycheck.mondaycheck.api.models.AppSettingResponse;
import com.prilevik.mondaycheck.mondaycheck.api.models.AppUpgradeResponse;
import com.prilevik.mondaycheck.mondaycheck.api.models.CompanyResponse;
import com.prilevik.mondaycheck.mondaycheck.api.util.CompanyUtil;
import com.prilevik.mondaycheck.mondaycheck.common.OnOperateResultListener;
import com.prilevik.mondaycheck.mondaycheck.common.OperateResult;
import com.prilevik.mondaycheck.mondaycheck.dao.AppSetting;
import com.prilevik.mondaycheck.mondaycheck.dao.BeaconInfo;
import com.prilevik.mondaycheck.mondaycheck.dao.Company;
import com.prilevik.mondaycheck.mondaycheck.dao.ShiftTable;
import com.prilevik.mondaycheck.mondaycheck.dao.SysParameter;
import com.prilevik.mondaycheck.mondaycheck.dao.User;
import com.prilevik.mondaycheck.mondaycheck.tools.Tools;
import com.prilevik.mondaycheck.mondaycheck.values.Val;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.List;

/**
 * One instance holds the state of one request at a time: starting a new request overwrites the
 * mode, context and listener, so a resend after a token update follows whichever request was
 * started last.
 */
public class SettingController extends BaseController {
    /**
     * Values for _intOperateMode; each one selects which request the resend switches in
     * updateTokenEvent and registerDeviceEvent build again.
     */
    final int MODE_DOWNLOAD_SETTING = 0;
    final int MODE_DOWNLOAD_COMPANY = 1;
    final int MODE_DOWNLOAD_BEACON = 2;
    final int MODE_DOWNLOAD_SHIFT_TABLE = 3;
    final int MODE_GET_UPGRADE_INFO = 4;
    final int MODE_DOWNLOAD_SYS_ITEMS = 5;
    /**
     * Set by each public download or upgrade method before its request goes out;
     * getDefaultServerByCompany leaves it unchanged.
     */
    int _intOperateMode;
    /**
     * Date range of the last shift-table request, kept so a resend after a token update or device
     * registration asks for the same range instead of computing a new one.
     */
    String _strDateStart;
    String _strDateEnd;
    /**
     * Company code given to downloadCompany, reused when MODE_DOWNLOAD_COMPANY is resent.
     */
    String _strCompanyCode;

    public SettingController() {
    }

    /**
     * Receives the outcome of a token update. A null outcome is reported as CODE_FAIL with the
     * Ctl_Message009 text; success resends the request named by _intOperateMode; an unregistered
     * device leads to registerDevice, whose outcome arrives in registerDeviceEvent; any other code
     * is forwarded with its own message and null data.
     */
    @Override
    protected void updateTokenEvent(OperateResult operateResult) {
        if (operateResult == null) {
            _operateResultListener.onResult(new OperateResult(OperateResult.CODE_FAIL, _context.getString(R.string.Ctl_Message009), null));
        } else {
            switch (operateResult.getCode()) {
                case OperateResult.CODE_SUCCESS:
                    Company company;
                    User user;
                    CompanyUtil companyUtil;
                    // Each case rebuilds the request its public entry method sent, reading the
                    // company and user again so the token obtained by the update is used; the
                    // company and upgrade modes need no user, and the company mode takes its code
                    // from _strCompanyCode.
                    switch (_intOperateMode) {
                        case MODE_DOWNLOAD_SETTING:
                            company = getCompanyWithResultListener();
                            if (company != null) {
                                user = getUserWithResultListener();
                                if (user != null) {
                                    companyUtil = new CompanyUtil(_context);
                                    companyUtil.SetResponseListener(new DownloadSettingApiListener(), new ApiErrorListener());
                                    companyUtil.getAppSetting(company.idSql, user.token);
                                }
                            }
                            break;
                        case MODE_DOWNLOAD_COMPANY:
                            companyUtil = new CompanyUtil(_context);
                            companyUtil.SetResponseListener(new DownloadCompanyApiListener(), new ApiErrorListener());
                            companyUtil.getCompanyInfo(_strCompanyCode);
                            break;
                        case MODE_DOWNLOAD_BEACON:
                            company = getCompanyWithResultListener();
                            if (company != null) {
                                user = getUserWithResultListener();
                                if (user != null) {
                                    companyUtil = new CompanyUtil(_context);
                                    companyUtil.SetResponseListener(new DownloadBeaconApiListener(), new ApiErrorListener());
                                    companyUtil.getBeaconWithCompanyCode(company.code, user.token);
                                }
                            }
                            break;
                        case MODE_DOWNLOAD_SHIFT_TABLE:
                            user = getUserWithResultListener();
                            if (user != null) {
                                companyUtil = new CompanyUtil(_context);
                                companyUtil.SetResponseListener(new DownloadShiftTableApiListener(), new ApiErrorListener());
                                companyUtil.getShiftTable(_strDateStart, _strDateEnd, user.token);
                            }
                            break;
                        case MODE_GET_UPGRADE_INFO:
                            companyUtil = new CompanyUtil(_context);
                            companyUtil.SetResponseListener(new GetUpgradeInfoApiListener(), new ApiErrorListener());
                            companyUtil.getUpgradeInfo();
                            break;
                        case MODE_DOWNLOAD_SYS_ITEMS:
                            user = getUserWithResultListener();
                            if (user != null) {
                                companyUtil = new CompanyUtil(_context);
                                companyUtil.SetResponseListener(new DownloadSysParameterApiListener(), new ApiErrorListener());
                                companyUtil.getSysParameter(user.token);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                // The token update can itself report an unregistered device; registration is then
                // attempted under the stored user's account, and registerDeviceEvent continues the
                // chain.
                case OperateResult.CODE_DEVICE_UNREGISTERED:
                    user = getUserWithResultListener();
                    if (user != null) {
                        registerDevice(user.account);
                    }
                    break;
                default:
                    _operateResultListener.onResult(new OperateResult(operateResult.getCode(), operateResult.getMessage(), null));
                    break;
            }
        }
    }

    /**
     * Receives the outcome of device registration. Success resends the current mode's request
     * exactly as updateTokenEvent does, so a change to one resend switch belongs in both. Every
     * non-success code is forwarded, and no further registration or token update is started from
     * here.
     */
    @Override
    protected void registerDeviceEvent(OperateResult operateResult) {
        if (operateResult == null) {
            _operateResultListener.onResult(new OperateResult(OperateResult.CODE_FAIL, _context.getString(R.string.Ctl_Message009), null));
        } else {
            switch (operateResult.getCode()) {
                case OperateResult.CODE_SUCCESS:
                    Company company;
                    User user;
                    CompanyUtil companyUtil;
                    switch (_intOperateMode) {
                        case MODE_DOWNLOAD_SETTING:
                            company = getCompanyWithResultListener();
                            if (company != null) {
                                user = getUserWithResultListener();
                                if (user != null) {
                                    companyUtil = new CompanyUtil(_context);
                                    companyUtil.SetResponseListener(new DownloadSettingApiListener(), new ApiErrorListener());
                                    companyUtil.getAppSetting(company.idSql, user.token);
                                }
                            }
                            break;
                        case MODE_DOWNLOAD_COMPANY:
                            companyUtil = new CompanyUtil(_context);
                            companyUtil.SetResponseListener(new DownloadCompanyApiListener(), new ApiErrorListener());
                            companyUtil.getCompanyInfo(_strCompanyCode);
                            break;
                        case MODE_DOWNLOAD_BEACON:
                            company = getCompanyWithResultListener();
                            if (company != null) {
                                user = getUserWithResultListener();
                                if (user != null) {
                                    companyUtil = new CompanyUtil(_context);
                                    companyUtil.SetResponseListener(new DownloadBeaconApiListener(), new ApiErrorListener());
                                    companyUtil.getBeaconWithCompanyCode(company.code, user.token);
                                }
                            }
                            break;
                        case MODE_DOWNLOAD_SHIFT_TABLE:
                            user = getUserWithResultListener();
                            if (user != null) {
                                companyUtil = new CompanyUtil(_context);
                                companyUtil.SetResponseListener(new DownloadShiftTableApiListener(), new ApiErrorListener());
                                companyUtil.getShiftTable(_strDateStart, _strDateEnd, user.token);
                            }
                            break;
                        case MODE_GET_UPGRADE_INFO:
                            companyUtil = new CompanyUtil(_context);
                            companyUtil.SetResponseListener(new GetUpgradeInfoApiListener(), new ApiErrorListener());
                            companyUtil.getUpgradeInfo();
                            break;
                        case MODE_DOWNLOAD_SYS_ITEMS:
                            user = getUserWithResultListener();
                            if (user != null) {
                                companyUtil = new CompanyUtil(_context);
                                companyUtil.SetResponseListener(new DownloadSysParameterApiListener(), new ApiErrorListener());
                                companyUtil.getSysParameter(user.token);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    // The message joins the Prompt_ExecutionFailed text, a line break and the
                    // server's message; for a server message "device limit" the caller sees the
                    // failure prompt on one line and "device limit" on the next.
                    _operateResultListener.onResult(new OperateResult(operateResult.getCode(),
                            String.format("%s\n%s", _context.getString(R.string.Prompt_ExecutionFailed), operateResult.getMessage()),
                            null));
                    break;
            }
        }
    }

    /**
     * Handles the app-setting reply: on success it replaces the stored AppSetting row with one
     * copied field by field from the reply and reports that row as the result data.
     */
    class DownloadSettingApiListener implements Response.Listener<String> {
        @Override
        public void onResponse(String strResponse) {
            // With no result listener the reply is dropped before parsing, so nothing is written
            // to the database either.
            if (_operateResultListener == null) {
                return;
            }
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the full generic type, so Gson builds an
            // AppSettingResponse inside the APIResponse wrapper rather than a plain map.
            Type type = new TypeToken<APIResponse<AppSettingResponse>>() {
            }.getType();
            APIResponse<AppSettingResponse> apiResponse = gson.fromJson(strResponse, type);
            // checkResponse turns the decoded wrapper into an OperateResult whose code picks the
            // branch below; every listener in this class passes it the same two flags.
            OperateResult operateResult = checkResponse(apiResponse, true, false);
            switch (operateResult.getCode()) {
                // The default branch is written first but still matches only codes that no other
                // case names, so CODE_SUCCESS and any unlisted code both take this saving path.
                default:
                    // Old rows are removed first so that, from this path, only the newly saved
                    // setting remains in the table.
                    deleteAppSetting();
                    AppSettingResponse appSettingResponse = apiResponse.data;
                    AppSetting appSetting = new AppSetting();
                    appSetting.idSql = appSettingResponse.id;
                    appSetting.activated = appSettingResponse.activated;
                    appSetting.alterableDayNum = appSettingResponse.alterableDayNum;
                    appSetting.url = appSettingResponse.url;
                    appSetting.clockGPSMode = appSettingResponse.clockGPSMode;
                    appSetting.clockGPSTimeout = appSettingResponse.clockGPSTimeout;
                    appSetting.clockBeaconMode = appSettingResponse.clockBeaconMode;
                    appSetting.clockBeaconTimeout = appSettingResponse.clockBeaconTimeout;
                    appSetting.reclock = appSettingResponse.reclock;
                    appSetting.checkinGPSMode = appSettingResponse.checkinGPSMode;
                    appSetting.checkinGPSTimeout = appSettingResponse.checkinGPSTimeout;
                    appSetting.checkinBeaconMode = appSettingResponse.checkinBeaconMode;
                    appSetting.checkinBeaconTimeout = appSettingResponse.checkinBeaconTimeout;
                    appSetting.freeTrialDays = appSettingResponse.freeTrialDays;
                    appSetting.grade = appSettingResponse.grade;
                    appSetting.serverVersion = appSettingResponse.serverVersion;
                    // servers at or below this version get fill-clock always enabled
                    appSetting.fillClock = Tools.compareVersion(appSettingResponse.serverVersion, "1.303.1901.401") <= 0 ?
                            1 : appSettingResponse.fillClock;
                    appSetting.overtimeApply = appSettingResponse.overtimeApply;
                    appSetting.companyLinkActivated = appSettingResponse.companyLinkActivated;
                    appSetting.companyLink = appSettingResponse.companyLink;
                    appSetting.lateInTimeout = appSettingResponse.lateInTimeout;
                    appSetting.earlyTimeout = appSettingResponse.earlyTimeout;
                    appSetting.lateTimeout = appSettingResponse.lateTimeout;
                    appSetting.enableQRCode = appSettingResponse.enableQRCode;
                    appSetting.enableGPSOptions = appSettingResponse.enableGPSOptions;
                    appSetting.enableGPSPhoto = appSettingResponse.enableGPSPhoto;
                    // The row is written before the listener is called, so a caller that reads
                    // settings from the database inside onResult sees the new values.
                    appSetting.save();
                    operateResult = new OperateResult(OperateResult.CODE_SUCCESS, _context.getString(R.string.Prompt_ExecutionSucceed), appSetting);
                    _operateResultListener.onResult(operateResult);
                    break;
                // An invalid token starts a token update and nothing is reported now;
                // updateTokenEvent resends this request once the update finishes.
                case OperateResult.CODE_TOKEN_INVALID:
                    updateToken(null);
                    break;
                // These codes reach the caller unchanged, carrying whatever message checkResponse
                // produced.
                case OperateResult.CODE_FAIL:
                case OperateResult.CODE_LOGIN_FAIL:
                case OperateResult.CODE_DEVICE_DEACTIVATION:
                case OperateResult.CODE_CREDENTIAL_EXPIRED:
                case OperateResult.CODE_NETWORK_ABNORMAL:
                    _operateResultListener.onResult(operateResult);
                    break;
                // An unregistered device is registered under the stored user's account, and
                // registerDeviceEvent resends the request afterwards; if no user is stored,
                // nothing is sent here.
                case OperateResult.CODE_DEVICE_UNREGISTERED:
                    User user = getUserWithResultListener();
                    if (user != null) {
                        registerDevice(user.account);
                    }
                    break;
            }
        }
    }

    /**
     * Handles the company lookup reply; on success every Company row is deleted and one row built
     * from the reply's id, name and code is saved and returned, so after this path the table holds
     * one company.
     */
    class DownloadCompanyApiListener implements Response.Listener<String> {
        @Override
        public void onResponse(String strResponse) {
            if (_operateResultListener == null) {
                return;
            }
            Gson gson = new Gson();
            Type type = new TypeToken<APIResponse<CompanyResponse>>() {
            }.getType();
            APIResponse<CompanyResponse> apiResponse = gson.fromJson(strResponse, type);
            OperateResult operateResult = checkResponse(apiResponse, true, false);
            switch (operateResult.getCode()) {
                case OperateResult.CODE_SUCCESS:
                    SQLite.delete(Company.class).execute();
                    CompanyResponse companyResponse = apiResponse.data;
                    Company company = new Company();
                    company.idSql = companyResponse.id;
                    company.name = companyResponse.name;
                    company.code = companyResponse.code;
                    company.save();
                    operateResult = new OperateResult(OperateResult.CODE_SUCCESS, _context.getString(R.string.Prompt_ExecutionSucceed), company);
                    _operateResultListener.onResult(operateResult);
                    break;
                case OperateResult.CODE_TOKEN_INVALID:
                    updateToken(null);
                    break;
                case OperateResult.CODE_DEVICE_UNREGISTERED:
                    User user = getUserWithResultListener();
                    if (user != null) {
                        registerDevice(user.account);
                    }
                    break;
                // Any other code, such as a failure or network code, is forwarded exactly as
                // checkResponse built it.
                default:
                    _operateResultListener.onResult(operateResult);
                    break;
            }
        }
    }

    /**
     * Handles the beacon list reply by replacing every stored BeaconInfo row with the decoded
     * list, which is also the result data.
     */
    class DownloadBeaconApiListener implements Response.Listener<String> {
        @Override
        public void onResponse(String strResponse) {
            if (_operateResultListener == null) {
                return;
            }
            Gson gson = new Gson();
            Type type = new TypeToken<APIResponse<List<BeaconInfo>>>() {
            }.getType();
            APIResponse<List<BeaconInfo>> apiResponse = gson.fromJson(strResponse, type);
            OperateResult operateResult = checkResponse(apiResponse, true, false);
            switch (operateResult.getCode()) {
                case OperateResult.CODE_SUCCESS:
                    SQLite.delete().from(BeaconInfo.class).execute();
                    List<BeaconInfo> listBeaconInfo = apiResponse.data;
                    // The decoded objects themselves are saved: the server id is copied into idSql
                    // and the uuid upper-cased, so stored uuids share one letter case whatever the
                    // server sent. An empty list leaves the table empty.
                    for (BeaconInfo beaconInfo : listBeaconInfo) {
                        beaconInfo.idSql = beaconInfo.id.intValue();
                        beaconInfo.uuid = beaconInfo.uuid.toUpperCase();
                        beaconInfo.save();
                    }
                    operateResult = new OperateResult(OperateResult.CODE_SUCCESS, _context.getString(R.string.Prompt_ExecutionSucceed), listBeaconInfo);
                    _operateResultListener.onResult(operateResult);
                    break;
                case OperateResult.CODE_TOKEN_INVALID:
                    updateToken(null);
                    break;
                case OperateResult.CODE_DEVICE_UNREGISTERED:
                    User user = getUserWithResultListener();
                    if (user != null) {
                        registerDevice(user.account);
                    }
                    break;
                default:
                    _operateResultListener.onResult(operateResult);
                    break;
            }
        }
    }

    /**
     * Handles the shift-table reply; after the table is cleared each entry is saved as Gson
     * decoded it, with no fields changed, so the table holds only the shifts of the last
     * successful download.
     */
    class DownloadShiftTableApiListener implements Response.Listener<String> {
        @Override
        public void onResponse(String strResponse) {
            if (_operateResultListener == null) {
                return;
            }
            Gson gson = new Gson();
            Type type = new TypeToken<APIResponse<List<ShiftTable>>>() {
            }.getType();
            APIResponse<List<ShiftTable>> apiResponse = gson.fromJson(strResponse, type);
            OperateResult operateResult = checkResponse(apiResponse, true, false);
            switch (operateResult.getCode()) {
                case OperateResult.CODE_SUCCESS:
                    SQLite.delete().from(ShiftTable.class).execute();
                    List<ShiftTable> listShiftTable = apiResponse.data;
                    for (ShiftTable shiftTable : listShiftTable) {
                        shiftTable.save();
                    }
                    operateResult = new OperateResult(OperateResult.CODE_SUCCESS, _context.getString(R.string.Prompt_ExecutionSucceed), listShiftTable);
                    _operateResultListener.onResult(operateResult);
                    break;
                case OperateResult.CODE_TOKEN_INVALID:
                    updateToken(null);
                    break;
                case OperateResult.CODE_DEVICE_UNREGISTERED:
                    User user = getUserWithResultListener();
                    if (user != null) {
                        registerDevice(user.account);
                    }
                    break;
                default:
                    _operateResultListener.onResult(operateResult);
                    break;
            }
        }
    }

    /**
     * Handles the upgrade-info reply; nothing is stored and there is no token or registration
     * branch, so every non-success code, an invalid token included, goes straight to the caller.
     */
    class GetUpgradeInfoApiListener implements Response.Listener<String> {
        @Override
        public void onResponse(String strResponse) {
            if (_operateResultListener == null) {
                return;
            }
            Gson gson = new Gson();
            Type type = new TypeToken<APIResponse<AppUpgradeResponse>>() {
            }.getType();
            APIResponse<AppUpgradeResponse> apiResponse = gson.fromJson(strResponse, type);
            OperateResult operateResult = checkResponse(apiResponse, true, false);
            switch (operateResult.getCode()) {
                case OperateResult.CODE_SUCCESS:
                    operateResult = new OperateResult(OperateResult.CODE_SUCCESS, _context.getString(R.string.Prompt_ExecutionSucceed), apiResponse.data);
                    _operateResultListener.onResult(operateResult);
                    break;
                default:
                    _operateResultListener.onResult(operateResult);
                    break;
            }
        }
    }

    /**
     * Handles the system-parameter reply the same way as the shift table: clear the SysParameter
     * table, save each decoded entry, then report the list.
     */
    class DownloadSysParameterApiListener implements Response.Listener<String> {
        @Override
        public void onResponse(String strResponse) {
            if (_operateResultListener == null) {
                return;
            }
            Gson gson = new Gson();
            Type type = new TypeToken<APIResponse<List<SysParameter>>>() {
            }.getType();
            APIResponse<List<SysParameter>> apiResponse = gson.fromJson(strResponse, type);
            OperateResult operateResult = checkResponse(apiResponse, true, false);
            switch (operateResult.getCode()) {
                case OperateResult.CODE_SUCCESS:
                    SQLite.delete().from(SysParameter.class).execute();
                    List<SysParameter> listSysParameter = apiResponse.data;
                    for (SysParameter sysParameter : listSysParameter) {
                        sysParameter.save();
                    }
                    operateResult = new OperateResult(OperateResult.CODE_SUCCESS, _context.getString(R.string.Prompt_ExecutionSucceed), listSysParameter);
                    _operateResultListener.onResult(operateResult);
                    break;
                case OperateResult.CODE_TOKEN_INVALID:
                    updateToken(null);
                    break;
                case OperateResult.CODE_DEVICE_UNREGISTERED:
                    User user = getUserWithResultListener();
                    if (user != null) {
                        registerDevice(user.account);
                    }
                    break;
                default:
                    _operateResultListener.onResult(operateResult);
                    break;
            }
        }
    }

    /**
     * Handles the server-list reply for a company code: the decoded ApiServerResponse list is
     * returned as result data without being stored, and every other code, an invalid token
     * included, is forwarded with no resend.
     */
    class GetDefaultServerByCompanyApiListener implements Response.Listener<String> {
        @Override
        public void onResponse(String strResponse) {
            if (_operateResultListener == null) {
                return;
            }
            Gson gson = new Gson();
            Type type = new TypeToken<APIResponse<List<ApiServerResponse>>>() {
            }.getType();
            APIResponse<List<ApiServerResponse>> apiResponse = gson.fromJson(strResponse, type);
            OperateResult operateResult = checkResponse(apiResponse, true, false);
            switch (operateResult.getCode()) {
                case OperateResult.CODE_SUCCESS:
                    operateResult = new OperateResult(OperateResult.CODE_SUCCESS, _context.getString(R.string.Prompt_ExecutionSucceed), apiResponse.data);
                    _operateResultListener.onResult(operateResult);
                    break;
                default:
                    _operateResultListener.onResult(operateResult);
                    break;
            }
        }
    }

    /**
     * Removes every AppSetting row; called only just before a new setting is saved.
     */
    private void deleteAppSetting() {
        SQLite.delete(AppSetting.class).execute();
    }

    /**
     * Needs no stored company or user, so the request is sent at once; the code is also kept in
     * _strCompanyCode for a resend after a token update or registration.
     */
    public void downloadCompany(Context context, OnOperateResultListener operateResultListener, String strCompanyCode) {
        _intOperateMode = MODE_DOWNLOAD_COMPANY;
        _context = context;
        _operateResultListener = operateResultListener;
        _strCompanyCode = strCompanyCode;
        CompanyUtil companyUtil = new CompanyUtil(_context);
        companyUtil.SetResponseListener(new DownloadCompanyApiListener(), new ApiErrorListener());
        companyUtil.getCompanyInfo(strCompanyCode);
    }

    /**
     * Sends a request with no token or company arguments; the mode is still set so a token or
     * registration event that arrives later resends this request.
     */
    public void getUpgradeInfo(Context context, OnOperateResultListener operateResultListener) {
        _intOperateMode = MODE_GET_UPGRADE_INFO;
        _context = context;
        _operateResultListener = operateResultListener;
        CompanyUtil companyUtil = new CompanyUtil(_context);
        companyUtil.SetResponseListener(new GetUpgradeInfoApiListener(), new ApiErrorListener());
        companyUtil.getUpgradeInfo();
    }

    /**
     * Requests the settings of the stored company with the stored user's token; if either lookup
     * returns null, no request is sent and this method makes no further call.
     */
    public void downloadSetting(Context context, OnOperateResultListener operateResultListener) {
        _intOperateMode = MODE_DOWNLOAD_SETTING;
        _context = context;
        _operateResultListener = operateResultListener;
        Company company = getCompanyWithResultListener();
        if (company != null) {
            User user = getUserWithResultListener();
            if (user != null) {
                CompanyUtil companyUtil = new CompanyUtil(_context);
                companyUtil.SetResponseListener(new DownloadSettingApiListener(), new ApiErrorListener());
                companyUtil.getAppSetting(company.idSql, user.token);
            }
        }
    }

    /**
     * Follows the same order as downloadSetting, but the request is keyed by the company's code
     * rather than its idSql.
     */
    public void downloadBeacon(Context context, OnOperateResultListener operateResultListener) {
        _intOperateMode = MODE_DOWNLOAD_BEACON;
        _context = context;
        _operateResultListener = operateResultListener;
        Company company = getCompanyWithResultListener();
        if (company != null) {
            User user = getUserWithResultListener();
            if (user != null) {
                CompanyUtil companyUtil = new CompanyUtil(_context);
                companyUtil.SetResponseListener(new DownloadBeaconApiListener(), new ApiErrorListener());
                companyUtil.getBeaconWithCompanyCode(company.code, user.token);
            }
        }
    }

    /**
     * Asks for shifts from one day before now up to the last day of next month, storing both
     * bounds in fields before sending so a resend reuses them; with no stored user nothing is
     * sent.
     */
    public void downloadtShiftTable(Context context, OnOperateResultListener operateResultListener) {
        _intOperateMode = MODE_DOWNLOAD_SHIFT_TABLE;
        _context = context;
        _operateResultListener = operateResultListener;
        User user = getUserWithResultListener();
        if (user != null) {
            // The start bound is this moment minus one day, formatted with
            // Tools.getFormat_yyyyMMddHHmmss().
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            _strDateStart = Tools.getFormat_yyyyMMddHHmmss().format(calendar.getTime());
            // A fresh Calendar gives the end bound at the current time of day. Example: called at
            // 10:00:00 on 31 January of a non-leap year, the start is 30 January 10:00:00;
            // add(MONTH, 1) clamps to 28 February, getActualMaximum gives 28, so the end is 28
            // February 10:00:00.
            calendar = Calendar.getInstance();
            calendar.add(Calendar.MONTH, 1);
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            _strDateEnd = Tools.getFormat_yyyyMMddHHmmss().format(calendar.getTime());

            CompanyUtil companyUtil = new CompanyUtil(_context);
            companyUtil.SetResponseListener(new DownloadShiftTableApiListener(), new ApiErrorListener());
            companyUtil.getShiftTable(_strDateStart, _strDateEnd, user.token);
        }
    }

    /**
     * Switches the stored server URL to the directory server URL from Val before CompanyUtil is
     * built and the request is sent. _intOperateMode is not changed, so a later token or
     * registration event would resend whichever request set the mode last.
     */
    public void getDefaultServerByCompany(Context context, OnOperateResultListener operateResultListener, String strCompanyCode) {
        _context = context;
        _operateResultListener = operateResultListener;
        Val.setServerURL(_context, Val.getDirectoryServerURL(_context));
        CompanyUtil companyUtil = new CompanyUtil(_context);
        companyUtil.SetResponseListener(new GetDefaultServerByCompanyApiListener(), new ApiErrorListener());
        companyUtil.getAppServerInfo(strCompanyCode);
    }

    /**
     * Needs only the stored user's token; with no user, no request is sent.
     */
    public void downloadtSysParameter(Context context, OnOperateResultListener operateResultListener) {
        _intOperateMode = MODE_DOWNLOAD_SYS_ITEMS;
        _context = context;
        _operateResultListener = operateResultListener;
        User user = getUserWithResultListener();
        if (user != null) {
            CompanyUtil companyUtil = new CompanyUtil(_context);
            companyUtil.SetResponseListener(new DownloadSysParameterApiListener(), new ApiErrorListener());
            companyUtil.getSysParameter(user.token);
        }
    }

}
