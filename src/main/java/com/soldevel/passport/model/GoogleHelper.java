/*
 * Signs in with a Google account by letting the user pick one through AccountPicker and passing
 * its name to CometPassport.signWithGoogle. The chosen name is kept in a static field, so only the
 * first call shows the picker, and onActivityResult re-enters getUsername once a pick succeeds.
 * Any exception during the attempt shows a not-logged-in message.
 */
package com.soldevel.passport.model;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.AccountPicker;

public class GoogleHelper {
	
	/**
	 * Cached for the life of the process; once set, later calls sign in without the picker.
	 */
	private static String mEmail;
	
	
	static final int REQUEST_CODE_PICK_ACCOUNT = 1000;
	static final int RESULT_CANCELED = 0;
	/**
	 * Same values as Activity.RESULT_OK and RESULT_CANCELED.
	 */
	static final int RESULT_OK = -1;
	
	public static void getUsername(Activity ctx) {
		try {
			if (mEmail == null) {
				pickUserAccount(ctx);
	        } else {
	        	 CometPassport.model().signWithGoogle(mEmail);
	             
	        }
		} catch (Exception e) {
			// The message is looked up by resource name at runtime through getIdentifier.
			NotifyWnd.show(CometOptions.appActivity.getString(GoogleHelper.getIdentifier("MSG_GOOGLEPLAY_NOT_LOGIN","string")));
		}
		
	}
	
	public static void onActivityResult(Activity ctx, int requestCode,
            int resultCode, Intent data) {

        // Only a successful pick stores the account name; a cancel leaves mEmail null, so the next
        // call shows the picker again.
        if (requestCode == REQUEST_CODE_PICK_ACCOUNT) {
            // Receiving a result from the AccountPicker
            if (resultCode == RESULT_OK) {
                mEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				getUsername(ctx);
            }
        }
    }
	
	private static void pickUserAccount(Activity ctx) {
		String[] accountTypes = new String[]{"com.google"};
	    // Limits the picker to Google accounts, with no preselected account and without forcing
	    // the prompt.
	    Intent intent =AccountPicker.newChooseAccountIntent(null, null,
	            accountTypes, false, null, null, null, null);
	    ctx.startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
    }
	
	private static int getIdentifier(String name, String defType) {
        // Returns 0 when no resource of that name and type exists in the app package.
        return CometOptions.appActivity.getApplicationContext()
                .getResources().getIdentifier(
                		name, defType,
                		CometOptions.appActivity.getPackageName());
    }


}
