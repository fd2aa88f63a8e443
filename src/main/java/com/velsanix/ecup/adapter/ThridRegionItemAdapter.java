/*
 * Lists region names as checkable text rows and keeps at most one of them checked. checkedMap
 * records a boolean per position, filled with false in the constructor. A click clears every
 * entry, marks the clicked position, tells the ChooseListener and calls notifyDataSetChanged so
 * that all visible rows redraw from the map. getView reads the map to set each row's checked
 * state, so the map is the single source of that state.
 */
package com.velsanix.ecup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.velsanix.ecup.R;
import com.velsanix.ecup.bean.ThridRegionVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThridRegionItemAdapter extends BaseAdapter {
    private Context mContext;
    private List<ThridRegionVo> thridRegionList;
    private LayoutInflater inflator;
    /**
     * Keys are list positions 0 to size-1 as they stood at construction; getView unboxes the
     * stored value, so a position must have an entry before it is shown.
     */
    private Map<Integer,Boolean> checkedMap=new HashMap<>();
    private ChooseListener chooseListener;

    public ThridRegionItemAdapter(Context context, List<ThridRegionVo> data, ChooseListener chooseListener) {
        this.mContext = context;
        this.thridRegionList = data;
        inflator = LayoutInflater.from(mContext);
        this.chooseListener = chooseListener;
        initMap();
    }

    public ChooseListener getChooseListener() {
        return chooseListener;
    }

    public void setChooseListener(ChooseListener chooseListener) {
        this.chooseListener = chooseListener;
    }

    private void initMap(){
        for (int i=0; i<thridRegionList.size();i++){
            checkedMap.put(i,false);
        }
    }

    @Override
    public int getCount() {
        return thridRegionList.size();
    }

    @Override
    public Object getItem(int i) {
        return thridRegionList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ThridRegionVo thridItem = thridRegionList.get(position);
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflator.inflate(R.layout.item_layout_thrid_region, parent, false);
            holder.nameTv = (CheckedTextView) convertView.findViewById(R.id.region_name_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameTv.setText(thridItem.getName());
        // The position is stored on the text view so the click handler reads the row it belongs to
        // at click time rather than the old index of a recycled row.
        holder.nameTv.setTag(position);
        holder.nameTv.setChecked(checkedMap.get(position));
        holder.nameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i=0;i<thridRegionList.size(); i++){
                    checkedMap.put(i,false);
                }
                CheckedTextView cbTv = (CheckedTextView)view;
                int position = (int)cbTv.getTag();
                checkedMap.put(position,true);
                cbTv.setChecked(checkedMap.get(position));
                // chooseListener is called without a null check, so one must be set before any row
                // is clicked.
                chooseListener.checkedTo(position);
                notifyDataSetChanged();
            }
        });

        return convertView;
    }


    public interface ChooseListener{
        public void checkedTo(int position);
    }

    class ViewHolder {
        CheckedTextView nameTv;
    }
}
