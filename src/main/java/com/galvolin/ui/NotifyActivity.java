/*
 * Shows a JSON array of notification messages as swipeable pages, with a row of dot indicators, a
 * close button and a confirm button. initMessages parses the array from the data extra into
 * parallel messages and pages arrays, whose indexes match the ViewPager positions and the
 * indicator children. Messages flagged for reporting are sent once, when their page is shown. If
 * any message is not cancelable, closing the screen also asks the controller to exit.
 */
package com.galvolin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.network.ReportEventRequest;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知消息页面
 */
public class NotifyActivity extends FragmentActivity {

	
	public class NotifyMessage {

		public int id = 0;
		
		public String subject = "";
		public String content = "";
		public String url = "";
		public boolean report = false;
		public boolean cancelable = true;
		public String action = "";
		public String buttonName = "";
		
		public NotifyMessage(){
			
		}

		/**
		 * Keys are read in order, and a missing or mistyped key stops parsing there. Fields
		 * already read keep their values and the rest keep their defaults; for example, a missing
		 * url leaves url, report, cancelable, action and buttonName at their defaults.
		 */
		public NotifyMessage(JSONObject json) {

			try{
				
				this.id = json.getInt("id");
				
				this.subject = json.getString("subject");
				
				this.content = json.getString("content");
				
				this.url = json.getString("url");
				
				this.report = json.getBoolean("report");
				
				this.cancelable = json.getBoolean("cancelable");
				
				this.action = json.getString("action");
				
				this.buttonName = json.getString("btn_name");
			}catch(JSONException e){
				Debug.w(e);
			}
			
		}

		@Override
		public String toString() {
			return "MessageEvent [eventId=" + id + ", subject=" + subject + ", content=" + content + ", url=" + url
					+ ", report=" + report + ", cancelable=" + cancelable + ", action=" + action + ", buttonName="
					+ buttonName + "]" ;
		}
	}

	protected LinearLayout indicatorLayout;

	protected Button closeButton;
	protected Button confirmButton;
	protected ViewPager viewPager;

	protected MessagePagerAdapter pagerAdapter;
	private int currentPage = 0;
	private NotifyFragment[] pages;
	private NotifyMessage[] messages;
	
	/**
	 * Starts true and becomes false when any parsed message has cancelable set to false.
	 */
	private boolean allCancelable = true;

	/**
	 * When a non-cancelable message is present, closing requests an exit from the controller
	 * before finishing.
	 */
	protected void closeNotify() {
		Debug.i("cancel??" + allCancelable);
		if(allCancelable == false){
			GalvolinController.getInstance().requestExitContext();
		}
		
		NotifyActivity.this.finish();
	}

	static class EventReporter extends ReportEventRequest{

		public EventReporter(int id) {
			super(id);
		}

		@Override
		protected void onError(int errorCode, String errorMessage) {
			Debug.i("reportEvent " + errorCode);
		}

		@Override
		protected void onSuccess(JSONObject result) {
			Debug.i("reportEvent " + result.toString());
		}
	}
	
	/**
	 * report is cleared before sending, so each message is reported at most once per activity,
	 * however often its page is revisited.
	 */
	protected void reportMessage(NotifyMessage message){
		if(message.report == true){
			message.report = false;
			EventReporter reporter = new EventReporter(message.id);
			reporter.connect();
		}
	}

	public class MessagePagerAdapter extends FragmentPagerAdapter {

		public MessagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// initMessages fills pages before the adapter is created, so positions index straight
			// into it.
			return pages[position];
		}

		@Override
		public int getCount() {
			return pages.length;
		}
	}

	/**
	 * 初始化消息列表
	 * 
	 * @param json
	 *            消息列表数据
	 */
	protected void initMessages(String json) {

		try {
			viewPager = findViewById(TR.id.gg_vp);
			indicatorLayout = findViewById(TR.id.gg_indicator);
			closeButton = findViewById(TR.id.gg_btn_close);
			confirmButton = findViewById(TR.id.gg_btn_confirm);
			confirmButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NotifyActivity.this.closeNotify();

				}

			});

			JSONArray messageArray = new JSONArray(json);

			List<NotifyMessage> messageList = new ArrayList<NotifyMessage>();
			List<NotifyFragment> pageList = new ArrayList<NotifyFragment>();
			
			boolean everyCancelable = true;
			
			for (int i = 0; i < messageArray.length(); i++) {

				JSONObject messageJson = messageArray.getJSONObject(i);

				// A game_event entry expands its content, itself a JSON array string, into one
				// page per event with fixed defaults. For example, two events there plus one plain
				// message give three pages and three dots.
				if ("game_event".equals(messageJson.optString("action", ""))) {
					String eventContent = messageJson.optString("content", "[]");
					
					// A malformed content string adds no pages for that entry, but parsing of the
					// other entries continues.
					try {
						
						JSONArray eventArray = new JSONArray(eventContent);
						
						for(int j = 0 ; j < eventArray.length() ; j ++){
							JSONObject eventJson = eventArray.getJSONObject(j);
							NotifyMessage eventMessage = new NotifyMessage();
							eventMessage.action = eventJson.optString("type", "");
							eventMessage.url = eventJson.optString("url", "");
							eventMessage.subject = eventJson.optString("title", "");
							eventMessage.report = false;
							eventMessage.cancelable = true;
							eventMessage.buttonName = "确定";
							
							messageList.add(eventMessage);
							pageList.add(new NotifyFragment(eventMessage));
							
							everyCancelable = everyCancelable & eventMessage.cancelable;
							
							View indicator = new View(this);
							indicator.setBackgroundResource(TR.drawable.gg_circle_indicator);
							indicator.setEnabled(false);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(30,30);
							// Every dot after the first gets a 10 px left gap.
							if (pageList.size() > 1) {
								params.leftMargin = 10;
							}
							indicatorLayout.addView(indicator, params);
						}
					}
					catch(JSONException e){
						Debug.w(e);
					}
				} 
				else{
					NotifyMessage message = new NotifyMessage(messageJson);
					messageList.add(message);
					pageList.add(new NotifyFragment(message));
					
					everyCancelable = everyCancelable & message.cancelable;

					View indicator = new View(this);
					indicator.setBackgroundResource(TR.drawable.gg_circle_indicator);
					indicator.setEnabled(false);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(30,30);
					if (pageList.size() > 1) {
						params.leftMargin = 10;
					}
					indicatorLayout.addView(indicator, params);
				}
				
				
			}
			
			// Both arrays are built in step, so messages[i] is shown by pages[i] and marked by
			// indicator child i.
			this.messages = messageList.toArray(new NotifyMessage[0]);
			this.pages = pageList.toArray(new NotifyFragment[0]);
			this.allCancelable = everyCancelable;

		} catch (Exception e) {
			// Any exception during setup or parsing, such as malformed top-level JSON, ends the
			// screen before the pager is set up.
			Debug.w(e);
			NotifyActivity.this.finish();
			return;
		}
		// Every message adds one dot, so a non-empty messages array guarantees that indicator
		// child 0 exists.
		if (this.messages.length == 0) {
			NotifyActivity.this.finish();
			return;
		}

		pagerAdapter = new MessagePagerAdapter(this.getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);

		currentPage = 0;
		indicatorLayout.getChildAt(0).setEnabled(true);

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NotifyActivity.this.closeNotify();
			}
		});

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int pos, float posOffset, int posOffsetPZ) {
				// Each scroll callback moves the enabled state and the selected background from
				// the last recorded page to pos, the leftmost page visible during a drag.
				indicatorLayout.getChildAt(currentPage).setEnabled(false);
				indicatorLayout.getChildAt(currentPage).setBackgroundResource(TR.drawable.gg_circle_indicator);
				indicatorLayout.getChildAt(pos).setEnabled(true);
				indicatorLayout.getChildAt(pos).setBackgroundResource(TR.drawable.gg_circle_indicator_selected);
				currentPage = pos;
			}

			@Override
			public void onPageSelected(int pos) {
				Debug.d("onPageSelected " + pos + " r = " + messages[pos].report);
				NotifyActivity.this.reportMessage(messages[pos]);
			}

		});

		this.viewPager.setCurrentItem(0);
		
		// The first page is reported directly here, and its cleared flag stops a later
		// onPageSelected(0) from sending it again.
		this.reportMessage(messages[0]);

	}
	
	@Override
	public void onBackPressed() {
		// closeNotify already finishes the activity. It runs first so that a non-cancelable set
		// still triggers the exit request.
		this.closeNotify();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(TR.layout.gg_notify_activity);

		Intent intent = this.getIntent();
		String data = intent.getStringExtra("data");

		this.initMessages(data);
	}

	@Override
	protected void onDestroy() {

		Debug.i("Notify Activity onDestroy" + allCancelable);

		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
