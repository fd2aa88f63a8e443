/*
 * Callbacks for scroll offset, page selection and scroll-state changes of tabbed pages.
 */
package com.velsanix.ecup.view;

public interface OnPagerSlidingTabChangeListener {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
