/*
 * Reacts to connectivity broadcasts by reading the Wi-Fi and mobile network states and switching
 * the app between mobile, Wi-Fi and no-network handling. It acts only when its Context is a
 * FrameFragmentActivity or a PPSVideoPlayerActivity and the player-showing flag says that context
 * owns the change. Going to mobile or to no network pauses the current download and camera upload
 * and parks them as pending. Going to Wi-Fi restarts the parked download if nothing else is
 * running, resumes uploads and starts the ad download service once. The wifiConnected field,
 * shared by these paths, makes repeated Wi-Fi broadcasts run the Wi-Fi setup only once until
 * another state resets it.
 */
package tv.pps.tpad.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CompoundButton;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.WelcomeActivity;
import tv.pps.tpad.advertise.AdManager;
import tv.pps.tpad.camera.CameraService;
import tv.pps.tpad.camera.CameraUploadInfo;
import tv.pps.tpad.download.BackDownloadService;
import tv.pps.tpad.framework.FrameFragmentActivity;
import tv.pps.tpad.player.PPSVideoPlayerActivity;
import tv.pps.tpad.service.InitService;
import tv.pps.tpad.util.AppHelper;
import tv.pps.tpad.util.DialogHelper;

public class NetworkChangeReceiver extends BroadcastReceiver {
    /**
     * Set true only by onWifiConnected and cleared by the mobile and no-network paths. While it is
     * true, further Wi-Fi broadcasts are ignored.
     */
    private boolean wifiConnected = false; //wifi连接是否已处理
    private Dialog networkDialog;
    /**
     * getBoolean defaults to true, so the "NETWORK_CHANGE" prompt keeps showing until the user
     * ticks the checkbox in the mobile-network dialog.
     */
    private SettingsPrefs settings = SettingsPrefs.getInstance();
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
        	// Any result code other than OK or CANCELED does nothing. Exceptions thrown by the
        	// handlers are caught and printed rather than propagated out of onReceive.
        	switch (getResultCode()) {
        		case Activity.RESULT_OK:
    				// isPlayerShowing decides the owner. When false the framework activity handles
    				// the change, and when true the player does, so both never run
    				// checkNetworkState for the same state.
    				if(context instanceof FrameFragmentActivity){
    					if(PPStvApp.getInstance().isPlayerShowing()){
    						PpsLog.debug("ppsinfo", "当前为播放页面，框架不消费此广播");
    					} else {
    						PpsLog.debug("ppsinfo", "当前为框架页面，框架消费此广播");
    						checkNetworkState(context);
    					}
    				}
    				
    				if(context instanceof PPSVideoPlayerActivity){
    					if(PPStvApp.getInstance().isPlayerShowing()){
    						PpsLog.debug("ppsinfo", "当前为播放页面，播放页面消费此广播");
    						checkNetworkState(context);
    					} else {
    						PpsLog.debug("ppsinfo", "当前为框架页面，播放页面不消费此广播");
    					}
    				}
    				
        			break;
    			case Activity.RESULT_CANCELED: //广播操作异常的处理 
    				PpsLog.debug("ppsinfo", "监听网络状态异常广播");
    				break;
    		}
        } catch(Exception e){
        	e.printStackTrace();
        }
	}
    
    /**
     * Decision table when both states are known. Wi-Fi not connected with mobile connected calls
     * onMobileConnected. Both not connected calls onNoNetwork. Wi-Fi connected with mobile not
     * connected calls onWifiConnected. Both connected calls nothing. When only one NetworkInfo
     * state exists, that one alone decides between its connected handler and onNoNetwork.
     */
    public void checkNetworkState(Context context){
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	// 获取设备网络连接状态
        if (cm != null) {
            NetworkInfo wifiInfo = null;
            NetworkInfo mobileInfo = null;
            if (cm != null) {
                wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            }
            if(wifiInfo != null || mobileInfo != null){
                NetworkInfo.State wifi = null;
                NetworkInfo.State mobile = null;
                if (wifiInfo != null) {
                	wifi = wifiInfo.getState();
                }
                if (mobileInfo != null) {
                	mobile = mobileInfo.getState();;
                }
                
                if(wifi != null || mobile != null){
                    if (wifi != null && mobile != null) {
                    	//仅当mobile连接上时wifi断开 才说明网络切换到了mobile
                    	if (NetworkInfo.State.CONNECTED != wifi && NetworkInfo.State.CONNECTED == mobile) { 
            		        onMobileConnected(context);
                        } else if (NetworkInfo.State.CONNECTED != wifi && NetworkInfo.State.CONNECTED != mobile) {
                        	/*
                        	 *-- 当wifi与mobile都连接失败，则判断当前为无网状态
                        	 */
                        	onNoNetwork(context);
                        } else {
                        	//当mobile为断开状态，wifi为连接上时，切换到wifi状态
                        	if (NetworkInfo.State.CONNECTED != mobile && NetworkInfo.State.CONNECTED == wifi) {
                                onWifiConnected(context);
                            } 
                        }
                     } else if (wifi != null && mobile == null) {
                         // mobile is null in this branch, so when Wi-Fi is not connected the
                         // following else-if test always passes and leads to onNoNetwork.
                         if (NetworkInfo.State.CONNECTED == wifi) {  //当前为wifi连接成功状态
                             onWifiConnected(context);
                         } else if (NetworkInfo.State.CONNECTED != mobile) { //当前为wifi与mobile都不是连接成功状态
                             onNoNetwork(context);
                         }	                         
                     } else if (wifi == null && mobile != null) {
                         if (NetworkInfo.State.CONNECTED == mobile) {
                             onMobileConnected(context);
                         } else if (NetworkInfo.State.CONNECTED != mobile) {
                         	onNoNetwork(context);
                         }
                     }
                 }
             }
         }
     }

     /**
      * Unlike the Wi-Fi path, this has no guard, so every mobile broadcast restarts InitService
      * and parks background work again. Clearing wifiConnected lets the next Wi-Fi broadcast run
      * its full setup. Network type 1 is the same value the Wi-Fi path sets.
      */
     private void onMobileConnected(Context context) {
    	 PpsLog.debug("ppsinfo", "设备移动网络连接成功");
    			 //1.启动初始化接口更新配置信息 
    			 context.startService(new Intent(context, InitService.class));
    			 //2.更新视频播放无线切换
    			 updatePlayerNetworkState(context, false);
    			 //3.暂停下载、暂停上传
    			 wifiConnected = false;
    			 //标记当前有网络连接
    			 PPStvApp.getInstance().setNetworkType(1);
    			 stopBackgroundServices(context);
    			 //4.弹出网络切换提示窗口
    			 if(settings.getBoolean("NETWORK_CHANGE")){
    				 // The old dialog is dismissed before showWifiMobileDialog overwrites the
    				 // reference, so repeated mobile broadcasts do not leave earlier dialogs on
    				 // screen.
    				 if(networkDialog != null && networkDialog.isShowing()){
                         networkDialog.dismiss();
                     }
                     showWifiMobileDialog(context);
    			 }
     }

     private void onWifiConnected(Context context) {
    	 PpsLog.debug("ppsinfo", "设备无线网络连接成功");
    	 PpsLog.debug("dwifi", "wifiConnectState:"+wifiConnected);
    			 // The toast, InitService start, ad start and resume steps run once per move into
    			 // Wi-Fi; a repeat Wi-Fi broadcast finds wifiConnected true and skips them.
    			 if(!wifiConnected){
    				 AppHelper.showCenteredToast(R.string.broadcast_network_wifi_ok);
    				 //1.启动初始化接口更新配置信息   
    				 context.startService(new Intent(context, InitService.class));
    				 //2.更新视频播放无线切换
    				 updatePlayerNetworkState(context, false);
    				 //3.启用下载、上传( 后台继续下载;继续上传)、首页广告
    				 wifiConnected = true;
    				 //标记当前有网络连接
    				 PPStvApp.getInstance().setNetworkType(1);
    				 // adServiceStarted is a static flag on WelcomeActivity and is set here only
    				 // when an AdManager exists, so a missing manager lets a later Wi-Fi event try
    				 // again.
    				 if(!WelcomeActivity.adServiceStarted) {
    					 AdManager adManager = PPStvApp.getInstance().getAdManager();
    					 if(adManager != null) {
    						 WelcomeActivity.adServiceStarted = true;
    						 adManager.StartAdDownloadService();
    					 }
    			     }
    				 BackDownloadService backDownloadService = BackDownloadService.getInstance();
    				 if(backDownloadService != null) {
    					//恢复之前因断网挂起的下载任务
    					 if(backDownloadService.getPendingTask() != null && backDownloadService.getCurrentTask() == null){    						 
    						 backDownloadService.startDownload(backDownloadService.getPendingTask());
    						 backDownloadService.setPendingTask(null);
    					 }
    					// Uploads are resumed only inside the check that the download service
    					// instance exists.
    					if(CameraService.getInstance() != null){
    						CameraService.getInstance().resumeUpload();
    					}
    				 }
    			 }
     }

     /**
      * Passes true so the player shows its no-network state, and marks network type 0. Clearing
      * wifiConnected makes a later Wi-Fi connection run its full setup.
      */
     private void onNoNetwork(Context context) {
            PpsLog.debug("ppsinfo", "设备没有任何网络");
            //1.无网控制 
            updatePlayerNetworkState(context,true);
            //2.暂停下载、暂停上传
            wifiConnected = false;
            PPStvApp.getInstance().setNetworkType(0);
            stopBackgroundServices(context);
     }
     
     private void showWifiMobileDialog(Context context) {
         // The checkbox listener only turns "NETWORK_CHANGE" off when ticked; unticking it does
         // not switch the prompt back on.
         networkDialog = DialogHelper.createCheckBoxDialog(context, 0 , R.string.network_dialog_alert_title, R.string.broadcast_network_wifi_mobile, 
                 R.string.broadcast_network_noprompt, R.string.broadcast_network_i_know, null, new CompoundButton.OnCheckedChangeListener() {
                     @Override
                     public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                         if(isChecked){
                         	settings.setBoolean("NETWORK_CHANGE", false);
                         }
                     }
                 });
         // Not cancelable, so the back key does not close this dialog.
         networkDialog.setCancelable(false);
     }
     
     /**
      * Pauses the current download, moves it to the pending slot and clears the current task. It
      * then stores the current camera upload as pending and stops it. If the context is the player
      * activity, playback is resumed afterwards.
      */
     private void stopBackgroundServices(Context context){
         BackDownloadService backServer = BackDownloadService.getInstance();
         if(backServer != null){
         	if(backServer.getCurrentTask() != null){
         		backServer.pauseDownload();
         		BackDownloadService.getInstance().setPendingTask(backServer.getCurrentTask());
         		backServer.setCurrentTask(null);
         	}
         }
			
			CameraService server = CameraService.getInstance();
			if(server != null){
				CameraUploadInfo ui = server.getCurrentUpload();
				if(ui != null){
					server.setPendingUpload(ui);
					server.stopUpload();
				}
			}
			
            if(context instanceof PPSVideoPlayerActivity){
                ((PPSVideoPlayerActivity)context).resumePlayback();
            }
     }
     
     /**
      * Forwards visible to the player's setNoWifiVisible: the no-network path passes true and both
      * connected paths pass false. It has no effect for any other context.
      */
     private void updatePlayerNetworkState(Context context, boolean visible){
            if(context instanceof PPSVideoPlayerActivity){
                 ((PPSVideoPlayerActivity)context).setNoWifiVisible(visible);
            }
     }
}
