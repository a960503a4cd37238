package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the key server (com.jb.safebox.account.security.ServerKeyExchange): keeps the AES
 * secret (32 hex digits) each client registers under its client id, in memory. The app server
 * stand-in decrypts the fields a client sends encrypted and encrypts its replies with it.
 *
 * POST /api/v1/secret/exchange (client_id, secret).
 */
public class KeyExchangeStandIn implements StandInServer.Part {

    private static final Map<String, byte[]> SECRETS = new HashMap<String, byte[]>();

    @Override
    public String path() {
        return "/api/v1/secret/";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = AccountServerStandIn.form(exchange);
        String clientId = form.get("client_id");
        String secret = form.get("secret");
        if (!exchange.getRequestURI().getPath().endsWith("/exchange") || clientId == null
                || secret == null || !secret.matches("[0-9a-fA-F]{32}")) {
            StandInServer.sendJson(exchange, 400, "{\"status\":400}");
            return;
        }
        byte[] key = new byte[16];
        for (int i = 0; i < 16; i++) {
            key[i] = (byte) Integer.parseInt(secret.substring(2 * i, 2 * i + 2), 16);
        }
        synchronized (SECRETS) {
            SECRETS.put(clientId, key);
        }
        StandInServer.sendJson(exchange, 200, "{\"status\":1}");
    }

    /** The client's secret, or null when it exchanged none. */
    static byte[] secretOf(String clientId) {
        synchronized (SECRETS) {
            return clientId == null ? null : SECRETS.get(clientId);
        }
    }

    /** Decrypts a field the client encrypted (AES, Base64); null when it does not decrypt. */
    static String decrypt(byte[] key, String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandInServer.UTF8);
        } catch (Exception e) {
            return null;
        }
    }

    static String encrypt(byte[] key, String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandInServer.UTF8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
