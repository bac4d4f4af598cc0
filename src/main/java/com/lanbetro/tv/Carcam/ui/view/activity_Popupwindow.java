/*
 * Builds a full-width popup holding three rows, which callers reach through the public fields to
 * attach their own click handling.
 */
package com.lanbetro.tv.Carcam.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.custom.tls.Carcam.R;

/** The trip filter popup: rows All, Business and Personal; a touch outside closes it. */
public class activity_Popupwindow extends PopupWindow {
    public final View layoutSeclect1, layoutSeclect2, layoutSeclect3;

    public activity_Popupwindow(Context context) {
        // The final true makes the popup focusable, so it takes touch and key focus while shown.
        super(LayoutInflater.from(context).inflate(R.layout.popup_filter, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View content = getContentView();
        layoutSeclect1 = content.findViewById(R.id.layoutSeclect1);
        layoutSeclect2 = content.findViewById(R.id.layoutSeclect2);
        layoutSeclect3 = content.findViewById(R.id.layoutSeclect3);
        setOutsideTouchable(true);
        // A background drawable, even a fully transparent one, is what lets the outside-touch
        // setting dismiss the popup on older platform versions.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }
}
