/*
 * Shows a DatePickerDialog preset from date text and, for month or year pickers, hides the
 * spinners they do not need. The type code sets the expected text shape: 1 expects yyyy-MM-dd, 3
 * expects yyyy-MM and 4 expects yyyy. Text of another length, or empty text, leaves today's date
 * as the preset. After show(), findDatePicker walks the dialog's view tree and hintPicker hides
 * spinners through reflection. The static fields hold the latest dialog, calendar and picker and
 * are shared by both showDialog overloads; the remaining methods format and compare date strings.
 */
package com.velsanix.ecup.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Calendar;

/**
 * 隐藏DatePickerDialog对话框 类
 * 以下代码能从DatePickerDialog（应用于2.3和4.0的对话框）界面中隐藏月份和日期，只显示年份选择器。
 *
 */
public class DatePickerUtil {

	private static DatePickerDialog dialog = null;
	private static Calendar mCalendar = null;
	private static DatePicker mDatePicker;
	private static int type = 1;

	/**
	 * The spinner fields are looked up by name, and the names differ before and after API 14. If a
	 * field is missing or unreadable, the exception is printed and the picker is left as is. Type
	 * 3 hides only the day; type 4 hides day and month; other types change nothing.
	 */
	public static void hintPicker(DatePicker picker, int type) {
		Class<? extends DatePicker> c = picker.getClass();
		try {
			Field fd, fm;
			if (Build.VERSION.SDK_INT >= 14) { // api4.0以上版本的操作
				fd = c.getDeclaredField("mDaySpinner");
				fm = c.getDeclaredField("mMonthSpinner");
			} else { // 2.3以下版本的算法
				fd = c.getDeclaredField("mDayPicker");
				fm = c.getDeclaredField("mMonthPicker");
			}
			// Lets get() read the fields even if they are not public.
			fd.setAccessible(true);
			fm.setAccessible(true);
			View ld = (View) fd.get(picker);
			View lm = (View) fm.get(picker);
			if (type == 3) {
				ld.setVisibility(View.GONE);
				lm.setVisibility(View.VISIBLE);
			} else if (type == 4) {
				ld.setVisibility(View.GONE);
				lm.setVisibility(View.GONE);
			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Presets from beginDate when isBeginDate is true, else from endDate, and writes the pick back
	 * into that same view. Only type 3 writes anything; for types 1 and 4 the listener leaves both
	 * views untouched.
	 */
	public static void showDialog(Context context, final boolean isBeginDate,
			final TextView beginDate, final TextView endDate, final int type) {

		// Constructor Calendar
		mCalendar = Calendar.getInstance();
		// 得到当前时间
		int year = mCalendar.get(Calendar.YEAR);
		int month = mCalendar.get(Calendar.MONTH);
		int day = mCalendar.get(Calendar.DAY_OF_MONTH);
		
		if(isBeginDate) {
			String begin = beginDate.getText().toString();
			if(!StringUtil.isEmpty(begin)) {
				switch(type) {
				case 1: {
					if(begin.length() == 10) {
						year = Integer.parseInt(begin.substring(0, 4));
						// Calendar months count from 0, so a text month of 07 becomes 6, and the
						// day is everything from index 8. Text of the right length with non-digit
						// pieces makes Integer.parseInt throw.
						month = Integer.parseInt(begin.substring(5, 7)) - 1;
						day = Integer.parseInt(begin.substring(8));
					}
					break;
				}
				case 3: {
					if(begin.length() == 7) {
						year = Integer.parseInt(begin.substring(0, 4));
						month = Integer.parseInt(begin.substring(5, 7)) - 1;
					}
					break;
				}
				case 4: {
					if(begin.length() == 4)
						year = Integer.parseInt(begin.substring(0, 4));
					break;
				}
				}
			}
		} else {
			String end = endDate.getText().toString();
			if(!StringUtil.isEmpty(end)) {
				switch(type) {
				case 1: {
					if(end.length() == 10) {
						year = Integer.parseInt(end.substring(0, 4));
						month = Integer.parseInt(end.substring(5, 7)) - 1;
						day = Integer.parseInt(end.substring(8));
					}
					break;
				}
				case 3: {
					if(end.length() == 7) {
						year = Integer.parseInt(end.substring(0, 4));
						month = Integer.parseInt(end.substring(5, 7)) - 1;
					}
					break;
				}
				case 4: {
					if(end.length() == 4)
						year = Integer.parseInt(end.substring(0, 4));
					break;
				}
				}
			}
		}

		dialog = new DatePickerDialog(context,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {

						switch (type) {
						case 1:
							break;
						case 3:
							if (isBeginDate) {
								// Builds a compact year-month for comparison: month index 6 gives
								// getStringFromInt(7) = "07", so the string is the year followed
								// by 07. This matches the end text once its dashes are removed.
								String startDate = year + getStringFromInt(monthOfYear + 1);
								String e = endDate.getText().toString()
										.replaceAll("-", "");
								// If the picked start is after the end, start is clamped to the
								// end text; an empty end text sets no bound.
								if (!StringUtil.isEmpty(e) && isEndDateSmall(startDate, e)) {
									beginDate.setText(endDate.getText()
											.toString());
								} else
									beginDate.setText(year + "-" + getStringFromInt(monthOfYear + 1));
							} else {
								String end = year + getStringFromInt(monthOfYear + 1);
								String b = beginDate.getText().toString()
										.replaceAll("-", "");

								// isEndDateSmall(b, end) is true when the stored begin is later
								// than the picked end. In that case the end view copies the begin
								// text, so the end is not set before the begin.
								if (!StringUtil.isEmpty(b) && isEndDateSmall(b, end)) {
									endDate
											.setText(beginDate.getText()
													.toString());
								} else
									endDate.setText(year + "-"
											+ getStringFromInt(monthOfYear + 1));
							}
							break;
						case 4:
							break;
						}

					}
				}, year, month, day);
		dialog.show();
		mDatePicker = findDatePicker((ViewGroup) dialog.getWindow()
				.getDecorView());
		// Type 1 keeps all spinners; types 3 and 4 are trimmed only if a DatePicker was found in
		// the dialog.
		if ((type == 3 || type == 4) && (mDatePicker != null)) {
			hintPicker(mDatePicker, type);
		}
	}

	/**
	 * Depth-first search in child order. Returns the first DatePicker met, or null when group is
	 * null or holds none.
	 */
	public static DatePicker findDatePicker(ViewGroup group) {
		if (group != null) {
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}

	/**
	 * Uses the same preset parsing as the two-view overload, but on one string. The caller's
	 * listener gets the raw picked values, so formatting them is up to the caller.
	 */
	public static void showDialog(Context context, String date,
			DatePickerDialog.OnDateSetListener onDateSetListener, int type) {

		// Constructor Calendar
		mCalendar = Calendar.getInstance();
		// 得到当前时间
		int year = mCalendar.get(Calendar.YEAR);
		int month = mCalendar.get(Calendar.MONTH);
		int day = mCalendar.get(Calendar.DAY_OF_MONTH);
		
		if(!StringUtil.isEmpty(date)) {
			switch(type) {
			case 1: {
				if(date.length() == 10) {
					year = Integer.parseInt(date.substring(0, 4));
					month = Integer.parseInt(date.substring(5, 7)) - 1;
					day = Integer.parseInt(date.substring(8));
				}
				break;
			}
			case 3: {
				if(date.length() == 7) {
					year = Integer.parseInt(date.substring(0, 4));
					month = Integer.parseInt(date.substring(5, 7)) - 1;
				}
				break;
			}
			case 4: {
				if(date.length() == 4)
					year = Integer.parseInt(date.substring(0, 4));
				break;
			}
			}
		}

		dialog = new DatePickerDialog(context, onDateSetListener, year, month,
				day);
		dialog.show();
		mDatePicker = findDatePicker((ViewGroup) dialog.getWindow()
				.getDecorView());
		if ((type == 3 || type == 4) && (mDatePicker != null)) {
			hintPicker(mDatePicker, type);
		}
	}

	/**
	 * Drops one leading zero before parsing: "07" gives 7 and "00" gives 0. A null argument
	 * throws.
	 */
	public static int getIntFromString(String time) {
		if(time.startsWith("0"))
			time = time.substring(1);
		return Integer.parseInt(time);
	}

	/**
	 * Pads to two digits below 10: 7 gives "07", and 12 gives "12".
	 */
	public static String getStringFromInt(int number) {
		if (number < 10)
			return "0" + number;
		return number + "";
	}

	public static String formatDateTOYYYYMMDD(int year, int monthOfYear,
			int dayOfMonth) {
		Log.i("formatDateTOYYYYMMDD", year + "      " + (monthOfYear + 1)
				+ "           " + dayOfMonth);

		String mm = "";
		// monthOfYear is 0-based, so the check < 9 pads months 1 to 9: index 8 gives "09", and
		// index 9 gives "10".
		if (monthOfYear < 9) {
			mm = "0" + (monthOfYear + 1);
		} else {
			mm = (monthOfYear + 1) + "";
		}
		String dd = "";
		// Pads days up to 9: 5 gives "05".
		if (dayOfMonth <= 9) {
			dd = "0" + dayOfMonth;
		} else {
			dd = String.valueOf(dayOfMonth);
		}
		String date = String.valueOf(year) + "-" + mm + "-" + dd;
		return date;
	}

	public static String formatDateTOYYYYMM(int year, int monthOfYear) {

		String mm = "";
		if (monthOfYear < 9) {
			mm = "0" + (monthOfYear + 1);
		} else {
			mm = (monthOfYear + 1) + "";
		}
		String date = String.valueOf(year) + "-" + mm;
		return date;
	}

	/**
	 * True when the start is later than the end. Dashes are removed and both sides are parsed as
	 * int, so both must have the same shape; a yyyy-MM value becomes a six-digit yyyyMM number.
	 * Non-digit text throws NumberFormatException.
	 */
	public static boolean isEndDateSmall(String startDate, String endDate) {
		String start = startDate.replaceAll("-", "");
		String end = endDate.replaceAll("-", "");
		long st = Integer.parseInt(start);
		long en = Integer.parseInt(end);

		return st > en;
	}

	public static String formatTimeToHHMM(int hourOfDay, int minute) {
		Log.i("formatTimeToHHMM", hourOfDay + "      " + "           " + minute);
		String hh = "";
		// Hour and minute are each padded to two digits: 9 and 5 give "09:05".
		if (hourOfDay <= 9) {
			hh = "0" + hourOfDay;
		} else {
			hh = String.valueOf(hourOfDay);
		}
		String mm = "";
		if (minute <= 9) {
			mm = "0" + minute;
		} else {
			mm = String.valueOf(minute);
		}
		String date = String.valueOf(hh) + ":" + mm;
		return date;
	}

}
