/*
 * A shared instance, reached through model(), handles sign-in, sign-out, account binding, payment
 * and reward calls. It keeps the account in the PassportHelper of CometOptions.appActivity, which
 * many entry points set from their activity argument before doing anything else, so setAppInfo or
 * such an entry point must run first. Server calls go through call(), which builds the form on the
 * caller's thread and posts it on a new thread. It then hands the parsed JSON back on that
 * activity's main thread, either to a Reply or to a toast. Sign-in replies fill the helper's
 * fields, close the sign-in screens and then tell the stored delegate.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.SDKTxwyPassportEx;
import com.soldevel.passport.sdk.SDKTxwyPassportInfo;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The passport model behind SDKTxwyPassport: app settings, sign-in, account and payment calls.
 * Server calls post a form to http://<CometOptions host>/...; the JSON answer carries "ret" (or
 * "code"), 0 for success, and "msg" (or "Msg"). A refusal, or no answer, reaches the user through
 * NotifyWnd and leaves the account as it was.
 */
public class CometPassport {
	static final String TAG = "CometPassport";
	/**
	 * Request code of both screens that showSignIn opens; signIn closes them by calling
	 * finishActivity with this code on mainActivity.
	 */
	static final int REQUEST_SIGNIN = 1;

	/**
	 * Created lazily by model() and shared by every caller afterwards.
	 */
	private static CometPassport m_obj = null;
	/**
	 * Sent as the platform field of every call() form; it is 0 until setPlatform runs.
	 */
	private int m_platform;

	public static CometPassport model() {
		if (m_obj == null)
			m_obj = new CometPassport();
		return m_obj;
	}

	/**
	 * Encodes s as UTF-8 form data and treats null as empty, so "a b&c" becomes "a+b%26c". The
	 * catch covers only the checked exception, because UTF-8 is always supported.
	 */
	public static String urlencode(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * Version name of the running package; "" when it has none or the lookup fails.
	 */
	public static String getVersion(Context ctx) {
		try {
			String v = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
			return v == null ? "" : v;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Version code of the running package; 0 when the lookup fails.
	 */
	public static int getVersionCode(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** The TalkingData id of the app, from the meta-data "TD_APP_ID.<appid>"; "" when it has none. */
	public static String getTalkingDataID(String appid) {
		// Reads the meta-data through CometOptions.appActivity, so that activity must already be
		// set; a missing meta-data bundle or key gives "".
		Context ctx = CometOptions.appActivity;
		try {
			Bundle meta = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			String id = meta == null ? null : meta.getString("TD_APP_ID." + appid);
			return id == null ? "" : id;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** Facebook's key hash of the app: the Base64 SHA-1 of its signing certificate. */
	public static String getHashKey(Context ctx) {
		try {
			PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
			// Only the first signature is digested. With no signatures the loop never runs and the
			// method returns "".
			for (Signature signature : info.signatures) {
				// "SHA" selects SHA-1, and NO_WRAP keeps the Base64 text on one line.
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
			}
		} catch (Exception e) {
			Log.e(TAG, "getHashKey", e);
		}
		return "";
	}

	public static void gaTracker(String event, String action, String label, Long value) {
		// Only writes the event to the log; a null value prints as "null".
		Log.i("gaTracker", String.format(Locale.CHINESE, "event=%s action=%s label=%s value=%s", event, action, label, value));
	}

	/** Tells the user whether ip answers, and how fast. */
	public static void ping(final String ip) {
		// Runs off the main thread because the name lookup and the probe block; NotifyWnd.show
		// moves the message back to the main thread.
		new Thread() {
			public void run() {
				long start = System.currentTimeMillis();
				boolean reachable;
				try {
					// Waits at most 3000 ms. The time shown is counted from before the name
					// lookup, so a host that answers 40 ms after start shows "<ip> 40ms".
					reachable = InetAddress.getByName(ip).isReachable(3000);
				} catch (Exception e) {
					reachable = false;
				}
				String msg = reachable ? String.format(Locale.CHINESE, "%s %dms", ip, System.currentTimeMillis() - start)
						: ip + " unreachable";
				Log.i(TAG, "ping " + msg);
				NotifyWnd.show(msg);
			}
		}.start();
	}

	/**
	 * The helper of the activity last stored in CometOptions.appActivity, not of any activity
	 * passed to the calling method.
	 */
	private static PassportHelper helper() {
		return PassportHelper.model(CometOptions.appActivity);
	}

	public SDKTxwyPassportInfo getPassportInfo(Activity ctx) {
		PassportHelper h = PassportHelper.model(ctx);
		SDKTxwyPassportInfo info = new SDKTxwyPassportInfo();
		info.sid = h.m_sid;
		info.fuid = h.m_fuid;
		// An empty uid, meaning no one is signed in, becomes 0; otherwise the stored digits are
		// parsed, so "10452" gives 10452.
		info.uid = h.m_uid.length() == 0 ? 0 : Integer.parseInt(h.m_uid);
		info.inviter_uid = h.m_inviter_uid;
		info.uname = h.m_uname;
		info.isGuest = h.m_isGuest;
		info.data = h.m_data;
		return info;
	}

	public void setAppInfo(Activity ctx, String appId, String appKey, String fuid) {
		// Passes no Facebook app id, so the one already stored in the helper is kept.
		setAppInfo(ctx, appId, appKey, fuid, null);
	}

	/** The language, and with it the hosts and the sign-in buttons, follow the app id. */
	public void setAppInfo(Activity ctx, String appId, String appKey, String fuid, String fbAppId) {
		// Stored first because helper(), call() and NotifyWnd all read this activity.
		CometOptions.appActivity = ctx;
		PassportHelper h = PassportHelper.model(ctx);
		h.m_appid = appId;
		h.m_appkey = appKey;
		h.m_fuid = fuid;
		if (fbAppId != null)
			h.m_fackbook_app_id = fbAppId;
		// pay() compares the copy in CometOptions.lang with Locale.CHINA to choose between store
		// billing and the web pay page.
		PassportHelper.m_lang = PassportHelper.GetLang(appId);
		CometOptions.lang = PassportHelper.m_lang;
		// Runs after every field is set, so it sees the whole new app setting.
		h.finalize();
	}

	public void setPlatform(int platformID) {
		m_platform = platformID;
	}

	private String signInUrl() {
		// Keeps only the host part of the user host, dropping its scheme and path, and always uses
		// https.
		return String.format(Locale.CHINESE, "https://%s/api_third_signin", Uri.parse(CometOptions.getUserHost()).getHost());
	}

	/**
	 * The platform's own sign-in page, with the sign-in screen over it: "Txwy login" closes the
	 * screen to show the page, the other buttons sign in at once.
	 */
	public void showSignIn(Activity ctx, SDKTxwyPassport.SignInDelegete delegete) {
		// signIn later finishes the REQUEST_SIGNIN screens of this activity.
		CometOptions.mainActivity = ctx;
		PassportHelper.model(ctx).m_signin_delegete = delegete;
		Intent web = new Intent(ctx, WebViewActivity.class);
		web.putExtra("url", CometOptions.getUserHost() + urlencode(signInUrl()));
		ctx.startActivityForResult(web, REQUEST_SIGNIN);
		// Started after the web page so the splash lies on top of it; both screens use
		// REQUEST_SIGNIN.
		ctx.startActivityForResult(new Intent(ctx, SplashActivity.class), REQUEST_SIGNIN);
	}

	/** The web page of a third party's sign-in (e.g. "qq"), which ends at api_third_signin with the sid. */
	public String getThirdURL(String type) {
		return String.format(Locale.CHINESE, "https://%s/third/%s?appid=%s&continue=%s",
				Uri.parse(CometOptions.getUserHost()).getHost(), type, helper().m_appid, urlencode(signInUrl()));
	}

	/**
	 * Success handler for call(). A JSONException it throws is caught and logged under the path,
	 * and the user sees nothing.
	 */
	interface Reply {
		void ok(JSONObject json) throws JSONException;
	}

	/** Posts to the passport host; ok runs on the main thread when the server accepts. */
	void call(final String path, final String post, final Reply reply) {
		call(CometOptions.getHost(), path, post, reply);
	}

	/**
	 * act and h are taken when the call starts, so the reply goes to that activity's main thread
	 * even if appActivity changes in the meantime. post must already be url-encoded, because it is
	 * appended as is after appid, appkey, fuid and platform.
	 */
	void call(final String host, final String path, final String post, final Reply reply) {
		final Activity act = CometOptions.appActivity;
		final PassportHelper h = helper();
		final String form = String.format(Locale.CHINESE, "appid=%s&appkey=%s&fuid=%s&platform=%d&%s",
				urlencode(h.m_appid), urlencode(h.m_appkey), urlencode(h.m_fuid), m_platform, post);
		new Thread() {
			public void run() {
				// A failed request comes back from HttpHelper as code -1 with a network error
				// text, or as an empty object, and either one takes the refusal branch.
				final JSONObject json = HttpHelper.post(String.format(Locale.CHINESE, "https://%s%s", host, path), form);
				act.runOnUiThread(new Runnable() {
					public void run() {
						try {
							// "ret" wins over "code". {"ret":0} runs ok; {"code":-1,"Msg":"x"}
							// shows x; an answer with neither field shows its msg or an empty
							// text.
							String r = json.has("ret") ? json.get("ret").toString()
									: json.has("code") ? json.get("code").toString() : null;
							if (r == null || Integer.parseInt(r) != 0) {
								NotifyWnd.show(json.has("msg") ? json.get("msg").toString() : json.optString("Msg"));
							} else {
								reply.ok(json);
							}
						} catch (JSONException e) {
							Log.e(TAG, path, e);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * type is the sign-in kind passed to CometPreferences: guest, txwy, fb, google or qq.
	 */
	private void signIn(String path, String post, final String type) {
		call(path, post, new Reply() {
			public void ok(JSONObject json) throws JSONException {
				PassportHelper h = helper();
				h.m_sid = json.getString("sid");
				h.m_uid = json.get("uid").toString();
				h.m_uname = json.getString("uname");
				// A missing guest, inviter_uid or pay field reads as 0, so the account is a guest
				// only when the server sends 1.
				h.m_isGuest = json.optInt("guest") == 1;
				h.m_inviter_uid = json.optInt("inviter_uid");
				h.m_third_pay = json.optInt("third_pay");
				h.m_third_pay_level = json.optInt("third_pay_level");
				// data is replaced only when the answer has it; otherwise the previous data stays.
				if (json.has("data"))
					h.m_data = json.optJSONObject("data");
				// Runs after every account field is set, so it sees the whole new sign-in.
				h.finalize();
				CometPreferences.save(h.m_uname, "", "", type);
				// The splash and then every REQUEST_SIGNIN screen of mainActivity are closed
				// before the delegate hears of the sign-in.
				if (CometOptions.splashActivity != null)
					CometOptions.splashActivity.finish();
				if (CometOptions.mainActivity != null)
					CometOptions.mainActivity.finishActivity(REQUEST_SIGNIN);
				if (h.m_signin_delegete != null)
					h.m_signin_delegete.txwyDidPassport();
			}
		});
	}

	public void signWithGuest() {
		// Guest accounts are keyed by the device's Android id.
		signIn("/api/signin_guest", "deviceid=" + urlencode(DeviceHelper.getDeviceID()), "guest");
	}

	public void signWithSid(String sid) {
		signIn("/api/signin_sid", "sid=" + urlencode(sid), "txwy");
	}

	public void signWithFbid(String fbid) {
		// The Facebook id is saved before the server answers, so it stays saved even if the
		// sign-in is then refused.
		CometPreferences.saveFacebookID(fbid);
		signIn("/api/signin_third", "type=fb&id=" + urlencode(fbid), "fb");
	}

	public void signWithGoogle(String email) {
		signIn("/api/signin_third", "type=google&id=" + urlencode(email), "google");
	}

	public void signWithQq(String openid) {
		signIn("/api/signin_third", "type=qq&id=" + urlencode(openid), "qq");
	}

	public void signOut(Activity ctx) {
		CometOptions.appActivity = ctx;
		PassportHelper h = PassportHelper.model(ctx);
		// Clears the sid, uid, name, guest flag and data; inviter_uid and the pay fields keep
		// their values. It then drops the saved password and the Facebook session.
		h.m_sid = "";
		h.m_uid = "";
		h.m_uname = "";
		h.m_isGuest = false;
		h.m_data = null;
		h.finalize();
		CometPreferences.clearPassword();
		FacebookHelper.model().signOut();
	}

	/** The question page, with the device's details, in WebViewActivity. */
	public void bugReport(Activity ctx, String svrId, String nickname, String version) {
		CometOptions.appActivity = ctx;
		PassportHelper h = PassportHelper.model(ctx);
		Intent intent = new Intent(ctx, WebViewActivity.class);
		intent.putExtra("url", CometOptions.getBugUrl(svrId, nickname, version, h.m_appid, h.m_fuid));
		// Uses request code 1, the same value as REQUEST_SIGNIN.
		ctx.startActivityForResult(intent, 1);
	}

	/** The Facebook friends of the signed-in user, to m_snsget_delegete. */
	public void snsGet(Activity ctx) {
		CometOptions.appActivity = ctx;
		final PassportHelper h = PassportHelper.model(ctx);
		// m_snsget_delegete is not set here, so it must be set before this call.
		new Request(Session.getActiveSession(), "me/friends", null, com.facebook.HttpMethod.GET, new Request.Callback() {
			public void onCompleted(Response response) {
				if (response.getError() != null) {
					NotifyWnd.show(response.getError().getErrorMessage());
					return;
				}
				// The list is also kept in m_friends. optJSONArray gives null when the answer has
				// no data array, and that null goes to the delegate.
				h.m_friends = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
				h.m_snsget_delegete.txwyDidGet(h.m_friends);
			}
		}).executeAsync();
	}

	/** Makes the guest account a lasting one. */
	public void guestUpgrade(Activity ctx, final SDKTxwyPassport.guestUpgradeDelegete delegete) {
		CometOptions.appActivity = ctx;
		final PassportHelper h = PassportHelper.model(ctx);
		h.m_guestupgrade_delegete = delegete;
		call("/api/guest_upgrade", "sid=" + urlencode(h.m_sid), new Reply() {
			public void ok(JSONObject json) {
				h.m_isGuest = false;
				// Keeps the current name when the answer carries none. After that the saved guest
				// entry is set to "".
				h.m_uname = json.optString("uname", h.m_uname);
				h.finalize();
				CometPreferences.saveGuest("");
				delegete.txwyDidUpgrade();
			}
		});
	}

	/** Binds a Facebook id to the signed-in account; the delegate gets the account's passport name. */
	public void bindfb(Activity ctx, final String fbid, String email, final SDKTxwyPassport.BindFBDelegete delegete) {
		CometOptions.appActivity = ctx;
		final PassportHelper h = PassportHelper.model(ctx);
		h.m_bindfb_delegete = delegete;
		call("/api/bindfb", String.format(Locale.CHINESE, "sid=%s&fbid=%s&email=%s", urlencode(h.m_sid),
				urlencode(fbid), urlencode(email)), new Reply() {
			public void ok(JSONObject json) {
				// The Facebook id is saved only after the server accepts. The delegate gets the
				// returned uname, or the current name when there is none.
				CometPreferences.saveFacebookID(fbid);
				delegete.txwyDidBindFB(json.optString("uname", h.m_uname));
			}
		});
	}

	/** Google Play's inventory screen where in-app billing is on, else the web pay page. */
	public void pay(Activity ctx, String svrId, Integer golds, Double totalfee, String mark, Integer level,
			SDKTxwyPassport.PayDelegete delegete) {
		CometOptions.appActivity = ctx;
		PassportHelper h = PassportHelper.model(ctx);
		// The order fields stay in the helper; adExchange later reads serverId and sid from it.
		h.m_pay_delegete = delegete;
		h.m_serverId = svrId;
		h.m_mark = mark;
		h.m_incoming_pay_level = level;
		// Compares by reference with Locale.CHINA, the value setAppInfo derived from the app id.
		// golds and totalfee are unboxed on the billing path, so both must be non-null there.
		if (CometOptions.enable_iab && CometOptions.lang != Locale.CHINA) {
			Intent intent = new Intent(ctx, InventoryActivity.class);
			intent.putExtra("svrId", svrId);
			intent.putExtra("mark", mark);
			intent.putExtra("golds", golds.intValue());
			intent.putExtra("totalfee", totalfee.doubleValue());
			ctx.startActivityForResult(intent, 1);
		} else {
			thirdPay(ctx, svrId, golds, totalfee, mark, delegete);
		}
	}

	public void payWithProducts(Activity ctx, String svrId, String mark, Integer level, String products,
			SDKTxwyPassport.PayDelegete delegete) {
		// The products are stored in the helper before pay runs, and golds and fee go as 0 and
		// 0.0.
		PassportHelper.model(ctx).m_products = products;
		pay(ctx, svrId, 0, 0D, mark, level, delegete);
	}

	/** The web pay page, which ends at comet://sdk_payment_callback. */
	public void thirdPay(Activity ctx, String svrId, Integer golds, Double totalfee, String mark,
			SDKTxwyPassport.PayDelegete delegete) {
		PassportHelper h = PassportHelper.model(ctx);
		h.m_pay_delegete = delegete;
		Intent intent = new Intent(ctx, WebViewActivity.class);
		// golds 60 and totalfee 6.0 give "golds=60&totalfee=6.0"; totalfee is formatted with %s,
		// so it keeps its decimal point.
		intent.putExtra("url", String.format(Locale.CHINESE,
				"http://%s/pay/?appid=%s&sid=%s&serverId=%s&golds=%d&totalfee=%s&mark=%s", CometOptions.getPayHost(),
				urlencode(h.m_appid), urlencode(h.m_sid), urlencode(svrId), golds, totalfee, urlencode(mark)));
		ctx.startActivityForResult(intent, 1);
	}

	public void googleInventory(Activity ctx, String svrId, List<String> sku, String mark,
			SDKTxwyPassportEx.InventoryDelegete delegete) {
		// The delegate is stored, and init runs with this server id, before every query.
		PassportHelper.model(ctx).m_inventory_delegete = delegete;
		CometIabHelper.model().init(ctx, svrId);
		CometIabHelper.model().queryInventory(sku);
	}

	public void googlePay(Activity ctx, String svrId, String sku, String mark, SDKTxwyPassport.PayDelegete delegete) {
		PassportHelper.model(ctx).m_pay_delegete = delegete;
		CometIabHelper.model().init(ctx, svrId);
		CometIabHelper.model().pay(sku, mark);
	}

	/** Exchanges the spent ad wall points of the order with the pay server; the reward is what it credits. */
	public void adExchange(final String orderId, final String point, final String paytype) {
		final PassportHelper h = helper();
		// Goes to the pay host instead of the passport host, with serverId and sid from the last
		// pay(). On success the saved ad order is cleared and m_pay_delegete gets the reward (0
		// when absent) and status 1, so an earlier pay call must have set that delegate.
		call(CometOptions.getPayHost(), "/srv/adexchange.ashx", String.format(Locale.CHINESE,
				"orderid=%s&point=%s&paytype=%s&serverId=%s&sid=%s", urlencode(orderId), urlencode(point),
				urlencode(paytype), urlencode(h.m_serverId), urlencode(h.m_sid)), new Reply() {
			public void ok(JSONObject json) {
				CometPreferences.clearAdOrder();
				h.m_pay_delegete.txwyDidBindAdExchange(orderId, json.optInt("reward"), paytype, 1);
			}
		});
	}
}
