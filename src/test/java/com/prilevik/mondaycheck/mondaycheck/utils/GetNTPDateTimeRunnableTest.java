/*
 * Runs GetNTPDateTimeRunnable on its own thread and collects the OperateResult it posts to a
 * main-looper Handler under the TransmitData key. The returned date must fall between the rounded
 * start time and the check. It must also be the only request sent to the server.
 */
package com.prilevik.mondaycheck.mondaycheck.utils;

import android.os.Handler;
import android.os.Looper;

import com.prilevik.mondaycheck.mondaycheck.ServerTestBase;
import com.prilevik.mondaycheck.mondaycheck.common.OperateResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GetNTPDateTimeRunnableTest extends ServerTestBase {

    @Test
    public void networkTimeIsTheTimeHostsDateHeader() {
        AtomicReference<OperateResult> result = new AtomicReference<>();
        Handler handler = new Handler(Looper.getMainLooper(), message -> {
            result.set((OperateResult) message.getData().getSerializable("TransmitData"));
            return true;
        });
        // Rounded down to the second, since the header carries whole seconds; for example, 12345
        // ms becomes 12000, so a header time within that same second still passes.
        long longBefore = System.currentTimeMillis() / 1000 * 1000;
        new Thread(new GetNTPDateTimeRunnable(handler, _app, 5000)).start();
        waitUntil(() -> result.get() != null);

        // The result's message is used as the failure text.
        assertEquals(result.get().getMessage(), OperateResult.CODE_SUCCESS, result.get().getCode());
        long longDate = ((Date) result.get().getObject()).getTime();
        // the header's whole seconds, not this device's clock
        assertEquals(0, longDate % 1000);
        assertTrue(longBefore <= longDate && longDate <= System.currentTimeMillis());
        synchronized (_server) {
            // the time host setting points at the stand-in's root
            assertEquals(1, _server._received.size());
            // The request goes to the root path.
            assertEquals("/", _server._received.get(0).path);
        }
    }
}
