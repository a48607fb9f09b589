package com.galvolin.ui.origin;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.ui.LoginActivity;
import com.galvolin.utils.TR;

/**
 * The login window. It hosts the login stages in gg_stage_container, one at a time, each pushed on
 * the back stack under its class name. Request callbacks call these methods from worker threads,
 * so every change runs on the UI thread.
 */
public class OriginalLoginActivity extends LoginActivity {

    /** The channel whose login starts at the OPPO stage. */
    private static final String SPECIAL_CHANNEL = "139";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(TR.layout.gg_stage_layout);
        if (savedInstanceState == null) {
            Fragment root = SPECIAL_CHANNEL.equals(GalvolinController.getInstance().getChannelId())
                    ? new LoginByOPPOStage() : new LoginByCodeStage();
            fragmentManager.beginTransaction().add(TR.id.gg_stage_container, root).commit();
        }
    }

    private BaseStageFragment currentStage() {
        return (BaseStageFragment) fragmentManager.findFragmentById(TR.id.gg_stage_container);
    }

    private void push(final BaseStageFragment stage, Bundle args) {
        stage.setArguments(args);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragmentManager.beginTransaction()
                        .replace(TR.id.gg_stage_container, stage)
                        .addToBackStack(stage.getClass().getName())
                        .commitAllowingStateLoss();
            }
        });
    }

    private void pop(final boolean toRoot) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (fragmentManager.getBackStackEntryCount() == 0) {
                    return;
                }
                if (toRoot) {
                    fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getId(),
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } else {
                    fragmentManager.popBackStack();
                }
            }
        });
    }

    /**
     * A stage reported an error: it stays, and a pending progress dialog is closed.
     */
    public void onStageError() {
        GalvolinController.getInstance().closeProgressDialog();
    }

    /**
     * One stage back; at the first stage the login is cancelled.
     */
    public void goBack() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    fragmentManager.popBackStack();
                } else {
                    currentStage().exitLogin(true);
                }
            }
        });
    }

    public void navigateBack() {
        pop(false);
    }

    public void navigateBackForSpecialChannel() {
        pop(true);
    }

    public void showPreviousStage() {
        pop(false);
    }

    public void showPasswordLogin() {
        push(new LoginStage(), null);
    }

    public void showVerificationCode(String mobile) {
        Bundle args = new Bundle();
        args.putString("mobile", mobile);
        push(new SmsCodeStage(), args);
    }

    public void openFastRegistration() {
        push(new RegisterByPhoneNumberFragment(), null);
    }

    public void showOtherRegisterMethods() {
        push(new RegisterFragment(), null);
    }

    public void onRegisterCodeSent(Bundle params) {
        push(new VerificationCodeStage(), params);
    }

    public void openForgetPassword() {
        push(new CheckPhoneNumberExistFragment(), null);
    }

    /**
     * Back to the phone-number check of the password restore, or to a new one if it is not stacked.
     */
    public void showRestorePasswordStage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String name = CheckPhoneNumberExistFragment.class.getName();
                for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                    if (name.equals(fragmentManager.getBackStackEntryAt(i).getName())) {
                        fragmentManager.popBackStack(name, 0);
                        return;
                    }
                }
                openForgetPassword();
            }
        });
    }

    public void onVerificationCodeSent(Bundle params) {
        push(new RestorePasswordStage(), params);
    }

    @Override
    public void onBackPressed() {
        currentStage().onReturn();
    }
}
