/*
 * Shows a title-less dialog with a single line of text that neither the back key nor an outside
 * tap can close, so only code dismisses it. The text comes from the constructor or from setTitle,
 * and getView applies whichever value was stored last.
 */
package com.lanbetro.tv.Carcam.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.custom.tls.Carcam.R;

public class ProgressDialg extends Dialog {
    private View view;
    private TextView titleTv;

    private Context context;

    private String title;

    /**
     * Overloads Dialog.setTitle for String arguments and writes to the layout's text rather than
     * the window title. Before onCreate it only stores the value; a null title is stored but
     * leaves the shown text unchanged.
     */
    public void setTitle(String title) {
        this.title = title;
        if(titleTv!=null)
        {
            if(title!=null)
            titleTv.setText(title);
        }
    }

    public ProgressDialg(Context context, String title) {
        super(context, R.style.TranDialog);
        this.context = context;
        this.title = title;
    }

    private View getView()
    {
        view = View.inflate(context, R.layout.dialog_progress, null);

        setCanceledOnTouchOutside(false);// 禁止点击空白区域
        setCancelable(false);// 禁止返回

        titleTv = (TextView) view.findViewById(R.id.title);
        titleTv.setText(title);

        return view;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getView());
    }
}
