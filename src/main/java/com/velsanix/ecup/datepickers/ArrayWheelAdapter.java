package com.velsanix.ecup.datepickers;

import android.content.Context;

import com.velsanix.ecup.R;

/**
 * The simple Array wheel adapter
 *
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter implements
        WheelAdapter,
        com.velsanix.ecup.datepicker.widget.adapters.WheelViewAdapter {
    // items
    private T[] items;

    /**
     * Marker for "no length limit", matching the -1 that WheelAdapter.getMaximumLength documents.
     */
    public static final int DEFAULT_LENGTH = -1;

    private int length;

    /**
     * Constructor
     *
     * @param context the current context
     * @param items   the items
     * @param length  the maximum item length
     */
    public ArrayWheelAdapter(Context context, T[] items, int length) {
        super(context);

        this.items = items;
        this.length = length;
    }

    /**
     * Constructor
     *
     * @param context the current context
     * @param items   the items
     */
    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);

        this.items = items;

        // Only this constructor sets the text size and colour. The three-argument one keeps
        // whatever AbstractWheelTextAdapter starts with.
        setTextSize(16);
        setTextColor(context.getResources().getColor(R.color.text_color_shadow_black));
    }

    @Override
    public CharSequence getItemText(int index) {
        // An index out of range gives null rather than throwing.
        if (index >= 0 && index < items.length) {
            T item = items[index];
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item.toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < items.length) {
            return items[index].toString();
        }
        return null;
    }

    @Override
    public int getMaximumLength() {
        // This is 0 for adapters built with the two-argument constructor, since only the
        // three-argument one assigns length.
        return length;
    }
}
