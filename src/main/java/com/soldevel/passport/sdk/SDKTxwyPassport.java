/*
 * Static entry points for sign-in, payment, Facebook sharing and account binding, each forwarding
 * its arguments to the singleton from CometPassport.model(), to FacebookHelper, or to static
 * CometPassport calls. The nested interfaces are the callbacks those services report back through.
 * The friend lookup and the three feed variants hand their downstream call no listener. So they
 * first place their delegate, and for feeds the link, image and tags, in fields of the per-context
 * PassportHelper model, and that shared state must be filled before the Facebook call starts.
 */
package com.soldevel.passport.sdk;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;

import com.soldevel.passport.model.CometPassport;
import com.soldevel.passport.model.FacebookHelper;
import com.soldevel.passport.model.PassportHelper;

import java.net.URL;

import org.json.JSONArray;

public class SDKTxwyPassport extends Application
{
public static interface SignInDelegete
{
    public void txwyDidPassport();
}

public static interface BindFBDelegete
{
    public void txwyDidBindFB(String tx_passport);
}

public static interface PayDelegete
{
    /**
     * The three purchase callbacks share one shape: a transaction id, an amount, an item code and
     * an item count.
     */
    public void txwyDidBindAdExchange(String transactionId, Number reward, String itemCode, Number itemCount);
    public void txwyWillPay(String transactionId, Number pay, String itemCode, Number itemCount);
    public void txwyDidPay(String transactionId, Number reward, String itemCode, Number itemCount);
}

public static interface feedDelegete
{
    public void txwyDidFeed(String PostID);
}

public static interface snsGetDelegete
{
    public void txwyDidGet(JSONArray friends);
}

public static interface snsRewardsDelegete
{
    public void txwyDidRewards(JSONArray rewards);
}

public static interface guestUpgradeDelegete
{
    public void txwyDidUpgrade();
}

public static final SDKTxwyPassportInfo getPassportInfo(Activity ctx)
{
    return CometPassport.model().getPassportInfo(ctx);
}
public static final void setAppInfo(Activity ctx, String appId, String AppKey, String fuid)
{
    CometPassport.model().setAppInfo(ctx, appId, AppKey, fuid);
}
public static final void signIn(Activity ctx, SignInDelegete delegete)
{
    CometPassport.model().showSignIn(ctx, delegete);
}
public static final void setServerID(Activity ctx, String svrId)
{
}
public static final void pay(Activity ctx, String svrId, Integer golds, Double totalfee, String mark, Integer level, PayDelegete delegete)
{
    CometPassport.model().pay(ctx, svrId, golds, totalfee, mark, level, delegete);
}
public static final void signOut(Activity ctx)
{
    CometPassport.model().signOut(ctx);
}
public static final void bugReport(Activity ctx, String svrId, String nickname, String version)
{
    CometPassport.model().bugReport(ctx, svrId, nickname, version);
}
public static final void snsInviteWithTitle(Activity ctx, String title, String message)
{
    FacebookHelper.showinvite(ctx, title, message);
}
public static final void snsGetFriend(Activity ctx, snsGetDelegete delegete)
{
    // snsGet takes only the context, so the listener reaches it through this shared field; it must
    // be set first, and a second call before the result arrives replaces the first listener.
    PassportHelper.model(ctx).m_snsget_delegete = delegete;
    CometPassport.model().snsGet(ctx);
}
public static final void snsRewardWithSvrID(Activity ctx, String svrID, snsRewardsDelegete delegete)
{
    FacebookHelper.showgift(ctx, svrID, delegete);
}
public static final void guestUpgrade(Activity ctx, guestUpgradeDelegete delegete)
{
    CometPassport.model().guestUpgrade(ctx, delegete);
}
public static final void feed(Activity ctx, URL link, String message, feedDelegete delegete)
{
    // Only the link and delegate are written here, so an image or tags left by an earlier
    // feedWithImage or feedWithImageAndTags stay in the shared model; the last argument names the
    // variant.
    PassportHelper.model(ctx).m_url = link;
    PassportHelper.model(ctx).m_feed_delegete = delegete;
    FacebookHelper.showfeed(ctx, link, message, "feed");
}
public static final void feedWithImage(Activity ctx, URL link, String message, Bitmap image, feedDelegete delegete)
{
    PassportHelper.model(ctx).m_image = image;
    PassportHelper.model(ctx).m_url = link;
    PassportHelper.model(ctx).m_feed_delegete = delegete;
    FacebookHelper.showfeed(ctx, link, message, "image");
}
public static final void feedWithImageAndTags(Activity ctx, URL link, String message, Bitmap image, JSONArray tags, feedDelegete delegete)
{
    PassportHelper.model(ctx).m_tags = tags;
    PassportHelper.model(ctx).m_image = image;
    PassportHelper.model(ctx).m_url = link;
    PassportHelper.model(ctx).m_feed_delegete = delegete;
    FacebookHelper.showfeed(ctx, link, message, "tags");
}
public static final void bindFB(Activity ctx, String fbid, String email, BindFBDelegete delegete)
{
    CometPassport.model().bindfb(ctx, fbid, email, delegete);
}
public static final void ping(Activity ctx, String ip)
{
    CometPassport.ping(ip);
}
public static final void buy(Activity ctx, String svrId, String mark, Integer level, PayDelegete delegete)
{
    // buy reuses pay with golds 0 and totalfee 0.0, so only svrId, mark, level and the delegate
    // vary.
    CometPassport.model().pay(ctx, svrId, 0, 0D, mark, level, delegete);
}
public static final void payWithProducts(Activity ctx, String products, String svrId, String mark, Integer level, PayDelegete delegete)
{
    // products is the first argument here but moves to after level in the forwarded call.
    CometPassport.model().payWithProducts(ctx, svrId, mark, level, products, delegete);
}
}
