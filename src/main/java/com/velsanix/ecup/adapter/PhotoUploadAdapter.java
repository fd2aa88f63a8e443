/*
 * Feeds a photo upload grid with one cell per local image plus a trailing placeholder cell. Each
 * photo cell shows the image's thumbnail through ImageLoader, using the display options from
 * ConfigUtil, with the branch chosen by the type given at construction. The extra cell gets a
 * square drawable as its background.
 */
package com.velsanix.ecup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.velsanix.ecup.R;
import com.velsanix.ecup.common.ConfigUtil;
import com.velsanix.ecup.common.LocalImageHelper;

import java.util.List;

public class PhotoUploadAdapter extends BaseAdapter {
    private LayoutInflater inflator;
    /**
     * Local images, shown in order; the cell after the last one is the placeholder.
     */
    private List<LocalImageHelper.LocalFile> photoList;
    private Context mContext;
    private int type;

    public PhotoUploadAdapter(Context mContext,
                              List<LocalImageHelper.LocalFile> photoList, int type) {
        this.mContext = mContext;
        this.photoList = photoList;
        this.type = type;
        inflator = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // One extra cell after the photos for the placeholder square
        return photoList.size() + 1;
    }

    /**
     * Valid only for positions below photoList.size(); the placeholder position has no list entry.
     */
    @Override
    public Object getItem(int position) {
        return photoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call inflates a new cell and does not use convertView, so each cell gets its own
        // fresh holder.
        ViewHolder viewHolder = new ViewHolder();
        convertView = inflator.inflate(R.layout.photo_upload_gridview_item,
                null);
        viewHolder.photoView = (ImageView) convertView
                .findViewById(R.id.photo_view);
        convertView.setTag(viewHolder);

        // Positions inside the list show a thumbnail; type
        // values other than 0 and 1 leave the cell empty.
        if ((position) < photoList.size()) {
            if (type == 0) {
                ImageLoader
                        .getInstance()
                        .displayImage(photoList.get(position).getThumbnailUri(),
                                new ImageViewAware(viewHolder.photoView),
                                ConfigUtil.getUserMainImgOptions(), null, null);
            } else if (type == 1) {
                ImageLoader
                        .getInstance()
                        .displayImage(photoList.get(position).getThumbnailUri(),
                                new ImageViewAware(viewHolder.photoView),
                                ConfigUtil.getUserMainImgOptions(), null, null);
            }

        } else {
            // Example: with three photos getCount is 4, positions 0 to 2 load thumbnails, and
            // position 3 lands here.
            viewHolder.photoView.setBackgroundResource(R.drawable.square);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView photoView;
    }

}
