/*
 * Drives StartActivity under Robolectric through its routing and its runtime-permission prompt.
 * Each test builds the activity with setup() and sets grants or denials on the application shadow
 * beforehand. Where a prompt is opened, answerPrompt replies with whatever checkSelfPermission
 * reports at that moment, so changing a grant between two answers changes the outcome. nextScreen
 * then advances the main looper by one second and reads the next started intent. It asserts that
 * nothing has started yet, so a pending permission request must be answered before it is called.
 */
package com.prilevik.mondaycheck.mondaycheck;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.prilevik.mondaycheck.mondaycheck.dao.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** StartActivity routes by the stored user and the download flag, after the permissions. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest extends ServerTestBase {

    @Test
    public void routesToSetupWelcomeOrMain() {
        // With no user stored, the route goes to the auto-search setup screen.
        assertEquals(ActivitySetupAutoSearch.class.getName(), nextScreen(Robolectric.buildActivity(StartActivity.class).setup().get()));

        // A saved user with an account moves the route to the welcome screen while the download
        // flag is still unset.
        User user = new User();
        user.account = "alice@acme.example";
        user.save();
        assertEquals(WelcomeActivity.class.getName(), nextScreen(Robolectric.buildActivity(StartActivity.class).setup().get()));

        // commit() writes synchronously, so the next StartActivity already sees the flag and goes
        // to MainActivity.
        _app.getSharedPreferences("MondayCheck_Keep", Context.MODE_PRIVATE).edit().putString("SPK_DataDownloaded", "y").commit();
        assertEquals(MainActivity.class.getName(), nextScreen(Robolectric.buildActivity(StartActivity.class).setup().get()));
    }

    @Test
    public void deniedPermissionAsksAgainThenGrantedStarts() {
        // With READ_PHONE_STATE denied, setup() starts a permission request, which answerPrompt
        // expects to find.
        shadowOf(_app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The first answer reports the denial, which leads to the reconfirm dialog clicked next.
        answerPrompt(activity);
        // Reconfirm asks again, and this time the user grants.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click, so the second request exists before it is answered.
        ShadowLooper.idleMainLooper();
        // Granting before the second answer makes answerPrompt report success, after which the
        // route runs as it does with no stored user.
        shadowOf(_app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        answerPrompt(activity);
        assertEquals(ActivitySetupAutoSearch.class.getName(), nextScreen(activity));
    }

    @Test
    public void refuseFinishesTheScreenItsDialogBelongsTo() {
        shadowOf(_app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        StartActivity first = Robolectric.buildActivity(StartActivity.class).setup().get();
        answerPrompt(first);
        // Taken before the second activity exists, so this dialog is the first activity's own.
        AlertDialog dialogFirst = ShadowAlertDialog.getLatestAlertDialog();
        // started again (by an alarm, say) while the first still asks
        StartActivity second = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Each instance gets its own denial answer, so two reconfirm dialogs are open at once.
        answerPrompt(second);
        // Refusing on the first dialog must finish only the activity that showed it.
        dialogFirst.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(first.isFinishing());
        assertFalse(second.isFinishing());
    }

    /** Answers the permission prompt the activity opened as the permissions now stand. */
    private static void answerPrompt(Activity activity) {
        Intent intentPrompt = shadowOf(activity).getNextStartedActivity();
        // The prompt shows up as a started intent with the platform's request-permissions action,
        // so this fails if the activity routed instead of asking.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, intentPrompt.getAction());
        String[] arrayStrNames = intentPrompt.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Results follow the order of the requested names; for example, one denied name gives one
        // PERMISSION_DENIED entry.
        int[] arrayIntResults = new int[arrayStrNames.length];
        for (int i = 0; i < arrayStrNames.length; i++) {
            arrayIntResults[i] = activity.checkSelfPermission(arrayStrNames[i]);
        }
        // Hands the names and their results back to the activity as the RESULT_OK result of that
        // prompt intent.
        shadowOf(activity).receiveResult(intentPrompt, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, arrayStrNames)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, arrayIntResults));
    }

    /** The screen StartActivity opens after its one-second delay, checking it waits for it. */
    private static String nextScreen(StartActivity activity) {
        // Nothing may start before the delay, so a route taken at once fails here.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Advances the main looper's clock by one second, which runs the delayed route.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The component's class name identifies the screen for comparison with a Class name.
        return intent.getComponent().getClassName();
    }
}
