/*
 * Runs the SMS verification step of login for a mobile number passed in the fragment arguments
 * under "mobile". Opening the view requests a code at once, and each successful request starts a
 * 60-second countdown that keeps the get-code button disabled. Typing goes into a hidden EditText
 * whose characters are mirrored into six single-character TextViews. When exactly six characters
 * are present, a LoginByCodeRequest is sent, and success notifies the controller and calls
 * exitLogin(false). The countdown is cancelled when the view is destroyed.
 */
package com.galvolin.ui.origin;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.network.IdentifyCodeRequest;
import com.galvolin.network.LoginByCodeRequest;
import com.galvolin.utils.TR;

public class SmsCodeStage extends BaseStageFragment {
	private View rootView;
	private String mobile;
	private CountDownTimer countDownTimer;
	private Button getCodeButton;

	/**
	 * 开始倒计时
	 */
	private void startCountdown(final Button btn) {
		// Disabling the button first stops repeat requests while the timer runs; only onFinish
		// enables it again. The timer is stored so onDestroyView can cancel it.
		btn.setEnabled(false);
		// 倒计时60秒,间隔1秒
		countDownTimer = new CountDownTimer(60 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division truncates, so 59,800 ms left shows as "59s".
				long seconds = millisUntilFinished / 1000;
				btn.setText(seconds + "s");
			}

			@Override
			public void onFinish() {
				btn.setText("获取验证码");
				btn.setEnabled(true);
			}
		}.start();
	}

	/**
	 * 获取短信验证码
	 */
	private void requestSmsCode() {
		// 发送验证码请求
		IdentifyCodeRequest request = new IdentifyCodeRequest(mobile) {
			// A failed request only shows a generic toast. The button stays enabled and no
			// countdown starts, so the player can try again.
			@Override
			protected void onError(int i, String msg) {
				GalvolinController.getInstance().showToast("验证码获取失败，请稍后重试");
			}

			@Override
			protected void onSuccess() {
				// The countdown and toast touch views, so they are posted to the main thread.
				// getCodeButton must already be set by setupViews, which onCreateView runs before
				// the first request.
				GalvolinController.getInstance().post2MainThread(new Runnable() {
					@Override
					public void run() {
						// 开始倒计时
						startCountdown(getCodeButton);
						Toast.makeText(getActivity(), "验证码已发送", Toast.LENGTH_SHORT).show();
					}
				});
			}
		};
		request.connect();
	}

	/**
	 * 初始化 View 和事件
	 */
	private void setupViews() {
		// 显示手机号（脱敏显示）
		if (mobile != null) {
			// Keeps the first three and last four characters, so 12345678901 becomes 123****8901.
			String maskedMobile = mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
			((TextView) rootView.findViewById(TR.id.gg_tv_mobile)).setText("发送至" + maskedMobile);
		}

		// 返回按钮：返回上一页
		rootView.findViewById(TR.id.gg_iv_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((OriginalLoginActivity) getActivity()).goBack();
			}
		});

		// 获取验证码按钮：发送请求并倒计时
		getCodeButton = rootView.findViewById(TR.id.gg_btn_get_code);
		getCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestSmsCode();
			}
		});

		// 获取验证码输入框和代码显示框
		EditText codeInput = rootView.findViewById(TR.id.gg_et_mobile_input);
		final TextView code1 = rootView.findViewById(TR.id.gg_tv_code_1);
		final TextView code2 = rootView.findViewById(TR.id.gg_tv_code_2);
		final TextView code3 = rootView.findViewById(TR.id.gg_tv_code_3);
		final TextView code4 = rootView.findViewById(TR.id.gg_tv_code_4);
		final TextView code5 = rootView.findViewById(TR.id.gg_tv_code_5);
		final TextView code6 = rootView.findViewById(TR.id.gg_tv_code_6);

		// 设置验证码输入框为隐形，验证码数字显示由显示框完成
		codeInput.setTextColor(Color.TRANSPARENT);
		// With transparent text and background, the EditText only collects input while the six
		// boxes display it.
		codeInput.setBackgroundColor(Color.TRANSPARENT);
		// One-element arrays let the anonymous watcher update these values, since captured locals
		// must be effectively final.
		final int[] lengthBefore = new int[1];
		final boolean[] isClearing = new boolean[1];
		codeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
				 // Length before the edit, compared in afterTextChanged to tell a deletion from an
				 // addition.
				 lengthBefore[0] = charSequence.length();
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// editable.clear() below fires this watcher again; the flag makes that nested call
				// return at once instead of handling the clear as another deletion.
				if (isClearing[0]) {
					return;
				}
				// 如果文本长度小于之前的长度，说明是删除操作，清空所有文本
				if (editable.length() < lengthBefore[0]) {
					// Any deletion wipes the whole code, not just one digit: going from 1234 to
					// 123 leaves the input blank and all six boxes empty.
					isClearing[0] = true;
					editable.clear();
					code1.setText("");
					code2.setText("");
					code3.setText("");
					code4.setText("");
					code5.setText("");
					code6.setText("");
					isClearing[0] = false;
					return;
				}
				// 设置验证码框
				String text = editable.toString();
				// Each box shows the character at its index or nothing; with 123 entered, boxes
				// one to three show 1, 2 and 3, and boxes four to six are blank.
				int length = text.length();
				code1.setText(length > 0 ? text.substring(0, 1) : "");
				code2.setText(length > 1 ? text.substring(1, 2) : "");
				code3.setText(length > 2 ? text.substring(2, 3) : "");
				code4.setText(length > 3 ? text.substring(3, 4) : "");
				code5.setText(length > 4 ? text.substring(4, 5) : "");
				code6.setText(length > 5 ? text.substring(5, 6) : "");

				// 输入完毕执行登录请求
				if (length == 6) {

					// 调验证码登录接口
					LoginByCodeRequest loginByCodeRequest = new LoginByCodeRequest(mobile, text) {
						// The request fires only when the length is exactly six. Its failure
						// message is posted to the main thread before showError, and success
						// reports the mobile, user id, display name and token to the controller,
						// then leaves with exitLogin(false).
						@Override
						protected void onLoginByCodeFailed(int code, final String msg) {
							GalvolinController.getInstance().post2MainThread(new Runnable() {
								@Override
								public void run() {
									showError(msg);
								}
							});
						}

						@Override
						protected void onLoginByCodeSuccess(String mobile, String userId, String displayName, String loginToken) {
							GalvolinController.getInstance().notifyLoginByCode(mobile, userId, displayName, loginToken);
							exitLogin(false);
						}
					};
					loginByCodeRequest.connect();
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(TR.layout.gg_sms_code_stage, container, false);
		// Arguments may be absent, which leaves mobile null; setupViews then skips the masked
		// number line.
		Bundle args = getArguments();
		if (args != null) {
			mobile = args.getString("mobile");
		}
		setupViews();
		// setupViews runs first so that getCodeButton exists when this request's success callback
		// starts the countdown.
		requestSmsCode();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelling stops pending ticks from writing to the button of a destroyed view, and
		// nulling the field lets a later view start clean.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}
}
