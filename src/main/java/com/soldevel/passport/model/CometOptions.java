/*
 * Holds static settings shared across the passport layer: the activities currently shown, feature
 * switches and the language that picks regional hosts. lang is copied from PassportHelper.m_lang
 * once, when the class loads. The host getters compare it by reference with Locale.ENGLISH,
 * Locale.TAIWAN and PassportHelper.HONG_KONG, and anything else falls to the default region.
 * appActivity must be set before getBugUrl or CometPreferences is used, since both read it.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class CometOptions {
	/**
	 * Serves as the context for CometPreferences and getBugUrl; activities such as FBFeedActivity
	 * assign themselves here in onCreate.
	 */
	public static Activity appActivity;
	public static Activity mainActivity;
	public static Activity regActivity;
	public static Activity splashActivity;
	public static Activity inventoryActivity;
	public static Activity GuestNoticeActivity;
	public static Activity InviteActivity;
	public static Activity GuestBindActivity;
	public static int version;
	static {
		appActivity = null;
		mainActivity = null;
		regActivity = null;
		splashActivity = null;
		inventoryActivity = null;
		GuestNoticeActivity = null;
		InviteActivity = null;
		GuestBindActivity = null;
		version = 2;
	}
	public static int logoSrcId; // logo
	public static boolean enable_iab;
	public static Locale lang;
    public static boolean enableAdvertise;
	
	static {
		logoSrcId = 0;
		enable_iab = true;
		// Read once, when the class initializes, so a later change to PassportHelper.m_lang is not
		// seen unless lang is assigned again.
		lang = PassportHelper.m_lang;
        // While this is false, Advertise.active and connectinfo return at once.
        enableAdvertise = false;
	}
	
	public static String getHost() {
		// The == test matches only those exact Locale instances; an equal but separate Locale
		// object falls through to the default host.
		if (lang == Locale.ENGLISH)
			return "www.id-global.example";
		else if (lang == Locale.TAIWAN) 
			return "p.partner-tw.example";
		else if(lang == PassportHelper.HONG_KONG)
			return "www.passport-hk.example";
		else
		    return "p.studio-cn.example";
	}
	
	public static String getPayHost() {
		if (lang == Locale.ENGLISH)
			return "i.game-global.example";
		else if (lang == Locale.TAIWAN)
			return "pay.partner-tw.example";
		else if(lang == PassportHelper.HONG_KONG)
			return "i.studio-tw.example";
		else
			return "i.studio-cn.example";
	}
	
	public static String getUserHost() {
		if (lang == Locale.ENGLISH)
			return "https://users.game-global.example/login?continue=";
		else if (lang == Locale.TAIWAN)
			return "https://users.partner-tw.example/login?continue=";
		else if(lang == PassportHelper.HONG_KONG)
			return "https://users.studio-tw.example/login?continue=";
		else
			return "https://users.studio-cn.example/login?continue=";
	}
	
	/**
	 * Builds a support-question URL carried in the continue parameter of the regional login URL.
	 * Device details are packed into a pipe-separated string and URL-encoded, then the question
	 * URL is encoded again. As a result the nickname and device string appear double-encoded. It
	 * returns an empty string if encoding fails.
	 */
	public static String getBugUrl(String svrId, String nickname,
			String bugVer, final String m_appid, final String m_fuid) {
		String ret = "";
		try {
			nickname = URLEncoder.encode(nickname, "UTF-8");
			
			Display dis = appActivity.getWindowManager().getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			dis.getMetrics(dm);
			// Screen size as width_height in pixels, for example 1080_1920.
			String fbl = String.format(Locale.CHINESE, "%d_%d", dm.widthPixels,
					dm.heightPixels);
			
			String os = String.format(Locale.CHINESE, "%s %s(%s)",
					Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.CODENAME);
			
			String cpu = String.format(Locale.CHINESE, "%s", Build.CPU_ABI);

			int mem = 0;
			ActivityManager activityManager = (ActivityManager) appActivity.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(memoryInfo);
			
			String deviceID = DeviceHelper.getDeviceID();
			
			String ios = String
					.format(Locale.CHINESE,
							"system=ANDROID|fbl=%s|deviceID=%s|fuid=%s|os=%s|cpu=%s|mem=%s|ver=%s",
							fbl, deviceID, m_fuid, os, cpu, mem, bugVer);
			ios = URLEncoder.encode(ios, "UTF-8");
			// The region branches match getUserHost's choice of login host, with a support host of
			// the same region in the continue URL.
			if(CometOptions.lang == Locale.ENGLISH){
				ret = "https://users.game-global.example/login?continue=";
				ret += URLEncoder
						.encode(String
								.format(Locale.CHINESE,
										"https://cs.game-global.example/Question/?type=p&t=%s&s=%s&nickname=%s&ios=%s",
										m_appid, svrId, nickname, ios),
								"UTF-8");
			}
			else if(CometOptions.lang == Locale.TAIWAN){
				ret = "https://users.partner-tw.example/login?continue=";
				ret += URLEncoder
						.encode(String
								.format(Locale.CHINESE,
										"https://cs.partner-tw.example/Question/?type=p&t=%s&s=%s&nickname=%s&ios=%s",
										m_appid, svrId, nickname, ios),
								"UTF-8");
			}
			else if(CometOptions.lang == PassportHelper.HONG_KONG){
				ret = "https://users.studio-tw.example/login?continue=";
				ret += URLEncoder
						.encode(String
								.format(Locale.CHINESE,
										"https://cs.studio-tw.example/Question/?type=p&t=%s&s=%s&nickname=%s&ios=%s",
										m_appid, svrId, nickname, ios),
								"UTF-8");
			}
			else{
				ret = "https://users.studio-cn.example/login?continue=";
				ret += URLEncoder
						.encode(String
								.format(Locale.CHINESE,
										"https://cs.studio-cn.example/Question/?type=p&t=%s&s=%s&nickname=%s&ios=%s",
										m_appid, svrId, nickname, ios),
								"UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
		}
		return ret;
	}
}
