/*
 * Shows a filter screen with four radio groups (order, gender, age, mood) and an area row, and
 * saves each choice to local storage as soon as it changes rather than on confirm. On open, the
 * stored indexes reselect the matching buttons and the stored area name fills the area label.
 * While the screen is in the foreground it requests location updates and stores each fix's
 * longitude and latitude as strings. Updates stop in onPause and are requested again in onResume.
 * Confirm copies stored values into a result intent and finishes.
 */
package com.velsanix.ecup;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.velsanix.ecup.common.AppManager;
import com.velsanix.ecup.util.SPUtil;
import com.velsanix.ecup.view.FlowRadioGroup;

/**
 * Acts as its own radio-group and location listener, so one onCheckedChanged serves all four
 * groups, told apart by comparing the group reference.
 */
public class FilterActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, AMapLocationListener {

	private FlowRadioGroup flowOrderRadioGroup;
	private FlowRadioGroup flowGenderRadioGroup;
	private FlowRadioGroup flowAgeRadioGroup;
	private FlowRadioGroup flowMoodRadioGroup;
	private RadioButton flowOrderRb[];
	private RadioButton flowGenderRb[];
	private RadioButton flowAgeRb[];
	private RadioButton flowMoodRb[];
	private RelativeLayout regionLayout;
	private TextView areaFilterTv;
	private String areaCode;
	/**
	 * Set together in onNewIntent from the first, second and third area names; which of them
	 * appear in the label depends on which are non-empty.
	 */
	private String areaValue1;
	private String areaValue2;
	private String areaValue3;
	private LocationManagerProxy mLocationManagerProxy;

	private String offsetParam;
	private String limitParam;
	private String sexParam;
	private Intent subIntent;
	/**
	 * Indexes read back from storage in initRadioBtn; each must fit its button array: 0 to 2 for
	 * order and gender, 0 to 6 for age, 0 to 3 for mood.
	 */
	private int orderPosition;
	private int genderPosition;
	private int agePosition;
	private int moodPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter);
		//重新定位
		activateLocationInfo();
		sexParam = "全部";
		findViewById(R.id.layout_filter_titlebar_id).setBackgroundResource(
				R.color.shadow_gray);

		getIntentData();
		initTopViews();
		setTopViews();
		// Must follow setContentView because it looks up views in that layout; it also restores
		// the saved selections and area label.
		findViews();
	}

	private void initRadioBtn() {
		flowOrderRb = new RadioButton[3];
		flowGenderRb = new RadioButton[3];
		flowAgeRb = new RadioButton[7];
		flowMoodRb = new RadioButton[4];

		flowOrderRb[0] = (RadioButton) findViewById(R.id.sort_all_filter_rb);
		flowOrderRb[1] = (RadioButton) findViewById(R.id.around_filter_rb);
		flowOrderRb[2] = (RadioButton) findViewById(R.id.active_filter_rb);

		flowGenderRb[0] = (RadioButton) findViewById(R.id.gender_all_filter_rb);
		flowGenderRb[1] = (RadioButton) findViewById(R.id.gender_male_filter_rb);
		flowGenderRb[2] = (RadioButton) findViewById(R.id.gender_female_filter_rb);

		flowAgeRb[0] = (RadioButton) findViewById(R.id.age_all_filter_rb);
		flowAgeRb[1] = (RadioButton) findViewById(R.id.age1_filter_rb);
		flowAgeRb[2] = (RadioButton) findViewById(R.id.age2_filter_rb);
		flowAgeRb[3] = (RadioButton) findViewById(R.id.age3_filter_rb);
		flowAgeRb[4] = (RadioButton) findViewById(R.id.age4_filter_rb);
		flowAgeRb[5] = (RadioButton) findViewById(R.id.age5_filter_rb);
		flowAgeRb[6] = (RadioButton) findViewById(R.id.age6_filter_rb);

		flowMoodRb[0] = (RadioButton) findViewById(R.id.mood_all_filter_rb);
		flowMoodRb[1] = (RadioButton) findViewById(R.id.mood_value1_filter_rb);
		flowMoodRb[2] = (RadioButton) findViewById(R.id.mood_value2_filter_rb);
		flowMoodRb[3] = (RadioButton) findViewById(R.id.mood_value3_filter_rb);

		// Each stored value must be a decimal index string, because Integer.parseInt throws
		// NumberFormatException on anything else, and the array lookups below throw if the index
		// is out of range.
		orderPosition = Integer.parseInt(SPUtil.getFliterDataFromLoacl(this,
				"fliter_order_param"));
		genderPosition = Integer.parseInt(SPUtil.getFliterDataFromLoacl(this,
				"fliter_gender_param"));
		agePosition = Integer.parseInt(SPUtil.getFliterDataFromLoacl(this,
				"fliter_age_param"));
		moodPosition = Integer.parseInt(SPUtil.getFliterDataFromLoacl(this,
				"fliter_mood_param"));
		// Array order matches the values onCheckedChanged stores. For example, choosing female
		// stores "2", and the next time the screen opens flowGenderRb[2] is checked.
		flowOrderRb[orderPosition].setChecked(true);
		flowGenderRb[genderPosition].setChecked(true);
		flowAgeRb[agePosition].setChecked(true);
		flowMoodRb[moodPosition].setChecked(true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Requests updates again after deactivate in onPause cleared the proxy. On the first
		// resume after onCreate the proxy is already set, so nothing is requested twice.
		activateLocationInfo();
	}

	private void findViews() {
		flowOrderRadioGroup = (FlowRadioGroup) findViewById(R.id.filter_radiogroup0);
		flowGenderRadioGroup = (FlowRadioGroup) findViewById(R.id.filter_radiogroup1);
		flowAgeRadioGroup = (FlowRadioGroup) findViewById(R.id.filter_radiogroup2);
		flowMoodRadioGroup = (FlowRadioGroup) findViewById(R.id.filter_radiogroup3);

		// Listeners are attached before initRadioBtn restores the checked buttons, so restoring
		// may call onCheckedChanged, which writes the same index back.
		flowOrderRadioGroup.setOnCheckedChangeListener(this);
		flowGenderRadioGroup.setOnCheckedChangeListener(this);
		flowAgeRadioGroup.setOnCheckedChangeListener(this);
		flowMoodRadioGroup.setOnCheckedChangeListener(this);

		initRadioBtn();

		regionLayout = (RelativeLayout) findViewById(R.id.layout_filter_region_container);
		areaFilterTv = (TextView) findViewById(R.id.filter_region_result_tv);
		regionLayout.setOnClickListener(clickListener);
		// An empty or missing stored area name falls back to the default label; otherwise the
		// label built in onNewIntent is shown again.
		if (TextUtils.isEmpty(SPUtil.getDataFromLoacl(this,
				"fliter_areaname"))) {
			areaFilterTv.setText("全部地区");
		} else {
			areaFilterTv.setText(SPUtil.getDataFromLoacl(this,
					"fliter_areaname"));
		}
	}

	private void setTopViews() {
		hideRightBtn(true);
		hideLeftBtn(false);
		setTopTitle(R.string.str_title_filter);
		setTopLeftBtnImage(R.drawable.left_back);
		setTopRightBtnText(R.string.btn_confirm);
		showView(top_left_btn);
		showView(top_left_btn_image);
		showView(top_right_btn);
		showView(top_right_btn_text);
		top_right_btn.setOnClickListener(clickListener);
		top_left_btn.setOnClickListener(clickListener);
	}

	private void getIntentData() {
	}

	private void activateLocationInfo() {

		// The null guard keeps a second call from creating another proxy while one is still
		// active; deactivate resets the field to null.
		if (mLocationManagerProxy == null) {
			mLocationManagerProxy = LocationManagerProxy.getInstance(this);
			mLocationManagerProxy.requestLocationData(
					"lbs", 5000, 10, this);
		}
	}

	@Override
	protected void onNewIntent(Intent data) {
		// The area code is stored before the label is built and is saved as it arrives, even when
		// it is null.
		areaCode = data.getStringExtra("areaCode");
		SPUtil.insertDataToLoacl(this, "fliter_areacode_param", areaCode);
		System.out.println("areaCode=" + areaCode);
		// The four branches cover every empty or non-empty pairing of the second name and
		// areaValue, so exactly one runs, and each stores the label it shows.
		if (TextUtils.isEmpty(data.getStringExtra("second_area_name"))
				&& TextUtils.isEmpty(data.getStringExtra("areaValue"))) {
			areaValue1 = data.getStringExtra("first_area_name");
			areaValue2 = data.getStringExtra("second_area_name");
			areaValue3 = data.getStringExtra("areaValue");
			areaFilterTv.setText(areaValue1);
			SPUtil.insertDataToLoacl(this, "fliter_areaname",
					areaFilterTv.getText().toString());
		} else if (TextUtils.isEmpty(data.getStringExtra("second_area_name"))
				&& !TextUtils.isEmpty(data.getStringExtra("areaValue"))) {
			areaValue1 = data.getStringExtra("first_area_name");
			areaValue2 = data.getStringExtra("second_area_name");
			areaValue3 = data.getStringExtra("areaValue");
			// For example, first name "A", an empty second name and areaValue "C" give the label
			// "A/C".
			areaFilterTv.setText(areaValue1 + "/" + areaValue3);
			SPUtil.insertDataToLoacl(this, "fliter_areaname",
					areaFilterTv.getText().toString());
		} else if (!TextUtils.isEmpty(data.getStringExtra("second_area_name"))
				&& TextUtils.isEmpty(data.getStringExtra("areaValue"))) {
			areaValue1 = data.getStringExtra("first_area_name");
			areaValue2 = data.getStringExtra("second_area_name");
			areaValue3 = data.getStringExtra("areaValue");
			areaFilterTv.setText(areaValue1 + "/" + areaValue2);
			SPUtil.insertDataToLoacl(this, "fliter_areaname",
					areaFilterTv.getText().toString());
		} else if (!TextUtils.isEmpty(data.getStringExtra("second_area_name"))
				&& !TextUtils.isEmpty(data.getStringExtra("areaValue"))) {
			areaValue1 = data.getStringExtra("first_area_name");
			areaValue2 = data.getStringExtra("second_area_name");
			areaValue3 = data.getStringExtra("areaValue");
			// With all three names present, for example "A", "B" and "C", the label is "A/B/C".
			areaFilterTv.setText(areaValue1 + "/" + areaValue2 + "/"
					+ areaValue3);
			SPUtil.insertDataToLoacl(this, "fliter_areaname",
					areaFilterTv.getText().toString());
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Opens the region picker with the flag extra; the picked area is applied only when an
			// intent carrying the area extras reaches onNewIntent.
			case R.id.layout_filter_region_container:
				subIntent = new Intent(FilterActivity.this,
						RegionFilterActivity.class);
				subIntent.putExtra("flag", "fliter");
				startActivity(subIntent);
				break;

			case R.id.top_left_btn:
				// Finishes without setResult, yet every radio choice made on this screen is
				// already in storage.
				AppManager.getAppManager().finishActivity(FilterActivity.this);
				break;

			// The confirm button returns the stored token, coordinates, gender and age to the
			// caller. Gender is read with getDataFromLoacl and age with getFliterDataFromLoacl.
			// Order, mood and area are not put in the intent: the home request reads them from
			// storage.
			case R.id.top_right_btn:
				subIntent = new Intent();
				subIntent.putExtra("tokenParam", SPUtil.getDataFromLoacl(
						FilterActivity.this, "token"));
				subIntent.putExtra("lngParam", SPUtil.getDataFromLoacl(
						FilterActivity.this, "fliter_lngparam"));
				subIntent.putExtra("latParam", SPUtil.getDataFromLoacl(
						FilterActivity.this, "fliter_latparam"));
				subIntent
						.putExtra("genderParam", SPUtil.getDataFromLoacl(
								FilterActivity.this, "fliter_gender_param"));
				subIntent.putExtra("ageParam", SPUtil.getFliterDataFromLoacl(
						FilterActivity.this, "fliter_age_param"));
				// The result is set before finishing so that it is delivered with the close.
				setResult(RESULT_OK, subIntent);
				AppManager.getAppManager().finishActivity(FilterActivity.this);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each case writes the button's position within its group as a string, and initRadioBtn
		// later parses that string to pick the button to check again.
		if (group == flowOrderRadioGroup) {
			switch (checkedId) {
			case R.id.sort_all_filter_rb:
				SPUtil.insertDataToLoacl(this, "fliter_order_param", "0");
				break;

			case R.id.around_filter_rb:
				SPUtil.insertDataToLoacl(this, "fliter_order_param", "1");
				break;

			case R.id.active_filter_rb:
				SPUtil.insertDataToLoacl(this, "fliter_order_param", "2");
				break;

			default:
				break;
			}
		} else if (group == flowGenderRadioGroup) {
			switch (checkedId) {
			case R.id.gender_all_filter_rb:
				SPUtil.insertDataToLoacl(this, "fliter_gender_param", "0");
				// sexParam keeps the chosen gender as text, alongside the numeric index in
				// storage.
				sexParam = "全部";
				break;

			case R.id.gender_male_filter_rb:
				SPUtil.insertDataToLoacl(this, "fliter_gender_param", "1");
				sexParam = "男";
				break;

			case R.id.gender_female_filter_rb:
				SPUtil.insertDataToLoacl(this, "fliter_gender_param", "2");
				sexParam = "女";
				break;

			default:
				break;
			}
		} else if (group == flowAgeRadioGroup) {
			switch (checkedId) {
			case R.id.age_all_filter_rb:
				SPUtil.insertDataToLoacl(this, "fliter_age_param", "0");
				break;

			case R.id.age1_filter_rb:
				SPUtil.insertDataToLoacl(this, "fliter_age_param", "1");
				break;

			case R.id.age2_filter_rb:
				SPUtil.insertDataToLoacl(this, "fliter_age_param", "2");
				break;

			case R.id.age3_filter_rb:
				SPUtil.insertDataToLoacl(this, "fliter_age_param", "3");
				break;

			case R.id.age4_filter_rb:
				SPUtil.insertDataToLoacl(this, "fliter_age_param", "4");
				break;

			case R.id.age5_filter_rb:
				SPUtil.insertDataToLoacl(this, "fliter_age_param", "5");
				break;

			case R.id.age6_filter_rb:
				SPUtil.insertDataToLoacl(this, "fliter_age_param", "6");
				break;

			default:
				break;
			}
		} else if (group == flowMoodRadioGroup) {
			switch (checkedId) {
			case R.id.mood_all_filter_rb:
				SPUtil.insertDataToLoacl(this, "fliter_mood_param", "0");
				break;

			case R.id.mood_value1_filter_rb:
				SPUtil.insertDataToLoacl(this, "fliter_mood_param", "1");
				break;

			case R.id.mood_value2_filter_rb:
				SPUtil.insertDataToLoacl(this, "fliter_mood_param", "2");
				break;

			case R.id.mood_value3_filter_rb:
				SPUtil.insertDataToLoacl(this, "fliter_mood_param", "3");
				break;

			default:
				break;
			}
		}
	}

	/**
	 * The four plain Location callbacks are left empty; coordinates are taken only in the
	 * AMapLocation overload below.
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
	public void onLocationChanged(AMapLocation location) {
		// A null fix is ignored, so the previously stored coordinates stay in place; values are
		// kept as decimal strings, for example 116.4 becomes "116.4".
		if (location != null) {
			double lngParam = location.getLongitude();
			double latParam = location.getLatitude();
			SPUtil.insertDataToLoacl(this, "fliter_lngparam",
					String.valueOf(lngParam));
			SPUtil.insertDataToLoacl(this, "fliter_latparam",
					String.valueOf(latParam));

		}
	}
	@Override
	protected void onPause() {
		// Location updates are stopped before the activity leaves the foreground, and onResume
		// registers again.
		deactivate();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		deactivate();
		super.onDestroy();
	}
	/**
	 * Both onPause and onDestroy call this; the null check plus resetting the field makes a second
	 * call do nothing.
	 */
	private void deactivate() {
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destroy();
		}
		mLocationManagerProxy = null;
	}

}
