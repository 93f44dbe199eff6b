/*
 * Bridges calls between the game's native layer and Android-side SDKs. CallAndroidFunction takes a
 * numeric event string and a delimited parameter string. It packs the parameters into a Bundle
 * under keys "1", "2", … and posts them as a Message to the handler from dwt. Dispatch maps an
 * EventDefine code to a Facebook, crash-report, advertisement or tianxiaSdk call, reading its
 * arguments from those same numbered keys. The PushEventLua overloads work in the other direction,
 * joining arguments with "#" and passing them to the native PushLuaEvent.
 */
package org.brironor.common;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.List;

import org.brironor.dwt.AdvertisementSDK;
import org.brironor.dwt.dwt;
import org.brironor.dwt.tianxiaSdk;

public class NativeInterFace {
	
	private static NativeInterFace instance = null;
	
public static NativeInterFace getInstance()
{
	if(instance == null)
		instance = new NativeInterFace();
	return instance;
}
	/**
	 * Example: event "10003" with "p1####9.99####o7####u1####" yields keys "1"="p1", "2"="9.99",
	 * "3"="o7". The trailing empty piece is dropped by split, and the last remaining element,
	 * "u1", is skipped by the loop.
	 */
	public static void CallAndroidFunction(String event, String paramContent)
	{
		Log.i("CallAndroidFunction",event);
		Log.i("CallAndroidFunction ", "paramContent = " + paramContent);
		
		Handler handler = dwt.getHandler(); 
		
		Bundle param = new Bundle();	
		
		// parameters arrive joined by "####"; the last piece is not passed on
		if(!paramContent.equals("null"))
		{
			String[] values = paramContent.split("####");
			for(int i = 0 ; i< values.length  -1;i++)
			{
				param.putString(Integer.toString(i + 1), values[i]);				
			}
		}
		
		// obtainMessage(what, obj) places the Bundle in msg.obj, not in the message data. parseInt
		// throws NumberFormatException if event is not a decimal integer.
		final Message msg = handler.obtainMessage( Integer.parseInt(event) , param); 
		handler.sendMessage(msg);
	}
	
	public void Dispatch(int evt,Bundle bundle , Activity gameContext)
	{
		// A code with no matching case falls out of the switch and does nothing.
		switch(evt)
	    {	    	
	    case EventDefine.HANDLER_OPEN_FACEBOOK:
	    	facebookinterface.getInstance().facebookLogin();
	    	break;
		case EventDefine.HANDLER_NATIVE_CRASHREPORT:
		{
			// Key "1" is only logged; keys "2" and "3" supply the version and upload address.
			// sendLog may end by killing the process.
			String signalId = bundle.getString("1");		
	    	String version = bundle.getString("2");
	    	String Url = bundle.getString("3");
	    	Log.e("HANDLER_NATIVE_CRASHREPORT", signalId);
	    	CrashReport.getInstance().sendLog(version ,Url);
		}
		break;
		
		///////////////////////////////TaiWan
		
		case EventDefine.HANDLER_ADVERTISEMENT_FACEBOOK_INIT_TW:
		{
			AdvertisementSDK.getInstance().InitSglFackbookAds();
		}break;
		
		case EventDefine.HANDLER_ADVERTISEMENT_MM_INIT_TW:
		{
			AdvertisementSDK.getInstance().InitMMSdk();
		}break;
		
		case EventDefine.HANDLER_ADVERTISEMENT_TAPJOY_INIT_TW:
		{
			AdvertisementSDK.getInstance().InitSglTapjoySdk();
		}break;
		
		case EventDefine.HANDLER_ADVERTISEMENT_APPDRIVER_INIT_TW:
		{
			AdvertisementSDK.getInstance().InitAppDriver();
		}break;
		
		
		case EventDefine.INIT_CRASH_REPORT:
		{
			tianxiaSdk.login(gameContext);
		}break;	
		
		// Expects four keys, in the order product id, price, order id, user id, matching the order
		// of pieces in the string given to CallAndroidFunction.
		case EventDefine.INIT_CRASH_REPORT + 1:
		{
			String pProducid = bundle.getString("1");
			String pPrice = bundle.getString("2");	
			String pOrderId = bundle.getString("3");	
			String pUid = bundle.getString("4");	
			
			tianxiaSdk.productList(gameContext, pProducid, pPrice, pOrderId, pUid);
		}break;	
		
		case EventDefine.INIT_CRASH_REPORT + 2:		
		{		
			tianxiaSdk.logout(gameContext);
		}break;	
		
		case EventDefine.INIT_CRASH_REPORT + 3:
		{
			String pNotificationContent = bundle.getString("1");
			String pDialogLink = bundle.getString("2");
			
			
			tianxiaSdk.onFBinviteClick(gameContext,pNotificationContent,pDialogLink);	
		}break;	
		
		case EventDefine.INIT_CRASH_REPORT + 4:
		{
			String pAppLink = bundle.getString("1");
			String pAppCaption = bundle.getString("2");
			
			tianxiaSdk.onFBfeedClick(gameContext, pAppLink, pAppCaption);	
		}break;
		
	    }
	 
	}	
	
	public static native void PushLuaEvent(int command,String param);
	
	/**
	 * Puts "#" after every element, trailing one included. ["a","b"] becomes "a#b#", and an empty
	 * list sends "".
	 */
	public void PushEventLua(int command,List<String> ParamList)
	{
		String param = "";
		for(int i = 0 ; i< ParamList.size() ; i++)
		{
			param += ParamList.get(i) + "#";
		}
		PushLuaEvent(command , param);	
	}
	
	public static void PushEventLua(int command)
	{
		String param = "";		
		PushLuaEvent(command , param);	
	}
	
	public static void PushEventLua(int command,String param)
	{
		PushLuaEvent(command , param);	
	}
	
	/**
	 * Unlike the list version, the fixed-count overloads put "#" only between values: ("a","b")
	 * becomes "a#b".
	 */
	public static void PushEventLua(int command,String param1,String param2)
	{
		String param = param1 + "#" + param2;
		PushLuaEvent(command , param);	
	}
	
	public static void PushEventLua(int command,String param1,String param2,String param3)
	{
		String param = param1 + "#" + param2 + "#" + param3;
		PushLuaEvent(command , param);	
	}
	
	public static void PushEventLua(int command,String param1,String param2,String param3,String param4)
	{
		String param = param1 + "#" + param2 + "#" + param3 + "#" + param4;
		PushLuaEvent(command , param);	
	}
	
	public static void PushEventLua(int command,String param1,String param2,String param3,String param4,String param5)
	{
		String param = param1 + "#" + param2 + "#" + param3 + "#" + param4 + "#" + param5;
		PushLuaEvent(command , param);	
	}
}
