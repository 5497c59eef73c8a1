/*
 * Fills placeholder values in ad report URLs and sends them as GET requests off the calling
 * thread. An instance is built with a view URL, a click URL, or (through the static error helper)
 * an error URL, plus the values to substitute. Each doPost*Info method splits its URL into a base
 * and a parameter map with StringUtils. It then replaces any parameter whose value exactly matches
 * one of the tag constants with the matching field, and hands both to doPost. The work runs on a
 * new thread, and doPost starts a second thread for the actual send, so callers never block and
 * get no result back.
 */
package tv.pps.tpad.adview;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import tv.pps.modules.Log;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.common.SendMessageGetToServer;
import tv.pps.tpad.statistics.MessageToService;
import tv.pps.tpad.util.StringUtils;

public class AdViewPostInfo {
	public static final String Tag = "AdViewPost";
	/**
	 * Tags are matched against whole parameter values with equals, so a tag inside a longer value
	 * is left untouched.
	 */
	private static final String TIME_TAG = "#TIME#";
	private static final String DEVICE_TYPE = "#DEV_TYPE#";
	private static final String IOS_VERSION = "#SYS_VER#";
	private static final String MAC_ADDRESS = "#MAC_ADDR#";
	private static final String PARTNER = "#PAETNER#";
	private static final String SYSTEM_TYPE = "#SYS_TYPE#";
	//ad post error tag
	private static final String CID = "#CID#";
	private static final String PP = "#PARTNER#";
	private static final String VODNET = "#VODNET#";
	private static final String FILEID = "#FILEID#";
	private static final String UA = "#CI#";
	
	/**
	 * Sent as its decimal string, so 1500 becomes "1500".
	 */
	private long time;	
	private String device_type = "";
	private String ios_version = "";
	private String uuid = "";
	private String partener = "";
	private String system_type = "";	
	
	/**
	 * If this is null or empty, the matching post is skipped and only a log line is written.
	 */
	private String posturl = null;
	private String clickposturl = null;	
		
	private String posterrorurl = null;
	
	private String cid = "";
	private String vodnet = "";
	private String pp = "";
	private String fileid = "";
	private String ua = "";
	
	public AdViewPostInfo(String posturl)
	{
		this.posturl = posturl;
	}
	
	/**
	 * Leaves posturl null, so only doPostClickAdInfo sends anything from this instance.
	 */
	public AdViewPostInfo(String clickposturl, long time)
	{
		this.clickposturl = clickposturl;
		this.time = time;
	}
	
	public AdViewPostInfo(String posturl, String clickposturl, long time, String device_type, 
			String ios_version, String uuid, String partener, String system_type)
	{		
		this.posturl = posturl;
		this.clickposturl = clickposturl;
		
		this.time = time;
		this.device_type = device_type;
		this.ios_version = ios_version;
		this.uuid = uuid;
		this.partener = partener;
		this.system_type = system_type;
	}	
	
	/**
	 * Only the static error helper builds this; posturl and clickposturl stay null.
	 */
	private AdViewPostInfo(String posterrorurl, String cid, String vodnet, String pp, String fileid, String ua)
	{
		this.posterrorurl = posterrorurl;
		
		this.cid = cid;
		this.vodnet = vodnet;
		this.pp = pp;
		this.fileid = fileid;
		this.ua = ua;
	}
	
	public void doPostAdInfo()
	{
		Log.d(Tag,"posturl:" + posturl);
		Thread t = new Thread()
		{
			@Override
			public void run()
			{
				// This check runs on the worker thread; fields set before start() are visible here
				// because Thread.start orders them.
				if ((posturl != null) && !posturl.equals(""))
				{
					String url = StringUtils.getDeliverUrlFromUrl(posturl);
					HashMap<String, String> map = StringUtils.getDeliverMapFromUrl(posturl);
					
					// Replacing the value of a key that is already present is not a structural
					// change to a HashMap, so this put inside the entrySet loop does not
					// invalidate the iterator.
					for (Map.Entry<String, String> entry : map.entrySet()) { 
						if (entry.getValue().equals(TIME_TAG))
						{
							map.put(entry.getKey(),new StringBuilder(String.valueOf(time)).toString());
							// Each value can match at most one tag, so the remaining comparisons
							// are skipped.
							continue;
						}
						
						if (entry.getValue().equals(DEVICE_TYPE))
						{
							map.put(entry.getKey(), device_type);
							continue;
						}
						if (entry.getValue().equals(IOS_VERSION))
						{
							map.put(entry.getKey(), ios_version);
							continue;
						}
						if (entry.getValue().equals(MAC_ADDRESS))
						{
							// The uuid field fills the MAC address tag.
							map.put(entry.getKey(), uuid);
							continue;
						}
						if (entry.getValue().equals(PARTNER))
						{
							map.put(entry.getKey(), partener);
							continue;
						}
						if (entry.getValue().equals(SYSTEM_TYPE))
						{
							map.put(entry.getKey(), system_type);
							continue;
						}
					}										
					doPost(url, map);
				}
				else
				{
					Log.d(Tag,"Ad post url is null....");
				}
			}
		};
		t.start();
	}
	
	/**
	 * Same substitution as doPostAdInfo, but driven by clickposturl; both use the same six tags
	 * and fields.
	 */
	public void doPostClickAdInfo()
	{
		Log.d(Tag,"clickposturl:" + clickposturl);
		Thread t = new Thread()
		{
			@Override
			public void run()
			{
				if ((clickposturl != null) && !clickposturl.equals(""))
				{
					String url = StringUtils.getDeliverUrlFromUrl(clickposturl);
					HashMap<String, String> map = StringUtils.getDeliverMapFromUrl(clickposturl);
					
					for (Map.Entry<String, String> entry : map.entrySet()) { 
						if (entry.getValue().equals(TIME_TAG))
						{
							map.put(entry.getKey(),new StringBuilder(String.valueOf(time)).toString());
							continue;
						}
						
						if (entry.getValue().equals(DEVICE_TYPE))
						{
							map.put(entry.getKey(), device_type);
							continue;
						}
						if (entry.getValue().equals(IOS_VERSION))
						{
							map.put(entry.getKey(), ios_version);
							continue;
						}
						if (entry.getValue().equals(MAC_ADDRESS))
						{
							map.put(entry.getKey(), uuid);
							continue;
						}
						if (entry.getValue().equals(PARTNER))
						{
							map.put(entry.getKey(), partener);
							continue;
						}
						if (entry.getValue().equals(SYSTEM_TYPE))
						{
							map.put(entry.getKey(), system_type);
							continue;
						}
					}										
					doPost(url, map);
				}
				else
				{
					Log.d(Tag,"Ad click post url is null....");
				}
			}
		};
		t.start();
	}
	
	public void doPostErrorAdInfo()
	{
		Log.d(Tag,"post_error_url:" + posterrorurl);
		Thread t = new Thread()
		{
			@Override
			public void run()
			{
				if ((posterrorurl != null) && !posterrorurl.equals(""))
				{
					String url = StringUtils.getDeliverUrlFromUrl(posterrorurl);
					HashMap<String, String> map = StringUtils.getDeliverMapFromUrl(posterrorurl);
					
					// Only the five error tags are replaced here, so time or device tags in an
					// error URL would be sent as literal text.
					for (Map.Entry<String, String> entry : map.entrySet()) { 
						if (entry.getValue().equals(CID))
						{
							map.put(entry.getKey(),cid);
							continue;
						}
						if (entry.getValue().equals(VODNET))						
						{
							map.put(entry.getKey(), vodnet);
							continue;
						}
												
						if (entry.getValue().equals(PP))
						{
							map.put(entry.getKey(), pp);
							continue;
						}
						
						if (entry.getValue().equals(FILEID))
						{
							map.put(entry.getKey(), fileid);
							continue;
						}
						
						if (entry.getValue().equals(UA))
						{
							map.put(entry.getKey(), ua);
							continue;
						}						
					}										
					doPost(url, map);
				}
				else
				{
					Log.d(Tag,"Ad error post url is null....");
				}
			}
		};
		t.start();
	}
	
	/**
	 * Gathers device and app details, joins them into pipe-separated strings, and posts them to a
	 * fixed error-report template.
	 */
	public static void doPostErrorAdInfo(String error, String ad_type, String file_id, String user_agent)
	{		
    	MessageToService mTs = MessageToService.getInstance();
    	String cidString = mTs.getUUID();
    	String os_version = mTs.getSystemVersion();
    	String device_factory = Build.BRAND;
    	// Build fields are guarded so that a missing value becomes empty instead of the text
    	// "null" in the joined string.
    	if(device_factory == null)
    		device_factory = "";
    	String device_model = Build.MODEL;
    	if(device_model == null)
    		device_model = "";
    	String appversion = mTs.getAppVersion();
    	// For example, OS "4.4", brand "B", model "M" and app version "2.1" give
    	// "android|4.4|B|M|2.1".
    	String vodnetString = "android|"+os_version+"|"+device_factory+"|"+device_model+"|"+appversion;    	
		
    	String ppString = PPStvApp.getInstance().getAppChannel();
    	// A null or empty error leaves just the app channel; channel "c1" with error "404" gives
    	// "c1|404".
    	if((error != null) && !error.equals("")){
    		ppString = ppString + "|" + error;
    	}
    	
    	String file_idString = "";
    	// A file id is reported only for one ad type value; otherwise an empty string fills the
    	// tag.
    	if((ad_type != null) && ad_type.equals("pps") && (file_id != null))
    	{    		
			file_idString = ad_type + "|" + file_id;
    	}
    	
		String uaString = user_agent;
		
		// The template's query values are exactly the five error tags, so each one gets replaced.
		AdViewPostInfo aderrorpost = new AdViewPostInfo("http://stat.example/vodds/addlerr2.php?cid=#CID#&vodnet=#VODNET#&pp=#PARTNER#&files=#FILEID#&ci=#CI#",
				cidString, vodnetString,ppString, file_idString, uaString);
		aderrorpost.doPostErrorAdInfo();
	}	
	
	private void doPost(String url,HashMap<String, String> map)
	{
		// A null base URL drops the post silently; the map is built but never sent.
		if(url  != null){
			SendMessageGetToServer sendmessage = new SendMessageGetToServer(url,map);
			// Runs the sender on yet another thread, so the worker thread that called doPost ends
			// right after starting it.
			Thread t = new Thread(sendmessage);
			t.start();			
		}
		
	}
	
}
