/*
 * Shows a Facebook feed post. onCreate picks a feed call from the intent's type extra and passes
 * it the link, image and tags held on the PassportHelper model. The lifecycle hooks forward to
 * FacebookHelper and the active Session, and on creation the activity also registers itself as
 * CometOptions.appActivity and InviteActivity.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.widget.WebDialog;

public class FBFeedActivity extends Activity {
	
	// layout view
	private View mRootView;
	private TextView mTView;
    public static long lastClick = 0;
    WebDialog requestsDialog =null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    CometOptions.appActivity = this;
	    CometOptions.InviteActivity = this;
		// The layout is found by name at runtime, so it must exist in the package that runs this
		// activity.
		setContentView(getIdentifier("activity_txwy_passport_fbdialog", "layout"));
		
		Bundle parameters = new Bundle();
		
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// The intent must carry extras with a type; a type other than tags, image or feed posts
		// nothing.
		String type = bundle.getString("type");
		String message = bundle.getString("message");
		
		// The helper is set up with this activity before any feed call uses it.
		FacebookHelper.model().onCreate(this, savedInstanceState);
		if(type.equals("tags")){
			FacebookHelper.model().feedWithImageAndTags(this, PassportHelper.model(this).m_url, message, PassportHelper.model(this).m_image, PassportHelper.model(this).m_tags);
		}else if(type.equals("image")){
			FacebookHelper.model().feedWithImage(this, PassportHelper.model(this).m_url, message, PassportHelper.model(this).m_image);
		}else if(type.equals("feed")){
			FacebookHelper.model().feed(this, PassportHelper.model(this).m_url, message);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();
		FacebookHelper.model().onStop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Passes the result to the active Facebook session so its login or dialog flow can finish;
		// this assumes a session is active.
		Session.getActiveSession().onActivityResult(this, requestCode,
		resultCode, data);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		FacebookHelper.model().onSaveInstanceState(outState);
	}

	private View findView(String idName, String type) {
		return findViewById(getIdentifier(idName, type));
	}

	/**
	 * Looks up a resource by name and type in this app's package; the lookup returns 0 when no
	 * such resource exists.
	 */
	private int getIdentifier(String idName, String type) {
		return getApplicationContext().getResources().getIdentifier(idName,
				type, this.getPackageName());
	}

	private void setupViews() {
		mRootView = findView("activity_txwy_passport_web", "id");
	}
	

	@Override
	public void onConfigurationChanged(
			Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	
}
