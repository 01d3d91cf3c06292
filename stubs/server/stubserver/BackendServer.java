// Stand-in for the app's backend server, which can't be had: a small in-process HTTP server on loopback answering the endpoints the app's jobs call, from an in-memory store.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Replies use the app's envelope {"code","msg","success","data"}: "00" success, "20" success with a
 * message, "01" forced logout (no or unknown ljhyToken), "02" error whose msg the app shows.
 * Routes are "METHOD path" keys; a key ending in "/*" matches any path below it (Req.rest holds the
 * remainder). To add an endpoint, add one route(...) line in registerRoutes() and a handler method.
 */
public class BackendServer {

    /** One parsed request: query and form fields in params, a JSON body in json, the session token. */
    public static final class Req {
        public String method, path, rest = "", token = "";
        public final Map<String, String> params = new HashMap<>();
        public JsonElement json = JsonNull.INSTANCE;

        public String param(String name) {
            String v = params.get(name);
            if (v == null && json.isJsonObject() && json.getAsJsonObject().has(name)
                    && !json.getAsJsonObject().get(name).isJsonNull())
                v = json.getAsJsonObject().get(name).getAsString();
            return v == null ? "" : v.trim();
        }
    }

    public interface Handler {
        JsonObject handle(Req req);
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final Store store;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private HttpServer http;
    private ExecutorService pool;

    public BackendServer(Store store) {
        this.store = store;
        registerRoutes();
    }

    private void registerRoutes() {
        route("POST", "mobile/doctor/verificationCodeNew.json", this::sendSmsCode);
        route("POST", "mobile/doctor/login.json", this::loginByCode);
        route("POST", "mobile/doctor/passLogin.json", this::loginByPassword);
        route("POST", "mobile/doctor/register.json", this::register);
        route("POST", "mobile/doctor/forgetPass.json", this::forgetPass);
        route("GET", "mobile/doctor/getHeaderInformation.json", authed(this::headerInformation));
        route("GET", "mobile/doctor/getRejectReason.json", authed(this::rejectReason));
        route("GET", "clinic/base/staticData/query/*", r -> ok(store.staticData(r.rest)));
        route("POST", "mobile/sec/version/selectVersion.json", r -> ok(store.latestVersion(r.param("system"))));
    }

    public void route(String method, String path, Handler h) {
        routes.put(method + " " + path, h);
    }

    // ---------------------------------------------------------------- lifecycle

    /** Starts on 127.0.0.1:port (0 = any free port) with the store seeded from /seed.json. */
    public static BackendServer start(int port) {
        BackendServer s = new BackendServer(Store.fromSeedResource());
        try {
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public Store store() {
        return store;
    }

    /** The last SMS code generated for the phone, or null. */
    public String lastSmsCode(String phone) {
        return store.lastSmsCode(phone);
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.baseUrl());
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void serve(HttpExchange ex) throws IOException {
        try {
            Req req = parse(ex);
            String key = req.method + " " + req.path;
            Handler h = routes.get(key);
            for (Map.Entry<String, Handler> e : routes.entrySet()) {
                if (h != null) break;
                String prefix = e.getKey().substring(0, e.getKey().length() - 1);
                if (e.getKey().endsWith("/*") && key.startsWith(prefix)) {
                    req.rest = key.substring(prefix.length());
                    h = e.getValue();
                }
            }
            if (h == null) {
                JsonObject err = new JsonObject();
                err.addProperty("error", "no such endpoint: " + key);
                send(ex, 404, GSON.toJson(err));
                return;
            }
            send(ex, 200, GSON.toJson(h.handle(req)));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, GSON.toJson(reply("99", "服务器内部错误: " + e, null)));
        } finally {
            ex.close();
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase();
        r.path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/").replaceFirst("^/", "");
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        if (type.contains("application/json") && !body.trim().isEmpty()) r.json = GSON.fromJson(body, JsonElement.class);
        else if (type.contains("x-www-form-urlencoded")) parseForm(body, r.params);
        // The app's interceptor appends ljhyToken, so a request may carry more than one value.
        List<String> tokens = ex.getRequestHeaders().get("ljhyToken");
        if (tokens != null) for (String t : tokens) if (t != null && !t.trim().isEmpty()) { r.token = t.trim(); break; }
        return r;
    }

    private static void parseForm(String s, Map<String, String> into) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    // ---------------------------------------------------------------- envelope helpers

    public static JsonObject reply(String code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.addProperty("success", code.equals("0") || code.equals("00") || code.equals("20"));
        o.add("data", data == null ? JsonNull.INSTANCE : data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return o;
    }

    public static JsonObject ok(Object data) {
        return reply("00", "成功", data);
    }

    public static JsonObject error(String msg) {
        return reply("02", msg, null);
    }

    /** Handlers that need the logged-in doctor; no or unknown token gives "01" (forced logout). */
    public interface AuthedHandler {
        JsonObject handle(Req req, Store.Doctor doctor);
    }

    private Handler authed(AuthedHandler h) {
        return r -> {
            Store.Doctor d = store.findByToken(r.token);
            return d == null ? reply("01", "登录已失效，请重新登录", null) : h.handle(r, d);
        };
    }

    /** Empty string if all named params are present, else the error reply's message. */
    private static String missing(Req r, String... names) {
        for (String n : names) if (r.param(n).isEmpty()) return "缺少参数: " + n;
        return "";
    }

    // ---------------------------------------------------------------- endpoints

    private JsonObject sendSmsCode(Req r) {
        String phone = r.param("phone");
        if (!phone.matches("\\d{11}")) return error("请输入正确的手机号");
        String code = store.issueSmsCode(phone);
        System.out.println("SMS code for " + phone + ": " + code);
        // An unregistered phone still gets its code (to register with), under code "20".
        if (store.findByPhone(phone) == null) return reply("20", "该手机号未注册", null);
        return reply("00", "发送成功", null);
    }

    private JsonObject loginByCode(Req r) {
        String m = missing(r, "phone", "verificationCode");
        if (!m.isEmpty()) return error(m);
        Store.Doctor d = store.findByPhone(r.param("phone"));
        if (d == null) return error("该手机号未注册");
        if (!store.useSmsCode(r.param("phone"), r.param("verificationCode"))) return error("验证码错误");
        store.login(d, r.param("cid"));
        return reply("00", "登录成功", store.loginBean(d));
    }

    private JsonObject loginByPassword(Req r) {
        String m = missing(r, "phone", "pass");
        if (!m.isEmpty()) return error(m);
        Store.Doctor d = store.findByPhone(r.param("phone"));
        if (d == null) return error("该手机号未注册");
        if (d.password == null || !d.password.equals(r.param("pass"))) return error("密码错误");
        store.login(d, r.param("cid"));
        return reply("00", "登录成功", store.loginBean(d));
    }

    private JsonObject register(Req r) {
        String m = missing(r, "phone", "verificationCode", "name");
        if (!m.isEmpty()) return error(m);
        String phone = r.param("phone");
        if (store.findByPhone(phone) != null) return error("该手机号已注册");
        if (!store.useSmsCode(phone, r.param("verificationCode"))) return error("验证码错误");
        store.register(phone, r.param("name"), r.param("hospitalName"), r.param("departName"));
        return reply("00", "注册成功", null);
    }

    private JsonObject forgetPass(Req r) {
        String m = missing(r, "phone", "newPass", "verificationCode");
        if (!m.isEmpty()) return error(m);
        Store.Doctor d = store.findByPhone(r.param("phone"));
        if (d == null) return error("该手机号未注册");
        if (!store.useSmsCode(r.param("phone"), r.param("verificationCode"))) return error("验证码错误");
        store.setPassword(d, r.param("newPass"));
        return reply("00", "设置成功", null);
    }

    private JsonObject headerInformation(Req r, Store.Doctor d) {
        return ok(store.loginBean(d));
    }

    /** Certification data: the doctor with reason = the audit remark and resultCode = the audit status. */
    private JsonObject rejectReason(Req r, Store.Doctor d) {
        JsonObject bean = store.loginBean(d);
        JsonObject src = bean.getAsJsonObject("srcUser");
        bean.addProperty("reason", src.get("auditRemark").getAsString());
        bean.addProperty("resultCode", src.get("status").getAsString());
        return ok(bean);
    }
}
