/*
 * Bridges Java to a native ad library that fetches ad content and banner data and reports skips.
 * Two Java wrappers start and stop the download service on background threads. Starting first
 * resolves a writable ad directory on external storage, then fills an init parameter object, then
 * calls start followed by resume.
 */
package tv.pps.tpad.advertise;

import android.os.Environment;

import java.io.File;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.common.SettingsPrefs;
import tv.pps.tpad.core.StatReporter;
import tv.pps.tpad.util.StringUtils;

public class AdManager {
    public static final String Tag = "AdManager";
    public final static String AD_PLAT_ID = "android_pad";

    public static final int USER_ANONYMOUS = 0;
    public static final int USER_JUNIOR = 1;
    public static final int USER_SILVER = 2;
    public static final int USER_GOLD = 3;

    static {
        // Runs once at class initialization. The native methods below need this library, and a
        // load failure throws here and leaves the class unusable.
        System.loadLibrary("emsad");
    }

    /**
     * Returns a directory ending in "/.pps/ad/" under external storage, creating the two levels
     * one at a time because mkdir makes only one level; for example, a root of /sdcard gives
     * "/sdcard/.pps/ad/". It returns null when no writable root is found or either directory can't
     * be made, so callers must check.
     */
    public String getAdStoredPath() {
        String path = null;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)
                && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            File file = Environment.getExternalStorageDirectory();
            path = file.getPath();
            PpsLog.debug(Tag, "ExternalStorageDirectory:" + path);
        }

        // Fallback when external storage isn't mounted writable: the fixed path is kept only if it
        // exists and can be written.
        if (path == null) {
            path = "/mnt/sdcard/";
            PpsLog.debug(Tag, "to use Fixed Path:" + path
                    );
            File file = new File(path);
            if (!file.exists() || !file.canWrite()) {
                path = null;
            }
        }
        if (path != null) {
            path = path + "/.pps";
            File dir = new File(path);
            if (!dir.exists()) {
                if (!dir.mkdir()) {
                    PpsLog.error(Tag, ">>>failed to Make Path:" + path);
                    path = null;
                }
            }
        }

        // Skipped once path is null, so any failed step ends in null rather than a partial path.
        if (path != null) {
            path = path + "/ad/";
            File dir = new File(path);
            if (!dir.exists()) {
                if (!dir.mkdir()) {
                    PpsLog.error(Tag, ">>>failed to Make Path:" + path);
                    path = null;
                }
            }
        }
        return path;
    }

    /**
     * Init parameters for the native start call, filled field by field on the start thread.
     */
    private class AdInitparm {
        public String dev_id;
        public String uid;
        public String ver;
        public String save_path;
        public String ip_area;
        public String manufacturer;
        public String model;
    }

    public native int StartAdDownloadService(AdInitparm parm);

    public native int StopAdDownloadService();

    public native void ResumeAdDownloadService();

    public native int AdDownloadByClassID(String dispody, String className,
                                          long endTime);

    public native AdContentInfo getAdContentInfo(PlayingVideoInfo videoinfo,
                                                 String ostype, AdPostInfo postinfo);

    public native void PauseAdDownloadService();

    public native int postAdSkipedInfo(int uerType, int skip_start_time,
                                       int skip_end_time);

    public native void setNetWorkType(int nettype);

    public native int getAdmasterSdkFlag();
    
    public native int getTordeVelSdkFlag();

    /**
     * Fills banners in place; AdBannerUtils treats a return of 0 as success and reads the page
     * only then.
     */
    public native int getAdBannerInfo( String postion,
    								   int ad_pos,
                                       String ip_area,
                                       int user_type,
                                       AdBannersPage banners,
                                       String channelid);

    /**
     * Returns 0 at once, before the native start has run, so the value says nothing about whether
     * the service started; the native start's result is discarded.
     */
    public int StartAdDownloadService() {
        new Thread() {
            public void run() {
                AdInitparm parm = new AdInitparm();
                parm.dev_id = AD_PLAT_ID;
                String uid = StringUtils.getDeviceId();
                // A null device id, version or model gets a fixed placeholder, so the native side
                // receives strings; manufacturer is passed as returned.
                if (uid == null) {
                    uid = "123456789abcdef";
                }
                parm.uid = uid;

                String version = StatReporter.getInstance().getAppVersion();
                if (version == null) {
                    version = "unkown";
                }
                parm.ver = version;

                String savePath = getAdStoredPath();

                PpsLog.warn(Tag, "getAdStoredPath = " + savePath);

                // With no storage path, save_path stays null; otherwise the file name is appended
                // directly, since the path already ends in a slash.
                if (savePath == null) {
                    PpsLog.warn(Tag, "NO ad stored path avialble");
                } else {
                    savePath = savePath + "ads_mob.xml";
                }
                parm.save_path = savePath;

                String ip_area = SettingsPrefs.getInstance().getString(
                        "IP_PROVINCE");
                if (ip_area == null) {
                    ip_area = "";
                }
                parm.ip_area = ip_area;
                String manufacturer = StringUtils.getManufacturer();
                parm.manufacturer = manufacturer;

                String model = StringUtils.getModel();
                if (model == null) {
                    model = "unkown";
                }
                parm.model = model;

                PpsLog.debug(Tag, "dev_id:" + AD_PLAT_ID + " uid:" + uid
                        + " version:" + version + " savePath:" + savePath
                        + "ip_area:" + ip_area + "manufacturer:" + manufacturer);
                PpsLog.warn(Tag, "StartAdDownloadService calling");
                StartAdDownloadService(parm);
                ResumeAdDownloadService();
            }
        }.start();
        return 0;
    }

    /**
     * Stops the native service on a new thread and returns without waiting for it to finish.
     */
    public void StopAdDownload() {
        new Thread() {
            public void run() {
                PpsLog.debug(Tag, "+++call StopAdDownloadService");
                StopAdDownloadService();
                PpsLog.debug(Tag, "---done StopAdDownloadService");
            }
        }.start();
    }

}
