// Stand-in for the WeChat SDK: an answer handed to IWXAPIEventHandler.onResp (errCode 0 ok, -1 error, -2 cancelled).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public int errCode;
	public String errStr;

	public abstract int getType();
}
