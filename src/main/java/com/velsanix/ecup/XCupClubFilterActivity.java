/*
 * Lets the user pick gender, age and mood filters and returns them as server values in the
 * genderParam, ageParam and moodParam extras. Each pick is saved at once through SPUtil as a radio
 * index ("0" to "6"). On open, findViews reads those indexes back both to rebuild the three values
 * and to check the matching buttons. Submit sets RESULT_OK with the current values and closes,
 * while the back button closes without setting a result. In each group, "0" stands for no filter.
 */
package com.velsanix.ecup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velsanix.ecup.common.AppManager;
import com.velsanix.ecup.util.SPUtil;
import com.velsanix.ecup.view.FlowRadioGroup;

/**
 * 
 * @describe ecup app Ecup本周，同俱乐部列表显示，用户筛选
 */
public class XCupClubFilterActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	// 性别、年龄、情绪
	private FlowRadioGroup rg1;
	private FlowRadioGroup rg2;
	private FlowRadioGroup rg3;
	/**
	 * Indexed to match the stored radio indexes: 3 gender, 7 age and 4 mood buttons, with index 0
	 * as the "all" choice in each.
	 */
	private RadioButton[] mGenderRb;
	private RadioButton[] mAgeRb;
	private RadioButton[] mMoodRb;
	private TextView filterSubmitTv;
	/**
	 * Server-side values kept in step with the checked buttons; "0" means no filter, and the
	 * caller then leaves that field out of its request.
	 */
	private String genderParam = "0";
	private String ageParam = "0";
	private String moodParam = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tclub_filter);
		initTopViews();
		setTopViews();
		findViews();
	}

	/**
	 * 
	 * @describe init radio group
	 */
	private void findViews() {
		// SPUtil stores radio indexes ("0".."6"); they are turned back into the server values here.
		genderParam = new String[] {"0", "m", "f"}[Integer.parseInt(SPUtil.getFliterDataFromLoacl(XCupClubFilterActivity.this, "cup_fliter_gender_param"))];
		ageParam = new String[] {"0", "18-20", "20-25", "25-30", "30-35", "35-40", "40-45"}[Integer.parseInt(SPUtil.getFliterDataFromLoacl(XCupClubFilterActivity.this, "cup_fliter_age_param"))];
		moodParam = new String[] {"0", "bad", "calm", "happy"}[Integer.parseInt(SPUtil.getFliterDataFromLoacl(XCupClubFilterActivity.this, "cup_fliter_mood_param"))];
		rg1 = (FlowRadioGroup) findViewById(R.id.filter_radiogroup);
		rg2 = (FlowRadioGroup) findViewById(R.id.filter_radiogroup2);
		rg3 = (FlowRadioGroup) findViewById(R.id.filter_radiogroup3);
		// The radio buttons are checked here, before the change listeners are attached below.
		// Restoring the saved state therefore does not fire onCheckedChanged.
		initRadioButton();
		filterSubmitTv = (TextView) findViewById(R.id.filter_submit_btn_tv);
		filterSubmitTv.setOnClickListener(clickListener);
		rg1.setOnCheckedChangeListener(this);
		rg2.setOnCheckedChangeListener(this);
		rg3.setOnCheckedChangeListener(this);
	}

	/**
	 * 
	 * @describe 初始化RadioButton
	 */
	private void initRadioButton() {
		// Array sizes must match the lookup tables in findViews and the index values that
		// onCheckedChanged writes.
		mGenderRb = new RadioButton[3];
		mAgeRb = new RadioButton[7];
		mMoodRb = new RadioButton[4];
		mGenderRb[0] = (RadioButton) findViewById(R.id.gender_all_filter_rb);
		mGenderRb[1] = (RadioButton) findViewById(R.id.gender_male_filter_rb);
		mGenderRb[2] = (RadioButton) findViewById(R.id.gender_female_filter_rb);
		mAgeRb[0] = (RadioButton) findViewById(R.id.age_all_filter_rb);
		mAgeRb[1] = (RadioButton) findViewById(R.id.age1_filter_rb);
		mAgeRb[2] = (RadioButton) findViewById(R.id.age2_filter_rb);
		mAgeRb[3] = (RadioButton) findViewById(R.id.age3_filter_rb);
		mAgeRb[4] = (RadioButton) findViewById(R.id.age4_filter_rb);
		mAgeRb[5] = (RadioButton) findViewById(R.id.age5_filter_rb);
		mAgeRb[6] = (RadioButton) findViewById(R.id.age6_filter_rb);
		mMoodRb[0] = (RadioButton) findViewById(R.id.mood_all_filter_rb);
		mMoodRb[1] = (RadioButton) findViewById(R.id.mood_value1_filter_rb);
		mMoodRb[2] = (RadioButton) findViewById(R.id.mood_value2_filter_rb);
		mMoodRb[3] = (RadioButton) findViewById(R.id.mood_value3_filter_rb);

		// restore the saved selections
		mGenderRb[Integer.parseInt(SPUtil.getFliterDataFromLoacl(XCupClubFilterActivity.this,
				"cup_fliter_gender_param"))].setChecked(true);
		// Each group's stored index picks the button to check; for example, age "3" checks
		// age3_filter_rb and gender "2" checks the female button.
		mAgeRb[Integer.parseInt(SPUtil.getFliterDataFromLoacl(XCupClubFilterActivity.this, "cup_fliter_age_param"))]
				.setChecked(true);
		mMoodRb[Integer.parseInt(SPUtil.getFliterDataFromLoacl(XCupClubFilterActivity.this, "cup_fliter_mood_param"))]
				.setChecked(true);
	}

	/**
	 * init Top Views
	 */
	private void setTopViews() {
		// The right header button is hidden, so back is the only header action, and it closes
		// without a result.
		hideRightBtn(true);
		hideLeftBtn(false);
		setTopTitle(R.string.str_title_filter);
		setTopLeftBtnImage(R.drawable.left_back);
		showView(top_left_btn);
		showView(top_left_btn_image);
		top_left_btn.setOnClickListener(clickListener);
	}

	/** Listener */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_left_btn:
				AppManager.getAppManager().finishActivity(XCupClubFilterActivity.this);
				break;
			case R.id.filter_submit_btn_tv:
				// return the selected filter params
				Intent intent = new Intent();
				// These keys must match the ones XCupClubActivity reads in onActivityResult.
				intent.putExtra("genderParam", genderParam);
				intent.putExtra("ageParam", ageParam);
				intent.putExtra("moodParam", moodParam);
				// RESULT_OK is what makes the caller reload with these values.
				setResult(RESULT_OK, intent);
				AppManager.getAppManager().finishActivity(XCupClubFilterActivity.this);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 
	 * @describe 单选按钮改变监听器
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each change updates the in-memory value and saves the button's index rather than the
		// value, keeping the two paired. For example, picking age4 sets "30-35" and saves "4",
		// which findViews maps back to "30-35" on the next open.
		switch (group.getId()) {
		case R.id.filter_radiogroup: // 性别

			switch (checkedId) {
			case R.id.gender_all_filter_rb:
				genderParam = "0";
				SPUtil.insertDataToLoacl(XCupClubFilterActivity.this, "cup_fliter_gender_param", "0");
				break;
			case R.id.gender_male_filter_rb:
				genderParam = "m";
				SPUtil.insertDataToLoacl(XCupClubFilterActivity.this, "cup_fliter_gender_param", "1");
				break;
			case R.id.gender_female_filter_rb:
				genderParam = "f";
				SPUtil.insertDataToLoacl(XCupClubFilterActivity.this, "cup_fliter_gender_param", "2");
				break;
			default:
				break;
			}
			break;
		case R.id.filter_radiogroup2: // 年龄

			switch (checkedId) {
			case R.id.age_all_filter_rb:
				ageParam = "0";
				SPUtil.insertDataToLoacl(XCupClubFilterActivity.this, "cup_fliter_age_param", "0");
				break;
			case R.id.age1_filter_rb:
				ageParam = "18-20";
				SPUtil.insertDataToLoacl(XCupClubFilterActivity.this, "cup_fliter_age_param", "1");
				break;
			case R.id.age2_filter_rb:
				ageParam = "20-25";
				SPUtil.insertDataToLoacl(XCupClubFilterActivity.this, "cup_fliter_age_param", "2");
				break;
			case R.id.age3_filter_rb:
				ageParam = "25-30";
				SPUtil.insertDataToLoacl(XCupClubFilterActivity.this, "cup_fliter_age_param", "3");
				break;
			case R.id.age4_filter_rb:
				ageParam = "30-35";
				SPUtil.insertDataToLoacl(XCupClubFilterActivity.this, "cup_fliter_age_param", "4");
				break;
			case R.id.age5_filter_rb:
				ageParam = "35-40";
				SPUtil.insertDataToLoacl(XCupClubFilterActivity.this, "cup_fliter_age_param", "5");
				break;
			case R.id.age6_filter_rb:
				ageParam = "40-45";
				SPUtil.insertDataToLoacl(XCupClubFilterActivity.this, "cup_fliter_age_param", "6");
				break;
			default:
				break;
			}
			break;
		case R.id.filter_radiogroup3: // 情绪

			switch (checkedId) {
			case R.id.mood_all_filter_rb:
				moodParam = "0";
				SPUtil.insertDataToLoacl(XCupClubFilterActivity.this, "cup_fliter_mood_param", "0");
				break;
			case R.id.mood_value1_filter_rb:
				// Mood indexes 1 to 3 stand for bad, calm and happy, in the same order as the
				// table in findViews.
				moodParam = "bad";
				SPUtil.insertDataToLoacl(XCupClubFilterActivity.this, "cup_fliter_mood_param", "1");
				break;
			case R.id.mood_value2_filter_rb:
				moodParam = "calm";
				SPUtil.insertDataToLoacl(XCupClubFilterActivity.this, "cup_fliter_mood_param", "2");
				break;
			case R.id.mood_value3_filter_rb:
				moodParam = "happy";
				SPUtil.insertDataToLoacl(XCupClubFilterActivity.this, "cup_fliter_mood_param", "3");
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

}
