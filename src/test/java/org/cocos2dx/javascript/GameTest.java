/*
 * Drives AppActivity through JniHelper's static calls, with the engine, ads, game services and pay
 * plugin replaced, and reads what the engine was told from Cocos2dxActivity.nativeEvents. Results
 * that pass through the GL thread arrive later, so tests wait with engineGets. Results that stay
 * on the main thread need only an idle main looper. setUp clears the static event list before
 * building the activity and waits for Payment.weiXinInstance, so every test starts from a running
 * app that is ready to pay.
 */
package org.cocos2dx.javascript;

import static com.jallatro.pay.PayTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.ipaynow.wechatpay.plugin.api.WechatPayActivity;
import com.jallatro.pay.Payment;
import com.umeng.commonsdk.UMConfigure;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import stubs.ads.AdService;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	ActivityController<AppActivity> controller;
	AppActivity app;

	@Before
	public void setUp() throws Exception {
		startServer();
		reset();
		Cocos2dxActivity.nativeEvents.clear();
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		app = controller.get();
		waitFor(() -> Payment.weiXinInstance != null);
	}

	/** Lets the main looper and the GL thread run until the engine got this call. */
	static void engineGets(String event) throws InterruptedException {
		waitFor(() -> Cocos2dxActivity.nativeEvents.contains(event));
	}

	/**
	 * Captures what the calls print. System.out is swapped for a buffer, the main looper is idled
	 * so that posted work prints too, and the old stream is put back in finally even if a call
	 * throws.
	 */
	static String printed(Runnable calls) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			calls.run();
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			System.setOut(out);
		}
		return bytes.toString();
	}

	@Test
	public void startBringsUpEngineViewPaySdkAndHandsResultsOn() throws Exception {
		assertSame(app, AppActivity.app);
		assertSame(Cocos2dxGLSurfaceView.getInstance(), ((android.view.ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0));
		assertSame(app, Payment.instance.activity);
		assertTrue(UMConfigure.getInitStatus());
		controller.pause().resume();
		controller.destroy();
	}

	@Test
	public void infoCalls() {
		assertEquals("taptap", JniHelper.getPublishChannel());
		ShadowSystemClock.advanceBy(Duration.ofMillis(3723456));
		// Both sides divide milliseconds by 1000 and drop the remainder; 3723456 ms on its own
		// would give 3723 seconds.
		assertEquals(SystemClock.elapsedRealtime() / 1000, JniHelper.GetSystemElapsedRealtimeSec());
	}

	@Test
	public void videoAdLoadsPlaysAndFailsWithoutALoad() throws Exception {
		assertFalse(JniHelper.CanShowVideoAd());
		JniHelper.RequestVideoAd();
		engineGets("OnReceivedVideoAd()");
		assertTrue(JniHelper.CanShowVideoAd());
		JniHelper.ShowVideoAd();
		engineGets("OnCompleteVideoAd()");
		// A second show with no new load is expected to fail, because the first show used up the
		// loaded video.
		JniHelper.ShowVideoAd();
		engineGets("OnFailVideoAd()");
		// Cleared so that the earlier OnFailVideoAd cannot satisfy the next wait.
		Cocos2dxActivity.nativeEvents.clear();
		AdService.fill = false;
		JniHelper.RequestVideoAd();
		engineGets("OnFailVideoAd()");
		assertFalse(JniHelper.CanShowVideoAd());
	}

	@Test
	public void interstitialShowsAndHides() throws Exception {
		JniHelper.RequestInterstitialAd();
		JniHelper.ShowInterstitialAd();
		engineGets("OnHideInterstitialAd()");
		// Only the hide is waited for, but the show must still have reached the engine first.
		assertEquals("OnShowInterstitialAd()", Cocos2dxActivity.nativeEvents.get(0));
	}

	@Test
	public void praiseOpensTheStorePage() {
		JniHelper.Praise();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.jallatro.game", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void shareImageOpensShareSheetAndReportsWhenItReturns() throws Exception {
		JniHelper.ShareImage("/sdcard/shot.png");
		shadowOf(Looper.getMainLooper()).idle();
		// Peeked rather than taken, so the chooser stays queued for receiveResult below to answer.
		Intent chooser = shadowOf(app).peekNextStartedActivityForResult().intent;
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals("file:///sdcard/shot.png", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
		shadowOf(app).receiveResult(chooser, Activity.RESULT_OK, null);
		engineGets("OnShareCompleted()");
	}

	@Test
	public void leaderboardsAndAchievements() {
		String out = printed(() -> {
			JniHelper.ReportLevel(12);
			JniHelper.ReportLevel(9);
			JniHelper.ReportLayer(3);
			JniHelper.ShowLevelLeaderboard();
			JniHelper.ShowLayerLeaderboard();
		});
		// The level board got 12 and then 9 and keeps the larger, so it shows 12. Passing out as
		// the message makes a failure print what was captured.
		assertTrue(out, out.contains("games: leaderboard level best 12") && out.contains("games: leaderboard layer best 3"));
		assertTrue(JniHelper.UnlockAchievement("first_win"));
		assertFalse(JniHelper.UnlockAchievement("first_win"));
	}

	@Test
	public void purchasePaysThroughTheSdkAndRestoreAnnouncesIt() throws Exception {
		WechatPayActivity.respCode = "00";
		JniHelper.Purchase("coins");
		shadowOf(Looper.getMainLooper()).idle();
		// The pay dialog's WeChat button starts the stub pay screen; deliverStartedResult then
		// hands its answer back to the activity.
		tap("weixin_button");
		deliverStartedResult(app);
		engineGets("OnPurchasedNative(coins)");
		// Cleared so the restore has to announce coins again on its own.
		Cocos2dxActivity.nativeEvents.clear();
		JniHelper.RestorePurchase();
		engineGets("OnPurchasedNative(coins)");
	}

	@Test
	public void unpaidOrUnknownSkusBuyNothing() throws Exception {
		// An unknown SKU is expected to open no pay dialog at all.
		JniHelper.Purchase("gems");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
		JniHelper.Purchase("noads");
		shadowOf(Looper.getMainLooper()).idle();
		tap("weixin_button");
		deliverStartedResult(app);
		JniHelper.RestorePurchase();
		shadowOf(Looper.getMainLooper()).idle();
		// Nothing is awaited here, so a short sleep gives the GL thread time to deliver any stray
		// event before the check that none arrived.
		Thread.sleep(200);
		assertTrue(Cocos2dxActivity.nativeEvents.isEmpty());
	}
}
