package tv.pps.tpad.alipay;

/**
 * 签约合作者身份ID
 * 签约卖家支付宝账号
 */
public class PartnerConfig {
	// 合作商户ID。用签约支付宝账号登录ms.alipay.com后，在账户信息页面获取。
	public static final String PARTNER = "YOUR_PARTNER_ID";
	// 收款支付宝账号。用签约支付宝账号登录ms.alipay.com后，在账户信息页面获取。
	public static final String SELLER = "YOUR_PARTNER_ID";
	// 商户（RSA）私钥
	public static final String RSA_PRIVATE = "";
	// 支付宝（RSA）公钥。用签约支付宝账号登录ms.alipay.com后，在密钥管理页面获取。
	public static final String RSA_ALIPAY_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCI63eYhpYFyV14OJ2DdZS8DTh8JzFmqY0Y3v3w mHbo94H81Zkvj9onlRokS7uafpsErGEueSbKewNhU/9R51jjx0o3Xnm05YXbPUsXpZT6+Su2/LNl 9UZNoDhIDIo1jdHxgUZM1rLIUaM2HJcggw4B4CdUzutbq6SfBQI3MjkhRwIDAQAB";
	// 支付宝安全支付服务客户端APK的文件名
	public static final String ALIPAY_PLUGIN_NAME = "AlipayMSP206_PPS3_V3.5.4.0619.apk";
}
