// Stands in for the game API server game-api.nanoo.so (HTTPS): coupon check and Android receipt validator.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public final class GameApiServer {
    private static HttpsServer server;
    private static String clientId, secret;
    private static final Properties coupons = new Properties();
    private static final Set<String> used = ConcurrentHashMap.newKeySet(), valid = ConcurrentHashMap.newKeySet();

    private interface Api {
        JSONObject answer(Map<String, String> form) throws Exception;
    }

    /** Serves on port 443 with the key in the javax.net.ssl.trustStore file; fresh state after stop(). */
    public static synchronized void start(String clientId, String secret) throws Exception {
        if (server != null) return;
        GameApiServer.clientId = clientId;
        GameApiServer.secret = secret;
        try (InputStream in = GameApiServer.class.getResourceAsStream("/coupons.properties")) {
            coupons.load(in);
        }
        char[] pass = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        final HttpsServer s = HttpsServer.create(new InetSocketAddress(443), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(tls));
        s.createContext("/v20160401/coupon/check", x -> serve(x, GameApiServer::coupon));
        s.createContext("/v20160401/purchase/receipt_validator_android", x -> serve(x, GameApiServer::receipt));
        Thread t = new Thread(s::start); // the dispatcher thread inherits daemon from its starter
        t.setDaemon(true);
        t.start();
        t.join();
        server = s;
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
        used.clear();
        valid.clear();
    }

    /** A test's own call: the validator answers "success" for purchases of this product from now on. */
    public static void markValid(String productId) {
        valid.add(productId);
    }

    private static JSONObject coupon(Map<String, String> f) throws Exception {
        String code = f.get("coupon"), uuid = f.get("uuid"), item = coupons.getProperty(code, "");
        String result = !clientId.equals(f.get("client_id")) || item.isEmpty() ? "invalid"
                : used.add(uuid + "/" + code) ? "success" : "used";
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        return new JSONObject().put("result", result).put("item", item).put("timestamp", time)
                .put("hash", hmac(clientId + result + uuid + code + item + time));
    }

    private static JSONObject receipt(Map<String, String> f) throws Exception {
        String product = new JSONObject(f.get("purchase")).getString("productId");
        String result = clientId.equals(f.get("client_id")) && valid.contains(product) ? "success" : "invalid";
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        return new JSONObject().put("result", result).put("product_id", product).put("timestamp", time)
                .put("hash", hmac(clientId + result + product + time));
    }

    private static String hmac(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return String.format("%064x", new BigInteger(1, mac.doFinal(text.getBytes(StandardCharsets.UTF_8))));
    }

    private static void serve(HttpExchange x, Api api) throws java.io.IOException {
        byte[] out = new byte[0];
        int status = 400;
        try (InputStream in = x.getRequestBody()) {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
            if ("POST".equals(x.getRequestMethod())) {
                out = api.answer(form).toString().getBytes(StandardCharsets.UTF_8);
                status = 200;
            }
        } catch (Exception e) {
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        x.getResponseHeaders().set("Content-Type", "application/json");
        x.sendResponseHeaders(status, out.length);
        x.getResponseBody().write(out);
        x.close();
    }
}
