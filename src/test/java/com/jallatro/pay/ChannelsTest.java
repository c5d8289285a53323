/*
 * Robolectric tests of the Alipay and WeChat channels against the replacement pay server. setUp
 * starts the server, clears the SDK singletons, builds a Host activity and waits until both
 * channel objects exist. Outcomes are collected as "status msg type" strings, and reports that
 * reach the server are polled through PayServer.reports. Several tests sleep just over a second
 * between pays so the one-second throttle does not refuse them.
 */
package com.jallatro.pay;

import static com.jallatro.pay.PayTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.alipay.sdk.app.PayTask;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import payserver.PayServer;

@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
	Host activity;
	Payment payment;
	Results results = new Results();

	@Before
	public void setUp() throws Exception {
		startServer();
		reset();
		activity = Robolectric.buildActivity(Host.class).setup().get();
		payment = Payment.getInstance(activity);
		// Channel objects are created asynchronously, so without this wait a pay would fail with
		// the missing-channel error.
		waitFor(() -> payment.alipayInstance != null && Payment.weiXinInstance != null);
	}

	/**
	 * Result intent in the form the WeChat plugin returns; respMsg "m" is echoed in failure
	 * messages.
	 */
	static Intent answer(String respCode) {
		return new Intent().putExtra("respCode", respCode).putExtra("respMsg", "m");
	}

	/** Pays by WeChat and waits until the plugin's pay screen is started. */
	void payWeixin(String order) throws InterruptedException {
		payment.payByWeiXin(4, 600, "金币", "", order, results);
		// Signing happens off the UI thread, so the plugin activity is started only after some
		// looper turns.
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
	}

	static void waitForReport(String part) throws InterruptedException {
		waitFor(() -> {
			// Locked because server threads append to reports while the test reads it.
			synchronized (PayServer.reports) {
				return PayServer.reports.stream().anyMatch(r -> r.contains(part));
			}
		});
	}

	@Test
	public void weixinButtonSignsOrderAndResultComesBackThroughTheHost() throws Exception {
		payment.pay(activity, 600, "金币", "order-wx", results);
		tap("weixin_button");
		// The plugin stub answers "02" by default, which comes back as cancelled and is reported
		// as status=-2.
		deliverStartedResult(activity);
		assertEquals(Arrays.asList("1 支付取消 weixin"), results.got);
		waitForReport("status=-2");
		// the next order is signed whole too
		Thread.sleep(1100);
		payWeixin("order-wx2");
	}

	@Test
	public void weixinRespCodeMapsToStatus() throws Exception {
		payWeixin("order-map");
		// One started pay is answered four times, and the codes map to paid, cancelled, failed and
		// failed, as asserted below.
		for (String code : new String[] { "00", "02", "01", "03" }) {
			Payment.weiXinInstance.onActivityResult(0, Activity.RESULT_OK, answer(code));
		}
		assertEquals(Arrays.asList("0 支付成功 weixin", "1 支付取消 weixin", "2 支付失败：m weixin", "2 支付失败：m weixin"), results.got);
		waitForReport("status=2");
		waitForReport("status=-1");
	}

	@Test
	public void payAcResultOnlyWhileWeixinPays() throws Exception {
		// A result before any WeChat pay is ignored, and of the two after it only the first
		// produces a callback.
		Payment.payAcResult(0, Activity.RESULT_OK, answer("00"));
		payWeixin("order-gate");
		Payment.payAcResult(0, Activity.RESULT_OK, answer("00"));
		Payment.payAcResult(0, Activity.RESULT_OK, answer("00"));
		assertEquals(Arrays.asList("0 支付成功 weixin"), results.got);
	}

	@Test
	public void onActivityResultReachesTheChannelThatPaidLast() throws Exception {
		payWeixin("order-last");
		// The Payment instance routes the result to the channel that paid last.
		payment.onActivityResult(0, Activity.RESULT_OK, answer("00"));
		assertEquals(Arrays.asList("0 支付成功 weixin"), results.got);
		payment.onDestroy();
	}

	@Test
	public void refusedSignAndNoNetworkReportFailure() throws Exception {
		// an order the sign server refuses (no name)
		payment.payByWeiXin(4, 600, "", "", "order-refused", results);
		// The sign server's refusal text, "missing mhtOrderName", arrives as the failure message.
		waitFor(() -> !results.got.isEmpty());
		Thread.sleep(1100);
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, pressing the negative button of the alert that is shown gives
		// the second, empty-message failure.
		shadowOf(cm).setActiveNetworkInfo(null);
		payment.payByWeiXin(4, 600, "金币", "", "order-off", results);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("2 支付失败：missing mhtOrderName weixin", "2 支付失败： weixin"), results.got);
	}

	@Test
	public void alipayButtonPaysOffTheUiThreadAndReports() throws Exception {
		payment.pay(activity, 600, "金币", "order-ali", results);
		tap("alipay_button");
		waitFor(() -> !results.got.isEmpty());
		// PayTask's default code "6001" after reset comes back as cancelled.
		assertEquals(Arrays.asList("1 支付取消 alipay"), results.got);
		waitForReport("buyType=alipay");
	}

	@Test
	public void alipayResultStatusMapsToStatus() throws Exception {
		// Interval 0 lets the loop's pays follow each other without a status-3 refusal.
		payment.setPayTimeInterval30s(0);
		for (String status : new String[] { "9000", "4000" }) {
			PayTask.resultStatus = status;
			payment.payByAlipay(5, 600, "金币", "", "order-map", results);
			int before = results.got.size();
			// before is copied into an effectively final local so the lambda can use it.
			waitFor(() -> results.got.size() > before);
		}
		// an order the sign server refuses (no subject) fails too
		Thread.sleep(1100);
		payment.payByAlipay(5, 600, "", "", "order-map", results);
		// An empty subject makes the sign request fail, so result stays null and the message ends
		// empty.
		waitFor(() -> results.got.size() == 3);
		assertEquals(Arrays.asList("0 支付成功 alipay", "2 支付失败：4000 alipay", "2 支付失败： alipay"), results.got);
	}
}
