/*
 * Shows the home tab's grid of users and keeps it filled from the server. Location updates from
 * the AMap proxy write longitude and latitude to local storage, and updates stop after the first
 * fix. The first time the tab is visible, a user not flagged "isNewer" uploads the stored position
 * to /user/status/position/ and then requests the first page from /user/find/. Users flagged
 * "isNewer" get /star/all/ instead. Pull-down refresh, bottom loading and the filter screen's
 * result all call sendStarFliterRequest again. These paths share start, type, the filter fields
 * and starList, which the adapter reads directly.
 */
package com.velsanix.ecup.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.velsanix.ecup.FilterActivity;
import com.velsanix.ecup.R;
import com.velsanix.ecup.XCupUserDetailActivity;
import com.velsanix.ecup.adapter.XCupUserAdapter;
import com.velsanix.ecup.bean.UpdatePositionVo;
import com.velsanix.ecup.bean.XCupUserVo;
import com.velsanix.ecup.common.AppManager;
import com.velsanix.ecup.interfaces.PullDownElasticImp;
import com.velsanix.ecup.log.LogTrace;
import com.velsanix.ecup.util.HttpClientUtil;
import com.velsanix.ecup.util.NetworkState;
import com.velsanix.ecup.util.SPUtil;
import com.velsanix.ecup.util.StringUtil;
import com.velsanix.ecup.util.TipsUtil;
import com.velsanix.ecup.view.NoScrollGridView;
import com.velsanix.ecup.view.ProgressWheel;
import com.velsanix.ecup.view.PullDownScrollView;
import com.velsanix.ecup.view.XCupScrollView;
import com.velsanix.ecup.view.dialog.TipsDialog;
import com.velsanix.ecup.wxapi.WXEntryActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * One object serves as the pull-down refresh listener, the grid click listener, the location
 * listener and the scroll view's load listener, so all of these callbacks read and write the same
 * paging and filter fields.
 */
public class TabHomeFragment extends BaseFragment implements PullDownScrollView.RefreshListener,AdapterView.OnItemClickListener,AMapLocationListener,XCupScrollView.OnMainLoadListener{
    private final static String TAB_TAG = "TabHomeFragment";
    /**
     * Request code passed to startActivityForResult for the filter screen and matched again in
     * onActivityResult.
     */
    private final static int REQUEST_FLITER = 0x2;
    private NoScrollGridView mainGridView;
    /**
     * Holds the last parsed reply from either list request; it is overwritten on every successful
     * parse.
     */
    private XCupUserVo starVo;
    /**
     * The same list object is handed to the adapter, so it is only ever cleared or appended in
     * place and then followed by notifyDataSetChanged.
     */
    private List<XCupUserVo.StarVo> starList;
    private XCupUserAdapter userAdapter;
    private Intent subIntent;
    private XCupScrollView mXcupScrollView;
    private ProgressWheel mProgressWheel;
    private PullDownScrollView mPullDownScrollView;
    private SimpleDateFormat sdf;
    private RelativeLayout bottomLoadingContainer;
    /**
     * Paging cursor for /user/find/: "0" asks for the first page, each success replaces it with
     * the server's value, and "-1" means there are no more pages, which stops onLoad and hides the
     * bottom loader.
     */
    private String start ="0";
    /**
     * Either "refresh" or "load", or still null on the very first load; the request's onStart
     * clears the list only for "refresh" with start "0".
     */
    private String type;//刷新类型
    /**
     * Gate for the one-time load in setUserVisibleHint; the list handlers set it to false, and
     * onDestroyView and onDestroy set it back to true.
     */
    private boolean isFirstLoad = true;

    /**
     * tokenParam is replaced from storage in findViews and from the filter result; genderParam and
     * ageParam carry the last filter choice into refresh and load requests.
     */
    private String tokenParam = "0";
    private String orderParam = "0";
    private String genderParam = "0";
    private String ageParam = "0";
    private String moodParam = "0";
    private String areaCodeParam = "0";
    private TextView areaTipTv;
    private UpdatePositionVo updatePositionVo;
    //定位管理类
    private LocationManagerProxy mLocationManagerProxy;
    private TextView loginToastTv;
    /**
     * Kept in a field so the shared click listener can dismiss the login-error dialog when its
     * button is pressed.
     */
    private TipsDialog tipDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Location starts before any view exists, so a fix can be stored before the first list
        // request reads the coordinates.
        activateLocationInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogTrace.i(TAB_TAG, "onCreateView", "-------------");
        layout_view = inflater.inflate(R.layout.tab_home, container, false);
        initTopViews(layout_view);
        setTopViews();
        findViews(layout_view);

        return layout_view;
    }

    private void findViews(View v){
        starList=new ArrayList<XCupUserVo.StarVo>();
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The token is read once per view here; refresh keeps using this value until a filter
        // result replaces it.
        tokenParam = SPUtil.getDataFromLoacl(getActivity(), "token");
        mainGridView = (NoScrollGridView) v.findViewById(R.id.mainGridView);
        bottomLoadingContainer = (RelativeLayout) v.findViewById(R.id.layout_loading_container);
        areaTipTv = (TextView) v.findViewById(R.id.sub_title_tv);
        // The adapter gets the fragment's own list, which is why later code mutates starList
        // rather than assigning a new one.
        userAdapter = new XCupUserAdapter(getActivity(), starList);
        mainGridView.setAdapter(userAdapter);
        mainGridView.setOnItemClickListener(this);
        
        mXcupScrollView = (XCupScrollView) v.findViewById(R.id.my_scrollview);
        mXcupScrollView.setOnLoadListener(this);
        mPullDownScrollView = (PullDownScrollView) v.findViewById(R.id.refresh_root);
        mPullDownScrollView.setRefreshListener(this);
        mPullDownScrollView.setPullDownElastic(new PullDownElasticImp(getActivity(),true));
        mainGridView.setFocusable(false);
        mProgressWheel= (ProgressWheel) v.findViewById(R.id.progressBarFour);
        mProgressWheel.spin();
    }

    /**
     * 激活定位
     */
    private void activateLocationInfo() {
        // The null check stops onCreate, onResume and each filtered success from registering
        // twice; deactivate nulls the field so the next call builds a fresh proxy.
        if (mLocationManagerProxy == null) {
            mLocationManagerProxy = LocationManagerProxy.getInstance(getActivity());
            /*
			 * 第一个参数是定位provider，第二个参数时间最短是5000毫秒，第三个参数距离间隔单位是米，第四个参数是定位监听者
			 */
            mLocationManagerProxy.requestLocationData("lbs", 5000, 10, this);

        }
    }


    /**
     * 设置主页面的头部发小部分
     */
    private void setTopViews() {
        setTopTitle(R.string.str_tab_home);
        hideLeftBtn(true);
        hideRightBtn(false);
        // The right-hand button opens the filter screen; clickListener tells it apart from the
        // dialog button by view id.
        top_right_btn_text.setText("筛选");
        top_right_btn_text.setVisibility(View.VISIBLE);
        top_right_btn_text.setTextColor(Color.rgb(99,200,212));
        top_right_btn.setOnClickListener(clickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogTrace.i(TAB_TAG, "开始onResume", "-------------");
        // onPause and onStop tear location down, so it is requested again each time the fragment
        // resumes.
        activateLocationInfo();
        // Re-sending the current hint runs the first-load check again now that getActivity() is
        // non-null.
        setUserVisibleHint(getUserVisibleHint());
        MobclickAgent.onPageStart("PageHome");
    }

    @Override
    public void onDestroyView() {
        deactivate();
        // The next view gets a new, empty starList and adapter, so the flag is reset to make that
        // view load its data again.
        isFirstLoad = true;
        super.onDestroyView();
        LogTrace.i(TAB_TAG, "开始onDestroyView", "-------------");
    }

    @Override
    public void onDestroy() {
        deactivate();
        isFirstLoad =true;
        super.onDestroy();
        LogTrace.i(TAB_TAG, "开始onDestroy", "-------------");
    }

    @Override
    public void onPause() {
        // Location updates stop whenever the fragment pauses and restart in onResume.
        deactivate();
        super.onPause();
        LogTrace.i(TAB_TAG, "开始onPause", "-------------");
        MobclickAgent.onPageEnd("PageHome");
    }

    @Override
    public void onStart() {
        super.onStart();
        LogTrace.i(TAB_TAG, "开始onStart", "-------------");
    }

    @Override
    public void onStop() {
        deactivate();
        super.onStop();
        LogTrace.i(TAB_TAG, "开始onStop", "-------------");
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {// 首次可见时加载数据
        super.setUserVisibleHint(isVisibleToUser);
        LogTrace.i(TAB_TAG, "setUserVisibleHint", "isVisibleToUser-------------"+isVisibleToUser);
        // Data loads only once per view, on the first time the tab becomes visible with the flag
        // still set; with no network it only shows a toast and leaves isFirstLoad true.
        // The pager marks its first page visible before the fragment is attached; onResume then
        // starts that first load.
        if (isVisibleToUser && isFirstLoad && getActivity() != null) {

            if(NetworkState.getNetworkState(getActivity())){
                setViewsData();
            }else{
                TipsUtil.toast(getActivity(), "网络连接异常,请稍后再试!");
            }

        }
    }
    /**
     * Chooses between the two first-load paths using the stored "isNewer" flag.
     */
    private void setViewsData(){
        if(!SPUtil.getBooleanDataFromLoacl(getActivity(), "isNewer")){
            System.out.println("进度="+SPUtil.getDataFromLoacl(getActivity(), "fliter_lngparam"));
            System.out.println("纬度="+SPUtil.getDataFromLoacl(getActivity(), "fliter_latparam"));
            System.out.println("start="+start);
            // Forces the first page, because the position upload passes this field on to the list
            // request.
            start="0";
            sendUpdatePositionRequest(SPUtil.getDataFromLoacl(getActivity(), "token"),
                    SPUtil.getDataFromLoacl(getActivity(), "fliter_lngparam"), SPUtil.getDataFromLoacl(getActivity(), "fliter_latparam"));
        }else{
            // Users flagged "isNewer" get the star list, which takes no parameters and has no
            // paging.
            sendStarAllRequest();
        }
    }
    /**
     * 获取所有明星用户列表
     */
    private void sendStarAllRequest(){
        HttpClientUtil.post("/star/all/", null,new JsonHttpResponseHandler(){
            @Override
            public void onStart() {
                super.onStart();
                // The star list has no further pages, so the bottom loader is hidden.
                bottomLoadingContainer.setVisibility(View.GONE);
                mPullDownScrollView.setPullDownElastic(new PullDownElasticImp(getActivity(),false));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                System.out.println("star all :"+response.toString());
                // A reply that comes in after the tab has left its screen has nothing to show on.
                if(getActivity()==null){
                    return;
                }
                Gson gson = new Gson();
                starVo=gson.fromJson(response.toString(),XCupUserVo.class);
                // The star list replaces the grid's contents entirely; on an error code the grid
                // ends up empty.
                starList.clear();
                // Only code "0" carries a data section; any other code shows the server's message.
                if ("0".equals(response.optString("code"))) {
                    starList.addAll(starVo.getData().getInfo());
                } else {
                    TipsUtil.toast(getActivity(), response.optString("msg"));
                }
                userAdapter.notifyDataSetChanged();
                // Both success and failure clear the flag, so a failed star load is not retried
                // the next time the tab becomes visible.
                isFirstLoad = false;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                if(getActivity()==null){
                    return;
                }
                TipsUtil.toast(getActivity(), responseString+"["+statusCode+"]");
                isFirstLoad = false;
            }
        });
    }


    /**
     * 按条件筛选用户列表，start为分页起点
     */
    private void sendStarFliterRequest(String tokenParam,String lngParam,String latParam,String genderParam,String ageParam,String startParam){
        RequestParams params =new RequestParams();
        // An empty gender leaves "sex" out of the request. After a position upload genderParam is
        // "", so no sex is sent; a filter result of "0", "1" or "2" is sent as given.
        if(TextUtils.isEmpty(genderParam)){
            params.put("token", tokenParam);
            params.put("lng", lngParam);
            params.put("lat", latParam);
            params.put("age", ageParam);
            params.put("start", startParam);
        }else{
            params.put("token", tokenParam);
            params.put("lng", lngParam);
            params.put("lat", latParam);
            params.put("sex", genderParam);
            params.put("age", ageParam);
            params.put("start", startParam);
        }
        // Mood and order (the filter screen's indexes) and the area code, as the filter screen stored them.
        params.put("mood", SPUtil.getFliterDataFromLoacl(getActivity(), "fliter_mood_param"));
        params.put("order", SPUtil.getFliterDataFromLoacl(getActivity(), "fliter_order_param"));
        params.put("area", SPUtil.getDataFromLoacl(getActivity(), "fliter_areacode_param"));
        HttpClientUtil.post("/user/find/", params,new JsonHttpResponseHandler(){
            @Override
            public void onStart() {
                super.onStart();
                // Only a refresh from page 0 clears the list before the reply. A load appends to
                // it, and the filter path clears the list itself in onActivityResult.
                if("0".equals(TabHomeFragment.this.start) && "refresh".equals(type)){
                    starList.clear();
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                System.out.println("筛选后的结果="+response);
                if(getActivity()==null){
                    return;
                }
                if("0".equals(response.optString("code"))){
                    Gson gson = new Gson();
                    starVo =gson.fromJson(response.toString(),XCupUserVo.class);
                    // Taking the cursor from the reply is what moves paging forward; a later
                    // onLoad sends this value back.
                    TabHomeFragment.this.start = starVo.getData().getStart();
                    starList.addAll(starVo.getData().getInfo());
                    System.out.println("当前的list集合==="+starVo.getData().getInfo());
                    userAdapter.notifyDataSetChanged();
                    System.out.println("当前的start值="+TabHomeFragment.this.start);
                    //更新底部的内容区域
                    if("f".equals(starVo.getData().getSex())){
                        areaTipTv.setText(String.format("全部地区/%s","女"));
                    }else if("m".equals(starVo.getData().getSex())){
                        areaTipTv.setText(String.format("全部地区/%s","男"));
                    }
                    // The bottom loader stays visible while more pages remain and is hidden once
                    // the server returns "-1".
                    if(!"-1".equals(TabHomeFragment.this.start)){
                        bottomLoadingContainer.setVisibility(View.VISIBLE);
                    }else{
                        bottomLoadingContainer.setVisibility(View.GONE);
                    }
                    // Only a pull-down refresh has a header to close, so a load or filter request
                    // skips this step.
                    if("refresh".equals(type)){
                        mPullDownScrollView.finishRefresh("上次刷新时间为:"+sdf.format(new Date()));
                    }
                }else if("4000001".equals(response.optString("code"))){
                    // Code "4000001" shows the login-error dialog; its button goes through
                    // clickListener, which clears all activities and opens WXEntryActivity.
                    tipDialog =new TipsDialog(getActivity(), false, null,R.layout.layout_dialog_login_error_toast);
                    tipDialog.show();
                    loginToastTv = (TextView) tipDialog.findViewById(R.id.login_toast_btn);
                    loginToastTv.setOnClickListener(clickListener);
                }else if("4001102".equals(response.optString("code"))){
                    TipsUtil.toast(getActivity(), response.optString("msg"));
                }else  if("4002001".equals(response.optString("code"))){
                    TipsUtil.toast(getActivity(),response.optString("msg"));
                }else{
                    TipsUtil.toast(getActivity(), response.optString("msg"));
                }
                isFirstLoad =false;
                // Location is requested again after each successful reply, so newer coordinates
                // are stored for the next refresh or load.
                activateLocationInfo();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // A network failure only clears the flag; it shows no toast and does not close the
                // pull-down header.
                isFirstLoad =false;
                System.out.println("failed reason :"+responseString);
            }
        });
    }
    /**
     * 上传当前位置，成功后按该位置请求用户列表
     */
    private void sendUpdatePositionRequest(String tokenParam,String lngParam,String latParam){
        // Uploads the position and, on code "0", stores the server's returned coordinates in place
        // of the device values before the list request reads them back.
        RequestParams params =new RequestParams();
        params.put("token", tokenParam);
        params.put("lng", lngParam);
        params.put("lat", latParam);
        HttpClientUtil.post("/user/status/position/", params,new JsonHttpResponseHandler(){
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                System.out.println("上传位置信息 response :"+response);
                if(getActivity()==null){
                    return;
                }
                if("0".equals(response.optString("code"))){
                    Gson gson = new Gson();
                    updatePositionVo=gson.fromJson(response.toString(),UpdatePositionVo.class);
                    SPUtil.insertDataToLoacl(getActivity(), "fliter_lngparam", updatePositionVo.getDebug().getLng());
                    SPUtil.insertDataToLoacl(getActivity(), "fliter_latparam", updatePositionVo.getDebug().getLat());
                    if(NetworkState.getNetworkState(getActivity())){
                        // The first list after a position upload has no sex filter and age "0",
                        // starting from whatever start holds, which is "0" when it comes from
                        // setViewsData.
                        genderParam ="";//所有
                        sendStarFliterRequest(SPUtil.getDataFromLoacl(getActivity(), "token"),
                                SPUtil.getDataFromLoacl(getActivity(), "fliter_lngparam"),
                                SPUtil.getDataFromLoacl(getActivity(), "fliter_latparam"),
                                genderParam,"0",start);
                    }else{
                        TipsUtil.toast(getActivity(), "网络连接不可用,请稍后再试!");
                    }
                }else if("4000001".equals(response.optString("code"))){
                    tipDialog =new TipsDialog(getActivity(), false, null,R.layout.layout_dialog_login_error_toast);
                    tipDialog.show();
                    loginToastTv = (TextView) tipDialog.findViewById(R.id.login_toast_btn);
                    loginToastTv.setOnClickListener(clickListener);

                }  else  if("4002001".equals(response.optString("code"))){
                    TipsUtil.toast(getActivity(),response.optString("msg"));
                }


            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                System.out.println("failed reason:"+responseString);
            }
        });
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh(PullDownScrollView view) {
        // After the 1200 ms delay the fragment may already be detached, so the runnable checks
        // getActivity() before touching views.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(getActivity()==null){
                    return;
                }
                type = "refresh";
                start="0";
                mProgressWheel.spin();
                if(NetworkState.getNetworkState(getActivity())){
                    // A refresh reuses the last filter's gender and age with the stored
                    // coordinates and goes back to page "0".
                    sendStarFliterRequest(tokenParam,SPUtil.getDataFromLoacl(getActivity(), "fliter_lngparam"),SPUtil.getDataFromLoacl(getActivity(), "fliter_latparam"),genderParam,ageParam,start);
                }else{
                    TipsUtil.toast(getActivity(), "网络连接不可用,请稍后再试!");
                }
            }
        }, 1200);
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {
        // Users flagged "isNewer" cannot open a profile; all activities are finished and
        // WXEntryActivity is started instead.
        if(SPUtil.getBooleanDataFromLoacl(getActivity(), "isNewer")){
            subIntent =new Intent(getActivity(),WXEntryActivity.class);
            AppManager.getAppManager().finishAllActivity();
            startActivity(subIntent);
        }else{
            subIntent =new Intent(getActivity(),XCupUserDetailActivity.class);
            subIntent.putExtra("tokenParam", SPUtil.getDataFromLoacl(getActivity(), "token"));
            // The grid position indexes starList directly, because the adapter shows that same
            // list.
            subIntent.putExtra("uidParam", starList.get(position).getId());
            System.out.println("主页uidParam="+starList.get(position).getId());
            startActivity(subIntent);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_FLITER:
                    if (data != null) {
                        // The list is cleared here because the request below may run with type
                        // still "load", and in that case its onStart would not clear it.
                        if(!StringUtil.isEmpty(starList)){
                            starList.clear();
                        }

                        // The filter returns gender as "0" (all), "1" (male) or "2" (female); any
                        // other value leaves the subtitle unchanged.
                        if("0".equals(data.getStringExtra("genderParam"))){
                            areaTipTv.setText("全部地区/全部");
                        }else if("1".equals(data.getStringExtra("genderParam"))){
                            areaTipTv.setText("全部地区/男");
                        }else if("2".equals(data.getStringExtra("genderParam"))){
                            areaTipTv.setText("全部地区/女");
                        }
                        System.out.println("genderParam="+
                                data.getStringExtra("genderParam")+"--ageParam="+data.getStringExtra("ageParam"));
                        start = "0";
                        tokenParam =data.getStringExtra("tokenParam");
                        genderParam =data.getStringExtra("genderParam");
                        ageParam = data.getStringExtra("ageParam");
                        if(NetworkState.getNetworkState(getActivity())){
                            // Unlike refresh and load, this request takes its coordinates from the
                            // filter result's extras rather than from local storage.
                            sendStarFliterRequest(tokenParam,data.getStringExtra("lngParam"),data.getStringExtra("latParam"),genderParam,ageParam,start);
                        }else{
                            TipsUtil.toast(getActivity(), "网络连接不可用,请稍后再试!");
                        }
                    }
                    break;
                default:
                    break;
            }

        }
    }



    /**
     * This android.location overload does nothing; fixes arrive through the AMapLocation overload
     * below.
     */
    @Override
    public void onLocationChanged(Location location) {

    }
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            double lngParam =amapLocation.getLongitude();
            double latParam =amapLocation.getLatitude();
            // Coordinates are stored as strings under the same keys that the list requests and the
            // position upload read.
            SPUtil.insertDataToLoacl(getActivity(), "fliter_lngparam", String.valueOf(lngParam));
            SPUtil.insertDataToLoacl(getActivity(), "fliter_latparam", String.valueOf(latParam));
            // The first fix stops updates; they start again on resume or after the next successful
            // filtered reply.
            deactivate();
        }
    }
    @Override
    public void onProviderDisabled(String provider) {
    }


    @Override
    public void onProviderEnabled(String provider) {
    }


    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Called from pause, stop, destroyView, destroy and after a fix; once the field is null,
     * further calls only set it to null again.
     */
    private void deactivate() {
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.removeUpdates(this);
            mLocationManagerProxy.destroy();
        }
        mLocationManagerProxy = null;
    }
    @Override
    public void onLoad() {
        // Loading more pages applies only to users not flagged "isNewer" and only while start is
        // not "-1".
        if(!SPUtil.getBooleanDataFromLoacl(getActivity(), "isNewer") ){
            if(!"-1".equals(start)){
                // Setting type to "load" keeps the request's onStart from clearing the rows that
                // are already shown.
                type ="load";
                if(NetworkState.getNetworkState(getActivity())){
                    sendStarFliterRequest(SPUtil.getDataFromLoacl(getActivity(), "token"),
                            SPUtil.getDataFromLoacl(getActivity(), "fliter_lngparam"),
                            SPUtil.getDataFromLoacl(getActivity(), "fliter_latparam"),
                            genderParam,ageParam,start);
                }else{
                    TipsUtil.toast(getActivity(), "网络连接不可用,请稍后再试!");
                }
            }
        }

    }

    /**
     * One listener serves both the filter button and the login-error dialog's button, and the two
     * are told apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.top_right_btn:
                    if(SPUtil.getBooleanDataFromLoacl(getActivity(), "isNewer")){
                        subIntent =new Intent(getActivity(),WXEntryActivity.class);
                        AppManager.getAppManager().finishAllActivity();
                        startActivity(subIntent);
                    }else{
                        subIntent =new Intent(getActivity(),FilterActivity.class);
                        // The filter screen is started for a result so that its choices come back
                        // through onActivityResult under REQUEST_FLITER.
                        startActivityForResult(subIntent, REQUEST_FLITER);
                    }
                    break;
                //手动登陆处理代码
                case R.id.login_toast_btn:
                    if(null != tipDialog && tipDialog.isShowing()){
                        tipDialog.dismiss();
                    }
                    // The dialog is dismissed before all activities are finished, and then
                    // WXEntryActivity is started on its own.
                    AppManager.getAppManager().finishAllActivity();
                    startActivity(new Intent(getActivity(),WXEntryActivity.class));
                    break;
                default:
                    break;
            }
        }
    };

}
