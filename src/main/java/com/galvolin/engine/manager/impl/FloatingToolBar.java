/*
 * Shows a floating button over the activity's content view. The ToolBar singleton inflates it
 * once, places it from the controller's side and Y settings, and refreshes its message badge on
 * every show. Tapping it opens a popup with two items. One opens the user center; the other runs a
 * switch-user login whose success is dispatched as an account change. hide only hides the view,
 * while release detaches it so the next show inflates a new one.
 */
package com.galvolin.engine.manager.impl;

import android.app.Activity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.event.AccountEvent;
import com.galvolin.event.handler.SwitchUserHandler;
import com.galvolin.entity.User;
import com.galvolin.utils.TR;

/**
 * The floating toolbar over the game: a button on the left or right edge (at the height given at
 * login) with a badge for unread messages; it opens the user center or switches the account.
 */
public class FloatingToolBar {

    public static class ToolBar {

        private static final ToolBar INSTANCE = new ToolBar();

        private View view;

        public static ToolBar getInstance() {
            return INSTANCE;
        }

        public void show() {
            final GalvolinController controller = GalvolinController.getInstance();
            // The controller's context must be an Activity, or this cast throws.
            final Activity activity = (Activity) controller.getContext();
            if (view == null) {
                // Inflated only the first time; later calls reuse the view and only refresh the
                // badge and visibility.
                view = activity.getLayoutInflater().inflate(TR.layout.gg_float_layout, null);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.TOP | (Boolean.FALSE.equals(controller.getShowLeft()) ? Gravity.RIGHT : Gravity.LEFT));
                // Negative heights are clamped, so a Y of -20 places the button at the top edge.
                params.topMargin = Math.max(controller.getShowY(), 0);
                ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, params);
                view.findViewById(TR.id.gg_iv_float).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openMenu(activity, v);
                    }
                });
            }
            // The badge shows only for a count above zero and is rechecked on every show.
            view.findViewById(TR.id.gg_iv_msg).setVisibility(
                    controller.getUpdateBadgeViewCount() > 0 ? View.VISIBLE : View.GONE);
            view.setVisibility(View.VISIBLE);
        }

        private void openMenu(final Activity activity, View anchor) {
            PopupMenu menu = new PopupMenu(activity, anchor);
            // Kept so the click listener can compare items by identity; any other item, here the
            // cancel-account one, runs switchAccount.
            final MenuItem userCenter = menu.getMenu().add(TR.string.gg_float_popup_item_user_center);
            menu.getMenu().add(TR.string.gg_float_popup_item_cancel_account);
            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item == userCenter) {
                        GalvolinPlatform.openActInfo(activity, "");
                    } else {
                        switchAccount(activity);
                    }
                    return true;
                }
            });
            menu.show();
        }

        /**
         * Logs out and opens the login screen; the new login reaches the game as an account change.
         */
        private void switchAccount(Activity activity) {
            GalvolinPlatform.getInstance().getUserManager().requestSwitchUser(activity, new SwitchUserHandler() {
                @Override
                protected void onLoginSuccess(User user) {
                    // Code 2 is the account-change result; failure, cancel and third-platform
                    // failure send nothing.
                    GalvolinController.getInstance().getEventManager().dispatchEvent(new AccountEvent(2));
                }

                @Override
                protected void onLoginFailed() {
                }

                @Override
                protected void onUserCancel() {
                }

                @Override
                protected void onTPLoginFailed(String message) {
                }
            });
        }

        public void hide() {
            // The view stays attached, so show can make it visible again cheaply.
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }

        public void release() {
            if (view != null && view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Cleared even if it had no parent, so the next show inflates and attaches a fresh
            // view.
            view = null;
        }
    }
}
