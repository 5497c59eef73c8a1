/*
 * Process-wide configuration object, created eagerly as a single static instance and reached
 * through getInstance. Its public fields are written directly by callers; for example, the payment
 * activity sets the plugin name, channel, product type and status. Every caller shares and can
 * overwrite the same values, with no locking.
 */
package tv.pps.tpad.alipay.bean;

import java.io.Serializable;

/**
 * 支付配置参数
 */
public class PayConfig implements Serializable {
    private static final long serialVersionUID = 1L;
    private final static PayConfig instance = new PayConfig();

    public String pluginName;//插件名
    public String payChannel;//支付渠道
    public String payStatus;//支付状态
    public String productType;
    public String bizType;
    public String extra;

    /**
     * The private constructor means code outside this class can only reach the object through
     * getInstance.
     */
    private PayConfig() {

    }

    public static PayConfig getInstance() {
        return instance;
    }

}
