/*
 * Static helpers shared by the pay SDK. They read the app and game ids from manifest meta-data,
 * make telephony, Wi-Fi and package reads that fall back to "" or 0, and provide Send. Send
 * form-encodes one pay result together with the two ids and posts it to the report server on a new
 * thread through HttpUtils.URLPost.
 */
package com.jallatro.pay.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.jallatro.pay.weixin.HttpUtils;

import java.net.URLEncoder;

/**
 * Device, app and network reads for the pay SDK. A read that Android refuses gives "".
 */
public class PubUtils {
	private static final String REPORT_URL = "http://pay.example/PayServer/report.do";

	/**
	 * Returns 0 when no resource of that name and type exists, which AppActivity.purchase checks
	 * for.
	 */
	public static int getIdentifier(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * True only when the current configuration is landscape; portrait or undefined orientation
	 * gives false.
	 */
	public static boolean isScreenChange(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static String getAppID(Context context) {
		return getMetaData(context, "XOPAY_APPID");
	}

	public static String getGameID(Context context) {
		return getMetaData(context, "XOPAY_GAMEID");
	}

	/**
	 * A missing meta-data bundle, a missing key or any exception gives "", so getAppID and
	 * getGameID never return null. Non-string values, such as a number, come back through
	 * toString.
	 */
	public static String getMetaData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Object value = info.metaData == null ? null : info.metaData.get(key);
			return value == null ? "" : value.toString();
		} catch (Exception e) {
			return "";
		}
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getIMSI(Context context) {
		try {
			return orEmpty(telephony(context).getSubscriberId());
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * No try here: any exception from the telephony service reaches the caller, unlike the guarded
	 * readers around it.
	 */
	public static boolean simCardReady(Context context) {
		return telephony(context).getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	public static String getImei(Context context) {
		try {
			return orEmpty(telephony(context).getDeviceId());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getMac(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return orEmpty(wifi.getConnectionInfo().getMacAddress());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getAppName(Context context) {
		// Not guarded either; returns the application label resolved through the package manager.
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	public static String getVersionName(Context context, String packageName) {
		try {
			return orEmpty(context.getPackageManager().getPackageInfo(packageName, 0).versionName);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Returns 0 on failure, so callers cannot tell a failed lookup from a package whose
	 * versionCode really is 0.
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * False when there is no active network or the active one is not yet connected; UpdateGameTest
	 * forces this by clearing the active network.
	 */
	public static boolean IsHaveInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	/**
	 * Reports a pay result to the backend, off the UI thread.
	 */
	public static void Send(Context context, String payCode, int status, int rmb, String imei, String msg,
			String payName, String orderId, String buyType) {
		// Every string passes through encode, so null becomes "" and is URL-encoded, while status
		// and rmb go in as plain ints. The two ids are read here on the calling thread, before the
		// worker starts.
		final String pairs = "payCode=" + encode(payCode) + "&status=" + status + "&rmb=" + rmb
				+ "&imei=" + encode(imei) + "&msg=" + encode(msg) + "&payName=" + encode(payName)
				+ "&orderId=" + encode(orderId) + "&buyType=" + encode(buyType)
				+ "&appId=" + encode(getAppID(context)) + "&gameId=" + encode(getGameID(context));
		// The response and any failure of URLPost are dropped; nothing reports back to the caller.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpUtils.URLPost(REPORT_URL, pairs);
			}
		}).start();
	}

	/**
	 * Null becomes "" before encoding; the catch only satisfies the checked exception of
	 * URLEncoder.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(orEmpty(value), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private static String orEmpty(String value) {
		return value == null ? "" : value;
	}
}
