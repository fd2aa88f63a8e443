/*
 * Shows a dialog whose entire content is the layout resource id it holds, inflated in onCreate on
 * the first show; callers then reach into that layout with findViewById.
 */
package com.velsanix.ecup.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * 进度提示框
 */
public class TipsDialog extends AlertDialog {

    /**
     * Must name a valid layout before the first show; the one-argument constructor leaves it at 0,
     * so setLayoutViewId has to be called first.
     */
    private int layoutViewId;

    public int getLayoutViewId() {
        return layoutViewId;
    }

    public void setLayoutViewId(int layoutViewId) {
        this.layoutViewId = layoutViewId;
    }

    public TipsDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener, int layoutViewId) {
        super(context, cancelable, cancelListener);
        this.layoutViewId = layoutViewId;
    }

    public TipsDialog(Context context, int theme, int layoutViewId) {
        super(context, theme);
        this.layoutViewId = layoutViewId;
    }

    public TipsDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutViewId);
    }

}
