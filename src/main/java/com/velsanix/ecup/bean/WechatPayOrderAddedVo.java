package com.velsanix.ecup.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 微信支付下单 /order/add/ 的返回: {code, msg, data{timestamp, sign, trade_no, partnerid, noncestr, prepayid,
 * package, appid}, debug{product, price}}
 */
public class WechatPayOrderAddedVo {
	private String code;
	private String msg;
	private DataVo data;
	/**
	 * Product and price come under debug, separate from the signed fields under data.
	 */
	private DebugVo debug;

	public DataVo getData() {
		return data;
	}

	public DebugVo getDebug() {
		return debug;
	}

	public static class DataVo {
		private String timestamp;
		private String sign;
		private String trade_no;
		private String partnerid;
		private String noncestr;
		private String prepayid;
		/**
		 * Maps the JSON key "package", which cannot be a Java field name because it is a keyword.
		 */
		@SerializedName("package")
		private String packageValue;
		private String appid;

		/**
		 * WXPayEntryActivity splits this on "--" and reads the fields by position, so the order is fixed.
		 */
		@Override
		public String toString() {
			// A null field becomes the text "null" here, so the split still yields eight parts.
			return timestamp + "--" + sign + "--" + trade_no + "--" + partnerid + "--" + noncestr + "--" + prepayid
					+ "--" + packageValue + "--" + appid;
		}
	}

	public static class DebugVo {
		private String product;
		private String price;

		/**
		 * The price is read at index 1 of the "--" split.
		 */
		@Override
		public String toString() {
			// Example: product "A" and price "6" give "A--6"; a "--" inside either value would
			// shift the split.
			return product + "--" + price;
		}
	}
}
