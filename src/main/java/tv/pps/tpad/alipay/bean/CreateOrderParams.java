/*
 * Mutable holder of the parameters used to create an order. Platform id, operation and app id have
 * fixed defaults and no setters. Callback URL and extra can only be written here, because no
 * getters for them exist.
 */
package tv.pps.tpad.alipay.bean;

/**
 * 创建订单的时候，需要的参数
 */
public class CreateOrderParams {
    private String platformId = "10002";
    private String operation = "vip_order_create";
    private String orderId;
    private String userId;
    private String appId = "2604";
    private String callbackUrl;
    private String extra;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
