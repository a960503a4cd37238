package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app server (com.jb.safebox.amazon.api.AmazonApi): account state, password
 * login and change, the storage profiles of the services, the account's VIP state and trial, the
 * trial purchase and the storage. It works on the accounts of AccountServerStandIn (found by their
 * access token). Password fields come encrypted with the client's key-exchange secret and those
 * replies go back encrypted with it; a client without a secret gets status 40020.
 *
 * POST /api/v1/user/{authenticate, login, password, services, profiles, trial, purchase, storage}.
 */
public class AppServerStandIn implements StandInServer.Part {

    /** The trial service offered once per account: sku, length in days, the VIP state it gives. */
    static final String TRIAL_SKU = "com.jb.safebox.vip.trial";
    static final int TRIAL_DAYS = 3;
    static final int TRIAL_STATE = 1000;

    /** Storage limits per VIP state: id, capacity (MB), files. */
    static final String SERVICES = "[{\"id\":0,\"name\":\"Normal User\",\"capacity\":100,\"files\":50},"
            + "{\"id\":1,\"name\":\"VIP User\",\"capacity\":10240,\"files\":5000},"
            + "{\"id\":1000,\"name\":\"VIP Trial User\",\"capacity\":10240,\"files\":5000}]";

    @Override
    public String path() {
        return "/api/v1/user/";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = AccountServerStandIn.form(exchange);
        String action = exchange.getRequestURI().getPath().substring(path().length());
        AccountServerStandIn.Account account = AccountServerStandIn.byAccessToken(form.get("access_token"));
        if (account == null) {
            StandInServer.sendJson(exchange, 401, "{\"status\":401}");
            return;
        }
        if ("login".equals(action) || "password".equals(action)) {
            byte[] secret = KeyExchangeStandIn.secretOf(form.get("client_id"));
            if (secret == null) {
                StandInServer.sendJson(exchange, 200, "{\"status\":40020}");
                return;
            }
            if ("login".equals(action)) {
                login(exchange, account, secret, KeyExchangeStandIn.decrypt(secret, form.get("password")));
            } else {
                changePassword(exchange, account, secret,
                        KeyExchangeStandIn.decrypt(secret, form.get("old_password")),
                        KeyExchangeStandIn.decrypt(secret, form.get("new_password")));
            }
        } else if ("authenticate".equals(action)) {
            int status;
            synchronized (AccountServerStandIn.class) {
                status = account.password != null ? 1 : account.verified ? 0 : 2;
            }
            StandInServer.sendJson(exchange, 200, "{\"status\":" + status + "}");
        } else if ("services".equals(action)) {
            StandInServer.sendJson(exchange, 200, SERVICES);
        } else if ("profiles".equals(action)) {
            StringBuilder json = new StringBuilder("{\"services\":[{\"id\":" + vipState(account) + "}]");
            synchronized (AccountServerStandIn.class) {
                if (account.trialExpiresAt == 0) {
                    json.append(",\"available_trial_services\":[{\"service_name\":\"VIP Trial\",\"sku\":\"")
                            .append(TRIAL_SKU).append("\",\"trial_duration\":").append(TRIAL_DAYS).append("}]");
                }
            }
            StandInServer.sendJson(exchange, 200, json.append('}').toString());
        } else if ("trial".equals(action)) {
            long left;
            synchronized (AccountServerStandIn.class) {
                left = Math.max(0, account.trialExpiresAt - System.currentTimeMillis()) / 1000;
            }
            StandInServer.sendJson(exchange, 200, "{\"expires_in\":" + left + "}");
        } else if ("purchase".equals(action)) {
            boolean taken = false;
            synchronized (AccountServerStandIn.class) {
                if (TRIAL_SKU.equals(form.get("sku")) && account.trialExpiresAt == 0) {
                    account.trialExpiresAt = System.currentTimeMillis() + TRIAL_DAYS * 86400000L;
                    taken = true;
                }
            }
            StandInServer.sendJson(exchange, taken ? 200 : 400, taken ? "{\"status\":1}" : "{\"status\":400}");
        } else if ("storage".equals(action)) {
            StandInServer.sendJson(exchange, 200, "{\"status\":1}");
        } else {
            StandInServer.sendJson(exchange, 404, "{\"status\":404}");
        }
    }

    /** The first password given sets it; later ones must match it (else status 10004). */
    private void login(HttpExchange exchange, AccountServerStandIn.Account account, byte[] secret,
            String password) throws IOException {
        boolean ok;
        synchronized (AccountServerStandIn.class) {
            if (account.password == null && password != null && !password.isEmpty()) {
                account.password = password;
            }
            ok = password != null && password.equals(account.password);
        }
        String reply = ok ? "{\"status\":1,\"access_token\":{\"access_token\":\"tk-" + UUID.randomUUID()
                + "\",\"refresh_token\":\"rt-" + UUID.randomUUID() + "\",\"expires_in\":3600}}"
                : "{\"status\":10004}";
        StandInServer.send(exchange, 200, "text/plain; charset=utf-8",
                KeyExchangeStandIn.encrypt(secret, reply).getBytes(StandInServer.UTF8));
    }

    /** Needs the current password (none is set for an account from before passwords). */
    private void changePassword(HttpExchange exchange, AccountServerStandIn.Account account,
            byte[] secret, String oldPassword, String newPassword) throws IOException {
        boolean ok;
        synchronized (AccountServerStandIn.class) {
            ok = newPassword != null && !newPassword.isEmpty()
                    && (account.password == null || account.password.equals(oldPassword));
            if (ok) {
                account.password = newPassword;
            }
        }
        StandInServer.send(exchange, ok ? 200 : 400, "text/plain; charset=utf-8",
                KeyExchangeStandIn.encrypt(secret, ok ? "{\"status\":1}" : "{\"status\":10004}")
                        .getBytes(StandInServer.UTF8));
    }

    private static int vipState(AccountServerStandIn.Account account) {
        synchronized (AccountServerStandIn.class) {
            return account.subscription != null || OfferWallStandIn.vipUntil(account.email) > System.currentTimeMillis() ? 1
                    : account.trialExpiresAt > System.currentTimeMillis() ? TRIAL_STATE : 0;
        }
    }
}
