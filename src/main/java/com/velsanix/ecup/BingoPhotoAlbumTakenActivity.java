/*
 * Lists the device's images newest first in a grid, lets the user tick several, then returns them.
 * loadPhotos fills photoPathList once in onCreate. onItemClick toggles paths in checkedPathList,
 * which both the adapter's checkboxes and the title button's count read. getTopTitleText,
 * getMaxCount and returnCheckedPhotos are the steps ChoosePictureActivity overrides to cap the
 * count and return plain paths.
 */
package com.velsanix.ecup;

import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velsanix.ecup.common.AppManager;
import com.velsanix.ecup.common.ConfigUtil;
import com.velsanix.ecup.common.LocalImageHelper;
import com.velsanix.ecup.util.TipsUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 相册: 列出手机里的图片(MediaStore), 可多选, 以LocalImageHelper.LocalFile列表返回(checked_items)。
 * extra "type": 0 公开照片, 1 私密照片。
 */
public class BingoPhotoAlbumTakenActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private GridView photoGridView;
	private TextView emptyTv;
	private PhotoAdapter photoAdapter;
	/**
	 * Filled only by loadPhotos and not changed afterwards, so grid positions stay valid.
	 */
	private ArrayList<String> photoPathList = new ArrayList<String>();
	/**
	 * Holds paths in the order they were ticked, with no duplicates, because onItemClick adds a
	 * path only when it is absent.
	 */
	protected ArrayList<String> checkedPathList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bingo_photo_album_taken);
		initTopViews();
		setTopViews();
		findViews();
		loadPhotos();
	}

	/**
	 * 照片的旋转角度(EXIF), 读不到时(网络地址等)为0
	 */
	public static int getBitmapDegree(String path) {
		try {
			// Any orientation other than the three rotations maps to 0, including mirrored values
			// and a missing tag.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (Exception e) {
			// new ExifInterface throws for paths it cannot read, so such files count as unrotated.
			return 0;
		}
	}

	/**
	 * Called from setTopViews during onCreate. An override may read the intent, but not the grid
	 * views, which are found later.
	 */
	protected String getTopTitleText() {
		return getIntent().getIntExtra("type", 0) == 1 ? "私密照片" : "公开照片";
	}

	/**
	 * 最多可选张数, 0为不限
	 */
	protected int getMaxCount() {
		return 0;
	}

	protected void returnCheckedPhotos() {
		ArrayList<LocalImageHelper.LocalFile> checkedItems = new ArrayList<LocalImageHelper.LocalFile>();
		for (String path : checkedPathList) {
			LocalImageHelper.LocalFile localFile = new LocalImageHelper.LocalFile();
			// The same file uri serves as both the original and the thumbnail.
			String uri = Uri.fromFile(new File(path)).toString();
			localFile.setOriginalUri(uri);
			localFile.setThumbnailUri(uri);
			localFile.setOrientation(getBitmapDegree(path));
			checkedItems.add(localFile);
		}
		// The items go into the shared LocalImageHelper list as well as into the result intent.
		LocalImageHelper.getInstance().getCheckedItems().addAll(checkedItems);
		Intent data = new Intent();
		data.putParcelableArrayListExtra("checked_items", checkedItems);
		setResult(RESULT_OK, data);
		AppManager.getAppManager().finishActivity(this);
	}

	private void setTopViews() {
		hideLeftBtn(false);
		hideRightBtn(false);
		setTopTitle(getTopTitleText());
		setTopLeftBtnImage(R.drawable.left_back);
		showView(top_left_btn);
		showView(top_left_btn_image);
		showView(top_right_btn);
		showView(top_right_btn_text);
		top_right_btn_text.setText("完成");
		top_left_btn.setOnClickListener(clickListener);
		top_right_btn.setOnClickListener(clickListener);
	}

	private void findViews() {
		photoGridView = (GridView) findViewById(R.id.album_photo_gridview);
		emptyTv = (TextView) findViewById(R.id.album_empty_tv);
		photoAdapter = new PhotoAdapter();
		photoGridView.setAdapter(photoAdapter);
		photoGridView.setOnItemClickListener(this);
	}

	private void loadPhotos() {
		// Reads only the DATA column (the file path), newest additions first. A null cursor leaves
		// the list empty and shows the empty text.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA}, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				photoPathList.add(cursor.getString(0));
			}
			cursor.close();
		}
		emptyTv.setVisibility(photoPathList.isEmpty() ? View.VISIBLE : View.GONE);
		photoAdapter.notifyDataSetChanged();
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_left_btn:
				AppManager.getAppManager().finishActivity(BingoPhotoAlbumTakenActivity.this);
				break;
			case R.id.top_right_btn:
				if (checkedPathList.isEmpty()) {
					TipsUtil.toast(BingoPhotoAlbumTakenActivity.this, "请选择图片");
				} else {
					returnCheckedPhotos();
				}
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = photoPathList.get(position);
		// Unticking is checked before the limit, so a full selection can still be reduced.
		if (checkedPathList.contains(path)) {
			checkedPathList.remove(path);
		} else if (getMaxCount() > 0 && checkedPathList.size() >= getMaxCount()) {
			TipsUtil.toast(this, "最多只能选择" + getMaxCount() + "张图片");
			return;
		} else {
			checkedPathList.add(path);
		}
		// Three ticks give 完成(3), and an empty selection goes back to plain 完成.
		top_right_btn_text.setText(checkedPathList.isEmpty() ? "完成" : "完成(" + checkedPathList.size() + ")");
		photoAdapter.notifyDataSetChanged();
	}

	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photoPathList.size();
		}

		@Override
		public Object getItem(int position) {
			return photoPathList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when no recycled row is given. Every bind below resets the image and
			// the checkbox, so a reused row shows its current path.
			if (convertView == null) {
				convertView = LayoutInflater.from(BingoPhotoAlbumTakenActivity.this)
						.inflate(R.layout.item_layout_album_photo, parent, false);
			}
			String path = photoPathList.get(position);
			ImageLoader.getInstance().displayImage(Uri.fromFile(new File(path)).toString(),
					(ImageView) convertView.findViewById(R.id.album_photo_iv),
					ConfigUtil.getLocalPhotoOptions());
			((CheckBox) convertView.findViewById(R.id.album_photo_check_cb))
					.setChecked(checkedPathList.contains(path));
			return convertView;
		}
	}
}
