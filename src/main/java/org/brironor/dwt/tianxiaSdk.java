package org.brironor.dwt;

import android.app.Activity;

import com.soldevel.and.txdy.uc.R;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.SDKTxwyPassportInfo;

import java.net.MalformedURLException;
import java.net.URL;

import org.brironor.common.EventDefine;
import org.brironor.common.NativeInterFace;

/**
 * The game's calls of the passport SDK. Each answers the engine through PushEventLua under the
 * code the engine called it with.
 */
public class tianxiaSdk {
	/**
	 * Consecutive codes from EventDefine.INIT_CRASH_REPORT; reordering them changes which answer
	 * the engine reads.
	 */
	static final int LOGIN = EventDefine.INIT_CRASH_REPORT;
	static final int PAY = EventDefine.INIT_CRASH_REPORT + 1;
	static final int LOGOUT = EventDefine.INIT_CRASH_REPORT + 2;
	static final int INVITE = EventDefine.INIT_CRASH_REPORT + 3;
	static final int FEED = EventDefine.INIT_CRASH_REPORT + 4;

	/** The app id and key the game ships with. */
	static void appInfo(Activity act) {
		// The key is looked up by name at run time, so a missing "applicationKey" string fails
		// here, not at build.
		SDKTxwyPassport.setAppInfo(act, act.getString(R.string.applicationId),
				act.getString(act.getResources().getIdentifier("applicationKey", "string", act.getPackageName())), "");
	}

	/** Answers uid, sid and name of the signed-in account. */
	public static void login(final Activity act) {
		// App info is set again before every sign-in.
		appInfo(act);
		SDKTxwyPassport.signIn(act, new SDKTxwyPassport.SignInDelegete() {
			public void txwyDidPassport() {
				SDKTxwyPassportInfo info = SDKTxwyPassport.getPassportInfo(act);
				// The uid is sent as text, so every value of the answer is a String.
				NativeInterFace.PushEventLua(LOGIN, Integer.toString(info.uid), info.sid, info.uname);
			}
		});
	}

	/** The store screen with the product; the game's order, uid and price go with it as the mark. */
	public static void productList(Activity act, String productId, String price, String orderId, String uid) {
		// The mark is "order,uid,price", e.g. "A17,42,30.00"; a comma inside any part would shift
		// the fields after it.
		SDKTxwyPassport.payWithProducts(act, productId, "", orderId + "," + uid + "," + price, 0,
				new SDKTxwyPassport.PayDelegete() {
					// Only a finished payment answers the engine; the bind and will-pay callbacks
					// send nothing.
					public void txwyDidBindAdExchange(String transactionId, Number reward, String itemCode, Number itemCount) {
					}

					public void txwyWillPay(String transactionId, Number pay, String itemCode, Number itemCount) {
					}

					public void txwyDidPay(String transactionId, Number reward, String itemCode, Number itemCount) {
						NativeInterFace.PushEventLua(PAY, transactionId, reward.toString(), itemCode, itemCount.toString());
					}
				});
	}

	public static void logout(Activity act) {
		SDKTxwyPassport.signOut(act);
		// Answered as soon as signOut returns.
		NativeInterFace.PushEventLua(LOGOUT);
	}

	public static void onFBinviteClick(Activity act, String content, String link) {
		SDKTxwyPassport.snsInviteWithTitle(act, act.getString(R.string.app_name), content + " " + link);
		// Answered as soon as snsInviteWithTitle returns. The message is content and link joined
		// by a space.
		NativeInterFace.PushEventLua(INVITE);
	}

	/** Answers the post's result: "success" or Facebook's refusal. */
	public static void onFBfeedClick(Activity act, String link, String caption) {
		try {
			SDKTxwyPassport.feed(act, new URL(link), caption, new SDKTxwyPassport.feedDelegete() {
				public void txwyDidFeed(String postId) {
					NativeInterFace.PushEventLua(FEED, postId);
				}
			});
		} catch (MalformedURLException e) {
			// A bad link answers FEED with the exception's message in place of a post id, so the
			// engine hears back either way.
			NativeInterFace.PushEventLua(FEED, e.getMessage());
		}
	}
}
