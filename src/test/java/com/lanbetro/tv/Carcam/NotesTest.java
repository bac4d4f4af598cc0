/*
 * Drives the notes tab on GPS day files written into the camera's gps folder: a pull-down on the
 * list makes the app fetch them, split them into trips at "#" lines, keep each trip's points in
 * preferences under its start time and list the trips through NotesDataHelper with totals, maps
 * and swipe-to-delete. Helpers open the activity on tab 2, send finger gestures in window
 * coordinates through the root view, read rows two positions past the list's first entry, and read
 * a Google map's route through reflection. The fixed 360x1000 dp screen keeps the rows laid out,
 * which dates() needs because it stops at the first row without a view. The final tests call
 * GpsUtils, NotesDataHelper and LvGspAdapter directly.
 */
package com.lanbetro.tv.Carcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps2d.model.Marker;
import com.custom.tls.Carcam.R;
import com.daimajia.swipe.SwipeLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.presenter.model.NewNotesNodatabase;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.NotesDataHelper;
import com.lanbetro.tv.Carcam.ui.MainActivity;
import com.lanbetro.tv.Carcam.ui.tab.adapter.LvGspAdapter;
import com.lanbetro.tv.Carcam.ui.trace.activity_detailed_trace;
import com.lanbetro.tv.Carcam.ui.trace.utils.GpsUtils;
import com.lanbetro.tv.Carcam.ui.view.xrefresh.XListView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The travel notes tab, on trips the app makes from GPS files served by the camera stand-in. */
@Config(qualifiers = "w360dp-h1000dp")
public class NotesTest extends AppCase {
    /** Trips of 30 min and 10 km (0.09 degrees north), a blank line, a one-point segment, "#" twice and last. */
    static final String DAY1 = "#\n20261201080000,31.000,121.0\n\n20261201081500,31.045,121.0\n20261201083000,31.090,121.0\n"
            + "#\n#\n20261201120000,31.5,121.5\n#\n20261201180000,30.000,120.0\n20261201183000,30.090,120.0\n#\n";
    /**
     * One trip from 09:00 to 09:30 over 0.09 degrees, adding 0.5 h and 10 km to DAY1's totals.
     */
    static final String DAY2 = "#\n20261202090000,30.0,120.0\n20261202093000,30.09,120.0\n";
    /**
     * The two DAY1 trips as the English list dates them, newest first.
     */
    static final List<String> BOTH = Arrays.asList("Dec 1, 2026 18:00", "Dec 1, 2026 08:00");
    MainActivity a;
    XListView lv;

    /** The app started on the notes tab, linked to a camera serving these GPS files (20261201.dat, ...). */
    void start(String... days) throws Exception {
        // The camera must be up before gps() writes into its directory.
        startCamera("MC3");
        for (int i = 0; i < days.length; i++) {
            // Day i of the arguments goes to file 2026120(i+1).dat.
            gps(i + 1, days[i]);
        }
        host.network(true, "CARCAM-MC3");
        // Marks the camera as connected directly, besides the network state.
        Constant.CarRecordContant.bConnected = true;
        open();
    }

    void open() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Index 2 selects the notes tab; lv is read from the notes fragment only after the pump.
        a.showTab(2);
        host.pump(200);
        lv = a.notes().getView().findViewById(R.id.lv_notes);
    }

    /** Started as above and pulled down once: the two trips of DAY1 listed. */
    void refreshed() throws Exception {
        start(DAY1);
        pull();
        await("two trips", () -> dates().size() == 2);
    }

    void gps(int day, String text) throws Exception {
        // The day is appended as a single digit after "2026120", so only days 1 to 9 give valid
        // file names.
        Files.write(new File(cameraDir, "gps/2026120" + day + ".dat").toPath(), text.getBytes());
    }

    void pull() {
        int[] p = new int[2];
        lv.getLocationInWindow(p);
        // Drags from 5 px below the list's top 400 px down in window coordinates, enough to
        // trigger a refresh.
        finger(lv.getRootView(), 100, p[1] + 5, 100, p[1] + 400);
        host.pump(100);
    }

    /**
     * Sends seven events 20 ms apart: a down at the start, moves at fractions 0.2 to 1.0 of the
     * way, and an up at the end point, since i = 6 is capped at f = 1. Coordinates go to v
     * unchanged, so callers pass the root view and window positions.
     */
    static void finger(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 6; i++) {
            float f = Math.min(i, 5) / 5f;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * f, y0 + (y1 - y0) * f, 0));
        }
    }

    /** A finger on v's window from x0 to x1 (v's own px) at v's middle height. */
    void drag(View v, float x0, float x1) {
        int[] p = new int[2];
        v.getLocationInWindow(p);
        // Middle height of v, taken in window coordinates like the x values.
        float y = p[1] + v.getHeight() / 2f;
        finger(v.getRootView(), p[0] + x0, y, p[0] + x1, y);
        host.pump(400);
    }

    void tap(View v) {
        // A drag that does not move, 10 px inside v's left edge.
        drag(v, 10, 10);
    }

    View row(int i) {
        // Data row i sits two positions past the list's first entry; getChildAt counts from the
        // first visible position, so a row that is not laid out gives null.
        return lv.getChildAt(i + 2 - lv.getFirstVisiblePosition());
    }

    List<String> dates() {
        List<String> d = new ArrayList<>();
        // The wrapped adapter counts trips only, leaving out the two leading positions.
        int n = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
        for (int i = 0; i < n && row(i) != null; i++) {
            d.add(text(row(i), R.id.gpsTime));
        }
        return d;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    String totals() {
        String s = "";
        for (int id : new int[]{R.id.tv_real_time, R.id.tv_total_time, R.id.tv_real_distance, R.id.tv_total_distance,
                R.id.tv_real_speed, R.id.tv_avg_speed}) {
            s += text(lv, id);
        }
        return s;
    }

    void awaitTotals(String expected) throws Exception {
        // Polls for up to 15000 ms, then asserts, so a timeout reports the actual text.
        host.until(() -> totals().equals(expected), 15000);
        assertEquals(expected, totals());
    }

    /** The points that the Google map stand-in in this view draws. */
    List<?> route(com.google.android.gms.maps.MapView view) {
        GoogleMap[] map = new GoogleMap[1];
        // The map arrives through a callback, kept in a one-slot array; the 10 ms pump lets that
        // callback run before the field is read.
        view.getMapAsync(m -> map[0] = m);
        host.pump(10);
        try {
            // Reads the private route field declared by GoogleMap through reflection.
            Field f = GoogleMap.class.getDeclaredField("route");
            f.setAccessible(true);
            return (List<?>) f.get(map[0]);
        } catch (ReflectiveOperationException e) {
            // Rethrown unchecked, so route() can be called with no checked exception to handle.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void listShowsTripsWithMapsUnderTotalsOrTheEmptyTip() throws Exception {
        // Before any pull the empty tip shows and no rows are listed.
        start(DAY1);
        View tip = a.notes().getView().findViewById(R.id.ll_no_notes_tip);
        assertTrue(tip.isShown());
        assertEquals(0, dates().size());
        pull();
        await("two trips", () -> dates().equals(BOTH));
        assertFalse(tip.isShown());
        // Two trips of 30 min and 10 km each: 1.0 h, 20.0 km and 20 km per hour in total, and each
        // row reads 30min, 10.0 and 20.0.
        awaitTotals("1.0 h20.0 km20.0 km/h");
        for (int i = 0; i < 2; i++) {
            int n = i;
            await("row " + i, () -> (text(row(n), R.id.tv_spend) + text(row(n), R.id.tv_kilometers)
                    + text(row(n), R.id.tv_avg)).equals("30min10.020.0"));
            assertFalse(row(i).findViewById(R.id.map).isShown());
        }
        // In English the amap view stays hidden and row 0, the 18:00 trip, draws two points on
        // map_en, the last at latitude 30.09.
        await("route", () -> route(row(0).findViewById(R.id.map_en)).size() == 2);
        assertEquals(30.09, ((LatLng) route(row(0).findViewById(R.id.map_en)).get(1)).latitude, 1e-9);
    }

    @Test
    @Config(qualifiers = "zh-rCN-w360dp-h1000dp")
    public void chineseListDrawsRoutesOnAMap() throws Exception {
        refreshed();
        // Under zh-CN the dates take ISO form, map_en is hidden and the amap view is shown
        // instead.
        assertEquals(Arrays.asList("2026-12-01 18:00", "2026-12-01 08:00"), dates());
        assertFalse(row(0).findViewById(R.id.map_en).isShown());
        com.amap.api.maps2d.MapView map = row(1).findViewById(R.id.map);
        assertTrue(map.isShown());
        List<String> ends = new ArrayList<>();
        host.until(() -> {
            ends.clear();
            for (Marker m : map.getMap().getMapScreenMarkers()) {
                ends.add(m.getTitle() + m.getPosition().latitude);
            }
            return ends.size() == 2;
        }, 15000);
        // The 08:00 trip gets one Start marker at 31.0 and one End marker at 31.09; its middle
        // point at 31.045 gets none.
        assertEquals(Arrays.asList("Start31.0", "End31.09"), ends);
    }

    @Test
    public void pullSplitsEachGpsFileIntoTripsAndCountsEachOnce() throws Exception {
        refreshed();
        PreferencesUtil pre = new PreferencesUtil(app);
        // Points are joined by "!", with the blank line of DAY1 leaving "!!", and the one-point
        // 12:00 segment is never stored.
        assertEquals("20261201080000,31.000,121.0!!20261201081500,31.045,121.0!20261201083000,31.090,121.0",
                pre.getString("20261201080000", null));
        assertNull(pre.getString("20261201120000", null));
        awaitTotals("1.0 h20.0 km20.0 km/h");
        // Pulling again with DAY2 added gives three trips, 1.5 h and 30 km, and the database holds
        // three, so DAY1's trips are not added twice.
        gps(2, DAY2);
        pull();
        await("three trips", () -> dates().size() == 3);
        awaitTotals("1.5 h30.0 km20.0 km/h");
        assertEquals(3, new NotesDataHelper(app).getData().size());
    }

    @Test
    public void refreshOnlyToastsWhenUnverifiedOrUnlinkedOffline() throws Exception {
        // Camera started, then stopped and dropped, and the phone offline, so a pull has no link.
        startCamera("MC3").stop();
        camera = null;
        host.network(false, null);
        open();
        PreferencesUtil pre = new PreferencesUtil(app);
        // With Identi_Code_Need true a pull toasts need_veryfy; with it false and no link it
        // toasts no_online_vedio, and nothing is listed either way.
        pre.setBoolean("Identi_Code_Need", true);
        pull();
        assertEquals(app.getString(R.string.need_veryfy), ShadowToast.getTextOfLatestToast());
        pre.setBoolean("Identi_Code_Need", false);
        pull();
        assertEquals(app.getString(R.string.no_online_vedio), ShadowToast.getTextOfLatestToast());
        assertEquals(0, dates().size());
    }

    @Test
    public void filterShowsAllBusinessOrPersonalTrips() throws Exception {
        refreshed();
        // Marks the 08:00 trip as business (pdfType 1).
        new PreferencesUtil(app).setInt("20261201080000pdfType", 1);
        TextView left = a.notes().getView().findViewById(R.id.leftTv);
        // Taps go through Business, Personal, All, then Business again (i = 3 gives 0).
        int[] rows = {R.id.layoutSeclect2, R.id.layoutSeclect3, R.id.layoutSeclect1};
        String[] names = {"Business", "Personal", "All"};
        for (int i = 0; i < 4; i++) {
            tap(left);
            PopupWindow pop = shadowOf(app).getLatestPopupWindow();
            assertTrue(pop.isShowing());
            tap(pop.getContentView().findViewById(rows[i % 3]));
            int n = i % 3;
            // Business (n=0) shows BOTH.subList(1, 2), only 08:00; Personal (n=1) shows subList(0,
            // 1), only 18:00; All (n=2) shows both.
            await(names[n], () -> dates().equals(n == 2 ? BOTH : BOTH.subList(1 - n, 2 - n)));
            assertEquals(names[n], left.getText().toString());
            assertFalse(pop.isShowing());
        }
        // The Business filter from the last tap still holds, so after pulling DAY2 the Dec 2 trip
        // joins the 08:00 one.
        new PreferencesUtil(app).setInt("20261202090000pdfType", 1);
        gps(2, DAY2);
        pull();
        await("business after a pull", () -> dates().equals(Arrays.asList("Dec 2, 2026 09:00", "Dec 1, 2026 08:00")));
    }

    @Test
    public void switchRowMarksATripBusinessAndTheChoiceStays() throws Exception {
        refreshed();
        // Each tap toggles the 18:00 trip: checked with pdfType 1 after taps 1 and 3, unchecked
        // with 0 after tap 2.
        for (int i = 1; i <= 3; i++) {
            tap(row(0).findViewById(R.id.switchLy));
            assertEquals(i % 2 == 1, ((Checkable) row(0).findViewById(R.id.switch_type)).isChecked());
            assertEquals(i % 2, new PreferencesUtil(app).getInt("20261201180000pdfType", 0));
        }
        // A new activity reads the choice back: row 0 (18:00) checked, row 1 not.
        open();
        await("list again", () -> dates().equals(BOTH));
        assertTrue(((Checkable) row(0).findViewById(R.id.switch_type)).isChecked());
        assertFalse(((Checkable) row(1).findViewById(R.id.switch_type)).isChecked());
    }

    @Test
    public void storedDistanceCountsOnceOverReloads() throws Exception {
        // One stored trip of 1800 s and 5.0 km gives 0.5 h, 5.0 km and 10 km per hour; opening
        // twice must not add its distance again.
        new NotesDataHelper(app).insert(new NewNotesNodatabase("20261201080000", "2026-12-01 08:00", "30min",
                "08:00-08:30", "5.0", "1800", "31.0,121.0", "31.09,121.0", false, false));
        for (int i = 0; i < 2; i++) {
            open();
            awaitTotals("0.5 h5.0 km10.0 km/h");
        }
    }

    /** A row bound again to another trip shows only that trip: its figures, its track and its delete state. */
    @Test
    public void recycledRowShowsOnlyItsNewTrip() throws Exception {
        PreferencesUtil pre = new PreferencesUtil(app);
        NotesDataHelper db = new NotesDataHelper(app);
        // Builds two trips directly; getData lists the newest first, so trips[0] is Dec 2 with
        // three points and trips[1] is Dec 1.
        GpsUtils.newProcessYIduanLuCheng(pre, new StringBuilder("20261201080000,31.0,121.0!20261201083000,31.09,121.0"), db);
        GpsUtils.newProcessYIduanLuCheng(pre, new StringBuilder("20261202080000,30.0,120.0!20261202081000,30.05,120.0"
                + "!20261202083000,30.09,120.0"), db);
        List<NewNotesNodatabase> trips = db.getData();
        // Only the Dec 1 trip gets a distance, so any leftover text on a rebound row would show.
        trips.get(1).setDistance("10.0");
        Activity shown = Robolectric.buildActivity(Activity.class).setup().get();
        LvGspAdapter adapter = new LvGspAdapter(shown, trips);
        FrameLayout parent = new FrameLayout(shown);
        View other = adapter.getView(0, null, parent);
        await("Dec 2 track", () -> route(other.findViewById(R.id.map_en)).size() == 3);
        View row = adapter.getView(1, null, parent);
        // Rebinds the Dec 1 row to Dec 2: it must draw Dec 2's three points and leave kilometers
        // and average speed empty.
        adapter.getView(0, row, parent);
        host.run(1000);
        assertEquals(3, route(row.findViewById(R.id.map_en)).size());
        assertEquals("", text(row, R.id.tv_kilometers) + text(row, R.id.tv_avg));
        SwipeLayout swipe = row.findViewById(R.id.swip);
        // Opening the swipe marks only the trip bound to the row, trips[0].
        swipe.open(false);
        assertTrue(trips.get(0).isOpenDelete() && !trips.get(1).isOpenDelete());
        swipe.close(false);
        // With trips[1] marked open instead, a layout pass leaves trips[0] unmarked.
        trips.get(1).setIsOpenDelete(true);
        swipe.getViewTreeObserver().dispatchOnGlobalLayout();
        assertFalse(trips.get(0).isOpenDelete());
    }

    @Test
    public void swipedOpenRowDeletesItsTripForGood() throws Exception {
        refreshed();
        awaitTotals("1.0 h20.0 km20.0 km/h");
        View row = row(0);
        // Drags from 20 px inside the right edge 230 px leftwards, which opens the row and shows
        // its delete area.
        drag(row, row.getWidth() - 20, row.getWidth() - 250);
        View del = row.findViewById(R.id.delLy);
        assertTrue(del.isShown());
        tap(del);
        await("one trip", () -> dates().equals(BOTH.subList(1, 2)));
        // Deleting the 18:00 trip halves the totals to 0.5 h and 10 km; pulling DAY1 again with
        // DAY2 does not bring it back.
        awaitTotals("0.5 h10.0 km20.0 km/h");
        gps(2, DAY2);
        pull();
        await("old trip still gone", () -> dates().equals(Arrays.asList("Dec 2, 2026 09:00", "Dec 1, 2026 08:00")));
    }

    @Test
    public void rowOrItsMapOpensTheTripScreen() throws Exception {
        refreshed();
        awaitTotals("1.0 h20.0 km20.0 km/h");
        // Tapping row 1's time opens the 08:00 trip and tapping row 0's map opens the 18:00 trip,
        // each named by dateRaw.
        tap(row(1).findViewById(R.id.tv_spend));
        Intent byRow = shadowOf(a).getNextStartedActivity();
        tap(row(0).findViewById(R.id.map_en));
        Intent byMap = shadowOf(a).getNextStartedActivity();
        assertEquals("20261201080000", byRow.getStringExtra("dateRaw"));
        assertEquals("20261201180000", byMap.getStringExtra("dateRaw"));
        activity_detailed_trace d = Robolectric.buildActivity(activity_detailed_trace.class, byMap).setup().get();
        // The trip screen shows the date, time span, totals, first and last points, and a
        // two-point route.
        assertEquals("Dec 1, 2026 18:00", text(d.getWindow().getDecorView(), R.id.tv_date));
        assertEquals("18:00-18:30\nTime taken: 30min\nDistance: 10.0 km\nAverage speed: 20.0 km/h\nStart: 30.000,120.0"
                + "\nEnd: 30.090,120.0", text(d.getWindow().getDecorView(), R.id.tv_info));
        assertEquals(2, route(d.findViewById(R.id.map_en)).size());
    }

    @Test
    public void segmentBecomesATripOnlyWithTwoPointsOrMore() {
        PreferencesUtil pre = new PreferencesUtil(app);
        NotesDataHelper db = new NotesDataHelper(app);
        // A segment with one point among empty parts, and an empty segment, give no trip.
        GpsUtils.newProcessYIduanLuCheng(pre, new StringBuilder("!20261201080000,31.0,121.0!!"), db);
        GpsUtils.newProcessYIduanLuCheng(pre, new StringBuilder(""), db);
        assertEquals(0, db.getData().size());
        // Three points from 08:00:00 to 09:15:30 give 4530 s, "1h 15min" and "08:00-09:15", with
        // start and end from the first and last points and no distance yet; the segment is stored
        // unchanged under its start time.
        String segment = "!20261201080000,31.0,121.0!!20261201084000,31.05,121.0!20261201091530,31.09,121.1!";
        GpsUtils.newProcessYIduanLuCheng(pre, new StringBuilder(segment), db);
        NewNotesNodatabase t = db.getData().get(0);
        assertEquals("20261201080000 2026-12-01 08:00 08:00-09:15 1h 15min 4530 31.0,121.0 31.09,121.1 null",
                String.join(" ", t.getDateRaw(), t.getDate(), t.getDuration(), t.getSpend(), t.getTimeConsumeSeconds(),
                        t.getStartPosition(), t.getCompletePosition(), t.getDistance()));
        assertEquals(segment, pre.getString("20261201080000", null));
    }

    @Test
    public void tripIsKeptAndCountedOnce() {
        NotesDataHelper db = new NotesDataHelper(app);
        // A second insert with an existing dateRaw keeps the first row's data ("d") and is not
        // added again.
        db.insert(new NewNotesNodatabase("20261201080000", "d", "s", "t", null, "600", "a", "b", false, false));
        db.insert(new NewNotesNodatabase("20261202080000", "d", "s", "t", null, "900", "a", "b", false, false));
        db.saveTimeConsume("20261201080000", "600");
        db.saveDistance("20261201080000", "2.5");
        db.insert(new NewNotesNodatabase("20261201080000", "x", "x", "x", "9", "1", "x", "x", false, false));
        List<NewNotesNodatabase> trips = db.getData();
        // getData lists newest first; only the trip given saveTimeConsume and saveDistance has
        // both flags set and distance 2.5.
        assertEquals("20261202080000", trips.get(0).getDateRaw());
        NewNotesNodatabase t = trips.get(1);
        assertTrue(t.isTimeContained() && t.isDistanceContained() && "2.5".equals(t.getDistance()) && "d".equals(t.getDate()));
        assertFalse(trips.get(0).isTimeContained() || trips.get(0).isDistanceContained());
        // After the Dec 2 trip is banned, inserting it again does not bring it back, leaving one
        // trip.
        db.SetBannedByDateRaw("20261202080000", "1");
        db.insert(new NewNotesNodatabase("20261202080000", "d", "s", "t", null, "900", "a", "b", false, false));
        assertEquals(1, db.getData().size());
    }

    @Test
    public void gpsListParsesOrThrows() throws Exception {
        // The gpsdata entry comes back as a set, so its order is not checked.
        Object files = GpsUtils.parseGpsJson("{\"gpsfolder\":\"gps\",\"gpsdata\":[\"20261201.dat\",\"20261202.dat\"]}")
                .get("gpsdata");
        assertEquals(new java.util.HashSet<>(Arrays.asList("20261201.dat", "20261202.dat")), files);
        // Missing gpsdata, an empty list, non-JSON and an empty string each throw JSONException;
        // any other outcome fails through the AssertionError, which the catch does not take.
        for (String bad : new String[]{"{\"gpsfolder\":\"gps\"}", "{\"gpsdata\":[]}", "<html>", ""}) {
            try {
                GpsUtils.parseGpsJson(bad);
                throw new AssertionError(bad);
            } catch (JSONException expected) {
            }
        }
    }
}
