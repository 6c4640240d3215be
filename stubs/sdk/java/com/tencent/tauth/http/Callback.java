package com.tencent.tauth.http;

/**
 * Stand-in, part of the QQ stand-in (see com.tencent.tauth.TencentOpenAPI): the answer to a
 * request.
 */
public interface Callback {
	void onSuccess(Object result);

	void onFail(int ret, String msg);
}
