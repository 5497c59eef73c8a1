/*
 * Finds writable storage roots and picks a default download directory, all kept in shared static
 * state. readDfAndCat takes the names from the `df` listing, keeps those that exist and are
 * writable, and drops any whose mount line contains a tmpfs token. It then adds external storage,
 * snapshots the list into scanList and merges directories saved under the "handset" preference.
 * Next it chooses systemPath from the saved "add" preference, from writable external storage, or
 * from the root with the most free space. Finally it creates ".pps/download" under each root,
 * drops roots that fail a write-and-read test, and stores a working "<root>/.pps/download" back
 * under "add". The nested AsyncTask runs this scan off the UI thread, then either reports that no
 * storage exists or starts the download data setup.
 */
package tv.pps.tpad.download;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;

import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.common.SharedPreferencesHelper;
import tv.pps.tpad.local.LocalUntils;

public class MountTask {
    /**
     * Chosen storage root without the "/.pps/download" suffix; null when no root could be chosen,
     * which onPostExecute turns into an error toast.
     */
    private static String systemPath = null;
    /**
     * Public and mutable; readDfAndCat clears and rebuilds it, so readers must not iterate it
     * during a scan.
     */
    public static ArrayList<String> usePath = new ArrayList<String>();
    /**
     * While true, the AsyncTask polls every second before rebuilding usePath. It is volatile so
     * that the background thread sees changes made on other threads.
     */
    public static volatile boolean usePathIsUsing = false;
    /**
     * Filled by readDfAndCat and never cleared here, so every run that reaches that point appends
     * another copy of the roots.
     */
    private static ArrayList<String> scanList = new ArrayList<String>();
    /**
     * Cleared only at the very end of readDfAndCat; the early returns leave it true, so the next
     * call scans again.
     */
    private static boolean firstTime = true;
    private static final String TMPFS = "tmpfs";// 临时文件系统
    public static final String ALLSPPATH = "all_sp_path";

    public static ArrayList<String> getUsePathList() {
        return usePath;
    }

    public static String getSystemStoragePath() {
        return systemPath;
    }

    public static void setSystemStoragePath(String path) {
        systemPath = path;
    }

    public static ArrayList<String> getScanList() {
        return scanList;
    }

    /**
     * Each stream is closed in its own try, so one failing close does not skip the others. The
     * process is destroyed last.
     */
    private static void closeProcess(Process process) {
        if (process == null) {
            return;
        }
        try {
            process.getInputStream().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            process.getErrorStream().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            process.getOutputStream().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        process.destroy();
    }

    /**
     * Pairs a root path with its free bytes for the largest-free-space choice.
     */
    static class Df { // 内部保存数据的结构
        public String devName;
        public long size;
    }

    public static void readDfAndCat() {
        if (firstTime) {
            Runtime runtime = Runtime.getRuntime();
            ArrayList<String> dfName = new ArrayList<String>();
            Process process = null;
            try {
                process = runtime.exec("df");
                InputStream inputStream = process.getInputStream();
                BufferedReader bf = new BufferedReader(new InputStreamReader(inputStream));
                // The first line of `df` output is the column header, not a mount.
                bf.readLine();// 跳过首行表头
                String strLine;
                while ((strLine = bf.readLine()) != null) {
                    // Takes the text before the first space as the name; for example "/mnt/sdcard
                    // 1.9G ..." gives "/mnt/sdcard". A line with no space is kept whole. Names of
                    // one character, and lines that start with a space, are dropped.
                    int length = strLine.indexOf(" ");
                    if (length > 0) {
                        strLine = strLine.substring(0, length);
                        if (strLine.length() > 1) {
                            dfName.add(strLine);
                        }
                    } else if (length == -1 && strLine.length() > 1) {
                        // 没有空格的行整行作为路径
                        dfName.add(strLine);
                    }
                }
            } catch (IOException except) {
                except.printStackTrace();// 打印异常信息
            } finally {
                closeProcess(process);
            }
            usePath.clear();
            for (String path : dfName) {
                if (path != null) {
                    // Removes one trailing character that is not a letter, digit, '-' or '_'; for
                    // example "/mnt/sdcard:" becomes "/mnt/sdcard". Every entry has at least two
                    // characters, so charAt and substring are in range.
                    char tmpc = path.charAt(path.length() - 1);
                    if (!Character.isLetterOrDigit(tmpc) && tmpc != '-' && tmpc != '_') {
                        path = path.substring(0, path.length() - 1);
                    }
                    File tmp = new File(path);
                    // Only paths that exist and are writable now become candidate roots.
                    if (tmp != null && tmp.exists() && tmp.canWrite()) {
                        usePath.add(path);
                        Log.d("linuxPath", "path:" + path);

                    }
                }
            }

            ArrayList<String> mountName = new ArrayList<String>();
            process = null;
            try {
                process = runtime.exec("mount");
                InputStream inputStream = process.getInputStream();
                BufferedReader bf = new BufferedReader(new InputStreamReader(inputStream));
                String strLine;
                while ((strLine = bf.readLine()) != null) {
                    mountName.add(strLine);
                }
            } catch (IOException except) {
                except.printStackTrace();// 打印异常信息
            } finally {
                closeProcess(process);
            }

            // DF结果和mount 结果对比去除临时文件目录.decete掉
            ArrayList<String> shouldDele = new ArrayList<String>();
            // index counts every token checked across all loops. Past 10000 the scan stops and any
            // roots not yet checked stay in usePath.
            int index = 0;
            boolean shouldGo = false;
            for (String path : usePath) {
                if (shouldGo) {
                    break;
                }
                for (String str : mountName) {
                    if (!shouldGo) {
                        String[] tmpFsInfo = str.split(" ");
                        for (String info : tmpFsInfo) {
                            index++;
                            if (index > 10000) {// 死循环处理
                                shouldGo = true;
                                break;
                            }
                            // A root is marked when it equals any space-separated token of a mount
                            // line that also contains a "tmpfs" token, in any case. Removal waits
                            // until after the loops because changing usePath while iterating it
                            // would throw ConcurrentModificationException.
                            if (path.equals(info)) {
                                for (String tmpfsTag : tmpFsInfo) {
                                    if (TMPFS.equalsIgnoreCase(tmpfsTag)) {
                                        // 存储tmpfs的值待delete
                                        shouldDele.add(path);
                                    }
                                }
                            }
                        }
                    } else {
                        break;
                    }
                }
            }
            for (String removeStr : shouldDele) {
                usePath.remove(removeStr);
            }

            // Adds mounted external storage even when `df` missed it; the write test further down
            // still removes it if it fails.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String externalStoragePath = Environment.getExternalStorageDirectory().getPath();
                // 内置ＳＤＣａｒｄ未处理的情况
                if (!usePath.contains(externalStoragePath)) {
                    usePath.add(externalStoragePath);
                }
            }

            // Copied before the preference directories are merged and before failing roots are
            // removed.
            for (String storeStr : usePath) {
                scanList.add(storeStr);
            }

            boolean firstTimeToStorage = true;
            SharedPreferencesHelper sp = SharedPreferencesHelper.getInstance();
            // Without preferences the scan ends here with firstTime still true.
            if (sp == null) {
                return;
            }
            if (sp != null) {
                String dirstrs = sp.getStringValue("handset");
                if (dirstrs != null) {

                    // "handset" holds directories joined by '$'. The '$' is escaped because split
                    // takes a regex, in which it is an anchor; "/a$/b" gives "/a" and "/b".
                    String[] dirs = dirstrs.split("\\$");
                    if (dirs != null) {
                        int le = dirs.length;
                        for (int i = 0; i < le; i++) {
                            if (!usePath.contains(dirs[i])) {
                                usePath.add(dirs[i]);
                            }
                            // This check does not depend on i, so any "handset" value combined
                            // with a saved "add" leads to the early branch below. "add" stores
                            // "<root>/.pps/download", and stripping two segments gives the root:
                            // "/sd/.pps/download" becomes "/sd".
                            if (sp.getStringValue("add") != null) {
                                firstTimeToStorage = false;
                                systemPath = sp.getStringValue("add");
                                systemPath = systemPath.substring(0, systemPath.lastIndexOf("/"));

                                systemPath = systemPath.substring(0, systemPath.lastIndexOf("/"));

                            }
                        }
                    }
                }
            }

            // Taken when both "handset" and "add" exist. It creates the directories, tests them,
            // falls back to the first surviving root if the saved default fails, and returns
            // without clearing firstTime.
            if (!firstTimeToStorage) {
                for (String path : usePath) {
                    File file = new File(path);
                    if (file != null) {
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // Reassigning the loop variable changes only this local copy; usePath
                        // keeps the bare root.
                        path = path + "/.pps/download";
                        File file2 = new File(path);
                        if (!file2.exists()) {
                            file2.mkdirs();
                        }
                    }
                }
                // 读写测试
                for (Iterator<String> it = usePath.iterator(); it.hasNext(); ) {
                    String path = it.next();
                    if (MountTask.isIOworks(path + "/.pps/download")) {
                        Log.d("ppsinfo", "目录可以读写1:" + path);
                    } else {
                        Log.d("ppsinfo", "目录不可以读写1:" + path);
                        it.remove();
                    }
                }
                // Here the bare root is tested, not root + "/.pps/download". If no root survives,
                // "add" stays null and systemPath keeps its old value.
                if (!MountTask.isIOworks(systemPath)) {
                    Log.d("ppsinfo", "当前默认下载目录不可写1");
                    sp.putStringValue("add", null);
                    if (usePath != null && usePath.size() > 0) {
                        systemPath = usePath.get(0);
                        sp.putStringValue("add", usePath.get(0) + "/.pps/download");
                    }
                }
                Log.d("ppsinfo", "当前路径:" + systemPath);
                return;
            }

            if (sp.getStringValue("add") != null) {
                String path = sp.getStringValue("add");
                // Both cuts need a '/' past index 0. "/sd/.pps/download" gives "/sd", while
                // "/.pps/download" cuts once to "/.pps" and then leaves systemPath unchanged.
                if (path.lastIndexOf("/") > 0) {
                    path = path.substring(0, path.lastIndexOf("/"));
                    if (path.lastIndexOf("/") > 0) {
                        systemPath = path.substring(0, path.lastIndexOf("/"));
                    }
                }
            } else {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File file = new File(path);
                    if (file != null) {
                        // Writable external storage wins; otherwise the root with the most free
                        // bytes is chosen.
                        if (file.canWrite()) {
                            systemPath = path;
                        } else {
                            if (usePath.size() > 0) {
                                ArrayList<MountTask.Df> dfList = new ArrayList<MountTask.Df>();
                                for (String strPath : usePath) {
                                    StatFs test = new StatFs(strPath);
                                    long available = test.getAvailableBlocks();
                                    long blocksize = test.getBlockSize();
                                    // Free bytes = available blocks × block size; for example 1000
                                    // × 4096 = 4,096,000. The long product avoids int overflow on
                                    // large cards.
                                    long size = available * blocksize;
                                    MountTask.Df df = new MountTask.Df();
                                    df.devName = strPath;
                                    df.size = size;
                                    dfList.add(df);
                                }
                                long maxSize = 0;
                                for (MountTask.Df checkOut : dfList) {
                                    // Strict '>' keeps the first of equal sizes. If every root
                                    // reports 0, systemPath is left unchanged, possibly null.
                                    if (checkOut.size > maxSize) {
                                        maxSize = checkOut.size;
                                        systemPath = checkOut.devName;
                                    }
                                }
                            }
                        }
                    }
                    // 内置ＳＤＣａｒｄ未处理的情况
                    if (usePath != null && !usePath.contains(path)) {
                        usePath.add(path);
                    }
                } else {
                    // Without mounted external storage, the choice falls to the root with the most
                    // free space.
                    if (usePath.size() > 0) {
                        ArrayList<MountTask.Df> dfList = new ArrayList<MountTask.Df>();
                        for (String path : usePath) {
                            StatFs test = new StatFs(path);
                            long available = test.getAvailableBlocks();
                            long blocksize = test.getBlockSize();
                            long size = available * blocksize;
                            MountTask.Df df = new MountTask.Df();
                            df.devName = path;
                            df.size = size;
                            dfList.add(df);
                        }
                        long maxSize = 0;
                        for (MountTask.Df checkOut : dfList) {
                            if (checkOut.size > maxSize) {
                                maxSize = checkOut.size;
                                systemPath = checkOut.devName;
                            }
                        }
                    }

                }
            }

            // Creates each root and its ".pps/download" child so that the write test has a
            // directory to write into.
            for (String path : usePath) {
                File file = new File(path);
                if (file != null) {

                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    path = path + "/.pps/download";
                    File file2 = new File(path);
                    if (!file2.exists()) {
                        file2.mkdirs();
                    }
                }
            }

            // 读写测试
            for (Iterator<String> it = usePath.iterator(); it.hasNext(); ) {
                String path = it.next();
                if (MountTask.isIOworks(path + "/.pps/download")) {
                    Log.d("ppsinfo", "目录可以读写2:" + path);
                } else {
                    Log.d("ppsinfo", "目录不可以读写2:" + path);
                    it.remove();
                }
            }
            // Keeps the saved default if it still passes the test. Otherwise it stores systemPath
            // + "/.pps/download" if that works, or else the first surviving root, so "add" is
            // always written in the "<root>/.pps/download" form.
            String defalutPath = sp.getStringValue("add");
            if (defalutPath != null) {
                Log.d("ppsinfo", "默认路径存在2");
                if (!MountTask.isIOworks(defalutPath)) {
                    Log.d("ppsinfo", "默认路径有问题2");
                    if (systemPath != null) {
                        Log.d("ppsinfo", "选择目录不为空2");
                        if (MountTask.isIOworks(systemPath + "/.pps/download")) {
                            Log.d("ppsinfo", "选择目录正常2");
                            sp.putStringValue("add", systemPath + "/.pps/download");
                        } else {
                            Log.d("ppsinfo", "选择目录不正常2");
                            if (usePath != null && usePath.size() > 0) {
                                systemPath = usePath.get(0);
                                sp.putStringValue("add", usePath.get(0) + "/.pps/download");
                            }
                        }
                    } else {
                        Log.d("ppsinfo", "选择目录为空2");
                        if (usePath != null && usePath.size() > 0) {
                            systemPath = usePath.get(0);
                            sp.putStringValue("add", usePath.get(0) + "/.pps/download");
                        }
                    }
                }
            } else {
                Log.d("ppsinfo", "默认路径不存在2");
                if (systemPath != null) {
                    Log.d("ppsinfo", "选择目录不为空2");
                    if (MountTask.isIOworks(systemPath + "/.pps/download")) {
                        Log.d("ppsinfo", "选择目录正常2");
                        sp.putStringValue("add", systemPath + "/.pps/download");
                    } else {
                        Log.d("ppsinfo", "选择目录不正常2");
                        if (usePath != null && usePath.size() > 0) {
                            systemPath = usePath.get(0);
                            sp.putStringValue("add", usePath.get(0) + "/.pps/download");
                        }
                    }
                } else {
                    Log.d("ppsinfo", "选择目录为空2");
                    if (usePath != null && usePath.size() > 0) {
                        systemPath = usePath.get(0);
                        sp.putStringValue("add", usePath.get(0) + "/.pps/download");
                    }
                }
            }

            Log.d("ppsinfo", "当前路径:" + systemPath);
            // Cleared only here, so later calls skip the scan only after a run that reaches this
            // point.
            firstTime = false;
        }
    }

    /**
     * Uses mkdir, not mkdirs, so a missing parent makes it return false. It writes "test" to
     * test.txt and returns true only if the same text reads back; null or empty input returns
     * false. The test file is left behind.
     */
    public static boolean isIOworks(String dirPath) {
        boolean retult = false;
        if (!TextUtils.isEmpty(dirPath)) {
            File file = new File(dirPath);
            if (!file.exists()) {
                boolean isOK = file.mkdir();
                if (!isOK) {
                    return retult;
                }
            }
            MountTask.string2File("test", dirPath, "test.txt");
            String value = MountTask.file2String(dirPath, "test.txt");
            if (value != null && value.equals("test")) {
                retult = true;
            }

        }
        return retult;
    }

    /**
     * Deletes any existing file, creates it again and copies res through a 2048-char buffer.
     * Exceptions are printed and swallowed, so a failed write shows up only as a mismatched read
     * in isIOworks.
     */
    public static void string2File(String res, String dirpath, String fileName) {

        File distFile = new File(dirpath, fileName);
        BufferedWriter bufferedWriter = null;
        try {
            if (distFile.exists()) {
                distFile.delete();
            }
            distFile.createNewFile();
            BufferedReader bufferedReader = new BufferedReader(new StringReader(res));
            bufferedWriter = new BufferedWriter(new FileWriter(distFile));
            char buf[] = new char[2048]; // 字符缓冲区
            int len;
            while ((len = bufferedReader.read(buf)) != -1) {
                bufferedWriter.write(buf, 0, len);
            }
            bufferedWriter.flush();
            bufferedReader.close();
            bufferedWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Lines are joined without separators, so "a\nb" reads back as "ab". Returns null when the
     * file is missing or reading fails.
     */
    public static String file2String(String dirPath, String fileName) {
        File file = new File(dirPath, fileName);
        String result = null;
        if (file != null && file.exists()) {

            StringBuffer buff = new StringBuffer();
            BufferedReader in = null;
            try {
                in = new BufferedReader(new FileReader(file));
                for (String str; (str = in.readLine()) != null; ) {
                    buff.append(str);
                }
                in.close();
                result = buff.toString();
            } catch (IOException e) {
                e.getStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return result;

    }

    /**
     * Inside doInBackground the plain call readDfAndCat() names the enclosing static method, since
     * this class name is a type, not a method.
     */
    public static class readDfAndCat extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Sleeps one second at a time until usePathIsUsing is false; an interruption is
            // printed and the wait goes on.
            while (usePathIsUsing) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            readDfAndCat();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread, so the toast and the task start below are allowed here.
            if (systemPath == null) {// 无系统目录可以进行下载的存储卡
                String errmsg = PPStvApp.getInstance().getResources()
                        .getString(R.string.download_text_for_err_storage);
                Toast.makeText(PPStvApp.getInstance(), errmsg, Toast.LENGTH_SHORT)
                        .show();
            } else {
                // 初始化数据
                BackDownloadService.getDownloadAddress();
                // The flag is checked and set on the UI thread before execute, so repeated calls
                // from here start only one database task while it is still set.
                if (!CreateDownloadDatabaseTask.isDoing) {
                    CreateDownloadDatabaseTask.isDoing = true;
                    final CreateDownloadDatabaseTask createDownloadDatabaseTask = new CreateDownloadDatabaseTask();
                    createDownloadDatabaseTask.execute();
                }
                LocalUntils.getDataByDataBase();
            }
        }

    }
}
