/*
 * Robolectric tests of the app's punches, check-ins, photos and uploads against the in-process
 * server of ServerTestBase. A test seeds the server through setting and shift, reaches
 * MainActivity through startMain, and drives views by clicks while Robolectric shadows fake
 * location, network, Bluetooth, camera and media. It then checks the parameters the server
 * received and the DBFlow rows left on the phone. The server's lists are shared with its threads,
 * so this class reads or changes them only under synchronized (_server). Sync, uploads and
 * location fixes run asynchronously, which is why the tests poll; call, paths and progress read
 * only what has arrived so far.
 */
package com.prilevik.mondaycheck.mondaycheck;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.ImageDecoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.prilevik.mondaycheck.mondaycheck.controllers.ClockController;
import com.prilevik.mondaycheck.mondaycheck.dao.AppSetting;
import com.prilevik.mondaycheck.mondaycheck.dao.BeaconInfo;
import com.prilevik.mondaycheck.mondaycheck.dao.ClockInfo;
import com.prilevik.mondaycheck.mondaycheck.dao.ClockPhoto;
import com.prilevik.mondaycheck.mondaycheck.dao.ClockPhoto_Table;
import com.prilevik.mondaycheck.mondaycheck.dao.ShiftTable;
import com.prilevik.mondaycheck.mondaycheck.dao.SysParameter;
import com.prilevik.mondaycheck.mondaycheck.models.BeaconService;
import com.prilevik.mondaycheck.mondaycheck.services.UploadService;
import com.prilevik.mondaycheck.mondaycheck.utils.FolderUtil;
import com.prilevik.mondaycheck.mondaycheck.values.Val;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import mondaycheck.server.ServerData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start-up sync, punches and their reasons, GPS check-ins, QR, photos, offline upload, beacons, network time. */
@RunWith(RobolectricTestRunner.class)
public class ClockJobsTest extends ServerTestBase {

    /** Robolectric binds no service by itself: a bind of BeaconService gets the real service's binder. */
    @Before
    public void bindServices() throws Exception {
        // the beacon manager stays with the first service of a process: a new process per test
        setStatic(BeaconService.class, "_beaconManager", null);
        shadowOf(_app).setComponentNameAndServiceForBindServiceForIntent(new Intent(_app, BeaconService.class),
                new ComponentName(_app, BeaconService.class),
                Robolectric.setupService(BeaconService.class).onBind(null));
    }

    /** The state WelcomeActivity leaves: signed in, first download done ("y"). */
    MainActivity startMain() {
        // The screen that download returns must be MainActivity, which shows that signing in and
        // the first download have finished.
        assertEquals(MainActivity.class.getName(), download().getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the start-up sync ends with the system parameters
        waitUntil(() -> SQLite.select().from(SysParameter.class).queryList().size() > 0);
        return main;
    }

    /** Before the sync: a value of ACME's app setting on the server. */
    void setting(String strName, int intValue) {
        // The server's threads read the seed while answering requests, so it is only changed under
        // the server's lock.
        synchronized (_server) {
            // Takes effect only if called before startMain, since the setting reaches the phone in
            // the start-up sync.
            _server._seed.companies.get(0).appSetting.addProperty(strName, intValue);
        }
    }

    /** Before the sync: alice's shift, every day of the week (none when strIn is null). */
    void shift(String strIn, String strOut) {
        synchronized (_server) {
            List<ServerData.Shift> listShifts = _server._seed.users.get(0).shifts;
            // Cleared first, so the user is left with exactly one shift or none.
            listShifts.clear();
            if (strIn != null) {
                ServerData.Shift shift = new ServerData.Shift();
                // Days 1 to 7, every day of the week, so the shift applies on whatever day the
                // test runs.
                shift.weekdays = Arrays.asList(1, 2, 3, 4, 5, 6, 7);
                shift.expected_in = strIn;
                shift.expected_out = strOut;
                listShifts.add(shift);
            }
        }
    }

    /** The parameters of the latest call to the endpoint, once there is one. */
    Map<String, String> call(String strPath) {
        // Waits only for a first call. When there were earlier calls, the latest one at that
        // moment is returned, so a test waiting for a new call checks its type or the count of
        // calls first.
        waitUntil(() -> !received(strPath).isEmpty());
        List<ServerData.Call> listCalls = received(strPath);
        return listCalls.get(listCalls.size() - 1).params;
    }

    /** The next activity the screen starts, once it has. */
    static Intent started(Activity activity) {
        // Only peeks while waiting, so the intent is taken just once, by getNextStartedActivity.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static String today() {
        // The "yyyy/MM/dd" form the app sends as the punch's day.
        return new SimpleDateFormat("yyyy/MM/dd").format(new Date());
    }


    @Test
    public void startUpSyncFillsSettingsAndHeader() {
        MainActivity main = startMain();
        List<String> listPaths = paths(0);
        // Only the tail from GetUpgradeInfo on is compared, so calls made before the upgrade check
        // don't matter. From there, the sync must run in exactly this order and end with the
        // parameters.
        assertEquals(Arrays.asList("GetUpgradeInfo", "Login", "GetAppSetting", "getBeaconWithCompanyCode", "GetShiftTable",
                "DownClockInfoUpdated", "GetSysParameter"), listPaths.subList(listPaths.indexOf("GetUpgradeInfo"), listPaths.size()));
        // The counts and values below follow the server's seed: eight parameters, one beacon and a
        // late limit of 10.
        assertEquals(8, SQLite.select().from(SysParameter.class).queryList().size());
        assertEquals(1, SQLite.select().from(BeaconInfo.class).queryList().size());
        assertTrue(SQLite.select().from(ShiftTable.class).queryList().size() > 0);
        assertEquals(10, SQLite.select().from(AppSetting.class).querySingle().lateInTimeout);
        assertEquals("Acme Ltd", ((TextView) main.findViewById(R.id.textCompany)).getText().toString());
        assertEquals("Alice", ((TextView) main.findViewById(R.id.textUser)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.textCompanyLink).getVisibility());
        // Disabled because nothing is waiting to be uploaded yet.
        assertFalse(main.findViewById(R.id.textUpload).isEnabled());
    }

    @Test
    public void punchInReachesServerWithDayTimeAndLocation() {
        // With clockGPSMode 1 the punch waits for a location fix, which is simulated only after
        // the click. With no shift, no reason is asked.
        setting("clockGPSMode", 1);
        shift(null, null);
        MainActivity main = startMain();
        ShadowLocationManager shadowLocation = shadowOf((LocationManager) _app.getSystemService(Context.LOCATION_SERVICE));
        shadowLocation.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        main.findViewById(R.id.btnWorkIn).performClick();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(25.03);
        location.setLongitude(121.56);
        location.setTime(System.currentTimeMillis());
        shadowLocation.simulateLocation(location);
        Map<String, String> params = call("ClockWork");
        assertEquals("WorkIn", params.get("type"));
        assertEquals(today(), params.get("day"));
        // The time is sent as HH:mm:ss and the day as today.
        assertTrue(params.get("time").matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals("25.03", params.get("lat"));
        assertEquals("121.56", params.get("lgt"));
        // The record is marked uploaded only after the server has answered.
        waitUntil(() -> SQLite.select().from(ClockInfo.class).querySingle().uploaded);
    }

    /** Picks the option shown as strText in the open option dialog, with strOther typed in, and confirms. */
    Dialog pickOption(MainActivity main, String strText, String strOther) {
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("selectOptionFragment") != null);
        Dialog dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("selectOptionFragment")).getDialog();
        ViewGroup group = dialog.findViewById(R.id.radioGroupOption);
        for (int i = 0; i < group.getChildCount(); i++) {
            // Every child of the group holds one radio button, and the one whose label matches is
            // clicked. The other-text field is filled whichever option is picked.
            RadioButton radio = group.getChildAt(i).findViewById(R.id.radioButtonOption);
            if (radio.getText().toString().equals(strText)) {
                radio.performClick();
            }
        }
        ((EditText) dialog.findViewById(R.id.editTextOther)).setText(strOther);
        dialog.findViewById(R.id.btnOk).performClick();
        return dialog;
    }

    @Test
    public void latePunchAsksReasonAndSendsTypedOther() {
        // A shift starting at 00:00 with a late limit of 0 makes any work-in late, so a reason is
        // asked.
        shift("00:00", "24:00");
        setting("lateInTimeout", 0);
        MainActivity main = startMain();
        main.findViewById(R.id.btnWorkIn).performClick();
        Dialog dialog = pickOption(main, "Other", "Flat tyre");
        Map<String, String> params = call("ClockWork");
        // item_a is the reason's kind, item_b the picked option's code, item_c the typed text and
        // item_d the shift's start. item_e carries "0", the late limit set above.
        assertEquals("LATE_IN_REASON", params.get("item_a"));
        assertEquals("MC_OTHER", params.get("item_b"));
        assertEquals("Flat tyre", params.get("item_c"));
        assertEquals("00:00", params.get("item_d"));
        assertEquals("0", params.get("item_e"));
        assertFalse(dialog.isShowing());
    }

    void online(boolean boolOnline) {
        ShadowConnectivityManager shadowNetwork = shadowOf((ConnectivityManager) _app.getSystemService(Context.CONNECTIVITY_SERVICE));
        if (boolOnline) {
            // Makes a connected Wi-Fi network the active one. Setting null below makes the app see
            // no network at all.
            shadowNetwork.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        } else {
            shadowNetwork.setActiveNetworkInfo(null);
        }
    }

    List<ClockInfo> clocks() {
        return SQLite.select().from(ClockInfo.class).queryList();
    }

    @Test
    public void gpsCheckInOfflineThenWebFormAndExitShareClassId() {
        MainActivity main = startMain();
        main.findViewById(R.id.tabGPS).performClick();
        waitUntil(() -> main.findViewById(R.id.btnPunch) != null);
        main.findViewById(R.id.imageButtonNotes).performClick();
        // Picking an option fills the check-in's notes, and its code goes out as item_b "0001".
        pickOption(main, "Customer visit", "");
        online(false);
        main.findViewById(R.id.btnPunch).performClick();
        // While offline, the check-in is only stored.
        waitUntil(() -> clocks().size() == 1);
        online(true);
        // Back online, the web form button first sends the stored check-in (step 1), then opens
        // the form for its class_id.
        main.findViewById(R.id.btnWebForm).performClick();
        Map<String, String> params = call("ClockWork");
        assertEquals("1", params.get("step"));
        assertEquals("Customer visit", params.get("desc"));
        assertEquals("ON_SITE_REASON", params.get("item_a"));
        assertEquals("0001", params.get("item_b"));
        String strClassId = params.get("class_id");
        Intent intentWeb = started(main);
        // The form screen gets the class_id as TransmitData and loads a URL ending in
        // MCID=class_id.
        assertEquals(strClassId, intentWeb.getStringExtra("TransmitData"));
        WebLinkViewActivity web = Robolectric.buildActivity(WebLinkViewActivity.class, intentWeb).setup().get();
        assertTrue(shadowOf((WebView) web.findViewById(R.id.webViewGpsForm)).getLastLoadedUrl().endsWith("MCID=" + strClassId));

        main.findViewById(R.id.btnClockExit).performClick();
        // call waits for any ClockWork call, so this loops until the latest one is the exit (step
        // 99), which must carry the check-in's class_id.
        waitUntil(() -> "99".equals(call("ClockWork").get("step")));
        assertEquals(strClassId, call("ClockWork").get("class_id"));
        waitUntil(() -> clocks().stream().allMatch(clock -> clock.uploaded));

        // a link no installed app takes (a phone number on a tablet) leaves the form open
        WebView webView = web.findViewById(R.id.webViewGpsForm);
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent no
        // activity takes, as a phone does. The client still reports the tel: link as handled, and
        // the form stays open.
        shadowOf(_app).checkActivities(true);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:+15550100"));
        assertFalse(web.isFinishing());
    }

    @Test
    public void exitPunchedAgainAfterTheWaitStaysTheExit() {
        // A check-in that needs a location, with a wait of 1 for it.
        setting("checkinGPSMode", 1);
        setting("checkinGPSTimeout", 1);
        MainActivity main = startMain();
        ShadowLocationManager shadowLocation = shadowOf((LocationManager) _app.getSystemService(Context.LOCATION_SERVICE));
        shadowLocation.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        main.findViewById(R.id.tabGPS).performClick();
        waitUntil(() -> main.findViewById(R.id.btnPunch) != null);
        ((EditText) main.findViewById(R.id.editNotes)).setText("Visit");
        main.findViewById(R.id.btnPunch).performClick();
        // a fix that is too old for the exit's fallback
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // A fix that is ten minutes (600000 ms) old.
        location.setTime(System.currentTimeMillis() - 600000);
        shadowLocation.simulateLocation(location);
        // The check-in still goes out with that fix, and its class_id is kept to compare with the
        // exit's.
        String strClassId = call("ClockWork").get("class_id");
        waitUntil(() -> clocks().size() == 1 && clocks().get(0).uploaded);

        // no fix within the exit's wait: punched again, with a fix this time
        main.findViewById(R.id.btnClockExit).performClick();
        // Message011 asks the user to clock again. Its positive button does so, and this time a
        // fresh fix is simulated.
        waitUntil(() -> dialogMessage().contains(main.getString(R.string.Frg_ClockWork_Message011)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        location.setTime(System.currentTimeMillis());
        shadowLocation.simulateLocation(location);
        // Exactly two ClockWork calls: the check-in and the repeated exit, with none for the exit
        // attempt that got no fix.
        waitUntil(() -> received("ClockWork").size() == 2);
        assertEquals("99", call("ClockWork").get("step"));
        assertEquals(strClassId, call("ClockWork").get("class_id"));
    }

    @Test
    public void gpsTabOpensAfterTheRecordsAreDownloadedAnew() {
        MainActivity main = startMain();
        checkIn(main);
        // set up again (as after a reset, or a new registration): the records come down anew
        assertEquals(MainActivity.class.getName(), download().getComponent().getClassName());
        // After the second download, the new main screen's GPS tab must still show the punch
        // layout.
        MainActivity mainAgain = Robolectric.buildActivity(MainActivity.class).setup().get();
        mainAgain.findViewById(R.id.tabGPS).performClick();
        waitUntil(() -> mainAgain.findViewById(R.id.btnPunch) != null);
        assertEquals(View.VISIBLE, mainAgain.findViewById(R.id.layoutPunch).getVisibility());
    }

    @Test
    public void qrPictureFillsTheCheckIn() throws Exception {
        setting("enableGPSOptions", 0);
        MainActivity main = startMain();
        main.findViewById(R.id.tabGPS).performClick();
        waitUntil(() -> main.findViewById(R.id.buttonQRCode) != null);
        main.findViewById(R.id.buttonQRCode).performClick();
        Intent intentScan = started(main);
        // The scanned text is an "mca" URL at the test server's port, with the company code as the
        // path and URL-encoded JSON naming the mission.
        String strQRCode = "mca://127.0.0.1:" + _server._port + "/ACME?qrcode=" + URLEncoder.encode("{\"mission\":\"Inspect pump\"}", "UTF-8");
        BitMatrix bitMatrix = new QRCodeWriter().encode(strQRCode, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        // One pass over all 90000 pixels, with x = i % 300 and y = i / 300 (i = 301 is pixel 1,1):
        // black where the QR module is set, white elsewhere.
        for (int i = 0; i < 300 * 300; i++) {
            image.setRGB(i % 300, i / 300, bitMatrix.get(i % 300, i / 300) ? 0 : 0xFFFFFF);
        }
        File filePicture = new File(_app.getCacheDir(), "qr.png");
        ImageIO.write(image, "png", filePicture);
        // Names the picture the scanner's camera reads in this test. It is cleared in finally, so
        // no later test sees it.
        System.setProperty("mondaycheck.camera.picture", filePicture.getPath());
        try {
            ActivityScanner scanner = Robolectric.buildActivity(ActivityScanner.class, intentScan).setup().get();
            SurfaceHolder holder = ((SurfaceView) scanner.findViewById(R.id.surfaceCamera)).getHolder();
            // Robolectric's fake holder never reports a surface, so its callbacks are called by
            // hand to start the camera.
            for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
                callback.surfaceCreated(holder);
            }
            waitUntil(scanner::isFinishing);
            // The scanner's result code and intent reach the main screen as its activity result.
            shadowOf(main).receiveResult(intentScan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        } finally {
            System.clearProperty("mondaycheck.camera.picture");
        }
        // Confirming this dialog copies the mission into the notes.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("confirmDialogFragment") != null);
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("confirmDialogFragment")).getDialog()
                .findViewById(R.id.buttonOk).performClick();
        assertEquals("Inspect pump", ((EditText) main.findViewById(R.id.editNotes)).getText().toString());
        main.findViewById(R.id.btnPunch).performClick();
        Map<String, String> params = call("ClockWork");
        // The barcode parameter carries the whole scanned text.
        assertEquals(strQRCode, params.get("barcode"));
        assertEquals("Inspect pump", params.get("desc"));
    }

    /** The phone's media store, as far as the camera needs it: a new entry to write the picture to. */
    public static class MediaStoreProvider extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * A new entry is the given Uri with id 1 appended, and query finds nothing.
         */
        public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 1); }
        public String getType(Uri uri) { return "image/jpeg"; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** A GPS check-in with notes picked from the list, uploaded. */
    void checkIn(MainActivity main) {
        main.findViewById(R.id.tabGPS).performClick();
        waitUntil(() -> main.findViewById(R.id.btnPunch) != null);
        main.findViewById(R.id.imageButtonNotes).performClick();
        pickOption(main, "Customer visit", "");
        main.findViewById(R.id.btnPunch).performClick();
        waitUntil(() -> clocks().size() == 1 && clocks().get(0).uploaded);
    }

    /** Robolectric's legacy image decoder lacks SDK 35's file form, which an ImageView showing a file Uri takes. */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class ShadowFileImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long longLength, boolean boolAnimated, ImageDecoder.Source source) {
            // The file descriptor is read as a stream, through a 4096-byte buffer, by the stream
            // form of the decoder, which Robolectric does have.
            return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[4096], source);
        }
    }

    @Test
    @Config(shadows = ShadowFileImageDecoder.class)
    public void photosAreSavedShrunkAndUploaded() throws Exception {
        MainActivity main = startMain();
        checkIn(main);
        main.findViewById(R.id.btnPicture).performClick();
        Intent intentGallery = started(main);
        // the phone's storage, and the app's folders in it as StartActivity makes them
        Environment.getExternalStorageDirectory().mkdirs();
        // The storage root must exist before FolderUtil makes the app's folders inside it.
        new FolderUtil(_app).CreateAppFolder();
        ResolveInfo resolveCamera = new ResolveInfo();
        resolveCamera.activityInfo = new ActivityInfo();
        resolveCamera.activityInfo.packageName = "camera";
        resolveCamera.activityInfo.name = "camera.Camera";
        // Registers a camera app that answers ACTION_IMAGE_CAPTURE, so the gallery finds one to
        // start.
        shadowOf(_app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), resolveCamera);
        // Registered under "media", the MediaStore authority, so the gallery's new entry comes
        // from MediaStoreProvider.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intentGallery).setup().get();
        gallery.findViewById(R.id.btnNew).performClick();
        Intent intentCamera = started(gallery);
        // the camera writes a 2000 x 1500 picture to the entry it is given
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(2000, 1500, BufferedImage.TYPE_INT_RGB), "jpg", byteStream);
        // Reading the Uri the camera was given returns these bytes, as if the camera had written
        // them there.
        shadowOf(_app.getContentResolver()).registerInputStream(intentCamera.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
                new ByteArrayInputStream(byteStream.toByteArray()));
        // RESULT_OK with no data, which is what a camera that writes to EXTRA_OUTPUT returns.
        shadowOf(gallery).receiveResult(intentCamera, Activity.RESULT_OK, null);
        online(true);  // on Wi-Fi: no question before the upload
        gallery.findViewById(R.id.btnSave).performClick();
        waitUntil(() -> SQLite.select().from(ClockPhoto.class).querySingle().uploaded);

        ClockPhoto photo = SQLite.select().from(ClockPhoto.class).querySingle();
        assertEquals(clocks().get(0).idSql, photo.clockId);
        assertTrue(photo.filename.endsWith(".jpg"));
        BufferedImage imageStored = ImageIO.read(new File(Val.PHOTOS_FOLDER, photo.filename));
        // The stored photo is shrunk to 1280 on its longer side: 2000 x 1500 scales by 1280/2000 =
        // 0.64 to 1280 x 960, the height the server receives.
        assertEquals(1280, imageStored.getWidth());
        synchronized (_server) {
            ServerData.Photo photoServer = _server._photos.get(photo.idSql);
            assertEquals(960, ImageIO.read(new ByteArrayInputStream(photoServer.bytes)).getHeight());
            // The phone keeps the file URL the server gave the photo.
            assertEquals(photoServer.fileurl, photo.fileurl);
        }
        assertTrue(gallery.isFinishing());

        // viewed, then deleted from the gallery's delete mode
        GalleryActivity galleryAgain = Robolectric.buildActivity(GalleryActivity.class, intentGallery).setup().get();
        GridView grid = galleryAgain.findViewById(R.id.gridPhoto);
        // Tapping the first cell opens the photo view.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent intentView = started(galleryAgain);
        assertEquals(PhotoView01Activity.class.getName(), intentView.getComponent().getClassName());
        Robolectric.buildActivity(PhotoView01Activity.class, intentView).setup();
        // In delete mode, a tap selects the cell and the submit button sends DelPhoto with the
        // photo's server id. The row and the file are removed afterwards.
        galleryAgain.findViewById(R.id.btnDelete).performClick();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        galleryAgain.findViewById(R.id.btnDeleteSubmit).performClick();
        assertEquals(String.valueOf(photo.idSql), call("DelPhoto").get("photo_id"));
        waitUntil(() -> SQLite.select().from(ClockPhoto.class).queryList().isEmpty());
        assertFalse(new File(Val.PHOTOS_FOLDER, photo.filename).exists());
    }

    @Test
    @Config(shadows = ShadowFileImageDecoder.class)
    public void photoDeletedIsTheOneShownWhenAnEarlierFileIsMissing() throws Exception {
        download();
        Environment.getExternalStorageDirectory().mkdirs();
        new FolderUtil(_app).CreateAppFolder();
        ArrayList<ClockPhoto> listPhotos = new ArrayList<>();
        // Two rows are saved straight to the database, and only the second one gets a file below.
        for (String strName : new String[]{"gone.jpg", "shown.jpg"}) {
            ClockPhoto photo = new ClockPhoto();
            photo.filename = strName;
            photo.save();
            listPhotos.add(photo);
        }
        // only the second photo's file is on the phone: it is the one page shown
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(Val.PHOTOS_FOLDER, "shown.jpg"));
        PhotoView01Activity view = Robolectric.buildActivity(PhotoView01Activity.class, new Intent(_app, PhotoView01Activity.class)
                .putExtra("Editable", true).putExtra("ClockPhotoList", listPhotos).putExtra("ClockPhotoIndexOfFocused", 0)).setup().get();
        // The page shown is the one whose file exists, even though index 0 was asked for, and the
        // delete must act on that photo.
        view.findViewById(R.id.buttonDeleteSubmit).performClick();
        // The photo is marked deleted, but its row is kept.
        assertTrue(SQLite.select().from(ClockPhoto.class).where(ClockPhoto_Table.filename.eq("shown.jpg")).querySingle().deleted);
        assertFalse(SQLite.select().from(ClockPhoto.class).where(ClockPhoto_Table.filename.eq("gone.jpg")).querySingle().deleted);
    }

    static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    List<String> paths(int intFrom) {
        synchronized (_server) {
            // Endpoint paths lose their "/api/" wrapper, so "/api/ClockWork/" becomes "ClockWork".
            // Any other path, such as "/", stays as it is.
            return _server._received.subList(intFrom, _server._received.size()).stream()
                    .map(call -> call.path.replaceAll("/api/(.*)/", "$1")).collect(Collectors.toList());
        }
    }

    List<String> progress() {
        // The upload's progress broadcasts, in order, as the percentage text each one carries.
        return shadowOf(_app).getBroadcastIntents().stream().filter(intent -> "com.prilevik.mondaycheck.UploadService".equals(intent.getAction()))
                .map(intent -> intent.getStringExtra("TransmitData")).collect(Collectors.toList());
    }

    @Test
    public void offlinePunchGoesUpFromTheHeaderWithProgress() {
        shift(null, null);
        MainActivity main = startMain();
        online(false);
        main.findViewById(R.id.btnWorkIn).performClick();
        waitUntil(() -> clocks().size() == 1);
        TextView textUpload = main.findViewById(R.id.textUpload);
        // The header's upload link is enabled once an unsent record exists.
        waitUntil(textUpload::isEnabled);
        online(true);
        textUpload.performClick();
        assertEquals("WorkIn", call("ClockWork").get("type"));
        waitUntil(() -> progress().contains("100%"));
        // Exactly two broadcasts for one record: one at the start and one at the end.
        assertEquals(Arrays.asList("0%", "100%"), progress());
        assertFalse(textUpload.isEnabled());
        assertTrue(clocks().get(0).uploaded);
    }

    @Test
    public void beaconInRangeIsSentAsBeaconId() throws Exception {
        setting("clockBeaconMode", 1);
        shift(null, null);
        // Bluetooth LE is present and turned on. The property names one beacon in range by UUID,
        // major and minor, and it must go out as beacon_id 5.
        shadowOf(_app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter.getDefaultAdapter().enable();
        System.setProperty("mondaycheck.beacons", "e2c56db5-dffb-48d2-b060-d0f5a71096e0,1,2");
        try {
            MainActivity main = startMain();
            main.findViewById(R.id.btnWorkIn).performClick();
            assertEquals("5", call("ClockWork").get("beacon_id"));
        } finally {
            System.clearProperty("mondaycheck.beacons");
        }
    }

    /** Bluetooth turns on a second after it is asked to, as a phone's does. */
    @Implements(BluetoothAdapter.class)
    public static class ShadowSlowBluetoothAdapter extends ShadowBluetoothAdapter {
        @Implementation
        protected boolean enable() {
            // The adapter reports turning on at once, and reports on only a second later, from
            // another thread.
            setState(BluetoothAdapter.STATE_TURNING_ON);
            new Thread(() -> {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                setState(BluetoothAdapter.STATE_ON);
            }).start();
            // Returns true, as the real call does when it accepts the request.
            return true;
        }
    }

    /** Answers the Bluetooth prompt with "Turn on": the screen is free again before Bluetooth is on. */
    static void turnOnBluetooth(MainActivity main) {
        assertEquals(main.getString(R.string.Frg_ClockWork_Message001), dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();  // the dialog hands the click on through the main looper
        // The click has returned while Bluetooth is still off, so the punch has to go on without
        // holding the screen.
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    @Config(shadows = ShadowSlowBluetoothAdapter.class)
    public void bluetoothTurnedOnFromThePromptGoesOnWithThatPunch() {
        setting("clockBeaconMode", 1);
        setting("checkinBeaconMode", 1);
        shift(null, null);
        shadowOf(_app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        System.setProperty("mondaycheck.beacons", "e2c56db5-dffb-48d2-b060-d0f5a71096e0,1,2");
        try {
            MainActivity main = startMain();
            main.findViewById(R.id.tabGPS).performClick();
            waitUntil(() -> main.findViewById(R.id.btnPunch) != null);
            ((EditText) main.findViewById(R.id.editNotes)).setText("Visit");
            main.findViewById(R.id.btnPunch).performClick();
            turnOnBluetooth(main);
            waitTicking(() -> received("ClockWork").size() == 1);
            assertEquals("1", call("ClockWork").get("step"));
            String strClassId = call("ClockWork").get("class_id");
            waitUntil(() -> clocks().get(0).uploaded);

            // the exit, with Bluetooth off again
            BluetoothAdapter.getDefaultAdapter().disable();
            // Bluetooth was turned off again just before, so the exit asks again.
            main.findViewById(R.id.btnClockExit).performClick();
            turnOnBluetooth(main);
            waitTicking(() -> received("ClockWork").size() == 2);
            assertEquals("99", call("ClockWork").get("step"));
            assertEquals(strClassId, call("ClockWork").get("class_id"));

            BluetoothAdapter.getDefaultAdapter().disable();
            // The work tab's punch goes through the same prompt and still gets the beacon.
            main.findViewById(R.id.tabWork).performClick();
            waitUntil(() -> main.findViewById(R.id.btnWorkIn) != null);
            main.findViewById(R.id.btnWorkIn).performClick();
            turnOnBluetooth(main);
            waitTicking(() -> received("ClockWork").size() == 3);
            assertEquals("WorkIn", call("ClockWork").get("type"));
            assertEquals("5", call("ClockWork").get("beacon_id"));
        } finally {
            System.clearProperty("mondaycheck.beacons");
        }
    }

    static long timerThreads() {
        // java.util.Timer names its thread "Timer-" followed by a number, so this counts live
        // timers.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("Timer-")).count();
    }

    @Test
    public void tabVisitsLeaveNoClockTimerOrBeaconBindingBehind() {
        shadowOf(_app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        MainActivity main = startMain();
        long longTimers = timerThreads();
        int intBindings = shadowOf(_app).getBoundServiceConnections().size();
        for (int i = 0; i < 2; i++) {
            main.findViewById(R.id.tabGPS).performClick();
            waitUntil(() -> main.findViewById(R.id.btnPunch) != null);
            main.findViewById(R.id.tabWork).performClick();
            waitUntil(() -> main.findViewById(R.id.btnPunch) == null);
        }
        // As many bindings as before the visits, so each visit unbound what it bound.
        assertEquals(intBindings, shadowOf(_app).getBoundServiceConnections().size());
        // Checked with a wait, since a cancelled timer's thread ends on its own schedule.
        waitUntil(() -> timerThreads() <= longTimers);
    }

    @Test
    public void beaconReachesTheServiceOfALaterVisit() throws Exception {
        setting("clockBeaconMode", 1);
        shift(null, null);
        shadowOf(_app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter.getDefaultAdapter().enable();
        // the service bound so far went away with its clients: this visit binds a new one
        shadowOf(_app).setComponentNameAndServiceForBindServiceForIntent(new Intent(_app, BeaconService.class),
                new ComponentName(_app, BeaconService.class),
                Robolectric.setupService(BeaconService.class).onBind(null));
        System.setProperty("mondaycheck.beacons", "e2c56db5-dffb-48d2-b060-d0f5a71096e0,1,2");
        try {
            MainActivity main = startMain();
            main.findViewById(R.id.btnWorkIn).performClick();
            assertEquals("5", call("ClockWork").get("beacon_id"));
        } finally {
            System.clearProperty("mondaycheck.beacons");
        }
    }

    @Test
    public void punchTimeComesFromTheTimeHost() {
        shift(null, null);
        MainActivity main = startMain();
        // the screen's clock shows another time: the punch must not take it
        ((TextView) main.findViewById(R.id.textCurrentDate)).setText("2001/01/01");
        ((TextView) main.findViewById(R.id.textCurrentTime)).setText("01:02:03");
        // Marks the calls made from here on.
        int intFrom = paths(0).size();
        main.findViewById(R.id.btnWorkIn).performClick();
        Map<String, String> params = call("ClockWork");
        assertEquals(today(), params.get("day"));
        // A request to "/" means the time host was asked; here that host is the test server.
        assertTrue(paths(intFrom).contains("/"));

        // no time host: the screen's time after the wait
        _app.getSharedPreferences("MondayCheck_Keep", Context.MODE_PRIVATE).edit().putString("SPK_Time_Host_URL", "http://127.0.0.1:1/").commit();
        ((TextView) main.findViewById(R.id.textCurrentDate)).setText("2001/01/01");
        ((TextView) main.findViewById(R.id.textCurrentTime)).setText("01:02:03");
        // The time host now points at port 1 on the loopback address, where nothing answers.
        main.findViewById(R.id.btnWorkOut).performClick();
        waitUntil(() -> "WorkOut".equals(call("ClockWork").get("type")));
        assertEquals("2001/01/01", call("ClockWork").get("day"));
        assertEquals("01:02:03", call("ClockWork").get("time"));
    }

    @Test
    public void requiredLocationOrBeaconGatesThePunch() {
        // A punch that needs a location with a wait of 1, and a check-in that needs a beacon.
        // Bluetooth LE is not declared in this test.
        setting("clockGPSMode", 1);
        setting("clockGPSTimeout", 1);
        setting("checkinBeaconMode", 1);
        MainActivity main = startMain();
        ShadowLocationManager shadowLocation = shadowOf((LocationManager) _app.getSystemService(Context.LOCATION_SERVICE));
        // With both providers off, Message005 shows at once, before any wait.
        shadowLocation.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowLocation.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        int intFrom = paths(0).size();
        main.findViewById(R.id.btnWorkIn).performClick();
        assertEquals(main.getString(R.string.Frg_ClockWork_Message005), dialogMessage());

        // location on but no fix within the wait: asked to clock again
        shadowLocation.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        main.findViewById(R.id.btnWorkIn).performClick();
        waitUntil(() -> dialogMessage().contains(main.getString(R.string.Frg_ClockWork_Message011)));

        // a check-in needing a beacon on a phone without Bluetooth LE
        main.findViewById(R.id.tabGPS).performClick();
        waitUntil(() -> main.findViewById(R.id.btnPunch) != null);
        ((EditText) main.findViewById(R.id.editNotes)).setText("Visit");
        main.findViewById(R.id.btnPunch).performClick();
        assertEquals(main.getString(R.string.Frg_ClockWork_Message003), dialogMessage());
        // None of the three attempts reached the server or was stored.
        assertFalse(paths(intFrom).contains("ClockWork"));
        assertEquals(0, clocks().size());
    }

    @Test
    public void withoutSettingsThePunchAndTheGpsTabSaySo() {
        download();
        // Leaves the phone with no app setting.
        SQLite.delete(AppSetting.class).execute();
        online(false);  // no start-up sync to download them again
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The prompt's text is the message followed by the shared message end.
        String strMessage = main.getString(R.string.Act_WebLinkView_Message001) + main.getString(R.string.Prompt_MessageEnd);
        main.findViewById(R.id.btnWorkIn).performClick();
        assertEquals(strMessage, dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        main.findViewById(R.id.tabGPS).performClick();
        // The GPS tab shows the same prompt and no punch layout.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(strMessage, dialogMessage());
        assertNull(main.findViewById(R.id.btnPunch));
        assertEquals(0, clocks().size());
    }

    @Test
    public void onlyPunchesPastTheLimitsAskAReason() {
        shift("00:00", "24:00");
        // A late limit of 1440 lets the work-in through with an empty item_a and no dialog. An
        // early limit of 0 makes the work-out before the shift's 24:00 end ask for a reason.
        setting("lateInTimeout", 1440);
        setting("earlyTimeout", 0);
        MainActivity main = startMain();
        main.findViewById(R.id.btnWorkIn).performClick();
        assertEquals("", call("ClockWork").get("item_a"));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("selectOptionFragment"));
        main.findViewById(R.id.btnWorkOut).performClick();
        pickOption(main, "Personal matters", "");
        waitUntil(() -> "WorkOut".equals(call("ClockWork").get("type")));
        Map<String, String> params = call("ClockWork");
        assertEquals("EARLY_OUT_REASON", params.get("item_a"));
        assertEquals("0001", params.get("item_b"));
        assertEquals("", params.get("item_c"));
        assertEquals("24:00", params.get("item_d"));
    }

    @Test
    public void uploadSendsClocksBeforePhotosAndRetriesAfter203And202() throws Exception {
        MainActivity main = startMain();
        Environment.getExternalStorageDirectory().mkdirs();
        new FolderUtil(_app).CreateAppFolder();
        ClockInfo clock = new ClockInfo();
        // Saved straight to the database as not uploaded, with a photo linked to it below by the
        // record's local id.
        clock.userId = 101;
        clock.type = "GPS";
        clock.date = today();
        clock.time = "10:00:00";
        clock.desc = "Visit";
        clock.step = 1;
        clock.classId = "class-1";
        clock.save();
        Files.write(new File(Val.PHOTOS_FOLDER, "1.jpg").toPath(), new byte[]{1, 2, 3});
        ClockPhoto photo = new ClockPhoto();
        photo.userId = 101;
        photo.clockSQLiteId = clock.id;
        photo.date = clock.date;
        photo.time = clock.time;
        photo.filename = "1.jpg";
        photo.save();
        synchronized (_server) {
            // With the user's devices cleared, the first ClockWork is refused; the app then
            // registers the device and sends the record again.
            _server._seed.users.get(0).devices.clear();
        }
        main.refresh();  // back on the screen: the header offers the upload
        assertTrue(main.findViewById(R.id.textUpload).isEnabled());
        int intFrom = paths(0).size();
        main.findViewById(R.id.textUpload).performClick();
        waitUntil(() -> progress().contains("100%"));
        // The clock goes up before its photo, and the photo carries the clock's server id as
        // clock_id.
        assertEquals(Arrays.asList("ClockWork", "RegisterDevice", "ClockWork", "PhotoUpload_2"), paths(intFrom));
        assertEquals(String.valueOf(clocks().get(0).idSql), call("PhotoUpload_2").get("clock_id"));

        // a stale token: logged in again, then the same upload (an edit now)
        clock = clocks().get(0);
        // Unmarked so that the same record is offered again; since it now has a server id, it goes
        // as ClockEdit.
        clock.uploaded = false;
        clock.update();
        synchronized (_server) {
            // With every token forgotten, the first ClockEdit is refused; the app logs in and
            // sends it again.
            _server._tokens.clear();
        }
        main.refresh();
        intFrom = paths(0).size();
        main.findViewById(R.id.textUpload).performClick();
        waitUntil(() -> !ClockController.hasOfflineData());
        assertEquals(Arrays.asList("ClockEdit", "Login", "ClockEdit"), paths(intFrom));
    }
}
