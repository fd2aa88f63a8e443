/*
 * Shows the signed-in user's profile page (nickname, avatar, VIP badge, charm-level icon, bean
 * count and invite code) and sends a tap on each row to another screen. Two POST requests fill it:
 * "/user/info/" sets the name, avatar, badge and cached avatar URL, and "/user/owner/" sets the
 * invite code, bean count and charm icon. The token and id are read from local storage in
 * initUserData, which onCreate reaches through findViews only after every view is bound, so the
 * response handlers can write to those views. onResume repeats a request once for each of three
 * flags it finds set, clearing that flag as it does. A "4000001" code from the info request opens
 * a re-login dialog, and its button clears the activity stack and opens WXEntryActivity.
 */
package com.velsanix.ecup;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.velsanix.ecup.bean.UserCharmVo;
import com.velsanix.ecup.bean.UserInfoVo;
import com.velsanix.ecup.common.AppManager;
import com.velsanix.ecup.common.ConfigUtil;
import com.velsanix.ecup.util.HttpClientUtil;
import com.velsanix.ecup.util.NetworkState;
import com.velsanix.ecup.util.SPUtil;
import com.velsanix.ecup.util.TipsUtil;
import com.velsanix.ecup.view.RoundImageView;
import com.velsanix.ecup.view.dialog.TipsDialog;
import com.velsanix.ecup.wxapi.WXEntryActivity;

import org.apache.http.Header;
import org.json.JSONObject;

public class MineInfoActivity extends BaseActivity{
    private LinearLayout statusBarLayout;

    private RoundImageView mineRoundIv;

    private RelativeLayout lyRecord, lyFriends, lyExplore, lyVisitors;

    private RelativeLayout lyBenefit, lyAccount, lySetting;
    
    private TextView myNameTv;

    /**
     * Avatar URL from the last successful "/user/info/" response; it stays null until then and is
     * passed unchanged to MyAccountActivity.
     */
    private String portiartUrl;
    
    private UserInfoVo userInfoVo;

    private UserCharmVo userCharmVo;
    
    private ImageView myVipIv;

    private TextView charmLevelTv;

    private TextView beanCountTv, recommandCodeTv;

    /**
     * Both are set in initUserData only when the network is available, so after an offline start
     * they stay null and any later refresh in onResume sends null values.
     */
    private String token, uid;
    
    /**
     * Holds "0" when the server returns an empty bean value and the raw string otherwise; it is
     * null until the first "/user/owner/" success.
     */
    private String beanCountStr;
    
    /**
     * Static, so code outside this instance can set it; onResume reads it, clears it and requests
     * the charm data once.
     */
    public static boolean callBack = false;
    
    private Intent subIntent;
    
    private TipsDialog loginToastDialog;

    private TextView loginConfirmTv;

    /**
     * Keeps initUserData from sending the info request more than once per instance; onDestroy
     * resets it.
     */
    private boolean isLoaded;
    
    /**
     * Static flag that onResume clears and then answers with one fresh "/user/info/" request,
     * which updates the name, avatar and badge.
     */
    public static boolean isSecondSave = false;

    /**
     * A single listener serves every clickable view here plus the dialog button, dispatching on
     * the view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

            case R.id.top_left_btn:// 返回

                AppManager.getAppManager().finishActivity(MineInfoActivity.this);

                break;

            // Opens the profile screen in read mode ("getinfo" with isAccessModify false), and
            // reads the credentials from storage again rather than from the token and uid fields.
            case R.id.mine_roundIv:

                subIntent = new Intent(MineInfoActivity.this,
                        FillInPersonInfoActivity.class);
                subIntent.putExtra("goal", "getinfo");
                subIntent.putExtra("tokenParam",
                        SPUtil.getDataFromLoacl(MineInfoActivity.this, "token"));
                subIntent.putExtra("uidParam",
                        SPUtil.getDataFromLoacl(MineInfoActivity.this, "id"));
                subIntent.putExtra("isAccessModify", false);
                startActivity(subIntent);

                break;

            case R.id.mine_attracted_level_tv:
                
                startActivity(new Intent(MineInfoActivity.this,
                        XCupAttractInstructActivity.class));

                break;

            // Passes the stored token and flag 0 to the record list.
            case R.id.layout_cup_binded_container:

                subIntent = new Intent(getApplicationContext(),
                        AllClinkRecordActivity.class);
                subIntent.putExtra("tokenParam", SPUtil.getDataFromLoacl(getApplicationContext(), "token"));
                subIntent.putExtra("flag", 0);
                startActivity(subIntent);

                break;

            case R.id.layout_friend_list_container:

                startActivity(FriendsGroupActivity.class);

                break;

            case R.id.layout_explorer_record_container:

                startActivity(ExploreRecordActivity.class);

                break;

            case R.id.layout_recent_visitor_container:

                startActivity(RecentVisitorsActivity.class);

                break;

            // Sends cached values, so the avatar URL and bean string are null if their responses
            // have not yet arrived; the name is whatever the TextView shows, trimmed.
            case R.id.layout_my_account_container:

                subIntent = new Intent(MineInfoActivity.this,
                        MyAccountActivity.class);
                subIntent.putExtra("portiart_url", portiartUrl);
                subIntent.putExtra("beancount_str", beanCountStr);
                subIntent.putExtra("username_str", myNameTv.getText().toString().trim());
                subIntent.putExtra("isVip", SPUtil.getBooleanDataFromLoacl(MineInfoActivity.this, "isVip"));
                startActivity(subIntent);

                break;

            case R.id.layout_benefit_ways_container:
                
                subIntent = new Intent(MineInfoActivity.this, XCupInviteInstructActivity.class);
                // The code shown on the row, filled in by a successful "/user/owner/" response.
                subIntent.putExtra("invite_code", recommandCodeTv.getText().toString().trim());
                startActivity(subIntent);

                break;

            case R.id.layout_setting_container:

                startActivity(SettingActivity.class);

                break;

            // The dialog is dismissed before all activities finish so its window is not left on a
            // closing activity; WXEntryActivity then starts on an empty stack.
            case R.id.login_toast_btn:// 重新登录

                hideTipErrorDialog();
                AppManager.getAppManager().finishAllActivity();
                startActivity(new Intent(MineInfoActivity.this, WXEntryActivity.class));

                break;

            default:
                break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The layout must be set before initTopViews and findViews look up views in it.
        setContentView(R.layout.layout_activity_mineinfo);

        // initTopViews runs before setTopView because setTopView uses top_left_btn.
        initTopViews();
        setTopView();
        
        findViews();
        
        
        
    }
    
    /**
     * Shows the back button with its icon, hides the right button and wires back to the shared
     * listener.
     */
    private void setTopView() {
    	hideLeftBtn(false);
    	hideRightBtn(true);
    	
    	setTopTitle(R.string.str_tab_mine);
        
    	setTopLeftBtnImage(R.drawable.left_back);
    	top_left_btn.setOnClickListener(clickListener);
        
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		
		// Each of the three triggers below clears its flag whether or not the network is
		// available, so a refresh missed while offline is not retried on the next resume.
		if (XCupApplication.appContext.isPaiedSucceed) {
			if (NetworkState.getNetworkState(MineInfoActivity.this)) {
				sendMineCharmRequest(token);
			} else {
				TipsUtil.toast(MineInfoActivity.this, "网络连接不可用,请稍后再试!");
			}
			XCupApplication.appContext.isPaiedSucceed = false;
		}
		//处理VIP标识
		if (SPUtil.getBooleanDataFromLoacl(MineInfoActivity.this, "isVip")) {
			myVipIv.setVisibility(View.VISIBLE);
		}
		if (callBack) {
			callBack = false;
			if (NetworkState.getNetworkState(MineInfoActivity.this)) {
				sendMineCharmRequest(token);
			} else {
				TipsUtil.toast(MineInfoActivity.this, "网络连接不可用,请稍后再试!");
			}
		}
		
		if(isSecondSave) {
		    isSecondSave = false;
		    if (NetworkState.getNetworkState(MineInfoActivity.this)) {
		        sendMineInfoRequest(token, uid);
	        } else {
	            TipsUtil.toast(MineInfoActivity.this, "网络连接不可用,请稍后再试!");
	        }
		}
		
		
	}

    @Override
    protected void onDestroy() {
        // Reset before super.onDestroy; the field belongs to this instance, so a new instance
        // starts false anyway.
        isLoaded = false;
    	super.onDestroy();
    }

    /**
     * Binds every view and listener first, then calls initUserData, because the requests it starts
     * write into these views.
     */
    private void findViews() {

        initStatusBar();
                
        mineRoundIv = (RoundImageView) findViewById(R.id.mine_roundIv);

        charmLevelTv = (TextView) findViewById(R.id.mine_attracted_level_tv);

        beanCountTv = (TextView) findViewById(R.id.beans_count_tv);
        recommandCodeTv = (TextView) findViewById(R.id.recommand_code_tv);

        lyRecord = (RelativeLayout) findViewById(R.id.layout_cup_binded_container);
        lyFriends = (RelativeLayout) findViewById(R.id.layout_friend_list_container);
        lyExplore = (RelativeLayout) findViewById(R.id.layout_explorer_record_container);
        lyVisitors = (RelativeLayout) findViewById(R.id.layout_recent_visitor_container);
        lyAccount = (RelativeLayout) findViewById(R.id.layout_my_account_container);
        lySetting = (RelativeLayout) findViewById(R.id.layout_setting_container);
        lyBenefit = (RelativeLayout) findViewById(R.id.layout_benefit_ways_container);
        
        myNameTv = (TextView) findViewById(R.id.mine_name_tv);
        myVipIv = (ImageView) findViewById(R.id.mine_vip_iv);

        mineRoundIv.setOnClickListener(clickListener);

        charmLevelTv.setOnClickListener(clickListener);

        lyRecord.setOnClickListener(clickListener);
        lyFriends.setOnClickListener(clickListener);
        lyExplore.setOnClickListener(clickListener);
        lyVisitors.setOnClickListener(clickListener);
        lyBenefit.setOnClickListener(clickListener);
        lyAccount.setOnClickListener(clickListener);
        lySetting.setOnClickListener(clickListener);
        initUserData();
        
    }

    private void initStatusBar() {
        statusBarLayout = (LinearLayout) findViewById(R.id.status_bar);
        // iskitkat comes from BaseActivity; the status-bar spacer shows only when it is true and
        // is removed from layout otherwise.
        if (iskitkat) {
            statusBarLayout.setVisibility(View.VISIBLE);
        } else {
            statusBarLayout.setVisibility(View.GONE);
        }
    }
    
    private void initUserData() {
        // Offline, no request is sent and token and uid keep their previous values; online, the
        // charm request goes out on every call while the info request goes out only once.
        if (NetworkState.getNetworkState(MineInfoActivity.this)) {
            token = SPUtil.getDataFromLoacl(MineInfoActivity.this, "token");
            uid = SPUtil.getDataFromLoacl(MineInfoActivity.this, "id");

            if (!isLoaded) {
                sendMineInfoRequest(SPUtil.getDataFromLoacl(MineInfoActivity.this, "token"),
                        SPUtil.getDataFromLoacl(MineInfoActivity.this, "id"));
                isLoaded = true;
            }
            sendMineCharmRequest(token);
            
        } else {
            TipsUtil.toast(MineInfoActivity.this, "网络连接不可用,请稍后再试!");
        }
    }
    
    /**
     * Posts token and uid; the handler updates the header views only when the code is "0" and
     * keeps the previous contents on any other code or on failure.
     */
    private void sendMineInfoRequest(String token, String uid) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("uid", uid);
        HttpClientUtil.post("/user/info/", params, new JsonHttpResponseHandler() {
        	@Override
        	public void onStart() {
                super.onStart();
            }
        	
        	@Override
        	public void onSuccess(int statusCode, Header[] headers,
                    JSONObject response) {

                super.onSuccess(statusCode, headers, response);
                System.out.println("个人信息成功的结果=" + response.toString());
               
                if ("0".equals(response.optString("code"))) {

                    Gson gson = new Gson();

                    // The whole response is mapped into UserInfoVo, and the lines below expect
                    // data and info to be present.
                    userInfoVo = gson.fromJson(response.toString(),
                            UserInfoVo.class);

                    myNameTv.setText(userInfoVo.getData().getInfo().getNick());
                    ImageLoader.getInstance().displayImage(
                            userInfoVo.getData().getInfo().getAvatar(),
                            new ImageViewAware(mineRoundIv),
                            ConfigUtil.getUserMainImgOptions());
                    
                    // vip 标识显示
                    if ("vip".equals(userInfoVo.getData().getInfo().getLevel())) {
                        myVipIv.setVisibility(View.VISIBLE);
                    } else if ("normal".equals(userInfoVo.getData().getInfo().getLevel())) {
                        myVipIv.setVisibility(View.INVISIBLE);
                    }
                    portiartUrl = userInfoVo.getData().getInfo().getAvatar();
                    
                } else if ("4000001".equals(response.optString("code"))) {
                	showTipErrorDialog();

                } else {
                    // Other codes are shown as msg followed by the code in brackets, for example
                    // msg "busy" with code "500" gives "busy[500]".
                    TipsUtil.toast(MineInfoActivity.this, response.optString("msg")+"["+response.optString("code")+"]");
                }
            }
        	
        	// A transport failure is only logged, so the screen keeps whatever it showed before.
        	@Override
        	public void onFailure(int statusCode, Header[] headers,
                    String responseString, Throwable throwable) {

                super.onFailure(statusCode, headers, responseString, throwable);

                System.out.println("失败的结果=" + responseString);
            }
        });
    }
    
    /**
     * The button is looked up after show() and bound to the shared listener, whose
     * R.id.login_toast_btn case handles it.
     */
    private void showTipErrorDialog() {
        loginToastDialog = new TipsDialog(MineInfoActivity.this, false, null, R.layout.layout_dialog_login_error_toast);
        loginToastDialog.show();
        loginConfirmTv = (TextView) loginToastDialog.findViewById(R.id.login_toast_btn);
        loginConfirmTv.setOnClickListener(clickListener);
        
    }
    
    /**
     * Posts only the token; on code "0" it fills the invite code, bean count and charm icon.
     */
    private void sendMineCharmRequest(String tokenParam) {
        RequestParams params = new RequestParams();
        params.put("token", tokenParam);
        HttpClientUtil.post("/user/owner/", params, new JsonHttpResponseHandler() {
        	@Override
        	public void onStart() {
                super.onStart();
            }
        	
        	@Override
        	public void onSuccess(int statusCode, Header[] headers,
                    JSONObject response) {

                super.onSuccess(statusCode, headers, response);
                System.out.println("成功的结果=" + response.toString());
               
                if ("0".equals(response.optString("code"))) {

                    Gson gson = new Gson();

                    userCharmVo = gson.fromJson(response.toString(),
                            UserCharmVo.class);
                    
                    // 根据魅力等级文字显示不同背景程度等级
                    String levelStr = userCharmVo.getData().getCharm();

                    // This text is what the benefit row later passes to
                    // XCupInviteInstructActivity.
                    recommandCodeTv.setText(userCharmVo.getData().getInvite());
                    
                    // TextUtils.isEmpty is true for both null and "", so either gives ":0" and
                    // "0"; a bean value of "12" gives ":12" and "12".
                    if (TextUtils.isEmpty(userCharmVo.getData().getBean())) {
                        beanCountTv.setText(":0");
                        beanCountStr = "0";
                    } else {
                        beanCountTv.setText(":"+userCharmVo.getData().getBean());
                        beanCountStr = userCharmVo.getData().getBean();
                    }

                    // The icon is applied last; an absent or unknown charm code leaves the
                    // previous icon.
                    fillInUserAttractLevel(levelStr);

                } else if ("4000001".equals(response.optString("code"))) {
                	TipsUtil.toast(MineInfoActivity.this, "请先登录");
                   
                } else {
                     TipsUtil.toast(MineInfoActivity.this, response.optString("msg")+"["+response.optString("code")+"]");
                   
                }
            }
        	
        	// Failures are logged only; the bean count and invite code keep their old text.
        	@Override
        	public void onFailure(int statusCode, Header[] headers,
                    String responseString, Throwable throwable) {

                super.onFailure(statusCode, headers, responseString, throwable);

                System.out.println("失败的结果=" + responseString);
            }
        });
    }

    /**
     * Maps f1..f5 and m1..m5 to the trailing drawable. The number runs in reverse: f1 uses
     * female_attract_no_5 and f5 uses female_attract_no_1, and the same holds for m. Missing or
     * unknown codes leave the current icon unchanged.
     */
    private void fillInUserAttractLevel(String levelStr) {
        // The guard is needed because a switch on a null String throws NullPointerException.
        if (levelStr == null) {
            return;
        }
        switch (levelStr) {
        case "f1":
            charmLevelTv.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    getResources()
                            .getDrawable(
                                    R.drawable.female_attract_no_5),
                    null);

            break;
        case "f2":

            charmLevelTv.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    getResources()
                            .getDrawable(
                                    R.drawable.female_attract_no_4),
                    null);

            break;
        case "f3":

            charmLevelTv.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    getResources()
                            .getDrawable(
                                    R.drawable.female_attract_no_3),
                    null);

            break;
        case "f4":

            charmLevelTv.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    getResources()
                            .getDrawable(
                                    R.drawable.female_attract_no_2),
                    null);

            break;
        case "f5":

            charmLevelTv.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    getResources()
                            .getDrawable(
                                    R.drawable.female_attract_no_1),
                    null);

            break;
        case "m1":
            charmLevelTv.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    getResources()
                            .getDrawable(
                                    R.drawable.male_attract_no_5),
                    null);

            break;
        case "m2":

            charmLevelTv.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    getResources()
                            .getDrawable(
                                    R.drawable.male_attract_no_4),
                    null);

            break;
        case "m3":

            charmLevelTv.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    getResources()
                            .getDrawable(
                                    R.drawable.male_attract_no_3),
                    null);

            break;
        case "m4":

            charmLevelTv.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    getResources()
                            .getDrawable(
                                    R.drawable.male_attract_no_2),
                    null);

            break;
        case "m5":

            charmLevelTv.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    getResources()
                            .getDrawable(
                                    R.drawable.male_attract_no_1),
                    null);

            break;

        default:
            break;
        }
    }
    
    /**
     * Null-safe and dismisses only a showing dialog, so it works whether or not showTipErrorDialog
     * ran.
     */
    private void hideTipErrorDialog() {
        if (loginToastDialog != null) {
            if (loginToastDialog.isShowing()) {
                loginToastDialog.dismiss();
            }
        }
    }

    
    
    
}
