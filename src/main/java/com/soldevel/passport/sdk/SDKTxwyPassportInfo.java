/*
 * Plain holder for a passport session; a new instance has uid 0, inviter_uid 0, isGuest false and
 * every other field null.
 */
package com.soldevel.passport.sdk;

import org.json.JSONObject;

public class SDKTxwyPassportInfo
{
	public String sid;
    public String fuid;
    public int uid;
    public int inviter_uid;
    public String uname;
    public Boolean isGuest;
    public JSONObject data;

    public SDKTxwyPassportInfo()
    {
    	uid = 0;
    	isGuest = false;
    }
	
}
