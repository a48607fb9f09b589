package com.galvolin.engine.manager;

import android.app.Activity;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.event.PaymentEvent;
import com.galvolin.event.handler.PaymentHandler;
import com.galvolin.manager.PaymentManager;
import com.galvolin.manager.TrackManager;

import java.lang.ref.SoftReference;

/**
 * Shared part of the payment managers: requestPay keeps the activity and registers the caller's
 * handler, doPay runs the platform's payment, and the notify methods report its outcome as a
 * PaymentEvent.
 */
public abstract class AbstractPaymentManager implements PaymentManager {

    protected SoftReference<Activity> activityRef;

    protected abstract void doPay(PaymentRequest request);

    /**
     * The activity of the latest request, or the controller's active one (a manager made for one
     * order has no request of its own).
     */
    protected Activity getActivityContext() {
        Activity activity = activityRef == null ? null : activityRef.get();
        return activity != null ? activity : (Activity) GalvolinController.getInstance().getActiveContext();
    }

    @Override
    public void requestPay(Activity context, PaymentRequest request, PaymentHandler handler) {
        activityRef = new SoftReference<Activity>(context);
        GalvolinController.getInstance().getActivityManager().setActiveActivity(context);
        if (handler != null) {
            GalvolinController.getInstance().getEventManager().registerEventHandler(handler);
        }
        doPay(request);
    }

    private void notifyPayment(int result, String orderId, String productId) {
        GalvolinController.getInstance().getEventManager().dispatchEvent(new PaymentEvent(result, orderId, productId));
    }

    protected void notifyPaySuccess(String orderId, String productId) {
        GalvolinController.getInstance().getTrackManager()
                .trackEvent(new TrackManager.TrackEvent("FINISH_ORDER").setExtraParams("orderId", orderId));
        notifyPayment(PaymentEvent.SUCCESS, orderId, productId);
    }

    protected void notifyCancelPay(String orderId) {
        notifyPayment(PaymentEvent.CANCEL, orderId, null);
    }

    protected void notifyPayProcessing() {
        notifyPayment(PaymentEvent.PROCESSING, null, null);
    }

    protected void notifyPayFailed() {
        notifyPayment(PaymentEvent.FAILED, null, null);
    }

    protected void notifyUserTokenUnavailable() {
        notifyPayment(PaymentEvent.TOKEN_UNAVAILABLE, null, null);
    }
}
