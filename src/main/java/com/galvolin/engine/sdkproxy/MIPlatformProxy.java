/*
 * Connects the engine's platform layer to the MiCommplatform SDK for consent, login, payment and
 * exit. The constructor defers init success until a PrivacyAllowedEvent arrives, then reports it
 * through the init callback. createManager installs three inner managers that call back into the
 * outer instance for SDK access and order reporting. Login runs SDK login, then a TPLoginRequest
 * to the backend, then the controller's token login. Payment creates a backend order, runs SDK
 * payment on the main thread, then notifies listeners and reports delivered orders to the SDK.
 */
package com.galvolin.engine.sdkproxy;

import android.app.Activity;

import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.engine.GalvolinRunConfig;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.engine.manager.AbstractPaymentManager;
import com.galvolin.engine.manager.AbstractToolBarManager;
import com.galvolin.engine.manager.AbstractUserManager;
import com.galvolin.event.Handle;
import com.galvolin.event.PrivacyAllowedEvent;
import com.galvolin.event.UserLoginEvent;
import com.galvolin.event.handler.EventHandler;
import com.galvolin.manager.PaymentManager;
import com.galvolin.network.CreateOrderRequest;
import com.galvolin.network.TPLoginRequest;
import com.galvolin.utils.Debug;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.gamecenter.sdk.entry.MiReportOrder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*
 * Xiaomi platform proxy
 * **/
public class MIPlatformProxy extends GalvolinPlatform {
	public static final String TAG = "MI-Proxy";

	/**
	 * config and callback are captured by the anonymous handler, so they must stay effectively
	 * final; the constructor itself never signals init completion.
	 */
	public MIPlatformProxy(GalvolinRunConfig config,
			PlatformInitCompleteCallback callback) {
		super(config, callback);
		Debug.i(TAG, "Init");
		GalvolinController.getInstance().getEventManager()
				.registerEventHandler(new EventHandler() {

					@Handle(PrivacyAllowedEvent.class)
					private void onPrivacyAllowed(PrivacyAllowedEvent event) {
						Debug.i(TAG, "onPrivacyAllowed");
						// onUserAgreed runs before the SUCCESS callback in the same main-thread
						// task, so listeners only hear of init after the SDK has been told of
						// consent.
						GalvolinController.getInstance().post2MainThread(
								new Runnable() {

									@Override
									public void run() {
										MiCommplatform.getInstance()
												.onUserAgreed(
														config.getContext());
										callback.onPlatformInitComplete(PlatformInitCompleteCallback.SUCCESS);
										Debug.i(TAG, "init success");
									}
								});

					}

				});
	}

	/**
	 * Replaces the three inherited manager fields with the Xiaomi-backed inner classes below.
	 */
	@Override
	protected void createManager() {
		userManager = new UserManagerProxy();
		paymentManager = new PaymentManagerProxy();
		toolbarManager = new ToolBarManagerProxy();
	}

	private class UserManagerProxy extends AbstractUserManager {

		@Override
		protected void doLogin() {
			Debug.i(TAG, "doLogin");
			MiCommplatform.getInstance().miLogin(getActivityContext(),
					new OnLoginProcessListener() {

						public void finishLoginProcess(int code,
								MiAccountInfo info) {
							switch (code) {
							case 0:
								Map<String, String> paramMap = new HashMap<String, String>();
								// The SDK uid goes as the tp_uid parameter and the session id as
								// the token, under platform name "xiaomi", so the backend can
								// check the session.
								paramMap.put("tp_uid", info.getUid());
								String miToken = info.getSessionId();

								new TPLoginRequest("xiaomi", miToken, paramMap) {

									@Override
									protected void onLoginSuccess(
											String userId, String displayName,
											String loginToken, String tpName,
											String tpUserId) {
										Debug.i(TAG,
												"GaveGame Login Success, user : "
														+ userId
														+ " , tp+user = "
														+ tpUserId);
										// All five values from the backend reply are forwarded
										// unchanged to complete the engine-side login.
										GalvolinController
												.getInstance()
												.notifyTokenLoginSuccess(userId,
														displayName,
														loginToken, tpName,
														tpUserId);
									}

									@Override
									protected void onLoginFailed(
											String errorMessage) {
										// A backend rejection uses notifyLoginFailed, whereas
										// SDK-side failures below dispatch a UserLoginEvent
										// instead.
										notifyLoginFailed();
										Debug.i(TAG, "gavegame login failed = "
												+ errorMessage);

									}

								}.connect();
								break;
							case -102:
								Debug.i(TAG, "login failed");
								// The SDK code is stringified into the event, so code -102 is sent
								// as "-102"; the default branch does the same, e.g. -5 becomes
								// "-5".
								GalvolinController
										.getInstance()
										.getEventManager()
										.dispatchEvent(
												new UserLoginEvent(
														UserLoginEvent.THIRD_PLATFORM_FAILED,
														null, "" + code));
								break;
							case -18006:
								// This code only logs; no listener is notified, so callers see
								// neither success nor failure.
								Debug.i(TAG, "login executed");
								break;

							case -12:
								Debug.i(TAG, "login cancel");
								// Only code -12 maps to a cancel notification.
								notifyLoginCancel();
								break;
							default:
								Debug.i(TAG, "MI_DEFAULT");
								GalvolinController
										.getInstance()
										.getEventManager()
										.dispatchEvent(
												new UserLoginEvent(
														UserLoginEvent.THIRD_PLATFORM_FAILED,
														null, "" + code));
								break;
							}
						}
					});

		}

		@Override
		protected void doLogout() {
			Debug.i(TAG, "doLogout");
			// Logout only asks the engine's user session to log out; no SDK call is made.
			GalvolinController.getInstance().getUserSession().requestLogout();
		}

		@Override
		protected void doSwitchUser() {
			// doLogin starts right after requestLogout returns, without waiting on any logout
			// result.
			doLogout();
			doLogin();
		}

	}

	private class PaymentManagerProxy extends AbstractPaymentManager {

		/**
		 * Left empty because the payment result comes from the SDK listener in doPay, not from an
		 * activity result.
		 */
		@Override
		public void notifyActivityPayResult(int requestCode, String resultData,
				String extraData) {
		}

		@Override
		protected void doPay(final PaymentManager.PaymentRequest req) {
			Debug.i(TAG, "doPay");

			new CreateOrderRequest("xiaomi", req) {

				@Override
				protected void onCreateOrderSuccess(final String orderId,
						String orderData, JSONObject extraData) {
					Debug.i(TAG, "onCreateOrderSuccess");

					// SDK payment is posted to the main thread because the order callback is not
					// assumed to run there.
					GalvolinController.getInstance().post2MainThread(
							new Runnable() {

								@Override
								public void run() {
									MiBuyInfo miBuyInfo = new MiBuyInfo();
									// The same orderId is set as both the order id and the user
									// info passed to the SDK.
									miBuyInfo.setCpOrderId(orderId);
									miBuyInfo.setCpUserInfo(orderId);
									miBuyInfo.setAmount((int) req.getAmount());
									MiCommplatform.getInstance().miUniPay(
											getActivityContext(),
											miBuyInfo,
											new OnPayProcessListener() {

												public void finishPayProcess(
														int code) {
													switch (code) {
													case 0:
														Debug.i(TAG,
																"pay success");

														notifyPaySuccess(
																orderId,
																req.getProductId());
														// Order delivery is reported to the SDK only on code
														// 0, always with success true.
														reportOrder(orderId,
																true);

														break;
													case -18006:
														Debug.i(TAG,
																"pay action executed");
														// Processing is notified rather than success or
														// failure, so the order stays unresolved here.
														notifyPayProcessing();
														break;
													case -18004:
														Debug.i(TAG,
																"mi pay cancel");
														// The cancel message string is passed to listeners
														// as it stands.
														notifyCancelPay("\u53d6\u6d88\u652f\u4ed8");
														break;
													default:
														Debug.i(TAG,
																"MI_XIAOMI_PAYMENT_ERROR_PAY_FAILURE or DEFAULT  : "
																		+ code);
														notifyPayFailed();
														break;
													}
												}
											});
								}
							});
				}

				@Override
				protected void onCreateOrderFailed(int errorCode, String errorMessage) {
					Debug.i(TAG, "onCreateOrderFailed");
					// The backend error code and message are not passed on; listeners only learn
					// the payment failed.
					notifyPayFailed();
				}

			}.connect();

		}
	}

	/**
	 * Every toolbar operation is a no-op on this platform.
	 */
	private class ToolBarManagerProxy extends AbstractToolBarManager {
		@Override
		public void show() {
		}

		@Override
		public void hide() {
		}

		@Override
		public void release() {
		}
	}

	/**
	 * Tells the SDK whether the goods for a completed order were delivered, keyed by the engine's
	 * order id.
	 */
	private void reportOrder(String orderID, boolean success) {
		Debug.i(TAG, "reportOrder");
		MiReportOrder reportOrder = new MiReportOrder();
		reportOrder.setCpOrderId(orderID);
		reportOrder.setDelivery(success);
		MiCommplatform.getInstance().miReportOrder(reportOrder);
	}

	@Override
	protected void doExit(Activity activity) {
		Debug.i(TAG, "doExit");
		MiCommplatform.getInstance().miAppExit(activity, new OnExitListner() {
			public void onExit(int code) {
				if (code == 10001) {
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}
		});
	}

}
