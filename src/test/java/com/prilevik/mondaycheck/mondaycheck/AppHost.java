package com.prilevik.mondaycheck.mondaycheck;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilevik.mondaycheck.mondaycheck.values.Val;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import mondaycheck.server.MondayCheckServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on the host (Robolectric) the way a phone does: launches StartActivity, answers
 * the permission prompts with "allow", opens each screen the app starts by itself and prints its
 * texts; with native graphics (-Drobolectric.graphicsMode=NATIVE, which Robolectric has for x86
 * Linux, macOS and Windows) it also draws it to target/screens/<n>-<Activity>.png. Not a test (surefire's default patterns skip the name): run
 * with -Dtest=AppHost. The server stand-in runs in-process unless -Dmondaycheck.server names one.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String strURL = System.getProperty("mondaycheck.server");
        MondayCheckServer server = null;
        if (strURL == null) {
            server = new MondayCheckServer();
            server.start(0);
            strURL = server._url;
        }
        System.out.println("Server " + strURL);
        Val.setServerURL(app, strURL);
        app.getSharedPreferences("MondayCheck_Keep", Context.MODE_PRIVATE).edit()
                .putString("SPK_Directory_URL", strURL)
                .putString("SPK_Default_Server_URL", strURL)
                .putString("SPK_Time_Host_URL", strURL).commit();
        ServerTestBase.startAsAndroid(app);
        File fileDir = new File("target/screens");
        fileDir.mkdirs();

        ActivityController<? extends Activity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        int intScreen = 1;
        draw(controller.get(), new File(fileDir, intScreen + "-StartActivity.png"));
        Intent intent;
        while ((intent = nextStarted()) != null && intScreen < 10) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                // The user allows every permission asked.
                String[] arrayStrNames = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                shadowOf(app).grantPermissions(arrayStrNames);
                shadowOf(controller.get()).receiveResult(intent, Activity.RESULT_OK, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, arrayStrNames)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[arrayStrNames.length]));
                continue;
            }
            // The new screen goes in front; the one before stops, and goes when it finished.
            controller.pause().stop();
            if (controller.get().isFinishing()) {
                controller.destroy();
            }
            Class<? extends Activity> clazz = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            controller = Robolectric.buildActivity(clazz, intent).setup();
            intScreen++;
            draw(controller.get(), new File(fileDir, intScreen + "-" + clazz.getSimpleName() + ".png"));
        }
        if (server != null) {
            server.stop();
        }
    }

    /** Runs the main looper, its clock and the network for up to 3 s until a screen is started. */
    static Intent nextStarted() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(50);
        }
        return null;
    }

    static void draw(Activity activity, File file) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View view = activity.getWindow().getDecorView();
        System.out.println("Screen " + activity.getClass().getSimpleName() + ":" + texts(view));
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Drawn " + file);
    }

    /** The texts the screen shows, in the order of its views. */
    static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() > 0 ? " [" + text + "]" : "";
        }
        StringBuilder builder = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                builder.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return builder.toString();
    }
}
