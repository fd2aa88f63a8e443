/*
 * Process-wide registry of live activities, held in one instance created when the class loads.
 * finishActivity and finishAllActivity both drop entries from the stack and call finish() only on
 * activities that are not already finishing.
 */
package com.velsanix.ecup.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 应用的 Activity 栈：每个页面创建时由基类加入，销毁时移出
 */
public class AppManager {

	private static AppManager instance = new AppManager();

	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static AppManager getAppManager() {
		return instance;
	}

	/**
	 * 加入栈（基类 onCreate 时）
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 移出栈，不结束它（基类 onDestroy 时）
	 */
	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 移出栈并结束这个页面
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 结束栈里的所有页面
	 */
	public void finishAllActivity() {
		// Loops over a copy so that a change to activityStack during finish() cannot break the
		// loop; the stack is then cleared in one step.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}
}
