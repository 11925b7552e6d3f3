package jy.sdk.common.bean;

/**
 * An order created by the platform server.
 */
public class JyOrder {

    private String orderId;

    private String extend;

    public JyOrder(String orderId, String extend) {
        this.orderId = orderId;
        this.extend = extend;
    }

    /**
     * The platform's order id.
     */
    public String getMsg() {
        return orderId;
    }
}
