/*
 * Runnable that sends one GET request through HttpUtil on whichever thread runs it. With no
 * parameter map the url is requested as given. Otherwise the map is passed along with an encode
 * flag, which is true unless the three-argument constructor sets it.
 */
package tv.pps.tpad.common;

import java.util.HashMap;

import tv.pps.tpad.util.HttpUtil;

/**
 * 向服务器发送信息 GET 方式的连接在此处
 * 
 */
public class SendMessageGetToServer implements Runnable {

	private String url;
	private HashMap<String, String> hashMap;
	private boolean isEncode = true;

	public SendMessageGetToServer(String url) {
		this.url = url;
		isEncode = true;
	}

	public SendMessageGetToServer(String url, HashMap<String, String> map) {
		this.url = url;
		this.hashMap = map;
		this.isEncode = true;// 默认对参数编码
	}

	public SendMessageGetToServer(String url, HashMap<String, String> map,
			boolean isEncode) {
		this.url = url;
		this.hashMap = map;
		this.isEncode = isEncode;
	}

	@Override
	public void run() {
		if (null == hashMap) {
			HttpUtil.request(url);
		} else {
			HttpUtil.requestWithParams(url, hashMap, isEncode);
		}
	}

}
