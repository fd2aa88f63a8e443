// Stand-in for the Alipay SDK's PayTask (no Alipay SDK is served). Alipay is a billing service:
// pay() answers unpaid (resultStatus 6001) unless a test's own call to setPaidForTest(true) says paid (9000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static boolean paid = false;

	public PayTask(Activity activity) {
	}

	/** For tests only. */
	public static void setPaidForTest(boolean isPaid) {
		paid = isPaid;
	}

	/**
	 * orderInfo is ignored and the answer comes at once, unlike Alipay, whose pay() opens its
	 * checkout.
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return paid ? "resultStatus={9000};memo={};result={}" : "resultStatus={6001};memo={未支付};result={}";
	}
}
