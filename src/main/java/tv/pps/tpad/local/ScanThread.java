/*
 * Rebuilds the local-video table in the background. It first empties the table, then scans every
 * path from MountTask.getScanList for mp4, m4v, rmvb, rm and wmv files through
 * LocalUntils.scanDirectoryRecurrence. When that finishes, on the UI thread, it sets
 * DownloadFragment.scanState to 2, stores suspend as false and lasttime as the current time in
 * shared preferences, and sends message 6 to the service handler.
 */
package tv.pps.tpad.local;

import android.os.AsyncTask;

import java.util.ArrayList;

import tv.pps.tpad.common.SharedPreferencesHelper;
import tv.pps.tpad.database.PPSDataBase;
import tv.pps.tpad.database.PPSDataBaseImpl;
import tv.pps.tpad.download.BackDownloadService;
import tv.pps.tpad.download.DownloadFragment;
import tv.pps.tpad.download.MountTask;

public class ScanThread extends AsyncTask<Void, Void, Void> {
    private DownloadFragment downloadFragment;

    public ScanThread(DownloadFragment downloadFragment) {
        this.downloadFragment = downloadFragment;
    }

    @Override
    protected Void doInBackground(Void... params) {
        PPSDataBase mDataBaseImpl = new PPSDataBaseImpl();
        // The scanner only inserts records it does not already find and never removes any, so
        // clearing first keeps entries for files that are gone from surviving the rescan.
        mDataBaseImpl.CleanLocalAllData();
        ArrayList<String> mScanList = MountTask.getScanList();
        ArrayList<String> suffixs = new ArrayList<String>();
        suffixs.add("mp4");
        suffixs.add("m4v");
        suffixs.add("rmvb");
        suffixs.add("rm");
        suffixs.add("wmv");
        for (String scanPath : mScanList) {
            LocalUntils.scanDirectoryRecurrence(scanPath, suffixs);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        DownloadFragment.scanState = 2;
        SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance();
        helper.putBooleanValue("suspend", false);
        helper.putLongValue("lasttime", System.currentTimeMillis());
        BackDownloadService service = BackDownloadService.getInstance();
        if (service != null) {
            service.getHandler().sendEmptyMessage(6);
        }
    }

}
