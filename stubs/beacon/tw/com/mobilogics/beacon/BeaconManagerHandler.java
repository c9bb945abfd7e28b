// Stands in for tw.com.mobilogics.beacon.BeaconManagerHandler of the vendor's BLE beacon SDK (not
// served): the listener BeaconManager reports scanned beacons to.
package tw.com.mobilogics.beacon;

public interface BeaconManagerHandler {

    // called on the scanning thread for each beacon in range, each scan pass
    void onBluetoothScanForBeacon(int intDistance, Beacon beacon);

    // the app's handler implements it; this stand-in never calls it
    void destroy();
}
