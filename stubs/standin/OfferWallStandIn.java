package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the offer-wall server (tokencoin.example and accounts.example, /api/v2/...): the
 * coin-account register (Google account name -> account id), the ad list (read from
 * stubs/standin/files/offerwall_ads.json), the statistics events (an "activate" event of a listed
 * ad earns its coins once per account) and the orders (1 sync, 2 open-app reward for the ad of that package or app name, 3 commodity:
 * takes the price from the free coins, refused when they do not cover it; a commodity named
 * "VIP n ..." gives the app account of the same e-mail n VIP days, which the app server stand-in
 * reports). Accounts, coins and orders are kept in memory.
 */
public class OfferWallStandIn implements StandInServer.Part {

    /** One coin account. */
    static final class CoinAccount {
        final String id;
        final String gmail;
        int integral;
        final Set<Integer> paidAds = new HashSet<Integer>();
        final Set<String> orders = new HashSet<String>();

        CoinAccount(String id, String gmail) {
            this.id = id;
            this.gmail = gmail;
        }
    }

    private static final Map<String, CoinAccount> BY_GMAIL = new HashMap<String, CoinAccount>();
    private static final Map<String, CoinAccount> BY_ID = new HashMap<String, CoinAccount>();
    /** VIP days bought with coins: app account e-mail -> expiry (ms). */
    private static final Map<String, Long> VIP_UNTIL = new HashMap<String, Long>();

    private final File adsFile = new File(System.getProperty("safebox.files", "stubs/standin/files"),
            "offerwall_ads.json");

    @Override
    public String path() {
        return "/api/v2/";
    }

    /** Expiry (ms) of the VIP days bought with coins by the app account of this e-mail; 0: none. */
    public static synchronized long vipUntil(String email) {
        Long until = VIP_UNTIL.get(email);
        return until == null ? 0 : until;
    }

    /** The coins of the coin account of this Google account; -1 when it has none. */
    public static synchronized int coins(String gmail) {
        CoinAccount account = BY_GMAIL.get(gmail);
        return account == null ? -1 : account.integral;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = AccountServerStandIn.form(exchange);
        String action = exchange.getRequestURI().getPath().substring(path().length());
        try {
            String answer;
            synchronized (OfferWallStandIn.class) {
                answer = answer(action, form);
            }
            StandInServer.sendJson(exchange, answer == null ? 404 : 200,
                    answer == null ? "{\"status\":404}" : answer);
        } catch (JSONException e) {
            StandInServer.sendJson(exchange, 500, "{\"status\":500}");
        }
    }

    private String answer(String action, Map<String, String> form) throws IOException, JSONException {
        CoinAccount account = BY_ID.get(form.get("account_id"));
        if ("register".equals(action)) {
            String gmail = form.get("username");
            if (gmail == null || gmail.isEmpty()) {
                return "{\"status\":0}";
            }
            account = BY_GMAIL.get(gmail);
            if (account == null) {
                account = new CoinAccount("c" + (BY_ID.size() + 1), gmail);
                BY_GMAIL.put(gmail, account);
                BY_ID.put(account.id, account);
            }
            return new JSONObject().put("status", 1)
                    .put("data", new JSONObject().put("account_id", account.id)).toString();
        } else if ("ads".equals(action)) {
            JSONArray ads = ads();
            return new JSONObject().put("status", 1).put("data", new JSONObject().put("ads", ads)).toString();
        } else if ("statistics".equals(action)) {
            if (account != null && "activate".equals(form.get("event"))) {
                JSONObject ad = ad("ad_id", form.get("ad_id"));
                if (ad != null && account.paidAds.add(ad.getInt("ad_id"))) {
                    account.integral += ad.getInt("coin");
                }
            }
            return "{\"status\":1}";
        } else if ("order".equals(action)) {
            if (account == null) {
                return "{\"status\":0,\"error_code\":1}";
            }
            int type = Integer.parseInt(form.get("type"));
            String orderNo = form.get("order_no");
            if (type == 2 && account.orders.add(orderNo)) {
                JSONObject ad = ad("package_name", form.get("name"));
                ad = ad != null ? ad : ad("app_name", form.get("name"));
                if (ad != null && account.paidAds.add(ad.getInt("ad_id"))) {
                    account.integral += ad.getInt("coin");
                }
            } else if (type == 3 && !account.orders.contains(orderNo)) {
                int price = Integer.parseInt(form.get("coins"));
                Matcher days = Pattern.compile("VIP (\\d+)").matcher(form.get("name"));
                if (price <= 0 || price > account.integral || !days.find()) {
                    return "{\"status\":0,\"error_code\":2}";
                }
                account.orders.add(orderNo);
                account.integral -= price;
                long from = Math.max(System.currentTimeMillis(), vipUntil(account.gmail));
                VIP_UNTIL.put(account.gmail, from + Long.parseLong(days.group(1)) * 86400000L);
            }
            return new JSONObject().put("status", 1).put("data", new JSONObject()
                    .put("integral", account.integral).put("bonus", 0)).toString();
        }
        return null;
    }

    private JSONArray ads() throws IOException, JSONException {
        return new JSONArray(new String(Files.readAllBytes(adsFile.toPath()), StandInServer.UTF8));
    }

    private JSONObject ad(String key, String value) throws IOException, JSONException {
        JSONArray ads = ads();
        for (int i = 0; i < ads.length(); i++) {
            if (ads.getJSONObject(i).optString(key).equals(value)) {
                return ads.getJSONObject(i);
            }
        }
        return null;
    }
}
