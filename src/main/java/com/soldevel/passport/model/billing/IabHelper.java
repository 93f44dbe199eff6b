/*
 * startSetup binds to the store's billing service, and mService stays null until the service
 * reports billing support, so the later calls check it first. Inventory queries and consumption
 * make blocking remote calls; the async forms run them on a new thread and post the result through
 * mMain. A purchase has two halves: launchPurchaseFlow stores the request code and listener and
 * opens the store screen, and the activity must then pass its result to handleActivityResult. That
 * method checks the signature and calls the listener once. dispose unbinds the service and forgets
 * all of this.
 */
package com.soldevel.passport.model.billing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * In-app billing through Google Play's billing service (version 3, "inapp" products). Listeners are
 * called on the main thread. A purchase is checked against the app's public key when one is given.
 */
public class IabHelper {
	/**
	 * Codes from 0 up come from the billing service; the negative -100x codes are this helper's
	 * own.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	private static final String TAG = "IabHelper";
	/**
	 * Every call that takes a product type uses this one.
	 */
	private static final String ITEM_TYPE = "inapp";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context mContext;
	private final String mSignatureBase64;
	/**
	 * Listener calls from worker threads are posted through this main-thread handler.
	 */
	private final Handler mMain = new Handler(Looper.getMainLooper());
	private boolean mDebugLog;
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * Request code and listener of the one purchase in flight. A new launch replaces them, and
	 * handleActivityResult clears the listener.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		// The application context keeps the binding independent of any one activity.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}

	/** Binds to the billing service; the listener hears whether in-app billing can be used. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// Already set up: the listener hears success at once, on the caller's thread.
		if (mService != null) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			return;
		}
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				// Starts as unavailable, so a null binder reports code 3.
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try {
					if (mService != null) {
						// 3 is the billing API version passed to every service call.
						response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE);
					}
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				if (response != BILLING_RESPONSE_RESULT_OK) {
					// Any refusal leaves mService null, so checkSetup then fails; the connection
					// stays bound until dispose.
					mService = null;
				}
				logDebug("Billing service connected, response " + response);
				listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
						? "Setup successful." : "Billing service unavailable on device."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// A lost connection also makes later calls fail checkSetup.
				mService = null;
			}
		};
		// The explicit package limits the binding to the store app's service.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// When binding cannot start, no connection is kept and the listener hears code 3 at once.
		if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	public void dispose() {
		if (mServiceConn != null) {
			// A second dispose only clears the fields, because the connection is already null.
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	private void checkSetup() throws IabException {
		if (mService == null) {
			throw new IabException(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "IAB helper is not set up."));
		}
	}

	/** The owned purchases and, when querySkuDetails, the details of moreSkus and of what is owned. */
	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
		// Throws rather than return part of an inventory. A non-OK code, a remote failure (-1001)
		// or unparsable JSON (-1002) each become an IabException.
		checkSetup();
		Inventory inv = new Inventory();
		try {
			Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE, null);
			check(owned.getInt("RESPONSE_CODE"), "Error refreshing inventory.");
			ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// The data and signature lists match by index. An entry that fails verify is dropped,
			// so with no public key no purchase is listed.
			for (int i = 0; i < data.size(); i++) {
				if (verify(data.get(i), signatures.get(i))) {
					Purchase p = new Purchase(data.get(i), signatures.get(i));
					inv.purchaseMap.put(p.getSku(), p);
				}
			}
			if (querySkuDetails) {
				// Owned skus come first, then moreSkus not already present, so owned [a] and
				// moreSkus [a, b] ask for [a, b].
				ArrayList<String> skus = new ArrayList<String>(inv.purchaseMap.keySet());
				if (moreSkus != null) {
					for (String sku : moreSkus) {
						if (!skus.contains(sku)) {
							skus.add(sku);
						}
					}
				}
				Bundle query = new Bundle();
				query.putStringArrayList("ITEM_ID_LIST", skus);
				Bundle details = mService.getSkuDetails(3, mContext.getPackageName(), ITEM_TYPE, query);
				check(details.getInt("RESPONSE_CODE"), "Error querying sku details.");
				for (String json : details.getStringArrayList("DETAILS_LIST")) {
					SkuDetails d = new SkuDetails(json);
					// Keyed by sku, so a repeated sku keeps its last details.
					inv.skuMap.put(d.getSku(), d);
				}
			}
		} catch (RemoteException e) {
			throw new IabException(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory."));
		} catch (JSONException e) {
			throw new IabException(new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory."));
		}
		return inv;
	}

	private static void check(int response, String message) throws IabException {
		// The failing response code goes into the exception unchanged.
		if (response != BILLING_RESPONSE_RESULT_OK) {
			throw new IabException(new IabResult(response, message));
		}
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays a success unless queryInventory throws; in that case the inventory is null
				// and the exception's result is reported.
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				Inventory inv = null;
				try {
					inv = queryInventory(querySkuDetails, moreSkus);
				} catch (IabException e) {
					result = e.getResult();
				}
				final IabResult r = result;
				final Inventory i = inv;
				mMain.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(r, i);
					}
				});
			}
		}).start();
	}

	/** Starts the store's purchase screen; its answer comes back through handleActivityResult. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		try {
			// A failure before the screen opens reaches the listener at once, on the caller's
			// thread and with a null purchase, and no listener is stored.
			checkSetup();
			Bundle buy = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE, extraData);
			int response = buy.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
				return;
			}
			// Stored only after the buy intent is granted.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			android.app.PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
			// The activity's onActivityResult must pass this requestCode on to
			// handleActivityResult.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IabException e) {
			listener.onIabPurchaseFinished(e.getResult(), null);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
		} catch (IntentSender.SendIntentException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		}
	}

	/** Takes the purchase screen's answer; false for results of other requests. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false so the caller can handle other requests itself.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the listener runs, so each launch gets a single answer.
		mPurchaseListener = null;
		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		// A missing code counts as OK, which leaves the decision to resultCode.
		int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		// RESULT_OK with code 0 goes through the checks below, and RESULT_OK with another code,
		// for example 7, reports that code. A cancel reports -1005 and anything else -1006.
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			if (purchaseData == null || signature == null) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature"), null);
				return true;
			}
			if (!verify(purchaseData, signature)) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku"), null);
				return true;
			}
			try {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData, signature));
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			}
		} else if (resultCode == Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchashing item."), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		}
		return true;
	}

	/** Checks the store's signature of the purchase with the app's public key; an empty key or signature fails. */
	private boolean verify(String purchaseData, String signature) {
		// Without a key every purchase fails the check.
		if (TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(signature)) {
			return false;
		}
		try {
			// The key is X.509-encoded RSA, and the signature is checked as SHA1withRSA over the
			// UTF-8 bytes of the purchase JSON.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(purchaseData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			// Any decoding or crypto error is logged and counts as a failed check.
			Log.e(TAG, "Signature verification failed", e);
			return false;
		}
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result;
				try {
					checkSetup();
					// Consumes by the purchase token and reports the store's code as is, with a
					// message that names the sku.
					int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
							? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
				} catch (IabException e) {
					result = e.getResult();
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
				}
				final IabResult r = result;
				// The result is posted to the main thread, like the other async listeners.
				mMain.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, r);
					}
				});
			}
		}).start();
	}
}
