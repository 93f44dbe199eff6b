/*
 * Keeps one process-wide record of passport account and app settings. model lazily builds a single
 * instance whose constructor reads each saved field from UPreference, and finalize writes the same
 * fields back under the same keys. Callers read and set the public fields directly, including
 * callback delegates and per-session data that live only in memory. GetLang maps an app id string
 * to a display locale and falls back to Hong Kong Chinese.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.facebook.Session;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.SDKTxwyPassportEx;

import java.net.URL;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PassportHelper {
	public static Locale m_lang;
	/** Hong Kong's locale: Locale.TRADITIONAL_CHINESE is the same object as Locale.TAIWAN. */
	public static final Locale HONG_KONG = new Locale("zh", "HK");

	/**
	 * Returns the shared instance and creates it on the first call. The Context passed on that
	 * first call is stored in ctx and used for every later preference read and write; the ctx
	 * argument of later calls is ignored.
	 */
	public static PassportHelper model(Context ctx) {
		if (mHelper == null)
			mHelper = new PassportHelper(ctx);
		return mHelper;
	}

	/**
	 * Compares appid against a fixed set of ids and returns the locale of the first match. An id
	 * not in the set yields HONG_KONG, so the HONG_KONG branches give the same result as the
	 * default. For example, "141714" gives Locale.TAIWAN, "2405" gives Locale.ENGLISH, and "999"
	 * gives HONG_KONG. A null appid throws NullPointerException at the first equals.
	 */
	public static Locale GetLang(String appid) {
		Locale lc = HONG_KONG;
		if (appid.equals("1443"))
			lc = HONG_KONG;
		else if (appid.equals("130014"))
			lc = HONG_KONG;
		else if (appid.equals("130016"))
			lc = HONG_KONG;
		else if (appid.equals("141714"))
			lc = Locale.TAIWAN;
		else if (appid.equals("143514"))
			lc = HONG_KONG;
		else if (appid.equals("150014") || appid.equals("150015")
				|| appid.equals("150017"))
			lc = HONG_KONG;
		else if (appid.equals("1424"))
			lc = Locale.CHINA;
		else if (appid.equals("2405"))
			lc = Locale.ENGLISH;
		else if (appid.equals("14051"))
			lc = HONG_KONG;
		else if (appid.equals("24051"))
			lc = Locale.ENGLISH;
		else if (appid.equals("150214"))
			lc = HONG_KONG;
		else if (appid.equals("130017"))
			lc = HONG_KONG;
		else if (appid.equals("130018"))
			lc = HONG_KONG;
		else if (appid.equals("141715"))
			lc = Locale.TAIWAN;
		else if (appid.equals("1418"))
			lc = Locale.CHINA;
		else if (appid.equals("150614"))
			lc = Locale.TAIWAN;
		else if (appid.equals("350814"))
			lc = Locale.CHINA;
		return lc;
	}

	/**
	 * Restores each stored field from preferences. A key that was never written gives an empty
	 * string, 0 or false, so a first run starts with no account ids, a non-guest flag and a
	 * third-pay value of 0.
	 */
	private PassportHelper(Context ctex) {
		ctx = ctex;
		m_appid = UPreference.getString(ctx, "m_appid", "");
		m_appkey = UPreference.getString(ctx, "m_appkey", "");
		m_fuid = UPreference.getString(ctx, "m_fuid", "");
		m_fackbook_app_id = UPreference.getString(ctx, "m_facebook_app_id", "");
		m_uid = UPreference.getString(ctx, "m_uid", "");
		m_uname = UPreference.getString(ctx, "m_uname", "");
		m_sid = UPreference.getString(ctx, "m_sid", "");
		m_third_pay = UPreference.getInt(ctx, "m_third_pay", 0);
		m_inviter_uid = UPreference.getInt(ctx, "m_inviter_uid", 0);
		m_products = UPreference.getString(ctx, "m_products", "");
		m_isGuest = UPreference.getBoolean(ctx, "m_isGuest", false);

		m_tapjoy_appid = UPreference.getString(ctx, "m_tapjoy_appid", "");
		m_tapjoy_appkey = UPreference.getString(ctx, "m_tapjoy_appkey", "");
		m_pubkey = UPreference.getString(ctx, "m_pubkey", "");
		m_serverId = UPreference.getString(ctx, "m_serverId", "");
		m_mark = UPreference.getString(ctx, "m_mark", "");
	}

	/**
	 * Persists the fields loaded by the constructor under the same keys. CometPassport calls it
	 * after each sign-in; the static mHelper keeps the object reachable, so the runtime does not.
	 * Delegates, JSON data, the session, both pay levels and the image are never saved.
	 */
	@Override
	public void finalize() {
		Log.e("PassportHelper", "the object is going!");
		UPreference.putString(ctx, "m_appid", m_appid);
		UPreference.putString(ctx, "m_appkey", m_appkey);
		UPreference.putString(ctx, "m_fuid", m_fuid);
		// The key is spelled differently from the field name. It must stay identical to the key
		// the constructor reads, or the value will not come back on the next load.
		UPreference.putString(ctx, "m_facebook_app_id", m_fackbook_app_id);
		UPreference.putString(ctx, "m_uid", m_uid);
		UPreference.putString(ctx, "m_uname", m_uname);
		UPreference.putString(ctx, "m_sid", m_sid);
		UPreference.putString(ctx, "m_products", m_products);

		UPreference.putString(ctx, "m_tapjoy_appid", m_tapjoy_appid);
		UPreference.putString(ctx, "m_tapjoy_appkey", m_tapjoy_appkey);
		UPreference.putString(ctx, "m_pubkey", m_pubkey);
		UPreference.putString(ctx, "m_serverId", m_serverId);
		UPreference.putString(ctx, "m_mark", m_mark);

		// The ints and the guest flag are written with typed setters. These match the getInt and
		// getBoolean reads in the constructor, so each key is read back with the same type it was
		// saved with.
		UPreference.putInt(ctx, "m_third_pay", m_third_pay);
		UPreference.putInt(ctx, "m_inviter_uid", m_inviter_uid);
		UPreference.putBoolean(ctx, "m_isGuest", m_isGuest);
	}

	/**
	 * Holds the instance that model hands out. Because the field is static, the helper stays
	 * reachable for as long as the class is loaded.
	 */
	private static PassportHelper mHelper = null;
	public Context ctx;
	public String m_appid;
	public String m_appkey;
	public String m_fuid;
	public String m_fackbook_app_id;
	public String m_uid;
	public String m_uname;
	public int m_third_pay;
	public int m_inviter_uid;
	public String m_products;
	public Boolean m_isGuest;

	public String m_sid;// sessionid
	/**
	 * Each delegate field holds one callback per operation. Assigning a new one replaces the
	 * earlier callback, so only the most recently set listener can be reached through this helper.
	 */
	public SDKTxwyPassport.SignInDelegete m_signin_delegete;
	public SDKTxwyPassport.BindFBDelegete m_bindfb_delegete;
	public SDKTxwyPassport.PayDelegete m_pay_delegete;
	public SDKTxwyPassport.snsGetDelegete m_snsget_delegete;
	public SDKTxwyPassport.feedDelegete m_feed_delegete;
	public SDKTxwyPassportEx.InventoryDelegete m_inventory_delegete;
	public SDKTxwyPassport.guestUpgradeDelegete m_guestupgrade_delegete;
	public SDKTxwyPassport.snsRewardsDelegete m_snsrewards_delegete;

	public Session fbsession;
	public JSONObject m_data;
	public JSONArray m_friends;
	public JSONArray m_tags;
	public JSONArray m_rewardsArray;
	public String m_rewards_svrID;
	public String m_fb_name;
	public URL m_url;
	public Bitmap m_image;
	public String m_mark;
	public int m_incoming_pay_level;
	public int m_third_pay_level;

	public String m_tapjoy_appid;
	public String m_tapjoy_appkey;
	public String m_pubkey;
	public String m_serverId;
	public static Activity DeepAct;

}
