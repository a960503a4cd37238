package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Stand-in for AWS STS, the one call the app makes (AWS SDK AWSSecurityTokenServiceClient):
 * AssumeRoleWithWebIdentity. A web identity token that AccountServerStandIn handed out gives
 * session credentials for one hour, bound to that account's identity id; S3StandIn accepts only
 * requests that carry a live session token. Sessions live in memory.
 *
 * POST / with Action=AssumeRoleWithWebIdentity, WebIdentityToken, RoleArn, RoleSessionName.
 */
public class StsStandIn implements StandInServer.Part {

    static final long SESSION_MS = 3600000L;

    /** A session: its keys, the identity id it may touch and when it expires. */
    static final class Session {
        final String accessKeyId = "ASIA" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase(Locale.US);
        final String secretKey = UUID.randomUUID().toString().replace("-", "");
        final String identityId;
        long expiresAt;

        Session(String identityId) {
            this.identityId = identityId;
            this.expiresAt = System.currentTimeMillis() + SESSION_MS;
        }
    }

    private static final Map<String, Session> SESSIONS = new HashMap<String, Session>();

    @Override
    public String path() {
        return "/";
    }

    /** Ends every session handed out so far, as if their hour had passed. */
    public static void expireSessions() {
        synchronized (SESSIONS) {
            for (Session session : SESSIONS.values()) {
                session.expiresAt = 0;
            }
        }
    }

    /** The live session of the token, or null. */
    static Session session(String sessionToken) {
        synchronized (SESSIONS) {
            Session session = sessionToken == null ? null : SESSIONS.get(sessionToken);
            return session == null || session.expiresAt <= System.currentTimeMillis() ? null : session;
        }
    }

    /** True when the token was handed out and has expired. */
    static boolean expired(String sessionToken) {
        synchronized (SESSIONS) {
            return sessionToken != null && SESSIONS.containsKey(sessionToken) && session(sessionToken) == null;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = AccountServerStandIn.form(exchange);
        if (!"/".equals(exchange.getRequestURI().getPath())
                || !"AssumeRoleWithWebIdentity".equals(form.get("Action"))) {
            StandInServer.send(exchange, 404, "text/plain", "not found".getBytes(StandInServer.UTF8));
            return;
        }
        AccountServerStandIn.Account account = AccountServerStandIn.byWebToken(form.get("WebIdentityToken"));
        if (account == null || form.get("RoleArn") == null || form.get("RoleSessionName") == null) {
            StandInServer.send(exchange, 400, "text/xml", ("<ErrorResponse xmlns=\"https://sts.amazonaws.com/doc/2011-06-15/\">"
                    + "<Error><Type>Sender</Type><Code>InvalidIdentityToken</Code><Message>The web identity token is not valid"
                    + "</Message></Error><RequestId>" + UUID.randomUUID() + "</RequestId></ErrorResponse>").getBytes(StandInServer.UTF8));
            return;
        }
        Session session = new Session(account.identityId);
        String sessionToken = "st-" + UUID.randomUUID();
        synchronized (SESSIONS) {
            SESSIONS.put(sessionToken, session);
        }
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        String xml = "<AssumeRoleWithWebIdentityResponse xmlns=\"https://sts.amazonaws.com/doc/2011-06-15/\">"
                + "<AssumeRoleWithWebIdentityResult>"
                + "<SubjectFromWebIdentityToken>" + account.identityId + "</SubjectFromWebIdentityToken>"
                + "<AssumedRoleUser><Arn>" + form.get("RoleArn") + "/" + form.get("RoleSessionName") + "</Arn>"
                + "<AssumedRoleId>" + session.accessKeyId + ":" + form.get("RoleSessionName") + "</AssumedRoleId></AssumedRoleUser>"
                + "<Credentials><SessionToken>" + sessionToken + "</SessionToken>"
                + "<SecretAccessKey>" + session.secretKey + "</SecretAccessKey>"
                + "<Expiration>" + iso.format(new Date(session.expiresAt)) + "</Expiration>"
                + "<AccessKeyId>" + session.accessKeyId + "</AccessKeyId></Credentials>"
                + "<Provider>standin</Provider>"
                + "</AssumeRoleWithWebIdentityResult>"
                + "<ResponseMetadata><RequestId>" + UUID.randomUUID() + "</RequestId></ResponseMetadata>"
                + "</AssumeRoleWithWebIdentityResponse>";
        StandInServer.send(exchange, 200, "text/xml", xml.getBytes(StandInServer.UTF8));
    }
}
