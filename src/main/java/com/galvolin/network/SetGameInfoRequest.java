/*
 * Uploads the active user's game role details, such as server, level, vip level and role creation
 * time, plus info's upload type. The class is concrete, and its response handling only logs: a
 * success message on code 0, otherwise the "msg" text when present. Without an active user the
 * constructor returns after setting the address, so neither role params nor a response handler are
 * set.
 */
package com.galvolin.network;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.entity.User;
import com.galvolin.manager.UserManager;
import com.galvolin.utils.Debug;

import org.json.JSONException;
import org.json.JSONObject;

public class SetGameInfoRequest extends GalvolinRequest {
    public SetGameInfoRequest(UserManager.GameUserInfo info) {
        setRequestAddress(NetworkUtil.getHostAddress() + "/api/usercenter/set_game_info");
        User activeUser = GalvolinController.getInstance().getUserSession().getActiveUser();
        if (activeUser == null) {
            Debug.w("UpdateUserInfoRequest", "call UpdateUserInfo without ActiveUser.");
            return;
        }
        addParam("user_id", activeUser.getUserId());
        // Values come from info's getters, so info must not be null once an active user exists.
        addParam("game_user_id", info.getGameUserId());
        addParam("game_user_name", info.getGameUserName());
        addParam("game_server_id", info.getGameServerId());
        addParam("game_server_name", info.getGameServerName());
        addParam("game_user_level", info.getGameUserLevel());
        // The vip level is sent under the key "game_vip_level".
        addParam("game_vip_level", info.getGameUserVipLevel());
        addParam("game_role_create_at", info.getGameRoleCreateAt());
        addParam("upload_type", info.getType());

        Debug.i("UpdateUserInfoRequest", "uploadType: " + info.getType());
        setResponse(new Response() {
            @Override
            public void onResponse(Result result) {
                int code = result.getCode();
                JSONObject data = result.getData();
                if (code == 0) {
                    Debug.i(" update userInfo success  ");
                } else {
                    if (data.has("msg")) {
                        try {
                            Debug.e(data.getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }
}
