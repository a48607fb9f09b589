/*
 * Immutable payment outcome dispatched through the event manager: a result code plus optional
 * order and product ids.
 */
package com.galvolin.event;

/**
 * @name PaymentEvent
 */
public final class PaymentEvent implements Event {

    /**
     * Result codes, sent by AbstractPaymentManager's notify methods.
     */
    public static final int SUCCESS = 0;
    public static final int FAILED = 1;
    public static final int CANCEL = 2;
    public static final int TOKEN_UNAVAILABLE = 3;
    public static final int SERVER_ERROR = 4;
    public static final int PROCESSING = 5;

    private final int result;

    /**
     * AbstractPaymentManager sets this only for success and cancel; its other notify methods leave
     * it null.
     */
    private final String orderId;

    /**
     * AbstractPaymentManager sets this only on success.
     */
    private final String productId;

    public PaymentEvent(int result, String orderId, String productId) {
        this.result = result;
        this.orderId = orderId;
        this.productId = productId;
    }

    public int getResult() {
        return result;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }
}
