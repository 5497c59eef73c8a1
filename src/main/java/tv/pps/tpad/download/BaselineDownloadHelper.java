/*
 * Builds the address used to request baseline XML for a download, extracts a path segment from a
 * URL, and probes a URL's content length. getBaselineXML reads the object's video id and reports a
 * failure to BackDownloadService when that id is null. Otherwise it calls spellHttpXmlAddress,
 * which adds the id, an MD5 key, region, operator and app version to a base URL cached under
 * "baseline_url". getAllSize opens its own connection and releases it before returning.
 */
package tv.pps.tpad.download;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import tv.pps.modules.Log;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.player.PPSPlayerUtils;
import tv.pps.tpad.utils.OtherUtils;
import tv.pps.tpad.util.StringUtils;

public class BaselineDownloadHelper {
	
	/**
	 * 获取baseline获取xml地址
	 * @param object
	 * @return
	 */
	public static String getBaselineXML(DownloadObject object){
		
		// Stays null for a null object, a null or empty vid, or an empty built address.
		String xmlUrl = null;
		
		if(object != null){
			
			String xmlVid = object.vidioid;
			
			if(xmlVid == null)//如果vid为空， 说明下载有问题，回到初始状态，这个
			{
				if(object.isUgc){
					// The failure is reported under "ugc" or "bplv" depending on isUgc; no address
					// is built in this branch.
					BackDownloadService.DoneToService(object.name, null, "ugc", "0", "error", "100", "0");//统计访问baseline数据失败
				}else{
					BackDownloadService.DoneToService(object.name, null, "bplv", "0", "error", "100", "0");//统计访问baseline数据失败
				}
		
			}else{
				
				if(xmlVid != null && !xmlVid.equals("")){
					String httpxmlurl = spellHttpXmlAddress(xmlVid);
					
					if(httpxmlurl != null && !httpxmlurl.equals(""))
						xmlUrl = httpxmlurl;
				}
				
			}
		}
		
		return xmlUrl;
	}
	
	
	/**
	 * 获取xmlhttp的地址
	 * @param vid
	 * @return
	 */
	public static String spellHttpXmlAddress(String vid){
		String xmlhttpurl = "";
		String xml_url = (String)PPStvApp.getInstance().getCache().get("baseline_url");
		// An id containing "=" loses its first nine characters, and the trimmed id is used for
		// both the MD5 key and video_id.
		if(vid.contains("=")){
			vid = vid.substring(9);
		}
		
		String ugckey = PPSPlayerUtils.getUGCkey();
		String md5Vid = PPSPlayerUtils.calcMD5Key(vid,ugckey);
	    String regionEncoded = PPSPlayerUtils.getRegionEncoded();
        String operatorEncoded = PPSPlayerUtils.getOperatorEncoded();
		

        // Without a cached base URL the result stays empty, which getBaselineXML turns into null.
        if(xml_url != null && !xml_url.equals("")){
        	xmlhttpurl = xml_url+"video_id="+vid+"&key="+md5Vid+"&region="+regionEncoded+"&operator="+operatorEncoded+"&multisrc=1";
        	xmlhttpurl += "&can_iqiyi=1&ext=mp4&mobiePlatform=AP&mobileAppVersion="+StringUtils.getAppVersion(PPStvApp.getInstance());
        }
        
        return xmlhttpurl;
	}


	//同步获取文件夹id
	public static String getFidFromUrl(String url){
		String fid = null;
		if (url != null && url.lastIndexOf("/") > 0){
			url = url.substring(0, url.lastIndexOf("/"));
			if(url != null){
				 if(url.lastIndexOf("/")>0){
					 url = url.substring(url.lastIndexOf("/")+1);
					 fid = url;
				 }
			}
		}
		
		return fid;
	}
	
	
	/**
     * 获取allsize通过URL
     * @param urlstr
     * @return
     */
    public static long getAllSize(String urlstr){
    	HttpURLConnection conn = null;
    	// Stays -1 on an exception or a failing response code, and getContentLength itself gives
    	// -1 when the length is unknown.
    	long allsize = -1;
    	OtherUtils.disableConnectionReuseIfNecessary();
		try {
			URL url = new URL(urlstr);
			
			conn = (HttpURLConnection) url.openConnection();
			
			conn.setConnectTimeout(500000);
			conn.setReadTimeout(500000);
			int responsecode = conn.getResponseCode();
			
			Log.d("cc","请求返回大小："+"responseCode"+responsecode);
			Log.d("cc","请求返回url："+urlstr);
			
			// getResponseCode returns -1 when the reply is not valid HTTP, so that case is
			// excluded along with 4xx and 5xx.
			if(responsecode < 400 && responsecode != -1){
				
				int ALlSize = conn.getContentLength();
				allsize = ALlSize;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(conn != null){
				conn.disconnect();
			}
		}
		
    	return allsize;
    }
	
}
