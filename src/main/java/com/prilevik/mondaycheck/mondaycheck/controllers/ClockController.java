/*
 * Synchronizes clock-in records and their photos between the local SQLite tables and the server,
 * and reads those tables to build month and week views. The public entry methods (downloadClock,
 * downClockInfoUpdated, uploadClock, uploadPhoto) store the listener, the mode and the item in
 * flight in fields, then call a gate method that sends the request. The response arrives in an
 * inner listener class, which updates the tables and reports through _operateResultListener. On an
 * invalid token or an unregistered device, the listener starts updateToken or registerDevice, and
 * the overridden event handlers re-run the gate chosen by _intOperateMode. One operation per
 * instance can be in flight at a time, because every stage reads the same fields.
 */
package com.prilevik.mondaycheck.mondaycheck.controllers;

import android.content.Context;
import android.util.Base64;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilevik.mondaycheck.mondaycheck.R;
import com.prilevik.mondaycheck.mondaycheck.api.models.APIResponse;
import com.prilevik.mondaycheck.mondaycheck.api.models.ClockPhotoResponse;
import com.prilevik.mondaycheck.mondaycheck.api.models.ClockResponse;
import com.prilevik.mondaycheck.mondaycheck.api.util.ClockUtil;
import com.prilevik.mondaycheck.mondaycheck.api.util.PhotoUtil;
import com.prilevik.mondaycheck.mondaycheck.common.OnOperateResultListener;
import com.prilevik.mondaycheck.mondaycheck.common.OperateResult;
import com.prilevik.mondaycheck.mondaycheck.dao.AppSetting;
import com.prilevik.mondaycheck.mondaycheck.dao.ClockInfo;
import com.prilevik.mondaycheck.mondaycheck.dao.ClockInfo_Table;
import com.prilevik.mondaycheck.mondaycheck.dao.ClockPhoto;
import com.prilevik.mondaycheck.mondaycheck.dao.ClockPhoto_Table;
import com.prilevik.mondaycheck.mondaycheck.dao.ShiftTable;
import com.prilevik.mondaycheck.mondaycheck.dao.ShiftTable_Table;
import com.prilevik.mondaycheck.mondaycheck.dao.User;
import com.prilevik.mondaycheck.mondaycheck.models.ClockRecord;
import com.prilevik.mondaycheck.mondaycheck.models.ClockWeekRecord;
import com.prilevik.mondaycheck.mondaycheck.tools.Tools;
import com.prilevik.mondaycheck.mondaycheck.utils.DateUtil;
import com.prilevik.mondaycheck.mondaycheck.values.Val;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ClockController extends BaseController {
    /**
     * Values stored in _intOperateMode so that updateTokenEvent and registerDeviceEvent know which
     * request to send again after recovery.
     */
    final int MODE_DOWNLOAD_CLOCK = 0;
    final int MODE_UPLOAD_CLOCK = 1;
    final int MODE_UPLOAD_PHOTO = 2;
    final int MODE_DOWNLOAD_CLOCK_UPDATED = 3;

    /**
     * Created on first use and kept for later calls; each gate sets fresh response listeners on it
     * before sending.
     */
    ClockUtil _clockUtil;
    PhotoUtil _photoUtil;

    List<ClockInfo> _listClockInfo;
    /**
     * The record being uploaded. UploadClockApiListener reads this field when the response
     * arrives, so starting another upload before then makes the listener update the newer record
     * instead.
     */
    ClockInfo _clockInfo;
    /**
     * Set by each public entry method before its request goes out, and read again only when a
     * retry is needed.
     */
    int _intOperateMode;
    int _intIndexClock;
    String _strMessageUpload;

    List<ClockPhoto> _listClockPhoto;
    /**
     * The photo in flight; UploadPhotoApiListener reads it the same way _clockInfo is read for
     * clock uploads.
     */
    ClockPhoto _clockPhoto;
    int _intIndexPhoto;

    /**
     * The time window of the last downClockInfoUpdated call, kept so that a retry asks the server
     * for exactly the same range.
     */
    String _strDateStart;
    String _strDateEnd;

    /**
     * Called with the outcome of a token refresh. On success it repeats the request for the
     * current mode. If the device is reported unregistered, it starts registration instead, and a
     * null outcome or any other code is reported as a failure.
     */
    @Override
    protected void updateTokenEvent(OperateResult operateResult) {
        if ( operateResult == null ) {
            _operateResultListener.onResult(new OperateResult(OperateResult.CODE_FAIL, _context.getString(R.string.Ctl_Message009), null));
        } else {
            switch (operateResult.getCode()) {
                case OperateResult.CODE_SUCCESS:
                    // The mode still holds the value set by the public method that started the
                    // operation, so the retry uses the same _clockInfo or _clockPhoto.
                    switch ( _intOperateMode ) {
                        case MODE_DOWNLOAD_CLOCK:
                            downloadClockGate();
                            break;
                        case MODE_UPLOAD_CLOCK:
                            uploadClockGate();
                            break;
                        case MODE_UPLOAD_PHOTO:
                            uploadPhotoGate();
                            break;
                        case MODE_DOWNLOAD_CLOCK_UPDATED:
                            User user = getUserWithResultListener();
                            if ( user != null ) {
                                ClockUtil clockUtil = new ClockUtil(_context);
                                clockUtil.SetResponseListener(new DownClockInfoUpdatedApiListener(),new ApiErrorListener());
                                clockUtil.downClockInfoUpdated(_strDateStart, _strDateEnd, user.token);
                            }
                            break;
                    }
                    break;
                // A refreshed token can still be refused for an unregistered device, so
                // registration is started with the stored account.
                case OperateResult.CODE_DEVICE_UNREGISTERED:
                    User user = getUserWithResultListener();
                    if ( user != null ) {
                        registerDevice(user.account);
                    }
                    break;
                default:
                    // Puts the generic message on the first line and the base class's message on
                    // the second, and keeps the original result code.
                    _operateResultListener.onResult(new OperateResult(operateResult.getCode(), String.format("%s\n%s", _context.getString(R.string.Ctl_Message009), operateResult.getMessage()), null));
                    break;
            }
        }
    }

    /**
     * Called with the outcome of device registration. On success it repeats the pending request,
     * using the same mode switch as updateTokenEvent.
     */
    @Override
    protected void registerDeviceEvent(OperateResult operateResult) {
        if ( operateResult == null ) {
            _operateResultListener.onResult(new OperateResult(OperateResult.CODE_FAIL, _context.getString(R.string.Ctl_Message009), null));
        } else {
            switch (operateResult.getCode()) {
                case OperateResult.CODE_SUCCESS:
                    switch ( _intOperateMode ) {
                        case MODE_DOWNLOAD_CLOCK:
                            downloadClockGate();
                            break;
                        case MODE_UPLOAD_CLOCK:
                            uploadClockGate();
                            break;
                        case MODE_UPLOAD_PHOTO:
                            uploadPhotoGate();
                            break;
                        case MODE_DOWNLOAD_CLOCK_UPDATED:
                            // The same window as the first attempt, as after a token refresh.
                            User user = getUserWithResultListener();
                            if ( user != null ) {
                                ClockUtil clockUtil = new ClockUtil(_context);
                                clockUtil.SetResponseListener(new DownClockInfoUpdatedApiListener(),new ApiErrorListener());
                                clockUtil.downClockInfoUpdated(_strDateStart, _strDateEnd, user.token);
                            }
                            break;
                    }
                    break;
                default:
                    // Unlike the token path, a failure here is reported under the generic
                    // execution-failed prompt.
                    _operateResultListener.onResult(new OperateResult(operateResult.getCode(), String.format("%s\n%s", _context.getString(R.string.Prompt_ExecutionFailed), operateResult.getMessage()), null));
                    break;
            }
        }
    }

    /**
     * Removes every ClockInfo row for every user, with no filter. It is called only after a
     * successful full download.
     */
    private void deleteClockInfo() {
        SQLite.delete(ClockInfo.class).execute();
    }

    private void deleteClockPhoto() {
        SQLite.delete(ClockPhoto.class).execute();
    }

    /**
     * Builds the text used in upload messages. For example, a "WorkIn" row dated 2020/01/02 gives
     * "2020/01/02" followed by the localized punch-in label.
     */
    private String getClockDescription(ClockInfo clockInfo) {
        String strDescription;
        switch (clockInfo.type) {
            case "WorkIn":
                strDescription = String.format("%s %s", clockInfo.date, _context.getString(R.string.PunchIn));
                break;
            case "WorkOut":
                strDescription = String.format("%s %s", clockInfo.date, _context.getString(R.string.PunchOut));
                break;
            default:
                // Any type other than WorkIn or WorkOut, such as Holiday or GPS, shows its own
                // desc inside corner brackets.
                strDescription = String.format("%s 「%s」", clockInfo.date, clockInfo.desc);
                break;
        }
        return strDescription;
    }

    /**
     * Finds the clock row that the photo belongs to through its local row id (clockSQLiteId), not
     * its server id.
     */
    private String getPhotoDescription(ClockPhoto clockPhoto) {
        String strDescription;
        ClockInfo clockInfo = SQLite.select()
                .from(ClockInfo.class)
                .where(ClockInfo_Table.id.eq(clockPhoto.clockSQLiteId))
                .querySingle();
        // A photo whose clock row is gone still gets a generic description rather than failing.
        if ( clockInfo == null ) {
            strDescription = _context.getString(R.string.Photo00);
        } else {
            strDescription = String.format("%s %s", getClockDescription(clockInfo), _context.getString(R.string.Photo01));
        }
        return strDescription;
    }

    /**
     * Returns null when the file is missing from Val.PHOTOS_FOLDER, and appends a line describing
     * the failure to _strMessageUpload.
     */
    private File getPhotoFile(ClockPhoto clockPhoto) {
        File filePhoto = new File(Val.PHOTOS_FOLDER, clockPhoto.filename);
        if ( !filePhoto.exists() ) {
            _strMessageUpload += String.format("%s 上傳失敗！照片不存在。\n", getPhotoDescription(clockPhoto));
            filePhoto = null;
        }
        return filePhoto;
    }

    /**
     * Reads the whole file into memory and returns it as one Base64 string. NO_WRAP leaves out
     * line breaks, so the result can be sent as a single field.
     */
    private String encodeFileToBase64Binary(File file) throws IOException {
        InputStream inputStream = new FileInputStream(file);
        long longLength = file.length();
        // The buffer is sized from file.length() before reading, so the method expects the file
        // not to change size while it is read.
        byte[] arrayByte = new byte[(int) longLength];
        int intOffset = 0;
        int numRead = 0;
        // A single read may return fewer bytes than requested, so the loop continues until the
        // buffer is full or read returns -1 at end of stream.
        while (intOffset < arrayByte.length && (numRead=inputStream.read(arrayByte, intOffset, arrayByte.length-intOffset)) >= 0) {
            intOffset += numRead;
        }
        // Hitting end of stream before the buffer is full means the file shrank. The method throws
        // rather than encode a partly zero-filled buffer.
        if ( intOffset < arrayByte.length ) {
            throw new IOException("Could not completely read file " + file.getName());
        }
        inputStream.close();
        return Base64.encodeToString(arrayByte, Base64.NO_WRAP);
    }

    /**
     * Sends the full download request for the current user. When getUserWithResultListener returns
     * null, nothing is sent from here.
     */
    private void downloadClockGate() {
        User user = getUserWithResultListener();
        if ( user != null ) {
            if ( _clockUtil == null ) {
                _clockUtil = new ClockUtil(_context);
            }
            _clockUtil.SetResponseListener(new DownloadClockApiListener(), new ApiErrorListener());
            // The response goes to DownloadClockApiListener, which clears the local tables on
            // success.
            _clockUtil.DownClockInfo(user.idSql, 0, user.token);
        }
    }

    /**
     * Chooses the server call from the state of _clockInfo, which must be set beforehand by
     * uploadClock.
     */
    private void uploadClockGate() {
        User user = getUserWithResultListener();
        if ( user != null ) {
            if (_clockUtil == null) {
                _clockUtil = new ClockUtil(_context);
            }
            _clockUtil.SetResponseListener(new UploadClockApiListener(), new ApiErrorListener());
            // An idSql of 0 means the server has never stored this row, so it is created there
            // with all of its fields.
            if (_clockInfo.idSql == 0) {
                _clockUtil.clock(_clockInfo.type, _clockInfo.date, _clockInfo.time, _clockInfo.desc,
                        _clockInfo.latitude, _clockInfo.longtitude, _clockInfo.beacon, _clockInfo.userId, _clockInfo.step, _clockInfo.classId,
                        _clockInfo.item_a, _clockInfo.item_b, _clockInfo.item_c, _clockInfo.item_d, _clockInfo.item_e, _clockInfo.barcode, user.token);
            } else if (_clockInfo.deleted) {
                // The row already exists on the server and is marked deleted locally, so only the
                // server id is needed.
                _clockUtil.deleteClock(_clockInfo.idSql, user.token);
            } else {
                // An edit sends only date, time and desc. Other field changes on an existing
                // server row are not sent by this call.
                _clockUtil.editClock(_clockInfo.idSql, _clockInfo.date, _clockInfo.time, _clockInfo.desc, user.token);
            }
        }
    }

    /**
     * Deletes the photo on the server when it is soft-deleted locally. Otherwise it encodes the
     * file and uploads it together with the row.
     */
    private void uploadPhotoGate() {
        User user = getUserWithResultListener();
        if ( user != null ) {
            File filePhoto = null;
            if (_photoUtil == null) {
                _photoUtil = new PhotoUtil(_context);
            }
            _photoUtil.SetResponseListener(new UploadPhotoApiListener(), new ApiErrorListener());
            // A deleted photo is removed on the server by its server id only, and its local file
            // is not read.
            if (_clockPhoto.deleted) {
                _photoUtil.delete(_clockPhoto.idSql, user.token);
            } else {
                // A missing file ends the operation with a failure result, and no request is sent.
                filePhoto = getPhotoFile(_clockPhoto);
                if (filePhoto == null) {
                    _operateResultListener.onResult(new OperateResult(OperateResult.CODE_FAIL, "照片不存在！", null));
                } else {
                    try {
                        String strBase64File = encodeFileToBase64Binary(filePhoto);
                        _photoUtil.Upload02(_clockPhoto, strBase64File, user.token);
                    } catch ( Exception ex ) {
                        _operateResultListener.onResult(new OperateResult(OperateResult.CODE_FAIL, ex.getMessage(), null));
                    }
                }
            }
        }
    }

    /**
     * True when at least one clock row or photo row has uploaded false, for any user. Soft-deleted
     * photos count too, because deletePhoto clears their uploaded flag.
     */
    public static boolean hasOfflineData() {
        boolean boolResult = true;
        ClockInfo clockInfo = SQLite.select()
                .from(ClockInfo.class)
                .where(ClockInfo_Table.uploaded.eq(false))
                .querySingle();
        if ( clockInfo == null ) {
            ClockPhoto clockPhoto = SQLite.select()
                    .from(ClockPhoto.class)
                    .where(ClockPhoto_Table.uploaded.eq(false))
                    .querySingle();
            if ( clockPhoto == null ) {
                boolResult = false;
            }
        }
        return boolResult;
    }

    /**
     * Returns the photos of one local clock row for one user, excluding rows soft-deleted by
     * deletePhoto.
     */
    public List<ClockPhoto> getPhotoList(long longClockSQLiteID, int intUserID) {
        return SQLite.select()
                .from(ClockPhoto.class)
                .where(ClockPhoto_Table.userId.eq(intUserID))
                .and(ClockPhoto_Table.clockSQLiteId.eq(longClockSQLiteID))
                .and(ClockPhoto_Table.deleted.eq(false))
                .queryList();
    }

    /**
     * After a GPS step-1 clock row gets its server id, copies that id into every photo linked to
     * the row by local id, so that the photo uploads can refer to it.
     */
    private void updatePhotoClockID(ClockInfo clockInfo) {
        List<ClockPhoto> listClockPhoto;
        listClockPhoto = SQLite.select()
                .from(ClockPhoto.class)
                .where(ClockPhoto_Table.clockSQLiteId.eq(clockInfo.id))
                .queryList();
        for (ClockPhoto clockPhoto : listClockPhoto) {
            clockPhoto.clockId = clockInfo.idSql;
            clockPhoto.update();
        }
    }

    /**
     * Checks whether the current user has a row of this type on the given day. Rows marked deleted
     * are counted as well, because the query does not filter on deleted.
     */
    public boolean exist(String strType, Date date) {
        String strDate;
        List<ClockInfo> listClockInfo;
        DateUtil dateUtil;
        User user;

        dateUtil = new DateUtil();
        strDate = dateUtil.DateString("yyyy/MM/dd", date);
        user = getUser();

        // The date is formatted as yyyy/MM/dd to match how dates are stored, so this is an exact
        // string match.
        listClockInfo = SQLite.select()
                .from(ClockInfo.class)
                .where(ClockInfo_Table.date.eq(strDate))
                .and(ClockInfo_Table.userId.eq(user.idSql))
                .and(ClockInfo_Table.type.eq(strType))
                .queryList();
        return listClockInfo.size() > 0;
    }

    /**
     * Saves a new local clock row for the current user with uploaded and deleted both false, and
     * returns it carrying its local id. Step, classId and the item fields are left at their
     * defaults.
     */
    public ClockInfo createClock(String strType, String strDate, String strTime, String strDescription,
                                 String strLatitude, String strLongtitude, String strBeacon) {
        User user = getUser();
        ClockInfo clockInfo = new ClockInfo();
        clockInfo.userId = user.idSql;
        clockInfo.type = strType;
        clockInfo.date = strDate;
        clockInfo.time = strTime;
        clockInfo.latitude = strLatitude;
        clockInfo.longtitude = strLongtitude;
        clockInfo.beacon = strBeacon;
        clockInfo.desc = strDescription;
        clockInfo.uploaded = false;
        clockInfo.deleted = false;
        // The row is stored locally only. Sending it to the server is a separate uploadClock call.
        clockInfo.save();
        return clockInfo;
    }

    /**
     * Builds one record per cell of a month calendar grid of 35 or 42 cells. Leading and trailing
     * cells outside the month stay empty. The calendar passed in is changed to the first day of
     * its month.
     */
    public ArrayList<ClockRecord> getMonthClocks(Calendar calendar) {
        int i;
        int intTotalDay;
        int intCol;
        int intRow;
        DateUtil dateUtil;
        List<ClockInfo> listClockInfo;
        User user;
        ArrayList<ClockRecord> listClockRecord;
        String strYearMonth;
        dateUtil = new DateUtil();

        // 把指定日期為本月第一天
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // intRow is the number of days in the month, and intCol is the weekday of day 1 (Sunday is
        // 1 in Calendar).
        intRow = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        intCol = calendar.get(Calendar.DAY_OF_WEEK);
        // Cells needed are the blanks before day 1 plus the days. For example, a 31-day month
        // starting on Saturday (intCol 7) needs 31 + 7 - 1 = 37 cells, which rounds up to 42. A
        // 30-day month starting on Sunday needs 30, which gives 35.
        intTotalDay = intRow + intCol - 1;
        if ( intTotalDay <= 35 ) {
            intTotalDay = 35;
        } else {
            intTotalDay = 42;
        }

        // 取得年月
        strYearMonth = dateUtil.DateString("yyyy/MM", calendar.getTime());

        user = getUser();

        listClockRecord = new ArrayList<ClockRecord>();

        // Cells are 1-based. Every cell gets a record, even a blank one, so the list size always
        // equals intTotalDay.
        for ( i=1; i<=intTotalDay; i++ ) {
            ClockRecord clockRecord = new ClockRecord();
            listClockRecord.add(clockRecord);
            // Maps a cell to a day of the month. With intCol 7, cells 1 to 6 give days -5 to 0 and
            // stay blank, and cell 7 gives day 1.
            int intIndexDay = i - intCol + 1;
            if (intIndexDay >= 1 && intRow >= intIndexDay) {
                // Builds the stored yyyy/MM/dd form, with the day padded to two digits so that it
                // matches the date column.
                String strDate = String.format("%s/%02d", strYearMonth, intIndexDay);

                // 打卡記錄
                listClockInfo = SQLite.select()
                        .from(ClockInfo.class)
                        .where(ClockInfo_Table.date.eq(strDate))
                        .and(ClockInfo_Table.userId.eq(user.idSql))
                        .and(ClockInfo_Table.deleted.eq(false))
                        .queryList();
                if (listClockInfo != null) {
                    for (ClockInfo clockInfo : listClockInfo) {

                        // When a day holds several rows of the same type, each later row
                        // overwrites the fields set by the earlier one. The fill flag is true only
                        // when desc, lowercased, is exactly "userfill", because matches() tests
                        // the whole string.
                        if (clockInfo.type.equals("WorkIn")) {
                            // 說明文字 - 打卡上班
                            clockRecord.workIn = dateUtil.TimeFormat("HH:mm", clockInfo.time);
                            // 是否異常
                            clockRecord.clockInViolation = (clockInfo.item_a != null && clockInfo.item_a.length() > 0);
                            // 是否補卡
                            clockRecord.clockInFill = clockInfo.desc.toLowerCase().matches("userfill");
                        } else if (clockInfo.type.equals("WorkOut")) {
                            // 說明文字 - 打卡下班
                            clockRecord.workOut = dateUtil.TimeFormat("HH:mm", clockInfo.time);
                            // 是否異常
                            clockRecord.clockOutViolation = (clockInfo.item_a != null && clockInfo.item_a.length() > 0);
                            // 是否補卡
                            clockRecord.clockOutFill = clockInfo.desc.toLowerCase().matches("userfill");
                        } else if (clockInfo.type.equals("Holiday")) {
                            // 說明文字 - 假日說明
                            clockRecord.holiday = true;
                            clockRecord.holidayDesc = clockInfo.desc;
                        } else if ( clockInfo.type.equals("GPS") ) {
                            clockRecord.clockGPS = true;
                        }
                    }
                }




                // 出缺勤標籤
                ShiftTable shiftTable = SQLite.select()
                        .from(ShiftTable.class)
                        .where(ShiftTable_Table.date.eq(strDate))
                        .querySingle();

                // Expected in and out times come from the shift table row for that date. The query
                // has no user filter, and the fields stay unset when no row exists.
                if (shiftTable != null) {
                    clockRecord.ExpectedIn = shiftTable.expected_in;
                    clockRecord.ExpectedOut = shiftTable.expected_out;
                }




                // Only cells inside the month receive a date and a day number, which is how
                // callers can tell the blank cells apart.
                clockRecord.clockDay = strDate;
                clockRecord.day = Integer.toString(intIndexDay);
            }
        }
        return listClockRecord;
    }



    /**
     * Always removes the photo file. The row is removed outright when boolSQLiteDelete is true.
     * Otherwise it is kept as deleted and not uploaded, so that a later uploadPhoto deletes it on
     * the server.
     */
    public void deletePhoto(ClockPhoto clockPhoto, boolean boolSQLiteDelete) {
        File filePhoto = new File(Val.PHOTOS_FOLDER, clockPhoto.filename);
        if ( filePhoto.exists() ) {
            filePhoto.delete();
        }
        // A photo that was never saved has a null id, so there is no row to change and only the
        // file is removed.
        if ( clockPhoto.id != null ) {
            if ( boolSQLiteDelete ) {
                SQLite.delete()
                        .from(ClockPhoto.class)
                        .where(ClockPhoto_Table.id.eq(clockPhoto.id))
                        .execute();
            } else {
                // Clearing uploaded makes hasOfflineData report this photo as pending until the
                // server deletion succeeds.
                clockPhoto.deleted = true;
                clockPhoto.uploaded = false;
                clockPhoto.update();
            }
        }
    }

    /**
     * Future dates are always editable. Today is editable when on leave or when the activated
     * setting is "Y". Past dates need activation and must be no more than alterableDayNum days
     * back. Without an AppSetting row no past date is editable.
     */
    public boolean checkDateActivated(Date dateCheck, boolean boolOnLeave) {
        boolean boolResult;
        AppSetting appSetting;
        appSetting = SQLite.select().from(AppSetting.class).querySingle();
        // Activation is true only when the setting, uppercased, is exactly "Y". It decides today's
        // result when the user is not on leave.
        boolResult = appSetting != null && appSetting.activated.toUpperCase().matches("Y");
        // 今日
        Calendar calendarToday = Calendar.getInstance();
        calendarToday.set(Calendar.HOUR_OF_DAY, 0);
        calendarToday.set(Calendar.MINUTE, 0);
        calendarToday.set(Calendar.SECOND, 0);
        calendarToday.set(Calendar.MILLISECOND, 0);
        // A positive difference means dateCheck is after today's midnight, zero means today, and a
        // negative value means a past date.
        int intDifferenceDays = Tools.getDifferenceDays(calendarToday.getTime(), dateCheck);
        if ( intDifferenceDays > 0 ) {
            // 編輯未來日
            boolResult = true;
        } else if ( intDifferenceDays == 0 ) {
            // 編輯今日
            if ( boolOnLeave ) {
                boolResult = true;
            }
        } else {
            // 編輯歷史日
            if (boolResult) {
                // For example, with alterableDayNum 3, a date three days back gives 3, which is
                // not more than 3, so editing is allowed; four days back is refused.
                intDifferenceDays = -intDifferenceDays;
                if ( intDifferenceDays > appSetting.alterableDayNum ) {
                    boolResult = false;
                } else {
                    boolResult = true;
                }
            } else {
                boolResult = false;
            }
        }
        return boolResult;
    }

    /**
     * Builds a 24-row by 7-column grid for seven consecutive days starting at StartCal, with one
     * row per hour. A cell holds that hour's clock row or null. The first row found for the
     * database's first user is used, not getUser().
     */
    public List<ClockWeekRecord> getWeekClock(Calendar StartCal) {
        DateUtil dateUtil = new DateUtil();
        User usermodel = SQLite.select().from(User.class).querySingle();
        Calendar calForCheck = Calendar.getInstance();
        String CheckString_yyyymmdd;
        List<List<ClockInfo>> WeekClockList = new ArrayList<>();
        calForCheck.setTime(StartCal.getTime());
        // 七天的資料
        for (int i = 0; i <= 6; i++) {
            // The first pass adds nothing, and each later pass adds one day, so the days are
            // StartCal and the six days after it. Rows marked deleted are included.
            calForCheck.add(Calendar.DATE, i == 0 ? 0 : 1);
            CheckString_yyyymmdd = dateUtil.DateString("yyyy/MM/dd",calForCheck.getTime());
            List<ClockInfo> tmpList = SQLite.select().from(ClockInfo.class).where(ClockInfo_Table.date.eq(CheckString_yyyymmdd)).and(ClockInfo_Table.userId.eq(usermodel.idSql)).queryList();
            List<ClockInfo> newTmpList = new ArrayList<>();
            WeekClockList.add(newTmpList);
            // 24小時，塞進去，如果沒資料就塞個null，呈現畫面的時候可以一起出空白，且不會對不起來
            for (int j = 0; j < 24; j++) {
                // Only the first row whose hour matches fills the cell, so a second punch in the
                // same hour does not appear.
                ClockInfo targetCI = null;
                for (ClockInfo each : tmpList) {
                    // Time is split on ':' and the first part is the hour; for example "08:30"
                    // goes to row 8.
                    String[] DateArray = each.time.split(":");
                    // 一定會對應到hh:mm
                    int intHour = Integer.parseInt(DateArray[0]);
                    if (j == intHour) {
                        targetCI = each;
                        break;
                    }
                }
                newTmpList.add(targetCI);
            }
        }

        List<ClockWeekRecord> WeekRecordList = new ArrayList<ClockWeekRecord>();
        // Turns the per-day lists into per-hour rows, so each row lists one hour across the seven
        // days.
        for (int i = 0; i < 24; i++) {
            ClockWeekRecord clockWeekRecord = new ClockWeekRecord();
            // The first day goes to weekday7, and days two to seven go to weekday1 to weekday6 in
            // order.
            clockWeekRecord.weekday7 = WeekClockList.get(0).get(i);
            clockWeekRecord.weekday1 = WeekClockList.get(1).get(i);
            clockWeekRecord.weekday2 = WeekClockList.get(2).get(i);
            clockWeekRecord.weekday3 = WeekClockList.get(3).get(i);
            clockWeekRecord.weekday4 = WeekClockList.get(4).get(i);
            clockWeekRecord.weekday5 = WeekClockList.get(5).get(i);
            clockWeekRecord.weekday6 = WeekClockList.get(6).get(i);
            WeekRecordList.add(clockWeekRecord);
        }
        return WeekRecordList;
    }

    /**
     * Looks up a row by local id and returns null when there is none.
     */
    public ClockInfo getClockInfo(long longSQLiteID) {
        return SQLite.select()
                .from(ClockInfo.class)
                .where(ClockInfo_Table.id.eq(longSQLiteID))
                .querySingle();
    }

    /**
     * Returns one row for the class id and step, or null. It matches across all users and does not
     * check the deleted flag.
     */
    public ClockInfo getClockStep(String strClassId, int intStep) {
        return SQLite.select()
                .from(ClockInfo.class)
                .where(ClockInfo_Table.classId.eq(strClassId))
                .and(ClockInfo_Table.step.eq(intStep))
                .querySingle();
    }

    /**
     * Starts a full download. On success the local clock and photo tables are wiped, and the
     * server rows are passed back in the result.
     */
    public void downloadClock(Context context, OnOperateResultListener operateResultListener) {
        _intOperateMode = MODE_DOWNLOAD_CLOCK;
        _context = context;
        _operateResultListener = operateResultListener;
        downloadClockGate();
    }

    /**
     * Asks the server for rows changed between one month ago and one day ahead of now, then merges
     * them into the local table through DownClockInfoUpdatedApiListener.
     */
    public void downClockInfoUpdated(Context context, OnOperateResultListener operateResultListener) {
        _intOperateMode = MODE_DOWNLOAD_CLOCK_UPDATED;
        _context = context;
        _operateResultListener = operateResultListener;
        User user = getUserWithResultListener();
        if ( user != null ) {
            Calendar calendarStart = Calendar.getInstance();
            // The window is stored in fields, not locals, so that a retry after token refresh or
            // registration sends the same range.
            calendarStart.add(Calendar.MONTH, -1);
            _strDateStart = Tools.getFormat_yyyyMMddHHmmss().format(calendarStart.getTime());

            Calendar calendarEnd = Calendar.getInstance();
            calendarEnd.add(Calendar.DAY_OF_MONTH, 1);
            _strDateEnd = Tools.getFormat_yyyyMMddHHmmss().format(calendarEnd.getTime());

            // This call uses a new ClockUtil each time rather than the shared _clockUtil.
            ClockUtil clockUtil = new ClockUtil(_context);
            clockUtil.SetResponseListener(new DownClockInfoUpdatedApiListener(), new ApiErrorListener());
            clockUtil.downClockInfoUpdated(_strDateStart, _strDateEnd, user.token);
        }
    }

    /**
     * Uploads a single row. The listener is told the outcome once the server responds, or right
     * away when no user is available.
     */
    public void uploadClock(Context context, OnOperateResultListener operateResultListener, ClockInfo clockInfo) {
        _intOperateMode = MODE_UPLOAD_CLOCK;
        _context = context;
        _operateResultListener = operateResultListener;
        _clockInfo = clockInfo;
        uploadClockGate();
    }

    /**
     * Uploads or deletes a single photo, depending on its deleted flag.
     */
    public void uploadPhoto(Context context, OnOperateResultListener operateResultListener, ClockPhoto clockPhoto) {
        _intOperateMode = MODE_UPLOAD_PHOTO;
        _context = context;
        _operateResultListener = operateResultListener;
        _clockPhoto = clockPhoto;
        uploadPhotoGate();
    }



    /**
     * Handles the full download. It checks the response through checkResponse, and on token or
     * device errors it starts recovery instead of reporting.
     */
    private class DownloadClockApiListener implements Response.Listener<String> {
        @Override
        public void onResponse(String strResponse) {
            if ( _operateResultListener != null ) {
                APIResponse<List<ClockInfo>> apiresponse;
                OperateResult operateResult;
                Gson gson = new Gson();
                Type type = new TypeToken<APIResponse<List<ClockInfo>>>() {}.getType();
                apiresponse = gson.fromJson(strResponse, type);
                // The parsed response is checked by the base class, which turns it into an
                // OperateResult whose code chooses the branch.
                operateResult = checkResponse(apiresponse, true, false);
                switch (operateResult.getCode()) {
                    case OperateResult.CODE_SUCCESS:
                        // Success clears both tables for all users. The downloaded rows are not
                        // saved here; they are only handed on as the result data.
                        deleteClockInfo();
                        deleteClockPhoto();
                        operateResult = new OperateResult(OperateResult.CODE_SUCCESS, _context.getString(R.string.Prompt_ExecutionSucceed), apiresponse.data);
                        _operateResultListener.onResult(operateResult);
                        break;
                    case OperateResult.CODE_TOKEN_INVALID:
                        updateToken(null);
                        break;
                    case OperateResult.CODE_DEVICE_UNREGISTERED:
                        User user = getUserWithResultListener();
                        if ( user != null ) {
                            registerDevice(user.account);
                        }
                        break;
                    default:
                        _operateResultListener.onResult(operateResult);
                        break;
                }
            }
        }
    }

    /**
     * Merges changed server rows into the local table without removing any local rows.
     */
    private class DownClockInfoUpdatedApiListener implements Response.Listener<String> {
        @Override
        public void onResponse(String strResponse) {
            if ( _operateResultListener != null ) {
                APIResponse<List<ClockInfo>> apiresponse;
                OperateResult operateResult;
                Gson gson = new Gson();
                Type type = new TypeToken<APIResponse<List<ClockInfo>>>() {}.getType();
                apiresponse = gson.fromJson(strResponse, type);
                operateResult = checkResponse(apiresponse, true, false);
                switch (operateResult.getCode()) {
                    case OperateResult.CODE_SUCCESS:
                        List<ClockInfo> listClockInfo = apiresponse.data;
                        // A server row is matched first by server id, then among rows without one
                        // by date, type and step. An unmatched row is saved as new and marked
                        // uploaded. A match by id only takes desc and time from the server.
                        for ( ClockInfo clockInfoServer : listClockInfo ) {
                            ClockInfo clockInfoLocal = SQLite.select()
                                    .from(ClockInfo.class)
                                    .where(ClockInfo_Table.idSql.eq(clockInfoServer.idSql))
                                    .querySingle();
                            if ( clockInfoLocal == null ) {
                                clockInfoLocal = SQLite.select()
                                        .from(ClockInfo.class)
                                        .where(ClockInfo_Table.date.eq(clockInfoServer.date))
                                        .and(ClockInfo_Table.type.eq(clockInfoServer.type))
                                        .and(ClockInfo_Table.step.eq(clockInfoServer.step))
                                        .and(ClockInfo_Table.idSql.eq(0))
                                        .querySingle();
                                if ( clockInfoLocal == null ) {
                                    // A row inserted straight from the server is marked uploaded,
                                    // so hasOfflineData does not treat it as pending.
                                    clockInfoServer.uploaded = true;
                                    clockInfoServer.deleted = false;
                                    clockInfoServer.save();
                                } else {
                                    // A row without a server id takes this one, so later edits reach it.
                                    clockInfoLocal.idSql = clockInfoServer.idSql;
                                    clockInfoLocal.desc = clockInfoServer.desc;
                                    clockInfoLocal.time = clockInfoServer.time;
                                    clockInfoLocal.uploaded = true;
                                    clockInfoLocal.deleted = false;
                                    clockInfoLocal.update();
                                }
                            } else {
                                clockInfoLocal.desc = clockInfoServer.desc;
                                clockInfoLocal.time = clockInfoServer.time;
                                clockInfoLocal.update();
                            }
                        }
                        // The result carries the server list as received, not the merged local
                        // rows.
                        operateResult = new OperateResult(OperateResult.CODE_SUCCESS, _context.getString(R.string.Prompt_ExecutionSucceed), listClockInfo);
                        _operateResultListener.onResult(operateResult);
                        break;
                    case OperateResult.CODE_TOKEN_INVALID:
                        updateToken(null);
                        break;
                    case OperateResult.CODE_DEVICE_UNREGISTERED:
                        User user = getUserWithResultListener();
                        if ( user != null ) {
                            registerDevice(user.account);
                        }
                        break;
                    default:
                        _operateResultListener.onResult(operateResult);
                        break;
                }
            }
        }
    }

    /**
     * Applies the server's answer for the create, edit or delete sent by uploadClockGate, using
     * _clockInfo as it is when the response arrives.
     */
    private class UploadClockApiListener implements Response.Listener<String> {
        @Override
        public void onResponse(String strResponse) {
            if (_operateResultListener != null) {
                APIResponse<ClockResponse> apiresponse;
                OperateResult operateResult;
                Gson gson = new Gson();
                Type type = new TypeToken<APIResponse<ClockResponse>>() {
                }.getType();
                apiresponse = gson.fromJson(strResponse, type);
                operateResult = checkResponse(apiresponse, true, false);
                switch (operateResult.getCode()) {
                    case OperateResult.CODE_SUCCESS:
                        ClockResponse clockResponse = apiresponse.data;
                        // A server id above zero is treated as success for all three kinds of
                        // request.
                        if (clockResponse.id > 0) {
                            // A confirmed deletion removes the local row by its local id.
                            if ( _clockInfo.deleted ) {
                                // 刪除成功
                                SQLite.delete()
                                        .from(ClockInfo.class)
                                        .where(ClockInfo_Table.id.eq(_clockInfo.id))
                                        .execute();
                            } else {
                                // 新增或修改成功
                                _clockInfo.idSql = clockResponse.id;
                                _clockInfo.uploaded = true;
                                _clockInfo.update();
                                // 補打卡，步驟 1，要補對應打卡記錄到 ClockPhoto 裡面
                                if ( _clockInfo.type.equals("GPS") && 1 == _clockInfo.step ) {
                                    // Only step 1 of a GPS row has photos that need the new server
                                    // id.
                                    updatePhotoClockID(_clockInfo);
                                }
                            }
                            operateResult = new OperateResult(OperateResult.CODE_SUCCESS, _context.getString(R.string.Prompt_ExecutionSucceed), _clockInfo);
                        } else {
                            // A response with no positive id becomes a failure, and the row stays
                            // not uploaded.
                            operateResult = new OperateResult(OperateResult.CODE_FAIL, _context.getString(R.string.Ctl_Message006), _clockInfo);
                        }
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
    }

    /**
     * Applies the server's answer for a photo upload or deletion, using _clockPhoto as it is when
     * the response arrives.
     */
    private class UploadPhotoApiListener implements Response.Listener<String> {
        @Override
        public void onResponse(String strResponse) {
            if (_operateResultListener != null) {
                APIResponse<ClockPhotoResponse> apiresponse;
                OperateResult operateResult;
                Gson gson = new Gson();
                Type type = new TypeToken<APIResponse<ClockPhotoResponse>>() {
                }.getType();
                apiresponse = gson.fromJson(strResponse, type);
                // The second argument is true for uploads and false for deletions; the other
                // listeners always pass true.
                operateResult = checkResponse(apiresponse, !_clockPhoto.deleted, false);
                switch (operateResult.getCode()) {
                    case OperateResult.CODE_SUCCESS:
                        ClockPhotoResponse clockPhotoResponse = apiresponse.data;
                        // For a deletion the returned data is not read, and success removes the
                        // local file and row outright.
                        if ( _clockPhoto.deleted ) {
                            // 刪除
                            deletePhoto(_clockPhoto, true);
                            operateResult = new OperateResult(OperateResult.CODE_SUCCESS, _context.getString(R.string.Prompt_ExecutionSucceed), _clockPhoto);
                        } else {
                            // A new upload counts as successful only when the server returns a
                            // positive id. The returned id and file URL are then stored on the
                            // row.
                            if (clockPhotoResponse.id > 0) {
                                // 新增
                                _clockPhoto.idSql = clockPhotoResponse.id;
                                _clockPhoto.fileurl = clockPhotoResponse.fileurl;
                                _clockPhoto.uploaded = true;
                                _clockPhoto.update();
                                operateResult = new OperateResult(OperateResult.CODE_SUCCESS, _context.getString(R.string.Prompt_ExecutionSucceed), _clockPhoto);
                            } else {
                                operateResult = new OperateResult(OperateResult.CODE_FAIL, _context.getString(R.string.Ctl_Message006), _clockPhoto);
                            }
                        }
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
    }
}
