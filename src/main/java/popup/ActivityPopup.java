package popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.manager.UserManager;
import com.galvolin.ui.user.OpenCouponInfoWebActivity;
import com.galvolin.utils.TR;

/**
 * Tells the player that a coupon, recharge or lottery activity is on; confirm opens the coupon
 * page for the current role.
 */
public class ActivityPopup {

    private static final ActivityPopup INSTANCE = new ActivityPopup();

    public static ActivityPopup getInstance() {
        return INSTANCE;
    }

    /**
     * Safe from any thread: the dialog is shown on the main thread over the active activity.
     */
    public void show() {
        GalvolinController.getInstance().post2MainThread(new Runnable() {
            @Override
            public void run() {
                final Activity activity = (Activity) GalvolinController.getInstance().getActiveContext();
                new AlertDialog.Builder(activity)
                        .setView(TR.layout.gg_dialog)
                        .setPositiveButton(TR.string.gg_dialog_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UserManager.GameUserInfo info = GalvolinPlatform.getInstance().getGameUserInfo();
                                Intent intent = new Intent(activity, OpenCouponInfoWebActivity.class);
                                intent.putExtra("gameUserId", info.gameUserId);
                                intent.putExtra("serverId", info.gameServerId);
                                activity.startActivity(intent);
                            }
                        })
                        .setNegativeButton(TR.string.gg_dialog_cancel, null)
                        .show();
            }
        });
    }
}
