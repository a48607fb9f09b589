/*
 * Posts an order request to a caller-given address with app, channel, user and order identifiers,
 * and sets loadingText to the network loading string. Only the code equal to
 * NetworkCode.PARSE_JSON_ERROR passes the string under the data key to onSuccess. Every other code
 * goes to onError with a message built by NetworkUtil.getCommonErrorMessage. Subclasses implement
 * both callbacks.
 */
package com.galvolin.network;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.Debug;
import com.galvolin.utils.GalvolinString;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OrderRequest extends GalvolinRequest{

    public OrderRequest(String requestAddress, String userID, String orderID)  {
        setRequestAddress(requestAddress);


        addParam("app_id", GalvolinController.getInstance().getAppId());
        addParam("channel_id", GalvolinController.getInstance().getChannelId());
        addParam("user_id", userID);
        addParam("sevenga_order_id", orderID);

        // ads_channel_id is sent only when the controller has one, so requests without it omit the
        // key entirely.
        if (GalvolinController.getInstance().getAdsChannelId() != null) {
            addParam(
                "ads_channel_id",
                GalvolinController.getInstance().getAdsChannelId());
        }

        this.loadingText = GalvolinString.network_loading_loading;

        setResponse(new Response() {

            @Override
            public void onResponse(Result result) {
                int code = result.getCode();
                JSONObject data = result.getData();

                if (code == NetworkCode.PARSE_JSON_ERROR) {
                    try {
                        // If the data key is missing, the JSONException is only logged and neither
                        // onSuccess nor onError runs.
                        onSuccess(data.getString("data"));
                    } catch (JSONException e) {
                        Debug.w(e);
                    }
                } else {
                    // msg stays null when the reply has no msg key, and getCommonErrorMessage then
                    // receives null alongside the code.
                    String msg = null;
                    if(data.has("msg")) {
                        try {
                            msg = data.getString("msg");
                            Debug.e(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    onError(code,
                        NetworkUtil.getCommonErrorMessage(msg,code));
                }
            }
        });
    }

    abstract protected void onSuccess(String productID);
    abstract protected void onError(int code, String msg);
}
