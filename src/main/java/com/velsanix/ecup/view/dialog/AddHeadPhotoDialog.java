/*
 * Shows a centered dialog with two tappable rows, album and camera, and reports a tap to an
 * AddPhotoListener2 as a fixed code: 2 for the album row, 3 for the camera row. The layout, width
 * and click wiring are set in onCreate, so the rows exist only after the dialog is first shown.
 * The listener can come from the constructor or the setter, but onClick calls it directly, so it
 * has to be set before the user taps.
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

public class AddHeadPhotoDialog extends AlertDialog implements View.OnClickListener {

    private Context mContext;
    private AddPhotoListener2 addPhotoListener;
    private RelativeLayout addPhotoFromAlbumContainer;
    private RelativeLayout addPhotoFromCameraContainer;

    public AddPhotoListener2 getAddPhotoListener() {
        return addPhotoListener;
    }

    public void setAddPhotoListener(AddPhotoListener2 addPhotoListener) {
        this.addPhotoListener = addPhotoListener;
    }

    public AddHeadPhotoDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    public AddHeadPhotoDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    public AddHeadPhotoDialog(Context context, AddPhotoListener2 addPhotoListener) {
        super(context);
        mContext = context;
        this.addPhotoListener = addPhotoListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_addphoto);
        getWindow().setGravity(Gravity.CENTER);
        // getDimension returns pixels as a float and the cast drops the fraction, e.g. 280.7
        // becomes 280.
        getWindow().getAttributes().width = (int) mContext.getResources().getDimension(R.dimen.add_photo_dialog_width);


        addPhotoFromAlbumContainer = (RelativeLayout) findViewById(R.id.layout_addPhoto_fromAlbum_container);
        addPhotoFromCameraContainer = (RelativeLayout) findViewById(R.id.layout_addPhoto_fromMobile_container);
        addPhotoFromAlbumContainer.setOnClickListener(this);
        addPhotoFromCameraContainer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two row ids are handled; any other view id makes no call.
        switch (v.getId()) {
            case R.id.layout_addPhoto_fromAlbum_container:
                addPhotoListener.positionTo(2);
                break;
            case R.id.layout_addPhoto_fromMobile_container:
                addPhotoListener.positionTo(3);
                break;
        }
    }

    public interface AddPhotoListener2 {
        public void positionTo(int position);
    }
}
