/*
 * Wraps a set of native libraries in one Java object that starts, queries and stops a local media
 * server. The static block loads the libraries before any native method can run. Init sets up the
 * native environment, and finalize tears it down. StartEmsServer gathers the config path, device
 * identity, user agent, MAC, UUID, cache directory and port into an EmsInitData and hands it to
 * the native startEmsServer. postEmsEvent queues each event on a shared handler, whose
 * handleMessage passes it by type to whichever of three listeners is set.
 */
package tv.pps.tpad.localserver;

import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.common.SettingsPrefs;
import tv.pps.tpad.util.StringUtils;

public class EmsServer {
	private static final String Tag = "EmsServer";
	public static final int EMS_CONNECT_SERVER_REQ = 0;
	public static final int EMS_DISCONNECT_SERVER_REQ = 1;
	
	/**
	 * These are the message what values that handleMessage switches on, and postEmsEvent passes
	 * its what argument through unchanged. An event reaches a listener only when what is 1
	 * (error), 2 (normal) or 3 (local server). Any other value is only logged.
	 */
	private static final int EMS_ERROR_EVENT = 1;
	private static final int EMS_NORMAL_EVENT = 2;
	private static final int EMS_LS_EVENT = 3;



    static {
	    // These loads run once, when the class is initialised, and so before any native method
	    // below can be called. If a library is missing, System.loadLibrary throws
	    // UnsatisfiedLinkError and the class fails to initialise.
	    System.loadLibrary("Key");
	    System.loadLibrary("emsbase");
	    System.loadLibrary("emsnet");
		System.loadLibrary("emslive");
		System.loadLibrary("h265dec");
		System.loadLibrary("ffmpeg_pps");
		System.loadLibrary("emssv");

	    System.loadLibrary("ems_jni");
	    System.loadLibrary("pplayer");
    }
	/**
	 * Pairs with unInitNativeEnv in finalize, so the native environment set up here lasts until
	 * the garbage collector reclaims this object.
	 */
	public void Init() {
		PpsLog.debug(Tag, "+Begin@Init");
		initNativeEnv();
		PpsLog.debug(Tag, "-End@Init");	
	}
	@Override
	protected void finalize() { 
		PpsLog.debug(Tag, "+Begin@finalize");
		unInitNativeEnv();
		PpsLog.debug(Tag, "-End@finalize");	
	}
	
	 /**
	  * The handler is static, so every EmsServer shares one. Each constructor call replaces it,
	  * and events from then on reach only the listeners of the newest instance.
	  */
	 private static EmsEventHandler mEmsHandler = null;
	    
	 /**
	  * Binds the handler to the calling thread's looper, so listeners run on that thread. A thread
	  * without a looper falls back to the main looper. If neither exists, the handler stays null
	  * and postEmsEvent drops every event.
	  */
	 public EmsServer() {
	        Looper looper = Looper.myLooper();
	        if (looper != null) {
	            PpsLog.verbose(Tag, "getmyLooper");
	            mEmsHandler = new EmsEventHandler(this, looper);
	        } 
	        else {
	            looper = Looper.getMainLooper();
	            if (looper != null) {
	                PpsLog.verbose(Tag, "getMainLooper");
	                mEmsHandler = new EmsEventHandler(this, looper);
	            } 
	            else {
	            	 PpsLog.error(Tag, "Failed to get Looper");
	                mEmsHandler = null;
	            }
	        }
	 }
	 
	    // Called from native code to deliver events on the handler's thread
	    private static void postEmsEvent(int what, int arg1, int arg2) {
	        // With no handler the event is dropped, but the debug log below still runs.
	        if (mEmsHandler != null) {
	            // The message object is null, so only what, arg1 and arg2 reach handleMessage.
	            Message m = mEmsHandler.obtainMessage(what, arg1, arg2, null);
	            mEmsHandler.sendMessage(m);
	        }

	    	 PpsLog.debug(Tag, "postEmsEventwhat="+what+"arg="+arg1);
	    }

	 
	  /*打开DEMO层event侦听器，ems回调到DEMO层*/
	  public interface OnEmsEventListener
	    {
	       void OnEmsEventNotify(EmsServer ems,int arg1,int arg2);
	    }
	    /**
	     * Each listener field holds at most one callback. Setting a new listener replaces the old
	     * one, and setting null silences that event type.
	     */
	    private OnEmsEventListener mOnEmsEventListener;
	    public void SetOnEmsEventListener(OnEmsEventListener l)
	    {
	        PpsLog.debug(Tag, "***call SetOnEmsEventListener");
	    	mOnEmsEventListener = l;
	    }
	  
	    public interface OnEmsErrorListener
	    {
	       void  OnEmsError(EmsServer ems,int arg1,int arg2);
	    }
	    private OnEmsErrorListener mOnEmsErrorListener;
	    public void SetOnEmsErrorListener(OnEmsErrorListener l)
	    {
	        PpsLog.debug(Tag, "***call SetOnEmsErrorListener");
	    	mOnEmsErrorListener = l;	    	
	    }
	    
	    public interface OnLocalSvEventListener {
			 void OnLocalSvEventNotify(EmsServer ems,int arg1,int arg2);
	    }
	    
	    private OnLocalSvEventListener mOnLsEventListener;
	    public void SetOnLocalSvEventListener(OnLocalSvEventListener l) {
	        PpsLog.debug(Tag, "***call SetOnLocalSvEventListener");
	        mOnLsEventListener = l;
	    }

          
	    /**
	     * This is a non-static inner class, so handleMessage reads the listener fields of the
	     * EmsServer that built it. mEmsServer is that same instance and is passed to each
	     * callback.
	     */
	    private class EmsEventHandler extends Handler
	    {		 
	        private EmsServer mEmsServer = null;

	        public EmsEventHandler(EmsServer ems, Looper looper) {
	            super(looper);
	            mEmsServer = ems;
	        }

           @Override  
            public void  handleMessage(Message msg)  {
        	    // Listeners are read when the message is handled, not when it is posted. A
        	    // listener set after posting but before handling still receives the event.
        	    switch(msg.what){  
        	    case EMS_ERROR_EVENT:
        			if (mOnEmsErrorListener != null){
        				 mOnEmsErrorListener.OnEmsError(mEmsServer,msg.arg1,msg.arg2);
        			}
        	          break;
        	    case EMS_NORMAL_EVENT:
        			if (mOnEmsEventListener != null)
	        				 mOnEmsEventListener.OnEmsEventNotify(mEmsServer,msg.arg1,msg.arg2);
        		        break;
        	    case EMS_LS_EVENT:
        	    	PpsLog.debug(Tag, "EMS_LS_EVENT:Msg.arg1="+msg.arg1+"Msg.arg2="+msg.arg2);
        		    if ( mOnLsEventListener != null)
        		    	mOnLsEventListener.OnLocalSvEventNotify(mEmsServer,msg.arg1,msg.arg2);    
        			    break;   
        	    	default:
                    	 PpsLog.debug(Tag, "Unkown Msg:msg.what="+msg.what+"msg.arg1="+msg.arg1);
        		         break;
        	      
        	    }  
            }    		


	    }

	    /**
	     * Returns -1 without starting when the config file cannot be prepared. Otherwise it
	     * returns whatever the native startEmsServer returns, which EmsServerUtils treats as a
	     * port unless it is negative.
	     */
	    public int StartEmsServer(int dstPort,int flag,String appVersion) {     
	        EmsInitData InitData = new EmsInitData();
	 		int ret = -1;
	        
	        String configPath= initEmsConfigInfo();
	        if(configPath == null) {
	        	PpsLog.error(Tag,">>>>>init configure info failed.");
	        	return ret;
	        }	        
	        
			PpsLog.debug(Tag,"config file:" + configPath);	 		
	 		
	        InitData.mConfigFile = configPath;
	        // Brand and model are URL-encoded before they enter the user agent, so spaces become
	        // '+' and other unsafe characters become %XX escapes.
	        String Factory = URLEncoder.encode(Build.BRAND);
	        if(Factory == null)
	        {
	        	PpsLog.error(Tag,"Factory is empty");
	        	Factory = "";
	        }
	        InitData.mManufacturer = Factory;
	        
	        String Device = URLEncoder.encode(Build.MODEL);
	        if(Device == null)
	        {
	        	PpsLog.error(Tag,"Device is empty");
	        	Device ="";
	        }
	        InitData.mModel = Device;
	        // Worked example: brand Foo, model Bar 1, release 10 and appVersion 2.0 give
	        // Foo-Bar+1-Android r10-App v2.0. appVersion itself is appended without encoding.
	        String strUA = InitData.mManufacturer + "-" + InitData.mModel;
	        strUA += "-Android r";
	        strUA +=URLEncoder.encode(Build.VERSION.RELEASE);
	       
	        strUA +="-App v";
	        strUA += appVersion; 
	        InitData.mUaInfo =  strUA;      
	        	        
	     	PpsLog.debug(Tag,"user agent:" + InitData.mUaInfo);
	        
	        String macaddress =StringUtils.getMacAddress();
	        macaddress =URLEncoder.encode(macaddress);
	        PpsLog.debug(Tag, "mac="+macaddress);
			if(macaddress == null)
			{	PpsLog.error(Tag,"Mac is empty");
				macaddress ="";
			}
			InitData.mMacAddress =macaddress;
			
	        String  uuid= StringUtils.getUuid();
	        uuid=URLEncoder.encode(uuid);
	        String  uuid_new = uuid;
	        if(uuid_new == null)
	        {	PpsLog.error(Tag,"uuid is empty");
	        	uuid_new ="";
	        }
	        PpsLog.debug(Tag, "uuid_new="+uuid_new);
	        InitData.mUUID = uuid_new;
		    
		    // A null cacheDir leaves mBpCacheDir unchanged, but the null is still passed to the
		    // native side in InitData.
		    String  cacheDir = getCacheDir();    
		    if(cacheDir != null)
		    {
		    	PpsLog.debug(Tag, "cacheDir="+cacheDir); 
		    	mBpCacheDir = cacheDir;		    	
		    }
		    
		    InitData.mCacheDir = cacheDir;  
		    InitData.mOnlineFlag = flag;
	    	InitData.mListeningPort = dstPort;
	    	InitData.mQiyiKeyExpiredtime = 86400;//24h in second
	    	PpsLog.debug(Tag,"OnlineFlag:" + flag + "  Listening port: " + dstPort);	
			
	    	String LogDir = Environment.getExternalStorageDirectory().getAbsolutePath();
	    	InitData.mLogDir = LogDir;	
	    	
	        ret = startEmsServer(InitData);
		 	return ret;

	    }   
	    
	    /**
	     * Set only by StartEmsServer, and only from a non-null getCacheDir result; it stays null
	     * until then.
	     */
	    private String mBpCacheDir = null;
	    public String getBPCacheDir(){
	    	return mBpCacheDir;
	    }
	    
	    /**
	     * Picks a base directory in this order: the saved 'add' preference with /.pps/download
	     * removed, then the external storage root if it is mounted, then /mnt/sdcard/. If the base
	     * exists, it creates .pps and .pps/bpcache under it and returns the bpcache path with a
	     * trailing slash. If the base does not exist, it returns null.
	     */
	    private String getCacheDir() {
	    	String cacheDir = null;	    	
	    	SettingsPrefs spf = SettingsPrefs.getInstance();
	    	if(spf != null) {
	    		cacheDir=spf.getString("add");
	    	    if(cacheDir != null) {
	    		    PpsLog.debug(Tag, "set cachedir by dowload path:" + cacheDir);
	    		    // Example: a saved path of /sdcard/.pps/download becomes /sdcard, so the cache
	    		    // ends up at /sdcard/.pps/bpcache/, beside the download folder.
	    		    cacheDir = cacheDir.replace("/.pps/download", "");
	    	    }
	    	}	    	
	    	if(cacheDir == null) {
	    		String state = Environment.getExternalStorageState();
	    		if (Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	    			 cacheDir = Environment.getExternalStorageDirectory().getPath();
	    			 PpsLog.debug(Tag, "set cache dir by ExternalStorageDirectory:" + cacheDir);
	    		}
	    	}
		
		if(cacheDir == null) {
			PpsLog.debug(Tag, "set cache dir to default:" + cacheDir);
			cacheDir = "/mnt/sdcard/";			
		}
    	    
    	    if(cacheDir != null) {
    	    	String PPSDir;
    	    	File dirPath = new File(cacheDir);	    	  
    	    	if (!dirPath.exists()) {
    	    		PpsLog.warn(Tag, "PATH is not exsit:" + cacheDir);
    	    		cacheDir = null;
    	    	}
    	    	else {
    	    		// Worked example: the default base /mnt/sdcard/ keeps its trailing slash, so
    	    		// this yields /mnt/sdcard//.pps and then /mnt/sdcard//.pps/bpcache/.
    	    		PPSDir = cacheDir + "/.pps";
    	    		dirPath = new File(PPSDir);
    	    		if(!dirPath.exists()) 
    	    			dirPath.mkdir();
    	    		PPSDir += "/bpcache/";
    	    		dirPath = new File(PPSDir);
                    if(!dirPath.exists()){
                    	dirPath.mkdir();
                    }
                    cacheDir = PPSDir;
                }
    	    }
    	    return cacheDir;
		
	    }
	    
	    // Copies assets/ems.conf to <app dir>/config/ems.conf and appends lib/libemsinfo.so if present
	    private String initEmsConfigInfo() {
	    	// Returns the written config path. It returns null when the asset is empty, when it is
	    	// 100 KB or larger, or when any IO step throws.
	    	String path = null;
	    	InputStream is;
	    	try 
    		{ 
	    		is = PPStvApp.getInstance().getAssets().open("ems.conf"); 
    			// available() is taken as the whole asset size. The range check keeps the single
    			// read buffer between 1 byte and just under 100 KB.
    			int size = is.available(); 
	    		if(size <= 0|| size >= 100*1024)
	    		{	 			
	    			is.close();
	    			return path;
	    		}
	    		
	    		byte[] buffer = new byte[size]; 
    			is.read(buffer); 
    			is.close(); 
    			
    			String libDir = PPStvApp.getInstance().getFilesDir().getAbsolutePath(); 
    			// Drops the last path segment of the files directory, so /data/data/app/files
    			// becomes /data/data/app, the parent of the config and lib directories used below.
    			libDir = libDir.substring(0, libDir.lastIndexOf('/'));    			
    			
    			String dir =  libDir + "/config/";
    			
		    	File pathName = new File(dir);		    	 
		    	if (!pathName.exists()) {		    		 
		    	    	pathName.mkdir();
		    	} 		    	 

    			path = dir + "ems.conf"; 
    			PpsLog.verbose("mypath", "path="+path);
    			
    			File pathfile = null;    			
    			pathfile = new File(path);
				// Any old copy is deleted first, so the file holds only what this call writes.
				if (pathfile.exists()){
					pathfile.delete();
				}
				pathfile.createNewFile();
				FileOutputStream fos=null;
			    fos=new FileOutputStream(pathfile);
			    fos.write(buffer);
		        fos.flush();
			    
		        String libinfo = libDir+"/lib/libemsinfo.so";
		        PpsLog.verbose("mypath", "libemsinfo:"+libinfo);
		        
		        File file2 = new File(libinfo);	
		        // The second file is appended to ems.conf through the same stream, but only when
		        // its size is between 1 byte and 100 KB. Otherwise the config holds the asset
		        // content alone.
		        if (file2.exists()) {
		        	is = new FileInputStream(file2);
		        	size = is.available();
		        	if(size > 0 && size < 100*1024) {		
		        		buffer = new byte[size]; 
		        		is.read(buffer); 
		        		fos.write(buffer);
		        		fos.flush();
		        	}
		        	is.close();
		        }
		        fos.close();
			    	
    		} catch (IOException e) { 
    			e.printStackTrace(); 
    			path = null;
    		}
	    	return path;
	    }
	    
	    /**
	     * Runs the native stop on a new thread, so this method returns at once and gives the
	     * caller no signal when the server has stopped.
	     */
	    public void StopEmsServer() {
	    	new Thread() {
 	    		@Override
 	    		public void run() {
 	    			PpsLog.debug(Tag,"+++call stopEmsServer()");
 	    			stopEmsServer();
 	    			PpsLog.debug(Tag,"---done stopEmsServer()");
 	    		}
 	    	}.start();
	    }
	    
	    
	    /**
	     * Returns the native task info as it comes, which may be null. The logging only reads from
	     * it.
	     */
	    public EmsTaskInfo getTaskInfo(int taskid) {
	    	EmsTaskInfo myInfo=null;
	    	myInfo = getEmsTaskInfo(taskid);
	    	
	    	if(myInfo != null) {
	    		 PpsLog.debug("TaskInfo", "speed:"+ myInfo.getDownloadSpeed());
	    		 PpsLog.debug("TaskInfo", "pecent:"+ myInfo.getDownloadProgress());
	    		        
	    	}
	    		
	    	return myInfo;
	    }
	    
	    /**
	     * Returns null when the native lookup gives no info or when its address step did not pass,
	     * because getVideoUrl filters on that result.
	     */
	    public String getQiyiVideoUrl(String reqUrl) {
	    	PpsLog.debug(Tag ,"reqUrl:" + reqUrl);
	    	String videourl=null;
	    	EmsQiyiVideoInfo info=null;
	    	info = getQiyiVideoInfo(reqUrl);
	    	if(info != null) {
	    		PpsLog.debug(Tag ,"video url:" + info.getVideoUrl());
	    		videourl=info.getVideoUrl();
	    	}
	    	return videourl;
	    }
	    
	    public native int startEmsLiveTask(String liveUrl);	 
	    public native int  setEmsServerStatege(EmsSvStratege p_Stratege);
	    public native int  getEmsListeningPort();
	    public native void setEmsConnectReq(int ReqType);
	    private native EmsEvent  getEmsEvent();
	    public native EmsQiyiVideoInfo getQiyiVideoInfo(String reqUrl);
	    public native void cancleReqQiyiVideo();
	    public native int  startEmsVodTask(String reqUrl,int s);
	    public native EmsTaskInfo getEmsTaskInfo(int itaskid);
	    public native EmsCdnAccelInfo getEmsCdnAccelInfo(int reqflag);
	    public native  String getEncryptKey();
	    public native int  startEmsDownloadTask(String downloadUrl,String localPath);
	    public native int  isEmsServerPrepared(int reqflag);
	    public native int  getEmsDownloadSpeed(int taskid);
	    public native int  setEmsLimitSpeed(int taskId,int limitspeed);
	    public native int  stopEmsTask(int taskId);
	    public native int setBPHostStrategy(String bpHost,int weight);
	    public native int prepareMediaHeader(String mp4Id,String url);
	    public native int startBPVodTask(int taskId,String m3u8,int mode);
	    public native int resumeBPVodtask(String mp4id);
	    public native int pauseBPVodtask(String mp4id);
	    public native int stopBPTask(int state,String filename);
	    public native void cleanBPCache();
	    public native void  setEmsVodCDNAccelUrl(String url);
	   
	    public native int  stopEmsServer();
	    public native  int  startEmsServer(String ConfigFile,String Manufacturer,String Model,String UaInfo,int OnlineFlag,String CacheDir,int ListeningPort,String LogDir);	
	    public native  int startEmsServer(EmsInitData InitData);
	    private native void initNativeEnv();
	    private native void unInitNativeEnv();
	   
	    /**
	     * A plain holder whose public fields StartEmsServer fills before passing the whole object
	     * to the native startEmsServer overload that takes it.
	     */
	    private class EmsInitData {
	        public String mConfigFile;//顶定义的配置文件名
	        public String mManufacturer;//用户信息：厂商
	        public String mModel;//用户信息：类型
	        public String mUaInfo;//用户信息：UA字段
	        public String mCacheDir;//cache默认路径
	        public String mUUID;
		    public String mMacAddress;
		    public int mOnlineFlag;
		    public int mListeningPort;
		    public int mQiyiKeyExpiredtime;
		    public String mLogDir;
	    }
	 
}
