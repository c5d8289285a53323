/*
 * The Cocos2d-x host activity. onCreate binds the ad service events to JniHelper, creates the
 * Payment singleton and starts Umeng analytics. Requests from game code arrive as Messages on a
 * main-looper handler, and handleMessage dispatches them by what to buying, sharing, leaderboards
 * and ads. Paid skus are kept as a string set in the "purchases" preferences so that message 2 can
 * replay them. onActivityResult separates the share chooser's result from results meant for the
 * pay SDK.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;

import com.jallatro.pay.PayCallback;
import com.jallatro.pay.Payment;
import com.jallatro.pay.util.PubUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;

import stubs.ads.AdService;
import stubs.games.GameServices;

/**
 * The game's activity: starts the engine view, the pay SDK and the analytics, and serves the
 * messages JniHelper sends from the game's JavaScript.
 */
public class AppActivity extends Cocos2dxActivity {
	private static final String TAG = "AppActivity";
	private static final int SHARE_REQUEST = 7;
	/**
	 * Static handle to the most recently created instance, set in onCreate so other code in the
	 * package can reach the live activity.
	 */
	static AppActivity app;
	Handler mHandler;
	private AdService ads;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = this;
		// A file:// image may be handed to the share sheet.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		// Bound to the main looper, so messages posted from the game thread are handled on the UI
		// thread.
		mHandler = new Handler(Looper.getMainLooper(), this::handleMessage);
		ads = new AdService(new AdService.Listener() {
			public void onVideoLoaded() { JniHelper.OnReceivedVideoAdProxy(); }
			public void onVideoFailed() { JniHelper.OnFailVideoAdProxy(); }
			public void onVideoCompleted() { JniHelper.OnCompleteVideoAdProxy(); }
			public void onInterstitialShown() { JniHelper.OnShowInterstitialAdProxy(); }
			public void onInterstitialClosed() { JniHelper.OnHideInterstitialAdProxy(); }
		});
		// Called only to create the SDK singleton early; the instance is fetched again wherever it
		// is used.
		Payment.getInstance(this);
		UMConfigure.init(this, null, JniHelper.getPublishChannel(), UMConfigure.DEVICE_TYPE_PHONE, null);
		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_GAME);
		UMGameAgent.init(this);
	}

	private boolean handleMessage(Message msg) {
		switch (msg.what) {
		// msg.obj carries the sku name.
		case 1: purchase((String) msg.obj); break;
		case 2:
			// Sends every saved sku back to the game; with no saved set the default is empty and
			// nothing is sent.
			for (String sku : purchases().getStringSet("skus", new HashSet<String>()))
				JniHelper.OnPurchased(sku);
			break;
		case 6: startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()))); break;
		case 7:
			// msg.obj is the image's file path.
			Intent send = new Intent(Intent.ACTION_SEND).setType("image/*")
					.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File((String) msg.obj)));
			startActivityForResult(Intent.createChooser(send, null), SHARE_REQUEST);
			break;
		case 8: GameServices.showLeaderboard("level"); break;
		case 9: GameServices.showLeaderboard("layer"); break;
		// msg.arg1 carries the score for the "level" board, and for "layer" below.
		case 10: GameServices.submitScore("level", msg.arg1); break;
		case 11: GameServices.submitScore("layer", msg.arg1); break;
		case 101: ads.requestVideo(); break;
		case 102:
			// With no video loaded, the failure is reported to the game at once instead of showing
			// anything.
			if (ads.isVideoReady())
				ads.showVideo();
			else
				JniHelper.OnFailVideoAdProxy();
			break;
		case 105: ads.requestInterstitial(); break;
		case 106: ads.showInterstitial(); break;
		// Unknown codes return false, leaving the message unhandled by this callback.
		default: return false;
		}
		return true;
	}

	/** The sku's price in fen and its name come from the string-array "sku_" + sku. */
	private void purchase(final String sku) {
		// For sku "coins" this looks up the array resource "sku_coins", whose item 0 is the price
		// in fen, such as "600". parseInt below throws if that item is not a number.
		int id = PubUtils.getIdentifier(this, "sku_" + sku, "array");
		if (id == 0) {
			Log.i(TAG, "unknown sku " + sku + ": nothing bought");
			return;
		}
		String[] item = getResources().getStringArray(id);
		// The order id is the sku, "_" and the current millis, which keeps it fresh for each
		// purchase and within the 1 to 95 character range the SDK accepts.
		Payment.getInstance(this).pay(this, Integer.parseInt(item[0]), item[1], sku + "_" + System.currentTimeMillis(), new PayCallback() {
			public void payResult(int id, int status, String msg, String orderId, String type) {
				Log.i(TAG, "pay result " + sku + ": status " + status + " " + msg + " order " + orderId + " type " + type);
				if (status == 0) {
					// The set is copied before adding, because the set returned by getStringSet
					// must not be modified. commit writes synchronously, before the game is told.
					Set<String> skus = new HashSet<String>(purchases().getStringSet("skus", new HashSet<String>()));
					skus.add(sku);
					purchases().edit().putStringSet("skus", skus).commit();
					JniHelper.OnPurchased(sku);
				}
			}
		});
	}

	private SharedPreferences purchases() {
		return getSharedPreferences("purchases", MODE_PRIVATE);
	}

	boolean CanShowVideoAd() {
		return ads.isVideoReady();
	}

	boolean UnlockAchievement(String achievementName) {
		return GameServices.unlockAchievement(achievementName);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The share chooser uses request code 7; every other code is passed on to the pay SDK.
		if (requestCode == SHARE_REQUEST)
			JniHelper.OnShareCompletedProxy();
		else
			Payment.payAcResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// The SDK is released before the activity's own teardown.
		Payment.getInstance(this).onDestroy();
		super.onDestroy();
	}
}
