/*
 * Draws clickable text in the color passed to the constructor and without an underline, leaving
 * the click itself to each subclass's onClick.
 */
package com.velsanix.ecup.view.text;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * 可点击的文字: 指定颜色, 没有下划线; 点击由子类的onClick处理
 */
public abstract class NoLineClickSpan extends ClickableSpan {

	private int color;

	public NoLineClickSpan(int color) {
		this.color = color;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(color);
		ds.setUnderlineText(false);
	}
}
