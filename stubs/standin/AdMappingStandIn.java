// Stands in for the ad SDK's unit-id mapping service (com.mobvista.msdk.base.common.CommonConst
// .MAPPING_URL, path /mapping), which MappingController asks with a form of "app_id_plat" (the
// app's id on the other platform, as the SDK's coder gives it) and "mp" (the platform). Keeps the
// mappings it is given in memory and answers one as the JSON object that MappingInfo parses
// (appIdMv, apiKeyMv, unitMapping); an id it does not know gets 404. Values are served as they were
// given: nothing here codes or decodes them.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdMappingStandIn implements StandInServer.Part {

	private final Map<String, JSONObject> mappings = new HashMap<String, JSONObject>();

	@Override
	public String path() {
		return "/mapping";
	}

	/** Adds the mapping of one app id on one platform. */
	public synchronized void put(String platform, String appIdPlat, String appIdMv, String apiKeyMv,
			Map<String, String> unitMapping) {
		try {
			mappings.put(platform + "/" + appIdPlat, new JSONObject().put("appIdMv", appIdMv)
					.put("apiKeyMv", apiKeyMv).put("unitMapping", new JSONObject(unitMapping)));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			StandInServer.send(exchange, 405, "text/plain", new byte[0]);
			return;
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(StandInServer.readBody(exchange), StandInServer.UTF8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		JSONObject mapping;
		synchronized (this) {
			mapping = mappings.get(form.get("mp") + "/" + form.get("app_id_plat"));
		}
		if (mapping == null) {
			StandInServer.sendJson(exchange, 404, "{\"error\":\"no mapping\"}");
			return;
		}
		StandInServer.sendJson(exchange, 200, mapping.toString());
	}
}
