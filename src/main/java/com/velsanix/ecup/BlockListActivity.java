/*
 * Shows the user's blacklist in a paged XListView with pull-to-refresh and load-more. Each request
 * posts the stored token and a start cursor to /user/blacklist/list/. The reply supplies the next
 * cursor, and "-1" means the last page has been reached. The type field records whether the
 * request came from the first load, a refresh or a load-more, and with the cursor it decides how
 * the list, footer and pull-load flag change. A reply with code 4000001 opens a dialog whose
 * button closes every activity and opens WXEntryActivity.
 */
package com.velsanix.ecup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velsanix.ecup.adapter.BlockListAdapter;
import com.velsanix.ecup.bean.BlackListVo;
import com.velsanix.ecup.common.AppManager;
import com.velsanix.ecup.util.HttpClientUtil;
import com.velsanix.ecup.util.NetworkState;
import com.velsanix.ecup.util.SPUtil;
import com.velsanix.ecup.util.TipsUtil;
import com.velsanix.ecup.view.XListView;
import com.velsanix.ecup.view.dialog.TipsDialog;
import com.velsanix.ecup.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**黑名单列表
 */
public class BlockListActivity extends BaseActivity implements XListView.IXListViewListener{
	
	private XListView blockListView;
	private BlockListAdapter blockListAdapter;
	private List<BlackListVo.DataVo.BlackUserVo> blockDataList;
	private BlackListVo blackListVo;
	/**
	 * Paging cursor: "0" for the first page, then replaced by the server's start after each
	 * successful reply; "-1" marks the last page.
	 */
	private String start;
	/**
	 * Request origin, one of "normal", "refresh" or "load"; it is set before each request and read
	 * by the response handler.
	 */
	private String type;
	private FrameLayout emptyView;
	
	private TextView loginConfirmBtn;
	private TipsDialog loginToastDialog;
	
	/**
	 * Message 4131 redraws the list and ends the refresh animation; it is posted with a delay
	 * after refresh replies.
	 */
	private Handler myHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 4131:
				blockListAdapter.notifyDataSetChanged();
				blockListView.stopRefresh();
				break;
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_block_list);
		// The cursor must be set before findViews, which sends the first request with it.
		start =  "0";
		initTopViews();
		setTopViews();
		findViews();
	}

	
	private void findViews() {
		type = "normal";
		blockListView = (XListView) findViewById(R.id.block_list_listview);
		emptyView = (FrameLayout) findViewById(R.id.block_default_empty_view_container);
		blockDataList = new ArrayList<BlackListVo.DataVo.BlackUserVo>();
		blockListAdapter = new BlockListAdapter(this, blockDataList);
		blockListView.setAdapter(blockListAdapter);
		blockListView.setXListViewListener(this);
		// The footer stays hidden until a reply shows that more pages exist.
		blockListView.mFooterView.hide();
		if(NetworkState.getNetworkState(this)){
			sendBlackListRequest(SPUtil.getDataFromLoacl(this, "token"), start);
		}else{
			TipsUtil.toast(this, "网络连接不可用,请稍后再试!");
		}
	}
	

	/**
	 * 发送黑名单列表请求
	 * @param tokenParam
	 * @param startParam
	 */
	private void sendBlackListRequest(String tokenParam, String startParam) {
		RequestParams params = new RequestParams();
		params.put("token", tokenParam);
		params.put("start",startParam);
		HttpClientUtil.post("/user/blacklist/list/", params, new JsonHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
				// A refresh empties the list as soon as the request starts and enables pull-load
				// again, since the new first page may have more pages after it.
				if("refresh".equals(type)){
					blockDataList.clear();
					blockListAdapter.notifyDataSetChanged();
					blockListView.setPullLoadEnable(true);
				}
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				System.out.println("黑名单=" + response.toString());
				if("0".equals(response.optString("code"))){
					Gson gson = new Gson();
					blackListVo = gson.fromJson(response.toString(),BlackListVo.class);
					// The cursor is updated before the branches, so they test the new value and
					// the next onLoadMore sends it.
					start = blackListVo.getData().getStart();
					if(blackListVo.getData().getInfo().size() != 0){
						// The branches combine type with whether the cursor is "-1". For example,
						// a first load returning start "20" adds the rows and shows the footer,
						// and load-more then sends "20"; a reply with "-1" hides the footer and
						// disables pull-load.
						if("normal".equals(type) && "-1".equals(start)){
							blockDataList.addAll(blackListVo.getData().getInfo());
							blockListAdapter.notifyDataSetChanged();
							blockListView.mFooterView.hide();
							blockListView.setPullLoadEnable(false);
						}
						if("normal".equals(type) && !"-1".equals(start)){
							blockDataList.addAll(blackListVo.getData().getInfo());
							blockListAdapter.notifyDataSetChanged();
							blockListView.mFooterView.show();
						}
						if("refresh".equals(type) && !"-1".equals(start)){
							blockDataList.addAll(blackListVo.getData().getInfo());
							blockListAdapter.notifyDataSetChanged();
							blockListView.mFooterView.show();
							// After a refresh the pull-to-refresh animation ends 1.5 s later
							// through the handler.
							myHandler.sendEmptyMessageDelayed(4131, 1500);
						}
						if("refresh".equals(type) && "-1".equals(start)){
							blockDataList.addAll(blackListVo.getData().getInfo());
							blockListAdapter.notifyDataSetChanged();
							blockListView.mFooterView.hide();
							blockListView.setPullLoadEnable(false);
							myHandler.sendEmptyMessageDelayed(4131, 1500);
						}
						// A load-more that leaves pages remaining only ends the load animation;
						// the last page hides the footer and disables pull-load instead.
						if("load".equals(type) && !"-1".equals(start)){
							blockDataList.addAll(blackListVo.getData().getInfo());
							blockListAdapter.notifyDataSetChanged();
							blockListView.stopLoadMore();
						}else if("load".equals(type) && "-1".equals(start)){
							blockDataList.addAll(blackListVo.getData().getInfo());
							blockListAdapter.notifyDataSetChanged();
							blockListView.mFooterView.hide();
							blockListView.setPullLoadEnable(false);
						}
					}else{
						// An empty page shows the empty view and ends the refresh animation.
						emptyView.setVisibility(View.VISIBLE);
						blockListView.setEmptyView(emptyView);
						blockListView.stopRefresh();
					}
					
				}else if("4000001".equals(response.optString("code"))){
					// The dialog button is wired to the shared clickListener, which handles
					// login_toast_btn.
					loginToastDialog = new TipsDialog(BlockListActivity.this, false, null, R.layout.layout_dialog_login_error_toast);
					loginToastDialog.show();
					loginConfirmBtn = (TextView)loginToastDialog.findViewById(R.id.login_toast_btn);
					loginConfirmBtn.setOnClickListener(clickListener);
				}else{
					// Any other code shows the server message with the code in brackets, for
					// example "msg[code]".
					TipsUtil.toast(BlockListActivity.this, response.optString("msg")+ "["+ response.optString("code") +"]");
				}
			}
			
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				System.out.println("failed reason:" + responseString);
				// Both animations are stopped because the failure handler does not check which
				// action started the request.
				blockListView.stopRefresh();
				blockListView.stopLoadMore();
				TipsUtil.toast(BlockListActivity.this, "网络连接异常,请稍后再试!");
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// The JSON-error variant hands off to the text variant; an absent error body
				// becomes the text "null".
				onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
			}
			
		});
	}
	
	
	private void setTopViews() {
		hideLeftBtn(false);
		setTopTitle(R.string.str_setting_block_list_text);
		hideRightBtn(true);
		top_left_btn_image.setBackgroundResource(R.drawable.left_back);
		top_left_btn.setOnClickListener(clickListener);
	}
	
	
	/**
	 * Shared by the back button and the login-error dialog button, told apart by view id.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.top_left_btn:
				AppManager.getAppManager().finishActivity(BlockListActivity.this);
				break;
			case R.id.login_toast_btn://登陆异常,关闭所有界面并打开WXEntryActivity
				if(loginToastDialog != null && loginToastDialog.isShowing()){
					loginToastDialog.dismiss();
				}
				// All activities are finished first, so WXEntryActivity is left as the only
				// screen.
				AppManager.getAppManager().finishAllActivity();
				startActivity(new Intent(BlockListActivity.this,WXEntryActivity.class));
				break;
			}
		}
	};


	@Override
	public void onRefresh() {
		type = "refresh";
		// A refresh always restarts from the first page.
		start = "0";
		if(NetworkState.getNetworkState(this)){
			sendBlackListRequest(SPUtil.getDataFromLoacl(this, "token"), start);
		}else{
			TipsUtil.toast(this, "网络连接不可用,请稍后再试!");
		}
	}


	@Override
	public void onLoadMore() {
		// Load-more keeps the cursor from the last reply, so it asks for the next page.
		type = "load";
		if(NetworkState.getNetworkState(this)){
			sendBlackListRequest(SPUtil.getDataFromLoacl(this, "token"), start);
		}else{
			TipsUtil.toast(this, "网络连接不可用,请稍后再试!");
		}
	}
	
}
