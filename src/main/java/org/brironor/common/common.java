/*
 * Collects device facts on the Android side and hands each one to native code, and carries out a
 * few UI and system tasks that native code asks for. init stores the Activity that every instance
 * method reads, so it must run before the rest. It then derives and caches a hashed device ID in
 * shared preferences and pushes the Android ID, Wi-Fi MAC, line number, IMEI, model and
 * external-storage state to their native receivers, skipping values that are null or empty.
 * GardeToApp reacts to an update message by opening the store page at once or asking the user
 * first, and CheckNetworkState reports the connection type as a small integer.
 */
package org.brironor.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.soldevel.and.txdy.uc.R;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.brironor.dwt.dwt;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public	class	common{

	/**
	 * Set by init and read by every instance method for the context, system services and
	 * resources, so init must run first.
	 */
	private	Activity	mActivity;

	private	static	common instance = null;
	
	/**
	 * Creates the shared instance on the first call and returns that same object afterwards;
	 * callers still need init on it to supply the Activity.
	 */
	public static common getInstance()
	{
		if( instance == null )
		{
			instance = new common();
		}
		return instance;
	}
	
	
	/**
	 * mActivity is assigned before the other steps because each of them reads it. The two memory
	 * figures are only logged and never passed to native code.
	 */
	public		void	init( Activity act )
	{	
		mActivity = act;
		GetDeviceId();
		setAndroidId();
		setMacAddress();
		setTelePhone();
		setIMEI();
		setDeviceName();
		setSDCardExist();
		
		String	AvailMemory	=	ReadSystemMemory.getAvailMemory(act);
		String	TotalMemory	=	ReadSystemMemory.getTotalMemory(act);
		Log.e("AvailMemory",AvailMemory);
		Log.e("TotalMemory",TotalMemory);
	}
	
	/**
	 * Parses the Res.xml asset with the standard DOM parser and collects every element named tag
	 * under the root. I/O, parse and configuration errors are caught without logging, so a missing
	 * or malformed file leaves no trace.
	 */
	public		void	ReadXML()
	{
		final			Element				root;
		DocumentBuilderFactory				mBFactory;
		DocumentBuilder						mDBBuilder;
		Document							mDocument;
		
		try{
			mBFactory	=	DocumentBuilderFactory.newInstance();
			mDBBuilder	=	mBFactory.newDocumentBuilder();
			// try-with-resources closes the asset stream once parsing ends, also when parse
			// throws.
			try( InputStream in = mActivity.getResources().getAssets().open("Res.xml") ){
				mDocument	=	mDBBuilder.parse( in );
			}
			root		=	mDocument.getDocumentElement();
			NodeList tags = root.getElementsByTagName("tag");
			for (int j = 0; j < tags.getLength(); j++) {
			}
		}
		catch( IOException e ) {}
		catch( SAXException e ) {}
		catch( ParserConfigurationException e ) {}
	}
	
    /**
     * Ensures a 16-character upper-case hex ID is stored under deviceID in the DemoPushService
     * preferences. When a stored value is found it is only logged, so the ID stays the same on
     * later runs even if the device values it was built from change.
     */
    public		void	GetDeviceId()
    {
        SharedPreferences mPrefs = mActivity.getSharedPreferences("DemoPushService", Activity.MODE_PRIVATE);  
        
        String		getUniqueID	= mPrefs.getString("deviceID", null);
        if (null == getUniqueID)
        {
	        String		m_szandroidId = Settings.Secure.getString(
	            		mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
		        
		    TelephonyManager	TelephonyMgr	= 
		            			(TelephonyManager)mActivity.getSystemService(
		                         Context.TELEPHONY_SERVICE);
		    String		szImei			= TelephonyMgr.getDeviceId();
		    
		    //WLAN的MAC地址   
		    WifiManager	wm 					= (WifiManager)
		            					mActivity.getSystemService(
		            					Context.WIFI_SERVICE);  
		    String		m_szWLANMAC		= 
		    						wm.getConnectionInfo().getMacAddress();
                                       
		    // Builds a 15-character string: the literal 35 and then one digit per Build field,
		    // each being that field's length modulo 10; e.g. a MODEL 12 characters long
		    // contributes 2.
		    String		m_szDevIDShort	= "35" + 
		            								(Build.BOARD.length()%10)+ 
			                                        (Build.BRAND.length()%10) + 
			                                        (Build.CPU_ABI.length()%10) + 
			                                        (Build.DEVICE.length()%10) + 
			                                        (Build.DISPLAY.length()%10) + 
			                                        (Build.HOST.length()%10) + 
			                                        (Build.ID.length()%10) + 
			                                        (Build.MANUFACTURER.length()%10) + 
			                                        (Build.MODEL.length()%10) + 
			                                        (Build.PRODUCT.length()%10) + 
			                                        (Build.TAGS.length()%10) + 
			                                        (Build.TYPE.length()%10) + 
			                                        (Build.USER.length()%10); 
		    
		    // Joins IMEI, the short ID, the Android ID and the MAC; through Java string
		    // concatenation a null part becomes the text null instead of throwing.
		    String		m_szLongID		=   szImei +
		                					m_szDevIDShort + 
		            	     		    	m_szandroidId + 
		            							m_szWLANMAC;   
		    // compute md5   
		    MessageDigest		m = null;   
		    try   
		    {   
		        m = MessageDigest.getInstance("MD5");   
		    }   
		    catch (NoSuchAlgorithmException e)   
		    {   
		    	e.printStackTrace();
		    }
		    m.update(m_szLongID.getBytes(), 0, m_szLongID.length());   
		    // get md5 bytes   
		    byte p_md5Data[] = m.digest();   
		    // create a hex string   
		    String		m_szUniqueID	= new String();   
		    	
		    //共16字节
		    for (int i=0;i<p_md5Data.length;i++){   
		        // Masking turns the signed byte into 0..255, so e.g. byte -1 becomes 255 and
		        // prints as ff rather than a negative value.
		        int b =  (0xFF & p_md5Data[i]);    
		        // if it is a single digit, make sure it have 0 in front (proper padding)   
		        if (b <= 0xF){ 
		            // Values 0..15 print as a single hex digit, so the leading 0 keeps every byte
		            // at two characters and the whole digest at 32.
		            m_szUniqueID+="0";   
		        }
		        // add number to string
		         
		        m_szUniqueID+=Integer.toHexString(b);   
		    }
		    // 只取中间16个字符
		    m_szUniqueID	= m_szUniqueID.substring(8, 24);
		    // Characters 8 to 23 of the 32-character digest are its middle 8 bytes; upper-casing
		    // turns e.g. 0a3f into 0A3F before storing.
		    m_szUniqueID	= m_szUniqueID.toUpperCase();
		    
		    SharedPreferences	settings 	= mActivity.getSharedPreferences("DemoPushService", Context.MODE_PRIVATE);
		    SharedPreferences.Editor editor = settings.edit();
		    editor.putString("deviceID", m_szUniqueID);   
		    // commit writes synchronously, so the ID is saved before the method returns and the
		    // next call takes the stored-value branch.
		    editor.commit(); 
        }
        else
    		Log.e("-------String -----getUniqueID",getUniqueID);
    }
		
	public		void	setAndroidId()
	{
			String	androidId =	Settings.Secure.getString(
						mActivity.getContentResolver(),Settings.Secure.ANDROID_ID);
			
			 // Native code only receives a non-empty Android ID; with null or an empty value
			 // nothing is sent.
			 if(androidId != null && !androidId.equals("") && androidId.length() != 0) {
				 Log.e("androidId",androidId);
				 nativeReceiveAndroidId( androidId );
			 }
	}
	
	public	native static void nativeReceiveAndroidId( String androidId );
	
	/**
	 * Returns the Wi-Fi MAC from the current connection info, or an empty string when it is null;
	 * unlike setMacAddress it does not notify native code.
	 */
	public	String getMacAddress()
	{
		String	mac = "";
		WifiManager	wifi = (WifiManager)mActivity.getSystemService(Context.WIFI_SERVICE); 
	    WifiInfo info = wifi.getConnectionInfo(); 
	    if( info.getMacAddress() != null)
	    {
	    	mac	=	info.getMacAddress();
	    	Log.e("-------String -----mac",mac);
	     }
	    return	mac;
	}
	
	/**
	 * Sends the MAC to native code only when the connection info reports one; with null nothing is
	 * sent.
	 */
	public		void	setMacAddress()
	{
		WifiManager	wifi = (WifiManager)mActivity.getSystemService(Context.WIFI_SERVICE); 
	    
	    WifiInfo info = wifi.getConnectionInfo(); 

	    if( info.getMacAddress() != null)
	    {
	    	String	mac = info.getMacAddress();
	    	Log.e("-------String -----mac",mac);
	    	 nativeReceiveMac(mac);
	     }
	}
	
	public	native static void nativeReceiveMac( String strMac);
	
	public	void	setTelePhone()
	{
		TelephonyManager telephonyManager;  
        telephonyManager =(TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);  
        // The line number comes from the SIM; native code is called only when it is non-empty.
        String szSIM =telephonyManager.getLine1Number();
        if(szSIM != null && !szSIM.equals("") && szSIM.length() != 0) {
			 Log.e("TelePhone",szSIM);
			 nativeReceiveTelephone(szSIM);
		 }
	}
	
	public	native static void nativeReceiveTelephone( String strTelePhone );
	
	public	void	setIMEI()
	{
		TelephonyManager telephonyManager;   
        telephonyManager =(TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);  
        // getDeviceId supplies the IMEI here, the same value GetDeviceId feeds into the hash.
        String szIme = telephonyManager.getDeviceId();  
        if(szIme != null && !szIme.equals("") && szIme.length() != 0) {
			 Log.e("IMEI",szIme);
			 nativeReceiveIMEI(szIme);
		 }
	}
	
	public	native static void nativeReceiveIMEI( String strIME );
	
	public	void	setDeviceName()
	{
		// Build.MODEL is sent as the device name when it is non-empty.
		String	strDeviceInfo = Build.MODEL;
		if ( strDeviceInfo != null && !strDeviceInfo.equals("") && strDeviceInfo.length() != 0 )
		{
			Log.e("deviceName",strDeviceInfo);
			nativeReceiveDeviceName( strDeviceInfo );
		}
	}
	
	public	native static void nativeReceiveDeviceName( String strDeviceName );
	
	public	void	setSDCardExist()
	{
		// Sends the external storage path when its state is mounted and the literal text false
		// otherwise, so native code tells the two cases apart by the value itself.
		if( android.os.Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED) )
		{
			sdCardExist(  Environment.getExternalStorageDirectory().getPath() );
		}
		else
		{
			sdCardExist( "false" );
		}
	}
	
	public	native static void	sdCardExist( String strSDPath );
	

	
	/**
	 * Expects msg.obj to be a Bundle with googleplayAppUrl and upDateFlagString. Flag 0 opens the
	 * store at once and then notifies native code, flag 1 shows a dialog, and any other number
	 * does nothing; a flag that is not an integer makes parseInt throw NumberFormatException.
	 */
	public	void	GardeToApp( Message msg )
	{
		final Bundle googlePlayUrlBundle	=	(Bundle)msg.obj;
		final String googleplayAppUrl	=	googlePlayUrlBundle.getString("googleplayAppUrl");
		String upDateFlagString	=	googlePlayUrlBundle.getString("upDateFlagString");
		if (Integer.parseInt(upDateFlagString)	==	0) {
			CallGooglePlay(googleplayAppUrl);
			CallGooglePlayGardeBack();
		}
		else if(Integer.parseInt(upDateFlagString)	==	1){
			AlertDialog.Builder	upDateDialogBuilder = new AlertDialog.Builder(mActivity);
			upDateDialogBuilder.setMessage(R.string.upDate_Content);
			upDateDialogBuilder.setTitle(R.string.upDate_Title);
			// The positive button carries the cancel text and exits the game through dwt; the
			// negative one opens the store, and either button closes the dialog.
			upDateDialogBuilder.setPositiveButton(R.string.upDate_Cancle,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					dwt.exitGame();
					}});
			upDateDialogBuilder.setNegativeButton(R.string.upDate_GoToShop,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					CallGooglePlay(googleplayAppUrl);
					}});
			AlertDialog	upDateDialog	=	upDateDialogBuilder.create();
			upDateDialog.show();
		}
	}
	
	private	void		CallGooglePlay(String googlePlayUrl)
	{
		try {
				ArrayList<PackageInfo> list = (ArrayList<PackageInfo>)
										mActivity.getPackageManager(). getInstalledPackages(PackageManager.GET_ACTIVITIES);
				String idString = googlePlayUrl.substring( googlePlayUrl.indexOf("id="), googlePlayUrl.length() );
				for(int i = 0; i < list.size(); i++) {
					if(list.get(i).packageName.equals("com.android.vending")) {
						Uri uri = Uri.parse("market://details?"+idString);
						Intent it = new Intent(Intent.ACTION_VIEW,uri);
						// Targets the store app's browser activity by class name, and
						// FLAG_ACTIVITY_NEW_TASK starts it in its own task.
						it.setClassName("com.android.vending","com.android.vending.AssetBrowserActivity");
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mActivity.startActivity(it);
						return;
						}
					}
				Intent viewIntent =
			            new Intent("android.intent.action.VIEW",Uri.parse(googlePlayUrl));
				mActivity.startActivity(viewIntent);
		} catch (Exception e) {
			Intent viewIntent =
			            new Intent("android.intent.action.VIEW",Uri.parse(googlePlayUrl));
			mActivity.startActivity(viewIntent);
		}
	}
	
	public	native	static	void	CallGooglePlayGardeBack();
	
	/**
	 * Returns 0 when the active network is unavailable, 1 for mobile, 2 for Wi-Fi, and -1 on any
	 * exception. A null active network throws and therefore yields -1. An available network that
	 * is neither mobile nor Wi-Fi stays 0.
	 */
	public	int  CheckNetworkState()
	{
		
		int     netSataus   =   0;
		try{
				ConnectivityManager cm = (ConnectivityManager)mActivity.getSystemService(
								Context.CONNECTIVITY_SERVICE);
				// Each state stays null when the device has no network of that type; null never
				// equals CONNECTED or CONNECTING, so that type is skipped below.
				NetworkInfo.State mobile  = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState(); 
				NetworkInfo.State wifi  = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState(); 
				NetworkInfo info = cm.getActiveNetworkInfo();
				if(!info.isAvailable()){
					netSataus	=	0;
					Log.e("NewWorkInfo-------","\u6d93\u5d85\u5f72\u9422\ue7d2\u7d12\u951b\u4f8a\u7d12\u951b\u4f8a\u7d12");
					}
				else {
					// Mobile is tested first, so with both mobile and Wi-Fi connected the result
					// is 1.
					if(mobile==NetworkInfo.State.CONNECTED||mobile==NetworkInfo.State.CONNECTING){
							netSataus	=	1;
						Log.e("NewWorkInfo-------","mobile\u951b\u4f8a\u7d12\u951b\u4f8a\u7d12");
						}
					else	if(wifi==NetworkInfo.State.CONNECTED||wifi==NetworkInfo.State.CONNECTING) {
						netSataus	=	2;
						Log.e("NewWorkInfo-------","wifi\u951b\u4f8a\u7d12\u951b\u4f8a\u7d12");
						}
					}
		}
		catch(Exception e)  {
			netSataus	=	-1;
		}
		return netSataus;
	}
	
	/**
	 * Static forwarder that lets Java callers invoke the native ExitGame without a native
	 * declaration of their own.
	 */
	public static void	exitGame( )
	{
		ExitGame();
	}
	
	public	native static	void	ExitGame();

}
