/*
 * Connects native code with the Facebook SDK: static entry points post messages to the dwt
 * handler, and the instance methods run the login, friend-request and feed-share dialogs,
 * reporting results through native callbacks. InitFaceSdk must run first; it builds the shared
 * Facebook and async runner objects in Utility, restores a saved session and registers the session
 * listener. After a successful login the listener saves the session and, unless
 * loginRetWithoutUserInfo is set, shows a progress dialog and fetches the user's id and email,
 * which UserRequestListener forwards to native code before hiding the dialog.
 */
package org.brironor.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.widget.WebDialog;
import com.soldevel.and.txdy.uc.R;

import org.faceBook.BaseRequestListener;
import org.faceBook.SessionEvents;
import org.faceBook.SessionStore;
import org.faceBook.Utility;
import org.brironor.dwt.dwt;
import org.json.JSONException;
import org.json.JSONObject;

public class facebookinterface {
	
	/**
	 * Request code passed to every authorize call, both the direct login and the re-login after
	 * logout.
	 */
	static	final	int		AUTHORIZE_ACTIVITY_RESULT_CODE	=	0;
	private	static	facebookinterface			instance = null;
	/**
	 * When true, the next successful login skips the user-data request and clears the flag; a
	 * failed login clears it as well.
	 */
	public	boolean			  loginRetWithoutUserInfo  =  false;
	/**
	 * Created by CallLoadingShow and dismissed by CallLoadingHide, so a hide needs a show before
	 * it.
	 */
	private ProgressDialog	progressDialog;
	private	String		 appId;
	private	Activity	 activity;
	/**
	 * Created in facebookLogin on the calling thread; LogoutRequestListener posts its work to it.
	 */
	private Handler		 mHandler;
	
	String[]			permissions = {"email", "public_profile","user_friends" };
	private SessionListener mSessionListener = new SessionListener();
	
	public static facebookinterface getInstance()
	{
		if( instance == null )
		{
			instance = new facebookinterface();
		}
		return instance;
	}
	
	public	void		InitFaceSdk( Activity act ,String AppId)
	{	
		activity	=	act;
		appId		=	AppId;
		Utility.mFacebook = new Facebook( AppId );
		Utility.mAsyncRunner = new AsyncFacebookRunner(Utility.mFacebook);
		SessionStore.restore(Utility.mFacebook, activity);
		SessionEvents.addAuthListener(mSessionListener);
		SessionEvents.addLogoutListener(mSessionListener);
	}
	
	/**
	 * With a valid session this logs out first, and LogoutRequestListener starts a fresh
	 * authorization once the logout finishes; without one it authorizes directly.
	 */
	public	void	facebookLogin(){
		if (Utility.mFacebook.isSessionValid()   ) {
			SessionEvents.onLogoutBegin();
			// Handler() binds to the calling thread's looper, so the re-login posted after logout
			// runs on this thread.
			mHandler	=	new Handler();
			AsyncFacebookRunner		asyncRunner = 	new AsyncFacebookRunner(Utility.mFacebook);
			asyncRunner.logout(activity, new LogoutRequestListener());
			Log.e("----->>>>face exit ","exit");
		}
		else
		{
	        Utility.mFacebook.authorize(
	        	activity, permissions,AUTHORIZE_ACTIVITY_RESULT_CODE, new LoginDialogListener());
		}
	  
	}
	
	public	void	facebookAskFriend( String ReqMes ) {
		Bundle	params	=	new	Bundle();
		params.putString("message", ReqMes);
		WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(activity,
	                Utility.mFacebook.getSession(),
	                params))
	                .setOnCompleteListener(new WebDialog.OnCompleteListener() {
	
	                    @Override
	                    public void onComplete(Bundle values,
	                        FacebookException error) {
	                        // A recipient under to[0] with no error counts as a sent request.
	                        if (error == null && values.getString("to[0]") != null) {
	                             // Request sent
	                        	String	uidString = "0";
	                        	// Walks to[0], to[1], ... until an index is missing; the text
	                        	// starts with 0 and each id is followed by a comma, e.g. ids 11
	                        	// and 22 give 011,22,.
	                        	for( int i = 0; values.getString("to["+Integer.toString(i)+"]")!=null ;i++ ){
	                        		uidString += values.getString("to["+Integer.toString(i)+"]")+",";
	                        	}
	                        	facebookinterface.FaceBookAskFriendSuccess(uidString);
	                        } else {
	                            // Cancel completes with no recipients and no error
	                            if (error == null || error instanceof FacebookOperationCanceledException) {
	                                Toast.makeText(activity.getApplicationContext(), 
	                                    "Request cancelled", 
	                                    Toast.LENGTH_SHORT).show();
	                            } else {
	                                // Any other error is shown to the user as a network error;
	                                // native code gets no callback for cancels or failures.
	                                Toast.makeText(activity.getApplicationContext(), 
	                                    "Network Error", 
	                                    Toast.LENGTH_SHORT).show();
	                            }
	                        }   
	                    }
	
	                }).build();
			requestsDialog.show();
	}
	
	
	 /**
	  * Reads the five share fields from the Bundle in msg.obj under the keys shareToFaceBook
	  * writes and passes them on in the same order.
	  */
	 public void facebookshare(Message msg) {
		 Bundle	bundle	=	(Bundle)msg.obj;
		 String	name	=	bundle.getString("nameKey");
		 String	caption	=	bundle.getString("captionKey");
		 String	desc	=	bundle.getString("descKey");
		 String	url		=	bundle.getString("urlKey");
		 String	picUrl	=	bundle.getString("picUrlKey");
		 publishStory(name,caption,desc,url,picUrl);
	 }
	
	private void publishStory(String name, String caption, String desc, String url, String picUrl) {
	    // Without a valid session no dialog opens and no share result reaches native code.
	    if (Utility.mFacebook.isSessionValid()) {
	        Bundle params = new Bundle();

	        params.putString("name", name);
	        params.putString("caption", caption);
	        params.putString("description", desc);
	        params.putString("link", url);
	        params.putString("picture", picUrl);


	        WebDialog feedDialog = (
	            new WebDialog.FeedDialogBuilder(activity,
	                Utility.mFacebook.getSession(),
	                params))
	                .setOnCompleteListener(new WebDialog.OnCompleteListener() {

	                    @Override
	                    public void onComplete(Bundle values,
	                        FacebookException error) {
	                        // Native code receives 1 only when a post id comes back; a cancel, a
	                        // close or any error sends 0.
	                        if (error == null) {
	                            // A post id means the story was posted
	                            final String postId = values.getString("post_id");
	                            if (postId != null) {
	                            	facebookinterface.FaceBookShareResult( "1" );
	                            	
	                            } else {
	                                // User clicked the Cancel button
		                            	facebookinterface.FaceBookShareResult( "0" );
	                            }
	                        } else if (error instanceof FacebookOperationCanceledException) {
	                            // User clicked the "x" button
	                        	facebookinterface.FaceBookShareResult( "0" );
	                        } else {
	                            // Generic, ex: network error
		                        facebookinterface.FaceBookShareResult( "0" );
	                        }
	                    }

	                }).build();
	        feedDialog.show();
	    }
	}
	
	public	void	requestUserData(){
		Bundle params = new Bundle();
		params.putString("fields", "name, email");
		// Asks the me endpoint for name and email asynchronously; UserRequestListener handles the
		// reply.
		Utility.mAsyncRunner.request("me", params, new UserRequestListener());
	}
	
	public	void	CallLoadingShow(){
		 // Indeterminate and not cancelable, so only CallLoadingHide removes it.
		 progressDialog = ProgressDialog.show(activity, activity.getString(R.string.loadingTitle),
		 										activity.getString(R.string.loadingMes), true,false);
	}
	
	public	void	CallLoadingHide(){
		progressDialog.dismiss();
	}
		
	/**
	 * Turns the login dialog outcome into SessionEvents calls; error, Facebook error and cancel
	 * all report through onLoginError, a cancel with the text Action Canceled.
	 */
	private final class LoginDialogListener implements Facebook.DialogListener {
        public void onComplete(Bundle values) {
        	SessionEvents.onLoginSuccess();
        	Toast.makeText(activity.getApplicationContext(), 
                    "FaceBook Login Success", 
                    Toast.LENGTH_SHORT).show();
        }

        public void onFacebookError(FacebookError error) {
        	SessionEvents.onLoginError(error.getMessage()); 
        }
        
        public void onError(DialogError error) {
        	SessionEvents.onLoginError(error.getMessage()); 
        }

        public void onCancel() {
        	SessionEvents.onLoginError("Action Canceled"); 
        }
	}
	
	/**
	 * Maps the session check to 1 or 0 so native callers get an int.
	 */
	public static	int		faceBookSessionValid(){
		boolean	flag	=	Utility.mFacebook.isSessionValid();
		if( flag )
			return 1;
		else
			return 0;
		
	}
    
		
	private class SessionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener {

        public void onAuthSucceed() {
            // The session is saved on every successful login before the flag is checked.
            SessionStore.save(Utility.mFacebook, activity);
            if( loginRetWithoutUserInfo )
            {
            	loginRetWithoutUserInfo  =  false;
            }
            else
            {
	            CallLoadingShow();
	            requestUserData();
            }
            
        }

        public void onAuthFail(String error) {
        	loginRetWithoutUserInfo  =  false;
        	facebookinterface.FaceBookLoginFail();
        }

        public void onLogoutBegin() {
        	
        }
        
        /**
         * Clears the stored session so a later SessionStore.restore finds none.
         */
        public void onLogoutFinish() {
            SessionStore.clear(activity);
        }
    }
	
	public class UserRequestListener extends BaseRequestListener{

		@Override
		public void onComplete(final String response, final Object state) {
			// Reading id or email throws JSONException when a field is absent or the reply is not
			// JSON; the catch still reports success.
			try {
				JSONObject	jsonObject = new JSONObject(response);
				Utility.userUID	=	jsonObject.getString("id");
				Utility.userEmail	=	jsonObject.getString("email");
				Log.e("------>>>userUId ==>>>", Utility.userUID);
				Log.e("------>>>userEmail ==>>>", Utility.userEmail);
				facebookinterface.FaceBookLoginSuccess( Utility.userUID, Utility.userEmail );
			} catch (JSONException e) {
				e.printStackTrace();
				Utility.userEmail	= Utility.userUID	+ "@facebook.com";
				Log.e("------>>>userEmail ==>>>", Utility.userEmail);
				facebookinterface.FaceBookLoginSuccess( Utility.userUID, Utility.userEmail );
			}
			// Runs on both paths, closing the progress dialog opened in onAuthSucceed.
			CallLoadingHide();
		}
	}
	/**
	 * Posts its work to mHandler so clearing the session and the new authorize call run on the
	 * thread that created the handler in facebookLogin.
	 */
	private class LogoutRequestListener extends BaseRequestListener {
	    public void onComplete(String response, final Object state) {
	        mHandler.post(new Runnable() {
	            @Override
	            public void run() {
	                SessionEvents.onLogoutFinish();
	                Log.e("------------->>>> exit scuess, ", "dddddddddddddddddddddddddd");
	                Utility.mFacebook.authorize(activity, permissions,
	        	            AUTHORIZE_ACTIVITY_RESULT_CODE, new LoginDialogListener());
	            }
	        });
	    }
	}
	
	public	native	static	void	FaceBookShareResult( String	flag );
	
	public	native	static	void	FaceBookLoginFail( );
	
	public	native	static	void	FaceBookLoginSuccess( String UserID, String UserEmail );
	
	public	native	static	void	FaceBookAskFriendSuccess( String	friendIds );
	
	public	static	void	callFacebook() {
		// Posts the open message with no Bundle; the same message with the flag set is what
		// faceBookLoginRetWithOutUserInfo sends.
		Message msg = dwt.getHandler().obtainMessage(EventDefine.HANDLER_OPEN_FACEBOOK);
		dwt.getHandler().sendMessage(msg);	
	}
	
	public	static	void	faceBookLoginRetWithOutUserInfo() {
		
		// Set before posting, so the auth callback triggered by the login message sees the flag.
		getInstance().loginRetWithoutUserInfo  = true;
		Message msg = dwt.getHandler().obtainMessage(EventDefine.HANDLER_OPEN_FACEBOOK);
		dwt.getHandler().sendMessage(msg);	
	}
	
	public static	void	shareToFaceBook( String	name, String caption,
			String desc, String url, String picUrl )
	{
		Bundle	bundle	=	new	Bundle();
		bundle.putString("nameKey", name);
		bundle.putString("captionKey", caption);
		bundle.putString("descKey", desc);
		bundle.putString("urlKey", url);
		bundle.putString("picUrlKey", picUrl);
		// The Bundle keys must match those read in facebookshare.
		Message msg = dwt.getHandler().obtainMessage(EventDefine.HANDLER_SHRE_FACEBOOK,bundle);
		dwt.getHandler().sendMessage(msg);	
	}
	
	public static void	FaceBookAskFriend( String ReqMes ){
		Bundle		bundle	=	new	Bundle();
		bundle.putString("reqMes", ReqMes);
		// The friend request's text is stored under "reqMes".
		Message msg = dwt.getHandler().obtainMessage(EventDefine.HANDLER_OPEN_FACEBOOKASKFRIEND,bundle);
		dwt.getHandler().sendMessage(msg);	
	}
}
