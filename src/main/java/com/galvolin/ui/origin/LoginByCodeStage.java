/*
 * Login screen fragment that offers phone-number login, guest login and a switch to password
 * login, each gated on a privacy-agreement checkbox. onCreateView inflates the layout into
 * rootView and then calls initView, which binds the phone input, sets up the agreement text and
 * checkbox, and attaches the click handlers. The checkbox listener is the only writer of
 * privacyAllowed, and each login handler reads it before going on, showing the agreement toast and
 * stopping when it is false. A valid phone number is handed to the hosting OriginalLoginActivity
 * for the code step, while guest login registers over the network and reports to
 * GalvolinController before closing the flow.
 */
package com.galvolin.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.network.RegisterGuestRequest;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;

import init.LinkSpanFactory;

public class LoginByCodeStage extends BaseStageFragment {

    private InputFieldBinder.InputField mobileField;
    private View rootView;
    private PopupWindow privacyPopup;
    /**
     * Starts false, so until the checkbox is ticked every login path stops at the agreement toast;
     * only the checkbox listener changes it.
     */
    private Boolean privacyAllowed = false;

    /**
     * Must run after rootView is inflated, since every lookup here goes through it; the phone
     * field is bound and the agreement set up before any handler is attached.
     */
    private void initView() {
        Debug.d("LoginByCodeStage", "initView");

        // Groups the phone EditText with its clear and alert icons so the base class checks and
        // clear() can treat them as one field.
        mobileField = new InputFieldBinder.InputField(rootView.findViewById(TR.id.gg_et_mobile),
                rootView.findViewById(TR.id.gg_iv_mobile_clear),
                rootView.findViewById(TR.id.gg_iv_mobile_alert));
        setupPrivacyAgreement();

        // Return and close both leave the flow with exitLogin(true); the guest-login success path
        // passes false instead.
        rootView.findViewById(TR.id.gg_iv_return).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        exitLogin(true);
                    }
                });

        rootView.findViewById(TR.id.gg_iv_close).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        exitLogin(true);
                    }
                });

        rootView.findViewById(TR.id.gg_btn_mobile_login).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onLoginClicked();
                    }
                });
        rootView.findViewById(TR.id.gg_btn_guest_login).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Guest mode needs the controller's system info to report a persistent
                        // device id; without one a long toast is shown, and neither the agreement
                        // check nor the request runs.
                        if (GalvolinController.getInstance().getSystemInfo().isUdidPersistence) {
                            onGuestLoginClicked();
                        } else {
                            Toast.makeText(getContext(), "无法获取安全的设备标识，若需要游客模式进入，请检查权限设置后重新进入游戏!", Toast.LENGTH_LONG).show();
                        }
                    }
                });
        rootView.findViewById(TR.id.gg_btn_account_login).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Account login checks only the agreement, with no phone validation,
                        // before the activity switches to the password stage.
                        if (!privacyAllowed) {
                            Toast.makeText(getActivity(), TR.string.gg_register_agreement_text, Toast.LENGTH_LONG).show();
                            return;
                        }
                        ((OriginalLoginActivity) getActivity()).showPasswordLogin();
                    }
                });
    }

    private void onLoginClicked() {
        // The number is validated before the agreement, so a malformed number clears the field and
        // returns even when the box is unticked; the agreement toast only appears for a valid
        // number.
        String mobile = mobileField.getText().trim();

        if (!verifyPhoneNumber(mobile)) {
            mobileField.clear();
            return;
        }
        if (!privacyAllowed) {
            Toast.makeText(getActivity(), TR.string.gg_register_agreement_text, Toast.LENGTH_LONG).show();
            return;
        }

        ((OriginalLoginActivity) getActivity()).showVerificationCode(mobile);
    }

    private void onGuestLoginClicked() {
        if (!privacyAllowed) {
            Toast.makeText(getActivity(), TR.string.gg_register_agreement_text, Toast.LENGTH_LONG).show();
            return;
        }
        // The request reports through the two overridden callbacks after connect(); a failure goes
        // to showError with the server's description and leaves the stage open.
        new RegisterGuestRequest() {
            @Override
            protected void onRegisterGuestFailed(int status, String description) {
                showError(description);
            }

            @Override
            protected void onRegisterGuestSuccess(String userId, String loginToken, String displayName, boolean isNewAccount) {
                // A new account sends the register notice, with null arguments, before the
                // guest-login notice, so listeners see registration first; exitLogin(false) then
                // closes the flow.
                if (isNewAccount) {
                    GalvolinController.getInstance().notifyRegisterSuccess(null, null, null);
                }
                GalvolinController.getInstance().notifyGuestLoginSuccess(userId, loginToken, displayName);
                exitLogin(false);
            }
        }.connect();
    }

    private void setupPrivacyAgreement() {

        // Passes the agreement text, link color and a listener together with the two bracketed
        // titles to the span builder, then applies the result to the agreement TextView. The
        // listener ignores the index it receives, so any span it fires for opens the same privacy
        // screen.
        LinkSpanFactory.newBuilder()
                .appendClickable(
                        getResources().getString(TR.string.gg_register_agreement_document_text),
                        getResources().getColor(TR.color.gg_privacy_link_color),
                        new LinkSpanFactory.SpanClickListener() {
                            @Override
                            public void onSpanClick(int index) {
                                GalvolinPlatform.showPrivacy(getActivity());
                            }
                        }, "《用户协议》", "《隐私政策》"
                ).applyTo(rootView.findViewById(TR.id.gg_agree_agreement_tv));

        ((CheckBox) rootView.findViewById(TR.id.gg_checkbox_privacy)).setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // The state is read from the button itself and overwrites the flag on each
                        // toggle, so unticking after ticking locks the login paths again.
                        privacyAllowed = compoundButton.isChecked();
                        Debug.d("LoginByCodeStage", "isPrivacyAllowed " + String.valueOf(privacyAllowed));
                    }
                }
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.d("LoginByCodeStage", "onCreateView");

        // Inflated without attaching to the container; rootView has to be assigned before
        // initView, which reads it.
        rootView = inflater.inflate(TR.layout.gg_login_by_code_stage, container, false);
        initView();
        return rootView;
    }

    @Override
    public void onDestroy() {
        privacyPopup = null;
        super.onDestroy();
    }
}
