/*
 * Connects the Tapjoy SDK and tracks ad points. tapjoyOnCreate asks the server from
 * CometOptions.getHost for a Tapjoy app id and key. It stores them on the PassportHelper model,
 * then connects, and the connect callbacks install a view notifier that only logs. onOffersClick,
 * getTapjoyPoints and spendTapjoyPoints all call the shared TapjoyConnect instance, so they need a
 * connect first. Point results come back through getUpdatePoints and the spend callback, which
 * record or redeem an ad order through CometPreferences and CometPassport.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectNotifier;
import com.tapjoy.TapjoyLog;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoyOffersNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;
import com.tapjoy.TapjoyViewNotifier;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Advertise extends Activity implements TapjoyNotifier{
    private static Advertise m_obj = null;
    public static final String TAG = "Tapjoy Advertise";
	/**
	 * Creates the shared instance on the first call and returns that same object afterwards; the
	 * check and the create are not synchronized.
	 */
	public static Advertise model(){
		if (m_obj != null)
			return m_obj;
		else {
			m_obj = new Advertise();
			return m_obj;
		}
	}
	
	/**
	 * Runs on a background thread and returns at once. It does nothing while
	 * CometOptions.enableAdvertise is false, which is its default. The response is ignored, and
	 * JSON or encoding errors are swallowed.
	 */
	public static void active(final String m_appid) {
		if (!CometOptions.enableAdvertise) {
			return;
		}
		new Thread() {
			public void run() {
				JSONObject json = new JSONObject();
				try {
					json.put("app", m_appid);
					json.put("mac", DeviceHelper.getMac());
					json.put("openudid", "");
					json.put("idfa", "");
					String url = "https://mobile-ad.ts.studio-cn.example/api/user_create?android";
					// The whole JSON body is URL-encoded as UTF-8 and sent as one form field named
					// request.
					String post = String.format(Locale.CHINESE, "request=%s", URLEncoder.encode(json.toString(),
							"UTF-8"));
					HttpHelper.post(url, post);
				} catch (JSONException | UnsupportedEncodingException e) {
				}
			}
		}.start();
	}

	public static void connectinfo(final Activity ctx, final String appId) {
		if (!CometOptions.enableAdvertise) {
			return;
		}
	}

	public static void tapjoyOnCreate(final Activity ctx) {
		// An existing connect instance means an earlier call already connected, so repeated
		// onCreate calls do not reconnect.
		if(TapjoyConnect.getTapjoyConnectInstance() != null) return;
		final String appver = CometPassport.getVersion(ctx);
		final int buildnumber = CometPassport.getVersionCode(ctx);
		final String m_appid = PassportHelper.model(ctx).m_appid;
		// Both the version name and the build number go into the request below, so an empty name
		// or a zero code stops here before any thread starts.
		if(appver.isEmpty() || buildnumber == 0)return;
		new Thread() {
			public void run() {
				String post = String.format(Locale.CHINESE, "appid=%s&appver=%s&buildnumber=%s",m_appid,appver,buildnumber);
				String url = String.format(Locale.CHINESE, "https://%s/api/adwall", CometOptions.getHost());
				Log.e("adwall",url);
				Log.e("adwall",post);
				// The reply must carry both id and key; otherwise the thread returns without
				// connecting and the stored Tapjoy credentials stay unchanged.
				JSONObject json = HttpHelper.post(url,post);
				try {
					if(json.has("id") && json.has("key")){
					PassportHelper.model(ctx).m_tapjoy_appid = json.get("id").toString();
					PassportHelper.model(ctx).m_tapjoy_appkey = json.get("key").toString();
					}else{
						return;
					}
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
				Log.e("m_tapjoy_appid" , PassportHelper.model(ctx).m_tapjoy_appid);
				// The enable_logging flag turns on the SDK's own logging for this connect.
				Hashtable<String, Object> connectFlags = new Hashtable<String,Object>();
				connectFlags.put("enable_logging","true");
				String tapjoyAppID =PassportHelper.model(ctx).m_tapjoy_appid;
				String tapjoySecretKey = PassportHelper.model(ctx).m_tapjoy_appkey;
				// The application context is passed to the SDK rather than the activity. The
				// connect result arrives asynchronously at onConnectSuccess or onConnectFail.
				TapjoyConnect.requestTapjoyConnect(ctx.getApplicationContext(), tapjoyAppID, tapjoySecretKey, connectFlags, new TapjoyConnectNotifier()
				{
					@Override
					public void connectSuccess() 
					{
						onConnectSuccess();
					}
					@Override
					public void connectFail() 
					{
						onConnectFail();
					}
				});
    		}
    	}.start();
	}
	public static void onOffersClick(){
		// Calls the connect instance directly, so this needs a successful tapjoyOnCreate connect
		// first.
		TapjoyConnect.getTapjoyConnectInstance().showOffers(new TapjoyOffersNotifier(){
			@Override
			public void getOffersResponse(){
				Log.e(TAG, "showOffers succeeded");
			}
			@Override
			public void getOffersResponseFailed(String error){
				Log.e(TAG, "showOffers error: " + error);
			}
		});
	}
	public void getTapjoyPoints() {
		// Passes this object as the notifier, so the balance arrives later at getUpdatePoints, not
		// as a return value.
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
		
	}
	public void spendTapjoyPoints(int points, final String orderId){
		TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(points, new TapjoySpendPointsNotifier() {
			@Override
			public void getSpendPointsResponse(String currencyName, int pointTotal) {
				// The order id and the total reported by the SDK are saved before the exchange is
				// reported. getUpdatePoints resends the exchange for as long as an ad order stays
				// stored.
				CometPreferences.saveAdOrder(orderId, String.valueOf(pointTotal));
				CometPassport.model().adExchange(orderId, String.valueOf(pointTotal),
					"54");
				Log.e("Tapjoy spend points ok", String.valueOf(pointTotal));
			}
			@Override
			public void getSpendPointsResponseFailed(String error) {
				Log.e("Tapjoy spend points error ", error);
			}
		});
	}
	static void onConnectSuccess() {
		Log.e(TAG, "Tapjoy connect ok.");
		
		// Only logs open and close events, with names from getViewName.
		TapjoyConnect.getTapjoyConnectInstance().setTapjoyViewNotifier(new TapjoyViewNotifier()
		{
			@Override
			public void viewWillOpen(int viewType) 
			{
				TapjoyLog.i(TAG, getViewName(viewType) + " is about to open");
			}
			
			@Override
			public void viewWillClose(int viewType) 
			{
				TapjoyLog.i(TAG, getViewName(viewType) + " is about to close");
			}
			
			@Override
			public void viewDidOpen(int viewType) 
			{
				TapjoyLog.i(TAG, getViewName(viewType) + " did open");
			}
			
			@Override
			public void viewDidClose(int viewType) 
			{
				TapjoyLog.i(TAG, getViewName(viewType) + " did close");
			}
		});
	}
	
	static void onConnectFail() {
		Log.e(TAG, "Tapjoy connect call failed.");
	}
	
	/**
	 * Shrinks a too-wide ad to the banner width and keeps its aspect ratio; narrower ads come back
	 * unchanged. It casts the view to WebView. For example, with a 640x100 ad and a 320 banner,
	 * pixel_zoom is 0.5, integer_zoom is 50 and the new size is 320x50.
	 */
	private static View scaleDisplayAd(View adView, int bannerAdPixelWidth) {
		int adWidth = adView.getLayoutParams().width;
		int adHeight = adView.getLayoutParams().height;
		if (adWidth > bannerAdPixelWidth) {
			// Reduce the display width so that it fits the screen
			int width = bannerAdPixelWidth;

			// Adjust the zoom scale of the WebView inside the view
			Double pixel_zoom = Double.valueOf(width)
					/ Double.valueOf(adWidth);
			// setInitialScale takes a percentage, so the ratio is multiplied by 100 and truncated.
			int integer_zoom = Double.valueOf(pixel_zoom * 100).intValue();
			((WebView) adView).getSettings().setSupportZoom(true);
			((WebView) adView).setPadding(0, 0, 0, 0);
			((WebView) adView).setVerticalScrollBarEnabled(false);
			((WebView) adView).setHorizontalScrollBarEnabled(false);
			((WebView) adView).setInitialScale(integer_zoom);

			// Apply the width/height changes, keeping the aspect ratio
			ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
					bannerAdPixelWidth, bannerAdPixelWidth * adHeight / adWidth);
			adView.setLayoutParams(layout);
		}

		return adView;
	}

	private static void updateDisplayAdInUI(final Activity ctx,
			final View view, final LinearLayout layout) {
		// View changes must run on the UI thread. The layout's children are cleared first, so it
		// holds only the new view.
		ctx.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.e("ok", "ok");
				layout.removeAllViews();
				layout.addView(view);
				Log.e("ok", "ok2");
			}
		});
	}
	
	/**
	 * Maps SDK view type codes 0, 1 and 3 to labels for logging; any other code gives a fallback
	 * such as "undefined type: 2".
	 */
	public static String getViewName(int type)
	{
		String viewName = "";
		switch (type) {
		case 0:
			viewName = "offer wall ad";
			break;
		case 1:
			viewName = "fullscreen ad";
			break;
		case 3:
			viewName = "video ad";
			break;
		default:
			viewName = "undefined type: " + type;
			break;
		}
		return viewName;
	}
	
	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {
		Log.e("TapjoyPoint", "currencyName: " + currencyName);
		Log.e("TapjoyPoint", "pointTotal: " + pointTotal);
		String point = String.valueOf(pointTotal);
		// A stored order wins over the new balance, and the stored adPoint string is sent rather
		// than pointTotal.
		if (!CometPreferences.getAdOrder().isEmpty()){
			Log.e("Tapjoy Advertise", "has orderid");
			CometPassport.model().adExchange(CometPreferences.getAdOrder(), CometPreferences.getAdPoint(),
				"54");
		}else if(CometPreferences.getAdOrder().isEmpty() && pointTotal == 0){
			Log.e("Tapjoy Advertise", "point is 0");
		}else{
			String mark = PassportHelper.model(CometOptions.appActivity).m_mark;
			CometIabHelper.model().getAdOrder(point, "", 0, mark);
			Log.e("Tapjoy Advertise", "spend point is ok");
		}
	}

	@Override
	public void getUpdatePointsFailed(String error) {
		Log.e("Tapjoy Advertise", "error: " + error);
	}
}
