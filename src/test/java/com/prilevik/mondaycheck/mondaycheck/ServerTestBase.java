package com.prilevik.mondaycheck.mondaycheck;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.prilevik.mondaycheck.mondaycheck.common.AppSharedPreferences;
import com.prilevik.mondaycheck.mondaycheck.common.OnOperateResultListener;
import com.prilevik.mondaycheck.mondaycheck.common.OperateResult;
import com.prilevik.mondaycheck.mondaycheck.controllers.SettingController;
import com.prilevik.mondaycheck.mondaycheck.controllers.UserController;
import com.prilevik.mondaycheck.mondaycheck.services.UploadService;
import com.prilevik.mondaycheck.mondaycheck.utils.RequestQueueUtil;
import com.prilevik.mondaycheck.mondaycheck.values.Val;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import mondaycheck.server.MondayCheckServer;
import mondaycheck.server.ServerData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in on a free port, points the app's server, directory and time-host
 * settings at it, grants the permissions, and clears the app's static caches that would otherwise
 * carry one test's application into the next.
 */
public abstract class ServerTestBase {
    protected MondayCheckServer _server;
    protected Application _app;

    @Before
    public void startServer() throws Exception {
        _app = RuntimeEnvironment.getApplication();
        setStatic(Val.class, "_strServerURL", null);
        setStatic(AppSharedPreferences.class, "_sharedPreferences", null);
        setStatic(RequestQueueUtil.class, "_Instance", null);
        setStatic(RequestQueueUtil.class, "_RequestQueue", null);
        setStatic(RequestQueueUtil.class, "_Context", null);
        _server = new MondayCheckServer();
        _server.start(0);
        Val.setServerURL(_app, _server._url);
        _app.getSharedPreferences("MondayCheck_Keep", Context.MODE_PRIVATE).edit()
                .putString("SPK_Directory_URL", _server._url)
                .putString("SPK_Default_Server_URL", _server._url)
                .putString("SPK_Time_Host_URL", _server._url).commit();
        shadowOf(_app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        startAsAndroid(_app);
    }

    /**
     * What Android does and Robolectric leaves out: the manifest's start-up provider is created
     * as the app starts (it starts WorkManager), and a bound UploadService hands over its binder.
     */
    static void startAsAndroid(Application app) throws Exception {
        setStatic(WorkManagerImpl.class, "sDefaultInstance", null);
        setStatic(AppInitializer.class, "sInstance", null);
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, UploadService.class),
                new ComponentName(app, UploadService.class),
                Robolectric.setupService(UploadService.class).onBind(null));
    }

    @After
    public void stopServer() {
        _server.stop();
    }

    /** Runs the main looper, with short sleeps, until the condition holds; fails after 20 s. */
    protected static void waitUntil(BooleanSupplier condition) {
        long longEnd = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > longEnd) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** waitUntil with the main looper's clock moving on, so that posted delays come due. */
    protected static void waitTicking(BooleanSupplier condition) {
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** Signs alice in and lets WelcomeActivity do the first download; returns what it opens next. */
    protected Intent download() {
        signIn("ACME", "alice@acme.example", "alice123");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitTicking(welcome::isFinishing);
        return shadowOf(welcome).getNextStartedActivity();
    }

    /** The calls the server stand-in has received at the endpoint, in order. */
    protected List<ServerData.Call> received(String strEndpoint) {
        List<ServerData.Call> listCalls = new ArrayList<>();
        synchronized (_server) {
            for (ServerData.Call call : _server._received) {
                if (call.path.startsWith("/api/" + strEndpoint + "/")) {
                    listCalls.add(call);
                }
            }
        }
        return listCalls;
    }

    /** Downloads the company and logs in through the app's controllers, as the setup screens do. */
    protected void signIn(String strCompanyCode, String strAccount, String strPassword) {
        OperateResult result = await(listener -> new SettingController().downloadCompany(_app, listener, strCompanyCode));
        assertEquals(result.getMessage(), OperateResult.CODE_SUCCESS, result.getCode());
        result = await(listener -> new UserController().login(_app, listener, strAccount, strPassword));
        assertEquals(result.getMessage(), OperateResult.CODE_SUCCESS, result.getCode());
    }

    protected interface Call {
        void run(OnOperateResultListener listener);
    }

    /** Runs a controller call and waits for the result it hands its listener. */
    protected static OperateResult await(Call call) {
        AtomicReference<OperateResult> result = new AtomicReference<>();
        call.run(result::set);
        waitUntil(() -> result.get() != null);
        return result.get();
    }

    static void setStatic(Class<?> clazz, String strName, Object value) throws Exception {
        Field field = clazz.getDeclaredField(strName);
        field.setAccessible(true);
        field.set(null, value);
    }
}
