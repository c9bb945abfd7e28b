/*
 * Test screen that compares two ways of getting device locations, each started by its own button
 * and printed by appending lines to _textMessage. The first path hands a listener to
 * BaseLocationUtil_New and lets that helper produce updates. The second asks LocationManager
 * directly for network and GPS updates and prints the last known fix with its age in minutes.
 * Either button hides both buttons, so one instance of the activity runs only one path, and
 * onDestroy stops both sources.
 */
package com.prilevik.mondaycheck.mondaycheck;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prilevik.mondaycheck.mondaycheck.tools.Tools;
import com.prilevik.mondaycheck.mondaycheck.utils.BaseLocationUtil_New;

import java.util.Calendar;
import java.util.Date;

public class ActivityTestGPS extends AppCompatActivity {

    /**
     * A minimum time and distance of zero ask the providers for updates as often as they produce
     * them.
     */
    final int LOCATION_UPDATE_MIN_TIME = 0;
    final int LOCATION_UPDATE_MIN_DISTANCE = 0;

    Button _btnSart, _btnFunction02;
    TextView _textMessage;
    BaseLocationUtil_New _locationUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_test_gps);

        initProperties();
        setViews();
    }

    @Override
    protected void onStart(){
        super.onStart();
        display();
    }

    @Override
    protected void onActivityResult(int intRequestCode, int intResultCode, Intent intentData){
        super.onActivityResult(intRequestCode, intResultCode, intentData);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Stops the updates of both buttons: _locationUtil's and the second one's listener.
        if(null != _locationUtil) _locationUtil.stopAllUpdate();
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(_locationListener_02);
    }

    /**
     * _locationUtil is built before the views are looked up; setViews then needs the two buttons
     * found here.
     */
    void initProperties(){
        _locationUtil = new BaseLocationUtil_New(ActivityTestGPS.this);
        _textMessage = (TextView)findViewById(R.id.textMessage);
        _btnSart = (Button)findViewById(R.id.btnSart);
        _btnFunction02 = (Button)findViewById(R.id.btnFunction02);
    }

    void setViews(){
        _btnSart.setOnClickListener(new OnClickListener_Start());
        _btnFunction02.setOnClickListener(new OnClickListener_Function02());
    }

    void display(){

    }

    class RunnableClockExtend implements Runnable{
        @Override
        public void run(){

        }
    }

    private void getLocation01(){
        // BaseLocationUtil_New calls back on its worker thread: the text view is written on the UI thread.
        _locationUtil.setOnLocationUpdatesListener(location -> runOnUiThread(() -> _locationUpdatesListener.onLocationUpdates(location)));
        // location() is called only after the listener is set, so updates it produces have a
        // receiver.
        _locationUtil.location();
    }

    /**
     * Appends one block per update: the fix time formatted by Tools, then longitude and latitude.
     */
    BaseLocationUtil_New.OnLocationUpdatesListener _locationUpdatesListener = new BaseLocationUtil_New.OnLocationUpdatesListener() {
        @Override
        public void onLocationUpdates(Location location){
            Date date = new Date(location.getTime());
            _textMessage.append(String.format("\nTime: %s\nLongitude: %s, Latitude: %s;",
                    Tools.getFormat_yyyyDashMMDashdd_HHColonmmColonss().format(date),
                    location.getLongitude(),
                    location.getLatitude()
            ));
        }
    };

    /**
     * Registers _locationListener_02 for each enabled provider and prints a single last-known fix
     * right away; later fixes arrive through the listener. When neither provider is enabled,
     * nothing is requested or printed.
     */
    private void getLocation02(){
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // getting GPS status
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // getting network status
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (!(isGPSEnabled || isNetworkEnabled)) {

        } else {

            Location location = null;

            // First get location from Network Provider
            if (isNetworkEnabled) {
                // The same listener object is registered for both providers, so the single
                // removeUpdates call in onDestroy clears both.
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        LOCATION_UPDATE_MIN_TIME,
                        LOCATION_UPDATE_MIN_DISTANCE,
                        _locationListener_02);

                // getLastKnownLocation can return null, for example when the provider has no
                // cached fix.
                location = locationManager
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            // if GPS Enabled get lat/long using GPS Services
            if (isGPSEnabled) {
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            LOCATION_UPDATE_MIN_TIME,
                            LOCATION_UPDATE_MIN_DISTANCE,
                            _locationListener_02);

                    // With both providers enabled, a GPS last-known fix replaces the network one;
                    // without one the network fix stays.
                    Location locationGPS = locationManager
                            .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if(null != locationGPS) location = locationGPS;

            }
            // Prints only when some last-known fix was found.
            if(null != location){
                Date date = new Date(location.getTime());
                
                //時間差，分
                Calendar calendar = Calendar.getInstance();
                // Age of the fix in whole minutes, truncated by integer division: a fix taken
                // 150,000 ms ago gives 150000 / 60000 = 2.
                long longDifference = (calendar.getTimeInMillis() - location.getTime()) / (60 * 1000);

                _textMessage.append(String.format("\nTime: %s\nLongitude: %s, Latitude: %s; long: %s;",
                        Tools.getFormat_yyyyDashMMDashdd_HHColonmmColonss().format(date),
                        location.getLongitude(),
                        location.getLatitude(),
                        longDifference
                ));
            }
        }
    }

    /**
     * Receives updates from both providers and appends each non-null fix in the same format as the
     * first path, without the age.
     */
    private LocationListener _locationListener_02 = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if(null != location){
                Date date = new Date(location.getTime());
                _textMessage.append(String.format("\nTime: %s\nLongitude: %s, Latitude: %s;",
                        Tools.getFormat_yyyyDashMMDashdd_HHColonmmColonss().format(date),
                        location.getLongitude(),
                        location.getLatitude()
                ));
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };

    class OnClickListener_Start implements View.OnClickListener{
        @Override
        public void onClick(View view){
            _btnSart.setVisibility(View.INVISIBLE);
            _btnFunction02.setVisibility(View.INVISIBLE);
            // Goes through BaseLocationUtil_New rather than LocationManager, so onDestroy stops it
            // with stopAllUpdate.
            getLocation01();
        }
    }

    class OnClickListener_Function02 implements View.OnClickListener{
        @Override
        public void onClick(View view){
            _btnSart.setVisibility(View.INVISIBLE);
            _btnFunction02.setVisibility(View.INVISIBLE);
            // Uses LocationManager directly, so onDestroy stops it by removing
            // _locationListener_02.
            getLocation02();
        }
    }

}
