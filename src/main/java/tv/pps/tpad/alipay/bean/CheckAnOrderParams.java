/*
 * Parcelable holder for the query of one order: pay type, order id and amount. writeToParcel and
 * CREATOR use the same field order, so an instance can be put in an Intent or Bundle and rebuilt
 * on the other side.
 */
package tv.pps.tpad.alipay.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 订单查询参数
 */
public class CheckAnOrderParams implements Parcelable {
    /**
     * No setter exists, so this stays "vip" unless a parcel being read carries another value.
     */
    private String payType = "vip";
    private String orderId;
    private String orderAmount;

    public String getPayType() {
        return payType;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The writes must stay in the same order as the reads in createFromParcel; swapping two
        // lines would move values into the wrong fields when the object is rebuilt.
        out.writeString(payType);
        out.writeString(orderId);
        out.writeString(orderAmount);
    }

    public static final Parcelable.Creator<CheckAnOrderParams> CREATOR = new Parcelable.Creator() {
        @Override
        public CheckAnOrderParams createFromParcel(Parcel in) {
            // The no-arg constructor sets payType to "vip", but the next line overwrites it with
            // whatever the parcel holds, which may be null.
            CheckAnOrderParams params = new CheckAnOrderParams();
            params.payType = in.readString();
            params.orderId = in.readString();
            params.orderAmount = in.readString();
            return params;
        }

        public Object[] newArray(int size) {
            return new CheckAnOrderParams[size];
        }
    };

}
