/*
 * Checks the square tab of MainActivity: the banner pager and its dot row, the type rows with
 * their entries, pull-to-refresh, and the labels that switch pages. Test data comes from JSON
 * files in the server folder under tmp. Tests rewrite or delete those files to change what the app
 * receives. start() builds a fresh activity each time, so a second call acts as a restart that
 * must read what the first run cached.
 */
package com.lanbetro.tv.Carcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.tls.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.ui.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The square's banners and types from the server stand-in, as the user sees them. */
public class SquareTest extends AppCase {
    private MainActivity a;
    private View root;

    /** Starts the app and, a moment later, taps the square tab; returns the square's list. */
    private ListView start() throws Exception {
        // Each call makes a new activity and overwrites a and root, so the helpers always read the
        // latest screen.
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        root = a.square().getView();
        host.pump(100);
        // Tab 1 is the square. The pumps let startup work run before and after the switch.
        a.showTab(1);
        host.pump(100);
        return root.findViewById(R.id.listview);
    }

    private int banners() {
        return ((ViewPager) root.findViewById(R.id.viewpager_device)).getAdapter().getCount();
    }

    private int dots() {
        return ((ViewGroup) root.findViewById(R.id.tipsBox)).getChildCount();
    }

    /** Each row as drawn: "type-name entry-count;". */
    private static String rows(ListView list) {
        StringBuilder s = new StringBuilder();
        // Starts at 2 and stops before the last item, skipping the two leading rows and the one
        // trailing row, which are not types.
        for (int i = 2; i < list.getCount() - 1; i++) {
            View row = list.getAdapter().getView(i, null, list);
            s.append(((TextView) row.findViewById(R.id.square_type_name)).getText()).append(' ')
                    .append(((ViewGroup) row.findViewById(R.id.square_entries)).getChildCount()).append(';');
        }
        return s.toString();
    }

    /** The list's pull header (its first row) shows "Loading…". */
    private static boolean refreshing(ListView list) {
        // The first child of row 0 is the header's loading part, and while it is visible a refresh
        // is in progress.
        return ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0).getVisibility() == View.VISIBLE;
    }

    /** The user pulls the list down 80dp from its top and lets go. */
    private static void pull(ListView list) {
        long t = SystemClock.uptimeMillis();
        // 80dp is converted to pixels by density, so at density 1.0 the move and up events sit at
        // y 90, the down at y 10, all at x 100.
        float y = 80 * list.getResources().getDisplayMetrics().density;
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, 10 + y * e[1], 0));
        }
    }

    private Path data(String name) {
        return new File(tmp.getRoot(), "server/" + name).toPath();
    }

    @Test
    public void cachedBannersShowThenTheServersAdvanceEvery3s() throws Exception {
        // Banners cached from an earlier run, in the preferences key the square shows before the
        // server answers.
        new PreferencesUtil(app).setString("getShareTopList", "{\"data\":[{\"id\":9,\"title\":\"Last run\",\"img\":\"\"}]}");
        host.network(true, null);
        startServer();
        byte[] top = Files.readAllBytes(data("top.json"));
        Files.delete(data("top.json")); // at first the server has no banners to give
        start();
        await("the cached banner", () -> banners() == 1 && dots() == 1);
        // With the file back, the next start shows the server's three banners in place of the
        // cached one.
        Files.write(data("top.json"), top);
        start();
        await("the server's banners", () -> banners() == 3 && dots() == 3);
        ViewPager pager = root.findViewById(R.id.viewpager_device);
        int first = pager.getCurrentItem();
        for (int i = 1; i <= 3; i++) {
            Thread.sleep(3000); // the banner's own check reads the wall clock, the looper runs on its own
            host.pump(3000);
            // The pager moves one page every 3 s and wraps, so from item 0 the checks expect 1, 2,
            // then 0.
            assertEquals((first + i) % 3, pager.getCurrentItem());
        }
    }

    @Test
    public void typesShowUpToSixEntriesAndTheNextStartShowsThemFromTheCache() throws Exception {
        host.network(true, null);
        startServer();
        String entries = Files.readString(data("entries.json")).trim();
        // The array's closing bracket is dropped so five more entries of class 1 can be appended
        // before the bracket is added back.
        StringBuilder more = new StringBuilder(entries.substring(0, entries.length() - 1));
        for (int id = 10; id < 15; id++) {
            more.append(",{\"id\":").append(id).append(",\"classid\":1,\"title\":\"Ring ").append(id).append("\",\"img\":\"\"}");
        }
        Files.writeString(data("entries.json"), more.append(']'));
        ListView list = start();
        // Roads had 3 entries and gains 5, making 8, but a row shows at most 6. The other counts
        // are unchanged.
        String shown = "Roads 6;Coast 3;Mountains 2;";
        await("rows", () -> rows(list).equals(shown));
        // With the server stopped, the next start must show the same rows from what the first run
        // cached.
        server.stop();
        ListView next = start();
        assertEquals(shown, rows(next));
    }

    @Test
    public void pullReloadsBannersAndTypesAndToastsWithoutNetwork() throws Exception {
        host.network(true, null);
        startServer();
        ListView list = start();
        await("rows", () -> rows(list).equals("Roads 3;Coast 3;Mountains 2;") && banners() == 3);
        host.network(false, null);
        pull(list);
        // The header shows loading right after the pull. Offline, the refresh ends with the
        // no-internet toast and the header hides.
        assertTrue(refreshing(list));
        host.pump(100);
        assertEquals(app.getString(R.string.you_not_have_internet), ShadowToast.getTextOfLatestToast());
        assertFalse(refreshing(list));
        // Coast keeps its 3 entries, the new Night type has none, and the single banner gives one
        // dot.
        Files.writeString(data("types.json"), "{\"data\":[{\"id\":2,\"name\":\"Coast\"},{\"id\":4,\"name\":\"Night\"}]}");
        Files.writeString(data("top.json"), "{\"data\":[{\"id\":5,\"title\":\"New\",\"img\":\"\"}]}");
        host.network(true, null);
        pull(list);
        await("reloaded", () -> rows(list).equals("Coast 3;Night 0;") && banners() == 1 && dots() == 1 && !refreshing(list));
    }

    @Test
    public void labelsSwitchPagesWithTheCursorUnderTheLabel() throws Exception {
        host.network(false, null);
        startServer();
        start();
        ViewPager pages = root.findViewById(R.id.vp);
        View decor = a.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int id : new int[]{R.id.activityTv, R.id.squareTv}) {
            View label = root.findViewById(id);
            label.performClick();
            for (int frame = 0; frame < 40; frame++) { // the screen's frames, so the pager scrolls
                decor.draw(new Canvas(screen));
                host.pump(16);
            }
            // activityTv selects page 1 and squareTv page 0. The cursor's horizontal centre must
            // line up with the tapped label's.
            assertEquals(id == R.id.activityTv ? 1 : 0, pages.getCurrentItem());
            assertEquals(centre(label), centre(root.findViewById(R.id.cursor)));
        }
    }

    private static int centre(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        // The x of the view's centre on screen, used to compare the cursor with a label.
        return at[0] + v.getWidth() / 2;
    }
}
