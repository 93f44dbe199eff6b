/*
 * Runs the game's activity. onCreate publishes the instance and a main-looper Handler through
 * static fields, then starts the common layer and the Facebook SDK. Commands posted to that
 * handler carry a message code and a Bundle: dispatch handles the Facebook, Google Play billing,
 * update, recharge and push codes itself and passes every other code to NativeInterFace. Activity
 * results are routed by request code, and billing is released on destroy.
 */
package org.brironor.dwt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.soldevel.and.txdy.uc.R;

import org.androidpushinfo.ServiceManagers;
import org.brironor.common.EventDefine;
import org.brironor.common.GoogleplayBilling;
import org.brironor.common.NativeInterFace;
import org.brironor.common.common;
import org.brironor.common.facebookinterface;
import org.brironor.common.nhnBilling;
import org.faceBook.Utility;

/**
 * The game's activity. The engine's commands arrive as messages of getHandler(): the codes that
 * NativeInterFace.Dispatch does not list run here, the others go to Dispatch.
 */
public class dwt extends Activity {

	/**
	 * Set in onCreate and read by AdvertisementSDK; it stays set after finish, and exitGame calls
	 * finish only when it is non-null.
	 */
	static dwt instance;
	private static Handler handler;

	public static Handler getHandler() {
		return handler;
	}

	public static void exitGame() {
		common.exitGame();
		if (instance != null)
			instance.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// Bound to the main looper, so messages sent from any thread are handled on the UI thread.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				dispatch(msg);
			}
		};
		common.getInstance().init(this);
		facebookinterface.getInstance().InitFaceSdk(this, getString(R.string.facebook_app_id));
	}

	private void dispatch(Message msg) {
		// The cast throws if msg.obj is not a Bundle; a null one works only for codes whose branch
		// never reads it, such as payment success, recharge and push.
		Bundle bundle = (Bundle) msg.obj;
		switch (msg.what) {
		case EventDefine.HANDLER_SHRE_FACEBOOK:
			facebookinterface.getInstance().facebookshare(msg);
			break;
		case EventDefine.HANDLER_OPEN_FACEBOOKASKFRIEND:
			facebookinterface.getInstance().facebookAskFriend(bundle.getString("reqMes"));
			break;
		case EventDefine.HANDLER_GOOGLE_PAYMENT:
			GoogleplayBilling.getInstance().Payment(bundle.getString("1"), bundle.getString("2"));
			break;
		case EventDefine.HANDLER_GOOGLE_PAYMENT_SUCCESS:
			GoogleplayBilling.getInstance().GameServerPaymentSuccess();
			break;
		case EventDefine.HANDLER_GOOGLE_PAYMENT_INIT:
			GoogleplayBilling.getInstance().Init(this, bundle.getString("1"), bundle.getString("2"), bundle.getString("3"));
			break;
		case EventDefine.HANDLER_OPEN_GARDETOAPK:
			// the engine's values arrive as "1", the store's URL, and "2", the flag; GardeToApp reads them by name
			bundle.putString("googleplayAppUrl", bundle.getString("1"));
			bundle.putString("upDateFlagString", bundle.getString("2"));
			common.getInstance().GardeToApp(msg);
			break;
		case EventDefine.HANDLER_CALL_NHNRECHARGE:
			startActivity(new Intent(this, nhnBilling.class));
			break;
		case EventDefine.HANDLER_CALL_PUSHINFO:
			new ServiceManagers(this).startService();
			break;
		default:
			// Unlisted codes go on with the same Bundle and this activity as context.
			NativeInterFace.getInstance().Dispatch(msg.what, bundle, this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results with other request codes get only the super call.
		if (requestCode == EventDefine.AUTHORIZE_ACTIVITY_RESULT_CODE)
			Utility.mFacebook.authorizeCallback(requestCode, resultCode, data);
		else if (requestCode == EventDefine.GOOGLE_PAY_ACTIVITY_RESULT_CODE)
			GoogleplayBilling.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Billing is released before super.onDestroy runs.
		GoogleplayBilling.getInstance().onDestroy();
		super.onDestroy();
	}
}
