/*
 * Turns a finished account-registration request into a success or failure report on the
 * AccountHttpHandler that created it, carrying the gmail it was built with. The overload that
 * takes a response parses the body as JSON and reads status. The int-code overload and any JSON
 * error route to notifyFail. The request-only overload does nothing.
 */
package com.evrotia.commerce.tokencoin.account;

import com.sytadex.utils.net.e_2;
import com.jb.ga0.commerce.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 进行http请求后的回调处理
 */
class AccountHttpCallback implements e_2 {

	final AccountHttpHandler handler;

	final AccountHttpHandler.RequestCallback callback;

	final String gmail;

	AccountHttpCallback(AccountHttpHandler aHandler, AccountHttpHandler.RequestCallback aCallback,
			String aAccount) {
		handler = aHandler;
		callback = aCallback;
		gmail = aAccount;
	}

	@Override
	public void a(com.sytadex.utils.net.d.a httpRequest) {
	}

	@Override
	public void a(com.sytadex.utils.net.d.a httpRequest, com.sytadex.utils.net.e.b httpResponse) {
		try {
			JSONObject json = new JSONObject(com.jb.ga0.commerce.util.io.d.a(httpResponse.b()));
			int status = json != null ? json.getInt("status") : 0;

			LogUtils.d("AccountHttpHandler", "AccountHttpHandler::requestAccount==onFinish-->json:"
					+ json);

			// Example: a body of {"status":1,"data":{"account_id":"42"}} gives notifySuccess with
			// "42". Status 0 or any other value fails, and a missing data or account_id throws
			// into the catch below.
			if (1 == status) {
				JSONObject data = json.getJSONObject("data");
				String accountId = data.getString("account_id");
				handler.notifySuccess(callback, gmail, accountId);
			} else {
				handler.notifyFail(callback, gmail);
			}
		} catch (JSONException e) {
			LogUtils.log("AccountHttpHandler", "AccountHttpHandler::requestAccount-->", e);
			handler.notifyFail(callback, gmail);
		}
	}

	@Override
	public void a(com.sytadex.utils.net.d.a httpRequest, int resultCode) {
		handler.notifyFail(callback, gmail);
	}
}
