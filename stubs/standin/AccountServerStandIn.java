package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the account server (com.jb.safebox.account.AccountApi): mails no code but keeps the
 * last code of each address for the caller that started it (lastCode), hands out access tokens,
 * registers an address with its code and gives the storage identity (identity id and a web
 * identity token that the STS stand-in accepts). Accounts live in memory; the app server, STS and
 * S3 stand-ins read them from here.
 *
 * POST /api/v1/account/code (email), /register_v2 (email), /register (email, code),
 * /identity (access_token); replies {"data": {...}}.
 */
public class AccountServerStandIn implements StandInServer.Part {

    /** One account of the stand-ins. */
    public static final class Account {
        public final String email;
        public final String accountId = UUID.randomUUID().toString();
        public final String accessToken = "at-" + UUID.randomUUID();
        public final String identityId = "id-" + UUID.randomUUID().toString().replace("-", "");
        /** The mailed code not used yet. */
        String code;
        /** True once the address was registered with a mailed code. */
        boolean verified;
        /** The account password set on the app server; null until one is set. */
        String password;
        /** Expiry (ms) of the trial VIP service; 0 when none was taken. */
        long trialExpiresAt;
        /** The Play subscription that SubscriptionStandIn accepted for the account; null when none. */
        String subscription;

        Account(String email) {
            this.email = email;
        }
    }

    private static final Map<String, Account> ACCOUNTS = new HashMap<String, Account>();
    /** Web identity tokens handed out, to the account they stand for. */
    private static final Map<String, Account> WEB_TOKENS = new HashMap<String, Account>();
    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public String path() {
        return "/api/v1/account/";
    }

    /** The code the server would have mailed to the address last, or null. */
    public static synchronized String lastCode(String email) {
        Account account = ACCOUNTS.get(email);
        return account == null ? null : account.code;
    }

    static synchronized Account byAccessToken(String accessToken) {
        for (Account account : ACCOUNTS.values()) {
            if (account.accessToken.equals(accessToken)) {
                return account;
            }
        }
        return null;
    }

    static synchronized Account byWebToken(String token) {
        return token == null ? null : WEB_TOKENS.get(token);
    }

    private static synchronized Account account(String email) {
        Account account = ACCOUNTS.get(email);
        if (account == null) {
            account = new Account(email);
            ACCOUNTS.put(email, account);
        }
        return account;
    }

    private static synchronized String newWebToken(Account account) {
        String token = "wt-" + UUID.randomUUID();
        WEB_TOKENS.put(token, account);
        return token;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String action = exchange.getRequestURI().getPath().substring(path().length());
        String email = form.get("email");
        if ("code".equals(action) && email != null && email.contains("@")) {
            Account account = account(email);
            synchronized (AccountServerStandIn.class) {
                account.code = String.format("%06d", RANDOM.nextInt(1000000));
            }
            StandInServer.sendJson(exchange, 200, "{\"status\":1}");
        } else if ("register_v2".equals(action) && email != null && email.contains("@")) {
            Account account = account(email);
            StandInServer.sendJson(exchange, 200, "{\"data\":{\"account_id\":\"" + account.accountId
                    + "\",\"name\":\"" + email.substring(0, email.indexOf('@')) + "\",\"key_chain\":\""
                    + email + "\",\"access_token\":\"" + account.accessToken + "\"}}");
        } else if ("register".equals(action) && email != null) {
            Account account;
            synchronized (AccountServerStandIn.class) {
                account = ACCOUNTS.get(email);
                if (account == null || account.code == null || !account.code.equals(form.get("code"))) {
                    account = null;
                } else {
                    account.code = null;
                    account.verified = true;
                }
            }
            if (account == null) {
                StandInServer.sendJson(exchange, 400, "{\"status\":10001}");
                return;
            }
            StandInServer.sendJson(exchange, 200, "{\"data\":{\"account_id\":\"" + account.accountId
                    + "\",\"name\":\"" + email.substring(0, email.indexOf('@'))
                    + "\",\"email\":\"" + email + "\",\"key_chain\":\"" + email
                    + "\",\"access_token\":\"" + account.accessToken
                    + "\",\"identity_id\":\"" + account.identityId + "\",\"token\":\""
                    + newWebToken(account) + "\"}}");
        } else if ("identity".equals(action)) {
            Account account = byAccessToken(form.get("access_token"));
            if (account == null) {
                StandInServer.sendJson(exchange, 401, "{\"status\":401}");
                return;
            }
            StandInServer.sendJson(exchange, 200, "{\"data\":{\"identity_id\":\"" + account.identityId
                    + "\",\"token\":\"" + newWebToken(account) + "\"}}");
        } else {
            StandInServer.sendJson(exchange, 404, "{\"status\":404}");
        }
    }

    /** The request's form fields (application/x-www-form-urlencoded body, else the query). */
    static Map<String, String> form(HttpExchange exchange) throws IOException {
        String text = new String(StandInServer.readBody(exchange), StandInServer.UTF8);
        if (text.isEmpty() && exchange.getRequestURI().getRawQuery() != null) {
            text = exchange.getRequestURI().getRawQuery();
        }
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
