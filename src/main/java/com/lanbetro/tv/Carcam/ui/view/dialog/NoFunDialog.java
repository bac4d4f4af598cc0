/*
 * Shows a fixed notice from the dialog_fun_not_open layout in a title-less dialog with the
 * TranDialog style. Its only control, closeBtn, dismisses the dialog through CloseListener.
 */
package com.lanbetro.tv.Carcam.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.custom.tls.Carcam.R;

public class NoFunDialog extends Dialog
{
    private View view;

    private Context context;

    private RelativeLayout closeBtn;

    public NoFunDialog(Context context)
    {
        super(context, R.style.TranDialog);
        this.context = context;
    }

    private View getView()
    {
        // Called from onCreate after requestWindowFeature, so closeBtn stays null until the dialog
        // is first shown.
        view = View.inflate(context, R.layout.dialog_fun_not_open, null);
        closeBtn = (RelativeLayout) view.findViewById(R.id.closeBtn);

        closeBtn.setOnClickListener(new CloseListener());

        return view;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getView());
    }



 //dismiss
    class CloseListener implements android.view.View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            dismiss();
        }
    }
}
