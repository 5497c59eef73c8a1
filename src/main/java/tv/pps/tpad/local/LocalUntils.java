/*
 * Finds video files on storage by extension, records them in the local-video database, and
 * regroups stored records by folder into the two lists held by BackDownloadService.
 * scanDirectoryRecurrence walks a directory tree, inserts files it has not seen and notifies the
 * service. getDataByDataBase clears the service lists and rebuilds them from the database through
 * putInList. getFileExtension supplies the lower-case extension that both scanners compare, and
 * showFileSize formats byte counts for display.
 */
package tv.pps.tpad.local;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

import tv.pps.tpad.database.PPSDataBase;
import tv.pps.tpad.database.PPSDataBaseImpl;
import tv.pps.tpad.download.BackDownloadService;

public class LocalUntils {
	/**
	 * Binary units: each step is 1024 times the one before.
	 */
	private final static long KB = 1024;
	private final static long MB = 1024 * KB;
	private final static long GB = 1024 * MB;

	/**
	 * Collects only the direct, readable, non-directory children of dirPath whose extension equals
	 * one of suffixs, and appends their paths to videoInformations. A missing or unlistable
	 * directory adds nothing. Extensions come back lower-case and the comparison is
	 * case-sensitive, so suffixes must be lower-case to match.
	 */
	public static void scanDirectory(String dirPath, ArrayList<String> suffixs, ArrayList<String> videoInformations) {
		File dir = new File(dirPath);
		File[] files = null;
		if (dir != null && dir.exists() && dir.isDirectory()) {
			files = dir.listFiles();
		}else {
			return;
		}
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			File tmpFile = files[i];
			if (!tmpFile.exists() || !tmpFile.canRead()) {
				continue;
			}
			if (!tmpFile.isDirectory()) {
				String extension = getFileExtension(tmpFile);
				if (extension != null) {
					for (String suffix : suffixs) {
						if (suffix.equals(extension)) {
							String filePath = tmpFile.getPath();
							videoInformations.add(filePath);
							break;
						}
					}
				}
			}
		}

	}

	/**
	 * Recursively stores every readable, non-empty file under dirPath whose extension matches
	 * suffixs, ignoring case. A directory whose last path segment is ., .., or lost+found is
	 * skipped, and a subdirectory whose absolute path contains .pps anywhere is not entered. Each
	 * matching file is inserted only when isExistLocalData reports it absent. After an insert,
	 * message 5 is sent to the service handler if the service and its handler both exist.
	 */
	public static void scanDirectoryRecurrence(String dirPath, ArrayList<String> suffixs) {
		PPSDataBase mDataBase = new PPSDataBaseImpl();
		File dir = new File(dirPath);
		File[] files = null;
		if (dir != null && dir.exists() && dir.isDirectory() && dir.canRead()) {
			String path = dir.getPath();
			int index = path.lastIndexOf("/");
			if (index > 0) {
				path = path.substring(index + 1);
			}
			if (".".equalsIgnoreCase(path) || "..".equalsIgnoreCase(path) || "lost+found".equalsIgnoreCase(path)) {
				return;
			}
		} else {
			return;
		}
		files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File tmpFile : files) {
			if (tmpFile != null && dir.canRead() && tmpFile.isDirectory()) {
				// 跳过 .pps 目录
				if (!tmpFile.getAbsolutePath().contains(".pps")) {
					scanDirectoryRecurrence(tmpFile.getAbsolutePath(), suffixs);
				}
			} else {
				//文件大小大于0
				if (tmpFile.exists() && tmpFile.canRead() && tmpFile.length() > 0) {
					String extension = getFileExtension(tmpFile);
					if (extension != null) {
						for (String suffix : suffixs) {
							if (suffix.equalsIgnoreCase(extension)) {
								String pathName = tmpFile.getPath();
								LocalObject object = new LocalObject();
								object.size = tmpFile.length();
								object.play_time = 0;
								object.total_time = 0;
								object.suffix = extension;
								if (pathName != null) {
									// For /sdcard/Movies/a.mp4 this gives path /sdcard/Movies and
									// name a.mp4. A separator at index 0 or at the very end leaves
									// both fields set to the whole path.
									int index = pathName.lastIndexOf(File.separator);
									if (index > 0 && index < (pathName.length() - 1)) {
										object.path = pathName.substring(0, index);
										object.name = pathName.substring(index + 1);
									} else {
										object.name = pathName;
										object.path = pathName;
									}
								}
								boolean isExist = mDataBase.isExistLocalData(object);
								if (!isExist) {
									mDataBase.insertlocalData(object);
									BackDownloadService service = BackDownloadService.getInstance();
									if (service != null) {
										Handler handler = service.getHandler();
										if (handler != null) {
											handler.sendEmptyMessage(5);
										}
									}
								}
								break;
							}
						}
						try {
							Thread.sleep(0);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * 
	 * @Description 从数据库中获取本地影片数据
	 */
	public static void getDataByDataBase() {
		// Without the service both lists are left as they are, and putInList returns at once for
		// every record.
		BackDownloadService serVice = BackDownloadService.getInstance();
		if (serVice != null) {
			serVice.getLocalFirstList().clear();
			serVice.getLocalSecondList().clear();
		}
		PPSDataBase mDataBaseImpl = new PPSDataBaseImpl();
		ArrayList<LocalObject> mLocalVideoSetType = mDataBaseImpl.fetchLocalAllData();
		for (LocalObject mlocalvideo : mLocalVideoSetType) {
			LocalUntils.putInList(mlocalvideo, false);
		}
	}

	/**
	 * 
	 * @Description 将相同path下的视频放在同一个list，添加到list2,同一个path只生成一个对象添加到list1
	 * @param object
	 */
	public static void putInList(LocalObject object, boolean shouldRefreash) {
		// Appends object to the inner list of list2 whose first element has the same path. Each
		// inner list is created here holding one element, so get(0) exists for lists this method
		// adds. A new path also adds one folder entry to list1: for path /sdcard/Movies and name
		// a.mp4, that entry gets path /sdcard, name Movies and suffix /sdcard/Movies/a.mp4.
		boolean isExist = false;
		BackDownloadService serVice = BackDownloadService.getInstance();
		if (serVice == null) {
			return;
		}
		ArrayList<LocalObject> tempList = null;
		ArrayList<LocalObject> list1 = serVice.getLocalFirstList();
		ArrayList<ArrayList<LocalObject>> list2 = serVice.getLocalSecondList();
		for (ArrayList<LocalObject> list : list2) {
			if (object.path != null && object.path.equals(list.get(0).path)) {
				isExist = true;
				list.add(object);
				break;
			}
		}
		if (!isExist) {
			tempList = new ArrayList<LocalObject>();
			tempList.add(object);
			list2.add(tempList);
			LocalObject newObject = new LocalObject();
			int endIndex = object.path.lastIndexOf(File.separator);
			if (endIndex > 0 && endIndex < (object.path.length() - 1)) {
				newObject.path = object.path.substring(0, endIndex);
				newObject.name = object.path.substring(endIndex + 1);
			} else {
				newObject.path = object.path;
				newObject.name = object.path;
			}
			newObject.suffix = object.path + File.separator + object.name;
			list1.add(newObject);
		}
	}

	public static String getFileExtension(File file) {
		if (file != null) {
			String name = file.getName();
			int i = name.lastIndexOf('.');
			// A dot at index 0 or at the end yields null, so .nomedia and clip. have no extension,
			// while Movie.MP4 gives mp4.
			if (i > 0 && i < name.length() - 1) {
				return name.substring(i + 1).toLowerCase();
			}
		}
		return null;
	}

	public static String showFileSize(long fileSize) {
		String showFileSize = null;
		// Integer division truncates, so 1536 bytes shows as 1KB and 1.9 GB as 1GB.
		if (fileSize < KB) {
			showFileSize = fileSize + "B";
		} else if (fileSize < MB) {
			showFileSize = (fileSize / KB) + "KB";
		} else if (fileSize < GB) {
			showFileSize = (fileSize / MB) + "MB";
		} else {
			showFileSize = (fileSize / GB) + "GB";
		}
		return showFileSize;
	}

	public static Bitmap extractThumbnail(Context context, String videoPath) {
		Bitmap mIconBitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
		if (mIconBitmap != null) {
			return mIconBitmap;
		}
		return null;
	}

}
