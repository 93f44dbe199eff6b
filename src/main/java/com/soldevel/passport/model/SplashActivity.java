/*
 * Runs the login screen: it reads the app id's language into CometOptions.lang, then sizes and
 * places the login buttons in pixels worked out from the screen size. It shows or hides buttons by
 * language and app id, and sends each button tap to its login helper. Each tap handler must pass a
 * shared 3-second click gate first. The Facebook and Google buttons are disabled on tap and
 * re-enabled in onActivityResult. CometOptions.appActivity is pointed back at this screen at
 * construction, start and resume, because WebViewActivity repoints it at itself.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Locale;

/**
 * 游戏启动界面，主要负责登录界面展示以及登录处理
 * 
 */
public class SplashActivity extends Activity
{
    /**
     * Time of the last accepted tap, in whole seconds since the epoch. It is static, so the gate
     * is shared by every SplashActivity instance. Because it starts at 0, the first tap always
     * passes.
     */
    public static long lastClick = 0;
	public SplashActivity() {
		// Set in the constructor, before onCreate, so CometOptions points at this activity as soon
		// as it exists.
		CometOptions.appActivity = this;
		CometOptions.splashActivity = this;
	}
	/*
	 * (non-Javadoc) 1.获取语言 2.初始化必要数据
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before onStart, which picks the visible login buttons from CometOptions.lang.
		CometOptions.lang = PassportHelper.GetLang(PassportHelper
				.model(this).m_appid);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 全屏显示，去除通知栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,                    
		WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		// The layout is looked up by resource name in the app package, so it must exist there.
		// requestWindowFeature above has to come before this call, because Android rejects window
		// features once content is set.
		super.setContentView(this.getIdentifier(
				"activity_txwy_passport_splash", "layout"));
		// findView resolves the id by name. It gets null if no view has that name, and the
		// listener below would then throw.
		FrameLayout layout = (FrameLayout) findView("splashLayout","id");

		// 按屏幕方向调整布局
        resetView();

		
		// Tapping empty space on the splash layout hides the soft keyboard, using this layout's
		// window token.
		layout.setOnClickListener(new OnClickListener()
		{
			 @Override
			  public void onClick(View v)
			 {
			   InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			   imm.hideSoftInputFromWindow(layout.getWindowToken(), 0);
			 }
		});
		// 若有必要则可以在这初始化Facebook
		FacebookHelper.model().onCreate(this, savedInstanceState);	
	}

	/*
	 * (non-Javadoc) 1.设置Logo 2.按语言显示登录按钮
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		// Re-pointed here and in onResume because WebViewActivity sets appActivity to itself.
		// Returning from it must hand the shared context back to this screen.
		CometOptions.appActivity = this;
		super.onStart();
		
		// A logoSrcId of 0 or less keeps the logo from the layout.
		if(CometOptions.logoSrcId > 0){
	        ImageView logo = (ImageView) findView("imageLogo", "id");
	        logo.setImageDrawable(this.getResources().getDrawable(CometOptions.logoSrcId));
	    }

		// Compared by reference against the Locale.CHINA constant. INVISIBLE keeps the button's
		// space in the layout, while GONE removes it, so the Facebook slot stays reserved and the
		// Google slot collapses.
		if (CometOptions.lang == Locale.CHINA) {
			((Button) findView("btnFBLogin", "id")).setVisibility(View.INVISIBLE);
			((Button) findView("btnGoogleLogin", "id")).setVisibility(View.GONE);
			((Button) findView("btnQQLogin", "id")).setVisibility(View.VISIBLE);
		} else {
			((Button) findView("btnFBLogin", "id")).setVisibility(View.VISIBLE);
			((Button) findView("btnGoogleLogin", "id")).setVisibility(View.VISIBLE);
			((Button) findView("btnQQLogin", "id")).setVisibility(View.INVISIBLE);
		}


		// The guest button shows only for the app ids listed in guestOpen.
		if(!guestOpen())
		{
			((Button) findView("btnTxwyGuest", "id")).setVisibility(View.INVISIBLE);
		}
		
		FacebookHelper.model().onStart();
		
	}

	/*
	 * (non-Javadoc) 1.在本类使用的上下文指向该Activity设为CometOptions.appActivity
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		CometOptions.appActivity = this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onStop() {
		super.onStop();
		FacebookHelper.model().onStop();
	}

	/*
	 * (non-Javadoc) 各渠道的回调接口，在此执行例如Facebook回调
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both buttons were disabled on tap, so they are re-enabled here. Facebook always gets the
		// result first; Google is re-enabled and gets the result only when FacebookHelper returns
		// false.
		super.onActivityResult(requestCode, resultCode, data);
		((Button) findView("btnFBLogin", "id")).setEnabled(true);
		if(!FacebookHelper.model().onActivityResult(this, requestCode, resultCode,
				data)){
			((Button) findView("btnGoogleLogin", "id")).setEnabled(true);
			GoogleHelper.onActivityResult(this, requestCode,
					resultCode, data);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		FacebookHelper.model().onSaveInstanceState(outState);
	}

	/**
	 * Returns 0 when the package has no resource with this name and type.
	 */
	private int getIdentifier(String name, String defType) {
		return this.getApplicationContext().getResources()
				.getIdentifier(name, defType, getPackageName());
	}

	private View findView(String name, String defType) {
		return this.findViewById(this.getIdentifier(name, defType));
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // A first Back press (repeat count 0) is consumed, so Back cannot close the login screen.
        // Repeated Back events still go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

   	/**
   	 * Must run after setContentView, since both layout methods look up views. A square screen
   	 * (width equal to height) gets the portrait layout.
   	 */
   	private void resetView()
   	{
   		DisplayMetrics metric = new DisplayMetrics();
   		this.getWindowManager().getDefaultDisplay().getMetrics(metric);

   		if( metric.widthPixels > metric.heightPixels)
   		{
   			// 横屏
			landView();
   		}
   		else
   		{
   			// 竖屏
			portView();
   		}
   	}

   	private void landView()
   	{

		// Reference screen size for landscape. Each size and margin is screen pixels times a
		// reference value, divided by this size, in integer math. Multiplying first keeps
		// precision: on a 2016x1512 screen the Facebook button's left margin is 2016*300/1008 =
		// 600.
		int default_width = 1008;
		int default_height = 756;

		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);

		// 获取资源
		Button FBLogin = (Button) findView("btnFBLogin",
				"id");
		Button Google = (Button) findView("btnGoogleLogin",
				"id");
		Button TxwyLogin = (Button) findView("btnTxwyLogin",
				"id");
		Button TxwyGuest = (Button) findView("btnTxwyGuest",
				"id");

		ImageView Line = (ImageView) findView("SplashLine",
				"id");
   		ImageView img = (ImageView) findView("imageViewBack","id");
   		Drawable drawable=img.getDrawable();

		 Log.e("tag","width="+metric.widthPixels);
		 Log.e("tag","height="+metric.heightPixels);

		 float default_backgroud_width = 3408;
		 float default_backgroud_height = 2556;
		 // Scaling by the larger of the two ratios makes the background cover the whole screen. At
		 // 1920x1080, the ratios are 0.563 (width) and 0.423 (height), so the else branch gives
		 // 1920x1440, which overflows vertically.
		 float backgroud_width_per =  metric.widthPixels /default_backgroud_width;
		 float backgroud_height_per =  metric.heightPixels /default_backgroud_height;

		if(backgroud_height_per > backgroud_width_per)
		{
			img.getLayoutParams().width  = (int) (default_backgroud_width * backgroud_height_per);
			img.getLayoutParams().height = (int)(default_backgroud_height * backgroud_height_per);
		}
		else
		{
			img.getLayoutParams().width  = (int) (default_backgroud_width * backgroud_width_per);
			img.getLayoutParams().height = (int)(default_backgroud_height * backgroud_width_per);
		}

		int left = (metric.widthPixels * 300 / default_width);
		int left2 = (metric.widthPixels * 334 / default_width);
		int left_line = (metric.widthPixels * 302 / default_width);
		int top = (metric.heightPixels * 30 / default_height);
		int balance10 = (metric.heightPixels * 10 / default_height);
		int balance25 = (metric.heightPixels * 25 / default_height);

		FBLogin.getLayoutParams().width = ((metric.widthPixels * 468 / default_width));
		FBLogin.getLayoutParams().height =((metric.heightPixels * 137 / default_height));

		Google.getLayoutParams().width = ((metric.widthPixels * 468 / default_width));
		Google.getLayoutParams().height =((metric.heightPixels * 137 / default_height));

		TxwyLogin.getLayoutParams().width = ((metric.widthPixels * 382 / default_width));
		TxwyLogin.getLayoutParams().height =((metric.heightPixels * 65 / default_height));

		TxwyGuest.getLayoutParams().width = ((metric.widthPixels * 382 / default_width));
		TxwyGuest.getLayoutParams().height =((metric.heightPixels * 65 / default_height));

		Line.getLayoutParams().width = ((metric.widthPixels * 464 / default_width));
		Line.getLayoutParams().height =((metric.heightPixels * 14 / default_height));

		((ViewGroup.MarginLayoutParams)FBLogin.getLayoutParams()).leftMargin = left;
		((ViewGroup.MarginLayoutParams)FBLogin.getLayoutParams()).topMargin = top;

		((ViewGroup.MarginLayoutParams)Google.getLayoutParams()).leftMargin = left;
		((ViewGroup.MarginLayoutParams)Google.getLayoutParams()).topMargin = top + balance10;

		((ViewGroup.MarginLayoutParams)Line.getLayoutParams()).leftMargin = left_line;
		((ViewGroup.MarginLayoutParams)Line.getLayoutParams()).topMargin = top + balance10;

		((ViewGroup.MarginLayoutParams)TxwyLogin.getLayoutParams()).leftMargin = left2;
		((ViewGroup.MarginLayoutParams)TxwyLogin.getLayoutParams()).topMargin =  top + balance10 *4 + FBLogin.getLayoutParams().height * 2 + Line.getLayoutParams().height + 2*balance25 + balance10;

		((ViewGroup.MarginLayoutParams)TxwyGuest.getLayoutParams()).leftMargin = left2;
		((ViewGroup.MarginLayoutParams)TxwyGuest.getLayoutParams()).topMargin = top + balance10 ;


		 // Debug output of the computed Facebook button size, the background drawable's intrinsic
		 // size and the screen size.
		 Log.e("MainActivity","Bounds.getIntrinsicHeight = " +FBLogin.getLayoutParams().width);
		Log.e("MainActivity","Bounds.getIntrinsicHeight = " + FBLogin.getLayoutParams().height);

		Log.e("MainActivity","Bounds.getIntrinsicHeight = " + drawable.getIntrinsicHeight());
		Log.e("MainActivity","Bounds.getIntrinsicWidth =  " + drawable.getIntrinsicWidth());

		Log.e("MainActivity","Bounds.getIntrinsicWidth = " + metric.widthPixels);
		Log.e("MainActivity","Bounds.getIntrinsicWidth = " + metric.heightPixels);

   		
   	}
   	
   	private void portView()
   	{
		// Reference screen size for portrait. Sizes here also carry a 0.85 factor, so they use
		// double math and are truncated to int.
		int default_width = 720;
		int default_height = 1184;


		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);

		// 获取资源
		Button FBLogin = (Button) findView("btnFBLogin",
				"id");
		Button Google = (Button) findView("btnGoogleLogin",
				"id");
		Button TxwyLogin = (Button) findView("btnTxwyLogin",
				"id");
		Button TxwyGuest = (Button) findView("btnTxwyGuest",
				"id");	

		ImageView Line = (ImageView) findView("SplashLine",
				"id");
		ImageView imageLogo = (ImageView) findView("imageLogo",
				"id");



		int left = (metric.widthPixels * 200 / default_width);
		int left2 = (metric.widthPixels * 234 / default_width);
		int left_line = (metric.widthPixels * 202 / default_width);
		int top = (metric.heightPixels * 5 / default_height);
		int balance10 = (metric.heightPixels * 10 / default_height);

		imageLogo.getLayoutParams().width = ((metric.widthPixels * 240 / default_width));
		imageLogo.getLayoutParams().height =((metric.heightPixels * 240 / default_height));

		// At 1440x2368, the width is 1440*550*0.85/720 = 935, and the height is 2368*121*0.85/1184
		// = 205.7, truncated to 205.
		FBLogin.getLayoutParams().width = ((int)(metric.widthPixels * 550 * 0.85 / default_width));
		FBLogin.getLayoutParams().height =((int) (metric.heightPixels * 121 * 0.85 / default_height));

		Google.getLayoutParams().width = ((int)(metric.widthPixels * 550 * 0.85 / default_width));
		Google.getLayoutParams().height =((int)(metric.heightPixels * 121 * 0.85 / default_height));

		TxwyLogin.getLayoutParams().width = ((int)(metric.widthPixels * 449 * 0.85 / default_width));
		TxwyLogin.getLayoutParams().height =((int) (metric.heightPixels * 76 * 0.85 / default_height));

		TxwyGuest.getLayoutParams().width = ((int)(metric.widthPixels * 449 * 0.85 / default_width));
		TxwyGuest.getLayoutParams().height =((int)(metric.heightPixels * 76 * 0.85 / default_height));

		Line.getLayoutParams().width = ((int)(metric.widthPixels * 546 * 0.85 / default_width));
		Line.getLayoutParams().height =((int)(metric.heightPixels * 16 * 0.85 / default_height));

		((ViewGroup.MarginLayoutParams)imageLogo.getLayoutParams()).topMargin = top;

		((ViewGroup.MarginLayoutParams)FBLogin.getLayoutParams()).leftMargin = left;
		((ViewGroup.MarginLayoutParams)FBLogin.getLayoutParams()).topMargin = top;

		((ViewGroup.MarginLayoutParams)Google.getLayoutParams()).leftMargin = left;
		((ViewGroup.MarginLayoutParams)Google.getLayoutParams()).topMargin = top + balance10;

		((ViewGroup.MarginLayoutParams)Line.getLayoutParams()).leftMargin = left_line;
		((ViewGroup.MarginLayoutParams)Line.getLayoutParams()).topMargin = top + balance10;

		((ViewGroup.MarginLayoutParams)TxwyLogin.getLayoutParams()).leftMargin = left2;
		((ViewGroup.MarginLayoutParams)TxwyLogin.getLayoutParams()).topMargin = (int) (top + balance10 *5 + Line.getLayoutParams().height);

		((ViewGroup.MarginLayoutParams)TxwyGuest.getLayoutParams()).leftMargin = left2;
		((ViewGroup.MarginLayoutParams)TxwyGuest.getLayoutParams()).topMargin = top + balance10 ;


   	}
	/**
	 * QQ登录按钮监听器，打开第三方登录网页
	 * 
	 * @param view
	 *            .
	 */
	public void onQQLoginClick(View view) {

		// Every tap handler starts with this gate, so a tap on any login button blocks taps on all
		// of them.
		if(!checkLastClickTime())
			return;

		Intent intent = new Intent();
		// WebViewActivity reads this "url" extra as its start page. Its result comes back through
		// onActivityResult with request code 1.
		intent.putExtra("url", CometPassport.model().getThirdURL("qq"));	
		intent.setClass(this, WebViewActivity.class);
		startActivityForResult(intent, 1);
	}
	
	public void onTxwyLoginClick(View view) {
		if(!checkLastClickTime())
			return;

		Intent intent = new Intent();
		// Closes the splash with RESULT_OK and an empty intent, without starting any sign-in here.
		this.setResult(Activity.RESULT_OK, intent);
		this.finish();
	}

	public void onTxwyGuestClick(View view) {
		if(!checkLastClickTime())
			return;
		
		((Button) findView("btnTxwyGuest", "id")).setEnabled(false);

		CometPreferences.saveGuest("login");
		CometPassport.model().signWithGuest();

	}


	
	public void onFBLoginClick(View view) {
		if(!checkLastClickTime())
			return;
		((Button) findView("btnFBLogin", "id")).setEnabled(false);
		// The button stays disabled until onActivityResult runs.
		FacebookHelper.model().doLogin(this);
	}

	public void onGoogleLoginClick(View view) {
		if(!checkLastClickTime())
			return;

		((Button) findView("btnGoogleLogin", "id")).setEnabled(false);

		// Re-enabled in onActivityResult, but only when FacebookHelper does not claim the result.
		GoogleHelper.getUsername(this);
	}

	// 3秒内的重复点击忽略
	private boolean checkLastClickTime()
	{
		// Time is truncated to whole seconds. A tap is accepted once the second count has moved on
		// by 3: a tap at second 100 blocks taps at 101 and 102 and allows one at 103, so the real
		// gap is just over 2 to 3 seconds.
		long now = System.currentTimeMillis() / 1000;
		if((now - lastClick) < 3)
		{
			return false;
		}
		lastClick = now;

		return true;
	}

	private boolean guestOpen()
	{
		// Requires m_appid to be non-null, since equals is called on it. It returns true only for
		// an exact string match with one of the listed ids.
		return
               (PassportHelper.model(this).m_appid.equals("150014")
				|| PassportHelper.model(this).m_appid.equals("150015")
				|| PassportHelper.model(this).m_appid.equals("150017")
				|| PassportHelper.model(this).m_appid.equals("1443")
				|| PassportHelper.model(this).m_appid.equals("130017")
				|| PassportHelper.model(this).m_appid.equals("130018")
				|| PassportHelper.model(this).m_appid.equals("130016")
				|| PassportHelper.model(this).m_appid.equals("130014")
                || PassportHelper.model(this).m_appid.equals("10000000")	
				|| PassportHelper.model(this).m_appid.equals("150414")
				|| PassportHelper.model(this).m_appid.equals("150514")
				|| PassportHelper.model(this).m_appid.equals("150714")
				|| PassportHelper.model(this).m_appid.equals("141714")
				|| PassportHelper.model(this).m_appid.equals("141715")
				|| PassportHelper.model(this).m_appid.equals("150614")
				|| PassportHelper.model(this).m_appid.equals("350814")
				|| PassportHelper.model(this).m_appid.equals("150914")
				|| PassportHelper.model(this).m_appid.equals("150314")
				|| PassportHelper.model(this).m_appid.equals("2405")
				|| PassportHelper.model(this).m_appid.equals("14051")
				|| PassportHelper.model(this).m_appid.equals("150214"));
	}
}
