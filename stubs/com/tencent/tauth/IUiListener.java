// Stand-in for the Tencent QQ SDK (a sign-in service, not available here).
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
