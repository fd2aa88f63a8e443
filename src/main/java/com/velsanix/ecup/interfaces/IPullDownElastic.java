package com.velsanix.ecup.interfaces;

import android.view.View;
import android.view.animation.Animation;

/**
 * 下拉刷新接口
 */
public interface IPullDownElastic {
    /**
     * State codes passed to changeElasticState; the values 0 to 3 match the order documented on
     * its state parameter.
     */
    public static final int RELEASE_To_REFRESH = 0;
    public static final int PULL_To_REFRESH = 1;
    public static final int REFRESHING = 2;
    public static final int DONE = 3;

    /**
     * @return 下拉刷新对象
     */
    public View getElasticLayout();

    /**
     * 设置下拉内容
     *
     * @param msg 提示文字
     */
    public void setTips(String msg);

    /**
     * @param animation 传进来的动画
     */
    public void startAnimation(Animation animation);

    /**
     * 清除动画
     */
    public void clearAnimation();

    /**
     * 显示箭头
     */
    public void showArrow(int visibility);

    /**
     * @return The elastic area 下拉视图的高度
     */
    public int getElasticHeight();

    /**
     * 显示上次更新时间
     */
    public void showLastUpdate(int visibility);

    /**
     * 更新上次更新时间
     */
    public void setLastUpdateText(String updateText);

    /**
     * 显示进度条
     */
    public void showProgressBar(int visibility);

    /**
     * 状态
     *
     * @param state       0:松开 1:下拉 2:刷新 3:完成
     * @param showArrow   true:显示
     */
    public void changeElasticState(int state, boolean showArrow);
}
