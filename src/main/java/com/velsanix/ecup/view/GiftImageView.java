/*
 * Plays a two-second pop, hold and fade animation each time the view is attached to a window.
 * Listeners on one ValueAnimator drive the scale and alpha. onDismiss is called only when the run
 * ends on its own. Detaching cancels the run and drops the animator, so a view attached again
 * starts a fresh one.
 */
package com.velsanix.ecup.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 礼物动画: 显示后图片弹出放大、停留、再淡出, 播完调用 OnPlayListener.onDismiss()
 */
public class GiftImageView extends ImageView {

	private static final long DURATION = 2000;

	private OnPlayListener mOnPlayListener;
	private ValueAnimator animator;

	public GiftImageView(Context context) {
		super(context);
	}

	public GiftImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmOnPlayListener(OnPlayListener onPlayListener) {
		this.mOnPlayListener = onPlayListener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		animator = ValueAnimator.ofFloat(0, 1);
		animator.setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = animation.getAnimatedFraction();
				// 前30%弹出(略超过原大小再回落), 中间停留, 最后25%淡出
				float scale = f < 0.2f ? f / 0.2f * 1.15f : (f < 0.3f ? 1.15f - (f - 0.2f) * 1.5f : 1f);
				// At f = 0.1 the scale is 0.575, at f = 0.2 it peaks at 1.15, and at f = 0.3 it is
				// back to exactly 1.0, so the pieces join without a jump.
				setScaleX(scale);
				setScaleY(scale);
				// Alpha falls linearly from 1 at f = 0.75 to 0 at f = 1; for example it is 0.5 at
				// f = 0.875.
				setAlpha(f > 0.75f ? (1 - f) / 0.25f : 1f);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			// ValueAnimator.cancel() also fires onAnimationEnd, so this flag keeps a detach from
			// counting as a finished play.
			private boolean canceled;

			@Override
			public void onAnimationCancel(Animator animation) {
				canceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!canceled && mOnPlayListener != null) {
					mOnPlayListener.onDismiss();
				}
			}
		});
		animator.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
		super.onDetachedFromWindow();
	}

	public interface OnPlayListener {
		void onDismiss();
	}
}
