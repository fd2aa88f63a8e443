/*
 * Shows a three-page first-run guide in a ViewPager, then moves on to XCupMainActivity. The pages
 * are three views inflated from one layout, and instantiateItem gives each one the background
 * image at the same index in drawableImgs. onPageSelected keeps the three indicator images in
 * imgView in step with the pager. The bottom text reads "跳过此步骤" until the last page, where it
 * reads "立即体验". Tapping it on any page stores isNewer as true, starts the main screen and finishes
 * this activity.
 */
package com.velsanix.ecup;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsanix.ecup.common.AppManager;
import com.velsanix.ecup.util.SPUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @className: AppGuideActivity
 * @description: 应用引导
 */
public class AppGuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ViewPager mGuideViewPager;
    private LinearLayout statusBarLayout;
    private List<View> viewList;
    private LayoutInflater inflator;
    /**
     * Indicators, page images and page views share one index, so page i uses imgView[i],
     * drawableImgs[i] and viewList.get(i); all three must stay at length three.
     */
    private ImageView[] imgView;
    private int[] drawableImgs;
    private TextView tipTv;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bottom_tip_tv:
                    //插入本地数据isNewer = true
                    SPUtil.insertBooleanDataToLoacl(AppGuideActivity.this, "isNewer", true);
                    startActivity(new Intent(AppGuideActivity.this, XCupMainActivity.class));
                    // Finishing through AppManager keeps the guide out of the back stack once the
                    // main screen is open.
                    AppManager.getAppManager().finishActivity(AppGuideActivity.this);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_app_guide);

        mGuideViewPager = (ViewPager) findViewById(R.id.main_guide_viewPager);
        mGuideViewPager.setOnPageChangeListener(this);
        tipTv = (TextView) findViewById(R.id.bottom_tip_tv);

        // initViewList needs mGuideViewPager and tipTv, which are looked up just above.
        initViewList();
        initStatusBar();
    }

    private void initStatusBar() {
        statusBarLayout = (LinearLayout) findViewById(R.id.status_bar);
        // On KitKat and above the status bar is made translucent, and a placeholder view is shown
        // in its place; iskitkat records which path was taken.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            iskitkat = true;
            statusBarLayout.setVisibility(View.VISIBLE);
        } else {
            iskitkat = false;
            statusBarLayout.setVisibility(View.GONE);
        }
    }

    private void initViewList() {
        drawableImgs = new int[]{R.drawable.app_page_one, R.drawable.app_page_two,
                R.drawable.app_page_four};
        imgView = new ImageView[3];
        imgView[0] = (ImageView) findViewById(R.id.page_one_rb1);
        imgView[1] = (ImageView) findViewById(R.id.page_one_rb2);
        imgView[2] = (ImageView) findViewById(R.id.page_one_rb4);
        inflator = LayoutInflater.from(this);
        viewList = new ArrayList<>();
        // Inflated with no parent; each view is attached to the pager only when instantiateItem
        // adds it.
        View view1 = inflator.inflate(R.layout.layout_item_app_guide, null, false);
        View view2 = inflator.inflate(R.layout.layout_item_app_guide, null, false);
        View view4 = inflator.inflate(R.layout.layout_item_app_guide, null, false);
        viewList.add(view1);
        viewList.add(view2);
        viewList.add(view4);

        // The adapter is set only after viewList is filled, because getCount reads its size.
        mGuideViewPager.setAdapter(mPagerAdapter);

        //初始化默认选择第一个
        imgView[0].setSelected(true);
        tipTv.setText("跳过此步骤");
        tipTv.setOnClickListener(clickListener);
    }

    private PagerAdapter mPagerAdapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == obj;
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ViewPager mainViewPager = (ViewPager) container;
            // Only detaches the cached view; the same view object is added again if the page comes
            // back.
            mainViewPager.removeView(viewList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewPager mainViewPager = (ViewPager) container;
            View view = viewList.get(position);
            ImageView appGuideView = (ImageView) view.findViewById(R.id.item_app_guide_iv);
            appGuideView.setBackgroundResource(drawableImgs[position]);
            mainViewPager.addView(view);
            return view;
        }
    };

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Index 2 is the last of the three pages, where the button invites the user to start.
        if (position == 2) {
            tipTv.setText("立即体验");
        } else {
            tipTv.setText("跳过此步骤");
        }
        // All indicators are cleared first, so exactly one stays selected after each page change.
        for (int i = 0; i < imgView.length; i++) {
            imgView[i].setSelected(false);
        }

        imgView[position].setSelected(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
