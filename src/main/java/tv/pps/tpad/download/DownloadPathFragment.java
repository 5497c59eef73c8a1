/*
 * Lets the user browse directories and confirm one as the download location. onCreateView reads
 * "path" and "canclick" from the arguments and lists currentPath with listEntries. When browsing
 * is allowed, item clicks descend and the up bar calls goUp; each move rebuilds entries and the
 * adapter and resets the title. listEntries also drives the confirm button: it is enabled only in
 * writable directories, where item clicks are also detached. Confirming runs PathSetTask, which
 * checks "<currentPath>/.pps/download" off the UI thread, then saves it, marks its storage root as
 * selected, records an unknown root under "handset" and pops the fragment.
 */
package tv.pps.tpad.download;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import tv.pps.tpad.BaseFragment;
import tv.pps.tpad.R;
import tv.pps.tpad.common.SettingsPrefs;
import tv.pps.tpad.framework.FrameFragmentActivity;
import tv.pps.tpad.util.DialogHelper;
import tv.pps.tpad.util.ToastHelper;

/**
 * 手动选择下载目录
 *
 */
public class DownloadPathFragment extends BaseFragment implements View.OnTouchListener{
		
	private ListView listView;
	private FileNameListAdapter adapter;
	private String currentPath;
	private ArrayList<String> entries;
	private SettingsPrefs settings;
	private MyButton bottomButton;
	private TextView titleView;
	private TextView emptyText;
	private ImageView emptyIcon;
	private LinearLayout emptyLayout;
	private LinearLayout upLayout;
	private LinearLayout bottomBar;
    private AdapterView.OnItemClickListener itemClickListener;
	/**
	 * False unless the arguments set "canclick"; it gates both descending into entries and going
	 * up.
	 */
	private boolean canClick;
	//显示任务正在加载的dialog
    private Dialog progressDialog;
    
	@Override
	public boolean isDataReady() {
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		settings = SettingsPrefs.getInstance();		
		View v = inflater.inflate(R.layout.download_set_main, container, false);        
		//拦截所有触摸事件
        v.setOnTouchListener(this);
		bottomButton = (MyButton) v.findViewById(R.id.button_bottom_right);
		titleView = (TextView) v.findViewById(R.id.dir_title);
		listView = (ListView) v.findViewById(R.id.download_set_list);
		setBottomView(null);
		emptyLayout = (LinearLayout) v.findViewById(R.id.empty);
		bottomBar = (LinearLayout) v.findViewById(R.id.bottom_bar);
		emptyIcon = (ImageView) v.findViewById(R.id.empty_icon);
		emptyText = (TextView) v.findViewById(R.id.empty_text);
		upLayout = (LinearLayout) v.findViewById(R.id.download_set_up);
		bottomBar.setVisibility(View.VISIBLE);
		bottomButton.setText(R.string.download_set_bottom_sure);
		bottomButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// PathSetTask rebuilds its target from currentPath in doInBackground, so the
				// directory shown when the task runs is the one checked.
				new PathSetTask(currentPath).execute();
			}
		});
		upLayout.setFocusable(true);

		//初始化currentPath
		if (getArguments() != null) {
			canClick = getArguments().getBoolean("canclick");
			currentPath = getArguments().getString("path"); 
		} else {
			// Without arguments canClick keeps its default false, so the root listing is shown but
			// cannot be browsed.
			currentPath = "/";
		}
		String initTitle = currentPath;
		//如果currentPath以//开头，去掉一个/
		if(initTitle.length() >= 2 && "//".equals(initTitle.substring(0, 2))){
        	initTitle = initTitle.substring(1);
        }
		titleView.setText(initTitle);
		// The item listener is attached only after this first listing, so when canClick is true
		// the starting directory stays clickable even if listEntries found it writable.
		entries = listEntries(currentPath);	
		// An empty listing hides the list and shows a folder icon: the allowed icon for a writable
		// directory, or the not-allowed icon with a read-only message otherwise.
		if (entries.size() == 0) {			
			if (new File(currentPath).canWrite()) {
				listView.setVisibility(View.GONE);
				setBottomView(null);
				showWritableEmpty();
			} else {				
				listView.setVisibility(View.GONE);
				setBottomView(null);
				showReadOnlyEmpty();
			}
		} else {
			setBottomView(listView);
			adapter = new FileNameListAdapter(entries);
			listView.setAdapter(adapter);
		}
		itemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// e.g. from "/" tapping "sdcard" gives "//sdcard"; File treats it as "/sdcard",
				// and the title strips it to "/sdcard".
				currentPath += "/" + entries.get(position);
				// Listing a writable directory detaches this listener, so descent stops at the
				// first writable level until goUp attaches it again.
				entries = listEntries(currentPath);				
				if (entries.size() == 0) {					
					File path = new File(currentPath);
					if (path != null && path.canWrite()) {
						listView.setVisibility(View.GONE);
						// The list is only hidden here; hideEmpty in goUp makes it visible again.
						showWritableEmpty();
					} else {						
						listView.setVisibility(View.GONE);
						showReadOnlyEmpty();
					}
				} else {
					adapter = new FileNameListAdapter(entries);
					listView.setAdapter(adapter);
				}
				String adapterTitle = currentPath;
	    		//如果currentPath以//开头，去掉一个/
	            if(adapterTitle.length() >= 2 && "//".equals(adapterTitle.substring(0,2))){
	            	adapterTitle = adapterTitle.substring(1);
	            }
				titleView.setText(adapterTitle);
			}
		};
		if (canClick) {
			listView.setOnItemClickListener(itemClickListener);
			upLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (currentPath != null && !"/".equals(currentPath)) {
						goUp();
					}
				}
			});
		}
	    return v;
	}
	
	public void setBottomView(View v) {
		bottomButton.setUpView(v);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	private void showReadOnlyEmpty() {
		emptyIcon.setImageResource(R.drawable.ic_floder_not_allow);
		emptyText.setText(R.string.download_dir_readonly);
		emptyLayout.setVisibility(View.VISIBLE);
	}
	
	private void showWritableEmpty() {
		emptyIcon.setImageResource(R.drawable.ic_floder_allow);
		emptyText.setText("");
		emptyLayout.setVisibility(View.VISIBLE);		
	}
	
	private void hideEmpty() {
		emptyLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	/**
	 * Moves currentPath to its parent and relists it. Returns false when currentPath is null or
	 * has no parent, as for "/". If the path no longer exists, currentPath is left as is and
	 * simply relisted. The item listener is set again after listEntries because listing a writable
	 * directory clears it.
	 */
	public boolean goUp() {
		// Brings the list back from an empty-folder state before it is refilled.
		if (emptyLayout.isShown()) {
			hideEmpty();
		}
		if (currentPath == null) {
			return false;
		}
		File path = new File(currentPath);
		if (path.exists()) {
			currentPath = path.getParent();
		}
		if (currentPath == null) {
			return false;
		}
		
		entries = listEntries(currentPath);
		setBottomView(listView);
		adapter = new FileNameListAdapter(entries);		
		listView.setAdapter(adapter);
		String adapterTitle = currentPath;
		//如果currentPath以//开头，去掉一个/
        if(adapterTitle.length() >= 2 && "//".equals(adapterTitle.substring(0,2))){
        	adapterTitle = adapterTitle.substring(1);
        }
		titleView.setText(adapterTitle);
		listView.setOnItemClickListener(itemClickListener);
		return true;
	}
	
	/**
	 * Builds the names shown for path and sets the confirm button as a side effect. Names starting
	 * with "." or containing a space are skipped in both branches. In a non-writable directory
	 * only subdirectories are kept and the button is disabled. In a writable one every remaining
	 * entry, files included, is kept, the button is enabled and item clicks are turned off. A null
	 * result from File.list gives an empty list.
	 */
	private ArrayList<String> listEntries(String path) {
		ArrayList<String> fileNames = new ArrayList<String>();
		File currentPathFile = new File(path);
		if (!currentPathFile.canWrite()) {
			bottomButton.setEnabled(false);
			bottomButton.setTextColor(getResources().getColor(R.color.white_download_path));	
			if (currentPathFile.isDirectory()) {
				String[] names = currentPathFile.list();
				if (names != null) {
					for (String name: names) {
						if (!".".equals(name.substring(0, 1)) && name.indexOf(' ') < 0) {
							File file = new File(path + "/" + name);
							if (file.isDirectory()) {
								fileNames.add(name);
							}
						}
					}
				}
			}
		} else {
			listView.setOnItemClickListener(null);
			
			bottomButton.setTextColor(getResources().getColor(R.color.white));
			bottomButton.setEnabled(true);
			// This branch checks currentPath rather than the path argument; every call in this
			// class passes currentPath.
			File currentPathFile2 = new File(currentPath);
			if (currentPathFile2.canWrite()) {
				String adapterTitle = currentPath;
				//如果currentPath以//开头，去掉一个/
	            if(adapterTitle.length() >= 2 && "//".equals(adapterTitle.substring(0,2))){
	            	adapterTitle = adapterTitle.substring(1);
	            }
				String[] names = currentPathFile2.list();
				for (String name: names != null ? names : new String[0]) {
					if (!".".equals(name.substring(0, 1)) && name.indexOf(' ') < 0) {				   
						fileNames.add(name);
					}
				}
			}
		}
		return fileNames;
	}

	@Override
	public boolean isActive() {
		return false;
	}

    /**
     * Consumes every touch that reaches the root view, so touches on empty areas stop here instead
     * of going on to other views.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return true;
    }
    
    /**
     * 设置下载目录的异步任务
     */
    private class PathSetTask extends AsyncTask<Void, Void, Boolean> {
    	
    	private String path;
    	
    	public PathSetTask(String path){
    		this.path = path;
    	}
    	
    	@Override
    	protected Boolean doInBackground(Void... params) {
    		// e.g. currentPath "/mnt/sdcard" gives "/mnt/sdcard/.pps/download". Only writability
    		// is checked here; the directories are created later in onPostExecute on the UI
    		// thread.
    		path = currentPath + "/.pps/download";
    		if(StoragePaths.isWritableDir(path)){
    			return true;
    		}
    		return false;
    	}
    	
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		// Kept in the fragment field so onPostExecute can close it.
    		progressDialog = DialogHelper.createProgressDialog(getActivity(), R.string.setting_setting_info);
    	}
    	
    	@Override
    	protected void onPostExecute(Boolean result) {
    		super.onPostExecute(result);
    		if(isCancelled()){
    			return;
    		}  
            if(progressDialog != null && progressDialog.isShowing()){
            	progressDialog.cancel();
            }
            if(result){
                // mkdirs also creates ".pps" and any other missing parents.
                new File(path).mkdirs(); // 生成对应的目录
                // A path built from "/" plus a child starts with "//"; e.g.
                // "//sdcard/.pps/download" becomes "/sdcard/.pps/download" before it is stored.
                if(path.length() > 1 && path.substring(0, 2).equals("//")){
                	path = path.substring(1);
                }
                settings.setString("add", path);
            	Toast.makeText(getActivity(), "当前下载目录为" + currentPath, Toast.LENGTH_SHORT).show();
            	//判断此sd卡是否在可用路径列表中
            	String tempPath = path.substring(0, path.lastIndexOf("/"));       	
            	String sPath = tempPath.substring(0, tempPath.lastIndexOf("/"));            	            
            	ArrayList<String> availPaths = StoragePaths.getAvailablePaths();
            	boolean hasPaths = false;
            	for(String availPath : availPaths){
            		if(availPath.equals(sPath)){
            			hasPaths = true;
            		}
            	}
            	
            	//选中此sd卡
            	StoragePaths.setSelectedDir(sPath);
            	//如果handset中没有此sd卡
            	if(!hasPaths){
            		Log.d("ppsinfo", "没有包含此目录:" + sPath);
            		//要首先把这张sd卡添加到handset中            		
            		availPaths.add(sPath);
            		// "handset" holds roots joined by "$", e.g. "/sdcard$/mnt/ext"; when the
            		// setting is null, the first root is stored alone.
            		String handsetPaths = settings.getString("handset");
            		if(handsetPaths == null){
            			handsetPaths = sPath;
            		}
            		else{
            			handsetPaths += "$" + sPath;
            		}
            		settings.setString("handset", handsetPaths);
            	}

            	((FrameFragmentActivity)getActivity()).popFragment();
            }
            else{
            	// When the directory is not writable, nothing is saved and the fragment stays
            	// open.
            	ToastHelper.showToast("抱歉，存储卡异常，无法使用");
            }
    	}
    }
    
}
