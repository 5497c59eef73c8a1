/*
 * Runnable that hands its url and parameter map to HttpUtil.request in one call, on whichever
 * thread runs it.
 */
package tv.pps.tpad.common;

import java.util.HashMap;

import tv.pps.tpad.util.HttpUtil;

/**
 * 向服务器发送信息 POST 方式的连接在此处
 * 
 */
public class SendMessagePostToServer implements Runnable {
	private String url;
	private HashMap<String, String> hashMap;

	public SendMessagePostToServer(String url, HashMap<String, String> map) {
		this.url = url;
		this.hashMap = map;
	}

	@Override
	public void run() {
		HttpUtil.request(url, hashMap);
	}

}
