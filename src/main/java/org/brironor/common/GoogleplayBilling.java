package org.brironor.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.soldevel.passport.model.billing.IabHelper;
import com.soldevel.passport.model.billing.IabResult;
import com.soldevel.passport.model.billing.Inventory;
import com.soldevel.passport.model.billing.Purchase;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton around IabHelper that reports every outcome to native code. Init must finish with
 * isInit set before Payment will launch a purchase.
 */
public class GoogleplayBilling {

	private static GoogleplayBilling instance = null;
	// Debug tag, for logging
	static final String TAG = "GoogleplayBilling";

	// The helper object
	IabHelper mHelper;	
	private String needPayId;
	private Context m_context;
	private Activity m_activityPt;
	private ArrayList<String> m_orderList = new ArrayList<String>();
	
	private Purchase m_currentPurchase;
	private String base64EncodedPublicKey;
	private boolean isInit = false;
	private boolean isPayState = false;
	private String m_payload;	
	
	
	
	private static final int GOOGLE_PAY_ACTIVITY_RESULT_CODE = 10001;
	
	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;
	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory)  {
			Log.d(TAG, "Query inventory finished.");
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				nativeGooglePlayInitResult(Integer.toString(result.getResponse()));
				return;
			}
			else 
			{
				Log.d(TAG, "Query inventory was successful.");
				
				// consume the first owned product that is still unconsumed
				for(int i = 1 ; i<=m_orderList.size();i++)
				{
					
					String orderId =  m_orderList.get(i-1);
					Purchase premiumPurchase = inventory.getPurchase(orderId);
					if(premiumPurchase != null)
					{						
						Log.e("Waring*******************", orderId + " not consume");
						mHelper.consumeAsync(premiumPurchase, mConsumeFinishedListener);
						return;
					}
				}
				
				isInit = true;
				nativeGooglePlayInitResult("0");
			}
		}
	};
	
	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: "
					+ purchase);
			// Cleared before the result is checked, so a failed flow still allows a new Payment.
			isPayState = false;
			if (result.isFailure()) {
				complain("Error purchasing: " + result);
				// On this failure path, native receives order id "1", the requested product id and
				// payload, and "0" for signature and data.
				if(result.getResponse() != IabHelper.BILLING_RESPONSE_RESULT_OK )
				{
					nativeGooglePlayPayResult(Integer.toString(result.getResponse()),
	                        "1",
	                        needPayId,
	                        m_payload,
	                        "0",
	                        "0");						
				}
				return;
			}
			String dataSignature = purchase.getSignature();
			String purchaseData = purchase.getOriginalJson();
			Log.d(TAG, "Purchase successful.");
			
			Log.d("getOrderId==", purchase.getOrderId());
			Log.d("getSku ==", purchase.getSku());
			Log.d("getDeveloperPayload == ", purchase.getDeveloperPayload());
			Log.d("dataSignature==", dataSignature);
			Log.d("purchaseData ==", purchaseData);
			
			// Argument order is code, order id, sku, payload, signature, original JSON.
			nativeGooglePlayPayResult("0",
				                      purchase.getOrderId(),
				                      purchase.getSku(),
				                      purchase.getDeveloperPayload(),
				                      dataSignature,
				                      purchaseData);
			
			
			// Kept so GameServerPaymentSuccess can consume it once the game server confirms.
			m_currentPurchase = purchase;
		}
	};

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);
			
			// Init counts as done even when the consume fails, so startup does not wait on an
			// unconsumable purchase.
			isInit = true;
			nativeGooglePlayInitResult("0");

			if (result.isSuccess()) {
				Log.d(TAG, "Consumption successful. Provisioning.");
			} else {
				complain("Error while consuming: " + result);
			}
			Log.d(TAG, "End consumption flow.");
		}
	};
	
	
	/**
	 * Same flow, but it signals nativeGooglePlayConsumeOver instead of an init result.
	 */
	IabHelper.OnConsumeFinishedListener mGusConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);
			
			nativeGooglePlayConsumeOver();

			if (result.isSuccess()) {
				Log.d(TAG, "Consumption successful. Provisioning.");
			} else {
				complain("Error while consuming: " + result);
			}
			Log.d(TAG, "End consumption flow.");
		}
	};
	
	
	public static GoogleplayBilling getInstance()
	{
		if(instance == null)	
			instance = new GoogleplayBilling();
		return instance;
	}	
	private GoogleplayBilling()
	{
		
	}
	
	/**
	 * Stores the product id and payload, then launches. The call is ignored, and nothing is
	 * stored, when init has not finished or a purchase is already running.
	 */
	public void Payment(String orderId , String payload)
	{
		if(isInit && !isPayState)
		{
			needPayId = orderId;
			m_payload = payload;
		}
		Log.e("Payment==needPayId=====", orderId);
		onCallPayent();
	}
	public void onCallPayent()
	{
		Log.i("", "");
		if(!isInit)
		{
			Log.i("isInit ", "false");
			return;
		}
		
		if(isPayState)
		{
			Log.i("isPayState ", "true");
			return ;
		}
		isPayState = true;
		Log.e("onCallPayent","onCallPayent");
		
		// If launching throws, isPayState stays true, and later Payment calls return early.
		try{
			mHelper.launchPurchaseFlow(m_activityPt, needPayId, RC_REQUEST, mPurchaseFinishedListener, m_payload);
		}
		catch(Exception e)
		{
			return ;
		}		
		
	}

	/**
	 * orderHead is a '#'-separated list of product ids; for example, "a#b" queries two products.
	 * Once init has succeeded, later calls only report "0" again. While not initialized, each call
	 * appends the ids to m_orderList again.
	 */
	public void Init(Activity tx,String orderHead,String count , String PublicKey)
	{	
		if(!isInit)
		{
			m_context = tx.getApplicationContext();		
			m_activityPt = tx;
			base64EncodedPublicKey = PublicKey;
			
			List<String> additionalSkuList = new ArrayList<String>();
			String orderId = "";
			String[] orderIds = orderHead.split("#");
			for(int i =0 ; i< orderIds.length ; i++)
			{
				orderId = orderIds[i];
				Log.e("Init orderId========", orderId);
				m_orderList.add(orderId);				
				additionalSkuList.add(orderId);
			}

			// Create the helper, passing it our context and the public key to
			// verify signatures with
			mHelper = new IabHelper(m_context, base64EncodedPublicKey);

			// debug logging stays off in production
			mHelper.enableDebugLogging(false);
			// Start setup. This is asynchronous and the specified listener
			// will be called once setup completes.
			Log.d(TAG, "Starting setup.");
			
			// Setup is asynchronous. The init result reaches native from one of the listeners, not
			// from this method.
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					Log.d(TAG, "Setup finished.");
					if (!result.isSuccess()) {
						isInit = false;						
						int errorCode = result.getResponse();
						nativeGooglePlayInitResult(Integer.toString(errorCode));
						
						return;
					}

					// IAB is fully set up. Now, let's get an inventory of
					// stuff we own.
					Log.d(TAG, "Setup successful. Querying inventory.");
					Log.d(TAG, "Setup successful. Querying inventory.");
					
					// here is additionalSkuList is all your product ids, it's a
					// list of String.
					mHelper.queryInventoryAsync(true, additionalSkuList,mQueryFinishedListener);
				}
			});
		}
		else
		{
			nativeGooglePlayInitResult("0");
		}
		
	}
	
	/**
	 * The activity must forward its results here, and Init must have created mHelper first.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);

		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			
		} else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
	}
	
	 public static native void nativeGooglePlayInitResult(String initState); 
	 
	 public static native void nativeGooglePlayPayResult(String initState,
             String OrderId,
             String ProductId,
             String mRes,
             String signature,
             String pData); 
	 
	 public static native void nativeGooglePlayConsumeOver(); 
	
	
	/**
	 * Needs a purchase from the current session. It consumes only when that purchase's sku matches
	 * the last requested id.
	 */
	public void GameServerPaymentSuccess()
	{
		if (m_currentPurchase.getSku().equals(needPayId)) {
			mHelper.consumeAsync(m_currentPurchase, mConsumeFinishedListener);
		}
	}
	public void onDestroy()
	{
		/*
		 * dispose of resources that have been created
		 */
		Log.d(TAG, "Destroying helper.");
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
	}

	void complain(String message) {
		Log.e(TAG, "****  Error: " + message);
	}
	
}
