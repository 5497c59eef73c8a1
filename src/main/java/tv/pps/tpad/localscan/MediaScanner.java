/*
 * Static helpers that find video files on storage and keep the download service's in-memory caches
 * in step with the local-file store. scanDirectory walks directories recursively and writes each
 * new matching file to the store, then signals the service's handler. reloadMediaFiles clears both
 * caches and feeds every stored file to addMediaFile. addMediaFile groups files by folder and adds
 * one folder entry per new group to the flat list. getExtension and formatSize are string helpers
 * used by the scan and by LocalSecondAdapter.
 */
package tv.pps.tpad.localscan;

import android.os.Handler;

import java.io.File;
import java.util.ArrayList;

import tv.pps.tpad.db.DataStore;
import tv.pps.tpad.db.UserDataDao;
import tv.pps.tpad.download.BackDownloadService;

public class MediaScanner
{   
    /**
     * Recursively walks one directory. Each readable, non-empty file whose extension matches the
     * list case-insensitively is saved to the local-file store if it is not already there, and the
     * service's handler is then sent message 5.
     */
    public static void scanDirectory(String path, ArrayList<String> extensions)
    {
        DataStore sqlHelper = new UserDataDao();
        File tempDirectory = new File(path);
        if ((tempDirectory != null) && tempDirectory.exists() && tempDirectory.isDirectory() && tempDirectory.canRead())
        {
            String name = tempDirectory.getPath();
            // Takes the last path segment; for example, /sdcard/lost+found gives lost+found, which
            // is skipped along with . and ..
            int index = name.lastIndexOf("/");
            if (index > 0)
            {
                name = name.substring(index + 1);
            }
            if (!(".".equalsIgnoreCase(name) || "..".equalsIgnoreCase(name) || "lost+found".equalsIgnoreCase(name)))
            {
                
                File[] mediaFiles = tempDirectory.listFiles();
                // listFiles returns null on an I/O error, and the walk of this directory stops
                // there.
                if (mediaFiles == null)
                {
                    return;
                }
                for (File tempFile : mediaFiles)
                {
                    if ((tempFile != null) && tempDirectory.canRead() && tempFile.isDirectory())
                    {
                        // Subdirectories whose absolute path contains .pps anywhere are not
                        // descended into.
                        if(!tempFile.getAbsolutePath().contains(".pps"))
                        {
                            MediaScanner.scanDirectory(tempFile.getAbsolutePath(), extensions);
                        }
                    }
                    else if (tempFile.exists() && tempFile.canRead() && (tempFile.length() > 0))
                    {
                        String ext = MediaScanner.getExtension(tempFile);
                        if (ext != null)
                        {
                            for (String realExt : extensions)
                            {
                                if (realExt.equalsIgnoreCase(ext))
                                {
                                    String fileName = tempFile.getPath();
                                    MediaFile mediafile = new MediaFile();
                                    mediafile.size = tempFile.length();
                                    mediafile.playPosition = 0;
                                    mediafile.duration = 0;
                                    mediafile.extension = ext;
                                    if (fileName != null)
                                    {
                                        // For example, /sdcard/Movies/a.mp4 splits at its last
                                        // separator into folder /sdcard/Movies and name a.mp4; a
                                        // path with no inner separator keeps the whole path in
                                        // both fields.
                                        int i = fileName.lastIndexOf(File.separator);
                                        if (i > 0 && i < (fileName.length() - 1))
                                        {
                                            String temp1 = fileName.substring(0, i);
                                            mediafile.folder = temp1;
                                            String temp2 = fileName.substring(i + 1);
                                            mediafile.name = temp2;
                                        }
                                        else
                                        {
                                            mediafile.name = fileName;
                                            mediafile.folder = fileName;
                                        }                                       
                                    }

                                    // A file already saved causes no write and no handler message.
                                    if (!sqlHelper.isLocalFileSaved(mediafile))
                                    {
                                        sqlHelper.updateLocalFile(mediafile);
                                        BackDownloadService downService = BackDownloadService.getInstance();
                                        if(downService != null)
                                        {
                                            Handler handler = downService.getHandler();
                                            if(handler != null)
                                            {
                                                handler.sendEmptyMessage(5);
                                            }
                                        }
                                    }
                                    // Stops at the first matching extension, so a file is recorded
                                    // at most once per visit.
                                    break;
                                }
                            }
                          
                            try
                            {
                                Thread.sleep(0);
                            }
                            catch (InterruptedException e1)
                            {
                                e1.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Empties the service's two caches, then rebuilds them from every file in the local-file
     * store; with no service instance nothing is cleared or rebuilt.
     */
    public static void reloadMediaFiles()
    {        
        BackDownloadService downService = BackDownloadService.getInstance();
        if(downService != null)
        {
            ArrayList<MediaFile> cacheFile = downService.getCachedVideos();
            cacheFile.clear();
            ArrayList<ArrayList<MediaFile>> cacheFileGroup = downService.getCachedVideoGroups();
            cacheFileGroup.clear();
        }
        
        if (downService == null)
        {
            return;
        }
        UserDataDao sqlHelper = new UserDataDao();
        ArrayList<MediaFile> mediaFiles = sqlHelper.getLocalFiles();
        for (MediaFile mediaFile : mediaFiles)
        {
            addMediaFile(mediaFile, false);
        }
    }

    /**
     * Groups files by exact folder string: the file joins the first group whose first entry has
     * the same folder, or it starts a new group and adds one folder entry to the flat cached list.
     * It needs the service instance to exist and, for a new group, a non-null folder.
     */
    public static void addMediaFile(MediaFile mediaFile, boolean playable)
    {
        ArrayList<MediaFile> allVideos = BackDownloadService.getInstance().getCachedVideos();
        ArrayList<ArrayList<MediaFile>> allGroups = BackDownloadService.getInstance().getCachedVideoGroups();
        boolean existed = false;
        for (ArrayList<MediaFile> group : allGroups)
        {
            // Groups created here always begin with one file, so get(0) is present for them.
            if (mediaFile.folder != null && mediaFile.folder.equals(group.get(0).folder))
            {
                group.add(mediaFile);
                existed = true;
                break;
            }
        }

        if (!existed)
        {
            ArrayList<MediaFile> newGroup = new ArrayList<MediaFile>();
            newGroup.add(mediaFile);
            allGroups.add(newGroup);
            // The folder entry names the folder by its last segment; for example, /sdcard/Movies
            // gives folder /sdcard and name Movies.
            MediaFile folde3rFile = new MediaFile();
            int j = mediaFile.folder.lastIndexOf(File.separator);
            if (j > 0 && j < (mediaFile.folder.length() - 1))
            {
                String temp1 = mediaFile.folder.substring(0, j);
                folde3rFile.folder = temp1;
                String temp2 = mediaFile.folder.substring(j + 1);
                folde3rFile.name = temp2;
            }
            else
            {
                folde3rFile.folder = mediaFile.folder;
                folde3rFile.name = mediaFile.folder;
            }
            // the folder entry keeps the first file's full path in its extension field
            folde3rFile.extension = mediaFile.folder + File.separator + mediaFile.name;
            allVideos.add(folde3rFile);
        }
    }

    /**
     * Returns the lowercased text after the last dot, so clip.MP4 gives mp4; a name whose only dot
     * comes first, like .hidden, or a name ending in a dot gives null.
     */
    public static String getExtension(File files)
    {
        if (files != null)
        {
            String path = files.getName();
            int i = path.lastIndexOf('.');
            if (i > 0 && i < (path.length() - 1))
            {
                return path.substring(i + 1).toLowerCase();
            }
        }
        return null;
    }

    /**
     * Uses binary units and integer division, so values are truncated: 1536 gives 1KB and 5000000
     * gives 4MB, while anything below 1024 shows the raw byte count, such as 0B.
     */
    public static String formatSize(long size)
    {
        String suffix = null;
        long temp = size;
        if (temp < 1024)
        {
            suffix = size + "B";
            return suffix;
        }
        else if (temp < 1048576)//(1024 * 1024)
        {
            temp = temp / 1024;
            suffix = temp + "KB";
        }
        else if (temp < 1073741824)//(1024 * 1024 * 1024)
        {
            temp = temp / 1048576;
            suffix = temp + "MB";
        }
        else
        {
            temp = temp / 1073741824;
            suffix = temp + "GB";
        }
        return suffix;
    }
}
