/*
 * Shows two pages of visit records in a ViewPager, each holding a ListView filled with hard-coded
 * sample data, and keeps two RadioButtons in step with the page on screen. onCreate sets the
 * layout and the title bar. findViews then inflates both pages, fills the first list itself and
 * hands the second page to initExplorerMineViews, which sorts its entries by an initial letter and
 * wires a letter side bar that jumps within that list. Page index 0 pairs with rb1 and index 1
 * with rb2, and the checked-change and page-selected callbacks translate between the two in both
 * directions. The inner pager adapter serves the pages straight from viewList.
 */
package com.velsanix.ecup;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.velsanix.ecup.adapter.MyExplorerRecordAdapter;
import com.velsanix.ecup.adapter.SortExplorerMineAdapter;
import com.velsanix.ecup.bean.ExplorerMineBean;
import com.velsanix.ecup.bean.MyExplorerBean;
import com.velsanix.ecup.common.AppManager;
import com.velsanix.ecup.common.PinyinComparator;
import com.velsanix.ecup.util.CharacterParser;
import com.velsanix.ecup.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 探索记录
 */
public class ExploreRecordActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, ViewPager.OnPageChangeListener{

    /**
     * Shown or hidden by initStatusBar according to the inherited iskitkat flag.
     */
    private LinearLayout statusBarLayout;      // 系统状态栏
    private ViewPager myViewPager;
    private ExplorerPagerAdapter explorerPagerAdapter;
    /**
     * A page's position in this list is its pager index, so view1 must stay at 0 and view2 at 1 to
     * match how onCheckedChanged and onPageSelected map the radio buttons.
     */
    private List<View> viewList;

    // R1: 我去探索过；R2: 探索过我
    private RadioButton rb1, rb2;
    private LayoutInflater inflator;
    /**
     * Inflated without a parent; they join the view tree only when the pager adapter adds them in
     * instantiateItem.
     */
    private View view1, view2;

    private ListView myExplorerListview, explorerMineListView;      //我去探索过
    private List<MyExplorerBean> myExplorerList;
    private MyExplorerRecordAdapter myExplorerRecordAdapter;

    private SortExplorerMineAdapter explorerMineAdapter;
    /**
     * Sorted in place by pinyinComparator before the adapter wraps it, so adapter positions follow
     * the sorted order.
     */
    private List<ExplorerMineBean> explorerMineBeanList;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;

    /**
     * Letter index strip on the second page; dialog is the text view it uses to show the touched
     * letter.
     */
    private SideBar sideBar;
    private TextView dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore_record);
        // Order matters: findViewById calls need the content view set first, and setTopViews
        // configures top_left_btn, so it runs after initTopViews.
        getIntentData();
        initTopViews();
        setTopViews();
        findViews();
    }

    /**
     * 初始化状态栏
     */
    private void initStatusBar() {
        statusBarLayout = (LinearLayout) findViewById(R.id.status_bar);
        // When iskitkat is true the placeholder is made visible to fill the status bar area;
        // otherwise GONE removes it from the layout entirely.
        if (iskitkat) {
            statusBarLayout.setVisibility(View.VISIBLE);
        } else {
            statusBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 探索过我的人，侧边滑动栏
     */
    private void initExplorerMineViews() {
        // characterParser must be set before initExplorerMineList runs, because
        // extractAlphabetLetter uses it for each bean.
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        sideBar = (SideBar) view2.findViewById(R.id.sidrbar);
        dialog = (TextView) view2.findViewById(R.id.dialog);
        //设置字母提示框
        sideBar.setTextView(dialog);
        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = explorerMineAdapter.getPositionForSection(s.charAt(0));
                // A letter with no entries leaves the list where it is.
                if (position != -1) {
                    explorerMineListView.setSelection(position);
                }
            }
        });

        explorerMineListView = (ListView) view2.findViewById(R.id.explorer_mine_content_listview);
        explorerMineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter, which holds the sorted list, so getItem
                // returns the bean shown in the tapped row.
                Toast.makeText(getApplication(),
                        ((ExplorerMineBean) explorerMineAdapter.getItem(position)).getUsernameTv(),
                        Toast.LENGTH_SHORT).show();
            }
        });

        explorerMineBeanList = initExplorerMineList();
        // Sorting before the adapter is built groups equal letters together, so the
        // first-occurrence lookup in the side bar lands at the start of each group.
        Collections.sort(explorerMineBeanList, pinyinComparator);
        explorerMineAdapter = new SortExplorerMineAdapter(this, explorerMineBeanList);
        explorerMineListView.setAdapter(explorerMineAdapter);
    }

    private void findViews() {
        inflator = LayoutInflater.from(this);
        viewList = new ArrayList<View>();
        // 初始化状态栏
        initStatusBar();

        myViewPager = (ViewPager) findViewById(R.id.explorer_record_viewpager);
        rb1 = (RadioButton) findViewById(R.id.my_explorer_record_rb);
        rb2 = (RadioButton) findViewById(R.id.explorer_mine_record_rb);

        // 使用监听器监听点击RadioButton时的选择变化，切换界面
        rb1.setOnCheckedChangeListener(this);
        // Both buttons share this activity's onCheckedChanged, which tells them apart by comparing
        // buttonView.
        rb2.setOnCheckedChangeListener(this);
        // 监听ViewPager页面切换，切换RadioButton为相应页面
        myViewPager.setOnPageChangeListener(this);
        explorerPagerAdapter = new ExplorerPagerAdapter();

        // viewpager左右滑动的View
        view1 = inflator.inflate(R.layout.layout_listview_recent_visit, null);
        view2 = inflator.inflate(R.layout.layout_listview_explorer_mine, null);

        // 设置“我去探索过”适配器
        myExplorerListview = (ListView) view1.findViewById(R.id.recent_visit_listview);
        // initMyExplorerList assigns myExplorerList, which the adapter on the next line needs, so
        // it must run first.
        initMyExplorerList();
        myExplorerRecordAdapter = new MyExplorerRecordAdapter(this, myExplorerList);
        myExplorerListview.setAdapter(myExplorerRecordAdapter);
        // 设置“探索过我”适配器
        initExplorerMineViews();

        // The order of these two adds fixes the page indices used by the radio button callbacks.
        viewList.add(view1);
        viewList.add(view2);
        explorerPagerAdapter = new ExplorerPagerAdapter();
        myViewPager.setAdapter(explorerPagerAdapter);
        // Starts on the first page, which pairs with rb1.
        myViewPager.setCurrentItem(0);
    }
    /**
     * 初始化我去探索过的数据，以Mock填充
     */
    private void initMyExplorerList() {
        // Rebuilds the list from scratch with six sample beans, in the order they are added below.
        myExplorerList = new ArrayList<MyExplorerBean>();

        MyExplorerBean bean1 = new MyExplorerBean();
        bean1.setUserPortiartUri("http://img03.store.sogou.com/app/a/10010016/5be261ea3656c1a8b6224ea1dc65bc85");
        bean1.setUserNameStr("狗哥");
        bean1.setMyExplorerTimeStr("10月1日晚");
        bean1.setMyExplorerLocationStr("五角大楼");
        bean1.setMyExplorerStatusInt(0);

        MyExplorerBean bean2 = new MyExplorerBean();
        bean2.setUserPortiartUri("http://img03.store.sogou.com/app/a/10010016/cfcba894e555937349610feb534dc72c");
        bean2.setUserNameStr("迷你");
        bean2.setMyExplorerTimeStr("10月8日晚");
        bean2.setMyExplorerLocationStr("1912酒吧");
        bean2.setMyExplorerStatusInt(0);

        MyExplorerBean bean3 = new MyExplorerBean();
        bean3.setUserPortiartUri("http://img01.store.sogou.com/app/a/10010016/9a53e5e231b21fa62205c74caa88fdc4");
        bean3.setUserNameStr("Tom");
        bean3.setMyExplorerTimeStr("10月1日晚");
        bean3.setMyExplorerLocationStr("百家湖酒吧");
        bean3.setMyExplorerStatusInt(1);

        MyExplorerBean bean4 = new MyExplorerBean();
        bean4.setUserPortiartUri("http://img03.store.sogou.com/app/a/10010016/2259f649c2d48ade1f87b33712a7a153");
        bean4.setUserNameStr("Jerry");
        bean4.setMyExplorerTimeStr("9月1日晚");
        bean4.setMyExplorerLocationStr("蓝得酒吧");
        bean4.setMyExplorerStatusInt(1);

        MyExplorerBean bean5 = new MyExplorerBean();
        bean5.setUserPortiartUri("http://img01.store.sogou.com/app/a/10010016/dd2ffb5bbd92b206a3d5d5534f6bff36");
        bean5.setUserNameStr("Train");
        bean5.setMyExplorerTimeStr("10月2日晚");
        bean5.setMyExplorerLocationStr("百度酒吧");
        bean5.setMyExplorerStatusInt(2);

        MyExplorerBean bean6 = new MyExplorerBean();
        bean6.setUserPortiartUri("http://img02.store.sogou.com/app/a/10010016/374bc8d418f0d85dd2cccb7709b745c5");
        bean6.setUserNameStr("Bruce");
        bean6.setMyExplorerTimeStr("9月5日晚");
        bean6.setMyExplorerLocationStr("如家酒吧");
        bean6.setMyExplorerStatusInt(2);

        myExplorerList.add(bean1);
        myExplorerList.add(bean2);
        myExplorerList.add(bean3);
        myExplorerList.add(bean4);
        myExplorerList.add(bean5);
        myExplorerList.add(bean6);
    }

    /**
     * 初始化探索过我的数据, 以mock填充
     * @return
     */
    private List<ExplorerMineBean> initExplorerMineList(){
        // Builds seven sample beans; each gets its sort letter from extractAlphabetLetter before
        // being added, and the list is left unsorted here.
        List<ExplorerMineBean> dataList = new ArrayList<ExplorerMineBean>();
        ExplorerMineBean bean1 = new ExplorerMineBean();
        bean1.setUserPortiartIcon("http://img01.store.sogou.com/app/a/10010016/f28e7cdba8109bef079da5374ac7fb03");
        bean1.setUsernameTv("Bobo");
        bean1.setExplorerMineDateStr("08-12");
        bean1.setExplorerMineLocateStr("音乐酒吧");
        extractAlphabetLetter(bean1);
        dataList.add(bean1);

        ExplorerMineBean bean2 = new ExplorerMineBean();
        bean2.setUserPortiartIcon("http://img02.store.sogou.com/app/a/10010016/f60aee42ac6cdaef01c18ed6e8967484");
        bean2.setUsernameTv("Tomcat");
        bean2.setExplorerMineDateStr("08-11");
        bean2.setExplorerMineLocateStr("1912酒吧");
        extractAlphabetLetter(bean2);
        dataList.add(bean2);

        ExplorerMineBean bean3 = new ExplorerMineBean();
        bean3.setUserPortiartIcon("http://img03.store.sogou.com/app/a/10010016/4802acbf3bdd3ed9989bb17c7204b54f");
        bean3.setUsernameTv("蔡包包");
        bean3.setExplorerMineDateStr("10-12");
        bean3.setExplorerMineLocateStr("苏荷酒吧");
        extractAlphabetLetter(bean3);
        dataList.add(bean3);

        ExplorerMineBean bean4 = new ExplorerMineBean();
        bean4.setUserPortiartIcon("http://img04.store.sogou.com/app/a/10010016/51e5e0f8a7796c7a2fb31da31f2c87ff");
        bean4.setUsernameTv("荷包蛋");
        bean4.setExplorerMineDateStr("11-08");
        bean4.setExplorerMineLocateStr("天堂酒吧");
        extractAlphabetLetter(bean4);
        dataList.add(bean4);

        ExplorerMineBean bean5 = new ExplorerMineBean();
        bean5.setUserPortiartIcon("http://img01.store.sogou.com/app/a/10010016/c2e0208a15d4ba2964ea1a7e0476dd99");
        bean5.setUsernameTv("阿里郎");
        bean5.setExplorerMineDateStr("12-15");
        bean5.setExplorerMineLocateStr("盛世酒吧");
        extractAlphabetLetter(bean5);
        dataList.add(bean5);

        ExplorerMineBean bean6 = new ExplorerMineBean();
        bean6.setUserPortiartIcon("http://cdn.duitang.com/uploads/item/201411/02/20141102090440_PhkzS.jpeg");
        bean6.setUsernameTv("Gril");
        bean6.setExplorerMineDateStr("11-04");
        bean6.setExplorerMineLocateStr("百家湖酒吧");
        extractAlphabetLetter(bean6);
        dataList.add(bean6);

        ExplorerMineBean bean7 = new ExplorerMineBean();
        bean7.setUserPortiartIcon("http://www.53ni.com/Upfile/201312/2013121611171280.jpg");
        bean7.setUsernameTv("Zombine");
        bean7.setExplorerMineDateStr("01-22");
        bean7.setExplorerMineLocateStr("呼呼酒吧");
        extractAlphabetLetter(bean7);
        dataList.add(bean7);

        return dataList;
    }

    /**
     * 提取字符串首字母
     * @param bean
     */
    private void extractAlphabetLetter(ExplorerMineBean bean){
        // getSelling turns the user name into a spelled string; only its first character decides
        // the group.
        String pinyin = characterParser.getSelling(bean.getUsernameTv());
        String sortString = pinyin.substring(0, 1).toUpperCase();
        // A spelling starting with 'b' becomes "B" and matches; one starting with a digit such as
        // '1' fails the pattern and the bean is grouped under "#".
        if (sortString.matches("[A-Z]")) {
            bean.setSortLetters(sortString.toUpperCase());
        }
        else {
            bean.setSortLetters("#");
        }
    }
    /**
     * 从上一个活动获得数据
     */
    private void getIntentData() {

    }

    /**
     * 设置标题栏
     */
    private void setTopViews() {
        // Hides the right button and sets up the left one as a back button with an image and text.
        hideRightBtn(true);
        hideLeftBtn(false);
        setTopTitle(R.string.str_title_explore_record);
        setTopLeftBtnImage(R.drawable.left_back);
        setTopLeftBtnText(R.string.btn_back);

        showView(top_left_btn);
        showView(top_left_btn_image);

        // clickListener is a field initialised when the activity object is constructed, so it is
        // already non-null here.
        top_left_btn.setOnClickListener(clickListener);
    }

    /**
     * Dispatches on view id; only the top left button is handled, and it finishes this activity
     * through AppManager.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int id = v.getId();
            switch (id) {
                case R.id.top_left_btn:
                    AppManager.getAppManager().finishActivity(ExploreRecordActivity.this);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the event for the newly checked button moves the pager; unchecking events are
        // ignored.
        if (isChecked) {
            if (buttonView == rb1) {
                // Passing false jumps without a scroll animation. onPageSelected then calls
                // setChecked(true) on the button that is already checked, which raises no further
                // change event, so the two listeners do not loop.
                myViewPager.setCurrentItem(0, false);   //点击R1切换ViewPager页面到我去探索过
            } else if (buttonView == rb2) {
                myViewPager.setCurrentItem(1, false);   //点击R2切换ViewPager显示到探索过我
            }
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int currentPosition) {
        // Positions other than 0 and 1 are ignored, since viewList holds only two pages.
        switch (currentPosition) {
            case 0:
                rb1.setChecked(true);
                break;
            case 1:
                rb2.setChecked(true);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    // PagerAdatper
    private class ExplorerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Reads viewList directly, so the count is 2 once findViews has added both pages.
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view == o;
        }

        @Override
        public void destroyItem(View container, int i, Object object) {
            ViewPager viewPager = ((ViewPager)container);
            // The view is detached from the pager but kept in viewList, so instantiateItem can add
            // the same instance back later with its list and adapter intact.
            viewPager.removeView(viewList.get(i));
        }

        @Override
        public Object instantiateItem(View container, int i) {
            ViewPager viewPager = ((ViewPager)container);
            // Adds the prebuilt view instead of inflating a new one, so each page exists as a
            // single instance for the life of the activity.
            viewPager.addView(viewList.get(i));
            return viewList.get(i);
        }

        @Override
        public Parcelable saveState() {
            // Returning null saves no adapter state, which matches restoreState below doing
            // nothing.
            return null;
        }

        @Override
        public void restoreState(Parcelable parcelable, ClassLoader classLoader) {

        }

        @Override
        public void startUpdate(View view) {

        }

        @Override
        public void finishUpdate(View view) {

        }
    }
}
