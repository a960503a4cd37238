// Stands in for the Mobvista ad SDK's JSON answer handler
// (com.mobvista.msdk.base.common.net.handler.JsonResponseHandler): an answer body that is a JSON
// object goes to onSuccess, anything else to onFailed.
package com.mobvista.msdk.base.common.net.handler;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonResponseHandler {

	public abstract void onSuccess(JSONObject jsonObject);

	public abstract void onFailed(String errorMsg);

	/**
	 * Hands a received body on as a JSON object, or fails with the parse error.
	 */
	public void onResponse(String body) {
		JSONObject json;
		try {
			json = new JSONObject(body);
		} catch (JSONException e) {
			onFailed("response is no JSON object: " + e.getMessage());
			return;
		}
		onSuccess(json);
	}
}
