// Stand-in for the X5 (TBS) core loader: the platform web view needs no core, so preInit marks it ready and answers.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class QbSdk {

	private static boolean inited = false;

	public interface PreInitCallback {
		void onCoreInitFinished();

		void onViewInitFinished();
	}

	public static boolean isTbsCoreInited() {
		return inited;
	}

	public static void preInit(Context context, final PreInitCallback callback) {
		inited = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCoreInitFinished();
				callback.onViewInitFinished();
			}
		});
	}
}
