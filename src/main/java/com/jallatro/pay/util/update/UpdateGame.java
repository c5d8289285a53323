/*
 * Fetches a remote payment configuration and keeps it in static fields that the rest of the SDK
 * reads through static getters. The constructor stores the context, opens the "paysdf" preferences
 * and starts a background thread that builds a device query string and passes it to sendUrl.
 * sendUrl either parses the JSON reply with exceJson, or calls getIntValue to restore the last
 * saved carrier values. exceJson sets the fields, saves the four carrier values and may pass an
 * upgrade offer to the IShowUpgrade listener. setShowUpgrade must be called before the reply
 * arrives, or the offer is dropped.
 */
package com.jallatro.pay.util.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.jallatro.pay.Payment;
import com.jallatro.pay.util.PubUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UpdateGame {
	private static boolean isupdate;
	private static boolean isshowdialog;
	private static boolean isconfirm;
	public static final String TAG = "UpdateGame";
	public static SharedPreferences paysdf;
	public static Context acTnew;
	/**
	 * The carrier charge values stay -1 until a reply or the saved preferences replace them.
	 * getPayCharge joins them in this order.
	 */
	public static int chinaMobile = -1;
    public static int unicom = -1;
    public static int telicom = -1;
    public static int otherCharge = -1;
    public static long delay = 20; 
    public static double sale = 0; 
    public static int buyType = -1;
    public static double discount = 0;
    public static UpdateGame instance;
    private IShowUpgrade showUpgrade;//增加监听
	/**
	 * The pay.update.url system property can override this base URL. The thread appends its query
	 * string straight onto it.
	 */
	protected static String updateSendUrl=System.getProperty("pay.update.url", "http://203.0.113.10:8080/pay/changeRecharge");
	public static String apkUrl;
	
	/**
	 * For example, the values 1, 2, -1 and 3 give "1|2|-1|3".
	 */
	public static String getPayCharge() {
        return "" + chinaMobile + "|" + unicom + "|" + telicom + "|" + otherCharge;
    }
	
	public static String getPaySupport() {
		return Payment.ydMGSupport + "," + Payment.ydMMSupport + "," + Payment.ltSupport + "," + Payment.dxSupport + "," + Payment.otherAlipaySupport + "," + Payment.otherWXSupport;
    }
	
	/**
	 * Keys are read one after another, and a missing key jumps to the outer catch. Fields read
	 * before that point keep their new values and later ones keep their old values. For example, a
	 * reply without "discount" updates the carrier values, delay and buyType but never saves them,
	 * because setIntValue runs after that key is read.
	 */
	public void exceJson(JSONObject json){
		try{
			chinaMobile = json.getInt("chinaMobile");
            unicom = json.getInt("unicom");
            telicom = json.getInt("telicom");
            otherCharge = json.getInt("otherChargeType");
            delay = json.getLong("time");
            buyType = json.getInt("game");
            discount= json.getDouble("discount");
            isconfirm=json.getBoolean("isconfirm");
            isupdate=json.getBoolean("isupdate");
            isshowdialog=json.getBoolean("isshowdialog");
            // The callback only logs. The carrier values are saved only after it returns.
            this.queryUpdateCallback(isupdate,isshowdialog);
            this.setIntValue(chinaMobile, unicom, telicom, otherCharge);
            boolean isUp = json.getBoolean("up");
            // When "up" is false, the upgrade fields are never read, so a reply may leave them
            // out.
            if(!isUp){
        		return;
        	}
        	String title = json.getString("title");
        	String url = json.getString("url");
        	String type = json.getString("type");
        	String items = json.getString("items");
        	String version = json.getString("name");
        	if(showUpgrade==null){
        		return;
        	}
        	try{
        		// The text after the last "/" of the url is passed as the file name. For example,
        		// ".../game_v2.apk" gives "game_v2.apk", and a url with no "/" is passed whole
        		// because lastIndexOf returns -1.
        		if(url.substring(url.lastIndexOf("/")+1, url.length())!=null){
        			showUpgrade.showUpgrade( isUp, url, type, title, items, url.substring(url.lastIndexOf("/")+1,url.length()));
        		}else{
        			showUpgrade.showUpgrade( isUp, url, type, title, items, version);
        		}
        	}catch (Exception e) {
        		try{
        			e.printStackTrace();
        		}catch (Exception e2){
        		}
        	}
		}catch (Exception e) {
			// 返回数据解析失败时忽略
        }
	}
	
	/**
	 * 后台返回的数据
	 */
	public static int getBuyType(){
		return buyType;
	}
	public static boolean getConfirm(){
		return isconfirm;
	}
	public static double getDiscount() {
        return discount;
    }
	public static boolean getIsshowdialog() {
        return isshowdialog;
    }
	public static boolean getIsupdate() {
        return isupdate;
    }
	public static boolean getIsconfirm() {
        return isconfirm;
    }
	public static double getSale() {
        return sale;
    }
	
	/**
	 * Each construction replaces the static context and instance, so the getters reflect the most
	 * recent one.
	 */
	public UpdateGame(Context acTnew) {
		UpdateGame.acTnew = acTnew;
		instance=this;
		paysdf = acTnew.getSharedPreferences("paysdf", Context.MODE_PRIVATE);
		boolean check = paysdf.getBoolean("isNewUser", false);
		// Once the flag is stored it reads back true, so the write happens only on the first run
		// for this preference store.
		if(!check){ // 如果沒有标记就是新用户
			paysdf.edit().putBoolean("isNewUser", true).commit();
		}
		// thread is an instance field, so this check guards only against restarting this
		// instance's own thread.
		if(!thread.isAlive()){
			thread.start();
		}
		// The key joins "versionCode" with the version name, and the value is the version code.
		// For example, name "1.2" and code 5 store "versionCode1.2" -> "5".
		setStringValue("versionCode"+PubUtils.getVersionName(UpdateGame.acTnew, UpdateGame.acTnew.getPackageName()), ""+PubUtils.getVersionCode(UpdateGame.acTnew));
	}
	/**
	 * Runs off the calling thread because sendUrl does blocking network I/O.
	 */
	Thread thread = new Thread(new Runnable() {
		@Override
		public void run() {
			String msg = "";
			try {
				
				// Only the app name, model, brand and display are URL-encoded; the other values
				// are appended raw. The random r value makes every request URL different.
				msg = "?imsi="+PubUtils.getIMSI(acTnew)
				+"&imei="+PubUtils.getImei(acTnew)
				+"&cpdm="+Payment.getCpCode()
				+"&pdm="+Payment.getCpID()
				+"&paySupport="+getPaySupport()
				+"&Mac="+PubUtils.getMac(acTnew)
				+"&softName="+URLEncoder.encode(PubUtils.getAppName(acTnew), "UTF-8")
				+"&model="+URLEncoder.encode(android.os.Build.MODEL, "UTF-8")
				+"&serial="+android.os.Build.SERIAL
				+"&brand="+URLEncoder.encode(android.os.Build.BRAND, "UTF-8")
				+"&disPlay="+URLEncoder.encode(android.os.Build.DISPLAY, "UTF-8")
				+"&androidID="+android.os.Build.ID
				+"&device="+android.os.Build.DEVICE
				+"&manufacturer="+android.os.Build.MANUFACTURER
				+"&fingerPrint="+android.os.Build.FINGERPRINT+"&versionCode="+PubUtils.getVersionCode(acTnew)
				+"&versionName="+PubUtils.getVersionName(acTnew, acTnew.getPackageName())
				+"&packageName="+acTnew.getPackageName()
				+"&r="+Math.random()
				+"&androidVersion="+android.os.Build.VERSION.SDK;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If building the query throws, msg is still empty and the bare base URL is requested.
			sendUrl(updateSendUrl+msg);
		}
	});
	public void setShowUpgrade(IShowUpgrade showUpgrade) {
		this.showUpgrade = showUpgrade;
	}

	public void queryUpdateCallback(boolean isUpdate,boolean isShowDialog){
		Log.v("hc", "isUpdate="+isUpdate+","+PubUtils.getImei(acTnew));
	}
	
	/**
	 * Returns only the minutes part of str1 minus str2, not the total minutes. For example, 1 hour
	 * 5 minutes apart gives 5. A parse failure returns 1.
	 */
	private long compare_date(String str1, String str2){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long minute;
		try {
			Date date2 = sdf.parse(str2);
			Date date1 = sdf.parse(str1);
			long diff = date1.getTime() - date2.getTime();
			long day = diff / (24 * 60 * 60 * 1000);
			long hour = (diff / (60 * 60 * 1000) - day * 24);
			minute = (diff / (60 * 1000) - day * 24 * 60 - hour * 60);
		} catch (Exception e) {
			e.printStackTrace();
			minute = 1;
		}
		return minute;
	}
	
	/**
	 * Both a missing network and any request or parse failure restore the last saved carrier
	 * values. A response without an entity leaves the fields as they are.
	 */
	public void sendUrl(String urlStr) {
		if (!PubUtils.IsHaveInternet(acTnew)) {
			// 无网络时使用上次保存的配置
			getIntValue();
		} else {
			HttpClient httpClient = new DefaultHttpClient();
			// The connect and read timeouts are each 8000 ms.
			httpClient.getParams().setParameter("http.connection.timeout", 8000);
			httpClient.getParams().setParameter("http.socket.timeout", 8000);
			try {
				HttpGet request = new HttpGet(urlStr);
				HttpResponse httpResponse = httpClient.execute(request);
				HttpEntity entity = httpResponse.getEntity();
				if (entity != null) {
					String returnData = EntityUtils.toString(entity);
					try {
						JSONObject json = new JSONObject(returnData);
						exceJson(json);
					} catch (Exception e) {
						e.printStackTrace();
						getIntValue();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				getIntValue();
			} finally {
				// Releases the connection whether the request succeeded or threw.
				httpClient.getConnectionManager().shutdown();
			}
		}
	}
	
	public void setNoNotworkState() {
		boolean check = paysdf.getBoolean("isNewUser", false);
		if(check&&!PubUtils.IsHaveInternet(acTnew)){
			
		}
	}

	public String getStringValue(String key){
		if(paysdf!=null){
			return paysdf.getString(key, null);
		}
		return null;
	}
	public void setStringValue(String key,String value){
		if(paysdf!=null){
			SharedPreferences.Editor editor=paysdf.edit();
			editor.putString(key, value);
			editor.commit();
		}
	}
	/**
	 * Reads the keys written by setIntValue and gives -1 for any not yet saved. The key here is
	 * "otherCharge", while the reply field is "otherChargeType".
	 */
	public void getIntValue(){
		if(paysdf!=null){
			chinaMobile = paysdf.getInt("chinaMobile", -1);
			unicom = paysdf.getInt("unicom", -1);
			telicom = paysdf.getInt("telicom", -1);
			otherCharge = paysdf.getInt("otherCharge", -1);
		}
	}
	/**
	 * Static, with parameters that shadow the fields. It does nothing until the constructor has
	 * set paysdf.
	 */
	public static void setIntValue(int chinaMobile,int unicom,int telicom,int otherCharge){
		if(paysdf!=null){
			SharedPreferences.Editor editor=paysdf.edit();
			editor.putInt("chinaMobile", chinaMobile);
			editor.putInt("unicom", unicom);
			editor.putInt("telicom", telicom);
			editor.putInt("otherCharge", otherCharge);
			editor.commit();
		}
	}
	public void ReadDate(JSONObject json){
		this.exceJson(json);
		
	}
	/**
	 * The download runs on its own thread into the app's files directory and replaces any file
	 * with the same name. Failures are only printed. The Handler binds to the calling thread's
	 * Looper; without one its constructor throws and the catch skips the toast.
	 */
	public void updateDownLoad(final String apkurl,final String downName,final String version) {
    	apkUrl = apkurl;
    	try{
    		new Thread(new Runnable(){
  				 @Override
  				 public void run() {
  					 // 下载安装包到应用的文件目录
  					 try (InputStream in = new URL(apkurl).openStream()) {
  						 Files.copy(in, new File(acTnew.getFilesDir(), downName).toPath(), StandardCopyOption.REPLACE_EXISTING);
  					 } catch (Exception e) {
  						 e.printStackTrace();
  					 }
  				 }
  			 }).start();
    		

    		try {
    			Handler handler = new Handler();
    			handler.post(new Runnable() {
                public void run() {
                	Toast.makeText(acTnew, "开始下载" + downName + " " + version, Toast.LENGTH_SHORT).show();
                }
    			});	
    		} catch (Exception e) {
				e.printStackTrace();
			}
    	}catch (Exception e) {
				e.printStackTrace();
			}
	} 
}
