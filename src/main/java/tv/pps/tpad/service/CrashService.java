/*
 * Takes crash details from the start intent's extras and sends them as a crash report. Long text
 * fields are trimmed, request parameters are built through StatReporter, and a ReportUploadTask is
 * started. The task saves a text report locally, sends the HTTP request off the main thread, then
 * stops the service for its own start id. The task snapshots the fields when it is constructed, so
 * onStart must fill them all before creating it.
 */
package tv.pps.tpad.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import java.util.HashMap;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.common.SettingsPrefs;
import tv.pps.tpad.core.StatReporter;
import tv.pps.tpad.util.AppHelper;
import tv.pps.tpad.util.HttpUtil;
import tv.pps.tpad.util.StringUtils;

public class CrashService extends Service
{

	private String crashUrl;
	private String crashId;
	private String crashContent;
	private String crashDetail;
	private String deviceId;
	private String deviceModel;
	private String iosVersion;
	private String appVersion;
	private String macAddress;
	private String netType;
	private String uuid;
	
	/**
	 * Built in onStart and captured by the ReportUploadTask created right after it.
	 */
	private HashMap<String, String> reportParams;

	@Override
	public IBinder onBind(Intent intent)
	{

		// Returning null makes this a started-only service that cannot be bound.
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{

		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId)
	{

		super.onStart(intent, startId);
		// With no intent there is nothing to report, so only this start id is stopped.
		if (intent == null)
		{
			stopSelf(startId);
			return;
		}
		
		this.crashUrl = intent.getStringExtra("crashurl");
		this.crashId = intent.getStringExtra("crashid");
		
		// 如果字符太多
		if( this.crashId != null){
			if( this.crashId.length() > 100 ){
				// A 150-character id keeps its first 99 characters, while one of exactly 100 is
				// left whole.
				this.crashId = this.crashId.substring(0,99);
			}
		}
		
		this.crashContent = intent.getStringExtra("crashcontent");
		// 如果字符太多
		if( this.crashContent != null){
			if( this.crashContent.length() > 100 ){
				this.crashContent = this.crashContent.substring(0,99);
			}
		}
		this.crashDetail = intent.getStringExtra("crashdetail");
		
		// 如果字符太多
		if( this.crashDetail != null){
			if( this.crashDetail.length() > 1024 ){
				// The detail gets a larger limit: a 2000-character detail keeps its first 1023
				// characters.
				this.crashDetail = this.crashDetail.substring(0,1023);
			}
		}

		PpsLog.debug("pps_crash", "crashId:" + this.crashId);
		PpsLog.debug("pps_crash", "crashContent:" + this.crashContent);
		PpsLog.debug("pps_crash", "crashDetail:" + this.crashDetail);

		deviceId = intent.getStringExtra("deviceid");
		deviceModel = intent.getStringExtra("devicemodel");
		iosVersion = intent.getStringExtra("iosversion");
		appVersion = intent.getStringExtra("appversion");
		macAddress = intent.getStringExtra("macaddress");
		netType = intent.getStringExtra("nettypety");
		uuid = intent.getStringExtra("uuid");
		
		// 发送提交崩溃日志请求
		if (crashUrl != null)
		{
			reportParams = StatReporter.getInstance().buildCrashParams(crashId, crashContent, crashDetail,
				deviceId, deviceModel, iosVersion, appVersion, macAddress, netType ,uuid);

			// Every field must be set before this line, because the task copies the URL, the
			// parameters and the report text in its field initializers.
			new ReportUploadTask(startId).execute();
		}
		else
		{
			// Without a URL nothing is sent or saved, and only this start id is stopped.
			stopSelf(startId);
		}
	}

	/**
	 * Runs the save and send on a background thread, then stops the service on the main thread.
	 */
	class ReportUploadTask extends AsyncTask<Void, Void, Boolean>
	{
		/**
		 * These values are copied at construction, so a later onStart that overwrites the fields
		 * does not change a task that already exists.
		 */
		private final String taskUrl = crashUrl;
		private final HashMap<String, String> taskParams = reportParams;
		/**
		 * buildReportText runs here on the constructing thread, so it reads preferences before any
		 * background work starts.
		 */
		private final String taskText = buildReportText();
		private final int taskStartId;

		ReportUploadTask(int startId)
		{
			this.taskStartId = startId;
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			return uploadReport(params);
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			onReportSent(result);
		}

		/**
		 * 实际发送崩溃报告
		 */
		protected Boolean uploadReport(Void... params)
		{
			// 保存崩溃日志
			AppHelper.saveCrashData(taskText);
			// 提交崩溃日志
			// 提交提交崩溃日志请求
			HttpUtil.sendRequest(taskUrl, taskParams, true);

			// Always returns true whatever the request does, and onReportSent does not read the
			// value.
			return true;
		}

		protected void onReportSent(Boolean success)
		{
			// 注意这里必须执行Service.stop
			stopSelf(taskStartId);
			// stopSelf with a start id stops the service only if that id is the latest one, so an
			// upload started earlier does not end a newer start.
			PpsLog.debug("service", "CrashService.stopSelf()+CrashService");
			return;
		}

	}
	
	/**
	 * Builds the locally saved text from preferences and the current fields; a null field is
	 * written as the word null.
	 */
	private String buildReportText(){
		SettingsPrefs prefs = SettingsPrefs.getInstance();
		String p2pAllDownPath = prefs.getString("alldownloaddir");
		String p2pAddDownPath = prefs.getString("add");
		boolean isHigh = prefs.getBoolean(SettingsPrefs.mobileCanPlayHighlineKey);
		StringBuffer sb = new StringBuffer();
		String crashTime = StringUtils.getCurrentTime();
		sb.append("<<<<<<<<<<崩溃开始<<<<<<<<<<\n");
		sb.append("版本号:"+appVersion+"\n");
		sb.append("系统版本号:"+iosVersion+"\n");
		sb.append("崩溃时间:"+crashTime+"\n");
		sb.append("全部下载路径:"+p2pAllDownPath+"\n");
		sb.append("当前下载路径:"+p2pAddDownPath+"\n");
		if( isHigh ){
			sb.append("播放:HP\n");
		}else{
			sb.append("播放:BP\n");
		}
		sb.append(crashId+"\n");
		sb.append(crashContent+"\n");
		sb.append(crashDetail+"\n");
		sb.append("<<<<<<<<<<崩溃结束<<<<<<<<<<\n");

		return sb.toString();
		
	}

}
