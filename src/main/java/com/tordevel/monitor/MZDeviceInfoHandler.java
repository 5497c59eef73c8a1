/*
 * Gathers identifiers and attributes of the device and host app once, when the shared instance is
 * first built, and serves them through getters used to build report URLs. getDeviceInfoHandler
 * lazily creates the single instance under a lock on the application context. The constructor runs
 * initUAInfo, which fills app name and package, model, Android ID, a hashed device ID, OpenUDID
 * and the WebView user agent. Only the network type is read again on each call. Any value that
 * cannot be read stays an empty string unless its setter assigns null.
 */
package com.tordevel.monitor;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import org.OpenUDID.OpenUDID_manager;

public class MZDeviceInfoHandler {

	// Used to identify the type of network
	public static final String NetworkType_NotActive = "0";
	/**
	 * String codes returned by getCurrentNetworkType and sent as a report parameter.
	 */
	public static final String NetworkType_WIFI = "1";
	public static final String NetworkType_Mobile = "2";

	
	// Device Info
	private String imei_md5 = "";
	private String app_name = "";
	private String package_name = "";
	private String user_agent = "";
	private String openudid = "";
	private String android_id = "";
	private String network_type = "";
	private String device_model = "";
	private Context context = null;
	
	
	/**
	 * Keeps the context from the first call; contexts passed later are ignored.
	 */
	private static MZDeviceInfoHandler deviceHandler = null;
	private MZDeviceInfoHandler(Context context){
		this.context = context;
		initUAInfo();
	}
	
	protected static MZDeviceInfoHandler getDeviceInfoHandler(Context context){
		// Locks on the application context, which is the same object for every context in the
		// process, so concurrent first calls build only one instance.
		synchronized(context.getApplicationContext()){
			if(deviceHandler==null){
				deviceHandler = new MZDeviceInfoHandler(context);
			}
			return deviceHandler;
		}
	}
	
	
	private synchronized  void initUAInfo(){
		setAppInfo();

		setDeviceModel();
		
		setAndroidID();
		// need to add permission to manifest.xml	
		setIMEIMD5();
		setOpenUDID();
		setUA();
	}

	
	private void setDeviceModel() {
		this.device_model = Build.MODEL;
	}
	protected String getDeviceModel(){
		return this.device_model;
	}

	private void setUA(){
		// Creates a WebView only to read its default user agent string, which later becomes the
		// User-Agent header of report requests.
		WebView webview = new WebView(context);
		this.user_agent = webview.getSettings().getUserAgentString();
	}
	protected String getUA(){
		return this.user_agent;
	}
	
	
	private void setOpenUDID(){
		OpenUDID_manager.sync(this.context);
		// If OpenUDID is still uninitialized after sync, openudid stays empty.
		if(!OpenUDID_manager.isInitialized()) return;
		this.openudid = OpenUDID_manager.getOpenUDID();
	}
	protected String getOpenUDID(){
		return this.openudid;
	}
	
	private void setIMEIMD5(){
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// The raw id is never stored; only its MD5 hex is kept, and a null or empty id becomes ""
		// through getMD5.
		String deviceID = tm.getDeviceId();                              
		/* use MD5 algorithm to hash the original IMEI number */ 
		this.imei_md5 = MZUtils.getMD5(deviceID);
	}
	protected String getIMEIMD5(){
		return this.imei_md5;
	}
	
	private void setAndroidID(){
		this.android_id = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
	}
	protected String getAndoirdID(){
		return this.android_id;
	}
	
	
	/*
	 * Used to get App information, like app name, package name.
	 */
	private  void setAppInfo(){
		try {
			PackageManager pm = context.getPackageManager();
			if(pm!=null){
				PackageInfo pi = pm.getPackageInfo(context.getPackageName(),0);
				if(pi!=null){
					this.package_name = pi.packageName;
				}
			}
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if(ai != null){
				// A labelRes of 0 means there is no label resource, so the plain label is used;
				// when that is absent too, app_name becomes null and escapeParams later leaves it
				// out of the URL.
				if(ai.labelRes == 0){
					this.app_name = (ai.nonLocalizedLabel!=null)?ai.nonLocalizedLabel.toString():null;
				}else{
					this.app_name = context.getResources().getString(ai.labelRes);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	protected String getAppName() {
		return this.app_name;
	}
	protected String getPackageName() {
		return this.package_name;
	}
	
	
	/*
	 * Used to get current network type. <br/>
	 * 2G/3G/4G uses NetworkType_Mobile,  WIFI uses NetworkType_WIFI.
	 */
	protected String getCurrentNetworkType(){
		try {
			ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo infowifi = manager.getActiveNetworkInfo();
			// No active network gives "0"; every active type other than Wi-Fi counts as mobile.
			if(infowifi != null){
				if(infowifi.getType() == ConnectivityManager.TYPE_WIFI) {
					// WIFI
					this.network_type = NetworkType_WIFI;
				}else{
					// 2G/3G/4G
					this.network_type = NetworkType_Mobile;
				}
			}else{
				this.network_type = NetworkType_NotActive;
			}
 
		} catch (Exception e) {
			// On an exception network_type keeps its previous value, which starts as "".
			e.printStackTrace();
		}
		
		return this.network_type;
	}

}
