package com.evrotia.commerce.tokencoin.order;

/**
 * Result of submitting one order (OrderSubmitter.submit). Both methods run on the network thread,
 * or at once on the caller's thread when there is no network.
 */
public abstract class AbsOrderSubmitCallback {

	/**
	 * The server took the order; the account's coins are already updated.
	 * 
	 * @param errorCode
	 *            always 0 here
	 */
	protected abstract void onSuccess(Order order, int errorCode);

	/**
	 * The order was not taken.
	 * 
	 * @param errorCode
	 *            the server's error code, or OrderSubmitter.ERROR_NETWORK / ERROR_DATA
	 */
	protected void onFail(Order order, int errorCode) {
	}
}
