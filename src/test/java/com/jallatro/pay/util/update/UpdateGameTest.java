/*
 * Robolectric tests of UpdateGame's config handling. setUp sets otherCharge to -1, creates Payment
 * to start a fetch, and joins the update thread. The tests check that the saved config values
 * survive a failed request and a missing network. They also check that an offered update reaches
 * the IShowUpgrade listener and sets the discount and confirm flags, and that a download writes
 * its file and shows a toast.
 */
package com.jallatro.pay.util.update;

import static com.jallatro.pay.PayTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.jallatro.pay.Payment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateGameTest {
	Activity activity;

	@Before
	public void setUp() throws Exception {
		startServer();
		reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.getApplicationInfo().nonLocalizedLabel = "Jallatro Game"; // an app name with a space
		// Set to -1 before every fetch this class starts.
		UpdateGame.otherCharge = -1;
		Payment.getInstance(activity);
		// Waits up to 10 s for the config thread so the assertions see its result.
		UpdateGame.instance.thread.join(10000);
	}

	@Test
	public void configIsSavedAndOfflineOrOnAFailedRequestTheSavedValuesAreUsed() throws Exception {
		assertEquals("0|0|0|2", UpdateGame.getPayCharge());
		assertEquals(1, UpdateGame.getBuyType());
		String url = UpdateGame.updateSendUrl;
		// Points the request at a local port where nothing is expected to listen, so the fetch
		// fails and the saved values must be used.
		UpdateGame.updateSendUrl = "http://127.0.0.1:1/pay/changeRecharge";
		try {
			UpdateGame.otherCharge = -1;
			Payment.instance.getSupportBuy();
			UpdateGame.instance.thread.join(10000);
			assertEquals("0|0|0|2", UpdateGame.getPayCharge());
		} finally {
			// Restored in finally so later fetches reach the replacement server again.
			UpdateGame.updateSendUrl = url;
		}
		UpdateGame.otherCharge = -1;
		// With no active network the fetch takes the offline path, and the saved values must still
		// be used.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Payment.instance.getSupportBuy();
		UpdateGame.instance.thread.join(10000);
		assertEquals("0|0|0|2", UpdateGame.getPayCharge());
	}

	@Test
	public void anOfferedUpdateReachesShowUpgradeAndDownloads() throws Exception {
		UpdateGame update = UpdateGame.instance;
		List<String> shown = new ArrayList<String>();
		update.setShowUpgrade((isUp, url, type, title, items, version) -> shown.add(url + " " + title + " " + version));
		// Starts from the served config and adds the update fields on top.
		JSONObject json = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/config.json")), "UTF-8"))
				.put("up", true).put("title", "新版本").put("url", "http://pay.example/pay/changeRecharge").put("type", "apk")
				.put("items", "").put("name", "1.1").put("discount", 0.8).put("isconfirm", true);
		update.ReadDate(json);
		// The version reaches showUpgrade as "changeRecharge", the last path segment of the URL.
		assertEquals(Arrays.asList("http://pay.example/pay/changeRecharge 新版本 changeRecharge"), shown);
		assertEquals(0.8, UpdateGame.getDiscount(), 0);
		assertTrue(UpdateGame.getConfirm());
		// a reply without a field stops before the update is offered
		update.exceJson(json.put("discount", 0.5).put("isconfirm", false).put("title", (Object) null));
		// The null title stops exceJson before showUpgrade, so the list still has one entry, while
		// paySupport already reads "-1,-1,-1,-1,0,0".
		assertEquals(1, shown.size());
		assertEquals("-1,-1,-1,-1,0,0", UpdateGame.getPaySupport());

		update.updateDownLoad("http://pay.example/pay/changeRecharge", "game.apk", "1.1");
		File apk = new File(activity.getFilesDir(), "game.apk");
		// The download runs asynchronously, so the test polls until game.apk in the files dir has
		// bytes.
		waitFor(() -> apk.length() > 0);
		assertEquals("开始下载game.apk 1.1", ShadowToast.getTextOfLatestToast());
	}
}
