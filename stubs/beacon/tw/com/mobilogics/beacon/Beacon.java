// Stands in for tw.com.mobilogics.beacon.Beacon of the vendor's BLE beacon SDK (not served): one
// iBeacon advertisement as BeaconManager reports it.
package tw.com.mobilogics.beacon;

import java.util.UUID;

public class Beacon {

    final UUID _uuid;
    final int _intMajor;
    final int _intMinor;

    Beacon(UUID uuid, int intMajor, int intMinor) {
        _uuid = uuid;
        _intMajor = intMajor;
        _intMinor = intMinor;
    }

    public UUID getUUID() {
        return _uuid;
    }

    public int getMajor() {
        return _intMajor;
    }

    public int getMinor() {
        return _intMinor;
    }
}
