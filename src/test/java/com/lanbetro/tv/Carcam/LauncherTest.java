/*
 * Starts MainActivity offline, clicks the device, square and notes tab buttons in turn, and checks
 * that only the chosen tab's fragment root is shown, together with two views from its layout.
 */
package com.lanbetro.tv.Carcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.custom.tls.Carcam.R;
import com.lanbetro.tv.Carcam.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The launcher starts and each of its three tabs shows its layout. */
public class LauncherTest extends AppCase {

    @Test
    public void eachTabShowsItsLayout() throws Exception {
        host.network(false, null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.pump(100);
        // Row n lists views that must be visible while tab n is chosen, in the same order as
        // tab_device, tab_square, tab_notes.
        int[][] shown = {{R.id.center_icon, R.id.isonline}, {R.id.album_actionbar, R.id.squareTv},
                {R.id.titleLy, R.id.rightTvBtn}};
        for (int tab = 0; tab < 3; tab++) {
            activity.findViewById(new int[]{R.id.tab_device, R.id.tab_square, R.id.tab_notes}[tab]).performClick();
            host.pump(100);
            // The roots are read again after each click, so each check sees the fragments' current
            // views.
            View[] roots = {activity.device().getView(), activity.square().getView(), activity.notes().getView()};
            for (int i = 0; i < 3; i++) {
                // Exactly one fragment, the one whose index equals the chosen tab, may be shown.
                assertEquals("tab " + tab + ", fragment " + i, i == tab, roots[i].isShown());
            }
            for (int id : shown[tab]) {
                View view = roots[tab].findViewById(id);
                assertNotNull(view);
                assertTrue(view.isShown());
            }
        }
    }
}
