/*
 * Process-wide static fields holding the local and server version numbers and the download details
 * used when checking for a client update.
 */
package tv.pps.tpad.update;

public class UpdateInformation {
	public static int localVersion = 1;//本地版本信息
	public static int serverVersion = 1;//服务器上版本信息
	public static int serverFlag = 0;
	public static int lastForce = 0;//最后强制更新版本号
	public static String Durl = "";//更新客户端的下载地址 
	public static String MD5 = "";//客户端的MD5值，用于验证下载更新包的整体性
	public static String upgradeinfo = "";//更新客户端的描述信息
	public static String downloadDir = ".pps/PPStv_update";//下载目录
}
