package com.ipaynow.wechatpay.plugin.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the plugin's pay screen: answers unpaid (respCode "02") unless a test's own call
 * sets respCode.
 */
public class WechatPayActivity extends Activity {
	public static String respCode = "02";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("respCode", respCode).putExtra("respMsg", "stand-in answer " + respCode));
		finish();
	}
}
