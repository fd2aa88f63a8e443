/*
 * A drop-down popup that lists the sub-regions of one city in a grid, built from a region JSON
 * cache on external storage. The constructor inflates the layout and calls readDataFromFile. With
 * a cache present, that method parses the cache with Gson and fills the grid through
 * extractDataToList. With none, it creates an empty file and posts a request; OutPutIntoFile
 * writes a successful response into that file. The grid is therefore filled only by a popup
 * constructed after that write. Picking any grid item just dismisses the popup.
 */
package com.velsanix.ecup.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.velsanix.ecup.R;
import com.velsanix.ecup.adapter.RegionFilterAdapter;
import com.velsanix.ecup.bean.FirstRegionItem;
import com.velsanix.ecup.bean.RegionDataSource;
import com.velsanix.ecup.bean.RegionVo;
import com.velsanix.ecup.bean.SecondRegionItem;
import com.velsanix.ecup.bean.ThridRegionVo;
import com.velsanix.ecup.util.DensityUtil;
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

/**
 * 该类是地址筛选的弹出PopUpWindows
 * 
 */
public class LocationPickPopUpWindow extends PopupWindow implements AdapterView.OnItemClickListener{
	private LayoutInflater inflator;
	private Context mContext;
	private View convertView;
	private RegionVo mRegionVo;
	private RegionFilterAdapter mRegionFilterAdapter;
	private List<String> dataList;
	private File mSourceFile;
	private NoScrollGridView mGridView;
	private TextView mCurrentCityTv;
	private String mCityValue;
	/**
	 * Needs an Activity because its window manager supplies the display width used as the popup
	 * width. cityValue is shown in the header and also selects the regions, so it must be non-null
	 * whenever the cache exists.
	 */
	public LocationPickPopUpWindow(Activity mContext,String cityValue) {
		this.mContext=mContext;
		this.mCityValue=cityValue;
		inflator = LayoutInflater.from(mContext);
		convertView=inflator.inflate(R.layout.layout_popupwindow_location,null);
		mGridView=(NoScrollGridView) convertView.findViewById(R.id.region_gridview);
		mGridView.setOnItemClickListener(this);;
		mCurrentCityTv=(TextView) convertView.findViewById(R.id.current_city_name_tv);
		mCurrentCityTv.setText(mCityValue);
		//read Data
		readDataFromFile();
		
		int width = mContext.getWindowManager().getDefaultDisplay().getWidth();
        mContext.getWindowManager().getDefaultDisplay().getHeight();
        setContentView(convertView);
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        ColorDrawable dw = new ColorDrawable(0000000000);
        setBackgroundDrawable(dw);
        setAnimationStyle(R.style.AnimationPreview);
	}
	
	/**
	 * A call while the popup is shown dismisses it instead of showing it again; the popup opens
	 * 15dp below the anchor view.
	 */
	public void showPopUpWindows(View view) {
		if (!isShowing()) {
            showAsDropDown(view, 0,
            		DensityUtil.dip2px(mContext, 15));
        } else {
            dismiss();
        }
	}

	
	private void readDataFromFile() {
		// Fixed path under the external storage root; reading, creating and writing all go through
		// this one mSourceFile.
		mSourceFile=new File(Environment.getExternalStorageDirectory()+"/Xcup/locationData/locateData.txt");
		// A missing or still empty cache (a request that failed or never came back) is fetched again.
		if(mSourceFile.length()==0) {
			try {
				// An empty file is created before the network request; OutPutIntoFile writes only
				// when the file exists, and the grid stays without an adapter until a later popup
				// reads the file. On a fresh install its folder is made first.
				mSourceFile.getParentFile().mkdirs();
				mSourceFile.createNewFile();
				//get Data from net
				sendAreaAllRequest();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			//transform to JSon
			Gson mGson=new Gson();
			// An unreadable file yields a null RegionVo, and then no adapter is set.
			mRegionVo=mGson.fromJson(readFromFile(mSourceFile), RegionVo.class);
			if(mRegionVo!=null) {
				System.out.println("mCity="+mCityValue);
				dataList=extractDataToList(mRegionVo,mCityValue);
				mRegionFilterAdapter=new RegionFilterAdapter(mContext, dataList);
				mGridView.setAdapter(mRegionFilterAdapter);
			}
		}
	}
	/**
	 * according to city to extract Data to List 
	 * @param regionVo
	 * @param city
	 * @return
	 */
	private List<String> extractDataToList(RegionVo regionVo,String city) {
		//1.Region dataSource
		RegionDataSource mRegionDataSource=regionVo.getData();
		// Every matching branch adds its names in tree order, so duplicates are kept. With no
		// match the list holds only the fixed label added at the end.
		List<String> regionList=new ArrayList<String>();
		//2.first
		List<FirstRegionItem> firstRegionItemList=mRegionDataSource.getList();
		
		for(int i=0;i<firstRegionItemList.size();i++) {
			FirstRegionItem mFirstRegionItem=firstRegionItemList.get(i);
			// city matches a first-level region
			if(city.equals(mFirstRegionItem.getName())){
				//second sub
				for(int j=0;j<mFirstRegionItem.getSub().size();j++) {
					SecondRegionItem mSecondRegionItem= mFirstRegionItem.getSub().get(j);
					//third sub
					for(int k=0;k<mSecondRegionItem.getSub().size();k++) {
						ThridRegionVo mThridRegionItem=mSecondRegionItem.getSub().get(k);
						regionList.add(mThridRegionItem.getName());
						
					}
				}
			}else {
				// Otherwise each second-level item of this branch is compared, and only a matching
				// one contributes its own children.
				List<SecondRegionItem> secondRegionItemList= mFirstRegionItem.getSub();
					for(int j=0;j<secondRegionItemList.size();j++) {
						SecondRegionItem mSecondRegionItem=secondRegionItemList.get(j);
						if(city.equals(mSecondRegionItem.getName())){
							//third 
							List<ThridRegionVo> thridRegionItemList=mSecondRegionItem.getSub();
							for(int m=0;m<thridRegionItemList.size();m++) {
								ThridRegionVo mThridRegionItem=thridRegionItemList.get(m);
								regionList.add(mThridRegionItem.getName());
							}
					}
				}
			}
		}
		// Inserted at index 0 after the loops so the fixed label always comes first; 5 collected
		// names become 6 entries.
		regionList.add(0,"全部");
		return regionList;
	}
	
	/**
	 * No request parameters are sent, and neither callback touches the grid.
	 */
	private void sendAreaAllRequest() {
		HttpClientUtil.post("/area/all/",null, new JsonHttpResponseHandler(){

			@Override
			public void onStart() {
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				System.out.println(response);
				String code = response.optString("code");
				// Only a code field equal to the string 0 counts as success. optString returns an
				// empty string when the field is absent, which leads to the toast branch.
				if ("0".equals(code)) {
					//write in file
					OutPutIntoFile(response.toString());
				}else{
					TipsUtil.toast(mContext, response.optString("msg"));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// A failure leaves the cache empty, so the next popup's readDataFromFile requests
				// it again.
				System.out.println("failed reason :"+responseString);
			}
		});
	}
	
	/**
	 * Lines are joined without separators. JSON stays parsable this way because line breaks there
	 * only separate tokens. Returns null if opening or reading fails.
	 */
	private String readFromFile(File mFile){
		BufferedReader mBufferedReader = null;
		String strLine="";
		StringBuffer sb=new StringBuffer();
		try {
			mBufferedReader = new BufferedReader(
					new InputStreamReader(new FileInputStream(mFile)));
			while ((strLine=mBufferedReader.readLine()) != null) {
				sb.append(strLine);
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mBufferedReader != null) {
				try {
					mBufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * FileOutputStream truncates, so a new response replaces the old content. Writing happens only
	 * when the file exists, which readDataFromFile ensures by creating it before the request.
	 */
	private void OutPutIntoFile(String jsonString) {
		BufferedWriter mBufferedWriter = null;
		if(mSourceFile.exists()) {
			try {
				mBufferedWriter = new BufferedWriter(
						new OutputStreamWriter(new FileOutputStream(mSourceFile)));
				mBufferedWriter.write(jsonString);
				// 将缓冲区数据刷出
				mBufferedWriter.flush();
			} catch (Exception e) {
				e.printStackTrace();
				// A cache cut short (e.g. storage full) would not parse; without it the next popup
				// fetches again.
				mSourceFile.delete();
			}finally {
				if (mBufferedWriter != null) {
					try {
						mBufferedWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}else{
			// Reached if the file disappeared between its creation and the response; nothing is
			// written then.
			TipsUtil.toast(mContext, "数据文件流异常!");
		}
	
	}

	/**
	 * Dismisses the popup when a region is picked.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(isShowing()) {
			dismiss();
		}
	
	}


}
