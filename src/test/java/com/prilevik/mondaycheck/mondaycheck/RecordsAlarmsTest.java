/*
 * Robolectric tests that drive the app's record, time sheet, leave, web page and alarm screens
 * against the fake server held in `_server`, then check views, the calls the server received,
 * DBFlow tables and jobs pending in the `JobScheduler`. Records are put on the server with
 * `serverClock` or `seedMonth` before the app starts or downloads, so the first sync brings them
 * in. The app's network work runs off the test thread, so each step that sends or loads data is
 * followed by a `waitUntil` on a `received(...)` call or on the view it changes. Clock fields the
 * app may have changed on the server are read while holding the `_server` monitor, the same lock
 * `serverClock` takes when it stores a record.
 */
package com.prilevik.mondaycheck.mondaycheck;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.prilevik.mondaycheck.mondaycheck.AlarmUtilsTest.AlarmDBManager;
import com.prilevik.mondaycheck.mondaycheck.AlarmUtilsTest.AlarmSetClock;
import com.prilevik.mondaycheck.mondaycheck.controllers.ClockController;
import com.prilevik.mondaycheck.mondaycheck.dao.AlarmInfo;
import com.prilevik.mondaycheck.mondaycheck.dao.AppSetting;
import com.prilevik.mondaycheck.mondaycheck.dao.ClockInfo;
import com.prilevik.mondaycheck.mondaycheck.dao.ShiftTable;
import com.prilevik.mondaycheck.mondaycheck.dao.SysParameter;
import com.prilevik.mondaycheck.mondaycheck.dao.User;
import com.prilevik.mondaycheck.mondaycheck.models.AlarmModel;
import com.prilevik.mondaycheck.mondaycheck.models.ClockRecord;
import com.prilevik.mondaycheck.mondaycheck.services.AlarmJobService;
import com.prilevik.mondaycheck.mondaycheck.tools.Tools;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mondaycheck.server.ServerData;
import mondaycheck.server.ServerData.Clock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Record tab, the day's time sheet, leave, the fill-clock page, the company link,
 * alarms and the shift reminder, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordsAlarmsTest extends ServerTestBase {
    /**
     * Dates in this pattern, such as "yyyy/MM/dd", are what `ClockRecord.clockDay`, `txtDate` and
     * the `TransmitData` extra carry, so they can be compared as plain strings.
     */
    static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * Computed once when the class loads, so a run that crosses midnight still compares against
     * the day it started on.
     */
    static final String TODAY = DAY.format(new Date());
    /** A day of this month other than today. */
    static final String LEAVE_DAY = TODAY.substring(0, 8) + (TODAY.endsWith("/01") ? "02" : "01");

    /** A record the server holds for alice before she signs in. */
    Clock serverClock(String strType, String strDate, String strTime, String strDesc) {
        Clock clock = new Clock();
        // Each call takes the next key after those already stored: the first seeded record gets
        // 9900 and the fifth gets 9904, while no entry has been removed.
        clock.idSql = 9900 + _server._clocks.size();
        clock.userId = 101;
        clock.type = strType;
        clock.date = strDate;
        clock.time = strTime;
        clock.desc = strDesc;
        // The chained assignment gives each optional text field the empty string instead of null;
        // callers then overwrite only what a case needs, such as `classId` and `barcode` in
        // `seedMonth`.
        clock.latitude = clock.longtitude = clock.beacon = clock.classId = clock.barcode = "";
        clock.item_a = clock.item_b = clock.item_c = clock.item_d = clock.item_e = "";
        // Stored under the server's monitor, the same lock the tests hold when they later read
        // fields the app changed.
        synchronized (_server) {
            _server._clocks.put(clock.idSql, clock);
        }
        // The stored object itself is returned, so fields the caller sets afterwards (`item_a`,
        // `step`) are seen by the server too.
        return clock;
    }

    /** Today's in (late, for traffic), out and a scanned check-in, and a leave on another day of the month. */
    void seedMonth() {
        // The time carries seconds; the calendar and the time sheet show it cut to "08:55".
        Clock clockIn = serverClock("WorkIn", TODAY, "08:55:00", "");
        // The reason kind and code pair is what the time sheet turns into reason text, which the
        // tests expect to read "Traffic", or the `display_jp` text on a Japanese device.
        clockIn.item_a = "LATE_IN_REASON";
        clockIn.item_b = "0001";
        serverClock("WorkOut", TODAY, "18:05:00", "");
        // `LEAVE_DAY` is `TODAY`'s first eight characters "yyyy/MM/" plus "01", or "02" when today
        // is the 1st, so it is always another day of the same month. The leave record uses a time
        // without seconds, and its `desc` holds the leave's name.
        serverClock("Holiday", LEAVE_DAY, "09:00", "Annual leave");
        Clock clockCheckIn = serverClock("GPS", TODAY, "10:00:00", "Customer visit");
        // Step 1 is the entry of a check-in; the time sheet pairs it with the step-99 record of
        // the same `classId` and shows the pair as "10:00 ~ 11:00".
        clockCheckIn.step = 1;
        clockCheckIn.classId = "C1";
        clockCheckIn.barcode = "QR-7";
        Clock clockExit = serverClock("GPS", TODAY, "11:00:00", "");
        clockExit.step = 99;
        clockExit.classId = "C1";
    }



    /**
     * Kept by `startMain` so a test can pause, stop, restart and resume the same main screen
     * around a child activity.
     */
    ActivityController<MainActivity> _main;

    /** The main screen after the first download, once its start-up sync has ended. */
    MainActivity startMain() {
        // `setup()` runs create, start and resume on the test thread, using the intent
        // `download()` returns.
        _main = Robolectric.buildActivity(MainActivity.class, download()).setup();
        // The server having received `GetSysParameter` does not mean the row is stored yet, which
        // is why the Japanese test waits on the table as well.
        waitUntil(() -> !received("GetSysParameter").isEmpty());
        return _main.get();
    }

    ActivityTimeSheet timeSheet(String strDate) {
        // The day to show goes in the `TransmitData` extra in the "yyyy/MM/dd" form; the sheet is
        // fully resumed when this returns.
        return Robolectric.buildActivity(ActivityTimeSheet.class, new Intent(_app, ActivityTimeSheet.class)
                .putExtra("TransmitData", strDate)).setup().get();
    }

    static String text(Activity activity, int intId) {
        // A missing id gives a `NullPointerException`, and a view that is not a `TextView` gives a
        // `ClassCastException`.
        return ((TextView) activity.findViewById(intId)).getText().toString();
    }

    /** The first view under root showing strText. */
    static View find(View root, String strText) {
        // The view itself is tested before its children, so the search is depth-first in layout
        // order. Buttons are `TextView`s, so button labels such as ">" or OK are found as well.
        // The match is exact: "1" does not match "10".
        if (root instanceof TextView && strText.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // For a view that is not a group, the loop condition fails at once, so leaves cost one
        // test.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View view = find(((ViewGroup) root).getChildAt(i), strText);
            if (view != null) {
                return view;
            }
        }
        // Callers click the result directly, so text that is not on screen ends the test with a
        // `NullPointerException`.
        return null;
    }

    /** Shows the leave dialog the activity opened, picks strLeave, and presses the button intButtonId. */
    static void answerLeaveDialog(FragmentActivity activity, String strLeave, int intButtonId) {
        // A shown `DialogFragment` is added by a fragment transaction that runs on the main
        // looper; without idling, `findFragmentByTag` would return null.
        shadowOf(Looper.getMainLooper()).idle();
        // `getRootView` climbs from the radio group to the dialog window's root, so both the leave
        // choices and the buttons can be reached from it.
        View view = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("leavefragment"))
                .getDialog().findViewById(R.id.radioGroupLeave).getRootView();
        // Null leaves the dialog's current choice as it is, which is how the repeal case presses a
        // button without picking a leave.
        if (strLeave != null) {
            find(view, strLeave).performClick();
        }
        view.findViewById(intButtonId).performClick();
    }

    static String pageAt(String strUrl) throws Exception {
        try (Scanner scanner = new Scanner(new URL(strUrl).openStream(), "UTF-8")) {
            // The "\\A" delimiter matches only at the start of the input, so `next()` returns the
            // whole body. An empty body throws `NoSuchElementException`.
            return scanner.useDelimiter("\\A").next();
        }
    }

    @Test
    public void calendarShowsTheMonthsInOutAndLeave() {
        seedMonth();
        MainActivity main = startMain();
        main.findViewById(R.id.tabRecord).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = main.findViewById(R.id.gridPhoto);
        View viewToday = null;
        View viewLeave = null;
        // Cells are found by `clockDay` rather than by position, so the test does not depend on
        // where a day sits in the month's grid. `getView` with a null convertView inflates a fresh
        // cell.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            String strDay = ((ClockRecord) grid.getAdapter().getItem(i)).clockDay;
            if (TODAY.equals(strDay)) {
                viewToday = grid.getAdapter().getView(i, null, grid);
            } else if (LEAVE_DAY.equals(strDay)) {
                viewLeave = grid.getAdapter().getView(i, null, grid);
            }
        }
        assertEquals("08:55", ((TextView) viewToday.findViewById(R.id.textWorkIn)).getText().toString());
        assertEquals("18:05", ((TextView) viewToday.findViewById(R.id.textWorkOut)).getText().toString());
        assertEquals(View.VISIBLE, viewToday.findViewById(R.id.imageRed).getVisibility());
        assertEquals(main.getString(R.string.OnLeave), ((TextView) viewLeave.findViewById(R.id.textHoliday)).getText().toString());

        // next month, up to six months ahead
        String strMonth = text(main, R.id.textPeriod);
        // Seven presses go one step past the six-month limit, so the last toast shown is
        // `Frg_ClockRecord_Message001` filled in with 6.
        for (int i = 0; i < 7; i++) {
            main.findViewById(R.id.btnRight).performClick();
        }
        assertFalse(strMonth.equals(text(main, R.id.textPeriod)));
        assertEquals(String.format(main.getString(R.string.Frg_ClockRecord_Message001), 6), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leaveInACellThatShowedTodayStaysReadable() {
        seedMonth();
        MainActivity main = startMain();
        main.findViewById(R.id.tabRecord).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = main.findViewById(R.id.gridPhoto);
        View viewCell = null;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (TODAY.equals(((ClockRecord) grid.getAdapter().getItem(i)).clockDay)) {
                // Keeps the cell as it was bound for today, with today's styling applied.
                viewCell = grid.getAdapter().getView(i, null, grid);
            }
        }
        // the grid hands today's cell on to the leave day
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (LEAVE_DAY.equals(((ClockRecord) grid.getAdapter().getItem(i)).clockDay)) {
                // Passing today's cell as convertView imitates the grid reusing a view. The checks
                // below prove that the leave day's binding resets the text colour and the
                // background rather than keeping today's.
                grid.getAdapter().getView(i, viewCell, grid);
            }
        }
        assertEquals(Color.BLACK, ((TextView) viewCell.findViewById(R.id.textHoliday)).getCurrentTextColor());
        assertEquals(Color.parseColor("#AAAAAA"), ((ColorDrawable) viewCell.findViewById(R.id.layoutCell).getBackground()).getColor());
    }

    @Test
    public void timeSheetShowsTheDaysRecords() {
        seedMonth();
        MainActivity main = startMain();
        main.findViewById(R.id.tabRecord).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = main.findViewById(R.id.gridPhoto);
        List<Intent> listSheets = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            String strDay = ((ClockRecord) grid.getAdapter().getItem(i)).clockDay;
            if (TODAY.equals(strDay) || LEAVE_DAY.equals(strDay)) {
                // A null view is allowed here; position and id are both `i`.
                // `getNextStartedActivity` removes the intent it returns, so each click's intent
                // is collected once.
                grid.performItemClick(null, i, i);
                listSheets.add(shadowOf(main).getNextStartedActivity());
            }
        }
        for (Intent intent : listSheets) {
            ActivityTimeSheet sheet = Robolectric.buildActivity(ActivityTimeSheet.class, intent).setup().get();
            // Today and `LEAVE_DAY` may come in either order, so each sheet is told apart by the
            // date it shows.
            if (TODAY.equals(text(sheet, R.id.txtDate))) {
                assertEquals("08:55", text(sheet, R.id.textClockInTime));
                assertEquals("18:05", text(sheet, R.id.textClockOutTime));
                assertEquals("Traffic", text(sheet, R.id.textWorkInViolation));
                assertEquals(View.GONE, sheet.findViewById(R.id.layoutLeave).getVisibility());
                // the check-in with its exit time; its scanned code opens read-only
                ListView listView = sheet.findViewById(R.id.listViewCheckIn);
                // The step-1 entry and the step-99 exit make up the first and only check-in row.
                View viewCheckIn = listView.getAdapter().getView(0, null, listView);
                assertEquals("10:00 ~ 11:00", ((TextView) viewCheckIn.findViewById(R.id.textTime)).getText().toString());
                // Tapping the cause opens a `DialogConfirm` that shows the scanned code; a hidden
                // `linearOk` means it offers no OK action.
                viewCheckIn.findViewById(R.id.textCause).performClick();
                DialogConfirm confirm = Robolectric.buildActivity(DialogConfirm.class,
                        shadowOf(sheet).getNextStartedActivity()).setup().get();
                assertEquals("QR-7", text(confirm, R.id.textMessage));
                assertEquals(View.GONE, confirm.findViewById(R.id.linearOk).getVisibility());
            } else {
                assertEquals(LEAVE_DAY, text(sheet, R.id.txtDate));
                assertEquals("--:--", text(sheet, R.id.textClockInTime));
                assertEquals("Annual leave", text(sheet, R.id.textLeave));
            }
        }
        // Two sheets prove that both the today cell and the leave cell open one each.
        assertEquals(2, listSheets.size());
    }

    @Test
    public void japaneseDeviceShowsTheReasonInJapanese() {
        Clock clockIn = serverClock("WorkIn", TODAY, "08:55:00", "");
        clockIn.item_a = "LATE_IN_REASON";
        clockIn.item_b = "0001";
        synchronized (_server) {
            // The Japanese text is added to the first company's first system parameter under the
            // server lock, before the app downloads it.
            _server._seed.companies.get(0).sysParameters.get(0).addProperty("display_jp", "交通渋滞");
        }
        startMain();
        // Stored locally only some time after the server received the request.
        waitUntil(() -> SQLite.select().from(SysParameter.class).querySingle() != null);
        Locale locale = Locale.getDefault();
        // The sheet reads the default locale when it is built, so the locale is swapped only
        // around `timeSheet` and restored in `finally` for the tests that follow.
        Locale.setDefault(Locale.JAPAN);
        try {
            assertEquals("交通渋滞", text(timeSheet(TODAY), R.id.textWorkInViolation));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** Opens the time picker from the time sheet, picks intHour:intMinute and hands the answer back. */
    void pickTime(ActivityTimeSheet sheet, int intViewId, int intHour, int intMinute) {
        sheet.findViewById(intViewId).performClick();
        // The request is taken from the sheet's queue so its intent can be matched when the result
        // is handed back.
        IntentForResult intentForResult = shadowOf(sheet).getNextStartedActivityForResult();
        DialogTimeChoose dialog = Robolectric.buildActivity(DialogTimeChoose.class, intentForResult.intent).setup().get();
        TimePicker timePicker = dialog.findViewById(R.id.dtpkrTime);
        timePicker.setCurrentHour(intHour);
        timePicker.setCurrentMinute(intMinute);
        dialog.findViewById(R.id.btnOK).performClick();
        assertTrue(dialog.isFinishing());
        // Activities built one by one in Robolectric do not pass results to each other, so the
        // picker's result code and data are given to the sheet's `onActivityResult` by hand.
        shadowOf(sheet).receiveResult(intentForResult.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    @Test
    public void correctedTimeReachesTheServer() {
        seedMonth();
        // This relies on `_clocks` iterating in the order the records were added, so the first
        // value is the in punch added first by `seedMonth`.
        Clock clockIn = _server._clocks.values().iterator().next();
        // Called only to bring the seeded records into the app before the sheet opens; the intent
        // it returns is not used.
        download();
        ActivityTimeSheet sheet = timeSheet(TODAY);
        // a stored punch is edited on the server
        pickTime(sheet, R.id.textClockInTime, 8, 30);
        // The first wait proves the edit was sent; the second proves the sheet redrew with the new
        // time.
        waitUntil(() -> !received("ClockEdit").isEmpty());
        waitUntil(() -> "08:30".equals(text(sheet, R.id.textClockInTime)));
        synchronized (_server) {
            assertEquals("08:30:00", clockIn.time);
        }
        // a day with no punch out gets a new one
        sheet.findViewById(R.id.btnLeft).performClick();
        pickTime(sheet, R.id.textClockOutTime, 17, 45);
        waitUntil(() -> !received("ClockWork").isEmpty());
        waitUntil(() -> "17:45".equals(text(sheet, R.id.textClockOutTime)));
        // `get(0)` is the only `ClockWork` call this test causes.
        assertEquals("WorkOut", received("ClockWork").get(0).params.get("type"));
        assertEquals("17:45:00", received("ClockWork").get(0).params.get("time"));
        // Nothing may be left in the offline queue after the server accepted the punch.
        assertFalse(ClockController.hasOfflineData());
    }

    @Test
    public void leaveIsEditedAndRepealed() {
        Clock clockLeave = serverClock("Holiday", TODAY, "09:00", "Sick leave");
        download();
        ActivityTimeSheet sheet = timeSheet(TODAY);
        assertEquals("Sick leave", text(sheet, R.id.textLeave));

        sheet.findViewById(R.id.buttonLeaveEdit).performClick();
        // Choosing another leave name edits the existing record, and the server's `desc` follows.
        answerLeaveDialog(sheet, "Annual leave", R.id.btnOk);
        waitUntil(() -> !received("ClockEdit").isEmpty());
        waitUntil(() -> "Annual leave".equals(text(sheet, R.id.textLeave)));
        synchronized (_server) {
            assertEquals("Annual leave", clockLeave.desc);
        }

        sheet.findViewById(R.id.buttonLeaveEdit).performClick();
        // With no new choice, the repeal button deletes the leave on the server, and the leave
        // area is hidden.
        answerLeaveDialog(sheet, null, R.id.btnRepealLeave);
        waitUntil(() -> !received("DeleteClockInfo").isEmpty());
        waitUntil(() -> sheet.findViewById(R.id.layoutLeave).getVisibility() == View.GONE);
        synchronized (_server) {
            assertTrue(clockLeave.deleted);
        }
        // The leave was the only record stored, so the local table ends up empty.
        assertEquals(0, SQLite.select().from(ClockInfo.class).queryList().size());
    }

    @Test
    public void dayRecordOffersNewLeaveOnlyOnEditableDays() {
        download();
        Calendar calendar = Calendar.getInstance();
        // Four days back is the first day past the limit, so no new leave button is shown there.
        calendar.add(Calendar.DATE, -4);
        // alterableDayNum is 3: four days back is locked
        DayRecordActivity record = Robolectric.buildActivity(DayRecordActivity.class, new Intent(_app, DayRecordActivity.class)
                .putExtra("TransmitData", DAY.format(calendar.getTime()))).setup().get();
        assertEquals(View.GONE, record.findViewById(R.id.layoutLeaveButton).getVisibility());
        // One day forward is three days back, which is still within the limit, so the button
        // appears.
        record.findViewById(R.id.btnRight).performClick();
        assertEquals(View.VISIBLE, record.findViewById(R.id.layoutLeaveButton).getVisibility());
    }

    @Test
    public void twoDaysPickedOnTheWorkTabAreSentAsLeave() {
        MainActivity main = startMain();
        main.findViewById(R.id.btnLeave).performClick();
        // The latest dialog is the date picker opened by the leave button.
        View viewCalendar = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // ">" moves the picker to the next month, where "1" and "2" pick its first two days.
        find(viewCalendar, ">").performClick();
        find(viewCalendar, "1").performClick();
        find(viewCalendar, "2").performClick();
        find(viewCalendar, main.getString(android.R.string.ok)).performClick();
        answerLeaveDialog(main, "Personal leave", R.id.btnOk);
        // One `Holiday` call is sent for each picked day.
        waitUntil(() -> received("ClockWork").size() == 2);

        Calendar calendar = Calendar.getInstance();
        // Setting the day to 1 before adding a month gives the 1st of next month. The loop then
        // steps one day per call, so the calls must arrive in day order.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, 1);
        for (ServerData.Call call : received("ClockWork")) {
            assertEquals("Holiday", call.params.get("type"));
            assertEquals(DAY.format(calendar.getTime()), call.params.get("day"));
            assertEquals("Personal leave", call.params.get("desc"));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // The leave requests must leave the offline queue once the server accepts them.
        waitUntil(() -> !ClockController.hasOfflineData());
    }

    @Test
    public void fillClockPageOpensWithTheTokenAndItsCancelLinkClosesIt() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.btnFillClock).performClick();
        ActivityFillClock fill = Robolectric.buildActivity(ActivityFillClock.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        WebView webView = fill.findViewById(R.id.webviewDisplay);
        String strUrl = shadowOf(webView).getLastLoadedUrl();
        // The page address must begin with the server's fill-apply path followed by the stored
        // user's token.
        assertTrue(strUrl, strUrl.startsWith(_server._url + "Clock/FillApplyMobile?Id="
                + SQLite.select().from(User.class).querySingle().token));

        // a link no installed app takes (a phone number on a tablet) leaves the page open
        shadowOf(_app).checkActivities(true);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:+15550100"));
        assertFalse(fill.isFinishing());

        // The cancel link is read from the page the server actually serves rather than written out
        // here.
        Matcher matcher = Pattern.compile("href=\"([^\"]*action=cancel)\"").matcher(pageAt(strUrl));
        assertTrue(matcher.find());
        // Handing the cancel link to the page's client closes the activity.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, matcher.group(1));
        assertTrue(fill.isFinishing());
    }

    @Test
    public void companyLinkOpens() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.textCompanyLink).performClick();
        CompanyLinkActivity link = Robolectric.buildActivity(CompanyLinkActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        WebView webView = link.findViewById(R.id.webViewGpsForm);
        String strUrl = shadowOf(webView).getLastLoadedUrl();
        assertTrue(strUrl, strUrl.startsWith(_server._url + "CompanyLink?MCKEY="));
        // Fetching the same address proves the key in it is accepted and the page is for the
        // signed-in user.
        assertTrue(pageAt(strUrl).contains("Welcome, Alice."));

        // a link no installed app takes leaves the page open
        shadowOf(_app).checkActivities(true);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:+15550100"));
        assertFalse(link.isFinishing());

        // a page whose certificate is not valid never loads: the warning's only way is back
        List<String> listAnswers = new ArrayList<>();
        // The handler only records which answer the page's client gave to the certificate error.
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, new SslErrorHandler() {
            @Override
            public void proceed() {
                listAnswers.add("proceed");
            }

            @Override
            public void cancel() {
                listAnswers.add("cancel");
            }
        }, new SslError(SslError.SSL_EXPIRED, new SslCertificate("127.0.0.1", "Company CA", "20200101000000Z", "20210101000000Z"), strUrl));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Both buttons are pressed, positive first. The recorded answers hold a single "cancel"
        // and no "proceed", and the activity finishes, so neither choice lets the page load.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the work queued by the button clicks, such as the finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("cancel"), listAnswers);
        assertTrue(link.isFinishing());
    }

    static JobScheduler jobs() {
        // Robolectric's scheduler keeps pending jobs in memory, so `getPendingJob` shows exactly
        // what the app scheduled.
        return (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /** Fills in the alarm editor the intent opens and saves it; returns the editor. */
    static ClockTipEditActivity saveAlarm(Intent intent, int intMinute, int intDayId) {
        // The hour is always 7. An `intDayId` of 0 ticks no weekday, which the editor refuses, as
        // `alarmWithoutADayIsNotSaved` shows.
        ClockTipEditActivity edit = Robolectric.buildActivity(ClockTipEditActivity.class, intent).setup().get();
        TimePicker timePicker = edit.findViewById(R.id.timePicker);
        timePicker.setCurrentHour(7);
        timePicker.setCurrentMinute(intMinute);
        if (intDayId != 0) {
            ((CheckBox) edit.findViewById(intDayId)).setChecked(true);
        }
        ((EditText) edit.findViewById(R.id.txtName)).setText("Stand-up");
        edit.findViewById(R.id.btnSave).performClick();
        return edit;
    }

    @Test
    public void alarmIsCreatedSwitchedOffEditedAndDeleted() {
        MainActivity main = startMain();
        main.findViewById(R.id.tabClockTip).performClick();
        main.findViewById(R.id.btnNewClockTip).performClick();
        IntentForResult intentForResult = shadowOf(main).getNextStartedActivityForResult();
        // The main screen is paused and stopped while the editor runs, as when the editor covers
        // it.
        _main.pause().stop();
        assertTrue(saveAlarm(intentForResult.intent, 15, R.id.checkBoxMon).isFinishing());
        _main.restart();
        // Android delivers `onActivityResult` after restart and before resume; these steps keep
        // that order so the list reloads as on a device.
        shadowOf(main).receiveResult(intentForResult.intent, Activity.RESULT_OK, null);
        _main.resume();
        // The alarm's row id doubles as its job id.
        int intId = (int) (long) SQLite.select().from(AlarmInfo.class).querySingle().id;
        assertEquals(15, jobs().getPendingJob(intId).getExtras().getInt("timeMinute"));

        ListView listView = main.findViewById(R.id.clockTipListview);
        View viewRow = listView.getAdapter().getView(0, null, listView);
        assertEquals("07 : 15", ((TextView) viewRow.findViewById(R.id.lblTime)).getText().toString());
        // Switching off both cancels the job and clears the stored tip flag.
        viewRow.findViewById(R.id.btnSwitch).performClick();
        assertNull(jobs().getPendingJob(intId));
        assertFalse(new AlarmDBManager().getAlarm(intId).isTip());

        // saving an edit switches it on again at the new time
        viewRow.findViewById(R.id.btnEdit).performClick();
        saveAlarm(shadowOf(main).getNextStartedActivityForResult().intent, 45, R.id.checkBoxFri);
        assertEquals(45, jobs().getPendingJob(intId).getExtras().getInt("timeMinute"));
        // Days are stored from Sunday, as `Calendar` weekday minus one: Monday (2) is index 1 and
        // Friday (6) is index 5. Monday stays ticked from creation.
        assertArrayEquals(new boolean[]{false, true, false, false, false, true, false},
                new AlarmDBManager().getAlarm(intId).getRepeating_days());

        viewRow.findViewById(R.id.btnEdit).performClick();
        ClockTipEditActivity edit = Robolectric.buildActivity(ClockTipEditActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        edit.findViewById(R.id.btnDelete).performClick();
        // Deleting asks for confirmation first; the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(edit.isFinishing());
        assertNull(jobs().getPendingJob(intId));
        // With no alarms left, `getAlarms` returns null rather than an empty list.
        assertNull(new AlarmDBManager().getAlarms());
    }

    @Test
    public void alarmWithoutADayIsNotSaved() {
        download();
        // An `AlarmID` of -1 opens the editor for a new alarm.
        ClockTipEditActivity edit = saveAlarm(new Intent(_app, ClockTipEditActivity.class).putExtra("AlarmID", -1), 15, 0);
        assertFalse(edit.isFinishing());
        assertEquals(edit.getString(R.string.Act_ClockTipEdit_Message002),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(new AlarmDBManager().getAlarms());
    }

    @Test
    public void dueAlarmOpensTheRingScreen() {
        download();
        saveAlarm(new Intent(_app, ClockTipEditActivity.class).putExtra("AlarmID", -1), 15, R.id.checkBoxMon);
        JobInfo job = jobs().getAllPendingJobs().get(0);
        // The service is started by hand with parameters carrying the job's id and extras, as the
        // scheduler would pass them when the job is due.
        Robolectric.setupService(AlarmJobService.class).onStartJob(new JobParameters(null, null, job.getId(),
                job.getExtras(), null, null, 0, true, false, false, null, null, null));
        // The service starts the next screen off the test thread, hence the wait.
        waitUntil(() -> shadowOf(_app).peekNextStartedActivity() != null);
        Intent intentAlarm = shadowOf(_app).getNextStartedActivity();
        Robolectric.buildActivity(StartActivity.class, intentAlarm).setup();
        // Runs what `StartActivity` posts with a delay within one second, which starts the ring
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Robolectric's media player needs media info registered for a data source before that
        // source can be played: here 2000 ms long, ready at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + _app.getPackageName() + "/"
                + R.raw.mondaycheck_ring), new ShadowMediaPlayer.MediaInfo(2000, 0));
        AlarmScreenActivity ring = Robolectric.buildActivity(AlarmScreenActivity.class,
                shadowOf(_app).getNextStartedActivity()).setup().get();
        assertEquals("Stand-up", text(ring, R.id.tv_tip));
        assertEquals("07 : 15", text(ring, R.id.tv_time));
        assertTrue(ring._mediaPlayer.isPlaying());
        // the next time is set again
        assertEquals(job.getExtras().getString("alarmDateTime"),
                jobs().getPendingJob(job.getId()).getExtras().getString("alarmDateTime"));
        ring.findViewById(R.id.btn_sure).performClick();
        assertFalse(ring._mediaPlayer.isPlaying());
        assertTrue(ring.isFinishing());

        // the same alarm, delivered again, only opens the main screen
        shadowOf(_app).clearNextStartedActivities();
        Robolectric.buildActivity(StartActivity.class, intentAlarm).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(), shadowOf(_app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Schedules alarm 41 at 00:00 on the given weekday (0 = none) and returns when it will ring. */
    static String nextRing(int intWeekday, boolean boolOn) {
        AlarmModel alarm = new AlarmModel();
        // A fixed id lets `getPendingJob(41)` find the job whatever else is scheduled.
        alarm.setId(41);
        alarm.setEnable(true);
        alarm.setTip(boolOn);
        if (intWeekday != 0) {
            // `Calendar` weekday constants start at SUNDAY = 1, so the day index is the weekday
            // minus one.
            alarm.setRepeating_day(intWeekday - 1, true);
        }
        // Cleared first so a job left from an earlier call cannot answer the lookup.
        jobs().cancelAll();
        AlarmSetClock.chooseTime(RuntimeEnvironment.getApplication(), alarm);
        JobInfo job = jobs().getPendingJob(41);
        // Null when the alarm set no job, which is the switched-off case.
        return job == null ? null : job.getExtras().getString("alarmDateTime");
    }

    @Test
    public void alarmRingsOnItsNextRepeatDay() {
        Calendar calendar = Calendar.getInstance();
        int intToday = calendar.get(Calendar.DAY_OF_WEEK);
        calendar.add(Calendar.DATE, 1);
        String strTomorrow = new SimpleDateFormat("yyyyMMdd").format(calendar.getTime()) + "000000";
        calendar.add(Calendar.DATE, 6);
        String strNextWeek = new SimpleDateFormat("yyyyMMdd").format(calendar.getTime()) + "000000";
        // today's 00:00 has passed: a week on
        assertEquals(strNextWeek, nextRing(intToday, true));
        // `intToday % 7 + 1` is tomorrow's weekday: Saturday (7) gives 1, Sunday, and Tuesday (3)
        // gives 4.
        assertEquals(strTomorrow, nextRing(intToday % 7 + 1, true));
        // no repeat day: the next 00:00
        assertEquals(strTomorrow, nextRing(0, true));
        // switched off: nothing is set
        assertNull(nextRing(intToday, false));
    }

    @Test
    public void alarmJobWaitsForNeitherIdleNorCharging() {
        nextRing(0, true);
        JobInfo job = jobs().getPendingJob(41);
        assertFalse(job.isRequireDeviceIdle());
        assertFalse(job.isRequireCharging());
    }

    @Test
    public void alarmRingsOnItsNextRepeatDayWhereWeeksStartOnMonday() {
        Locale locale = Locale.getDefault();
        // A locale whose weeks start on Monday checks that the next day is worked out
        // independently of the locale's first day of the week.
        Locale.setDefault(Locale.GERMANY);
        try {
            for (int intWeekday = Calendar.SUNDAY; intWeekday <= Calendar.SATURDAY; intWeekday++) {
                Calendar calendar = Calendar.getInstance();
                // Days until the target weekday: for today Friday (6) and target Monday (2), (2 -
                // 6 + 7) % 7 = 3.
                int intDays = (intWeekday - calendar.get(Calendar.DAY_OF_WEEK) + 7) % 7;
                // today's 00:00 has passed: a week on
                calendar.add(Calendar.DATE, intDays == 0 ? 7 : intDays);
                assertEquals(new SimpleDateFormat("yyyyMMdd").format(calendar.getTime()) + "000000", nextRing(intWeekday, true));
            }
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void shiftInTheTableSchedulesItsReminder() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.tabSetting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) main.findViewById(R.id.spinnerReminderWork)).setSelection(6);
        shadowOf(Looper.getMainLooper()).idle();
        // The button switches the work reminder on, using the lead time chosen in the spinner.
        main.findViewById(R.id.btnReminderWork).performClick();
        // the first downloaded shift whose 09:00 less 30 minutes is still ahead
        String strFirst = null;
        for (ShiftTable shift : SQLite.select().from(ShiftTable.class).queryList()) {
            // Each shift's expected ring time is built as 08:30 on its date.
            Date date = Tools.getFormat_yyyySlashMMSlashdd_HHColonmmColonss().parse(shift.date + " 08:30:00");
            String strRing = Tools.getFormat_yyyyMMddHHmmss().format(date);
            // Fixed-width "yyyyMMddHHmmss" strings sort in time order, so `compareTo` finds the
            // earliest ring still ahead.
            if (date.after(new Date()) && (strFirst == null || strRing.compareTo(strFirst) < 0)) {
                strFirst = strRing;
            }
        }
        assertEquals(strFirst, jobs().getPendingJob(main.ID_REMINDER_WORK_ALARM_01).getExtras().getString("alarmDateTime"));
        assertEquals(main.getString(R.string.ReminderToWork), jobs().getPendingJob(main.ID_REMINDER_WORK_ALARM_01).getExtras().getString("name"));

        // only the first three shifts still ahead get one; a reminder already past is skipped
        SQLite.delete().from(ShiftTable.class).execute();
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < 5; i++) {
            ShiftTable shift = new ShiftTable();
            shift.date = DAY.format(calendar.getTime());
            // The first shift begins at 00:10, so its reminder would fall at 23:40 the night
            // before, already past, and is skipped.
            shift.expected_in = i == 0 ? "00:10" : "09:00";
            shift.expected_out = "18:00";
            shift.save();
            calendar.add(Calendar.DATE, 1);
        }
        // Schedules again from the rewritten table.
        main.checkReminderWorkAlarm();
        // After five steps the calendar is five days ahead; going back four gives tomorrow, the
        // first shift that gets a reminder.
        calendar.add(Calendar.DATE, -4);
        // The three reminder ids are taken as consecutive integers, one per shift in date order.
        for (int intId = main.ID_REMINDER_WORK_ALARM_01; intId <= main.ID_REMINDER_WORK_ALARM_03; intId++) {
            assertEquals(new SimpleDateFormat("yyyyMMdd").format(calendar.getTime()) + "083000",
                    jobs().getPendingJob(intId).getExtras().getString("alarmDateTime"));
            calendar.add(Calendar.DATE, 1);
        }
        // Exactly three jobs: the reminder made from the downloaded shifts is not left behind, and
        // the fifth shift gets none.
        assertEquals(3, jobs().getAllPendingJobs().size());

        // switched off, the reminders go
        main.findViewById(R.id.btnReminderWork).performClick();
        assertTrue(jobs().getAllPendingJobs().isEmpty());
    }

    @Test
    public void onlyDaysWithinTheCompanysLimitMayBeEdited() throws Exception {
        download();
        ActivityTimeSheet sheet = timeSheet(TODAY);
        assertTrue(sheet.findViewById(R.id.textClockInTime).hasOnClickListeners());
        // alterableDayNum is 3
        for (int i = 1; i <= 4; i++) {
            sheet.findViewById(R.id.btnLeft).performClick();
            // Days one to three back stay editable and the fourth is locked. A locked day's leave
            // button becomes INVISIBLE rather than GONE, so it still keeps its place in the
            // layout.
            assertEquals(i <= 3, sheet.findViewById(R.id.textClockInTime).hasOnClickListeners());
            assertEquals(i <= 3 ? View.VISIBLE : View.INVISIBLE, sheet.findViewById(R.id.buttonLeaveEdit).getVisibility());
        }
        // Jumps straight back to today after four steps back.
        sheet.findViewById(R.id.textToday).performClick();
        assertEquals(TODAY, text(sheet, R.id.txtDate));
        // a day ahead: its times are locked, its leave is not
        sheet.findViewById(R.id.btnRight).performClick();
        assertFalse(sheet.findViewById(R.id.textClockOutTime).hasOnClickListeners());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.buttonLeaveEdit).getVisibility());

        // leave may be asked for the same days
        Calendar calendar = Calendar.getInstance();
        // Parsing `TODAY` gives midnight today, so the day steps below fall on midnights.
        calendar.setTime(DAY.parse(TODAY));
        ClockController clockController = new ClockController();
        assertTrue(clockController.checkDateActivated(calendar.getTime(), true));
        // Three days back is the last day allowed.
        calendar.add(Calendar.DATE, -3);
        assertTrue(clockController.checkDateActivated(calendar.getTime(), true));
        calendar.add(Calendar.DATE, -1);
        assertFalse(clockController.checkDateActivated(calendar.getTime(), true));
        // a company that allows no edits locks every past day
        AppSetting appSetting = SQLite.select().from(AppSetting.class).querySingle();
        appSetting.activated = "N";
        appSetting.update();
        // From four days back, three days forward is yesterday, which is refused once `activated`
        // is "N".
        calendar.add(Calendar.DATE, 3);
        assertFalse(clockController.checkDateActivated(calendar.getTime(), true));
        // with no settings stored, leave may still be asked for a day ahead
        appSetting.delete();
        // Two more days gives tomorrow, which is still allowed with no settings row stored.
        calendar.add(Calendar.DATE, 2);
        assertTrue(clockController.checkDateActivated(calendar.getTime(), true));
    }
}
