/*
 * Binds a list of DownloadItem entries to list rows of three layouts: ad rows, folder rows, and
 * movie rows, which also draw folders while edit mode is on. The constructor copies the given
 * items into the adapter's own list and, when that list is not empty, asks AdBannerUtils for a map
 * from list position to ad index, which getView later uses to fill ad rows from the banner map.
 * getView first resolves the view type, then either inflates a layout and stores a new holder in
 * the view's tag or reads the stored holder back, and finally fills texts and icons from the
 * item's state, sizes and playback position plus the current speed from BackDownloadService. The
 * three holder fields are shared across calls and overwritten on every getView call, so each is
 * only meaningful for the row being bound at that moment.
 */
package tv.pps.tpad.download;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import tv.pps.modules.imagelogic.ImageLogic;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.advertise.AdBannerItem;
import tv.pps.tpad.advertise.AdBannerUtils;
import tv.pps.tpad.util.StringUtils;

public class DownloadListAdapter extends BaseAdapter {

    private Context context;

    /**
     * getItems returns this very list rather than a copy, so changes made through it alter what
     * the rows show the next time the list view asks for them.
     */
    private ArrayList<DownloadItem> items = new ArrayList<DownloadItem>();

    /**
     * Edit mode moves folders from the folder layout to the movie layout, shows the count label
     * for entries that are not offline, and forces the quality line instead of the size line for
     * states 0 and 1.
     */
    private boolean isEditMode;

    /**
     * When true, every movie and folder row shows the select icon, with the image chosen by the
     * item's isSelected flag; when false the icon is hidden.
     */
    private boolean isSelectable;

    private ImageLogic imageLogic;

    public ArrayList<DownloadItem> getItems() {
        return items;
    }

    /**
     * Holder of the movie row being bound right now; reassigned on each getView call instead of
     * being kept per row.
     */
    private MovieHolder movieHolder ;

    private AdHolder adHolder ;

    private FolderHolder folderHolder ;

    /**
     * View type ids must lie in 0 to getViewTypeCount() - 1, which is why the three values are 0,
     * 1 and 2 and getViewTypeCount returns 3.
     */
    private final int TYPE_MOVIE = 0 ;

    private final int TYPE_FOLDER = 2 ;

    private final int TYPE_AD = 1 ;

    /**
     * Banner data handed to AdBannerUtils.showAdView together with the ad index taken from
     * adPositions.
     */
    private HashMap<Integer, AdBannerItem> adBannerItems ;

    /**
     * Maps a list position to an ad index; computed once in the constructor, left null when the
     * list was empty then, and not rebuilt if the list changes later, so ad rows are filled only
     * at positions known at construction.
     */
    private HashMap<Integer, Integer> adPositions ;

    /**
     * Null or empty input leaves the list empty and adPositions null, so no ad row is ever filled.
     * The items are copied one by one, so later additions or removals in the caller's list do not
     * reach this adapter, while changes to the item objects themselves do.
     */
    public DownloadListAdapter(Context context,ArrayList<DownloadItem> items, boolean isEditMode, boolean isSelectable, ImageLogic imageLogic,HashMap<Integer, AdBannerItem> adBannerItems) {
        this.context = context ;
        if (items != null) {
            if(items.size() > 0){
                for (DownloadItem item : items) {
                    this.items.add(item);
                }
            }
        }

        if(this.items.size() > 0){
            // The adapter's own copy is passed, so the returned keys are positions in this.items.
            adPositions = AdBannerUtils.initAdListDownloadViewData(this.items, adBannerItems);
        }

        this.isEditMode = isEditMode;
        this.isSelectable = isSelectable;

        this.imageLogic = imageLogic;

        this.adBannerItems = adBannerItems ;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so an id names a different item once the list order
        // changes.
        return position;
    }

    /**
     * The ad flag is checked first, so an item flagged as both ad and folder still gets the ad
     * layout. Folders get their own layout only outside edit mode; in edit mode they fall through
     * to the movie layout, whose binding then branches on isFolder and isEditMode.
     */
    @Override
    public int getItemViewType(int position) {
        DownloadItem item = items.get(position);
        if(item.isAd){
            return TYPE_AD ;
        }else if(item.isFolder && !isEditMode){
            return TYPE_FOLDER ;
        }else{
            return TYPE_MOVIE ;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // With a null root in the inflate calls below, the new row takes no layout parameters from
        // the parent list view.
        LayoutInflater inflater = LayoutInflater.from(PPStvApp.getInstance());
        // A fresh view gets a new holder stored in its tag; a recycled view still carries the
        // holder it was created with. The list only offers a recycled view of the same view type
        // as the position, so the casts in the else branch match the stored holder.
        if (convertView == null) {
            switch (type) {
                case TYPE_MOVIE :
                    convertView = inflater.inflate(R.layout.download_item, null);
                    movieHolder = new MovieHolder();
                    movieHolder.cover = (ImageView) convertView.findViewById(R.id.download_movie_imageview);
                    movieHolder.nameText = (TextView) convertView.findViewById(R.id.movie_name_text);
                    movieHolder.qualityText = (TextView) convertView.findViewById(R.id.movie_malv_text);
                    movieHolder.bpIcon = (ImageView) convertView.findViewById(R.id.img_bp);
                    movieHolder.sizeText = (TextView) convertView.findViewById(R.id.movie_size_text);
                    movieHolder.stateIcon = (ImageView)convertView.findViewById(R.id.movie_state_img);
                    movieHolder.stateText = (TextView) convertView.findViewById(R.id.movie_state_text);
                    movieHolder.editIcon = (ImageView) convertView.findViewById(R.id.right_img_edit);
                    movieHolder.countText = (TextView) convertView.findViewById(R.id.movie_count_text);
                    convertView.setTag(movieHolder);
                    break ;
                case TYPE_AD :
                    adHolder = new AdHolder();
                    convertView = inflater.inflate(R.layout.ad_item_empty, null);
                    adHolder.adLayout = (LinearLayout)convertView.findViewById(R.id.ad_item_empty);
                    convertView.setTag(adHolder);
                    break ;
                case TYPE_FOLDER :
                    convertView = inflater.inflate(R.layout.download_folder_item, null);
                    folderHolder = new FolderHolder();
                    folderHolder.cover = (ImageView) convertView.findViewById(R.id.download_movie_imageview);
                    folderHolder.nameText = (TextView) convertView.findViewById(R.id.movie_name_text);
                    folderHolder.qualityText = (TextView) convertView.findViewById(R.id.movie_malv_text);
                    folderHolder.bpIcon = (ImageView) convertView.findViewById(R.id.img_bp);
                    folderHolder.sizeText = (TextView) convertView.findViewById(R.id.movie_size_text);
                    folderHolder.stateIcon = (ImageView)convertView.findViewById(R.id.movie_state_img);
                    folderHolder.stateText = (TextView) convertView.findViewById(R.id.movie_state_text);
                    folderHolder.editIcon = (ImageView) convertView.findViewById(R.id.right_img_edit);
                    folderHolder.countText = (TextView) convertView.findViewById(R.id.movie_count_text);
                    convertView.setTag(folderHolder);
                    break ;
            }

        } else {
            switch (type) {
                case TYPE_MOVIE :
                    movieHolder = (MovieHolder)convertView.getTag();
                    break ;
                case TYPE_AD :
                    adHolder = (AdHolder)convertView.getTag();
                    break ;
                case TYPE_FOLDER :
                    folderHolder = (FolderHolder)convertView.getTag();
                    break ;
            }
        }

        // Binding runs after the holder is known, for both fresh and recycled views, so every
        // visible field is set again and nothing from a recycled row leaks through, as long as
        // each branch sets it.
        switch (type){
            case TYPE_MOVIE:
                if (items == null || items.size() <= position) {
                    return convertView;
                }
                final DownloadItem info = items.get(position);
                // The count label shows only in edit mode and only for entries that are not
                // offline.
                if(isEditMode && !info.isOffline){
                    movieHolder.countText.setVisibility(View.VISIBLE);
                }else{
                    movieHolder.countText.setVisibility(View.GONE);
                }
                // The text is set even when the label is hidden, so making it visible later never
                // shows a label left over from a recycled row.
                movieHolder.countText.setText(info.countLabel);
                // Selection icon: ic_new_select for selected items, ic_new_unselect for the rest,
                // hidden when the adapter is not selectable.
                if (this.isSelectable) {
                    movieHolder.editIcon.setVisibility(View.VISIBLE);
                    if (info.isSelected) {
                        movieHolder.editIcon.setImageResource(R.drawable.ic_new_select);
                    } else {
                        movieHolder.editIcon.setImageResource(R.drawable.ic_new_unselect);
                    }
                } else {
                    movieHolder.editIcon.setVisibility(View.GONE);
                }

                String cover = info.imageUrl;
                imageLogic.display(movieHolder.cover, cover, R.drawable.default_image_bg_small);
                movieHolder.nameText.setText(info.title);

                if (!isEditMode &&(info.isFolder && info.isOffline && info.displayName != null)) {
                    movieHolder.nameText.setText(info.displayName);
                }

                movieHolder.qualityText.setText(info.quality);

                // The icon image is reset to the default first so a recycled row never keeps an rm
                // or wmv image. Multi-source items that are not offline keep the default image;
                // other items show it only for the rmvb or rm and the wmv extensions and hide it
                // otherwise.
                movieHolder.bpIcon.setImageResource(R.drawable.ic_s_bp_f);
                if (info.hasMultiSource && !info.isOffline) {
                    movieHolder.bpIcon.setVisibility(View.VISIBLE);
                } else {

                    movieHolder.bpIcon.setVisibility(View.VISIBLE);

                    // rmvb、rm类型的视频显示rm图，wmv显示wmv图
                    if ("rmvb".equals(info.fileExt) || "rm".equals(info.fileExt)) {
                        movieHolder.bpIcon.setImageResource(R.drawable.ic_ss_rm);
                    } else if ("wmv".equals(info.fileExt)) {
                        movieHolder.bpIcon.setImageResource(R.drawable.ic_ss_wmv);
                    } else {
                        movieHolder.bpIcon.setVisibility(View.GONE);
                    }
                }
                // Integer division truncates to whole megabytes: 5,242,879 bytes gives "大小:4MB  "
                // followed by the quality, or by nothing when quality is null.
                movieHolder.sizeText.setText("大小:"+info.totalSize/1024/1024+"MB  "+(info.quality == null ? "" : info.quality));
                // States 1 and 0 differ only in the icon: both show the size line for folders and
                // the quality line for other items, and edit mode always switches back to the
                // quality line.
                if (info.state == 1) {
                    movieHolder.stateIcon.setImageResource(R.drawable.ic_ss_download);
                    if(info.isFolder){
                        movieHolder.qualityText.setVisibility(View.GONE);
                        movieHolder.sizeText.setVisibility(View.VISIBLE);
                    }else{
                        movieHolder.qualityText.setVisibility(View.VISIBLE);
                        movieHolder.sizeText.setVisibility(View.GONE);
                    }
                    if(isEditMode){
                        movieHolder.qualityText.setVisibility(View.VISIBLE);
                        movieHolder.sizeText.setVisibility(View.GONE);
                    }
                } else if (info.state == 0) {
                    movieHolder.stateIcon.setImageResource(R.drawable.ic_ss_stop);
                    if(info.isFolder){
                        movieHolder.qualityText.setVisibility(View.GONE);
                        movieHolder.sizeText.setVisibility(View.VISIBLE);
                    }else{
                        movieHolder.qualityText.setVisibility(View.VISIBLE);
                        movieHolder.sizeText.setVisibility(View.GONE);
                    }
                    if(isEditMode){
                        movieHolder.qualityText.setVisibility(View.VISIBLE);
                        movieHolder.sizeText.setVisibility(View.GONE);
                    }
                } else if (info.state == 2) {
                    movieHolder.qualityText.setVisibility(View.GONE);
                    // The condition reduces to !isEditMode && info.isFolder, so a folder outside
                    // edit mode gets "点击进入" with the enter icon and every other state-2 row gets a
                    // playback text with the play icon.
                    if(!isEditMode && (isEditMode || info.isFolder)){
                        movieHolder.stateText.setText("点击进入");
                        movieHolder.stateIcon.setImageResource(R.drawable.ic_ss_enter);
                    }else{
                        // No play URL, a zero position or a zero duration all give "未播放".
                        if (info.playUrl != null) {
                            int playedPosition = info.playedPosition;
                            int duration = info.duration;
                            // Progress needs both a non-zero position and a non-zero duration; a
                            // remaining gap under 1000 counts as finished. For example 30000 of
                            // 120000 gives (int)(0.25f * 100) = 25, shown as "已播放25%", while
                            // 119500 of 120000 gives the 100% text.
                            if( playedPosition!= 0 ) {
                                //duration默认值为0，此时不计算进度
                                if(duration!= 0  ){
                                    if( (duration - playedPosition) < 1000) {
                                        movieHolder.stateText.setText("本片已播放完(100%)");
                                    } else {
                                        movieHolder.stateText.setText(
                                                "已播放" + (int) ((float) (playedPosition)
                                                        / (duration) * 100) + "%");
                                    }
                                } else{
                                    movieHolder.stateText.setText("未播放");
                                }
                            } else{
                                movieHolder.stateText.setText("未播放");
                            }

                        } else {
                            movieHolder.stateText.setText("未播放");
                        }

                        movieHolder.stateIcon.setImageResource(R.drawable.ic_ss_play);
                    }
                }

                // Folders outside edit mode show only a short label: while downloading, the
                // service's speed when the service exists and the network type equals 1 (a
                // negative speed shown as 0KB/s), otherwise "下载状态异常"; when paused, "已暂停". Other
                // states keep the text set above.
                if (info.isFolder && !isEditMode) {
                    if (info.state == 1) {
                        BackDownloadService mBackDownloadService = BackDownloadService.getInstance();
                        if (BackDownloadService.getInstance() != null
                                && PPStvApp.getInstance().getNetworkType() == 1)  {
                            long downloadSpeed = mBackDownloadService.getDownloadSpeed();
                            if (downloadSpeed >= 0) {
                                movieHolder.stateText.setText("速度:" + downloadSpeed + "KB/s");
                            } else {
                                movieHolder.stateText.setText("速度:0KB/s");
                            }

                        } else if(info.isFolder && BackDownloadService.getInstance() != null
                                && PPStvApp.getInstance().getNetworkType() == 1){
                            movieHolder.stateText.setText("正在下载...");
                        }
                        else {
                            movieHolder.stateText.setText("下载状态异常");
                        }

                    } else if (info.state == 0) {
                        movieHolder.stateText.setText("已暂停");

                    }
                } else {
                    // Every text in this branch has downloaded/total in whole megabytes and a
                    // percentage with one decimal; a zero total prints "0.0" instead of dividing,
                    // which would give NaN or Infinity. For a single-source download with the
                    // service running and network type 1, the speed and percentage part goes
                    // through StringUtils.colorText with "#1aa607" and the whole string is parsed
                    // by Html.fromHtml. Example: 1,572,864 of 10,485,760 bytes at speed 120 gives
                    // "1MB/10MB" and then " 速度:120KB/s(15.0%)".
                    if (!info.hasMultiSource && BackDownloadService.getInstance() != null  && info.state == 1) {
                        if (PPStvApp.getInstance().getNetworkType() == 1) {
                            // A negative speed from the service is shown as 0KB/s instead of the
                            // raw value.
                            long downloadSpeed = BackDownloadService.getInstance().getDownloadSpeed();
                            if (downloadSpeed >= 0) {
                                movieHolder.stateText.setText(Html.fromHtml(info.downloadedSize / 1024 / 1024 + "MB/" + info.totalSize / 1024 / 1024 + "MB"
                                        + StringUtils.colorText("#1aa607", " 速度:" + downloadSpeed
                                        + "KB/s" + "(" + (info.totalSize == 0 ? "0.0" : new DecimalFormat("0.0").format((double) info.downloadedSize
                                        / info.totalSize * 100.0)) + "%)")));
                            } else {
                                movieHolder.stateText.setText(Html.fromHtml(info.downloadedSize / 1024 / 1024 + "MB/" + info.totalSize / 1024 / 1024 + "MB"
                                        + StringUtils.colorText("#1aa607", " 速度:0KB/s" + "(" + (info.totalSize == 0 ? "0.0" : new DecimalFormat("0.0").format((double) info.downloadedSize
                                        / info.totalSize * 100.0)) + "%)")));
                            }
                        } else if (info.isFolder && PPStvApp.getInstance().getNetworkType() == 1) {
                            movieHolder.stateText.setText("正在下载(" + info.downloadedSize / 1024 / 1024 + "MB/" + info.totalSize / 1024 / 1024 + "MB "
                                    + (info.totalSize == 0 ? "0.0" : new DecimalFormat("0.0").format((double) info.downloadedSize
                                    / info.totalSize * 100.0)) + "%)");
                        } else {
                            movieHolder.stateText.setText("下载状态异常(" + info.downloadedSize / 1024 / 1024 + "MB/" + info.totalSize / 1024 / 1024 + "MB "
                                    + (info.totalSize == 0 ? "0.0" : new DecimalFormat("0.0").format((double) info.downloadedSize
                                    / info.totalSize * 100.0)) + "%)");
                        }
                    } else if (info.state == 0) {
                        movieHolder.stateText.setText("已暂停(" + info.downloadedSize / 1024 / 1024 + "MB/" + info.totalSize / 1024 / 1024 + "MB "
                                + (info.totalSize == 0 ? "0.0" : new DecimalFormat("0.0").format((double) info.downloadedSize
                                / info.totalSize * 100.0)) + "%)");
                    } else if (info.hasMultiSource && info.state == 1) {
                        if (info.sourceUrl.equals("")) {
                            movieHolder.stateText.setText("无此片源请删除");
                        } else {
                            long downloadSpeed = 0;
                            BackDownloadService mBackDownloadService = BackDownloadService.getInstance();
                            if (mBackDownloadService != null) {
                                downloadSpeed = mBackDownloadService.getDownloadSpeed();
                            }
                            movieHolder.stateText.setText(Html.fromHtml(info.downloadedSize / 1024 / 1024 + "MB/" + info.totalSize / 1024 / 1024 + "MB"
                                    + StringUtils.colorText("#1aa607", " 速度:" + downloadSpeed + "KB/s" + "(" + (info.totalSize == 0 ? "0.0" : new DecimalFormat("0.0").format((double) info.downloadedSize
                                    / info.totalSize * 100.0)) + "%)")));
                        }
                    }
                }

                // Checked last so that state -1 replaces whatever text was chosen above, and the
                // stop icon replaces the state icon.
                if (info.state == -1) {
                    movieHolder.stateText.setText("抱歉，该视频已下线，请删除");
                    movieHolder.stateIcon.setImageResource(R.drawable.ic_ss_stop);

                }

                break ;
            // Rows reaching this case are folders outside edit mode, as getItemViewType decides,
            // so here isFolder is true and isEditMode false; the binding mirrors the movie case
            // but writes to folderHolder and its folder layout.
            case TYPE_FOLDER:
                if (items == null || items.size() <= position) {
                    return convertView;
                }
                final DownloadItem folderInfo = items.get(position);
                // With edit mode off in this case, the count label ends up hidden; its text is
                // still set.
                if(isEditMode && !folderInfo.isOffline){
                    this.folderHolder.countText.setVisibility(View.VISIBLE);
                }else{
                    this.folderHolder.countText.setVisibility(View.GONE);
                }
                this.folderHolder.countText.setText(folderInfo.countLabel);
                if (this.isSelectable) {
                    this.folderHolder.editIcon.setVisibility(View.VISIBLE);
                    if (folderInfo.isSelected) {
                        this.folderHolder.editIcon.setImageResource(R.drawable.ic_new_select);
                    } else {
                        this.folderHolder.editIcon.setImageResource(R.drawable.ic_new_unselect);
                    }
                } else {
                    this.folderHolder.editIcon.setVisibility(View.GONE);
                }

                String folderCover = folderInfo.imageUrl;
                imageLogic.display(this.folderHolder.cover, folderCover, R.drawable.default_image_bg_small);
                this.folderHolder.nameText.setText(folderInfo.title);

                // Only isOffline and displayName decide here whether displayName replaces the
                // title.
                if (!isEditMode &&(folderInfo.isFolder && folderInfo.isOffline && folderInfo.displayName != null)) {
                    this.folderHolder.nameText.setText(folderInfo.displayName);
                }

                this.folderHolder.qualityText.setText(folderInfo.quality);

                // Same icon rule as the movie row: default image reset first, rm or wmv image for
                // those extensions, hidden otherwise unless the item has multiple sources and is
                // not offline.
                this.folderHolder.bpIcon.setImageResource(R.drawable.ic_s_bp_f);
                if (folderInfo.hasMultiSource && !folderInfo.isOffline) {
                    this.folderHolder.bpIcon.setVisibility(View.VISIBLE);
                } else {

                    this.folderHolder.bpIcon.setVisibility(View.VISIBLE);

                    // rmvb、rm类型的视频显示rm图，wmv显示wmv图
                    if ("rmvb".equals(folderInfo.fileExt) || "rm".equals(folderInfo.fileExt)) {
                        this.folderHolder.bpIcon.setImageResource(R.drawable.ic_ss_rm);
                    } else if ("wmv".equals(folderInfo.fileExt)) {
                        this.folderHolder.bpIcon.setImageResource(R.drawable.ic_ss_wmv);
                    } else {
                        this.folderHolder.bpIcon.setVisibility(View.GONE);
                    }
                }

                // Same whole-megabyte truncation as the movie row, for example 10,485,760 bytes
                // gives "大小:10MB  ".
                this.folderHolder.sizeText.setText("大小:"+folderInfo.totalSize/1024/1024+"MB  "+(folderInfo.quality == null ? "" : folderInfo.quality));
                // Being a folder outside edit mode, a row in state 0 or 1 here ends up with the
                // size line shown and the quality line hidden.
                if (folderInfo.state == 1) {
                    this.folderHolder.stateIcon.setImageResource(R.drawable.ic_ss_download);
                    if(folderInfo.isFolder){
                        this.folderHolder.qualityText.setVisibility(View.GONE);
                        this.folderHolder.sizeText.setVisibility(View.VISIBLE);
                    }else{
                        this.folderHolder.qualityText.setVisibility(View.VISIBLE);
                        this.folderHolder.sizeText.setVisibility(View.GONE);
                    }
                    if(isEditMode){
                        this.folderHolder.qualityText.setVisibility(View.VISIBLE);
                        this.folderHolder.sizeText.setVisibility(View.GONE);
                    }
                } else if (folderInfo.state == 0) {
                    this.folderHolder.stateIcon.setImageResource(R.drawable.ic_ss_stop);
                    if(folderInfo.isFolder){
                        this.folderHolder.qualityText.setVisibility(View.GONE);
                        this.folderHolder.sizeText.setVisibility(View.VISIBLE);
                    }else{
                        this.folderHolder.qualityText.setVisibility(View.VISIBLE);
                        this.folderHolder.sizeText.setVisibility(View.GONE);
                    }
                    if(isEditMode){
                        this.folderHolder.qualityText.setVisibility(View.VISIBLE);
                        this.folderHolder.sizeText.setVisibility(View.GONE);
                    }
                } else if (folderInfo.state == 2) {
                    this.folderHolder.qualityText.setVisibility(View.GONE);
                    // For rows in this case the condition holds, so a folder in state 2 always
                    // shows "点击进入" with the enter icon.
                    if(!isEditMode && (isEditMode || folderInfo.isFolder)){
                        this.folderHolder.stateText.setText("点击进入");
                        this.folderHolder.stateIcon.setImageResource(R.drawable.ic_ss_enter);
                    }else{
                        if (folderInfo.playUrl != null) {
                            int playedPosition = folderInfo.playedPosition;
                            int duration = folderInfo.duration;
                            if( playedPosition!= 0 ) {
                                //duration默认值为0，此时不计算进度
                                if(duration!= 0  ){
                                    if( (duration - playedPosition) < 1000) {
                                        this.folderHolder.stateText.setText("本片已播放完(100%)");
                                    } else {
                                        this.folderHolder.stateText.setText(
                                                "已播放" + (int) ((float) (playedPosition)
                                                        / (duration) * 100) + "%");
                                    }
                                } else{
                                    this.folderHolder.stateText.setText("未播放");
                                }
                            } else{
                                this.folderHolder.stateText.setText("未播放");
                            }
                        } else {
                            this.folderHolder.stateText.setText("未播放");
                        }

                        this.folderHolder.stateIcon.setImageResource(R.drawable.ic_ss_play);
                    }
                }

                // This condition holds for every row in this case, so folder rows get only the
                // speed, "下载状态异常" or "已暂停" label, never the byte counts of the else branch.
                if (folderInfo.isFolder && !isEditMode) {
                    if (folderInfo.state == 1) {
                        BackDownloadService mBackDownloadService = BackDownloadService.getInstance();
                        if (BackDownloadService.getInstance() != null
                                && PPStvApp.getInstance().getNetworkType() == 1)  {
                            long downloadSpeed = mBackDownloadService.getDownloadSpeed();
                            if (downloadSpeed >= 0) {
                                this.folderHolder.stateText.setText("速度:" + downloadSpeed + "KB/s");
                            } else {
                                this.folderHolder.stateText.setText("速度:0KB/s");
                            }

                        } else if(folderInfo.isFolder && BackDownloadService.getInstance() != null
                                && PPStvApp.getInstance().getNetworkType() == 1){
                            this.folderHolder.stateText.setText("正在下载...");
                        }
                        else {
                            this.folderHolder.stateText.setText("下载状态异常");
                        }

                    } else if (folderInfo.state == 0) {
                        this.folderHolder.stateText.setText("已暂停");

                    }
                } else {
                    if (!folderInfo.hasMultiSource && BackDownloadService.getInstance() != null  && folderInfo.state == 1) {
                        if (PPStvApp.getInstance().getNetworkType() == 1) {
                            long downloadSpeed = BackDownloadService.getInstance().getDownloadSpeed();
                            if (downloadSpeed >= 0) {
                                this.folderHolder.stateText.setText(Html.fromHtml(folderInfo.downloadedSize / 1024 / 1024 + "MB/" + folderInfo.totalSize / 1024 / 1024 + "MB"
                                        + StringUtils.colorText("#1aa607", " 速度:" + downloadSpeed
                                        + "KB/s" + "(" + (folderInfo.totalSize == 0 ? "0.0" : new DecimalFormat("0.0").format((double) folderInfo.downloadedSize
                                        / folderInfo.totalSize * 100.0)) + "%)")));
                            } else {
                                this.folderHolder.stateText.setText(Html.fromHtml(folderInfo.downloadedSize / 1024 / 1024 + "MB/" + folderInfo.totalSize / 1024 / 1024 + "MB"
                                        + StringUtils.colorText("#1aa607", " 速度:0KB/s" + "(" + (folderInfo.totalSize == 0 ? "0.0" : new DecimalFormat("0.0").format((double) folderInfo.downloadedSize
                                        / folderInfo.totalSize * 100.0)) + "%)")));
                            }
                        } else if (folderInfo.isFolder && PPStvApp.getInstance().getNetworkType() == 1) {
                            this.folderHolder.stateText.setText("正在下载(" + folderInfo.downloadedSize / 1024 / 1024 + "MB/" + folderInfo.totalSize / 1024 / 1024 + "MB "
                                    + (folderInfo.totalSize == 0 ? "0.0" : new DecimalFormat("0.0").format((double) folderInfo.downloadedSize
                                    / folderInfo.totalSize * 100.0)) + "%)");
                        } else {
                            this.folderHolder.stateText.setText("下载状态异常(" + folderInfo.downloadedSize / 1024 / 1024 + "MB/" + folderInfo.totalSize / 1024 / 1024 + "MB "
                                    + (folderInfo.totalSize == 0 ? "0.0" : new DecimalFormat("0.0").format((double) folderInfo.downloadedSize
                                    / folderInfo.totalSize * 100.0)) + "%)");
                        }
                    } else if (folderInfo.state == 0) {
                        this.folderHolder.stateText.setText("已暂停(" + folderInfo.downloadedSize / 1024 / 1024 + "MB/" + folderInfo.totalSize / 1024 / 1024 + "MB "
                                + (folderInfo.totalSize == 0 ? "0.0" : new DecimalFormat("0.0").format((double) folderInfo.downloadedSize
                                / folderInfo.totalSize * 100.0)) + "%)");
                    } else if (folderInfo.hasMultiSource && folderInfo.state == 1) {
                        if (folderInfo.sourceUrl.equals("")) {
                            this.folderHolder.stateText.setText("无此片源请删除");
                        } else {
                            long downloadSpeed = 0;
                            BackDownloadService mBackDownloadService = BackDownloadService.getInstance();
                            if (mBackDownloadService != null) {
                                downloadSpeed = mBackDownloadService.getDownloadSpeed();
                            }
                            this.folderHolder.stateText.setText(Html.fromHtml(folderInfo.downloadedSize / 1024 / 1024 + "MB/" + folderInfo.totalSize / 1024 / 1024 + "MB"
                                    + StringUtils.colorText("#1aa607", " 速度:" + downloadSpeed + "KB/s" + "(" + (folderInfo.totalSize == 0 ? "0.0" : new DecimalFormat("0.0").format((double) folderInfo.downloadedSize
                                    / folderInfo.totalSize * 100.0)) + "%)")));
                        }
                    }
                }

                // Applied after the labels above so that an offline folder in state -1 always ends
                // with the removal notice and the stop icon.
                if (folderInfo.state == -1) {
                    this.folderHolder.stateText.setText("抱歉，该视频已下线，请删除");
                    this.folderHolder.stateIcon.setImageResource(R.drawable.ic_ss_stop);

                }
                break ;
            case TYPE_AD:

                // Ad rows are filled again whenever the view last showed a different item. The
                // holder records which item its layout currently shows.
                final DownloadItem item = items.get(position);
                // Requires the position to be a key of adPositions, which must have been built in
                // the constructor.
                if((!item.adShown || adHolder.shownItem != item) && adPositions != null && adPositions.containsKey(position)){
                    // The mapped value is the ad index passed to AdBannerUtils.showAdView together
                    // with the banner map, which fills the holder's layout.
                    int namePosition = adPositions.get(position);
                    AdBannerUtils.showAdView(this.context, adHolder.adLayout, adBannerItems, namePosition);
                    // Flag and holder are set together: a recycled ad view bound again to the same
                    // item is skipped, while one now showing a different ad item is filled again.
                    item.adShown = true;
                    adHolder.shownItem = item;
                }
                break ;
        }

        return convertView;
    }



    /**
     * Views of a movie row, looked up once when the layout is inflated and kept in the view's tag
     * for recycling.
     */
    static class MovieHolder{
        ImageView cover;
        TextView nameText;
        TextView countText;
        TextView qualityText;
        ImageView bpIcon;
        TextView sizeText;
        ImageView stateIcon;
        TextView stateText;
        ImageView editIcon;
    }

    /**
     * The same views as MovieHolder, looked up by the same ids in the folder layout.
     */
    static class FolderHolder {
        ImageView cover;
        TextView nameText;
        TextView countText;
        TextView qualityText;
        ImageView bpIcon;
        TextView sizeText;
        ImageView stateIcon;
        TextView stateText;
        ImageView editIcon;
    }

    /**
     * Keeps the container the ad is shown in and the item last shown there; getView compares
     * shownItem with the item being bound to decide whether to fill again.
     */
    static class AdHolder{
        private LinearLayout adLayout;
        private DownloadItem shownItem;
    }

}
