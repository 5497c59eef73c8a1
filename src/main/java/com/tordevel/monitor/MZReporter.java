/*
 * Builds and sends one report. init stores the URL, retry count, timestamp and optional id, and
 * records whether the URL contains "&o=". sendReport inserts device and app parameters from
 * MZDeviceInfoHandler before that "&o=" part, or at the end, and sends the result through
 * MZNetworkConnector. On failure it saves the original URL and retry count through MZLogOperation
 * for a later resend. Any exception is printed and the method returns.
 */
package com.tordevel.monitor;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class MZReporter {
 
	private static final String VAL_ENCODING = "UTF-8";
	
	private static final String MZ_PARAM_OPENUDID = "m0";
	private static final String MZ_PARAM_ANDROID_ID = "m1";
	private static final String MZ_PARAM_MD5_IMEI = "m2";
	private static final String MZ_PARAM_APP_NAME = "mn";
	private static final String MZ_PARAM_PACKAGE_NAME = "mp";
	private static final String MZ_PARAM_TIMESTAMP = "mt";
	private static final String MZ_PARAM_RETRY_TIME = "mr";
	private static final String MZ_PARAM_NETWORK_TYPE = "mw";
	private static final String MZ_PARAM_DEVICE_INFO = "md"; 
	private static final String MZ_PARAM_IESID = "mi";

	
	private String reportURL;
	private Integer retryTimes;
	private Integer timestamp;
	/**
	 * Set by init when the URL contains "&o="; sendReport then keeps that part last.
	 */
	private Boolean hasRedirect = false;
	private Context context;
	private String iesId;
	
	
	public MZReporter(Context context){
		this.context = context;
	}
	
	
	public void init(String reportURL, Integer retryTimes, Integer timestamp, String iesId){
		this.reportURL = reportURL;
		this.retryTimes = retryTimes;
		this.timestamp = timestamp;
		this.iesId = iesId;
		if(reportURL.contains("&o=")){
			hasRedirect = true;
		}
	}

	
	
	public void sendReport() {
		try {			
			String preUrl = reportURL;
			if(hasRedirect){
				// For A?x=1&o=B the prefix is A?x=1; parameters follow as "&key=value" pairs, and
				// "&o=B" is appended again at the end.
				preUrl = reportURL.substring(0,reportURL.indexOf("&o="));
			}
			
			// An empty prefix, from an empty URL or one starting with "&o=", means nothing is sent
			// or saved.
			if(preUrl.length()!=0){
				HashMap<String,Object> paramsMap = generateParamsMap(context);
				String splicedURL = preUrl + spliceUrlWithParams(paramsMap);
				if(hasRedirect){
					splicedURL += reportURL.substring(reportURL.indexOf("&o="));
				}
				MZDeviceInfoHandler deviceHandler = MZDeviceInfoHandler.getDeviceInfoHandler(context);
				Log.i("MZMonitor", splicedURL);
				boolean isSucessed = new MZNetworkConnector(splicedURL, deviceHandler.getUA()).connect(context);
				if(isSucessed){
					Log.i("MZMonitor", "Successed.");
				}else{
					// 当日志上传失败时积累到本地SQlite，以便重发
					ContentValues values = new ContentValues();
					values.put("timestamp", timestamp);
					// The original URL is saved, not the spliced one, so a resend adds fresh
					// parameters to it.
					values.put("reporturl",reportURL);
					values.put("retrytimes",retryTimes);
					values.put("iesid", iesId);
					MZLogOperation.getLogOperation(context).saveLog(values);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	
	/**
	 * HashMap iteration order is unspecified, so parameter order in the URL may vary; null values
	 * are dropped later by escapeParams.
	 */
	private HashMap<String,Object> generateParamsMap(Context context){
		MZDeviceInfoHandler deviceHandler = MZDeviceInfoHandler.getDeviceInfoHandler(context);
		HashMap<String,Object> paramsMap = new HashMap<String,Object>();
		paramsMap.put(MZ_PARAM_ANDROID_ID, deviceHandler.getAndoirdID());
		paramsMap.put(MZ_PARAM_APP_NAME, deviceHandler.getAppName());
		paramsMap.put(MZ_PARAM_MD5_IMEI, deviceHandler.getIMEIMD5());
		paramsMap.put(MZ_PARAM_OPENUDID, deviceHandler.getOpenUDID());
		paramsMap.put(MZ_PARAM_TIMESTAMP, timestamp);
		paramsMap.put(MZ_PARAM_PACKAGE_NAME, deviceHandler.getPackageName());
		paramsMap.put(MZ_PARAM_RETRY_TIME, retryTimes);
		paramsMap.put(MZ_PARAM_NETWORK_TYPE, deviceHandler.getCurrentNetworkType());
		paramsMap.put(MZ_PARAM_DEVICE_INFO, deviceHandler.getDeviceModel());
		if(iesId!=null){
			paramsMap.put(MZ_PARAM_IESID, iesId);
		}
		return paramsMap;
	}
	
	
	private String spliceUrlWithParams(HashMap<String,Object> paramsMap){
		StringBuilder sb = new StringBuilder();
		for(Map.Entry<String, Object> entry : paramsMap.entrySet()){
			escapeParams(sb, entry.getKey(), entry.getValue());
		}
		return sb.toString();
	}
	
	
	private static void escapeParams(StringBuilder url, String key, Object value) {
		// Pairs with a null value, such as a null app name or iesId, are skipped. Each pair is
		// joined with "&" only, so the prefix must already contain a query string for them to
		// parse as parameters.
		if (key != null && key.length() > 0 && value != null) {
			try {
				url.append("&").append(URLEncoder.encode(key, VAL_ENCODING)).append("=").append(URLEncoder.encode(value+"", VAL_ENCODING));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
