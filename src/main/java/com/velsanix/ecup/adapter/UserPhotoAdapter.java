/*
 * Shows a user's photo grid in which each cell either loads a photo thumbnail or shows a default
 * silhouette. The choice depends on the profile's sex field and the secretAuthority flag passed at
 * construction: with the flag set, "m" and "f" both load the thumbnail through ImageLoader;
 * without it, a male or female default drawable is set as the background. Each cell also carries
 * its index and the whole photo list as keyed tags for whatever handles the cell later.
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
import com.velsanix.ecup.bean.UserInfoVo;
import com.velsanix.ecup.bean.UserSpaceVo;
import com.velsanix.ecup.common.ConfigUtil;

import java.util.List;

public class UserPhotoAdapter extends BaseAdapter {
    private Context mContext;
    private List<UserSpaceVo.DataVo.PhotoItem> photoUriList;
    private UserInfoVo userinfoVo;
    private boolean secretAuthority;
    private LayoutInflater inflator;

    public UserPhotoAdapter(Context context, List<UserSpaceVo.DataVo.PhotoItem> data, UserInfoVo userinfoVo, boolean secretAuthority) {
        this.mContext = context;
        this.photoUriList = data;
        this.userinfoVo = userinfoVo;
        this.secretAuthority = secretAuthority;
        inflator = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return photoUriList.size();
    }

    @Override
    public Object getItem(int i) {
        return photoUriList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflator.inflate(R.layout.item_layout_user_photo_view, parent, false);

            viewHolder.photoView = (ImageView) convertView.findViewById(R.id.item_user_photo_view);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Keyed tags are used because the untagged slot already holds the ViewHolder; they are set
        // on every bind since a recycled cell may have shown a different position.
        convertView.setTag(R.id.tag_photo_index, position);
        convertView.setTag(R.id.tag_photo_list, photoUriList);

        // Sex values other than "m" or "f", including null, match no branch and leave the cell as
        // it was. userinfoVo.getData().getInfo() must be non-null for any branch to be tested.
        if ("m".equals(userinfoVo.getData().getInfo().getSex())&&secretAuthority){
            // Wrapping the view in ImageViewAware and passing null listeners loads the thumbnail
            // with the shared main image options and no progress callbacks.
            ImageLoader.getInstance().displayImage(
                    photoUriList.get(position).getUrl_thumb(),
                    new ImageViewAware(viewHolder.photoView),
                    ConfigUtil.getUserMainImgOptions(),
                    null, null);
        }else if ("f".equals(userinfoVo.getData().getInfo().getSex())&&secretAuthority){
            ImageLoader.getInstance().displayImage(
                    photoUriList.get(position).getUrl_thumb(),
                    new ImageViewAware(viewHolder.photoView),
                    ConfigUtil.getUserMainImgOptions(),
                    null, null);
        }else if ("m".equals(userinfoVo.getData().getInfo().getSex())&&!secretAuthority){
            viewHolder.photoView.setBackgroundResource(R.drawable.default_male_icon);
        }else if ("f".equals(userinfoVo.getData().getInfo().getSex())&&!secretAuthority){
            viewHolder.photoView.setBackgroundResource(R.drawable.default_female_icon);
        }

        return convertView;
    }

    class ViewHolder {
        ImageView photoView;
    }
}
