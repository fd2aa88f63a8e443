/*
 * Shows a centered dialog holding the user-detail operation layout, with no click handling of its
 * own. Its width comes from a dp value converted with the context kept at construction.
 */
package com.velsanix.ecup.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;

import com.velsanix.ecup.R;
import com.velsanix.ecup.util.DensityUtil;

public class UserDetailOperateDialog extends AlertDialog {

    /**
     * Kept only for the dp-to-pixel conversion in onCreate; every constructor sets it.
     */
    private Context mContext;

    public UserDetailOperateDialog(Context context,
                                   boolean cancelable,
                                   DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    public UserDetailOperateDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    public UserDetailOperateDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_item_user_detail_operate_dialog);
        getWindow().setGravity(Gravity.CENTER);

        // Width is fixed at 300 dp converted to pixels for the current density.
        getWindow().getAttributes().width = DensityUtil.dip2px(mContext, 300.0F);
    }

}
