/*
 * Callbacks of the web login flow, which hand back the raw result Bundle.
 */
package com.baidu.oauth;

import android.os.Bundle;

public interface WebLoginCallback {
	void onCancel();
	void onComplete(Bundle values);
	void onError(String error);
}
