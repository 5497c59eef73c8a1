/*
 * Downloads a video into dir/vid/vid.mp4 on its own thread, resuming from the file's current
 * length with an HTTP Range request. When the object has no player address or is flagged
 * should_ask, run starts a DownPlayAddressThread to fetch one instead. The loop stops on
 * interrupt, on stopThread, when the service's hasWorkBP flag clears, or after 30 exceptions.
 * Responses of 400 or above hand the work to a fresh BaselineThread after a growing delay, while
 * other non-success codes are retried in place. Exceeding a limit stops BackDownloadService, sends
 * message 3 or 4 to its handler and clears its download object.
 */
package tv.pps.tpad.download;

import android.annotation.SuppressLint;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import tv.pps.modules.Log;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.utils.OtherUtils;

@SuppressLint("ParserError") 
public class BaselineThread extends Thread{
		
		private volatile DownloadObject object;//下载内容对象
		private long startloc = 0;
		private static final int require = 40960;//每次从网服务器上读取的流的大小
		private static final int  readtimeout = 180000;//180S
		private static final int connecttimeout = 500000;
		private DownPlayAddressThread thread;
		/**
		 * Counts consecutive responses that are neither errors nor 200/206; a successful response
		 * resets it.
		 */
		private int requesttime = 0;
		/**
		 * Static, so error responses are counted across every BaselineThread instance, including
		 * the replacement threads created after each error.
		 */
		private static int allRequsettime = 0;
		private volatile boolean finish = false;
		/**
		 * Counts exceptions, including failures while closing streams; reaching 30 ends the loop
		 * and triggers the message 4 shutdown.
		 */
		private int exCount = 0;
		//是否限速
		private boolean limitSpeed = false;

		/**
		 * Speed limiting is on only when the cached "download_bp_speed" value is exactly "1".
		 */
		public BaselineThread(DownloadObject object){
			Log.d("ppsinfo","创建对象");
			
			this.object = object;
			
			//获取是否开启带宽测试
			String bp = (String)PPStvApp.getInstance().getCache().get("download_bp_speed");
			if(bp != null){
				if("1".equals(bp))
					limitSpeed = true;
			}
		}
		
		
		/**
		 * Interrupts both the address-fetching thread and this thread, and sets finish, which the
		 * download loop checks before each attempt.
		 */
		public synchronized void stopThread(){
			if(thread != null){
				thread.interrupt();
				Log.d("ppsinfo","停止下载:"+thread.getId());
			}
			this.interrupt();
			finish = true;
		}

		@Override
		public void run() {
			// A missing address or a should_ask flag goes to the else branch, which fetches a new
			// address instead of downloading.
			if(object.playeradd != null && !object.should_ask){
				//开始下载
				Log.d("ppsinfo","开始下载baseline数据");
				
				InputStream in = null;
				RandomAccessFile out = null;
				HttpURLConnection conn = null;

							while(!isInterrupted()&&object.playeradd != null && !finish && exCount < 30){
								// hasWorkBP is a static service flag, so clearing it stops every
								// running download loop at its next check.
								if(!BackDownloadService.hasWorkBP)//如果暂停下载都，hasWork置为false，停止
									return;
								
								
								try {
									// Same directory that ChangeFileAsyncTask uses for the vid.cfg
									// file.
									String localpath = object.dir +"/"+object.vidioid +"/"+object.vidioid +".mp4";
									File filed = new File(localpath);
									if (!filed.exists()) {
										File dirfile = new File(object.dir + "/"+object.vidioid );
										if (!dirfile.exists()) {
											dirfile.mkdirs();
										}
										filed.createNewFile();
									}
									
									// The bytes already on disk set the resume offset; for
									// example, a 1000-byte file requests "bytes=1000-".
									startloc = filed.length();
									
									if(startloc < 0)
										startloc = 0;
									
									// A file at least as long as allsize stops here, without
									// sending a request.
									if(object != null && startloc >= object.allsize )//表示已经下载完毕
										return;
									
									URL url = null;
									OtherUtils.disableConnectionReuseIfNecessary();
					   				url = new URL(object.playeradd);
					   				conn = (HttpURLConnection) url.openConnection();
									conn.setDoOutput(false);
									conn.setDoInput(true); 
									conn.setUseCaches(false);
									conn.addRequestProperty("User-Agent","Mozilla/5.0 (X11; U; Linux i686; zh-CN; rv:1.9.1.2) Gecko/20090803 Fedora/3.5.2-2.fc11 Firefox/3.5.2");
									conn.setConnectTimeout(connecttimeout);
									conn.setReadTimeout(readtimeout);
									conn.setRequestProperty("Range", "bytes=" + startloc + "-");
									
									Log.d("ppsinfo","网上请求的startloc:"+startloc+"threadid:"+Thread.currentThread().getId());
									
									int responseCode = conn.getResponseCode();
									
									Log.d("ppsinfo","请求返回码:"+responseCode);
									Log.d("ppsinfo","请求返回nowPlayadd："+object.playeradd);
									
									// This thread does not retry the error itself: it sleeps,
									// starts a replacement thread for the same object, registers
									// it with the service, then ends.
									if(responseCode >= 400){//请求有问题
										
										allRequsettime ++;
										
										// On the 21st error the shared counter resets to 0 and the
										// download stops without a replacement thread.
										if(allRequsettime > 20){
											allRequsettime = 0;
											return;
										}
											
										
										// The first error waits 15000 ms and the fifth waits 35000
										// ms, because the delay grows by 5 s with the shared
										// count.
										int t = allRequsettime * 5000 + 10000;
										Thread.sleep(t);
										BaselineThread th = new BaselineThread(object);
										BackDownloadService backDownloadService = BackDownloadService.getInstance();
										if(backDownloadService != null)
											backDownloadService.setbaselinethread(th);
										th.start();
										finish = true;
										break;
									}else if(responseCode == 200 || responseCode == 206){
										requesttime = 0;
										// Mode "rwd" writes each content update synchronously to
										// storage.
										out = new RandomAccessFile(filed,
												"rwd");
										
										// 设置开始写文件的位置
										if(responseCode == 200)
											startloc = 0;
										out.seek(startloc);
										Log.d("ppsinfo","本地写startloc:"+startloc);
										
										in = conn.getInputStream();
										byte[] buffer = new byte[require];
										int offset = 0;
										Log.d("ppsinfo","标识"+BackDownloadService.hasWorkBP);
										
										Log.d("ppsinfo","是否限制速度:"+limitSpeed);
										// Ends at end of stream or as soon as the service clears
										// hasWorkBP; finish is set afterwards in both cases.
										while ((offset = in.read(buffer)) != -1 && BackDownloadService.hasWorkBP) {
											
											if (offset == 0) {
												continue;
											}

											out.write(buffer, 0, offset);
											
											BackDownloadService backDownloadService = BackDownloadService.getInstance();
											if(!limitSpeed){//如果没有开启带宽测试就直接下载
											
												try {
													Thread.sleep(0);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
												
											}else{//如果开启带宽测试，下载速度高于100时每次休眠300ms，介于50和100之间休眠150ms，否则不休眠
												// With limiting on, each 40960-byte chunk is
												// followed by a 300 ms sleep when the service rate
												// is above 100, or by 150 ms when it is between 50
												// and 100.
												if(backDownloadService != null){
													long downloadRate = backDownloadService.getDownloadRate();
													if(downloadRate > 100){
														
														try {
															Thread.sleep(300);
														} catch (InterruptedException e) {
															e.printStackTrace();
														}
													}else if(downloadRate < 100 && downloadRate > 50){
														try {
															Thread.sleep(150);
														} catch (InterruptedException e) {
															e.printStackTrace();
														}
													}else{
														try {
															Thread.sleep(0);
														} catch (InterruptedException e) {
															e.printStackTrace();
														}
													}
												}else{
													try {
														Thread.sleep(0);
													} catch (InterruptedException e) {
														e.printStackTrace();
													}
												}
												
											}
										}
										finish = true;
									}else{
										Log.d("BP","responseCode："+responseCode);
										// Only after more than 30 such responses is the service
										// stopped and message 3 sent; otherwise this branch only
										// sleeps and retries.
										if(requesttime > 30){
											BackDownloadService backDownloadService = BackDownloadService.getInstance();
											if(backDownloadService != null){
												backDownloadService.stopDownload();
												backDownloadService.getHandler().sendEmptyMessage(3);
												stopThread();
												backDownloadService.setDownloadObject(null);
												finish = true;
											}
										}
										
										 
										
										try {
											// Delay starts at 5000 ms and grows by 5 s per
											// attempt, reaching the 60000 ms cap at the twelfth
											// attempt.
											int time = requesttime * 5000 + 5000;
											if(time > 60000)//最大间隔请求间隔
												time = 60000;
											Thread.sleep(time);
											
											requesttime ++;
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								} catch (MalformedURLException e) {
									// Uses the same backoff as unexpected responses, but keyed on
									// exCount: the first exception waits 10000 ms.
									exCount++;
									try {
										int time = exCount * 5000 + 5000;
										if(time > 60000)
											time = 60000;
										Thread.sleep(time);
									} catch (InterruptedException e1) {
										e1.printStackTrace();
									}
									
									e.printStackTrace();
									
								} catch (IOException e) {
									
									exCount ++;
									try {
										int time = exCount*5000 + 5000;
										if(time > 60000)
											time = 60000;
										
										Thread.sleep(time);
									} catch (InterruptedException e1) {
										e1.printStackTrace();
									}
									
									e.printStackTrace();
								
								} catch (InterruptedException e) {
									e.printStackTrace();
								} finally{
									try {
										if (in != null) {
											in.close();
										}
										if (out != null) {
											out.close();
										}
										if (conn != null) {
											conn.disconnect();
										}
										
									} catch (IOException e) {
										exCount++;
										e.printStackTrace();
									}
								}
							}
							// Reached only through the exception limit, not when the loop ended
							// through finish or interruption.
							if(exCount >= 30){
								BackDownloadService backDownloadService = BackDownloadService.getInstance();
								if(backDownloadService != null){
									backDownloadService.stopDownload();
									backDownloadService.getHandler().sendEmptyMessage(4);
									stopThread();
									backDownloadService.setDownloadObject(null);
									finish = true;
								}
							}
		
			}else{
				if(!object.should_ask){
					object.should_ask = true;
				}
				
				//重新去请求播放地址
				Log.d("ppsinfo","地址为空或者需要重新请求地址");
				thread = new DownPlayAddressThread(object);
				thread.start();
			}

	}
}
