/*
 * Downloads one task's file over HTTP into a local .mp4, resuming from the current file length
 * through a Range header. run either hands the task to a DownloadThread when it has no address or
 * is paused, or loops: prepare the file, request the remaining bytes, write them, and on error
 * responses sleep and retry or start a replacement thread. BackDownloadService.downloading acts as
 * a shared stop flag, checked on each outer pass and after each read. Give-up cases are reported
 * to the service via pauseDownload, handler message 3 or 4, and clearing its current task.
 * stopDownload can be called from another thread; it interrupts this thread and any address thread
 * and sets stopped.
 */
package tv.pps.tpad.download;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.util.AppHelper;

/**
 * 下载线程, 实现断点续传
 */
public class BreakpointDownloadThread extends Thread {

	/**每次循环下载已读取的字节*/
	private long downloadedBytes = 0;

	/**收到非成功响应后已重试的次数*/
	private int retryDelayCount = 0;

	/**
	 * Volatile because stopDownload writes it from another thread while run reads it in its loops.
	 */
	private volatile boolean stopped = false;

	/**
	 * Counts IO and malformed-URL failures; reaching 30 ends the loop and leads to the message-4
	 * report.
	 */
	private int failCount = 0;
	
	/**
	 * Static, so the count carries over to the replacement threads spawned on 4xx/5xx responses;
	 * it resets only when it passes 20.
	 */
	private static int serverErrorCount = 0;

	private boolean speedLimited = false;

	private volatile DownloadItem task;

	/**
	 * Set only when run delegates to it; stopDownload interrupts it.
	 */
	private DownloadThread addressThread;

	public BreakpointDownloadThread(DownloadItem item) {
		PpsLog.debug("ppsinfo", "创建对象");
		task = item;
		String download_bp_speed = (String) PPStvApp.getInstance().getCache()
				.get("download_bp_speed");
		if (download_bp_speed != null && "1".equals(download_bp_speed)) {
			speedLimited = true;
		}

	}

	public synchronized void stopDownload() {
		if(addressThread != null) {
			addressThread.interrupt();
			PpsLog.debug("ppsinfo", "停止下载:" + addressThread.getId());
		}
		this.interrupt();
		stopped = true;
	}

	/**
	 * 下载具体实现方法, 在子线程中执行
	 */
	@Override
	public void run() {
		// A null categoryId, which is used as the download URL, or a paused task sends the work to
		// DownloadThread, and this thread returns without downloading.
		if (task.categoryId == null || task.isPaused) {
			if(!task.isPaused){
				task.isPaused = true;
			}
			PpsLog.debug("ppsinfo", "地址为空或者需要重新请求地址");
			addressThread = new DownloadThread(task);
			addressThread.start();
			return;
		}
		PpsLog.debug("ppsinfo", "开始下载baseline数据");
		HttpURLConnection connection = null;
		RandomAccessFile output = null;
		InputStream input = null;

		while (!this.isInterrupted() && task.categoryId != null && !stopped
				&& failCount < 30 ) {
			if(!BackDownloadService.downloading){
			return;
			}
			try {
				// The parent directory pageUrl/sourceUrl is created first so that createNewFile
				// can succeed.
				String s = task.pageUrl+"/"+task.sourceUrl+"/"+task.sourceUrl+".mp4";
				File saveFile = new File(s);
				if (!saveFile.exists()) {
					File file = new File(task.pageUrl+"/"+task.sourceUrl);
					if(!file.exists()) {
						file.mkdirs();
					}
					saveFile.createNewFile();
				}
				// The bytes already on disk are the resume offset; for example, 1000000 bytes
				// gives "Range: bytes=1000000-".
				downloadedBytes = saveFile.length();

				if (downloadedBytes < 0) {
					downloadedBytes = 0;
				}

				// 本地文件已达到任务记录的大小, 结束下载
				if (task != null
						&& downloadedBytes >= task.totalSize) {
					return;
				}

				AppHelper.disableHttpKeepAlive();
				URL downloadUrl = new URL(task.categoryId);
				connection = (HttpURLConnection) downloadUrl
						.openConnection();
				connection.setDoOutput(false);
				connection.setDoInput(true);
				connection.setUseCaches(false);
				connection.addRequestProperty(
						"User-Agent",
						"Mozilla/5.0 (X11; U; Linux i686; zh-CN; rv:1.9.1.2) "
								+ "Gecko/20090803 Fedora/3.5.2-2.fc11 Firefox/3.5.2");
				// Connect timeout is 500000 ms and read timeout is 30*6000 = 180000 ms.
				connection.setConnectTimeout(500 * 1000);
				connection.setReadTimeout(30 * 6000);
				connection.setRequestProperty("Range", "bytes="
						+ (downloadedBytes) + "-");
				PpsLog.debug("ppsinfo", "网上请求的startloc:"
						+ downloadedBytes + "threadid:"
						+ Thread.currentThread().getId());

				int responseCode = connection.getResponseCode();

				PpsLog.debug("ppsinfo", "请求返回码:" + responseCode);
				PpsLog.debug("ppsinfo", "请求返回nowPlayadd："+ task.categoryId);

				// On the third such error the sleep is 10000+3*5000 = 25000 ms; then a fresh
				// thread is registered and started, and stopped ends this one.
				if (responseCode >= 400) {
					serverErrorCount++;
					
					if (serverErrorCount > 20) {
						serverErrorCount = 0;
						return;
					} else {
						// 等待一段时间后用新线程重新下载
						Thread.sleep(10000  + serverErrorCount * 5000);
						BreakpointDownloadThread downThread = new BreakpointDownloadThread(
						task);
						BackDownloadService bs = BackDownloadService.getInstance();
						if(bs!=null){
							bs.setDownloadThread(downThread);
						}
						downThread.start();
						stopped = true;
					}

				} else {
					if (responseCode == HttpURLConnection.HTTP_OK
							|| responseCode == HttpURLConnection.HTTP_PARTIAL) {
						retryDelayCount = 0;
						// 可以直接写入流，因为这里是先建的文件照顾断点续传
						output = new RandomAccessFile(saveFile, "rwd");
						// A 200 means the server ignored Range and is sending the whole file, so
						// the file is truncated and written from 0; a 206 continues at the offset.
						if (responseCode == HttpURLConnection.HTTP_OK) {
							downloadedBytes = 0;
							output.setLength(0);
						}
						output.seek(downloadedBytes);
						PpsLog.debug("ppsinfo",
								"本地写startloc:" + downloadedBytes);
						input = connection.getInputStream();
						byte[] buffer = new byte[40 * 1024];
						PpsLog.debug("ppsinfo",
								"标识" + BackDownloadService.downloading);
						PpsLog.debug("ppsinfo", "是否限制速度:" + speedLimited);
						// Ends at end of stream or when the service flag is cleared, and sets
						// stopped so the outer loop also ends.
						while (true) {
							int index = input.read(buffer);
							if (index == -1
									|| !BackDownloadService.downloading) {
								stopped = true;
								break;
							}
							if (index == 0) {
								continue;
							}
							output.write(buffer, 0, index);
							BackDownloadService backDownloading = BackDownloadService
									.getInstance();

							// 限速时按当前下载速度决定每次写入后的休眠时间
							long sleeps = 0;
							if (speedLimited && backDownloading != null) {
								long speed = backDownloading
										.getDownloadSpeed();
								// Per chunk of up to 40 KB, a speed above 100 gives a 300 ms sleep
								// and one strictly between 50 and 100 gives 150 ms; exactly 100,
								// or 50 and below, gives none.
								if (speed > 100) {
									sleeps = 300;
								} else if (speed < 100 && speed > 50) {
									sleeps = 150;
								}
							}
							try {
								Thread.sleep(sleeps);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					} else {
						PpsLog.debug("BP", "responseCode："+responseCode);
						// Other codes, such as redirects, pause the task and send message 3 once
						// more than 30 retries have been made.
						if (retryDelayCount > 30) {
							BackDownloadService backDownloading = BackDownloadService
									.getInstance();
							if(backDownloading!=null){
								backDownloading.pauseDownload();
								backDownloading.getHandler().sendEmptyMessage(3);
								stopDownload();
								backDownloading.setCurrentTask(null);
								stopped = true;
							}
						}
						// Backoff is 5 s plus 5 s per retry and reaches the 60 s cap at
						// retryDelayCount 11.
						int sleepCount = 5000 + retryDelayCount * 5000;
						if (sleepCount > 60000) {
							sleepCount = 60000;
						}
						try {
							Thread.sleep(sleepCount);
							retryDelayCount++;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} 

			} catch (MalformedURLException e) {
				failCount ++;

				try {
					// Same backoff keyed on failCount: the first failure sleeps 10 s.
					int sleepCount = failCount * 5000 + 5 * 1000;
					if (sleepCount > 60000) {
						sleepCount = 60000;
					}
					Thread.sleep(sleepCount);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				failCount ++;
				try {
					int sleepCount = failCount * 5000 + 5 * 1000;
					if (sleepCount > 60000) {
						sleepCount = 60000;
					}
					Thread.sleep(sleepCount);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}  finally {
				try {
					if (input != null) {
						input.close();
					}
					if (output != null) {
						output.close();
					}
					if (connection != null) {
						connection.disconnect();
					}
				} catch (IOException e) {
					failCount++;
					e.printStackTrace();
				}
			}

		}
		
		// Reached only by exhausting failures; message 4 separates this case from the message-3
		// give-up.
		if(failCount>=30){
			BackDownloadService backDownloading = BackDownloadService.getInstance();
			if(backDownloading!=null){
			backDownloading.pauseDownload();
			backDownloading.getHandler().sendEmptyMessage(4);
			stopDownload();
			backDownloading.setCurrentTask(null);
			stopped = true;
			}
		}
	}
}
