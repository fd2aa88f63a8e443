/*
 * Builds a pull-to-refresh header entirely in code. It is a centred row holding an arrow glyph, a
 * progress spinner that starts hidden, and a column with the tip text and the last-update text.
 * changeElasticState sets the tip for each pull state and switches between arrow and spinner.
 * getElasticHeight measures the header without a parent, so its height is known before it is laid
 * out. The other overrides each expose a single view for direct control.
 */
package com.velsanix.ecup.interfaces;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velsanix.ecup.util.DensityUtil;

/**
 * 下拉刷新的头部：箭头或进度圈，提示文字和上次刷新时间（控件在代码里建）
 */
public class PullDownElasticImp implements IPullDownElastic {

	private final LinearLayout layout;
	private final TextView arrow;
	private final ProgressBar progressBar;
	private final TextView tips;
	private final TextView lastUpdate;

	/**
	 * @param showLastUpdate 是否显示上次刷新时间那一行
	 */
	public PullDownElasticImp(Context context, boolean showLastUpdate) {
		// 10 dp in pixels, used as the outer padding and as the gap between the icon and the text
		// column.
		int padding = DensityUtil.dip2px(context, 10);
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);

		arrow = new TextView(context);
		arrow.setText("↓");
		// setTextSize without a unit uses sp, so the arrow scales with the user's font setting.
		arrow.setTextSize(20);
		arrow.setTextColor(Color.GRAY);
		layout.addView(arrow);

		progressBar = new ProgressBar(context);
		// The spinner is fixed at 24 dp square and starts GONE, so only the arrow shows while
		// pulling.
		int size = DensityUtil.dip2px(context, 24);
		progressBar.setLayoutParams(new LinearLayout.LayoutParams(size, size));
		progressBar.setVisibility(View.GONE);
		layout.addView(progressBar);

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		texts.setPadding(padding, 0, 0, 0);
		tips = new TextView(context);
		tips.setTextColor(Color.DKGRAY);
		tips.setText("下拉刷新");
		texts.addView(tips);
		lastUpdate = new TextView(context);
		lastUpdate.setTextColor(Color.GRAY);
		lastUpdate.setTextSize(12);
		// A hidden last-update line takes no space, so the tip centres on its own.
		lastUpdate.setVisibility(showLastUpdate ? View.VISIBLE : View.GONE);
		texts.addView(lastUpdate);
		layout.addView(texts);
	}

	@Override
	public View getElasticLayout() {
		return layout;
	}

	@Override
	public void setTips(String msg) {
		tips.setText(msg);
	}

	@Override
	public void startAnimation(Animation animation) {
		arrow.startAnimation(animation);
	}

	@Override
	public void clearAnimation() {
		arrow.clearAnimation();
	}

	@Override
	public void showArrow(int visibility) {
		arrow.setVisibility(visibility);
	}

	@Override
	public int getElasticHeight() {
		// UNSPECIFIED specs let the header measure at its natural size even before it is attached
		// or laid out.
		layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return layout.getMeasuredHeight();
	}

	@Override
	public void showLastUpdate(int visibility) {
		lastUpdate.setVisibility(visibility);
	}

	@Override
	public void setLastUpdateText(String updateText) {
		lastUpdate.setText(updateText);
	}

	@Override
	public void showProgressBar(int visibility) {
		progressBar.setVisibility(visibility);
	}

	@Override
	public void changeElasticState(int state, boolean showArrow) {
		// An unknown state leaves the tip text as it was but still updates the arrow and spinner
		// below.
		switch (state) {
		case RELEASE_To_REFRESH:
			tips.setText("松开刷新");
			break;
		case PULL_To_REFRESH:
		case DONE:
			tips.setText("下拉刷新");
			break;
		case REFRESHING:
			tips.setText("正在刷新...");
			break;
		}
		// Arrow and spinner never show together: for REFRESHING the arrow hides whatever showArrow
		// says. For example, (RELEASE_To_REFRESH, true) shows the arrow and hides the spinner.
		arrow.setVisibility(showArrow && state != REFRESHING ? View.VISIBLE : View.GONE);
		progressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
	}
}
