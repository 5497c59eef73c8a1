/*
 * Reads an upload-category XML stream with a pull parser and builds one SortInfo per sort element
 * from its sort_id and sort_name attributes. The SortInfo objects are collected into a list that
 * sort_list opens. When sort_list closes, the list goes into the extras map under classKey, the
 * same key ClassJsonParser writes. Once the stream is non-null, it is closed on every path.
 */
package tv.pps.tpad.parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.model.SortInfo;

/**
 * 上传分类xml解析
 * 
 */
public class SortXmlParser {
	private HashMap<String, Object> dataMap = PPStvApp.getInstance().getExtras();

	/**
	 * 
	 * @param inputStream
	 *            解析xml数据流
	 * @return 解析是否完成
	 */

	public boolean parseSorts(InputStream inputStream) {
		if (inputStream != null) {
			try {
				// 获取一个pull解析工厂
				XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
				// 开启命名空间支持
				pullParserFactory.setNamespaceAware(true);
				// 获取XmlpullParser的实例
				XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
				// 给解析输入数据源
				xmlPullParser.setInput(inputStream, "GBK");

				List<SortInfo> sorts = null;
				SortInfo sortInfo = null;

				// 取得第一个事件
				int eventType = xmlPullParser.getEventType();

				while (eventType != XmlPullParser.END_DOCUMENT) {

					switch (eventType) {
					case XmlPullParser.START_TAG:
						if ("sort_list".equals(xmlPullParser.getName())) {
							// 实例化list
							sorts = new ArrayList<SortInfo>();
						} else if ("sort".equals(xmlPullParser.getName())) {
							// 实例化SortInfo
							sortInfo = new SortInfo();
							int attrcount = xmlPullParser.getAttributeCount();
							for (int i = 0; i < attrcount; i++) {
								if (xmlPullParser.getAttributeName(i).equals("sort_id")) {
									// 分类ID
									sortInfo.setSortId(xmlPullParser.getAttributeValue(i));
								} else if (xmlPullParser.getAttributeName(i)
										.equals("sort_name")) {
									// 分类名称
									sortInfo.setSortName(xmlPullParser
											.getAttributeValue(i));
								}
							}
						}
						break;
					case XmlPullParser.END_TAG:
						if ("sort".equals(xmlPullParser.getName())) {
							// A sort element met before any sort_list leaves sorts null, so this
							// add throws. The exception is caught below and the call returns
							// false.
							if (sortInfo != null) {
								// 将SortInfo加入list
								sorts.add(sortInfo);
							}
						} else if ("sort_list".equals(xmlPullParser.getName())) {
							if (sorts != null) {
								// 将sorts加入dataMap
								dataMap.put("classKey", sorts);
							}
						}
						break;
					}
					// 进入下一个元素并触发相应事件
					eventType = xmlPullParser.next();
				}
				// Also returns true when no sort_list appeared; classKey is then left untouched.
				PpsLog.debug("listlogic", "解析上传类型成功");
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		PpsLog.info("listlogic", "解析上传类型失败");
		return false;
	}
}
