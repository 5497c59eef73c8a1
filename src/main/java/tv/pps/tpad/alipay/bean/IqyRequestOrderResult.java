package tv.pps.tpad.alipay.bean;

/**
 * Answer of the order request (dopay.action): the Alipay order string, the order code and the
 * server's message.
 */
public class IqyRequestOrderResult {
    private String content;//支付宝订单串
    private String orderCode;//订单号
    private String message;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
