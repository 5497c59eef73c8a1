/*
 * Holds one payment result in a single shared, serializable instance. The constructor is private,
 * so getInstance always returns the same object, and callers read and write its public fields
 * directly.
 */
package tv.pps.tpad.alipay.bean;

import java.io.Serializable;

public class VipPayMessage implements Serializable
{

	private static final long serialVersionUID = 1L;
	public String payResult;
	public String payDetail;
	public String payType;
	public String payPartner;
	public String payMoney;
	public String payItem;

	private VipPayMessage()
	{
		super();

	}
	
	private static final VipPayMessage vipPayMessage = new VipPayMessage();
	

	public static VipPayMessage getInstance()
	{
		return vipPayMessage;
	}
	

}
