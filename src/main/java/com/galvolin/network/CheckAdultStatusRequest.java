/*
 * Checks a user's adult status on the host, posting the login token, the user id, and the
 * tp_account_type and tp_playtime strings as given. Code 0 calls onCheckAdultStatusSuccess with no
 * data. Any other code calls onCheckAdultStatusFailed with the code and the response's "msg", or
 * with null when "msg" is absent or cannot be read as a string.
 */
package com.galvolin.network;

import com.galvolin.utils.Debug;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CheckAdultStatusRequest extends GalvolinRequest {

    public CheckAdultStatusRequest(String token, String user_id, String tp_account_type, String tp_playtime) {
        setRequestAddress(NetworkUtil.getHostAddress() + "/api/adult/check_user_status");
        addParam("login_token", token);
        addParam("tp_account_type", tp_account_type);
        addParam("tp_playtime", tp_playtime);
        addParam("user_id", user_id);
        // 请求结果
        setResponse(new Response() {
            @Override
            public void onResponse(Result result) {
                String err = null;
                int code = result.getCode();
                JSONObject data = result.getData();
                // The success callback receives nothing from the response body, so every field
                // besides the code is ignored.
                if (code == 0) {
                    onCheckAdultStatusSuccess();
                } else {
                    if (data.has("msg")) {
                        try {
                            err = data.getString("msg");
                            Debug.e(err);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    onCheckAdultStatusFailed(code, err);
                }
            }
        });
    }

    protected abstract void onCheckAdultStatusSuccess();

    protected abstract void onCheckAdultStatusFailed(int code, String err);

}
