/*
 * Parses a recommended-software JSON reply into AppItem objects and stores the list in the
 * application extras under "channelKey". Items come from two places in order: first the
 * app_select.app_show entries, then, for each typeId listed in app_select.comm, the matching array
 * under apps. An item is dropped when its blacklist names this app's channel. The apps entries are
 * also dropped when their bundleid is already in SettingRecommendFragment.installedApps or when
 * the area check fails, and filterChannel and isPackageInstalled are the helper predicates
 * parseJson calls.
 */
package tv.pps.tpad.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.pps.modules.Log;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.model.AppInfo;
import tv.pps.tpad.model.AppItem;
import tv.pps.tpad.moresets.SettingRecommendFragment;
import tv.pps.tpad.utils.OtherUtils;

/**
 * 推荐附属软件json解析
 */
public class ParseSoftwareJson {
	
	/**
	 * Created once per instance and never cleared, so each parseJson call on the same object
	 * appends to the items from earlier calls, and the stored list is this same object.
	 */
	private List<AppItem> list = new ArrayList<AppItem>();
	private HashMap<String, Object> map = PPStvApp.getInstance().getExtras();
    
    
	public boolean parseJson(String result){
        // Stays false on null or empty input or any exception; only a complete pass stores the
        // list and returns true.
        boolean isSuccess = false;
        if (result != null && !result.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // The opt getters return null for missing keys, so an absent app_select or
                // app_show simply yields no items instead of failing.
                JSONObject appSelectObject = jsonObject.optJSONObject("app_select");
                if (appSelectObject != null) {
                    JSONArray appShowArray = appSelectObject.optJSONArray("app_show");
                    if (appShowArray != null) {
                        for (int i = 0; i < appShowArray.length(); i++) {
                            JSONObject object = appShowArray.optJSONObject(i);
                            if (object != null) {
                            	// optString yields an empty string when blacklist is missing,
                            	// which filterChannel treats as not blocked.
                            	String blackList = object.optString("blacklist"); 
                            	//对应渠道包不显示
                            	boolean isSkip = filterChannel(blackList);
                            	if(!isSkip){
                            		AppItem software = new AppItem();
                                    software.setAppId(object.optString("appID"));
                                    software.setAppIcon(object.optString("appIcon"));
                                    software.setAppPicture(object.optString("appPicture"));
                                    software.setSize(object.optString("size"));
                                    software.setScore(object.optString("score"));
                                    software.setType(object.optString("type"));
                                    software.setDescription(object.optString("description"));
                                    software.setBlacklist(object.optString("blacklist"));
                                    software.setJailbreak(object.optString("jailbreak"));
                                    software.setAppName(object.optString("appName"));
                                    software.setJumpType(object.optString("jumpType"));
                                    software.setPackageName(object.optString("bundleid"));
                                    software.setAppUrl(object.optString("appUrl"));
                                    JSONObject oglobalObject = object.optJSONObject("global");
                                    if (oglobalObject != null) {
                                        // Unlike the opt calls, getInt and getString throw when
                                        // location or order is missing or not convertible, which
                                        // aborts the whole parse and leaves the extras map
                                        // unchanged.
                                        software.setLocation(oglobalObject.getInt("location"));
                                        software.setOrder(oglobalObject.getString("order"));
                                    }
                                    list.add(software);
                            	}                           	
                            }
                        }
                    }
                }

                // The order of typeIds in comm sets the order in which category arrays are
                // appended after the app_show items.
                List<String> typerIds = new ArrayList<String>();//软件类型的ID号
                if (appSelectObject != null) {
                    JSONArray commArray = appSelectObject.optJSONArray("comm");
                    if (commArray != null) {
                        for (int i = 0; i < commArray.length(); i++) {
                            JSONObject softObject = commArray.optJSONObject(i);
                            if (softObject!= null) {
                                String typeString = softObject.optString("typeId");
                                if (typeString != null) {
                                    typerIds.add(typeString);
                                }
                            }
                        }
                    }
                }
                
                JSONObject appsObject = jsonObject.optJSONObject("apps");
                if (appsObject != null) {
                	for (int i = 0; i < typerIds.size(); i++) {
                		// Each typeId names a key under apps; a typeId with no matching array is
                		// skipped.
                		JSONArray subArray = appsObject.optJSONArray(typerIds.get(i));
                		if (subArray != null) {
                			Log.d("ppsinfo", "每个apps下面个数:"+subArray.length());
                			for (int j = 0; j < subArray.length(); j++) {//每种分类下面的附属软件
                				JSONObject object = subArray.optJSONObject(j);
                				if (object != null) {
                				//判断屏蔽的渠道
                					if(!filterChannel(object.optString("blacklist")) &&!isPackageInstalled(object.optString("bundleid"), SettingRecommendFragment.installedApps)){
                						// An entry reaches this check only if its blacklist does
                						// not name this channel and its bundleid is not among
                						// installedApps; OtherUtils.isLegitimateData on area_bl
                						// and area_wl then decides inclusion.
                						if(OtherUtils.isLegitimateData(object.optString("area_bl"), object.optString("area_wl"), "IP")){
                							AppItem software = new AppItem();
                                            software.setAppId(object.optString("appID"));
                                            software.setAppIcon(object.optString("appIcon"));
                                            software.setAppPicture(object.optString("appPicture"));
                                            software.setSize(object.optString("size"));
                                            software.setScore(object.optString("score"));
                                            software.setType(object.optString("type"));
                                            software.setDescription(object.optString("description"));
                                            software.setBlacklist(object.optString("blacklist"));
                                            software.setJailbreak(object.optString("jailbreak"));
                                            software.setAppName(object.optString("appName"));
                                            software.setJumpType(object.optString("jumpType"));
                                            software.setAppUrl(object.optString("appUrl"));
                                            // Entries from apps store bundleid as the bundle id
                                            // together with the area lists, whereas app_show
                                            // entries store it as the package name.
                                            software.setBundleId(object.optString("bundleid"));
                                            software.setAreaBlacklist(object.optString("area_bl"));
                                            software.setAreaWhitelist(object.optString("area_wl"));
                                            JSONObject oglobalObject =  object.optJSONObject("global");
                                            if (oglobalObject != null) {
                                                software.setLocation(oglobalObject.getInt("location"));
                                                software.setOrder(oglobalObject.getString("order"));
                                            }
                                            list.add(software);
                						}	
                					}
                				}
                			}
                		}
                		Log.d("ppsinfo", "list的大小:"+list.size());
                	}
                }
                
                // ParseSearchXml writes a map to the same "channelKey" extras entry, so whichever
                // parser runs last determines what is stored there.
                map.put("channelKey", list);                
                Log.d("listlogic","频道json解析成功");
                isSuccess = true; 
            }catch (Exception e) {
                e.printStackTrace();
            }
            if (!isSuccess) {
                Log.i("listlogic","频道json解析失败");
            }
        }
        return isSuccess;
    }
	
	/**
     * 屏蔽渠道
     * @param blackList 
     * @return
     */
    private boolean filterChannel(String blackList) {
    	// Splits the list on semicolons and trims each part before comparing with the app channel:
    	// "a; b" blocks channel "b". Null or empty input means not blocked.
    	boolean flag = false;
    	if(blackList != null && !"".equals(blackList)){
    		String[] blacklists = blackList.split(";");
    		for(String str : blacklists){
    			if(PPStvApp.getInstance().getAppChannel().equals(str.trim())){
    				flag = true;
    				break;
    			}
    		}
    	}			
		return flag;
	}
    
    //屏蔽已经安装过的
    private boolean isPackageInstalled(String packagename,ArrayList<AppInfo> list) {
    	// Returns false for a null or empty package name or list; otherwise it scans linearly for
    	// an AppInfo with an equal package name.
    	boolean flag = false;
    	if(packagename != null && !"".equals(packagename) && list != null && list.size() != 0){
    		for(AppInfo appInfo : list){
    			if(packagename.equals(appInfo.getPackageName())){
    				flag = true;
    				break;
    			}
    		}
    	}
    	return flag;
    }
}
