/*
 * Walks the setup path: company code search on ActivitySetupAutoSearch, a QR code read through
 * ActivityScanner, registration and login on ActivityCompanyCloud, and WelcomeActivity's first
 * download. Each screen is built from the intent the previous one started. assertSetupInfo checks
 * the SetupInfo handed to ActivityCompanyCloud under "TransmitData". Errors are read from the
 * latest alert dialog or the message view. Results are read from the DBFlow tables and from the
 * test server's recorded calls and issued tokens.
 */
package com.prilevik.mondaycheck.mondaycheck;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.prilevik.mondaycheck.mondaycheck.controllers.SetupInfo;
import com.prilevik.mondaycheck.mondaycheck.dao.AppSetting;
import com.prilevik.mondaycheck.mondaycheck.dao.ClockInfo;
import com.prilevik.mondaycheck.mondaycheck.dao.Company;
import com.prilevik.mondaycheck.mondaycheck.dao.User;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import mondaycheck.server.ServerData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Find the server by code, set up from a QR code, register and log in, first download. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest extends ServerTestBase {
    /**
     * The rule gives each test a fresh directory and deletes it afterwards. Here it holds the QR
     * picture.
     */
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void companyCodeFindsItsServers() {
        ActivitySetupAutoSearch activity = Robolectric.buildActivity(ActivitySetupAutoSearch.class).setup().get();
        // There is no wait before the empty-code prompt is read, so that check runs within the
        // click itself.
        search(activity, "");
        assertEquals(_app.getString(R.string.Prompt_Message001, _app.getString(R.string.CompanyCode)), latestMessage());

        // An unknown code is reported in textMessage, not in a dialog, so the wait is on that view
        // becoming visible.
        search(activity, "NOPE");
        TextView textMessage = activity.findViewById(R.id.textMessage);
        waitUntil(() -> textMessage.getVisibility() == View.VISIBLE);
        assertEquals(_app.getString(R.string.Act_SetupAutoSearch_Message001, "NOPE"), textMessage.getText().toString());

        // BETA lists two servers. Clicking item 1, the second, hands on a localhost address.
        search(activity, "BETA");
        ListView listView = activity.findViewById(R.id.listViewServer);
        waitUntil(() -> listView.getAdapter().getCount() == 2);
        shadowOf(listView).performItemClick(1);
        assertSetupInfo(activity, "localhost:" + _server._port, "BETA");

        // A new screen is needed because the previous one has already started the next activity.
        // For ACME the screen finishes by itself and hands on 127.0.0.1.
        activity = Robolectric.buildActivity(ActivitySetupAutoSearch.class).setup().get();
        search(activity, "ACME");
        waitUntil(activity::isFinishing);
        assertSetupInfo(activity, "127.0.0.1:" + _server._port, "ACME");
    }

    @Test
    public void qrCodeLeadsToCompanyCloud() throws Exception {
        // The payload carries the test server's port and disables SSL, so the scanned setup points
        // at the plain-http server.
        String strQRCode = "{\"AppId\":\"com.prilevik.mondaycheck\",\"ServerAddress\":\"127.0.0.1\",\"ServerPort\":"
                + _server._port + ",\"CompanyNo\":\"ACME\",\"EnableSSL\":false}";
        // Set modules are painted black (0) and the rest white, giving a 300 by 300 PNG that the
        // scanner can read.
        BitMatrix bitMatrix = new QRCodeWriter().encode(strQRCode, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                image.setRGB(x, y, bitMatrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File filePicture = _folder.newFile("qr.png");
        ImageIO.write(image, "png", filePicture);
        // The system property names the picture file. It is cleared in finally so it cannot reach
        // later tests in the same JVM.
        System.setProperty("mondaycheck.camera.picture", filePicture.getPath());
        try {
            ActivitySetupAutoSearch activity = Robolectric.buildActivity(ActivitySetupAutoSearch.class).setup().get();
            activity.findViewById(R.id.buttonQRCode).performClick();
            ShadowActivity.IntentForResult intentScan = shadowOf(activity).getNextStartedActivityForResult();
            ActivityScanner scanner = Robolectric.buildActivity(ActivityScanner.class, intentScan.intent).setup().get();
            // Robolectric never creates the surface, so the test calls surfaceCreated on each
            // registered callback to start the scan, and later calls surfaceDestroyed to end it.
            ShadowSurfaceView.FakeSurfaceHolder holder =
                    (ShadowSurfaceView.FakeSurfaceHolder) ((SurfaceView) scanner.findViewById(R.id.surfaceCamera)).getHolder();
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
            }
            ShadowActivity shadowScanner = shadowOf(scanner);
            waitUntil(scanner::isFinishing);
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceDestroyed(holder);
            }
            assertEquals(Activity.RESULT_OK, shadowScanner.getResultCode());
            // Robolectric does not deliver activity results, so the scanner's result is passed
            // back to the search screen by hand.
            shadowOf(activity).receiveResult(intentScan.intent, shadowScanner.getResultCode(), shadowScanner.getResultIntent());
            assertSetupInfo(activity, "127.0.0.1:" + _server._port, "ACME");
        } finally {
            System.clearProperty("mondaycheck.camera.picture");
        }
    }

    @Test
    public void companyCloudRegistersAndLogsIn() {
        ActivityCompanyCloud activity = Robolectric.buildActivity(ActivityCompanyCloud.class).setup().get();
        // An empty password is rejected at once, before any request, so the prompt can be read
        // without waiting.
        fill(activity, _server._url, "ACME", "alice@acme.example", "");
        activity.findViewById(R.id.btnOK).performClick();
        assertEquals(_app.getString(R.string.Prompt_Message001, _app.getString(R.string.Password)), latestMessage());

        // A wrong password is answered by the server, so this waits for its message.
        fill(activity, _server._url, "ACME", "alice@acme.example", "wrong");
        activity.findViewById(R.id.btnOK).performClick();
        waitUntil(() -> "Wrong account or password".equals(latestMessage()));

        // as the code search hands it on: no scheme, so https is tried before http
        SetupInfo setupInfo = new SetupInfo();
        setupInfo.setServerUrl("127.0.0.1:" + _server._port);
        setupInfo.setCompanyCode("ACME");
        activity = Robolectric.buildActivity(ActivityCompanyCloud.class,
                new Intent(_app, ActivityCompanyCloud.class).putExtra("TransmitData", setupInfo)).setup().get();
        ((EditText) activity.findViewById(R.id.edtEMail)).setText("alice@acme.example");
        ((EditText) activity.findViewById(R.id.edtPassword)).setText("alice123");
        activity.findViewById(R.id.btnOK).performClick();
        ShadowActivity shadowActivity = shadowOf(activity);
        waitUntil(activity::isFinishing);
        assertEquals(WelcomeActivity.class.getName(), shadowActivity.getNextStartedActivity().getComponent().getClassName());
        // The ids 7 and 101 come from the server's seed. The token must be one the server issued,
        // and the map is read under the lock because the server threads write it.
        Company company = SQLite.select().from(Company.class).querySingle();
        assertEquals(7, company.idSql);
        assertEquals("ACME", company.code);
        User user = SQLite.select().from(User.class).querySingle();
        assertEquals(101, user.idSql);
        synchronized (_server) {
            assertTrue(_server._tokens.containsKey(user.token));
        }
    }

    @Test
    public void givenHttpsServerIsNotRetriedOverHttp() {
        // The secure connection fails against the plain-http server.
        ActivityCompanyCloud activity = Robolectric.buildActivity(ActivityCompanyCloud.class).setup().get();
        // the stand-in speaks plain http, so the secure connection fails
        fill(activity, "https://127.0.0.1:" + _server._port + "/", "ACME", "alice@acme.example", "alice123");
        activity.findViewById(R.id.btnOK).performClick();
        // Only the end of the message is fixed, and the screen must stay open.
        waitUntil(() -> latestMessage() != null && latestMessage().endsWith(_app.getString(R.string.Ctl_Message003)));
        assertFalse(activity.isFinishing());
        // Neither endpoint recorded a call, which shows there was no fallback to http.
        assertTrue(received("getCompanyInfo").isEmpty());
        assertTrue(received("Login").isEmpty());
    }

    @Test
    public void welcomeDownloadsClocksAndSettings() {
        signIn("ACME", "alice@acme.example", "alice123");
        synchronized (_server) {
            // Two clocks are added for user 101, the signed-in user. Their ids are 8000 plus the
            // map's size: with an empty map they are 8000 and 8001.
            for (String strType : new String[]{"WorkIn", "WorkOut"}) {
                ServerData.Clock clock = new ServerData.Clock();
                clock.idSql = 8000 + _server._clocks.size();
                clock.userId = 101;
                clock.type = strType;
                clock.date = "2024/05/02";
                clock.time = strType.equals("WorkIn") ? "08:55:00" : "18:05:00";
                _server._clocks.put(clock.idSql, clock);
            }
        }
        // The count of bound connections taken here is compared after the screen is destroyed, so
        // bindings made elsewhere do not affect the check.
        int intBindings = shadowOf(_app).getBoundServiceConnections().size();
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity activity = controller.get();
        ShadowActivity shadowActivity = shadowOf(activity);
        // the screen paces its steps with delayed posts: let the looper's clock run
        waitTicking(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowActivity.getNextStartedActivity().getComponent().getClassName());
        List<ClockInfo> listClock = SQLite.select().from(ClockInfo.class).queryList();
        assertEquals(2, listClock.size());
        // The second downloaded row is the WorkOut clock, 8001, and it is stored as already
        // uploaded.
        assertEquals(8001, listClock.get(1).idSql);
        assertTrue(listClock.get(1).uploaded);
        AppSetting appSetting = SQLite.select().from(AppSetting.class).querySingle();
        assertEquals(7, appSetting.idSql);
        assertEquals(10, appSetting.lateInTimeout);
        assertEquals("y", _app.getSharedPreferences("MondayCheck_Keep", Context.MODE_PRIVATE).getString("SPK_DataDownloaded", ""));
        // gone, the screen holds no binding to the upload service
        controller.pause().stop().destroy();
        assertEquals(intBindings, shadowOf(_app).getBoundServiceConnections().size());
    }

    /**
     * Clicking the search image runs the same search as the app, so whatever the screen does next
     * comes from the typed code.
     */
    static void search(ActivitySetupAutoSearch activity, String strCode) {
        ((EditText) activity.findViewById(R.id.editCompanyCode)).setText(strCode);
        activity.findViewById(R.id.imageSearch).performClick();
    }

    /**
     * All four fields are set on every call, so values from an earlier attempt are overwritten.
     */
    static void fill(Activity activity, String strServer, String strCode, String strEMail, String strPassword) {
        ((EditText) activity.findViewById(R.id.edtServer)).setText(strServer);
        ((EditText) activity.findViewById(R.id.edtCompanyCode)).setText(strCode);
        ((EditText) activity.findViewById(R.id.edtEMail)).setText(strEMail);
        ((EditText) activity.findViewById(R.id.edtPassword)).setText(strPassword);
    }

    /**
     * Returns null while no dialog has been shown yet, so waiting callers must check for null
     * before comparing.
     */
    static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /**
     * Takes the next started intent and fails unless it opens ActivityCompanyCloud carrying the
     * expected server address and company code.
     */
    static void assertSetupInfo(Activity activity, String strServerUrl, String strCompanyCode) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityCompanyCloud.class.getName(), intent.getComponent().getClassName());
        SetupInfo setupInfo = (SetupInfo) intent.getSerializableExtra("TransmitData");
        assertEquals(strServerUrl, setupInfo.getServerUrl());
        assertEquals(strCompanyCode, setupInfo.getCompanyCode());
    }
}
