/*
 * Presents the camera channel menu with three entries: record a video, open the local upload
 * queue, and open the upload list. Recording launches the system video capture with request code
 * 0. On success, the result's content URI is resolved to a file path through MediaStore and passed
 * as "name" to VideoInfoActivity. When no user is logged in, the flow first goes through
 * LoginActivity under request code 100. Each entry disables all three entries when tapped, and
 * onResume or a returned result re-enables them.
 */
package tv.pps.tpad.camera;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.BaseActivity;
import tv.pps.tpad.R;
import tv.pps.tpad.download.StoragePaths;
import tv.pps.tpad.framework.FrameFragmentActivity;
import tv.pps.tpad.util.AppHelper;
import tv.pps.tpad.vip.LoginActivity;
import tv.pps.tpad.vip.UserSession;

public class CameraChannelActivity extends BaseActivity
{
	private TextView shootView;
	private TextView uploadingView;
	private TextView listView;
	private Button closeButton;
	private ImageView iconView;
	private TextView titleView;
	/**
	 * Queried when the login round trip (request code 100) returns; this class only reads it and
	 * never assigns it.
	 */
	public static Uri videoUri;
	/**
	 * When true, the login branch proceeds to VideoInfoActivity even if resultCode is not
	 * RESULT_OK; this class only reads it.
	 */
	public static boolean hasPendingResult =false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_channel);
		
		initViews();
		bindListeners();
	}
	
	@Override
	public void onResume()
	{
		PpsLog.verbose("lifecycle", this.getClass() + "----------------->onResume()");
		super.onResume();
		// Re-enables the entries that were disabled when another screen was launched, once this
		// activity is in front again.
		enableClicks();
	}
	
	public void initViews()
	{
		shootView = (TextView)findViewById(R.id.camera_textview_shoot);
		uploadingView = (TextView)findViewById(R.id.camera_textview_uploading);
		listView =(TextView)findViewById(R.id.camera_textview_list);
		closeButton =(Button)findViewById(R.id.dialog_close);
		iconView =(ImageView)findViewById(R.id.dialog_icon);
		titleView =(TextView)findViewById(R.id.dialog_title);
		titleView.setText(R.string.camera);
		iconView.setImageResource(R.drawable.tab_paike_uploading);
	}

	public void bindListeners()
	{
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Close returns to the frame activity and finishes this one, so it leaves the back
				// stack.
				Intent intent1=new Intent(CameraChannelActivity.this, FrameFragmentActivity.class);
				startActivity(intent1);
				CameraChannelActivity.this.finish();
			}
		});
		//拍摄
		shootView.setFocusable(true);
		shootView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// Without the camera feature only a toast is shown; no intent is sent and clicks
				// stay enabled.
				if (!getPackageManager()
						.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
					//没有摄像设备
					Toast.makeText(CameraChannelActivity.this, "此设备不支持摄像功能", Toast.LENGTH_SHORT).show();
				}else {//VideoInfoActivity将会启动
					Intent intent2 = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
					// Request code 0 brings the captured video back to the first branch of
					// onActivityResult.
					startActivityForResult(intent2, 0);
					disableClicks();
				}
			}
		});
		//上传队列
		uploadingView.setFocusable(true);
		uploadingView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 首先确定是否有存储器
				String sdCardStatus = Environment.getExternalStorageState();
				if (!sdCardStatus.equals(Environment.MEDIA_MOUNTED)) {
				}
				// 获得选定的路径
				String diskPath1 = StoragePaths.getSelectedDir();
				if (null == diskPath1) {
					AppHelper.showToast(R.string.download_text_for_err_storage);
					return;
				}
				Intent intent =  new Intent(CameraChannelActivity.this, LocalUploadActivity.class);
				startActivity(intent);
				disableClicks();
			}
		});
		//上传列表
		listView.setFocusable(true);
		listView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(CameraChannelActivity.this,UploadListActivity.class);
				startActivity(intent);
				disableClicks();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Code 0 is the capture result; entries are re-enabled whatever the outcome.
		if ( requestCode == 0) 
		{
			enableClicks();
			if (resultCode == RESULT_OK) 
			{
				// The captured video's URI rides in the login intent's data, and the login result
				// returns under code 100.
				if(!UserSession.getInstance().isLoggedIn())
				{
					Intent mIntent = new Intent(this, LoginActivity.class);
					mIntent.setData(data.getData());
					startActivityForResult(mIntent,100);
				}
				else
				{
					Intent intent=new Intent(this, VideoInfoActivity.class);
					// Resolves the content URI to a file path through the MediaStore DATA column;
					// if the cursor has no rows, path is null and "name" carries null.
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(data
							.getData(), proj, null, null, null);
					
					// A null cursor means VideoInfoActivity is never started for this capture.
					if (cursor != null)
					{
						int column_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						String path = cursor.moveToFirst() ? cursor.getString(column_index) : null;//得到路径
						cursor.close();
						intent.putExtra("name", path);//将路径传给下一个
						String[] proj1={MediaStore.Images.Media._ID};
						Cursor cursor1=getContentResolver().query(data.getData(), proj1, null, null, null);
						
						cursor1.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
						cursor1.moveToFirst();
						
						cursor1.close();
						startActivity(intent);
					}
				}
			}
			else if (resultCode != RESULT_CANCELED) 
			{
				Toast.makeText(this, "视频存储失败，请重新拍摄", Toast.LENGTH_SHORT).show();
			}
		}
		else if(requestCode == 100)
		{
			enableClicks();
			if (resultCode == RESULT_OK || hasPendingResult)
			{
				Intent intent=new Intent(this, VideoInfoActivity.class);
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(videoUri, proj, null, null, null);
				if (cursor != null)
				{
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					String path = cursor.moveToFirst() ? cursor.getString(column_index) : null;//得到路径
					cursor.close();
					intent.putExtra("name", path);//将路径传给下一个
					String[] proj1={MediaStore.Images.Media._ID};
					Cursor cursor1=getContentResolver().query(videoUri, proj1, null, null, null);
					
					cursor1.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
					cursor1.moveToFirst();
					
					cursor1.close();
					startActivity(intent);
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back starts the frame activity but does not call finish, unlike the close button.
		Intent intent1=new Intent(CameraChannelActivity.this, FrameFragmentActivity.class);
		startActivity(intent1);
	}
	
	/**
	 * Turns off all three entries so that a further tap launches nothing until enableClicks runs.
	 */
	private void disableClicks() {
		if(shootView != null) {
			shootView.setClickable(false);
		}
		if(uploadingView != null) {
			uploadingView.setClickable(false);
		}
		if(listView != null) {
			listView.setClickable(false);
		}
	}
	
	private void enableClicks() {
		if(shootView != null) {
			shootView.setClickable(true);
		}
		if(uploadingView != null) {
			uploadingView.setClickable(true);
		}
		if(listView != null) {
			listView.setClickable(true);
		}
	}
	
}
