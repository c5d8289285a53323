package com.ipaynow.wechatpay.plugin.api;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the ipaynow WeChat-pay plugin (a billing service, not rebuilt here):
 * sendPayRequest starts WechatPayActivity for result on the host activity.
 */
public class WechatPayPlugin {
	public static final int REQUEST_CODE = 0x1a01;
	private static WechatPayPlugin plugin;
	private Activity activity;

	public static WechatPayPlugin getInstance() {
		if (plugin == null)
			plugin = new WechatPayPlugin();
		return plugin;
	}

	public WechatPayPlugin init(Activity activity) {
		this.activity = activity;
		return this;
	}

	public void sendPayRequest(String pluginSign) {
		activity.startActivityForResult(new Intent(activity, WechatPayActivity.class).putExtra("plugin_sign", pluginSign), REQUEST_CODE);
	}

	public void onActivityDestroy() {
		activity = null;
	}
}
