/*
 * Shows three tabs in one screen: finished downloads, pending downloads, and video files found by
 * a local scan, with a storage bar and edit-mode selection and deletion. Download lists come from
 * BackDownloadService and are wrapped in a new DownloadListAdapter whenever currentTab, inFolder,
 * editMode or currentGroup change; the local tab does the same with LocalFirstAdapter and
 * LocalSecondAdapter over localVideos and localGroups. onCreateView binds views and listeners,
 * then formatStatusCheck loads the lists, polling the service first while its state is not 1. The
 * same handler takes message 100 from the background deletion thread to refresh storage figures,
 * and onResume and onPause register and unregister the fragment with the service.
 */
package tv.pps.tpad.download;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import tv.pps.modules.PpsLog;
import tv.pps.modules.imagelogic.ImageLogic;
import tv.pps.tpad.BaseFragment;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.advertise.AdBannerItem;
import tv.pps.tpad.advertise.AdBannerUtils;
import tv.pps.tpad.advertise.AdBannersPage;
import tv.pps.tpad.channel.DetailsFragment;
import tv.pps.tpad.channel.OriginalDetailFragment;
import tv.pps.tpad.common.SettingsPrefs;
import tv.pps.tpad.core.StatReporter;
import tv.pps.tpad.customview.LeftSlideView;
import tv.pps.tpad.customview.LeftSlideView.SlideCallback;
import tv.pps.tpad.db.DataStore;
import tv.pps.tpad.db.UserDataDao;
import tv.pps.tpad.framework.FrameFragmentActivity;
import tv.pps.tpad.localscan.LocalFirstAdapter;
import tv.pps.tpad.localscan.LocalSecondAdapter;
import tv.pps.tpad.localscan.MediaFile;
import tv.pps.tpad.localscan.ScanTask;
import tv.pps.tpad.player.PPSVideoPlayerActivity;
import tv.pps.tpad.util.DialogHelper;

/**
 * All screen state lives in the instance fields declared below the methods. Tabs 0 and 1 share
 * downloadListView, and tab 2 uses localListView. Each listener decides what to show from
 * currentTab and inFolder, so any new path that changes one of those flags must also rebuild and
 * reassign the matching adapter.
 */
public class DownloadFragment extends BaseFragment {

    /**
     * Returns true unconditionally; readiness of the lists is handled inside the fragment by the
     * status handler started from formatStatusCheck.
     */
    @Override
    public boolean isDataReady() {
        return true;
    }

    /**
     * Builds the resume prompt text from a played position and a duration, both in milliseconds.
     * Example: 90500 of 600000 gives a percentage of 15.1, and the last branch splits 90 s into 1
     * min 30 s, so the text reads "watched to 1 min 30 s (15.1%)". It also sets finishedPlayback
     * when the position is within 500 ms of the end. LIST_IT_CLICK reads and clears that flag
     * right after calling this, so the call order matters.
     */
    private String formatPlayPosition(int playedPosition, int duration) {
        // This default is kept when either value is zero, so a zero duration never reaches the
        // float division, which would print NaN or Infinity rather than fail.
        String percentageStr = "(0%)";

        if (playedPosition != 0 && duration != 0) {
            // Formats with one decimal in the default locale, so on some locales the decimal
            // separator is a comma.
            percentageStr =
                    "(" + String.format("%.1f", ((float) playedPosition / (float) duration) * 100) + "%)";
        }

        String str = "";

        // This branch is tested first. Any position up to one minute gets the short "under one
        // minute" text, even for a clip shorter than a minute that was watched to its end.
        if (playedPosition >= 0 && playedPosition <= 60000) {
            str = "观看时间小于1分钟" + percentageStr;
        } else if (playedPosition >= (duration - 500)) {
            // Reached when the position is within 500 ms of the duration, for example 599600 of
            // 600000. The text states that the film was played to the end at 100%.
            str = "本片已播放完(100%)";
            // LIST_IT_CLICK reads this flag to skip the resume dialog and start from the
            // beginning. It stays true until a caller resets it.
            finishedPlayback = true;
        } else {
            // Splits milliseconds into hours, minutes and seconds with integer division. Example:
            // 3725000 ms gives 3725 s, 62 min and 1 h. The remainders give 2 min and 5 s, so the
            // hours branch prints 1 h 2 min 5 s.
            int secondsTotal = playedPosition / 1000;
            int minutesTotal = secondsTotal / 60;
            int hoursTotal = minutesTotal / 60;
            int real_secs = secondsTotal % 60;
            int real_mins = minutesTotal % 60;

            // Under one hour, the hours field is left out of the text.
            if (hoursTotal == 0) {
                str = "观看到" + real_mins + "分" + real_secs + "秒" + percentageStr;
            } else {
                str = "观看到" + hoursTotal + "小时" + real_mins + "分" + real_secs + "秒" + percentageStr;
            }
        }

        return str;
    }

    /**
     * Runs before onCreateView, so the colors, image loader, ad map and service lists prepared
     * here are ready when the views and adapters are built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Colors are cached once so styling can change without further resource lookups. Blue and
        // white drive the title focus listener; the two grays mark the edit zone as enabled or
        // disabled.
        blueFocusColor = getResources().getColor(R.color.blue_focus);
        whiteColor = getResources().getColor(R.color.white);
        gray6Color = getResources().getColor(R.color.gray_6);
        grayCColor = getResources().getColor(R.color.gray_c);

        // This one ImageLogic instance is handed to every adapter built later. It is paused and
        // resumed together with the fragment in onPause and onResume.
        imageLogic = ImageLogic.create(this.getActivity());

        // 获得广告
        adPage = AdBannerUtils.getAdInformationPage("本地", 0);
        // When no ad page is returned, adItemMap stays null and is passed as null to every adapter
        // and to AdBannerUtils.showAdView.
        if (adPage != null) {
            adItemMap = adPage.getItemMap();
        }

        // 获取下载service
        if (downloadService != null) {
            // The field initializer already asked for the service. When it exists, its cached
            // video lists replace the empty lists from the field initializers. This lets
            // onCreateView count videos and mark a scan as finished without rescanning.
            localVideos = downloadService.getCachedVideos();
            localGroups = downloadService.getCachedVideoGroups();
        } else {
            // Without a service the local lists stay empty. This second lookup lets
            // formatStatusCheck and loadLists use a service that has appeared since the fragment
            // object was constructed.
            downloadService = BackDownloadService.getInstance();
        }
    }

    /**
     * Fills the storage bar and its four size labels. Returns false and changes no view when no
     * usable download path is stored. The stored path is cut back two levels to the directory that
     * StatFs measures, for example "/a/b/c/d" becomes "/a/b/c" and then "/a/b". Called from
     * loadLists and refresh; its totals are the baseline that updateProgress later adjusts.
     */
    private boolean refreshStorageInfo() {
        // 首先从settingpref获取下载路径再读取
        String downloadPath = SettingsPrefs.getInstance().getString("add");
        // An unset or empty path, or exactly "/mnt", returns false before StatFs is built, so the
        // labels keep their previous text.
        if (downloadPath == null || "".equals(downloadPath) || "/mnt".equals(downloadPath)) {
            return false;
        } else if (downloadPath != null) {
            // Each lastIndexOf/substring pair removes one trailing segment. A path with no slash
            // left is kept as it is.
            int end = downloadPath.lastIndexOf("/");
            if(end != -1){
                downloadPath = downloadPath.substring(0, end);
            }
            end = downloadPath.lastIndexOf("/");
            if(end != -1){
                downloadPath = downloadPath.substring(0, end);
            }
        } else {
            downloadPath = Environment.getExternalStorageDirectory().getPath();
        }

        // StatFs is given the shortened path. The block getters return ints, so the products below
        // are computed in long arithmetic after widening.
        StatFs sf = new StatFs(downloadPath);
        long blockSize = sf.getBlockSize();
        long blockCount = sf.getBlockCount();
        // Example: 4096-byte blocks times 4194304 blocks gives 16 GiB in total.
        totalBytes = blockCount * blockSize;

        long availableBlocks = sf.getAvailableBlocks();
        availableBytes = availableBlocks * blockSize;
        // downloadedBytes comes from the service's getTotalSize and otherBytes from its
        // getDownloadedSize. These two values feed the split of used space below.
        downloadedBytes = getDownloadedBytes();
        otherBytes = getOtherBytes();
        localVolumeText.setText(formatSize(downloadedBytes));

        // Used space on the volume is total minus available. otherBytes is then subtracted,
        // leaving the part counted as used by everything else. Example: 16 G total, 6 G available
        // and 2 G otherBytes leave 8 G for others.
        long othersUsedBytes = totalBytes - availableBytes;
        othersUsedBytes = othersUsedBytes - otherBytes;
        otherVolumeText.setText(formatSize(othersUsedBytes));

        // The remaining space for this screen is total minus others minus downloadedBytes, for
        // example 16 - 8 - 3 = 5 G. A negative result is clamped to 0, so the label never shows a
        // negative size.
        remainBytes = totalBytes - othersUsedBytes - downloadedBytes;

        if (remainBytes <= 0) {
            remainBytes = 0;
        }

        // The remaining-space and total labels both go through formatSize, so they share its
        // GiB/MiB threshold.
        remainVolumeText.setText(formatSize(remainBytes));
        allVolumeText.setText(formatSize(totalBytes));
        // Both progress values are percentages, so the maximum is fixed at 100 whatever the volume
        // size.
        storageProgress.setMax(100);

        // usedPercent drives the secondary progress and otherUsedPercent the primary progress.
        // With the numbers above, (16 - 5) / 16 = 68.75 % and 8 / 16 = 50 %, cast down to 68 and
        // 50. A zero total gives NaN, which the int cast turns into 0. usedPercent is kept in a
        // field for updateProgress.
        usedPercent = (totalBytes - remainBytes) * 100.0 / (double) (totalBytes);
        double otherUsedPercent = (double) (othersUsedBytes) * 100.0 / (double) (totalBytes);
        storageProgress.setSecondaryProgress((int) usedPercent);
        storageProgress.setProgress((int) otherUsedPercent);

        return true;
    }

    /**
     * Adjusts the storage bar after files are removed, without asking StatFs again. increasedSize
     * is the old downloadedBytes minus the service's current value, so it is positive when
     * downloads shrank. Example: 3 G before and 2 G after gives 1 G. With a 16 G total and 5 G
     * remaining, usedPercent becomes (16 - 5 - 1) / 16 = 62.5 % and remainBytes becomes 6 G. Runs
     * only through message 100 on statusHandler.
     */
    private void updateProgress() {
        long increasedSize = downloadedBytes - getDownloadedBytes();
        // The service is asked again here rather than reusing the value read on the line above.
        // Both calls return the same figure unless the service changes in between.
        downloadedBytes = getDownloadedBytes();
        usedPercent = (double) (totalBytes - remainBytes - increasedSize) * 100.0 / (double) (totalBytes);
        remainBytes += increasedSize;
        storageProgress.setSecondaryProgress((int) usedPercent);
        localVolumeText.setText(formatSize(downloadedBytes));
        remainVolumeText.setText(formatSize(remainBytes));
    }

    /**
     * Turns a byte count into a short label with binary units. Above 1000 MiB it prints GiB
     * rounded half-up to two decimals; otherwise it prints whole MiB, truncated. Examples:
     * 1610612736 bytes is 1536 MiB and prints "1.5G"; 524288000 bytes prints "500M"; 1000.5 MiB
     * prints "0.98G". It is public and static, so other classes can reuse it.
     */
    public static String formatSize(long bytes) {
        double totalSize = bytes, usedSize = 0;
        StringBuffer buf = new StringBuffer();
        if ((totalSize / 1024 / 1024) > 1000) {
            usedSize = totalSize / 1024 / 1024 / 1024;
            BigDecimal b = new BigDecimal(usedSize);
            // BigDecimal with ROUND_HALF_UP rounds to two places. doubleValue is then appended, so
            // trailing zeros drop and 1.50 prints as 1.5.
            usedSize = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            buf.append(usedSize);
            buf.append("G");
        } else {
            usedSize = totalSize / 1024 / 1024;
            // The int cast truncates, so 999.9 MiB prints as 999M.
            buf.append((int) usedSize);
            buf.append("M");
        }
        return buf.toString();
    }

    private long getDownloadedBytes() {
        BackDownloadService service = BackDownloadService.getInstance();
        // Returns 0 when the service singleton does not exist, so the storage math still runs with
        // no downloads counted.
        return (service != null) ? service.getTotalSize() : 0L;
    }

    private long getOtherBytes() {
        BackDownloadService service = BackDownloadService.getInstance();
        // Uses the same null rule as getDownloadedBytes but reads getDownloadedSize;
        // refreshStorageInfo subtracts this value from used space.
        return (service != null) ? service.getDownloadedSize() : 0L;
    }

    /**
     * Animates the slider under the tabs from the selected tab's left edge to the target's left
     * edge. Callers must call this before assigning the new selectedTab, because the start point
     * is read from selectedTab. Both edges are stored so restoreSlider can replay the move. The
     * edges are used as TranslateAnimation deltas, so they only line up while the image itself
     * sits at x = 0.
     */
    private void moveSliderTo(LinearLayout target) {
        int fromLeft = selectedTab.getLeft();
        int toLeft = target.getLeft();
        lastSliderLeft = fromLeft;
        lastSliderTarget = toLeft;
        // Both y deltas are 0, so the slider only moves horizontally.
        TranslateAnimation ta = new TranslateAnimation(fromLeft, toLeft, 0,
                0);
        // Lasts 100 ms. setFillAfter keeps the slider at its end point, because the animation does
        // not move the view's layout position.
        ta.setDuration(100);
        ta.setFillAfter(true);
        sliderImage.startAnimation(ta);
    }

    /**
     * Replays the last move recorded by moveSliderTo so the slider lands under the current tab
     * again. Before any tab switch, both stored edges are 0 and the animation does not move
     * anything.
     */
    private void restoreSlider() {
        int fromLeft = lastSliderLeft;
        int toLeft = lastSliderTarget;
        TranslateAnimation ta = new TranslateAnimation(fromLeft, toLeft, 0,
                0);
        ta.setDuration(100);
        ta.setFillAfter(true);
        sliderImage.startAnimation(ta);
    }

    /**
     * Copies the four download lists from the service into fields, then builds the adapter and
     * updates the edit zone, tab colors, slider, titles and storage bar. Does nothing while
     * downloadService is null. If an adapter already exists, it is rebuilt against currentGroup
     * inside a folder and against the finished list otherwise, and edit mode is left off.
     */
    private void loadLists() {
        if (downloadService != null) {
            // These fields are the lists that the adapters, updateTabTitles' counts and the delete
            // handler all work on. Deletions mutate them and write them back through
            // setPendingItems or setFinishedItems.
            doneList = downloadService.getFinishedItems();
            downloadingGroups = downloadService.getPendingGroups();
            downloadingList = downloadService.getPendingItems();
            doneGroups = downloadService.getFinishedGroups();
            if (listAdapter != null) {
                if (inFolder) {
                    listAdapter = new DownloadListAdapter(getActivity(),
                            currentGroup, true, false, imageLogic, adItemMap);
                    // Inside a folder, the "more" row is placed in the footer container. Every
                    // path that leaves a folder removes it again with removeView.
                    moreContainer.addView(moreItemView);
                } else {
                    listAdapter = new DownloadListAdapter(getActivity(),
                            doneList, false, false, imageLogic, adItemMap);
                }

                // A rebuild always leaves selection mode, so no checkboxes from before the reload
                // stay visible.
                editMode = false;
                leftTab.setTextColor(getResources()
                        .getColor(R.color.orange));
                midTab.setTextColor(getResources().getColor(R.color.black));

            } else {
                listAdapter = new DownloadListAdapter(getActivity(), doneList,
                        false, false, imageLogic, adItemMap);
            }

            // The adapter is set before the count check below, which reads the new adapter.
            downloadListView.setAdapter(listAdapter);

            // An empty list greys out the edit zone and makes slideView unclickable, so edit mode
            // cannot be opened on nothing. Any other count re-enables it.
            if (listAdapter.getCount() < 1) {
                zoneText.setTextColor(grayCColor);
                zoneImage.setEnabled(false);
                zoneLine.setImageResource(R.drawable.gray_line);
                slideView.setClickable(false);
            } else {
                zoneText.setTextColor(gray6Color);
                zoneImage.setEnabled(true);
                zoneLine.setImageResource(R.drawable.black_line);
                slideView.setClickable(true);
            }

            // Recolours the three tab labels so the tab at currentTab is orange and the others are
            // black, and replays the slider move.
            if (currentTab == 0) {
                restoreSlider();
                leftTab.setTextColor(getResources()
                        .getColor(R.color.orange));
                midTab.setTextColor(getResources().getColor(R.color.black));
                rightTab.setTextColor(getResources().getColor(R.color.black));
            } else if (currentTab == 1) {
                restoreSlider();
                leftTab.setTextColor(getResources()
                        .getColor(R.color.black));
                midTab.setTextColor(getResources().getColor(R.color.orange));
                rightTab.setTextColor(getResources().getColor(R.color.black));
            } else if (currentTab == 2) {
                restoreSlider();
                leftTab.setTextColor(getResources()
                        .getColor(R.color.black));
                midTab.setTextColor(getResources().getColor(R.color.black));
                rightTab.setTextColor(getResources().getColor(R.color.orange));
            }
            // Titles and the storage bar are refreshed after the lists are read, so both reflect
            // the new lists.
            updateTabTitles();
            refreshStorageInfo();
        }
    }

    /**
     * Creates statusHandler and decides whether the download lists can be shown now. Message 0
     * polls the service state every 500 ms until it equals 1, then loads the lists and chooses
     * between list and empty prompt. Message 100 updates the storage bar after file deletion.
     * Every view this touches must already be bound, which is why onCreateView calls it near its
     * end.
     */
    private void formatStatusCheck() {
        // Created on the thread that runs onCreateView, so both messages are handled on that
        // thread's looper and may touch views.
        statusHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 0:
                    int state = -1;
                    if (downloadService != null) {
                        state = downloadService.getState();
                    } else {
                        // A missing service is fetched again on each tick. That tick still sees
                        // state -1 and schedules another poll, so a service that appears later is
                        // used from the next tick.
                        downloadService = BackDownloadService.getInstance();
                    }
                    if (state != 1) {
                        // Keeps polling until the state is 1. onDestroyView removes pending what =
                        // 0 messages, so the loop stops together with the view.
                        sendEmptyMessageDelayed(0, 500);
                    } else {
                        // Once the service is ready, the slide control is unlocked again, undoing
                        // the lock set when polling began.
                        slideView.setClickable(true);
                        loadLists();
                        updateEmptyView();
                    }
                    break;
                case 100:
                    // Sent by DeleteFilesTask from its worker thread after it has started the
                    // removals.
                    updateProgress();
                    break;
                }
            }
        };

        // The first decision reads the field only, so a null service here leads to the
        // immediate-load branch.
        int state = -1;
        if (downloadService != null) {
            state = downloadService.getState();
        }
        // While a service exists but is not in state 1, the loading prompt replaces the list. The
        // first poll waits 2000 ms, and slideView stays unclickable until a poll succeeds. With no
        // service at all, this branch is skipped.
        if (state != 1 && BackDownloadService.getInstance() != null) {
            promptLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);
            downloadListView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            statusHandler.sendEmptyMessageDelayed(0, 2000);
            slideView.setClickable(false);
        } else {
            // loadLists does nothing when downloadService is null. listAdapter then stays null, so
            // the empty-view update is skipped.
            loadLists();
            if (listAdapter != null) {
                updateEmptyView();
            }
        }
    }

    /**
     * Chooses between the list and the empty prompt from the adapter's count, so listAdapter must
     * be non-null when this runs. Both branches hide the loading indicator, which clears the
     * polling prompt once the lists arrive.
     */
    public void updateEmptyView() {
        // The count comes from the adapter, so it covers exactly the rows the adapter builds from
        // the list it was given.
        if (listAdapter.getCount() == 0) {
            contentLayout.setVisibility(View.GONE);
            downloadListView.setVisibility(View.GONE);
            promptLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            downloadListView.setVisibility(View.VISIBLE);
            promptLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the tab titles and, outside the local tab, the storage bar and the list. When
     * items are present it shows the list again and notifies the adapter. When online is true and
     * the pending tab is selected, it also returns to the top level of the pending list with a new
     * adapter. The local tab only gets the title update.
     */
    public void refresh(boolean online) {
        PpsLog.info("refresh", "refresh2");
        updateTabTitles();
        // The storage bar is hidden on tab 2, so only the titles are refreshed there.
        if (currentTab != 2) {
            refreshStorageInfo();
            // Only a non-empty adapter is shown again; an empty one leaves whatever prompt is
            // already visible.
            if (listAdapter != null && listAdapter.getCount() > 0) {
                zoneText.setTextColor(gray6Color);
                zoneImage.setEnabled(true);
                zoneLine.setImageResource(R.drawable.black_line);
                slideView.setClickable(true);
                downloadListView.setVisibility(View.VISIBLE);
                // The existing adapter instance is notified, so the rows are redrawn from the list
                // objects it already holds.
                listAdapter.notifyDataSetChanged();
                promptLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
            }
            if (online) {
                if (currentTab == 1) {
                    // Leaving the folder and edit mode first makes the adapter built below a
                    // non-folder, non-edit view of downloadingList.
                    inFolder = false;
                    editMode = false;
                    // The downloading adapter built here is set on downloadListView and drives
                    // updateEmptyView's count check.
                    listAdapter = new DownloadListAdapter(getActivity(),
                            downloadingList, inFolder, editMode, imageLogic, adItemMap);
                    // The "more" row belongs to folder views only, so it is removed whenever the
                    // top-level list is shown.
                    moreContainer.removeView(moreItemView);
                    downloadListView.setAdapter(listAdapter);
                    // Chooses between list and empty prompt from the new adapter's count.
                    updateEmptyView();
                }
            }
        }
    }

    /**
     * 更新下载任务的数目
     */
    private void updateTabTitles() {
        // Counts files rather than rows for the first two tab titles. A non-folder entry counts 1.
        // A folder entry counts the size of the group whose first item has the same title (online
        // entries) or displayName (offline entries). Example: one movie plus a folder whose group
        // holds 5 episodes gives 6. A folder with no matching group adds nothing, and nothing
        // changes when there is no service.
        if (downloadService != null) {
            int doneCount = 0;
            int pendingCount = 0;
            // getPendingItems is the top-level list, so each folder appears once and is expanded
            // through its group.
            for(DownloadItem d : downloadService.getPendingItems()) {
                if (!d.isFolder) {
                    pendingCount += 1;
                } else {
                    // Online folders are matched by title and offline folders by displayName, the
                    // same keys used when a folder is opened.
                    if(!d.isOffline){
                        for (ArrayList<DownloadItem> al : downloadService
                                .getPendingGroups()) {
                            // Groups are matched by their first item. The break stops at the first
                            // match, so a later group with the same key is not counted again.
                            if (d.title.equals(al.get(0).title)) {
                                pendingCount += al.size();
                                break;
                            }
                        }
                    }else{
                        for (ArrayList<DownloadItem> al : downloadService
                                .getPendingGroups()) {
                            if(d.displayName.equals(al.get(0).displayName)){
                                pendingCount += al.size();
                                break;
                            }
                        }
                    }
                }
            }

            // The finished list is counted against the finished groups by the same rule.
            for (DownloadItem d : downloadService.getFinishedItems()) {
                if (!d.isFolder) {
                    doneCount += 1;
                }
                else {
                    if(!d.isOffline){
                        for (ArrayList<DownloadItem> al : downloadService
                                .getFinishedGroups()) {
                            if (d.title.equals(al.get(0).title)) {
                                doneCount += al.size();
                                break;
                            }
                        }
                    }else{
                        for (ArrayList<DownloadItem> al : downloadService
                                .getFinishedGroups()) {
                            if(d.displayName.equals(al.get(0).displayName)){
                                doneCount += al.size();
                                break;
                            }
                        }
                    }
                }
            }
            // The labels read "downloaded (n)" and "downloading (n)". The right tab label is not
            // changed here.
            leftTab.setText("已下载（" + doneCount + "）");
            midTab.setText("下载中（" + pendingCount + "）");
        }
    }

    /**
     * Returns true when a folder was open and the list went back to its top level. Returns false
     * when already at the top, so the caller can handle the event itself. Edit mode is turned off
     * as part of leaving.
     */
    public boolean leaveFolder() {
        if (inFolder) {
            // Both flags are cleared before the adapter is built, because the adapter constructors
            // are passed these values.
            inFolder = false;
            editMode = false;
            // On the two download tabs, the top-level adapter is rebuilt, the "more" row removed
            // and the empty prompt checked again.
            if (currentTab == 1) {
                listAdapter = new DownloadListAdapter(getActivity(),
                        downloadingList, false, false, imageLogic, adItemMap);
                moreContainer.removeView(moreItemView);
                downloadListView.setAdapter(listAdapter);
                updateEmptyView();
            } else if(currentTab == 0) {
                listAdapter = new DownloadListAdapter(getActivity(), doneList, false, false, imageLogic, adItemMap);
                moreContainer.removeView(moreItemView);
                downloadListView.setAdapter(listAdapter);
                updateEmptyView();
            }else{
                // The local tab passes editMode, which was just set to false, and switches
                // localListView back to the first-level folder list.
                localAdapter = new LocalFirstAdapter(localVideos, editMode, imageLogic);
                localListView.setAdapter(localAdapter);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true when it consumed the event by changing state. It first closes edit mode;
     * otherwise it tries to leave a folder; only when neither applies does it return false. The
     * first branch also collapses slideView, so the slide state and editMode stay in step.
     */
    @Override
    public boolean isActive() {
        if (editMode) {
            slideView.setSlideState(false);
            editMode = false;
            // On the download tabs, being inside a folder keeps the folder view and only drops
            // edit mode. The currentTab != 2 check sends the local tab to toggleEditModeOff
            // instead.
            if (inFolder && currentTab != 2) { 
                listAdapter = new DownloadListAdapter(getActivity(), currentGroup, true, false, imageLogic, adItemMap);
            } else if (currentTab == 1) {
                listAdapter = new DownloadListAdapter(getActivity(), downloadingList, false, false, imageLogic, adItemMap);
                moreContainer.removeView(moreItemView);
            } else if (currentTab == 0) {
                listAdapter = new DownloadListAdapter(getActivity(), doneList, false, false, imageLogic, adItemMap);
                moreContainer.removeView(moreItemView);
            } else {
                // On the local tab, the local adapters are rebuilt with editMode already false.
                // The next line still reassigns the existing listAdapter to downloadListView,
                // which is hidden on this tab.
                toggleEditModeOff();
            }
            // On the download tabs, this shows the adapter chosen above.
            downloadListView.setAdapter(listAdapter);
            return true;
        } else if (!leaveFolder()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Runs after onCreateView, so the three ad containers bound there already exist.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 显示广告
        AdBannerUtils.showAdView(getActivity(), headerAdLayout, adItemMap, 0);
        AdBannerUtils.showAdView(getActivity(), footerAdLayout, adItemMap, -1);
        // Each call passes a different key (0, -1, 65535) to AdBannerUtils, filling the header,
        // footer and bottom containers from the same ad map.
        AdBannerUtils.showAdView(getActivity(), bottomAdLayout, adItemMap, 65535);
    }

    /**
     * Registers the fragment with the service, resumes image loading and rebuilds the visible
     * list. super.onResume is called only at the end, after the list has been updated.
     */
    @Override
    public void onResume() {
        if (downloadService != null) {
            // Only a non-null service is told. If the field is null, no registration happens on
            // this resume.
            downloadService.setFragment(this);
        }
        if (imageLogic != null) {
            imageLogic.resume();
        }
        if(listAdapter!=null){
            // On the pending tab, entries with state 2 are dropped from the adapter's list. State
            // 2 is the state that LIST_IT_CLICK plays instead of downloading.
            if(listAdapter.getItems()!=null && currentTab==1){
                Iterator<DownloadItem> i=listAdapter.getItems().iterator();
                while(i.hasNext()){
                    DownloadItem d=i.next();
                    if(d.state==2){
                        // Removing through the iterator avoids a ConcurrentModificationException
                        // during the walk.
                        i.remove();
                    }
                }
            }
        }
        // The local tab rebuilds its own adapters and keeps the current editMode. The download
        // tabs go through refreshAdapter, which also handles a folder that has been emptied.
        if(currentTab==2){
            toggleEditModeOff();
        }else if(listAdapter!=null){
            refreshAdapter();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (downloadService != null) {
            // Clearing the service's fragment reference pairs with setFragment(this) in onResume.
            downloadService.setFragment(null);
        }
        if (imageLogic != null) {
            imageLogic.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (statusHandler != null) {
            // Only the polling messages (what = 0) are removed. A message 100 already queued by
            // DeleteFilesTask can still run.
            statusHandler.removeMessages(0);
        }
        super.onDestroyView();
    }

    /**
     * Rebuilds the download list for the current level and keeps editMode. Inside a folder whose
     * group is null or empty, it drops back to the top level; otherwise it shows the folder. At
     * the top level it shows downloadingList on tab 1 and doneList otherwise. The local tab is
     * left alone.
     */
    public void refreshAdapter() {
        if (currentTab != 2){
            if (inFolder && currentTab != 2) {
                // An emptied or missing group cannot be shown, so the fragment leaves the folder
                // and shows the header ad again, which belongs to the first level.
                if (currentGroup == null || currentGroup.size() == 0) {
                    // Cleared first so that the adapter below is built as a first-level view.
                    inFolder = false;
                    if (currentTab == 1) {
                        listAdapter = new DownloadListAdapter(getActivity(),
                                downloadingList, inFolder, editMode,
                                imageLogic, adItemMap);
                    } else {
                        listAdapter = new DownloadListAdapter(getActivity(),
                                doneList, false, editMode, imageLogic, adItemMap);
                    }
                    // The "more" row is only used inside a folder, so it is removed on the way
                    // out.
                    moreContainer.removeView(moreItemView);

                    // 第一级别的视频，显示头部广告
                    AdBannerUtils.showAdView(getActivity(), headerAdLayout, adItemMap, 0);
                } else {
                    // The folder view keeps the "more" row already in moreContainer; only the
                    // exits remove it.
                    listAdapter = new DownloadListAdapter(getActivity(),
                            currentGroup, true, editMode, imageLogic, adItemMap);
                }
            } else {
                // At the top level, the tab chooses between the pending and the finished list.
                if (currentTab == 1) {
                  listAdapter = new DownloadListAdapter(getActivity(),
                            downloadingList, false, editMode, imageLogic, adItemMap);
                    moreContainer.removeView(moreItemView);

                    // 第一级别的视频，显示头部广告
                    AdBannerUtils.showAdView(getActivity(), headerAdLayout, adItemMap, 0);
                } else {
                   listAdapter = new DownloadListAdapter(getActivity(),
                            doneList, false, editMode, imageLogic, adItemMap);
                    moreContainer.removeView(moreItemView);

                    // 第一级别的视频，显示头部广告
                    AdBannerUtils.showAdView(getActivity(), headerAdLayout, adItemMap, 0);
                }  
            }                    
            // The adapter must be assigned before updateEmptyView, because that method reads the
            // count from listAdapter.
            downloadListView.setAdapter(listAdapter);
            updateEmptyView();
        }
    }

    /**
     * Removes download directories on a worker thread, then asks statusHandler to refresh the
     * storage bar. The paths are the pageUrl + "/" + playUrl or sourceUrl directories collected by
     * the delete dialog, for example "/d/v1" for a file played from "/d/v1/v1.pfv".
     */
    class DeleteFilesTask implements Runnable {
        private ArrayList<String> paths;

        public DeleteFilesTask(
                ArrayList<String> paths
        ) {
            this.paths = paths;
        }

        /**
         * Runs off the UI thread and touches no views; all UI work is left to the handler message.
         */
        public void run() {
            try {
                // Waits 200 ms before starting. An interrupt is printed and the deletions still go
                // ahead.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // An empty list starts no process but still posts message 100.
            for(String path:paths){
                File f = new File(path);
                // Paths that no longer exist are skipped, so a directory that appears twice in the
                // list is removed only once.
                if (f.exists()) {
                    // 以参数数组执行，路径中的空格不会被拆成多个参数
                    String[] cmd = new String[] {"rm", "-r", path};
                    Runtime r = Runtime.getRuntime();
                    try {
                        // exec starts "rm -r" and returns without waiting for it to finish. A
                        // failure to start is swallowed and the loop moves on.
                        r.exec(cmd);
                    } catch (IOException e) {

                    }
                }
            }

            // Read from the outer fragment's field when the run ends.
            Handler h = statusHandler;
            // Message 100 is handled on the handler's own thread by updateProgress, which brings
            // the storage labels up to date after the removals.
            h.sendEmptyMessage(100);
        }
    }

    /**
     * Does not change editMode despite its name. It rebuilds whichever local adapter is current
     * (folder level or first level) over its own items with the present editMode value. isActive
     * sets editMode false before calling it; onResume calls it with editMode unchanged. The
     * checked flags on the items are left as they are.
     */
    public void toggleEditModeOff() {

        // The level is chosen by inFolder, matching the adapter currently set on localListView.
        if (inFolder) {
            if (localFolderAdapter != null) {
                ArrayList<MediaFile> items = localFolderAdapter.getItems();
                localFolderAdapter = new LocalSecondAdapter(items, editMode,
                        imageLogic);
                localListView.setAdapter(localFolderAdapter);
            }
        } else {
            if (localAdapter != null) {
                ArrayList<MediaFile> items = localAdapter.getItems();
                localAdapter = new LocalFirstAdapter(items, editMode,
                        imageLogic);
                localListView.setAdapter(localAdapter);
            }
        }
    }

    /**
     * Flips editMode for the local tab and rebuilds the current-level local adapter so rows show
     * or hide their checkboxes. Leaving edit mode first clears every item's checked flag, so the
     * next entry into edit mode starts with nothing selected. Called from both slide callbacks
     * while no scan is running.
     */
    private void toggleEditMode() {

        // The bottom right button is relabelled "hide" on every call, whether entering or leaving
        // edit mode.
        bottomRightButton.setText("隐藏");

        // Both branches flip the flag with XOR, so each call inverts editMode.
        if (editMode) {
            editMode = editMode ^ true;
        } else {
            editMode = editMode ^ true;
        }

        if (inFolder) {
            if (localFolderAdapter != null) {
                ArrayList<MediaFile> items = localFolderAdapter.getItems();
                // Items are unchecked only on the way out of edit mode; entering it keeps any
                // earlier checks.
                if (editMode == false) {
                    for (MediaFile item : items) {
                        item.checked = false;
                    }
                }
                localFolderAdapter = new LocalSecondAdapter(items, editMode,
                        imageLogic);
                localListView.setAdapter(localFolderAdapter);
            }
        } else {
            if (localAdapter != null) {
                ArrayList<MediaFile> items = localAdapter.getItems();
                if (editMode == false) {
                    for (MediaFile item : items) {
                        item.checked = false;
                    }
                }
                localAdapter = new LocalFirstAdapter(items, editMode, imageLogic);
                localListView.setAdapter(localAdapter);
            }
        }
    }

    /**
     * Decides whether the delete button opens its dialog. The local tab checks MediaFile.checked
     * in the adapter for the current level; the download tabs check DownloadItem.isSelected. A
     * missing adapter gives false.
     */
    private boolean hasCheckedItems() {
        if (currentTab == 2) {
            if (inFolder) {
                if (localFolderAdapter != null) {
                    ArrayList<MediaFile> items = localFolderAdapter.getItems();
                    for (MediaFile item : items) {
                        if (item.checked) {
                            return true;
                        }
                    }
                    return false;
                }
            } else {
                if (localAdapter != null) {
                    ArrayList<MediaFile> items = localAdapter.getItems();
                    for (MediaFile item : items) {
                        if (item.checked) {
                            return true;
                        }
                    }
                    return false;
                }
            }
        } else {
            if (listAdapter != null) {
                ArrayList<DownloadItem> items = listAdapter.getItems();
                for (DownloadItem item : items) {
                    if (item.isSelected) {
                        return true;
                    }
                }
            }
        }
        // Also reached when the adapter for the current level is missing.
        return false;
    }

    /**
     * Removes the checked local videos from the in-memory lists and deletes their records through
     * UserDataDao; this method removes no files itself. Inside a folder, emptying the folder also
     * drops its first-level entry and its group. At the first level, each removed entry also drops
     * the group whose first file path equals the entry's extension field. Finally, the header
     * count is recomputed from localGroups.
     */
    private void deleteChecked() {
        editMode = false;

        // empty ends up true only on the path that has already deleted the database rows, so the
        // shared database block further down is skipped there.
        boolean empty = false;
        ArrayList<MediaFile> checkeds = new ArrayList<MediaFile>();
        // inFolder decides whether the checked items come from the folder adapter or from the
        // first-level adapter.
        if (inFolder) {
            if (localFolderAdapter != null) {
                ArrayList<MediaFile> items = localFolderAdapter.getItems();
                String dirItem = null;
                String inFolderDirItem = null;
                // The keys are taken from the first item before anything is removed. Example:
                // folder "/a/b/c" and name "v.mp4" give dirItem "/a/b/c/v.mp4" and inFolderDirItem
                // "/a/b", which is the parent folder that first-level entries store.
                if(items.size()>0){
                    MediaFile fileItem=items.get(0);
                    dirItem=fileItem.folder + File.separator + fileItem.name;
                    int endIndex = fileItem.folder.lastIndexOf(File.separator);
                    // The parent is cut only when the separator is neither the first nor the last
                    // character, so "/c" or "/a/b/" are kept whole.
                    if (endIndex > 0 && endIndex < fileItem.folder.length() - 1) {
                        inFolderDirItem = fileItem.folder.substring(0, endIndex);
                    } else {
                        inFolderDirItem = fileItem.folder;
                    }

                }
                // Checked items are collected into checkeds first, so the same items can be
                // removed from the list and later from the database.
                for (MediaFile item : items) {
                    if (item.checked) {
                        checkeds.add(item);
                    }
                }
                // removeAll drops every checked item from the adapter's list in one pass, instead
                // of removing items while iterating over that list.
                items.removeAll(checkeds);
                
                // 如果二级文件夹已经没有视频了，也删除那一级菜单
                if(items.size()==0){
                    // 删除一级页面中的条目
                    for(MediaFile fileItem:localVideos){
                        // Removing from localVideos inside a for-each is followed at once by
                        // break. The iterator is never advanced again, so no
                        // ConcurrentModificationException is thrown.
                        if(fileItem.folder!=null && fileItem.folder.equals(inFolderDirItem)){
                            localVideos.remove(fileItem);
                            break;
                        }
                    }
                    // 删除二级页面
                    for(ArrayList<MediaFile> fileItems:localGroups){
                        if(fileItems.size()>0){
                            MediaFile fileItem=fileItems.get(0);
                            String groupDirItem= fileItem.folder + File.separator + fileItem.name;
                            // The group whose first file path equals the recorded dirItem is
                            // removed. The loop again breaks right after the removal.
                            if(groupDirItem.equals(dirItem)){
                                localGroups.remove(fileItems);
                                break;
                            }
                        }
                    }
                    // With no first-level entries left, the empty layout replaces the list. empty
                    // stays false, so the shared block below deletes the database rows while
                    // inFolder is still true.
                    if(localVideos.size()==0){
                        empty=false;
                        localListView.setVisibility(View.GONE);
                        localEmptyLayout.setVisibility(View.VISIBLE);
                    }else{
                        // Other folders remain, so the first-level list is shown with editing off
                        // and the folder is left here.
                        localAdapter = new LocalFirstAdapter(localVideos, false,
                                imageLogic);
                        localListView.setAdapter(localAdapter);  
                        inFolder = false; 
                        // 删除数据库
                        empty=true;
                        // The rows are deleted here because this path sets empty to true and skips
                        // the shared block.
                        DataStore dataSource = new UserDataDao();
                        for (MediaFile item : checkeds) {
                            dataSource.deleteLocalFile(item);
                        }
                    }
                }else{
                    // The folder still has videos, so only its adapter is rebuilt with editing
                    // off; the database rows go through the shared block.
                    localFolderAdapter = new LocalSecondAdapter(items, false,
                            imageLogic);
                    localListView.setAdapter(localFolderAdapter);
                }

            }

        } else {
            // First-level deletion collects the checked entries from the adapter's items in the
            // same way.
            if (localAdapter != null) {
                ArrayList<MediaFile> items = localAdapter.getItems();
                for (MediaFile item : items) {
                    if (item.checked) {
                        checkeds.add(item);
                    }
                }

                items.removeAll(checkeds);
                // When the adapter's list is empty, the empty layout is shown. Otherwise the
                // adapter is rebuilt over localVideos rather than over the adapter's own items.
                if(items.size()==0){
                    localListView.setVisibility(View.GONE);
                    localEmptyLayout.setVisibility(View.VISIBLE);
                }else{
                    localAdapter = new LocalFirstAdapter(localVideos, false,
                            imageLogic);
                    localListView.setAdapter(localAdapter);               
                }
            }
        }

        // Runs on every path except the one that has already removed the rows.
        if (empty == false) {
            // 删除数据库
            DataStore dataSource = new UserDataDao();

            // Inside a folder, the checked items are exactly the rows to delete.
            if (inFolder) {
                for (MediaFile item : checkeds) {
                    dataSource.deleteLocalFile(item);
                }
            } else {
                // At the first level, each checked entry's extension field is compared with the
                // first-file path of every group. Matching groups are collected first and removed
                // together with removeAll. Then every file of each removed group is deleted from
                // the database.
                ArrayList<ArrayList<MediaFile>> btgDelList=new ArrayList<ArrayList<MediaFile>>();
                for (MediaFile item : checkeds) {
                    String mp4FilePath = item.extension;
                    // Groups with no files are skipped, because they have no first item to
                    // compare.
                    for (ArrayList<MediaFile> items : localGroups) {
                        if (items.size() > 0) {
                            MediaFile fileItem = items.get(0);
                            String localFileItem = fileItem.folder
                                    + File.separator + fileItem.name;
                            if (localFileItem.equals(mp4FilePath)) {
                                btgDelList.add(items);
                                break;
                            }
                        }
                    }
                }
                localGroups.removeAll(btgDelList);
                for(ArrayList<MediaFile> btDel:btgDelList){
                    for(MediaFile item:btDel){
                        dataSource.deleteLocalFile(item);
                    }
                }
            }
        }

        // The header count is the total number of files over all groups; for example, groups of 3
        // and 2 files give 5. onScanFinished, refreshLocalList and onCreateView compute the same
        // count.
        int finished=0;
        Iterator<ArrayList<MediaFile>> alis=localGroups.iterator();
        while(alis.hasNext()){
            ArrayList<MediaFile> mis=alis.next();
            for(MediaFile item:mis){
                finished++;
            }
        }
        headCount.setText("已扫描到" + finished + "个视频");  
    }

    /**
     * Switches the local tab to its finished-scan state. It stops the scan animation, sets the
     * header state and last scan time, and recomputes the file count. When the local tab is shown,
     * it enables or disables editing depending on whether any first-level entries exist. It
     * changes neither scanState nor the local adapter.
     */
    public void onScanFinished() {

        // Only stops an animation that this fragment started and stored.
        if (scanAnimation != null) {
            scanAnimation.stop();
            scanAnimating = false;
        }
        // Sets the header state to the "scan finished" text.
        headState.setText("扫描完成");
        scanHintText.setVisibility(View.GONE);
        localHeadLayout.setVisibility(View.VISIBLE);
        scanButton.setImageResource(R.drawable.ic_title_scan);

        SettingsPrefs sp = SettingsPrefs.getInstance();
        long lastModifTime = sp.getLong("lasttime");
        // The stored "lasttime" value is formatted as milliseconds in "yyyy-MM-dd HH:mm";
        // SimpleDateFormat accepts a Number here.
        String tar2 = new SimpleDateFormat("yyyy-MM-dd HH:mm")
                .format(lastModifTime);
        headLastTime.setText("上次扫描时间" + tar2);
        
        // Counted after the scan, so the header shows the number of files found.
        int finished=0;
        Iterator<ArrayList<MediaFile>> alis=localGroups.iterator();
        while(alis.hasNext()){
            ArrayList<MediaFile> mis=alis.next();
            for(MediaFile item:mis){
                finished++;
            }
        }
        headCount.setText("已扫描到" + finished + "个视频"); 

        if (currentTab == 2) {
            // With no videos, the edit zone is greyed and the empty layout is shown; otherwise the
            // list and the edit zone are re-enabled.
            if (localVideos.size() == 0) {
                promptLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                slideView.setClickable(false);
                localListView.setVisibility(View.GONE);
                localEmptyLayout.setVisibility(View.VISIBLE);
                zoneLine.setImageResource(R.drawable.gray_line);
                zoneText.setTextColor(grayCColor);
            } else {
                localListView.setVisibility(View.VISIBLE);
                localEmptyLayout.setVisibility(View.GONE);
                slideView.setClickable(true);
                zoneLine.setImageResource(R.drawable.black_line);
                zoneImage.setEnabled(true);
                zoneText.setTextColor(gray6Color);
            }
        }
    }

    /**
     * Rebuilds the current-level local adapter over its own items with the current editMode, so
     * new scan results become visible, and updates the header count. The hint text is hidden in
     * every case.
     */
    public void refreshLocalList() {
        scanHintText.setVisibility(View.GONE);
        localHeadLayout.setVisibility(View.VISIBLE);
        // As elsewhere, inFolder decides which kind of local adapter is rebuilt.
        if (inFolder) {	
            if (localFolderAdapter != null) {
                ArrayList<MediaFile> items = localFolderAdapter.getItems();
                localFolderAdapter = new LocalSecondAdapter(items,editMode,imageLogic);
                localListView.setAdapter(localFolderAdapter);
            }
        } else {
            if (localAdapter != null) {
                ArrayList<MediaFile> items = localAdapter.getItems();
                localAdapter = new LocalFirstAdapter(items, editMode, imageLogic);
                localListView.setAdapter(localAdapter);
            }
        }
        
        int finished=0;
        Iterator<ArrayList<MediaFile>> alis=localGroups.iterator();
        while(alis.hasNext()){
            ArrayList<MediaFile> mis=alis.next();
            for(MediaFile item:mis){
                finished++;
            }
        }
        headCount.setText("已扫描到" + finished + "个视频"); 
    }

/**
 * True while this fragment has started the scan animation. The right-tab listener uses it to stop
 * an animation left over from an earlier scan.
 */
private boolean scanAnimating = false;
    
    /**
     * The drawable taken from scanButton after the animated resource is set; kept so it can be
     * stopped later.
     */
    private AnimationDrawable scanAnimation;

    /**
     * Static, so it outlives any one fragment instance, and volatile, so writes from another
     * thread are seen. The header text in onCreateView reads 1 as scanning and 2 as finished. The
     * scan button only starts a scan from 0 or 2, and sets 1.
     */
    public static volatile int scanState = 0;

    /**
     * Captured when the fragment is constructed and possibly null. onCreate, formatStatusCheck and
     * its poll each fetch it again when it is null.
     */
    private BackDownloadService downloadService = BackDownloadService.getInstance();

    private TextView titleText;

    /**
     * True while a list shows one group's contents instead of the first level. Shared by the
     * download tabs and the local tab, and reset by every tab switch.
     */
    private boolean inFolder;

    private TextView leftTab;

    private TextView midTab;

    private TextView rightTab;

    private ListView downloadListView;

    /**
     * Top-level rows of the pending tab: single items, plus one entry per folder that stands for a
     * group in downloadingGroups.
     */
    private ArrayList<DownloadItem> downloadingList;

    /**
     * Each inner list holds one folder's items. The first item's title (online) or displayName
     * (offline) is the key that folder entries are matched on.
     */
    private ArrayList<ArrayList<DownloadItem>> downloadingGroups;

    /**
     * Top-level rows of the finished tab, with the same folder/single-item mix as downloadingList.
     */
    private ArrayList<DownloadItem> doneList;

    /**
     * Finished groups, matched by their first item in the same way as downloadingGroups.
     */
    private ArrayList<ArrayList<DownloadItem>> doneGroups;

    /**
     * The group opened from either download tab. It is the same list object stored in the groups
     * list, so removing items from it also changes that group.
     */
    private ArrayList<DownloadItem> currentGroup;

    private LinearLayout tabLeftLayout;

    private LinearLayout tabMidLayout;

    private LinearLayout tabRightLayout;

    private LinearLayout bottomProgressLayout;

    private TextView otherVolumeText;

    private TextView localVolumeText;

    private TextView remainVolumeText;

    private TextView allVolumeText;

    private FrameLayout promptLayout;

    private LinearLayout loadingLayout;

    private LinearLayout emptyLayout;

    private TextView emptyText;

    private LinearLayout contentLayout;

    /**
     * Secondary progress shows the total used share; primary progress shows the share used by
     * others.
     */
    private ProgressBar storageProgress;

    /**
     * The percentage last pushed as secondary progress. updateProgress recomputes it rather than
     * reading the bar back.
     */
    private double usedPercent;

    private Button bottomLeftButton;

    private Button bottomMiddleButton;

    private Button bottomRightButton;

    /**
     * The tab the slider currently sits under. moveSliderTo reads it as the start position, so it
     * must be reassigned after each move.
     */
    private LinearLayout selectedTab;

    private ImageView sliderImage;

    /**
     * 0 is finished downloads, 1 pending downloads, 2 local videos. It starts at 0 to match
     * selectedTab.
     */
    private int currentTab;

    /**
     * The last start and end edges used by moveSliderTo, replayed by restoreSlider.
     */
    private int lastSliderLeft;

    private int lastSliderTarget;

    private ImageLogic imageLogic;

    private TextView zoneText;

    private ImageView zoneLine;

    private ImageView zoneImage;

    /**
     * Set by formatPlayPosition when the saved position is at the end; LIST_IT_CLICK resets it
     * when it acts on it.
     */
    private boolean finishedPlayback;

    private LinearLayout headerAdLayout;

    private LinearLayout bottomAdLayout;

    /**
     * Ad data for this page, or null when none was returned; every adapter receives it.
     */
    private HashMap<Integer, AdBannerItem> adItemMap;

    private View footView;

    /**
     * Footer row shown only inside a download folder. Tapping it opens the details page for
     * currentGroup's first item.
     */
    private View moreItemView;

    /**
     * Footer container that holds moreItemView while a folder is open.
     */
    private LinearLayout moreContainer;

    private LinearLayout footerAdLayout;

    private AdBannersPage adPage;

    /**
     * Byte figures kept between refreshStorageInfo and updateProgress. They are package-private,
     * not private.
     */
    long availableBytes;

    long totalBytes;

    /**
     * remainBytes is clamped at 0 in refreshStorageInfo, but updateProgress adds to it directly.
     */
    long downloadedBytes, otherBytes, remainBytes;

    private TextView headState;

    private TextView headCount;

    private TextView headLastTime;

    private TextView scanHintText;

    private LinearLayout localHeadLayout;

    private LinearLayout localEmptyLayout;

    private ImageView scanButton;

    private LinearLayout localLayout;

    /**
     * Adapter for the local first level. It and localFolderAdapter are both kept; inFolder says
     * which one is on screen.
     */
    private LocalFirstAdapter localAdapter;

    private LocalSecondAdapter localFolderAdapter;

    /**
     * First-level local entries, one per folder. The scan button clears this list before a scan;
     * it is passed to LocalFirstAdapter.
     */
    private ArrayList<MediaFile> localVideos = new ArrayList<MediaFile>();

    /**
     * One list of files per scanned folder; the header count is the sum of their sizes.
     */
    private ArrayList<ArrayList<MediaFile>> localGroups = new ArrayList<ArrayList<MediaFile>>();

    private ListView localListView;

    /**
     * The resume or error dialog, stored so its button listeners can dismiss it.
     */
    private AlertDialog promptDialog;

    /**
     * Slide control that opens and closes edit mode. Its clickable state is used as the on/off
     * switch for editing.
     */
    private LeftSlideView slideView;

    /**
     * Replaced with a new adapter on almost every state change rather than being mutated. Many
     * methods use it without a null check once the lists are loaded.
     */
    private DownloadListAdapter listAdapter;

    /**
     * Package-private so that DeleteFilesTask can post message 100 to it.
     */
    Handler statusHandler;

    private int blueFocusColor;

    private int whiteColor;

    private int gray6Color;

    private int grayCColor;

    /**
     * Edit (selection) mode for whichever list is visible. The slide callbacks switch it; tab
     * switches and deletions reset it.
     */
    private boolean editMode;

    /**
     * Stored in a field so the dialog's own button listeners can dismiss it.
     */
    private AlertDialog confirmDialog;

    /**
     * Inflates the layout, binds every view, and sets the header texts from preferences and
     * scanState. It then installs all listeners, calls formatStatusCheck, and chooses between the
     * local hint and header. Almost every other method uses fields set here, so none of them may
     * run before this finishes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without attaching to the container, as the fragment framework adds the returned
        // view itself.
        final View downloadView = inflater.inflate(R.layout.download_main,
                container, false);

        // 创建广告区域
        moreContainer = (LinearLayout) inflater.inflate(R.layout.ad_item_empty,
                null);
        moreItemView = inflater.inflate(R.layout.download_more_item, null);

        headState = (TextView) downloadView.findViewById(R.id.tv_head_state);
        headCount = (TextView) downloadView.findViewById(R.id.tv_head_count);
        headLastTime = (TextView) downloadView
                .findViewById(R.id.tv_head_lasttime);

        SettingsPrefs sp = SettingsPrefs.getInstance();
        // "suspend" is only used when scanState is 0, to show the interrupted-scan text.
        boolean suspend = sp.getBoolean("suspend");
        long lastModifTime = sp.getLong("lasttime");
        // A stored time of 0 means no scan has been recorded, so the label is blanked instead of
        // showing time zero.
        if (lastModifTime == 0) {
            headLastTime.setText("");
        } else {
            String tar2 = new SimpleDateFormat("yyyy-MM-dd HH:mm")
                    .format(lastModifTime);
            headLastTime.setText("上次扫描时间" + tar2);
        }

        // Counts the files over all groups already taken from the service cache.
        int finished=0;
        Iterator<ArrayList<MediaFile>> alis=localGroups.iterator();
        while(alis.hasNext()){
            ArrayList<MediaFile> mis=alis.next();
            for(MediaFile item:mis){
                finished++;
            }
        }

        // When scanState is still 0 but cached results exist, the state is set to finished, so the
        // scan button and edit zone treat those results as complete.
        if(scanState==0 && localVideos.size()>0){
            scanState=2;
        }
        headCount.setText("已扫描到" + finished + "个视频"); 
        moreItemView = inflater.inflate(R.layout.download_more_item,
                null);
        footView = inflater.inflate(R.layout.listview_footview, null);

        scanHintText = (TextView) downloadView.findViewById(R.id.scan_tv);
        localLayout = (LinearLayout) downloadView.findViewById(R.id.localll);
        localHeadLayout = (LinearLayout) downloadView
                .findViewById(R.id.local_head_item);
        localEmptyLayout = (LinearLayout) downloadView
                .findViewById(R.id.local_empty);
        scanButton = (ImageView) downloadView.findViewById(R.id.scanbutton);
        // The header text follows scanState: scanning, finished, or interrupted when "suspend" is
        // set. Otherwise the layout's default text stays.
        if (scanState == 1) {
            headState.setText("扫描中...");
        } else if (scanState == 2) {
            headState.setText("扫描完成");
        } else {
            if (suspend) {
                headState.setText("扫描中断");
            }
        }

        // Both ad containers are inflated without a parent, so they can be attached to the list as
        // header and footer views.
        footerAdLayout = (LinearLayout) inflater.inflate(R.layout.ad_item_empty,
                null);
        headerAdLayout = (LinearLayout) inflater.inflate(R.layout.ad_item_empty,
                null);

        bottomAdLayout = (LinearLayout) downloadView
                .findViewById(R.id.page_bottom_ad);
        titleText = (TextView) downloadView.findViewById(R.id.title);
        leftTab = (TextView) downloadView
                .findViewById(R.id.buttonbar_left_button);
        midTab = (TextView) downloadView.findViewById(R.id.buttonbar_mid_button);
        rightTab = (TextView) downloadView
                .findViewById(R.id.buttonbar_right_button);
        downloadListView = (ListView) downloadView
                .findViewById(R.id.download_listview);

        // Dividers are drawn next to the header and footer views of both lists.
        downloadListView.setHeaderDividersEnabled(true);
        downloadListView.setFooterDividersEnabled(true);

        localListView = (ListView) downloadView.findViewById(R.id.local_listview);
        localListView.setHeaderDividersEnabled(true);
        localListView.setFooterDividersEnabled(true);

        // One header view shifts every row by one position in the list's click callbacks, which is
        // why LIST_IT_CLICK subtracts 1. The header and footers are added before any adapter is
        // set, which older ListView versions require.
        downloadListView.addHeaderView(headerAdLayout);
        // moreContainer and footView are added as not selectable, so taps on them do not reach the
        // item listener; moreItemView has its own click listener.
        downloadListView.addFooterView(moreContainer, null, false);
        downloadListView.addFooterView(footView, null, false);
        // footerAdLayout is added with the default footer settings, so it stays selectable.
        downloadListView.addFooterView(footerAdLayout);


        bottomProgressLayout = (LinearLayout) downloadView
                .findViewById(R.id.bottom_progress_bar);
        bottomLeftButton = (Button) downloadView
                .findViewById(R.id.button_bottom_left);
        bottomMiddleButton = (Button) downloadView
                .findViewById(R.id.button_bottom_middle);
        bottomRightButton = (Button) downloadView
                .findViewById(R.id.button_bottom_right);
        promptLayout = (FrameLayout) downloadView
                .findViewById(R.id.channel_first_prompt_framelayout);
        zoneText = (TextView) downloadView.findViewById(R.id.zone_btn_text);
        zoneImage = (ImageView) downloadView.findViewById(R.id.zone_image);
        zoneLine = (ImageView) downloadView.findViewById(R.id.zone_line_gray);

        slideView = (LeftSlideView) downloadView
                .findViewById(R.id.download_leftslideview);
        loadingLayout = (LinearLayout) downloadView.findViewById(R.id.loading);
        emptyLayout = (LinearLayout) downloadView.findViewById(R.id.empty);
        emptyText = (TextView) downloadView.findViewById(R.id.empty_text);

        contentLayout = (LinearLayout) downloadView
                .findViewById(R.id.download_contant_listview);
        tabLeftLayout = (LinearLayout) downloadView
                .findViewById(R.id.download_linearlayout_left_button);
        tabMidLayout = (LinearLayout) downloadView
                .findViewById(R.id.download_linearlayout_mid_button);
        tabRightLayout = (LinearLayout) downloadView
                .findViewById(R.id.download_linearlayout_right_button);
        sliderImage = (ImageView) downloadView
                .findViewById(R.id.channel_second_slider_image);

        // Matches the default currentTab of 0, so the first moveSliderTo call starts from the left
        // tab.
        selectedTab = tabLeftLayout;

        // Runs before any adapter exists; it needs only the service lists.
        updateTabTitles();
        emptyText.setText(R.string.download_no_record);

        // The prompt, loading and empty views start hidden; formatStatusCheck and updateEmptyView
        // decide which of them to show.
        promptLayout.setVisibility(View.GONE);

        loadingLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);

        bottomLeftButton.setText(R.string.download_bottom_left);
        bottomMiddleButton.setText(R.string.download_bottom_centre);
        bottomRightButton.setText(R.string.download_bottom_right);
        titleText.setText(R.string.download);
        scanButton.setImageResource(R.drawable.ic_title_scan);

        titleText.setOnFocusChangeListener(new OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    titleText.setTextColor(blueFocusColor);
                } else {
                    titleText.setTextColor(whiteColor);
                }
            }
        });

        // The initial tab colors match currentTab 0.
        leftTab.setTextColor(getResources().getColor(R.color.orange));
        midTab.setTextColor(getResources().getColor(R.color.black));

        otherVolumeText = (TextView) downloadView
                .findViewById(R.id.details_download_other_volume_textview);
        localVolumeText = (TextView) downloadView
                .findViewById(R.id.details_download_local_volume_textview);
        remainVolumeText = (TextView) downloadView
                .findViewById(R.id.details_download_remain_volume_textview);
        allVolumeText = (TextView) downloadView
                .findViewById(R.id.details_download_all_volume_textview);

        storageProgress = (ProgressBar) downloadView
                .findViewById(R.id.bottom_progress);

        // The storage bar is visible on the download tabs and is hidden by the local tab's
        // listener.
        bottomProgressLayout.setVisibility(View.VISIBLE);

        // While a scan runs, the edit zone is disabled so no selection is made on lists the scan
        // is still filling.
        if (scanState == 1) {
            slideView.setClickable(false);
            zoneText.setTextColor(grayCColor);
            zoneLine.setImageResource(R.drawable.gray_line);
            zoneImage.setEnabled(false);
        } else {
            slideView.setClickable(true);
            zoneLine.setImageResource(R.drawable.black_line);
            zoneText.setTextColor(gray6Color);
            zoneImage.setEnabled(true);
        }

        // Opens and closes edit mode from the slide control. On the local tab, both directions
        // call toggleEditMode unless a scan is running, so each slide flips the mode. On the
        // download tabs, sliding left turns edit mode off and sliding right turns it on when the
        // list is not empty. Each rebuilds the adapter for the current level.
        slideView.setOnClickListener(new SlideCallback() {
            @Override
            public void onLeftShown() {
                // No toggle happens during a scan.
                if (currentTab == 2) {
                    if (scanState != 1) {
                        toggleEditMode();
                    }
                }else{
                    // A left slide on a download tab always leaves edit mode, even when it was
                    // already off.
                    editMode = false;
                    if (inFolder) {
                        listAdapter = new DownloadListAdapter(getActivity(), currentGroup,
                                true, editMode, imageLogic, adItemMap);
                    } else {
                        if (currentTab == 1) {
                            listAdapter = new DownloadListAdapter(getActivity(),
                                    downloadingList, false, editMode,
                                    imageLogic, adItemMap);
                        } else {
                            listAdapter = new DownloadListAdapter(getActivity(), doneList,
                                    false, editMode, imageLogic, adItemMap);
                        }
                    }
                    downloadListView.setAdapter(listAdapter);
                }
            }

            @Override
            public void onRightShown() {
                if (currentTab == 2) {
                    if (scanState != 1) {
                        toggleEditMode();
                    }

                } else {
                    // The right button is relabelled "delete" for the download tabs;
                    // toggleEditMode relabels it "hide" for the local tab.
                    bottomRightButton.setText("删除");
                    // Edit mode is entered only when there is at least one row to select.
                    if (listAdapter != null && listAdapter.getCount() >= 1) {
                        editMode = true;

                        if (inFolder) {
                            listAdapter = new DownloadListAdapter(getActivity(),
                                    currentGroup, true, editMode, imageLogic, adItemMap);
                        } else {
                            if (currentTab == 1) {
                                listAdapter = new DownloadListAdapter(getActivity(),
                                        downloadingList, false, editMode, imageLogic, adItemMap);
                            } else {
                                listAdapter = new DownloadListAdapter(getActivity(),
                                        doneList, false, editMode, imageLogic, adItemMap);
                            }
                        }
                        // Set only when edit mode was entered; with an empty list, the adapter is
                        // left untouched.
                        downloadListView.setAdapter(listAdapter);
                    }
                }
            }
        });

        tabLeftLayout.setFocusable(true);
        // Switches to the finished tab. It hides the local layout, moves the slider, and resets
        // folder and edit state. It then rebuilds the adapter on doneList, removes the "more" row,
        // sets the edit zone from the count, recolours the tabs, and chooses between list and
        // empty prompt. Tapping the tab that is already selected does nothing.
        tabLeftLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (currentTab != 0) {
                    downloadListView.setVisibility(View.VISIBLE);
                    localLayout.setVisibility(View.GONE);
                    // moveSliderTo runs before selectedTab is reassigned, because it reads the old
                    // tab as its start.
                    moveSliderTo(tabLeftLayout);
                    selectedTab = tabLeftLayout;
                    currentTab = 0;
                    inFolder = false;
                    bottomProgressLayout.setVisibility(View.VISIBLE);
                    zoneText.setText(R.string.download_download_right);
                    editMode = false;
                    listAdapter = new DownloadListAdapter(getActivity(), doneList, false,
                            editMode, imageLogic, adItemMap);
                    // Removing the "more" row also covers switching tabs while inside a folder.
                    moreContainer.removeView(moreItemView);
                    downloadListView.setAdapter(listAdapter);
                    if (listAdapter.getCount() < 1) {
                        zoneText.setTextColor(grayCColor);
                        zoneImage.setEnabled(false);
                        zoneLine.setImageResource(R.drawable.gray_line);
                        slideView.setClickable(false);
                    } else {
                        zoneText.setTextColor(gray6Color);
                        zoneImage.setEnabled(true);
                        zoneLine.setImageResource(R.drawable.black_line);
                        slideView.setClickable(true);
                    }
                    leftTab.setTextColor(getResources().getColor(R.color.orange));
                    midTab.setTextColor(getResources().getColor(R.color.black));
                    rightTab.setTextColor(getResources().getColor(R.color.black));
                    // Chooses between list and empty prompt from the new doneList adapter.
                    updateEmptyView();
                }
            }
        });

        tabMidLayout.setFocusable(true);
        // Performs the same steps as the left tab, over downloadingList and with the middle label
        // highlighted.
        tabMidLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (currentTab != 1) {
                    downloadListView.setVisibility(View.VISIBLE);
                    localLayout.setVisibility(View.GONE);
                    moveSliderTo(tabMidLayout);
                    selectedTab = tabMidLayout;
                    currentTab = 1;
                    inFolder = false;
                    bottomProgressLayout.setVisibility(View.VISIBLE);
                    zoneText.setText(R.string.download_download_right);
                    editMode = false;
                    listAdapter = new DownloadListAdapter(getActivity(), downloadingList, false,
                            editMode, imageLogic, adItemMap);
                    moreContainer.removeView(moreItemView);
                    downloadListView.setAdapter(listAdapter);
                    if (listAdapter.getCount() < 1) {
                        zoneText.setTextColor(grayCColor);
                        zoneImage.setEnabled(false);
                        zoneLine.setImageResource(R.drawable.gray_line);
                        slideView.setClickable(false);
                    } else {
                        zoneText.setTextColor(gray6Color);
                        zoneImage.setEnabled(true);
                        zoneLine.setImageResource(R.drawable.black_line);
                        slideView.setClickable(true);
                    }
                    leftTab.setTextColor(getResources().getColor(R.color.black));
                    midTab.setTextColor(getResources().getColor(R.color.orange));
                    rightTab.setTextColor(getResources().getColor(R.color.black));
                    updateEmptyView();
                }
            }
        });

        tabRightLayout.setFocusable(true);
        // Switches to the local tab. It shows the local layout, starts or stops the scan animation
        // to match scanState, and enables editing only when a finished scan found entries. It then
        // reports the view, hides the storage bar, and shows either the empty layout or a
        // first-level adapter over localVideos.
        tabRightLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Tapping the tab that is already selected does nothing.
                if (currentTab != 2) {
                    moveSliderTo(tabRightLayout);
                    selectedTab = tabRightLayout;
                    
                    downloadListView.setVisibility(View.GONE);
                    localLayout.setVisibility(View.VISIBLE);
                    // During a scan the animated drawable is set and started here, so the
                    // animation also runs when the tab is opened mid-scan.
                    if (scanState == 1) {
                        scanButton
                                .setImageResource(R.anim.ppsdownload_charge_anim);
                        scanAnimation = (AnimationDrawable) scanButton
                                .getDrawable();
                        scanAnimation.start();
                        scanAnimating = true;
                    } else {
                        // If the flag says an animation was started earlier but no scan is
                        // running, the drawable is loaded and stopped, and the flag is cleared.
                        if (scanAnimating) {
                            scanButton
                                    .setImageResource(R.anim.ppsdownload_charge_anim);
                            scanAnimation = (AnimationDrawable) scanButton
                                    .getDrawable();

                            // The animation is stopped only when the drawable exists and is
                            // running.
                            if (scanAnimation != null
                                    && scanAnimation.isRunning()) {
                                scanAnimation.stop();
                                scanAnimating = false;
                            }
                        }
                    }
                    // Editing is disabled while scanning, before any scan has run, or when nothing
                    // was found.
                    if (scanState == 1
                            || scanState == 0
                            || localVideos.size() == 0) {
                        slideView.setClickable(false);
                        zoneLine.setImageResource(R.drawable.gray_line);
                        zoneText.setTextColor(grayCColor);
                        zoneImage.setEnabled(false);
                    } else {
                        slideView.setClickable(true);
                        zoneLine.setImageResource(R.drawable.black_line);
                        zoneImage.setEnabled(true);
                        zoneText.setTextColor(gray6Color);
                    }
                    selectedTab = tabRightLayout;
                    // The statistics reporter may be absent; the report is skipped when
                    // getInstance returns null.
                    StatReporter currentInstance = StatReporter.getInstance();
                    if (currentInstance != null) {
                        currentInstance.reportMbView("离线视频-本地视频");
                    }
                    // A tab switch always lands on the first level with edit mode off.
                    editMode = false;
                    inFolder = false;
                    bottomProgressLayout.setVisibility(View.GONE);
                    // 首次进入 此处只是根据目前状态显示本地页面的初始界面
                    if (scanState == 0 || localVideos.size() == 0) {
                        // With no scan done or nothing found, only the local empty layout is shown
                        // inside the content area; the download list and prompts are hidden.
                        contentLayout.setVisibility(View.VISIBLE);
                        downloadListView.setVisibility(View.GONE);
                        promptLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                        localListView.setVisibility(View.GONE);
                        localEmptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        contentLayout.setVisibility(View.VISIBLE);
                        downloadListView.setVisibility(View.GONE);
                        promptLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                        emptyText.setVisibility(View.GONE);
                        scanButton.setVisibility(View.VISIBLE);
                        localListView.setVisibility(View.VISIBLE);
                        // A fresh first-level adapter over localVideos is built with edit mode
                        // off.
                        localAdapter = new LocalFirstAdapter(localVideos, editMode,
                                imageLogic);
                        localListView.setAdapter(localAdapter);
                    }

                    currentTab = 2;
                    leftTab.setTextColor(getResources().getColor(R.color.black));
                    midTab.setTextColor(getResources().getColor(R.color.black));
                    rightTab.setTextColor(getResources().getColor(R.color.orange));
                }
            }
        });

        moreItemView.setFocusable(true);
        // Opens the details page for the open folder, using currentGroup's first item. Online
        // items open DetailsFragment at the third level, with the title, sourceName, the extraW to
        // extraZ values and a download flag. Offline items open OriginalDetailFragment at the
        // second level. Nothing happens when currentGroup is null.
        moreItemView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // 点击更多，打开 详情页面
                DetailsFragment fragment = new DetailsFragment();
                Bundle bundle = new Bundle();
                if (currentGroup != null) {
                }
                if (currentGroup != null) {
                    DownloadItem item = currentGroup.get(0);

                    if(item.isOffline==false){
                        bundle.putString("detailsname", item.title);
                        bundle.putString("detailsid", item.sourceName);

                        bundle.putString("classid", item.extraW);
                        bundle.putString("classname", item.extraX);
                        bundle.putString("subclassid", item.extraY);
                        bundle.putString("subclassname", item.extraZ);
                        // Online items get an empty ad class name; offline items build theirs from
                        // extraX and extraZ.
                        bundle.putString("adclassname", "");

                        // The "download" flag is set only for the online details page.
                        bundle.putBoolean("download", true);
                        fragment.setArguments(bundle);
                        ((FrameFragmentActivity) getActivity()).openThirdLevel(
                                R.id.detail_fg, fragment, item.title);
                    }else{
                        OriginalDetailFragment originalDetailFragment = new OriginalDetailFragment(); 
                        bundle.putString("classid", item.extraW); 
                        bundle.putString("classname", item.extraX); 
                        bundle.putString("subclassid", item.extraY); 
                        bundle.putString("subclassname", item.extraZ); 
                        bundle.putString("adclassname", item.extraX + "-" + item.extraZ); 
                        originalDetailFragment.setArguments(bundle); 
                        FrameFragmentActivity activity = (FrameFragmentActivity) getActivity(); 
                        // Offline items open at the second level with extraZ as the title, while
                        // online items open at the third level with their title.
                        activity.openSecondLevel(R.id.content_fg, originalDetailFragment, item.extraZ); 
                    }
                } 
            }

        });

        // Taps on the download list go to LIST_IT_CLICK. It handles selection in edit mode, and
        // playing, downloading and folder navigation otherwise.
        downloadListView.setOnItemClickListener(new LIST_IT_CLICK());

        // "Select all" for the current list: local items get checked, and download items get
        // isSelected. The adapter is then notified so the rows redraw.
        bottomLeftButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (currentTab == 2) {
                    if (inFolder) {
                        if (localFolderAdapter != null) {
                            ArrayList<MediaFile> items = localFolderAdapter.getItems();
                            if (items != null) {
                                for (MediaFile item : items) {
                                    item.checked = true;
                                }
                            }
                            localFolderAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if (localAdapter != null) {
                            ArrayList<MediaFile> items = localAdapter.getItems();
                            if (items != null) {
                                for (MediaFile item : items) {
                                    item.checked = true;
                                }
                            }
                            localAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    if (listAdapter != null) {
                        ArrayList<DownloadItem> items = listAdapter.getItems();
                        for (DownloadItem item : items) {
                            // Download items with a null title are left unselected.
                            if (item.title != null) {
                                item.isSelected = true;
                            }
                        }

                        listAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // Inverts the selection of every row in the current list. For download items, the same
        // null-title rule as select-all applies.
        bottomMiddleButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (currentTab == 2) {
                    if (inFolder) {
                        if (localFolderAdapter != null) {
                            ArrayList<MediaFile> items = localFolderAdapter.getItems();
                            if (items != null) {
                                for (MediaFile item : items) {
                                    item.checked = !item.checked;
                                }
                            }
                            localFolderAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if (localAdapter != null) {
                            ArrayList<MediaFile> items = localAdapter.getItems();
                            if (items != null) {
                                for (MediaFile item : items) {
                                    item.checked = !item.checked;
                                }
                            }
                            localAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    if (listAdapter != null) {
                        ArrayList<DownloadItem> items = listAdapter.getItems();
                        for (DownloadItem item : items) {
                            if (item.title != null) {
                                item.isSelected = !item.isSelected;
                            }
                        }

                        listAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // Deletes the selected rows after a confirmation dialog. The button becomes unclickable at
        // once, so a second tap cannot open another dialog. Every outcome (confirm, cancel, or
        // nothing selected) makes it clickable again.
        bottomRightButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                bottomRightButton.setClickable(false);
                // hasCheckedItems reads the selection field that matches the current tab.
                if (hasCheckedItems()) {
                    if (currentTab == 2) {
                        // On the local tab, confirming runs deleteChecked, collapses the slide
                        // control and dismisses the dialog.
                        confirmDialog = DialogHelper.createTwoButtonDialog(
                                getActivity(),
                                R.string.prompt,
                                R.string.confirm_unseen,
                                R.string.confirm,
                                R.string.cancel,
                                new OnClickListener() {
                                    public void onClick(View arg0) {
                                        deleteChecked();
                                        slideView.setSlideState(false);
                                        bottomRightButton.setClickable(true);
                                        confirmDialog.dismiss();
                                    }
                                }, new OnClickListener() {
                                    // Cancel keeps the selection and only closes the dialog.
                                    public void onClick(View arg0) {
                                        bottomRightButton.setClickable(true);
                                        confirmDialog.dismiss();
                                    }
                                });
                    } else {

                        // The download tabs use a different confirmation text resource than the
                        // local tab.
                        confirmDialog = DialogHelper.createTwoButtonDialog(
                                getActivity(),
                                R.string.prompt,
                                R.string.confirm_del,
                                R.string.confirm,
                                R.string.cancel,
                                new OnClickListener() {
                                    // Deletes selected download items. It removes them from the
                                    // in-memory lists and pauses the service if an active download
                                    // is among them. It collects directories for DeleteFilesTask,
                                    // writes the lists back to the service at the top level, and
                                    // rebuilds the adapter. Inside a folder, an emptied folder is
                                    // also removed from its groups list and from the top-level
                                    // list.
                                    public void onClick(View arg0) {
                                        if (listAdapter != null) {
                                            String fileItem=null;
                                            String inGroupFile=null;
                                            ArrayList<String> deletedFiles = new ArrayList<String>();
                                            // Inside a folder only currentGroup is edited; at the
                                            // top level, the whole tab list is edited.
                                            if (inFolder) {
                                                if(currentGroup!=null){
                                                    // Walking currentGroup with an explicit iterator
                                                    // allows selected items to be removed during the
                                                    // walk.
                                                    for(Iterator<DownloadItem> ids=currentGroup.iterator();ids.hasNext();){
                                                        DownloadItem selectedDelItem=ids.next();
                                                        // Both keys are overwritten for every item, so after
                                                        // the loop they hold the last visited item's title
                                                        // and displayName. The lookups below use them as the
                                                        // folder's key.
                                                        fileItem=selectedDelItem.title;
                                                        inGroupFile=selectedDelItem.displayName;
                                                        if(selectedDelItem.isSelected==true){
                                                            // Removing from currentGroup also changes the stored
                                                            // group, because it is the same list object.
                                                            ids.remove();
                                                            // State 1 is the state that LIST_IT_CLICK pauses on.
                                                            // Deleting such an item pauses the service, clears
                                                            // its current task, and resets matching top-level
                                                            // entries to state 0.
                                                            if(selectedDelItem.state==1){
                                                                if(downloadService!=null){
                                                                    downloadService.pauseDownload();  
                                                                    downloadService.setCurrentTask(null);
                                                                }
                                                                if(selectedDelItem.isOffline==false){
                                                                    Iterator<DownloadItem> dlit=downloadingList.iterator();
                                                                    while(dlit.hasNext()){
                                                                        DownloadItem dlitem=dlit.next();
                                                                        if(dlitem.title.equals(fileItem)){
                                                                            dlitem.state=0;
                                                                        }
                                                                    }                                        
                                                                }else{
                                                                    // Offline entries are matched by displayName;
                                                                    // entries with a null displayName are skipped.
                                                                    Iterator<DownloadItem> dlit=downloadingList.iterator();
                                                                    while(dlit.hasNext()){
                                                                        DownloadItem dlitem=dlit.next();
                                                                        if(dlitem.displayName!=null && dlitem.displayName.equals(inGroupFile)){
                                                                            dlitem.state=0;
                                                                        }
                                                                    }                                        

                                                                }
                                                            }
                                                            // Online single-source items live under
                                                            // pageUrl/playUrl and all others under
                                                            // pageUrl/sourceUrl. For example, pageUrl "/d" and
                                                            // playUrl "v1" give "/d/v1".
                                                            deletedFiles.add(!selectedDelItem.hasMultiSource && selectedDelItem.isOffline==false
                                                                    ? selectedDelItem.pageUrl + "/"
                                                                            + selectedDelItem.playUrl
                                                                            : selectedDelItem.pageUrl + "/"
                                                                                    + selectedDelItem.sourceUrl);  
                                                        }
                                                    }
                                                    // The folder is now empty, so the empty group and
                                                    // the folder's top-level entry are removed and the
                                                    // view returns to the top level.
                                                    if(currentGroup.size()==0){//所在文件中都抹除掉了的话，就直接退到二级菜单
                                                        // 获得二级菜单下载集的集合
                                                        if (currentTab == 1) {
                                                            // 抹去二级菜单的列表
                                                            for(ArrayList<DownloadItem> al:downloadingGroups){
                                                                // The first empty group found is the one removed.
                                                                // The break right after remove keeps the for-each
                                                                // from advancing and throwing
                                                                // ConcurrentModificationException.
                                                                if(al.size()==0){
                                                                    downloadingGroups.remove(al);//二级菜单视频内容为0，去除二级菜单
                                                                    break;
                                                                }
                                                            }

                                                            //去除一级菜单列表
                                                            for(Iterator<DownloadItem> dlit=downloadingList.iterator();dlit.hasNext();){
                                                                DownloadItem dlitem=dlit.next();
                                                                // Online entries are matched by title and offline
                                                                // entries by displayName, the same keys used when
                                                                // the folder was opened.
                                                                if(dlitem.isOffline==false){
                                                                    if(dlitem.title.equals(fileItem)){
                                                                        downloadingList.remove(dlitem);
                                                                        break;
                                                                    }
                                                                }else{
                                                                    if(dlitem.displayName.equals(inGroupFile)){
                                                                        downloadingList.remove(dlitem);
                                                                        break;
                                                                    }                            
                                                                }

                                                            }
                                                            // An empty top level shows the empty prompt;
                                                            // otherwise a top-level adapter is set. Both paths
                                                            // leave folder and edit mode.
                                                            if (downloadingList.size() == 0 ) {
                                                                moreContainer.removeView(moreItemView);
                                                                contentLayout.setVisibility(View.GONE);
                                                                downloadListView.setVisibility(View.GONE);
                                                                promptLayout.setVisibility(View.VISIBLE);
                                                                emptyLayout.setVisibility(View.VISIBLE);
                                                                emptyText.setVisibility(View.VISIBLE);
                                                                editMode = false;
                                                                inFolder = false;
                                                            } else {
                                                                // Rebuilt without folder or edit mode, and with the
                                                                // storage bar visible again.
                                                                listAdapter = new DownloadListAdapter(
                                                                        getActivity(),
                                                                        downloadingList, false,
                                                                        false, imageLogic, adItemMap);
                                                                moreContainer
                                                                .removeView(moreItemView);
                                                                downloadListView
                                                                .setAdapter(listAdapter);
                                                                bottomProgressLayout
                                                                .setVisibility(View.VISIBLE);
                                                                editMode = false;
                                                                inFolder = false;
                                                            }
                                                        } else {
                                                            // Performs the same cleanup on the finished tab's
                                                            // groups and list.
                                                            for(ArrayList<DownloadItem> al:doneGroups){
                                                                if(al.size()==0){
                                                                    doneGroups.remove(al);//二级菜单视频内容为0，去除二级菜单
                                                                    break;
                                                                }
                                                            }                  
                                                            for(Iterator<DownloadItem> dlit=doneList.iterator();dlit.hasNext();){
                                                                DownloadItem dlitem=dlit.next();
                                                                if(dlitem.isOffline==false){
                                                                    if(dlitem.title.equals(fileItem)){
                                                                        doneList.remove(dlitem);
                                                                        break;
                                                                    }
                                                                }else{
                                                                    if(dlitem.displayName.equals(inGroupFile)){
                                                                        doneList.remove(dlitem);
                                                                        break;
                                                                    }                            
                                                                }

                                                            }                                            

                                                            if (doneList.size() == 0) {
                                                                moreContainer.removeView(moreItemView);
                                                                contentLayout.setVisibility(View.GONE);
                                                                downloadListView.setVisibility(View.GONE);
                                                                promptLayout.setVisibility(View.VISIBLE);
                                                                emptyLayout.setVisibility(View.VISIBLE);
                                                                emptyText.setVisibility(View.VISIBLE);
                                                                editMode = false;
                                                                inFolder = false;
                                                            } else {
                                                                listAdapter = new DownloadListAdapter(
                                                                        getActivity(), doneList,
                                                                        false, false, imageLogic, adItemMap);
                                                                moreContainer
                                                                .removeView(moreItemView);
                                                                downloadListView
                                                                .setAdapter(listAdapter);
                                                                bottomProgressLayout
                                                                .setVisibility(View.VISIBLE);
                                                                editMode = false;
                                                                inFolder = false;
                                                            }
                                                        }

                                                    }else{
                                                        // The folder still has items. Its adapter is rebuilt
                                                        // without edit mode, and its size totals are
                                                        // recomputed for the top-level row.
                                                        listAdapter = new DownloadListAdapter(
                                                                getActivity(), currentGroup,
                                                                true, false, imageLogic,adItemMap);
                                                        downloadListView.setAdapter(listAdapter);
                                                        bottomProgressLayout
                                                        .setVisibility(View.VISIBLE);
                                                        editMode = false;
                                                        //二级菜单中还有内容的话，计算二级菜单的情况并更新
                                                        long currentFolderDownloadedSize=0;
                                                        long currentFolderTotalSize=0;
                                                        // Sums the sizes of the remaining items. For
                                                        // example, 100 of 200 and 50 of 50 give 150
                                                        // downloaded of 250 in total.
                                                        for(Iterator<DownloadItem> ids=currentGroup.iterator();ids.hasNext();){
                                                            DownloadItem selectedDelItem=ids.next();
                                                            currentFolderDownloadedSize+=selectedDelItem.downloadedSize;
                                                            currentFolderTotalSize+=selectedDelItem.totalSize;
                                                        }
                                                        // Tab 1 updates the pending groups and list; the
                                                        // finished tab updates the finished ones.
                                                        if(currentTab==1){
                                                            // 判断是处于下载中的那个子集中。
                                                            for(int i=0;i<downloadingGroups.size();i++){
                                                                if(currentGroup.get(0).title.equals((downloadingGroups.get(i)).get(0).title)){
                                                                    // remove followed by add at the same index replaces
                                                                    // the group in place, keeping the order of the
                                                                    // groups.
                                                                    downloadingGroups.remove(i);
                                                                    downloadingGroups.add(i, currentGroup);
                                                                    break;
                                                                }
                                                            }

                                                            //对一级菜单中的子集对应的信息进行修改
                                                            Iterator<DownloadItem> dlit=downloadingList.iterator();
                                                            while(dlit.hasNext()){
                                                                DownloadItem di=dlit.next();
                                                                // Writes the new totals into the top-level folder
                                                                // entry with the same title, so its row shows the
                                                                // new sizes.
                                                                if(di.title.equals(currentGroup.get(0).title)){
                                                                    di.downloadedSize=currentFolderDownloadedSize;
                                                                    di.totalSize=currentFolderTotalSize;
                                                                }
                                                            }  

                                                        }else{
                                                            for(int n=0;n<doneGroups.size();n++){
                                                                if(currentGroup.get(0).title.equals((doneGroups.get(n)).get(0).title)){
                                                                    doneGroups.remove(n);
                                                                    doneGroups.add(n, currentGroup);
                                                                    break;
                                                                }
                                                            }
                                                            Iterator<DownloadItem> dlit=doneList.iterator();
                                                            while(dlit.hasNext()){
                                                                DownloadItem di=dlit.next();
                                                                if(di.title.equals(currentGroup.get(0).title)){
                                                                    di.downloadedSize=currentFolderDownloadedSize;
                                                                    di.totalSize=currentFolderTotalSize;
                                                                }
                                                            }                   
                                                        }

                                                    }

                                                }

                                            } else {
                                                // At the top level, tab 1 edits downloadingList and
                                                // any other tab edits doneList.
                                                if (currentTab == 1) {
                                                    if (downloadingList != null) {
                                                        // The explicit iterator allows selected top-level
                                                        // rows to be removed during the walk.
                                                        for (Iterator<DownloadItem> it = downloadingList
                                                                .iterator(); it
                                                                .hasNext();) {
                                                            DownloadItem item = it.next();
                                                            if (item.isSelected) {
                                                                // The row is removed before its group is searched,
                                                                // so it disappears even if no group matches.
                                                                it.remove();
                                                                // A folder row stands for a whole group. Every file
                                                                // in it gets a directory path, an active file pauses
                                                                // the service, and the group is removed from its
                                                                // list.
                                                                if(item.isFolder){
                                                                    if(item.isOffline==false){
                                                                        for(ArrayList<DownloadItem> all:downloadingGroups){
                                                                            // The group is found through its first item's title
                                                                            // for online folders; the break after remove ends
                                                                            // the for-each.
                                                                            DownloadItem fstItem=all.get(0);
                                                                            if(fstItem.title.equals(item.title)){
                                                                                for(DownloadItem di:all){
                                                                                    String deleteItem=!di.hasMultiSource && di.isOffline==false
                                                                                            ? di.pageUrl + "/"+ di.playUrl
                                                                                                    : di.pageUrl + "/"+ di.sourceUrl;
                                                                                    // Any file in state 1 pauses the service and clears
                                                                                    // its task before its directory is queued.
                                                                                    if(di.state==1){
                                                                                        downloadService.pauseDownload();
                                                                                        downloadService.setCurrentTask(null);
                                                                                    }
                                                                                    deletedFiles.add(deleteItem);
                                                                                }
                                                                                downloadingGroups.remove(all);
                                                                                break;
                                                                            }
                                                                        }
                                                                    }else{
                                                                        // Offline folders find their group through the first
                                                                        // item's displayName instead; a null displayName
                                                                        // never matches.
                                                                        for(ArrayList<DownloadItem> all:downloadingGroups){
                                                                            DownloadItem fstItem=all.get(0);
                                                                            if(fstItem.displayName!=null && fstItem.displayName.equals(item.displayName)){
                                                                                for(DownloadItem di:all){
                                                                                    String deleteItem=!di.hasMultiSource && di.isOffline==false
                                                                                            ? di.pageUrl + "/"+ di.playUrl
                                                                                                    : di.pageUrl + "/"+ di.sourceUrl;
                                                                                    if(di.state==1){
                                                                                        downloadService.pauseDownload();
                                                                                        downloadService.setCurrentTask(null);
                                                                                    }
                                                                                    deletedFiles.add(deleteItem);
                                                                                }
                                                                                downloadingGroups.remove(all);
                                                                                break;
                                                                            }
                                                                        }                                   
                                                                    }
                                                                }else{
                                                                    // A single item contributes one directory, with the
                                                                    // same online single-source rule as above.
                                                                    String deleteItem=!item.hasMultiSource && item.isOffline==false
                                                                            ? item.pageUrl + "/"+ item.playUrl
                                                                                    : item.pageUrl + "/"+ item.sourceUrl;
                                                                    if(item.state==1){
                                                                        downloadService.pauseDownload();
                                                                        downloadService.setCurrentTask(null);
                                                                    }
                                                                    deletedFiles.add(deleteItem);
                                                                }

                                                            }
                                                        }

                                                        // The edited list is handed back to the service as
                                                        // its pending items.
                                                        downloadService.setPendingItems(downloadingList);
                                                        int selectedCount = downloadingList
                                                                .size();
                                                        // With rows left, a fresh top-level adapter is
                                                        // shown; with none left, the empty prompt replaces
                                                        // the list.
                                                        if (selectedCount > 0) {
                                                            listAdapter = new DownloadListAdapter(
                                                                    getActivity(),
                                                                    downloadingList,
                                                                    false, false, imageLogic, adItemMap);
                                                            moreContainer
                                                            .removeView(moreItemView);
                                                            downloadListView
                                                            .setAdapter(listAdapter);
                                                            bottomProgressLayout
                                                            .setVisibility(View.VISIBLE);
                                                            editMode = false;
                                                        } else {
                                                            contentLayout
                                                            .setVisibility(View.GONE);
                                                            downloadListView
                                                            .setVisibility(View.GONE);
                                                            promptLayout
                                                            .setVisibility(View.VISIBLE);
                                                            emptyLayout
                                                            .setVisibility(View.VISIBLE);
                                                            emptyText.setVisibility(View.VISIBLE);
                                                        }
                                                    }

                                                } else {
                                                    // The finished tab follows the same rules on
                                                    // doneList and doneGroups.
                                                    if (doneList != null) {
                                                        for (Iterator<DownloadItem> it = doneList
                                                                .iterator(); it
                                                                .hasNext();) {
                                                            DownloadItem item = it.next();
                                                            if (item.isSelected) {
                                                                it.remove();
                                                                if(item.isFolder){
                                                                    if(item.isOffline==false){
                                                                        for(ArrayList<DownloadItem> all:doneGroups){
                                                                            DownloadItem fstItem=all.get(0);
                                                                            if(fstItem.title.equals(item.title)){
                                                                                for (DownloadItem di : all) {
                                                                                    String deleteItem = !di.hasMultiSource && di.isOffline==false
                                                                                            ? di.pageUrl + "/"
                                                                                                    + di.playUrl
                                                                                                    : di.pageUrl + "/"
                                                                                                            + di.sourceUrl;
                                                                                    if (di.state == 1) {
                                                                                        downloadService.pauseDownload();
                                                                                        downloadService.setCurrentTask(null);
                                                                                    }
                                                                                    deletedFiles.add(deleteItem);
                                                                                }
                                                                                doneGroups.remove(all);
                                                                                break;
                                                                            }
                                                                        }
                                                                    }else{
                                                                        for(ArrayList<DownloadItem> all:doneGroups){
                                                                            DownloadItem fstItem=all.get(0);
                                                                            if(fstItem.displayName!=null && fstItem.displayName.equals(item.displayName)){
                                                                                for (DownloadItem di : all) {
                                                                                    String deleteItem = !di.hasMultiSource && di.isOffline==false
                                                                                            ? di.pageUrl + "/"
                                                                                                    + di.playUrl
                                                                                                    : di.pageUrl + "/"
                                                                                                            + di.sourceUrl;
                                                                                    if (di.state == 1) {
                                                                                        downloadService.pauseDownload();
                                                                                        downloadService.setCurrentTask(null);
                                                                                    }
                                                                                    deletedFiles.add(deleteItem);
                                                                                }
                                                                                doneGroups.remove(all);
                                                                                break;
                                                                            }
                                                                        }                               
                                                                    }
                                                                }else{
                                                                    String deleteItem = !item.hasMultiSource && item.isOffline==false
                                                                            ? item.pageUrl + "/"
                                                                                    + item.playUrl
                                                                                    : item.pageUrl + "/"
                                                                                            + item.sourceUrl;
                                                                    if (item.state == 1) {
                                                                        downloadService.pauseDownload();
                                                                        downloadService.setCurrentTask(null);
                                                                    }
                                                                    deletedFiles.add(deleteItem);
                                                                }
                                                            }
                                                        }

                                                        // The finished tab writes its edited list back as
                                                        // the service's finished items.
                                                        downloadService
                                                        .setFinishedItems(doneList);
                                                        int selectedCount = doneList.size();
                                                        if (selectedCount > 0) {
                                                            listAdapter = new DownloadListAdapter(
                                                                    getActivity(), doneList,
                                                                    false, false, imageLogic, adItemMap);
                                                            moreContainer
                                                            .removeView(moreItemView);
                                                            downloadListView
                                                            .setAdapter(listAdapter);
                                                            bottomProgressLayout
                                                            .setVisibility(View.VISIBLE);
                                                            editMode = false;
                                                        } else {
                                                            contentLayout.setVisibility(View.GONE);
                                                            downloadListView.setVisibility(View.GONE);
                                                            promptLayout.setVisibility(View.VISIBLE);
                                                            emptyLayout.setVisibility(View.VISIBLE);
                                                            emptyText.setVisibility(View.VISIBLE);
                                                        }
                                                    }
                                                }

                                            }

                                            // Files are removed on a new thread, so the dialog
                                            // click returns at once. The task later posts message
                                            // 100 to refresh the storage bar.
                                            new Thread(new DeleteFilesTask(
                                                    deletedFiles)).start();
                                            // The titles are recounted from the service lists
                                            // after the changes above.
                                            updateTabTitles();
                                            bottomRightButton.setClickable(true);
                                            confirmDialog.dismiss();
                                            // Collapsing the slide control and clearing editMode
                                            // keep the slide state and the edit state in step.
                                            slideView.setSlideState(false);

                                            editMode = false;

                                            // Whatever branch ran above, the adapter is rebuilt
                                            // once more for the level that is now current, with
                                            // edit mode off.
                                            if (inFolder) {
                                                listAdapter = new DownloadListAdapter(
                                                        getActivity(), currentGroup,
                                                        true, editMode, imageLogic, adItemMap);
                                            } else {
                                                if (currentTab == 1) {
                                                    listAdapter = new DownloadListAdapter(
                                                            getActivity(),
                                                            downloadingList, false,
                                                            editMode, imageLogic, adItemMap);
                                                } else {
                                                    listAdapter = new DownloadListAdapter(
                                                            getActivity(), doneList,
                                                            false, editMode, imageLogic, adItemMap);
                                                }
                                            }

                                            downloadListView
                                            .setAdapter(listAdapter);
                                            // An empty result greys the edit zone and blocks the
                                            // slide control; a non-empty result leaves them as
                                            // they were.
                                            if (listAdapter.getCount() < 1) {
                                                zoneText.setTextColor(grayCColor);
                                                zoneImage.setEnabled(false);
                                                zoneLine.setImageResource(R.drawable.gray_line);
                                                slideView.setClickable(false);
                                            }
                                        }

                                    }
                                }, new OnClickListener() {
                                    // Cancel only re-enables the button and closes the dialog; the
                                    // selection stays.
                                    public void onClick(View arg0) {
                                        bottomRightButton.setClickable(true);
                                        confirmDialog.dismiss();
                                    }
                                });
                    }
                } else {
                    // With nothing selected, the button is re-enabled without showing a dialog.
                    bottomRightButton.setClickable(true);

                }
            }
        });

        scanButton.setFocusable(true);
        // Starts a local scan when none is running (scanState 0 or 2). It disables editing,
        // reports the action, clears the local lists and starts ScanTask with this fragment. It
        // then sets scanState to 1, starts the animation, and shows an empty first-level list
        // bound to localVideos.
        scanButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                // Taps while scanState is 1 are ignored.
                if (scanState == 0 || scanState == 2) {
                    StatReporter currentInstance = StatReporter.getInstance();

                    // Editing is disabled for the duration of the scan; onScanFinished re-enables
                    // it when entries exist.
                    slideView.setClickable(false);
                    zoneImage.setEnabled(false);
                    zoneText.setTextColor(grayCColor);
                    zoneLine.setImageResource(R.drawable.gray_line);
                    if (currentInstance != null) {
                        currentInstance.reportMbView("离线视频-扫描本地视频");
                    }
                    // The lists are cleared before ScanTask is started, so the task begins from
                    // empty lists.
                    localVideos.clear();
                    localGroups.clear();
                    new ScanTask(DownloadFragment.this).execute();

                    // Setting 1 makes further taps on the button do nothing until the state leaves
                    // 1 again.
                    scanState = 1;
                    headState.setText("扫描中...");
                    headCount.setText("已扫描到0个视频");
                    scanButton
                    .setImageResource(R.anim.ppsdownload_charge_anim);
                    scanAnimation = (AnimationDrawable) scanButton
                            .getDrawable();
                    scanAnimation.start();
                    scanAnimating = true;
                    contentLayout.setVisibility(View.VISIBLE);
                    downloadListView.setVisibility(View.GONE);
                    promptLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                    emptyText.setVisibility(View.GONE);
                    scanButton.setVisibility(View.VISIBLE);
                    localListView.setVisibility(View.VISIBLE);

                    // A new scan always starts from the first level.
                    inFolder = false;
                    localListView.setVisibility(View.VISIBLE);
                    localEmptyLayout.setVisibility(View.GONE);
                    // The adapter is built over the same localVideos list object that this
                    // fragment holds.
                    localAdapter = new LocalFirstAdapter(localVideos, editMode,
                            imageLogic);
                    localListView.setAdapter(localAdapter);
                }                
            }
        });

        // Handles taps on local rows. In edit mode, a tap toggles the row's checked flag.
        // Otherwise, inside a folder it plays the file, offering a resume dialog when there is a
        // saved position with at least 1000 ms left. At the first level it opens the matching
        // folder group.
        localListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                    long arg3) {
                if (editMode) {
                    if (inFolder) {
                        if (localFolderAdapter != null) {
                            ArrayList<MediaFile> adapterItems = localFolderAdapter
                                    .getItems();
                            // The bounds check skips positions beyond the adapter's list.
                            if (adapterItems.size() > position) {

                                MediaFile item = adapterItems.get(position);
                                // Toggles only the tapped row, then notifies the adapter to
                                // redraw.
                                item.checked = !item.checked;
                                localFolderAdapter.notifyDataSetChanged();
                            }
                        }

                    } else {
                        if (localAdapter != null) {
                            ArrayList<MediaFile> items = localAdapter.getItems();
                            if (items.size() > position) {
                                MediaFile item = items.get(position);
                                item.checked = !item.checked;
                                localAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } else {
                    if (inFolder) {

                        // Inside a folder, localFolderAdapter is the adapter in use; it was set
                        // when the folder was opened.
                        ArrayList<MediaFile> items = localFolderAdapter.getItems();
                        if(items.size()>position){
                            final MediaFile fileItem=items.get(position);
                            // A resume dialog is offered only for a non-zero position with at
                            // least 1000 ms left. Example: position 60000 of duration 600000
                            // qualifies; 599500 of 600000 does not.
                            if (fileItem.playPosition != 0
                                    && fileItem.duration - fileItem.playPosition >= 1000) {
                                // 继续观看弹框
                                String dialogContent = formatPlayPosition((int) fileItem.playPosition,
                                        (int) fileItem.duration);
                                // The first button listener starts from 0 and the second passes
                                // the saved playPosition; both play the same file.
                                promptDialog = DialogHelper
                                        .createTwoButtonTextDialogWithFlag(
                                                getActivity(), R.string.download_dialog_title,
                                                dialogContent, R.string.download_dialog_ok,
                                                R.string.download_dialog_quit, new OnClickListener() {
                                                    public void onClick(View v) {
                                                        promptDialog.dismiss();

                                                        // The file path is the folder plus the platform
                                                        // separator plus the file name.
                                                        String playPath=fileItem.folder
                                                                + File.separator + fileItem.name;

                                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                                        Uri uri = Uri.parse("pps_scanfile_pad://" + playPath);

                                                        Bundle bundle = new Bundle();
                                                        // A position within 1000 ms of the end is treated as
                                                        // finished and reset to 0 on the item itself, so the
                                                        // next tap starts from the beginning.
                                                        if (fileItem.duration != 0 && fileItem.duration - fileItem.playPosition < 1000) {
                                                            fileItem.playPosition = 0;
                                                            fileItem.duration = 0;
                                                        }
                                                        // This listener always passes position 0.
                                                        bundle.putInt("playposition", 0);
                                                        PpsLog.debug("Uri-->", uri + "");
                                                        intent.setDataAndType(uri, "video/*");
                                                        intent.putExtras(bundle);
                                                        startActivity(intent);
                                                    }
                                                }, new OnClickListener() {
                                                    public void onClick(View v) {
                                                        promptDialog.dismiss();

                                                        String playPath=fileItem.folder
                                                                + File.separator + fileItem.name;

                                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                                        Uri uri = Uri.parse("pps_scanfile_pad://" + playPath);

                                                        Bundle bundle = new Bundle();
                                                        if (fileItem.duration != 0 && fileItem.duration - fileItem.playPosition < 1000) {
                                                            fileItem.playPosition = 0;
                                                            fileItem.duration = 0;
                                                        }
                                                        // This listener passes the stored position, or 0 if
                                                        // the check above reset it.
                                                        bundle.putInt("playposition", (int) fileItem.playPosition);
                                                        PpsLog.debug("Uri-->", uri + "");
                                                        intent.setDataAndType(uri, "video/*");
                                                        intent.putExtras(bundle);
                                                        startActivity(intent);
                                                    }
                                                }, true);

                            } else {

                                // With no resume dialog, the file plays directly from its stored
                                // position.
                                String playPath=fileItem.folder
                                        + File.separator + fileItem.name;

                                Intent intent = new Intent(Intent.ACTION_VIEW);                    

                                Uri uri = Uri.parse("pps_scanfile_pad://" + playPath); 
                                Bundle bundle = new Bundle();

                                // Example: duration 600000 and position 599500 leave 500 ms, so
                                // both are reset to 0 and playback starts from the beginning.
                                if (fileItem.duration != 0 && fileItem.duration - fileItem.playPosition < 1000) {
                                    fileItem.playPosition = 0;
                                    fileItem.duration = 0;
                                }

                                bundle.putInt("playposition", (int) fileItem.playPosition);
                                PpsLog.debug("Uri-->", uri + "");
                                intent.setDataAndType(uri, "video/*");
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }

                    } else {
                        // Finds the group whose first file's parent folder equals the tapped
                        // entry's folder. The loop has no break, so if several groups match, the
                        // last one stays open.
                        if (localVideos != null && localVideos.size()>position) {
                            MediaFile recordItem = localVideos.get(position);
                            for(ArrayList<MediaFile> afm:localGroups){
                                if(afm.size()>0){
                                    MediaFile fileItem=afm.get(0);
                                    String recordDirItem= recordItem.folder;
                                    String fileDirItem=null;
                                    // Uses the same parent computation as deleteChecked: "/a/b/c"
                                    // gives "/a/b", and a separator at position 0 or at the end
                                    // keeps the folder whole.
                                    int endIndex = fileItem.folder.lastIndexOf(File.separator);
                                    if (endIndex > 0 && endIndex < fileItem.folder.length() - 1) {
                                        fileDirItem = fileItem.folder.substring(0, endIndex);
                                    } else {
                                        fileDirItem = fileItem.folder;
                                    }
                                    if(fileDirItem!=null &&fileDirItem.equals(recordDirItem)){
                                        localFolderAdapter = new LocalSecondAdapter(
                                                afm, editMode, imageLogic);
                                        localListView
                                        .setAdapter(localFolderAdapter);
                                        // inFolder is set on each match, after the folder adapter
                                        // has been assigned.
                                        inFolder = true;
                                    }
                                }

                            }
                        }
                    }
                }
            }
        });

        // Called after every view and listener is set, because it may load lists and change
        // visibility right away.
        formatStatusCheck();

        // Without a scan or without results, the hint replaces the header that shows state, count
        // and last scan time.
        if (scanState == 0 || localVideos.size() == 0) {
            scanHintText.setVisibility(View.VISIBLE);
            localHeadLayout.setVisibility(View.GONE);
        } else {
            scanHintText.setVisibility(View.GONE);
            localHeadLayout.setVisibility(View.VISIBLE);
        }

        return downloadView;
    }

    /**
     * Handles taps on the download list. In edit mode, a tap toggles selection. Otherwise it opens
     * a folder or plays a finished item, with an optional resume dialog. On the pending tab it
     * pauses, starts or plays the item according to its state.
     */
    private class LIST_IT_CLICK implements OnItemClickListener {

        public void onItemClick(AdapterView<?> arg0, View arg1,
                int position, long arg3) {
            // The one header view shifts positions by one, so position 1 is the first item at
            // index 0.
            final int dp =position - 1;
            if (editMode) {
                if (listAdapter != null) {

                    ArrayList<DownloadItem> adapterItems = listAdapter
                            .getItems();
                    // The bounds check skips positions beyond the adapter's items.
                    if (adapterItems.size() > dp) {

                        DownloadItem item = adapterItems.get(dp);             
                        // Ad rows cannot be selected, so the tap is ignored.
                        if (item.isAd){//广告图片不可选中
                            return;
                        }                                    
                        item.isSelected = !item.isSelected;
                    }

                    // The adapter is notified even when the index was out of range; this only
                    // redraws the rows.
                    listAdapter.notifyDataSetChanged();
                }
            } else {

                // Inside a folder, the finished tab plays items and the pending tab controls
                // downloads. At the top level, both tabs can also open folders.
                if (inFolder) {

                    if (currentTab == 0) {
                        final DownloadItem item = listAdapter.getItems().get(dp);
                        // The service is told which item is starting before the player opens.
                        if (downloadService != null) {
                            downloadService.setStartingTask(item);
                        }

                        // 如果没有播放记录，直接播放
                        if (item.playedPosition == 0 || item.duration
                                - item.playedPosition < 1000) {
                            // Without a usable saved position, the item is reset and played from
                            // 0; its duration is set to 999999999.
                            item.playedPosition = 0;
                            item.duration = 999999999;
                            // 点击弹出播放
                            Intent intent = new Intent(getActivity(),
                                    PPSVideoPlayerActivity.class);
                            Bundle bundle = new Bundle();
                            // The player title combines countLabel and title with a dash.
                            bundle.putString("tvname", item.countLabel + "-"+ item.title);

                            bundle.putBoolean("isbaseline", item.hasMultiSource);
                            bundle.putString("detailid", item.sourceName);
                            bundle.putString("raw_tvname", item.title);
                            // Online single-source items use pageUrl/playUrl/playUrl, ending in
                            // fileExt when hasNonPfvExtension is true and ".pfv" otherwise. All
                            // others use pageUrl/sourceUrl/sourceUrl.mp4. Example: pageUrl "/d",
                            // playUrl "v1" and fileExt "mp4" give "/d/v1/v1.mp4" or
                            // "/d/v1/v1.pfv"; sourceUrl "s1" gives "/d/s1/s1.mp4".
                            String playPath=!item.hasMultiSource && item.isOffline==false
                                    ? BackDownloadService.hasNonPfvExtension(item) 
                                            ? item.pageUrl + "/"
                                                    + item.playUrl + "/"
                                                    + item.playUrl + "." + item.fileExt
                                                    : item.pageUrl + "/"
                                                            + item.playUrl + "/"
                                                            + item.playUrl + ".pfv"
                                                            : item.pageUrl+ "/"
                                                                    + item.sourceUrl
                                                                    + "/"
                                                                    + item.sourceUrl
                                                                    + ".mp4";
                                                                    bundle.putString("taskpath", playPath);
                                                                    PpsLog.debug("taskpath", "taskpath:" + playPath);
                                                                    bundle.putString("fid", item.playUrl);
                                                                    bundle.putInt("playposition", 0);

                                                                    bundle.putString("class_id", item.extraW);
                                                                    bundle.putString("class_name", item.extraX);
                                                                    bundle.putString("subclass_id", item.extraY);
                                                                    bundle.putString("subclass_name", item.extraZ);                                                                        

                                                                    intent.putExtras(bundle);
                                                                    startActivity(intent);

                        } else {
                            int currentPosition = item.playedPosition;
                            int totalDuration = item.duration;

                            // 看到 %
                            StringBuffer sb = new StringBuffer("您上次的");
                            // formatPlayPosition must run before finishedPlayback is checked,
                            // because it is the call that sets the flag.
                            String dialogContent = formatPlayPosition(currentPosition, totalDuration);
                            sb.append(dialogContent).append("，您是否需要继续播放？");
                            // A position at the end skips the dialog: the flag is cleared and the
                            // player starts from 0.
                            if(finishedPlayback==true){
                                finishedPlayback=false;

                                Intent intent = new Intent(getActivity(),
                                        PPSVideoPlayerActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("tvname", item.countLabel + "-"
                                        + item.title);

                                bundle.putBoolean("isbaseline",
                                        item.hasMultiSource);
                                bundle.putString("detailid", item.sourceName);
                                bundle.putString("raw_tvname", item.title);
                                String playPath=!item.hasMultiSource && item.isOffline==false
                                        ? BackDownloadService.hasNonPfvExtension(item)
                                                ? item.pageUrl
                                                        + "/" + item.playUrl
                                                        + "/" + item.playUrl
                                                        + "."
                                                        + item.fileExt
                                                        : item.pageUrl
                                                                + "/"
                                                                + item.playUrl
                                                                + "/"
                                                                + item.playUrl
                                                                + ".pfv"
                                                                : item.pageUrl
                                                                        + "/"
                                                                        + item.sourceUrl
                                                                        + "/"
                                                                        + item.sourceUrl
                                                                        + ".mp4";
                                                                bundle.putString("taskpath",
                                                                        playPath);
                                                                bundle.putString("fid", item.playUrl);
                                                                bundle.putString("class_id", item.extraW);
                                                                bundle.putString("class_name", item.extraX);
                                                                bundle.putString("subclass_id", item.extraY);
                                                                bundle.putString("subclass_name", item.extraZ);
                                                                bundle.putInt("playposition", 0);
                                                                intent.putExtras(bundle);
                                                                startActivity(intent);
                            }else{
                                // Copied into a final local so the dialog's anonymous listener can
                                // pass it to the player.
                                final int pb=currentPosition;
                                // The first button restarts from 0 and the second resumes at pb;
                                // otherwise both build the same extras.
                                promptDialog = DialogHelper
                                        .createTwoButtonTextDialogWithFlag(
                                                getActivity(), R.string.download_dialog_title,
                                                dialogContent, R.string.download_dialog_ok,
                                                R.string.download_dialog_quit,
                                                new OnClickListener() {

                                                    public void onClick(View v) {
                                                        promptDialog.dismiss();

                                                        Intent intent = new Intent(
                                                                getActivity(),
                                                                PPSVideoPlayerActivity.class);
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("tvname",
                                                                item.countLabel + "-"
                                                                + item.title);
                                                        bundle.putString("raw_tvname", item.title);
                                                        bundle.putBoolean("isbaseline",
                                                                item.hasMultiSource);
                                                        bundle.putString("detailid",
                                                                item.sourceName);
                                                        String playPath=!item.hasMultiSource && item.isOffline==false
                                                                ? BackDownloadService.hasNonPfvExtension(item)
                                                                        ? item.pageUrl
                                                                                + "/" + item.playUrl
                                                                                + "/" + item.playUrl
                                                                                + "."
                                                                                + item.fileExt
                                                                                : item.pageUrl
                                                                                        + "/"
                                                                                        + item.playUrl
                                                                                        + "/"
                                                                                        + item.playUrl
                                                                                        + ".pfv"
                                                                                        : item.pageUrl + "/"
                                                                                                + item.sourceUrl
                                                                                                + "/"
                                                                                                + item.sourceUrl
                                                                                                + ".mp4";

                                                                                bundle.putString(
                                                                                        "taskpath",playPath);
                                                                                bundle.putString("fid", item.playUrl);
                                                                                bundle.putString("class_id", item.extraW);
                                                                                bundle.putString("class_name", item.extraX);
                                                                                bundle.putString("subclass_id", item.extraY);
                                                                                bundle.putString("subclass_name", item.extraZ);
                                                                                bundle.putInt("playposition", 0);
                                                                                intent.putExtras(bundle);
                                                                                startActivity(intent);

                                                    }
                                                }, new OnClickListener() {

                                                    public void onClick(View v) {
                                                        promptDialog.dismiss();
                                                        Intent intent = new Intent(
                                                                getActivity(),
                                                                PPSVideoPlayerActivity.class);
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("tvname",
                                                                item.countLabel + "-"
                                                                + item.title);
                                                        bundle.putString("raw_tvname", item.title);
                                                        bundle.putBoolean("isbaseline",
                                                                item.hasMultiSource);
                                                        bundle.putString("detailid",
                                                                item.sourceName);
                                                        String playPath=!item.hasMultiSource && item.isOffline==false
                                                                ? BackDownloadService.hasNonPfvExtension(item)
                                                                        ? item.pageUrl
                                                                                + "/" + item.playUrl
                                                                                + "/" + item.playUrl
                                                                                + "."
                                                                                + item.fileExt
                                                                                : item.pageUrl
                                                                                        + "/"
                                                                                        + item.playUrl
                                                                                        + "/"
                                                                                        + item.playUrl
                                                                                        + ".pfv"
                                                                                        : item.pageUrl + "/"
                                                                                                + item.sourceUrl
                                                                                                + "/"
                                                                                                + item.sourceUrl
                                                                                                + ".mp4";

                                                                                bundle.putString(
                                                                                        "taskpath", playPath);
                                                                                bundle.putString("fid", item.playUrl);
                                                                                bundle.putString("class_id", item.extraW);
                                                                                bundle.putString("class_name", item.extraX);
                                                                                bundle.putString("subclass_id", item.extraY);
                                                                                bundle.putString("subclass_name", item.extraZ);
                                                                                bundle.putInt("playposition", pb);
                                                                                intent.putExtras(bundle);
                                                                                startActivity(intent);						}
                                                }, true);
                            }

                        }

                    } else {

                        // Actions on the pending tab need a service and network type 1; otherwise
                        // only an error dialog is shown and nothing else changes.
                        if (downloadService == null
                                || PPStvApp.getInstance().getNetworkType() != 1) {
                            promptDialog = DialogHelper
                                    .createOneButtonDialog(
                                            getActivity(),
                                            R.string.prompt,
                                            R.string.error_net,
                                            R.string.confirm, null);
                        } else {
                            // The row is read only after the service and network checks have
                            // passed.
                            final DownloadItem item = listAdapter
                                    .getItems().get(dp);
                            // State 1: the service is pointed at this item, paused, and its
                            // current task cleared. State 0 starts the download, and state 2 plays
                            // the file. The adapter is notified so the row shows the new state.
                            if (item.state == 1) {
                                downloadService.setCurrentTask(item);
                                downloadService.pauseDownload();
                                downloadService.setCurrentTask(null);
                                listAdapter.notifyDataSetChanged();
                            } else if (item.state == 0) {
                                downloadService.startDownload(item);
                                listAdapter.notifyDataSetChanged();
                            } else if (item.state == 2) {

                                Intent intent = new Intent(getActivity(),
                                        PPSVideoPlayerActivity.class);
                                Bundle bundle = new Bundle();
                                // A folder item's player title is prefixed with its countLabel.
                                if (!item.isFolder) {
                                    bundle.putString("tvname", item.title);
                                } else {
                                    bundle.putString("tvname",
                                            item.countLabel
                                            + "-"
                                            + item.title);
                                }

                                bundle.putBoolean("isbaseline",
                                        item.hasMultiSource);
                                bundle.putString("detailid", item.sourceName);
                                bundle.putString("raw_tvname", item.title);

                                bundle.putString(
                                        "class_id",
                                        item.extraW);
                                bundle.putString(
                                        "class_name",
                                        item.extraX);
                                bundle.putString(
                                        "subclass_id",
                                        item.extraY);
                                bundle.putString(
                                        "subclass_name",
                                        item.extraZ);

                                // Uses the same play path rule as on the finished tab.
                                String playPath=!item.hasMultiSource && item.isOffline==false
                                        ? BackDownloadService.hasNonPfvExtension(item)
                                                ? item.pageUrl + "/"
                                                        + item.playUrl + "/" + item.playUrl
                                                        + "." + item.fileExt
                                                        : item.pageUrl + "/"
                                                                + item.playUrl + "/" + item.playUrl
                                                                + ".pfv"
                                                                : item.pageUrl + "/" + item.sourceUrl
                                                                        + "/" + item.sourceUrl
                                                                        + ".mp4";
                                                                bundle.putString("taskpath", playPath);
                                                                intent.putExtras(bundle);
                                                                startActivity(intent);
                            }
                        }

                    }
                } else {
                    // On the finished tab's top level, a folder row opens its group and any other
                    // row plays its file.
                    if (currentTab == 0) {

                        final DownloadItem item =listAdapter
                                .getItems().get(dp);
                        // A folder row opens its group from doneGroups, matched by title or
                        // displayName as in updateTabTitles. It adds the "more" row and shows the
                        // group without edit mode.
                        if (item.isFolder) {
                            inFolder = true;
                            if (!item.isOffline) {
                                // 遍历视频组，获得点击文件夹里面的数据
                                String clickedFolderName = item.title;
                                for (ArrayList<DownloadItem> items : doneGroups) {
                                    String compareName = items
                                            .get(0).title;
                                    if (clickedFolderName.equals(compareName)) {
                                        // If no group matches, currentGroup keeps its previous
                                        // value and that group is shown.
                                        currentGroup = items;
                                        break;
                                    }
                                }
                            } else {
                                String clickedFolderName = item.displayName;
                                for (ArrayList<DownloadItem> items : doneGroups) {
                                    String compareName = items
                                            .get(0).displayName;
                                    if (clickedFolderName.equals(compareName)) {
                                        currentGroup = items;
                                        break;
                                    }
                                }
                            }
                            listAdapter = new DownloadListAdapter(
                                    getActivity(),
                                    currentGroup, true,
                                    false, imageLogic, adItemMap);
                            moreContainer
                            .addView(moreItemView);

                            downloadListView
                            .setAdapter(listAdapter);
                        } else {

                            // Non-folder rows follow the same play flow as items inside a folder
                            // on this tab.
                            if (downloadService != null) {
                                downloadService.setStartingTask(item);
                            }

                            // 如果没有播放记录，直接播放
                            if (item.playedPosition == 0 || item.duration
                                    - item.playedPosition < 1000) {
                                item.playedPosition = 0;
                                item.duration = 999999999;
                                // 点击弹出播放
                                Intent intent = new Intent(
                                        getActivity(),
                                        PPSVideoPlayerActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString(
                                        "tvname",
                                        item.countLabel
                                        + "-"
                                        + item.title);

                                bundle.putBoolean("isbaseline",
                                        item.hasMultiSource);
                                bundle.putString("detailid", item.sourceName);
                                bundle.putString("raw_tvname", item.title);

                                bundle.putString(
                                        "class_id",
                                        item.extraW);
                                bundle.putString(
                                        "class_name",
                                        item.extraX);
                                bundle.putString(
                                        "subclass_id",
                                        item.extraY);
                                bundle.putString(
                                        "subclass_name",
                                        item.extraZ);
                                String playPath=!item.hasMultiSource && item.isOffline==false
                                        ? BackDownloadService.hasNonPfvExtension(item)
                                                ? item.pageUrl
                                                        + "/"
                                                        + item.playUrl
                                                        + "/"
                                                        + item.playUrl
                                                        + "."
                                                        + item.fileExt
                                                        : item.pageUrl
                                                                + "/"
                                                                + item.playUrl
                                                                + "/"
                                                                + item.playUrl
                                                                + ".pfv"
                                                                : item.pageUrl + "/"
                                                                        + item.sourceUrl + "/"
                                                                        + item.sourceUrl
                                                                        + ".mp4";

                                                                bundle.putString("taskpath", playPath);
                                                                bundle.putString("fid",
                                                                        item.playUrl);
                                                                bundle.putInt(
                                                                        "playposition", 0);
                                                                intent.putExtras(bundle);
                                                                startActivity(
                                                                        intent);
                            } else {

                                int currentPosition = item.playedPosition;
                                int totalDuration = item.duration;

                                // 看到 %
                                StringBuffer sb = new StringBuffer(
                                        "您上次的");
                                // 设置续播和确定文字
                                String dialogContent = formatPlayPosition(
                                        currentPosition,
                                        totalDuration);
                                sb.append(dialogContent).append(
                                        "，您是否需要继续播放？");
                                // The same end-of-playback shortcut as in the folder branch: the
                                // dialog is skipped and playback starts at 0.
                                if(finishedPlayback==true){
                                    finishedPlayback=false;
                                    Intent intent = new Intent(
                                            getActivity(),
                                            PPSVideoPlayerActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString(
                                            "tvname",
                                            item.countLabel
                                            + "-"
                                            + item.title);

                                    bundle.putBoolean("isbaseline",
                                            item.hasMultiSource);
                                    bundle.putString("detailid",
                                            item.sourceName);
                                    bundle.putString("raw_tvname",
                                            item.title);
                                    bundle.putString("class_id", item.extraW);
                                    bundle.putString("class_name", item.extraX);
                                    bundle.putString("subclass_id", item.extraY);
                                    bundle.putString("subclass_name", item.extraZ);
                                    String playPath=!item.hasMultiSource && item.isOffline==false
                                            ? BackDownloadService.hasNonPfvExtension(item)
                                                    ? item.pageUrl
                                                            + "/"
                                                            + item.playUrl
                                                            + "/"
                                                            + item.playUrl
                                                            + "."
                                                            + item.fileExt
                                                            : item.pageUrl
                                                                    + "/"
                                                                    + item.playUrl
                                                                    + "/"
                                                                    + item.playUrl
                                                                    + ".pfv"
                                                                    : item.pageUrl
                                                                            + "/"
                                                                            + item.sourceUrl
                                                                            + "/"
                                                                            + item.sourceUrl
                                                                            + ".mp4";

                                                                    bundle.putString(
                                                                            "taskpath", playPath);
                                                                    bundle.putString(
                                                                            "fid", item.playUrl);
                                                                    bundle.putInt(
                                                                            "playposition",
                                                                            0);
                                                                    intent.putExtras(bundle);
                                                                    startActivity(
                                                                            intent);
                                }else{
                                    // Copied into a final local for the resume listener.
                                    final int pb=currentPosition;
                                    promptDialog = DialogHelper
                                            .createTwoButtonTextDialogWithFlag(
                                                    getActivity(),
                                                    R.string.download_dialog_title,
                                                    dialogContent,
                                                    R.string.download_dialog_ok,
                                                    R.string.download_dialog_quit,
                                                    new OnClickListener() {

                                                        public void onClick(
                                                                View v) {
                                                            promptDialog
                                                            .dismiss();

                                                            Intent intent = new Intent(
                                                                    getActivity(),
                                                                    PPSVideoPlayerActivity.class);
                                                            Bundle bundle = new Bundle();
                                                            bundle.putString(
                                                                    "tvname",
                                                                    item.countLabel
                                                                    + "-"
                                                                    + item.title);

                                                            bundle.putBoolean(
                                                                    "isbaseline",
                                                                    item.hasMultiSource);
                                                            bundle.putString(
                                                                    "detailid",
                                                                    item.sourceName);
                                                            bundle.putString(
                                                                    "raw_tvname", item.title);
                                                            bundle.putString("class_id", item.extraW);
                                                            bundle.putString("class_name", item.extraX);
                                                            bundle.putString("subclass_id", item.extraY);
                                                            bundle.putString("subclass_name", item.extraZ);
                                                            String playPath=!item.hasMultiSource && item.isOffline==false
                                                                    ? (BackDownloadService
                                                                            .hasNonPfvExtension(item) ? item.pageUrl
                                                                                    + "/"
                                                                                    + item.playUrl
                                                                                    + "/"
                                                                                    + item.playUrl
                                                                                    + "."
                                                                                    + item.fileExt
                                                                                    : item.pageUrl
                                                                                            + "/"
                                                                                            + item.playUrl
                                                                                            + "/"
                                                                                            + item.playUrl
                                                                                            + ".pfv")
                                                                                            : item.pageUrl
                                                                                            + "/"
                                                                                            + item.sourceUrl
                                                                                            + "/"
                                                                                            + item.sourceUrl
                                                                                            + ".mp4";

                                                                                    bundle.putString(
                                                                                            "taskpath",
                                                                                            playPath);
                                                                                    bundle.putString(
                                                                                            "fid", item.playUrl);
                                                                                    bundle.putInt(
                                                                                            "playposition",
                                                                                            0);
                                                                                    intent.putExtras(bundle);
                                                                                    startActivity(
                                                                                            intent);

                                                        }
                                                    }, new OnClickListener() {

                                                        public void onClick(
                                                                View v) {
                                                            promptDialog
                                                            .dismiss();
                                                            Intent intent = new Intent(
                                                                    getActivity(),
                                                                    PPSVideoPlayerActivity.class);
                                                            Bundle bundle = new Bundle();
                                                            bundle.putString(
                                                                    "tvname",
                                                                    item.countLabel
                                                                    + "-"
                                                                    + item.title);

                                                            bundle.putBoolean(
                                                                    "isbaseline",
                                                                    item.hasMultiSource);
                                                            bundle.putString(
                                                                    "detailid",
                                                                    item.sourceName);
                                                            bundle.putString(
                                                                    "raw_tvname", item.title);
                                                            bundle.putString("class_id", item.extraW);
                                                            bundle.putString("class_name", item.extraX);
                                                            bundle.putString("subclass_id", item.extraY);
                                                            bundle.putString("subclass_name", item.extraZ);
                                                            String playPath=!item.hasMultiSource && item.isOffline==false
                                                                    ? (BackDownloadService
                                                                            .hasNonPfvExtension(item) ? item.pageUrl
                                                                                    + "/"
                                                                                    + item.playUrl
                                                                                    + "/"
                                                                                    + item.playUrl
                                                                                    + "."
                                                                                    + item.fileExt
                                                                                    : item.pageUrl
                                                                                            + "/"
                                                                                            + item.playUrl
                                                                                            + "/"
                                                                                            + item.playUrl
                                                                                            + ".pfv")
                                                                                            : item.pageUrl
                                                                                            + "/"
                                                                                            + item.sourceUrl
                                                                                            + "/"
                                                                                            + item.sourceUrl
                                                                                            + ".mp4";

                                                                                    bundle.putString(
                                                                                            "taskpath",
                                                                                            playPath);
                                                                                    bundle.putString(
                                                                                            "fid", item.playUrl);
                                                                                    bundle.putInt(
                                                                                            "playposition",pb);
                                                                                    intent.putExtras(bundle);
                                                                                    startActivity(
                                                                                            intent);
                                                        }
                                                    }, true);
                                }
                            }

                        }

                    } else { //用户点击下载项的时候， 处理的内容。
                        // Top-level rows on the pending tab either open a folder from
                        // downloadingGroups or, for a single item, pause, start or play it.
                        final DownloadItem item = listAdapter.getItems().get(dp);
                        if (item.isFolder) { //如果是。 只刷新二级菜单的布局集合
                            inFolder = true;
                            if (!item.isOffline) {
                                // 遍历视频组，获得点击文件夹里面的数据
                                String clickedFolderName = item.title;
                                // Online folders are matched by title against each group's first
                                // item.
                                for (ArrayList<DownloadItem> items : downloadingGroups) {
                                    String compareName = items
                                            .get(0).title;
                                    if (clickedFolderName.equals(compareName)) {
                                        currentGroup = items;
                                        break;
                                    }
                                }
                            } else {
                                // Offline folders are matched by displayName.
                                String clickedFolderName = item.displayName;
                                for (ArrayList<DownloadItem> items : downloadingGroups) {
                                    String compareName = items
                                            .get(0).displayName;
                                    if (clickedFolderName.equals(compareName)) {
                                        currentGroup = items;
                                        break;
                                    }
                                }                        
                            }
                            listAdapter = new DownloadListAdapter(
                                    getActivity(),
                                    currentGroup, true,
                                    false, imageLogic, adItemMap);
                            // The "more" row is added because a folder is now open.
                            moreContainer
                            .addView(moreItemView);
                            downloadListView
                            .setAdapter(listAdapter);
                        } else {

                            boolean isWifi = false;
                            // Network type 1 is the only type that allows download actions here;
                            // any other type shows the network error dialog.
                            if (PPStvApp.getInstance().getNetworkType() == 1) {
                                isWifi = true;
                            }
                            PpsLog.debug("dwifi", "下载网络状态:" + isWifi);
                            // 如果网络是可用的,开始下载 
                            if (!isWifi) {
                                promptDialog = DialogHelper
                                        .createOneButtonDialog(
                                                getActivity(),
                                                R.string.prompt,
                                                R.string.error_net,
                                                R.string.confirm, null);
                            } else {
                                // Uses the same three-state handling as inside a folder.
                                if (item.state == 1) {
                                    downloadService.setCurrentTask(item);
                                    downloadService.pauseDownload();  
                                    downloadService.setCurrentTask(null);
                                    listAdapter.notifyDataSetChanged();
                                } else if (item.state == 0) {
                                    downloadService.startDownload(item);
                                    listAdapter.notifyDataSetChanged();
                                } else if (item.state == 2) {
                                    // 如果是本地文件 直接播放
                                    Intent intent = new Intent(
                                            getActivity(),
                                            PPSVideoPlayerActivity.class);
                                    Bundle bundle = new Bundle();
                                    if (!item.isFolder) {
                                        bundle.putString(
                                                "tvname",
                                                item.title);
                                    } else {
                                        bundle.putString(
                                                "tvname",
                                                item.countLabel
                                                + "-"
                                                + item.title);
                                    }

                                    bundle.putBoolean("isbaseline",
                                            item.hasMultiSource);
                                    bundle.putString("detailid",
                                            item.sourceName);
                                    bundle.putString("raw_tvname", item.title);

                                    bundle.putString(
                                            "class_id",
                                            item.extraW);
                                    bundle.putString(
                                            "class_name",
                                            item.extraX);
                                    bundle.putString(
                                            "subclass_id",
                                            item.extraY);
                                    bundle.putString(
                                            "subclass_name",
                                            item.extraZ);

                                    String playPath=!item.hasMultiSource && item.isOffline==false
                                            ? BackDownloadService.hasNonPfvExtension(item)
                                            ? item.pageUrl
                                                    + "/"
                                                    + item.playUrl
                                                    + "/"
                                                    + item.playUrl
                                                    + "."
                                                    + item.fileExt
                                                    : item.pageUrl
                                                            + "/"
                                                            + item.playUrl
                                                            + "/"
                                                            + item.playUrl
                                                            + ".pfv"
                                                            : item.pageUrl
                                                            + "/"
                                                            + item.sourceUrl
                                                            + "/"
                                                            + item.sourceUrl
                                                            + ".mp4";
                                            bundle.putString("taskpath",
                                                    playPath);
                                            intent.putExtras(bundle);
                                            // Here the starting task is set just before the player
                                            // opens, only in the state-2 play case.
                                            if(downloadService!=null){
                                                downloadService.setStartingTask(item);
                                            }
                                            startActivity(intent);
                                }
                            }

                        }

                    }

                }

            }
        }

    }
}
