/*
 * Checks how zzService and TCPCommService work with the test camera and server. The jobs covered
 * are linking and storing the camera's model, MAC and version, fetching firmware and its package,
 * uploading those details, downloading alarm pictures and videos, and turning GPS files into
 * trips. Each test starts the services through the inherited host and registers itself on the
 * default EventBus. It then waits on preferences, files, the database or the BusEvent texts that
 * onEvent collects. Some steps call onEventAsync directly to inject an event. Static fields such
 * as bConnected, ProductModel and mVideoInfo are shared app state that the tests read as outcomes.
 */
package com.lanbetro.tv.Carcam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.telephony.TelephonyManager;

import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.bean.VideoInfo;
import com.lanbetro.tv.Carcam.common.bean.ZServiceMessage;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.JsonUtils;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.framework.presenter.model.NewFirmwareMp4json;
import com.lanbetro.tv.Carcam.framework.presenter.model.NewNotesNodatabase;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.AlbumMatchingDataHelper;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.NotesDataHelper;
import com.lanbetro.tv.Carcam.service.zzService;
import com.lanbetro.tv.Carcam.ui.MainActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

/** zzService's jobs with the camera (TCPCommService link) and the vendor server. */
public class ServiceLinkTest extends AppCase {
    /**
     * Copy-on-write because events may be delivered on other threads while await conditions read
     * the list on the test thread.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();

    /**
     * EventBus finds this handler by its onEvent name once register(this) has run. Each BusEvent's
     * text is appended in arrival order.
     */
    public void onEvent(BusEvent event) {
        seen.add(event.getText());
    }

    /** The app as the user starts it, on Wi-Fi (or the phone network when ssid is null). */
    private zzService startApp(String ssid) {
        host.network(true, ssid);
        host.create(TCPCommService.class);
        // Registering before the activity starts means no BusEvent posted during startup is
        // missed. zzService is created last and returned so tests can inject events into it.
        EventBus.getDefault().register(this);
        Robolectric.buildActivity(MainActivity.class).setup();
        return host.create(zzService.class);
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private void phone(String number) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(number);
    }

    @Test
    public void linkPostsTheCameraLinesAndKeepsItsDetails() throws Exception {
        startCamera("MC3");
        zzService service = startApp("CARCAM-MC3");
        SharedPreferences sp = prefs("zzService");
        // The link counts as done only when bConnected is set and the camera's version has been
        // stored under hv in the zzService preferences.
        await("linked, details kept", () -> Constant.CarRecordContant.bConnected && "1020".equals(sp.getString("hv", null)));
        assertTrue(seen.containsAll(Arrays.asList("wificonnected", "got_sys_info")));
        assertEquals("MC3", TCPCommService.ProductModel);
        assertEquals("MC3", sp.getString("md", null));
        assertEquals("A1B2C3D4E5F6", sp.getString("mac", null));

        // A second system-info message with another model replaces the stored details. An auth
        // request sets Identi_Code_Need in the app preferences.
        camera.send("{\"text\":\"got_sys_info_2\",\"model\":\"MC6\",\"servermac\":\"0A0B0C0D0E0F\",\"romversion\":\"1030\"}");
        camera.send("{\"text\":\"connect_auth_request\"}");
        await("second details, auth asked", () -> "1030".equals(sp.getString("hv", null))
                && new PreferencesUtil(app).getBoolean("Identi_Code_Need", false));
        assertEquals("MC6", TCPCommService.ProductModel);
        assertEquals("0A0B0C0D0E0F", sp.getString("mac", null));

        BusEvent unknown = new BusEvent("got_sys_info");
        unknown.setModel("unknow");
        unknown.setServermac("FFFFFFFFFFFF");
        unknown.setRomversion("0000");
        // A model of "unknow" must be ignored, so the stored model and version stay as the last
        // real ones.
        service.onEventAsync(unknown);
        assertEquals("MC6", sp.getString("md", null));
        assertEquals("1030", sp.getString("hv", null));

        // Stopping the camera drops the link. The wifidisconnected event arrives, the flag clears
        // and the TCP loop stops.
        camera.stop();
        await("unlinked", () -> seen.contains("wifidisconnected"));
        assertFalse(Constant.CarRecordContant.bConnected);
        assertFalse(TCPCommService.isTcpCommRunning());
    }

    @Test
    public void firmwareIsFetchedAndItsPackageDownloadedOnWifi() throws Exception {
        startServer();
        // Wi-Fi whose ssid differs from the camera's, so the phone is online without a link and
        // the firmware package is downloaded.
        startApp("HOME");
        SharedPreferences sp = prefs("ServiceHardVersionSP");
        File pkg = new File(app.getFilesDir(), "machine/update.tar");
        await("package downloaded", () -> sp.getBoolean("newPackageDownloaded", false));
        // The download url from the version JSON is stored, and the hardware version is kept in
        // dotted form.
        assertEquals(server.url() + "files/update.tar", sp.getString("download_url", null));
        assertEquals("1.0.3.0", sp.getString("hardVersion", null));
        // The downloaded package must match the server's file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(tmp.getRoot(), "server/files/update.tar").toPath()),
                Files.readAllBytes(pkg.toPath()));
    }

    @Test
    public void detailsAreUploadedFormatted() throws Exception {
        startServer();
        // Details stored as if from an earlier link. The upload needs md, mac and hv all present,
        // as the last upload test shows.
        prefs("zzService").edit().putString("md", "MC3").putString("mac", "A1B2C3D4E5F6").putString("hv", "1020").commit();
        phone("13800138000");
        startApp(null);
        await("uploaded", () -> server.uploads().size() == 1);
        Map<String, String> up = server.uploads().get(0);
        assertEquals("13800138000", up.get("phone"));
        assertEquals("A1:B2:C3:D4:E5:F6", up.get("mac"));
        assertEquals("1.0.2.0", up.get("hv"));
        assertEquals("MC3", up.get("md"));
        // off Wi-Fi the firmware is checked but its package not downloaded
        await("firmware checked", () -> prefs("ServiceHardVersionSP").getString("download_url", null) != null);
        assertFalse(new File(app.getFilesDir(), "machine/update.tar").exists());
    }

    @Test
    public void alarmPictureIsDownloadedAndDeletedOnTheCamera() throws Exception {
        startCamera("MC3");
        zzService service = startApp("CARCAM-MC3");
        await("linked", () -> Constant.CarRecordContant.bConnected);
        File held = new File(cameraDir, "config/held.jpg");
        Files.write(held.toPath(), new byte[]{1, 2, 3});
        // While an identification code is needed, the alarm picture download is skipped. held.jpg
        // stays on the camera and never arrives locally, as the last two checks confirm.
        new PreferencesUtil(app).setBoolean("Identi_Code_Need", true);
        BusEvent blocked = new BusEvent("alarm_jpg_update");
        blocked.setJsonUpdate("{\"jpgfolder\":\"config\",\"filename\":\"held.jpg\"}");
        service.onEventAsync(blocked);
        new PreferencesUtil(app).setBoolean("Identi_Code_Need", false);

        // A picture placed in the camera's alarm folder must be fetched with no event from the
        // test.
        File shot = new File(cameraDir, "alarm_jpg/A1.jpg");
        byte[] bytes = "jpeg bytes".getBytes();
        Files.write(shot.toPath(), bytes);
        File local = new File(Constant.z_constant.Image_New_sd_path, "A1.jpg");
        await("downloaded, deleted on the camera", () -> local.isFile() && !shot.exists()
                && seen.contains("download_img_success_refresh"));
        assertArrayEquals(bytes, Files.readAllBytes(local.toPath()));
        // The download goes through a .tmp file, which must be gone once the picture is complete.
        assertFalse(new File(local.getPath() + ".tmp").exists());
        // The album table must mark the picture downloaded. Try-with-resources closes both the
        // cursor and the helper.
        try (AlbumMatchingDataHelper album = new AlbumMatchingDataHelper(app); Cursor c = album.getReadableDatabase()
                .rawQuery("SELECT downloaded FROM album WHERE name = ?", new String[]{"A1.jpg"})) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
        }
        assertFalse(new File(Constant.z_constant.Image_New_sd_path, "held.jpg").exists());
        assertTrue(held.exists());
    }

    @Test
    public void alarmVideoAndThumbnailAreDownloaded() throws Exception {
        startCamera("MC3");
        startApp("CARCAM-MC3");
        await("linked", () -> Constant.CarRecordContant.bConnected);
        Files.write(new File(cameraDir, "alarm_thumb/V1.jpg").toPath(), "thumb".getBytes());
        File video = new File(cameraDir, "alarm_video/V1.mp4");
        Files.write(video.toPath(), "video".getBytes());
        // The thumbnail is stored under the video's base name, without extension, in the
        // thumbnails folder.
        File thumb = new File(Constant.SDPath.PATH_VIDEO_THUMBNAILS_FOLDER, "V1");
        File local = new File(Constant.z_constant.Mp4_New_Exception_path, "V1.mp4");
        await("video and thumbnail downloaded", () -> thumb.isFile() && local.isFile() && !video.exists()
                && seen.contains("download_alert_success_refresh"));
        assertEquals("thumb", new String(Files.readAllBytes(thumb.toPath())));
        assertEquals("video", new String(Files.readAllBytes(local.toPath())));
    }

    @Test
    public void gpsFilesOfTheVideosDaysBecomeTrips() throws Exception {
        startCamera("MC3");
        for (String day : new String[]{"20261201", "20261202"}) {
            Files.copy(new File("stubs/hosts/standin/data/camera/gps/" + day + ".dat").toPath(),
                    new File(cameraDir, "gps/" + day + ".dat").toPath());
        }
        zzService service = startApp("CARCAM-MC3");
        // Only the first video's day has a GPS file, so the second video yields no trip.
        Constant.CarRecordContant.mVideoInfo.addAll(Arrays.asList(new VideoInfo("20261201_080500.mp4"),
                new VideoInfo("20261205_090000.mp4")));
        service.onEventAsync(new BusEvent("ParseVideoList"));
        // a second request while the first runs is ignored
        Constant.CarRecordContant.mVideoInfo.add(new VideoInfo("20261202_080000.mp4"));
        service.onEventAsync(new BusEvent("ParseVideoList"));
        NotesDataHelper notes = new NotesDataHelper(app);
        await("two trips", () -> notes.getData().size() == 2);
        // The extra run time lets any late parse finish, so the two trips counted are final. Both
        // come from the one GPS file of the first video's day.
        host.run(500);
        List<String> days = new ArrayList<>();
        for (NewNotesNodatabase n : notes.getData()) {
            days.add(n.getDateRaw().substring(0, 8));
        }
        assertEquals(Arrays.asList("20261201", "20261201"), days);
        notes.close();
    }

    @Test
    public void uploadSendsZeroForAnUnknownOrMalformedPhoneAndWaitsForAllCameraValues() throws Exception {
        startServer();
        host.create(TCPCommService.class);
        zzService service = host.create(zzService.class);
        SharedPreferences sp = prefs("zzService");
        sp.edit().putString("md", "MC3").putString("mac", "A1B2C3D4E5F6").commit();
        service.onEventAsync(new ZServiceMessage()); // no version yet: nothing sent
        sp.edit().putString("hv", "1020").commit();
        // Once hv is stored, the same message sends the first upload, with no phone number set.
        service.onEventAsync(new ZServiceMessage());
        await("first upload", () -> server.uploads().size() == 1);
        // A number that is not all digits is sent as 0, the same as the unset number of the first
        // upload.
        phone("12ab");
        service.onEventAsync(new ZServiceMessage());
        await("second upload", () -> server.uploads().size() == 2);
        for (Map<String, String> up : server.uploads()) {
            assertEquals("0", up.get("phone"));
            assertEquals("1.0.2.0", up.get("hv"));
        }
    }

    @Test
    public void parsersTakeGoodJsonAndRefuseBroken() {
        // parseAlermJsonUpdate returns a field map for valid JSON and null for truncated or null
        // input.
        Map<String, String> jpg = JsonUtils.parseAlermJsonUpdate("{\"jpgfolder\":\"alarm_jpg\",\"filename\":\"X.jpg\"}");
        assertEquals("alarm_jpg", jpg.get("jpgfolder"));
        assertEquals("X.jpg", jpg.get("filename"));
        assertNull(JsonUtils.parseAlermJsonUpdate("{\"jpgfolder\":"));
        assertNull(JsonUtils.parseAlermJsonUpdate(null));

        NewFirmwareMp4json v = JsonUtils.parseNewFirmwareVideoJson("[{\"filename\":\"V.mp4\",\"mp4folder\":\"alarm_video\","
                + "\"titlefolder\":\"alarm_thumb\",\"relatedImageName\":\"V.jpg\"}]").get(0);
        assertEquals(Arrays.asList("V.mp4", "alarm_video", "alarm_thumb", "V.jpg"),
                Arrays.asList(v.getFilename(), v.getMp4folder(), v.getTitlefolder(), v.getRelatedImageName()));
        assertNull(JsonUtils.parseNewFirmwareVideoJson("[{\"filename\":"));
        // The video parser needs a non-empty array, so an object or an empty array also gives
        // null.
        assertNull(JsonUtils.parseNewFirmwareVideoJson("{\"filename\":\"V.mp4\"}"));
        assertNull(JsonUtils.parseNewFirmwareVideoJson("[]"));

        // jsonProcessHardVersion returns the version and stores the download url. Non-JSON input,
        // or JSON without a version, gives null and leaves the stored url unchanged.
        assertEquals("1.0.3.0", JsonUtils.jsonProcessHardVersion(app, "{\"version\":\"1.0.3.0\",\"download_url\":\"http://h/u.tar\"}"));
        assertNull(JsonUtils.jsonProcessHardVersion(app, "<html>"));
        assertNull(JsonUtils.jsonProcessHardVersion(app, "{\"download_url\":\"http://h/other.tar\"}"));
        assertEquals("http://h/u.tar", prefs("ServiceHardVersionSP").getString("download_url", null));
    }
}
