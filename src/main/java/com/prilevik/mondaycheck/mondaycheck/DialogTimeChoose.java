/*
 * Lets the user pick a time on a 24-hour picker and returns it to the caller. The starting intent
 * supplies the title and an optional HH:mm:ss start time. OK returns the chosen time as HH:mm:00
 * with RESULT_OK; Cancel returns RESULT_CANCELED. Between onStart and onStop the activity also
 * reports a view action through the App Indexing API.
 */
package com.prilevik.mondaycheck.mondaycheck;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;

import java.text.DecimalFormat;

/**
 * Accept the date time input window.
 */
public class DialogTimeChoose extends Activity {
    /**
     * Client for the App Indexing API.
     */
    private GoogleApiClient client;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar must be dropped before setContentView; the layout's own title view shows
        // the MessageTitle extra instead.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_time_choose);
        // 24-hour mode is set before setDefaultData fills the picker.
        setUIEvent();
        setDefaultData();

        // Built here, connected in onStart and disconnected in onStop.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    public void onButtonClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.btnOK:
                //return the choose times.
                DecimalFormat decimalFormat = new DecimalFormat("00");
                TimePicker dtpkrTime = (TimePicker)findViewById(R.id.dtpkrTime);
                String strTime = String.format("%s:%s:00",
                        decimalFormat.format(dtpkrTime.getCurrentHour()),
                        decimalFormat.format(dtpkrTime.getCurrentMinute()));

                // The result carries the time under TransmitData, the same key the caller uses to
                // pass the start time in.
                Intent intent = new Intent(this, DialogTimeChoose.class);
                intent.putExtra("TransmitData", strTime);
                setResult(Activity.RESULT_OK, intent);

                finish();
                break;
        }
    }

    void setDefaultData() {
        //title.
        Intent intent = getIntent();
        TextView txtvwTitle = (TextView) findViewById(R.id.txtvwTitle);
        txtvwTitle.setText(intent.getStringExtra("MessageTitle"));

        //times.
        String strTime = intent.getStringExtra("TransmitData").trim();
        if (strTime.length() > 0) {
            // Expects HH:mm:ss; e.g. 07:30:00 sets hour 7 and minute 30, and the seconds part is
            // ignored.
            String[] arrayStrTime = intent.getStringExtra("TransmitData").split(":"); //HH:mm:ss
            TimePicker dtpkrTime = (TimePicker)findViewById(R.id.dtpkrTime);
            dtpkrTime.setCurrentHour(Integer.valueOf(arrayStrTime[0]));
            dtpkrTime.setCurrentMinute(Integer.valueOf(arrayStrTime[1]));
        }
    }

    void setUIEvent() {
        TimePicker timePicker = (TimePicker) findViewById(R.id.dtpkrTime);
        timePicker.setIs24HourView(true);
    }

    /**
     * Builds the App Indexing view action for this page.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("DialogTimeChoose Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL_FILL_APPLY-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Connects first, then starts the indexing action; onStop ends the action before
        // disconnecting.
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }
}
