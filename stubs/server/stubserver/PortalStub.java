// Stand-in for the portal's web services and the instances' endpoints that the app calls, which
// can't be reached from here. It answers from the instances listed in stubs/server/instances.txt,
// over https on 127.0.0.1 with the certificate that the build makes, and keeps and prints what
// it receives.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PortalStub {
    /** Each instance's address with the emails of its users. */
    private static final Map<String, List<String>> INSTANCES = new LinkedHashMap<>();
    private static final List<String> RECEIVED = Collections.synchronizedList(new ArrayList<String>());

    private PortalStub() {
    }

    public static void main(String[] args) throws Exception {
        start();
    }

    /** Starts the server once in this JVM. */
    public static synchronized void ensureStarted() throws Exception {
        if (System.getProperty("stub.server.started") == null) {
            start();
            System.setProperty("stub.server.started", "true");
        }
    }

    /** What the refer, register and logout endpoints received, one line each. */
    public static List<String> received() {
        return RECEIVED;
    }

    private static void start() throws Exception {
        for (String line : Files.readAllLines(Paths.get(System.getProperty("stub.data")))) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                List<String> words = Arrays.asList(line.trim().split("\\s+"));
                INSTANCES.put(words.get(0), new ArrayList<>(words.subList(1, words.size())));
            }
        }
        char[] password = System.getProperty("stub.password").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        int port = Integer.getInteger("stub.port", 443);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", PortalStub::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("stand-in server: https://127.0.0.1:" + port + " serving " + INSTANCES.keySet());
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "").toLowerCase();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        boolean instance = INSTANCES.containsKey("https://" + host);
        String reply = null;
        int code = 200;
        if (host.equals("portal.example") && path.equals("/api/getinstancesfromemail")) {
            reply = lookUp(query.get("email"));
        } else if (host.equals("instances.example") && path.equals("/api/checkinstance")) {
            reply = check(query.get("url"));
        } else if ((host.equals("referral-service.example") && path.equals("/api/refercontact"))
                || (instance && path.equals("/index.php") && "refercontact".equals(query.get("cmd")))) {
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            keep("refer " + host + " " + form + (cookie == null ? "" : " cookie=" + cookie));
            // A contact with neither email nor phone can't be reached: the request is refused.
            boolean reachable = !(form.getOrDefault("email", "") + form.getOrDefault("contact", "")).isEmpty();
            reply = reachable ? "{\"status\": " + !form.getOrDefault("name", "").isEmpty() + "}"
                    : "{\"error\": \"no email or phone\"}";
            code = reachable ? 200 : 400;
        } else if (instance && path.equals("/api/device/register")) {
            keep("register " + host + " " + form);
            reply = success(form.get("userID"), form.get("deviceID"));
        } else if (instance && path.equals("/api/device/logout")) {
            keep("logout " + host + " " + form);
            reply = success(form.get("deviceID"));
        }
        byte[] body = (reply == null ? "{\"error\": \"not found\"}" : reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply == null ? 404 : code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The instances whose users include the email. */
    private static String lookUp(String email) {
        List<String> found = new ArrayList<>();
        for (Map.Entry<String, List<String>> instance : INSTANCES.entrySet()) {
            for (String user : instance.getValue()) {
                if (user.equalsIgnoreCase(String.valueOf(email))) {
                    found.add(quote(instance.getKey()));
                }
            }
        }
        return "{\"status\": " + !found.isEmpty() + ", \"data\": [" + String.join(", ", found) + "]}";
    }

    /** Whether the address is one of the instances, with a message either way. */
    private static String check(String url) {
        boolean valid = INSTANCES.containsKey(url);
        String message = url == null ? "No address was given"
                : valid ? url + " is a registered instance" : url + " is not a registered instance";
        return "{\"message\": " + quote(message) + ", \"isvalid\": " + valid + "}";
    }

    /** 1 when every required field is given. */
    private static String success(String... required) {
        for (String field : required) {
            if (field == null || field.isEmpty()) {
                return "{\"success\": 0}";
            }
        }
        return "{\"success\": 1}";
    }

    private static void keep(String record) {
        RECEIVED.add(record);
        System.out.println("stand-in server received: " + record);
    }

    private static Map<String, String> parseForm(String encoded) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] parts = pair.split("=", 2);
                fields.put(URLDecoder.decode(parts[0], "UTF-8"),
                        parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
