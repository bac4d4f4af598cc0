/*
 * Exercises the device tab of MainActivity under Robolectric, driving the network, camera, model
 * server and services that AppCase provides. start() builds a fresh activity into `main`, and
 * every view helper reads from that instance, so start() or link() must run before any lookup.
 * link() brings up a camera link and waits until the tab reads online. The tests cover the model
 * list from the server or its cache, live view and its download prompt, the guide, the stored
 * camera ini, link loss, app shutdown, hardware-list parsing and model-to-page matching.
 */
package com.lanbetro.tv.Carcam;

import static com.lanbetro.tv.Carcam.common.constants.Constant.CarRecordContant.CONFIG_ICONPATH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.custom.tls.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.bean.DeviceInfo;
import com.lanbetro.tv.Carcam.common.bean.VideoInfo;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.constants.Constant.CarRecordContant;
import com.lanbetro.tv.Carcam.common.utils.JsonUtils;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.service.MeHomeService;
import com.lanbetro.tv.Carcam.service.zzService;
import com.lanbetro.tv.Carcam.ui.MainActivity;
import com.lanbetro.tv.Carcam.ui.guide.Connect_Guid_Activity;
import com.lanbetro.tv.Carcam.ui.video.IjkVideoActivity;
import com.lanbetro.tv.Carcam.ui.view.dialog.ErrorDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/** The device tab (models, link state, live view, guide, camera ini, link down). */
public class DeviceTest extends AppCase {
    /**
     * Activity from the latest start(); each call replaces it, so lookups always hit the newest
     * screen.
     */
    private MainActivity main;

    private MainActivity start() {
        // Runs the full setup lifecycle, so the device fragment's view exists before view() is
        // called.
        return main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private View view(int id) {
        // Searches only the device fragment's root, so ids from the other tabs come back null.
        return main.device().getView().findViewById(id);
    }

    private ViewPager pager() {
        return (ViewPager) view(R.id.viewpager_device);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The name on page i of the device pager. */
    private String page(int i) {
        // Asks the adapter to build page i inside a throwaway FrameLayout instead of reading the
        // pager's children, so any index can be read whether or not that page is laid out.
        View p = (View) pager().getAdapter().instantiateItem(new FrameLayout(app), i);
        return ((TextView) p.findViewById(R.id.device_page_name)).getText().toString();
    }

    private PreferencesUtil prefs() {
        return new PreferencesUtil(app);
    }

    /** Phone on the camera's Wi-Fi, the real TCP link up, the tab online (no server: the list stays). */
    private void link(String model) throws Exception {
        // Reuses a camera a test has already started, so that test can seed the camera's files
        // before linking, and otherwise starts one of the given model.
        if (camera == null) {
            startCamera(model);
        }
        // Points server_url at the camera itself, so no separate model server is involved and the
        // cached or built-in list stays.
        prefs().setString("server_url", "http://" + camera.address() + "/");
        // The SSID "CAM" given here is what the device_ssid label later has to show.
        host.network(true, "CAM");
        // The TCP service is created before the activity starts, so the tab finds the link when it
        // comes up.
        host.create(TCPCommService.class);
        start();
        await("online", () -> text(R.id.isonline).equals(app.getString(R.string.online)));
    }

    private Intent started(Class<?> cls) {
        // Each call consumes one queued launch, so two calls in a row need two launches; a null
        // queue fails on getComponent.
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void modelsComeFromTheServerAndAreCached() throws Exception {
        // Offline with no cached list, the tab still has three pages and three tips, the last page
        // named "MC6".
        host.network(false, null);
        start();
        assertEquals(3, pager().getAdapter().getCount());
        assertEquals("MC6", page(2));
        assertEquals(3, ((ViewGroup) view(R.id.tipsBox)).getChildCount());

        // With the server up, a fresh activity fetches the list, names page 1 from it and
        // downloads each icon and English help image into CONFIG_ICONPATH.
        startServer();
        host.network(true, null);
        start();
        String[] files = {"mc12_icon.png", "mc3_icon.png", "mc6_icon.png", "mc12_help_en.png", "mc3_help_en.png",
                "mc6_help_en.png"};
        await("icons, help and pages", () -> page(1).equals("Dash Cam MC3")
                && Arrays.stream(files).allMatch(f -> new File(CONFIG_ICONPATH, f).isFile()));
        // The raw server reply is cached under GetHwList.
        assertTrue(prefs().getString("GetHwList", "").contains("Dash Cam MC6"));

        // Server down and offline again, the cached list still names page 0 and keeps three pages.
        server.stop();
        host.network(false, null);
        start();
        assertEquals("Dash Cam MC1/MC2", page(0));
        assertEquals(3, pager().getAdapter().getCount());
    }

    @Test
    public void linkedTabShowsOnlineTheSsidAndTheCameraModel() throws Exception {
        link("MC6");
        // The linked model MC6 selects page index 2, and the tips box is hidden while linked.
        await("MC6 page", () -> pager().getCurrentItem() == 2);
        assertEquals("CAM", text(R.id.device_ssid));
        assertEquals(View.INVISIBLE, view(R.id.tipsBox).getVisibility());
    }

    @Test
    public void tapOpensLiveViewAskingFirstWhileDownloading() throws Exception {
        link("MC3");
        // A down and up at (20, 20) on the pager counts as a tap and must start IjkVideoActivity.
        pager().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pager().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, 20, 0));
        Activity live = Robolectric.buildActivity(IjkVideoActivity.class, started(IjkVideoActivity.class)).setup().get();
        assertEquals("http://" + camera.address() + "/live/stream.mp4",
                shadowOf((VideoView) live.findViewById(R.id.video_view)).getVideoURIString());

        // With a download marked running in mVideoInfo, a click on the status label asks first; OK
        // stops that download, closes the dialog and still starts live view.
        VideoInfo running = new VideoInfo("20261201120000.mp4");
        running.isRunning = true;
        CarRecordContant.mVideoInfo.add(running);
        view(R.id.isonline).performClick();
        ErrorDialog ask = (ErrorDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.notice_down_live),
                ((TextView) ask.findViewById(R.id.error_message)).getText().toString());
        assertEquals("Cancel", ask.getBtn_1().getText().toString());
        assertEquals("OK", ask.getBtn_2().getText().toString());
        ask.getBtn_2().performClick();
        assertFalse(running.isRunning);
        assertFalse(ask.isShowing());
        started(IjkVideoActivity.class);

        // Once the camera stops and the label reads offline, the same click opens the system Wi-Fi
        // settings instead.
        camera.stop();
        await("offline", () -> text(R.id.isonline).equals(app.getString(R.string.offline)));
        view(R.id.isonline).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void helpOpensTheGuideOfTheCurrentModel() throws Exception {
        startServer();
        host.network(true, null);
        start();
        String help = CONFIG_ICONPATH + "mc6_help_en.png";
        // Waits both for the MC6 help image on disk and for page 2's server name, since the guide
        // shows that file.
        await("MC6 help", () -> new File(help).isFile() && page(2).equals("Dash Cam MC6"));
        pager().setCurrentItem(2);
        view(R.id.help_parent).performClick();
        // One-slot array, so the lambda can keep the intent it polled; getNextStartedActivity
        // consumes it, so it must be kept on the first non-null poll.
        Intent[] guide = {null};
        await("guide", () -> (guide[0] = shadowOf(main).getNextStartedActivity()) != null);
        // The guide receives the pager's current index, here 2, and shows the downloaded help
        // bitmap with its text view gone.
        assertEquals(2, guide[0].getIntExtra("currentIndex", -1));
        Activity shown = Robolectric.buildActivity(Connect_Guid_Activity.class, guide[0]).setup().get();
        ImageView image = shown.findViewById(R.id.guide_image);
        assertEquals(help, shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromPath());
        assertEquals(View.GONE, shown.findViewById(R.id.guide_text).getVisibility());
    }

    @Test
    public void linkUpStoresTheCameraIni() throws Exception {
        // Camera started first so its config/system.ini can be written before link() reuses that
        // camera.
        startCamera("MC3");
        Files.write(new File(cameraDir, "config/system.ini").toPath(),
                "[funcset]\nresolution=1080P\naudio=on\n".getBytes());
        link("MC3");
        // Each key in the ini's [funcset] section becomes a preference of the same name, and the
        // file itself is saved at PATH_SYSTEM_INI.
        await("ini stored", () -> "1080P".equals(prefs().getString("resolution", null)));
        assertEquals("on", prefs().getString("audio", null));
        assertTrue(new File(Constant.SDPath.PATH_SYSTEM_INI).isFile());
    }

    @Test
    public void linkDownClearsAndDownloadsToggleTheNotification() throws Exception {
        // Set true so the test can see link loss reset it to false.
        prefs().setBoolean("Identi_Code_Need", true);
        link("MC3");
        CarRecordContant.mVideoInfo.add(new VideoInfo("20261201120000.mp4"));
        camera.stop();
        // Link loss puts the sel_device prompt in place of the SSID, shows the tips again and
        // empties mVideoInfo.
        await("offline", () -> text(R.id.isonline).equals(app.getString(R.string.offline)));
        assertEquals(app.getString(R.string.sel_device), text(R.id.device_ssid));
        assertEquals(View.VISIBLE, view(R.id.tipsBox).getVisibility());
        assertFalse(prefs().getBoolean("Identi_Code_Need", true));
        assertTrue(CarRecordContant.mVideoInfo.isEmpty());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Expected notification count is 1 - i % 2: isRunning (i=0) gives 1, isNotRunning (1)
        // gives 0, isRunning (2) gives 1, AllDownComplete (3) gives 0; the event name is the
        // failure message.
        String[] events = {"isRunning", "isNotRunning", "isRunning", "AllDownComplete"};
        for (int i = 0; i < events.length; i++) {
            EventBus.getDefault().post(new BusEvent(events[i]));
            assertEquals(events[i], 1 - i % 2, shadowOf(nm).size());
        }
    }

    /** Destroyed while no screen of the app is in front, the app stops both services and ends, its screens and services off the bus and unbound. */
    @Test
    public void leavingTheAppStopsBothServices() throws Exception {
        zzService zz = host.create(zzService.class);
        MeHomeService home = host.create(MeHomeService.class);
        // The services are created before the activity, and the activity is then paused, stopped
        // and destroyed while no other screen of the app is in front.
        ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup();
        host.pump(1500);
        shown.pause().stop().destroy();
        host.pump(0);
        // Shutdown sets mVideoInfo to null, unbinds two connections and takes the zz service and
        // all three fragments off the bus.
        assertNull(CarRecordContant.mVideoInfo);
        assertEquals(2, shadowOf(app).getUnboundServiceConnections().size());
        MainActivity main = shown.get();
        for (Object o : new Object[]{zz, main.device(), main.square(), main.notes()}) {
            assertFalse(EventBus.getDefault().isRegistered(o));
        }
        // A later create returns a new instance, showing that the earlier service objects are no
        // longer the running ones.
        assertNotSame(zz, host.create(zzService.class));
        assertNotSame(home, host.create(MeHomeService.class));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void parseHwListTakesGoodListsOnly() {
        // The entry with only objectName "X" is dropped, leaving one; each local path is
        // CONFIG_ICONPATH plus the URL's last segment without its query, so ".../f/a.png?v=2"
        // gives "a.png", and a missing cnhelp stays null.
        assertTrue(JsonUtils.parseHwList("{\"results\":[{\"objectName\":\"MC3\",\"name\":\"N\","
                + "\"icon\":\"http://h/f/a.png?v=2\",\"enhelp\":\"http://h/e.png\"},{\"objectName\":\"X\"}]}"));
        List<DeviceInfo> d = CarRecordContant.mDeviceData;
        assertEquals(1, d.size());
        assertEquals(CONFIG_ICONPATH + "a.png", d.get(0).get_icon_local());
        assertEquals(CONFIG_ICONPATH + "e.png", d.get(0).get_enhelp_local());
        assertNull(d.get(0).get_cnhelp_local());
        // Every bad input returns false and leaves mDeviceData the very same list object, so a
        // failed parse never replaces the list.
        for (String bad : new String[]{"not json", "[1]", "{}", "{\"results\":[]}", "{\"results\":{\"a\":1}}"}) {
            assertFalse(bad, JsonUtils.parseHwList(bad));
            assertSame(d, CarRecordContant.mDeviceData);
        }
    }

    /** forSetCurrentDevice: a half of "a/b" equal or contained, equal, contained, three-letter prefix, else MC6. */
    @Test
    public void cameraModelPicksThePageByTheMatchingRules() throws Exception {
        // Five entries named "MC1 " plus their objectName, cached under GetHwList; link() then
        // builds pages 0 to 4 from it: K1/K2, R5, r7 pro, Q90 max, MC6.
        StringBuilder hw = new StringBuilder("{\"results\":[");
        for (String o : new String[]{"K1/K2", "R5", "r7 pro", "Q90 max", "MC6"}) {
            hw.append("{\"objectName\":\"").append(o).append("\",\"name\":\"MC1 ").append(o)
                    .append("\",\"icon\":\"http://h/i.png\"},");
        }
        // Drops the trailing comma left by the loop.
        hw.setLength(hw.length() - 1);
        prefs().setString("GetHwList", hw.append("]}").toString());
        link("R5");
        await("R5 equal", () -> pager().getCurrentItem() == 1);
        // Each pair is the reported model and the expected page: K1X contains the half K1 (0),
        // Q90S shares the prefix Q90 (3), K2 equals a half (0), R7 lands on "r7 pro" (2), and ZZ
        // matches nothing and falls back to MC6 (4).
        String[][] steps = {{"K1X", "0"}, {"Q90S", "3"}, {"K2", "0"}, {"R7", "2"}, {"ZZ", "4"}};
        for (String[] s : steps) {
            // A got_sys_info message from the camera carries the model the tab matches against the
            // pages.
            camera.send("{\"text\":\"got_sys_info\",\"model\":\"" + s[0] + "\"}");
            await(s[0], () -> pager().getCurrentItem() == Integer.parseInt(s[1]));
        }
    }
}
