/*
 * Shows a first-level region list, taken from a cached JSON file on external storage or, when that
 * file is empty, from a server POST whose successful response is written back to the file. Tapping
 * a list row opens the second-level list screen for that region. Two seconds after creation a
 * handler message starts AMap network location updates; a fix puts the city name on the
 * auto-locate row and stores it through another handler message. Tapping that row searches the
 * region data for an exact name match, first at the first level and then at the second, and opens
 * the matching list screen or hides the row icon. The launching "flag" extra is passed on to every
 * screen opened here.
 */
package com.velsanix.ecup;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.velsanix.ecup.adapter.FirstRegionItemAdapter;
import com.velsanix.ecup.bean.FirstRegionItem;
import com.velsanix.ecup.bean.RegionVo;
import com.velsanix.ecup.bean.SecondRegionItem;
import com.velsanix.ecup.bean.ThridRegionVo;
import com.velsanix.ecup.common.AppManager;
import com.velsanix.ecup.log.LogTrace;
import com.velsanix.ecup.util.HttpClientUtil;
import com.velsanix.ecup.util.TipsUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class RegionFilterActivity extends BaseActivity implements
		AMapLocationListener, AdapterView.OnItemClickListener {
    private static final String TAG = RegionFilterActivity.class.getSimpleName();
	RelativeLayout autoLocateContainer;
	TextView autoLocateTv;
	ImageView autoLocateIv;
	private ListView regionListView;

	private FirstRegionItemAdapter firstAdapter;

	private File dirFile;
	private File locateFile;
	private Gson gson =null;
	private RegionVo regionVo;
	private List<FirstRegionItem> firstItemList;
	private ArrayList<SecondRegionItem> secondItemList;
	private LocationManagerProxy mLocationManagerProxy;
	
	/**
	 * Set by verifyAutoCityInfo just before it opens a screen for a match at that level.
	 */
	private boolean isFirstFound;
	private boolean isSecFound;
	private boolean isThrdFound;
	/**
	 * Trimmed city text from the latest location fix, delivered by message 4133; until a fix
	 * arrives it is null, so tapping the auto-locate row does nothing.
	 */
	private String currentCityLocateStr;
	/**
	 * The "flag" extra from the launching intent, forwarded unchanged to the second- and
	 * third-level screens.
	 */
	private String filterFlag;
	
	/**
	 * Runs on the main thread: 4132 starts location requests (posted 2000 ms after onCreate), 4133
	 * stores the located city string, and 4134 hides the row icon when no region name matched.
	 */
	private Handler autoLocateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 4132:
				initLocationInfo();
				
				break;

			case 4133:
				currentCityLocateStr = (String) msg.obj;
				break;
			case 4134:
				autoLocateIv.setVisibility(View.INVISIBLE);
				break;
			}
		
		
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_region_filter);
	  filterFlag =	getIntent().getStringExtra("flag");
	  System.out.println("一级地区 :"+filterFlag);
		// Must run before the length check below, since it is what assigns locateFile.
		createRegionFile();//创建地市信息文件
		
		autoLocateContainer = (RelativeLayout) findViewById(R.id.layout_auto_location_container);
		regionListView = (ListView) findViewById(R.id.region_listview);
		autoLocateTv = (TextView) findViewById(R.id.auto_location_tv);
		autoLocateIv = (ImageView) findViewById(R.id.auto_location_left_back_iv);
		autoLocateContainer.setOnClickListener(clickListener);
		
		// An empty cache file (a fresh file made by createRegionFile) triggers a server fetch; any
		// non-empty file is parsed as cached JSON instead. A file that could not be created has
		// length 0 too, so the list is then fetched (and not cached).
		if(locateFile.length()==0){
			sendAreaAllRequest();
		}else{
			gson =new Gson();
			// readFromFile returns null on a read error, and Gson then yields null, so regionVo
			// stays null and the list stays empty.
			regionVo = gson.fromJson(readFromFile(locateFile), RegionVo.class); 
			if(regionVo!=null){
		firstAdapter = new FirstRegionItemAdapter(this,regionVo.getData().getList());
		regionListView.setAdapter(firstAdapter);
		
		firstItemList = regionVo.getData().getList();
			}
		}
		regionListView.setOnItemClickListener(this);
	
		initTopViews();
		setTopViews();
		// onDestroy removes this pending message, so leaving within two seconds never starts
		// location updates.
		autoLocateHandler.sendEmptyMessageDelayed(4132, 2000);
		
	}
	
	private void initLocationInfo() {
		// GPS is turned off, so fixes come from the "lbs" network provider; 60 000 ms and 15 are
		// the time and distance arguments, and results arrive in onLocationChanged(AMapLocation).
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		mLocationManagerProxy.setGpsEnable(false);
		mLocationManagerProxy.requestLocationData(
				"lbs", 60 * 1000, 15, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// A screen left before the delayed 4132 message has run starts no location updates; the
		// proxy is then null.
		autoLocateHandler.removeMessages(4132);
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destroy();
		}
		super.onDestroy();
	}
	/**
	 * The directory and file sit at a fixed path under the external storage root; an IOException
	 * is only printed, leaving a file of length 0.
	 */
	private void createRegionFile() {
		dirFile = new File(Environment.getExternalStorageDirectory()
			+ "/Xcup/locationData");
		locateFile = new File(Environment.getExternalStorageDirectory()
				+ "/Xcup/locationData/locateData.txt");
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}	
			if (!locateFile.exists()) {
				  try {
					locateFile.createNewFile();
					System.out.println("locateFile的长度="+locateFile.length());
				} catch (IOException e) {
					e.printStackTrace();
				}
				    
			}
	}
	/**
	 * Posts with no parameters; only code "0" fills the list and the cache, other codes only show
	 * a toast, and a network failure is only printed, so the list stays empty.
	 */
	private void sendAreaAllRequest() {
		HttpClientUtil.post("/area/all/",null, new JsonHttpResponseHandler(){
			@Override
			public void onStart() {
				TipsUtil.toast(RegionFilterActivity.this,"正在获取地理数据...");
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				System.out.println(response);
				gson = new Gson();
				if("0".equals(response.optString("code"))){
					regionVo = gson.fromJson(response.toString(), RegionVo.class);
					if(regionVo!=null){
					firstAdapter = new FirstRegionItemAdapter(RegionFilterActivity.this,regionVo.getData().getList()); 
					regionListView.setAdapter(firstAdapter);
					}
					// The raw response text is stored, which is the same JSON shape onCreate
					// parses back into RegionVo.
					OutPutIntoFile(response.toString());
					firstItemList = regionVo.getData().getList();
				}else if("4009001".equals(response.optString("code"))){
					TipsUtil.toast(RegionFilterActivity.this,response.optString("code"));
				}else{
					TipsUtil.toast(RegionFilterActivity.this,response.optString("msg")+"["+response.optString("code")+"]");
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				System.out.println(responseString);
			}
		});
	}
	/**
	 * FileOutputStream replaces any earlier content; the writer and the reader both use the
	 * platform default charset.
	 */
	private void OutPutIntoFile(String jsonString) {

		// 往文件里写内容
		BufferedWriter writer = null;
		if (locateFile.exists()) {
		  try {
			writer = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(locateFile)));
			writer.write(jsonString);
			writer.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// A cache cut short (e.g. storage full) would not parse; without it the next visit
			// fetches again.
			locateFile.delete();
		}finally{
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		}else{
			TipsUtil.toast(this,"数据文件流异常!");
		}
	}
	/**
	 * 从文件里读内容
	 */
	private String readFromFile(File  locateFile) {
		BufferedReader reader = null;
		    try {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(locateFile)));
				String strLine;
				StringBuffer sb = new StringBuffer();
				strLine = reader.readLine();
			    while(strLine != null){
			    	sb.append(strLine);
			    	strLine = reader.readLine();
			    }
			    return sb.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(reader!=null){
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		return null;
	}

	/**
	 * Shared by the top back button and the auto-locate row, told apart by view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_left_btn:
				AppManager.getAppManager().finishActivity(RegionFilterActivity.this);
				break;
			case R.id.layout_auto_location_container:// 自动定位
				verifyAutoCityInfo(currentCityLocateStr);
				break;
			}
		}
	};
	
	/**
	 * Uses the top-bar views from the base class, so it must follow initTopViews as in onCreate.
	 */
	private void setTopViews() {
		hideLeftBtn(false);
		hideRightBtn(true);
		setTopTitle(R.string.str_userinfo_region_title_text);
		setTopLeftBtnImage(R.drawable.left_back);
		showView(top_left_btn);
		showView(top_left_btn_image);
		showView(top_right_btn_text);
		setTopRightBtnText(R.string.str_userinfo_region_filter_title_text);
		setTopRightTextColor(Color.rgb(99, 200, 212));
		top_left_btn.setOnClickListener(clickListener);
	}
	private void setTopRightTextColor(int color) {
		top_right_btn_text.setTextColor(color);
	}

	/**
	 * Required by the listener interface; fixes are handled only by the AMapLocation overload
	 * below.
	 */
	@Override
	public void onLocationChanged(Location location) {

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

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null) {
			// A null city leaves the label empty, and its trimmed empty text later makes
			// verifyAutoCityInfo do nothing.
			autoLocateTv.setText(amapLocation.getCity());
			autoLocateIv.setVisibility(View.VISIBLE);
			
			Message msg = autoLocateHandler.obtainMessage();
			msg.what = 4133;
			// The stored value is read back from the label after trimming, so the search compares
			// the text the user sees.
			msg.obj = autoLocateTv.getText().toString().trim();
			msg.sendToTarget();
		} else {
			LogTrace.e(TAG, "AmapErr", "Location ERR: no location");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row position indexes firstItemList, the same list handed to the adapter; a region
		// whose sub list is null or empty opens nothing.
		FirstRegionItem firstRegionItem = firstItemList.get(position);
		 secondItemList =  (ArrayList<SecondRegionItem>) firstRegionItem.getSub();
		 if((secondItemList!=null)&&(secondItemList.size()!=0)){
			   Intent intent = new Intent(this,SecondRegionListActivity.class);
			   intent.putExtra("second_region_value", firstRegionItem.getName());
			   intent.putExtra("flag", filterFlag);
			   intent.putExtra("second_region_code", firstRegionItem.getCode());
			   intent.putParcelableArrayListExtra("second_region_list_value", secondItemList);
			   startActivity(intent);
		 }
	
		
	}
	
	
	//验证定位城市信息并跳转到对应
		private void verifyAutoCityInfo(String cityname) {
			if(!TextUtils.isEmpty(cityname) && (regionVo!=null)){	
			List<FirstRegionItem> firstRegionItems = regionVo.getData().getList();
			    for(int i=0;i<firstRegionItems.size();i++){
			    	FirstRegionItem item1 = firstRegionItems.get(i);
			    	if(item1.getName().equals(cityname)){
			    		isFirstFound = true;
			    		ArrayList<SecondRegionItem> tempSecondList = (ArrayList<SecondRegionItem>) item1.getSub();
			    		
			    		Intent intent = new Intent(this,SecondRegionListActivity.class);
			    		intent.putExtra("second_region_value", item1.getName());		    		
			    		intent.putExtra("second_region_code", item1.getCode());		    		
			    		intent.putExtra("flag", filterFlag);		    		
			    		intent.putParcelableArrayListExtra("second_region_list_value", tempSecondList);
			    		startActivity(intent);
			    		return;
			    	}
			    
			    }
			    // Reached only when the first-level pass returned without a match.
			    if(!isFirstFound){
			    	SecondRegionItem secItem;
			    	ArrayList<ThridRegionVo> thridList;
			    	for(int i=0 ;i<firstRegionItems.size();i++){
			    		FirstRegionItem  firstRegionItem =  firstRegionItems.get(i);
			    		ArrayList<SecondRegionItem> secondlist =  (ArrayList<SecondRegionItem>) firstRegionItem.getSub();
			    		// A first-level item without a sub list has no second level to match.
			    		for(int j =0;secondlist!=null&&j<secondlist.size();j++){
			    			secItem = secondlist.get(j);
			    			if(secItem.getName().equals(cityname)){
			    				isSecFound = true;
			    				thridList = (ArrayList<ThridRegionVo>) secItem.getSub();
               					Intent intent = new Intent(this,ThridRegionListActivity.class);
               					intent.putExtra("flag", filterFlag);
	   							intent.putExtra("first_Region_name", firstRegionItem.getName());
	   							intent.putExtra("thrid_region_name", secItem.getName());
	   							intent.putExtra("first_region_code", firstRegionItem.getCode());
	   							// "0" is sent as flag_value on the path from the auto-locate row.
	   							intent.putExtra("flag_value", "0");
	   							intent.putParcelableArrayListExtra("thrid_region_list", thridList);
	   							startActivity(intent);
	   							return;
			    			}
			    		}
			    	}
			    }
			    if(!isFirstFound && !isSecFound){
			    	autoLocateHandler.sendEmptyMessage(4134);
			    }
			}
		}
}
