/*
 * Creates orders for the gavegame platform and reports payment outcomes. doPay sends a
 * CreateOrderRequest. On success it opens PayActivity on the main thread with the order and
 * merchant URL, caches an Order and tracks a CREATE_ORDER event. Failure codes become a dialog, a
 * token-invalid notice or a plain failure. The outcome from PayActivity arrives later as an
 * ActivityPayResultEvent, which the handler registered in the constructor maps to the base class's
 * success, cancel, processing or failure notifications.
 */
package com.galvolin.engine.manager.impl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.engine.manager.AbstractPaymentManager;
import com.galvolin.entity.Order;
import com.galvolin.event.Handle;
import com.galvolin.event.exevent.ActivityPayResultEvent;
import com.galvolin.event.handler.EventHandler;
import com.galvolin.manager.PaymentManager;
import com.galvolin.manager.TrackManager;
import com.galvolin.network.CreateOrderRequest;
import com.galvolin.network.NetworkCode;
import com.galvolin.ui.IdentityAuthenticationActivity;
import com.galvolin.ui.TouristsBindActivity;
import com.galvolin.ui.pay.PayActivity;
import com.galvolin.utils.Debug;
import com.galvolin.utils.GalvolinString;

import org.json.JSONObject;

/**
 * Galvolin 应用的支付管理器实现类
 *
 */
public class GaveGamePaymentManagerImpl extends AbstractPaymentManager {

	/**
	 * Result codes read from ActivityPayResultEvent.getResultCode. Any other value, such as 2 or
	 * 3, matches no case in the constructor's handler and produces no notification.
	 */
	public static final int GALVOLIN_RESPONSE_RESULT_OK = 0;
    public static final int GALVOLIN_RESPONSE_RESULT_FAILED = 1;
    public static final int GALVOLIN_RESPONSE_RESULT_PROCESSING = 4;
    public static final int GALVOLIN_RESPONSE_RESULT_CANCEL = 5;
	
	/**
	 * Each construction registers a new handler with the controller's event manager, so every
	 * instance reacts to every pay-result event. The handler method can stay private because
	 * dispatch makes it accessible before invoking it.
	 */
	public GaveGamePaymentManagerImpl() {
		GalvolinController.getInstance().getEventManager()
				.registerEventHandler(new EventHandler() {
					@Handle(ActivityPayResultEvent.class)
					private void onActivityPayResult(ActivityPayResultEvent event) {
				        int responseCode = event.getResultCode();
						
						// 解析状态码
						switch (responseCode) {
						case GALVOLIN_RESPONSE_RESULT_OK:
							Debug.i("GalvolinPayManager", "onActivityResult returns result ok.");
							// Success passes the order and product ids from the event, cancel
							// passes only the order id, and processing and failure pass none.
							notifyPaySuccess(event.getOrderId(), event.getProductId());
							break;
						case GALVOLIN_RESPONSE_RESULT_CANCEL:
							Debug.i("GalvolinPayManager", "onActivityResult returns result cancel.");
							notifyCancelPay(event.getOrderId());
							break;
						case GALVOLIN_RESPONSE_RESULT_PROCESSING:
							Debug.i("GalvolinPayManager", "onActivityResult returns result processing.");
							notifyPayProcessing();
							break;
						case GALVOLIN_RESPONSE_RESULT_FAILED:
							Debug.i("GalvolinPayManager", "onActivityResult returns result failed.");
							notifyPayFailed();
							break;
						}
					}
				});
	}

    protected static final String GAVEGAME_PLATFORM_NAME = "gavegame";

    /**
     * Holds the guest_bind_mobile value from the latest successful order creation, or an empty
     * string when the extra data lacks it.
     */
    protected String guestBindMobile;

    /**
     * Shows a message dialog on the main thread whose single button opens
     * IdentityAuthenticationActivity with openReturnButton set. The activity context is fetched
     * when the runnable runs and fetched again on click.
     */
    public void checkAdultRequestAlertDialog(final String message){
        GalvolinController.getInstance().post2MainThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivityContext(), 5);
                builder
                        .setMessage(message)
                        .setPositiveButton(GalvolinString.guest_bind_mobile_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(getActivityContext(), IdentityAuthenticationActivity.class);
                                intent.putExtra("openReturnButton",true);
                                getActivityContext().startActivity(intent);
                            }
                        });
                builder.create().show();
            }
        });
    }

	@Override
	protected void doPay(final PaymentManager.PaymentRequest payRequest) {
		new CreateOrderRequest(GAVEGAME_PLATFORM_NAME,payRequest) {
            @Override
            protected void onCreateOrderFailed(int responseCode, String message) {
                // Only TOKEN_INVALID skips notifyPayFailed and is reported as an unusable token instead. The
                // two identity cases show a dialog and also fail the payment.
                switch (responseCode) {
                case NetworkCode.ERROR_GUEST_PAY_REFUSED: // 游客身份
                    guestBindMobileAlertDialog(message);
                    notifyPayFailed();
                    break;
                case -212: // 未成年身份
                    checkAdultRequestAlertDialog(message);
                    notifyPayFailed();
                    break;
                case NetworkCode.TOKEN_INVALID: // token 无效
                    notifyUserTokenUnavailable();
                    break;
                // Any other code fails the payment and also shows the server message as a toast.
                default:
                    notifyPayFailed();
                    GalvolinController.getInstance().showToast(message);
                }
            }
            
            @Override
            protected void onCreateOrderSuccess(String orderId, String merchantUrl, JSONObject extraData) {
                // JSONObject.getString throws when the key is missing, and a null extraData throws
                // too. Both cases end with an empty string instead of aborting the success path.
                try{
                    guestBindMobile = extraData.getString("guest_bind_mobile");
                }catch(Exception e){
                    guestBindMobile = "";
                }
                // The order is cached and CREATE_ORDER is tracked however the pay-screen launch
                // turns out; a failed launch only adds notifyPayFailed.
                toGaveGamePaymentActivity(payRequest,orderId,merchantUrl);
                Order order = new Order(payRequest);
                order.setOrderId(orderId);
                GalvolinController.getInstance().putOrderToCache(order);
                GalvolinController.getInstance().getTrackManager().trackEvent(new TrackManager.TrackEvent("CREATE_ORDER"));
            }
        }.connect();
	}

    /**
     * Same dialog shape as checkAdultRequestAlertDialog, but the button opens
     * TouristsBindActivity.
     */
    public void guestBindMobileAlertDialog(final String message){
        GalvolinController.getInstance().post2MainThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivityContext(), 5);
                builder
                        .setMessage(message)
                        .setPositiveButton(GalvolinString.guest_bind_mobile_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(getActivityContext(), TouristsBindActivity.class);
                                intent.putExtra("openReturnButton",true);
                                getActivityContext().startActivity(intent);
                            }
                        });
                builder.create().show();
            }
        });
    }

    /**
     * Only logs; outcomes are acted on through the ActivityPayResultEvent handler registered in
     * the constructor.
     */
    @Override
    public void notifyActivityPayResult(int responseCode, String orderId, String productId) {
        Debug.d("GalvolinPayManager", "notifyActivityPayResult. responseCode = " + responseCode + " , orderId = " + orderId + ", productId = " + productId);
    }

    /**
     * Builds the PayActivity intent from the active user's id, the order id, the controller's
     * screen orientation and the merchant URL. If startActivity throws, the failure is logged and
     * reported through notifyPayFailed, so the caller still receives a result.
     */
    public void toGaveGamePaymentActivity(final PaymentManager.PaymentRequest payRequest, final String orderId, final String merchantUrl){
        GalvolinController.getInstance().post2MainThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getActivityContext(), PayActivity.class);
                intent.putExtra("userId", GalvolinController.getInstance().getUserSession().getActiveUser().getUserId());
                intent.putExtra("orderId", orderId);
                intent.putExtra("screen_orientation",GalvolinController.getInstance().getScreenOrientation());
                intent.putExtra("merchantUrl",merchantUrl);
                try{
                    getActivityContext().startActivity(intent);
                }catch(Exception e){
                    Debug.w("GalvolinPayManager","toGaveGamePaymentActivity failed.");
                    Debug.w(e);
                    notifyPayFailed();
                }
            }
        });
    }
}
