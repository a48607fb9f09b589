/*
 * Code-entry step that registers a phone number and then logs in. The number and a password come
 * from the fragment arguments; the stage shows the number grouped as 3-4-rest, runs a static
 * 60-second resend countdown shared by all instances, and lets the user request a new code.
 * Confirming checks the code, sends RegisterMobileRequest with number, code and password, and on
 * success notifies GalvolinController of registration and logs in with the returned token and
 * session key. The resend button is made unclickable while a confirmation runs and clickable again
 * on each outcome handled here.
 */
package com.galvolin.ui.origin;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.network.IdentifyCodeRequest;
import com.galvolin.network.LoginRequest;
import com.galvolin.network.RegisterMobileRequest;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;

public class VerificationCodeStage extends BaseStageFragment {
    private InputFieldBinder.InputField codeField;
    private TextView resendButton;
    private static CodeCountdownTimer countdownTimer;
    private String mobile;
    private String password;
    /**
     * Filled in onAttach from a string resource; the null check keeps the first value across later
     * attaches.
     */
    private String errorMessage = null;

    // Passing true makes the resend button unclickable, false makes it clickable again.
    private void setResendClickable(final boolean clickable) {
        // Does nothing when the fragment has no activity; otherwise the change runs on the UI
        // thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resendButton.setClickable(!clickable);
                }
            });
        }
    }

    /**
     * Inner class so its callbacks can write to resendButton; with 60000 ms and 1000 ms, a tick at
     * 42800 ms shows "42 s", and onFinish re-enables the button with its original label.
     */
    class CodeCountdownTimer extends CountDownTimer {

        public CodeCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Debug.d("VerificationCodeStage", "onTick " + millisUntilFinished);
            // Disabled on every tick, so resend can only be tapped before the first tick or after
            // onFinish.
            resendButton.setEnabled(false);
            resendButton.setText(millisUntilFinished / 1000 + " s");
        }

        @Override
        public void onFinish() {
            Debug.d("VerificationCodeStage", "onFinish ");
            resendButton.setEnabled(true);
            resendButton.setText(TR.string.gg_get_verify_code);
        }
    }

    @Override
    protected void clearInputs() {
        // Only the code field has an error to empty before the base clearing.
        codeField.setError("");
        super.clearInputs();
    }

    @Override
    protected void onReturn() {
        // Cancelled before leaving so ticks stop writing to this stage's button. A stage left
        // before its first countdown has none.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        ((OriginalLoginActivity) getActivity()).showPreviousStage();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (errorMessage == null) {
            errorMessage = getString(TR.string.gg_phone_number_not_exist);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle params = getArguments();
        mobile = params.getString("mobile");
        password = params.getString("password");

        // Without a number the stage goes back through onReturn and builds no view; the countdown
        // below is created only for a real number.
        if (mobile == null) {
            onReturn();
            return null;
        }
        // Unlike the restore stage, the countdown starts here in onCreateView, replacing whatever
        // timer an earlier instance left in the static field.
        countdownTimer = new CodeCountdownTimer(60 * 1000, 1000);
        countdownTimer.start();

        View view = inflater.inflate(TR.layout.gg_verification_code, null);

        view.findViewById(TR.id.gg_iv_return).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onReturn();
                    }
                });

        view.findViewById(TR.id.gg_iv_close).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancels the countdown before leaving, then ends the whole flow with
                        // exitLogin(true) rather than going back a stage.
                        countdownTimer.cancel();
                        exitLogin(true);
                    }
                });


        resendButton = view.findViewById(TR.id.gg_tv_resend);
        resendButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stops any running countdown and asks for a new code; the full 60 seconds
                        // restart only on success, and a failure shows the error with the
                        // countdown stopped.
                        countdownTimer.cancel();
                        new IdentifyCodeRequest(mobile) {
                            @Override
                            protected void onError(int status, String description) {
                                showError(description);
                            }

                            @Override
                            protected void onSuccess() {
                                countdownTimer.start();
                            }
                        }.connect();
                    }
                });

        codeField = new InputFieldBinder.InputField(view.findViewById(TR.id.gg_et_verify_code),
                view.findViewById(TR.id.gg_iv_verify_code_clear),
                view.findViewById(TR.id.gg_iv_verify_code_alert));

        view.findViewById(TR.id.gg_btn_confirm).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passing true blocks resend while the code is checked and the requests
                        // run; each exit below passes false to allow it again.
                        setResendClickable(true);
                        final String identifyCode = codeField.getText().trim().toString();
                        if (!verifyAccountName(identifyCode)) {
                            codeField.clear();
                            setResendClickable(false);
                            return;
                        }
                        // Registration comes first; its success sends the register notice with
                        // null arguments and then a LoginRequest built from the returned token and
                        // session key, not from the mobile or password.
                        new RegisterMobileRequest(mobile, identifyCode, password) {
                            @Override
                            protected void onSuccess(String userID, String account, String token, String sessionKey) {
                                GalvolinController.getInstance().notifyRegisterSuccess(null, null, null);
                                new LoginRequest(token, sessionKey) {
                                    @Override
                                    protected void onError(int status, String description) {
                                        setResendClickable(false);
                                        showError(description);
                                    }

                                    @Override
                                    protected void onSuccess(String mobile, String username, String password, String userId,
                                                             String displayName, String loginToken) {
                                        // Login details reach the controller before resend is
                                        // re-enabled and exitLogin(false) closes the flow.
                                        GalvolinController.getInstance().notifyNormalLoginSuccess(
                                                mobile, username, password, userId, displayName, loginToken);
                                        setResendClickable(false);
                                        exitLogin(false);
                                    }
                                }.connect();

                            }
                        }.connect();
                    }
                });
        try {
            TextView phoneNumberTextView = view.findViewById(TR.id.gg_tv_check_verification_code_mobile);
            // For "13800001111" this gives "138-0000-1111", and exactly 7 characters leave a
            // trailing dash. A number shorter than 7 characters makes substring throw; the catch
            // logs it and the text view keeps its layout text.
            String formattedPhoneNumber = mobile.substring(0, 3) + "-" + mobile.substring(3, 7) + "-" + mobile.substring(7);
            phoneNumberTextView.setText(formattedPhoneNumber);
        } catch (Exception e) {
            Debug.w("mobile-phone-number exception: " + e);
        }

        return view;
    }
}
