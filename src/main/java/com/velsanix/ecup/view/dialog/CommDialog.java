/*
 * Shows a dialog whose whole content is one text view holding the tip string given at
 * construction, such as a loading message.
 */
package com.velsanix.ecup.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import com.velsanix.ecup.R;

public class CommDialog extends AlertDialog {

    /**
     * Held until onCreate, because the text view only exists once the layout is inflated on the
     * first show; changing this field after that has no visible effect.
     */
    private String tipText;
    private TextView tipTv;

    public CommDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener, String tipText) {
        super(context, cancelable, cancelListener);
        this.tipText = tipText;
    }

    public CommDialog(Context context, int theme, String tipText) {
        super(context, theme);
        this.tipText = tipText;
    }

    public CommDialog(Context context, String tipText) {
        super(context);
        this.tipText = tipText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_comm_dialog_tip);
        tipTv = (TextView) findViewById(R.id.tip_tv);
        tipTv.setText(tipText);
    }

}
