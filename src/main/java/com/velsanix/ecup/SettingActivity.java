/*
 * Drives the settings screen: one click listener, chosen by view id, opens the remind and
 * block-list screens, clears the cache and refreshes its size label, checks for a newer release,
 * or runs the two-step logout. Logout first shows a dialog whose confirm and cancel views reuse
 * the same listener. Confirm, when the network is up, posts an unbind request, marks the app
 * unbound, then posts the logout request. A result code of "0" clears local preferences, finishes
 * every activity and opens WXEntryActivity. The commDialog field is shared by the logout and
 * update-check waiting dialogs, and the last one shown is the one dismissed. Helpers at the end
 * save a package file to the SD card and hand it to the installer.
 */
package com.velsanix.ecup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.velsanix.ecup.bean.CheckVerisonDataVo;
import com.velsanix.ecup.bean.CheckVerisonInfoVo;
import com.velsanix.ecup.bean.CheckVerisonVo;
import com.velsanix.ecup.bean.LoginoutRequestVo;
import com.velsanix.ecup.common.AppManager;
import com.velsanix.ecup.log.LogTrace;
import com.velsanix.ecup.util.AppInfoUtil;
import com.velsanix.ecup.util.DataCleanManager;
import com.velsanix.ecup.util.DateUtil;
import com.velsanix.ecup.util.HttpClientUtil;
import com.velsanix.ecup.util.NetworkState;
import com.velsanix.ecup.util.SDCardFileUtils;
import com.velsanix.ecup.util.SPUtil;
import com.velsanix.ecup.util.TipsUtil;
import com.velsanix.ecup.view.dialog.CommDialog;
import com.velsanix.ecup.view.dialog.TipsDialog;
import com.velsanix.ecup.wxapi.WXEntryActivity;

import io.rong.imkit.RongIM;

import java.io.File;
import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 
 * @ClassName SettingActivity
 * @Description 设置界面
 */
public class SettingActivity extends BaseActivity
{
    private static final String TAG = "SettingActivity";
    private RelativeLayout blockListContainer, msgNoDisturbContainer, logoutLayout;
    private TextView logoutConfirmTv, logoutCancelTv;
    private LoginoutRequestVo loginoutVo;
    private TipsDialog logoutDialog;
    private CommDialog commDialog;
    private RelativeLayout rlyUpdate;
    private RelativeLayout rlyCache;
    private TextView tvCache;
    /**
     * Declared as a field initializer so the logout-row case can attach this same listener to the
     * dialog buttons it creates; every clickable view here is routed through it by id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.layout_confirm_btn_container:
                    if (logoutDialog != null && logoutDialog.isShowing())
                    {
                        logoutDialog.dismiss();
                    }
                    // Offline, the dialog is already dismissed and only a toast appears, so
                    // binding state, token and login stay untouched.
                    if(NetworkState.getNetworkState(getApplicationContext())){
                      RequestParams requestParams=new RequestParams();
	                     requestParams.put("token", SPUtil.getDataFromLoacl(SettingActivity.this, "token"));
	                     // The empty handler ignores the unbind reply, and setBinded(false) runs
	                     // straight after the post is queued, whatever the server answers.
	                     HttpClientUtil.post("/cup/unbind/", requestParams, new JsonHttpResponseHandler(){});
	                     XCupApplication.setBinded(false);
	                     // The token is read from preferences again here, before the logout
	                     // success path clears them.
	                     sendlogoutRequest(SPUtil.getDataFromLoacl(SettingActivity.this, "token"));
                       }else{
                           TipsUtil.toast(SettingActivity.this, "网络连接不可用,请稍后再试!");
                           }
                    break;
                case R.id.layout_cancel_btn_container:
                    if (logoutDialog != null && logoutDialog.isShowing())
                    {
                        logoutDialog.dismiss();
                    }
                    break;
                case R.id.top_left_btn:
                    // Closing goes through AppManager so its activity stack stays in step with
                    // what is on screen.
                    AppManager.getAppManager().finishActivity(SettingActivity.this);
                    break;
                case R.id.layout_setting_message_no_disturb_container:
                    startActivity(new Intent(SettingActivity.this, NewMessageRemindActivity.class));
                    break;
                case R.id.layout_setting_block_list_container:
                    startActivity(new Intent(SettingActivity.this, BlockListActivity.class));
                    break;
                case R.id.layout_setting_update_check_container:
                    if(NetworkState.getNetworkState(getApplicationContext())){
                    checkUpdate();
                    }else{
                        TipsUtil.toast(SettingActivity.this, "网络连接不可用,请稍后再试!");
                        }
                    
                    break;
                case R.id.layout_setting_cache_clear_container:
                    // Clears first and then re-reads the total, so the label shows what is left.
                    // If computing the size throws, the trace is printed and the label keeps its
                    // old text.
                    DataCleanManager.clearAllCache(getApplicationContext());
                    try {
						String totalcache = DataCleanManager.getTotalCacheSize(SettingActivity.this);
						tvCache.setText(totalcache);
					} catch (Exception e) {
						e.printStackTrace();
					}
                    break;
                case R.id.layout_setting_login_out_container:
                    // A new TipsDialog is built on each click, and its two buttons are looked up
                    // only after show(), from inside the dialog's own layout.
                    logoutDialog = new TipsDialog(SettingActivity.this, R.style.style_custom_dialog, R.layout.activity_dialog_logout);
                    logoutDialog.setCanceledOnTouchOutside(false);
                    logoutDialog.show();
                    logoutConfirmTv = (TextView) logoutDialog.findViewById(R.id.layout_confirm_btn_container);
                    logoutCancelTv = (TextView) logoutDialog.findViewById(R.id.layout_cancel_btn_container);
                    logoutCancelTv.setOnClickListener(clickListener);
                    logoutConfirmTv.setOnClickListener(clickListener);
                    break;

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The order matters: the content view must exist before findViews, setTopViews uses views
        // prepared by initTopViews, and getTotalCacheSize needs tvCache, which findViews assigns.
        this.setContentView(R.layout.activity_xcup_setting);
        getIntentData();
        initTopViews();
        setTopViews();
        findViews();
        getTotalCacheSize();
    }
    private void findViews()
    {
        blockListContainer = (RelativeLayout) findViewById(R.id.layout_setting_block_list_container);
        msgNoDisturbContainer = (RelativeLayout) findViewById(R.id.layout_setting_message_no_disturb_container);
        logoutLayout = (RelativeLayout) findViewById(R.id.layout_setting_login_out_container);
        blockListContainer.setOnClickListener(clickListener);
        msgNoDisturbContainer.setOnClickListener(clickListener);
        logoutLayout.setOnClickListener(clickListener);
        rlyUpdate=(RelativeLayout)findViewById(R.id.layout_setting_update_check_container);
        rlyUpdate.setOnClickListener(clickListener);
        rlyCache=(RelativeLayout)findViewById(R.id.layout_setting_cache_clear_container);
        rlyCache.setOnClickListener(clickListener);
        tvCache=(TextView)findViewById(R.id.cache_size_shown_tv);
    }

    private void setTopViews()
    {
        hideRightBtn(true);
        hideLeftBtn(false);
        setTopTitle(R.string.str_title_setting);
        setTopLeftBtnImage(R.drawable.left_back);
        showView(top_left_btn);
        showView(top_left_btn_image);
        top_left_btn.setOnClickListener(clickListener);
    }

    private void getIntentData()
    {
    }
    /**
     * Adds the unformatted cache byte count to cacheSizeX, which is fixed at 0, so the label shows
     * only the formatted cacheSize. Any exception is printed and the label is left as laid out.
     */
    private void getTotalCacheSize() { 
                try {
					long cacheSize = DataCleanManager.getTotalUnFormateCacheSize(this);
					long cacheSizeX = 0; 
					String totalcache = DataCleanManager.getFormatSize(cacheSize+cacheSizeX);
					tvCache.setText(totalcache);
				} catch (Exception e) {
					e.printStackTrace();
				}
        } 
	/**
     * @Title sendlogoutRequest
     * @Description 发送注销的请求
     */
    private void sendlogoutRequest(String token)
    {
        RequestParams params = new RequestParams();
        params.put("token", token);
        // Logout flow: onStart shows the waiting dialog, and onSuccess acts on the JSON "code"
        // field.
        HttpClientUtil.post("/login/out/", params, new JsonHttpResponseHandler()
        {

            @Override
            public void onStart()
            {
                // Cancel on outside touch is enabled, so the user can close this waiting dialog
                // while the request is still running.
                commDialog = new CommDialog(SettingActivity.this, "注销中,请稍后...");
                commDialog.setCanceledOnTouchOutside(true);
                commDialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                super.onSuccess(statusCode, headers, response);
                System.out.println("退出了吗="+response.toString());
                // The chat connection is dropped for any successful HTTP response, before the code
                // is checked, so a non-zero code still disconnects.
                RongIM.getInstance().disconnect(false);
                Gson gson=new Gson();

				if ("0".equals((response.optString("code")))) {
					loginoutVo = gson.fromJson(response.toString(),LoginoutRequestVo.class);
					MobclickAgent.onProfileSignOff();
					// 执行注销的动作
					Intent intent1 = new Intent(SettingActivity.this,
							WXEntryActivity.class);
					// The stored username is read into the intent before clearDataFromLoacl, which
					// would otherwise wipe it.
					intent1.putExtra("login_phone", SPUtil.getDataFromLoacl(
							SettingActivity.this, "username"));
					SPUtil.clearDataFromLoacl(SettingActivity.this);
					// All activities, this one included, are finished before the login screen is
					// started, so back navigation cannot return into the signed-in stack.
					AppManager.getAppManager().finishAllActivity();
					if (commDialog != null && commDialog.isShowing()) {
						commDialog.dismiss();
					}
					startActivity(intent1);
				} else if ("4000201".equals((response.optString("code")))) {
					TipsUtil.toast(SettingActivity.this,"系统忙,请稍后再试");
				} else {
					TipsUtil.toast(SettingActivity.this,response.optString("msg")+"["+response.optString("code")+"]");
				}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                super.onFailure(statusCode, headers, responseString, throwable);
                // A transport failure is only printed to stdout.
                System.out.println("failed reason :"+responseString);
            }

        });
    }
    // 检测更新
    private void checkUpdate() {
		RequestParams params = new RequestParams();
		params.put("product_id", AppInfoUtil.getAppPackageName(this));
		// The platform value is sent as the literal "2", with the package name and version name of
		// this build.
		params.put("platform", "2");
		params.put("version", AppInfoUtil.getAppVersionName(this));
		HttpClientUtil.post("/release/check/", params,
				new TextHttpResponseHandler() {

					@Override
					public void onStart() {
						commDialog = new CommDialog(SettingActivity.this,"检查中,请稍后...");
						// Cancel is turned off, so only onSuccess or onFailure can close this
						// dialog.
						commDialog.setCancelable(false);
						commDialog.show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						if (commDialog != null && commDialog.isShowing()) {
							commDialog.dismiss();
						}
						LogTrace.i(TAG, "GET_APP_CHECK", "onSuccess------"
								+ "content = " + content);
						CheckVerisonVo checkVerisonVo = null;
						Gson gson = new Gson();
						try {
							// A body that Gson cannot parse leaves checkVerisonVo null, and the
							// raw text is then shown in the tips dialog.
							checkVerisonVo = gson.fromJson(content,CheckVerisonVo.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (checkVerisonVo != null) {
							// With code "0", the version is compared only when data, info and
							// info's version are all present. Otherwise nothing more is shown
							// after the waiting dialog closes.
							if (checkVerisonVo.getCode().equals("0")) {
								CheckVerisonDataVo data = checkVerisonVo.getData();
								if (data != null) {
									CheckVerisonInfoVo info = data.getInfo();
									if (info != null && info.getVersion() != null) {
										compareVersion(info);
									}
								}
							} else {
								showTipsDialog(checkVerisonVo.getMsg());
							}
						} else {
							showTipsDialog(content);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String error, Throwable throwable) {
						LogTrace.i(TAG, "GET_APP_CHECK", "onFailure------"
								+ "error = " + error);

						if (commDialog != null && commDialog.isShowing()) {
							commDialog.dismiss();
						}
					}
				});
	}
	// 比较版本号的大小
    private void compareVersion(final CheckVerisonInfoVo info){
    	String versionServer = info.getVersion();
    	String versionCurrent = AppInfoUtil.getAppVersionName(this);
    	try {
    		// A result above zero means the server version is newer and the update prompt appears.
    		// Equal or lower shows the up-to-date tip, and an exception from comparing is printed
    		// with no dialog.
    		if (AppInfoUtil.compareVersion(versionServer, versionCurrent) > 0) {
    			showUpdateDialog(info);
    		}else{
    			showTipsDialog("当前版本是最新版本");
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    private void showUpdateDialog(final CheckVerisonInfoVo info) {
		String message = "有新版本更新，是否立即更新？";
		boolean isCancel = true;
		// The dialog can be cancelled, and the negative button does nothing, so declining just
		// closes it.
		showConfirmDialog(message, isCancel, new OnPositiveClickListener() {
					@Override
					public void positiveClick() {
						downloadFromBrowser(info.getUrl());
					}
				}, new OnNegitiveClickListener() {
					@Override
					public void NegitiveClick() {

					}
				});
	}
    //从浏览器进行下载
    private void downloadFromBrowser(String url){
    	Intent intent = new Intent();
    	// ACTION_VIEW on the release URL hands the download to whatever app handles that URI,
    	// instead of this app's own downloader.
    	intent.setAction(Intent.ACTION_VIEW);
    	Uri content_url = Uri.parse(url);
    	intent.setData(content_url);
    	startActivity(intent);
    }
	// 从服务器获取apk文件
	private void downloadAPK(String url) {
		if (SDCardFileUtils.sdCardIsExist()) {
			String apkPath = SDCardFileUtils.getSDCardPathApk();
			// The file name comes from the current time plus ".apk", in the directory path
			// returned by getSDCardPathApk. If createNewFile throws, the trace is printed and no
			// download starts.
			String fileName = DateUtil.getCurrentTime() + ".apk";
			File apkFile = new File(apkPath + fileName);
			if (!apkFile.exists()) {
				try {
					apkFile.createNewFile();
					downloadStart(apkFile, url);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				downloadStart(apkFile, url);
			}
		} else {
			Toast.makeText(this, "存储卡不可用", Toast.LENGTH_SHORT).show();
		}
	}
	// 弹出下载的进度
	private void downloadStart(final File apkFile, String url) {
		FileAsyncHttpResponseHandler responseHandler = new FileAsyncHttpResponseHandler(
				apkFile) {
			@Override
			public void onStart() {
				super.onStart();
				showProgressDialog("正在下载...");
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);
				// The percentage is bytesWritten / totalSize * 100 in float, cast to int. For
				// example, 512 of 2048 bytes gives 25.
				if (getMpDialog() != null && getMpDialog().isShowing()) {
					getMpDialog()
							.setMessage(
									"已经下载"
											+ (int) (bytesWritten
													/ (float) totalSize * 100)
											+ "%");
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				hideProgressDialog();
				installApk(file);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, File file) {
				// A failed download deletes the partly written file before the error tip is shown.
				file.delete();
				hideProgressDialog();
				showTipsDialog("下载失败！");
			}
		};

		// The handler writes the response body into apkFile, and onSuccess passes that same file
		// to installApk.
		HttpClientUtil.downLoadAPK(this, url, responseHandler);
	}
	 /**
     * 安装应用的程序
     *
     * @param file
     */
    private void installApk(File file) {
        Uri packageUri = Uri.fromFile(file);
        Intent installIntent = new Intent(Intent.ACTION_VIEW, packageUri);
        // NEW_TASK lets the package installer run in its own task.
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setDataAndType sets the URI and the package-archive MIME type together, because on
        // Intent, setData or setType alone clears the other field, and the installer matches on
        // both.
        installIntent.setDataAndType(packageUri, "application/vnd.android.package-archive");
        startActivity(installIntent);
    }
}
