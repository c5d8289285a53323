/*
 * Robolectric tests of Payment's entry points against the replacement server. They cover
 * initialisation and the config fetch, the permission request, the choice dialog and its leaving,
 * order-id limits, missing channels, throttling, the xo fallback and the guest login. setUp runs
 * reset before building a Host, so each test gets a new Payment singleton. Tests that pay through
 * a channel wait for both channel objects first, while the missing-channel test deliberately does
 * not.
 */
package com.jallatro.pay;

import static com.jallatro.pay.PayTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.jallatro.pay.util.PubUtils;
import com.jallatro.pay.util.update.UpdateGame;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	Host activity;
	Payment payment;
	Results results = new Results();

	@Before
	public void setUp() throws Exception {
		startServer();
		reset();
		activity = Robolectric.buildActivity(Host.class).setup().get();
		// reset cleared Payment.instance, so this creates a new singleton for this activity.
		payment = Payment.getInstance(activity);
	}

	void channelsReady() throws Exception {
		waitFor(() -> payment.alipayInstance != null && Payment.weiXinInstance != null);
	}

	private String text(Dialog dialog, String idName) {
		return ((TextView) dialog.findViewById(PubUtils.getIdentifier(activity, idName, "id"))).getText().toString();
	}

	@Test
	public void initReadsAppIdCreatesChannelsAndFetchesConfig() throws Exception {
		assertEquals("xo-app-0001", Payment.appid);
		channelsReady();
		// The config is fetched asynchronously, so the charge string is polled until it holds the
		// value the replacement server serves.
		waitFor(() -> UpdateGame.getPayCharge().equals("0|0|0|2"));
	}

	@Test
	public void setupAsksForThePhonePermissionOnlyWhenMissing() {
		// reset granted the permission, so no request was started.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		Payment.instance = null;
		// Once the permission is denied, a fresh getInstance makes Robolectric record the request
		// as a started activity.
		shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
		Payment.getInstance(activity);
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void payShowsChoiceDialogWithNameAndPriceInYuan() {
		payment.pay(activity, 600, "金币", "order-1", results);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof PayChooseDialog && dialog.isShowing());
		assertEquals("商品名称：金币", text(dialog, "productN"));
		// 600 fen is shown as 6.0, the same amount divided by 100 as a float that the Alipay order
		// uses.
		assertEquals("商品金额：6.0 元", text(dialog, "productP"));
		// The SMS button is hidden and the WeChat button shown.
		assertEquals(View.GONE, dialog.findViewById(PubUtils.getIdentifier(activity, "sms_button", "id")).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(PubUtils.getIdentifier(activity, "weixin_button", "id")).getVisibility());
		assertTrue(results.got.isEmpty());
	}

	@Test
	public void orderIdMustBeOneTo95Characters() {
		char[] longId = new char[96];
		Arrays.fill(longId, 'x');
		// An empty id and a 96-character id each fail at once with status 2 and type "pay"; 95
		// characters are accepted and the dialog opens.
		payment.pay(activity, 600, "金币", "", results);
		payment.pay(activity, 600, "金币", new String(longId), results);
		assertEquals(Arrays.asList("2 订单号异常 pay", "2 订单号异常 pay"), results.got);
		payment.pay(activity, 600, "金币", new String(longId, 0, 95), results);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, results.got.size());
	}

	@Test
	public void leavingAsksFirstThenClosesWithStatus2() {
		payment.pay(activity, 600, "金币", "order-1", results);
		Dialog choice = ShadowDialog.getLatestDialog();
		tap("xo_buy_close");
		// Positive keeps the choice dialog open; negative closes it with a single status-2
		// "choose" result.
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(choice.isShowing());
		tap("xo_buy_close");
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(choice.isShowing());
		assertEquals(Arrays.asList("2 失败 choose"), results.got);
	}

	@Test
	public void noChannelObjectFailsWithStatus2() {
		// No channelsReady wait here, so the channel objects are still null and both calls fail
		// with type null.
		payment.payByAlipay(1, 600, "金币", "", "order-1", results);
		payment.payByWeiXin(1, 600, "金币", "", "order-1", results);
		assertEquals(Arrays.asList("2 计费对象获取失败！ null", "2 计费对象获取失败！ null"), results.got);
	}

	@Test
	public void throttleWindows() throws Exception {
		channelsReady();
		// Within one second a repeated pay is refused with status 3, whether or not the order is
		// the same.
		payment.payByAlipay(1, 600, "金币", "", "order-1", results);
		payment.payByAlipay(1, 600, "金币", "", "order-1", results);
		payment.payByAlipay(1, 1200, "钻石", "", "order-2", results);
		assertEquals(Arrays.asList("3 计费失败,时间间隔小于1秒！ null", "3 计费失败,时间间隔小于1秒！ null"), results.got);
		// After interval 0 the same order passes at once. After a 1.1 s sleep a new order passes
		// too and becomes the channel's codeType.
		payment.setPayTimeInterval30s(0);
		payment.payByAlipay(1, 600, "金币", "", "order-1", results);
		assertEquals(2, results.got.size());
		Thread.sleep(1100);
		payment.payByAlipay(1, 1200, "钻石", "", "order-2", results);
		assertEquals(2, results.got.size());
		assertEquals("钻石", payment.alipayInstance.codeType);
	}

	@Test
	public void emptyExtrasFallBackToAppId() throws Exception {
		channelsReady();
		// An empty mXo is replaced by the app id "xo-app-0001", and a given value is kept as is.
		payment.payByAlipay(1, 600, "金币", "", "order-1", results);
		assertEquals("xo-app-0001", payment.alipayInstance.xo);
		Thread.sleep(1100);
		payment.payByAlipay(1, 1200, "钻石", "given", "order-2", results);
		assertEquals("given", payment.alipayInstance.xo);
	}

	@Test
	public void withoutUserIdAGuestLoginIsQueuedAndDebugMarksTheOrder() throws Exception {
		// A fixed ANDROID_ID makes the guest id predictable.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "dev42");
		Payment.setMode(true);
		channelsReady();
		payment.payByWeiXin(1, 600, "金币", "", "order-7", results);
		// reset cleared the user id, so this pay runs the WeChat guest login, which gives
		// "weixin_dev42".
		assertEquals("weixin_dev42", Payment.getUserid());
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		String sign = shadowOf(activity).peekNextStartedActivityForResult().intent.getStringExtra("plugin_sign");
		// Debug mode appends ZZ to the reserved field game/xo/order, which shows up inside the
		// plugin's sign extra.
		assertTrue(sign, sign.contains("mhtReserved=xo-game-0001/xo-app-0001/order-7ZZ"));
	}
}
