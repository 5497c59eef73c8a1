/*
 * Starts the app's EmsServer on a chosen port, saves the port the server reports, and registers
 * playback hosts with the server. The port comes from a resource default, which a stored
 * preference can override. If the app has no EmsServer, doStartEmsServer only logs.
 */
package tv.pps.tpad.localserver;

import android.content.Context;

import java.util.ArrayList;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.common.SettingsPrefs;
import tv.pps.tpad.player.PlayUrlHelper;

public class EmsServerUtils {
    public static void doStartEmsServer(Context context, SettingsPrefs spf) {
    	if(PPStvApp.getInstance().getEmsServer() != null){
        	PpsLog.debug("init emsserver");
             String ems_port_def =context.getResources().getString(R.string.EMS_DEFAULT_PORT);
        	 // Integer.parseInt throws NumberFormatException if the resource string or the stored
        	 // string is not a number, and nothing here catches it.
        	 int default_port = Integer.parseInt(ems_port_def);
        	 PpsLog.debug("default port is :"+default_port);

             if (spf != null) {
            	 String ems_port = spf.getString("EMS_PORT");
	     		
	     			if (ems_port != null) {
	     				int cached_port = Integer.parseInt(ems_port);
	     				// A stored port replaces the default only when it lies between 10000 and
	     				// 65534 inclusive. For example, a stored 8080 is ignored and the resource
	     				// default is used.
	     				if (cached_port >= 10000 && cached_port <= 65534) {
	     					PpsLog.debug("stored ems port is:" + cached_port);
	     					default_port = cached_port;
	     				}
	                     						
	     			} else {
	     				PpsLog.debug("NOT found the ems port yet.");
	     			}
             }
              
        	String agent_version=(spf != null)?spf.getString("APP_VERSION"):"";
        	int ret = PPStvApp.getInstance().getEmsServer().StartEmsServer(default_port, PPStvApp.getInstance().getNetworkType(),agent_version);
		 	if(ret < 0)
		 	{
				PpsLog.debug("startEmsServer failed,port="+default_port);			  
			}
		 	else
		 	{
		 		PpsLog.debug("startEmsserver reurn port="+ret);
		 		// The save check uses strict bounds, so a returned port of exactly 10000 or 65534
		 		// is not stored, even though the read check above would accept it.
		 		if (ret > 10000 && ret < 65534) {
		 			String ems_port = Integer.toString(ret);
		 			if(spf != null){	     				
		 				PpsLog.debug("to cache the port to config file.");
		 				spf.setString("EMS_PORT", ems_port);
		 				
		 			}
		 				
		 			}
		 			
		 	}
    		 
    		
    	}
    	else{
    		PpsLog.debug("emsserver is NULL");
    		
    	}
    	
    	
    }
       
    
    /**
     * Returns the host of each URL in input order, or null when the input is null. Each host is
     * sent to the server with its list index as the weight, so the first URL gets 0 and the second
     * gets 1.
     */
    public static ArrayList<String> setBPHostStrategy(
			ArrayList<String> playurls) {
    	ArrayList<String> mListUrls = null;
    	if(playurls != null){
			mListUrls = new ArrayList<String>();
			for(int i=0;i<playurls.size();i++){
				String domain = PlayUrlHelper.extractHost(playurls.get(i));
				PpsLog.verbose("jz_url","Bp--domain---->"+domain);
				mListUrls.add(domain);				
				EmsServer mEms = PPStvApp.getInstance().getEmsServer();
				if(mEms != null){
					mEms.setBPHostStrategy(domain, i);
				}
				
			}
			
    	}
		return mListUrls;	
	}

}
