/*
 * Login screen fragment offering phone-number login, a forgotten-password link and a hand-off to
 * OPPO account login, behind the same privacy-checkbox gate as the code-login stage. onCreateView
 * inflates its own layout into rootView, then initView binds the phone field, sets up the
 * agreement text and checkbox, and attaches the handlers. The checkbox listener alone sets
 * privacyAllowed, which the phone and OPPO handlers read before going on. Navigation goes through
 * the hosting OriginalLoginActivity, except the OPPO path, which asks GalvolinPlatform to start
 * that login and finishes the activity.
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
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;

import init.LinkSpanFactory;

public class LoginByOPPOStage extends BaseStageFragment {

    private InputFieldBinder.InputField mobileField;
    private View rootView;
    private PopupWindow privacyPopup;
    /**
     * Starts false, so the phone and OPPO paths show the agreement toast until the checkbox is
     * ticked.
     */
    private Boolean privacyAllowed = false;

    /**
     * Validates the trimmed number first and clears the field if it fails, then checks the
     * agreement, and only then asks the activity to show the verification-code stage for that
     * number.
     */
    private void onLoginClicked() {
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


    private void setupPrivacyAgreement() {

        // The listener ignores the span index, so tapping either bracketed title opens the same
        // privacy screen.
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
                        // Each toggle overwrites the flag from the button's state, so unticking
                        // locks the gated paths again.
                        privacyAllowed = compoundButton.isChecked();
                        Debug.d("LoginByOPPOStage", "isPrivacyAllowed " + String.valueOf(privacyAllowed));
                    }
                }
        );
    }

    /**
     * Requires rootView to be inflated first; the phone field and agreement are set up before the
     * handlers that read them.
     */
    private void initView() {
        Debug.d("LoginByOPPOStage", "initView");

        mobileField = new InputFieldBinder.InputField(rootView.findViewById(TR.id.gg_et_mobile),
                rootView.findViewById(TR.id.gg_iv_mobile_clear),
                rootView.findViewById(TR.id.gg_iv_mobile_alert));
        setupPrivacyAgreement();


        // Return and close both end the flow with exitLogin(true).
        rootView.findViewById(TR.id.gg_iv_return).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitLogin(true);
                    }
                });

        rootView.findViewById(TR.id.gg_iv_close).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitLogin(true);
                    }
                });

        rootView.findViewById(TR.id.gg_btn_mobile_login).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onLoginClicked();
                    }
                });


        // Not gated on the agreement; it goes straight to the activity's restore-password stage.
        rootView.findViewById(TR.id.gg_btn_forget_password).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((OriginalLoginActivity) getActivity()).showRestorePasswordStage();
                    }
                });


        rootView.findViewById(TR.id.gg_btn_oppo_login).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the other exits, this one finishes the whole activity right after
                        // requesting OPPO login instead of calling exitLogin; no login result is
                        // handled in this fragment.
                        if (!privacyAllowed) {
                            Toast.makeText(getActivity(), TR.string.gg_register_agreement_text, Toast.LENGTH_LONG).show();
                            return;

                        }
                        GalvolinPlatform.requestLoginByOPPO();
                        getActivity().finish();
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.d("LoginByOPPOStage", "onCreateView");

        // Inflates the OPPO layout; rootView must be set before initView, which reads it.
        rootView = inflater.inflate(TR.layout.gg_login_by_oppo_stage, container, false);
        initView();
        return rootView;
    }


    @Override
    public void onDestroy() {
        privacyPopup = null;
        super.onDestroy();
    }
}
