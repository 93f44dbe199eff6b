/*
 * Drives the dwt game activity under Robolectric the way its engine would. call() builds the
 * engine's command string and hands it to NativeInterFace.CallAndroidFunction, and each test then
 * checks the Engine.calls log of native callbacks, the intents started, the dialogs shown and the
 * requests seen by local HTTP servers. start() resets static singletons by reflection, seeds the
 * device identifiers and starts PassportServer before launching dwt, because the launch itself
 * reports those details. Callbacks made off the main thread are waited for with
 * PassportTestBase.await, and posted work is run by idling the main looper.
 */
package org.brironor.dwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.android.vending.billing.PlayBilling;
import com.facebook.Graph;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.nhn.android.appstore.iap.payment.NIAPActivity;
import com.soldevel.passport.PassportTestBase;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.jalnedor.appdriver.server.TrackingServer;

import org.androidpushinfo.ServiceManagers;
import org.brironor.common.AndroidServiceBootReceiver;
import org.brironor.common.GoogleplayBilling;
import org.brironor.common.NativeInterFace;
import org.brironor.common.common;
import org.brironor.common.facebookinterface;
import org.brironor.common.nhnBilling;
import org.faceBook.SessionEvents;
import org.faceBook.Utility;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

import standin.PassportServer;
import standin.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class GameShellTest {

	private Application app;
	private dwt game;
	private PassportServer server;

	/** The game as a player starts it: the device's details, then the launcher. */
	@Before
	public void start() throws Exception {
		PassportTestBase.reset();
		// Each class keeps a static instance; nulling it makes this test's launch build a new one
		// instead of reusing one tied to an earlier test's activity.
		for (Class<?> c : new Class<?>[] { common.class, facebookinterface.class, GoogleplayBilling.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		// The listener lists are static, so listeners registered in earlier tests would otherwise
		// also receive this test's login and logout events.
		for (String name : new String[] { "authListeners", "logoutListeners" }) {
			Field f = SessionEvents.class.getDeclaredField(name);
			f.setAccessible(true);
			((List<?>) f.get(null)).clear();
		}
		app = RuntimeEnvironment.getApplication();
		// The permission lets the game read the device id and line number; the values seeded below
		// are the ones startHandsTheDevicesDetailsToTheEngine expects to be passed on.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId("358240051111110");
		shadowOf(phone).setLine1Number("+886912345678");
		shadowOf(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()).setMacAddress("11:22:33:44:55:66");
		android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4");
		server = PassportServer.start();
		// Cleared just before the launch, so the log holds only the calls this launch and the test
		// make.
		Engine.calls.clear();
		game = Robolectric.buildActivity(dwt.class).setup().get();
	}

	@After
	public void stop() throws Exception {
		// Each test starts its own PassportServer, so it is stopped here.
		server.stop();
	}

	/** The engine's call: the values joined by "####", with the last piece left out. */
	private void call(int code, String... values) {
		// For example, call(10003, "txwy60", "30", "G1", "u7") sends
		// "txwy60####30####G1####u7####end", and call(4) sends "null". Idling afterwards runs
		// whatever the command posted to the main thread.
		NativeInterFace.CallAndroidFunction(Integer.toString(code),
				values.length == 0 ? "null" : String.join("####", values) + "####end");
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Answers the login activity the game started for a result with RESULT_OK and the account
	 * extras, then idles so the result handling finishes.
	 */
	private void facebookLogin(String permissions) {
		Intent login = shadowOf(game).getNextStartedActivityForResult().intent;
		shadowOf(game).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("access_token", "t1")
				.putExtra("user_id", "fb1").putExtra("user_name", "Ann").putExtra("email", "ann@mail.example")
				.putExtra("permissions", permissions));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startHandsTheDevicesDetailsToTheEngine() throws Exception {
		String id = game.getSharedPreferences("DemoPushService", 0).getString("deviceID", null);
		// The generated id is 16 uppercase hex digits, stored in the "DemoPushService"
		// preferences.
		assertTrue(id.matches("[0-9A-F]{16}"));
		assertTrue(Engine.calls.contains("nativeReceiveAndroidId(a1b2c3d4)"));
		assertTrue(Engine.calls.contains("nativeReceiveMac(11:22:33:44:55:66)"));
		assertTrue(Engine.calls.contains("nativeReceiveTelephone(+886912345678)"));
		assertTrue(Engine.calls.contains("nativeReceiveIMEI(358240051111110)"));
		assertTrue(Engine.calls.contains("nativeReceiveDeviceName(" + android.os.Build.MODEL + ")"));
		assertTrue(Engine.calls.stream().anyMatch(c -> c.startsWith("sdCardExist(")));
		// The memory figure is logged exactly once per launch.
		assertTrue(ShadowLog.getLogsForTag("TotalMemory").size() == 1);

		// the id is kept: the next start keeps it
		common.getInstance().init(Robolectric.setupActivity(Activity.class));
		assertEquals(id, game.getSharedPreferences("DemoPushService", 0).getString("deviceID", null));
	}

	@Test
	public void facebookLoginHandsTheUserToTheEngine() throws Exception {
		// Code 4 starts the login; success reports the user id and email to the engine and marks
		// the session valid (1).
		call(4);
		facebookLogin("public_profile,email");
		PassportTestBase.await(() -> Engine.calls.contains("FaceBookLoginSuccess(fb1, ann@mail.example)"));
		assertEquals(1, facebookinterface.faceBookSessionValid());

		// with a valid session the login logs out first, and the flag skips the user data once
		Engine.calls.clear();
		facebookinterface.faceBookLoginRetWithOutUserInfo();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, facebookinterface.faceBookSessionValid());
		facebookLogin("public_profile");
		assertEquals(1, facebookinterface.faceBookSessionValid());
		assertTrue(Engine.calls.isEmpty());

		Engine.calls.clear();
		facebookinterface.getInstance().facebookLogin();
		shadowOf(Looper.getMainLooper()).idle();
		Intent login = shadowOf(game).getNextStartedActivityForResult().intent;
		// A cancelled login reports FaceBookLoginFail() and nothing else.
		shadowOf(game).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList("FaceBookLoginFail()"), Engine.calls);

		// a cancelled login without user info leaves the next login as it was
		facebookinterface.faceBookLoginRetWithOutUserInfo();
		shadowOf(Looper.getMainLooper()).idle();
		login = shadowOf(game).getNextStartedActivityForResult().intent;
		shadowOf(game).receiveResult(login, Activity.RESULT_CANCELED, null);
		call(4);
		facebookLogin("public_profile,email");
		PassportTestBase.await(() -> Engine.calls.contains("FaceBookLoginSuccess(fb1, ann@mail.example)"));
	}

	@Test
	public void shareAskFriendAndLoadingDialog() throws Exception {
		// Without a logged-in session, sharing shows no dialog.
		facebookinterface.shareToFaceBook("n", "c", "d", "http://game.example", "http://game.example/p.png");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, WebDialog.shown);

		call(4);
		// The login includes publish_actions; after it the same share call does show the dialog.
		facebookLogin("public_profile,publish_actions");
		PassportTestBase.await(() -> Engine.calls.stream().anyMatch(c -> c.startsWith("FaceBookLoginSuccess")));
		facebookinterface.shareToFaceBook("n", "c", "d", "http://game.example", "http://game.example/p.png");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://game.example", WebDialog.shown.getParameters().getString("link"));
		WebDialog.shown.share();
		PassportTestBase.await(() -> Engine.calls.contains("FaceBookShareResult(1)"));
		facebookinterface.shareToFaceBook("n", "c", "d", "http://game.example", "http://game.example/p.png");
		shadowOf(Looper.getMainLooper()).idle();
		WebDialog.shown.skip();
		facebookinterface.shareToFaceBook("n", "c", "d", "http://game.example", "http://game.example/p.png");
		shadowOf(Looper.getMainLooper()).idle();
		WebDialog.shown.close();
		assertEquals(2, Engine.calls.stream().filter(c -> c.equals("FaceBookShareResult(0)")).count());

		facebookinterface.FaceBookAskFriend("Help me");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Help me", WebDialog.shown.getParameters().getString("message"));
		// Sending to two friends reports 0 followed by each id with a trailing comma: "0fb2,fb3,".
		WebDialog.shown.send("fb2", "fb3");
		PassportTestBase.await(() -> Engine.calls.contains("FaceBookAskFriendSuccess(0fb2,fb3,)"));

		facebookinterface.getInstance().CallLoadingShow();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		facebookinterface.getInstance().CallLoadingHide();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void crashReportPostsTheLastLogLinesWithTheVersion() throws Exception {
		final List<Map<String, String>> posts = new ArrayList<>();
		// Port 0 lets the system choose a free port; every form posted to it is collected for the
		// assertions.
		HttpServer crashServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		crashServer.createContext("/", exchange -> {
			posts.add(standin.Hosts.form(exchange));
			standin.Hosts.reply(exchange, 200, "{}");
		});
		crashServer.start();
		try {
			// Written before the crash call so the test can see that recent log lines go into the
			// report.
			android.util.Log.e("GameLog", "the line before the crash");
			// Code 11 takes the signal name, the version and the address the report is posted to.
			call(11, "SIGSEGV", "1.30", "http://127.0.0.1:" + crashServer.getAddress().getPort() + "/crash");
			assertEquals("1.30", posts.get(0).get("version"));
			// The report text arrives Base64-encoded in errorContent and starts with a header that
			// carries the version.
			String text = new String(Base64.decode(posts.get(0).get("errorContent"), Base64.DEFAULT));
			assertTrue(text.startsWith("symbolNumber=======taiwan_Android========1.30==="));
			assertTrue(text.contains("the line before the crash"));
			// After posting, the game kills its own process.
			assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		} finally {
			crashServer.stop(0);
		}
	}

	@Test
	public void adSdkInitsStartFacebookMillennialTapjoyAndAppDriver() throws Exception {
		TrackingServer tracking = TrackingServer.start();
		// Registers the app with the adwall id and key that code 103 fetches and hands to Tapjoy.
		server.app("141714", "YOUR_APP_KEY").put("adwall_id", "tj9").put("adwall_key", "key9");
		call(100);
		call(102);
		// Codes 100 and 102 together log once under each of these two tags.
		assertEquals(1, ShadowLog.getLogsForTag("AppEventsLogger").size());
		assertEquals(1, ShadowLog.getLogsForTag("MMSDK").size());
		call(103);
		PassportTestBase.await(() -> com.tapjoy.TapjoyConnect.getTapjoyConnectInstance() != null
				&& "tj9".equals(com.tapjoy.TapjoyConnect.getTapjoyConnectInstance().appId));
		// The adwall request is made over https.
		assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/api/adwall") && r.endsWith(" over https")));
		call(104);
		// Code 104 makes three tracking requests, the second of them install.
		PassportTestBase.await(() -> tracking.received.size() == 3);
		assertEquals("install", tracking.received.get(1).getString("advertisement"));
	}

	@Test
	public void passportCallsAnswerTheEngine() throws Exception {
		server.app("141714", "YOUR_APP_KEY");
		// Code 10002 starts the passport splash screen for a result; the guest click creates an
		// account on the server.
		call(10002);
		Intent splash = shadowOf(game).getNextStartedActivityForResult().intent;
		com.soldevel.passport.model.SplashActivity screen = Robolectric.buildActivity(
				com.soldevel.passport.model.SplashActivity.class, splash).setup().get();
		screen.onTxwyGuestClick(null);
		PassportTestBase.await(() -> Engine.calls.stream().anyMatch(c -> c.startsWith("PushLuaEvent(10002, ")));
		String uid = server.accounts.keySet().iterator().next();
		// The event value starts with the new account's uid followed by "#sid".
		assertTrue(Engine.calls.stream().anyMatch(c -> c.startsWith("PushLuaEvent(10002, " + uid + "#sid")));

		call(10003, "txwy60", "30", "G1", "u7");
		Intent store = shadowOf(game).getNextStartedActivityForResult().intent;
		// The values arrive as product, amount, G1, u7 and the mark extra reorders them to
		// "G1,u7,30".
		assertEquals("G1,u7,30", store.getStringExtra("mark"));
		assertEquals("txwy60", com.soldevel.passport.model.PassportHelper.model(game).m_products);

		call(10005, "Come play", "http://game.example");
		// Code 10005 joins its two values with a space to form the message.
		assertEquals("Come play http://game.example",
				shadowOf(game).getNextStartedActivityForResult().intent.getStringExtra("message"));
		call(10006, "http://game.example", "Level 10");
		assertEquals("Level 10", shadowOf(game).getNextStartedActivityForResult().intent.getStringExtra("message"));
		call(10006, "not a link", "x");
		call(10004);
		// Code 10004 logs out: the passport uid drops to 0 and the engine receives an empty event.
		assertEquals(0, com.soldevel.passport.sdk.SDKTxwyPassport.getPassportInfo(game).uid);
		assertTrue(Engine.calls.contains("PushLuaEvent(10005, )"));
		assertTrue(Engine.calls.contains("PushLuaEvent(10006, no protocol: not a link)"));
		assertTrue(Engine.calls.contains("PushLuaEvent(10004, )"));
	}

	@Test
	public void pushEventLuaJoinsItsValues() {
		// The list form puts "#" after every value ("a#b#"), while the varargs form puts "#" only
		// between values ("a#b"), shown here for two and five values.
		NativeInterFace.getInstance().PushEventLua(7, Arrays.asList("a", "b"));
		NativeInterFace.PushEventLua(7, "a", "b");
		NativeInterFace.PushEventLua(7, "a", "b", "c", "d", "e");
		assertEquals(Arrays.asList("PushLuaEvent(7, a#b#)", "PushLuaEvent(7, a#b)", "PushLuaEvent(7, a#b#c#d#e)"),
				Engine.calls.subList(Engine.calls.size() - 3, Engine.calls.size()));
	}

	@Test
	public void googlePlayBillingInitAndTheStoresUnsignedPurchaseIsRefused() throws Exception {
		PlayBilling billing = new PlayBilling(app);
		billing.addProduct("gem1", "Gem (Game)", "1.00", 1000000, "USD");
		billing.addProduct("gem2", "Gems (Game)", "2.00", 2000000, "USD");

		// Before the billing init, a purchase call starts no activity.
		call(7, "gem1", "p0");
		assertTrue(shadowOf(game).peekNextStartedActivityForResult() == null);

		// without the billing service the init fails
		call(9, "gem1#gem2", "2", "");
		PassportTestBase.await(() -> Engine.calls.contains("nativeGooglePlayInitResult(3)"));

		// From here the bind intent resolves to the billing object, so a fresh init can connect.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(PlayBilling.BIND_INTENT,
				new ComponentName("com.android.vending", "Billing"), billing);
		// The earlier failed init is torn down first so the second init starts over.
		GoogleplayBilling.getInstance().onDestroy();
		call(9, "gem1#gem2", "2", "");
		PassportTestBase.await(() -> Engine.calls.contains("nativeGooglePlayInitResult(0)"));

		call(7, "gem1", "p1");
		Intent purchase = shadowOf(game).getNextStartedActivityForResult().intent;
		// ignored while the purchase runs: it changes nothing
		call(7, "gem2", "p2");
		assertTrue(shadowOf(game).peekNextStartedActivityForResult() == null);
		// billing.pay() answers the purchase and the game reports -1003 for gem1.
		shadowOf(game).receiveResult(purchase, Activity.RESULT_OK, billing.pay());
		assertTrue(Engine.calls.contains("nativeGooglePlayPayResult(-1003, 1, gem1, p1, 0, 0)"));

		// the refused purchase stays owned, so the store refuses to sell it again
		Engine.calls.clear();
		call(7, "gem1", "p4");
		assertEquals(Arrays.asList("nativeGooglePlayPayResult(7, 1, gem1, p4, 0, 0)"), Engine.calls);

		call(7, "gem2", "p3");
		purchase = shadowOf(game).getNextStartedActivityForResult().intent;
		// A cancelled purchase reports -1005 with the product and payload it was started with.
		shadowOf(game).receiveResult(purchase, Activity.RESULT_CANCELED, billing.answer());
		assertTrue(Engine.calls.contains("nativeGooglePlayPayResult(-1005, 1, gem2, p3, 0, 0)"));
	}

	@Test
	public void updateStoreNetworkAndExit() throws Exception {
		// Code 10 with "0" opens the link directly and reports CallGooglePlayGardeBack().
		call(10, "https://play.google.com/store/apps/details?id=com.soldevel.and.txdy.uc", "0");
		assertEquals("https://play.google.com/store/apps/details?id=com.soldevel.and.txdy.uc",
				shadowOf(game).getNextStartedActivity().getDataString());
		assertTrue(Engine.calls.contains("CallGooglePlayGardeBack()"));

		// With the store package installed, code 10 with "1" shows a dialog instead.
		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		shadowOf(app.getPackageManager()).installPackage(store);
		call(10, "https://play.google.com/store/apps/details?id=com.soldevel.and.txdy.uc", "1");
		AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
		update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.soldevel.and.txdy.uc", shadowOf(game).getNextStartedActivity().getDataString());
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button reports ExitGame() and finishes the activity.
		assertTrue(Engine.calls.contains("ExitGame()"));
		assertTrue(game.isFinishing());

		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With Robolectric's default network the state is 1, with no active network -1.
		assertEquals(1, common.getInstance().CheckNetworkState());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(-1, common.getInstance().CheckNetworkState());
		// a Wi-Fi-only tablet
		android.net.NetworkInfo wifi = ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
				android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
		// The mobile entry is removed so the Wi-Fi network is the only one, and the state becomes
		// 2.
		shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		assertEquals(2, common.getInstance().CheckNetworkState());
	}

	@Test
	public void nhnRechargeAnswersUnpaidUnlessPaid() throws Exception {
		// Code 13 starts the nhnBilling activity, which itself starts the payment screen for a
		// result.
		call(13);
		Intent start = shadowOf(game).getNextStartedActivity();
		assertEquals(nhnBilling.class.getName(), start.getComponent().getClassName());
		nhnBilling store = Robolectric.buildActivity(nhnBilling.class, start).setup().get();
		Intent payment = shadowOf(store).getNextStartedActivityForResult().intent;
		shadowOf(store).receiveResult(payment, Activity.RESULT_CANCELED, NIAPActivity.answer());
		assertTrue(store.isFinishing());
		// A cancelled payment closes the screen without reporting a result to the engine.
		assertTrue(Engine.calls.stream().noneMatch(c -> c.startsWith("nhnBillingRes")));

		store = Robolectric.buildActivity(nhnBilling.class, start).setup().get();
		payment = shadowOf(store).getNextStartedActivityForResult().intent;
		shadowOf(store).receiveResult(payment, Activity.RESULT_OK, NIAPActivity.pay(payment));
		assertTrue(store.isFinishing());
		// A paid result reports the payment as JSON with the product code and price, followed by
		// 64 lowercase hex digits.
		assertTrue(Engine.calls.stream().anyMatch(c -> c.matches(
				"nhnBillingRes\\(\\{\"paymentSeq\":\"NP\\d+\",\"productCode\":\"1000001934\",\"price\":1000\\}, [0-9a-f]{64}\\)")));
	}

	@Test
	public void bootAndCode14StartThePushService() throws Exception {
		new AndroidServiceBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The boot broadcast starts the push service with ServiceManagers.PUSH_ACTION.
		assertEquals(ServiceManagers.PUSH_ACTION, shadowOf(app).getNextStartedService().getAction());
		call(14);
		Intent started = shadowOf(app).getNextStartedService();
		ServiceInfo service = app.getPackageManager().resolveService(started, 0).serviceInfo;
		// The service code 14 started is resolved to its class and run, so its log can be checked.
		Robolectric.buildService(Class.forName(service.name).asSubclass(Service.class), started).create().startCommand(0, 1);
		String id = game.getSharedPreferences("DemoPushService", 0).getString("deviceID", null);
		// The push service's first log line ends with the device id from the "DemoPushService"
		// preferences.
		assertTrue(ShadowLog.getLogsForTag("PushService").get(0).msg.endsWith(id));
	}
}
