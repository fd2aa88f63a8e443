/*
 * Shows the same two-row album/camera layout as a centered dialog and turns a tap into a code for
 * an AddPhotoListener, choosing the code set by the type given at construction. With type 0 the
 * album row sends 0 and the camera row sends 1; with type 1 they send 5 and 6; any other type
 * makes both rows do nothing. Only the three-argument constructor stores the context, listener and
 * type that onCreate and onClick read.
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

public class AddPhotoDialog extends AlertDialog implements View.OnClickListener {

    private Context mContext;
    private AddPhotoListener addPhotoListener;
    private RelativeLayout addPhotoFromAlbumContainer;
    private RelativeLayout addPhotoFromCameraContainer;

    public AddPhotoListener getAddPhotoListener() {
        return addPhotoListener;
    }

    public void setAddPhotoListener(AddPhotoListener addPhotoListener) {
        this.addPhotoListener = addPhotoListener;
    }

    /**
     * Selects which pair of codes onClick sends; only 0 and 1 are recognised.
     */
    private int type;

    public AddPhotoDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public AddPhotoDialog(Context context, int theme) {
        super(context, theme);
    }

    public AddPhotoDialog(Context context, AddPhotoListener addPhotoListener, int type) {
        super(context);
        mContext = context;
        this.addPhotoListener = addPhotoListener;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_addphoto);
        getWindow().setGravity(Gravity.CENTER);
        // Width in pixels from the dimension resource, with the fractional part dropped by the
        // cast.
        getWindow().getAttributes().width = (int) mContext.getResources().getDimension(R.dimen.add_photo_dialog_width);


        addPhotoFromAlbumContainer = (RelativeLayout) findViewById(R.id.layout_addPhoto_fromAlbum_container);
        addPhotoFromCameraContainer = (RelativeLayout) findViewById(R.id.layout_addPhoto_fromMobile_container);
        addPhotoFromAlbumContainer.setOnClickListener(this);
        addPhotoFromCameraContainer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_addPhoto_fromAlbum_container:
                // Example: a dialog built with type 1 and tapped on the album row calls
                // positionTo(5).
                if (type == 0) {
                    addPhotoListener.positionTo(0);
                } else if (type == 1) {
                    addPhotoListener.positionTo(5);
                }
                break;
            case R.id.layout_addPhoto_fromMobile_container:
                // Same split by type as the album row, one code higher: 1 for type 0, 6 for type
                // 1.
                if (type == 0) {
                    addPhotoListener.positionTo(1);
                } else if (type == 1) {
                    addPhotoListener.positionTo(6);
                }
                break;
        }
    }

    public interface AddPhotoListener {
        public void positionTo(int position);
    }
}
