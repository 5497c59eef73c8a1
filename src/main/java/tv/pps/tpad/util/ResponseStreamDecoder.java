/*
 * Reads a whole response into memory and returns a stream over its content. ZIP data is unpacked
 * from its first entry; XML, and data of no detected type (handled as JSON), is returned
 * unchanged. The result is null when the input yields no bytes, when unzipping fails or reads zero
 * bytes, or when the detected type is neither ZIP nor XML.
 */
package tv.pps.tpad.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import tv.pps.modules.PpsLog;

/**
 *返回体解析器
 */
public class ResponseStreamDecoder {

	public static InputStream decodeResponse(InputStream input) {
		
		InputStream retInputStream = null;
		
		byte[] readbts = HttpUtil.readBytes(input);
		
		ByteArrayInputStream tmpin = null;
		
		if(readbts != null) {
			tmpin = new ByteArrayInputStream(readbts);
			
			// The mark limit exceeds the buffer length, so reset() can always rewind to the first
			// byte after detectFileType has consumed the header.
			tmpin.mark(readbts.length+1);
			
			FileUtils.FileType filetype = FileUtils.detectFileType(tmpin);
			
			if(filetype != null) {
				String tmpstr = filetype.toString();
				if(tmpstr.equals("ZIP")) {
					PpsLog.debug("listlogic","服务端获取文件为zip格式文件");
					tmpin.reset();
					ZipInputStream zip = new ZipInputStream(new BufferedInputStream(tmpin));
					 
		            ZipEntry entry; 

		            ByteArrayOutputStream fos = new ByteArrayOutputStream();
		            try { 
		            	 
		            	int count;
			            byte[] buf = new byte[1024]; 
			            boolean readOk = true;
		            	
		                // Only the first archive entry is decompressed, and any further entries
		                // are ignored.
		                if ((entry = zip.getNextEntry()) != null) { 
		                	// 读到0字节视为解压失败
		                	while((count=zip.read(buf)) != -1) { 
		                          fos.write(buf, 0, count);
		                          // A zero-byte chunk is written before this check, but on this
		                          // path the output is discarded and null is returned.
		                          if(count == 0) {
		                        	  readOk = false;
		                        	  break;
		                          }
		                    } 
		                	if(readOk) {
			                    fos.flush();
			                    byte[] buf2 = fos.toByteArray();
			                    
			                    tmpin.close();
			                    fos.close();
			                    zip.close();
			                    
		                        PpsLog.debug("listlogic","xml文件名:" + entry.getName());
		                        retInputStream = new ByteArrayInputStream(buf2);
		                	} else {
		                		tmpin.close();
		                		fos.close();
		                		retInputStream = null;
		                		PpsLog.error("listlogic", "zip文件发生重大问题");
		                		PpsLog.error("listlogic", "不能调Zipinputstream.close");
		                	}
		                } 
		                
		            } catch(EOFException e) {
		            	// Every failure path, including OutOfMemoryError, leaves retInputStream
		            	// null, so callers must handle a null result.
		            	PpsLog.error("listlogic", "zip文件解压缩失败");
		            	e.printStackTrace();
		            } catch (Exception e) { 
		            	PpsLog.error("listlogic", "zip文件解压缩失败");
		                e.printStackTrace();
		            } catch (OutOfMemoryError e) {
		            	PpsLog.error("listlogic", "zip文件解压缩发生OOM错误");
		            	e.printStackTrace();
		            }
				} else if(filetype.toString().equals("XML")) {
					PpsLog.debug("listlogic","服务端获取文件为xml格式文件");
					tmpin.reset();
					retInputStream = tmpin;
				}
			} else {
				// 按照JSON格式文件操作
				PpsLog.debug("listlogic","服务端获取文件为json格式文件");
				tmpin.reset();
				retInputStream = tmpin;
			}
		}
		
		return retInputStream;
	}

}
