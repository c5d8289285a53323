/*
 * Payment is the single shared entry point for in-app charges through Alipay or WeChat.
 * getInstance builds it once: it runs PaySetup.setup, reads the app id, posts InitTask and starts
 * UpdateGame. pay checks the order id and opens a PayDialogTask on the UI thread. payByAlipay and
 * payByWeiXin enforce a minimum gap between requests, remember the accepted request, and hand it
 * to the chosen channel. Many fields are static, so results, callbacks and channel state are
 * shared by all callers.
 */
package com.jallatro.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;

import com.jallatro.pay.alipay.AlipayPayment;
import com.jallatro.pay.setup.PaySetup;
import com.jallatro.pay.util.PubUtils;
import com.jallatro.pay.util.update.UpdateGame;
import com.jallatro.pay.weixin.IPayNowWeiXin;

public class Payment{
	public Activity activity; 
	public static  Payment instance;
	private static final String TAG = "XOPayment";

	final public static String version = "2.0.4";
	private static String uid = null;
	private static boolean isDeBug = false;
	public static PayCallback choosepayCallback;
	public PayChannel alipayInstance;
	public static PayChannel weiXinInstance;
	PayChannel payInstance;
	public static Const config;
	/**
	 * Time of the last accepted request; at 0 the first request always passes, since now minus 0
	 * far exceeds either interval.
	 */
	private long payTimes =0;//记录付费时间 用于判断时间间隔
	/**
	 * Applies when payCode and rmb both equal those of the last accepted request.
	 */
	private long sameItemInterval = 1000;//上次付费结束到下一次点击支付的时间间隔，单位：毫秒
	private String sameItemIntervalShow = "1秒";//显示的时间间隔
	/**
	 * Starts empty with payRmb at 0, so a first call with an empty code and 0 rmb is treated as
	 * the same item.
	 */
	private String payCode="";
	private float payRmb=0.0f;
	/**
	 * Applies when either payCode or rmb differs from the last accepted request.
	 */
	private long otherItemInterval = 1000;//不同计费请求之间的时间间隔，单位：毫秒
	private String otherItemIntervalShow = "1秒";
	
	public static String wxType = null;
	public static String  appid;
	
	public static int ydMMSupport = -1;
	public static int ydMGSupport = -1;
	public static int ltSupport = -1;
	public static int dxSupport = -1;
	public static int otherAlipaySupport = -1;
	public static int otherWXSupport = -1;
	
	public static int ydMMState = -1;
	public static int ydMGState = -1;
	public static int ltState = -1;
	public static int dxState = -1;
	public static int otherAlipayState = -1;
	public static int otherState = -1;
	public static int internetType = 9;
	
	public ProgressDialog mpDialog;
	
	String product_Name;
	
	private Payment(){
			
	}
	
	
	/**
	 * Uses the callback stored by pay, so pay must have run before this is called.
	 */
	public static void chooseResult(){
		choosepayCallback.payResult(1,2,"失败", String.valueOf(System.currentTimeMillis()),"choose");
	}


	/**初始化，返回计费实例
	* @param activity 当前Activity对象（Context）
	*/
	public static Payment getInstance(Activity activity){
		// Only the first call builds the instance; later calls return it and ignore their activity
		// argument.
		if (instance == null) {
			System.out.println("XOPaymentnull instance..."+"version:"+version);
			instance = new Payment();
			instance.activity = activity;
			// An exception here is printed and the instance is still returned, with whatever steps
			// finished before it.
			try {
				PaySetup.setup(activity);
				instance.initConfig();
				instance.init();
			} catch (Exception e) {
				System.out.println("XOPaymentconfig init error");
				e.printStackTrace();
			}
		}
		return instance;
	}

	/**获取是否调试模式
	 * @return 是否调试模式。true：是，false：否
	 */
	public static boolean getMode(){
		return isDeBug;
	}
	
	public static String getUserid() {
		return uid;
	}

	public static String getCpCode() {
		// Reads through instance.activity, so getInstance must have run first.
		return PubUtils.getMetaData(instance.activity, "XOPAY_CPCODE");
	}

	public static String getCpID() {
		return PubUtils.getMetaData(instance.activity, "XOPAY_CPID");
	}


	public void getSupportBuy() {
		otherAlipaySupport = 0;
		otherWXSupport = 0;
		new UpdateGame(activity);
	}

	
	public void initAlipay(){
		if(alipayInstance == null){
			alipayInstance = new AlipayPayment(this.activity,instance);
		}
		
	}

	public void initWeiXin(){
		if(weiXinInstance == null){
			weiXinInstance = IPayNowWeiXin.getInstance(this.activity,instance);
		}
	}
	
	/**
	 * 初始化配置Const信息
	 */
	private void initConfig(){
		try {
			appid = PubUtils.getAppID(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void init(){
		// Handler() binds to the calling thread's Looper, so getInstance must run on a Looper
		// thread; InitTask runs after this call returns.
		new Handler().post(new InitTask(this));
		getSupportBuy();
	}
	
	/**
	 * 
	 * 必须实现此方法才能使getUserid()返回值，否则返回null。
	 */
	public static void setUerId(String ui){
		uid = ui;
	}
	
	/**
	 * 
	 * 设置是否调试模式，默认为false。
	 * @param bl
	 * 是否进入调试模式
	 */
	public static void setMode(boolean bl){
		isDeBug = bl;
	}
	
	public void pay(Activity ac, int amount, String payName,String cpOrderId,
			PayCallback callback) {
		this.product_Name = payName;
		Payment.choosepayCallback = callback;
		
		if (this.product_Name == null || this.product_Name.equals(""))
			this.product_Name ="产品";
		// Order ids longer than 95 characters or empty fail with status 2 before any dialog is
		// shown.
		if ((cpOrderId.length() > 95) || ("".equals(cpOrderId))) {
			callback.payResult(1, 2, "订单号异常",cpOrderId,"pay");
			return;
		}
		// Runs on the instance's activity, not necessarily the ac argument, which is only passed
		// through to the task.
		this.activity.runOnUiThread(new PayDialogTask(this,ac, amount, cpOrderId,callback));
	}

	public void payByAlipay(int id, float rmb, String payCode, String appid, String cpOrderId,
			PayCallback callback){
		// A login task is queued on the UI thread, but payment continues without waiting for a
		// user id.
		if ((getUserid() == null)) {
			try {
				activity.runOnUiThread(new AlipayLoginTask(this));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		long nowTime = System.currentTimeMillis();

		if (alipayInstance == null)
			callback.payResult(id, 2, "计费对象获取失败！", String.valueOf(System.currentTimeMillis()), "null");
		else if ((this.payCode.equals(payCode)) && (payRmb == rmb) && ((nowTime - payTimes) < sameItemInterval)) {
			callback.payResult(id, 3, "计费失败,时间间隔小于"+sameItemIntervalShow+"！", String.valueOf(System.currentTimeMillis()), "null");
		} else if ((!(this.payCode.equals(payCode)) || (payRmb != rmb)) && ((nowTime - payTimes) < otherItemInterval)) {
			callback.payResult(id, 3, "计费失败,时间间隔小于"+otherItemIntervalShow+"！", String.valueOf(System.currentTimeMillis()), "null");
		} else {
			// An empty appid argument falls back to the static appid read in initConfig; both
			// values go to the channel.
			String newappid = appid;
			if (appid.equals("")) {
				newappid = this.appid;
			}
			// State is saved only for accepted requests, so rejected calls never move the window.
			this.payCode = payCode;
			this.payRmb = rmb;
			updatePayTimes(nowTime);
			// Remembered so onActivityResult reaches the channel that handled the last request.
			payInstance = alipayInstance;
			alipayInstance.pay(id, rmb, payCode, newappid, this.appid,cpOrderId, callback);
			
		}
	}

	public void payByWeiXin(int id, float rmb, String payCode, String appid, String cpOrderId,
			PayCallback callback){
		if ((getUserid() == null)) {
			try {
				activity.runOnUiThread(new WeiXinLoginTask(this));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		long nowTime = System.currentTimeMillis();

		if (weiXinInstance == null)
			callback.payResult(id, 2, "计费对象获取失败！", String.valueOf(System.currentTimeMillis()), "null");
		else if ((this.payCode.equals(payCode)) && (payRmb == rmb) && ((nowTime - payTimes) < sameItemInterval)) {
			callback.payResult(id, 3, "计费失败,时间间隔小于"+sameItemIntervalShow+"！", String.valueOf(System.currentTimeMillis()), "null");
		} else if ((!(this.payCode.equals(payCode)) || (payRmb != rmb)) && ((nowTime - payTimes) < otherItemInterval)) {
			callback.payResult(id, 3, "计费失败,时间间隔小于"+otherItemIntervalShow+"！", String.valueOf(System.currentTimeMillis()), "null");
		} else {
			// Same fallback as Alipay, but the parameter itself is overwritten.
			if (appid.equals("")) {
				appid = this.appid;
			}
			this.payCode = payCode;
			this.payRmb = rmb;
			updatePayTimes(nowTime);
			payInstance = weiXinInstance;
			weiXinInstance.pay(id, rmb, payCode, appid, this.appid, cpOrderId,callback);
			
		}
	
	}

	public static void payAcResult(int requestCode, int resultCode,
			Intent data) {

		// While wxType is anything other than "weixin", including null, results are dropped.
		if(weiXinInstance !=null && "weixin".equals(wxType)){
			weiXinInstance.onActivityResult(requestCode, resultCode, data);
		}
		
	}
	
	
	public void onActivityResult(int requestCode,int resultCode, Intent data){
		// payInstance is null until an Alipay or WeChat request has been accepted.
		payInstance.onActivityResult(requestCode, resultCode, data);
	}
	
	public void onDestroy(){
    	IPayNowWeiXin.onDestroy();
	}
	/**
	 * This changes only the same-item window; otherItemInterval and the shown text stay as they
	 * are.
	 */
	public void setPayTimeInterval30s(long payTimeInterval){
		this.sameItemInterval = payTimeInterval;
	}
	
	public void updatePayTimes(long dateTime){
		this.payTimes = dateTime;
	}


	
}
