/*
 * Drives the notes tab of MainActivity to export trips into a PDF report, then reads the file back
 * with iText. It checks the report's metadata, page count, text and picture count. Trips are first
 * saved through GpsUtils and NotesDataHelper, then notes() opens the tab and filter() may narrow
 * the list. Rows are then marked, and export either captures maps row by row or runs the all-trips
 * dialog. The report lands in the PDF folder under a name carrying today's date. Two tests call
 * PdfUtils directly to check page layout and its sample documents.
 */
package com.lanbetro.tv.Carcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.tls.Carcam.R;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.itextpdf.text.pdf.parser.SimpleTextExtractionStrategy;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.BitmapUtil;
import com.lanbetro.tv.Carcam.common.utils.PdfUtils;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.presenter.model.NewNotesNodatabase;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.NotesDataHelper;
import com.lanbetro.tv.Carcam.ui.MainActivity;
import com.lanbetro.tv.Carcam.ui.trace.utils.GpsUtils;
import com.lanbetro.tv.Carcam.ui.view.dialog.ExportDialog;
import com.lanbetro.tv.Carcam.ui.view.dialog.ProgressDialg;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Trips exported to the PDF report from the travel notes, and PdfUtils' sample documents. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfExportTest extends AppCase {
    /**
     * Built once from the current clock in English, because the report heading carries the month
     * the run happens in, not the month of the trips' day stamps.
     */
    private static final String MONTH = new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(new Date());

    /** Each page of a PDF: its text, then "#" and the number of pictures drawn on it. */
    private static List<String> read(String path) throws Exception {
        PdfReader r = new PdfReader(path);
        List<String> pages = new ArrayList<>();
        for (int p = 1; p <= r.getNumberOfPages(); p++) {
            // A one-element array lets the anonymous strategy below count images, since a plain
            // local int cannot be changed from inside it.
            int[] n = {0};
            // The text strategy collects the page text, and the overridden renderImage is called
            // once per image drawn. A page with the text "Report" and four images therefore reads
            // "Report#4".
            pages.add(PdfTextExtractor.getTextFromPage(r, p, new SimpleTextExtractionStrategy() {
                @Override
                public void renderImage(ImageRenderInfo info) {
                    n[0]++;
                }
            }) + "#" + n[0]);
        }
        r.close();
        return pages;
    }

    /** The trips Dec 1.. as the app makes them from GPS segments, the first `business` marked so. */
    private void trips(int count, int business) {
        PreferencesUtil pre = new PreferencesUtil(app);
        for (int i = 1; i <= count; i++) {
            // The stamp is year, month, two-digit day and hour 08. Appending minute and second
            // gives fixes at 08:00:00, 08:10:00 and 08:30:00, with "!" between fixes.
            String d = String.format("202612%02d08", i);
            // Each fix is time, latitude and longitude. The app's segment processing must turn the
            // three fixes into one saved trip.
            GpsUtils.newProcessYIduanLuCheng(pre, new StringBuilder(d + "0000,31.20,121.40!" + d + "1000,31.22,121.45!"
                    + d + "3000,31.25,121.47"), new NotesDataHelper(app));
            // The report type is stored in preferences under the trip's first fix time plus
            // "pdfType", with 1 for business and 0 for personal. So trips(3, 1) gives one business
            // trip and two personal ones, which the filters below count.
            pre.setInt(d + "0000pdfType", i <= business ? 1 : 0);
        }
    }

    private static ListView list(View notes) {
        return notes.findViewById(R.id.lv_notes);
    }

    /**
     * Kept so a test can drive the activity's lifecycle or reach the activity after notes()
     * returns.
     */
    private ActivityController<MainActivity> shown;

    /** The notes tab with the trips listed, the phone online and not linked (no camera: AppCase). */
    private View notes() throws Exception {
        // Online with a null ssid, which ServiceLinkTest treats as the phone network rather than
        // Wi-Fi.
        host.network(true, null);
        shown = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = shown.get();
        a.showTab(2);
        View root = a.notes().getView();
        // The first two child rows of the list are not trips, so more than two children means at
        // least one trip is drawn. Later code takes child 2 as the first trip.
        await("trips listed", () -> list(root) != null && list(root).getChildCount() > 2);
        return root;
    }

    /** Picks a filter in the popup (2 Business, 3 Personal) and waits until the list holds that many trips. */
    private void filter(View root, int row, int trips) throws Exception {
        root.findViewById(R.id.leftTv).performClick();
        // The filter menu is a popup window, so it is reached through the application's shadow
        // rather than through the view tree.
        shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(row == 2 ? R.id.layoutSeclect2 : R.id.layoutSeclect3).performClick();
        // The list's adapter is wrapped for header views, so the trip count is read from the
        // wrapped adapter.
        await("filtered", () -> ((HeaderViewListAdapter) list(root).getAdapter()).getWrappedAdapter().getCount() == trips);
    }

    /** The report's pages as read() gives them, once its title and author are checked. */
    private List<String> report() throws Exception {
        // The file name ends with today's date in year-month-day form, so the report must be read
        // on the same day it was written.
        String path = Constant.SDPath.IMAGE_PDF_SD_PATH + "NC R-Series Travel Report "
                + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + ".pdf";
        PdfReader r = new PdfReader(path);
        assertEquals("Travel Report", r.getInfo().get("Title"));
        assertEquals("NORTHWIND CAMS", r.getInfo().get("Author"));
        r.close();
        return read(path);
    }

    /** Marks every trip and exports them: the dialog that captures them. */
    private Dialog exportAll(View root) {
        // The right button enters selection mode, export-all marks every row, and export starts
        // the capture. The pump lets the capture dialog appear before it is fetched as the latest
        // dialog.
        root.findViewById(R.id.rightTvBtn).performClick();
        root.findViewById(R.id.tv_export_all).performClick();
        root.findViewById(R.id.tv_export).performClick();
        host.pump(100);
        return ShadowDialog.getLatestDialog();
    }

    private void assertDoneToasts() {
        assertTrue(ShadowToast.showedToast(app.getString(R.string.findpwd_tv_4)));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.save_to) + Constant.SDPath.IMAGE_PDF_SD_PATH));
    }

    @Test
    public void exportSomeWritesTheTappedTrips() throws Exception {
        trips(3, 1);
        View root = notes();
        filter(root, 2, 1);
        root.findViewById(R.id.rightTvBtn).performClick();
        // Lets the rows redraw with their selection marks before row 2 is read.
        host.pump(100);
        View row = list(root).getChildAt(2);
        assertTrue(row.findViewById(R.id.isSelImg).isShown());
        // Tapping the map starts a capture saved as a PNG named after the trip's first fix time.
        // The test waits for that file before exporting.
        row.findViewById(R.id.map_en).performClick();
        await("map captured", () -> new File(Constant.SDPath.IMAGE_PDF_IMG_SD_PATH + "20261201080000.png").exists());
        root.findViewById(R.id.tv_export).performClick();
        await("progress shown", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialg);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.build_pdf), ((TextView) progress.findViewById(R.id.title)).getText().toString());
        await("report written", () -> !progress.isShowing());
        assertDoneToasts();
        List<String> pages = report();
        assertEquals(1, pages.size());
        // After the business filter only one trip is left. The text must run from the title
        // through the month to the BUSINESS label. The page must hold four images: one for the
        // trip plus three that appear on every first page.
        assertTrue(pages.get(0), pages.get(0).matches("(?s)Travel Report.*" + MONTH + ".*BUSINESS#4"));
    }

    /** Leaving the screen while the report is written neither crashes nor toasts; the report is still written. */
    @Test
    public void leavingDuringExportKeepsTheReport() throws Exception {
        trips(1, 0);
        View root = notes();
        root.findViewById(R.id.rightTvBtn).performClick();
        list(root).performItemClick(list(root).getChildAt(2), 2, 0);
        root.findViewById(R.id.tv_export).performClick();
        // The activity is torn down while the report is being written. The background work must
        // still finish the file, but the done toast must not appear.
        shown.pause().stop().destroy();
        host.run(3000);
        assertTrue(report().get(0).endsWith("#4"));
        assertFalse(ShadowToast.showedToast(app.getString(R.string.findpwd_tv_4)));
    }

    /** Back ends the capture loop, so no report is written; a dialog given no trips closes by itself. */
    @Test
    public void backCancelsExportAll() throws Exception {
        trips(1, 0);
        View root = notes();
        // Back on the capture dialog ends its loop before any report exists, so the PDF folder is
        // still empty after six seconds of run time.
        exportAll(root).onBackPressed();
        host.run(6000);
        assertEquals(0, new File(Constant.SDPath.IMAGE_PDF_SD_PATH).list().length);
        // An export dialog built with no trips must dismiss itself within five seconds.
        ExportDialog empty = new ExportDialog(shown.get());
        empty.show();
        assertTrue("empty dialog closes", host.until(() -> !empty.isShowing(), 5000));
    }

    @Test
    public void exportAllCapturesEachTripInTheDialog() throws Exception {
        trips(3, 1);
        // Dec 2, captured last, has no time: its capture shows no distance or speed.
        new NotesDataHelper(app).saveTimeConsume("20261202080000", "0");
        View root = notes();
        filter(root, 3, 2);
        Dialog dialog = exportAll(root);
        assertTrue(dialog instanceof ExportDialog);
        assertEquals(app.getString(R.string.build_pdf), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertTrue("dialog done", host.until(() -> !dialog.isShowing(), 60000));
        // The dialog keeps the views of its last capture. An empty kilometers field therefore
        // shows the zero-time trip was drawn last.
        assertEquals("", ((TextView) dialog.findViewById(R.id.tv_kilometers)).getText().toString());
        // The per-trip capture images go away together with their folder once the report is
        // written.
        assertFalse(new File(Constant.SDPath.IMAGE_PDF_IMG_SD_PATH).exists());
        assertDoneToasts();
        List<String> pages = report();
        assertTrue(pages.get(0), pages.get(0).matches("(?s)Travel Report.*" + MONTH + ".*PERSONAL#5"));
    }

    @Test
    @Config(qualifiers = "zh-rCN-w360dp-h640dp")
    public void exportAllInChineseUsesTheAmapRow() throws Exception {
        trips(1, 0);
        View root = notes();
        Dialog dialog = exportAll(root);
        assertTrue("dialog done", host.until(() -> !dialog.isShowing(), 60000));
        assertTrue(report().get(0).endsWith("#4"));
    }

    @Test
    public void exportIsRefusedWithoutSelectionNetworkOrWhileLinked() throws Exception {
        trips(1, 0);
        View root = notes();
        root.findViewById(R.id.rightTvBtn).performClick();
        View export = root.findViewById(R.id.tv_export);
        export.performClick();
        await("nothing selected", () -> ShadowToast.showedToast(app.getString(R.string.please_sel)));
        root.findViewById(R.id.tv_export_all).performClick();
        // bConnected is a static flag. While it is true, export is refused with the no-internet
        // toast even though the network is up. It is reset before the next case.
        Constant.CarRecordContant.bConnected = true;
        export.performClick();
        assertEquals(app.getString(R.string.you_not_have_internet), ShadowToast.getTextOfLatestToast());
        Constant.CarRecordContant.bConnected = false;
        host.network(false, null);
        // Cleared so the latest-toast check below sees only the toast from the offline click.
        ShadowToast.reset();
        export.performClick();
        assertEquals(app.getString(R.string.you_not_have_internet), ShadowToast.getTextOfLatestToast());
        host.pump(100);
        // None of the refused exports may open a dialog or write a file.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, new File(Constant.SDPath.IMAGE_PDF_SD_PATH).list().length);
    }

    /** Twelve trips a page, three a row; the logos on each page; no label for the "All" filter. */
    @Test
    public void reportPagesHoldTwelveTrips() throws Exception {
        trips(13, 0);
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF3366CC);
        List<NewNotesNodatabase> all = new NotesDataHelper(app).getData();
        // savePdf returns false while the trips' images are absent, before any picture has been
        // saved.
        assertFalse("no pictures yet", PdfUtils.savePdf(app, all, -1));
        for (NewNotesNodatabase trip : all) {
            BitmapUtil.saveBitmapToSDCard(picture, Constant.SDPath.IMAGE_PDF_IMG_SD_PATH + trip.getDateRaw() + ".png");
        }
        // The summary picture is read from the same folder under a fixed name.
        BitmapUtil.saveBitmapToSDCard(picture, Constant.SDPath.IMAGE_PDF_IMG_SD_PATH + "totalSum.png");
        // The last argument of -1 is the "All" filter, which prints no type label.
        assertTrue(PdfUtils.savePdf(app, all, -1));
        List<String> pages = report();
        assertEquals(2, pages.size());
        // Thirteen trips split into 12 and 1. Page one holds 12 trip images plus three more,
        // giving 15. Page two holds 1 plus two, giving 3.
        assertTrue(pages.get(0).endsWith("#15") && pages.get(1).endsWith("#3"));
        assertFalse(pages.get(0).contains("BUSINESS") || pages.get(0).contains("PERSONAL"));
    }

    @Test
    public void sampleDocumentsAreWritten() throws Exception {
        String root = Constant.SDPath.PATH_SYSTEM_ROOT;
        // Before createPdf runs there is no base document to stamp, so this first call must
        // produce no output.
        PdfUtils.addShuiyin();
        assertFalse("nothing to stamp yet", new File(root + "createSamplePDF2.pdf").exists());
        PdfUtils.createPdf();
        PdfUtils.addShuiyin();
        PdfUtils.addHeader();
        PdfUtils.addChunk();
        PdfUtils.addAnchor();
        // Each expected string is read()'s page list printed by toString: each page's text, then
        // "#" and its image count, with pages joined by ", ".
        assertEquals("[Travel Report#0]", read(root + "createSamplePDF.pdf").toString());
        assertEquals("[Travel Report\nNORTHWIND CAMS#0]", read(root + "createSamplePDF2.pdf").toString());
        assertEquals("[1 page\nH-Left 1 page H-Right\nNC 1 page NORTHWIND CAMS#0, 2 page\nH-Left 2 page H-Right\nNC 2 page"
                + " NORTHWIND CAMS#0]", read(root + "setHeaderFooter.pdf").toString());
        List<String> chunk = read(root + "addChunk.pdf");
        // addChunk writes many pages, and only the first three and the last are spot-checked, by
        // pattern or prefix.
        assertTrue(chunk.get(0).matches("(?s)China.*chinese.*Japan.*japanese.*") && chunk.get(1).startsWith("Phrase page")
                && chunk.get(2).startsWith("Paragraph page") && chunk.get(chunk.size() - 1).contains("country10: 1000 movies"));
        // The anchor document has four pages. The third has no text and one image.
        assertEquals("[china: 10000 sites#0, Go to first page.#0, #1, 1. Title\n1.1 Section A\n1. Sub Section A#0]",
                read(root + "addAnchor.pdf").toString());
    }
}
