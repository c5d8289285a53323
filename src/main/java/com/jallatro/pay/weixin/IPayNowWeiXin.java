/*
 * Implements a WeChat payment channel through the ipaynow plugin. pay records the order details,
 * builds an order number and calls goToPay. When a network is connected, goToPay fills the
 * pre-sign message, shows a progress dialog and starts GetMessage to fetch a signed order from the
 * merchant server. GetMessage passes the returned "plugin_sign" to the plugin, or reports failure
 * to the PayCallback, and then resets the message through prePayMessage. The plugin's result
 * returns through onActivityResult, which maps the response code to a callback result and a
 * PubUtils.Send report.
 */
package com.jallatro.pay.weixin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ipaynow.wechatpay.plugin.api.WechatPayPlugin;
import com.ipaynow.wechatpay.plugin.utils.MerchantTools;
import com.ipaynow.wechatpay.plugin.utils.PreSignMessageUtil;
import com.jallatro.pay.PayCallback;
import com.jallatro.pay.Payment;
import com.jallatro.pay.PayChannel;
import com.jallatro.pay.util.PubUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IPayNowWeiXin extends PayChannel {
	/**
	 * The static activity is replaced on every call, but the payment is used only when the single
	 * instance is first created.
	 */
	public static IPayNowWeiXin getInstance(Activity act, Payment payment) {
		IPayNowWeiXin.act = act;
		if (instance == null) 
			instance = new IPayNowWeiXin(act, payment);
		return instance;
	}
	public static IPayNowWeiXin instance;
	static WechatPayPlugin weChatPlugin; 
	static Activity act = null;
	static ProgressDialog progressDialog = null;
	static String preSignStr = null;
	
	private String pName;
	private static final String GETORDERMESSAGE_URL = "http://pay.example/PayServer/NowWXpay/ipaynowSignService.do";
	private PreSignMessageUtil preSign = new PreSignMessageUtil();
	
	String buyType = "weixin";
	String orderID;
	String cpOrderId;
	int payRMB;
	String payCodeType;
	String payXo;
	int payNumber;
	PayCallback payCallback;
	
	public IPayNowWeiXin(Activity activity, Payment payment) {
		super(activity, payment);
		// Runs before pay has set payXo, so until goToPay overwrites it, the reserved field
		// contains the text "null" in that position.
		prePayMessage();
		weChatPlugin = WechatPayPlugin.getInstance().init(
				activity);
	}
	
	/* 有网络时生成预签名订单并提交，否则提示进入网络设置 */
    private void goToPay(String payChannelType,
            String submitName, String orderRMB) {
    	// Only an active, connected network leads to a server request. Otherwise the user is
    	// offered the wireless settings.
    	ConnectivityManager cm = (ConnectivityManager) act
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isConnected()) {
            progressDialog = new ProgressDialog(act);
            progressDialog.setTitle("进度提示");
            progressDialog.setMessage("支付安全环境扫描");
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            
            preSign.payChannelType = payChannelType;
            preSign.mhtOrderName = submitName;
            preSign.mhtOrderAmt = orderRMB;
            // The reserved field has the form gameID/payXo/cpOrderId, with "ZZ" added when
            // Payment.getMode() is true.
            if(Payment.getMode())
            	preSign.mhtReserved = PubUtils.getGameID(act)+"/"+payXo+"/"+cpOrderId+"ZZ";
            else
            	preSign.mhtReserved = PubUtils.getGameID(act)+"/"+payXo+"/"+cpOrderId;
            preSignStr = preSign.generatePreSignMessage();
            
            // The pre-sign string is URL-encoded and sent as the paydata form value.
            new GetMessage().execute("paydata=" + MerchantTools.urlEncode(preSignStr));
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            builder.setTitle("网络状态");
            builder.setMessage("没有可用网络,是否进入设置面板");
            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(
                            android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                    act.startActivity(intent);
                }
            });
            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                		// Declining the settings reports result 2, the code used for every failure
                		// in this class.
                		payCallback.payResult(payNumber, 2, "支付失败：", orderID, buyType);
     	               	Toast.makeText(act, "联网失败", Toast.LENGTH_SHORT).show();
                }
            });
            builder.create().show();
        }
    }
    
    @Override
	@SuppressWarnings({ "deprecation" })
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The callback receives 0 for success, 1 for cancel and 2 for failure, while Send receives
        // 2, -2 and -1. Code "03" reaches the callback as a failure but is never sent.
        if (null != data) {
        	// Cleared on any result that carries data, undoing the "weixin" value set in pay.
        	Payment.wxType = null;
            String txn_ret_code = data.getExtras().getString("respCode");
            String txn_ret_msg = data.getExtras().getString("respMsg");
            // respCode: 00成功 02取消支付 01失败
            if (txn_ret_code.equals("00")) {
            	payCallback.payResult(payNumber, 0, "支付成功", orderID, buyType);
            	PubUtils.Send(context,payCodeType, 2, payRMB, PubUtils.getImei(context) , "支付成功", pName, orderID, buyType);
            }if (txn_ret_code.equals("02")) {
            	payCallback.payResult(payNumber, 1, "支付取消", orderID, buyType);
            	PubUtils.Send(context,payCodeType, -2, payRMB, PubUtils.getImei(context) , "支付取消", pName, orderID, buyType);
            }if (txn_ret_code.equals("01")) {
            	payCallback.payResult(payNumber, 2, "支付失败："+txn_ret_msg, orderID, buyType);
            	PubUtils.Send(context,payCodeType, -1, payRMB, PubUtils.getImei(context) , "支付失败："+txn_ret_msg, pName, orderID, buyType);
            }if (txn_ret_code.equals("03")) {
            	payCallback.payResult(payNumber, 2, "支付失败："+txn_ret_msg, orderID, buyType);
            }
        }
    }
    @Override
	public void pay(int payNumber,float amount, String payCode, String mXo, String appId, 
			String cpOrderId, PayCallback callback) {
    	payCallback = callback;
    	this.payNumber = payNumber;
    	// The amount is truncated, so 6.9 becomes 6, and this integer is also the order amount
    	// sent to the server.
    	this.payRMB = (int) amount;
    	this.payCodeType = payCode;
    	this.payXo = mXo;
    	this.cpOrderId = cpOrderId;
		super.pay(this.payNumber, amount, payCode, mXo, appId, cpOrderId, payCallback);
		pName = payCode;
		Payment.wxType = "weixin";
		String time = (new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)).format(new Date());
		// The order number is the app ID, a slash and a 14-digit local timestamp, so two orders
		// placed in the same second get the same number.
		orderID = PubUtils.getAppID(act) + "/" + time;
		 
		preSign.mhtOrderNo = orderID;
		// "13" is passed as the pay channel type, and the amount is the truncated integer as text.
		goToPay("13", pName, ""+payRMB);
	}
	/* 从服务器获取预签名订单，提交到支付插件进行支付 */
    private class GetMessage extends AsyncTask<String, Void, Map<String, String>> {
        @Override
        protected Map<String, String> doInBackground(String... params) {
            Map<String, String> result = null;
            // The request body is read from this static field, so it must be set before URLPost
            // runs.
            HttpUtils.URL_KEY_VALUE_PAIR = params[0];
            String resultStr = HttpUtils.URLPost(GETORDERMESSAGE_URL);
            if (resultStr != null) {
                JSONObject object = null;
                try {
                    // Every value is stored as a string. A parse error leaves result null, which
                    // onPostExecute reports as a server error.
                    object = new JSONObject(resultStr);
                    result = new HashMap<String, String>();
                    Iterator<String> iterator = object.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = object.getString(key);
                        result.put(key, value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        protected void onPostExecute(Map<String, String> result) {
            // Dismissed first so that the dialog closes on every outcome.
            progressDialog.dismiss();
            if (null != result && !result.isEmpty()) {
                String resData = result.get("plugin_sign");
                if (null != resData) {
                	weChatPlugin.sendPayRequest(resData);
                } else {
                    String errorCode = result.get("error");
                    Toast.makeText(act, "error=" + errorCode, Toast.LENGTH_LONG)
                            .show();
                    payCallback.payResult(payNumber, 2, "支付失败：" + errorCode, orderID, buyType);
                }
            } else {
                Toast.makeText(act, "商户后台返回异常,请检测商户后台配置", Toast.LENGTH_LONG).show();
                payCallback.payResult(payNumber, 2, "支付失败：商户后台返回异常", orderID, buyType);
            }
            // A fresh message is built after every attempt, so the next order starts from the
            // defaults with a new start time.
            preSign = new PreSignMessageUtil();
            prePayMessage();
        }
    }
    
    private void prePayMessage() {
        // These defaults are placeholders for each order. goToPay and pay overwrite the name,
        // amount, reserved field and order number.
        preSign.appId = "YOUR_IPAYNOW_APP_ID";
        preSign.mhtOrderName = "支付样例-手机版";
        preSign.mhtOrderType = "01";
        preSign.mhtCurrencyType = "156";
        preSign.mhtOrderAmt = "10";
        preSign.mhtOrderDetail = "游戏微信支付";
        preSign.mhtOrderTimeOut = "3600";
        preSign.mhtOrderStartTime = (new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)).format(new Date());
        preSign.notifyUrl = "http://pay.example/PayServer/NowWXpay/nowpayweixinthird.do";
        preSign.mhtCharset = "UTF-8";
        preSign.mhtReserved = PubUtils.getGameID(act)+"/"+payXo+"/"
        							   +Payment.getUserid()+"_"+PubUtils.getImei(act)+"_"+System.currentTimeMillis();
        PubUtils.getAppID(context);
     }
    
    public static void onDestroy() {
    	// Requires a constructor to have set weChatPlugin first.
    	weChatPlugin.onActivityDestroy();
	}
    
}
