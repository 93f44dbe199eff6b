/*
 * Shows a purchase screen. On creation it reads the server id and mark from the launching intent,
 * builds a SKU list from the configured products (or a per-app-id fallback), and asks
 * CometPassport for inventory details. The inventory callback fills mDataList with ChargeBean
 * rows, which ChargeListAdapter renders; tapping a row's pay button reports the intended purchase
 * to the shared pay delegate and starts the purchase through SDKTxwyPassportEx. The purchase
 * context and the click throttle are static, so every instance and listener shares them. A pending
 * order saved in CometPreferences is offered for retry in a dialog as soon as the screen is
 * created.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldevel.passport.model.billing.SkuDetails;
import com.soldevel.passport.sdk.SDKTxwyPassportEx;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InventoryActivity extends Activity {

	/**
	 * Time in seconds since the epoch of the last accepted pay-button click; being static, the
	 * throttle carries over to later instances of this activity.
	 */
	public static long lastClick = 0;
	private ListView mChargeList;
	private ImageView mTopBtn;
	private ImageButton mOtherBtn;
	private List<ChargeBean> mDataList;
	private View.OnClickListener mTopBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	/**
	 * Re-reads svrId, mark, golds and totalfee from the launching intent at click time and starts
	 * the alternative payment through thirdPay with the shared pay delegate; missing golds or
	 * totalfee extras come back as Bundle defaults 0 and 0.0.
	 */
	private View.OnClickListener mOtherBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent =  getIntent();
			Bundle bun = intent.getExtras();
			svrID = bun.getString("svrId");
			mark = bun.getString("mark");
			golds = bun.getInt("golds");
			totalfee =  bun.getDouble("totalfee");
			CometPassport.model().thirdPay(CometOptions.appActivity, svrID, golds, totalfee, mark,PassportHelper.model(CometOptions.appActivity).m_pay_delegete);
		}
		
	};

	/**
	 * Static purchase context read by the pay listeners; each new instance overwrites what an
	 * earlier one stored.
	 */
	public static String svrID, mark;
    public static Integer golds;
    public static Double totalfee;
	/**
	 * Registering in the constructor makes CometOptions point at this activity before onCreate
	 * runs; onStart and onResume assign appActivity again so it follows the instance being shown.
	 */
	public InventoryActivity(){
		CometOptions.appActivity = this;
		CometOptions.inventoryActivity = this;
	}	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The language must be set before checkOrder below, which formats the retry message with
		// CometOptions.lang.
		CometOptions.lang = PassportHelper.GetLang(PassportHelper.model(this).m_appid);
		// requestWindowFeature has to come before setContentView, otherwise Android rejects the
		// window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(getIdentifier("layout_charge", "layout"));
		 
		Advertise.tapjoyOnCreate(this);
		// Views are looked up before the inventory request because its callback reaches initData,
		// which uses mTopBtn and mChargeList.
		initView();
		Intent intent =  getIntent();
		Bundle bun = intent.getExtras();
		svrID = bun.getString("svrId");
		mark = bun.getString("mark");
		List<String> moreSkus = getInventory();
	    // Created before the request is sent, since initData appends rows to this list from the
	    // callback.
	    mDataList = new ArrayList<ChargeBean>();
	    CometPassport.model().googleInventory(this, svrID, moreSkus, mark, new SDKTxwyPassportEx.InventoryDelegete() {
			
			@Override
			public void txwyDidInventory(final List<SkuDetails> dataList) {
				// The list result is posted to the UI thread through CometIabHelper.m_ctx because
				// initData touches views; the no-argument variant calls initData directly, leaving
				// the list empty but still wiring the buttons.
				CometIabHelper.m_ctx.runOnUiThread(new Runnable() {
		        	@Override  
		        	public void run() {  
		        		initData(dataList);
		        	}
				});       			
			}
			
			@Override
			public void txwyDidInventory() {
				initData(null);
			}
		});
		// Runs right after the inventory request is sent, without waiting for its callback, so the
		// retry dialog can appear before the list is filled.
		checkOrder(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Purchase-flow results go to CometIabHelper first; only results it reports as unhandled reach
	 * the default Activity handling.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (CometIabHelper.model().handleActivityResult(requestCode, resultCode, data)) {
			// handled by the helper
		}
		else {
	        super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
    public void onResume() {
		super.onResume();
		CometOptions.appActivity = this;
		if(    (PassportHelper.model(this).m_tapjoy_appid.isEmpty()) && (PassportHelper.model(this).m_tapjoy_appkey.isEmpty())  )
		{
		}
    }
	
	@Override  
	protected void onStart() {
		CometOptions.appActivity = this;
		super.onStart();			

	}  
	
	@Override  
    public void onStop() {  
        super.onStop();  

    }	
	
	

	
	
	public void onTapjoyOfferClick(View sender){
		Advertise.onOffersClick();		
	}
	
	public void onTapjoyOfferAdExchangClick(View sender){
		Advertise.model().getTapjoyPoints();
	}
	
	/**
	 * Parses the saved pending order as JSON needing orderid, currency, amounts and sku; a missing
	 * key or unparsable text throws JSONException, which is printed, and no dialog appears.
	 * Confirming asks CometIabHelper.missOrderPay to finish the order for its sku, while
	 * cancelling only closes the dialog.
	 */
	public void checkOrder(Activity ctx)
	{
		try {
			JSONObject order = new JSONObject(CometPreferences.getOrder());
			final String m_order = order.getString("orderid");
			final String m_currency = order.get("currency").toString();
			final String m_amounts = order.get("amounts").toString();
			final String m_sku = order.get("sku").toString();
			if (order != null) {
				String msg = CometOptions.appActivity.getString(getIdentifier("MSG_ORDER_RETRY", "string"));
				// The resource format string receives amounts as its first argument and currency
				// as its second.
				msg = String.format(CometOptions.lang, msg, m_amounts, m_currency);
				Dialog alertDialog = new AlertDialog.Builder(ctx)
						.setTitle(ctx.getString(getIdentifier("MSG_ORDER_TITLE", "string"))).setMessage(msg)
						.setPositiveButton(ctx.getString(getIdentifier("MSG_CONFIRM", "string")), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								//google platform
								
									Log.e("order", m_order);
									Log.e("amounts",m_amounts);
									// Overwrites the static mark; for example, order id "A1" and
									// sku "s10" give "mis orderA1,s10".
									mark = String.format(CometOptions.lang, "mis order%s,%s", m_order,m_sku);
									Log.e("mark",mark);																		
									CometIabHelper.model().missOrderPay(m_sku, mark);
							}
						}).setNegativeButton(ctx.getString(getIdentifier("MSG_CANCEL", "string")), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create();
				alertDialog.show();
			}
		}
		 catch (JSONException e) {
		    e.printStackTrace();
		 }
	}
	
	/**
	 * Resolves a resource by name at run time from this package and returns 0 when no such
	 * resource exists; every layout, id and string here is found this way.
	 */
	private int getIdentifier(String name, String defType) {
		return getApplicationContext().getResources().getIdentifier(name,
				defType, getPackageName());
	}

	private View findView(String name, String defType) {
		return findViewById(getIdentifier(name, defType));
	}

	private void initView() {
		mTopBtn = (ImageView) findView("top_btn", "id");
		mChargeList = (ListView) findView("center_list", "id");
	}

	/**
	 * Turns each non-null SkuDetails into a ChargeBean, then attaches the header, adapter and
	 * button listeners. The title is cut just before its first "(", so "Gold (Game)" becomes "Gold
	 * ".
	 */
	private void initData(List<SkuDetails> dataList) {
		
				if(dataList!=null)
				{
					// The index runs 1..n and reads element i-1, so every item is visited in list
					// order.
					for (int i = 1; i <= dataList.size(); i++)
					{
						SkuDetails sortItem = dataList.get(i - 1);
						 if(sortItem!=null)
						 {
							// Prices containing ".00" after the first character lose everything
							// from the first "."; for example, "$9.00" becomes "$9", while "$9.99"
							// is kept whole.
							if(sortItem.getPrice().indexOf(".00")>0)
							{
								mDataList.add(new ChargeBean(sortItem.getTitle().substring(0, sortItem.getTitle().indexOf("(") ), sortItem.getPrice().substring(0,sortItem.getPrice().indexOf(".")) , sortItem.getSku(), Integer.valueOf(sortItem.getAmount()),sortItem.getCur()));
							}
							else
							{
								mDataList.add(new ChargeBean(sortItem.getTitle().substring(0, sortItem.getTitle().indexOf("(") ), sortItem.getPrice(), sortItem.getSku(), Integer.valueOf(sortItem.getAmount()),sortItem.getCur()));
							}
						 }
							
					}
				}
		// The header is added before setAdapter, which older Android releases require.
		mChargeList.addHeaderView(LayoutInflater.from(InventoryActivity.this).inflate(getIdentifier("layout_list_header", "layout"), null));
		mChargeList.setAdapter(new ChargeListAdapter());
		mTopBtn.setOnClickListener(mTopBtnClickListener);
		// The alternative-pay button shows only when m_third_pay is 1 and the incoming level
		// reaches the threshold; for example, level 3 against threshold 2 shows it, and level 1
		// hides it. INVISIBLE keeps the button's layout space.
		if(PassportHelper.model(CometOptions.appActivity).m_third_pay == 1
				&& PassportHelper.model(CometOptions.appActivity).m_incoming_pay_level >= PassportHelper.model(CometOptions.appActivity).m_third_pay_level)
		{
			mOtherBtn = (ImageButton) findView("other_pay_id", "id");
			mOtherBtn.setVisibility(View.VISIBLE);
			mOtherBtn.setOnClickListener(mOtherBtnClickListener);
		}
		else
		{
			mOtherBtn = (ImageButton) findView("other_pay_id", "id");
			mOtherBtn.setVisibility(View.INVISIBLE);			
		}
		// Both offer buttons are made visible only when the configured app id and key are both
		// non-empty; otherwise they keep the visibility the layout gives them.
		if(( (!PassportHelper.model(CometOptions.appActivity).m_tapjoy_appid.isEmpty())
				&& (!PassportHelper.model(CometOptions.appActivity).m_tapjoy_appkey.isEmpty()) ) )
		{
			ImageView icon = (ImageView) findView("topjoy_offer_btn", "id");
			icon.setVisibility(View.VISIBLE);
			ImageView iconAD = (ImageView) findView("topjoy_offer_adexchange_btn", "id");
			iconAD.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Splits m_products on commas and drops empty entries, so "a,,b" yields [a, b]; the built-in
	 * lists are consulted only when nothing remains, and an unmatched app id then returns an empty
	 * list.
	 */
	private List<String> getInventory() {
		String products = PassportHelper.model(CometOptions.appActivity).m_products;
		String[] skuName = products.split(",");
		Log.e("products",products);
		List<String> moreSkus = new ArrayList<String>();
		for (int i = 0; i < skuName.length; i++) {
			if(!skuName[i].isEmpty())
		    {
			  moreSkus.add(skuName[i]);
		    }
		}
		// No configured products: fall back to built-in SKU lists per app id
		if(moreSkus.isEmpty())
		{
			if(PassportHelper.model(CometOptions.appActivity).m_appid.equals("3405"))
			{
				moreSkus.add("txwy30");
				moreSkus.add("txwy300");
				moreSkus.add("txwy1500");
				moreSkus.add("txwy3000");
				moreSkus.add("txwy6000");
			}
			else if(PassportHelper.model(CometOptions.appActivity).m_appid.equals("130014") || PassportHelper.model(CometOptions.appActivity).m_appid.equals("33001"))
			{
				moreSkus.add("txwy60");
				moreSkus.add("txwy600");
				moreSkus.add("txwy2000");
				moreSkus.add("txwy5000");
				moreSkus.add("txwy10000");
			}
			else if(PassportHelper.model(CometOptions.appActivity).m_appid.equals("10000000"))
			{
				moreSkus.add("txwy_001");
				moreSkus.add("txwy_002");
				moreSkus.add("txwy_003");
			}
			else if(PassportHelper.model(CometOptions.appActivity).m_appid.equals("1438"))
			{
				moreSkus.add("d005");
				moreSkus.add("d009");
				moreSkus.add("d015");
				moreSkus.add("d030");
				moreSkus.add("d075");
			}
			else if(PassportHelper.model(CometOptions.appActivity).m_appid.equals("14051"))
			{
				moreSkus.add("txwy50");
				moreSkus.add("txwy500");
				moreSkus.add("txwy2500");
				moreSkus.add("txwy5000");
				moreSkus.add("txwy7500");
			}
			else if(PassportHelper.model(CometOptions.appActivity).m_appid.equals("143514"))
			{
				moreSkus.add("txwy100");
				moreSkus.add("txwy300");
				moreSkus.add("txwy600");
				moreSkus.add("txwy1200");
				moreSkus.add("txwy3600");
				moreSkus.add("txwy5400");
			}
			else if(PassportHelper.model(CometOptions.appActivity).m_appid.equals("141714"))
			{
				moreSkus.add("txwy60");
				moreSkus.add("txwy600");
				moreSkus.add("txwy6000");
				moreSkus.add("js40");
			}
			else if(PassportHelper.model(CometOptions.appActivity).m_appid.equals("24051") || PassportHelper.model(CometOptions.appActivity).m_appid.equals("2405"))
			{
				moreSkus.add("txwy30");
				moreSkus.add("txwy300");
				moreSkus.add("txwy1500");
				moreSkus.add("txwy3000");
				moreSkus.add("txwy6000");
			}	
			else if(PassportHelper.model(CometOptions.appActivity).m_appid.equals("1443"))
			{
				moreSkus.add("txwy60");
				moreSkus.add("txwy600");
				moreSkus.add("txwy2000");
				moreSkus.add("txwy5000");
				moreSkus.add("txwy10000");
			}	
			else if(PassportHelper.model(CometOptions.appActivity).m_appid.equals("150014") || PassportHelper.model(CometOptions.appActivity).m_appid.equals("150015"))
			{
				moreSkus.add("aoshi10");
				moreSkus.add("aoshi20");
				moreSkus.add("aoshi30");
				moreSkus.add("aoshi40");
				moreSkus.add("aoshi50");
				moreSkus.add("aoshi60");
			}		
			else if(PassportHelper.model(CometOptions.appActivity).m_appid.equals("150214") )
			{
				moreSkus.add("dhh10");
				moreSkus.add("dhh20");
				moreSkus.add("dhh30");
				moreSkus.add("dhh40");
				moreSkus.add("dhh50");
		    }	
			else if(PassportHelper.model(CometOptions.appActivity).m_appid.equals("130017"))
			{
				moreSkus.add("sxd10");
				moreSkus.add("sxd20");
				moreSkus.add("sxd30");
				moreSkus.add("sxd40");
				moreSkus.add("sxd50");
				moreSkus.add("sxd60");
			}		
			else if(PassportHelper.model(CometOptions.appActivity).m_appid.equals("130018"))
			{
				moreSkus.add("sxd10");
				moreSkus.add("sxd20");
				moreSkus.add("sxd30");
				moreSkus.add("sxd40");
				moreSkus.add("sxd50");
				moreSkus.add("sxd60");
			}
		}
		return moreSkus;
	}

	
		

	/**
	 * One purchasable row: mGet is the shown title, mPay the shown price text, mTag the SKU passed
	 * to the purchase call, and mPrice and mCur the amount and currency reported to txwyWillPay.
	 */
	public class ChargeBean {
		public String mGet = null;
		public String mPay = null;
		public String mTag = null;
		public Number mPrice = null;
		public String mCur = null;
		public ChargeBean(String get, String pay, String tag, Number price,String cur) {
			mGet = get;
			mPay = pay;
			mTag = tag;
			mPrice = price;
			mCur = cur;
		}
	}

	class ChargeListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses row views through a Holder kept in the view tag. The pay button's tag is reset to
		 * the current position on every bind, because the shared click listener uses that tag to
		 * find the row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(InventoryActivity.this).inflate(getIdentifier("layout_list_item", "layout"), null);
				holder = new Holder();
				holder.mIcon = (ImageView) convertView.findViewById(getIdentifier("pay_icon_id", "id"));
				holder.mGetTv = (TextView) convertView.findViewById(getIdentifier("pay_get_id", "id"));
				holder.mPayTv = (TextView) convertView.findViewById(getIdentifier("pay_pay_id", "id"));
				holder.mPayBtn = (ImageView) convertView.findViewById(getIdentifier("pay_btn_id", "id"));

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			ChargeBean cb = mDataList.get(position);
			holder.mGetTv.setText(cb.mGet);
			holder.mPayTv.setText(cb.mPay);
			holder.mPayBtn.setOnClickListener(mOnClickListener);
			holder.mPayBtn.setTag(position);
			return convertView;
		}

		/**
		 * One listener instance serves every row. With lastClick at 1000, a click at 1010 gives a
		 * gap of 10 and is dropped; a click at 1015 is accepted and sets lastClick to 1015. An
		 * accepted click first reports the SKU, price and currency to the delegate, then starts
		 * the purchase with the static svrID and mark.
		 */
		private View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        long now = System.currentTimeMillis()/1000;
		        // ignore clicks within 15 seconds of the last purchase attempt
		        if((now - lastClick) <15)  
		        {  
		        }
		        else
		        {
			        lastClick = now;
					ChargeBean cb = mDataList.get((Integer) v.getTag());
					if (cb != null) {
						Log.d("m_pay_delegete",cb.mTag);
						Log.d("m_pay_delegete", cb.mPrice + "");
						Log.d("m_pay_delegete", cb.mCur);
						PassportHelper.model(CometOptions.appActivity).m_pay_delegete.txwyWillPay(cb.mTag, cb.mPrice, cb.mCur, 1);
						SDKTxwyPassportEx.googlePay(InventoryActivity.this, svrID, cb.mTag, mark, PassportHelper.model(CometOptions.appActivity).m_pay_delegete);
				
					}
		        }
			}
		};

		/**
		 * Caches a row's child views so a reused row skips the findViewById lookups.
		 */
		class Holder {
			public TextView mGetTv;
			public TextView mPayTv;
			public ImageView mIcon;
			public ImageView mPayBtn;
		}
	}
}
