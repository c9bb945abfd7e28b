/*
 * Uploads, one at a time, the local clock records whose uploaded flag is false, then the photos
 * whose uploaded flag is false, and broadcasts a progress percentage after each step. start() runs
 * UploadRunnable on a new thread. That thread loads both lists, sets both indexes to -1 and calls
 * uploadNextOfflineData. Each upload result reaches a listener, which adds a line to
 * _strMessageUpload and calls uploadNextOfflineData again, so the callbacks drive the chain. The
 * static _boolUploading flag blocks a second run until progress reaches 100, and getMessage
 * returns the collected lines.
 */
package com.prilevik.mondaycheck.mondaycheck.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.prilevik.mondaycheck.mondaycheck.R;
import com.prilevik.mondaycheck.mondaycheck.common.OnOperateResultListener;
import com.prilevik.mondaycheck.mondaycheck.common.OperateResult;
import com.prilevik.mondaycheck.mondaycheck.controllers.ClockController;
import com.prilevik.mondaycheck.mondaycheck.dao.ClockInfo;
import com.prilevik.mondaycheck.mondaycheck.dao.ClockInfo_Table;
import com.prilevik.mondaycheck.mondaycheck.dao.ClockPhoto;
import com.prilevik.mondaycheck.mondaycheck.dao.ClockPhoto_Table;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.List;

public class UploadService extends Service {

    ServiceBinder _serviceBinder;
    static boolean _boolUploading;
    String _strMessageUpload;
    List<ClockInfo> _listClockInfo;
    List<ClockPhoto> _listClockPhoto;
    int _intTotalCount;
    int _intIndexClock;
    int _intIndexPhoto;
    ClockController _clockController;
    UploadClockResultListener _uploadClockResultListener;
    UploadPhotoResultListener _uploadPhotoResultListener;

    public UploadService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Created on the first bind and reused after that, so every client gets the same binder.
        if (_serviceBinder == null) {
            _serviceBinder = new ServiceBinder();
        }
        return _serviceBinder;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    private void broadcast(int intPercent) {
        //1.放置傳遞資訊
        Intent intent = new Intent();
        // The extra holds the percentage with a sign, e.g. "66%".
        intent.putExtra("TransmitData", String.format("%d", intPercent) + "%");
        intent.setAction("com.prilevik.mondaycheck.UploadService");

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        //2.sendBroadcast
        sendBroadcast(intent);
    }

    private void uploadNextOfflineData() {
        // Both indexes start at -1, so the +2 makes the first result 0. Once the clocks are used
        // up, the clock term stays at size-1. Example with 2 clocks and 1 photo, total 3:
        // (-1-1+2)*100/3=0, then (0-1+2)=33, then (1-1+2)=66, and after the photo
        // (1+0+2)*100/3=100.
        int intUploadPercent = ((((_intIndexClock < _listClockInfo.size()) ? _intIndexClock : (_listClockInfo.size() - 1)) + _intIndexPhoto + 2) * 100) / _intTotalCount; //1st: _intIndexClock=-1,_intIndexPhoto=-1; 2nd:_intIndexClock=0,_intIndexPhoto=0;
        broadcast(intUploadPercent);

        // At 100 the chain stops and the flag is cleared, so start() can run again.
        if (100 == intUploadPercent) {
            _boolUploading = false;
        } else {
            this._intIndexClock++;
            if (_intIndexClock < _listClockInfo.size()) {
                if (_clockController == null) {
                    _clockController = new ClockController();
                }
                if (_uploadClockResultListener == null) {
                    _uploadClockResultListener = new UploadClockResultListener();
                }
                // The result goes to UploadClockResultListener, which reads the item at this same
                // index before the next step advances it.
                _clockController.uploadClock(UploadService.this, _uploadClockResultListener, _listClockInfo.get(_intIndexClock));
            } else {
                //上傳不完整資料的照片
                if (_listClockInfo.size() == _intIndexClock) {
                    // Runs only on the step where the clock index first passes the end. It
                    // re-reads the photo rows that are still not uploaded.
                    _listClockPhoto = SQLite.select().from(ClockPhoto.class).where(ClockPhoto_Table.uploaded.eq(false)).queryList();
                }

                this._intIndexPhoto++;
                if (_intIndexPhoto < _listClockPhoto.size()) {
                    if (_clockController == null) {
                        _clockController = new ClockController();
                    }
                    if (_uploadPhotoResultListener == null) {
                        _uploadPhotoResultListener = new UploadPhotoResultListener();
                    }
                    _clockController.uploadPhoto(UploadService.this, _uploadPhotoResultListener, _listClockPhoto.get(_intIndexPhoto));
                }
            }
        }
    }

    class UploadClockResultListener implements OnOperateResultListener {

        @Override
        public void onResult(OperateResult operateResult) {

            ClockInfo clockInfo = _listClockInfo.get(_intIndexClock);
            String strClockDescription = getClockDescription(clockInfo);

            switch (operateResult.getCode()) {
                case OperateResult.CODE_SUCCESS:
                    // Only CODE_SUCCESS counts as success here. Any other code writes a failure
                    // line that includes the result message.
                    _strMessageUpload += String.format("%s %s\n", strClockDescription, getString(R.string.Act_Main_Message013));
                    break;
                default:
                    _strMessageUpload += String.format("%s %s%s\n", strClockDescription, getString(R.string.Act_Main_Message014), operateResult.getMessage());
                    break;
            }
            uploadNextOfflineData();
        }
    }

    private String getClockDescription(ClockInfo clockInfo) {
        String strClockDescription;

        switch (clockInfo.type) {
            case "WorkIn":
                strClockDescription = String.format("%s %s", clockInfo.date, getString(R.string.PunchIn));
                break;
            case "WorkOut":
                strClockDescription = String.format("%s %s", clockInfo.date, getString(R.string.PunchOut));
                break;
            default:
                // Types other than WorkIn and WorkOut are described by their desc text in corner
                // brackets.
                strClockDescription = String.format("%s 「%s」", clockInfo.date, clockInfo.desc);
                break;
        }

        return strClockDescription;
    }

    private class UploadPhotoResultListener implements OnOperateResultListener {

        @Override
        public void onResult(OperateResult operateResult) {

            ClockPhoto clockPhoto = _listClockPhoto.get(_intIndexPhoto);
            String strPhotoDescription = getPhotoDescription(clockPhoto);

            // Photos use the opposite test from clocks: every code except CODE_FAIL and
            // CODE_LOGIN_FAIL counts as success.
            if ((OperateResult.CODE_FAIL != operateResult.getCode()) && (OperateResult.CODE_LOGIN_FAIL != operateResult.getCode()))
            {
                _strMessageUpload += String.format("%s %s\n", strPhotoDescription, getString(R.string.Act_Main_Message013));
            } else {
                _strMessageUpload += String.format("%s %s%s\n", strPhotoDescription, getString(R.string.Act_Main_Message014), operateResult.getMessage());

                //modify upload clock id
                if (0 == clockPhoto.clockId) {
                    ClockInfo clockInfo = SQLite.select().from(ClockInfo.class).where(ClockInfo_Table.id.eq(clockPhoto.clockSQLiteId)).querySingle();
                    if (null != clockInfo) {
                        clockPhoto.clockId = clockInfo.idSql;
                        clockPhoto.update();
                    }
                }
            }

            uploadNextOfflineData();
        }
    }

    private String getPhotoDescription(ClockPhoto clockPhoto) {
        String strPhotoDescription;
        ClockInfo clockInfo = SQLite.select().from(ClockInfo.class).where(ClockInfo_Table.id.eq(clockPhoto.clockSQLiteId)).querySingle();
        if (null == clockInfo) {
            // If the local clock row is missing, the photo gets the generic Photo00 text.
            strPhotoDescription = getString(R.string.Photo00);
        } else {
            strPhotoDescription = String.format("%s %s", getClockDescription(clockInfo), getString(R.string.Photo01));
        }

        return strPhotoDescription;
    }

    private class UploadRunnable implements Runnable {
        @Override
        public void run() {

            _listClockInfo = SQLite.select().from(ClockInfo.class).where(ClockInfo_Table.uploaded.eq(false)).queryList();
            _listClockPhoto = SQLite.select().from(ClockPhoto.class).where(ClockPhoto_Table.uploaded.eq(false)).queryList();
            _intTotalCount = _listClockInfo.size() + _listClockPhoto.size();
            // With nothing pending, the flag is cleared and 100 is broadcast right away. The
            // previous message text is left unchanged.
            if (0 == _intTotalCount) {
                _boolUploading = false;
                broadcast(100);
            } else {

                _strMessageUpload = "";
                // The -1 start makes the first call report 0% and move the clock index to 0.
                _intIndexClock = -1;
                _intIndexPhoto = -1;
                uploadNextOfflineData();
            }
        }
    }

    public void start() {

        // The flag is static, so it is shared by every instance. A start() call during a run does
        // nothing.
        if (!_boolUploading) {
            _boolUploading = true;
            Thread threadUpload = new Thread(new UploadRunnable());
            threadUpload.start();
        }
    }

    public String getMessage() {
        return _strMessageUpload;
    }

    public class ServiceBinder extends Binder {
        public UploadService getService() {
            return UploadService.this;
        }
    }
}
