/*
 * Registration stage where the user enters a phone number and password and accepts the user
 * agreement before an SMS code is requested. The next button validates phone, password and the
 * agreement checkbox in that order, then runs a CheckUserExistsRequest; its onUserExists callback
 * sends an IdentifyCodeRequest, and a successful send hands mobile and password to the host's
 * onRegisterCodeSent. Errors from either request go through showError. Side controls toggle
 * password masking, optionally open other registration methods, and close or leave the flow.
 */
package com.galvolin.ui.origin;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.network.CheckUserExistsRequest;
import com.galvolin.network.IdentifyCodeRequest;
import com.galvolin.utils.Debug;
import com.galvolin.utils.DynamicConfig;
import com.galvolin.utils.TR;
import com.galvolin.utils.GalvolinString;

import init.LinkSpanFactory;

public class RegisterByPhoneNumberFragment extends BaseStageFragment{

    private View rootView;

    private InputFieldBinder.InputField phoneField;
    private InputFieldBinder.InputField passwordField;

    /**
     * Mirrors the agreement checkbox and starts false, so registration is refused until the box is
     * checked.
     */
    private Boolean privacyAllowed = false;

    private ImageView eyeIcon;
    /**
     * Starts false, so the first eye tap applies PasswordTransformationMethod with the
     * eye_not_click drawable, and the second tap switches back to HideReturnsTransformationMethod
     * with the plain eye drawable.
     */
    private Boolean passwordVisible = false;

    @Override
    protected void clearInputs() {
        phoneField.setText("");
        passwordField.setText("");
    }

    @Override
    protected void onReturn() {
        ((OriginalLoginActivity) getActivity()).navigateBack();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(TR.layout.gg_register_by_phone_number_stage, null);
        // The listener ignores the span index, so each clickable part handed to appendClickable
        // calls GalvolinPlatform.showPrivacy with the current activity.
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
        // The listener fires only on changes, so privacyAllowed stays false until the user toggles
        // the box.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                privacyAllowed = buttonView.isChecked();
                Debug.d("RegisterByPhoneNumberStage","isPrivacyAllowed "+ String.valueOf(privacyAllowed));
            }
        });

        rootView.findViewById(TR.id.gg_iv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OriginalLoginActivity) getActivity()).navigateBack();
            }
        });

        rootView.findViewById(TR.id.gg_iv_close).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitLogin(true);
            }
        });


        EditText phoneNumberEditText = rootView.findViewById(TR.id.gg_et_phone_number);
        ImageView phoneClearIcon = rootView.findViewById(TR.id.gg_iv_phone_number_clear);
        ImageView phoneAlertIcon = rootView.findViewById(TR.id.gg_iv_phone_number_alert);


        // Each InputField ties a text box to its clear and alert icons; clearInputs needs
        // onCreateView to have built both fields first.
        phoneField = new InputFieldBinder.InputField(phoneNumberEditText,phoneClearIcon,phoneAlertIcon);


        final EditText passwordEditText = rootView.findViewById(TR.id.gg_et_password);
        ImageView passwordClearIcon = rootView.findViewById(TR.id.gg_iv_password_clear);
        ImageView passwordAlertIcon = rootView.findViewById(TR.id.gg_iv_password_alert);

        passwordField = new InputFieldBinder.InputField(passwordEditText,passwordClearIcon,passwordAlertIcon);

        eyeIcon = rootView.findViewById(TR.id.gg_iv_eye);
        eyeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // When DynamicConfig hides username registration, the other-methods button is removed with
        // GONE and gets no listener; otherwise a tap asks the activity to show the alternative
        // methods.
        if(!DynamicConfig.getIsHiddenUserNameRegister()){
            rootView.findViewById(TR.id.gg_btn_other_register_methods).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OriginalLoginActivity activity =  (OriginalLoginActivity) getActivity();
                    activity.showOtherRegisterMethods();
                }
            });
        }else{
            rootView.findViewById(TR.id.gg_btn_other_register_methods).setVisibility(View.GONE);
        }


        rootView.findViewById(TR.id.gg_btn_phone_registered_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are trimmed, so leading or trailing spaces never reach validation or
                // the server.
                final String mobile = phoneField.getText().trim();
                final String  password = passwordField.getText().trim();

                // Checks stop at the first failure: a bad phone number toasts, calls goBack and
                // marks the phone field, and the password is then not checked.
                if (!verifyPhoneNumber(mobile)) {
                    phoneField.showAlert();
                    return;
                }

                if (!verifyPassword(password)) {
                    passwordField.showAlert();
                    return;
                }

                // Consent is checked last, after both fields pass; an unchecked box gives a long
                // toast and returns without goBack or any request.
                if(!privacyAllowed){
                    Toast.makeText(getActivity(),TR.string.gg_register_agreement_text, Toast.LENGTH_LONG).show();
                    return;
                }

                // Results arrive through the overridden callbacks once connect() below is called;
                // a failed check goes through showError, and onUserNotFound ends the stage with
                // the registered_phone_exist text.
                CheckUserExistsRequest getPhoneNumberExist = new CheckUserExistsRequest("0",mobile){
                    @Override
                    protected void onCheckUserExistsFailed(int errorCode, String message) {
                        Debug.w("CheckPhoneNumberExistStage","onVerifyFailed "+errorCode+" , "+message);
                        showError(message);
                    }

                    @Override
                    protected void onUserExists(String username, String mobile) {
                        // Inside this callback mobile is the callback's own parameter, which
                        // shadows the typed number, so the SMS request and the Bundle below use
                        // the value the server returned.
                        Debug.d("CheckPhoneNumberExistStage","onCanRegister "+username+" , "+mobile);

                        IdentifyCodeRequest sendVerificationCode = new IdentifyCodeRequest(mobile) {
                            @Override
                            protected void onError(int code, String message) {
                                showError(message);
                            }

                            @Override
                            protected void onSuccess() {
                                // onRegisterCodeSent receives the keys "mobile" and "password";
                                // password is the trimmed text captured from the click.
                                Bundle params  = new Bundle();
                                params.putString("mobile",mobile);
                                params.putString("password",password);
                                ((OriginalLoginActivity) getActivity()).onRegisterCodeSent(params);
                            }
                        };
                        sendVerificationCode.connect();
                    }

                    @Override
                    protected void onUserNotFound() {
                        showError(GalvolinString.registered_phone_exist);
                    }
                };

                getPhoneNumberExist.connect();

            }
        });
        return rootView;
    }

    /**
     * onDestroy and onDetach only log and then defer to Fragment.
     */
    @Override
    public void onDestroy() {
        Debug.i("RegisterByPhoneNumberStage", "onDestroy");
        super.onDestroy();


    }



    @Override
    public void onDetach() {
        Debug.i("RegisterByPhoneNumberStage", "onDetach");
        super.onDetach();
    }
}
