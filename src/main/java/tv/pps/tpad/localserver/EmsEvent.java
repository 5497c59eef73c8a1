/*
 * Defines integer event codes in three numbered ranges: ETVOD codes from 0 to 33, EPPS codes from
 * 34 to 40, and BPLS codes from 1000 to 1008. Every code after the first two is derived from an
 * earlier constant, so changing a base value shifts every code chained to it. The class holds no
 * instance state. EmsServer's native getEmsEvent is declared to return this type.
 */
package tv.pps.tpad.localserver;

public class EmsEvent {

	
	public static final int	ETVOD_SERVER_TIMEOUT	= 0x00;
	public static final int	ETVOD_NO_SERVER		= 0x01;
	/**
	 * Codes after ETVOD_NO_SERVER are offsets from it, so this one is 1 + 1 = 2, and
	 * ETVOD_DATA_TIMEOUT at offset 26 is 27.
	 */
	public static final int	ETVOD_SERVER_NO_RESPONSE = ETVOD_NO_SERVER +1;
	public static final int	ETVOD_SERVER_INVALID = ETVOD_NO_SERVER +2;
	public static final int	ETVOD_VERSION_LOW = ETVOD_NO_SERVER +3;
	public static final int	ETVOD_CLIENT_NAME = ETVOD_NO_SERVER +4;
	public static final int	ETVOD_URL_INVALID = ETVOD_NO_SERVER +5;
	public static final int	ETVOD_NO_SERVICE = ETVOD_NO_SERVER +6;
	public static final int	ETVOD_OUT_OF_SERVICE = ETVOD_NO_SERVER +7;
	public static final int	ETVOD_MEDIA_INFO_ERROR = ETVOD_NO_SERVER +8;
	public static final int	ETVOD_INDEX_INFO_ERROR = ETVOD_NO_SERVER +9;
	public static final int	ETVOD_NO_INDEX = ETVOD_NO_SERVER +10;
	public static final int	ETVOD_NO_MEIDIA = ETVOD_NO_SERVER +11;
	public static final int	ETVOD_MULTI_INSTANCE = ETVOD_NO_SERVER +12;
	public static final int ETVOD_PREPARE_MEDIA_INFO = ETVOD_NO_SERVER + 13;
	public static final int ETVOD_GETTING_MEDIA_INFO = ETVOD_NO_SERVER + 14;
	public static final int ETVOD_GETTING_INDEX_INFO = ETVOD_NO_SERVER + 15;
	public static final int ETVOD_PLAYING     = ETVOD_NO_SERVER + 16;
	public static final int ETVOD_BUFFERING     = ETVOD_NO_SERVER + 17;
	public static final int ETVOD_CONNECTING   = ETVOD_NO_SERVER + 18;
	public static final int	ETVOD_MEDIA_READY   = ETVOD_NO_SERVER + 19;
	public static final int ETVOD_PARSING_SERVER   = ETVOD_NO_SERVER + 20;
	public static final int ETVOD_GET_MEDIA_INFO   = ETVOD_NO_SERVER + 21;
	public static final int ETVOD_BUFFERED   = ETVOD_NO_SERVER + 22;
	public static final int ETVOD_PREPARE_MEDIA   = ETVOD_NO_SERVER + 23;
	public static final int ETVOD_STORAGE_ERROR   = ETVOD_NO_SERVER + 24;
	public static final int ETVOD_QUIT   = ETVOD_NO_SERVER + 25;
	public static final int ETVOD_DATA_TIMEOUT   = ETVOD_NO_SERVER + 26;
	
	/**
	 * The update and authorization group continues the same chain: ETVOD_UPDATING is 1 + 27 = 28,
	 * and ETVOD_AUTH_INVALID is 1 + 32 = 33.
	 */
	public static final int ETVOD_UPDATING   = ETVOD_NO_SERVER + 27;
	public static final int ETVOD_UPDATE_FAILED   = ETVOD_NO_SERVER + 28;
	public static final int ETVOD_UPDATE_OK   = ETVOD_NO_SERVER + 29;
	public static final int ETVOD_AUTH_UNPASSED   = ETVOD_NO_SERVER + 30;
	public static final int ETVOD_AUTH_PASSED   = ETVOD_NO_SERVER + 31;
	public static final int ETVOD_AUTH_INVALID   = ETVOD_NO_SERVER + 32;
	
	/**
	 * EPPS codes chain from ETVOD_AUTH_INVALID, so they run from 34 here to 40 for
	 * EPPS_DOWNLOAD_SPEED. A new ETVOD code placed after offset 32 would take the value 34 and
	 * collide with this one unless the EPPS base moves too.
	 */
	public static final int EPPS_AUTH_FAILED   = ETVOD_AUTH_INVALID + 1;
	public static final int EPPS_ALLOCATE_PGF    = ETVOD_AUTH_INVALID + 2;
	public static final int EPPS_BUFFERED_SECS    = ETVOD_AUTH_INVALID + 3;
	public static final int EPPS_MP4HEADER_PARSED_FAILD   = ETVOD_AUTH_INVALID + 4;
	public static final int EPPS_BIP_PARSED_OK    = ETVOD_AUTH_INVALID + 5;
	public static final int EPPS_MP4HEADER_PARSED_OK    = ETVOD_AUTH_INVALID + 6;
	public static final int EPPS_DOWNLOAD_SPEED     = ETVOD_AUTH_INVALID + 7;
	
	/**
	 * BPLS codes are based on ETVOD_SERVER_TIMEOUT, which is 0, so they sit at 1000 to 1008. That
	 * keeps them well clear of the chained codes, which all fall below 41.
	 */
	public static final int BPLS_PREPARE_PERCENT = ETVOD_SERVER_TIMEOUT + 1000;
	public static final int BPLS_NO_META = ETVOD_SERVER_TIMEOUT + 1001;
	public static final int BPLS_INCORRECT_META = ETVOD_SERVER_TIMEOUT + 1002;
	public static final int BPLS_NO_MP4HEADER = ETVOD_SERVER_TIMEOUT + 1003;
	public static final int BPLS_HOST_ERROR = ETVOD_SERVER_TIMEOUT + 1004;
	public static final int BPLS_HOST_TIMEOUT = ETVOD_SERVER_TIMEOUT + 1005;
	public static final int BPLS_HOST_CHANGE = ETVOD_SERVER_TIMEOUT + 1006;
	public static final int BPLS_NO_HOSTS = ETVOD_SERVER_TIMEOUT + 1007;
	public static final int BPLS_HTTP_ERROR = ETVOD_SERVER_TIMEOUT + 1008;
	
}
