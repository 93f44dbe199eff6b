/*
 * Wraps the Facebook SDK session API for login, sharing, app-event logging and sign-out, behind a
 * lazily created singleton. onCreate must run first: it sets CometOptions.appActivity, which
 * isEnable reads, and creates statusCallback, which onStart, onStop and doLogin pass to the SDK.
 * doLogin picks a route by app id, and the native route ends in SessionStatusCallback, which loads
 * the user's profile into PassportHelper and signs in with the Facebook id. The feed methods open
 * the active session, post to the Graph API, then on the UI thread finish
 * CometOptions.InviteActivity and report the outcome to the feed delegate.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AppEventsLogger;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.SDKTxwyPassportEx;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookHelper extends Activity {
	
    /**
     * Singleton created with new in model(), not started by the framework, so its Activity-style
     * methods taking an Activity argument do the work.
     */
    private static FacebookHelper m_obj = null;
    
    public static FacebookHelper model() {
    	if (m_obj != null)
    		return m_obj;
    	else {
    		m_obj = new FacebookHelper();
    		return m_obj;
    	}
    }
    
    /**
     * Stays null until onCreate runs while Facebook is enabled; onStart, onStop and doLogin hand
     * this same object to the SDK.
     */
    private Session.StatusCallback statusCallback = null;
    
    
    /**
     * Runs on every session state change, but acts only once the session is open.
     */
    private class SessionStatusCallback implements Session.StatusCallback{

    		@Override
    		public void call(final Session session, SessionState state,
    		Exception exception) {
    			if (session.isOpened()) {
    				// Requests the signed-in user's profile; the raw JSON and the name are stored
    				// on PassportHelper, the name is also persisted, and the Facebook id is passed
    				// to CometPassport to sign in.
    				Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
    				@Override
    				public void onCompleted(GraphUser user,Response response) {
    					// A null user or id, as on a failed request, does nothing, so no sign-in
    					// happens.
    					if(user != null &&user.getId()!= null ){
    						JSONObject data = response.getGraphObject().getInnerJSONObject();
    						Log.e("login fb data", data.toString());
    						PassportHelper.model(CometOptions.appActivity).m_data = data;
        					PassportHelper.model(CometOptions.appActivity).m_fb_name = user.getName();
        					CometPreferences.saveFacebookName(user.getName());
        					String fbId =  user.getId();
    						CometPassport.model().signWithFbid(fbId);
    					}
    				}
    			});
    			Request.executeBatchAsync(request);
    		}
    	}
     }

    
    @Override
    public void onStart() {
    	// Registers the shared callback so session changes reach SessionStatusCallback while
    	// started; onStop removes it again.
    	if(isEnable())
    		Session.getActiveSession().addCallback(statusCallback);		//FacebookHelper的statusCallback
    }
    
    @Override
    public void onStop() {
    	if(isEnable())
    		Session.getActiveSession().removeCallback(statusCallback);
    }

    public void doLogin( Activity ctx ) {
		// Three routes: one app id opens a web view on the third-party Facebook URL, the listed
		// ids hand login to the sign-in delegate, and any other id uses the native SDK session.
		// isEnable rejects every id from the first two branches, so the native branch can run only
		// for other ids outside the China locale.
		if(PassportHelper.model(ctx).m_appid.equals("143514"))
		{
			Intent intent = new Intent();  
			intent.putExtra("url", CometPassport.model().getThirdURL("facebook"));
			intent.setClass(ctx, WebViewActivity.class);  
			ctx.startActivityForResult(intent, 1);
		}
		else if(PassportHelper.model(ctx).m_appid.equals("14051")
				||PassportHelper.model(ctx).m_appid.equals("2405")
				||PassportHelper.model(ctx).m_appid.equals("24051")
				||PassportHelper.model(ctx).m_appid.equals("3405")
				||PassportHelper.model(ctx).m_appid.equals("150214")
				)
			{
				// these apps perform the Facebook login through their own sign-in delegate
				((SDKTxwyPassportEx.SignInDelegeteEx) PassportHelper.model(ctx).m_signin_delegete).txwyFacebookLogin();
			}
		else
			if(isEnable()){
       		Session session = Session.getActiveSession();
       		// Without a usable active session a new one is built, using the configured Facebook
       		// app id when it is non-empty and the SDK default otherwise.
       		if (session == null || session.getApplicationId() == null) {
       			String debug_id = PassportHelper.model(ctx).m_fackbook_app_id;
       			if(debug_id != null && debug_id.length() > 0)
       				session = new Session.Builder(ctx).setApplicationId(debug_id).build();
   				else
   					session = new Session(ctx);
       		}
       		
       		// A session that is neither opened nor closed can be opened for read directly;
       		// otherwise the SDK is asked to open an active session, showing the login UI if
       		// needed.
       		if (!session.isOpened() && !session.isClosed()) {
       			session.openForRead(new Session.OpenRequest(ctx).setCallback(statusCallback));
       		} else {
       			Session.openActiveSession(ctx, true, statusCallback);
       		}
    	}
        	
    }
    
	public void onCreate(Activity act, Bundle savedInstanceState) {
		// Set before isEnable runs, because isEnable reads the app id through
		// CometOptions.appActivity.
		CometOptions.appActivity = act;
			if(isEnable()){
	       		statusCallback = new SessionStatusCallback();
	       		Session session = Session.getActiveSession();
	       		// Setup happens only when no active session exists yet, so a later call keeps the
	       		// existing session and its stored reference.
	       		if (session == null) {
	       			// On recreation the SDK first tries to restore the session saved by
	       			// onSaveInstanceState, falling back to a new one if nothing was restored.
	       			if (savedInstanceState != null) {
	       				session = Session.restoreSession(act, null, statusCallback, savedInstanceState);
	       			}
	       			if (session == null) {
	       				String debug_id = PassportHelper.model(act).m_fackbook_app_id;
	           			if(debug_id != null && debug_id.length() > 0)
	           				session = new Session.Builder(act).setApplicationId(debug_id).build();
	           			else
	           				session = new Session(act);
	       			}
	       			Session.setActiveSession(session);
	    
	       			session.getState().equals(SessionState.CREATED_TOKEN_LOADED);
	       			// The same session is also kept on PassportHelper as fbsession.
	       			PassportHelper.model(act).fbsession = session;
	       		}
	    	}
	}
    
    public boolean onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
    	// Forwards the result so the SDK can finish a pending login; returns false when Facebook
    	// is disabled or no session exists.
    	if(isEnable() && Session.getActiveSession() != null)
    		return Session.getActiveSession().onActivityResult(act, requestCode, resultCode, data);
    	return false;
    }

    public static void showinvite(Activity atvity,String Ad_title,String Ad_content  ) {
    	Intent intent = new Intent(atvity, FBInviteActivity.class);
    	intent.putExtra("title",Ad_title);
    	intent.putExtra("message",Ad_content);
    	
    	intent.setClass(atvity, FBInviteActivity.class);
    	
    	// Request code 1 is used here as in every launch in this class.
    	atvity.startActivityForResult(intent, 1);
    }
    
    public static void showgift(Activity atvity, String snsid, SDKTxwyPassport.snsRewardsDelegete delegete ) {

		// Delegate and server id are stored on the shared PassportHelper before SNSRewardsActivity
		// is launched.
		PassportHelper.model(atvity).m_snsrewards_delegete = delegete;
		PassportHelper.model(atvity).m_rewards_svrID = snsid;
    	Intent intent = new Intent(atvity, SNSRewardsActivity.class);
    	
    	intent.setClass(atvity, SNSRewardsActivity.class);
    	
    	atvity.startActivityForResult(intent, 1);
    }
    
    public static void showfeed(Activity atvity,URL Ad_url,String Ad_content,String type  ) {
    	Intent intent = new Intent(atvity, FBInviteActivity.class);
    	intent.putExtra("message",Ad_content);
    	intent.putExtra("type",type);
    	
    	// Replaces the component set in the constructor, so FBFeedActivity is started, with only
    	// the message and type extras.
    	intent.setClass(atvity, FBFeedActivity.class);
    	
    	atvity.startActivityForResult(intent, 1);
    }

    
    public void completedRegistration(Context context) {
    	if(isEnable()){
    		// Logs the standard registration-complete app event under the configured Facebook app
    		// id.
    		AppEventsLogger logger = AppEventsLogger.newLogger(context, PassportHelper.model(context).m_fackbook_app_id, null);
    		logger.logEvent("fb_mobile_complete_registration");
    	}
    }
    
    public void onSaveInstanceState(Bundle outState) {
    	if(isEnable()){
    		Session session = Session.getActiveSession();
    		Session.saveSession(session, outState);
    	}
    }
    
    public void activateApp(Context context, String appid)	{
    	if(isEnable()){
    		AppEventsLogger.activateApp(context,appid);
    		// Each activation also logs the registration event.
    		completedRegistration(context);
    	}
    		
    }

    private boolean isEnable(){
    	boolean bool = false;
    	// Facebook is off in the China locale, compared with != on the Locale object, and for the
    	// listed app ids; otherwise it is on.
    	if(CometOptions.lang != Locale.CHINA){
    		Context ctx = CometOptions.appActivity;
    		bool = !(PassportHelper.model(ctx).m_appid.equals("14051") ||
        			PassportHelper.model(ctx).m_appid.equals("2405") ||
        			PassportHelper.model(ctx).m_appid.equals("24051") ||
        			PassportHelper.model(ctx).m_appid.equals("3405") ||
        			PassportHelper.model(ctx).m_appid.equals("143514")||
        			PassportHelper.model(ctx).m_appid.equals("150214"));
    	}
    	return bool;
    }
    
    public static void passinfo(Activity aty) {
    	// Only stores the Activity on PassportHelper.DeepAct.
    	PassportHelper.DeepAct = aty;
    }
    
    
	public static void upload(String item_id, ArrayList<String> receiverIds) {
		// Uses the Activity saved by onCreate, so onCreate must have run; the cast needs it to be
		// an Activity.
		Context ctx = CometOptions.appActivity;
		if(model().isEnable()){
			// The upload itself is left to FacebookUploadStatusCallback, which carries the item id
			// and receiver ids.
			Session.openActiveSession((Activity) ctx, true, new FacebookUploadStatusCallback(item_id, receiverIds));
		}
	}
	
	
	public void feed( final Activity context, final URL link, final String message ) {
		if(isEnable()){
			Session.openActiveSession(context, true, new Session.StatusCallback() {

				
				@Override
				public void call(final Session session, SessionState state, Exception exception) {
					if(session.isOpened()) {
						// Publish permission is requested inside the callback, and the post below
						// is sent in the same call.
						Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(context, Arrays.asList("publish_actions"));
						session.requestNewPublishPermissions(newPermissionsRequest);

						Bundle params = new Bundle();
						params.putString("message", message);
						params.putString("link", link.toString());
						// Posts message and link to the user's feed; either outcome finishes
						// InviteActivity and reports to m_feed_delegete on the UI thread, as
						// "success" or the SDK error message.
						Request request = new Request(session, "/me/feed", params, HttpMethod.POST, new Request.Callback() {
							@Override
							public void onCompleted(Response response) {
								Log.e("response2", response.toString());
								if(response.getError() == null){
									runOnUiThread(new Runnable() {
										public void run() {
										    CometOptions.InviteActivity.finish();
											PassportHelper.model(context).m_feed_delegete.txwyDidFeed("success");
										}
									});
								}else{
									runOnUiThread(new Runnable() {
										public void run() {
										    CometOptions.InviteActivity.finish();
											PassportHelper.model(context).m_feed_delegete.txwyDidFeed(response.getError().getErrorMessage());
										}
									});
								}
							}
						});
						request.executeAsync();
					}
					else
						Log.e("not open", "ed");
				}
			});
		}
	}
	
	public void feedWithImage( final Activity context, final URL link, final String message, final Bitmap image) {
		if(isEnable()){
			Session.openActiveSession(context, true, new Session.StatusCallback() {
				
				@Override
				public void call(final Session session, SessionState state, Exception exception) {
					if(session.isOpened()) {

						Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(context, Arrays.asList("publish_actions"));
						session.requestNewPublishPermissions(newPermissionsRequest);
						Bundle params = new Bundle();
						params.putString("link", link.toString());
						params.putString("message", message);
						// The bitmap goes out as the photo's "source" parameter of a /me/photos
						// upload.
						params.putParcelable("source", image);
						Request request = new Request(session, "/me/photos", params, HttpMethod.POST, new Request.Callback() {
							@Override
							public void onCompleted(Response response) {
								Log.e("feed image2", response.toString());
								if(response.getError() == null){
									runOnUiThread(new Runnable() {
										public void run() {
										    CometOptions.InviteActivity.finish();
											PassportHelper.model(context).m_feed_delegete.txwyDidFeed("success");
										}
									});
								}else{
									runOnUiThread(new Runnable() {
										public void run() {
										    CometOptions.InviteActivity.finish();
											PassportHelper.model(context).m_feed_delegete.txwyDidFeed(response.getError().getErrorMessage());
										}
									});
								}
							}
						});
						request.executeAsync();
					}
				}
			});
		}
	}

	public void feedWithImageAndTags( final Activity context, final URL link, final String message, final Bitmap image,final JSONArray tags) {
		if(isEnable()) {
			Session.openActiveSession(context, true, new Session.StatusCallback() {

				@Override
				public void call(final Session session, SessionState state, Exception exception) {
					if (session.isOpened()) {

						Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(context, Arrays.asList("publish_actions"));
						session.requestNewPublishPermissions(newPermissionsRequest);
						Bundle params = new Bundle();
						params.putString("link", link.toString());
						params.putString("message", message);
						params.putParcelable("source", image);
						// Two steps: upload the photo, then post the tags to it, reporting to the
						// delegate only after the tag step or a failed upload.
						Request photoRequest = new Request(session, "/me/photos", params, HttpMethod.POST, new Request.Callback() {
							@Override
							public void onCompleted(Response response) {
								Log.e("feed image2", response.toString());
								if (response.getError() == null) {
									JSONObject res = response.getGraphObject().getInnerJSONObject();
									Log.e("feed image3", res.toString());
									try {
										Log.e("photo id",res.get("id").toString());
										Request tagRequest = null;
										Bundle param_tag = new Bundle();
										Log.e("tags1",tags.toString());
										param_tag.putString("tags", tags.toString());
										// The tag endpoint is built from the new photo's id, for
										// example an id of 123 gives "123/tags".
										String url = res.get("id").toString() + "/tags";
										tagRequest = new Request(session, url, param_tag, HttpMethod.POST, new Request.Callback() {
											@Override
											public void onCompleted(Response response) {
												if (response.getError() == null) {
													runOnUiThread(new Runnable() {
														public void run() {
															CometOptions.InviteActivity.finish();
															PassportHelper.model(context).m_feed_delegete.txwyDidFeed("success");
														}
													});
												} else {
													runOnUiThread(new Runnable() {
														public void run() {
															CometOptions.InviteActivity.finish();
															PassportHelper.model(context).m_feed_delegete.txwyDidFeed(response.getError().getErrorMessage());
														}
													});
												}
											}
										});
										tagRequest.executeAsync();
									} catch (JSONException e) {
										// If the response has no "id", the error is only printed
										// and the delegate is never called.
										e.printStackTrace();
									}
								} else {
									runOnUiThread(new Runnable() {
										public void run() {
											CometOptions.InviteActivity.finish();
											PassportHelper.model(context).m_feed_delegete.txwyDidFeed(response.getError().getErrorMessage());
										}
									});
								}
							}
						});
						photoRequest.executeAsync();
					}
				}
			});
		}
	}

	public void signOut(){
		if(isEnable()){
			Session session = Session.getActiveSession();
			if (session != null) {
				// Closes the session and deletes its cached token, so the next login must
				// authenticate again; with no active session nothing happens.
				session.closeAndClearTokenInformation();
			}
		}
	}

	private static boolean snsIsOpen(){
		Context ctx = CometOptions.appActivity;
		// True only for the app id "1443".
		return PassportHelper.model(ctx).m_appid.equals("1443");
	}
    
}
