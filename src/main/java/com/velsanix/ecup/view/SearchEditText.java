/*
 * An EditText with no behaviour of its own; both constructors pass straight to the platform
 * widget.
 */
package com.velsanix.ecup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 搜索输入框(提示文字、光标和对齐由布局与调用者设置)
 */
public class SearchEditText extends EditText {

	public SearchEditText(Context context) {
		super(context);
	}

	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
