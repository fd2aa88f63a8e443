/*
 * Builds a bottom-anchored dialog in code with year, month and day wheels and writes the chosen
 * date back on confirm. The wheels start from the TextView text, else from defaultDate, else from
 * 1930-01-01. selectDateDialog creates the three wheels and stores them in fields, and updateDays
 * and onChanged later read those fields, so onChanged only works after selectDateDialog has run.
 * The year and month wheels notify this object on change, and each change rebuilds the day wheel
 * to fit the new month length.
 */
package com.velsanix.ecup.datepickers;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsanix.ecup.R;
import com.velsanix.ecup.datepicker.widget.OnWheelChangedListener;
import com.velsanix.ecup.datepicker.widget.WheelView;

import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日期选择: 底部弹出年、月、日三个滚轮, 点"确定"把日期按 yyyy-MM-dd 写进TextView
 */
public class DatePicker implements OnWheelChangedListener {

	/**
	 * First year on the year wheel. Wheel index i means year START_YEAR + i, so index 0 is 1930,
	 * and parse rejects earlier years.
	 */
	private static final int START_YEAR = 1930;

	private Context mContext;
	private Dialog dialog;
	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;

	public DatePicker(Context context) {
		this.mContext = context;
	}

	/**
	 * @param dateTv      显示并接收日期的TextView, 已有日期时从它开始
	 * @param defaultDate TextView为空时的初始日期, 如 "1980-01-01"
	 */
	public void selectDateDialog(final TextView dateTv, String defaultDate) {
		// The current year is the last wheel entry: for a current year Y the year wheel holds Y -
		// 1930 + 1 items, with indices 0 to Y - 1930.
		int endYear = Calendar.getInstance().get(Calendar.YEAR);
		// Text already in the TextView wins, so reopening the picker starts from the last chosen
		// date. A value that fails parse falls through to defaultDate.
		int[] date = parse(dateTv.getText().toString().trim(), endYear);
		if (date == null) {
			date = parse(defaultDate, endYear);
		}
		if (date == null) {
			date = new int[] { START_YEAR, 1, 1 };
		}
		// 12 dp in pixels, reused for the bar text padding and the wheel side padding.
		int padding = dp(12);
		LinearLayout root = new LinearLayout(mContext);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xFFFFFFFF);
		LinearLayout bar = new LinearLayout(mContext);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(0xFFF2F2F2);
		TextView cancelTv = newText("取消", 0xFF666666, padding);
		TextView titleTv = newText("选择日期", 0xFF333333, padding);
		TextView doneTv = newText("确定", 0xFF3399FF, padding);
		bar.addView(cancelTv);
		// Zero width with weight 1 makes the title take all the space between the two buttons.
		bar.addView(titleTv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(doneTv);
		root.addView(bar);
		LinearLayout wheels = new LinearLayout(mContext);
		wheels.setPadding(padding, 0, padding, 0);
		root.addView(wheels);

		String[] years = new String[endYear - START_YEAR + 1];
		for (int i = 0; i < years.length; i++) {
			years[i] = (START_YEAR + i) + "年";
		}
		String[] months = new String[12];
		for (int i = 0; i < months.length; i++) {
			months[i] = (i + 1) + "月";
		}
		yearWheel = newWheel(wheels, years);
		monthWheel = newWheel(wheels, months);
		// The day wheel starts empty, and updateDays fills it once year and month are set.
		dayWheel = newWheel(wheels, new String[0]);
		// Indices mirror the wheel labels, so year 1980 is index 50 and month 3 is index 2.
		yearWheel.setCurrentItem(date[0] - START_YEAR);
		monthWheel.setCurrentItem(date[1] - 1);
		// Runs after year and month are positioned because it reads them to size the day list. The
		// day is set afterwards, so its wheel already holds that month's items.
		updateDays();
		dayWheel.setCurrentItem(date[2] - 1);
		// Listeners are added only after the initial positions are set, so the setup calls above
		// cannot reach onChanged.
		yearWheel.addChangingListener(this);
		monthWheel.addChangingListener(this);

		dialog = new Dialog(mContext, R.style.MyDialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.addresspickerstyle);
		WindowManager.LayoutParams lp = window.getAttributes();
		// A full-width window lets the bar and wheels span the bottom of the screen.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		cancelTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		doneTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Converts indices back: the year is START_YEAR + index, and month and day are
				// index + 1, zero-padded. For example, indices 50, 2, 8 give 1980-03-09. Locale.US
				// keeps the digits ASCII.
				dateTv.setText(String.format(Locale.US, "%04d-%02d-%02d", START_YEAR + yearWheel.getCurrentItem(),
						monthWheel.getCurrentItem() + 1, dayWheel.getCurrentItem() + 1));
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Called for both the year and month wheels, since either change can alter the month length.
	 * For example, February 2000 has 29 days and February 2001 has 28.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		updateDays();
	}

	/** 按选中的年月重建"日"滚轮, 保留选中的日(超出当月天数时取最后一天) */
	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		// clear() drops the current time fields so that only the year, the month and day 1 set
		// below count.
		calendar.clear();
		// Calendar months are 0-based, so the month wheel index is passed directly.
		calendar.set(START_YEAR + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), 1);
		// The day count comes from the calendar, 28 to 31, with leap years included.
		String[] days = new String[calendar.getActualMaximum(Calendar.DAY_OF_MONTH)];
		for (int i = 0; i < days.length; i++) {
			days[i] = (i + 1) + "日";
		}
		// The index is read before the adapter is replaced so the selected day can be applied
		// again to the new list.
		int day = dayWheel.getCurrentItem();
		dayWheel.setViewAdapter(new ArrayWheelAdapter<String>(mContext, days));
		dayWheel.setCurrentItem(day);
	}

	private WheelView newWheel(LinearLayout parent, String[] items) {
		WheelView wheel = new WheelView(mContext);
		wheel.setViewAdapter(new ArrayWheelAdapter<String>(mContext, items));
		// Five rows are visible on each wheel.
		wheel.setVisibleItems(5);
		parent.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return wheel;
	}

	private TextView newText(String text, int color, int padding) {
		TextView tv = new TextView(mContext);
		tv.setText(text);
		tv.setTextColor(color);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(padding * 2, padding, padding * 2, padding);
		return tv;
	}

	private int dp(int value) {
		// The cast truncates: 12 dp at density 1.5 gives 18, and at 2.75 gives 33.
		return (int) (value * mContext.getResources().getDisplayMetrics().density);
	}

	/** 解析 yyyy-MM-dd, 年份不在滚轮范围内或格式不对时返回null */
	private static int[] parse(String text, int endYear) {
		// The pattern needs a four-digit year and a one- or two-digit month and day, and matches()
		// requires the whole string. So "1980-1-5" passes, but "1980-01-05 10:00" does not.
		Matcher m = text == null ? null : Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})").matcher(text);
		if (m == null || !m.matches()) {
			return null;
		}
		int[] date = { Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)) };
		// The year must lie on the wheel and the month in 1 to 12. The day only needs to be at
		// least 1.
		return date[0] < START_YEAR || date[0] > endYear || date[1] < 1 || date[1] > 12 || date[2] < 1 ? null : date;
	}
}
