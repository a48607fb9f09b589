/*
 * Drives the name-and-password login screen: onCreateView wires its buttons, then submitLogin or
 * guestLogin sends a LoginRequest or RegisterGuestRequest. On success each notifies the controller
 * and leaves through exitLogin(false). A drop-down popup lists usernames saved in the controller's
 * user session. The popup, its adapter and the arrow icon share state through historyPopup, which
 * is null whenever the popup is closed. An eye icon switches the password field between masked and
 * plain text, and onDestroy dismisses any open popup before dropping the popup references.
 */
package com.galvolin.ui.origin;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.network.LoginRequest;
import com.galvolin.network.RegisterGuestRequest;
import com.galvolin.ui.origin.InputFieldBinder.InputField;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;

import java.util.ArrayList;

public class LoginStage extends BaseStageFragment {
    private View rootView;

    private InputField usernameField;
    private InputField passwordField;
    private FrameLayout usernameHistoryBox;
    private ImageView historyArrow;
    private UsernameHistoryAdapter historyAdapter;
    /**
     * Null whenever the list is not on screen. The history toggle and dismissUsernameHistory rely
     * on this to choose between opening and closing, and each reopening builds a fresh popup and
     * adapter.
     */
    private PopupWindow historyPopup;
    private EditText passwordInput;
    private ImageView eyeToggle;
    private Boolean passwordVisible = false;

    /**
     * 执行名称密码登录
     */
    private void submitLogin() {
        // Both values are trimmed before checking, so a name typed as "  abc " is validated and
        // sent as "abc". The username is checked first; if it fails, only that field is cleared
        // and the password is never examined, so at most one field is cleared per attempt.
        String username = usernameField.getText().trim().toString();
        String password = passwordField.getText().trim().toString();
        if (!verifyUsername(username)) {
            usernameField.clear();
            return;
        }
        if (!verifyPassword(password)) {
            passwordField.clear();
            return;
        }
        // The anonymous subclass supplies the callbacks. An error hands the server message to
        // showError. Success passes all six returned values to the controller before leaving the
        // stage with exitLogin(false).
        LoginRequest request = new LoginRequest(username, password) {
            @Override
            protected void onError(int i, String msg) {
                showError(msg);
            }

            @Override
            protected void onSuccess(String mobile, String username, String password, String userId, String displayName, String loginToken) {
                GalvolinController.getInstance().notifyNormalLoginSuccess(mobile, username, password, userId, displayName, loginToken);
                exitLogin(false);
            }
        };
        request.connect();
    }

    /**
     * Backs the history ListView. items is the very list object passed to the constructor, not a
     * copy, so removals here also shrink the list captured in onCreateView, and a popup rebuilt
     * later from that list no longer shows removed names.
     */
    class UsernameHistoryAdapter extends BaseAdapter {
        ArrayList<String> items = new ArrayList<String>();
        class ViewHolder {
            TextView usernameText;
            ImageView clearButton;
        }

        public UsernameHistoryAdapter(ArrayList<String> usernames) {
            items = usernames;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Positions double as ids, since the list has no stable ids of its own.
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            final ViewHolder holder;
            // Holder pattern: a fresh row is inflated and its two child views are cached in the
            // tag. A recycled row reuses the cached views, so findViewById runs once per row view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(TR.layout.gg_username_history_listview_item, null);
                holder.usernameText = convertView.findViewById(TR.id.gg_tv_username);
                holder.clearButton = convertView.findViewById(TR.id.gg_iv_name_clear);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.usernameText.setText(items.get(position));

            // Listeners are set again on every bind because a recycled row must now act on this
            // position, not the one it showed before. Picking a name copies it into the username
            // field and closes the popup.
            holder.usernameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    usernameField.setText(items.get(position));
                    dismissUsernameHistory();
                }
            });

            holder.clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The name leaves the persisted session history first, then the in-memory
                    // list, and only then is the adapter told to redraw; removing position 1 from
                    // [a, b, c] leaves [a, c].
                    GalvolinController.getInstance().getUserSession().removeHistoryUserName(items.get(position));
                    items.remove(position);
                    historyAdapter.notifyDataSetChanged();
                    // When the last name is gone the popup closes and the whole history box is
                    // hidden, so the arrow cannot reopen an empty list.
                    if (items.size() == 0) {
                        dismissUsernameHistory();
                        usernameHistoryBox.setVisibility(View.GONE);
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * 显示用户名历史记录
     */
    private void showUsernameHistory(ArrayList<String> usernames) {
        // Builds the popup only if none exists, then anchors it under the username EditText. Its
        // width copies that EditText's measured width so the list lines up with the field; the
        // width is read at click time, after layout.
        if (historyPopup == null) {
            View contentView = getActivity().getLayoutInflater().inflate(TR.layout.gg_usernames_history_popwindow, null);
            historyAdapter = new UsernameHistoryAdapter(usernames);
            ListView listView = contentView.findViewById(TR.id.gg_lv_usernames);
            listView.setAdapter(historyAdapter);
            Debug.d("LoginStage", "size = " + historyAdapter.getCount());
            int width = rootView.findViewById(TR.id.gg_et_username).getWidth();
            Debug.d("LoginStage", "width = " + width);
            // The last argument makes the popup non-focusable, so keyboard focus stays in the
            // login fields, while outside touches dismiss it.
            historyPopup = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            historyPopup.setOutsideTouchable(true);
            historyPopup.setBackgroundDrawable(null);
            // Every dismissal, including one from an outside touch, resets the arrow to the expand
            // icon, keeping the icon in step with the popup.
            historyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    historyArrow.setBackgroundResource(TR.drawable.gg_ui_btn_username_history_expand);
                }
            });
        }
        historyPopup.showAsDropDown(rootView.findViewById(TR.id.gg_et_username));
    }

    /**
     * 隐藏用户名历史记录
     */
    private void dismissUsernameHistory() {
        if (historyPopup != null) {
            // Nulling the reference marks the popup as closed, so the next toggle builds a new
            // popup and adapter instead of reusing this one.
            historyPopup.dismiss();
            historyPopup = null;
        }
    }

    /**
     * 试玩登录
     */
    private void guestLogin() {
        // A failure shows the server message. On success, a first-time registration (isRegister
        // true) is reported to the controller with null values before the guest login itself, and
        // then the stage exits with exitLogin(false).
        RegisterGuestRequest request = new RegisterGuestRequest() {
            @Override
            protected void onRegisterGuestFailed(int code, String msg) {
                showError(msg);
            }

            @Override
            protected void onRegisterGuestSuccess(String userId, String loginToken, String displayName, boolean isRegister) {
                if (isRegister) {
                    GalvolinController.getInstance().notifyRegisterSuccess(null, null, null);
                }
                GalvolinController.getInstance().notifyGuestLoginSuccess(userId, loginToken, displayName);
                exitLogin(false);
            }
        };
        request.connect();
    }

    @Override
    protected void clearInputs() {
        // Empties both fields through their InputField wrappers when the base class asks for the
        // inputs to be cleared.
        usernameField.setText("");
        passwordField.setText("");
    }

    @Override
    protected void onReturn() {
        // Going back from this stage leaves the login flow with exitLogin(true), the same call the
        // close button makes.
        exitLogin(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the base class; no result is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Debug.i("LoginStage","onCreateView");
        rootView = inflater.inflate(TR.layout.gg_login_stage, null);

        View btn = rootView.findViewById(TR.id.gg_iv_return);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OriginalLoginActivity) getActivity()).goBack();
            }
        });

        btn = rootView.findViewById(TR.id.gg_iv_close);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitLogin(true);
            }
        });

        // Kept in a field because both the password InputField and the eye toggle act on this same
        // EditText.
        passwordInput = rootView.findViewById(TR.id.gg_et_password);

        btn = rootView.findViewById(TR.id.gg_btn_login);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitLogin();
            }
        });

        btn = rootView.findViewById(TR.id.gg_btn_guest_login);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guest login is allowed only when the controller reports the device id as
                // persisted. Otherwise a long toast asks the player to check permissions, and no
                // request is sent.
                if (GalvolinController.getInstance().getSystemInfo().isUdidPersistence == true) {
                    guestLogin();
                } else {
                    Toast.makeText(getContext(), "无法获取安全的设备标识，若需要游客模式进入，请检查权限设置后重新进入游戏!", Toast.LENGTH_LONG).show();
                }

            }
        });

        btn = rootView.findViewById(TR.id.gg_btn_fast_registration);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OriginalLoginActivity) getActivity()).openFastRegistration();
            }
        });

        btn = rootView.findViewById(TR.id.gg_btn_forget_password);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OriginalLoginActivity) getActivity()).openForgetPassword();
            }
        });

        // Each InputField groups an EditText with its clear and alert icons; submitLogin and
        // clearInputs go through these wrappers rather than the raw views.
        usernameField = new InputField(
                rootView.findViewById(TR.id.gg_et_username),
                rootView.findViewById(TR.id.gg_iv_username_clear),
                rootView.findViewById(TR.id.gg_iv_username_alert)
        );

        passwordField = new InputField(
                passwordInput,
                rootView.findViewById(TR.id.gg_iv_password_clear),
                rootView.findViewById(TR.id.gg_iv_password_alert)
        );

        historyArrow = rootView.findViewById(TR.id.gg_iv_username_history);
        // Loaded once per view creation. The same list is shared with the popup adapter, which
        // removes entries from it in place.
        final ArrayList<String> usernames = GalvolinController.getInstance().getUserSession().getHistoryUserNames();
        usernameHistoryBox = rootView.findViewById(TR.id.gg_box_username_history);
        // With no saved names, the history box is hidden and never gets a click listener.
        if (usernames.size() > 0) {
            usernameHistoryBox.setVisibility(View.VISIBLE);
            // 点击切换用户名历史弹窗
            usernameHistoryBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close icon is set before branching. In the closing branch the expand
                    // icon replaces it at once, so it stays only when the popup is being opened.
                    historyArrow.setBackgroundResource(TR.drawable.gg_ui_btn_username_history_close);
                    if (historyPopup == null) {
                        showUsernameHistory(usernames);
                    } else {
                        dismissUsernameHistory();
                        historyArrow.setBackgroundResource(TR.drawable.gg_ui_btn_username_history_expand);
                    }
                }
            });
            // The first saved name, when present, prefills the username field.
            if (usernames.get(0) != null) {
                usernameField.setText(usernames.get(0));
            }
        } else {
            usernameHistoryBox.setVisibility(View.GONE);
        }

        eyeToggle = rootView.findViewById(TR.id.gg_iv_eye);
        eyeToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read before it is flipped. When it is false, this click shows the
                // characters; when it is true, it masks them. Starting from false, the first
                // click shows.
                if (!passwordVisible) {
                    // Only the icon change is posted through the controller to the main thread;
                    // the transformation method is set directly in this handler.
                    // HideReturnsTransformationMethod shows the characters, and
                    // PasswordTransformationMethod masks them.
                    GalvolinController.getInstance().post2MainThread(new Runnable() {
                        @Override
                        public void run() {
                            eyeToggle.setBackgroundResource(TR.drawable.gg_ui_eye);
                        }
                    });
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    GalvolinController.getInstance().post2MainThread(new Runnable() {
                        @Override
                        public void run() {
                            eyeToggle.setBackgroundResource(TR.drawable.gg_ui_eye_not_click);
                        }
                    });
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                passwordVisible = !passwordVisible;
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        Debug.i("LoginStage", "onDestroy");
        // A popup still showing is dismissed before the references are dropped.
        if (historyPopup != null) {
            historyPopup.dismiss();
        }
        historyAdapter = null;
        historyPopup = null;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Debug.i("LoginStage", "onDetach");
        super.onDetach();
    }
}
