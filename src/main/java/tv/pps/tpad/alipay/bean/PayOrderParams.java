/*
 * Mutable holder for the parameters of one payment request. Business type, product type and app id
 * are fixed defaults with getters only. All other fields start as null and are filled through
 * setters. Amounts are plain strings that are neither parsed nor checked here.
 */
package tv.pps.tpad.alipay.bean;

/**
 * 支付参数
 */
public class PayOrderParams {

    private String returnUrl;
    private String notifyUrl;
    private String orderNo;
    private String partnerId;
    private String subject;
    private String body;
    private String sellerId;
    /**
     * Kept as text exactly as the setter received it; no format or range is enforced.
     */
    private String totalFee;
    private String signType;
    /**
     * These three defaults cannot be changed, so every instance reports "vip", "standard" and
     * "2604".
     */
    private String businessType = "vip";
    private String productType = "standard";
    private String appId = "2604";

    public String getBusinessType() {
        return businessType;
    }

    public String getProductType() {
        return productType;
    }

    public String getAppId() {
        return appId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public String getSellerId() {
        return sellerId;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

}
