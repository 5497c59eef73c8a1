/*
 * Reads an XML list of Url elements into a map from each Url's type attribute to the addresses in
 * its semicolon-separated url attribute, and publishes that map in the application's shared extras
 * under "baselinekey". An error document instead yields a map whose only entry is the text of its
 * code element, stored under "error". The map is stored when the closing Urls or error tag is
 * reached. The method returns true when the whole stream parsed without an exception, and closes
 * any non-null stream it was given.
 */
package tv.pps.tpad.parser;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.PPStvApp;

/**
 * 
 *Baseline解析类
 */
public class BaselineParser {

	private HashMap<String, Object> cache;
	
	public BaselineParser(){
		
		cache = PPStvApp.getInstance().getExtras();
	}
	
	/**
	 * @param is 输入流
	 * @return 解析结果
	 */
	
	
	public boolean parseBaseline(InputStream is) {
		
		if (is == null) {
	
			return false;

		}

	
		boolean result = false;
		
		try {

			XmlPullParser parser = Xml.newPullParser();
			
			parser.setInput(is, "utf-8");
			
			int eventType = parser.getEventType();
			
			HashMap<String,Object> map = null;
			String type = null;
			List<String> list = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				
				switch (eventType) {
					
					case XmlPullParser.START_TAG: {
						
							if("Urls".equals(parser.getName())){
								
								map = new HashMap<String,Object>();
								
							}else if("Url".equals(parser.getName())){
								
								list = new ArrayList<String>();
								type = null;
								// type is reset first, so a Url without a type attribute is stored
								// under a null key, which HashMap accepts.
								for(int i=0 ,n = parser.getAttributeCount();i<n;i++){
									
									if(parser.getAttributeName(i).equals("type")){
										
										type = parser.getAttributeValue(i);
								
									}else if(parser.getAttributeName(i).equals("url")){
										
										String server = parser.getAttributeValue(i);
										
										if(server!=null && !server.equals("")){
											
											// Example: url="a;b" gives [a, b]. String.split drops
											// trailing empty strings, so "a;" gives [a], while
											// "a;;b" keeps an empty middle entry.
											String[] arr = server.split(";");
											
											for(int j = 0;j<arr.length;j++){
												
												list.add(arr[j]);
											}
										}
									}
								}
								
							} 
							else if("error".equals(parser.getName())){
								
								map = new HashMap<String,Object>();
								
								cache = PPStvApp.getInstance().getExtras();
							}
							else if("code".equals(parser.getName())){
								
								String error = parser.nextText();
								if(error!=null && !error.equals("")){
									
									map.put("error", error);
								}
							}

							break;
					
					}//case
				
					case XmlPullParser.END_TAG: {
						
						if("Url".equals(parser.getName())){
									
							// A Url seen before any Urls or error start tag leaves map null and
							// throws here, so the method returns false.
							map.put(type, list);
							
						}	
						else if("Urls".equals(parser.getName())){
							
							cache.put("baselinekey", map);
						}
						else if("error".equals(parser.getName())){
							
							cache.put("baselinekey", map);
						}

						break;
					}//case END_TAG
								
				}//switch
			
			eventType = parser.next();
			
			}//while
			
			PpsLog.debug("listlogic", "解析BP页面成功");
		
			result = true;
	
			} catch (Exception e) {
		
			e.printStackTrace();
			
			PpsLog.info("listlogic", "解析BP页面失败");
		}
		finally {
			try {
				//关闭流
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	
		return result;
	
	}//parseBaseline

}
