/*
 * Covers the SDK's Facebook-linked and device features: binding Facebook and upgrading a guest,
 * invites, friend lists, rewards, feed posts with images and tags, the bug-report page and device
 * helpers. Each test begins signed in through a Facebook id. Screens the SDK starts for result are
 * built from their intents, and the Facebook login screen is answered with a fixed user and one
 * friend. Posts reach the Facebook graph object, whose list of posts is cleared before each test
 * so indexes start at 0.
 */
package com.soldevel.passport.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Base64;
import android.webkit.WebView;

import com.facebook.Graph;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.soldevel.passport.PassportTestBase;
import com.soldevel.passport.model.FBFeedActivity;
import com.soldevel.passport.model.FBInviteActivity;
import com.soldevel.passport.model.FacebookHelper;
import com.soldevel.passport.model.PassportHelper;
import com.soldevel.passport.model.SNSRewardsActivity;
import com.soldevel.passport.model.WebViewActivity;

import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SocialTest extends PassportTestBase {

	/**
	 * Delegates and callbacks append here, so tests wait on its size and read answers by position.
	 */
	private final List<Object> results = new ArrayList<Object>();

	@Before
	public void signedIn() throws Exception {
		server.app("141714", "k");
		SDKTxwyPassport.setAppInfo(game, "141714", "k", "f1");
		SDKTxwyPassportEx.signInWithFacebookID(game, "fb1");
		await(() -> PassportHelper.model(game).m_uid.length() > 0);
		// The graph's post list is static and outlives a test, so it is emptied before each one.
		Graph.posts.clear();
	}

	/** The user logs in to Facebook on the login screen the activity started. */
	private void facebookLogin(Activity activity, String permissions) {
		Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Session.LOGIN_ACTION, login.getAction());
		shadowOf(activity).receiveResult(login, Activity.RESULT_OK,
				facebookAnswer("fb1", "Ann", permissions).putExtra("friends", "[{\"id\":\"fb2\",\"name\":\"Bob\"}]"));
	}

	private FBFeedActivity feedScreen() {
		return Robolectric.buildActivity(FBFeedActivity.class, shadowOf(game).getNextStartedActivityForResult().intent).setup().get();
	}

	private final SDKTxwyPassport.feedDelegete feedDelegate = new SDKTxwyPassport.feedDelegete() {
		public void txwyDidFeed(String postId) {
			results.add(postId);
		}
	};

	@Test
	public void bindFacebookAndUpgradeTheGuest() throws Exception {
		// Signs out the Facebook passport from setup so that a new guest can be created.
		SDKTxwyPassport.signOut(game);
		PassportHelper.model(game).m_signin_delegete = () -> results.add("in");
		com.soldevel.passport.model.CometPassport.model().signWithGuest();
		await(() -> results.size() == 1);
		assertTrue(SDKTxwyPassport.getPassportInfo(game).isGuest);
		// Binding calls back with the passport's name. The later contains check ties that name to
		// the upgraded passport.
		SDKTxwyPassport.bindFB(game, "fb5", "ann@mail.example", passport -> results.add(passport));
		SDKTxwyPassport.guestUpgrade(game, () -> results.add("upgraded"));
		// Three entries: the guest sign-in, the bind callback and the upgrade. After them the
		// passport is no longer a guest.
		await(() -> results.size() == 3);
		assertTrue(results.contains(SDKTxwyPassport.getPassportInfo(game).uname));
		assertFalse(SDKTxwyPassport.getPassportInfo(game).isGuest);

		// a Facebook id bound to another passport is refused
		SDKTxwyPassport.bindFB(game, "fb1", "x@mail.example", passport -> results.add(passport));
		await(() -> "this Facebook account is bound to another passport".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, results.size());
	}

	@Test
	public void friendsInviteAndRewards() throws Exception {
		SDKTxwyPassport.snsInviteWithTitle(game, "Join", "Play with me");
		FBInviteActivity invite = Robolectric.buildActivity(FBInviteActivity.class,
				shadowOf(game).getNextStartedActivityForResult().intent).setup().get();
		FacebookHelper.model().doLogin(invite);
		facebookLogin(invite, "public_profile");
		// Invites need an open Facebook session. The dialog shows only once the login has opened
		// one.
		await(() -> Session.getActiveSession().isOpened());
		assertEquals("Join", WebDialog.shown.getParameters().getString("title"));
		assertEquals("Play with me", WebDialog.shown.getParameters().getString("message"));
		// Sending to fb2 posts the invite through the graph and closes the invite screen.
		WebDialog.shown.send("fb2");
		await(() -> invite.isFinishing());
		assertEquals("fb2", Graph.posts.get(0).getString("to"));

		SDKTxwyPassport.snsGetFriend(game, friends -> results.add(friends));
		await(() -> results.size() == 1);
		// Friends come from the login answer, so the list holds Bob.
		assertEquals("Bob", ((JSONArray) results.get(0)).getJSONObject(0).getString("name"));

		// Stores a reward for this uid on server s2, which the rewards screen then fetches and
		// hands to the callback.
		server.reward(PassportHelper.model(game).m_uid, "s2", new JSONObject().put("item", "gem").put("count", 5));
		SDKTxwyPassport.snsRewardWithSvrID(game, "s2", rewards -> results.add(rewards));
		Robolectric.buildActivity(SNSRewardsActivity.class, shadowOf(game).getNextStartedActivityForResult().intent).setup();
		await(() -> results.size() == 2);
		assertEquals("gem", ((JSONArray) results.get(1)).getJSONObject(0).getString("item"));
	}

	@Test
	public void feedsArePostedWithTheirLinkMessageImageAndTags() throws Exception {
		URL link = new URL("http://game.example/play");
		SDKTxwyPassport.feed(game, link, "Level 10!", feedDelegate);
		FBFeedActivity feed = feedScreen();
		facebookLogin(feed, "public_profile,publish_actions");
		// The delegate gets success once the post is accepted, and the feed screen closes.
		await(() -> results.size() == 1);
		assertEquals("success", results.get(0));
		assertTrue(feed.isFinishing());
		JSONObject post = Graph.posts.get(0);
		assertEquals("me/feed", post.getString("path"));
		assertEquals("http://game.example/play", post.getString("link"));
		assertEquals("Level 10!", post.getString("message"));

		Bitmap image = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		SDKTxwyPassport.feedWithImage(game, link, "Look", image, feedDelegate);
		// No new login is answered here. The session opened by the first feed is reused.
		feedScreen();
		await(() -> results.size() == 2);
		assertEquals("me/photos", Graph.posts.get(1).getString("path"));
		// An image feed goes to me/photos with the image sent as the source.
		assertEquals("true", Graph.posts.get(1).getString("source"));

		JSONArray tags = new JSONArray().put(new JSONObject().put("tag_uid", "fb2"));
		SDKTxwyPassport.feedWithImageAndTags(game, link, "Us", image, tags, feedDelegate);
		feedScreen();
		await(() -> results.size() == 3);
		assertEquals("success", results.get(2));
		// Tags are passed to the post as the same JSON text.
		assertEquals(tags.toString(), Graph.posts.get(2).getString("tags"));
	}

	@Test
	public void facebookRefusesAFeedWithoutPublishPermission() throws Exception {
		SDKTxwyPassport.feed(game, new URL("http://game.example/play"), "Hi", feedDelegate);
		FBFeedActivity feed = feedScreen();
		facebookLogin(feed, "public_profile");
		await(() -> results.size() == 1);
		// Without publish_actions the graph refuses with error 200, the delegate gets that message
		// and nothing is posted.
		assertEquals("(#200) The user hasn't authorized the application to perform this action", results.get(0));
		assertTrue(Graph.posts.isEmpty());
	}

	@Test
	public void bugReportOpensTheQuestionPageWithTheDeviceDetails() throws Exception {
		SDKTxwyPassport.bugReport(game, "s3", "Ann Lee", "1.2");
		Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
		// The page URL carries its continue address encoded twice, so it is decoded twice before
		// the fields are checked.
		String url = Uri.decode(Uri.decode(intent.getStringExtra("url")));
		assertTrue(url.startsWith("https://users.partner-tw.example/login?continue=https://cs.partner-tw.example/Question/?type=p&t=141714&s=s3&nickname=Ann+Lee"));
		// Device details are joined with | in one system field, carrying the fuid from setAppInfo
		// and the game version passed here.
		assertTrue(url.contains("system=ANDROID|fbl="));
		assertTrue(url.contains("|fuid=f1|"));
		assertTrue(url.contains("|ver=1.2"));
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		WebView view = (WebView) page.findViewById(page.getResources().getIdentifier("webView", "id", page.getPackageName()));
		// The question page closes when it reaches the comet callback URL.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "comet://sdk_question_callback");
		assertTrue(page.isFinishing());
	}

	@Test
	public void deviceHelpersHashKeyTrackerAndPing() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The device id is read from the ANDROID_ID setting and the MAC from the Wi-Fi connection
		// info.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("a1b2c3", SDKTxwyPassportEx.getDeviceID());
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi.getConnectionInfo()).setMacAddress("11:22:33:44:55:66");
		assertEquals("11:22:33:44:55:66", SDKTxwyPassportEx.getMacAddress());

		byte[] cert = { 1, 2, 3, 4 };
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(cert) };
		// The hash key is the Base64 of the SHA-1 digest of the app's signing certificate, without
		// line breaks. Here it is computed over four bytes.
		assertEquals(Base64.encodeToString(MessageDigest.getInstance("SHA").digest(cert), Base64.NO_WRAP),
				SDKTxwyPassportEx.getFacebookHashKey(game));

		SDKTxwyPassportEx.gaTracker("pay", "click", "gold", 5L);
		// The tracker call is checked through the log line it writes under the gaTracker tag.
		assertTrue(ShadowLog.getLogsForTag("gaTracker").get(0).msg.contains("event=pay action=click label=gold value=5"));

		SDKTxwyPassport.ping(game, "localhost");
		// Ping runs in the background, and its result toast starts with the host name.
		await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("localhost "));
	}
}
