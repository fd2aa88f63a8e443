package com.velsanix.ecup.datepicker.widget;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {

    /**
     * @return the item
     */
    public String getItem(int index);

    /**
     * @return the items count
     */
    public int getItemsCount();


    /**
     * @return the maximum length of item, -1 to unlimited length
     */
    public int getMaximumLength();
}
