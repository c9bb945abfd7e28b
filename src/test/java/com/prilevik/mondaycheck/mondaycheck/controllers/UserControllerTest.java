/*
 * Tests UserController login against the server in _server and reads the order of requests through
 * paths(). The first test checks the saved user and the device registration that happens during
 * login. The second checks that a failed login stores nothing. The third clears the server's
 * tokens, so the next settings call is rejected, and expects the controller to log in again and
 * repeat that call with the new token.
 */
package com.prilevik.mondaycheck.mondaycheck.controllers;

import com.prilevik.mondaycheck.mondaycheck.ServerTestBase;
import com.prilevik.mondaycheck.mondaycheck.common.OperateResult;
import com.prilevik.mondaycheck.mondaycheck.dao.User;
import com.prilevik.mondaycheck.mondaycheck.tools.Tools;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mondaycheck.server.ServerData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Login, device registration on the way, and the silent re-login of a call with a stale token. */
@RunWith(RobolectricTestRunner.class)
public class UserControllerTest extends ServerTestBase {

    @Test
    public void loginRegistersAnUnknownDeviceAndSavesUserAndToken() {
        // The account is padded with spaces here and must be stored trimmed.
        signIn("ACME", " alice@acme.example ", "alice123");
        User user = SQLite.select().from(User.class).querySingle();
        assertEquals(101, user.idSql);
        assertEquals("alice@acme.example", user.account);
        assertEquals("alice123", user.password);
        synchronized (_server) {
            // Company info comes first, then a login, the device registration, and a second login.
            assertEquals(Arrays.asList("/api/getCompanyInfo/", "/api/Login/", "/api/RegisterDevice/", "/api/Login/"), paths());
            // The token saved locally is the key into the server's token map.
            ServerData.User userServer = _server._tokens.get(user.token).user;
            assertEquals(101, userServer.id);
            assertTrue(userServer.devices.containsKey(Tools.getDeviceId(_app)));
        }
    }

    @Test
    public void wrongPasswordFailsAndKeepsNoUser() {
        // The company is fetched first, as getCompanyInfo precedes Login in the first test's
        // request order.
        assertEquals(OperateResult.CODE_SUCCESS, await(listener -> new SettingController().downloadCompany(_app, listener, "ACME")).getCode());
        OperateResult result = await(listener -> new UserController().login(_app, listener, "alice@acme.example", "alice321"));
        assertEquals(OperateResult.CODE_LOGIN_FAIL, result.getCode());
        // A failed login leaves no User row.
        assertNull(SQLite.select().from(User.class).querySingle());
    }

    @Test
    public void staleTokenLogsInAgainAndReplaysTheCall() {
        signIn("ACME", "alice@acme.example", "alice123");
        String strStaleToken = SQLite.select().from(User.class).querySingle().token;
        synchronized (_server) {
            // the server forgets every token it issued
            _server._tokens.clear();
            _server._received.clear();
        }
        assertEquals(OperateResult.CODE_SUCCESS, await(listener -> new SettingController().downloadtSysParameter(_app, listener)).getCode());
        String strToken = SQLite.select().from(User.class).querySingle().token;
        synchronized (_server) {
            assertEquals(Arrays.asList("/api/GetSysParameter/", "/api/Login/", "/api/GetSysParameter/"), paths());
            // The first request carries the stale token and the repeated one carries the new
            // token, so the replay is not a plain resend.
            assertEquals(strStaleToken, _server._received.get(0).params.get("token"));
            assertEquals(strToken, _server._received.get(_server._received.size() - 1).params.get("token"));
            // The new token is one the server has issued.
            assertTrue(_server._tokens.containsKey(strToken));
        }
    }

    /** The paths received, a resent request (Volley retries a slow POST) counted once. */
    List<String> paths() {
        List<String> listPath = new ArrayList<>();
        for (ServerData.Call call : _server._received) {
            // Only the previous entry is compared, so consecutive repeats collapse; for example,
            // Login, Login, RegisterDevice becomes Login, RegisterDevice, while a path with
            // another in between, as GetSysParameter in the third test, is kept twice.
            if (listPath.isEmpty() || !listPath.get(listPath.size() - 1).equals(call.path)) {
                listPath.add(call.path);
            }
        }
        return listPath;
    }
}
