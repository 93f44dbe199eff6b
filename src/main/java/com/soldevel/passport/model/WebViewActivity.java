package com.soldevel.passport.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

public class WebViewActivity extends Activity {

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 全屏显示，去除通知栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,                    
		WindowManager.LayoutParams.FLAG_FULLSCREEN);  	

		super.setContentView(this.getIdentifier("activity_txwy_passport_web",
				"layout"));

		final WebViewActivity activity = this;
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Expects extras carrying "url". If the intent has no extras, bundle is null and this line
		// throws.
		final String startUrl = bundle.getString("url");
		
		WebView webview = (WebView) findView("webView", "id");
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setAppCacheEnabled(true);
		

	//SDK内部web后门过滤

		CometOptions.appActivity = this;

        // appActivity was pointed at this activity just above, so the wait indicator uses it as
        // context. It is hidden in onPageFinished or onConfigurationChanged.
        NotifyWnd.showWait(CometOptions.appActivity.getString(this.getIdentifier("MSG_LOADING", "string")));

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				// Example: if the start url and the link share a host (case ignored) and the path
				// contains API_THIRD_SIGNIN with query sid=x, the link signs in with sid "x".
				// Opaque URIs have no host, so they fail the host check before getPath is reached.
				if (isSameHost(uri, startUrl)
						&& uri.getPath().toLowerCase(Locale.CHINESE)
						.indexOf("api_third_signin") != -1) {
					Intent intent = new Intent();
					activity.setResult(Activity.RESULT_OK, intent);
					activity.finish();
					
					// finish only schedules closing, so the sign-in call still runs after it.
					CometPassport.model().signWithSid(uri.getQueryParameter("sid"));
				} else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf(
						"comet://sdk_payment_callback") == 0) {
					Intent intent = new Intent();
					activity.setResult(Activity.RESULT_OK, intent);
					activity.finish();
					Context ctx = CometOptions.appActivity;
					// Reports the payment through the delegate reached from
					// CometOptions.appActivity, which onCreate set to this activity, with empty
					// and zero arguments.
					PassportHelper.model(ctx).m_pay_delegete.txwyDidPay("",0,"",0);
				} else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf(
						"comet://sdk_question_callback") == 0) {
					Intent intent = new Intent();
					activity.setResult(Activity.RESULT_OK, intent);
					activity.finish();
				}
				else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf(
						"comet://sdk_googleplay_payment") == 0) {
					// 启动谷歌支付界面
					Intent intent = new Intent(CometOptions.appActivity, InventoryActivity.class);
					// The server id and mark come from the same PassportHelper model used for the
					// payment callback.
					intent.putExtra("svrId",PassportHelper.model(CometOptions.appActivity).m_serverId);
					intent.putExtra("mark",PassportHelper.model(CometOptions.appActivity).m_mark);
					CometOptions.appActivity.startActivityForResult(intent, 1);
					activity.finish();
				}
				else
				{
					// 重新加载url
					 view.loadUrl(url);
				}
				
				// Returning true tells the WebView the app handled every link, which is why the
				// last branch loads the url by hand.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Log.e("notice", "show");

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
                NotifyWnd.hideWait();
			}
		});

		// 加载url
        webview.loadUrl(startUrl);

	}

	/**
	 * Only the host is compared. Scheme, port and path do not count, and a null start url matches
	 * nothing.
	 */
	private static boolean isSameHost(Uri uri, String baseUrl) {
		if (baseUrl == null) {
			return false;
		}
		String host = Uri.parse(baseUrl).getHost();
		return host != null && host.equalsIgnoreCase(uri.getHost());
	}

	private int getIdentifier(String name, String defType) {
		return this.getApplicationContext().getResources()
				.getIdentifier(name, defType, getPackageName());
	}

	private View findView(String name, String defType) {
		return this.findViewById(this.getIdentifier(name, defType));
	}
	@Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        Log.e("notice", "hide");
        // Hides the wait indicator if the activity gets a configuration change, for example
        // rotation, before the page finishes.
        NotifyWnd.hideWait();
    }
	
	public void onCloseClick(View view) {
        Log.e("hit","close");
		// Closes the page without setting a result.
		finish();
	}
}
