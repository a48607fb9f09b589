/*
 * Builds a create_order call from the active user's credentials and a PaymentRequest, then
 * interprets the reply. Product, price, server and game-user fields become parameters, amounts are
 * formatted to two decimals, and the request's extraMap is read by reflection and sent as JSON. On
 * a zero result code the reply gives the order id and an optional merchant_url. A base64-encoded
 * ggtype entry inside extra_data then decides whether control passes to a separate payment
 * activity or to onCreateOrderSuccess. Other codes go to onCreateOrderFailed with the server's
 * msg.
 */
package com.galvolin.network;

import android.util.Base64;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.engine.manager.impl.GaveGamePaymentManagerImpl;
import com.galvolin.manager.PaymentManager.PaymentRequest;
import com.galvolin.utils.Debug;

import logging.LogException;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CreateOrderRequest extends GalvolinRequest {

	protected PaymentRequest paymentRequest;
	protected String paymentType;

	public CreateOrderRequest(String payment_type, final PaymentRequest request) {
		this.paymentType = payment_type;
		this.paymentRequest = request;
		setRequestAddress(NetworkUtil.getHostAddress() + "/api/pay/create_order");
		addParam("user_id", GalvolinController.getInstance().getUserSession().getActiveUser().getUserId());
		addParam("login_token", GalvolinController.getInstance().getUserSession().getActiveUser().getToken());
		addParam("product_id", request.getProductId());

		addParam("product_name", request.getProductName());
		addParam("product_description", request.getProductDescription());

		addParam("product_type", request.getProductType());

		addParam("currency", request.getCurrency());
		addParam("amount", formatAmount(request.getAmount()));
		addParam("game_coin_amount", formatAmount(request.getGameCoinAmount()));
		addParam("count", "" + request.getCount());
		addParam("server_id", request.getServerId());
		addParam("game_user_id", request.getGameUserId());
		addParam("game_user_name", request.getGameUsername());

		try {
			// The field is looked up by its literal name, so renaming extraMap in PaymentRequest
			// makes this throw; any failure here is only logged, and extra_data is left out of the
			// request.
			Field extraMapField = PaymentRequest.class.getDeclaredField("extraMap");
			extraMapField.setAccessible(true);
			HashMap<String, String> map = (HashMap<String, String>) extraMapField.get(request);
			if (map != null) {
				final JSONObject json_object = new JSONObject(map);
				addParam("extra_data", json_object.toString());
			}
		} catch (Exception e) {
			Debug.w("CreateOrderRequest", "Cannot get extraMap field.");
			Debug.w(e);
			Debug.e(new LogException("CreateOrderRequest " + e.getMessage()));
		}

		// game_extra is the one optional value skipped when null; the other getters are added as
		// they are.
		if (request.getGameExtra() != null) {
			addParam("game_extra", request.getGameExtra());
		}

		addParam("payment_type", payment_type);
		addParam("server_name", request.getServerName());
		addParam("game_user_level", request.getGameUserLevel());
		setResponse(new Response() {

			@Override
			public void onResponse(Result result) {
				JSONObject data = result.getData();

				if (result.getCode() == NetworkCode.NO_ERROR) {

					try {
						String sevengaOrderId = data.getString("sevenga_order_id");
						JSONObject extra_data = data.optJSONObject("extra_data");

						// merchant_url defaults to an empty string, not null, when the reply lacks
						// it.
						String merchant_url = "";
						if (data.has("merchant_url")) {
							merchant_url = data.getString("merchant_url");
						}

						// Any JSONException here falls back to onCreateOrderSuccess: a missing
						// ggtype key, decoded text that is not JSON, or no paytype. A missing
						// extra_data object or bad base64 instead throws a non-JSON exception that
						// reaches the outer catch, where it is only logged and neither callback
						// runs.
						try {
							String ggType = new String(Base64.decode(extra_data.getString("ggtype").getBytes(), Base64.DEFAULT));
							JSONObject ggTypeJson = new JSONObject(ggType);
							if (ggTypeJson.getString("paytype").equals("2")) {
								new GaveGamePaymentManagerImpl().toGaveGamePaymentActivity(request, sevengaOrderId, merchant_url);
							} else {
								onCreateOrderSuccess(sevengaOrderId, merchant_url, extra_data);
							}
						} catch (JSONException e) {
							onCreateOrderSuccess(sevengaOrderId, merchant_url, extra_data);
						}
					} catch (Exception e) {
						Debug.w(e);
						Debug.e(new LogException("CreateOrderRequest " + e.getMessage()));
					}

				} else {

					String error_message = null;
					if (data.has("msg")) {
						try {
							error_message = data.getString("msg");
							Debug.e(error_message);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					onCreateOrderFailed(result.getCode(), error_message);
				}

			}
		});

	}

	/**
	 * Locale.US keeps a dot as the decimal separator; for example 4.5f becomes "4.50" and 0.999f
	 * rounds to "1.00".
	 */
	private String formatAmount(float amount) {
		return String.format(Locale.US, "%.2f", amount);
	}

	protected abstract void onCreateOrderSuccess(String order_id, String merchant_url, JSONObject extra_data);

	protected abstract void onCreateOrderFailed(int net_code, String errorMessage);
}
