/*
 * Mutable holder for the state of one order: a paid flag, a message and an order number; the paid
 * flag can be set but has no getter.
 */
package tv.pps.tpad.alipay.bean;

/**
 * 订单状态
 */
public class OrderState {
    private boolean paid;
    private String message;
    private String orderNo;

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
