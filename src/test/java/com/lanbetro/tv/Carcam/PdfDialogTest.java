/*
 * Robolectric tests for three small dialogs. Each test builds its dialog on a fresh activity and
 * shows it, then drives the dialog's views by id. It checks visibility, the title text, the window
 * layout, or which listener a click reaches. The tests share no state.
 */
package com.lanbetro.tv.Carcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.custom.tls.Carcam.R;
import com.lanbetro.tv.Carcam.ui.view.dialog.NoFunDialog;
import com.lanbetro.tv.Carcam.ui.view.dialog.ProgressDialg;
import com.lanbetro.tv.Carcam.ui.view.dialog.SelectImageDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.videolan.libvlc.VLCApplication;

/** The three small dialogs. */
public class PdfDialogTest extends AppCase {

    private Activity activity() {
        // setup() takes the activity through create, start and resume, so a dialog shown on it has
        // a live window to attach to.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void noFunDialogClosesWithItsButton() {
        NoFunDialog dialog = new NoFunDialog(activity());
        dialog.show();
        View close = dialog.findViewById(R.id.closeBtn);
        assertTrue(close.isShown());
        close.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void progressDialogShowsItsTitleUntilDismissed() {
        ProgressDialg dialog = new ProgressDialg(activity(), "one");
        dialog.setTitle("two");
        dialog.show();
        TextView title = dialog.findViewById(R.id.title);
        assertEquals("two", title.getText().toString());
        dialog.setTitle("three");
        // A null title must be ignored, so the label keeps the last non-null text set after
        // show().
        dialog.setTitle((String) null);
        assertEquals("three", title.getText().toString());
        // Back must not dismiss this dialog, so it stays up until code closes it.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void selectImageDialogSitsAtTheBottomAndHandsOnItsChoices() {
        List<String> fired = new ArrayList<>();
        SelectImageDialog dialog = new SelectImageDialog(activity()).setCameraBtnListener(v -> fired.add("camera"))
                .setAlbumBtnListener(v -> fired.add("album")).setExitBtnListener(v -> fired.add("exit"));
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        assertEquals(Gravity.BOTTOM, lp.gravity);
        assertEquals(VLCApplication.getInstrance().WIDTH, lp.width);
        // The local-image row must be hidden, while the three rows clicked below are still found
        // by id and clicked.
        assertEquals(View.GONE, dialog.findViewById(R.id.local_img).getVisibility());
        for (int id : new int[]{R.id.taking_pictures, R.id.taking_img, R.id.exit_img}) {
            dialog.findViewById(id).performClick();
        }
        // Clicks are recorded in order, so this proves that each view id reaches its own listener,
        // not just that three listeners fired.
        assertEquals("[camera, album, exit]", fired.toString());
        // setToAlbum gets a callback in place of launching an activity. The dialog must call it at
        // once with a chooser that wraps an image pick intent and the album request code. That
        // call becomes the fourth recorded entry.
        dialog.setToAlbum((intent, code) -> {
            Intent pick = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            fired.add(intent.getAction() + " " + pick.getAction() + " " + pick.getType() + " " + code);
        });
        assertEquals(Intent.ACTION_CHOOSER + " " + Intent.ACTION_PICK + " image/* " + SelectImageDialog.REQUEST_CODE_ALBUM,
                fired.get(3));
    }
}
