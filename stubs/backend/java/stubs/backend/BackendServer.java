/*
 * Runs one HTTPS server per test JVM that records each request body by path and answers from a
 * properties file reloaded by start(). Paths under /m/czapp/ get 403 unless the form's authkey is
 * the SHA-1 of today's date plus login_key. /indicator/ and /push/ always answer true, and other
 * paths get 404.
 */
package stubs.backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Replacement for the app's backend (https://portal.example/m/czapp/...) and the SDK's server
 * (https://api.cynovio.example/...), which can't be had here. An HTTPS server on 127.0.0.1:443 with
 * the key the build makes (target/backend.p12, also the test JVM's trust store); the JVM maps the
 * hosts to this machine with -Djdk.net.hosts.file=stubs/backend/hosts. Its data comes from
 * stubs/backend/data.properties.
 */
public final class BackendServer {
    private static final String DATA_FILE = "stubs/backend/data.properties";
    private static final String PASSWORD = "changeit";
    private static BackendServer instance;

    private final Properties data = new Properties();
    private final Map<String, List<String>> requests = new HashMap<>();

    private BackendServer() {
    }

    /** Starts the server once per JVM, and returns it with its data reloaded and its records cleared. */
    public static synchronized BackendServer start() throws Exception {
        if (instance == null) {
            BackendServer server = new BackendServer();
            server.listen();
            instance = server;
        }
        instance.reset();
        return instance;
    }

    /** Changes one data value until the next start(). */
    public synchronized void set(String key, String value) {
        data.setProperty(key, value);
    }

    /** The bodies received at a path, in order. */
    public synchronized List<String> requests(String path) {
        return new ArrayList<>(requests.getOrDefault(path, new ArrayList<>()));
    }

    private synchronized void reset() throws IOException {
        data.clear();
        try (Reader reader = Files.newBufferedReader(Path.of(DATA_FILE), StandardCharsets.UTF_8)) {
            data.load(reader);
        }
        requests.clear();
    }

    private void listen() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/backend.p12"))) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "backend");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String answer;
        synchronized (this) {
            requests.computeIfAbsent(path, p -> new ArrayList<>()).add(body);
            Map<String, String> form = parseForm(body);
            if (path.startsWith("/m/czapp/") && !authKey().equals(form.get("authkey"))) {
                status = 403;
                answer = "refused";
            } else if (path.equals("/m/czapp/app_cz_version_info.php")) {
                answer = json("result", data.getProperty("version.result"), "check", data.getProperty("version.check"),
                        "a_version", Integer.parseInt(data.getProperty("version.a_version")));
            } else if (path.equals("/m/czapp/userInfo.php")) {
                String memid = form.containsKey("kakaoId") ? memberByKakaoId(form.get("kakaoId")) : form.get("memid");
                answer = uid(memid) == null ? json("result", "true", "exist", "N")
                        : json("result", "true", "exist", "Y", "userId", memid, "uid", uid(memid));
            } else if (path.equals("/m/czapp/czLogin.php")) {
                String memid = form.get("memid");
                String password = data.getProperty("user." + memid + ".password");
                if (password != null && sha1(password + data.getProperty("receive_key")).equals(form.get("mempw"))) {
                    data.setProperty("user." + memid + ".regId", form.getOrDefault("RegID", ""));
                    answer = json("result", "true", "uid", uid(memid));
                } else {
                    answer = json("result", "false");
                }
            } else if (path.startsWith("/indicator/") || path.startsWith("/push/")) {
                answer = json("result", "true");
            } else {
                status = 404;
                answer = "not found";
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String uid(String memid) {
        return memid == null ? null : data.getProperty("user." + memid + ".uid");
    }

    private String memberByKakaoId(String kakaoId) {
        for (String key : data.stringPropertyNames()) {
            if (key.endsWith(".kakaoId") && data.getProperty(key).equals(kakaoId)) {
                return key.substring("user.".length(), key.length() - ".kakaoId".length());
            }
        }
        return null;
    }

    /** The day's key: SHA-1 hex of yyyyMMdd + login_key. */
    private String authKey() {
        return sha1(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + data.getProperty("login_key"));
    }

    private static String sha1(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.ISO_8859_1))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** A flat JSON object from name/value pairs. */
    private static String json(Object... pairs) {
        Map<Object, Object> object = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            object.put(pairs[i], pairs[i + 1]);
        }
        return new Gson().toJson(object);
    }
}
