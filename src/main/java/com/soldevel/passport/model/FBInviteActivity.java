/*
 * Opened with "title" and "message" extras, this screen shows Facebook's request dialog over its
 * own layout. It closes once the dialog finishes, whether the request was sent, cancelled or
 * failed. Activity results are passed on to FacebookHelper so the Facebook session sees them.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;

/** Facebook's request dialog with the title and message of the extras; closes with it. */
public class FBInviteActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Made the current activity so that helpers and NotifyWnd use this screen.
		CometOptions.appActivity = this;
		CometOptions.InviteActivity = this;
		// The layout is looked up by name in the app's resources at run time.
		setContentView(getResources().getIdentifier("activity_txwy_passport_fbdialog", "layout", getPackageName()));
		FacebookHelper.model().onCreate(this, savedInstanceState);
		Bundle params = new Bundle();
		params.putString("title", getIntent().getStringExtra("title"));
		params.putString("message", getIntent().getStringExtra("message"));
		new WebDialog.RequestsDialogBuilder(this, Session.getActiveSession(), params)
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {
					@Override
					public void onComplete(Bundle values, FacebookException error) {
						// Every outcome, including an error, closes the screen.
						finish();
					}
				}).build().show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		FacebookHelper.model().onActivityResult(this, requestCode, resultCode, data);
	}
}
