/*
 * Captures recent device log output and uploads it to an address supplied by the caller. sendLog
 * runs logcat, reads its output into one string after a fixed header, and hands it to
 * postToServer. postToServer Base64-encodes the text and posts it with the version as a
 * URL-encoded form. The address sits in a static field written by sendLog and read by
 * postToServer, so each upload goes to the address from the latest sendLog call. Once a response
 * arrives, the app's own process is killed.
 */
package org.brironor.common;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class CrashReport {
	public static final String TAG = "CrashHandler";
	
	private static String m_serverUrl = "";	
	private static CrashReport instance = null;
	
/**
 * Lazily creates one shared instance on the first call; later calls return that same object.
 */
public static CrashReport getInstance()
{
	if(instance == null)
		instance = new CrashReport();
	return instance;
}
    public void sendLog(String version ,String Url)
    {
    	try {
    		// Must be stored before postToServer runs, because that method reads the address from
    		// this field rather than from a parameter.
    		m_serverUrl = Url;	
    	     // -d dumps the current buffer and exits instead of streaming, which lets the read
    	     // loop below end. -t 100 keeps only the last 100 lines, and threadtime adds date,
    	     // time, process id and thread id to each line.
    	     String[] cmd = new String[]{"logcat", "-d", "-t", "100","-v","threadtime"};  
    	   
    	      Process p = Runtime.getRuntime().exec(cmd);  
    	   
    	      //读取LogCat的缓冲区
    	      BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()), 800 * 1024);  
    	      String line = null;
    	   
    	      // This fixed header goes ahead of the log lines whatever version is passed in; the
    	      // version travels only as its own form field.
    	      String logText = "symbolNumber=======taiwan_Android========1.30===";
    	   
    	    //读取LogText到字符串中

    	      while ((line = reader.readLine()) != null) {  
    	          logText += (line + "\n");                           
    	      }  
    	      reader.close();
    	      p.destroy();
    	   
    	      //使用Post方式发送数据到服务器
    	      postToServer(logText,version);

    	     }catch (IOException e) {
    	      Log.e("LogTextError", "Error");
    	      e.printStackTrace();
    	    }
    }
    
    
    private void postToServer(String postString,String version){
    	// Base64.DEFAULT inserts line breaks into the output, and getBytes uses the platform
    	// default charset.
    	String encodedToken = Base64.encodeToString(postString.getBytes(), Base64.DEFAULT);
    	List< BasicNameValuePair > params = new LinkedList < BasicNameValuePair >();
    	
    	params.add(new BasicNameValuePair("errorContent", encodedToken));
    	params.add(new BasicNameValuePair("version", version));
    	
    	Log.e("current slg Version == ", version);
    	
    	try {
    		HttpPost postMethod = new HttpPost(m_serverUrl); 
    		postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
    		HttpClient httpClient =  new DefaultHttpClient(); 
    		HttpResponse response = httpClient.execute(postMethod);
    		int resCode = response.getStatusLine().getStatusCode();
    		Log.i(TAG, "resCode = " + resCode);
    		Log.i(TAG, "result = " + EntityUtils.toString(response.getEntity(), "utf-8"));
    		// Reached only after the server answers. If any exception is caught below, the process
    		// keeps running.
    		android.os.Process.killProcess(android.os.Process.myPid());
    	} catch (UnsupportedEncodingException e) {
    	    e.printStackTrace();
    	 } catch (ClientProtocolException e) {
    	    e.printStackTrace();
    	 } catch (IOException e) {
    	    e.printStackTrace();
    	 }
    }
 	
	
	
}
