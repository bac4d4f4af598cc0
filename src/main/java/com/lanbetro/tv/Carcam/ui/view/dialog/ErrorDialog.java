/*
 * Shows a message dialog with a transparent style. Both buttons start out only closing it.
 * setBtn1Listener and setBtn2Listener replace that with a wrapper that closes first and then calls
 * the caller's listener.
 */
package com.lanbetro.tv.Carcam.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.custom.tls.Carcam.R;

/**
 * A message with two buttons (type 1) or with button 2 alone (any other type). Each button
 * closes the dialog, then runs the listener the caller set, if any.
 */
public class ErrorDialog extends Dialog {
    private final Button btn1, btn2;

    public ErrorDialog(Context context, String message, int type) {
        super(context, R.style.TranDialog);
        setContentView(R.layout.dialog_error);
        ((TextView) findViewById(R.id.error_message)).setText(message);
        btn1 = (Button) findViewById(R.id.btn_1);
        btn2 = (Button) findViewById(R.id.btn_2);
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        btn1.setOnClickListener(close);
        btn2.setOnClickListener(close);
        // Only button 1 is hidden for other types: type 0 or 2 hides it, while button 2 stays
        // visible in every case.
        btn1.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Handing out the buttons lets callers change their text, but a listener set on them directly
     * replaces the one that dismisses.
     */
    public Button getBtn_1() {
        return btn1;
    }

    public Button getBtn_2() {
        return btn2;
    }

    public void setBtn1Listener(View.OnClickListener l) {
        btn1.setOnClickListener(closing(l));
    }

    public void setBtn2Listener(View.OnClickListener l) {
        btn2.setOnClickListener(closing(l));
    }

    private View.OnClickListener closing(final View.OnClickListener l) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means a listener that opens another dialog or finishes the
                // activity runs after this dialog is gone.
                dismiss();
                l.onClick(v);
            }
        };
    }
}
