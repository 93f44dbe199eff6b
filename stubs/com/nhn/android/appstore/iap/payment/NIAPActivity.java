// Stand-in for NHN's in-app purchase SDK (an app store's billing, not available here).
// requestPayment starts the store's payment screen (PAYMENT_ACTION) for a result. The screen answers
// unpaid (answer()) unless the user pays (pay()); a paid answer carries the payment and the store's
// signature of it, a digest of the payment text.
package com.nhn.android.appstore.iap.payment;

import android.app.Activity;
import android.content.Intent;

import com.nhn.android.appstore.iap.result.NIAPResult;

import java.security.MessageDigest;

import org.json.JSONObject;

public abstract class NIAPActivity extends Activity {

	public static final String PAYMENT_ACTION = "com.nhn.android.appstore.iap.PAYMENT";
	public static final int PAYMENT_REQUEST = 0x1a9;
	private static int payments;

	private String appCode;

	protected void initialize(String appCode, String iapKey) {
		this.appCode = appCode;
	}

	protected void requestPayment(String productCode, int price, String extra) {
		startActivityForResult(new Intent(PAYMENT_ACTION).putExtra("appCode", appCode)
				.putExtra("productCode", productCode).putExtra("price", price).putExtra("extra", extra), PAYMENT_REQUEST);
	}

	/** The payment screen's answer when the user does not pay; it ends with RESULT_CANCELED. */
	public static Intent answer() {
		return new Intent();
	}

	/** The user pays on the payment screen started with this request: its answer, with RESULT_OK. */
	public static Intent pay(Intent request) throws Exception {
		payments++;
		String payment = new JSONObject().put("paymentSeq", "NP" + payments)
				.put("productCode", request.getStringExtra("productCode")).put("price", request.getIntExtra("price", 0))
				.toString();
		StringBuilder signature = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest(payment.getBytes("UTF-8"))) {
			signature.append(String.format("%02x", b));
		}
		return new Intent().putExtra("result", payment).putExtra("extra",
				new JSONObject().put("extra", request.getStringExtra("extra")).put("signature", signature).toString());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PAYMENT_REQUEST) {
			return;
		}
		if (resultCode == RESULT_OK && data != null && data.hasExtra("result")) {
			onPaymentCompleted(new NIAPResult(NIAPResult.RequestType.PAYMENT, data.getStringExtra("result"),
					data.getStringExtra("extra")));
		} else {
			onPaymentCanceled(new NIAPResult(NIAPResult.RequestType.PAYMENT, "{\"code\":\"CANCELED\"}", null));
		}
	}

	public abstract void onPaymentCompleted(NIAPResult result);

	public abstract void onReceivedProductInfos(NIAPResult result);

	public abstract void onReceivedPaymentSeq(NIAPResult result);

	public abstract void onReceivedReceipt(NIAPResult result);

	public abstract void onPaymentCanceled(NIAPResult result);

	public abstract void onError(NIAPResult result);
}
