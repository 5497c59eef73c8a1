package tv.pps.tpad.vip.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class RuntimeUtils {
	
	public static void main(String[] args){
		RuntimeUtils.pingBAIDU();
		RuntimeUtils.pingSINA();
	}
	public static boolean pingBAIDU(){
		return RuntimeUtils.ping("ping -c1 -w1 www.baidu.com");
	}
	
	public static boolean pingSINA(){
		return RuntimeUtils.ping("ping -c1 -w1 www.sina.com");
	}
	
	/**
	 * Runs the argument as a whole command line, not as a host name. Returns true only when the
	 * command's output holds a reply line (" bytes from "), and false on empty output or an
	 * IOException.
	 */
	public static boolean ping(String domain){
		String domainURL = domain;
		boolean connect = false;
		try {
			Process p = Runtime.getRuntime().exec(domainURL);
			InputStream is = p.getInputStream();

			String originalStr = readString(is);
			if(originalStr != null&&originalStr.contains(" bytes from ")){
				connect = true;
			}
			p.destroy();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return connect;
	}
	
	
	/**
	 * Reads to end of stream one byte at a time, then decodes with the platform default charset.
	 * Returns null when nothing was read or reading fails.
	 */
	private static String readString(InputStream is) {
		String originalStr = null;
		try {
			List<Byte> byteList = new ArrayList<Byte>();
			int bips = -1;
			while(true){
				bips = is.read();
				if(bips != -1){
					byteList.add((byte)bips);
				}else{
					break;
				}
			}
			if(byteList.size() >0){
				byte[] bytes = new byte[byteList.size()];
				for(int i=0;i<byteList.size();i++){
					bytes[i] = byteList.get(i);
				}
				originalStr = new String(bytes);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return originalStr;
		
	}
}
