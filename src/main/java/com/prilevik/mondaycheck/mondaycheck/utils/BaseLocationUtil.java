/*
 * Gets one location fix from the GPS and network providers and hands it to a registered listener,
 * with an optional foreground UI of toast, progress and retry dialogs. location() checks that at
 * least one provider is enabled, then registers listeners on both providers and schedules a poll
 * that runs once per second on the handler's looper. The provider listeners only set done flags
 * and unregister themselves. Each poll reads last-known fixes, picks one, and rejects any fix
 * whose coordinate text equals the one saved under "lastGPS". setOnLocationUpdatesListener must be
 * called before location(), because nextStep calls the listener without a null check.
 */
package com.prilevik.mondaycheck.mondaycheck.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

public class BaseLocationUtil {

    Context context;
    DialogUtil dialogUtil;
    SharedPreferences _sharedPreferences_Readable;
    final String TAG = "LocationUtility";
    /**
     * Counted in poll ticks, not seconds. Ticks are posted 1000 ms apart, so the timeout fires on
     * the 31st tick, about 31 s after initGPS.
     */
    final int TIMEOUT_SEC = 30;
    LocationManager locationManager;
    /**
     * Number of poll ticks since initGPS last reset it to zero.
     */
    int counts;
    /**
     * True means that provider no longer needs to be waited for, either because it was disabled at
     * start or because its listener has fired. getCurrentLocation reads fixes only once at least
     * one of the two flags is true.
     */
    boolean flagGetGPSDone, flagNetworkDone;
    Location bestLocation;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs this object, so the
     * poll runs on that thread.
     */
    Handler handler = new Handler();
    /**
     * When true, no toast, settings screen, progress dialog or retry dialog is shown, and a
     * timeout reports null straight to the listener.
     */
    public boolean backgroundRun;
    /**
     * Stays null until startProgress runs in foreground mode. stopProgress checks for null before
     * dismissing.
     */
    ProgressDialog progressDialog;

    public BaseLocationUtil(Context context) {
        this.context = context;
        dialogUtil = new DialogUtil(this.context);
        _sharedPreferences_Readable = context.getSharedPreferences("MondayCheck_Settings",
                Context.MODE_PRIVATE);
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

    public static interface OnLocationUpdatesListener {
        void onLocationUpdates(Location location);
    }

    OnLocationUpdatesListener locationUpdatesListener;

    public void setOnLocationUpdatesListener(OnLocationUpdatesListener listener) {
        this.locationUpdatesListener = listener;
    }

    /**
     * The manager is fetched lazily and then reused, so stopAllUpdate does nothing before the
     * first call. If both providers are off, the listener is never called in either mode.
     */
    public void location() {
        if (locationManager == null)
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)&&
                !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
            // In background mode with both providers off, the method returns silently.
            if (!backgroundRun) {
                dialogUtil.ShowToast("請開啟定位功能！");
                Intent callGPSSettingIntent = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivity(callGPSSettingIntent);
            }
        } else {
            // Shows the progress dialog before any update is requested, so stopProgress at the
            // timeout or in nextStep has something to dismiss.
            startProgress();
            initGPS();
        }
    }

    void startProgress() {
        if (!backgroundRun)
            progressDialog = dialogUtil.ShowProgressDialog("", "定位中，請保持網路暢通或盡量位於建築物外。", false);
    }

    /**
     * The first poll fires 1 s later, and the provider callbacks are delivered later on the same
     * looper. So resetting the flags, the fix and the counter after registering still happens
     * before either can run.
     */
    void initGPS() {
        startAllUpdate();
        handler.postDelayed(showRun, 1000);
        // A disabled provider is marked done up front so it never holds up the poll. For example,
        // with GPS off and network on, flagGetGPSDone is true and the very first tick already
        // reads last-known fixes.
        flagGetGPSDone = !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);// 是否需要進行GPS定位
        flagNetworkDone = !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);// 是否需要進行Network定位
        bestLocation = null;
        counts = 0;
    }

    /**
     * A minimum time of 0 and a minimum distance of 0 ask for every update. Both providers are
     * requested even if only one is enabled.
     */
    void startAllUpdate() {
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                0, 0, locationListenerGPS);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                0, 0, locationListenerNetwork);
    }

    /**
     * One tick of the poll. Each tick either reposts itself, reports a fix, or ends the run with a
     * timeout.
     */
    Runnable showRun = new Runnable() {
        public void run() {
            counts++;
            // With TIMEOUT_SEC at 30, this branch runs when counts reaches 31.
            if (counts > TIMEOUT_SEC) {
                flagGetGPSDone = true;
                flagNetworkDone = true;
                counts = 0;
                stopProgress();
                stopAllUpdate();  // a retry requests them again in initGPS
                if (backgroundRun) {
                    // In background mode, a timeout reports null through the same path as a
                    // success.
                    nextStep(null);
                } else {
                    String strMessage = "是否需要再次定位？";
                    // ShowConfirmDialog makes the dialog non-cancelable, so the user must choose
                    // between retrying (clickLocation) and cancelling (clickStop).
                    dialogUtil.ShowConfirmDialog("定位失敗！", strMessage, "再次定位", clickLocation,
                            "取消", clickStop);
                }
            } else {
                // Null means no provider has reported or has a fix yet, or the fix repeats the
                // stored lastGPS string.
                bestLocation = getCurrentLocation();
                // A non-null result stops the loop, because no further tick is posted.
                if (null == bestLocation) {
                    // 若嘗試定位秒數不到，則每隔1秒重新開始loop去取一次LastKnownLocation
                    handler.postDelayed(this, 1000);
                } else {
                    nextStep(bestLocation);
                }
            }
        }
    };

    /**
     * Restarts the whole cycle: a new progress dialog, a fresh registration of both listeners, and
     * a reset of the counters and flags.
     */
    DialogInterface.OnClickListener clickLocation = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            startProgress();
            initGPS();
        }
    };
    /**
     * Cancelling after a timeout reports null to the listener.
     */
    DialogInterface.OnClickListener clickStop = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            nextStep(null);
        }
    };

    void stopProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Every run that reaches a result or is cancelled ends here. The dialog is dismissed before
     * the listener runs, and the listener receives null on a timeout or cancel.
     */
    void nextStep(Location bestResultLocation) {
        stopProgress();
        locationUpdatesListener.onLocationUpdates(bestResultLocation);
    }

    /**
     * Removes both provider listeners. Does nothing if location() has never created the manager.
     */
    public void stopAllUpdate() {
        if (locationManager != null) {
            locationManager.removeUpdates(locationListenerGPS);
            locationManager.removeUpdates(locationListenerNetwork);
        }
    }

    // Obtain current location
    Location getCurrentLocation() {
        // Stays null until a provider has reported, or while no provider has a fix. GPS and
        // network fixes are compared with a 1000 ms interval, and passive is the fallback when
        // both are missing.
        Location currentBestLocation = null;
        // The provider is chosen in this order: both fixes missing uses passive, one missing uses
        // the other, and both present are decided by isBetterLocation. Example: a GPS fix at 10
        // 000 ms and a network fix at 8 000 ms, 100 m apart, give a 2000 ms gap and about 180
        // km/h. That passes the speed filter and exceeds the 1000 ms interval, so GPS wins.
        if (flagGetGPSDone || flagNetworkDone) {
            Location lastlocationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location lastlocationNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            if (lastlocationGPS == null && lastlocationNetwork == null) {
                currentBestLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                if (currentBestLocation == null) {
                    // No provider has a fix yet: null keeps the poll going.
                    return null;
                }
            } else if (lastlocationGPS == null) {
                currentBestLocation = lastlocationNetwork;
            } else if (lastlocationNetwork == null) {
                currentBestLocation = lastlocationGPS;
            } else if (isBetterLocation(lastlocationGPS, lastlocationNetwork, 1000)) {
                currentBestLocation = lastlocationGPS;
            } else {
                currentBestLocation = lastlocationNetwork;
            }

            // The default "" can never equal strGPS, since strGPS always starts with "lgt:", so
            // the first fix after a clean install is always accepted.
            String lastGPS = _sharedPreferences_Readable.getString("lastGPS", "");
            // Only longitude and latitude go into the key. Time, accuracy and provider are
            // ignored.
            String strGPS = "lgt:" + currentBestLocation.getLongitude() + ",lat:" + currentBestLocation.getLatitude();
            // Two fixes count as the same only if their doubles print to identical text.
            if (lastGPS.equals(strGPS)) {
                //為了防止獲取到前一筆資料了，所以先判斷獲取到的資料與上一筆儲存的資料(位), 若一樣代表定位失敗, 回到handler在試
                currentBestLocation = null; //將目前資料清空
            } else {
                // 是新的定位資料
                _sharedPreferences_Readable.edit().putString("lastGPS", strGPS).commit();
                // 停止GPS以抓取最先定位並比較用
                stopAllUpdate();
            }
        }
        // Null in three cases: no provider is done yet, no provider has a fix, or the fix matches
        // the stored one.
        return currentBestLocation;
    }

    /**
     * Only the first network update matters, because the listener unregisters itself and leaves
     * the fix to be read through getLastKnownLocation.
     */
    LocationListener locationListenerNetwork = new LocationListener() {
        public void onLocationChanged(Location location) {
            onNetworkChange();
        }
        public void onProviderDisabled(String provider) {
        }
        public void onProviderEnabled(String provider) {
        }
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * The location passed in is ignored; the fix is read later through getLastKnownLocation.
     */
    LocationListener locationListenerGPS = new LocationListener() {
        public void onLocationChanged(Location location) {
            onGPSChange();
        }
        public void onProviderDisabled(String provider) {
        }
        public void onProviderEnabled(String provider) {
        }
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * A GPS fix ends both waits and removes both listeners, so the next tick reads last-known
     * fixes and stops waiting on network.
     */
    void onGPSChange() {
        flagGetGPSDone = true;
        flagNetworkDone = true;
        stopAllUpdate(); // 停止所有定位providers的更新
    }

    /**
     * Only the network listener is removed. GPS stays registered until the next tick either
     * accepts a fix, which calls stopAllUpdate, or keeps polling.
     */
    void onNetworkChange() {
        flagNetworkDone = true;
        locationManager.removeUpdates(locationListenerNetwork);
    }

    /**
     * Returns true when location should be preferred over currentBestLocation, with interval in
     * milliseconds deciding how large a time gap counts as significant.
     */
    public boolean isBetterLocation(Location location, Location currentBestLocation, long interval) {
        if (currentBestLocation == null) {
            // Without a reference location, accept the new one only if it is recent enough
            return ((System.currentTimeMillis() - location.getTime()) <= interval);//The parameter interval tells the difference time is how much time
        }
        // An accuracy radius over 3000 m is rejected before any other check.
        if (location.getAccuracy() > 3000) {
            Log.d(TAG, "Filtered out due to very loose accuracy");
            return false;
        }
        float[] result = {0};
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), currentBestLocation.getLatitude(), currentBestLocation.getLongitude(), result);
        long timeDelta = location.getTime() - currentBestLocation.getTime(); // in ms
        // Example: 500 m covered in 5000 ms gives 0.5 km / (5000/3600000 h) = 360 km/h, which is
        // rejected. A 0 ms gap with nonzero distance gives Infinity, which is rejected. A 0 ms gap
        // with zero distance gives NaN, which fails the comparison and continues. A negative gap
        // gives a negative speed, which passes.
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

        // Example: GPS is 500 ms newer with 30 m accuracy against 20 m for network. The delta of
        // 10 is less accurate but not by more than 200, and the providers differ, so the result is
        // false and network wins.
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
