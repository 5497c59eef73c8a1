/*
 * Rebuilds the local video index off the UI thread. doInBackground clears the stored local files
 * and rescans every storage path for five video extensions. onPostExecute then runs on the UI
 * thread: it sets DownloadFragment.scanState to 2, clears the suspend preference, records the
 * finish time and sends message 6 to the download service's handler.
 */
package tv.pps.tpad.localscan;

import android.os.AsyncTask;

import java.util.ArrayList;

import tv.pps.tpad.common.SettingsPrefs;
import tv.pps.tpad.db.UserDataDao;
import tv.pps.tpad.download.BackDownloadService;
import tv.pps.tpad.download.DownloadFragment;
import tv.pps.tpad.download.StoragePaths;

public class ScanTask extends AsyncTask<Void, Void, Void>
{
    private DownloadFragment fragment;
    
    public ScanTask(DownloadFragment frag)
    {
        fragment = frag;
    }
    
    @Override
    protected Void doInBackground(Void... params)
    {
        UserDataDao sqlHelper = new UserDataDao();
        // Clearing first means no file found below is already saved, so each match is written and
        // announced by MediaScanner.
        sqlHelper.clearLocalFiles();
        
        ArrayList<String> paths = StoragePaths.getAllPaths();
        ArrayList<String> exts = new ArrayList<String>();
        exts.add("mp4");
        exts.add("m4v");
        exts.add("rmvb");
        exts.add("rm");
        exts.add("wmv");
        for (String path : paths)
        {
            MediaScanner.scanDirectory(path, exts);
        }
        
        return null;
    }
    
    @Override
    protected void onPostExecute(Void result)
    {
        
        DownloadFragment.scanState = 2;
        SettingsPrefs pre = SettingsPrefs.getInstance();
        pre.setBoolean("suspend", false);
        pre.setLong("lasttime", System.currentTimeMillis());
        
        BackDownloadService downService = BackDownloadService.getInstance();
        if(downService != null)
        {
            downService.getHandler().sendEmptyMessage(6);
        }
    }
}
