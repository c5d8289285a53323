/*
 * Pays one order through the Alipay SDK. pay builds a form body from the app id, a timestamp, the
 * price and the reserved ids. A worker thread posts that body to the sign server, passes the
 * returned orderInfo to PayTask.payV2, and then moves to the UI thread. There it maps the result
 * code to the caller's status and sends a report through PubUtils.Send. Any failure while signing
 * or paying leaves the result null, and that ends as a failure with an empty code.
 */
package com.jallatro.pay.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.jallatro.pay.PayCallback;
import com.jallatro.pay.PayChannel;
import com.jallatro.pay.Payment;
import com.jallatro.pay.util.PubUtils;
import com.jallatro.pay.weixin.HttpUtils;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class AlipayPayment extends PayChannel {
	private static final String GETORDERMESSAGE_URL = "http://pay.example/PayServer/alipay/signService.do";

	/**
	 * Tag handed to both the callback and the report as the buy type.
	 */
	String buyType = "alipay";

	public AlipayPayment(Activity activity, Payment payment) {
		super(activity, payment);
	}

	/* 从服务器获取签名订单，在后台线程调起支付宝，结果回到UI线程 */
	@Override
	public void pay(final int payNumber, final float amount, final String payCode, String mXo, String appId,
			String cpOrderId, final PayCallback callback) {
		super.pay(payNumber, amount, payCode, mXo, appId, cpOrderId, callback);
		String time = (new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)).format(new Date());
		// The order id is the XOPAY_APPID meta-data, a slash, and the local time to the second in
		// yyyyMMddHHmmss form.
		final String orderID = PubUtils.getAppID(context) + "/" + time;
		String reserved = PubUtils.getGameID(context) + "/" + mXo + "/" + cpOrderId;
		// Debug mode appends "ZZ". For example, game "xo-game-0001", xo "xo-app-0001" and order
		// "order-7" give "xo-game-0001/xo-app-0001/order-7ZZ".
		if (Payment.getMode())
			reserved += "ZZ";
		final String pairs;
		try {
			// amount is in fen, so 600 becomes total_amount=6.0 through float division.
			pairs = "out_trade_no=" + URLEncoder.encode(orderID, "UTF-8") + "&subject=" + URLEncoder.encode(payCode, "UTF-8")
					+ "&total_amount=" + amount / 100.0F + "&body=" + URLEncoder.encode(reserved, "UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> result = null;
				try {
					String orderInfo = new JSONObject(HttpUtils.URLPost(GETORDERMESSAGE_URL, pairs)).getString("orderInfo");
					result = new PayTask(context).payV2(orderInfo, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A null result, from a failed sign request or pay call, gives an empty code. That
				// maps to status 2 with a message that ends right after the colon.
				final String resultStatus = result == null ? "" : result.get("resultStatus");
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// resultStatus: 9000成功 6001取消支付 其他失败
						int status = "9000".equals(resultStatus) ? 0 : "6001".equals(resultStatus) ? 1 : 2;
						String msg = status == 0 ? "支付成功" : status == 1 ? "支付取消" : "支付失败：" + resultStatus;
						callback.payResult(payNumber, status, msg, orderID, buyType);
						// the report's status: 2 paid, -2 cancelled, -1 failed
						PubUtils.Send(context, payCode, new int[] { 2, -2, -1 }[status], (int) amount, PubUtils.getImei(context), msg, payCode, orderID, buyType);
					}
				});
			}
		}).start();
	}
}
