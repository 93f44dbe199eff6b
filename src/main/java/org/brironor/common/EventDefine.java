/*
 * Holds the integer event codes used to route calls between the native layer and the Android
 * handler, plus activity result codes. Dispatch in NativeInterFace switches on these values, so
 * each code must stay unique among those it handles.
 */
package org.brironor.common;

public class EventDefine {
	
	public static final int AUTHORIZE_ACTIVITY_RESULT_CODE = 0;
	/**
	 * Same value as the request code GoogleplayBilling passes to its purchase flow.
	 */
	public static final int GOOGLE_PAY_ACTIVITY_RESULT_CODE = 10001;
	
	public static final int HANDLER_OPEN_WEBVIEW = 3;
	public static final int HANDLER_OPEN_FACEBOOK = 4;
	//FB FEED回調
	public static final int HANDLER_SHRE_FACEBOOK = 5;
	//FB 邀請好友
	public static final int HANDLER_OPEN_FACEBOOKASKFRIEND = 6;
	
	//充值API
	public static final int HANDLER_GOOGLE_PAYMENT = 7;
	//通知加入已付款明细表
	public static final int HANDLER_GOOGLE_PAYMENT_SUCCESS = 8;
	//初始化充值api
	public static final int HANDLER_GOOGLE_PAYMENT_INIT = 9;
	//检测当前 掌机硬件是否有apk
	public static final int HANDLER_OPEN_GARDETOAPK = 10;
	//China HANDLE COMMAND
	//////////////////////////////////////////
	public static final int HANDLER_NATIVE_CRASHREPORT = 11;
	//初始化AD
	public static final int HANDLER_INIT_ADVERTISEMENT = 12;
	public static final int HANDLER_CALL_NHNRECHARGE = 13;
	//调3rd友推SDK接口
	public static final int HANDLER_CALL_PUSHINFO = 14;
	//best day 
	public static final int HANDLER_ADVERTISEMENT_CPE_ACTION = 15;
	//taiwan cpi init
	public static final int HANDLER_ADVERTISEMENT_FACEBOOK_INIT_TW = 100;
	public static final int HANDLER_ADVERTISEMENT_INMOBI_INIT_TW = 101;
	public static final int HANDLER_ADVERTISEMENT_MM_INIT_TW = 102;
	public static final int HANDLER_ADVERTISEMENT_TAPJOY_INIT_TW = 103;
	public static final int HANDLER_ADVERTISEMENT_APPDRIVER_INIT_TW = 104;
	/**
	 * Dispatch also uses this value as a base, handling INIT_CRASH_REPORT + 1 through + 4 (10003
	 * to 10006). A new constant in that range would collide with those cases.
	 */
	public static final int INIT_CRASH_REPORT = 10002;


}
