package standin;

import com.android.vending.billing.BillingServiceStandIn;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for the VIP subscription server (com.android.vending.billing.subscription
 * SubscriptionChecker and SubscriptionVerifier): keeps each account's subscription in memory. A
 * reported purchase is checked with Play, here the billing stand-in the host wired: only a paid
 * purchase it holds (one a test gave it) is accepted; the account then has that subscription,
 * which the app server stand-in reports as VIP state 1. Accounts are those of
 * AccountServerStandIn, found by their access token.
 *
 * POST /api/v1/subscription/query (access_token, package_name) -> {"subscriptionId": sku or ""};
 * /verify (access_token, package_name, subscription_id, purchase_token, ...) -> {"status":1}, or
 * 400 for a purchase Play does not hold.
 */
public class SubscriptionStandIn implements StandInServer.Part {

    private final BillingServiceStandIn play;

    public SubscriptionStandIn(BillingServiceStandIn play) {
        this.play = play;
    }

    @Override
    public String path() {
        return "/api/v1/subscription/";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = AccountServerStandIn.form(exchange);
        String action = exchange.getRequestURI().getPath().substring(path().length());
        AccountServerStandIn.Account account = AccountServerStandIn.byAccessToken(form.get("access_token"));
        if (account == null) {
            StandInServer.sendJson(exchange, 401, "{\"status\":401}");
        } else if ("query".equals(action)) {
            String sku;
            synchronized (AccountServerStandIn.class) {
                sku = account.subscription == null ? "" : account.subscription;
            }
            StandInServer.sendJson(exchange, 200, "{\"subscriptionId\":\"" + sku + "\"}");
        } else if ("verify".equals(action)) {
            String sku = form.get("subscription_id");
            boolean paid = play.owns(form.get("package_name"), sku, form.get("purchase_token"));
            if (paid) {
                synchronized (AccountServerStandIn.class) {
                    account.subscription = sku;
                }
            }
            StandInServer.sendJson(exchange, paid ? 200 : 400, paid ? "{\"status\":1}" : "{\"status\":400}");
        } else {
            StandInServer.sendJson(exchange, 404, "{\"status\":404}");
        }
    }
}
