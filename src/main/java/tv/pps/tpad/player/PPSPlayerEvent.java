/*
 * Defines constants for playback start timeouts and the negative error codes that playback start
 * and caching can report. Each timeout is in milliseconds, written as seconds times 1000.
 */
package tv.pps.tpad.player;

public class PPSPlayerEvent {
	public final static int P2P_PLAY_DEFAULT_TIMEOUT = 250 * 1000; // 默认超时时间:250s
	public final static int START_PLAY_DEFAULT_TIMEOUT = 250 * 1000; // 默认超时时间:250s
	public final static int HTTP_PLAY_DEFAULT_TIMEOUT = 40 * 1000; // 接口就绪超时时间:40s
	/**
	 * 60 * 1000 gives 60000 ms, which is 60 seconds.
	 */
	public final static int HTTP_PLAY_LAST_TIMEOUT = 60 * 1000; // http启动超时第二套逻辑
	/**
	 * The RET_STARTTASK codes run in steps of one from -2126512124 to -2126512117, eight values in
	 * all.
	 */
	public final static int RET_STARTTASK_GET_MEDIA_INFO_TIMEOUT  = -2126512124;//首次发送获取媒体信息超时 
	public final static int RET_STARTTASK_GET_BASEINFO_TIMEOUT  = -2126512123;//获取基本信息超时
	public final static int RET_STARTTASK_GET_MP4HEADER_TIMEOUT  = -2126512122;//获取mp4头信息超时
	public final static int RET_STARTTASK_CACHE_1ST_BUF_TIMEOUT  = -2126512121;//首次缓存超时
	public final static int RET_STARTTASK_GET_BIP_TIMEOUT  = -2126512120;//获取播放大bip超时
	public final static int RET_STARTTASK_INVALID_VODID  = -2126512119;////无效的vid(地址没有或者错误)
	public final static int RET_STARTTASK_NO_URL  = -2126512118;////点播地址错误
	public final static int RET_STARTTASK_FTO_INVALID  = -2126512117;////点播源没有指定
	public final static int RET_BP_STARTTASK_FAIL  = -2113929209;//缓存任务创建失败
	

	/**
	 * These codes, like RET_BP_STARTTASK_FAIL, are negative int values.
	 */
	public final static int MEDIA_ERR_START_TIMEOUT = -2113929210;//m缓存模式下启动超时
	public final static int MEDIA_ERR_PREPARED_TIMEOUT = -2113929211;//无法准备，未初始化播放器
	public final static int ERR_NO_DATA = -2080374784;	//没有数据
	public final static int ERR_NO_BASELINE_SOURCE = -2113929194;	//无基线源数据。从缓存下载列表XML中没有找到基线源的信息。
	public final static int ERR_NO_BASELINE_XML = -2097152000;	//没有下载到基线源XML文件。解析基线源XML出错。
	public final static int MEDIA_ERR_NO_H264_HIGHLINE_DECODER = -2113929216;	//没有H264高规格解码器
}
