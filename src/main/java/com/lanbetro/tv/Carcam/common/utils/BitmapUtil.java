package com.lanbetro.tv.Carcam.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.lanbetro.tv.Carcam.common.constants.Constant;

import org.videolan.libvlc.VLCApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Screenshots of views and the pictures of the trip report. */
public class BitmapUtil {

    /**
     * Draws the view into IMAGE_PDF_IMG_SD_PATH + name + ".png". A view not laid out yet is first
     * measured at most the screen width wide. False if it has no size or cannot be saved.
     */
    public static boolean CaptureImage(View v, String name) {
        if (v.getWidth() == 0 || v.getHeight() == 0) {
            int w = VLCApplication.getInstrance().WIDTH;
            v.measure(View.MeasureSpec.makeMeasureSpec(w > 0 ? w : v.getResources().getDisplayMetrics().widthPixels,
                    View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        }
        if (v.getWidth() == 0 || v.getHeight() == 0) {
            return false;
        }
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        FileUtils.makeDir(Constant.SDPath.IMAGE_PDF_IMG_SD_PATH);
        return saveBitmapToSDCard(b, Constant.SDPath.IMAGE_PDF_IMG_SD_PATH + name + ".png");
    }

    /**
     * One picture as wide as the map: the map with the time at its top left and the switch at its
     * top right, the bottom bar (scaled to the map's width) under it. Null parts are left out.
     */
    public static Bitmap mergeBitmap(Bitmap map, Bitmap bottom, Bitmap time, Bitmap sw) {
        if (map == null) {
            return bottom;
        }
        int w = map.getWidth();
        int bottomH = bottom == null ? 0 : bottom.getHeight() * w / bottom.getWidth();
        Bitmap out = Bitmap.createBitmap(w, map.getHeight() + bottomH, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(out);
        c.drawBitmap(map, 0, 0, null);
        if (time != null) {
            c.drawBitmap(time, 0, 0, null);
        }
        if (sw != null) {
            c.drawBitmap(sw, w - sw.getWidth(), 0, null);
        }
        if (bottom != null) {
            c.drawBitmap(bottom, null, new Rect(0, map.getHeight(), w, map.getHeight() + bottomH), null);
        }
        return out;
    }

    /** Writes the bitmap as PNG, making the folder; false on failure. */
    public static boolean saveBitmapToSDCard(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        File parent = new File(path).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }
}
