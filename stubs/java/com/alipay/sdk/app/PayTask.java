package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask (a billing service, not rebuilt here): answers unpaid
 * (resultStatus "6001") unless a test's own call sets resultStatus.
 */
public class PayTask {
	public static String resultStatus = "6001";

	public PayTask(Activity activity) {
	}

	/**
	 * Returns at once and ignores showLoading, whereas Alipay's payV2 blocks while its cashier
	 * runs.
	 */
	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", resultStatus);
		result.put("result", "");
		result.put("memo", "stand-in answer for " + orderInfo);
		return result;
	}
}
