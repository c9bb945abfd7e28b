package com.prilevik.mondaycheck.mondaycheck.models;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.prilevik.mondaycheck.mondaycheck.dao.BeaconInfo;
import com.prilevik.mondaycheck.mondaycheck.dao.BeaconInfo_Table;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.com.mobilogics.beacon.Beacon;
import tw.com.mobilogics.beacon.BeaconManager;
import tw.com.mobilogics.beacon.BeaconManagerHandler;

/**
 * Bound service that scans for the listed beacons and, from a polling thread, broadcasts the SQL
 * id of the first matching beacon it finds.
 */
public class BeaconService extends Service implements BeaconManagerHandler {

    final int MILLI_SECOND_WAIT = 300;  //檢查 BeaconManager.start() 的時間間格毫秒數
    final int MILLI_SECOND_MAX_WAIT = 180000;  //檢查 BeaconManager.start() 的最大毫秒總數

    ServiceBinder _serviceBinder;
    static boolean _boolToRun;
    static boolean _boolToSuspend = true;

    static BeaconManager _beaconManager = null;  //BeaconManager 初始建立後不可以重新指定另一個 BeaconManager 物件

    // Static like the manager: its handler stays the first instance, and a later instance's
    // poller must still see the hits.
    static List<String> _listStrBeacon; //要偵測的 BEACON 資訊列表, 逗號分隔. 格式: UUID,Major,Minor，[儲存 UUID、Major、Minor 字串時, 使用大寫]
    static Map<String, Object> _mapBeacon;
    // The poller of the latest start; an earlier one ends at its next pass.
    static volatile Thread _threadSendBroadcast;

    public BeaconService() {
        _serviceBinder = new ServiceBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The manager is static, so only the first instance in the process creates it and
        // registers itself as the handler.
        if (_beaconManager == null) {
            _beaconManager = new BeaconManager(this);
            _beaconManager.addBeaconManagerHandler(this);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return _serviceBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onBluetoothScanForBeacon(int intDistance, Beacon beacon) {
        // Only beacons in the list are kept, and each new match replaces the previous one, so the
        // poller sees the latest hit.
        if (null != _listStrBeacon) {
            //盡快得到需要的資料
            String strBeaconInfo = String.format("%s,%s,%s", beacon.getUUID().toString(), beacon.getMajor(), beacon.getMinor()).toUpperCase();
            // The key is upper-cased to match the list format, e.g. "UUID,1,2".
            if (0 <= _listStrBeacon.indexOf(strBeaconInfo)) {
                Calendar calendar = Calendar.getInstance();

                Map<String, Object> map = new HashMap<>();
                map.put("BeaconDistance", intDistance);
                map.put("Beacon", beacon);
                map.put("GetBeaconTime", calendar.getTime());
                // A fully built map is assigned in one step, so the poller never reads a
                // half-filled one.
                _mapBeacon = map;
            }
        }
    }

    /**
     * Clears any earlier hit before scanning, so a stale match is not broadcast. Each call starts
     * a new polling thread, which takes over from any earlier one.
     */
    public void start(List<String> listStrBeacon) {
        _listStrBeacon = listStrBeacon;
        _mapBeacon = null;
        if (_beaconManager == null) {
            _beaconManager = new BeaconManager(this);
            _beaconManager.addBeaconManagerHandler(this);
        }
        _beaconManager.startScan();

        _boolToSuspend = false;
        _boolToRun = true;
        _threadSendBroadcast = new Thread(new RunnableSendBroadcast());
        _threadSendBroadcast.start();
    }

    public void suspend() {
        _boolToSuspend = true;

        if (null != _beaconManager) {
            _beaconManager.stopScan();
        }
    }

    @Override
    public void destroy() {
        // Clearing this ends the polling loop at its next check. The scan itself is stopped just
        // below.
        _boolToRun = false;

        if (null != _beaconManager) {
            _beaconManager.stopScan();

            System.out.println(String.format("_beaconManager to destroy. _boolToRun is %s", _boolToRun));
        }
    }

    class RunnableSendBroadcast implements Runnable {
        @Override
        public void run() {
            int intMilliSecond_Total = 0;
            // The loop ends on the first broadcast, on destroy, on a later start, or after the
            // maximum wait. At 300 ms per pass, 180000 ms is about 600 passes, or three minutes.
            while (_boolToRun && _threadSendBroadcast == Thread.currentThread()) {

                System.out.println("BeaconService.RunnableSendBroadcast.Run()");

                if (!_boolToSuspend) {

                    System.out.println("BeaconService.RunnableSendBroadcast.Run(). _boolToSuspend is false.");

                    // Time keeps counting while suspended, so a suspended scan still times out.
                    Map<String, Object> mapBeacon = _mapBeacon;  // read once: start() may clear it meanwhile
                    if (null != mapBeacon) {
                        Beacon beacon = (Beacon) mapBeacon.get("Beacon");
                        // The UUID is upper-cased here as well, so it matches the stored row.
                        BeaconInfo beaconInfo = SQLite.select().from(BeaconInfo.class).where(BeaconInfo_Table.uuid.eq(beacon.getUUID().toString().toUpperCase())).and(BeaconInfo_Table.major.eq(beacon.getMajor())).and(BeaconInfo_Table.minor.eq(beacon.getMinor())).querySingle();

                        String strBeaconInfo = String.format("%s", beaconInfo.idSql);
                        Intent intent = new Intent();
                        intent.putExtra("TransmitData", strBeaconInfo);
                        intent.setAction("com.prilevik.mondaycheck.BeaconService");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        sendBroadcast(intent);

                        if (null != _beaconManager) {
                            _beaconManager.stopScan();
                        }
                        // Only one broadcast is sent per start. The flags are cleared so that this
                        // loop ends.
                        _mapBeacon = null;
                        _boolToSuspend = true;
                        _boolToRun = false;
                    }
                }
                // 超過最大等待時間後停止掃描
                if (MILLI_SECOND_MAX_WAIT < intMilliSecond_Total) {
                    if (null != _beaconManager) {
                        _beaconManager.stopScan();
                    }

                    _boolToSuspend = true;
                    _boolToRun = false;
                    break;
                }
                intMilliSecond_Total += MILLI_SECOND_WAIT;
                try {
                    Thread.sleep(MILLI_SECOND_WAIT);
                } catch (InterruptedException e) {
                    // An interrupt is printed and the loop carries on.
                    e.printStackTrace();
                }
            }
        }
    }

    public class ServiceBinder extends Binder {
        public BeaconService getService() {
            return BeaconService.this;
        }
    }
}
