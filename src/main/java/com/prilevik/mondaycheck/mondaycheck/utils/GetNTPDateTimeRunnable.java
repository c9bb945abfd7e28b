/*
 * Fetches the current time from a configured web host on a worker thread and posts it back to a
 * Handler. run checks connectivity, opens an HTTP connection with the given timeout, and takes the
 * server time from the response's Date header. The outcome is wrapped in an OperateResult and sent
 * as a serializable bundle entry. It holds either success with a Date or failure with the
 * exception message. The receiving Handler must match both the message what code and the bundle
 * key.
 */
package com.prilevik.mondaycheck.mondaycheck.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.prilevik.mondaycheck.mondaycheck.common.OperateResult;
import com.prilevik.mondaycheck.mondaycheck.tools.KeyWords;
import com.prilevik.mondaycheck.mondaycheck.tools.Tools;
import com.prilevik.mondaycheck.mondaycheck.values.Val;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class GetNTPDateTimeRunnable implements  Runnable {

    Handler _handler;
    Context _context;
    /**
     * Used for both the connect and the read timeout, so one run can wait about twice this, e.g.
     * 5000 gives up to roughly 10 seconds.
     */
    int _intTimeoutMilliSecond;

    public GetNTPDateTimeRunnable(Handler hlr, Context context, int timeoutMilliSecond) {
        // store parameter for later use
        _handler = hlr;
        _context = context;
        _intTimeoutMilliSecond = timeoutMilliSecond;
    }

    public void run() {


        Date serverDate = null;

        // create bundle and message to pass data
        Bundle resultBundle = new Bundle();
        Message m = new Message();
        m.what = KeyWords.MESSAGE_WHAT_GET_NTP_DATETIME;

        OperateResult operateResult;

        if (Tools.networkConnected(_context)) {

            try {
                URL url = new URL(Val.getTimeHostURL(_context));

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Keep timeout milli seconds for connection.
                connection.setConnectTimeout(_intTimeoutMilliSecond);
                connection.setReadTimeout(_intTimeoutMilliSecond);

                connection.connect();

                // server time taken from the response's Date header
                long longServerDate = connection.getDate();
                // HttpURLConnection.getDate returns 0 when the Date header is absent, which
                // becomes the Unix epoch here and is still reported as success.
                serverDate = new Date(longServerDate);
                connection.disconnect();

                operateResult = new OperateResult(OperateResult.CODE_SUCCESS, "", serverDate);

            } catch (MalformedURLException e) {
                operateResult = new OperateResult(OperateResult.CODE_FAIL, e.getMessage(), null);
            } catch (IOException e) {
                operateResult = new OperateResult(OperateResult.CODE_FAIL, e.getMessage(), null);
            } catch (Exception e){
                operateResult = new OperateResult(OperateResult.CODE_FAIL, e.getMessage(), null);
            }

        } else {

            // With no network the result is still marked success, carrying the date from
            // Tools.getInitialDate instead of a server time.
            operateResult = new OperateResult(OperateResult.CODE_SUCCESS, "", Tools.getInitialDate());

        }

        //put transmit data into bundle
        resultBundle.putSerializable("TransmitData", operateResult);
        m.setData(resultBundle);
        _handler.sendMessage(m);

    }
}
