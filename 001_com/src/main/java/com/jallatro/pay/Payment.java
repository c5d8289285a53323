package com.jallatro.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;

import com.jallatro.pay.alipay.AlipayPayment;
import com.jallatro.pay.base.PayInitializer;
import com.jallatro.pay.util.PubUtils;
import com.jallatro.pay.util.update.UpdateGame;
import com.jallatro.pay.weixin.IPayNowWeiXin;

/**
 * Process-wide singleton built by getInstance. Most state is static, so channel objects and the
 * dialog listeners reach it through Payment.instance.
 */
public class Payment {
	
	public ProgressDialog mpDialog;

	public static final String version = "2.0.4";
	
	  PayChannel payInstance;

	  public static PayChannel weiXinInstance;
	  public  PayChannel alipayInstance;
	  public static Payment instance;
	  public static Const config;

	  private static final String TAG = "XOPayment";
	  
	  private static String uid = null;
	  private static boolean isDeBug = false;
	  public static String appid;
	  
	  public static String wxType=null;
	  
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
	  public static int internetType=9;

	  public Activity activity;
	  public static PayCallback choosepayCallback;
	  private long payTimes = 0l;
	  //产品名称
	  String product_Name;

	  private Payment() {
	  }

	  public static void chooseResult(){
			choosepayCallback.payResult(1, 2, "失败", System.currentTimeMillis()+"", "choose");
	  }

	/**
	 * The first call creates the instance and binds it to this activity. Later calls return the
	 * same object and ignore their argument. Init errors are only printed, and the partly set-up
	 * instance is still returned.
	 */
	public static Payment getInstance(Activity activity)
	  {
	    if (instance == null) {
	      System.out.println("XOPayment"+"null instance...version:" + version);

	      instance = new Payment();
	      instance.activity = activity;
	      try {
	        PayInitializer.init(activity);
	        instance.initConfig();
	        instance.init();
	      } catch (Exception localException) {
	        System.out.println("XOPayment"+"config init error");
	        localException.printStackTrace();
	      }
	    }

	    return instance;
	  }

	  public static boolean getMode()
	  {
	    return isDeBug;
	  }

	  public static String getUserid() {
	    return uid;
	  }

	  private void init() {
	    // Channel setup is posted to the calling thread's Handler, which needs a Looper on that
	    // thread. It runs after this method returns, so alipayInstance and weiXinInstance stay
	    // null until then.
	    new Handler().post(new InitTask(this));
	    getSupportBuy();
	  }

	  private void initConfig() {
	    try {
	      appid= PubUtils.getAppID(activity);
	    } catch (Exception localException) {
	      localException.printStackTrace();
	    }
	  }

	  
	  public static void payAcResult(int requestCode, int resultCode, Intent data) {
		 
		  // Results are forwarded only when the WeiXin channel exists and wxType is exactly
		  // "weixin". Otherwise they are dropped.
		  if(weiXinInstance != null && "weixin".equals(wxType)) {
			  weiXinInstance.onActivityResult(requestCode, resultCode, data);
		  }
	  }

	  public static void setMode(boolean isDebug) {
	    isDeBug = isDebug;
	  }

	  public static void setUerId(String useid) {
	    uid = useid;
	  }

	  public void getSupportBuy()
	  {
		  // Both other-channel support flags are reset to 0 before UpdateGame is constructed.
		  otherAlipaySupport = 0;
		  otherWXSupport=0;
		  new UpdateGame(activity);
	  }

	  public void initAlipay() {
	    if (alipayInstance == null)
	      alipayInstance = new AlipayPayment(activity, instance);
	  }

	  public void initWeiXin() {
	    if (weiXinInstance == null)
	      weiXinInstance = IPayNowWeiXin.getInstance(activity, instance);
	  }

	  public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    payInstance.onActivityResult(requestCode, resultCode, data);
	  }

	  public void onDestroy(){
		  IPayNowWeiXin.onDestroy();
	  }

	  public void pay(Activity activity, int amount, String productName,String alipayCallback,PayCallback callback)  {
		  product_Name  = productName;
		  choosepayCallback = callback;
		  // A null or empty product name falls back to a default label.
		  if(product_Name == null || product_Name.equals("") ) {
			  product_Name = "产品";
		  }
		  if(alipayCallback.length()<=95) {
			  "".equals(alipayCallback);
		  }
		  callback.payResult(0, 0, "订单号异常", alipayCallback, "pay");
	  }

	  private long payTimeInterval5s = 1000l;
	  private String payTimeInterval5sShow = "1秒";
	  private String payCode = "";
	  private float payRmb = 0;

	  /**
	   * Milliseconds, compared against System.currentTimeMillis() differences. The default is
	   * 1000.
	   */
	  public void setPayTimeInterval30s(long payTimeInterval30s) {
	    this.payTimeInterval30s = payTimeInterval30s;
	  }

	  private long payTimeInterval30s = 1000L;
	  private String payTimeInterval30sShow = "1秒";

	  public void payByAlipay(int numid, float amount, String callBackID, String extras, String adId, PayCallback paycallback)
	  {
	    // A missing user id only queues a login task on the UI thread. The payment below goes
	    // ahead without waiting for it.
	    if (getUserid() == null) {
	      try
	      {
	        activity.runOnUiThread(new AlipayLoginTask(this));
	      }
	      catch (Exception localException1)
	      {
	        localException1.printStackTrace();
	      }
	    }
	    long nowTime = System.currentTimeMillis();

	    // Without a channel object, code 2 is reported and nothing is recorded.
	    if (alipayInstance != null)
	    {
	      // The same callBackID and amount within payTimeInterval30s is rejected with code 3. The
	      // same order after that passes, and so does any order once payTimeInterval5s has
	      // elapsed. A different order sooner is rejected. With both intervals at 1000 ms, a new
	      // order 400 ms later fails, and a repeat at 1200 ms passes.
	      if ((this.payCode.equals(callBackID)) && (this.payRmb == amount) && (nowTime - this.payTimes < this.payTimeInterval30s))
	      {
	        paycallback.payResult(numid, 3, "计费失败,时间间隔小于" + this.payTimeInterval30sShow + "！", System.currentTimeMillis() + "", "null");
	      }
	      else if (((this.payCode.equals(callBackID)) && (this.payRmb == amount)) || (nowTime - this.payTimes >= this.payTimeInterval5s))
	      {
	        String calling = extras;
	        // extras must not be null. An empty value is replaced by appid.
	        if (extras.equals("")) {
	          calling = appid;
	        }
	        // Order and time are recorded only on dispatch, so rejected attempts do not extend the
	        // wait.
	        this.payCode = callBackID;
	        this.payRmb = amount;
	        updatePayTimes(nowTime);
	        alipayInstance.pay(numid, amount, callBackID, calling, appid, adId, paycallback);
	      }
	      else
	      {
	        paycallback.payResult(numid, 3, "计费失败,时间间隔小于" + this.payTimeInterval5sShow + "！", System.currentTimeMillis() + "", "null");
	      }
	    }
	    else paycallback.payResult(numid, 2, "计费对象获取失败！", System.currentTimeMillis() + "", "null");
	  }

	  /**
	   * Same throttling and extras rules as payByAlipay, applied to the WeiXin channel.
	   */
	  public void payByWeiXin(int numid, float amount, String callBackID, String extras, String adId, PayCallback paycallback)
	  {
	    if (getUserid() == null) {
	      try
	      {
	        activity.runOnUiThread(new WeiXinLoginTask(this));
	      }
	      catch (Exception localException1)
	      {
	        localException1.printStackTrace();
	      }
	    }
	    long nowTime = System.currentTimeMillis();

	    if (weiXinInstance != null)
	    {
	      if ((this.payCode.equals(callBackID)) && (this.payRmb == amount) && (nowTime - this.payTimes < this.payTimeInterval30s))
	      {
	        paycallback.payResult(numid, 3, "计费失败,时间间隔小于" + this.payTimeInterval30sShow + "！", System.currentTimeMillis() + "", "null");
	      }
	      else if (((this.payCode.equals(callBackID)) && (this.payRmb == amount)) || (nowTime - this.payTimes >= this.payTimeInterval5s))
	      {
	        String calling = extras;
	        if (extras.equals("")) {
	          calling = appid;
	        }
	        this.payCode = callBackID;
	        this.payRmb = amount;
	        updatePayTimes(nowTime);

	        weiXinInstance.pay(numid, amount, callBackID, calling, appid, adId, paycallback);
	      }
	      else
	      {
	        paycallback.payResult(numid, 3, "计费失败,时间间隔小于" + this.payTimeInterval5sShow + "！", System.currentTimeMillis() + "", "null");
	      }
	    }
	    else paycallback.payResult(numid, 2, "计费对象获取失败！", System.currentTimeMillis() + "", "null");
	  }

	  /**
	   * Also called from PayChannel.updatePayTimes, so a channel can restart the throttle window.
	   */
	  public void updatePayTimes(long time)
	  {
	    this.payTimes = time;
	  }
}
