package com.evrotia.commerce.tokencoin;

/**
 * Result of loading the account's coin figures from the server.
 */
public interface LoadCallback {

	void onLoadSuccess();

	/**
	 * @param errorCode
	 *            the order server's error code, a negative network/data error, or -999999 for an
	 *            unknown load control.
	 */
	void onLoadFail(int errorCode);
}
