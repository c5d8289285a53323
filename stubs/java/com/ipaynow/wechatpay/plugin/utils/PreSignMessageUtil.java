package com.ipaynow.wechatpay.plugin.utils;

/**
 * Stand-in for the ipaynow plugin's PreSignMessageUtil: the pre-sign string is the set fields as
 * name=value pairs joined by '&amp;'.
 */
public class PreSignMessageUtil {
	public String appId;
	public String mhtOrderNo;
	public String mhtOrderName;
	public String mhtOrderType;
	public String mhtCurrencyType;
	public String mhtOrderAmt;
	public String mhtOrderDetail;
	public String mhtOrderTimeOut;
	public String mhtOrderStartTime;
	public String notifyUrl;
	public String mhtCharset;
	public String mhtReserved;
	public String payChannelType;

	public String generatePreSignMessage() {
		String[][] pairs = { { "appId", appId }, { "mhtOrderNo", mhtOrderNo }, { "mhtOrderName", mhtOrderName },
				{ "mhtOrderType", mhtOrderType }, { "mhtCurrencyType", mhtCurrencyType }, { "mhtOrderAmt", mhtOrderAmt },
				{ "mhtOrderDetail", mhtOrderDetail }, { "mhtOrderTimeOut", mhtOrderTimeOut },
				{ "mhtOrderStartTime", mhtOrderStartTime }, { "notifyUrl", notifyUrl }, { "mhtCharset", mhtCharset },
				{ "mhtReserved", mhtReserved }, { "payChannelType", payChannelType } };
		StringBuilder message = new StringBuilder();
		for (String[] pair : pairs) {
			if (pair[1] != null && pair[1].length() > 0)
				message.append(message.length() == 0 ? "" : "&").append(pair[0]).append('=').append(pair[1]);
		}
		return message.toString();
	}
}
