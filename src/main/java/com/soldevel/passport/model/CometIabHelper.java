/*
 * Runs in-app billing purchases with an IabHelper, from setting up billing to reporting a finished
 * payment. init builds the helper with a key chosen by app id. pay then sets up billing and
 * queries the inventory. Any purchase already owned is resubmitted. Otherwise the code gets an
 * order id from the pay server and launches the purchase flow with that id as the developer
 * payload. A successful purchase is saved, its receipt is posted to the server's callback, and it
 * is consumed only after the server accepts it; then the pay delegate is told. The steps share the
 * singleton's fields (m_sku, m_mark, m_Inventory, m_IabHelper) and the static m_ctx, so init must
 * run before pay, missOrderPay or queryInventory.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.soldevel.passport.model.billing.IabException;
import com.soldevel.passport.model.billing.IabHelper;
import com.soldevel.passport.model.billing.IabResult;
import com.soldevel.passport.model.billing.Inventory;
import com.soldevel.passport.model.billing.Purchase;
import com.soldevel.passport.model.billing.SkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one billing session at a time; the static listeners reach its state through model(), so
 * every caller must use the singleton rather than constructing its own instance.
 */
public class CometIabHelper {
    private static CometIabHelper m_obj = null;
    /**
     * The first call creates the instance and later calls return that same object, which is what
     * lets the static listeners find m_sku, m_Inventory and m_IabHelper.
     */
    public static CometIabHelper model() {
        if (null != m_obj)
            return m_obj;
        m_obj = new CometIabHelper();
        return m_obj;
    }

    /**
     * A non-empty key held by PassportHelper wins over every built-in key. Otherwise the key is
     * chosen by app id: some ids return at once, while others only assign m_pubkey and fall
     * through to the return at the end. For example "14051" assigns its key, matches no later
     * check, and is returned there; an id that matches nothing gets an empty string.
     */
    public String getIABPubKey(String m_appid) {
        Context ctx = CometOptions.appActivity;
        if ((PassportHelper.model(ctx).m_pubkey != "") && (PassportHelper.model(ctx).m_pubkey.length() != 0)) {
            return PassportHelper.model(ctx).m_pubkey;

        } else {

            // For this id a key exists only when CometOptions.lang is Locale.ENGLISH; any other
            // language gets an empty key.
            if (m_appid.equals("3405")) {
                if (CometOptions.lang == Locale.ENGLISH) {
                    return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkho2o8K2HGlgdRKLv4zD3BrCYLwv5pMR+plQp9ssBPeZqsxAhavEvHKu85vhrZsseol5Q8zVGrkimc5IZOr8RbKknJ9lTV5cHnluiY/wIHuMyqxAvywv7Swvuu1qGS6vP4eEb4ysax0QTYMYk1MrfeO0HqnLYHzc2owEeLAHXBDpXAvqL7Y3opDK8tWldBMd4YcD612/xzlI9xG/Xw0fWHB6gB482GDTTbr+CyBg1pO8RDeIHljYISUeO9WNHPDO/f446pw9jL017SVN5SaX55+E3Bs9Nr+jJo63Bw29J+ScDgHliVJUzbzcb4MZc6XVBS6MqlEKwIFK4QTvs/VfHwIDAQAB";

                } else {
                    return "";
                }
            }else {
                // Starts empty so that an unmatched id yields an empty key; the assigning branches
                // below overwrite it.
                String m_pubkey = "";

                if(m_appid.equals("130014")||(m_appid.equals("33001")))
                {
                    return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAg3g4USSXXyZLsqyRGsaS65buIsHhp92uUXK+2+nInq8hJqIzIwfJ4p8jcdthqn3gc/RI0ecwkw8b6fAOd7GnoVUUKZEK4f7DjykoGXbUDwwVXbQl+fAliv81dgydXgibz5pwxiMBXVDEODEFSERoulD884trl18vvgPzTTG0zHmS6ByIvRlvg1uWVxAZWoUide1epe+X873Iq1R6Dh/ErTccPLCKIiHon8yUIWisT1wNauNUXljHbRuzmG918S5lre/1PR346lo3Y+ivrsOEbci/oHpGz/9Mc0QFG0hhzmeYWjR3Q0dbtM77QaQ06nroXBVxanh26aCrdsjeAkn8TwIDAQAB";
                }

                if(m_appid.equals("10000000"))
                {
                    m_pubkey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAouAefRuo6u42wNjV0kbP64u3i6P5wkJoLknmooa/hpekIJdGuFaWDKjyFMMc6hSpJ2qCLCeW1YeB/53dF5a6ICkl5uRKs8QzZo2ddDOgabIJdV3ohd8VrCE9AXzTVvLKLjheYgBYlZYur5IwcBh6Ig7IW6V6IyphEPv/FHwyYwZh0s/0L262WGC//wJmAOUW/4QpYdYRkHe1lUBmiNPjUuhADpPJtbflZ/FbrWSsc5KoN4yC+YnBpZl5Sp7J14xmBwsWKla0wOrSvJPQvUTfis/1N5LDnPdcUaPHzI5BvJLkq7EM6nHCGE7HKR11DuuqpU91j8f2vj4KtFtqw0FgEwIDAQAB";
                }

                if((m_appid.equals("14051")))
                {
                    m_pubkey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhoJUIC4F7O/H8yNlehuvOnk5n+hLaMQdFAn0KYbQkJnqlX+RNPdjFYEy6E5GAOHXv6T1jMI8GenHs1Eq87dFYSzGllJhO2M9L6x0h5u3V0wd6SjKwwWuyzf5qPMAj/PdoYryERzTV4TNn/LtM9jpzUg1ueqt1Pb1pjZpgTLfAlmb/M0wUs9BvSPTKFtUnJBPu9IJ3ir1M6V/ZKUlvpNtAtaXF8gNX3z0GHT+Hfd//6Qpb6VCtIsPpuDJ/ambjcDE8yFLGr3EkED70IxFJpc+m26Im3RYOS9FDF+BG49jU+pGGIllUNt80A6MHBUJHkEvsLqgJc6SVGVCfsrPUwjz+wIDAQAB";
                }

                if((m_appid.equals("143514")))
                {
                    m_pubkey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApa4TdHmF8ZYgM2vMcFM4x4VYO994IOmlUj47YT70VHBBK5P3eOMEjL6B/8LvJjrHXqBkQtDHwQSyfbgA8sGsBy4wJj1oyX+WCK6ZtVcnP/zrdf6ZNLxkFlCFbDmPVShM62ovBgWHic7oaoj1Il1IGS0CpTPQG46YjirNxiY9upo9eRJJ2NHCj0LRALgsnXAyosq7B/z4wWMECJs6r0UiUgTOmoER7ZqnOLzBL049O96Nv3ch3SbbDNs3PihoOnXe9CEY4Z3kzLOfzCPxuvnVYrUdSuh0F6fnWwKzaGsPMTW3v0X+PnkwaBtyrsNQRfDQyMCoDom2XZILO35FmZ2i+wIDAQAB";
                }

                if((m_appid.equals("141714")))
                {
                    m_pubkey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAshY625vHo6q0Cya/1/C+VzVNDRkbsC5bkJNcMBz3Us06Jx9w6KcsilNRsTBMrWtbonD5/1YNEPVGppAjSzgYuVm5XXMeM24UYUPp4IUo71z/1ktBsQBoNdqAxyMk5NBGOD9m/0olgaJp7roRjqNk55WqlSxzj5DVVRAaUOL66mKneJCooSLkAiSFcFOb7JnF5OKGj2VgDAdCQ7jogcFfA62eCJGw75+24WrcPs43uyj/hT+8TX0Szr6MOQ7/7pxmT7rTdKr3dTGG6XQpDWljIQn3eM4o/e0Fi0KpEFG/fJ+xDDCiQRaZbTjkIcEvEIuXBpfso4avi1ss/j7Wp1zErwIDAQAB";
                }

                if((m_appid.equals("24051"))||(m_appid.equals("2405")))
                {
                    return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkho2o8K2HGlgdRKLv4zD3BrCYLwv5pMR+plQp9ssBPeZqsxAhavEvHKu85vhrZsseol5Q8zVGrkimc5IZOr8RbKknJ9lTV5cHnluiY/wIHuMyqxAvywv7Swvuu1qGS6vP4eEb4ysax0QTYMYk1MrfeO0HqnLYHzc2owEeLAHXBDpXAvqL7Y3opDK8tWldBMd4YcD612/xzlI9xG/Xw0fWHB6gB482GDTTbr+CyBg1pO8RDeIHljYISUeO9WNHPDO/f446pw9jL017SVN5SaX55+E3Bs9Nr+jJo63Bw29J+ScDgHliVJUzbzcb4MZc6XVBS6MqlEKwIFK4QTvs/VfHwIDAQAB";
                }

                if((m_appid.equals("1443")))
                {
                    m_pubkey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAr8H6qC3NeaLucp3auFUH2faKP4jooRG7asUegoq8MT34Ni27f3uxMWVJyDsHVIhN33+nggs8eofXKBFQuEaQI/Qn35uf+vK0w8WSiQ3WUxVhwwOmqonGBWIFR3kZQ/cc14m0yb5CrcBfnRYS0zziF4h4hqTgKQo1Phb+LuInxWJL+5RcqZsuUEngQU3BLhiIh0mYzciZSvhVoMVY/KbB3BFGOOFGWTPhrsVdnNfzAhlnSpJzwR3/yen9fzKorCu3jKwq9ntWANU2tnKnFnVRNk4BKVAPGCQBy93e6QKb5fcRy4yFTmhyINN023Cs6wU0TaHcTEVrz8edAdcUOOg0EQIDAQAB";
                }

                if((m_appid.equals("150214")))
                {
                    return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAlHm69+Up/WijYExIbpLf0pnmrbGeT0g+fvKcDQGrCQStEsaMNpcRxuaLeHJ2XiVt1xFZgBfCs8GPhCOpzM9HjvuidvyVFSNE2dSi7/ktx2jCAwdbUninLy6ZzXHzlooDmtcyxTdzgmZ6pG+l5uGyYzFid0pHrbqz0zMwJrRuMTi5QMAIWKGlgDG+vlmelxEQxS1C8aLAnfTlFP8e/5QVthvXmoa58W62DskJvzczUOfI6cbI2k4rNH2+rGtDHw10OTAxFw+nAmXBLH9k5bFdEbrHSdAfThGMncdlYCTEQk8ig0/1bzRwsKQMpHHKjECdkSYvT3jppzjlTPyoCZV6nwIDAQAB";
                }

                if((m_appid.equals("150014")))
                {
                    return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsCvywlIeo/3o7iLilMfQRANlJhhZAs3Cv7c0pD6aeLIFV6yOoWCF7KpilcHvVarV6rJN1qXDGWm+WKodPu5LaryxELNC2YeRkjNNbwzTisc1oVwHvionhfLuhWobUK9xmHywqKIbXcfusxpL9EBMEl5OozQXqiWQ28LKF+i3/fW7AfjQWN+C0SbTpYmwn7U+tRBkzmJFoSWVqMsqSAUOpmPeL24yOWOSJ1klWV5y3dwBaA8SnSXuo4YFfXUUTYRtTEhCIwf21faG4rcYcSccgrxoYNXB90Q2H2KoDf808Ktu51ixQL8mfKZtLLGZ0Xg9aRlzZDiVWbREtU/LszQp4wIDAQAB";
                }

                if((m_appid.equals("130017")))
                {
                    return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsqZ6xUIRjRcYI5NOdpJwoQ6jq85XaQHpBfiOTfZ/DtHdkW32lzZGDSJtYn8VkX1icmva84eAa5TkYeIrx2FrEjcTLmXTAapn7lADEdDFd851Z1JJ61J8ZCNR3DD7sW9koVS0i61lcsO52eR6WgFhvW9KxCBT2HuEYPSjyKN6E6vpy3MdneZFNfk19kniDykfacxeEGqq6pNEhXPK0iOrjm2wSd95+n+oZxBWaF4VaQAstbnq+8AXt6ixM1xl0CnkY/B/BMaALfUhfhxu2R87EzAQbpEmb3wvu0JTB75dgZ9PhyFaISJ5fW9gEwno1zRJbtn7+mKIs3t3KnKtccYg4QIDAQAB";
                }

                if((m_appid.equals("130018")))
                {
                    return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAo6IYfwKssAdsR9fMAUAhGVAxvy2j1jhGYXD/rNyWiZwACAfKL8N5y6fGmj6Vd4m0VFp5O68jWO66kFW3FkE0kU2SJv7VP4VLdCZdo256DtMzGdI/sWX3jKqVM/EggLUbSHOctdgWe1s+s+lPyk3+ZVobAl9ElV7+InG5wpJfXyhMcKKjq3OEhSARVnOd6b47VWfC3wLzAoSs+hyh0q7mzA1pVwdsxsvszFxmhVBjaajMq3lI0H+EcAw2K6fy/ZrmXYG0ZxG6dOpt5n4B2CPXdG6SjJJHGbPwcOqt/slebGCyKQEEgpAlxPblFIPeUceavEIuPr62P/5KOeux3GvAmQIDAQAB";
                }

                if((m_appid.equals("150015")))
                {
                    return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAicYcDBl58eb69VtTKZUmnnSrWYQwxbbt/VBny0iS1isixI3M3ENBaTW2Wixb112dntt38ESyBOcCcTvbieqWHyGGn+osJ1z4cd32ErYAk8hggn07qMnpfnYJEazcu0CLhbsFgbbuMk/gwkiqD5tCl0TstDH6mCFBGtuDIB+53nITkbQUVo5R2wIMqwlCJYtfZaah1xqCcsG/tNPdSGJstTP+tvid2bnpdybFcNcfJVQLHAVd7os2eyvtJ0aujq6H+yf0TZNDJtOXbXlFr1xPrBkjG2y1PS6x6W7uqoCfSEgCvvHyXtMMduLZEQwTgvSQHKSZUGAi1Rcyt2JRBlGerQIDAQAB";
                }
                return m_pubkey;
            }

        }
    }
    /**
     * Set by the latest successful inventory query; the purchase and consume listeners look up
     * SkuDetails in it by the purchased sku.
     */
    public Inventory m_Inventory = null;
    /**
     * Set by pay and missOrderPay; m_sku is what getOrder buys, and m_mark is url-encoded into the
     * order request's mark field.
     */
    public String m_sku, m_mark;
    /**
     * Created by init and set to null by dispose; the setup and purchase callbacks test it for
     * null so they stop once the helper is disposed.
     */
    public IabHelper m_IabHelper = null;

    /**
     * Forwards the purchase activity's result so the helper can finish its purchase flow; returns
     * false when there is no helper, leaving the result to the caller.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (m_IabHelper == null) return false;
        return m_IabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    public void dispose() {
        if (m_IabHelper != null) {
            m_IabHelper.dispose();
            m_IabHelper = null;
        }
    }

    /**
     * Disposes any earlier helper first, so repeated init calls never leave two helpers bound. It
     * then stores the server id and activity and builds a new helper from the key for the current
     * app id. The key lookup runs a second time only to log it.
     */
    public void init(Activity ctx, String svrId) {
        if (m_IabHelper != null) {
            m_IabHelper.dispose();
            m_IabHelper = null;
        }
        this.m_svrId = svrId;
        this.m_ctx = ctx;
        PassportHelper.model(m_ctx);
        m_IabHelper = new IabHelper(m_ctx.getApplicationContext(), getIABPubKey(PassportHelper.model(m_ctx).m_appid));
        Log.d("pubkey", getIABPubKey(PassportHelper.model(m_ctx).m_appid));
        // enable debug logging (for a production application, you should set this to false).
        m_IabHelper.enableDebugLogging(true);
    }

    /**
     * Sent as serverId in every order request built by getOrder and getAdOrder.
     */
    public String m_svrId;
    static final String TAG = "CometIabHelper";

    /**
     * Stores sku and mark for the later steps and restarts billing setup on every call. A setup
     * failure shows code "01". On success the inventory is queried asynchronously, including
     * details for this sku, and mGotInventoryListener decides whether to resubmit an owned
     * purchase or place a new order. An exception from starting the query ends the call without
     * any message.
     */
    public void pay(String sku, String mark) {
        m_sku = sku;
        m_mark = mark;

        m_IabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d(TAG, "Problem setting up in-app billing: " + result);

                    showFails("01");
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (m_IabHelper == null) return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                // Only this sku's details are requested; the listener later reads them back
                // through m_sku.
                List<String> moreSkus = new ArrayList<String>();
                moreSkus.add(sku);
                try {
                    m_IabHelper.queryInventoryAsync(true, moreSkus, mGotInventoryListener);
                } catch (Exception ex) {
                    return;
                }
            }
        });
    }


    /**
     * Same setup and query as pay, but the result goes to mMissOrderGotInventoryListener. That
     * listener only resubmits a purchase that is already owned and never places a new order, so
     * this call recovers unfinished payments without charging again.
     */
    public void missOrderPay(String sku, String mark) {
        m_sku = sku;
        m_mark = mark;

        m_IabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d(TAG, "Problem setting up in-app billing: " + result);

                    showFails("01");
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (m_IabHelper == null) return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                List<String> moreSkus = new ArrayList<String>();
                moreSkus.add(sku);
                try {
                    m_IabHelper.queryInventoryAsync(true, moreSkus, mMissOrderGotInventoryListener);
                } catch (Exception ex) {
                    return;
                }
            }
        });
    }


    /**
     * Runs on its own thread because it does a blocking HTTP post. The order uses paytype 54 and
     * the caller's cur, instead of the 47 and 3 that getOrder uses. On success the order id from
     * "Msg" and the amount, parsed as an int, go to Advertise.spendTapjoyPoints. An amount like
     * "100" works, while "1.5" throws NumberFormatException on this thread.
     */
    public void getAdOrder(String amount, String currency, int cur, String mark) {
        final Context ctx = CometOptions.appActivity;
        new Thread() {
            public void run() {
                String post = "";
                String url = "";
                // For this app id, a fixed gameId, passport id and username are sent in place of
                // the signed-in user's.
                if (PassportHelper.model(ctx).m_appid.equals("10000000")) {
                    post = String.format(Locale.CHINESE, "amount=%s&currency=%s&cur=%d&gameId=%s&serverId=%s&passportid=%d&username=%s&paytype=%d&mark=%s", amount
                            , currency, cur, "14051", m_svrId, 123456
                            , CometPassport.urlencode("idio"), 54, CometPassport.urlencode(mark));
                    url = String.format(Locale.CHINESE, "http://%s/srv/getorder.ashx", CometOptions.getPayHost());
                } else {
                    // m_uid must be a decimal integer string here, because it is parsed for the %d
                    // passport id.
                    post = String.format(Locale.CHINESE, "amount=%s&currency=%s&cur=%d&gameId=%s&serverId=%s&passportid=%d&username=%s&paytype=%d&mark=%s", amount, currency, cur
                            , PassportHelper.model(ctx).m_appid
                            , m_svrId, Integer.parseInt(PassportHelper.model(ctx).m_uid)
                            , CometPassport.urlencode(PassportHelper.model(ctx).m_uname), 54, CometPassport.urlencode(mark));
                    url = String.format(Locale.CHINESE, "http://%s/srv/getorder.ashx", CometOptions.getPayHost());
                }

                Log.d(TAG, post);
                JSONObject json = HttpHelper.post(url, post);

                // The result code is read from "ret" first, then "code"; when neither is present r
                // stays empty and ret stays 0, which counts as success. For example {"code":"3"}
                // gives ret 3 and takes the failure branch.
                int ret = 0;
                String orderId = "0";
                try {
                    String r = "";
                    if (json.has("ret"))
                        r = json.get("ret").toString();
                    else if (json.has("code"))
                        r = json.get("code").toString();
                    if (r.length() == 0)
                        ret = 0;
                    else
                        ret = Integer.parseInt(r);

                    // On failure the server's message is shown as the code inside the
                    // failed-payment text; when there is no message an empty code is shown.
                    if (ret != 0) {
                        String msg = "";
                        if (json.has("msg"))
                            msg = json.get("msg").toString();
                        else if (json.has("code"))
                            msg = json.get("Msg").toString();

                        CometIabHelper.showFails(msg);
                        Log.e(TAG, msg);
                        return;
                    } else {
                        // On success the order id is taken from the "Msg" field, not from "msg".
                        orderId = json.get("Msg").toString();
                        Advertise.model().spendTapjoyPoints(Integer.parseInt(amount), orderId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                Log.d(TAG, "Order ID :" + orderId);
            }
        }.start();
    }

    /**
     * Waits for setup and then queries synchronously inside the setup callback. On success the
     * SkuDetails, in the same order as moreSkus, go to the inventory delegate on the UI thread.
     * Each failure path shows a code and then calls the delegate's no-argument txwyDidInventory,
     * so the caller always gets exactly one answer: "01" for a setup failure, "08" for a disposed
     * helper and "09" for a query error.
     */
    public void queryInventory(final List<String> moreSkus) {
        m_IabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                final Context ctx = CometOptions.appActivity;

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d(TAG, "Problem setting up in-app billing: " + result);

                    showFails("01");
                    PassportHelper.model(ctx).m_inventory_delegete.txwyDidInventory();
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (m_IabHelper == null) {
                    showFails("08");
                    PassportHelper.model(ctx).m_inventory_delegete.txwyDidInventory();
                    return;
                }

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                // Declared final so the UI-thread Runnable below can hand the finished list to the
                // delegate.
                final List<SkuDetails> skus = new ArrayList<SkuDetails>();
                try {
                    Inventory inventory = m_IabHelper.queryInventory(true, moreSkus);

                    // Iterate each sku in the list we querried
                    for (String sku : moreSkus) {
                        SkuDetails skuDetails = inventory.getSkuDetails(sku);
                        Log.d(TAG, "Get sku details: " + skuDetails);
                        skus.add(skuDetails);
                    }
                    // The list result is posted to m_ctx's UI thread; the failure calls above run
                    // the delegate directly on the callback's thread.
                    m_ctx.runOnUiThread(new Runnable() {
                        public void run() {
                            PassportHelper.model(ctx).m_inventory_delegete.txwyDidInventory(skus);
                        }
                    });
                } catch (IabException e) {
                    showFails("09");
                    PassportHelper.model(ctx).m_inventory_delegete.txwyDidInventory();
                    e.printStackTrace();
                    return;
                }
            }
        });
    }

    /**
     * Static activity set by init, used for UI-thread posting, resource lookup, the purchase flow,
     * and setResult/finish after consumption.
     */
    public static Activity m_ctx;

    /**
     * Runs on a background thread because it posts to the pay server. It asks for an order priced
     * from the SkuDetails, using cur 3 and paytype 47, and wraps the returned id as JSON. That
     * JSON becomes the developer payload of the purchase flow for m_sku, which
     * mPurchaseFinishedListener later parses back. A failed order shows the server message and no
     * purchase flow starts.
     */
    private void getOrder(final SkuDetails sku) {
        final Context ctx = CometOptions.appActivity;
        new Thread() {
            public void run() {
                String post = "";
                String url = "";
                if (PassportHelper.model(ctx).m_appid.equals("10000000")) {
                    post = String.format(Locale.CHINESE, "amount=%s&currency=%s&cur=%d&gameId=%s&serverId=%s&passportid=%d&username=%s&paytype=%d&mark=%s", sku.getAmount()
                            , sku.getCur(), 3, "14051", m_svrId, 123456
                            , CometPassport.urlencode("idio"), 47, CometPassport.urlencode(m_mark));
                    url = String.format(Locale.CHINESE, "http://%s/srv/getorder.ashx", CometOptions.getPayHost());
                } else {
                    post = String.format(Locale.CHINESE, "amount=%s&currency=%s&cur=%d&gameId=%s&serverId=%s&passportid=%d&username=%s&paytype=%d&mark=%s", sku.getAmount()
                            , sku.getCur(), 3, PassportHelper.model(ctx).m_appid
                            , m_svrId, Integer.parseInt(PassportHelper.model(ctx).m_uid)
                            , CometPassport.urlencode(PassportHelper.model(ctx).m_uname), 47, CometPassport.urlencode(m_mark));
                    url = String.format(Locale.CHINESE, "http://%s/srv/getorder.ashx", CometOptions.getPayHost());
                }

                Log.d(TAG, post);
                JSONObject json = HttpHelper.post(url, post);

                int ret = 0;
                String orderId = "0";

                try {
                    String r = "";
                    if (json.has("ret"))
                        r = json.get("ret").toString();
                    else if (json.has("code"))
                        r = json.get("code").toString();
                    // Same parsing as getAdOrder: a missing "ret" and "code" leaves ret at 0,
                    // which is treated as success.
                    if (r.length() == 0)
                        ret = 0;
                    else
                        ret = Integer.parseInt(r);

                    if (ret != 0) {
                        String msg = "";
                        if (json.has("msg"))
                            msg = json.get("msg").toString();
                        else if (json.has("code"))
                            msg = json.get("Msg").toString();

                        CometIabHelper.showFails(msg);
                        Log.e(TAG, msg);
                        return;
                    } else
                        orderId = json.get("Msg").toString();


                    // Turns the bare id into the payload form, e.g. "A1" becomes {"orderid":"A1"};
                    // the orderid key must match what mPurchaseFinishedListener reads.
                    JSONObject payload = new JSONObject();
                    payload.put("orderid", orderId);
                    orderId = payload.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Code "05" means the order reply could not be read or wrapped; no purchase is
                    // started.
                    showFails("05");
                    return;
                }

                Log.d(TAG, "Order ID :" + orderId);

                // The app id, parsed as an int, is the request code; handleActivityResult passes
                // the activity result back to the helper with it.
                m_IabHelper.launchPurchaseFlow(m_ctx, m_sku, Integer.parseInt(PassportHelper.model(ctx).m_appid), mPurchaseFinishedListener, orderId);

                // An empty TalkingData id means no analytics; otherwise the charge request is
                // recorded under the payload string, with the sku's amount as both the currency
                // amount and the virtual amount.
                String TalkingDataAppID = CometPassport.getTalkingDataID(PassportHelper.model(ctx).m_appid);
                if (TalkingDataAppID == "" || TalkingDataAppID.length() == 0) {

                } else {
                    TDGAVirtualCurrency.onChargeRequest(orderId, sku.getTitle(), sku.getAmount(), sku.getCur(), sku.getAmount(), "google play");

                }
            }
        }.start();
    }

    /**
     * Posts the signed receipt to the pay server's callback on a background thread. The purchase
     * is consumed only when the server answers ret 0. If the server rejects the receipt or its
     * reply cannot be parsed, the purchase stays owned, so the next pay or missOrderPay finds it
     * in the inventory and submits it again.
     */
    private void submit(final Purchase purchase) {
        new Thread() {
            public void run() {
                String receipt;
                // The receipt carries Google Play's original purchase JSON and its signature under
                // fixed keys, then is url-encoded as the single receipt form field.
                JSONObject receiptJson = new JSONObject();
                try {
                    receiptJson.put("INAPP_PURCHASE_DATA", purchase.getOriginalJson());
                    receiptJson.put("INAPP_DATA_SIGNATURE", purchase.getSignature());
                    receipt = receiptJson.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Code "06" means the receipt JSON could not be built; nothing is sent.
                    showFails("06");
                    return;
                }
                String post = String.format(Locale.CHINESE, "receipt=%s", CometPassport.urlencode(receipt));
                Log.d(TAG, post);
                JSONObject json = HttpHelper.post(String.format(Locale.CHINESE, "http://%s/pay/googleplay/callback.ashx?format=json", CometOptions.getPayHost()), post);

                int ret = 0;
                String msg = "";
                try {
                    String r = "";
                    if (json.has("ret"))
                        r = json.get("ret").toString();
                    else if (json.has("code"))
                        r = json.get("code").toString();
                    if (r.length() == 0)
                        ret = 0;
                    else
                        ret = Integer.parseInt(r);

                    // Unlike getOrder, the message is read whatever ret is, so it can be logged
                    // for both outcomes.
                    if (json.has("msg"))
                        msg = json.get("msg").toString();
                    else if (json.has("code"))
                        msg = json.get("Msg").toString();

                    Log.d(TAG, "Payment Submit:" + msg);

                    if (ret != 0) {
                        CometIabHelper.showFails(msg);
                    } else {
                        // Consumption is started on the UI thread; its result arrives in
                        // mConsumeFinishedListener, which finishes the activity and reports the
                        // payment.
                        m_ctx.runOnUiThread(new Runnable() {
                            public void run() {
                                m_IabHelper.consumeAsync(purchase, mConsumeFinishedListener);
                                final Context ctx = CometOptions.appActivity;

                                String TalkingDataAppID = CometPassport.getTalkingDataID(PassportHelper.model(ctx).m_appid);
                                if (TalkingDataAppID == "" || TalkingDataAppID.length() == 0) {

                                } else {
                                    TDGAVirtualCurrency.onChargeSuccess(purchase.getOrderId());
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Code "07" means the server's reply could not be parsed; the purchase is left
                    // unconsumed.
                    showFails("07");
                }
            }
        }.start();
    }

    /**
     * Handles the inventory query that pay starts. Failure shows "04". On success it stores the
     * inventory and scans the owned skus. The first one with a purchase is announced with the
     * retry notice and submitted, and the method returns without buying m_sku. Only when nothing
     * is owned does getOrder place a new order for m_sku, so one pay call handles at most one
     * purchase.
     */
    static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Is it a failure?
            if (result.isFailure()) {
                Log.d(TAG, "Failed to query inventory: " + result);
                showFails("04");
                return;
            } else {
                Log.d(TAG, "Query inventory was successful.");

                // Any owned purchase is submitted again before a new order is placed
                CometIabHelper.model().m_Inventory = inventory;
                List<String> SkuList = inventory.getAllOwnedSkus();

                for (int i = 0; i < SkuList.size(); i++) {
                    String sku = SkuList.get(i);
                    Purchase goldPurchase = inventory.getPurchase(sku);
                    if (goldPurchase != null) {
                        Log.d(TAG, "We have " + sku + ". Consuming it.");

                        final Context ctx = CometOptions.appActivity;
                        NotifyWnd.show(ctx.getString(CometIabHelper.model().getIdentifier("ERROR_PAY_RETRY", "string")));
                        CometIabHelper.model().submit(goldPurchase);
                        return;
                    }
                }


                Log.d(TAG, "Initial inventory query finished.");
                SkuDetails sku = inventory.getSkuDetails(CometIabHelper.model().m_sku);

                CometIabHelper.model().getOrder(sku);
            }
        }
    };

    /**
     * Same failure handling and owned-purchase scan as mGotInventoryListener, but when nothing is
     * owned it only logs and ends, leaving no order behind.
     */
    static IabHelper.QueryInventoryFinishedListener mMissOrderGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Is it a failure?
            if (result.isFailure()) {
                Log.d(TAG, "Failed to query inventory: " + result);
                showFails("04");
                return;
            } else {
                Log.d(TAG, "Query inventory was successful.");

                // Any owned purchase is submitted again
                CometIabHelper.model().m_Inventory = inventory;
                List<String> SkuList = inventory.getAllOwnedSkus();

                for (int i = 0; i < SkuList.size(); i++) {
                    String sku = SkuList.get(i);
                    Purchase goldPurchase = inventory.getPurchase(sku);
                    if (goldPurchase != null) {
                        Log.d(TAG, "We have " + sku + ". Consuming it.");

                        final Context ctx = CometOptions.appActivity;
                        NotifyWnd.show(ctx.getString(CometIabHelper.model().getIdentifier("ERROR_PAY_RETRY", "string")));

                        CometIabHelper.model().submit(goldPurchase);
                        return;
                    }
                }
                Log.d(TAG, "Initial inventory query finished.");
            }

        }
    };


    /**
     * Runs after the helper consumes a purchase. On success it clears the saved pending order,
     * returns RESULT_OK from m_ctx and finishes it. It then reports the payment to the pay
     * delegate with the sku, amount and currency from m_Inventory. An exception in that lookup or
     * report is only printed and does not undo the consumption. Failure shows code "03" and leaves
     * the order saved.
     */
    static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

                    if (result.isSuccess()) {
                        Log.d(TAG, "Consumption successful. Provisioning.");
                        CometPreferences.clearOrder();
                        final Intent itp = new Intent();
                        m_ctx.setResult(Activity.RESULT_OK, itp);
                        m_ctx.finish();

                        try {
                            SkuDetails sku = CometIabHelper.model().m_Inventory.getSkuDetails(purchase.getSku());
                            PassportHelper.model(m_ctx).m_pay_delegete.txwyDidPay(sku.getSku(), sku.getAmount(), sku.getCur(), 1);
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    } else {
                        Log.d(TAG, "Error while consuming: " + result);
                        showFails("03");
                    }
                    Log.d(TAG, "End consumption flow.");
                }
            };

    /**
     * Instance listener passed by getOrder; once m_IabHelper is disposed, results are ignored. A
     * failure shows "02" unless the user cancelled, and resets lastClick in both cases, because
     * showFails is skipped on cancel. A success saves the pending order and then submits the
     * receipt.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            Log.e(TAG, "code is: " + result.getResponse());

            if (m_IabHelper != null) {
                if (result.isFailure()) {
                    Log.d(TAG, "Error purchasing: " + result);
                    if (result.getResponse() != IabHelper.IABHELPER_USER_CANCELLED) {
                        showFails("02");
                    }
                    InventoryActivity.lastClick = 0;
                    return;
                }

                Log.d(TAG, "Purchase successful.");
                Log.d(TAG, "Purchase is " + purchase.getSku() + ". Starting consumption.");
                // kept until the purchase is consumed, so InventoryActivity.checkOrder can offer it again
                try {
                    SkuDetails details = CometIabHelper.model().m_Inventory.getSkuDetails(purchase.getSku());
                    // The saved record combines the order id parsed from the payload with the
                    // sku's currency and amount, e.g.
                    // {"orderid":"A1","currency":…,"amounts":…,"sku":…}. If the payload is not the
                    // JSON that getOrder built, saving is skipped but submit still runs.
                    CometPreferences.saveOrder(new JSONObject().put("orderid", new JSONObject(purchase.getDeveloperPayload()).getString("orderid"))
                            .put("currency", details.getCur()).put("amounts", details.getAmount()).put("sku", purchase.getSku()).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CometIabHelper.model().submit(purchase);
            }

        }
    };

    /**
     * Looks the resource up by name in m_ctx's own package; Android returns 0 when no such
     * resource exists.
     */
    public int getIdentifier(String name, String defType) {
        Context ctx = m_ctx.getApplicationContext();
        return ctx.getResources().getIdentifier(name, defType, m_ctx.getPackageName());
    }

    /**
     * Shows the ERROR_PAY_FAILED string on the UI thread, formatted in CometOptions.lang with the
     * given code. The code is either a server message or one of the fixed codes "01" to "09" set
     * in this class. It also resets InventoryActivity.lastClick to 0. It can be called from any
     * thread, but m_ctx must already be set by init.
     */
    public static void showFails(final String code) {
        m_ctx.runOnUiThread(new Runnable() {
            public void run() {
                final Context ctx = CometOptions.appActivity;
                String msg = ctx.getString(CometIabHelper.model().getIdentifier("ERROR_PAY_FAILED", "string"));
                NotifyWnd.show(String.format(CometOptions.lang, msg, code));

                InventoryActivity.lastClick = 0;
            }
        });
    }
}
