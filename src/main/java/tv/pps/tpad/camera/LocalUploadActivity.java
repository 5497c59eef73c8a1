package tv.pps.tpad.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.R;
import tv.pps.tpad.common.SettingsPrefs;
import tv.pps.tpad.download.FileNameListAdapter;
import tv.pps.tpad.download.StoragePaths;
import tv.pps.tpad.util.DialogHelper;
import tv.pps.tpad.vip.LoginActivity;
import tv.pps.tpad.vip.UserSession;

public class LocalUploadActivity extends Activity {
	
	private LinearLayout upwardLayout; // 返回上级目录
	private TextView titleView;
	private Button closeButton;
	private ImageView iconView;
	private LinearLayout emptyLayout;
	private ImageView emptyIconView;
	private TextView dirTitleView;
	
	private ListView localListView; // 列表
	private FileNameListAdapter adapter;
	private String currentDir; // 当前的目录名
	private ArrayList<String> fileNames;
	/**
	 * Absolute mount paths starting with "/mnt", filled by loadMountPoints; listFiles reads them
	 * only when the path it is given is not a directory.
	 */
	private ArrayList<String> mountPoints = new ArrayList<String>();
	
	/**
	 * Bare name of the last file sent to preview; onDestroy resets it to "".
	 */
	public static String selectedFileName;
	private SettingsPrefs settings;
	private CameraService cameraService;
	private Dialog dialog;
	/**
	 * Full path picked for upload, kept so the upload can continue after the login activity
	 * returns.
	 */
	private String pendingPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera_localupload);
		cameraService = CameraService.getInstance();
		this.settings = SettingsPrefs.getInstance();
		this.currentDir = settings.getString("histroyDir");
		
		// Falls back to the selected storage directory when nothing was saved or the saved
		// directory no longer exists, and saves that choice.
		if (this.currentDir == null || !new File(currentDir).exists()) {
			this.currentDir = StoragePaths.getSelectedDir();
			settings.setString("histroyDir", this.currentDir);
		}
		
		// Joining the root "/" with "/" + name gives paths like "//mnt"; dropping one leading
		// slash turns it into "/mnt". The same step is repeated wherever currentDir is saved or
		// shown.
		if (this.currentDir != null && this.currentDir.length() > 1) {
			if (this.currentDir.substring(0, 2).equals("//"))
				this.currentDir = this.currentDir.substring(1);
		}
		
		this.emptyLayout = ((LinearLayout) findViewById(R.id.empty));
		this.emptyIconView = ((ImageView) findViewById(R.id.empty_icon));
		this.dirTitleView = ((TextView) findViewById(R.id.dir_title));
		this.localListView = ((ListView) findViewById(R.id.local_listview));
		
		this.titleView = (TextView) findViewById(R.id.dialog_title);
		this.upwardLayout = (LinearLayout) findViewById(R.id.upload_upward);
		this.closeButton = (Button) findViewById(R.id.dialog_close);
		this.iconView = (ImageView) findViewById(R.id.dialog_icon);
		
		iconView.setImageResource(R.drawable.tab_paike_uploading);
		titleView.setText("本地上传");
		
		// Runs before loadMountPoints, so any mount-point fallback in this first listing sees an
		// empty mountPoints.
		fileNames = listFiles(currentDir);
		loadMountPoints();
		
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LocalUploadActivity.this.finish();
			}

		});
		
		localListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				
				if (fileNames == null || position >= fileNames.size()) {
					PpsLog.warn("LocalUploadActivity", ">>item click postion is beyond the list size.");
					return;
				}
				
				String selectedPath = fileNames.get(position);
				
				// Entries that pass isVideoFile open the preview-or-upload dialog; every other
				// entry is treated as a directory and entered.
				if(isVideoFile(selectedPath)){
					dialog = DialogHelper.createTwoButtonTextDialogWithFlag(LocalUploadActivity.this, R.string.download_dialog_title, "您是先预览还是直接上传？", R.string.camera_dialog_left, R.string.camera_dialog_right, new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							selectedFileName = fileNames.get(position);
							String path = currentDir + "/" + fileNames.get(position);
							PpsLog.debug("path-->", path);
							Intent intent = new Intent(Intent.ACTION_VIEW);
							Uri uri = Uri.parse("pps_upload://" + path);
							PpsLog.debug("Uri-->", uri+"");
							intent.setDataAndType(uri, "video/*");
							startActivity(intent);
							if (currentDir == null || settings == null)
								return;
							if (currentDir != null && currentDir.length() > 1) {
								if (currentDir.substring(0, 2).equals("//"))
									currentDir = currentDir.substring(1);
							}
							// Saving the directory makes the next visit open where the user left
							// off.
							settings.setString("histroyDir", currentDir);
						}
					}, new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							pendingPath = currentDir + File.separator + fileNames.get(position);
							if (!UserSession.getInstance().isLoggedIn()) { // 登录
								Intent i = new Intent(LocalUploadActivity.this, LoginActivity.class);
								// Request code 2 is the one onActivityResult checks before
								// continuing with pendingPath.
								startActivityForResult(i, 2);
							} else {
								openVideoInfo(pendingPath);
							}
						}
					}, true);
				} else {
					currentDir = currentDir + "/" + fileNames.get(position);
					if (currentDir != null && currentDir.length() > 1) {
						if (currentDir.substring(0, 2).equals("//"))
							currentDir = currentDir.substring(1);
					}
					fileNames = listFiles(currentDir);
					// For an empty directory the old adapter stays attached but is hidden behind
					// the empty view.
					if (fileNames.size() == 0) {
						showEmptyView();
					} else {
						adapter = new FileNameListAdapter(fileNames);
						localListView.setAdapter(adapter);
					}
					String displayDir = currentDir;
					if (displayDir.length() >= 2 && "//".equals(displayDir.substring(0, 2))) {
						displayDir = displayDir.substring(1);
					}
					dirTitleView.setText(displayDir);
				}
				
				
				
			}
		});
		
		String displayDir = currentDir;
		if (displayDir.length() >= 2 && "//".equals(displayDir.substring(0, 2))) {
			displayDir = displayDir.substring(1);
		}
		dirTitleView.setText(displayDir);
		
		upwardLayout.setFocusable(true);
		upwardLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The list must be visible again before showing the parent, since an empty child
				// directory hid it.
				if (emptyLayout.isShown()) {
					hideEmptyView();
				}
				
				// getParent() returns null at the filesystem root, which closes the activity; a
				// path that no longer exists is left unchanged and listed again.
				File cFile = new File(currentDir);
				if (cFile.exists()) {
					currentDir = cFile.getParent();
				}
				
				if (currentDir == null) {
					LocalUploadActivity.this.finish();
				} else {
					fileNames = listFiles(currentDir);
					adapter = new FileNameListAdapter(fileNames);
					localListView.setAdapter(adapter);
					String displayDir = currentDir;
					if (displayDir.length() >= 2 && "//".equals(displayDir.substring(0, 2))) {
						displayDir = displayDir.substring(1);
					}
					dirTitleView.setText(displayDir);
				}
			}
		});
		
		if (fileNames.size() == 0) {
			showEmptyView();
		} else {
			adapter = new FileNameListAdapter(fileNames);
			localListView.setAdapter(adapter);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		selectedFileName = "";
	}
	
	// 从 /proc/mounts 读取以 /mnt 开头的挂载点
	private void loadMountPoints() {
		// Each /proc/mounts line is space-separated as device, mount point, type and options. All
		// lines are read before any is parsed, so a read error still parses what was read.
		File file = new File("/proc/mounts");
		if (file != null && file.isFile() && file.canRead()) {
			ArrayList<String> mountList = new ArrayList<String>();
			BufferedReader mounts = null;
			try {
				mounts = new BufferedReader(new FileReader(file));
				String line = null;
				while ((line = mounts.readLine()) != null) {
					mountList.add(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (mounts != null) {
					try {
						mounts.close();
					} catch (IOException e) {
					}
				}
			}
			
			if (mountList.size() > 0) {
				for (String line : mountList) {
					// Takes the second field: "dev /mnt/sdcard vfat rw 0 0" becomes " /mnt/sdcard
					// vfat rw 0 0", then "/mnt/sdcard vfat rw 0 0", then "/mnt/sdcard".
					String aa = line.substring(line.indexOf(" "));
					aa = aa.substring(1);
					String path = aa.substring(0, aa.indexOf(" "));
					// The length check makes the four-character substring possible; only "/mnt..."
					// paths are kept.
					if (path.length() > 3 && path.substring(0, 4).equals("/mnt")) {
						mountPoints.add(path);
					}
				}
			}
		}
	}
	
	/**
	 * Returns entry names, not full paths. Names starting with "." or containing a space are
	 * skipped. Subdirectories are always kept, and files are kept only if they are videos not
	 * already queued or uploading.
	 */
	private ArrayList<String> listFiles(String dir) {
		ArrayList<String> theList = new ArrayList<String>();
		File f = new File(dir);
		if (f.isDirectory()) {
			String[] fs = f.list();
			if (fs != null) {
				for (int i = 0; i < fs.length; i++) {
					if (".".equals(fs[i].substring(0, 1)) || fs[i].indexOf(' ') >= 0)
						continue;
					File itemFile = new File(dir + "/" + fs[i]);
					if (itemFile.isDirectory()) {
						theList.add(fs[i]);
					} else {
						String filePath = itemFile.toString();
						if (isVideoFile(filePath) && !isQueued(filePath)) {
							theList.add(fs[i]);
						}
					}
				}
			}
		} else {
			// 非目录时只列出当前目录下的挂载点
			File current = new File(currentDir);
			// This branch lists currentDir rather than dir, and only when currentDir is writable.
			// It adds each direct child whose full path is exactly a known mount point.
			if (current.canWrite()) {
				String curDir = currentDir;
				if (curDir.length() >= 2 && "//".equals(curDir.substring(0, 2))) {
					curDir = curDir.substring(1);
				}
				for (String point : mountPoints) {
					// A mount point is checked when it contains curDir anywhere. For curDir
					// "/mnt", point "/mnt/sdcard" matches child "sdcard" because "/mnt" + "/" +
					// "sdcard" equals it.
					if (point.indexOf(curDir) != -1) {
						if (current.isDirectory()) {
							String[] fs = current.list();
							for (int i = 0; i < fs.length; i++) {
								String item = fs[i];
								if (point.equals(curDir + "/" + item)) {
									if (".".equals(item.substring(0, 1)) || item.indexOf(' ') >= 0)
										continue;
									theList.add(item);
								}
							}
						}
					}
				}
			}
		}
		return theList;
	}
	
	private void showEmptyView() {
		emptyIconView.setImageResource(R.drawable.ic_floder_allow);
		emptyLayout.setVisibility(View.VISIBLE);
		localListView.setVisibility(View.GONE);
	}
	
	private void hideEmptyView() {
		emptyLayout.setVisibility(View.GONE);
		localListView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Case-sensitive substring test at any index after the first character: "clip.mp4" and
	 * "a.mp4.bak" pass, while "CLIP.MP4" and ".mp4" do not.
	 */
	public static boolean isVideoFile(String filePath) {
		return (filePath.indexOf(".mp4") > 0 || filePath.indexOf(".3gp") > 0);
	}
	
	/**
	 * Compares the full path for exact equality against both the queued and the current upload
	 * lists; with no service it reports not queued.
	 */
	private boolean isQueued(String filePath) {
		if (cameraService == null)
			return false;
		ArrayList<CameraUploadInfo> q = cameraService.getQueuedUploads();
		if (q != null) {
			for (CameraUploadInfo info : q) {
				if (filePath.equals(info.videoPath)) {
					return true;
				}
			}
		}
		ArrayList<CameraUploadInfo> c = cameraService.getCurrentUploads();
		if (c != null) {
			for (CameraUploadInfo info : c) {
				if (filePath.equals(info.videoPath)) {
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Continues to openVideoInfo only on RESULT_OK with a pendingPath set. Either request code
		// 2 or CameraChannelActivity.hasPendingResult enters this branch, and it returns in every
		// case.
		if (requestCode == 2 || CameraChannelActivity.hasPendingResult) { // 登录
			if (resultCode == Activity.RESULT_OK) {
				if (pendingPath != null) {
					openVideoInfo(pendingPath);
				}
			}
			return;
		}
	}
	
	/**
	 * Starts VideoInfoActivity with the path as extra "name", then finishes this activity and
	 * saves the directory. The queue check runs only when a MediaStore video row has a DATA column
	 * equal to path; a path with no such row goes straight to VideoInfoActivity.
	 */
	private void openVideoInfo(String path) {
		Intent i = new Intent(LocalUploadActivity.this, VideoInfoActivity.class);
		i.putExtra("name", path);
		Cursor c = LocalUploadActivity.this.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null,
				MediaStore.Video.Media.TITLE);
		
		if (c.moveToFirst()) {
			do {
				String filePath = c.getString(c.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
				if (path.equals(filePath)) {
					boolean has = false;
					CameraService s = CameraService.getInstance();
					if (s != null) {
						ArrayList<CameraUploadInfo> uploadinfos = s.getQueuedUploads();
						if (uploadinfos != null) {
							for (CameraUploadInfo cui : uploadinfos) {
								if (cui.videoPath != null && cui.videoPath.equals(path)) {
									has = true;
									break;
								}
							}
						}
						
						if (!has) {
							uploadinfos = s.getCurrentUploads();
							if (uploadinfos != null) {
								for (CameraUploadInfo cui : uploadinfos) {
									if (cui.videoPath != null && cui.videoPath.equals(path)) {
										has = true;
										break;
									}
								}
							}
						}
					}
					
					// A match in either list shows a toast and stops, so this activity stays open.
					if (has) {
						Toast.makeText(LocalUploadActivity.this, "视频已在下载队列中", Toast.LENGTH_SHORT).show();
						c.close();
						return;
					}
					
					break;
				}
			} while (c.moveToNext());
		}
		c.close();
		// finish() only schedules the close, so the directory is still saved afterwards.
		startActivity(i);
		LocalUploadActivity.this.finish();
		
		if (currentDir == null || settings == null)
			return;
		
		if (currentDir != null && currentDir.length() > 1) {
			if (currentDir.substring(0, 2).equals("//"))
				currentDir = currentDir.substring(1);
		}
		settings.setString("histroyDir", currentDir);
	}
}
