/*
 * Stage that takes a phone number, checks it with the server and, when the check ends in
 * onUserNotFound, requests an SMS code and passes the number to the host OriginalLoginActivity.
 * The verification button runs a chain: local validation, a three-second tap throttle, a
 * CheckUserExistsRequest, then an IdentifyCodeRequest whose success calls onVerificationCodeSent.
 * Each failure in that chain goes through showError, which toasts and calls goBack. A second
 * button opens a help page with the app and channel ids encrypted into the query.
 */
package com.galvolin.ui.origin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.network.CheckUserExistsRequest;
import com.galvolin.network.IdentifyCodeRequest;
import com.galvolin.network.NetworkUtil;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class CheckPhoneNumberExistFragment extends BaseStageFragment {

    /**
     * Loaded in onAttach because getString needs an attached context; once set, later attaches
     * keep the cached text.
     */
    private String notExistMessage = null;
    private InputFieldBinder.InputField phoneField;

    /**
     * Time in milliseconds of the last tap that passed the throttle; 0 lets the first tap through.
     */
    private long lastClickTime = 0;

    @Override
    protected void clearInputs() {
        phoneField.setText("");
        super.clearInputs();
    }

    /**
     * Channel id "139" goes to navigateBackForSpecialChannel and any other id to navigateBack; the
     * return button below makes the same choice.
     */
    @Override
    protected void onReturn() {
        String channelID = GalvolinController.getInstance().getChannelId();
        if(channelID.equals("139")){
            ((OriginalLoginActivity) getActivity()).navigateBackForSpecialChannel();
        }else{
            ((OriginalLoginActivity) getActivity()).navigateBack();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (notExistMessage == null) {
            notExistMessage = getString(TR.string.gg_phone_number_not_exist);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(TR.layout.gg_check_phone_number_exist, null);

        rootView.findViewById(TR.id.gg_iv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String channelID = GalvolinController.getInstance().getChannelId();
                if(channelID.equals("139")){
                    ((OriginalLoginActivity) getActivity()).navigateBackForSpecialChannel();
                }else{
                    ((OriginalLoginActivity) getActivity()).navigateBack();
                }
            }
        });
        rootView.findViewById(TR.id.gg_iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitLogin(true);
            }
        });

        EditText phoneNumberEditText = rootView.findViewById(TR.id.gg_et_phone_number);
        ImageView phoneClearIcon = rootView.findViewById(TR.id.gg_iv_phone_number_clear);
        ImageView phoneAlertIcon = rootView.findViewById(TR.id.gg_iv_phone_number_alert);
        // InputField ties the text box to its clear and alert icons; clearInputs and the click
        // handler use it, so clearInputs needs onCreateView to have run first.
        phoneField = new InputFieldBinder.InputField(phoneNumberEditText,phoneClearIcon,phoneAlertIcon);

        rootView.findViewById(TR.id.gg_btn_verification).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The text is trimmed before validation; a failure toasts through showError, then
                // marks the field, and no request is sent.
                final String mobile = phoneField.getText().trim().toString();

                if(!verifyPhoneNumber(mobile)){
                    phoneField.showAlert();
                    return;
                }

                // Ignore repeated taps within three seconds
                long currentTimeMillis = System.currentTimeMillis();
                // The throttle runs only after validation passes, and lastClickTime moves only on
                // accepted taps: a tap at 10000 ms gives 10000 - 0 > 3000 and proceeds, one at
                // 11500 ms gives 1500 and is dropped silently, one at 13100 ms gives 3100 and
                // proceeds.
                if (currentTimeMillis - lastClickTime > 3*1000){
                    Debug.i("currentTime - lastClickTime : " + (currentTimeMillis - lastClickTime));
                    lastClickTime =currentTimeMillis;
                    // Results arrive through the three overridden callbacks once connect() below
                    // is called; onUserExists ends the stage through showError with
                    // notExistMessage.
                    CheckUserExistsRequest getPhoneNumberExist = new CheckUserExistsRequest("0",mobile){
                        @Override
                        protected void onCheckUserExistsFailed(int errorCode, String message) {
                            Debug.w("CheckPhoneNumberExistStage","onVerifyFailed "+errorCode+" , "+message);
                            showError(message);
                        }

                        @Override
                        protected void onUserExists(String username, String mobile) {
                            Debug.w("CheckPhoneNumberExistStage","username "+username+" , "+mobile);
                            showError(notExistMessage);
                        }

                        @Override
                        protected void onUserNotFound() {
                            //请求发送短信
                            IdentifyCodeRequest sendVerificationCode = new IdentifyCodeRequest(mobile) {
                                @Override
                                protected void onError(int code, String message) {
                                    showError(message);
                                }

                                @Override
                                protected void onSuccess() {
                                    // Here mobile is the trimmed text captured from the click,
                                    // because onUserNotFound has no mobile parameter to shadow it;
                                    // onVerificationCodeSent reads it under the key "mobile".
                                    Bundle params = new Bundle();
                                    params.putString("mobile",mobile);
                                    ((OriginalLoginActivity) getActivity()).onVerificationCodeSent(params);
                                }
                            };
                            sendVerificationCode.connect();
                        }
                    };
                    getPhoneNumberExist.connect();

                }



            }
        });

        rootView.findViewById(TR.id.gg_btn_contacts_customer_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);

                // The ids are gathered into a map, encrypted by NetworkUtil, URL-encoded and sent
                // as the single query value a, followed by a trailing &.
                Map<String, String> params = new HashMap<String, String>();
                params.put("app_id", GalvolinController.getInstance().getAppId());
                params.put("channel_id", GalvolinController.getInstance().getChannelId());
                String encryptedParams = NetworkUtil.encryptParams(params);
                StringBuilder gameContactServiceUrl = new StringBuilder();
                gameContactServiceUrl.append("a=");
                // Every Java platform must support UTF-8, so this catch does not run in practice;
                // if it did, the URL would carry an empty a value.
                try {
                    gameContactServiceUrl.append(URLEncoder.encode(encryptedParams, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                gameContactServiceUrl.append("&");

                // The help page is opened through an ACTION_VIEW intent; startActivity throws
                // ActivityNotFoundException if no installed app can handle the URL.
                String url = NetworkUtil.getHostAddress() + "/privacy/game_help?" + gameContactServiceUrl.toString();
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });

        return rootView;
    }

}
