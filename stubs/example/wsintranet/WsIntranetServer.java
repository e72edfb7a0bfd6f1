// Replacement for the app's server (https://ws-intranet.example), which cannot be had here: a small
// HTTPS server on 127.0.0.1:443 (port: system property stub.port) with the two pages the app calls.
//  - GET  /INTRANET_CONECTION.php answers the line OK (the live scan's check).
//  - POST /HHM_functions.php checks login and password against those it was started with, then by
//    typeaction: SET_DATA_USER, SET_PRODUCTSCAN and SET_EVALUATION_USER keep the form they got
//    (received()) and answer OK; SET_TRIAL_FREE and SET_COUPONS are the licence side and always
//    refuse ({"result":"NO"}, {"result":"INCORRECT"}); anything else is an error answer.
// Its key pair is the PKCS12 file named by the system property stub.keystore (password
// stub.keystore.password, default changeit), made at build time by the JDK's keytool
// (src/build/keystore.sh); the client JVM trusts it as javax.net.ssl.trustStore and maps the
// host name to this machine with jdk.net.hosts.file (stubs/ws-intranet.hosts).
package example.wsintranet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class WsIntranetServer {
    private static HttpsServer server;
    private static String login;
    private static String password;
    private static final List<Map<String, String>> RECEIVED = Collections.synchronizedList(new ArrayList<>());

    private WsIntranetServer() { }

    /**
     * Starts the server once for the whole JVM. Each Robolectric sandbox loads this class again,
     * so the call goes to the copy of the system class loader, which owns the port and the record.
     */
    public static synchronized void start(String user, String pwd) throws Exception {
        ClassLoader system = ClassLoader.getSystemClassLoader();
        if (WsIntranetServer.class.getClassLoader() != system) {
            Class.forName(WsIntranetServer.class.getName(), true, system)
                    .getMethod("start", String.class, String.class).invoke(null, user, pwd);
            return;
        }
        login = user;
        password = pwd;
        if (server != null) return;
        char[] storePassword = System.getProperty("stub.keystore.password", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keys.load(in, storePassword);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, storePassword);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        int port = Integer.getInteger("stub.port", 443);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/INTRANET_CONECTION.php", exchange -> answer(exchange, 200, "OK"));
        https.createContext("/HHM_functions.php", WsIntranetServer::functions);
        https.start();
        server = https;
    }

    /** The forms that were kept, oldest first (from the system class loader's copy). */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> received() throws Exception {
        ClassLoader system = ClassLoader.getSystemClassLoader();
        if (WsIntranetServer.class.getClassLoader() != system)
            return (List<Map<String, String>>) Class.forName(WsIntranetServer.class.getName(), true, system)
                    .getMethod("received").invoke(null);
        synchronized (RECEIVED) {
            return new ArrayList<>(RECEIVED);
        }
    }

    private static void functions(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "{\"result\":\"ERROR\"}");
            return;
        }
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (!String.valueOf(login).equals(form.get("login")) || !String.valueOf(password).equals(form.get("password"))) {
            answer(exchange, 403, "{\"result\":\"ERROR\"}");
            return;
        }
        String action = String.valueOf(form.get("typeaction"));
        switch (action) {
            case "SET_DATA_USER":
            case "SET_PRODUCTSCAN":
            case "SET_EVALUATION_USER":
                RECEIVED.add(form);
                answer(exchange, 200, "OK");
                break;
            case "SET_TRIAL_FREE":
                answer(exchange, 200, "{\"result\":\"NO\"}");
                break;
            case "SET_COUPONS":
                answer(exchange, 200, "{\"result\":\"INCORRECT\"}");
                break;
            default:
                answer(exchange, 400, "{\"result\":\"ERROR\"}");
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = (text + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
