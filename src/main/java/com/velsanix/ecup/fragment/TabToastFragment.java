/*
 * Runs the toast tab, where a user binds a cup over Bluetooth, picks a mood that lights the cup,
 * and opens the games, the club and the bean store. Binding is a chain. A QR scan returns to
 * onActivityResult, and the serial goes to /cup/info/. The returned MAC is passed to the service's
 * connect. A "com.velsanix.ecup.cupbind" broadcast with flag 0 then starts /cup/bind/, using the
 * seriNum field saved from the scan. The bind row's view tag decides whether a click scans or
 * offers to unbind, so each bind-state change updates the tag, the label and the arrow together.
 */
package com.velsanix.ecup.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mobilereal.zxing.CaptureActivity;
import com.umeng.analytics.MobclickAgent;
import com.velsanix.ecup.CookieWineGameActivity;
import com.velsanix.ecup.R;
import com.velsanix.ecup.RedEnvelopeGameActivity;
import com.velsanix.ecup.XCupApplication;
import com.velsanix.ecup.XCupBeanStoreActivity;
import com.velsanix.ecup.XCupClubActivity;
import com.velsanix.ecup.bean.CupBindVo;
import com.velsanix.ecup.bean.CupBleAddressVo;
import com.velsanix.ecup.bean.CupUnbindVo;
import com.velsanix.ecup.bean.UserMoodVo;
import com.velsanix.ecup.common.AppManager;
import com.velsanix.ecup.log.LogTrace;
import com.velsanix.ecup.util.AppInfoUtil;
import com.velsanix.ecup.util.HttpClientUtil;
import com.velsanix.ecup.util.NetworkState;
import com.velsanix.ecup.util.SPUtil;
import com.velsanix.ecup.util.TipsUtil;
import com.velsanix.ecup.view.GiftImageView;
import com.velsanix.ecup.view.dialog.CommDialog;
import com.velsanix.ecup.view.dialog.TipsDialog;
import com.velsanix.ecup.wxapi.WXEntryActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class TabToastFragment extends BaseFragment implements
		OnCheckedChangeListener {
	private static final String TAB_TAG = "TabToastFragment";
	/**
	 * Request code that onActivityResult matches to pick out the QR scanner's result.
	 */
	private static final int REQUEST_SCAN_CUP = 1;

	private RadioButton rb1;
	private RadioButton rb2;
	private RadioButton rb3;

	private Animation mExpandAnimation;
	private Animation mCollapseAnimation;
	private Animation mRotateAnimation1;
	private Animation mRotateAnimation2;
	/**
	 * Both flags flip on every click of the game title row: isRotate chooses the arrow animation
	 * and isExpand chooses the panel animation.
	 */
	private boolean isRotate = false;
	private boolean isExpand = false;
	private LinearLayout gameContainer;
	private LinearLayout gameTitleContainer;
	private RelativeLayout redEnvelopContainer;
	private RelativeLayout cookieWineContainer;
	private RelativeLayout myTheSameClubContainer;
	private RelativeLayout bindToXCupContainer;
	private RelativeLayout beanShopContainer;
	private ImageView cupBindArrowRightIv;
	private TextView cupBindTv;


	private ImageView gameArrowIv;
	private UserMoodVo mUserMoodVo;
	/**
	 * Holds the /cup/info/ reply; its data MAC is the address handed to the service's connect.
	 */
	private CupBleAddressVo mCupBleAddressVo;
	private CupBindVo mCupBindVo;
	private CupUnbindVo mCupUnbindVo;
	/**
	 * Serial from the last accepted scan, kept because the receiver reads it later when the flag 0
	 * broadcast arrives. A broadcast before any scan sends whatever this holds, initially null.
	 */
	private String seriNum;

	/**
	 * Last chosen mood, 1 to 3, defaulting to 2. It is static, so it outlives view recreation. It
	 * is passed to the game activities as the "position" extra, and lightColor[position - 1] turns
	 * it into a colour string.
	 */
	public static int position = 2;
	/**
	 * Colour strings indexed by position - 1, filled in findViews in the same order the mood
	 * buttons use.
	 */
	public static String[] lightColor;

	/**
	 * Shared by the bind-first prompt and the cup error prompt, so hideCupErrorDialog dismisses
	 * whichever of the two was created last.
	 */
	private TipsDialog tipDialog;
	private GiftImageView mGifView;

	private MySubReceiver mySubReceiver;
	private BluetoothAdapter mBluetoothAdapter;

	private String bindedMac;

	private TipsDialog mUnbindTipDialog;
	private TipsDialog loginToastDialog;

	private TextView loginConfirmBtn;
	private TextView unbindConfirmBtn;
	private TextView unbindCancelBtn;

	/**
	 * commDialog shows progress for the scan-to-bind chain and commDialog2 for unbinding, so
	 * hiding one never closes the other.
	 */
	private CommDialog commDialog;
	private CommDialog commDialog2;
	private TipsDialog mGifDialog;
	/**
	 * Number of times the bind-done gift dialog has been shown; it is read from preferences in
	 * onCreateView and written back by showGiftDialog.
	 */
	private int count;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogTrace.i(TAB_TAG, "onCreateView", "-------------");
		layout_view = inflater.inflate(R.layout.tab_toast, container, false);
		
		// Read before any bind can finish, since the bind success path compares it to decide on
		// the gift dialog.
		count = SPUtil.getIntDataToLocal(getActivity(), "bind_done_count");

		initTopViews(layout_view);
		setTopViews();
		findViews(layout_view);

		return layout_view;
	}

	private void findViews(View v) {
		// Reassigned each time a view is created. Indices 0, 1 and 2 hold the same strings the
		// buttons for moods 1, 2 and 3 send to changeLight.
		lightColor = new String[] { "FF0000", "00FF00", "0000FF" };

		initAnimations();

		myTheSameClubContainer = (RelativeLayout) v
				.findViewById(R.id.layout_my_same_club_container);

		gameContainer = (LinearLayout) v
				.findViewById(R.id.layout_my_happy_cup_game_container2);

		redEnvelopContainer = (RelativeLayout) v
				.findViewById(R.id.layout_my_happy_cup_game_content_container);
		
		cookieWineContainer=(RelativeLayout) v
				.findViewById(R.id.layout_cookie_wine_game_content_container);

		gameTitleContainer = (LinearLayout) v
				.findViewById(R.id.layout_my_happy_cup_game_container1);

		gameArrowIv = (ImageView) v.findViewById(R.id.game_arrow_iv);

		bindToXCupContainer = (RelativeLayout) v
				.findViewById(R.id.layout_my_cup_binded_container);

		beanShopContainer = (RelativeLayout) v
				.findViewById(R.id.layout_bean_shop_container);

		cupBindTv = (TextView) v.findViewById(R.id.cup_bind_tv);
		cupBindArrowRightIv = (ImageView) v.findViewById(R.id.cup_bind_mark_iv);
		// Starting state of the bind row. When bound, the tag is "unbinded" and the arrow is
		// hidden, so a click offers to unbind. Otherwise the tag is "binded", and a click starts
		// the scan.
		if (XCupApplication.isBinded()) {
			bindToXCupContainer.setTag("unbinded");
			cupBindTv.setText("解绑酒杯");
			cupBindArrowRightIv.setVisibility(View.INVISIBLE);

		} else {
			bindToXCupContainer.setTag("binded");
			cupBindTv.setText("绑定酒杯");
			cupBindArrowRightIv.setVisibility(View.VISIBLE);
		}

		rb1 = (RadioButton) v.findViewById(R.id.my_mood_smile_rb);
		rb2 = (RadioButton) v.findViewById(R.id.my_mood_normal_rb);
		rb3 = (RadioButton) v.findViewById(R.id.my_mood_sad_rb);

		// All three buttons share onCheckedChanged, which tells them apart by view id.
		rb1.setOnCheckedChangeListener(this);
		rb2.setOnCheckedChangeListener(this);
		rb3.setOnCheckedChangeListener(this);

		// One listener serves every row and dialog button, dispatching on view id.
		gameTitleContainer.setOnClickListener(clickListener);
		redEnvelopContainer.setOnClickListener(clickListener);
		cookieWineContainer.setOnClickListener(clickListener);
		beanShopContainer.setOnClickListener(clickListener);
		myTheSameClubContainer.setOnClickListener(clickListener);
		bindToXCupContainer.setOnClickListener(clickListener);
	}

	private void setTopViews() {
		setTopTitle(R.string.str_tab_toasting);
		hideLeftBtn(true);
		hideRightBtn(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The receiver is registered in onCreate, not in onResume, so bind broadcasts still reach
		// it while the fragment is paused; onDestroy is the matching unregister.
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.velsanix.ecup.cupbind");
		mySubReceiver = new MySubReceiver();
		AppInfoUtil.registerOwnReceiver(getActivity(), mySubReceiver, intentfilter);
	}

	@Override
	public void onResume() {
		super.onResume();
		LogTrace.i(TAB_TAG, "onResume", "-------------");

		// Only the label is reset here; the tag and arrow keep whatever the last bind-state change
		// set.
		if (!XCupApplication.isBinded()) {
			cupBindTv.setText("绑定酒杯");
		}
		
		// Opens the analytics page that onPause closes with onPageEnd.
		MobclickAgent.onPageStart("PageCup");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogTrace.i(TAB_TAG, "onDestroyView", "-------------");
	}

	@Override
	public void onDestroy() {
		// The host activity is still attached here, because a fragment is detached only after
		// onDestroy.
		getActivity().unregisterReceiver(mySubReceiver);
		super.onDestroy();
		LogTrace.i(TAB_TAG, "onDestroy", "-------------");
	}

	@Override
	public void onPause() {
		super.onPause();
		LogTrace.i(TAB_TAG, "onPause", "-------------");
		MobclickAgent.onPageEnd("PageCup");
	}

	@Override
	public void onStart() {
		super.onStart();
		LogTrace.i(TAB_TAG, "onStart", "-------------");
	}

	@Override
	public void onStop() {
		super.onStop();
		LogTrace.i(TAB_TAG, "onStop", "-------------");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		LogTrace.i(TAB_TAG, "setUserVisibleHint", "isVisibleToUser-------------"
				+ isVisibleToUser);

		if (isVisibleToUser) {
			setViewsData();
		}
	}

	private void setViewsData() {
	}

	/**
	 * 初始化动画变量
	 */
	private void initAnimations() {
		mRotateAnimation1 = AnimationUtils.loadAnimation(getActivity(),
				R.anim.rotate_positive);
		mRotateAnimation2 = AnimationUtils.loadAnimation(getActivity(),
				R.anim.rotate_negative);
		mExpandAnimation = AnimationUtils
				.loadAnimation(getActivity(), R.anim.expand);
		// Visibility changes only when an animation ends. The panel becomes VISIBLE after the
		// expand finishes and GONE after the collapse finishes, so it stays on screen while
		// collapsing.
		mExpandAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				gameContainer.setVisibility(View.VISIBLE);
			}
		});
		mCollapseAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.collapse);
		mCollapseAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				gameContainer.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 发送我的心情
	 * 
	 * @param moodParam
	 */
	private void sendMyMoodRequest(String tokenParam, final String moodParam) {
		RequestParams params = new RequestParams();
		params.put("token", tokenParam);
		params.put("mood", moodParam);

		HttpClientUtil.post("/user/status/mood/", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						System.out.println("我的心情:" + response.toString());
						String code = response.optString("code");
						// On code "0" the reply is parsed, and its debug mood is stored under
						// "moodValue". The analytics event then uses the mood the button sent, not
						// the stored value.
						if ("0".equals(code)) {
							Gson gson = new Gson();
							mUserMoodVo = gson.fromJson(response.toString(),
									UserMoodVo.class);// json to bean

							SPUtil.insertDataToLoacl(getActivity(),
									"moodValue", mUserMoodVo
											.getDebug().getMood());
							
							//友盟数据统计
							uMenStatisticCount(moodParam);
						} else if ("4000001".equals(code)) {
							showTipsDialog();
						} else {
							TipsUtil.toast(getActivity(), response
									.optString("msg")
									+ "[" + response.optString("code") + "]");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						// A failed request only logs, so the chosen radio button stays checked and
						// no retry happens.
						System.out.println("failed reason :" + responseString);
					}
				});
	}
	
	/**
	 * Maps the sent mood "1", "2" or "3" to the labels happy, calm or bad; any other value puts a
	 * null label into the event map.
	 */
	private void uMenStatisticCount(String moodParam){
		HashMap<String, String> map = new HashMap<String, String>();
		
		String mood = null;
		if("1".equals(moodParam)){
			mood = "happy";
		}else if("2".equals(moodParam)){
			mood = "calm";
		}else if("3".equals(moodParam)){
			mood = "bad";
		}
		map.put("mood",mood);
		MobclickAgent.onEvent(getActivity(), "SetMood", map);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The switch is on resultCode first, so a cancelled scan does nothing. The extra "result"
		// is read only for RESULT_OK with REQUEST_SCAN_CUP.
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (REQUEST_SCAN_CUP == requestCode) {
				seriNum = extractCupUrlToNumber(data.getStringExtra("result"));

				// "-1" is the value extractCupUrlToNumber returns for any text it does not accept.
				if ("-1".equals(seriNum)) {
					TipsUtil.toast(getActivity(), "这不是一个有效的酒杯!");
				} else {
					if (NetworkState.getNetworkState(getActivity())) {
						sendCupBluAddressRequest(SPUtil.getDataFromLoacl(
								getActivity(), "token"),
								seriNum);
					} else {
						TipsUtil.toast(getActivity(), "网络连接不可用,请稍后再试!");
					}
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 发送查询蓝牙地址请求
	 * 
	 * @param seriNumParam
	 *            酒杯序列号
	 */
	private void sendCupBluAddressRequest(String tokenParam,
			String seriNumParam) {
		RequestParams params = new RequestParams();
		params.put("token", tokenParam);
		params.put("qr", seriNumParam);

		HttpClientUtil.post("/cup/info/", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						// This progress dialog stays open after a "0" reply. It is closed later by
						// the receiver (flag 5, or flags 1 and 3 through showCupErrorDialog) or by
						// the bind request's result.
						showCommDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						System.out.println("获取蓝牙地址="
								+ response.toString());
						// 如果请求成功,连接查询到的蓝牙地址
						String code = response.optString("code");

						// On success, the MAC from the reply goes to the service's connect; the
						// bind itself waits for the flag 0 broadcast.
						if ("0".equals(code)) {
							Gson gson = new Gson();
							mCupBleAddressVo = gson.fromJson(
									response.toString(), CupBleAddressVo.class);// json
																				// to
																				// bean
						XCupApplication.getInstance().localBinder.getService()
								.connect(mCupBleAddressVo.getData().getMac());

						} else if ("4000001".equals(code)) {
							hideCommDialog();
							showTipsDialog();
						} else {
							hideCommDialog();
							TipsUtil.toast(getActivity(), response
									.optString("msg")
									+ "[" + response.optString("code") + "]");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						System.out.println("failed reason="
								+ responseString);
						hideCommDialog();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// Routes failures that carry a JSON body to the string overload, so both
						// failure kinds close the progress dialog.
						onFailure(statusCode, headers, (String) null, throwable);
					}
				});
	}

	/**
	 * 发送解绑酒杯请求
	 */
	private void sendCupUnbindRequest(String tokenParam) {
		RequestParams params = new RequestParams();
		params.put("token", tokenParam);

		HttpClientUtil.post("/cup/unbind/", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						showUnbindDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						System.out.println("解绑了=" + response.toString());
						String code = response
								.optString("code");
						if ("0".equals(code)) {
							Gson gson = new Gson();
							mCupUnbindVo = gson.fromJson(response.toString(),
									CupUnbindVo.class);// json to bean

							// Success restores the unbound look (tag "binded", label and visible
							// arrow), the same state findViews sets when isBinded() is false.
							XCupApplication.setBinded(false);
							bindToXCupContainer
									.setTag("binded");
							cupBindTv.setText("绑定酒杯");
							cupBindArrowRightIv.setVisibility(View.VISIBLE);
							TipsUtil.toast(getActivity(), "解绑酒杯成功!");

						} else if ("4000001".equals(code)) {
							showTipsDialog();
						} else {
							TipsUtil.toast(getActivity(), response
									.optString("msg")
									+ "["
									+ response.optString("code")
									+ "]");
						}
						// Runs after every reply branch, including the one that opens the login
						// dialog.
						hideUnbindDialog();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						System.out.println("failed reason :" + responseString);
						hideUnbindDialog();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						onFailure(statusCode, headers, (String) null, throwable);
					}
				});
	}

	/**
	 * 将二维码对应的http url地址解析到编号
	 * 
	 * @param urlString
	 * @return
	 */
	private String extractCupUrlToNumber(String urlString) {
		String result = "-1";

		// 只解析酒杯二维码地址,取查询参数的值作为编号
		if (!TextUtils.isEmpty(urlString)
				&& urlString.startsWith("http://down.cupmaker.example/")) {
			// lastIndexOf and the equality check require the last slash to be the one right after
			// the host. An extra path segment makes the check fail, and "-1" is returned.
			int len = urlString.lastIndexOf("/");
			String retString = urlString.substring(0, len);

			if ("http://down.cupmaker.example".equals(retString)) {
				try {
					URL url = new URL(urlString);
					String tempString = url.getQuery();
					if (tempString != null) {
						// Splitting the query on "=" keeps the second piece. "id=42" gives "42",
						// and "a=1&b=2" gives "1&b". "id=" yields a single piece, so "-1" stays.
						String[] splitStrings = tempString.split("=");
						if (splitStrings.length > 1) {
							result = splitStrings[1];
						}
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.my_mood_smile_rb:

			// Only the newly checked button acts; the unchecked event from the button that lost
			// its check is filtered out by isChecked. Each case follows the same path: the service
			// exists, it is connected, changeLight runs with its colour, position is set, and the
			// mood is posted only if changeLight returned true.
			if (isChecked) {

				if (XCupApplication.getInstance().localBinder.getService() != null) {
					if (XCupApplication.getInstance().localBinder.getService()
							.isConnected()) {
						System.out.println("连接上了----");

						boolean islight = XCupApplication
								.getInstance()
								.localBinder.getService()
								.changeLight("FF0000",
										(byte) 2,
										(byte) 1,
										(byte) 1);
						System.out.println("亮灯=" + islight);
						// position is updated even when changeLight fails, so later binds and
						// games use this mood's colour.
						position = 1;
						if (islight) {
							sendMyMoodRequest(SPUtil.getDataFromLoacl(
									getActivity(), "token"),
									"1");
						}
					} else {
						// The service exists but reports no connection, so the bind-first prompt
						// is shown. The button stays checked, because nothing unchecks it.
						showBindedTipDialog();
					}
				} else {

					// No service is available, so only a toast is shown and neither the light nor
					// position changes.
					TipsUtil.toast(getActivity(),
							"service destroyed,please restart app !");
				}

			}

			break;
		case R.id.my_mood_normal_rb:

			if (isChecked) {

				if (XCupApplication.getInstance().localBinder.getService() != null) {
					if (XCupApplication.getInstance().localBinder.getService()
							.isConnected()) {
						boolean islight = XCupApplication
								.getInstance()
								.localBinder.getService()
								.changeLight("00FF00",
										(byte) 2,
										(byte) 1,
										(byte) 1);
						// Same flow as the smile case with mood "2" and index 1 of lightColor.
						position = 2;
						if (islight) {
							sendMyMoodRequest(SPUtil.getDataFromLoacl(
									getActivity(), "token"),
									"2");
						}
					} else {
						showBindedTipDialog();
					}
				} else {

					TipsUtil.toast(getActivity(),
							"service destroyed,please restart app !");
				}

			}

			break;
		case R.id.my_mood_sad_rb:

			if (isChecked) {

				if (XCupApplication.getInstance().localBinder.getService() != null) {
					if (XCupApplication.getInstance().localBinder.getService()
							.isConnected()) {
						boolean islight = XCupApplication
								.getInstance()
								.localBinder.getService()
								.changeLight("0000FF",
										(byte) 2,
										(byte) 1,
										(byte) 1);
						// Same flow as the smile case with mood "3" and index 2 of lightColor.
						position = 3;
						if (islight) {
							sendMyMoodRequest(SPUtil.getDataFromLoacl(
									getActivity(), "token"),
									"3");
						}
					} else {
						showBindedTipDialog();
					}
				} else {

					TipsUtil.toast(getActivity(),
							"service destroyed,please restart app !");
				}

			}

			break;
		default:

			break;
		}
	}

	/**
	 * 发送绑定请求
	 * 
	 * @param seriNumParam
	 *            酒杯序列号
	 */
	private void sendCupBindRequest(String tokenParam, String seriNumParam) {
		RequestParams params = new RequestParams();
		params.put("token", tokenParam);
		params.put("qr", seriNumParam);

		HttpClientUtil.post("/cup/bind/", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						System.out.println("绑定 response  code==="
								+ response.optString("code"));
						String code = response
								.optString("code");
						// Success marks the app bound, saves the reply's bid under "barId" and
						// switches the row to the unbind state.
						if ("0".equals(code)) {
							Gson gson = new Gson();
							mCupBindVo = gson.fromJson(response.toString(),
									CupBindVo.class);// json to bean
							XCupApplication.setBinded(true);
							SPUtil.insertDataToLoacl(getActivity(),
									"barId", mCupBindVo.getData()
											.getBid());
							System.out.println("bar 的id="
									+ mCupBindVo.getData().getBid());

							bindToXCupContainer
									.setTag("unbinded");
							cupBindTv.setText("解绑酒杯");
							cupBindArrowRightIv.setVisibility(View.INVISIBLE);

							// After 1500 ms the cup light is set to the current mood colour. With
							// position 2 the index is 1, and "00FF00" is sent.
							myHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									XCupApplication
											.getInstance()
											.localBinder.getService()
											.changeLight(
													lightColor[position - 1],
													(byte) 2,
													(byte) 1,
													(byte) 1);
								}
							}, 1500L);

							hideCommDialog();
							// showGiftDialog increments and saves count. With count starting at 0,
							// the gift dialog appears on binds while count is 0, 1, 2 and 3, four
							// times in all.
							if(count<=3) showGiftDialog();
							

						} else if ("4000001".equals(code)) {
							hideCommDialog();
							showTipsDialog();
						} else {
							hideCommDialog();
							TipsUtil.toast(getActivity(), response
									.optString("msg")
									+ "["
									+ response.optString("code")
									+ "]");
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Log.i("BaseFragment", "failed reason=" + responseString);
						hideCommDialog();
						// Transport failures get a fixed network toast; replies with a nonzero
						// code are handled in onSuccess instead.
						TipsUtil.toast(getActivity(), "绑定酒杯失败,请检查网络设置!");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						onFailure(statusCode, headers, (String) null, throwable);
					}
				});
	};

	/**
	 * Created without a looper argument, so it uses the looper of the thread that constructs the
	 * fragment; the bind path uses it for postDelayed.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				int what = msg.what;
			}
		}
	};

	/**
	 * Reacts to the "flag" extra of the cupbind broadcast. A missing flag reads as -1 and matches
	 * no branch.
	 */
	public class MySubReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null) {

				// Flag 0 continues the scan chain by posting /cup/bind/ with the serial saved in
				// onActivityResult, provided a network is available.
				if (intent.getIntExtra("flag", -1) == 0) {
					System.out.println("收到绑定酒杯的广播了");
					if (NetworkState.getNetworkState(getActivity())) {
						sendCupBindRequest(SPUtil.getDataFromLoacl(
								getActivity(), "token"),
								seriNum);
					} else {
						TipsUtil.toast(getActivity(), "网络连接不可用,请稍后再试!");
					}
				} else if (intent.getIntExtra("flag", -1) == 2) {
					XCupApplication.setBinded(false);
					bindToXCupContainer.setTag("binded");
					cupBindTv.setText("绑定酒杯");

					sendCupUnbindRequest(SPUtil.getDataFromLoacl(getActivity(),
							"token"));
				} else if ((intent.getIntExtra("flag", -1) == 1)
						|| (intent.getIntExtra("flag", -1) == 3)) {
					XCupApplication.setBinded(false);
					bindToXCupContainer.setTag("binded");
					cupBindTv.setText("绑定酒杯");
					cupBindArrowRightIv.setVisibility(View.VISIBLE);

					showCupErrorDialog();
				} else if (intent.getIntExtra("flag", -1) == 5) {
					hideCommDialog();
					TipsUtil.toast(getActivity(), "该酒杯不存在,无法连接!");
				}
			}

		}

	}

	/**
	 * 显示绑定提示操作
	 */
	private void showBindedTipDialog() {
		// A new dialog on each call, with its text replaced by the bind-first message. Its confirm
		// button reaches hideCupErrorDialog through clickListener.
		tipDialog = new TipsDialog(getActivity(), true, null,
				R.layout.layout_dialog_cup_error_tip);
		tipDialog.show();

		TextView tv = (TextView) tipDialog.findViewById(R.id.tips_tv);
		tv.setText("请先绑定酒杯");
		TextView confirmBtn = (TextView) tipDialog
				.findViewById(R.id.toast_confirm_btn);
		confirmBtn.setOnClickListener(clickListener);
	}

	private void showTipsDialog() {

		// Its only button ends all activities and opens WXEntryActivity, so this dialog leads back
		// to that entry screen.
		loginToastDialog = new TipsDialog(getActivity(), false, null,
				R.layout.layout_dialog_login_error_toast);
		loginToastDialog.show();

		loginConfirmBtn = (TextView) loginToastDialog
				.findViewById(R.id.login_toast_btn);
		loginConfirmBtn.setOnClickListener(clickListener);
	}

	private void hideTipsDialog() {
		if (null != loginToastDialog && loginToastDialog.isShowing()) {
			loginToastDialog.dismiss();
		}
	}

	private void showCommDialog() {
		// A new progress dialog on each call, protected from outside touches so it lasts through
		// the connect-and-bind chain.
		commDialog = new CommDialog(getActivity(), "绑定中,请稍候...");
		commDialog.setCanceledOnTouchOutside(false);
		commDialog.show();
	}

	private void hideCommDialog() {
		if (null != commDialog && commDialog.isShowing()) {
			commDialog.dismiss();
		}
	}
	
	
	private void showGiftDialog() {
		mGifDialog = new TipsDialog(getActivity(),
				R.style.style_custom_light_dialog,
				R.layout.layout_dialog_bind_done);
		mGifDialog.setCanceledOnTouchOutside(false);
		mGifDialog.getWindow().setGravity(Gravity.CENTER);
		mGifDialog.show();

		mGifView = (GiftImageView) mGifDialog.findViewById(R.id.giftView);
		// The dialog closes itself when the GiftImageView reports onDismiss.
		mGifView.setmOnPlayListener(new GiftImageView.OnPlayListener() {

			@Override
			public void onDismiss() {
				hideGiftDialog();
			}

		});
		// Counted and saved when shown, not when dismissed, so an interrupted animation still
		// counts.
		count++;
		
		SPUtil.insertIntDataToLocal(getActivity(), "bind_done_count", count);
	}

	private void hideGiftDialog() {
		if (null != mGifDialog && mGifDialog.isShowing()) {
			mGifDialog.dismiss();
		}
	}

	private void showUnbindDialog() {

		// Unlike commDialog, outside touches are not disabled here.
		commDialog2 = new CommDialog(getActivity(), "解绑中,请稍候...");
		commDialog2.show();
	}

	private void hideUnbindDialog() {
		if (null != commDialog2 && commDialog2.isShowing()) {

			commDialog2.dismiss();
		}
	}

	/**
	 * 显示解绑操作
	 */
	private void showUnbindTipDialog() {
		// Confirm and cancel both go through clickListener; only confirm disconnects the cup.
		mUnbindTipDialog = new TipsDialog(getActivity(),
				R.style.style_custom_dialog, R.layout.layout_dialog_unbind_tip);
		mUnbindTipDialog.setCanceledOnTouchOutside(false);
		mUnbindTipDialog.show();
		unbindConfirmBtn = (TextView) mUnbindTipDialog
				.findViewById(R.id.confirm_btn);
		unbindCancelBtn = (TextView) mUnbindTipDialog
				.findViewById(R.id.cancel_btn);

		unbindConfirmBtn.setOnClickListener(clickListener);
		unbindCancelBtn.setOnClickListener(clickListener);
	}

	private void hideUnbindTipDialog() {
		if (null != mUnbindTipDialog && mUnbindTipDialog.isShowing()) {
			mUnbindTipDialog.dismiss();
		}
	}

	private void showCupErrorDialog() {
		// Closes the bind progress first, then reuses the tip layout with its default text.
		hideCommDialog();
		tipDialog = new TipsDialog(getActivity(), true, null,
				R.layout.layout_dialog_cup_error_tip);
		tipDialog.show();

		TextView confirmBtn = (TextView) tipDialog
				.findViewById(R.id.toast_confirm_btn);
		confirmBtn.setOnClickListener(clickListener);

	}

	/**
	 * Reached only through toast_confirm_btn, which exists only inside a dialog shown by
	 * showBindedTipDialog or showCupErrorDialog, so tipDialog is set by then.
	 */
	private void hideCupErrorDialog() {
		tipDialog.dismiss();
	}

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			Intent subIntent;
			switch (id) {
			case R.id.cancel_btn:
				hideUnbindTipDialog();
				break;
			case R.id.confirm_btn:
				hideUnbindTipDialog();
			
				// Only disconnects the cup; the server unbind is posted from the receiver's flag 2
				// branch, not here.
				XCupApplication.getInstance().localBinder.getService().disconnect();
				break;
			case R.id.toast_confirm_btn:
				hideCupErrorDialog();
				break;
			case R.id.login_toast_btn:

				hideTipsDialog();
				// Ends every activity before opening WXEntryActivity, so back navigation cannot
				// return to this tab.
				AppManager.getAppManager().finishAllActivity();
				startActivity(new Intent(getActivity(), WXEntryActivity.class));
				break;

			case R.id.layout_my_cup_binded_container:
				// The tag, not isBinded(), decides the action: "binded" starts a scan and
				// "unbinded" asks to confirm unbinding.
				if ("binded".equals(v.getTag())) {

					mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					if (mBluetoothAdapter == null) {
						// Device does not support Bluetooth
						TipsUtil.toast(getActivity(), "当前手机不支持蓝牙,无法绑定酒杯");
						return;
					}

					// When Bluetooth is off, the system is asked to enable it, and no scan starts;
					// the user must tap the row again afterwards.
					if (!mBluetoothAdapter.isEnabled()) {
						Intent enableBtIntent = new Intent(
								BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivity(enableBtIntent);
					} else {
						Intent intent = new Intent(getActivity(),
								CaptureActivity.class);
						// The scan result comes back to onActivityResult under REQUEST_SCAN_CUP.
						startActivityForResult(intent, REQUEST_SCAN_CUP);// result返回扫码结果
					}
				} else if ("unbinded".equals(v
						.getTag())) {

					showUnbindTipDialog();

				}

				break;
			case R.id.layout_my_same_club_container:

				// The club opens only while the service reports a connection; otherwise the
				// bind-first prompt is shown.
				if (XCupApplication.getInstance().localBinder.getService().isConnected()) {
					subIntent = new Intent(getActivity(), XCupClubActivity.class);
					startActivity(subIntent);
				} else {
					showBindedTipDialog();
				}

				break;
			case R.id.layout_bean_shop_container:

				subIntent = new Intent(getActivity(), XCupBeanStoreActivity.class);
				startActivity(subIntent);
				break;
			case R.id.layout_my_happy_cup_game_container1:

				if (!isRotate) {
					gameArrowIv.clearAnimation();
					// fillAfter keeps the arrow at its end angle, and each click reverses the
					// previous rotation.
					mRotateAnimation1.setFillAfter(true);
					gameArrowIv.startAnimation(mRotateAnimation1);
					isRotate = true;
				} else {
					gameArrowIv.clearAnimation();
					mRotateAnimation2.setFillAfter(true);
					gameArrowIv.startAnimation(mRotateAnimation2);
					isRotate = false;
				}

				// isExpand starts false, so the first click plays the collapse animation and sets
				// it true, and the next click plays the expand animation.
				if (isExpand) {
					gameContainer.clearAnimation();
					gameContainer.startAnimation(mExpandAnimation);
					isExpand = false;
				} else {
					gameContainer.clearAnimation();
					gameContainer.startAnimation(mCollapseAnimation);
					isExpand = true;
				}
				break;
			case R.id.layout_my_happy_cup_game_content_container:

				// Both games need a connected cup and receive the current mood as "position".
				if (XCupApplication.getInstance().localBinder.getService().isConnected()) {
					Intent intent = new Intent(getActivity(),
							RedEnvelopeGameActivity.class);
					intent.putExtra("position",position);
					startActivity(intent);
				} else {
					
					showBindedTipDialog();
				}
				break;
			case R.id.layout_cookie_wine_game_content_container:
				if (XCupApplication.getInstance().localBinder.getService().isConnected()) {
					Intent intent = new Intent(getActivity(),
							CookieWineGameActivity.class);
					intent.putExtra("position",position);
					startActivity(intent);
				} else {
					
					showBindedTipDialog();
				}
				break;
			default:
				break;

			}
		}
	};
}
