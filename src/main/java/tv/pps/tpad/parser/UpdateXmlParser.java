/*
 * Reads an upgrade XML stream (UTF-8, through Android's Xml pull parser) into one UpdateInfo and
 * puts it in the extras map under updateKey. Only Platforms elements whose os attribute is exactly
 * "Android_pad" feed their Update attributes and Info text into it. The right flag tracks whether
 * the current Platforms matched.
 */
package tv.pps.tpad.parser;

import android.util.Xml;

import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.model.UpdateInfo;

/**
 * 升级xml解析类
 *
 */
public class UpdateXmlParser {

	/**
	 * 
	 * @param inputStream 解析xml数据流
	 * @return 解析是否完成
	 */

	public boolean parseUpdate(InputStream inputStream) {
		if (inputStream != null) {
			try {
				XmlPullParser xmlPullParser = Xml.newPullParser();
				//设置数据源
				xmlPullParser.setInput(inputStream, "utf-8");
				int eventType = xmlPullParser.getEventType();
				
				HashMap<String, Object> dataMap = null;
				UpdateInfo update = null;
				// Set per Platforms element and cleared when it closes, so any Update or Info
				// outside a matching Platforms is ignored.
				boolean right = false;
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						// Created once for the whole document. Every matching Platforms writes
						// into this same object, so a later match overwrites earlier fields.
						update = new UpdateInfo();
						dataMap = PPStvApp.getInstance().getExtras();
						break;
					case XmlPullParser.START_TAG:
						if ("Platforms".equals(xmlPullParser.getName())) {
							int attrcount = xmlPullParser.getAttributeCount();
							for (int i = 0; i < attrcount; i++) {
								//判断是否pad端升级
								if(xmlPullParser.getAttributeName(i).equals("os")){
									String os=xmlPullParser.getAttributeValue(i);
									if(os.equals("Android_pad")){
										update.setPlatform(os);
										// The comparison is exact and case-sensitive, so
										// "android_pad" would not match.
										right=true;
									}else{
										right=false;
									}
								}
							}
						} else if ("Update".equals(xmlPullParser.getName())) {
							if(right){
								int attrcount = xmlPullParser.getAttributeCount();
								for(int i=0;i<attrcount;i++){
									if(xmlPullParser.getAttributeName(i).equals("Version")){
										// 版本号
										update.setVersionName(xmlPullParser.getAttributeValue(i));
									}else if(xmlPullParser.getAttributeName(i).equals("exFlag")){
										// 强制更新标志
										update.setUpdateFlag(xmlPullParser.getAttributeValue(i));
									}else if(xmlPullParser.getAttributeName(i).equals("lastForce")){
										update.setLastForcedVersion(xmlPullParser.getAttributeValue(i));
									}else if(xmlPullParser.getAttributeName(i).equals("Durl")){
										// 下载地址
										update.setDownloadUrl(xmlPullParser.getAttributeValue(i));
									}else if(xmlPullParser.getAttributeName(i).equals("MD5")){
										// MD5校验码
										update.setMd5(xmlPullParser.getAttributeValue(i));
									}
								}
							}
						} else if (xmlPullParser.getName().equals("Info")) {
							if (right) {
								// nextText reads the text and moves past the Info end tag.
								update.setUpdateLog(xmlPullParser.nextText());
							}
						}
						break;
					case XmlPullParser.END_TAG:
						if ("Platforms".equals(xmlPullParser.getName())) {
							if (update != null) {
								// Stored at every Platforms close, matched or not. A document with
								// no Android_pad platform therefore still stores an UpdateInfo on
								// which none of these setters ran.
								dataMap.put("updateKey", update);
								right = false;
							}
						}
						break;
					}
					eventType = xmlPullParser.next();
				}
				PpsLog.debug("listlogic", "升级页面解析成功");
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}
		PpsLog.info("listlogic", "升级页面解析失败");
		return false;
	}
}
