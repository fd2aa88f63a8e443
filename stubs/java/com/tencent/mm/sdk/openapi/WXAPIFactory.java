// Stand-in for the WeChat SDK (sign-in and billing, no registry serves it). sendReq answers the way the SDK
// does, by starting the app's wxapi.WXEntryActivity (sign-in) or wxapi.WXPayEntryActivity (payment) with an
// Intent that handleIntent turns into onResp. A payment answers unpaid (cancelled) unless a test calls
// setPaid(true); a sign-in answers cancelled unless a test calls setAuthCode(code).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	private static boolean paid = false;
	private static String authCode = null;

	/** Stub-only hook for tests: the next payments answer paid (errCode 0). */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** Stub-only hook for tests: the next sign-ins answer this auth code (errCode 0); null answers cancelled. */
	public static void setAuthCode(String code) {
		authCode = code;
	}

	/**
	 * checkSignature is ignored here; the WeChat SDK uses it to check the WeChat app's signature.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Api(context.getApplicationContext());
	}

	private static class Api implements IWXAPI {
		private final Context context;
		private boolean registered = false;

		Api(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			registered = appId != null;
			return registered;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!registered) {
				return false;
			}
			final Intent intent = new Intent();
			intent.putExtra("wx_type", req.getType());
			boolean ok = req.getType() == 5 ? paid : authCode != null;
			intent.putExtra("wx_errcode", ok ? 0 : -2);
			if (req instanceof SendAuth.Req) {
				intent.putExtra("wx_code", authCode);
				intent.putExtra("wx_state", ((SendAuth.Req) req).state);
			}
			String entry = req.getType() == 5 ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity";
			intent.setClassName(context.getPackageName(), context.getPackageName() + entry);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					context.startActivity(intent);
				}
			});
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra("wx_type")) {
				return false;
			}
			BaseResp resp;
			// Any type but 5 comes back as SendAuth.Resp; the SDK answers each request type with
			// its own class.
			if (intent.getIntExtra("wx_type", 0) == 5) {
				resp = new PayResp();
			} else {
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.code = intent.getStringExtra("wx_code");
				auth.state = intent.getStringExtra("wx_state");
				auth.lang = "zh_CN";
				auth.country = "CN";
				resp = auth;
			}
			resp.errCode = intent.getIntExtra("wx_errcode", -1);
			handler.onResp(resp);
			return true;
		}
	}
}
