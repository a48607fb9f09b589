/*
 * Username registration stage that, after validation and consent, registers the account and logs
 * straight in. The register button checks username, password and the agreement checkbox, then runs
 * a RegisterUserRequest; its success notifies the controller and starts a LoginRequest with the
 * returned credentials, and a successful login notifies the controller and closes the flow with
 * exitLogin(false). Failures in either request go through showError. The remaining listeners
 * handle the agreement link, navigation, closing and the password eye toggle.
 */
package com.galvolin.ui.origin;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.network.LoginRequest;
import com.galvolin.network.RegisterUserRequest;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;

import init.LinkSpanFactory;

public class RegisterFragment extends BaseStageFragment {

    private InputFieldBinder.InputField usernameField;
    private InputFieldBinder.InputField passwordField;

    /**
     * Set only by the checkbox listener; stays false until the box is checked, which blocks the
     * register request.
     */
    private Boolean privacyAllowed = false;

    private ImageView passwordEyeIcon;
    /**
     * Starts false while the text is shown unmasked by the HideReturnsTransformationMethod set
     * below, so the first eye tap masks it and the second unmasks it.
     */
    private Boolean passwordVisible = false;
    @Override
    protected void clearInputs() {
        usernameField.setText("");
        passwordField.setText("");
        super.clearInputs();
    }

    @Override
    protected void onReturn() {
        ((OriginalLoginActivity) getActivity()).navigateBack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(TR.layout.gg_register_stage, null);
        // The span listener ignores the index, so each clickable part calls
        // GalvolinPlatform.showPrivacy with the current activity.
        LinkSpanFactory.SpanBuilder factory = LinkSpanFactory.newBuilder()
                .appendClickable(getResources().getString(TR.string.gg_register_agreement_document_text),getResources().getColor(TR.color.gg_privacy_link_color), new LinkSpanFactory.SpanClickListener(){
                    @Override
                    public void onSpanClick(int index) {
                        Activity curActivity = getActivity();
                        GalvolinPlatform.showPrivacy(curActivity);
                    }
                },"《用户协议》","《隐私政策》");
        TextView textView = rootView.findViewById(TR.id.gg_agree_agreement_tv);
        factory.applyTo(textView);

        CheckBox checkBox = rootView.findViewById(TR.id.gg_checkbox_privacy);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                privacyAllowed = buttonView.isChecked();
                Debug.d("RegisterStage","isPrivacyAllowed "+ String.valueOf(privacyAllowed));
            }
        });




        rootView.findViewById(TR.id.gg_iv_return).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((OriginalLoginActivity) getActivity()).navigateBack();
            }
        });

        rootView.findViewById(TR.id.gg_iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitLogin(true);
            }
        });









        Button registerButton = rootView.findViewById(TR.id.gg_btn_register);
        // The listener reads usernameField and passwordField only when clicked, by which time the
        // assignments further down in onCreateView have run.
        registerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Inputs are trimmed; validation runs username, then password, then consent,
                // stopping at the first failure, and field errors also call goBack through
                // showError.
                final String username = usernameField.getText().trim().toString();
                final String password = passwordField.getText().trim().toString();

                if (!verifyUsername(username)) {
                    usernameField.showAlert();
                    return;
                }
                if (!verifyPassword(password)) {
                    passwordField.showAlert();
                    return;
                }
                // Missing consent shows the gg_guest_register_not_allowed toast and returns
                // without goBack or any request.
                if(!privacyAllowed){
                    Toast.makeText(getActivity(),TR.string.gg_guest_register_not_allowed, Toast.LENGTH_LONG).show();
                    return;
                }

                // The request is built from the trimmed inputs and started by connect() at the
                // end; nothing is sent before that call.
                RegisterUserRequest register = new RegisterUserRequest(username, password){
                    @Override
                    protected void onError(int code, String message) {
                        showError(message);
                    }

                    @Override
                    protected void onSuccess(String username, String password, String mobile, String email) {
                        // In this callback username and password are the values passed back by the
                        // request, which shadow the typed ones, and these are what the automatic
                        // login uses; the controller is notified with three nulls before login
                        // starts.
                        GalvolinController.getInstance().notifyRegisterSuccess(null,null,null);
                        //2. 自动登入
                        LoginRequest login = new LoginRequest(username, password) {

                            @Override
                            protected void onError(int code, String message) {
                                showError(message);
                            }

                            @Override
                            protected void onSuccess(String mobile, String username, String password, String userId, String displayName, String loginToken) {
                                // Passes an empty string as the first argument and the values from
                                // this callback after it; exitLogin(false) then closes the flow
                                // without the cancel event.
                                GalvolinController.getInstance().notifyNormalLoginSuccess("", username, password, userId, displayName, loginToken);
                                exitLogin(false);
                            }
                        };
                        // A login error goes to showError after registration has already succeeded
                        // and been reported.
                        login.connect();
                    }
                };
                register.connect();
            }
        });

        // findViewById results are passed straight in; the password EditText found here is the
        // same view looked up again as passwordEditText below.
        usernameField = new InputFieldBinder.InputField(rootView.findViewById(TR.id.gg_et_username),
                rootView.findViewById(TR.id.gg_iv_username_clear),
                rootView.findViewById(TR.id.gg_iv_username_alert));
        passwordField = new InputFieldBinder.InputField(rootView.findViewById(TR.id.gg_et_password),
                rootView.findViewById(TR.id.gg_iv_password_clear),
                rootView.findViewById(TR.id.gg_iv_password_alert));

        final EditText passwordEditText = rootView.findViewById(TR.id.gg_et_password);
        // Sets the initial unmasked state that the passwordVisible flag assumes.
        passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        passwordEyeIcon = rootView.findViewById(TR.id.gg_iv_password_visible);
        passwordEyeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordVisible) {
                    passwordEyeIcon.setBackgroundResource(TR.drawable.gg_ui_eye);
                    passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordEyeIcon.setBackgroundResource(TR.drawable.gg_ui_eye_not_click);
                    passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                passwordVisible = !passwordVisible;
            }
        });

        return rootView;
    }
}
