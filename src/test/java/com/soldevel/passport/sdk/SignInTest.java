/*
 * Exercises the SDK's sign-in paths: app info choosing hosts, language and login buttons; guest,
 * Facebook, Google, QQ and platform-account sign-in; signing in with a Facebook id; signing out;
 * and server refusals. A sign-in call starts two activities for result, the web sign-in page and
 * the sign-in screen, which tests build from their intents. Each test then answers that screen
 * through clicks, faked activity results or browser posts. The delegate counts completed sign-ins,
 * and tests wait on that count because the server reply arrives on a background thread.
 */
package com.soldevel.passport.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.facebook.Session;
import com.soldevel.passport.PassportTestBase;
import com.soldevel.passport.model.CometOptions;
import com.soldevel.passport.model.CometPreferences;
import com.soldevel.passport.model.PassportHelper;
import com.soldevel.passport.model.QqHelper;
import com.soldevel.passport.model.SplashActivity;
import com.soldevel.passport.model.WebViewActivity;
import com.tencent.tauth.Tencent;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends PassportTestBase {

	/**
	 * Counts txwyDidPassport calls, so duplicate or missing sign-ins show up as a wrong count.
	 */
	private int signedIn;
	private final SDKTxwyPassport.SignInDelegete delegate = new SDKTxwyPassport.SignInDelegete() {
		public void txwyDidPassport() {
			signedIn++;
		}
	};

	/** signIn as the game calls it: the web sign-in page, then the sign-in screen over it. */
	private SplashActivity signIn() {
		SDKTxwyPassport.signIn(game, delegate);
		// The sign-in screen's intent is queued before the web page's, so the order of these two
		// reads matters.
		Intent splash = shadowOf(game).getNextStartedActivityForResult().intent;
		Intent web = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		return Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
	}

	private WebViewActivity web(Intent intent) {
		return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
	}

	private void open(WebViewActivity page, String url) {
		WebView view = (WebView) page.findViewById(page.getResources().getIdentifier("webView", "id", page.getPackageName()));
		// Feeds a URL to the page's web client as a navigation would, which is how the SDK's
		// redirect and callback URLs reach it.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
	}

	private View button(Activity a, String name) {
		return a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
	}

	private void awaitSignedIn(final int count) throws Exception {
		await(() -> signedIn == count);
	}

	@Test
	public void appInfoSetsLanguageHostsAndButtons() throws Exception {
		SDKTxwyPassport.setAppInfo(game, "1424", "k", "f1");
		// App id 1424 picks the Chinese locale and host. On that screen the QQ button shows,
		// Google is gone, and Facebook and guest are hidden.
		assertEquals(Locale.CHINA, CometOptions.lang);
		assertEquals("p.studio-cn.example", CometOptions.getHost());
		SplashActivity screen = signIn();
		assertEquals(View.INVISIBLE, button(screen, "btnFBLogin").getVisibility());
		assertEquals(View.GONE, button(screen, "btnGoogleLogin").getVisibility());
		assertEquals(View.VISIBLE, button(screen, "btnQQLogin").getVisibility());
		assertEquals(View.INVISIBLE, button(screen, "btnTxwyGuest").getVisibility());

		// setAppInfoEx also stores the Facebook app id. Together with the platform it switches to
		// the partner hosts, where Facebook, Google and guest show and QQ is hidden.
		SDKTxwyPassportEx.setAppInfoEx(game, "141714", "k", "f1", "fbapp");
		SDKTxwyPassportEx.setPlatform(SDKTxwyPassportEx.TXWY_PLATFORM_TXWY);
		assertEquals("p.partner-tw.example", CometOptions.getHost());
		assertEquals("pay.partner-tw.example", CometOptions.getPayHost());
		assertEquals("fbapp", PassportHelper.model(game).m_fackbook_app_id);
		// Clears the static click guard between the two sign-ins, as reset() does between tests.
		SplashActivity.lastClick = 0;
		screen = signIn();
		assertEquals(View.VISIBLE, button(screen, "btnFBLogin").getVisibility());
		assertEquals(View.VISIBLE, button(screen, "btnGoogleLogin").getVisibility());
		assertEquals(View.INVISIBLE, button(screen, "btnQQLogin").getVisibility());
		assertEquals(View.VISIBLE, button(screen, "btnTxwyGuest").getVisibility());

		SDKTxwyPassport.setAppInfo(game, "1443", "k", "f1");
		// App id 1443 selects yet another host, so the host follows the app id.
		assertEquals("www.passport-hk.example", CometOptions.getHost());
	}

	@Test
	public void guestSignInIsKeptForTheNextStartAndASecondClickIsIgnored() throws Exception {
		server.app("141714", "k");
		SDKTxwyPassportEx.setPlatform(SDKTxwyPassportEx.TXWY_PLATFORM_COMETID);
		SDKTxwyPassport.setAppInfo(game, "141714", "k", "f1");
		SplashActivity screen = signIn();
		screen.onTxwyGuestClick(null);
		// The second click falls inside the click guard, so the server sees one guest request.
		screen.onTxwyGuestClick(null);
		awaitSignedIn(1);
		assertTrue(screen.isFinishing());
		assertEquals(1, server.requests.stream().filter(r -> r.startsWith("/api/signin_guest")).count());
		// The platform set above is sent as 3, and the request went over HTTPS.
		assertTrue(server.requests.get(0).contains("\"platform\":\"3\""));
		assertTrue(server.requests.get(0).endsWith(" over https"));
		SDKTxwyPassportInfo info = SDKTxwyPassport.getPassportInfo(game);
		assertTrue(info.isGuest);
		assertEquals("f1", info.fuid);

		// Clearing the singletons simulates a fresh start. The passport read afterwards can only
		// come from saved preferences, so uid, sid and the guest flag must survive.
		reset();
		SDKTxwyPassportInfo kept = SDKTxwyPassport.getPassportInfo(game);
		assertEquals(info.uid, kept.uid);
		assertEquals(info.sid, kept.sid);
		assertTrue(kept.isGuest);
		// reset() nulled appActivity, and preferences are read through it.
		CometOptions.appActivity = game;
		assertEquals("guest", CometPreferences.getType());
	}

	@Test
	public void facebookSignInWithTheUsersAnswer() throws Exception {
		server.app("141714", "k");
		SDKTxwyPassport.setAppInfo(game, "141714", "k", "f1");
		SplashActivity screen = signIn();
		screen.onFBLoginClick(null);
		Intent login = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Session.LOGIN_ACTION, login.getAction());
		// Answers the Facebook login screen with user fb7. The passport is named fb_ plus the
		// Facebook id, and the Facebook id and name are saved.
		shadowOf(screen).receiveResult(login, Activity.RESULT_OK, facebookAnswer("fb7", "Ann", "public_profile"));
		awaitSignedIn(1);
		assertEquals("fb_fb7", SDKTxwyPassport.getPassportInfo(game).uname);
		assertEquals("fb7", CometPreferences.getFacebookID());
		assertEquals("Ann", CometPreferences.getFacebookName());
		assertFalse(SDKTxwyPassport.getPassportInfo(game).isGuest);
		assertEquals("fb7", SDKTxwyPassport.getPassportInfo(game).data.getString("id"));
	}

	@Test
	public void googleSignInWithTheAccountPicked() throws Exception {
		server.app("141714", "k");
		SDKTxwyPassport.setAppInfo(game, "141714", "k", "f1");
		SplashActivity screen = signIn();
		screen.onGoogleLoginClick(null);
		Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
		// The account picker returns the chosen address, and the passport name becomes google_
		// plus that address.
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann@mail.example"));
		awaitSignedIn(1);
		assertEquals("google_ann@mail.example", SDKTxwyPassport.getPassportInfo(game).uname);
	}

	@Test
	public void qqSignInThroughItsWebPage() throws Exception {
		server.app("1424", "k");
		SDKTxwyPassport.setAppInfo(game, "1424", "k", "f1");
		SplashActivity screen = signIn();
		screen.onQQLoginClick(null);
		Intent page = shadowOf(screen).getNextStartedActivityForResult().intent;
		String url = page.getStringExtra("url");
		// Splits the QQ page URL into address and query and adds id=qq42 after the app id. This
		// plays the user signing in on QQ's page, whose redirect is then handed to the page.
		String back = browserPost(url.substring(0, url.indexOf('?')), url.substring(url.indexOf('?') + 1)
				.replace("appid=1424", "appid=1424&id=qq42"));
		WebViewActivity qq = web(page);
		open(qq, back);
		// Receiving the QQ redirect closes the page, and sign-in ends as qq_ plus the QQ id.
		assertTrue(qq.isFinishing());
		awaitSignedIn(1);
		assertEquals("qq_qq42", SDKTxwyPassport.getPassportInfo(game).uname);
	}

	@Test
	public void qqSignInWithTheDevicesQqAccount() throws Exception {
		server.app("1424", "k");
		SDKTxwyPassport.setAppInfo(game, "1424", "k", "f1");
		PassportHelper.model(game).m_signin_delegete = delegate;
		// With no QQ account on the device this first login does not sign in. The later check for
		// exactly one signin_third request shows it sent nothing.
		QqHelper.login(game);
		Tencent.deviceOpenid = "qq7";
		try {
			QqHelper.login(game);
			awaitSignedIn(1);
		} finally {
			// deviceOpenid is static, so it is cleared even if the wait times out.
			Tencent.deviceOpenid = null;
		}
		SDKTxwyPassportInfo info = SDKTxwyPassport.getPassportInfo(game);
		assertEquals("qq_qq7", info.uname);
		assertTrue(info.uid > 0);
		assertEquals(1, server.requests.stream().filter(r -> r.startsWith("/api/signin_third")).count());
	}

	@Test
	public void platformAccountOnTheWebPageUnderTheScreen() throws Exception {
		server.app("141714", "k");
		server.register("ann", "secret");
		SDKTxwyPassport.setAppInfo(game, "141714", "k", "f1");
		SDKTxwyPassport.signIn(game, delegate);
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
				shadowOf(game).getNextStartedActivityForResult().intent).setup();
		Intent webIntent = shadowOf(game).getNextStartedActivityForResult().intent;
		splash.get().onTxwyLoginClick(null);
		// Choosing a platform account closes the sign-in screen, leaving the web page below for
		// the user.
		assertTrue(splash.get().isFinishing());

		WebViewActivity page = web(webIntent);
		String url = webIntent.getStringExtra("url");
		assertTrue(url.startsWith("https://users.partner-tw.example/login?continue=https"));
		String login = url.substring(0, url.indexOf('?'));
		String cont = url.substring(url.indexOf("continue=") + "continue=".length());
		// A wrong password gives no redirect, so nothing is signed in. The right one returns a
		// redirect that the page follows to finish sign-in.
		assertNull(browserPost(login, "username=ann&password=wrong&continue=" + cont));
		open(page, browserPost(login, "username=ann&password=secret&continue=" + cont));
		awaitSignedIn(1);
		assertEquals("ann", SDKTxwyPassport.getPassportInfo(game).uname);
	}

	@Test
	public void signInWithFacebookIdAndSignOut() throws Exception {
		server.app("141714", "k");
		SDKTxwyPassport.setAppInfo(game, "141714", "k", "f1");
		// signInWithFacebookID bypasses the sign-in screen, so the delegate is set on the model
		// directly.
		PassportHelper.model(game).m_signin_delegete = delegate;
		SDKTxwyPassportEx.signInWithFacebookID(game, "fb9");
		awaitSignedIn(1);
		assertEquals("fb_fb9", SDKTxwyPassport.getPassportInfo(game).uname);

		SDKTxwyPassport.signOut(game);
		SDKTxwyPassportInfo info = SDKTxwyPassport.getPassportInfo(game);
		// Signing out clears uid to 0, sid to empty and the saved Facebook id.
		assertEquals(0, info.uid);
		assertEquals("", info.sid);
		assertEquals("", CometPreferences.getFacebookID());
	}

	@Test
	public void refusalAndNoAnswerReachTheUserAndKeepTheAccount() throws Exception {
		server.app("141714", "k");
		SDKTxwyPassport.setAppInfo(game, "141714", "k", "f1");
		PassportHelper.model(game).m_signin_delegete = delegate;
		SDKTxwyPassportEx.signInWithFacebookID(game, "fb1");
		awaitSignedIn(1);
		String uname = SDKTxwyPassport.getPassportInfo(game).uname;

		// The server rejects the wrong key, and its message reaches the user as a toast.
		SDKTxwyPassport.setAppInfo(game, "141714", "wrong key", "f1");
		SDKTxwyPassportEx.signInWithFacebookID(game, "fb2");
		await(() -> "invalid app".equals(ShadowToast.getTextOfLatestToast()));

		// With the server gone, the connection failure produces its own toast.
		server.stop();
		SDKTxwyPassport.setAppInfo(game, "141714", "k", "f1");
		SDKTxwyPassportEx.signInWithFacebookID(game, "fb3");
		await(() -> "The server could not be reached.".equals(ShadowToast.getTextOfLatestToast()));
		// Neither failure counts as a sign-in or replaces the passport from the first one.
		assertEquals(1, signedIn);
		assertEquals(uname, SDKTxwyPassport.getPassportInfo(game).uname);
	}
}
