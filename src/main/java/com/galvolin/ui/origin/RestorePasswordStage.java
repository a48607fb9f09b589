/*
 * Second step of password recovery: given a phone number in the fragment arguments, it runs a
 * 60-second resend countdown, takes a verification code and a new password, resets the password
 * and then logs in with it. The countdown timer is a static field, so one timer is shared by every
 * instance of this stage and each onCreateView replaces it; onViewCreated starts it and the return
 * and close handlers cancel it. A confirm tap chains two requests: PasswordResetRequest, and on
 * its success a LoginRequest with the returned mobile and password, whose success notifies
 * GalvolinController and closes the flow. Request failures are shown through showError.
 */
package com.galvolin.ui.origin;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.network.IdentifyCodeRequest;
import com.galvolin.network.LoginRequest;
import com.galvolin.network.PasswordResetRequest;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;

public class RestorePasswordStage extends BaseStageFragment {
    private InputFieldBinder.InputField verifyCodeField;
    private InputFieldBinder.InputField passwordField;
    private TextView getCodeButton;
    private ImageView eyeIcon;
    private String mobile;
    private static CodeCountdownTimer countdownTimer;
    /**
     * Toggled by the eye icon; starting true means the first tap switches the field to plain text.
     */
    private Boolean passwordVisible = true;

    /**
     * Inner class so its callbacks can write to the enclosing stage's getCodeButton. With the
     * 60000 ms and 1000 ms used here, onTick shows whole seconds left, e.g. 59400 ms gives "59 s",
     * and onFinish re-enables the button with its original label.
     */
    class CodeCountdownTimer extends CountDownTimer {

        public CodeCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Debug.d("RestorePasswordByPhoneNumberStage", "onTick " + millisUntilFinished);
            // Disabled on every tick, so the button can only be tapped before the first tick or
            // after onFinish.
            getCodeButton.setEnabled(false);
            getCodeButton.setText(millisUntilFinished / 1000 + " s");
        }

        @Override
        public void onFinish() {
            Debug.d("RestorePasswordByPhoneNumberStage", "onFinish ");
            getCodeButton.setEnabled(true);
            getCodeButton.setText(TR.string.gg_get_verify_code);
        }
    }

    @Override
    protected void clearInputs() {
        // Both field errors are emptied before the base clearing runs.
        verifyCodeField.setError("");
        passwordField.setError("");
        super.clearInputs();
    }

    @Override
    protected void onReturn() {
        // Cancelled first so ticks stop writing to this stage's button once it is left. A stage
        // left before its first countdown has none.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        ((OriginalLoginActivity) getActivity()).showRestorePasswordStage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle params = getArguments();
        // The number comes only from the arguments, so the stage must be created with an arguments
        // bundle.
        mobile = params.getString("mobile");

        // Without a number the stage goes back to the restore-password stage and returns no view,
        // so onViewCreated, which starts the countdown, is not called for it.
        if (mobile == null) {
            onReturn();
            return null;
        }
        // Created here but started in onViewCreated: 60 seconds with one tick per second.
        countdownTimer = new CodeCountdownTimer(60 * 1000, 1000);

        // Inflated with a null parent, so no layout parameters from the container are applied to
        // the root.
        View view = inflater.inflate(TR.layout.gg_restore_password, null);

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
                        // Cancels the countdown before leaving, like onReturn, but ends the whole
                        // flow with exitLogin(true) instead of going back.
                        countdownTimer.cancel();
                        exitLogin(true);
                    }
                });
        verifyCodeField = new InputFieldBinder.InputField(view.findViewById(TR.id.gg_et_verify_code),
                view.findViewById(TR.id.gg_iv_verify_code_clear),
                view.findViewById(TR.id.gg_iv_verify_code_alert));
        passwordField = new InputFieldBinder.InputField(view.findViewById(TR.id.gg_et_password),
                view.findViewById(TR.id.gg_iv_password_clear),
                view.findViewById(TR.id.gg_iv_password_alert));


        getCodeButton = view.findViewById(TR.id.gg_btn_get_validate_code);
        getCodeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Stops any running countdown and requests a new code for the same number;
                        // the full 60 seconds restart only when the request succeeds, and on
                        // failure the error is shown and the countdown stays stopped.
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

        // The same EditText the password field wraps, kept final so the eye handler can change how
        // it displays text.
        final EditText passwordEditText = view.findViewById(TR.id.gg_et_password);

        eyeIcon = view.findViewById(TR.id.gg_iv_eye);
        eyeIcon.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // While the flag is true the field switches to
                        // HideReturnsTransformationMethod, which shows the text, with the open-eye
                        // drawable; otherwise it is masked with PasswordTransformationMethod. The
                        // flag flips after each tap, so taps alternate.
                        if (passwordVisible) {

                            eyeIcon.setBackgroundResource(TR.drawable.gg_ui_eye);
                            passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        } else {
                            eyeIcon.setBackgroundResource(TR.drawable.gg_ui_eye_not_click);
                            passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        }
                        passwordVisible = !passwordVisible;
                    }
                });


        view.findViewById(TR.id.gg_btn_confirm).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Code and password are trimmed and checked with the base validators in
                        // that order; the first one that fails clears its field and returns, so no
                        // request is sent.
                        final String identifyCode = verifyCodeField.getText().trim().toString();
                        String password = passwordField.getText().trim().toString();

                        if (!verifyAccountName(identifyCode)) {
                            verifyCodeField.clear();
                            return;
                        }
                        if (!verifyPassword(password)) {
                            passwordField.clear();
                            return;
                        }

                        // The reset must succeed first; only then does the nested login run, using
                        // the mobile and password passed to onSuccess, which shadow the stage's
                        // own fields.
                        new PasswordResetRequest(mobile, identifyCode, password) {
                            @Override
                            protected void onError(int status, String description) {
                                showError(description);
                            }

                            @Override
                            protected void onSuccess(String mobile, String password) {
                                new LoginRequest(mobile, password) {
                                    @Override
                                    protected void onError(int status, String description) {
                                        showError(description);
                                    }

                                    @Override
                                    protected void onSuccess(String mobile, String username, String password,
                                                             String userId, String displayName, String loginToken) {
                                        // Login details reach the controller before
                                        // exitLogin(false) closes the flow; an error at either
                                        // step leaves the stage open with showError.
                                        GalvolinController.getInstance().notifyNormalLoginSuccess(
                                                mobile, username, password, userId, displayName, loginToken);
                                        exitLogin(false);
                                    }
                                }.connect();
                            }
                        }.connect();
                    }
                });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs only when onCreateView returned a view, so the countdown begins as soon as the
        // screen is built.
        countdownTimer.start();
    }
}
