/*
 * Hosts five tab fragments in a swipeable pager and keeps a row of icon indicators in step with
 * it. onCreate runs initTabs to build the fragments and the adapter, and initTabs then wires the
 * indicators. Only after that does the pager receive the adapter and the scroll listener. The
 * fragment list and the indicator list share positions 0 to 4, so the scroll cross-fade and the
 * click handler both index them with the same number. A click first clears every indicator. It
 * then either lights one indicator and jumps to its page, or, when the stored "isNewer" flag is
 * set, leaves for WXEntryActivity.
 */
package com.velsanix.ecup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velsanix.ecup.common.AppManager;
import com.velsanix.ecup.fragment.TabHomeFragment;
import com.velsanix.ecup.fragment.TabMeetFragment;
import com.velsanix.ecup.fragment.TabMessageFragment;
import com.velsanix.ecup.fragment.TabMineFragment;
import com.velsanix.ecup.fragment.TabToastFragment;
import com.velsanix.ecup.log.LogTrace;
import com.velsanix.ecup.util.SPUtil;
import com.velsanix.ecup.view.ChangeColorIconWithTextView;
import com.velsanix.ecup.view.MainViewPager;
import com.velsanix.ecup.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseFragmentActivity {

    private final static String TAG = "MainActivity";

    private LinearLayout statusBarLayout;
    private MainViewPager mViewPager;
    /**
     * Pages in adapter order: home, message, toast, meet, mine. The adapter hands back these same
     * instances instead of creating new ones.
     */
    private List<Fragment> mTabs = new ArrayList<Fragment>();

    private FragmentPagerAdapter mAdapter;

    private TabHomeFragment tabHomeFragment;
    private TabMeetFragment tabMeetFragment;
    private TabMessageFragment tabMessageFragment;
    private TabMineFragment tabMineFragment;
    private TabToastFragment tabToastFragment;

    /**
     * Indicators in the same order as mTabs, so index 2 is the toasting indicator and index 3 the
     * meeting one. That is why they are added out of their variable order.
     */
    private List<ChangeColorIconWithTextView> mTabIndicator = new ArrayList<ChangeColorIconWithTextView>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_home);
        mViewPager = (MainViewPager) findViewById(R.id.id_viewpager);
        initTabs();
        // Must follow initTabs, because mAdapter stays null until initTabs has run.
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(pageChangeListener);
        // With a limit of 4 and five pages, every other page is within reach of whichever page is
        // shown, so all five stay instantiated.
        mViewPager.setOffscreenPageLimit(4);
    }

    private void initTabs() {
        tabHomeFragment = new TabHomeFragment();
        mTabs.add(tabHomeFragment);
        tabMessageFragment = new TabMessageFragment();
        mTabs.add(tabMessageFragment);
        tabToastFragment = new TabToastFragment();
        mTabs.add(tabToastFragment);
        tabMeetFragment = new TabMeetFragment();
        mTabs.add(tabMeetFragment);
        tabMineFragment = new TabMineFragment();
        mTabs.add(tabMineFragment);
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return mTabs.size();
            }

            @Override
            public Fragment getItem(int position) {
                System.out.println("被添加了"+position);
                return mTabs.get(position);
            }

            //创建第 2 页时切换到该页
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Page 2 is the toast tab. Whenever it is instantiated, the pager is moved onto
                // it. Since the pager builds all five pages when the adapter is set, the screen
                // starts on the toast tab instead of page 0.
                if(position == 2){
                    mViewPager.setCurrentItem(2);
                }
                return super.instantiateItem(container,position);
            }
        };
        initTabIndicator();
    }

    private void initTabIndicator() {
        ChangeColorIconWithTextView one = (ChangeColorIconWithTextView) findViewById(R.id.id_indicator_home);
        ChangeColorIconWithTextView two = (ChangeColorIconWithTextView) findViewById(R.id.id_indicator_message);
        ChangeColorIconWithTextView three = (ChangeColorIconWithTextView) findViewById(R.id.id_indicator_meeting);
        ChangeColorIconWithTextView four = (ChangeColorIconWithTextView) findViewById(R.id.id_indicator_toasting);
        ChangeColorIconWithTextView five = (ChangeColorIconWithTextView) findViewById(R.id.id_indicator_mine);
        mTabIndicator.add(one);
        mTabIndicator.add(two);
        mTabIndicator.add(four);
        mTabIndicator.add(three);
        mTabIndicator.add(five);
        one.setOnClickListener(clickListener);
        two.setOnClickListener(clickListener);
        three.setOnClickListener(clickListener);
        four.setOnClickListener(clickListener);
        five.setOnClickListener(clickListener);
        // Lights the toasting indicator at start to match the page that instantiateItem switches
        // to.
        four.setIconAlpha(1.0f);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Only logs; highlighting is handled by onPageScrolled and the click handler.
            LogTrace.i(TAG,"onPageSelected","position="+position+"   isADD = "+mTabs.get(position).isAdded());
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The offset is 0 when resting on a page and is only above 0 when a page exists at
            // position + 1, so the right-hand lookup stays in range.
            if (positionOffset > 0) {
                ChangeColorIconWithTextView left = mTabIndicator.get(position);
                ChangeColorIconWithTextView right = mTabIndicator.get(position + 1);
                // Cross-fades the two neighbours. For example, at offset 0.25 from page 1,
                // indicator 1 gets alpha 0.75 and indicator 2 gets 0.25.
                left.setIconAlpha(1 - positionOffset);
                right.setIconAlpha(positionOffset);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clears all icons first, so only the one set in the matching case below stays lit.
            resetOtherTabs();
            switch (v.getId()) {
                case R.id.id_indicator_home:// 发现
                    // Home alone starts WXEntryActivity and then finishes just this activity. The
                    // other tabs finish every activity through AppManager before starting it.
                    if(SPUtil.getBooleanDataFromLoacl(MainActivity.this,"isNewer")){
                        startActivity(new Intent(MainActivity.this, WXEntryActivity.class));
                        AppManager.getAppManager().finishActivity(MainActivity.this);
                    }else{
                        mTabIndicator.get(0).setIconAlpha(1.0f);
                        // Passing false jumps without the swipe animation, so no intermediate
                        // offsets reach onPageScrolled and the alpha set just above is not
                        // overwritten.
                        mViewPager.setCurrentItem(0, false);
                    }
                    break;
                case R.id.id_indicator_toasting: // 吐司
                    if(SPUtil.getBooleanDataFromLoacl(MainActivity.this,"isNewer")){
                        AppManager.getAppManager().finishAllActivity();
                        startActivity(new Intent(MainActivity.this, WXEntryActivity.class));
                    }else{
                        // Index 2 is the toast tab in both lists.
                        mTabIndicator.get(2).setIconAlpha(1.0f);
                        mViewPager.setCurrentItem(2, false);
                    }
                    break;
                case R.id.id_indicator_message: // 消息
                    if(SPUtil.getBooleanDataFromLoacl(MainActivity.this,"isNewer")){
                        AppManager.getAppManager().finishAllActivity();
                        startActivity(new Intent(MainActivity.this, WXEntryActivity.class));
                    }else{
                        mTabIndicator.get(1).setIconAlpha(1.0f);
                        mViewPager.setCurrentItem(1, false);

                    }
                    break;
                case R.id.id_indicator_mine: // 我的
                    if(SPUtil.getBooleanDataFromLoacl(MainActivity.this,"isNewer")){
                        AppManager.getAppManager().finishAllActivity();
                        startActivity(new Intent(MainActivity.this, WXEntryActivity.class));
                    }else{
                        mTabIndicator.get(4).setIconAlpha(1.0f);
                        // Index 4 is the last position in both lists, the mine tab.
                        mViewPager.setCurrentItem(4, false);
                    }
                    break;
                case R.id.id_indicator_meeting: // 见面
                    if(SPUtil.getBooleanDataFromLoacl(MainActivity.this,"isNewer")){
                        AppManager.getAppManager().finishAllActivity();
                        startActivity(new Intent(MainActivity.this, WXEntryActivity.class));
                    }else{
                        mTabIndicator.get(3).setIconAlpha(1.0f);
                        // Index 3 is the meet tab in both lists, matching the meeting indicator
                        // placed fourth in mTabIndicator.
                        mViewPager.setCurrentItem(3, false);
                    }
                    break;
            }
        }
    };

    /**
     * 重置其他的Tab
     */
    private void resetOtherTabs() {
        // Sets every indicator to alpha 0, including the one the caller is about to light.
        for (int i = 0; i < mTabIndicator.size(); i++) {
            mTabIndicator.get(i).setIconAlpha(0);
        }
    }

    public int getCurrentPage() {
        // Returns a 1-based page number, for example 3 while the pager shows index 2, or 0 if
        // called before onCreate has found the pager.
        return mViewPager != null ? mViewPager.getCurrentItem() + 1 : 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
