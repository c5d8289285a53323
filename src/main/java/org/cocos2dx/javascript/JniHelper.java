/*
 * Static bridge between the native game code and the Android side, reached through the shared
 * AppActivity.app instance, which must be set before any method here is called. Requests for ads,
 * sharing, leaderboards and purchases become a Message, marked by its what code, and are posted to
 * AppActivity.app.mHandler. The handler therefore runs the work on its own thread, not the
 * caller's. Analytics calls go straight to the Umeng agents. Results flow back through the Proxy
 * methods, which queue the matching native callback onto the GL thread.
 */
package org.cocos2dx.javascript;

import android.os.Message;
import android.os.SystemClock;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

class JniHelper {
	public static String getPublishChannel()
	{
		return "taptap";
	}

	public static int GetSystemElapsedRealtimeSec()
	{
		// elapsedRealtime is milliseconds since boot, counting deep sleep, so integer division
		// truncates: 125999 ms gives 125.
		return (int)(SystemClock.elapsedRealtime() / 1000);
	}

	public static boolean CanShowVideoAd()
	{
		return AppActivity.app.CanShowVideoAd();
	}
	public static void RequestVideoAd()
	{
		// Obtaining the Message from mHandler sets that handler as its target, so sendToTarget
		// delivers it there; the what value alone tells the handler which request this is.
		Message msg = AppActivity.app.mHandler.obtainMessage();
		msg.what = 101;
		msg.sendToTarget();
	}

	public static void ShowVideoAd()
	{
		Message msg = AppActivity.app.mHandler.obtainMessage();
		msg.what = 102;
		msg.sendToTarget();
	}

	public static void RequestInterstitialAd()
	{
		Message msg = AppActivity.app.mHandler.obtainMessage();
		msg.what = 105;
		msg.sendToTarget();
	}

	public static void ShowInterstitialAd() {
		Message msg = AppActivity.app.mHandler.obtainMessage();
		msg.what = 106;
		msg.sendToTarget();
	}

	public static void Praise(){
		Message msg = AppActivity.app.mHandler.obtainMessage();
		msg.what = 6;
		msg.sendToTarget();
	}

	public static void ShareImage(String imageFullPath)
	{
		Message msg = AppActivity.app.mHandler.obtainMessage();
		msg.what = 7;
		// The path rides in obj, since the handler receives nothing else.
		msg.obj = imageFullPath;
		msg.sendToTarget();
	}
	public static void ShowLevelLeaderboard(){
		Message msg = AppActivity.app.mHandler.obtainMessage();
		msg.what = 8;
		msg.sendToTarget();
	}
	public static void ShowLayerLeaderboard(){
		Message msg = AppActivity.app.mHandler.obtainMessage();
		msg.what = 9;
		msg.sendToTarget();
	}
	public static void ReportLayer(int layer){
		Message msg = AppActivity.app.mHandler.obtainMessage();
		msg.what = 11;
		// The layer number travels in arg1; ReportLevel sends its number the same way under code
		// 10, so the what code is what keeps the two apart.
		msg.arg1 = layer;
		msg.sendToTarget();
	}

	public static void ReportLevel(int level){
		Message msg = AppActivity.app.mHandler.obtainMessage();
		msg.what = 10;
		msg.arg1 = level;
		msg.sendToTarget();
	}

	public static boolean UnlockAchievement(String achievementName)
	{
		return AppActivity.app.UnlockAchievement(achievementName);
	}

	public static void Purchase(final String sku)
	{
		Message msg = AppActivity.app.mHandler.obtainMessage();
		msg.what = 1;
		msg.obj = sku;
		msg.sendToTarget();
	}

	public static void RestorePurchase()
	{
		Message msg = AppActivity.app.mHandler.obtainMessage();
		msg.what = 2;
		msg.sendToTarget();
	}

	public static void tjEvent0(String event_id) {
		// Empty keys make tjEvent add no attributes, so this sends a bare event.
		tjEvent(event_id, "", "", "", "");
	}

	public static void tjEvent1(String event_id, String k1, String v1) {
		tjEvent(event_id, k1, v1, "", "");
	}

	public static void tjEvent2(String event_id, String k1, String v1,
							String k2, String v2) {
		tjEvent(event_id, k1, v1, k2, v2);
	}

	public static void tjEvent(String event_id, String k1, String v1,
							   String k2, String v2) {
		// Keys must be non-null, as isEmpty is called on them. If k2 equals k1, the second put
		// overwrites the first value.
		HashMap<String, String> data = new HashMap<String, String>();

		if (!k1.isEmpty())
		{
			data.put(k1, v1);
		}

		if (!k2.isEmpty())
		{
			data.put(k2, v2);
		}

		// With no attributes the overload without a map is used; for example, tjEvent1("win",
		// "mode", "hard") sends the map {mode=hard} instead.
		if (data.isEmpty())
		{
			MobclickAgent.onEvent(AppActivity.app, event_id);
		}else
		{
			MobclickAgent.onEvent(AppActivity.app, event_id, data);
		}
	}

	public static void StartLevel(String level)
	{
		// The level is prefixed, so "3" is reported as "level_3"; FinishLevel and FailLevel use
		// the same prefix so their names match.
		UMGameAgent.startLevel("level_" + level);
	}

	public static void FinishLevel(String level)
	{
		UMGameAgent.finishLevel("level_" + level);
	}

	public static void FailLevel(String level)
	{
		UMGameAgent.failLevel("level_" + level);
	}

	public static native void OnPurchasedNative(String sku);
	public static void OnPurchased(final String sku)
	{
		// queueEvent runs the call on the GL thread, where the native code expects its callbacks;
		// sku is final so the Runnable can capture it.
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				OnPurchasedNative(sku);
			}
		});
	}

	public static void OnCompleteVideoAdProxy()
	{
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				OnCompleteVideoAd();
			}
		});
	}

	public static void OnFailVideoAdProxy()
	{
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				OnFailVideoAd();
			}
		});
	}

	public static void OnReceivedVideoAdProxy()
	{
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				OnReceivedVideoAd();
			}
		});
	}

	public static void OnShowInterstitialAdProxy()
	{
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				OnShowInterstitialAd();
			}
		});
	}

	public static void OnHideInterstitialAdProxy()
	{
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				OnHideInterstitialAd();
			}
		});
	}

	public static void OnShareCompletedProxy()
	{
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				OnShareCompleted();
			}
		});
	}

	/**
	 * These native callbacks are reached only through the Proxy methods above, which move each
	 * call onto the GL thread first.
	 */
	public static native void OnCompleteVideoAd();
	public static native void OnFailVideoAd();
	public static native void OnReceivedVideoAd();
	public static native void OnShowInterstitialAd();
	public static native void OnHideInterstitialAd();
	public static native void OnShareCompleted();
}
