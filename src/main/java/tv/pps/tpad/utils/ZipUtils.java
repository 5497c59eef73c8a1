/*
 * Finds zip archives on disk and unpacks zip data from streams or files. GetFiles walks a
 * directory tree and collects .zip files. unZipInputStream buffers a whole stream in memory,
 * detects its type, and returns either the rewound bytes or the contents of the first zip entry.
 * The two extraction methods write entries under a target folder, and both check each destination
 * with isInsideDir so that an entry name cannot resolve outside that folder; getEntriesEnumeration
 * only lists entries.
 */
package tv.pps.tpad.utils;

import tv.pps.tpad.util.HttpUtil;
import tv.pps.tpad.util.FileUtils;
import android.annotation.SuppressLint;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import tv.pps.modules.Log;

@SuppressLint("DefaultLocale")
public class ZipUtils 
{	
	/**
	 * Recursion is depth-first in listFiles order. The suffix test ignores case, so "A.ZIP" is
	 * collected; it lower-cases with the default locale, which is what the class-level lint
	 * suppression covers.
	 */
	public static List<File> GetFiles(File _uri) 
	{
		List<File> _list = new ArrayList<File>();
		File[] _files = _uri.listFiles();
		// listFiles returns null for a non-directory or on an I/O error, so such a node adds an
		// empty list instead of failing.
		if(_files == null)
		{
			return _list;
		}
		for (int i = 0; i < _files.length; i++) {
			if (_files[i].isDirectory()) {
				_list.addAll(GetFiles(_files[i]));
			} else {
				if (_files[i].getName().toLowerCase().endsWith(".zip")) {
					_list.add(_files[i]);
				}
			}
		}
		return _list;
	}
	
	/**
	 * Returns null when the stream cannot be read, when the detected type is neither ZIP nor XML
	 * (and not undetected), when the archive has no entry, or when decompression fails or throws.
	 */
	public static InputStream unZipInputStream(InputStream zipStream)
	{
		InputStream _inputStream = null;
		byte buffer[] = HttpUtil.readBytes(zipStream);
		if(buffer != null)
		{
			ByteArrayInputStream inputStream = new ByteArrayInputStream(buffer);
			// The mark covers the whole buffer, so reset() after detectFileType has consumed
			// header bytes rewinds to the first byte in every branch below.
			inputStream.mark(buffer.length+1);
			FileUtils.FileType fileType = FileUtils.detectFileType(inputStream);
			if(fileType != null)
			{
				String resultType = fileType.toString();
				// The type is compared through its toString(), so only a constant rendering
				// exactly as "ZIP" or "XML" is handled here; any other detected type leaves the
				// result null.
				if(resultType.equals("ZIP"))
				{
					Log.d("listlogic", "服务端获取文件为zip格式文件");
					inputStream.reset();
					ZipInputStream Zipinputstream = new ZipInputStream(new BufferedInputStream(inputStream)); 
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream();  
					try 
					{
						byte[] b = new byte[1024];
						 // Only the first entry is decompressed; any later entries are ignored.
						 ZipEntry entry = Zipinputstream.getNextEntry();
						if (entry != null)
						{   
							int count = -1;
							boolean isHaveError = false;
	
							while ((count = Zipinputstream.read(b)) != -1) 
							{
								outputStream.write(b, 0, count);
								// A zero-length read is treated as a corrupt archive: the
								// collected bytes are discarded and _inputStream stays null.
								if(count == 0)
								{
									isHaveError = true;
									break;
								}
							}
							if(!isHaveError)
							{
								outputStream.flush();  
								buffer = outputStream.toByteArray();
								inputStream.close();
								outputStream.close();
								Zipinputstream.close();
								Log.d("listlogic", "xml文件名:"+entry.getName());
								_inputStream = new ByteArrayInputStream(buffer);	
							}else {
								inputStream.close();
								outputStream.close();
								Log.e("listlogic", "zip文件发生重大问题");
								Log.e("listlogic", "不能调Zipinputstream.close");
							}
						}
					} 
					catch (EOFException e) 
					{
						Log.e("listlogic", "zip文件解压缩失败");
						e.printStackTrace();
					}
					catch (Exception e) 
					{
						Log.e("listlogic", "zip文件解压缩失败");
						e.printStackTrace();
					}
					catch (OutOfMemoryError e) 
					{
						// The decompressed entry is held entirely in memory, so a large one can
						// raise OutOfMemoryError; catching it makes the method return null instead
						// of ending the process.
						Log.e("listlogic", "zip文件解压缩发生OOM错误");
						e.printStackTrace();
					}
				}else if(resultType.equals("XML"))
				{
					Log.d("listlogic", "服务端获取文件为xml格式文件");
					inputStream.reset();
					_inputStream = inputStream;
				}	
			}else {
				// An undetected type is assumed to be JSON and returned unchanged, rewound to its
				// first byte.
				Log.d("listlogic", "服务端获取文件为json格式文件");
				inputStream.reset();
				_inputStream = inputStream;
			}
		}
		return _inputStream;
	}
	
	/**
	 * Writes only the first entry under desFilePath. An empty archive just closes the stream and
	 * returns, and a destination file that already exists is left as it is.
	 */
	@SuppressWarnings("resource")
	public static void unZipInputStreamToFilePath(InputStream sourceInputStream,String desFilePath) throws ZipException,IOException{
        File desDir=new File(desFilePath);
        if(!desDir.exists()){
            desDir.mkdirs();
        }
        
        ZipInputStream xmlZipInputStream = new ZipInputStream(sourceInputStream);
        ZipEntry entry = xmlZipInputStream.getNextEntry();
        if(entry == null){
            xmlZipInputStream.close();
            return;
        }
		
	        String fileName=entry.getName();
	        String desFileName=desFilePath+File.separator+fileName;
	        
	        File desFile=new File(desFileName);
	        // An entry name such as "../x" resolves outside desFilePath, so it aborts with
	        // ZipException before any file or directory is created for it.
	        if(!isInsideDir(new File(desFilePath+File.separator), desFile)){
	            throw new ZipException("Entry outside target directory: "+fileName);
	        }
	        if(!desFile.exists()){
	            File fileParentDir=desFile.getParentFile();
	            if(!fileParentDir.exists()){
	                fileParentDir.mkdirs();
	            }
	            desFile.createNewFile();
                OutputStream out=new FileOutputStream(desFile);
                try{
                byte buffer[]=new byte[2048];
	            int realLength=-1;
                    while((realLength=xmlZipInputStream.read(buffer))!=-1){
                        out.write(buffer, 0, realLength);
                    }
                    out.flush();
                   
                    } finally {
                    out.close();
                    xmlZipInputStream.close();
                    }
                    
           }
        }

	/**
	 * The ZipFile is not closed here, so the returned enumeration stays readable.
	 */
	public static Enumeration<?> getEntriesEnumeration(File zipFile)
			throws ZipException, IOException {
		ZipFile zf = new ZipFile(zipFile);
		return zf.entries();
	}
	
	/**
	 * Extracts every entry whose name contains name (an empty name matches all of them),
	 * overwriting existing files. Returns the written files in archive order, and zf is closed in
	 * the finally block even when a copy throws.
	 */
	public static ArrayList<File> upZipFileSelectorFile(File zipFile, String folderPath,String name)
			throws ZipException, IOException 
	{
		ArrayList<File> fileList = new ArrayList<File>();
		File desDir = new File(folderPath);
		if (!desDir.exists()) {
			desDir.mkdirs();
		}
		ZipFile zf = new ZipFile(zipFile);
		try {
		for (Enumeration<?> entries = zf.entries(); entries.hasMoreElements();) 
		{
			ZipEntry entry = ((ZipEntry) entries.nextElement());
			if(entry.getName().contains(name))
			{
				String str = folderPath + File.separator + entry.getName();
				File desFile = new File(str);
				// Entries that would land outside folderPath are skipped silently, whereas
				// unZipInputStreamToFilePath throws for them.
				if (!isInsideDir(new File(folderPath + File.separator), desFile)) {
					continue;
				}
				InputStream in = zf.getInputStream(entry);
				if (!desFile.exists()) {
					File fileParentDir = desFile.getParentFile();
					if (!fileParentDir.exists()) {
						fileParentDir.mkdirs();
					}
					desFile.createNewFile();
				}
				OutputStream out = new FileOutputStream(desFile);
				byte buffer[] = new byte[2048];
				int realLength = -1;
				while ((realLength = in.read(buffer)) != -1) {
	                out.write(buffer, 0, realLength);
	            }
				out.flush();
				out.close();
				in.close();
				fileList.add(desFile);
			}
		}
		} finally {
			zf.close();
		}
		return fileList;
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. The appended separator
	 * stops "/data/out" from matching "/data/outer/f", and "/data/out/../x" becomes "/data/x" and
	 * fails. baseDir itself also yields false, because its path lacks the trailing separator.
	 */
	private static boolean isInsideDir(File baseDir, File file) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return filePath.startsWith(basePath);
	}
	
}
