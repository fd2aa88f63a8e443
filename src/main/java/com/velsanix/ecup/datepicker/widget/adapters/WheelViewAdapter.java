package com.velsanix.ecup.datepicker.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface.
 */
public interface WheelViewAdapter {
    /**
     * @return the items count
     */
    public int getItemsCount();

    /**
     * @param index        the item index
     * @param convertView  optional view to reuse, you should first check whether view is not null.
     *                     if NOT null, you SHOULD return THAT view if it is suitable
     * @param parent the parent view group
     * @return view for a new item
     */
    public View getItem(int index, View convertView, ViewGroup parent);

    /**
     * @param convertView   optional view to reuse, you should first check whether view is not null.
     *                      if NOT null, you SHOULD return THAT view if it is suitable
     * @param parent the parent view group
     * @return view for the empty items
     */
    public View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * Register an observer
     *
     * @param observer the observer
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * unregister an observer
     *
     * @param observer the observer
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
