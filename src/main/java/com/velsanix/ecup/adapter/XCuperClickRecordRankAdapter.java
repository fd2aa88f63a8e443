/*
 * Feeds a RecyclerView with a list of image URLs, one round image per item. onCreateViewHolder
 * inflates the item layout and caches the RoundImageView in the holder. onBindViewHolder loads the
 * URL for the position and, when a listener is set, routes clicks to it with that position. The
 * listener has to be set before items are bound, since binding is the only place click handlers
 * are attached.
 */
package com.velsanix.ecup.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velsanix.ecup.R;
import com.velsanix.ecup.view.RoundImageView;

import java.util.List;

public class XCuperClickRecordRankAdapter extends RecyclerView.Adapter<XCuperClickRecordRankAdapter.ViewHolder> {
    private Context mContext;
    private List<String> mPicList;
    private OnItemClickListener mOnItemClickListener;
    private LayoutInflater inflator;

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public XCuperClickRecordRankAdapter(Context context, List<String> DataArr) {
        this.mContext = context;
        mPicList = DataArr;
        inflator = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemCount() {
        return mPicList.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        ImageLoader.getInstance().displayImage(mPicList.get(position), viewHolder.xCupClickRankIv);

        // The tag is a string such as "position=3" for position 3, not an integer.
        viewHolder.itemView.setTag("position=" + position);

        if (mOnItemClickListener != null) {
            // A new handler is attached on every bind because holders are recycled; the position
            // captured here is the one current at bind time.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(viewHolder.itemView, position);
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflator.inflate(R.layout.item_xcup_detail_click_record_rank, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);

        viewHolder.xCupClickRankIv = (RoundImageView)view.findViewById(R.id.id_index_gallery_item_image);

        return viewHolder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        RoundImageView xCupClickRankIv;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListener{
        void onItemClick(View view, int position);
    }
}
