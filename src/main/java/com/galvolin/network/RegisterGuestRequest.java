/*
 * Registers a guest account with no params beyond the base ones. On code 0 it reads the user id,
 * login token and display name, treats is_new_user equal to 2 as a new user, and calls
 * onRegisterGuestSuccess. Other codes call onRegisterGuestFailed with the code and "msg".
 */
package com.galvolin.network;

import com.galvolin.utils.Debug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游客注册
 */
public abstract class RegisterGuestRequest extends GalvolinRequest {
    public RegisterGuestRequest() {
        setRequestAddress(NetworkUtil.getHostAddress() + "/api/usercenter/register_guest");
        // 请求结果
        setResponse(new Response() {
            @Override
            public void onResponse(Result result) {
                RequestError.ErrorDetail err = null;
                String errInfo = null;
                int code = result.getCode();
                JSONObject data = result.getData();

                if (code == 0) {
                    try {
                        String userId = data.getString("user_id");
                        String loginToken = data.getString("login_token");
                        String displayName = data.getString("display_name");
                        // Only the value 2 counts as new: 2 gives true, while 1 or 0 gives false.
                        // A missing or non-integer value throws and is caught below.
                        boolean isNewUser = data.getInt("is_new_user") == 2;

                        onRegisterGuestSuccess(userId, loginToken, displayName, isNewUser);
                        return;
                    } catch (Exception e) {
                        Debug.w(e);
                        // The exception is only logged, and this ErrorDetail is logged at the end;
                        // neither callback runs on this path.
                        err = new RequestError.ErrorDetail("GuestLoginCheck", null, code);
                    }
                } else {
                    if (data.has("msg")) {
                        try {
                            errInfo = data.getString("msg");
                            Debug.e(errInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    onRegisterGuestFailed(code, errInfo);
                    err = new RequestError.ErrorDetail("GuestLoginCheck", errInfo, code);
                }

                // Success returns before this point, so only failures are logged here.
                Debug.e(err);
            }

        });
    }

    protected abstract void onRegisterGuestFailed(int code, String err);

    protected abstract void onRegisterGuestSuccess(String userId, String loginToken, String displayName, boolean isNewUser);

}
