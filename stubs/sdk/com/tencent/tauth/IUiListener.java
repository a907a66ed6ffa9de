// Stand-in for the QQ connect SDK's IUiListener: receives the outcome of a QQ request.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
