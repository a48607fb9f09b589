/*
 * Turns a PaymentEvent into one callback per result: the @Handle method switches on the event's
 * result and calls the matching hook, which subclasses implement. Being a OnceEventHandler, an
 * instance is dropped after its first handled event, so it answers a single payment.
 */
package com.galvolin.event.handler;

import com.galvolin.event.Handle;
import com.galvolin.event.PaymentEvent;

/**
 * @name PaymentHandler
 * Once-only: every pay request registers a new one.
 */
public abstract class PaymentHandler implements OnceEventHandler {
    @Handle(PaymentEvent.class)
    private void onPaymentEvent(PaymentEvent paymentEvent) {
        // A result that matches none of these cases calls no hook.
        switch (paymentEvent.getResult()) {
            case PaymentEvent.SUCCESS:
                onPaymentSuccess(paymentEvent);
                break;
            case PaymentEvent.FAILED:
                onPaymentFailed();
                break;
            case PaymentEvent.CANCEL:
                onUserCancel();
                break;
            case PaymentEvent.TOKEN_UNAVAILABLE:
                onUserTokenUnavailable();
                break;
            case PaymentEvent.SERVER_ERROR:
                onServerError();
                break;
            case PaymentEvent.PROCESSING:
                onPaymentProcessing();
                break;
        }
    }

    /**
     * Only the success hook receives the event itself; the other hooks get no data.
     */
    abstract protected void onPaymentSuccess(PaymentEvent paymentEvent);

    abstract protected void onPaymentFailed();

    abstract protected void onUserCancel();

    abstract protected void onUserTokenUnavailable();

    abstract protected void onServerError();

    /**
     * Not abstract, unlike the other hooks: a subclass that ignores the processing state inherits
     * this no-op.
     */
    protected void onPaymentProcessing() {
    }
}
