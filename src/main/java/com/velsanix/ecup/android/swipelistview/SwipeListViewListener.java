/*
 * Callback contract for a swipeable list, with hooks for opening, closing, moving, clicking,
 * dismissing, choice mode and reaching either end of the list. Most hooks take an item position;
 * onChangeSwipeMode is the only one that returns a value.
 */
package com.velsanix.ecup.android.swipelistview;

public interface SwipeListViewListener {
   void onOpened(int position, boolean toRight);
   void onClosed(int position, boolean fromRight);
   void onListChanged();
   void onMove(int position, float x);
   void onStartOpen(int position, int action, boolean right);
   void onStartClose(int position, boolean right);
   void onClickFrontView(int position);
   void onClickBackView(int position);
   void onDismiss(int[] reverseSortedPositions);
   void onFirstListItem();
   void onLastListItem();
   void onChoiceChanged(int position, boolean selected);
   void onChoiceStarted();
   void onChoiceEnded();
   /**
    * Implementers must return an int for every position asked about, since this is the one hook
    * whose result flows back to the caller.
    */
   int onChangeSwipeMode(int position);
}
