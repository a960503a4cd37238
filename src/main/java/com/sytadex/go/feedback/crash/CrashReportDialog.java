/*
 * Two-step dialog opened from the crash notification. onCreate reads the report file name,
 * channel, tag and app name from the intent, builds the layout from assets through ResourceHelper
 * and clears the crash notification. The first OK press swaps the message for a contact field
 * filled with the stored contact. The second OK press reads the saved report file, sends it with
 * that contact through CrashReportSender and then closes. Cancel closes the dialog at either step
 * without sending.
 */
package com.sytadex.go.feedback.crash;

import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytadex.go.feedback.common.BaseActivity;
import com.sytadex.go.feedback.common.ResourceHelper;
import com.sytadex.go.feedback.util.DebugLogger;

import java.io.File;

public class CrashReportDialog extends BaseActivity implements View.OnClickListener {
	/**
	 * 0 while the first message shows, 1 once the contact field is shown; onClick branches on it.
	 */
	private int step = 0;
	private String reportFileName;

	protected TextView titleView;
	private View divider;
	
	protected LinearLayout contentLayout;
	
	protected Button okButton;
	protected Button cancelButton;
	
	/**
	 * Set only by the step-0 branch of onClick, which the step-1 branch relies on having run
	 * first.
	 */
	private EditText contactEdit;
	
	private String reportChannel;
	private String reportTag;
	
	private String appName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Views in this asset layout are found by tag through findViewByTag.
		setContentView(ResourceHelper.loadLayout("base_dialog_layout.xml"));
		
		Intent intent = getIntent();
		
		reportFileName = intent.getStringExtra("extra_report_file_name");
		reportChannel = intent.getStringExtra("extra_report_channel");
		reportTag = intent.getStringExtra("extra_report_tag");
		appName = intent.getStringExtra("extra_report_app_name");
		
		divider = findViewByTag("line");
		
		titleView = (TextView) findViewByTag("dialog_title");
		titleView.setText(String.format(ResourceHelper.getString("crash_dialog_title"), appName));

		android.graphics.drawable.StateListDrawable okBg = createStateListDrawable("go_recommend_ok_btn_select.9.png",
				"go_recommend_ok_btn.9.png", "go_recommend_ok_btn.9.png");
		
		okButton = (Button) findViewByTag("dialog_ok");
		okButton.setBackgroundDrawable(okBg);
		okButton.setText(ResourceHelper.getString("crash_yes"));
		okButton.setOnClickListener(this);

		android.graphics.drawable.StateListDrawable cancelBg = createStateListDrawable("go_recommend_cancle_btn_select.9.png",
				"go_recommend_cancle_btn.9.png", "go_recommend_cancle_btn.9.png");
		
		cancelButton = (Button) findViewByTag("btn_cancle");
		cancelButton.setBackgroundDrawable(cancelBg);
		cancelButton.setText(ResourceHelper.getString("crash_no"));
		cancelButton.setOnClickListener(this);
		
		// Background
		LinearLayout dialogLayout = (LinearLayout) findViewByTag("dialog_layout");
		android.graphics.drawable.Drawable bg9png = ResourceHelper.getDrawable("folder_edit_bg.9.png");

		dialogLayout.setBackgroundDrawable(bg9png);
		
		contentLayout = (LinearLayout) findViewByTag("base_dialog_content_layout");
		
		View dialogNormalLayout = ResourceHelper.loadLayout("desk_setting_normal_dialog.xml");
		TextView msgTextView = (TextView) dialogNormalLayout
				.findViewWithTag("dialog_msg");
		
		msgTextView.setText(ResourceHelper.getString("crash_dialog_text"));
		
		contentLayout.addView(dialogNormalLayout);
		
		NotificationManager notificationManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// Uses the same id CrashHandler posted with, so opening the dialog removes the
		// notification.
		notificationManager.cancel(CrashHandler.notificationId);
	}

	@Override
	public void onClick(View v) {
		if (v == okButton) {
			// Step 0 to 1: the title and divider are hidden, the content is replaced by the edit
			// layout and both buttons get new labels.
			if (step == 0) {
				step ++;
				
				titleView.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
				
				contentLayout.removeAllViews();

				// Edit normal layout
				View dialogEditNormalLayout = ResourceHelper.loadLayout("desk_setting_normal_edit_dialog.xml");
				TextView msgTextView = (TextView) dialogEditNormalLayout
						.findViewWithTag("dialog_msg");
				
				msgTextView.setText(ResourceHelper.getString("crash_dialog_text1"));
				okButton.setText(ResourceHelper.getString("crash_yes1"));
				cancelButton.setText(ResourceHelper.getString("crash_no1"));

				ImageView contactImageView = (ImageView) dialogEditNormalLayout.findViewWithTag("feedback_contact");
				contactImageView.setBackgroundDrawable(ResourceHelper.getDrawable("input.9.png"));
				
				contactEdit = (EditText) dialogEditNormalLayout
						.findViewWithTag("edit_title");

				contactEdit.setOnFocusChangeListener(new EditFocusListener(this, contactImageView));
				
				String uid = com.sytadex.go.feedback.user.UserInfo.getUserContact(this);
				
				// An empty stored contact leaves the field blank and shows a hint instead.
				if (!TextUtils.isEmpty(uid)) {
					contactEdit.setText(uid);
				} else {
					contactEdit.setHint(ResourceHelper
							.getString("feedback_edit_title_tip1"));
				}
				
				contentLayout.addView(dialogEditNormalLayout);
			} else if (step == 1) {
				try {
					String uid = contactEdit.getText().toString();
					// A file that does not exist reads as an empty string, so an empty report is
					// still sent.
					String logInfo = com.sytadex.go.feedback.util.FileUtils.readFileToString(new File(
							reportFileName));
					
					String logMessage = "logInfo : " + logInfo;
					DebugLogger.info();
					
					CrashReportSender.sendCrashReport(this, reportChannel, reportTag, uid, logInfo);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				finish();
			}

		} else if (v == cancelButton) {
			// Cancel at either step closes without sending and leaves the report file on disk.
			finish();
		}
	}
}
