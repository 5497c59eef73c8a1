/*
 * Background service that, once started, repeatedly pulls push messages from a remote server and
 * shows each accepted one as a status-bar notification. Each start cancels any running PushTask
 * and launches a new one. The task sleeps three hours and, if the local hour is between 9 and 22,
 * fetches an IP-region string through a two-step lookup, then downloads the message list and
 * filters it against that string. A message survives only if it is not blocked for the region,
 * targets no device model or one containing AM/AP, is timed within a day of now, and is not
 * already recorded in the user database. After notifying, onPostExecute launches a fresh task, and
 * the shared field messages carries the list from the background thread to that UI-thread step.
 */
package tv.pps.tpad.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

import tv.pps.tpad.R;
import tv.pps.tpad.WelcomeActivity;
import tv.pps.tpad.core.StatReporter;
import tv.pps.tpad.db.DataStore;
import tv.pps.tpad.db.UserDataDao;
import tv.pps.tpad.util.HttpUtil;
import tv.pps.tpad.util.ResponseStreamDecoder;

public class PushService extends Service {

	/**
	 * Written by doInBackground on the worker thread, then read and cleared by onPostExecute on
	 * the UI thread.
	 */
	private List<PushMessage> messages = null;
	/**
	 * The one active polling task; replaced on every start and after each completed push round.
	 */
	private PushTask task = null;
	/**
	 * When non-null, every message pushed in onPostExecute is also reported to StatReporter as a
	 * "post" event.
	 */
	private Intent intent; // 启动 Service 时收到的 Intent
	
	/**
	 * Returning null makes the service start-only; clients cannot bind to it.
	 */
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Cancelling the previous task first keeps repeated starts from leaving two polling loops
	 * running side by side.
	 */
	public void onStart(Intent startIntent, int startId) {
		super.onStart(startIntent, startId);
		this.intent = startIntent;
		if (task != null) {
			// cancel(true) interrupts the sleeping worker, which then sees isCancelled() and
			// returns false.
			task.cancel(true);
		}
		task = new PushTask();
		task.execute();
	}

	public void onLowMemory() {
		super.onLowMemory();
		if (task != null) {
			task.cancel(true);
		}
	}

	public void onDestroy() {
		super.onDestroy();
		// Cancelling here keeps the worker thread from looping on after the service is gone.
		if (task != null) {
			task.cancel(true);
		}
	}


	private class PushTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Loops until a non-null list is fetched, and every round sleeps before fetching, so the
		 * first fetch comes three hours after start (3 × 60 × 60 × 1000 = 10,800,000 ms).
		 */
		protected Boolean doInBackground(Void... arg) {

			while (true) {
				try {

					// 每3个小时拉取一次
					Thread.sleep(3L * 60L * 60L * 1000L);

					// 获取时间，判断是否在早上9点到晚上22点之间
					int hour = currentHour();

					// Inclusive on both ends, so any time from 9:00 through 22:59 qualifies, while
					// 8:xx and 23:xx are skipped until the next round.
					if (hour >= 9 && hour <= 22) {
						Log.d("pushinfo", "当前处于早上9点到晚上8点推送时间");

						// 获取当前地区的 IP 过滤信息
						String ipRanges = fetchIpQueryUrl();
						// A null here (any step of the lookup failed), or a null message list,
						// simply falls through to another three-hour sleep.
						if (ipRanges != null) {

							Log.d("pushinfo", "IP过滤地区:" + ipRanges);
							messages = fetchMessages(ipRanges);
							if (messages != null) {
								Log.d("pushinfo", "推送消息获取成功");
								// An empty list also ends the loop, in which case onPostExecute
								// shows nothing and just schedules the next round.
								break;
							}
						}
					} else {
						Log.d("pushinfo","当前不处于推送时间");
					}

				} catch (InterruptedException e) {
					// An interrupt without cancellation is swallowed and the loop carries on.
					e.printStackTrace();
					// 任务已取消时结束循环
					if (isCancelled()) {
						return false;
					}
				}
			}

			return true;

		}

		/**
		 * 推送消息
		 * 
		 * @param result
		 */
		protected void onPostExecute(Boolean result) {

			super.onPostExecute(result);
			// The index i doubles as notification id and PendingIntent request code, so messages
			// in one round get separate notifications, and a later round replaces notifications
			// that used the same index.
			if (result == true) {
				int size = messages.size();
				for (int i = 0; i < size; i++) {
					Log.d("pushinfo","推送数据不为空，开始推送消息");
					PushMessage msg = messages.get(i);
					// 多个消息时每个都推送
					showNotification(msg, i);
					if (intent != null) {
						StatReporter.getInstance().reportPushClick(msg.getSid(), "post");
					}
				}
			}

			// 移除已经通知的消息
			Log.d("pushinfo","推送完成，重新获取推送信息");
			messages.clear();
			// 启动新任务，准备下次推送
			if (task != null) {
				task.cancel(true);
				task = new PushTask();
				task.execute();
			}
		}
	}

	/**
	 * 从根列表中获取 IP 查询地址，再获取当前地区的 IP 信息
	 * 
	 * @return IP 信息, null 表示出现异常
	 */
	private String fetchIpQueryUrl() {
		// Two-step lookup: the root list supplies a query URL from the gens element, and that URL
		// returns the ip element whose c and s attributes form the result. A null at any step
		// returns null.
		InputStream is = HttpUtil
				.openStream("http://list1.media.example/mobile/newipadc/root.xml.zip");
		if (is != null) {
			is = ResponseStreamDecoder.decodeResponse(is);
			if (is != null) {
				String IpquryUrl = parseIpQueryUrl(is);
				if (IpquryUrl != null) {
					is = HttpUtil.openStream(IpquryUrl);
					if (is != null) {
						is = ResponseStreamDecoder.decodeResponse(is);
						if (is != null) {
							String ipRanges = parseIpRange(is);
							if (ipRanges != null) {
								return ipRanges;
							}
						}
					}

				}
			}

		}
		return null;
	}

	/**
	 * 根据 IP 范围获取推送信息
	 * 
	 * @param ipRanges
	 * @return
	 */
	private List<PushMessage> fetchMessages(String ipRanges) {
		// Downloads and decodes the full message list, then filters it in parseMessages; null when
		// the download or decoding yields no stream.
		InputStream is = HttpUtil
				.openStream("http://list1.media.example/mobile/android_push_msg.xml.zip");
		if (is != null) {
			is = ResponseStreamDecoder.decodeResponse(is);
			if (is != null) {
				List<PushMessage> messages = parseMessages(is, ipRanges);
				if (messages != null) {
					return messages;
				}
			}
		}
		return null;
	}

	/**
	 * 推送消息
	 * 
	 * @param msg
	 * @param id
	 */
	private void showNotification(PushMessage msg, int id) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		int icon = R.drawable.icon;
		CharSequence tickerText = getString(R.string.push_title);
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		CharSequence contentTitle = getString(R.string.push_title);
		CharSequence contentText = msg.getContent();
		// Tapping opens WelcomeActivity with the message sid under the extra key "detailsid".
		Intent notificationIntent = new Intent(this, WelcomeActivity.class);
		Bundle mySubMsg = new Bundle();
		mySubMsg.putString("detailsid", msg.getSid());
		notificationIntent.putExtras(mySubMsg);
		// FLAG_UPDATE_CURRENT with request code id makes a reused id carry the newest sid rather
		// than an older one.
		PendingIntent contentIntent = PendingIntent.getActivity(this, id,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(this, contentTitle, contentText,
				contentIntent);
		// Both fields are assigned rather than OR-ed, so sound is the only default and auto-cancel
		// is the only flag.
		notification.defaults = Notification.DEFAULT_SOUND;
		// 已经点击就自动取消
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotificationManager.notify(id, notification);
	}

	/**
	 * IP 查询地址 XML 解析
	 * 
	 * @param is
	 *            数据源
	 * @return url 地址, null 表示失败
	 */
	private String parseIpQueryUrl(InputStream is) {
		// Holds the ipqueryurl of the last gens element seen. If parsing throws, the value read so
		// far is returned, and the stream is closed in every case.
		String ipquryUrl = null;

		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					if ("gens".equals(parser.getName())) {
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							if (parser.getAttributeName(i).equals("ipqueryurl")) {
								ipquryUrl = parser.getAttributeValue(i);
							}
						}
					}

					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ipquryUrl;
	}

	/**
	 * 解析返回的 XML
	 * 
	 * @param is
	 *            输入流
	 * @param ipRange
	 *            剔除的 ip 范围
	 * @return
	 */
	private List<PushMessage> parseMessages(InputStream is, String ipRange) {
		List<PushMessage> msgs = null;
		PushMessage msg = null;

		// Fetched ranges and each message's block list share one separator rule: "a,b;c" splits
		// into a, b and c.
		Pattern p = Pattern.compile("[,;]");
		String[] ranges = p.split(ipRange);

		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			int event = parser.getEventType();
			// block and devicemodel are per-message scratch values, reset at each msg end tag.
			String block = null;
			String devicemodel = null;
			String time = null;

			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					// msgs exists only once START_DOCUMENT is seen, so a failure in setInput
					// returns null, while a later parse error returns the messages accepted so
					// far.
					msgs = new ArrayList<PushMessage>();
					msg = new PushMessage();
					break;
				case XmlPullParser.START_TAG:
					if ("msg".equals(parser.getName())) {
						// Attributes missing from the element leave the matching PushMessage
						// fields null.
						msg = new PushMessage();
						// 获取 msg 中属性
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							if (parser.getAttributeName(i).equals("tm")) {
								msg.setTime(parser.getAttributeValue(i));
							} else if (parser.getAttributeName(i).equals(
									"content")) {
								msg.setContent(parser.getAttributeValue(i));
							} else if (parser.getAttributeName(i).equals("sid")) {
								msg.setSid(parser.getAttributeValue(i));
							} else if (parser.getAttributeName(i).equals(
									"block")) {
								block = parser.getAttributeValue(i);
							} else if (parser.getAttributeName(i).equals(
									"devicemodel")) {
								devicemodel = parser.getAttributeValue(i);

							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// Filters run in order: region block, device model, time window, then the
					// database check, which also records the message.
					if ("msg".equals(parser.getName()) && msg != null) {

						
						time = msg.getTime2();
						// block 为空时所有地区都推送
						if (block == null || block.equals("")) {
							// A null block and an empty block both mean no region restriction.
							block = "";
						}

						// Device rule: a missing or empty devicemodel accepts any device;
						// otherwise it must contain "AM" or "AP" as a substring, e.g. "XAP1"
						// passes and "GT" is dropped.
						if (block.equals("")) {
							// devicemodel 为空或包含 AM/AP 时推送
							if (devicemodel == null || devicemodel.equals("")) {
								
								boolean isWithinPushWindow = isWithinPushWindow(time);
								if (isWithinPushWindow) {
									
									addIfNotSaved(msgs, msg);
								}

							} else if (devicemodel.contains("AM")
									|| devicemodel.contains("AP")) {
								
								boolean isWithinPushWindow = isWithinPushWindow(time);
								if (isWithinPushWindow) {
									
									addIfNotSaved(msgs, msg);
								}
							}

						} else if (!block.equals("")) {

							// Exact token match: if any block token equals any fetched range
							// token, the message is dropped. For example, block "a;b" against
							// ranges "b,c" drops it.
							String[] ips = p.split(block);
							boolean hasChars = false;
							for (int i = 0; i < ips.length; i++) {
								for (int j = 0; j < ranges.length; j++) {
									if (ips[i].equals(ranges[j])) {
										// 匹配 IP,此条不接收
										hasChars = true;
									}
								}
							}

							if (!hasChars) {
								if (devicemodel == null || devicemodel.equals("")) {
									
									boolean isWithinPushWindow = isWithinPushWindow(time);
									if (isWithinPushWindow) {
										
										addIfNotSaved(msgs, msg);
									}

								} else if (devicemodel.contains("AM")
										|| devicemodel.contains("AP")) {
									

									boolean isWithinPushWindow = isWithinPushWindow(time);
									if (isWithinPushWindow) {
										
										addIfNotSaved(msgs, msg);
									}
								}
							}
						}
						// Reset so the next msg element does not inherit this one's region or
						// device values.
						block = null;
						devicemodel = null;
					}
					break;
				}
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return msgs;
	}

	/**
	 * 判断是否在推送窗口
	 * 
	 * @param time推送时间
	 * @return 是否在当前时间前后一天之内
	 */
	private boolean isWithinPushWindow(String time) {
		// time is parsed as epoch seconds and the window is open on both ends, 86,400 s either
		// side of now. For now = 1,000,000, values strictly between 913,600 and 1,086,400 pass. A
		// null or non-numeric time returns false.
		boolean isWithinPushWindow = false;
		
		long pushTime;
		try {
			pushTime = Long.parseLong(time);
		} catch (NumberFormatException e) {
			Log.d("pushinfo","推送时间无效，不能推送信息");
			return false;
		}
		// 获取系统当前时间，秒
		long today = new Date().getTime() / 1000;

		if (pushTime > today - 1 * 24 * 60 * 60
				&& pushTime < today + 1 * 24 * 60 * 60) {
			Log.d("pushinfo","推送内容时间符合，可以推送信息");
			isWithinPushWindow = true;	
			
		}else{
			Log.d("pushinfo","推送时间差异，不能推送信息");
		}
		
		return isWithinPushWindow;

	}

	/**
	 * 数据库中已保存此影片时不推送，否则加入列表
	 * 
	 * @param messages
	 * @param msg
	 */
	private void addIfNotSaved(List<PushMessage> messages, PushMessage msg) {

		// The sid is recorded as soon as it is accepted, before any notification is shown. A
		// repeated sid later in the same document is therefore dropped too.
		String sid = msg.getSid();
		DataStore ds = new UserDataDao();
		boolean hasPush = ds.hasPush(sid);
		if (hasPush) {
			// 有相同的影片存在,跳过
			Log.d("pushinfo","数据库保存了此影片，不能推送此影片");
			return;
		} else {
			messages.add(msg);
			ds.addPush(sid);
		}
	}

	/**
	 * 获取当前时间(小时)
	 * 
	 * @return
	 */
	private int currentHour() {
		// In this pattern the hour sits at indices 11–12, giving 0–23 in the device's default time
		// zone.
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		Date day2 = new Date();
		long ts = day2.getTime();
		String res = sdf2.format(ts);
		int hour = Integer.parseInt(res.substring(11, 13));
		return hour;

	}

	/**
	 * IP 范围 XML 解析
	 * 
	 * @param is
	 *            数据源
	 * @return 由 c 和 s 属性组成的字符串, null 表示失败
	 */
	private String parseIpRange(InputStream is) {
		// Every end tag overwrites ipRange with the current c and s values joined by a comma, so
		// the root's closing tag decides the result. With no ip element seen, append writes
		// "null,null"; with no end tag at all, null is returned.
		String ipRange = null;

		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "utf-8");
			int eventType = parser.getEventType();

			String startIp = null;
			String endIp = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					if ("ip".equals(parser.getName())) {
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							if (parser.getAttributeName(i).equals("c")) {
								startIp = parser.getAttributeValue(i);
							} else if (parser.getAttributeName(i).equals("s")) {
								endIp = parser.getAttributeValue(i);
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					ipRange = new StringBuffer().append(startIp).append(",")
							.append(endIp).toString();
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ipRange;
	}

	/**
	 * 推送消息数据结构
	 */
	private static class PushMessage {
		/**
		 * Kept as the raw attribute string; only isWithinPushWindow parses it, as epoch seconds.
		 */
		private String time;
		private String content;
		private String sid;

		public String getTime2() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getSid() {
			return sid;
		}

		public void setSid(String sid) {
			this.sid = sid;
		}
	}

}
