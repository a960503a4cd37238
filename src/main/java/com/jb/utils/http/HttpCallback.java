package com.jb.utils.http;

/**
 * Result of one network request: the response text, or a failure with the status (the HTTP code
 * where there was one), a reason code and a description.
 */
public interface HttpCallback {
	public void onSuccess(String result);

	public void onFailure(int status, int reason, String description);
}
