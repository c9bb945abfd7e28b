/*
 * Drives the settings tab, password change, re-login, free trial, upgrade prompts and GPS test
 * screens under Robolectric against the test server that ServerTestBase starts. Most tests sign in
 * through the controllers, call downloaded() to leave the state a finished first download leaves,
 * then build MainActivity and act on its views and dialogs. Server data such as a seeded user's
 * password or the upgrade record is changed inside synchronized (_server) before the activity is
 * built, so its start-up requests already see the change. Helpers poll the main looper with
 * waitUntil or waitTicking instead of sleeping fixed times, and results are read from dialogs, the
 * next started intent and the DBFlow tables.
 */
package com.prilevik.mondaycheck.mondaycheck;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prilevik.mondaycheck.mondaycheck.common.AppSharedPreferences;
import com.prilevik.mondaycheck.mondaycheck.common.OperateResult;
import com.prilevik.mondaycheck.mondaycheck.controllers.ClockController;
import com.prilevik.mondaycheck.mondaycheck.controllers.SettingController;
import com.prilevik.mondaycheck.mondaycheck.controllers.UserController;
import com.prilevik.mondaycheck.mondaycheck.dao.Company;
import com.prilevik.mondaycheck.mondaycheck.dao.User;
import com.prilevik.mondaycheck.mondaycheck.tools.Tools;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;



import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings tab, password, re-login, free trial and its expiry, upgrade, reset, GPS test. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAccountJobsTest extends ServerTestBase {


    /** The state WelcomeActivity leaves after a sign-in: clocks and settings downloaded, flag "y". */
    void downloaded() {
        // Each await returns only once the controller has handed over a result, so the clock
        // download is complete before the setting download starts.
        assertEquals(OperateResult.CODE_SUCCESS, await(listener -> new ClockController().downloadClock(_app, listener)).getCode());
        assertEquals(OperateResult.CODE_SUCCESS, await(listener -> new SettingController().downloadSetting(_app, listener)).getCode());
        // commit writes synchronously, so the flag is stored before any activity built afterwards
        // reads the preferences.
        _app.getSharedPreferences("MondayCheck_Keep", Context.MODE_PRIVATE).edit().putString("SPK_DataDownloaded", "y").commit();
    }

    void signUpForTrial() {
        // The company is downloaded with the trial code before the trial application is sent. Both
        // results must carry code 1.
        assertEquals(1, await(listener -> new SettingController().downloadCompany(_app, listener, "prileVikFreeTrial")).getCode());
        assertEquals(1, await(listener -> new UserController().applyFreeTrial(_app, listener,
                "nina@trial.example", "nina123", "Nina", "nina@trial.example")).getCode());
    }


    /** MainActivity as StartActivity opens it, after its start-up sync. */
    MainActivity startMain() {
        // setup() runs create, start and resume. Waiting for a GetSysParameter call means the
        // start-up sync has reached the server before the test clicks anything.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> !received("GetSysParameter").isEmpty());
        return main;
    }

    /** The latest dialog, once it shows a message holding strText. */
    static AlertDialog dialogSaying(String strText) {
        // Both the dialog and its message are read again on every poll, because a newer dialog can
        // replace the latest one while the looper runs. String.valueOf turns a null message into
        // "null" instead of throwing.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(strText));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Clicks the positive button and then idles the main looper, so the click handler and anything
     * it posts, such as starting the next activity, have run before the caller checks.
     */
    static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The cast to TextView lets this read EditText ids as well. An id missing from the layout
     * gives a NullPointerException.
     */
    static String text(Activity activity, int intId) {
        return ((TextView) activity.findViewById(intId)).getText().toString();
    }

    static void type(Activity activity, int intId, String strText) {
        ((TextView) activity.findViewById(intId)).setText(strText);
    }

    /** What the text view shows, as its watchers see it: a write from another thread throws before them. */
    static StringBuffer shown(View view) {
        // onTextChanged receives the whole new text on each change, and every text is appended in
        // order. A contains() check therefore still finds a value that a later write has replaced.
        StringBuffer sbShown = new StringBuffer();
        ((TextView) view).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence text, int intStart, int intCount, int intAfter) {
            }

            public void onTextChanged(CharSequence text, int intStart, int intBefore, int intCount) {
                sbShown.append(text);
            }

            public void afterTextChanged(Editable editable) {
            }
        });
        return sbShown;
    }

    /**
     * Takes the next started intent off the activity's queue. If nothing was started, this throws
     * a NullPointerException. If another class was started, the assertion fails. The intent is
     * returned so the caller can build that screen from it.
     */
    static Intent next(Activity activity, Class<?> classExpected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(classExpected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static MainActivity settingsTab(MainActivity main) {
        // The settings views exist only once the tab has been switched, so the wait is on
        // edtServer appearing.
        main.findViewById(R.id.tabSetting).performClick();
        waitUntil(() -> main.findViewById(R.id.edtServer) != null);
        return main;
    }

    @Test
    public void settingsTabShowsAccountAndStoresSwitches() {
        signIn("ACME", "alice@acme.example", "alice123");
        downloaded();
        MainActivity main = settingsTab(startMain());
        // The server field shows the URL that startServer stored through Val.setServerURL.
        assertEquals(_server._url, text(main, R.id.edtServer));
        assertEquals("Acme Ltd ACME Alice alice@acme.example", text(main, R.id.edtCompanyName) + " "
                + text(main, R.id.edtCompanyCode) + " " + text(main, R.id.edtUserName) + " " + text(main, R.id.edtAccount));
        assertTrue(text(main, R.id.lblVersion).endsWith("1.0.0.0"));
        // Each switch is clicked once, and its stored value is read straight from
        // AppSharedPreferences, not from the view.
        main.findViewById(R.id.btnAutoUploadPhoto).performClick();
        main.findViewById(R.id.btnAutoOpenBluetooth).performClick();
        main.findViewById(R.id.btnReminderWork).performClick();
        assertEquals("1", AppSharedPreferences.getValue(main, AppSharedPreferences.Type.AUTO_UPLOAD_PHOTO));
        assertEquals("1", AppSharedPreferences.getValue(main, AppSharedPreferences.Type.AUTO_OPEN_BLUETOOTH));
        assertEquals("0", AppSharedPreferences.getValue(main, AppSharedPreferences.Type.REMINDER_TO_WORK));
    }

    @Test
    public void passwordChangeReachesServerAndNewPasswordLogsIn() {
        signIn("ACME", "alice@acme.example", "alice123");
        downloaded();
        MainActivity main = settingsTab(startMain());
        main.findViewById(R.id.btnModifyPassword).performClick();
        // The password screen is started for a result, so Robolectric only records the intent. The
        // test builds the activity from that intent itself.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityModifyPassword modify = Robolectric.buildActivity(ActivityModifyPassword.class, intent).setup().get();
        type(modify, R.id.edtOldPassword, "alice123");
        type(modify, R.id.edtNewPassword, "alice456");
        type(modify, R.id.edtNewPasswordConfirm, "alice456");
        modify.findViewById(R.id.btnOK).performClick();
        // The success dialog has to be confirmed before the screen finishes with RESULT_OK.
        ok(dialogSaying(modify.getString(R.string.Act_ModifyPassword_Message001)));
        assertTrue(modify.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
        // The new password is checked in two places: the local User row, and a fresh login against
        // the server.
        assertEquals("alice456", SQLite.select().from(User.class).querySingle().password);
        assertEquals(OperateResult.CODE_SUCCESS, await(listener -> new UserController().login(_app, listener, "alice@acme.example", "alice456")).getCode());
    }

    @Test
    public void failedLoginLeadsThroughSetting1BackToWork() {
        signIn("ACME", "alice@acme.example", "alice123");
        downloaded();
        // The server threads read the seed, so it is changed under the server's lock. The password
        // stored on the device no longer matches, and MainActivity's start-up login fails.
        synchronized (_server) {
            // changed on another device
            _server._seed.users.get(0).password = "alice789";
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ok(dialogSaying("Wrong account or password"));
        // Confirming the error dialog opens Setting1Activity, which is built from that intent and
        // arrives already filled with the stored account.
        Setting1Activity relogin = Robolectric.buildActivity(Setting1Activity.class, next(main, Setting1Activity.class)).setup().get();
        assertEquals("alice@acme.example", text(relogin, R.id.editEMail));
        type(relogin, R.id.editPassword, "alice789");
        relogin.findViewById(R.id.btnSave).performClick();
        // Saving the correct password finishes the screen, returns to MainActivity and updates the
        // local User row.
        waitUntil(relogin::isFinishing);
        next(relogin, MainActivity.class);
        assertEquals("alice789", SQLite.select().from(User.class).querySingle().password);
    }

    @Test
    public void freeTrialGivesUserWithDaysLeft() {
        // No sign-in happens first: the trial path starts from Setting0Activity on an empty app.
        Setting0Activity setting0 = Robolectric.buildActivity(Setting0Activity.class).setup().get();
        setting0.findViewById(R.id.btnFreeTrial).performClick();
        waitUntil(setting0::isFinishing);
        ActivityFreeTrial trial = Robolectric.buildActivity(ActivityFreeTrial.class, next(setting0, ActivityFreeTrial.class)).setup().get();
        type(trial, R.id.txtName, "Nina");
        type(trial, R.id.txtEMail, "nina@trial.example");
        type(trial, R.id.txtPassword, "nina123");
        type(trial, R.id.txtPasswordConfirm, "nina123");
        trial.findViewById(R.id.btnApply).performClick();
        waitUntil(trial::isFinishing);
        // The new trial user is stored with remain "30" before the welcome screen is opened.
        assertEquals("30", SQLite.select().from(User.class).querySingle().remain);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next(trial, WelcomeActivity.class)).setup().get();
        // its download starts after a delay: the clock runs on
        waitTicking(welcome::isFinishing);
        Robolectric.buildActivity(MainActivity.class, next(welcome, MainActivity.class)).setup();
        // dialogSaying only waits, so this line fails by timeout if no dialog with that text
        // appears.
        dialogSaying("您有 30 天免費體驗本系統");
    }

    @Test
    public void expiredTrialClearsTheData() {
        // The trial company account used here is stored with remain "0", and the next assertion
        // checks that.
        signIn("prileVikFreeTrial", "late@trial.example", "late123");
        downloaded();
        assertEquals("0", SQLite.select().from(User.class).querySingle().remain);
        MainActivity main = startMain();
        // Confirming the expiry dialog opens setup search and deletes both the User and Company
        // rows.
        ok(dialogSaying("您的免費體驗已經到期"));
        next(main, ActivitySetupAutoSearch.class);
        assertNull(SQLite.select().from(User.class).querySingle());
        assertNull(SQLite.select().from(Company.class).querySingle());
    }

    /**
     * releaseUrl points at a path on the test server, so the link the app opens can be compared
     * exactly.
     */
    JsonObject upgrade(String strRelease, String strMin, String strMax) {
        JsonObject upgrade = new JsonObject();
        upgrade.addProperty("releaseVersion", strRelease);
        upgrade.addProperty("releaseUrl", _server._url + "release");
        upgrade.addProperty("minCompVersion", strMin);
        upgrade.addProperty("maxCompVersion", strMax);
        return upgrade;
    }

    @Test
    public void upgradeInfoShowsUpgradeDialogAndOpensStoreLink() {
        signIn("ACME", "alice@acme.example", "alice123");
        downloaded();
        synchronized (_server) {
            _server._seed.upgrade = upgrade("1.0.1.0", "1.0.0.0", "1.0.1.0");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ok(dialogSaying("1.0.1.0"));
        // Confirming opens the release URL as the started intent's data and finishes MainActivity.
        assertEquals(_server._url + "release", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void versionsCompareByNumberAndOutsideTheRangeForceTheUpgrade() {
        assertEquals(0, Tools.compareVersion("1.0.0.0", "1.0.0.0"));
        assertEquals(1, Tools.compareVersion("1.10.0.0", "1.9.0.0"));
        assertEquals(-1, Tools.compareVersion("1.9.0.0", "1.10.0.0"));
        assertEquals(-1, Tools.compareVersion("1.0", "1.0.0.0"));
        signIn("ACME", "alice@acme.example", "alice123");
        downloaded();
        synchronized (_server) {
            _server._seed.upgrade = upgrade("1.2.0.0", "1.1.0.0", "1.2.0.0");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = dialogSaying(main.getString(R.string.Prompt_AppUpgradeFoced, "1.2.0.0"));
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        ok(dialog);
        assertEquals(_server._url + "release", shadowOf(main).getNextStartedActivity().getDataString());
    }

    /**
     * A trial account hides the password button. Its release button asks for confirmation, then
     * deletes the user and opens setup search.
     */
    @Test
    public void releasedOnTrialResetsToSetupSearch() {
        signUpForTrial();
        downloaded();
        MainActivity main = settingsTab(startMain());
        assertEquals(View.GONE, main.findViewById(R.id.btnModifyPassword).getVisibility());
        main.findViewById(R.id.btnReleased).performClick();
        ok(dialogSaying("是否開始使用正式版"));
        next(main, ActivitySetupAutoSearch.class);
        assertNull(SQLite.select().from(User.class).querySingle());
    }

    @Test
    public void bothGpsTestButtonsShowALocation() {
        signIn("ACME", "alice@acme.example", "alice123");
        downloaded();
        MainActivity main = settingsTab(startMain());
        main.findViewById(R.id.buttonTest).performClick();
        Intent intent = next(main, ActivityTestGPS.class);
        ShadowLocationManager locationManager = shadowOf(_app.getSystemService(LocationManager.class));
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Each button gets a fresh screen built from the same intent. The longitude differs per
        // button, so text left over from the first pass cannot satisfy the second wait.
        for (int intButton : new int[] {R.id.btnSart, R.id.btnFunction02}) {
            ActivityTestGPS test = Robolectric.buildActivity(ActivityTestGPS.class, intent).setup().get();
            // The watcher is attached before the click, so every text written after it is
            // recorded.
            StringBuffer sbShown = shown(test.findViewById(R.id.textMessage));
            test.findViewById(intButton).performClick();
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(25.03);
            location.setLongitude(intButton == R.id.btnSart ? 121.56 : 121.57);
            // The fix is stamped with the current time so that it counts as recent.
            location.setTime(System.currentTimeMillis());
            locationManager.simulateLocation(location);
            waitUntil(() -> sbShown.toString().contains("Longitude: " + location.getLongitude()));
        }
    }

    @Test
    public void gpsTestWithoutAnyFixWaitsForARealOne() {
        // Only GPS is enabled and no fix has been given yet, so the screen starts with no location
        // at all.
        ShadowLocationManager locationManager = shadowOf(_app.getSystemService(LocationManager.class));
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ActivityTestGPS test = Robolectric.buildActivity(ActivityTestGPS.class).setup().get();
        StringBuffer sbShown = shown(test.findViewById(R.id.textMessage));
        test.findViewById(R.id.btnSart).performClick();
        // Waiting a second lets the poller run several times with no fix before a real one is
        // supplied. The last assertion then checks that no zero longitude was shown in the
        // meantime.
        long longPolled = System.currentTimeMillis() + 1000;  // the worker polls every 300 ms
        waitUntil(() -> System.currentTimeMillis() > longPolled);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(25.03);
        location.setLongitude(121.56);
        location.setTime(System.currentTimeMillis());
        locationManager.simulateLocation(location);
        waitUntil(() -> sbShown.toString().contains("Longitude: 121.56"));
        assertFalse(sbShown.toString(), sbShown.toString().contains("Longitude: 0.0"));
    }

    @Test
    public void leavingTheGpsTestStopsItsLocationUpdates() {
        ShadowLocationManager locationManager = shadowOf(_app.getSystemService(LocationManager.class));
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<ActivityTestGPS> controller = Robolectric.buildActivity(ActivityTestGPS.class).setup();
        controller.get().findViewById(R.id.btnFunction02).performClick();
        // The click must have registered at least one GPS request. Pausing through destroying the
        // screen must remove all of them.
        assertFalse(locationManager.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        controller.pause().stop().destroy();
        assertTrue(locationManager.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }
}
