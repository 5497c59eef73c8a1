/*
 * Wraps one HTTP request as a Runnable. With no parameter map it calls HttpUtil.request(url);
 * otherwise it calls HttpUtil.requestWithParams with the map and the enabled flag, which the first
 * two constructors set to true.
 */
package tv.pps.tpad.common;

import java.util.HashMap;

import tv.pps.tpad.util.HttpUtil;

public class RequestTask implements Runnable{
	
	private String url;
	private HashMap<String, String> params;
	private boolean enabled = true;
	
	public RequestTask(String url){
		this.url = url;
		this.enabled = true;
	}
	
	public RequestTask(String url, HashMap<String, String> params){
		this.url = url;
		this.params = params;
		this.enabled = true;
	}
	
	public RequestTask(String url, HashMap<String, String> params, boolean enabled){
		this.url = url;
		this.params = params;
		this.enabled = enabled;
	}
	
	@Override
	public void run() {
		if(params == null){
			HttpUtil.request(url);
		} else {
			HttpUtil.requestWithParams(url, params, enabled);
		}
	}

}
