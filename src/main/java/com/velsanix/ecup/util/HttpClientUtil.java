/*
 * Wraps one shared AsyncHttpClient behind static GET and POST helpers; responses arrive through
 * the caller's AsyncHttpResponseHandler. Most helpers prefix the path with ConfigUtil.SERVER,
 * which is read at call time, so setSERVER changes the target of every later call. get(Context,
 * String, handler) builds its URL from ConfigUtil.ip instead. The download helpers, the
 * context-and-params GET and postToFullUrl send the given URL as is. Requests started with a
 * context can be cancelled together through cancelRequest.
 */
package com.velsanix.ecup.util;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.velsanix.ecup.common.ConfigUtil;
import com.velsanix.ecup.log.LogTrace;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class HttpClientUtil {

	private static final String TAG = "HttpClientUtil";

	// 静态异步实例
	private static AsyncHttpClient asyncClient = new AsyncHttpClient() {
		// Each request runs in its own context over the client's shared one: requests running at
		// once would otherwise read each other's connection from it and fail.
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
		}
	};

	// 静态超时设置。20秒
	static {
		asyncClient.setTimeout(20 * 1000);
	}

	public static void setSERVER(String actionName) {
		// Appends rather than replaces: each call adds "/" + actionName + "/" to the current
		// value. From S, a call with "a" gives S/a/, and a second call with "b" gives S/a//b/.
		ConfigUtil.SERVER = ConfigUtil.SERVER + "/"+ actionName+"/";
	}

	// 异步进行请求。
	public static void get(String relativeUrl, AsyncHttpResponseHandler responseHandler) {

		asyncClient.get(ConfigUtil.SERVER+ relativeUrl, responseHandler);
		
		Log.i(TAG, ConfigUtil.SERVER + relativeUrl);
	}
	
	public static void get(Context context, String relativeUrl,
			AsyncHttpResponseHandler responseHandler) {

		asyncClient.get(context, "http://" + ConfigUtil.ip + ":2010"
				+ relativeUrl, responseHandler);
	}
	
	// 异步进行请求。
	public static void get(String relativeUrl, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {

		asyncClient
				.get(ConfigUtil.SERVER + relativeUrl, params, responseHandler);
		
		Log.i(TAG, ConfigUtil.SERVER + relativeUrl);
	}
	
	// 异步进行请求。
		public static void get(Context context, String relativeUrl, RequestParams params,
				AsyncHttpResponseHandler responseHandler) {
			// relativeUrl goes out unchanged, so it has to be a full URL here.
			asyncClient.get(context, relativeUrl, params, responseHandler);
		}

	public static void downLoadAPK(Context context, String relativeUrl,
			AsyncHttpResponseHandler responseHandler) {

		// The URL is used whole, with no SERVER prefix, as in downLoadFile.
		asyncClient.get(context, relativeUrl, responseHandler);
		
		Log.i(TAG, relativeUrl);
	}

	public static void downLoadFile(Context context, String relativeUrl,
			AsyncHttpResponseHandler responseHandler) {

		asyncClient.get(context, relativeUrl, responseHandler);
		
		Log.i(TAG, relativeUrl);
	}

	/**
	 * 从客户端提交json格式POJO数据到服务器。
	 * 
	 * @param relativeUrl
	 * @param entity
	 * @param responseHandler
	 */
	public static void postDownLoad(Context context, String relativeUrl,
			StringEntity entity, AsyncHttpResponseHandler responseHandler) {
		// The caller builds and encodes the entity; it is sent as the body with the JSON content
		// type.
		asyncClient.post(context, ConfigUtil.SERVER + relativeUrl,entity,
				"application/json;charset=UTF-8", responseHandler);
		
		Log.i(TAG, ConfigUtil.SERVER + relativeUrl);
	}

	// 异步进行请求。
	public static void post(String relativeUrl, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		asyncClient.post(ConfigUtil.SERVER + relativeUrl
				, params, responseHandler);
	}

	public static void post(Context context, String relativeUrl, RequestParams params,
							AsyncHttpResponseHandler responseHandler) {
		// The context is not passed to the client; the request goes through the overload that
		// takes none.
		asyncClient.post(ConfigUtil.SERVER + relativeUrl, params, responseHandler);
	}

	public static void post(Context context, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		asyncClient.post(context, ConfigUtil.SERVER, params, responseHandler);
	}

	public static void post(Context context, String relativeUrl,
			String requestBean, AsyncHttpResponseHandler responseHandler) {
		try {

			// Encodes the JSON text as UTF-8. If that throws, the trace is printed and no request
			// is sent.
			StringEntity entity = new StringEntity(requestBean, "UTF-8");
			entity.setContentType("application/json;charset=UTF-8");

			asyncClient.post(context, ConfigUtil.SERVER + relativeUrl, entity, "application/json; charset=utf-8", responseHandler);

			LogTrace.i(TAG, "post", "url=" + ConfigUtil.SERVER + relativeUrl);
			LogTrace.i(TAG, "post", "json body = " + requestBean);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public static void postToFullUrl(Context context, String relativeUrl,
			String requestBean, AsyncHttpResponseHandler responseHandler) {
		try {

			StringEntity entity = new StringEntity(requestBean, "UTF-8");
			entity.setContentType("application/json;charset=UTF-8");

			// Same as post(Context, String, String, handler), except the URL is taken whole,
			// without the SERVER prefix.
			asyncClient.post(context, relativeUrl, entity, "application/json; charset=utf-8", responseHandler);

			LogTrace.i(TAG, "post", "url=" + relativeUrl);
			LogTrace.i(TAG, "post", "json body = " + requestBean);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public static void cancelRequest(Context context) {
		// Cancels the requests started with this context; true allows ones already running to be
		// interrupted.
		asyncClient.cancelRequests(context, true);
	}

}
