/*
 * An EditText that shows a clear icon in its right compound-drawable slot while it has focus and
 * holds text. A touch released on that icon empties the field. init() registers the view as its
 * own focus listener and text watcher. onFocusChange stores focus in hasFocus, which onTextChanged
 * reads to toggle the icon through showDrawableVisible.
 */
package com.velsanix.ecup.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.velsanix.ecup.R;
import com.velsanix.ecup.util.DensityUtil;

public class DeletedEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {
	
	/**
	 * delete button
	 */
	private Drawable mdrawable;

    /**
     * Set by onFocusChange and the setter; it stays false until the first focus event, so text
     * changes before that keep the icon hidden.
     */
    private boolean hasFocus;


    public boolean isHasFocus() {
        return hasFocus;
    }

    public void setHasFocus(boolean hasFocus) {
        this.hasFocus = hasFocus;
    }
    public DeletedEditText(Context context) {
		this(context, null);
	}



	public DeletedEditText(Context context, AttributeSet attrs) {
		// android style
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public DeletedEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public void init(){
		// Index 2 is the right slot, so a right drawable given in layout XML takes precedence over
		// the default icon.
		mdrawable = getCompoundDrawables()[2];
		
		if (mdrawable == null) {
			mdrawable = getContext().getResources().getDrawable(R.drawable.delete_icon);
		}
		// setCompoundDrawables draws with these bounds rather than the intrinsic size, giving a
		// 25dp square shifted 15dp left; at density 2 that is (-30, 0, 20, 50).
		mdrawable.setBounds(DensityUtil.dip2px(getContext(), -15), DensityUtil.dip2px(getContext(), 0),
				DensityUtil.dip2px(getContext(), 10), DensityUtil.dip2px(getContext(), 25));
		
		showDrawableVisible(false);
		
		setOnFocusChangeListener(this);
		
		addTextChangedListener(this);
		
	}
	
	public void showDrawableVisible(boolean isVisible) {
		Drawable x = null;
		if (isVisible) {
			x = mdrawable;
		}
		// The other three slots are read back and passed unchanged, so only the right one toggles;
		// onTouchEvent relies on this slot being null while hidden.
		setCompoundDrawables(getCompoundDrawables()[0],
				getCompoundDrawables()[1], x, getCompoundDrawables()[3]);
	}

	/**
	 * Shows the delete icon only while focused and not empty.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		this.hasFocus=hasFocus;
		EditText et = (EditText) v;
		if (hasFocus) {
			// Whitespace-only text counts as empty here, while onTextChanged checks the untrimmed
			// length.
			if (TextUtils.isEmpty(et.getText().toString().trim())) {
				showDrawableVisible(false);
			} else {
				showDrawableVisible(true);
			}

		} else {
			showDrawableVisible(false);
		}

	}


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// This also overrides TextView's own onTextChanged, so it runs both from the view and as
		// the registered watcher; each run gives the same result.
		super.onTextChanged(s, start, before, count);
		if(hasFocus){
			if(s.length()>0){
				showDrawableVisible(true);
			}else{
				showDrawableVisible(false);
			}
		}else{
			showDrawableVisible(false);
		}
	}


	@Override
	public void afterTextChanged(Editable s) {
	}
	
	/**
	 * Raw pixels, added on every side of the hit area.
	 */
	private static int TOUCH_SLACK = 10;
	
	// a touch released on the delete icon clears the text
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getCompoundDrawables()[2] != null && event.getAction() == MotionEvent.ACTION_UP) {
			float x = event.getX();
			float y = event.getY();
			boolean isInnerWidth = false;
			boolean isInnerHeight = false;
			// The hit area spans the icon column plus TOUCH_SLACK pixels of slack on each side.
			if (x >= getWidth() - getTotalPaddingRight() - TOUCH_SLACK
					&& x <= getWidth() - getPaddingRight() + TOUCH_SLACK) {
				isInnerWidth = true;
			}
			// Top of a vertically centred icon: height 100 and icon height 40 give 30, so y from
			// 20 to 80 counts as inside.
			int eraserY = (getHeight() - getCompoundDrawables()[2]
					.getIntrinsicHeight()) / 2;
			if (y >= eraserY - TOUCH_SLACK
					&& y <= (eraserY + getCompoundDrawables()[2]
							.getIntrinsicHeight()) + TOUCH_SLACK) {
				isInnerHeight = true;
			}
			if (isInnerWidth && isInnerHeight) {
				// Clearing fires onTextChanged with empty text, which hides the icon again.
				setText(null);
			}
			// Every release is consumed while the icon shows, even one outside the hit area, so
			// the superclass never receives that ACTION_UP.
			return true;
		}
		return super.onTouchEvent(event);
	}

}
