/*
 * Reuses the album grid, but caps how many pictures can be ticked and returns the ticked file
 * paths as a string list.
 */
package com.mobilereal.image.photo;

import android.content.Intent;

import com.velsanix.ecup.BingoPhotoAlbumTakenActivity;
import com.velsanix.ecup.common.AppManager;

/**
 * 选择图片: 与相册相同的图片列表, 最多选extra "max"张, 以路径列表返回(data)
 */
public class ChoosePictureActivity extends BingoPhotoAlbumTakenActivity {

	@Override
	protected String getTopTitleText() {
		return "选择图片";
	}

	@Override
	protected int getMaxCount() {
		// Falls back to 9 when the caller passes no max extra.
		return getIntent().getIntExtra("max", 9);
	}

	@Override
	protected void returnCheckedPhotos() {
		Intent data = new Intent();
		data.putStringArrayListExtra("data", checkedPathList);
		setResult(RESULT_OK, data);
		AppManager.getAppManager().finishActivity(this);
	}
}
