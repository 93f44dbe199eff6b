/*
 * Reads and writes the saved account and order state in one private SharedPreferences file, always
 * opened through CometOptions.appActivity, which must not be null. Each getter returns an empty
 * string for a missing key, and the clear methods write empty strings instead of removing keys, so
 * empty means unset. Writers use commit, which writes synchronously on the calling thread. The
 * adOrder and adPoint pair is read by Advertise.getUpdatePoints to resend an unfinished exchange.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.content.SharedPreferences;

public class CometPreferences {
	public static String getUsername() {
		SharedPreferences preferences = CometOptions.appActivity
				.getSharedPreferences("txwy.passport", Activity.MODE_PRIVATE);
		return preferences.getString("txwy.u", "");
	}

	public static String getPassword() {
		SharedPreferences preferences = CometOptions.appActivity
				.getSharedPreferences("txwy.passport", Activity.MODE_PRIVATE);
		return preferences.getString("txwy.p", "");
	}
	public static String getBind() {
		SharedPreferences preferences = CometOptions.appActivity
				.getSharedPreferences("txwy.passport", Activity.MODE_PRIVATE);
		return preferences.getString("txwy.b", "");
	}
	public static String getFacebookID() {
		SharedPreferences preferences = CometOptions.appActivity
				.getSharedPreferences("txwy.passport", Activity.MODE_PRIVATE);
		return preferences.getString("txwy.fbid", "");
	}
	public static String getFacebookName() {
		SharedPreferences preferences = CometOptions.appActivity
				.getSharedPreferences("txwy.passport", Activity.MODE_PRIVATE);
		return preferences.getString("txwy.fbname", "");
	}
	public static String getGuest() {
		SharedPreferences preferences = CometOptions.appActivity
				.getSharedPreferences("txwy.passport", Activity.MODE_PRIVATE);
		return preferences.getString("txwy.guest", "");
	}
	public static String getOrder() {
		SharedPreferences preferences = CometOptions.appActivity
				.getSharedPreferences("txwy.passport", Activity.MODE_PRIVATE);
		return preferences.getString("txwy.order", "");
	}
	public static String getAdOrder() {
		SharedPreferences preferences = CometOptions.appActivity.getSharedPreferences("txwy.passport", Activity.MODE_PRIVATE);
		return preferences.getString("txwy.adOrder", "");
	}
	public static String getAdPoint() {
		SharedPreferences preferences = CometOptions.appActivity.getSharedPreferences("txwy.passport", Activity.MODE_PRIVATE);
		return preferences.getString("txwy.adPoint", "");
	}
	public static String getType(){
		SharedPreferences preferences = CometOptions.appActivity
				.getSharedPreferences("txwy.passport", Activity.MODE_PRIVATE);
		return preferences.getString("txwy.t", "");
	}
	/**
	 * Writes username, password, bind and type in a single commit, so all four keys change
	 * together.
	 */
	public static void save(String u, String p, String b, String t) {
		SharedPreferences.Editor preferences = CometOptions.appActivity
				.getSharedPreferences("txwy.passport", Activity.MODE_PRIVATE)
				.edit();
		preferences.putString("txwy.u", u);
		preferences.putString("txwy.p", p);
		preferences.putString("txwy.b", b);
		preferences.putString("txwy.t", t);
		preferences.commit();
	}
	/**
	 * Also sets the type key to "fb", replacing whatever save stored there.
	 */
	public static void saveFacebookID(String v) {
		SharedPreferences.Editor preferences = CometOptions.appActivity
				.getSharedPreferences("txwy.passport", Activity.MODE_PRIVATE)
				.edit();
		preferences.putString("txwy.fbid", v);
		preferences.putString("txwy.t", "fb");
		preferences.commit();
	}
	public static void saveFacebookName(String v) {
		SharedPreferences.Editor preferences = CometOptions.appActivity
				.getSharedPreferences("txwy.passport", Activity.MODE_PRIVATE)
				.edit();
		preferences.putString("txwy.fbname", v);
		preferences.commit();
	}
	public static void saveGuest(String guest) {
		SharedPreferences.Editor preferences = CometOptions.appActivity
				.getSharedPreferences("txwy.passport", Activity.MODE_PRIVATE)
				.edit();
		preferences.putString("txwy.guest", guest);
		preferences.commit();
	}
	public static void saveOrder(String order) {
		SharedPreferences.Editor preferences = CometOptions.appActivity
				.getSharedPreferences("txwy.passport", Activity.MODE_PRIVATE)
				.edit();
		preferences.putString("txwy.order", order);
		preferences.commit();
	}
	/**
	 * The order and its point are always written together, and clearAdOrder empties both at once.
	 */
	public static void saveAdOrder(String adorder, String point) {
		SharedPreferences.Editor preferences = CometOptions.appActivity
				.getSharedPreferences("txwy.passport", Activity.MODE_PRIVATE)
				.edit();
		preferences.putString("txwy.adOrder", adorder);
		preferences.putString("txwy.adPoint",point);
		preferences.commit();
	}
	/**
	 * Empties only the order key; the ad order keys are left alone.
	 */
	public static void clearOrder() {
		SharedPreferences.Editor preferences = CometOptions.appActivity
				.getSharedPreferences("txwy.passport", Activity.MODE_PRIVATE)
				.edit();
		preferences.putString("txwy.order", "");
		preferences.commit();
	}
	public static void clearAdOrder() {
		SharedPreferences.Editor preferences = CometOptions.appActivity
				.getSharedPreferences("txwy.passport", Activity.MODE_PRIVATE)
				.edit();
		preferences.putString("txwy.adOrder", "");
		preferences.putString("txwy.adPoint", "");
		preferences.commit();
	}
	
	/**
	 * Besides the password, this empties the Facebook id and the type, so getType returns an empty
	 * string afterwards. Username, bind, guest and Facebook name stay.
	 */
	public static void clearPassword() {
		SharedPreferences.Editor preferences = CometOptions.appActivity
				.getSharedPreferences("txwy.passport", Activity.MODE_PRIVATE)
				.edit();
		preferences.putString("txwy.p", "");
		preferences.putString("txwy.fbid","");
		preferences.putString("txwy.t","");
		preferences.commit();
	}
}
