/*
 * Runs a timed eight-cup tapping game. Each round a background task places four distinct cup types
 * on four random seats and fills the other four seats with independently drawn types. Tapping a
 * cup fades in that seat's score label, adds the cup's points to a running total and starts the
 * next round. A java.util.Timer ticks once per second and posts messages to a Handler that updates
 * the countdown label; when the count passes zero it stops the timer and sends the displayed total
 * through the application's client service. newInstance reuses one static instance and passes the
 * starting time and a time parameter as arguments, which onCreateView reads.
 */
package com.velsanix.ecup.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.velsanix.ecup.CookieWineGameActivity;
import com.velsanix.ecup.R;
import com.velsanix.ecup.XCupApplication;
import com.velsanix.ecup.util.NetworkState;
import com.velsanix.ecup.util.SPUtil;
import com.velsanix.ecup.util.TipsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class TabCookieWineMainFragment extends BaseFragment {
	public static final String TAG = "TabCookieWineMainFragment";
	/**
	 * Single shared instance; newInstance creates it only when null and otherwise replaces its
	 * arguments.
	 */
	public static TabCookieWineMainFragment mTabCookieWineMainFragment;
	/**
	 * Seat views indexed 0..7 in the order set by initViewArray; pointArray uses the same indexes,
	 * so cupArray[i] and pointArray[i] belong to one seat.
	 */
	private TextView[] cupArray;
	private TextView[] pointArray;
	private String[] cupNameArray;
	private String[] cupPointValueArray;
	private int[] drawableArray;
	private CookieWineGameActivity mCookieWineGameActivity;
	private AlphaAnimation mFadeInAnimation,mFadeOutAnimation;
	private Random mRandom;
	/**
	 * Running score that tap callbacks add to; totalPointTv mirrors it as text.
	 */
	private int totalCount;
	/**
	 * Keys "0".."7" match the seat indexes; a value of true marks that seat's label as being in a
	 * fade.
	 */
	private Map<String,Boolean> animateMap = new HashMap<String, Boolean>();
	/**
	 * Names for the four seats filled by executeRandomOtherCupList, kept in the same order as the
	 * drawables that method returns.
	 */
	private List<String> otherCupNameList;
	private TextView mTimeRemainTv,totalPointTv;
	/**
	 * Replaced in onCreateView by the "remainTime" argument; the timer thread decrements it and
	 * the Handler only reads it.
	 */
	private int timeRemain = 61;
	private Timer remainTimer;
	/**
	 * Passed unchanged to the score request when the game ends.
	 */
	private String timeParam;
	
	/**
	 * Bound to the looper of the thread that constructs the fragment, so the timer thread posts
	 * messages here instead of touching views itself.
	 */
	private Handler timeHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Regular tick: show the new remaining seconds.
			case 4131:
				mTimeRemainTv.setText(timeRemain+"");
				break;
			// End of game, sent when the count reaches -1.
			case 4130 :
				if (null != remainTimer) {
					remainTimer.cancel();
					// Clearing the reference stops later end messages from repeating the cancel
					// and reset.
					remainTimer = null;
					//重置分数
					totalCount =0;
				}
				//统计分数
				sendUpdateWineScoreSocketRequest("/game/hit/score/", SPUtil.getDataFromLoacl(getActivity(), "token"), totalPointTv.getText().toString(),timeParam);
				break;
			default:
				break;
			}
		};
	};
	
	//send the score through the client service
	private void sendUpdateWineScoreSocketRequest(String wsMethodName, String tokenKey, String scoreValue, String timesParam) {
		// Checks network first, then the bound service; either failure shows a toast and sends
		// nothing.
		if (NetworkState.getNetworkState(getActivity())) {
			if (XCupApplication.mClientBinder.getService() != null) {
				// The progress dialog is shown only when the request is actually dispatched.
				mCookieWineGameActivity.showProgressGameDialog("正在统计游戏结果,请稍后...");
				XCupApplication.mClientBinder.getService()
					.gameWineScoreRequest(wsMethodName, tokenKey, scoreValue,timesParam);
			}else {
				TipsUtil.toast(getActivity(), "service is gone,please restart app and try it again !");
			}
		}else {
			TipsUtil.toast(getActivity(), "网络连接不可用,请稍后再试!");
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both animations are built once here and shared by all eight score labels.
		initAlphaAnimation();
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TabHeroMain");
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("TabHeroMain");
	}
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Any host that is not CookieWineGameActivity makes this cast throw ClassCastException.
		mCookieWineGameActivity = (CookieWineGameActivity) activity;
		mCookieWineGameActivity.hideRightBtn(true);
		mCookieWineGameActivity.setIsBackFlag(0);
	}
	private void initAlphaAnimation() {
		// Fade in and fade out each last 100 ms; setFillAfter keeps the final alpha once an
		// animation ends.
		mFadeInAnimation = new AlphaAnimation(0.0f, 1.0f);    
		mFadeInAnimation.setDuration(100);    
		mFadeInAnimation.setFillAfter(true);
		mFadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		mFadeOutAnimation.setDuration(100);    
		mFadeOutAnimation.setFillAfter(true);
		
	}
	private void initViewArray(View view) {
		
		drawableArray = new int[]{R.drawable.blood,R.drawable.chinesexo,R.drawable.poisonous,R.drawable.red_wine,R.drawable.water};
		cupNameArray = getActivity().getResources().getStringArray(R.array.cup_name_list);
		cupPointValueArray = getActivity().getResources().getStringArray(R.array.cup_point_value_list);
		//八杯酒
		cupArray = new TextView[8];
		pointArray = new TextView[8];
		TextView first_cup_tv = (TextView) view.findViewById(R.id.the_first_cup_tv);
		TextView eighth_cup_tv = (TextView) view.findViewById(R.id.the_eighth_cup_tv);
		TextView seventh_cup_tv = (TextView) view.findViewById(R.id.the_seventh_cup_tv);
		TextView sixth_cup_tv = (TextView) view.findViewById(R.id.the_sixth_cup_tv);
		TextView fiveth_cup_tv = (TextView) view.findViewById(R.id.the_fiveth_cup_tv);
		TextView fourth_cup_tv = (TextView) view.findViewById(R.id.the_fourth_cup_tv);
		TextView thrid_cup_tv = (TextView) view.findViewById(R.id.the_thrid_cup_tv);
		TextView second_cup_tv = (TextView) view.findViewById(R.id.the_second_cup_tv);
		cupArray[0] = first_cup_tv;
		cupArray[1] = eighth_cup_tv;
		cupArray[2] = seventh_cup_tv;
		cupArray[3] = sixth_cup_tv;
		cupArray[4] = fiveth_cup_tv;
		cupArray[5] = fourth_cup_tv;
		cupArray[6] = thrid_cup_tv;
		cupArray[7] = second_cup_tv;
		cupArray[0].setOnClickListener(myClickListener);
		cupArray[1].setOnClickListener(myClickListener);
		cupArray[2].setOnClickListener(myClickListener);
		cupArray[3].setOnClickListener(myClickListener);
		cupArray[4].setOnClickListener(myClickListener);
		cupArray[5].setOnClickListener(myClickListener);
		cupArray[6].setOnClickListener(myClickListener);
		cupArray[7].setOnClickListener(myClickListener);
		// Every seat starts with no fade running.
		animateMap.put("0", false);
		animateMap.put("1", false);
		animateMap.put("2", false);
		animateMap.put("3", false);
		animateMap.put("4", false);
		animateMap.put("5", false);
		animateMap.put("6", false);
		animateMap.put("7", false);
        //分数指示widget
		TextView first_score_tv = (TextView) view.findViewById(R.id.the_first_score_tv);
		TextView eighth_score_tv = (TextView) view.findViewById(R.id.the_eighth_score_tv);
		TextView seventh_score_tv = (TextView) view.findViewById(R.id.the_seventh_score_tv);
		TextView sixth_score_tv = (TextView) view.findViewById(R.id.the_sixth_score_tv);
		TextView fiveth_score_tv = (TextView) view.findViewById(R.id.the_fiveth_score_tv);
		TextView fourth_score_tv = (TextView) view.findViewById(R.id.the_fourth_score_tv);
		TextView thrid_score_tv = (TextView) view.findViewById(R.id.the_thrid_score_tv);
		TextView second_score_tv = (TextView) view.findViewById(R.id.the_second_score_tv);
		pointArray[0] = first_score_tv;
		pointArray[1] = eighth_score_tv;
		pointArray[2] = seventh_score_tv;
		pointArray[3] = sixth_score_tv;
		pointArray[4] = fiveth_score_tv;
		pointArray[5] = fourth_score_tv;
		pointArray[6] = thrid_score_tv;
		pointArray[7] = second_score_tv;
		
	}
	
	View.OnClickListener myClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag holds the cup name that executeMapListWithWidget wrote for this seat in the
			// current round.
			String cupNameStr = (String) v.getTag();
			switch (v.getId()) {
			case R.id.the_first_cup_tv:
				// The position string is the seat index used for both pointArray and animateMap.
				executePointWidget(pointArray[0],cupNameStr,"0");
				break;
		case R.id.the_second_cup_tv:
			executePointWidget(pointArray[7],cupNameStr,"7");
				break;
		case R.id.the_thrid_cup_tv:
			executePointWidget(pointArray[6],cupNameStr,"6");
				break;
		case R.id.the_fourth_cup_tv:
			executePointWidget(pointArray[5],cupNameStr,"5");
				break;
		case R.id.the_fiveth_cup_tv:
			executePointWidget(pointArray[4],cupNameStr,"4");
				break;
		case R.id.the_sixth_cup_tv:
			executePointWidget(pointArray[3],cupNameStr,"3");
				break;
		case R.id.the_seventh_cup_tv:
			executePointWidget(pointArray[2],cupNameStr,"2");
				break;
		case R.id.the_eighth_cup_tv:
			executePointWidget(pointArray[1],cupNameStr,"1");
				break;
		default:
			break;
		}
	}
};
	/**
	 * 执行随机的位置
	 */
	private void executeRandomSeated() {
		// A new task is needed each round because an AsyncTask instance can be executed only once.
		MyAsyncTask myAsyncTask = new MyAsyncTask();
		myAsyncTask.execute();
	}
	
	/**
	 * 随机生成四个位置
	 */
	private List<Integer> executeRandomList(Random random) {
		List<Integer> mList = new ArrayList<Integer>();
		// Draws seat indexes until four distinct values are collected, dropping repeats; for
		// example draws 3, 3, 6, 0, 6, 1 give [3, 6, 0, 1]. It ends because there are eight seats
		// to choose from.
		int tempRandom = random.nextInt(cupArray.length);
		mList.add(tempRandom);
		do {
			tempRandom = random.nextInt(cupArray.length);
			if (!mList.contains(tempRandom)) {
				mList.add(tempRandom);
			}
		} while (mList.size() != 4);
		System.out.println("seat list==="+mList);
		return mList;
	}
	/**
	 * 生成另外的四个位置
	 */
	private List<Integer> executeRandomOtherList(List<Integer> mList) {
		List<Integer> otherList = new ArrayList<Integer>();
		// Collects the seats not chosen, in ascending order; for [3, 6, 0, 1] this gives [2, 4, 5,
		// 7].
		for(int i=0;i<cupArray.length;i++){
			if (!mList.contains(i)) {
				otherList.add(i);
			}
		}
		System.out.println("other seat list==="+otherList);
		return otherList;
	}
	
	/**
	 * 生成其他四个酒杯
	 */
	private List<Integer> executeRandomOtherCupList(List<Integer> otherList, Random random) {
		List<Integer> mOtherList = new ArrayList<Integer>();
		List<Integer> mRandomList = new ArrayList<Integer>();
		// Each draw is independent, so these four seats can repeat a type or match the arranged
		// ones.
		for(int i=0;i<otherList.size();i++){
			int tempRandom = random.nextInt(drawableArray.length);
			mRandomList.add(tempRandom);
			mOtherList.add(drawableArray[tempRandom]);
		}
		// Fills otherCupNameList from the same random indexes, so the name at position i matches
		// the drawable at position i.
		executeRandomOtherCupNameList(mRandomList);
		return mOtherList;
	}

	private void executeRandomOtherCupNameList(List<Integer> mRandomList) {
		otherCupNameList = new ArrayList<String>();
		for(int i=0;i<mRandomList.size();i++) {
			// Expects cupNameArray to have at least as many entries as drawableArray.
			otherCupNameList.add(cupNameArray[mRandomList.get(i)]);
		}
	}
	
	/**
	 * Runs on the main thread from onPostExecute; position i in each seat list pairs with position
	 * i in its cup list, and the tag written here is the name the click listener reads.
	 */
	private void executeMapListWithWidget(Map<String, List<Integer>> mapItemList) {
		List<Integer> cupList = mapItemList.get("arrange_four_cup_list");
		List<Integer> seatList = mapItemList.get("arrange_four_seat_list");
		List<Integer> cupIndexList = mapItemList.get("arrange_four_cup_index_list");
		List<Integer> otherCupList = mapItemList.get("other_four_cup_list");
		List<Integer> otherSeatList = mapItemList.get("other_four_seat_list");
		for (int i = 0; i < seatList.size(); i++) {
			//设置杯子图标和文字
			cupArray[seatList.get(i)].setCompoundDrawablesRelativeWithIntrinsicBounds(null, getActivity().getResources().getDrawable(cupList.get(i)), null, null);
			cupArray[seatList.get(i)].setText(cupNameArray[cupIndexList.get(i)]);
			cupArray[seatList.get(i)].setTag(cupNameArray[cupIndexList.get(i)]);
		}
		for (int i = 0; i < otherSeatList.size(); i++) {
			//设置杯子图标和文字
			cupArray[otherSeatList.get(i)].setCompoundDrawablesRelativeWithIntrinsicBounds(null, getActivity().getResources().getDrawable(otherCupList.get(i)), null, null);
			// Reads the field set during doInBackground, so it shows the names from the same task
			// run.
			cupArray[otherSeatList.get(i)].setText(otherCupNameList.get(i));
			cupArray[otherSeatList.get(i)].setTag(otherCupNameList.get(i));
		}
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The null check stops a second timer from starting while one is still running.
		if (null == remainTimer) {
			remainTimer = new Timer();
			// With zero delay the first tick comes at once; starting from 60 the label shows 59
			// down to 0 and the 60th tick, which makes -1, sends the end message.
			remainTimer.schedule(new TimerTask() {
				@Override
						public void run() {
					timeRemain -= 1;
							if (timeRemain == -1) {
						Message msg = timeHandler.obtainMessage(4130);
							msg.sendToTarget();
						}else {
						Message msg = timeHandler.obtainMessage(4131);
							msg.sendToTarget();
						}
					}
		}, 0, 1000);
	}
		
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	private void executePointWidget(TextView mTextView,String cupNameStr,String position){
		// The cup name is captured before the next round starts asynchronously and retags the
		// seats.
		executeFadeAnimation(mTextView,cupNameStr,position);
		//下一轮随机
		executeRandomSeated();
	}
	
	/**
	 * 淡入显示分数后淡出
	 */
	private void executeFadeAnimation(final TextView mTextView,final String cupNameStr,final String position) {
			// Only one score label stays visible: every other seat's label has its animation
			// cleared and is hidden.
			mTextView.setVisibility(View.VISIBLE);
			for(int z=0;z<8;z++){
				if(pointArray[z] != mTextView){
						pointArray[z].clearAnimation();
						pointArray[z].setVisibility(View.INVISIBLE);
				}
			}
			// Both branches attach the same listeners. Because the two animations are shared, each
			// tap replaces their listeners, so the callbacks act on the most recently tapped label
			// and position.
			if (animateMap.get(position)) {
				System.out.println("执行了---");
				mTextView.clearAnimation();
				mTextView.setVisibility(View.VISIBLE);
				mTextView.setAnimation(mFadeInAnimation);
				mFadeInAnimation.startNow();
				mFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
							// Points are chosen by cup name; a name matching none of the five
							// leaves the label text and totalCount unchanged.
							if("血".equals(cupNameStr)){
								mTextView.setText(cupPointValueArray[0]);
								totalCount += Integer.parseInt(cupPointValueArray[0]);
							}else if("洋酒".equals(cupNameStr)){
								mTextView.setText(cupPointValueArray[1]);
								totalCount += 5;
							}else if("毒药".equals(cupNameStr)){
								mTextView.setText(cupPointValueArray[2]);
								totalCount += Integer.parseInt(cupPointValueArray[2]);
							}else if("红酒".equals(cupNameStr)){
								mTextView.setText(cupPointValueArray[3]);
								totalCount += 3;
							}else if("水".equals(cupNameStr)){
								// This branch shows fixed text instead of the array value but
								// still adds the parsed value to the total.
								mTextView.setText("不加分");
								totalCount += Integer.parseInt(cupPointValueArray[4]);
							}
							totalPointTv.setText(totalCount+"");
							animateMap.put(position,true);
					}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						// Fade-out starts when the fade-in ends, so the score shows briefly and
						// then disappears.
						mTextView.clearAnimation();
						mTextView.setAnimation(mFadeOutAnimation);
						mFadeOutAnimation.startNow();
						animateMap.put(position,false);
					}
				});
			mFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// Marks the seat busy again while the fade-out runs.
					animateMap.put(position,true);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					// Hides the label and marks the seat idle once the fade-out has finished.
					mTextView.setVisibility(View.INVISIBLE);
					mTextView.clearAnimation();
					animateMap.put(position,false);
				}
			});
		}else {
			System.out.println("相反执行了---");
			// Fade-in path used when this seat is not marked as busy.
			mTextView.setAnimation(mFadeInAnimation);
			mFadeInAnimation.startNow();
			mFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					/***设置分数***/
					if("血".equals(cupNameStr)){
						mTextView.setText(cupPointValueArray[0]);
						totalCount += Integer.parseInt(cupPointValueArray[0]);
					}else if("洋酒".equals(cupNameStr)){
						mTextView.setText(cupPointValueArray[1]);
						totalCount += 5;
					}else if("毒药".equals(cupNameStr)){
						mTextView.setText(cupPointValueArray[2]);
						totalCount += Integer.parseInt(cupPointValueArray[2]);
					}else if("红酒".equals(cupNameStr)){
						mTextView.setText(cupPointValueArray[3]);
						totalCount += 3;
					}else if("水".equals(cupNameStr)){
						mTextView.setText("不加分");
						totalCount += Integer.parseInt(cupPointValueArray[4]);
					}
						totalPointTv.setText(totalCount+"");
					animateMap.put(position,true);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
						mTextView.clearAnimation();
						mTextView.setAnimation(mFadeOutAnimation);
					mFadeOutAnimation.startNow();
						animateMap.put(position,false);
					}
				});
			mFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					animateMap.put(position,true);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					mTextView.setVisibility(View.INVISIBLE);
					mTextView.clearAnimation();
					animateMap.put(position,false);
				}
			});
		}
	}
	
	/**
	 * Always returns the same instance after the first call; each call replaces its arguments with
	 * the new time and time parameter.
	 */
	public static TabCookieWineMainFragment newInstance(int mTimeRemaining, String timeParam) {
		if (null == mTabCookieWineMainFragment) {
			mTabCookieWineMainFragment = new TabCookieWineMainFragment();
		}
		Bundle mBundle = new Bundle();
		mBundle.putInt("remainTime", mTimeRemaining);
		mBundle.putString("timeStr", timeParam);
		mTabCookieWineMainFragment.setArguments(mBundle);
		return mTabCookieWineMainFragment;
	}	
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View convertView = inflater.inflate(R.layout.fragment_cookie_wine_main, container,false);
		mTimeRemainTv = (TextView) convertView.findViewById(R.id.game_time_remaining_tv);
		totalPointTv = (TextView) convertView.findViewById(R.id.cookie_wine_game_my_score_tv);
		totalPointTv.setText("0");
		// Expects arguments set by newInstance; without them getArguments returns null and this
		// line throws.
		this.timeRemain = getArguments().getInt("remainTime");
		this.timeParam = getArguments().getString("timeStr");
		mTimeRemainTv.setText(timeRemain+"");
		initViewArray(convertView);
		// Lays out the first round as soon as the views and arrays exist, since seat tags must be
		// set before any tap.
		executeRandomSeated();
		return convertView;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks from posting to the Handler once the fragment is
		// destroyed.
		if (null != remainTimer) {
			remainTimer.cancel();
			remainTimer = null;
		}
	}

	class MyAsyncTask extends AsyncTask<Void, Void, Map<String, List<Integer>>>{

		

		@Override
				protected Map<String, List<Integer>> doInBackground(Void... params) {
			mRandom = new Random();
			Map<String, List<Integer>> mapItemList = new HashMap<String, List<Integer>>();
			int randomPosition = mRandom.nextInt(drawableArray.length);
		    List<Integer> tempNameList = new ArrayList<Integer>();
			List<Integer> tempList = new ArrayList<Integer>();
			if (randomPosition == 0) {
				tempList.add(drawableArray[1]);
				tempList.add(drawableArray[2]);
				tempList.add(drawableArray[3]);
				tempList.add(drawableArray[4]);
				tempNameList.add(1);
				tempNameList.add(2);
				tempNameList.add(3);
				tempNameList.add(4);
			}else if(randomPosition == 1){
				tempList.add(drawableArray[0]);
				tempList.add(drawableArray[2]);
				tempList.add(drawableArray[3]);
				tempList.add(drawableArray[4]);
				tempNameList.add(0);
				tempNameList.add(2);
				tempNameList.add(3);
				tempNameList.add(4);
			}else if (randomPosition == 2) {
				tempList.add(drawableArray[0]);
				tempList.add(drawableArray[1]);
				tempList.add(drawableArray[3]);
				tempList.add(drawableArray[4]);
				tempNameList.add(0);
				tempNameList.add(1);
				tempNameList.add(3);
				tempNameList.add(4);
			}else if(randomPosition == 3){
				tempList.add(drawableArray[0]);
				tempList.add(drawableArray[1]);
				tempList.add(drawableArray[2]);
				tempList.add(drawableArray[4]);
				tempNameList.add(0);
				tempNameList.add(1);
				tempNameList.add(2);
				tempNameList.add(4);
			}else if(randomPosition == 4){
				tempList.add(drawableArray[0]);
				tempList.add(drawableArray[1]);
				tempList.add(drawableArray[2]);
				tempList.add(drawableArray[3]);
				tempNameList.add(0);
				tempNameList.add(1);
				tempNameList.add(2);
				tempNameList.add(3);
			}
			mapItemList.put("arrange_four_cup_index_list", tempNameList);
			mapItemList.put("arrange_four_cup_list", tempList);
			// The seat list and its complement together cover all eight seats exactly once.
			List<Integer> mList = executeRandomList(mRandom);
			mapItemList.put("arrange_four_seat_list", mList);
			List<Integer> otherSeatList = executeRandomOtherList(mList);
			mapItemList.put("other_four_seat_list", otherSeatList);
			List<Integer> otherCupList = executeRandomOtherCupList(otherSeatList,mRandom);
			mapItemList.put("other_four_cup_list", otherCupList);
			return mapItemList;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(Map<String, List<Integer>> result) {
			// doInBackground always fills five lists, so this guard only matters if the result is
			// empty or null.
			if (null == result || result.size() == 0) {
				return;
			}else {
				executeMapListWithWidget(result);
			}
		}
}
	
	
	
}
