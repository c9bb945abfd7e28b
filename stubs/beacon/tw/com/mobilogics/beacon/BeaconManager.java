// Stands in for tw.com.mobilogics.beacon.BeaconManager of the vendor's BLE beacon SDK (not served).
// The Bluetooth radio is a device: the beacons in range are those the system property
// "mondaycheck.beacons" lists ("uuid,major,minor;uuid,major,minor"; unset or empty = none).
// While scanning, every pass (about 200 ms, like advertisements) reports each of them to the
// handlers, on the scanning thread, until stopScan. The distance is not measured: it is 0.
package tw.com.mobilogics.beacon;

import android.content.Context;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class BeaconManager {

    static final String PROPERTY_BEACONS = "mondaycheck.beacons";
    static final int MILLI_SECOND_PASS = 200;

    final List<BeaconManagerHandler> _listHandler = new CopyOnWriteArrayList<>();
    volatile Thread _threadScan;

    public BeaconManager(Context context) {
    }

    public void addBeaconManagerHandler(BeaconManagerHandler handler) {
        _listHandler.add(handler);
    }

    public synchronized void startScan() {
        if (_threadScan != null) {
            return;
        }
        _threadScan = new Thread(new Runnable() {
            @Override
            public void run() {
                while (_threadScan == Thread.currentThread()) {
                    // read on each pass: what is in range may change while scanning
                    String strBeacons = System.getProperty(PROPERTY_BEACONS, "");
                    for (String strBeacon : strBeacons.split(";")) {
                        if (strBeacon.trim().isEmpty()) {
                            continue;
                        }
                        String[] arrayStr = strBeacon.trim().split(",");
                        Beacon beacon = new Beacon(UUID.fromString(arrayStr[0].trim()),
                                Integer.parseInt(arrayStr[1].trim()), Integer.parseInt(arrayStr[2].trim()));
                        for (BeaconManagerHandler handler : _listHandler) {
                            if (_threadScan == Thread.currentThread()) {
                                handler.onBluetoothScanForBeacon(0, beacon);
                            }
                        }
                    }
                    try {
                        Thread.sleep(MILLI_SECOND_PASS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "BeaconManager scan");
        _threadScan.setDaemon(true);
        _threadScan.start();
    }

    public synchronized void stopScan() {
        if (_threadScan != null) {
            _threadScan.interrupt();
            _threadScan = null;
        }
    }
}
