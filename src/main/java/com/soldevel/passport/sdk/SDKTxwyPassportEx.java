/*
 * Adds platform selection, Facebook-ID sign-in, Google Play inventory and purchase, device
 * identifiers and analytics to the base facade, again by forwarding to the CometPassport singleton
 * or static helpers. handleActivityResult hands activity results to the CometIabHelper singleton
 * and returns its answer unchanged, so a host activity's onActivityResult is where purchase
 * results reach that helper.
 */
package com.soldevel.passport.sdk;

import android.app.Activity;
import android.content.Intent;

import com.soldevel.passport.model.CometIabHelper;
import com.soldevel.passport.model.CometPassport;
import com.soldevel.passport.model.DeviceHelper;
import com.soldevel.passport.model.billing.SkuDetails;

import java.util.List;

public class SDKTxwyPassportEx extends SDKTxwyPassport
{

/**
 * Values 1 to 4; they are static but not final, so any code can reassign them at run time.
 */
public static int TXWY_PLATFORM_MGPLAY = 1;
public static int TXWY_PLATFORM_TXWY = 2;
public static int TXWY_PLATFORM_COMETID = 3;
public static int TXWY_PLATFORM_COMETPASSPORT = 4;

public static interface SignInDelegeteEx extends SignInDelegete
{
    public void txwyFacebookLogin();
}

/**
 * Two overloads let the inventory result arrive with or without a list of SkuDetails.
 */
public static interface InventoryDelegete
{
    public void txwyDidInventory(List<SkuDetails> list);
    public void txwyDidInventory();
}

public static final void setPlatform(int platformID)
{
    CometPassport.model().setPlatform(platformID);
}

/**
 * Same as setAppInfo with one extra argument, the Facebook app id, passed on to a five-argument
 * overload.
 */
public static final void setAppInfoEx(Activity ctx, String appId, String AppKey, String fuid, String fb_appid)
{
    CometPassport.model().setAppInfo(ctx, appId, AppKey, fuid, fb_appid);
}

public static final void signInWithFacebookID(Activity ctx, String fbid)
{
    CometPassport.model().signWithFbid(fbid);
}

public static final void googleInventory(Activity ctx, String svrId, List<String> sku, String mark, InventoryDelegete delegete)
{
    CometPassport.model().googleInventory(ctx, svrId, sku, mark, delegete);
}

public static final void googlePay(Activity ctx, String svrId, String sku, String mark, PayDelegete delegete)
{
    CometPassport.model().googlePay(ctx, svrId, sku, mark, delegete);
}

public static final String getFacebookHashKey(Activity ctx)
{
    return CometPassport.getHashKey(ctx);
}

public static final void gaTracker(String event, String action, String label, Long value)
{
    CometPassport.gaTracker(event, action, label, value);
}

public static final void umentTracker(String event, String actions)
{
}

public static final String getDeviceID()
{
    return DeviceHelper.getDeviceID();
}

public static final String getMacAddress()
{
    return DeviceHelper.getMac();
}

public static final boolean handleActivityResult(int requestCode, int resultCode, Intent data)
{
    return CometIabHelper.model().handleActivityResult(requestCode, resultCode, data);
}
}
