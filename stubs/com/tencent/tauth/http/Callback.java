// Stand-in for com.tencent.tauth.http.Callback of the Tencent open API SDK (not served by any
// registry): the result hook of its calls.
package com.tencent.tauth.http;

public interface Callback {
	void onSuccess(Object response);

	void onFail(int ret, String msg);
}
