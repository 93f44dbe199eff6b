/*
 * Runs a single in-app payment through the payment library's base Activity. onCreate initializes
 * it with the app code and key and requests payment for a fixed product with fixed arguments, and
 * the callbacks report the outcome. A completed payment forwards the result text and the signature
 * from the extra JSON to native code; cancel and error show a message, and these three outcomes
 * close the Activity, while the product-list, payment-sequence and receipt callbacks only log and
 * toast.
 */
package org.brironor.common;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.nhn.android.appstore.iap.payment.NIAPActivity;
import com.nhn.android.appstore.iap.result.NIAPResult;

import org.json.JSONException;
import org.json.JSONObject;

public	class	nhnBilling	extends	NIAPActivity	{

	private final String APP_CODE = "YOUR_APP_CODE";
	private final String IAP_KEY  = "YOUR_IAP_KEY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 결제 결과는 onPaymentCompleted()로 전달되며, 이때 Activity는 finish 됩니다.
		initialize(APP_CODE, IAP_KEY);
		requestPayment("1000001934", 1000, "extra");
	}

	@Override
	public void onPaymentCompleted(NIAPResult result) {
		try {
			// If the extra value is not JSON or has no signature, the exception is ignored and
			// native code receives nothing, though finish still runs.
			String	signatureOrigin	=	new	JSONObject(result.getExtraValue()).getString("signature");
			String	resultString	=	result.getResult();
			nhnBillingRes( resultString,signatureOrigin );
		} catch (JSONException e) {
		}
	        
		finish();
	}
	
	/** 상품 목록 조회에 대한 결과가 전달되는 메서드 */
	@Override
	public void onReceivedProductInfos(NIAPResult result) {
		printResult("\uc0c1\ud488 \ubaa9\ub85d \uc870\ud68c", result);
	}

	/** 결제 화면 요청 (결제 승인 및 결제 발급)에 대한 결과가 전달되는 메서드 */
	@Override
	public void onReceivedPaymentSeq(NIAPResult result) {
		printResult("\uacb0\uc81c\ufffd?\ubc1c\uae09", result);
	}

	/** 결제 내역 조회에 대한 결과를 전달되는 메서드 */
	@Override
	public void onReceivedReceipt(NIAPResult result) {
		printResult("\uacb0\uc81c \ub0b4\uc5ed \ud655\uc778", result);
	}

	@Override
	public void onPaymentCanceled(NIAPResult result) {
		Toast.makeText(this, "Payment Canceled", Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void onError(NIAPResult result) {
		printErrorResult(result);
		finish();
	}

	/** 정상결과만 확인하는 로직입니다. (toast 출력) */
	private void printResult(String methodDesc, NIAPResult result) {
		if(result != null) {
			String message = "[ " + methodDesc + " ]";
			message += "\n\uc694\uccad\ufffd?\ufffd\ufffd : " + result.getRequestType().getDesc();
			message += "\n\uacb0\uacfc : " + result.getResult();
			Log.i("NIAP_SAMPLE", message);
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
	}

	/** 각 함수별 에러처리를 확인하는 로직입니다. (Log 출력) */
	private void printErrorResult(NIAPResult result) {
		String requestType = "";
		String code = "";
		String message = "";

		// If reading either code or message fails, code becomes ERS999 and message keeps its
		// default text; with a null result the log shows empty fields and no toast appears.
		if(result != null) {
			requestType = result.getRequestType().getDesc();

			message = "\ufffd?\ufffd?\uc5c6\ub294 \uc624\ub958\ufffd?\ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ufffd?";
			try {
				JSONObject json = new JSONObject(result.getResult());
				code = json.getString("code");
				message = json.getString("message");
			} catch (Exception e) {
				code = "ERS999";
			}

			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}

		Log.i("NIAP_SAMPLE", "\uc694\uccad \ufffd?\ufffd\ufffd : " + requestType
				+  ",\n\uc624\ub958 \ucf54\ub4dc : " + code + ",\n\uc624\ub958 \uc124\uba85 " + message);
	}
	
	public	native	static	void	nhnBillingRes( String res,String signature );	

}
