/*
 * Carries the pay screen's outcome as an event: one of the class comment's result codes plus the
 * order and product ids, each set once by the constructor and read through a getter.
 */
package com.galvolin.event.exevent;

import com.galvolin.event.Event;

/**
 * @name ActivityPayResultEvent
 * Sent by PayActivity. Result codes: 0 paid, 1 failed, 4 processing, 5 cancelled.
 */
public class ActivityPayResultEvent implements Event {

    private final int resultCode;
    private final String orderId;
    private final String productId;

    public ActivityPayResultEvent(int resultCode, String orderId, String productId) {
        this.resultCode = resultCode;
        this.orderId = orderId;
        this.productId = productId;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }
}
