// Stand-in for the app's own backend (not available): a small HTTP server on a loopback port that
// answers <host>/<api_version>/<service> as ObjectRequest expects ({"res":1,...} or
// {"res":0,"msg":...}). Its state lives in memory; reference data comes from stubs/server/data.
package com.talnevio.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {

    static final Logger LOG = Logger.getLogger("stub-server");
    static final Gson GSON = new Gson();

    /** What a service answers with when the call cannot be done; msg is shown to the user. */
    public static class Fail extends Exception {
        public Fail(String msg) {
            super(msg);
        }
    }

    /** One call: its parameters and the caller's session. */
    public class Call {
        public final Map<String, String> params;

        Call(Map<String, String> params) {
            this.params = params;
        }

        public String get(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }

        public String require(String key, String what) throws Fail {
            String value = params.get(key);
            if (value == null || value.trim().isEmpty()) throw new Fail("请输入" + what);
            return value.trim();
        }

        public int getInt(String key, int def) {
            try {
                return Integer.parseInt(get(key).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The logged-in user of this call's token. */
        public Accounts.User user() throws Fail {
            Accounts.User user = accounts.byToken(get("token"));
            if (user == null) throw new Fail("请先登录");
            return user;
        }
    }

    public interface Service {
        /** The answer's fields beside res and msg; null for none. */
        Object handle(Call call) throws Fail;
    }

    private final Map<String, Service> services = new HashMap<>();
    /** Uploaded images by path; other /img/ paths get the data's art of that path, or the placeholder. */
    private final Map<String, byte[]> images = java.util.Collections.synchronizedMap(new HashMap<String, byte[]>());
    final Path dataDir;
    public final Accounts accounts;
    public final AppInfo appInfo;
    public final Bills bills;
    public final Calculators calculators;
    public final Imports imports;
    private HttpServer http;
    private String baseUrl = "";
    private volatile boolean down;

    public StubServer(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        accounts = new Accounts(this);
        appInfo = new AppInfo(this);
        bills = new Bills(this);
        calculators = new Calculators(this);
        new Topics(this);
        new Cards(this);
        imports = new Imports(this, bills);
        register("image.upload", call -> {
            call.user();
            return Accounts.data(java.util.Collections.singletonMap("url", saveImage(call)));
        });
    }

    /** Keeps an uploaded image (base64 in image_data) and gives its path. */
    String saveImage(Call call) throws Fail {
        byte[] data;
        try {
            data = java.util.Base64.getMimeDecoder().decode(call.get("image_data"));
        } catch (IllegalArgumentException e) {
            throw new Fail("图片格式错误");
        }
        if (data.length == 0) throw new Fail("图片为空");
        String path = "/img/upload_" + images.size() + "." + (call.get("image_type").isEmpty() ? "jpg" : call.get("image_type"));
        images.put(path, data);
        return path;
    }

    public void register(String name, Service service) {
        services.put(name, service);
    }

    JsonElement data(String file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(dataDir.resolve(file)), StandardCharsets.UTF_8));
    }

    /** While down, every service answers 503. */
    public void setDown(boolean down) {
        this.down = down;
    }

    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        LOG.info("stub server on " + baseUrl);
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/download/")) {
                send(exchange, 200, "application/vnd.android.package-archive", apk());
                return;
            }
            if (path.startsWith("/qq/")) {
                imports.qqPage(exchange);
                return;
            }
            if (path.startsWith("/img/")) {
                // a size suffix (path@180h_180w_60Q) asks for the same image
                String file = path.split("@")[0];
                byte[] image = images.get(file);
                if (image == null) {
                    // the reference data's own art under data/img, else the placeholder
                    Path art = dataDir.resolve(file.substring(1));
                    image = Files.readAllBytes(Files.exists(art) ? art : dataDir.resolve("placeholder.png"));
                }
                send(exchange, 200, file.endsWith(".png") ? "image/png" : "image/jpeg", image);
                return;
            }
            String[] parts = path.split("/");
            Service service = parts.length == 3 ? services.get(parts[2]) : null;
            if (down) {
                send(exchange, 503, "text/plain", "service unavailable".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> params = new HashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
            JsonObject answer = new JsonObject();
            if (service == null) {
                answer.addProperty("res", 0);
                answer.addProperty("msg", "未知服务");
            } else {
                try {
                    Object result = service.handle(new Call(params));
                    if (result instanceof String) {
                        // a text answer, for the calls that read the body as it is
                        send(exchange, 200, "text/plain; charset=utf-8", ((String) result).getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    JsonObject fields = result == null ? new JsonObject() : GSON.toJsonTree(result).getAsJsonObject();
                    answer.addProperty("res", 1);
                    answer.addProperty("msg", "");
                    for (Map.Entry<String, JsonElement> e : fields.entrySet()) answer.add(e.getKey(), e.getValue());
                } catch (Fail fail) {
                    answer.addProperty("res", 0);
                    answer.addProperty("msg", fail.getMessage());
                }
            }
            LOG.info(exchange.getRequestMethod() + " " + path + " -> " + answer.get("res"));
            // Paths of files this server serves become full addresses.
            String json = GSON.toJson(answer).replace("\"/img/", "\"" + baseUrl + "/img/").replace("[img:/img/", "[img:" + baseUrl + "/img/")
                    .replace("\"/download/", "\"" + baseUrl + "/download/");
            send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            LOG.warning(path + ": " + e);
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void parse(String encoded, Map<String, String> into) throws IOException {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The new version's download: an archive that stands in for the package. */
    private static byte[] apk() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write("Stand-in for the app's new version, served by the stub server.".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** Starts the server: port from the first argument, else 8080, the app's api_hosts setting. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new StubServer(Paths.get(System.getProperty("stub.data", "stubs/server/data"))).start(port);
    }
}
