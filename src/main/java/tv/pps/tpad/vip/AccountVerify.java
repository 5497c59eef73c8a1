/*
 * Keeps the logged-in user's account state in one shared instance and provides static encoding
 * helpers. getInstance returns the single eagerly built object, whose setters and getters carry
 * the user name, password, level, VIP and ad-skip data. sAuthCookie is static and shared by every
 * caller. clear() resets all the values it sets to empty. The helpers cover GBK percent-escaping,
 * a Base32 encode and decode pair, upper-case hex MD5 digests, a private key built from user name,
 * password digest and CID, and a level converter.
 */
package tv.pps.tpad.vip;

import android.annotation.SuppressLint;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import tv.pps.modules.Log;

@SuppressLint("DefaultLocale")
public class AccountVerify 
{
	/**
	 * Set only through setLogin and reset to false by clear(); it is not derived from any other
	 * field.
	 */
	private boolean bLogin = false;
	private String m_strUserName;//用户名
	private String m_strUserPassword;//用户密码
	private String m_strEncUserName;
	private String m_strPassMD5;//MD5加密编码的密码
	private String m_strCID;//机器特征变量
	private String m_strPrivateKey;
	private String m_strUID = null; // 用户ID
	private int m_isPlaying; // 是否在播放中登录
	private String m_strSecond = null; // 距离远登录时长
	private String m_strLevel = null; // 用户等级
	private String m_strDisplayName = null; // 用户呢称
	private String m_strFace = null; // 用户头像
	private String m_strOpt = null; // 用户等级权限
	private String m_strDay = null; // vip天数
    /**
     * Starts as "0", but clear() sets it to "", so callers may see either form for no gift.
     */
    private String m_vipGift = "0";//免费时长
    private boolean mSkipAD = false;//跳过前贴广告
    
    

	static final String siteLogin = "http://login.example/login.php";
	static final String siteLogout = "http://login.example/logout.php";
	
	
	/**
	 * Success codes are 0 and 1; the error codes run from 101 to 109, with 500 for the generic
	 * case.
	 */
	public static final int LOGIN_SUCC = 0;
	public static final int LOGIN_SUCC_DOMAIN = 1;
	public static final int LOGIN_ERR_GENERIC = 500;
	public static final int LOGIN_ERR_NOUSER = 101;
	public static final int LOGIN_ERR_PASS = 102;
	public static final int LOGIN_ERR_DOUBLE = 103;
	public static final int LOGIN_ERR_IP = 104;
	public static final int LOGIN_ERR_ULOCK = 105;
	public static final int LOGIN_ERR_INNER = 106;
	public static final int LOGIN_ERR_OVERTIME = 107;
	public static final int LOGIN_ERR_CRCCHANGE = 108;
    public static final int LOGIN_ERR_EMPTYINFO = 109;//服务器返回的Resuslt为空
    
    public interface onLogonStateChangedListener{
        public void onLogonStart();
        public void onLoginning();
        public void onLogonSuccess();
        public void onLogonError();
        public void onLogonCancelled();
    }
    /**
     * Static, so it is shared independently of any instance, and clear() also empties it.
     */
    private static String sAuthCookie = "";
	/**
	 * Built when the class loads; together with the private constructor, this is the only
	 * instance.
	 */
	private static final AccountVerify accountVerify = new AccountVerify();

    private AccountVerify(){}

    public static AccountVerify getInstance(){
        return accountVerify;
    }

	 /**
	  * Index n gives the character for the 5-bit value n; EncodeBase32 repeats the same literal
	  * inline.
	  */
	 static final String base32Chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
	 /**
	  * Decoding subtracts '0' from each upper-cased character, so the valid indices 0..42 cover
	  * '0' through 'Z'; anything outside that range is treated as invalid.
	  */
	 static final int BASE32_LOOKUP_MAX = 43;
	 /**
	  * Each row pairs a character with its 5-bit value, and 0xFF marks a character that
	  * DecodeBase32 skips.
	  */
	 static final byte base32Lookup[][] = 
	 {
         {(byte)'0', (byte)0xFF},
         {(byte)'1', (byte)0xFF},
         {(byte)'2', (byte)0x1A},
         {(byte)'3', (byte)0x1B},
         {(byte)'4', (byte)0x1C},
         {(byte)'5', (byte)0x1D},
         {(byte)'6', (byte)0x1E},
         {(byte)'7', (byte)0x1F},
         {(byte)'8', (byte)0xFF},
         {(byte)'9', (byte)0xFF},
         {(byte)':', (byte)0xFF},
         {(byte)';', (byte)0xFF},
         {(byte)'<', (byte)0xFF},
         {(byte)'=', (byte)0xFF},
         {(byte)'>', (byte)0xFF},
         {(byte)'?', (byte)0xFF},
         {(byte)'@', (byte)0xFF},
         {(byte)'A', (byte)0x00},
         {(byte)'B', (byte)0x01},
         {(byte)'C', (byte)0x02},
         {(byte)'D', (byte)0x03},
         {(byte)'E', (byte)0x04},
         {(byte)'F', (byte)0x05},
         {(byte)'G', (byte)0x06},
         {(byte)'H', (byte)0x07},
         {(byte)'I', (byte)0x08},
         {(byte)'J', (byte)0x09},
         {(byte)'K', (byte)0x0A},
         {(byte)'L', (byte)0x0B},
         {(byte)'M', (byte)0x0C},
         {(byte)'N', (byte)0x0D},
         {(byte)'O', (byte)0x0E},
         {(byte)'P', (byte)0x0F},
         {(byte)'Q', (byte)0x10},
         {(byte)'R', (byte)0x11},
         {(byte)'S', (byte)0x12},
         {(byte)'T', (byte)0x13},
         {(byte)'U', (byte)0x14},
         {(byte)'V', (byte)0x15},
         {(byte)'W', (byte)0x16},
         {(byte)'X', (byte)0x17},
         {(byte)'Y', (byte)0x18},
         {(byte)'Z', (byte)0x19}
     };

     /**
      * Each character carries 5 bits, rounded down to whole bytes: 8 characters give 5 bytes, and
      * 7 give 4.
      */
     private static int DecodeLengthBase32(int base32Length)
     {
         return (int)((base32Length * 5) / 8);
     }

     /**
      * index is the number of bits already filled in buffer[offset]. With at most 3 bits used, a
      * 5-bit value fits in the current byte. Otherwise it is split: its high bits close this byte
      * and its low bits start the next, which is why the buffer has one spare byte beyond outLen.
      * Example: values 1 then 0 set buffer[0] to 1<<3 = 0x08, then offset advances, returning that
      * single byte.
      */
     private static String DecodeBase32(String base32Buffer, int base32BufLen, int outLen)
     {
         int index = 0;
         int offset = 0;
         byte word;
         byte buffer[] = new byte[outLen + 1];
         for(int i = 0; i < outLen + 1; i++)
             buffer[i] = 0;
         for(int i = 0, end = base32Buffer.length(); i < end; i++)
         {
             int lookup = Character.toUpperCase(base32Buffer.charAt(i)) - '0';
             if(lookup < 0 || lookup >= BASE32_LOOKUP_MAX)
                 word = (byte)0xFF;
             else
                 word = base32Lookup[lookup][1];
             // 跳过非法字符
             if(word == (byte)0xFF);
             else if(index <= 3)
             {
                 index = (index + 5) % 8;
                 if(index == 0)
                 {
                     buffer[offset] |= word;
                     offset++;
                 } else
                 {
                     buffer[offset] |= word << 8 - index;
                 }
             } else
             {
                 index = (index + 5) % 8;
                 buffer[offset] |= word >> index;
                 offset++;
                 buffer[offset] |= word << 8 - index;
             }
         }

         // Only the completed bytes 0..offset-1 become the String, using the platform default
         // charset; a trailing partial byte is dropped.
         String ret = new String(buffer, 0, offset);
         return ret;
     }

	 /**
	  * Big-endian: 258 becomes {0, 0, 1, 2}.
	  */
	 public static byte[] int2Byte(int intValue) {
		byte[] b = new byte[4];
		for (int i = 0; i < 4; i++) {
			b[i] = (byte) (intValue >> (3 - i) * 8 & 0xff);
		}
		return b;
	}    
	 /**
	  * Wraps one byte so that toHexString can render it as two hex digits.
	  */
	 public static byte[] byte2Byte(byte intValue)
	 {
		 byte[] b = new byte[1];
		 b[0] = intValue;
		 return b;
	 }
	 
     //对URL进行Escape
 	 private static String Encode(String str) 
 	 {
 		/* GBK格式的编码 */
 		byte[] byteStr = null;
 		// Works on GBK bytes. Each byte with the high bit set, and each listed punctuation byte,
 		// becomes "%" plus two upper-case hex digits; other bytes are copied as characters. So "a
 		// b" gives "a%20b", and a two-byte GBK character gives two escapes. If GBK is unavailable,
 		// iCount stays 0 and the result is empty.
 		int iCount = 0;
 		String szTmp = "";
 			
 		if (str == null)
 			return null;
 		try
 		{
 			byteStr = str.getBytes("gbk");
 			iCount = byteStr.length;
 		} catch (UnsupportedEncodingException e) 
 		{
 			Log.e("vip", "Encode(): " + e);
 			e.printStackTrace();
 		}
 		for (int i = 0; i < iCount; i++) 
 		{
 			byte c = byteStr[i];
 			long x = 0;
 			// Masking gives the unsigned value 0..255, so the high-bit test and the hex output
 			// never see a negative byte.
 			x = c & 0xff;
 			if (c == '\'') 
 			{
 				szTmp += c;
 			} else if ((x & 0x80) != 0 || (byte) c == '\\' || (byte) c == '/'
 								|| (byte) c == ':' || (byte) c == '*' || (byte) c == '?'
 								|| (byte) c == '<' || (byte) c == '>' || (byte) c == '%'
 								|| (byte) c == '&' || (byte) c == '|' || (byte) c == ' '
 								|| (byte) c == '+' || (byte) c == ';' || (byte) c == '='
 								|| (byte) c == '[' || (byte) c == ']' || (byte) c == '{'
 								|| (byte) c == '}' || (byte) c == '^' || (byte) c == '~'
 								|| (byte) c == '`' || (byte) c == '@' || (byte) c == '!'
 								|| (byte) c == '$' || (byte) c == '\'' || (byte) c == '\"'
 								|| (byte) c == ',' || (byte) c == '-' || (byte) c == '#'
 								|| (byte) c == ')' || (byte) c == '(')
 			{
 				szTmp += "%";
 				szTmp += toHexString(byte2Byte((byte) x), "");
 			} else 
 			{
 				szTmp += (char) c;
 			}
 		}
 		return szTmp;
 	}
     
     private static int EncodeLengthBase32(int rawLength)
     {
         // Rounds 8 bits per 5 up to whole characters and adds one slot: 5 bytes give 8+0+1 = 9,
         // and 3 bytes give 4+1+1 = 6.
         return (rawLength * 8) / 5 + ((rawLength % 5) != 0 ? 1 : 0) + 1;
     }
     /**
      * index is the bit offset inside buffer[i]. With index at most 3, the next 5 bits lie in one
      * byte and are shifted down and masked. Above 3, the group takes the low 8-index bits of this
      * byte plus the top bits of the next, or zeros at the end. Example: byte 0x08 yields 1 ('B')
      * then three zero bits padded to 0 ('A'), so "BA"; no padding characters follow.
      */
     private static String EncodeBase32(byte buffer[], int bufLen, int outLen)
     {
         byte szTmp[] = new byte[outLen];
         int pos = 0;
         short word;
         for(int i = 0; i < outLen; i++)
             szTmp[i] = 0;
         int i = 0;
         for(int index = 0; i < bufLen;)
             if(index > 3)
             {
                 // Shift binds tighter than &, so the mask is 0xFF >> index, keeping the 8-index
                 // low bits not yet emitted.
                 word = (short)(buffer[i] & (short)0xFF >> index);
                 index = (index + 5) % 8;
                 word = (short)(word << index);
                 if(i < bufLen - 1)
                     word = (short)(word | buffer[i + 1] >> 8 - index);
                 i++;
                 szTmp[pos] = (byte) "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".charAt(word);
                 pos++;
             } else
             {
                 word = (short)(buffer[i] >> 8 - (index + 5) & 0x1F);
                 index = (index + 5) % 8;
                 if(index == 0)
                     i++;
                 szTmp[pos] = (byte) "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".charAt(word);
                 pos++;
             }

         String tmp = new String(szTmp, 0, pos);
         return tmp;
     }

     /**
      * Returns null if any input is null or empty; otherwise returns the MD5 hex of the three
      * strings concatenated in this order.
      */
     private static String EncodePrivateKey(String strUsername, String strPassMD5, String strCID)
     {
         String strPrivateKey = null;
         if((strUsername == null || strPassMD5 == null || strCID == null) ||
                 (strUsername.equals("") || strPassMD5.equals("") || strCID.equals("")));
         else
         {
             String strOrigin = strUsername + strPassMD5 + strCID;
             strPrivateKey = calcMd5(strOrigin);
         }
         return strPrivateKey;
     }

     // 验证用账号密码算MD5
     public static String calcMd5(String s) 
     {
 		MessageDigest algorithm = null;
 		try {
 			algorithm = MessageDigest.getInstance("MD5");
 			algorithm.reset();
 			// getBytes uses the platform default charset, so non-ASCII input can hash differently
 			// between charsets. The result is always 32 upper-case hex characters, and a missing
 			// MD5 provider is rethrown unchecked.
 			algorithm.update(s.getBytes());
 		} catch (NoSuchAlgorithmException e) {
 			Log.v("vip","toMd5(): " + e);
 			throw new RuntimeException(e);
 		}
 		return toHexString(algorithm.digest(), "");
 	}
 	
 	private static String toHexString(byte[] bytes, String separator) 
 	{
 			StringBuilder hexString = new StringBuilder();
 			char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7',
 					'8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
 			for (byte b : bytes) 
 			{
 				// Shifting and then masking with 0x0F removes the sign extension of negative
 				// bytes, so -1 prints as "FF".
 				hexString.append(hexDigits[(b >> 4) & 0x0F]);
 				hexString.append(hexDigits[b & 0x0F]);
 			}
 			return hexString.toString();
 	}
    
     /**
      * Reads the first six characters as three two-digit numbers weighted 360, 30 and 1, so
      * "010203" gives 360+60+3 = 423. Null or empty input returns "". Shorter input throws
      * StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
      */
     private static String calcUserLevel(String level)
     {
         String nRet = "";
         if(level != null && !level.equals(""))
         {
         String strSun = level.substring(0, 2);
         int iSun = Integer.parseInt(strSun);
         String strMoon = level.substring(2, 4);
         int iMoon = Integer.parseInt(strMoon);
         String strStar = level.substring(4, 6);
         int iStar = Integer.parseInt(strStar);
         int ilevel = iSun * 360 + iMoon * 30 + iStar;
        nRet = Integer.toString(ilevel);
         }
         return nRet;
     }

	public void setLogin(boolean bLogin) {
		this.bLogin = bLogin;
	}

	public boolean isLogin() {
		return bLogin;
	}

	public void setRepeatInterval(String interval) {
		m_strSecond = interval;
	}

	public String getRepeatInterval() {
		return m_strSecond;
	}

	public void setUserLevel(String level) {
		m_strLevel = level;
	}

	public String getUserLevel() {
		return m_strLevel;
	}

	public void setDisplayName(String name) {
		m_strDisplayName = name;
	}

	public String getDisplayName() {
		return m_strDisplayName;
	}
	
	public void setFaceUrl(String headUrl)
    {
        m_strFace = headUrl;
    }
	
	public String getFaceUrl()
	{
	    return m_strFace;
	}

	public void setLevelOpt(String opt) {
		m_strOpt = opt;
	}

	public String getLevelOpt() {
		return m_strOpt;
	}

	public void setVipDay(String day) {
		m_strDay = day;
	}

	public String getVipDay() {
		return m_strDay;
	}

    public void setVipGift(String gift) {
        m_vipGift = gift;
    }

    public String getVipGift() {
        return m_vipGift;
    }

	public String getM_strUID() {
		return m_strUID;
	}

	public void setM_strUID(String m_strUID) {
		this.m_strUID = m_strUID;
	}

	public String getM_strUserName() {
		return m_strUserName;
	}

	public void setM_strUserName(String m_strUserName) {
		this.m_strUserName = m_strUserName;
	}

	public String getM_strUserPassword() {
		return m_strUserPassword;
	}

	public void setM_strUserPassword(String m_strUserPassword) {
		this.m_strUserPassword = m_strUserPassword;
	}

	public String getM_strCID() {
		return m_strCID;
	}

	public void setM_strCID(String m_strCID) {
		this.m_strCID = m_strCID;
	}

	public static String getsAuthCookie() {
		return sAuthCookie;
	}

	public static void setsAuthCookie(String _sAuthCookie) {
		sAuthCookie = _sAuthCookie;
	}

    public boolean isSkipAD() {
        return mSkipAD;
    }

    public void setSkipAD(boolean bSkipAD) {
        mSkipAD = bSkipAD;
    }
    
    /**
     * Uses empty strings rather than null, so the getters return "" afterwards, including
     * getVipGift, whose initial value was "0". Fields not set here keep their values.
     */
    public void clear() {
		setDisplayName("");
		setFaceUrl("");
		setLevelOpt("");
		setLogin(false);
		setM_strCID("");
		setM_strUID("");
		setM_strUserName("");
		setM_strUserPassword("");
		setRepeatInterval("");
		setsAuthCookie("");
		setSkipAD(false);
		setUserLevel("");
		setVipDay("");
		setVipGift("");
	}
    
    

}
