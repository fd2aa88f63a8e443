/*
 * Offers three actions on one photo in a centered dialog: view it large, delete it, or cancel. The
 * photo's position, given at construction, is passed back to a DelPhotoListener. Each action first
 * dismisses the dialog; then view and delete call the matching listener method with that same
 * position, and the call is skipped when no listener is set. The rows are wired in onCreate, and
 * only the four-argument constructor stores the context that onCreate uses for the width.
 */
package com.velsanix.ecup.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.velsanix.ecup.R;

/**
 * 图片缩略图预览和删除提示框
 */
public class DelPhotoDialog extends AlertDialog implements View.OnClickListener {

    private Context mContext;
    private RelativeLayout zoomOutPhotoContainer;
    private RelativeLayout delPhotoContainer;
    private RelativeLayout cancelPhotoContainer;
    private DelPhotoListener mDelPhotoListener;
    private int type;
    /**
     * Index of the photo this dialog acts on, passed back unchanged to whichever listener method
     * fires; e.g. built with 3, tapping delete calls delPositionTo(3).
     */
    private int position;

    public DelPhotoListener getDelPhotoListener() {
        return mDelPhotoListener;
    }

    public void setDelPhotoListener(DelPhotoListener mDelPhotoListener) {
        this.mDelPhotoListener = mDelPhotoListener;
    }

    public DelPhotoDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public DelPhotoDialog(Context context, int theme) {
        super(context, theme);
    }

    public DelPhotoDialog(Context context, DelPhotoListener mDelPhotoListener, int type, int position) {
        super(context);
        this.mContext = context;
        this.mDelPhotoListener = mDelPhotoListener;
        this.type = type;
        this.position = position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_delphoto);
        getWindow().setGravity(Gravity.CENTER);
        // Width in pixels from the same dimension resource the add-photo dialogs use.
        getWindow().getAttributes().width = (int) mContext.getResources().getDimension(R.dimen.add_photo_dialog_width);

        zoomOutPhotoContainer = (RelativeLayout) findViewById(R.id.layout_delPhoto_tip_container);
        delPhotoContainer = (RelativeLayout) findViewById(R.id.layout_delPhoto_fromAlbum_container);
        cancelPhotoContainer = (RelativeLayout) findViewById(R.id.layout_calPhoto_fromMobile_container);
        zoomOutPhotoContainer.setOnClickListener(this);
        delPhotoContainer.setOnClickListener(this);
        cancelPhotoContainer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_delPhoto_tip_container:        // 查看大图
                // A tap acts only while the dialog is showing, and the dialog is dismissed before
                // the callback, so a listener that opens another screen or dialog does so with
                // this one already closed.
                if (isShowing()) {
                    dismiss();
                    if (mDelPhotoListener != null) {
                        mDelPhotoListener.zoomOutPositionTo(position);
                    }
                }
                break;
            case R.id.layout_delPhoto_fromAlbum_container:  // 删除图片
                if (isShowing()) {
                    dismiss();
                    if (mDelPhotoListener != null) {
                        mDelPhotoListener.delPositionTo(position);
                    }
                }


                break;
            case R.id.layout_calPhoto_fromMobile_container: // 取消
                if (isShowing()) {
                    dismiss();
                }
                break;

            default:
                break;
        }
    }

    public interface DelPhotoListener {
        public void zoomOutPositionTo(int position);
        public void delPositionTo(int position);
    }
}
