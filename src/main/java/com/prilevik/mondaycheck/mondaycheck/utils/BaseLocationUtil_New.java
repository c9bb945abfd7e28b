/*
 * Gets one location fix with no UI, polling last-known fixes from a background thread every 300 ms
 * for up to 180 s. location() registers both provider listeners if either provider is enabled,
 * then starts a RunnableListen thread. The listeners only mark their provider as got and
 * unregister. The thread calls getCurrentLocation, which picks the better last-known fix and
 * rejects one that matches the coordinates stored under "lastGPS". On success, the listener is
 * called on the worker thread; on timeout, the loop ends without calling it. stopAllUpdate ends
 * the loop and removes both listeners.
 */
package com.prilevik.mondaycheck.mondaycheck.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public class BaseLocationUtil_New {
    Context _context;
    LocationManager _locationManager;
    Location _locationBest;
    /**
     * The two got flags mean that provider no longer needs to be waited for, either because it was
     * disabled at start or because its listener fired. _boolListen keeps the worker loop running.
     */
    boolean _boolGPSGot, _boolNetworkGot, _boolListen;

    SharedPreferences _sharedPreferences;

    final String TAG = "LocationUtility";
    /**
     * The worker sleeps this long between checks.
     */
    final int CHECK_DATA_MILLI_SECOND = 300;
    /**
     * 180000 / 300 = 600 checks. The loop quits once the counter exceeds 180000, which happens
     * after the 601st sleep, at 180300 ms.
     */
    final int CLOSE_MILLI_SECOND = 180000;

    public BaseLocationUtil_New(Context context) {
        _context = context;
        _sharedPreferences = context.getSharedPreferences("MondayCheck_Settings", Context.MODE_PRIVATE);
    }

    public static interface OnLocationUpdatesListener {
        void onLocationUpdates(Location location);
    }

    OnLocationUpdatesListener locationUpdatesListener;

    public void setOnLocationUpdatesListener(OnLocationUpdatesListener listener) {
        this.locationUpdatesListener = listener;
    }

    /**
     * When both providers are disabled, nothing happens: no thread starts and the listener is
     * never called.
     */
    public void location() {
        if (_locationManager == null)
            _locationManager = (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);

        if (_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)||
                _locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
            _locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    0, 0, locationListenerGPS);
            _locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    0, 0, locationListenerNetwork);

            // A disabled provider counts as got up front, so with GPS off the first check already
            // reads last-known fixes.
            _boolGPSGot = !_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);// 是否需要進行GPS定位
            _boolNetworkGot = !_locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);// 是否需要進行Network定位
            _locationBest = null;

            // Each call starts a new thread. Two calls run two loops over the same fields and
            // flags.
            new Thread(new RunnableListen()).start();
        }
    }

    /**
     * Worker loop run on its own thread. It checks for a fix after each sleep and stops on
     * success, on timeout, or when _boolListen is cleared.
     */
    class RunnableListen implements Runnable {
        public void run() {
            int intCloseMilliSecond = 0;
            // stopAllUpdate clears this flag, which ends the loop at the next while check.
            _boolListen = true;
            while (_boolListen) {
                // The counter advances before sleeping, so the timeout check counts the sleep
                // about to happen.
                intCloseMilliSecond += CHECK_DATA_MILLI_SECOND;
                try {
                    Thread.sleep(CHECK_DATA_MILLI_SECOND);
                } catch (InterruptedException e) {
                    // An interrupt only prints the trace. The loop continues and the counter has
                    // already advanced.
                    e.printStackTrace();
                }

                // On timeout, both listeners are removed and the thread exits without calling the
                // listener, so the caller hears nothing.
                if (intCloseMilliSecond > CLOSE_MILLI_SECOND) {
                    if (_locationManager != null) {
                        _locationManager.removeUpdates(locationListenerGPS);
                        _locationManager.removeUpdates(locationListenerNetwork);
                    }
                    break;
                }

                // On a non-null result, getCurrentLocation has already called stopAllUpdate, which
                // cleared _boolListen. The break below exits the loop regardless.
                _locationBest = getCurrentLocation();

                if (_locationBest != null) {
                    _boolListen = false;

                    if (_locationManager != null) {
                        _locationManager.removeUpdates(locationListenerGPS);
                        _locationManager.removeUpdates(locationListenerNetwork);
                    }
                    // Runs on the worker thread, so a listener that touches views must hand the
                    // work to the UI thread.
                    locationUpdatesListener.onLocationUpdates(_locationBest);
                    break;
                }
            }
        }
    }

    /**
     * Can be called from any thread. The worker notices the cleared flag only after its current
     * sleep and fix check.
     */
    public void stopAllUpdate() {
        // 准备關閉指定location的一次性查詢
        _boolListen = false;
        // 停止所有定位providers的更新
        if (_locationManager != null) {
            _locationManager.removeUpdates(locationListenerGPS);
            _locationManager.removeUpdates(locationListenerNetwork);
        }
    }


    // Obtain current location
    Location getCurrentLocation() {
        Location currentBestLocation = null;
        // GPS and network are compared with a 1000 ms interval. Passive is the fallback, and
        // with no fix at all null keeps the worker polling.
        if (_boolGPSGot || _boolNetworkGot) {
            // The provider is chosen in this order: both fixes missing uses passive, one missing
            // uses the other, and both present are decided by isBetterLocation.
            Location lastlocationGPS = _locationManager
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location lastlocationNetwork = _locationManager
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            if (lastlocationGPS == null && lastlocationNetwork == null) {
                currentBestLocation = _locationManager
                        .getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                if (currentBestLocation == null) {
                    return null;
                }
            } else if (lastlocationGPS == null) {
                currentBestLocation = lastlocationNetwork;
            } else if (lastlocationNetwork == null) {
                currentBestLocation = lastlocationGPS;
            } else if (isBetterLocation(lastlocationGPS,
                    lastlocationNetwork, 1000)) {
                currentBestLocation = lastlocationGPS;
            } else {
                currentBestLocation = lastlocationNetwork;
            }

            // Uses the same "MondayCheck_Settings" file and "lastGPS" key as BaseLocationUtil, so
            // a fix stored by either class counts as stale for both.
            String lastGPS = _sharedPreferences.getString("lastGPS", "");
            // Only the coordinates form the key, so a new fix at the same printed position is
            // rejected.
            String strGPS = "lgt:" + currentBestLocation.getLongitude() + ",lat:" + currentBestLocation.getLatitude();
            if (lastGPS.equals(strGPS)) {
                //為了防止獲取到前一筆資料了，所以先判斷獲取到的資料與上一筆儲存的資料(位), 若一樣代表定位失敗, 回到handler在試
                currentBestLocation = null; //將目前資料清空
            } else {
                // 是新的定位資料
                _sharedPreferences.edit().putString("lastGPS", strGPS)
                        .commit();
                // 停止GPS以抓取最先定位並比較用
                stopAllUpdate();
            }
        }
        // Null when no provider is got yet, when no fix exists, or when the fix matches the stored
        // text.
        return currentBestLocation;
    }

    /**
     * Null-safe equality check: two null providers count as the same.
     */
    static boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * Unregisters itself after the first network update. The passed location is ignored and read
     * later through getLastKnownLocation.
     */
    LocationListener locationListenerNetwork = new LocationListener() {
        public void onLocationChanged(Location location) {
            _boolNetworkGot = true;
            _locationManager.removeUpdates(locationListenerNetwork);
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * stopAllUpdate also clears _boolListen. If this fires during a sleep, the worker still runs
     * one more check: a new fix is reported, while a duplicate lets the loop end with no callback.
     */
    LocationListener locationListenerGPS = new LocationListener() {
        public void onLocationChanged(Location location) {
            _boolGPSGot = true;
            _boolNetworkGot = true;
            // 停止監聽GPS
            stopAllUpdate();
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * Returns true when location should be preferred over currentBestLocation. Example: 200 m
     * apart with a 10 000 ms gap gives 72 km/h, which passes the speed filter, and since the gap
     * exceeds an interval of 1000 the result is true.
     */
    public boolean isBetterLocation(Location location, Location currentBestLocation, long interval) {
        if (currentBestLocation == null) {
            // Without a reference location, accept the new one only if it is recent enough
            return ((System.currentTimeMillis() - location.getTime()) <= interval);//The parameter interval tells the difference time is how much time
        }
        if (location.getAccuracy() > 3000) {
            Log.d(TAG, "Filtered out due to very loose accuracy");
            return false;
        }
        float[] result = {0};
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), currentBestLocation.getLatitude(), currentBestLocation.getLongitude(), result);
        long timeDelta = location.getTime() - currentBestLocation.getTime(); // in ms
        float speed = (result[0] / (1000f)) / (timeDelta / (3600000f));  // in km/hr
        if (speed > 200) {
            Log.d(TAG, String.format("Filtered out due to high movement speed: %f km/h", speed));
            return false;
        }
        // Check whether the new location fix is newer or older
        boolean isSignificantlyNewer = timeDelta > interval;
        boolean isSignificantlyOlder = timeDelta < -interval;
        boolean isNewer = timeDelta > 0;

        // If it's been more than interval since the current location, use the new location
        // because the user has likely moved
        if (isSignificantlyNewer) {
            Log.d(TAG, "Significantly newer");
            return true;
            // If the new location is more than interval older, it must be worse
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Determine location quality using a combination of timeliness and accuracy
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        boolean isFromSameProvider = isSameProvider(location.getProvider(),
                currentBestLocation.getProvider());

        if (isMoreAccurate) {
            Log.d(TAG, "More accurate");
            return true;
        } else if (isNewer && !isLessAccurate) {
            Log.d(TAG, "Newer and not less accurate");
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            Log.d(TAG, "Newer, from same provider and no significantly less accurate");
            return true;
        }
        return false;
    }
}
