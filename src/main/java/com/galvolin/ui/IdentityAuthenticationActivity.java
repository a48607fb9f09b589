/*
 * Collects a name and an ID number, checks them, and submits them with the active user's id and
 * token as an adult status update. A successful reply requests notify 10, starts the heartbeat and
 * the anti-addiction check, then closes the screen. A failed reply dispatches an IdentityEvent
 * FAILED and shows the server message while the screen stays open. The optional close button
 * dispatches CLOSED before finishing.
 */
package com.galvolin.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.event.IdentityEvent;
import com.galvolin.network.UpdateAdultStatusRequest;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;
import com.galvolin.utils.GalvolinString;
import com.galvolin.utils.VerifyUtil;

/**
 * 实名制认证界面
 */
public class IdentityAuthenticationActivity extends Activity {
	
	private EditText idInput;
	private EditText nameInput;
	

	  /**
	   * Back presses are ignored, so the screen ends only through the close button or a successful
	   * submission.
	   */
	  @Override
	public void onBackPressed() {
		 
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(TR.layout.gg_identity_authentication);
		
		idInput = this.findViewById(TR.id.gg_et_identity_authentication_id);
		nameInput = this.findViewById(TR.id.gg_et_identity_authentication_username);
		
		ImageView close = this.findViewById(TR.id.gg_btn_identity_authentication_close);
		boolean openReturnButton = this.getIntent().getBooleanExtra("openReturnButton", false);
		if(openReturnButton){
			close.setVisibility(View.VISIBLE);
		}
		else{
			close.setVisibility(View.GONE);
		}
		
		close.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// 触发实名制触发广播事件  
				GalvolinController.getInstance().getEventManager().dispatchEvent(new IdentityEvent(IdentityEvent.CLOSED, -1, null));
				IdentityAuthenticationActivity.this.finish();
			}
		});
		
		
		this.findViewById(TR.id.gg_btn_identity_authentication).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				String idNumber = idInput.getText().toString();
				String name = nameInput.getText().toString();
				
				if(name == null || name.equals("")){
					GalvolinController.getInstance().showToast(GalvolinString.please_enter_name);
					return;
				}
				
				if(idNumber == null || idNumber.equals("")){
					GalvolinController.getInstance().showToast(GalvolinString.please_enter_id_number);
					return;
				}
				// Checks run in order: empty name, then empty ID, then ID format. Only the format
				// failure clears the ID field, and the name is kept.
				if(isValidIdNumber(idNumber) == false){
					GalvolinController.getInstance().showToast(GalvolinString.id_card_format_error);
					idInput.setText("");
					return;
				}
				
				// Without an active user, nothing is sent and no message is shown.
				if(GalvolinController.getInstance().getUserSession().getActiveUser() == null){
					return;
				}
				
				UpdateAdultStatusRequest command = new UpdateAdultStatusRequest(name,idNumber, "", 
						GalvolinController.getInstance().getUserSession().getActiveUser().getUserId(), 
						GalvolinController.getInstance().getUserSession().getActiveUser().getToken()) {
					
					@Override
					protected void onUpdateAdultStatusSuccess() {
						// A throw from any of these three calls is logged and skips the calls
						// after it, but finish still runs.
						try{
							GalvolinController.getInstance().requestNotify(10);
							
							GalvolinController.getInstance().startHeartbeat();
							GalvolinController.getInstance().startAntiAddictionCheck();
						}catch(Exception e){
							Debug.w(e);
						}
						
						IdentityAuthenticationActivity.this.finish();
					}
					@Override
					protected void onUpdateAdultStatusFailed(int result, String message) {
						GalvolinController.getInstance().getEventManager().dispatchEvent(new IdentityEvent(IdentityEvent.FAILED, -1, message));
						GalvolinController.getInstance().showToast(message);
					}
				};
				command.connect();
			}
		});
	}
	
	protected boolean isValidIdNumber(String idNumber) {
		// Any non-null result from the validator counts as invalid.
		return VerifyUtil.validateIdCardNumber(idNumber) == null;
	}

}
