/*
 * Shared setup for the SDK tests. Before each test it clears the SDK's static singletons, starts a
 * fresh passport server and creates a plain activity that plays the game. After each test it
 * drains pending main-looper work and stops the server. Helpers let a test wait on asynchronous
 * results, post forms the way a browser does and build Facebook login answers.
 */
package com.soldevel.passport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.Session;
import com.soldevel.passport.model.CometIabHelper;
import com.soldevel.passport.model.CometOptions;
import com.soldevel.passport.model.CometPassport;
import com.soldevel.passport.model.FacebookHelper;
import com.soldevel.passport.model.GoogleHelper;
import com.soldevel.passport.model.InventoryActivity;
import com.soldevel.passport.model.PassportHelper;
import com.soldevel.passport.model.SplashActivity;
import com.tapjoy.TapjoyConnect;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import standin.PassportServer;

/** The game's activity, the passport server's stand-in, and fresh SDK singletons for each test. */
public abstract class PassportTestBase {
	protected PassportServer server;
	protected Activity game;

	@Before
	public void startGame() throws Exception {
		// Runs first so that singletons and click guards left by an earlier test in the same JVM
		// cannot reach this test's server or activity.
		reset();
		server = PassportServer.start();
		game = Robolectric.setupActivity(Activity.class);
	}

	@After
	public void stopServer() throws Exception {
		// Gives background threads time to post their replies. Idling then runs those posts while
		// the server still answers.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		server.stop();
	}

	public static void reset() throws Exception {
		// Only static fields with one of these six names are nulled, through reflection because
		// they need not be public. Any other static state in these classes keeps its value across
		// tests.
		for (Class<?> c : new Class<?>[] { PassportHelper.class, CometPassport.class, FacebookHelper.class,
				CometIabHelper.class, GoogleHelper.class, TapjoyConnect.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (java.lang.reflect.Modifier.isStatic(f.getModifiers())
						&& Arrays.asList("m_obj", "mHelper", "mEmail", "m_ctx", "m_lang", "instance").contains(f.getName())) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		SplashActivity.lastClick = 0;
		InventoryActivity.lastClick = 0;
		CometOptions.appActivity = CometOptions.mainActivity = CometOptions.splashActivity = null;
		CometOptions.inventoryActivity = CometOptions.InviteActivity = null;
		Session.setActiveSession(null);
	}

	/** Runs the main looper until the condition holds, while background threads answer. */
	public static void await(Callable<Boolean> condition) throws Exception {
		// Up to 250 rounds with a 20 ms sleep each, so about five seconds before the test fails.
		// The condition is checked right after each idle, so a result posted to the main looper is
		// seen in the same round.
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** A web page's form posted as the browser posts it; the address it redirects to. */
	public static String browserPost(String url, String form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so the Location of a 3xx answer can be returned. Without a
		// redirect that header is absent and the result is null.
		conn.setInstanceFollowRedirects(false);
		conn.setDoOutput(true);
		conn.getOutputStream().write(form.getBytes("UTF-8"));
		conn.getResponseCode();
		return conn.getHeaderField("Location");
	}

	protected static Intent facebookAnswer(String id, String name, String permissions) {
		return new Intent().putExtra("access_token", "token-" + id).putExtra("user_id", id).putExtra("user_name", name)
				.putExtra("email", id + "@mail.example").putExtra("permissions", permissions);
	}
}
