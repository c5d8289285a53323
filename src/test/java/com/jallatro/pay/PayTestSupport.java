/*
 * Shared plumbing for the Robolectric pay tests. It starts the replacement PayServer once per JVM,
 * clears the SDK's static singletons and the stubs' canned answers, and drives the main looper
 * while polling for conditions. The dialog helpers find and click views and alert buttons.
 * deliverStartedResult plays the started plugin activity and hands its answer back. Host forwards
 * activity results to Payment.payAcResult, and Results records callbacks in a form that is safe to
 * use across threads.
 */
package com.jallatro.pay;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.ipaynow.wechatpay.plugin.api.WechatPayActivity;
import com.jallatro.pay.util.PubUtils;
import com.jallatro.pay.weixin.IPayNowWeiXin;

import java.net.BindException;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import payserver.PayServer;
import stubs.ads.AdService;

/** What the tests and the launcher share: the replacement server, a clean SDK, the looper. */
public class PayTestSupport {
	/**
	 * Static, so it persists across test classes run in the same JVM.
	 */
	private static boolean serverUp;

	/** Starts the replacement server on the port the settings point at, once per JVM. */
	public static void startServer() throws Exception {
		if (serverUp)
			return;
		try {
			// Listens on the port named by the http.proxyPort system property; parseInt throws
			// when that property is unset.
			PayServer.start(Integer.parseInt(System.getProperty("http.proxyPort")), Paths.get("stubs/server/config.json"));
		} catch (BindException e) {
			// A BindException is taken to mean an earlier server is still listening, and serverUp
			// is set anyway.
			System.out.println("server: one already listens on this port; using it");
		}
		serverUp = true;
	}

	/** Forgets the singletons of an earlier test and the answers a test set. */
	public static void reset() {
		// Granted so that PaySetup starts no permission request, which PaymentTest checks.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Payment.instance = null;
		Payment.weiXinInstance = null;
		Payment.wxType = null;
		Payment.setUerId(null);
		Payment.setMode(false);
		IPayNowWeiXin.instance = null;
		// Canned stub answers: Alipay code "6001" and WeChat code "02", both coming back as
		// cancelled.
		PayTask.resultStatus = "6001";
		WechatPayActivity.respCode = "02";
		AdService.fill = true;
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms, draining queued main-looper work first so posted callbacks have run
		// before each check.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
		}
		fail("timed out waiting");
	}

	/** The dialog shown last that is still open. */
	public static Dialog openDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Walks from newest to oldest, so the latest dialog that is still open wins over the ones
		// beneath it.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing())
				return shown.get(i);
		}
		return null;
	}

	/** Taps the view of the open dialog that has this id name. */
	public static void tap(String idName) {
		Dialog dialog = openDialog();
		// Throws a NullPointerException when no dialog is open or the id is not found in it.
		dialog.findViewById(PubUtils.getIdentifier(dialog.getContext(), idName, "id")).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses a button of the latest alert. */
	public static void press(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		// Idling lets the work posted by the click handler run before the test continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the activity the host started for result and hands its result back, as Android does. */
	public static void deliverStartedResult(Activity host) throws InterruptedException {
		waitFor(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		// Builds the stub activity from the exact started intent, then feeds its result code and
		// data back to the host.
		Activity answering = Robolectric.buildActivity(WechatPayActivity.class, started.intent).setup().get();
		Intent data = shadowOf(answering).getResultIntent();
		shadowOf(host).receiveResult(started.intent, shadowOf(answering).getResultCode(), data);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A host activity that hands results on to the SDK, as the SDK's caller does. */
	public static class Host extends Activity {
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// No super call; results go only to the SDK.
			Payment.payAcResult(requestCode, resultCode, data);
		}
	}

	/** A PayCallback that keeps each result as "status msg type". */
	public static class Results implements PayCallback {
		/**
		 * Copy-on-write because results arrive from UI and worker threads while the test reads the
		 * list.
		 */
		public final List<String> got = new CopyOnWriteArrayList<String>();

		public void payResult(int id, int status, String msg, String orderId, String type) {
			got.add(status + " " + msg + " " + type);
		}
	}
}
