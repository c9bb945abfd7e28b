/*
 * Tests ClockController against the server held in _server, with a user signed in before each
 * test. punch stores a local clock record, uploads it at once through await, and then reads it
 * back, so that later checks see the server id and the upload flag. Each test then changes the
 * local side or the server side and runs one controller operation through await, or starts
 * UploadService and polls with waitUntil. It then checks both stores. Server fields are read only
 * while holding the server's monitor.
 */
package com.prilevik.mondaycheck.mondaycheck.controllers;

import com.android.volley.Response;
import com.prilevik.mondaycheck.mondaycheck.ServerTestBase;
import com.prilevik.mondaycheck.mondaycheck.api.util.PhotoUtil;
import com.prilevik.mondaycheck.mondaycheck.common.OperateResult;
import com.prilevik.mondaycheck.mondaycheck.dao.ClockInfo;
import com.prilevik.mondaycheck.mondaycheck.dao.ClockPhoto;
import com.prilevik.mondaycheck.mondaycheck.services.UploadService;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import mondaycheck.server.ServerData;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Clock records and photos sent to the server, and the history read back. */
@RunWith(RobolectricTestRunner.class)
public class ClockControllerTest extends ServerTestBase {
    /**
     * Used for creating and reading local records; uploads and downloads each use a fresh
     * controller.
     */
    ClockController _clockController = new ClockController();

    @Before
    public void signInAlice() {
        signIn("ACME", "alice@acme.example", "alice123");
    }

    /** A new local record, uploaded at once as the screens do; returns it as stored after. */
    ClockInfo punch(String strType, String strTime) {
        // The empty string is left blank; the fifth and seventh arguments arrive on the server as
        // latitude and beacon, as the first test's assertion shows.
        ClockInfo clockInfo = _clockController.createClock(strType, "2024/05/02", strTime, "", "25.03", "121.56", "5");
        assertEquals(OperateResult.CODE_SUCCESS, await(listener -> new ClockController().uploadClock(_app, listener, clockInfo)).getCode());
        // Read again by local id, so the returned copy carries what the upload stored, such as
        // idSql and the uploaded flag checked below.
        return _clockController.getClockInfo(clockInfo.id);
    }

    @Test
    public void newClockIsSentThenEditedAndDeletedOnesGoOutFromTheQueue() {
        ClockInfo clockEdited = punch("WorkIn", "08:55:12");
        ClockInfo clockDeleted = punch("WorkOut", "18:01:00");
        synchronized (_server) {
            ServerData.Clock clockServer = _server._clocks.get(clockEdited.idSql);
            assertEquals("08:55:12 25.03 5", clockServer.time + " " + clockServer.latitude + " " + clockServer.beacon);
            assertEquals("18:01:00", _server._clocks.get(clockDeleted.idSql).time);
            // Clearing the log makes call(0) below the first request of the later offline sync.
            _server._received.clear();
        }
        assertTrue(clockEdited.uploaded && clockDeleted.uploaded);

        // as the time sheet edits and deletes offline; the upload service sends them later
        clockEdited.time = "08:30:00";
        // Setting uploaded to false is what puts a record back in the offline queue; with deleted
        // also true, the record goes out as a delete.
        clockEdited.uploaded = false;
        clockEdited.update();
        clockDeleted.deleted = true;
        clockDeleted.uploaded = false;
        clockDeleted.update();
        Robolectric.setupService(UploadService.class).start();
        // Polls until the controller reports no queued records left.
        waitUntil(() -> !ClockController.hasOfflineData());

        synchronized (_server) {
            // Still two records on the server: the sent delete sets the flag, and the record stays
            // in the server's map.
            assertEquals(2, _server._clocks.size());
            assertEquals("08:30:00", _server._clocks.get(clockEdited.idSql).time);
            assertTrue(_server._clocks.get(clockDeleted.idSql).deleted);
            // The edit is the first request and the delete is the last; any requests in between
            // are not checked.
            assertEquals("/api/ClockEdit/ " + clockEdited.idSql, call(0));
            assertEquals("/api/DeleteClockInfo/ " + clockDeleted.idSql, call(_server._received.size() - 1));
        }
        // Once the delete has been sent, the local row is gone.
        assertNull(_clockController.getClockInfo(clockDeleted.id));
    }

    @Test
    public void clockDownloadHandsOverTheServerRecordsAndClearsLocalOnes() {
        ClockInfo clockInfo = punch("WorkIn", "08:55:12");
        // This record is only local, with empty coordinates, and the photo row is empty; the
        // download must clear both.
        _clockController.createClock("WorkOut", "2024/05/02", "18:00:00", "", "", "", "");
        new ClockPhoto().save();
        OperateResult result = await(listener -> new ClockController().downloadClock(_app, listener));
        assertEquals(OperateResult.CODE_SUCCESS, result.getCode());
        List<ClockInfo> listClock = (List<ClockInfo>) result.getObject();
        // Only the uploaded record comes back from the server.
        assertEquals(1, listClock.size());
        assertEquals(clockInfo.idSql + " 08:55:12", listClock.get(0).idSql + " " + listClock.get(0).time);
        // The local tables end up empty; the records are handed over through the result object
        // rather than stored.
        assertTrue(SQLite.select().from(ClockInfo.class).queryList().isEmpty());
        assertTrue(SQLite.select().from(ClockPhoto.class).queryList().isEmpty());
    }

    @Test
    public void updatedClocksComeDownOnceTheDeviceIsRegisteredAgain() {
        ClockInfo clockInfo = punch("WorkIn", "08:55:12");
        synchronized (_server) {
            // With the user's devices removed on the server, the call only succeeds once this
            // device is registered again.
            _server._seed.users.get(0).devices.clear();
            // A server-side change that the download must bring to the local row.
            _server._clocks.get(clockInfo.idSql).time = "08:50:00";
        }
        assertEquals(OperateResult.CODE_SUCCESS, await(listener -> new ClockController().downClockInfoUpdated(_app, listener)).getCode());
        assertEquals("08:50:00", _clockController.getClockInfo(clockInfo.id).time);
    }

    @Test
    public void multipartPhotoUploadReachesTheServer() throws Exception {
        ClockInfo clockInfo = punch("GPS", "10:00:00");
        // The bytes are written raw and later compared byte for byte with what the server stored,
        // so any change made by the multipart encoding fails the test.
        byte[] bytesPhoto = {(byte) 0xff, (byte) 0xd8, 0, '\r', '\n', '-', '-', 1, (byte) 0xd9};
        File filePhoto = new File(_app.getCacheDir(), "1714636800000.jpg");
        Files.write(filePhoto.toPath(), bytesPhoto);
        ClockPhoto clockPhoto = new ClockPhoto();
        clockPhoto.userId = 101;
        clockPhoto.clockId = clockInfo.idSql;
        clockPhoto.date = "2024/05/02";
        clockPhoto.time = "10:00:05";
        clockPhoto.filename = filePhoto.getName();
        AtomicReference<String> reply = new AtomicReference<>();
        PhotoUtil photoUtil = new PhotoUtil(_app);
        // Both outcomes land in reply, an error as its toString, so waitUntil ends either way and
        // the failure message shows the error text.
        photoUtil.SetResponseListener((Response.Listener<String>) reply::set, error -> reply.set(error.toString()));
        photoUtil.Upload(clockPhoto, filePhoto);
        waitUntil(() -> reply.get() != null);

        assertTrue(reply.get(), reply.get().startsWith("{\"rst_code\":10,"));
        synchronized (_server) {
            // This is the only photo uploaded in the test, so it is the first value in the map.
            ServerData.Photo photo = new ArrayList<>(_server._photos.values()).get(0);
            assertEquals(clockInfo.idSql + " 2024/05/02 10:00:05 1714636800000.jpg",
                    photo.clockId + " " + photo.day + " " + photo.time + " " + photo.filename);
            assertArrayEquals(bytesPhoto, photo.bytes);
        }
    }

    /** The path and clock_id of the request received at that place. */
    String call(int intIndex) {
        ServerData.Call call = _server._received.get(intIndex);
        // String concatenation turns a missing clock_id into "null", which the callers' expected
        // strings would not match.
        return call.path + " " + call.params.get("clock_id");
    }
}
