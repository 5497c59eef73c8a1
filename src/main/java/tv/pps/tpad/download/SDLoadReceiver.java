/*
 * Resets BackDownloadService's download lists when storage media change and starts
 * DownloadScanTask to rebuild them. Mount and media-scanner broadcasts clear the state whenever
 * the service exists. Removal, unmount, eject, share and similar broadcasts act only while a
 * download task is current, and they pause it first. DownloadScanTask.running is set before each
 * launch, so repeated broadcasts start no second scan while it is marked running.
 */
package tv.pps.tpad.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SDLoadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_MEDIA_MOUNTED.equals(action) || Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action) || Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
            // Without a service instance these events are ignored.
            if (BackDownloadService.getInstance() != null) {
                BackDownloadService.getInstance().setState(-1);
                BackDownloadService.getInstance().getPendingItems().clear();
                BackDownloadService.getInstance().getFinishedItems().clear();
                BackDownloadService.getInstance().getPendingGroups().clear();
                BackDownloadService.getInstance().getFinishedGroups().clear();
                if(!DownloadScanTask.running){
                	DownloadScanTask.running = true;
                	new DownloadScanTask().execute();
                }
            }
        } else if (Intent.ACTION_MEDIA_REMOVED.equals(action) || Intent.ACTION_MEDIA_UNMOUNTED.equals(action) || Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action) || Intent.ACTION_MEDIA_SHARED.equals(action) || Intent.ACTION_MEDIA_UNMOUNTABLE.equals(action)|| Intent.ACTION_MEDIA_EJECT.equals(action)) {
            BackDownloadService service = BackDownloadService.getInstance();
            // With no current task, the removal events change nothing.
            if(service != null && service.getCurrentTask() != null){
                // The download is paused and its task detached before the lists are cleared, so
                // nothing keeps writing to the removed media's items.
                service.pauseDownload();
                service.setCurrentTask(null);
                service.setState(-1);
                if (service.getPendingItems() != null) {
                    service.getPendingItems().clear();
                }
                if (service.getFinishedItems() != null) {
                    service.getFinishedItems().clear();
                }
                if (service.getPendingGroups() != null) {
                    service.getPendingGroups().clear();
                }
                if (service.getFinishedGroups() != null) {
                    service.getFinishedGroups().clear();
                }
                if(!DownloadScanTask.running){
                	DownloadScanTask.running = true;
                	new DownloadScanTask().execute();
                }
            }
        }
    }
}
