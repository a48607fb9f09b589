/*
 * Screen where a guest account binds a phone number. The send-code button requests an SMS code,
 * and only a successful request starts a 60-second countdown that disables the button. The bind
 * button checks the phone and code locally, then sends a bind request with the active user's ID
 * and token. It reports the outcome as a CheckUserTypeEvent carrying 1 for a successful bind and 0
 * for a failed bind or a close.
 */
package com.galvolin.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.entity.User;
import com.galvolin.event.CheckUserTypeEvent;
import com.galvolin.network.BindMobileRequest;
import com.galvolin.network.IdentifyCodeRequest;
import com.galvolin.ui.origin.InputFieldBinder;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;
import com.galvolin.utils.VerifyUtil;

public class TouristsBindActivity extends Activity {

    private InputFieldBinder.InputField phoneInput;
    private InputFieldBinder.InputField passwordInput;
    private InputFieldBinder.InputField verifyCodeInput;

    private TextView sendCodeButton;

    private ImageView eyeButton;
    /**
     * True means the next tap on the eye shows the password as plain text; each tap swaps the icon
     * and flips this flag.
     */
    private Boolean passwordVisible = true;

    /**
     * Static, so it is replaced on every onCreate; its tick and finish callbacks update the send
     * button of the activity that created it.
     */
    private static VerifyCodeTimer verifyCodeTimer;

    protected void showToast(String s) {
        GalvolinController.getInstance().showToast(s);
    }

    protected boolean validatePhone(String phone) {
        String error = VerifyUtil.validateMobileNumber(phone);
        if (error != null) {
            showToast(error);
            return false;
        }
        return true;
    }
    protected boolean validateVerifyCode(String code) {
        String error =  VerifyUtil.validateVerificationCode(code);
        if (error != null) {
            showToast(error);
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        //游客绑定手机号时 不允许返回
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(TR.layout.gg_tourist_bind);
        // Runs 60,000 ms with 1,000 ms ticks; the button label shows whole seconds left, for
        // example 45,300 ms gives "45 s".
        verifyCodeTimer =new VerifyCodeTimer(60 * 1000, 1000);
        final EditText etPassword = findViewById(TR.id.gg_et_password);

        phoneInput = new InputFieldBinder.InputField(findViewById(TR.id.gg_et_phone_number),
                findViewById(TR.id.gg_iv_phone_number_clear),
                findViewById(TR.id.gg_iv_phone_number_alert));
        passwordInput = new InputFieldBinder.InputField(etPassword,
                findViewById(TR.id.gg_iv_password_clear),
                findViewById(TR.id.gg_iv_password_alert));
        verifyCodeInput = new InputFieldBinder.InputField(findViewById(TR.id.gg_et_bind_verify_code),
                findViewById(TR.id.gg_iv_verify_code_clear),
                findViewById(TR.id.gg_iv_verify_code_alert));

        eyeButton = findViewById(TR.id.gg_iv_eye);
        eyeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordVisible) {
                    eyeButton.setBackgroundResource(TR.drawable.gg_ui_eye);
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    eyeButton.setBackgroundResource(TR.drawable.gg_ui_eye_not_click);
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                passwordVisible = !passwordVisible;
            }
        });

        sendCodeButton = ((TextView) findViewById(TR.id.gg_tv_get_validate_code));

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any running countdown is stopped before the request. The countdown starts again
                // only when the server confirms the code was sent, and a failure only shows the
                // server's message.
                verifyCodeTimer.cancel();
                new IdentifyCodeRequest(phoneInput.getText().trim()){
                    @Override
                    protected void onError(int errorCode, String errorMessage) {
                        showToast(errorMessage);
                    }
                    @Override
                    protected void onSuccess() {
                        verifyCodeTimer.start();
                    }
                }.connect();
            }
        });

        Button btnBind = findViewById(TR.id.gg_bt_tourist_bind);
        btnBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneInput.getText().trim();
                final String password = passwordInput.getText().trim();
                String identifyCode = verifyCodeInput.getText().trim();
                // The phone is checked before the code. The first field that fails shows a toast
                // and its alert icon, and no request is sent.
                if (!validatePhone(phone)) {
                    phoneInput.showAlert();
                    return;
                }
                if (!validateVerifyCode(identifyCode)) {
                    verifyCodeInput.showAlert();
                    return;
                }
                User user = GalvolinController.getInstance().getUserSession().getActiveUser();
                // With no active user, the click sends nothing.
                if(user != null) {
                    new BindMobileRequest(user.getUserId(), user.getToken(), phone, identifyCode) {
                        @Override
                        protected void onError(int errorCode, String errorMessage) {
                            // A failed bind dispatches the same value-0 event as closing the
                            // screen, but the activity stays open so the user can try again.
                            CheckUserTypeEvent event = new CheckUserTypeEvent(CheckUserTypeEvent.SUCCESS,0,null);
                            GalvolinController.getInstance().getEventManager().dispatchEvent(event);//游客绑定手机失败 回调
                            showToast(errorMessage);
                        }

                        @Override
                        protected void onSuccess() {
                            CheckUserTypeEvent event = new CheckUserTypeEvent(CheckUserTypeEvent.SUCCESS, 1, null);
                            GalvolinController.getInstance().getEventManager().dispatchEvent(event); // 绑定成功
                            TouristsBindActivity.this.finish();
                        }
                    }.connect();
                }
            }
        });

        ImageView ivCloseButton = findViewById(TR.id.gg_iv_verify_close);
        // The close button is the only way to leave without binding, because back presses are
        // ignored; it appears only when the launching intent sets openReturnButton to true.
        if (getIntent().getBooleanExtra("openReturnButton",false)) {
            ivCloseButton.setVisibility(View.VISIBLE);
        }else{
            ivCloseButton.setVisibility(View.GONE);
        }
        ivCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //游客绑定已取消 回调
                CheckUserTypeEvent event = new CheckUserTypeEvent(CheckUserTypeEvent.SUCCESS, 0, null);
                GalvolinController.getInstance().getEventManager().dispatchEvent(event);
                TouristsBindActivity.this.finish();
            }
        });
    }

    class VerifyCodeTimer extends CountDownTimer {
        public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            Debug.d("RestorePasswordByPhoneNumberStage" ,"onFinish ");
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText(TR.string.gg_get_verify_code);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Debug.d("RestorePasswordByPhoneNumberStage" ,"onTick " + millisUntilFinished);
            sendCodeButton.setEnabled(false);
            sendCodeButton.setText(millisUntilFinished/1000+" s");
        }
    }

}
