/*
 * Shows the meet tab: a pull-to-refresh list of bar cards filled from a fixed in-memory list, plus
 * a top label that shows the current city once the AMap location SDK reports a fix. onCreateView
 * only inflates the layout and keeps the list and the label. The adapter, the click listeners and
 * the location request are wired later, the first time setUserVisibleHint reports the tab visible,
 * and the isFirst flag keeps that to once per fragment instance. Location runs through one
 * LocationManagerProxy held in a field: activateLocationInfo creates and registers it, the first
 * non-null AMapLocation fills the label and calls deactivate to tear it down, and onDestroy calls
 * deactivate as well. Tapping the label opens a location picker seeded with its text, and tapping
 * a row opens the detail screen.
 */
package com.velsanix.ecup.fragment;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.velsanix.ecup.R;
import com.velsanix.ecup.XCuperDetailActivity;
import com.velsanix.ecup.adapter.XCupClubListAdapter;
import com.velsanix.ecup.bean.XCupClubListBean;
import com.velsanix.ecup.log.LogTrace;
import com.velsanix.ecup.view.LocationPickPopUpWindow;
import com.velsanix.ecup.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @category 首页-发现模块
 * @usage 约吧
 */
public class TabMeetFragment extends BaseFragment implements XListView.IXListViewListener,
        AdapterView.OnItemClickListener, AMapLocationListener
{
    /**
     * Tag passed first to every LogTrace call in this fragment.
     */
    private static final String TAB_TAG = "TabMeetFragment";
    /**
     * 获取首次到发现tab的标志
     */
    private boolean isFirst = true;
    /**
     * 定位管理类代理类对象
     */
    private LocationManagerProxy mLocationManagerProxy;
    /**
     * 自动定位的标志位
     */
    private boolean isAutoLocateFlag;
    /**
     * xcup约吧列表的listview
     */
    private XListView mXcupClubListView;
    /**
     * 约吧列表条目数据
     */
    private List<XCupClubListBean> xcupClubList;
    /**
     * Built once in findViews from xcupClubList and set on the list view there.
     */
    private XCupClubListAdapter clubListAdapter;
    /**
     * 顶部位置名称显示view
     */
    private TextView locationTv;
    /**
     * Replaced by a new popup on each tap of the label; only the latest one is kept here.
     */
    private LocationPickPopUpWindow locatePopUpWindow;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Only inflates the layout and looks up views; the adapter and the listeners are left to
     * setViewsData, so the list is filled the first time the tab becomes visible.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LogTrace.i(TAB_TAG, "onCreateView", "-------------");
        layout_view = inflater.inflate(R.layout.tab_meet, container, false);
        // 顶部位置名称显示view
        locationTv = (TextView) layout_view.findViewById(R.id.club_location_tv);
        // Stays hidden until onLocationChanged receives a fix and writes a city name into it.
        locationTv.setVisibility(View.INVISIBLE);
        mXcupClubListView = (XListView) layout_view.findViewById(R.id.xcup_club_main_listview);
        // The fragment receives the list's pull-down refresh and load-more callbacks through
        // onRefresh and onLoadMore.
        mXcupClubListView.setXListViewListener(this);
        return layout_view;
    }

    /**
     * Uses mXcupClubListView and locationTv, so onCreateView must have run first. It is called
     * only from setViewsData behind the isFirst check, so one adapter is made per fragment
     * instance.
     */
    private void findViews(View v)
    {
        // The list has to exist before the adapter is built over it on the next line.
        initXCupClubList();
        clubListAdapter = new XCupClubListAdapter(getActivity(), xcupClubList);
        mXcupClubListView.setAdapter(clubListAdapter);
        mXcupClubListView.setOnItemClickListener(this);
        // 顶部商圈名称选择点击监听
        locationTv.setOnClickListener(clickListener);
    }

    /**
     * 初始化定位
     */
    private void activateLocationInfo()
    {
        // The null check keeps a second call from registering another listener while a request is
        // live. deactivate sets the field back to null, so a later call can start a fresh request.
        if (mLocationManagerProxy == null)
        {
            mLocationManagerProxy = LocationManagerProxy.getInstance(getActivity());
            // 第一个参数是定位provider，第二个参数时间最短是5000毫秒，第三个参数距离间隔单位是米，第四个参数是定位监听者
            mLocationManagerProxy.requestLocationData("lbs", 5000L, 10.0F, this);
        }
    }

    /**
     * 停止定位
     */
    private void deactivate()
    {
        // Guards the case where no request was ever started, or where one was already stopped
        // after the first fix.
        if (mLocationManagerProxy != null)
        {
            mLocationManagerProxy.removeUpdates(this);
            mLocationManagerProxy.destroy();
        }
        // Nulling the field after destroy lets activateLocationInfo build a new proxy. It also
        // makes a repeated call do nothing, such as onDestroy after onLocationChanged has already
        // stopped updates.
        mLocationManagerProxy = null;
    }

    /**
     * 初始化约吧列表数据
     */
    private void initXCupClubList()
    {
        // Builds five beans in display order. Each gets a name, an address, a background image URL
        // and a list of user maps keyed "userId" and "userPortiart".
        xcupClubList = new ArrayList<XCupClubListBean>();
        XCupClubListBean bean1 = new XCupClubListBean();
        bean1.setXcupNameStr("青苹果酒吧");
        bean1.setXcupAddressStr("秦淮区秦淮河北岸中华路");
        Map<String, String> userMap1 = new HashMap<String, String>();
        userMap1.put("userId", "1");
        userMap1.put("userPortiart", "http://img02.store.sogou.com/app/a/10010016/d611da5c4d925c615f14a88e9fe0120c");
        Map<String, String> userMap2 = new HashMap<String, String>();
        userMap2.put("userId", "5");
        userMap2.put("userPortiart",
                "http://img04.store.sogou.com/app/a/10010016/acae76550f219e8bca9a728daafc84a3");
        Map<String, String> userMap3 = new HashMap<String, String>();
        userMap3.put("userId", "2");
        userMap3.put("userPortiart",
                "http://img03.store.sogou.com/app/a/10010016/630900b1f5acfbc101b4f68a1869619f");
        Map<String, String> userMap4 = new HashMap<String, String>();
        userMap4.put("userId", "3");
        userMap4.put("userPortiart",
                "http://img01.store.sogou.com/app/a/10010016/be5802d0cc96ddfd4673f0d9bd645947");
        Map<String, String> userMap5 = new HashMap<String, String>();
        userMap5.put("userId", "4");
        userMap5.put("userPortiart",
                "http://img03.store.sogou.com/app/a/10010016/27f58f6e8656dc675c5688bbc837637c");
        Map<String, String> userMap6 = new HashMap<String, String>();
        userMap6.put("userId", "7");
        userMap6.put("userPortiart",
                "http://img03.store.sogou.com/app/a/10010016/2dfb0ea06c70e625e1d5efd1ad43df2a");
        bean1.getCupActivatedList().add(userMap1);
        bean1.getCupActivatedList().add(userMap2);
        bean1.getCupActivatedList().add(userMap3);
        bean1.getCupActivatedList().add(userMap4);
        bean1.getCupActivatedList().add(userMap5);
        bean1.getCupActivatedList().add(userMap6);
        // The count is read from the list size after all adds, so it is 6 here: 4 for bean2, 5 for
        // bean3 and 1 for bean4.
        bean1.setActivatedUserCount(bean1.getCupActivatedList().size());
        bean1.setXcupBackgroundUri("http://pic27.nipic.com/20130320/7578792_154050186195_2.jpg");
        XCupClubListBean bean2 = new XCupClubListBean();
        bean2.setXcupNameStr("1912酒吧");
        bean2.setXcupAddressStr("玄武区珠江路549号");
        Map<String, String> userMap21 = new HashMap<String, String>();
        userMap21.put("userId", "1");
        userMap21.put("userPortiart",
                "http://img04.store.sogou.com/app/a/10010016/bbb05fd3005905107dc4e0ea6391e8cf");
        Map<String, String> userMap22 = new HashMap<String, String>();
        userMap22.put("userId", "5");
        userMap22.put("userPortiart",
                "http://img04.store.sogou.com/app/a/10010016/9835682cdd4591f9624e98f728c9a4a3");
        Map<String, String> userMap23 = new HashMap<String, String>();
        userMap23.put("userId", "2");
        userMap23.put("userPortiart",
                "http://img04.store.sogou.com/app/a/10010016/7a19d9084882a3965355f63a8d0b8755");
        Map<String, String> userMap24 = new HashMap<String, String>();
        userMap24.put("userId", "3");
        userMap24.put("userPortiart",
                "http://img04.store.sogou.com/app/a/10010016/67f6fbb59fc1958b3d7e0183980b82c9");
        bean2.getCupActivatedList().add(userMap21);
        bean2.getCupActivatedList().add(userMap22);
        bean2.getCupActivatedList().add(userMap23);
        bean2.getCupActivatedList().add(userMap24);
        bean2.setActivatedUserCount(bean2.getCupActivatedList().size());
        bean2.setXcupBackgroundUri("http://img.co188.com/data/drawing/img640/6375997457245.jpg");
        XCupClubListBean bean3 = new XCupClubListBean();
        bean3.setXcupNameStr("苏荷酒吧");
        bean3.setXcupAddressStr("南京市鼓楼区180号");
        Map<String, String> userMap31 = new HashMap<String, String>();
        userMap31.put("userId", "1");
        userMap31.put("userPortiart",
                "http://img02.store.sogou.com/app/a/10010016/d611da5c4d925c615f14a88e9fe0120c");
        Map<String, String> userMap32 = new HashMap<String, String>();
        userMap32.put("userId", "5");
        userMap32.put("userPortiart",
                "http://img04.store.sogou.com/app/a/10010016/acae76550f219e8bca9a728daafc84a3");
        Map<String, String> userMap33 = new HashMap<String, String>();
        userMap33.put("userId", "2");
        userMap33.put("userPortiart",
                "http://img03.store.sogou.com/app/a/10010016/630900b1f5acfbc101b4f68a1869619f");
        Map<String, String> userMap34 = new HashMap<String, String>();
        userMap34.put("userId", "3");
        userMap34.put("userPortiart",
                "http://img01.store.sogou.com/app/a/10010016/be5802d0cc96ddfd4673f0d9bd645947");
        Map<String, String> userMap35 = new HashMap<String, String>();
        userMap35.put("userId", "4");
        userMap35.put("userPortiart",
                "http://img03.store.sogou.com/app/a/10010016/27f58f6e8656dc675c5688bbc837637c");
        bean3.getCupActivatedList().add(userMap31);
        bean3.getCupActivatedList().add(userMap32);
        bean3.getCupActivatedList().add(userMap33);
        bean3.getCupActivatedList().add(userMap34);
        bean3.getCupActivatedList().add(userMap35);
        bean3.setActivatedUserCount(bean3.getCupActivatedList().size());
        bean3.setXcupBackgroundUri("http://images.sunnychina.com/hotel_images/11/20130321121535RjtYpVII.jpg");
        XCupClubListBean bean4 = new XCupClubListBean();
        bean4.setXcupNameStr("往事如烟酒吧");
        bean4.setXcupAddressStr("秦淮区秦淮河汉中门大街");
        Map<String, String> userMap41 = new HashMap<String, String>();
        userMap41.put("userId", "1");
        userMap41.put("userPortiart",
                "http://img03.store.sogou.com/app/a/10010016/a54874aef9fc84b9afd6df4430bcc029");
        bean4.getCupActivatedList().add(userMap41);
        bean4.setActivatedUserCount(bean4.getCupActivatedList().size());
        bean4.setXcupBackgroundUri("http://www.gotoningbo.com/zx/lznb/jbkf/200903/W020090331604995673870.jpg");
        XCupClubListBean bean5 = new XCupClubListBean();
        bean5.setXcupNameStr("百度酒吧");
        bean5.setXcupAddressStr("新街口南门102号");
        Map<String, String> userMap51 = new HashMap<String, String>();
        userMap51.put("userId", "1");
        userMap51.put("userPortiart",
                "http://img02.store.sogou.com/app/a/10010016/d611da5c4d925c615f14a88e9fe0120c");
        Map<String, String> userMap52 = new HashMap<String, String>();
        userMap52.put("userId", "5");
        userMap52.put("userPortiart",
                "http://img04.store.sogou.com/app/a/10010016/acae76550f219e8bca9a728daafc84a3");
        Map<String, String> userMap53 = new HashMap<String, String>();
        userMap53.put("userId", "2");
        userMap53.put("userPortiart",
                "http://img03.store.sogou.com/app/a/10010016/630900b1f5acfbc101b4f68a1869619f");
        Map<String, String> userMap54 = new HashMap<String, String>();
        userMap54.put("userId", "3");
        userMap54.put("userPortiart",
                "http://img01.store.sogou.com/app/a/10010016/be5802d0cc96ddfd4673f0d9bd645947");
        Map<String, String> userMap55 = new HashMap<String, String>();
        userMap55.put("userId", "4");
        userMap55.put("userPortiart",
                "http://img03.store.sogou.com/app/a/10010016/27f58f6e8656dc675c5688bbc837637c");
        Map<String, String> userMap56 = new HashMap<String, String>();
        userMap56.put("userId", "7");
        userMap56.put("userPortiart",
                "http://img03.store.sogou.com/app/a/10010016/2dfb0ea06c70e625e1d5efd1ad43df2a");
        Map<String, String> userMap57 = new HashMap<String, String>();
        userMap57.put("userId", "7");
        userMap57.put("userPortiart",
                "http://img03.store.sogou.com/app/a/10010016/2dfb0ea06c70e625e1d5efd1ad43df2a");
        bean5.getCupActivatedList().add(userMap51);
        bean5.getCupActivatedList().add(userMap52);
        bean5.getCupActivatedList().add(userMap53);
        bean5.getCupActivatedList().add(userMap54);
        bean5.getCupActivatedList().add(userMap55);
        bean5.getCupActivatedList().add(userMap56);
        bean5.getCupActivatedList().add(userMap57);
        // Both userId "7" entries were added, so the size and thus the count is 7.
        bean5.setActivatedUserCount(bean5.getCupActivatedList().size());
        bean5.setXcupBackgroundUri("http://www.photophoto.cn/m3/010/001/0100010519.jpg");
        // The order of these adds is the row order, with bean1 at position 0.
        xcupClubList.add(bean1);
        xcupClubList.add(bean2);
        xcupClubList.add(bean3);
        xcupClubList.add(bean4);
        xcupClubList.add(bean5);
    }

    /**
     * Created together with the fragment instance, so it is already non-null when findViews
     * attaches it to the label.
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {

            switch (v.getId())
            {
                case R.id.club_location_tv:
                    // 显示位置选择弹框
                    locatePopUpWindow = new LocationPickPopUpWindow(getActivity(), locationTv.getText().toString().trim());
                    locatePopUpWindow.showPopUpWindows(v);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onResume()
    {
        super.onResume();
        LogTrace.i(TAB_TAG, "98onResume", "-------------");

    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        LogTrace.i(TAB_TAG, "98onDestroyView", "-------------");
    }

    @Override
    public void onDestroy()
    {
        // A request still waiting for its first fix ends with the fragment.
        deactivate();
        super.onDestroy();
        LogTrace.i(TAB_TAG, "98onDestroy", "-------------");
    }

    @Override
    public void onPause()
    {
        super.onPause();
        LogTrace.i(TAB_TAG, "98onPause", "-------------");
    }

    @Override
    public void onStart()
    {
        super.onStart();
        LogTrace.i(TAB_TAG, "98onStart", "-------------");
    }

    @Override
    public void onStop()
    {
        super.onStop();
        LogTrace.i(TAB_TAG, "98onStop", "-------------");
    }

    /**
     * Called as the tab's visibility changes; only a true value goes on, and setViewsData does its
     * work just once.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        LogTrace.i(TAB_TAG, "setUserVisibleHint", "isVisibleToUser-------------" + isVisibleToUser);
        if (isVisibleToUser)
        {
            setViewsData();
        }
    }

    private void setViewsData()
    {
        // isFirst turns false right after findViews, so later visits keep the same adapter and
        // listeners and do not ask for location again.
        if (isFirst)
        {
            findViews(layout_view);
            isFirst = false;
            // isAutoLocateFlag becomes true only after a fix has been handled, so location is
            // skipped once a city has been shown.
            if (!isAutoLocateFlag)
            {
                // 定位
                activateLocationInfo();
            }
            Toast.makeText(getActivity(), "visible isFirst true", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRefresh()
    {
        Toast.makeText(getActivity(), "下拉刷新啊", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoadMore()
    {
        Toast.makeText(getActivity(), "上拉加载", Toast.LENGTH_SHORT).show();
    }

    /**
     * Every row opens the same detail screen; neither the position nor the id is put into the
     * Intent.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        startActivity(new Intent(getActivity(), XCuperDetailActivity.class));

    }

    /**
     * This and the next three callbacks are left empty; the fix is handled in the AMapLocation
     * overload at the end of the class.
     */
    @Override
    public void onLocationChanged(Location location)
    {
    }

    @Override
    public void onProviderDisabled(String provider)
    {
    }

    @Override
    public void onProviderEnabled(String provider)
    {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {

    }

    /**
     * 自动定位成功后会调用此方法
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation)
    {
        // A null result leaves the request running, so the label stays hidden until a non-null fix
        // arrives or deactivate runs in onDestroy.
        if (amapLocation != null)
        {
            locationTv.setText(amapLocation.getCity());
            locationTv.setVisibility(View.VISIBLE);
            // Set before deactivate, so setViewsData will not start another request after a city
            // is known.
            isAutoLocateFlag = true;
            // 自动定位一次后，就不再进行自动定位
            deactivate();
        }
    }
}
