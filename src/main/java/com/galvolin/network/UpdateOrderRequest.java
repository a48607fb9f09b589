/*
 * Reports the outcome of a payment order to the host, sending the order id, a status code and
 * optional extra params. It also sends the user, app and channel ids and the udid, and shows no
 * progress dialog. Code 0 calls onUpdateOrderSuccess. Any other code calls onUpdateOrderFailed
 * with the code and "msg", or with null when "msg" is absent.
 */
package com.galvolin.network;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.entity.User;
import com.galvolin.utils.Debug;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UpdateOrderRequest extends GalvolinRequest {
    /**
     * Values for the status param: 1 means failed, 2 cancelled and 3 succeeded.
     */
    public static final int FAILED = 1;
    public static final int CANCEL = 2;
    public static final int SUCCESS = 3;

    public UpdateOrderRequest(String orderId, int status) {
        // Same as the three-argument form, with no extra params.
        this(orderId, status, null);
    }

    public UpdateOrderRequest(String orderId, int status, Map<String, String> data) {
        setRequestAddress(NetworkUtil.getHostAddress() + "/api/pay/update_order");
        addParam("sevenga_order_id", orderId);
        addParam("status", status + "");
        if (data != null) {
            // Each entry is added as its own param after the order id and status, and before
            // user_id, app_id, channel_id and udid.
            for (Map.Entry<String, String> entry : data.entrySet()) {
                addParam(entry.getKey(), entry.getValue());
            }
        }
        showProgressDialog = false;

        User activeUser = GalvolinController.getInstance().getUserSession().getActiveUser();

        // Without an active user, the order is reported with user_id "-1".
        addParam("user_id", activeUser == null ? "-1" : activeUser.getUserId());
        addParam("app_id", GalvolinController.getInstance().getAppId());
        addParam("channel_id", GalvolinController.getInstance().getChannelId());
        addParam("udid", GalvolinController.getInstance().getSystemInfo().udid);

        setResponse(new Response() {
            @Override
            public void onResponse(Result result) {
                String err = null;
                int code = result.getCode();
                JSONObject data = result.getData();

                if (code == 0) {
                    onUpdateOrderSuccess();
                } else {
                    if (data.has("msg")) {
                        try {
                            err = data.getString("msg");
                            Debug.e(err);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    onUpdateOrderFailed(code, err);
                }
            }
        });
    }

    protected abstract void onUpdateOrderSuccess();

    protected abstract void onUpdateOrderFailed(int code, String err);
}
