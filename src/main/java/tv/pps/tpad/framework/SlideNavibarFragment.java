/*
 * Builds the left-hand navigation sidebar and routes each tap to a content page. onActivityCreated
 * looks up the items in the host activity, decides which optional items are visible, and attaches
 * the listeners. Most content listeners call enableButtons, make their own item unclickable,
 * report a view statistic and ask FrameFragmentActivity.openSecondLevel to place a new fragment in
 * R.id.content_fg. moveIndicator then slides the left bar onto that item. The host activity must
 * be a FrameFragmentActivity, and setDownloadFocused only affects the first highlight if it is
 * called before onActivityCreated runs.
 */
package tv.pps.tpad.framework;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import tv.pps.tpad.BaseFragment;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.common.RecommendDialog;
import tv.pps.tpad.core.StatReporter;
import tv.pps.tpad.download.DownloadFragment;
import tv.pps.tpad.favorites.CollectFragment;
import tv.pps.tpad.history.HistoryFragment;
import tv.pps.tpad.homepage.HomepageFragment;
import tv.pps.tpad.html5webviewcore.HTML5WebViewPlayer;
import tv.pps.tpad.ipd.IpdFragment;
import tv.pps.tpad.moresets.SettingFragment;
import tv.pps.tpad.search.SearchFragment;
import tv.pps.tpad.util.ApkUtils;
import tv.pps.tpad.util.DeviceUtils;
import tv.pps.tpad.vip.UserSession;
import tv.pps.tpad.vip.VipInfoFragment;
import tv.pps.tpad.vip.VipLoginFragment;

/**
 * 侧边栏的Fragment
 */

public class SlideNavibarFragment extends BaseFragment {
    
    public SliderNaviLeftBar leftBar; // 侧边栏的指示器
    public FrameLayout homepageItem; // 首页
    public FrameLayout vipItem; // vip
    public FrameLayout historyItem; // 历史
    public FrameLayout searchItem; // 搜索
    public FrameLayout downloadItem; // 下载
    public FrameLayout settingItem; // 设置
    public FrameLayout favouritesItem; // 收藏
    public FrameLayout qiyiItem; // 爱奇艺
    public FrameLayout ipdItem; // 爱频道
    public FrameLayout taoadItem;// 淘宝广告
    public ImageView qiyiIcon;

    /**
     * Sidebar image that gets a width-dependent drawable when the downloadable APK is already
     * cached on the device.
     */
    private ImageView qiyiImage;

    /**
     * When true, the indicator starts on the download item instead of the home item; it is read
     * once, in onActivityCreated.
     */
    private boolean downloadFocused;

    /**
     * Address handed to the web player by the ad item; while it is null the ad item stays hidden.
     */
    private String adUrl=null;

    /**
     * Ad visibility flag; only the string "1" shows the ad item, so this default keeps it hidden
     * until the real value is read.
     */
    private String adSwitch="0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater
                .inflate(R.layout.slide_navibar_fragment, container, false);
    }

    /**
     * Always false for this sidebar, which loads no data of its own.
     */
    @Override
    public boolean isDataReady() {
        return false;
    }

    /**
     * activity创建好，即已执行完onCreate()之后执行
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views are looked up through the whole activity hierarchy, so every id used here must be
        // present there by this point, or the setOnClickListener calls below fail with a
        // NullPointerException.
        super.onActivityCreated(savedInstanceState);   
        
        // 初始化各个设置
        leftBar = (SliderNaviLeftBar) getActivity().findViewById(R.id.left_bar);
        homepageItem = (FrameLayout) getActivity().findViewById(R.id.left_imageview_homepage);   
        vipItem = (FrameLayout) getActivity().findViewById(R.id.left_imageview_vip);
        searchItem = (FrameLayout) getActivity().findViewById(R.id.left_imageview_search);
        historyItem = (FrameLayout) getActivity().findViewById(R.id.left_imageview_history);
        favouritesItem = (FrameLayout) getActivity().findViewById(R.id.left_imageview_favourites);
        downloadItem = (FrameLayout) getActivity().findViewById(R.id.left_imageview_download);
        settingItem = (FrameLayout) getActivity().findViewById(R.id.left_imageview_setting);
        ipdItem = (FrameLayout) getActivity().findViewById(R.id.left_imageview_ipd);
        qiyiItem = (FrameLayout) getActivity().findViewById(R.id.left_imageview_qiyi);
        taoadItem=(FrameLayout) getActivity().findViewById(R.id.left_imageview_taoad);
        // Ad settings are read from the application object on each creation, so a change there
        // only shows up the next time this fragment's activity is created.
        adSwitch=PPStvApp.getInstance().getAdSwitch();
        adUrl=PPStvApp.getInstance().getAdButtonUrl();

        qiyiImage = (ImageView) getActivity().findViewById(R.id.qiyi_image);
        qiyiIcon = (ImageView) getActivity().findViewById(R.id.left_imageview_qiyi_iv);
        // Both conditions are needed: switch "1" with a null address still hides the item. Showing
        // the item also logs one impression report here.
        if ("1".equals(adSwitch)&&adUrl!=null) {
            StatReporter.getInstance().reportMbView("淘宝展现");
            taoadItem.setVisibility(View.VISIBLE);
        }else {
            taoadItem.setVisibility(View.GONE);
        }

        // 首页按钮点击事件
        homepageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // enableButtons runs first so the previously selected item becomes tappable again
                // before this one is locked; swapping the two calls would leave this item
                // clickable and allow a second tap to reopen the same page.
                enableButtons();
                homepageItem.setClickable(false);
                StatReporter.getInstance().reportMbView("首页");
                
                // 打开首页
                HomepageFragment hpf = new HomepageFragment();
                Bundle args = new Bundle();
                // Each tap builds a fresh HomepageFragment with isdetails set to false, replacing
                // whatever page is in the content area.
                args.putBoolean("isdetails", false);
                hpf.setArguments(args);
                ((FrameFragmentActivity)getActivity()).openSecondLevel(
                        R.id.content_fg, hpf, "首页");
                
                moveIndicator(homepageItem);
            }
        }); 
        
        // VIP按钮点击事件
        vipItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableButtons();
                vipItem.setClickable(false);
                StatReporter.getInstance().reportMbView("会员");
                
                // 跳转到登录页面或用户信息页面
                if (UserSession.getInstance().isLoggedIn()) {
                    VipLoginFragment.cleanStack = true; // 清空二级页面堆栈
                    Bundle args = new Bundle();
                    args.putBoolean("iscleanstack", true);
                    args.putBoolean("isfocus", false);
                    VipInfoFragment  vipxxf = new VipInfoFragment();
                    vipxxf.setArguments(args);
                    ((FrameFragmentActivity)getActivity()).openSecondLevel(
                            R.id.content_fg, vipxxf, "会员");
                } else {
                    VipLoginFragment.cleanStack = true; // 清空二级页面堆栈
                    Bundle args = new Bundle();
                    args.putBoolean("iscleanstack", true);
                    args.putBoolean("isfocus", false);
                    args.putBoolean("isformregister", false);
                    VipLoginFragment  loginf = new VipLoginFragment();
                    loginf.setArguments(args);
                    ((FrameFragmentActivity)getActivity()).openSecondLevel(
                            R.id.content_fg, loginf, "会员");
                }
                
                moveIndicator(vipItem);
            }
        });
        
        // 搜索按钮点击事件
        searchItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same unlock, lock, report, open and move sequence as the home item; the search
                // page gets no arguments.
                enableButtons();
                searchItem.setClickable(false);
                StatReporter.getInstance().reportMbView("搜索");
                
                // 打开搜索页面
                SearchFragment journeypakSearchFragmentt = new SearchFragment();
                ((FrameFragmentActivity)getActivity()).openSecondLevel(
                        R.id.content_fg, journeypakSearchFragmentt, "搜索");
                
                moveIndicator(searchItem);
            }
        });   
        
        // 历史按钮点击事件
        historyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same sequence for the history page, again with no arguments.
                enableButtons();
                historyItem.setClickable(false);
                StatReporter.getInstance().reportMbView("历史");
                
                // 打开历史记录页面
                HistoryFragment historyjpkf = new HistoryFragment();
                ((FrameFragmentActivity)getActivity()).openSecondLevel(
                        R.id.content_fg, historyjpkf, "历史");
                
                moveIndicator(historyItem);
            }
        });
        
        // 收藏按钮点击事件
        favouritesItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same sequence for the favourites page.
                enableButtons();
                favouritesItem.setClickable(false);
                StatReporter.getInstance().reportMbView("收藏");
                
                // 打开收藏页面
                CollectFragment journeypakf = new CollectFragment();
                ((FrameFragmentActivity)getActivity()).openSecondLevel(
                        R.id.content_fg, journeypakf, "收藏");
                
                moveIndicator(favouritesItem);
            }
        });
        
        // 下载按钮点击事件
        downloadItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same sequence for the download page; this item is also the one
                // setDownloadFocused can pre-select.
                enableButtons();
                downloadItem.setClickable(false);
                StatReporter.getInstance().reportMbView("下载");
                
                // 跳转到下载页面
                DownloadFragment journeyByDownloadCollect = new DownloadFragment();
                ((FrameFragmentActivity)getActivity()).openSecondLevel(
                        R.id.content_fg, journeyByDownloadCollect, "下载");
                
                moveIndicator(downloadItem);
            }
        });   
        
        // 设置按钮点击事件
        settingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same sequence for the settings page.
                enableButtons();
                settingItem.setClickable(false);
                StatReporter.getInstance().reportMbView("设置");
                
                // 打开更多设置界面
                SettingFragment settingfragment = new SettingFragment();
                ((FrameFragmentActivity)getActivity()).openSecondLevel(
                        R.id.content_fg, settingfragment, "设置");
                
                moveIndicator(settingItem);
            }
        });  
        
        // 爱奇艺按钮点击事件
        qiyiItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableButtons();
                qiyiItem.setClickable(false);
                StatReporter.getInstance().reportMbView("爱奇艺HD");
                
                // 点击爱奇艺按钮之后
                if (ApkUtils.isApkCached(getActivity(), "爱奇艺视频HD")) {
                    ApkUtils.sidebarDownload(getActivity());
                } else {
                    RecommendDialog.createDialog(getActivity());
                }
                
                moveIndicator(qiyiItem);
            }
        });   
        
        // Opens the channel page in the content area with no arguments and moves the indicator
        // onto it.
        ipdItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableButtons();
                StatReporter.getInstance().reportMbView("爱频道");
                
                // 打开爱频道页面
                IpdFragment ipdFragment = new IpdFragment();
                ((FrameFragmentActivity)getActivity()).openSecondLevel(
                        R.id.content_fg, ipdFragment, "爱频道");
                
                moveIndicator(ipdItem);
            }
        });

        //淘宝广告
        taoadItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                StatReporter.getInstance().reportMbView("淘宝点击");

                enableButtons();
                Intent starttabao=new Intent(getActivity(), HTML5WebViewPlayer.class);
                starttabao.putExtra("ad_url",adUrl);
                startActivity(starttabao);
                moveIndicator(taoadItem);
            }
        });

        // Lets these items receive focus during key or directional navigation.
        ipdItem.setFocusable(true);
        homepageItem.setFocusable(true);
        vipItem.setFocusable(true);
        historyItem.setFocusable(true);
        downloadItem.setFocusable(true);
        favouritesItem.setFocusable(true);
        searchItem.setFocusable(true);
        settingItem.setFocusable(true);
        qiyiItem.setFocusable(true);
        
        // 当前选中选项（首页、下载）
        if (downloadFocused) {
            moveIndicator(downloadItem);
        } else {
            moveIndicator(homepageItem);
        }
        
        // The drawable is chosen by screen width in pixels: 480 picks the first, 800 the second,
        // and 1280 the third.
        if (ApkUtils.isApkCached(getActivity(), "爱奇艺视频HD")) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int density = dm.widthPixels;
            if (0 < density && density < 600) {
                qiyiImage.setImageResource(R.drawable.ic_qiyi_on_l_g);
            } else if (600 <= density && density < 1000) {
                qiyiImage.setImageResource(R.drawable.ic_qiyi_on_g);
            } else {
                qiyiImage.setImageResource(R.drawable.ic_qiyi_on_h_g);
            }
        }
        
        // 判断渠道号，渠道为google或0007时不显示《爱奇艺》
        String channel = PPStvApp.getInstance().getAppChannel();
        if (!TextUtils.isEmpty(channel) && (channel.equals("google") || channel.equals("0007"))) {
            qiyiItem.setVisibility(View.GONE);
            qiyiIcon.setVisibility(View.GONE);
        }
        
        // 如果手机已经安装爱奇艺客户端，则不显示《爱奇艺》
        if (ApkUtils.isQiyiInstalled()) {
            qiyiItem.setVisibility(View.GONE);
        }
        
        if (!DeviceUtils.isSupported()) {
            qiyiItem.setVisibility(View.GONE);
        }

    }
    
    /**
     * 使能按钮，按钮可点击
     */
    public void enableButtons() {
        // Re-enables exactly the eight items whose listeners lock themselves, so the one locked by
        // the previous tap becomes clickable again.
        homepageItem.setClickable(true);
        vipItem.setClickable(true);
        historyItem.setClickable(true);
        downloadItem.setClickable(true);
        favouritesItem.setClickable(true);
        searchItem.setClickable(true);
        settingItem.setClickable(true);
        qiyiItem.setClickable(true);
    }
    
    /**
     * 移动指示器
     * @param fl
     */
    private void moveIndicator(FrameLayout fl) {
        // Hands the target item to the left bar's setAnimation; every highlight change in this
        // fragment goes through here.
        leftBar.setAnimation(fl);
    }
    
    /**
     * 设置是否默认选中下载按钮
     */
    public void setDownloadFocused(boolean focus) {
        // Only stores the flag, which is consulted in onActivityCreated, so later calls do not
        // move the indicator.
        downloadFocused = focus;
    }
    
}
