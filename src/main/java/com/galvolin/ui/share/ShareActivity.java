/*
 * Shows an editable preview of a pending share request and hands it to the third-party platform
 * named by the "platform_name" extra. The request arrives through the static
 * ShareManager.ShareRequest.ShareRequestHolder.instance slot, which onCreate empties on read.
 * Cancelling reports a ShareEvent through the controller's event manager, while sharing finishes
 * without one.
 */
package com.galvolin.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.event.ShareEvent;
import com.galvolin.manager.ShareManager;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;

public class ShareActivity extends Activity {

	/**
	 * Only logs the codes; no result is acted on here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Debug.i("ShareActivity",
				"onActivityResult requestCode = " + requestCode
						+ " resultCode = " + resultCode);
	}

	@Override
	public void onBackPressed() {
		// Reports a ShareEvent with code 4 and no payload before closing; onCreate also takes this
		// path when no request is waiting.
		GalvolinController.getInstance().getEventManager()
				.dispatchEvent(new ShareEvent(4, null));
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView adds content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setRequestedOrientation(GalvolinController.getInstance()
				.getScreenOrientation());
		this.setContentView(TR.layout.gg_origin_share_view);
		Intent intent = this.getIntent();
		// Take the pending share request and clear it
		final ShareManager.ShareRequest shareRequest = ShareManager.ShareRequest.ShareRequestHolder.instance;
		ShareManager.ShareRequest.ShareRequestHolder.instance = null;
		// A screen made again after its request was taken has nothing to share; it cancels.
		if (shareRequest == null) {
			this.onBackPressed();
			return;
		}
		final String platformName = intent.getStringExtra("platform_name");
		final EditText messageEdit = this.findViewById(TR.id.gg_et_share);
		messageEdit.setText(shareRequest.getMessage());
		((TextView) this.findViewById(TR.id.gg_tv_share_appname)).setText(shareRequest.getAppName());
		((TextView) this.findViewById(TR.id.gg_tv_share_description)).setText(shareRequest.getDescription());
		((TextView) this.findViewById(TR.id.gg_tv_share_caption)).setText(shareRequest.getCaption());
		this.findViewById(TR.id.gg_tv_sharebtn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The edited text replaces the request's message before sending, so the
						// user's changes reach the platform; the findPlatform result is used
						// directly.
						shareRequest.setMessage(messageEdit.getText().toString());
						GalvolinController
								.getInstance()
								.getThirdPlatformManager()
								.findPlatform(platformName)
								.requestShare(shareRequest);
						ShareActivity.this.finish();
					}
				});

		// Without a bitmap, the image view is set to GONE and takes no layout space.
		if (shareRequest.getPictureSource() != null) {
			((ImageView) this.findViewById(TR.id.gg_iv_share_image))
					.setImageBitmap(shareRequest.getPictureSource());
		} else {
			this.findViewById(TR.id.gg_iv_share_image).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Debug.i("ShareActivity", "onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Debug.i("ShareActivity", "onStop");
	}
}
