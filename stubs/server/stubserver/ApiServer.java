/*
 * Stand-in for the app's cloud API server (the HTTP service that keeps the user's devices, sends them
 * commands and keeps scheduled tasks and alarms). Not the real service: a small JDK-only server that keeps
 * everything in memory, per instance. It answers the /v1 routes the app calls, JSON with a boolean
 * "success" and "errmsg" on failure. Data files (found in the system property stub.dir, default
 * stubs/server): account.properties (the one account) and rule.json (the inverter rule table).
 * It speaks HTTPS with a self-signed certificate for 127.0.0.1 that keytool makes on first start in
 * target/stub-tls.p12 (password "stubtls"); the tests and the start command trust that file.
 *
 * Run from the repository root:  java stubs/server/stubserver/ApiServer.java [port]   (default 3000, 127.0.0.1)
 * In-process:  ApiServer s = new ApiServer(3000); s.start(); ... s.stop();
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.*;

public class ApiServer {
    // the rule table in rule.json is the 580N series' (the model the inverter panel asks for)
    private static final String SERIES = "_580N";
    private static final String[] DEVICE_FIELDS = {"sn", "name", "type", "status", "location", "commands"};
    private static final String[] CRONTAB_FIELDS = {"name", "scope", "command", "date_begin", "date_end", "rule"};
    private static final String[] TRIGGER_FIELDS = {"name", "scope", "data_name", "data_addr", "condition_type",
            "condition_value", "notifys"};

    private final int port;
    private HttpServer server;
    private Properties account;
    private Object rule;
    private final Set<String> tokens = new HashSet<String>();
    private final Map<String, Map<String, String>> devices = new LinkedHashMap<String, Map<String, String>>();
    private final Map<String, List<String>> sent = new HashMap<String, List<String>>();
    private final Map<String, Map<String, Object>> crontabs = new LinkedHashMap<String, Map<String, Object>>();
    private final Map<String, Map<String, Object>> triggers = new LinkedHashMap<String, Map<String, Object>>();
    private long idSeq;

    public ApiServer(int port) {
        this.port = port;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 3000;
        new ApiServer(port).start();
        System.out.println("API stand-in listening on https://127.0.0.1:" + port);
    }

    public void start() throws IOException {
        File dir = new File(System.getProperty("stub.dir", "stubs/server"));
        account = new Properties();
        try (Reader r = new InputStreamReader(new FileInputStream(new File(dir, "account.properties")), StandardCharsets.UTF_8)) {
            account.load(r);
        }
        rule = new Parser(new String(Files.readAllBytes(new File(dir, "rule.json").toPath()), StandardCharsets.UTF_8)).parse();
        HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
        server = tls;
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                ApiServer.this.handle(exchange);
            }
        });
        server.start();
    }

    /** The TLS context of target/stub-tls.p12, made first with keytool when it is missing. */
    private static javax.net.ssl.SSLContext tlsContext() throws IOException {
        File store = new File("target/stub-tls.p12");
        char[] password = "stubtls".toCharArray();
        try {
            if (!store.exists()) {
                store.getParentFile().mkdirs();
                new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "stub",
                        "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1,dns:localhost",
                        "-validity", "3650", "-storetype", "PKCS12", "-keystore", store.getPath(),
                        "-storepass", new String(password)).inheritIO().start().waitFor();
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(store)) {
                keys.load(in, password);
            }
            javax.net.ssl.KeyManagerFactory factory = javax.net.ssl.KeyManagerFactory.getInstance("SunX509");
            factory.init(keys, password);
            javax.net.ssl.SSLContext context = javax.net.ssl.SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (java.security.GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Every command /v1/cmd recorded for the device, oldest first. */
    public synchronized List<String> commands(String sn) {
        List<String> list = sent.get(sn);
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        form(ex.getRequestURI().getRawQuery(), p);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (body.trim().startsWith("{")) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) new Parser(body).parse()).entrySet()) {
                Object v = e.getValue();
                p.put(String.valueOf(e.getKey()), v == null ? "" : v instanceof String ? (String) v : json(v));
            }
        } else {
            form(body, p);
        }
        boolean auth = tokens.contains(ex.getRequestHeaders().getFirst("Authorization")) || tokens.contains(p.get("token"));
        Map<String, Object> answer = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), p, auth);
        int code = answer == null ? 404 : 200;
        byte[] out = json(answer == null ? fail("not found") : answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private Map<String, Object> route(String m, String path, Map<String, String> p, boolean auth) {
        if (m.equals("POST") && path.equals("/v1/login")) {
            if (!param(p, "user").equals(account.getProperty("user")) || !param(p, "password").equals(account.getProperty("password"))) {
                return fail("用户名或密码错误");
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            return ok(Collections.singletonMap("token", token));
        }
        if (m.equals("GET") && path.equals("/v1/bianpin/rule")) {
            return param(p, "model").endsWith(SERIES) ? ok(rule) : fail("型号不存在");
        }
        if (!path.matches("/v1/(dtu(/.+)?|lbs|cmd|crontab|trigger)")) {
            return null;
        }
        if (!auth) {
            return fail("token无效");
        }
        if (m.equals("GET") && path.equals("/v1/dtu/statistic")) {
            int online = 0;
            for (Map<String, String> d : devices.values()) {
                if ("online".equals(d.get("status"))) online++;
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("online_num", online);
            data.put("offline_num", devices.size() - online);
            return ok(data);
        }
        if (m.equals("GET") && path.equals("/v1/lbs")) {
            List<Object> data = new ArrayList<Object>();
            for (Map<String, String> d : devices.values()) {
                Map<String, Object> o = new LinkedHashMap<String, Object>();
                o.put("sn", d.get("sn"));
                o.put("status", d.get("status"));
                if (d.get("location") != null) o.put("location", d.get("location"));
                data.add(o);
            }
            return ok(data);
        }
        if (m.equals("GET") && path.equals("/v1/dtu/list")) {
            List<Object> data = new ArrayList<Object>();
            for (Map<String, String> d : devices.values()) {
                if ((param(p, "sn").isEmpty() || param(p, "sn").equals(d.get("sn")))
                        && (param(p, "type").isEmpty() || param(p, "type").equals(d.get("type")))) {
                    Map<String, Object> o = new LinkedHashMap<String, Object>();
                    for (String k : DEVICE_FIELDS) {
                        if (d.get(k) != null) o.put(k, d.get(k));
                    }
                    List<String> cmds = sent.get(d.get("sn"));
                    if (cmds != null) o.put("command", cmds.get(cmds.size() - 1));
                    data.add(o);
                }
            }
            return ok(data);
        }
        if (m.equals("POST") && path.equals("/v1/dtu")) {
            String sn = param(p, "sn");
            if (sn.isEmpty()) return fail("SN不能为空");
            if (devices.containsKey(sn)) return fail("设备已存在");
            Map<String, String> d = new LinkedHashMap<String, String>();
            d.put("sn", sn);
            d.put("name", param(p, "name"));
            d.put("type", param(p, "type"));
            d.put("addKey", param(p, "addKey"));
            d.put("status", "offline");
            d.put("commands", "");
            devices.put(sn, d);
            return ok(null);
        }
        if (path.startsWith("/v1/dtu/set/command/") && (m.equals("POST") || m.equals("DELETE"))) {
            Map<String, String> d = devices.get(path.substring("/v1/dtu/set/command/".length()));
            if (d == null) return fail("设备不存在");
            List<String> parts = new ArrayList<String>();
            try {
                Object old = new Parser("[" + d.get("commands") + "]").parse();
                for (Object o : (List<?>) old) {
                    if (!(o instanceof Map && m.equals("DELETE") && param(p, "addr").equals(String.valueOf(((Map<?, ?>) o).get("addr"))))) {
                        parts.add(o instanceof Map ? json(o) : String.valueOf(o));
                    }
                }
                if (m.equals("POST")) {
                    Map<String, Object> c = new LinkedHashMap<String, Object>();
                    for (Map.Entry<?, ?> e : ((Map<?, ?>) new Parser(param(p, "command")).parse()).entrySet()) {
                        c.put(String.valueOf(e.getKey()), e.getValue() == null ? "" : String.valueOf(e.getValue()));
                    }
                    parts.add(json(c));
                }
            } catch (RuntimeException e) {
                return fail("命令格式错误");
            }
            // trailing space: json-lib (DeviceControlsFragments) turns a string that starts with '{' and ends with
            // '}' into an object and would keep only the first command
            d.put("commands", parts.isEmpty() ? "" : String.join(",", parts) + " ");
            return ok(null);
        }
        if (m.equals("PUT") && path.matches("/v1/dtu/[^/]+")) {
            Map<String, String> d = devices.get(path.substring("/v1/dtu/".length()));
            if (d == null) return fail("设备不存在");
            for (String k : new String[]{"name", "type", "location", "status", "commands"}) {
                if (p.containsKey(k)) d.put(k, p.get(k));
            }
            return ok(null);
        }
        if (m.equals("POST") && path.equals("/v1/cmd")) {
            if (!devices.containsKey(param(p, "sn"))) return fail("设备不存在");
            if (param(p, "command").isEmpty()) return fail("命令不能为空");
            List<String> list = sent.get(param(p, "sn"));
            if (list == null) {
                list = new ArrayList<String>();
                sent.put(param(p, "sn"), list);
            }
            list.add(param(p, "command"));
            return ok(null);
        }
        if (path.equals("/v1/crontab") || path.equals("/v1/trigger")) {
            boolean cron = path.equals("/v1/crontab");
            Map<String, Map<String, Object>> store = cron ? crontabs : triggers;
            if (m.equals("GET")) return ok(new ArrayList<Object>(store.values()));
            if (!m.equals("POST") && !m.equals("PUT") && !m.equals("DELETE")) return null;
            Map<String, Object> item = m.equals("POST") ? new LinkedHashMap<String, Object>() : store.get(param(p, "id"));
            if (item == null) return fail(cron ? "任务不存在" : "报警不存在");
            if (m.equals("DELETE")) {
                store.remove(param(p, "id"));
                return ok(null);
            }
            Map<String, Object> changes = new LinkedHashMap<String, Object>();
            for (String k : cron ? CRONTAB_FIELDS : TRIGGER_FIELDS) {
                if (m.equals("PUT") && !p.containsKey(k)) continue;
                String v = param(p, k);
                if (k.equals("scope")) {
                    List<String> sns = new ArrayList<String>();
                    for (String sn : v.split(",")) {
                        if (!sn.trim().isEmpty()) sns.add(sn.trim());
                    }
                    changes.put(k, sns);
                } else if (k.startsWith("date_")) {
                    SimpleDateFormat in = new SimpleDateFormat("yyyy-M-d H:m:s");
                    in.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                    in.setLenient(false);
                    SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    out.setTimeZone(TimeZone.getTimeZone("UTC"));
                    ParsePosition end = new ParsePosition(0);
                    Date date = in.parse(v, end);
                    if (date == null || end.getIndex() != v.length()) return fail("时间格式错误");
                    changes.put(k, out.format(date));
                } else {
                    changes.put(k, v);
                }
            }
            if (item.isEmpty()) item.put("_id", String.format("%08x%016x", System.currentTimeMillis() / 1000, ++idSeq));
            item.putAll(changes);
            store.put((String) item.get("_id"), item);
            return ok(item);
        }
        return null;
    }

    private static String param(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("success", true);
        if (data != null) r.put("data", data);
        return r;
    }

    private static Map<String, Object> fail(String errmsg) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("success", false);
        r.put("errmsg", errmsg);
        return r;
    }

    private static void form(String text, Map<String, String> p) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static String json(Object v) {
        StringBuilder b = new StringBuilder();
        encode(v, b);
        return b.toString();
    }

    private static void encode(Object v, StringBuilder b) {
        if (v == null) {
            b.append("null");
        } else if (v instanceof Map) {
            b.append('{');
            for (Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) v).entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<?, ?> e = it.next();
                quote(String.valueOf(e.getKey()), b);
                b.append(':');
                encode(e.getValue(), b);
                if (it.hasNext()) b.append(',');
            }
            b.append('}');
        } else if (v instanceof Collection) {
            b.append('[');
            for (Iterator<?> it = ((Collection<?>) v).iterator(); it.hasNext(); ) {
                encode(it.next(), b);
                if (it.hasNext()) b.append(',');
            }
            b.append(']');
        } else if (v instanceof Number || v instanceof Boolean) {
            b.append(v);
        } else {
            quote(v.toString(), b);
        }
    }

    // '[' and ']' inside strings are written as \u005b / \u005d, so a device's commands text (JSON inside a
    // string) never holds a bracket: DeviceControlsFragments strips every bracket from the list's data text.
    private static void quote(String s, StringBuilder b) {
        b.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20 || c == '[' || c == ']') {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        b.append('"');
    }

    /** JSON parser; lenient in one way: an unquoted token that is not a number/true/false/null is kept as its text. */
    static final class Parser {
        private final String s;
        private int i;

        Parser(String s) {
            this.s = s;
        }

        Object parse() {
            Object v = value();
            space();
            if (i < s.length()) throw error();
            return v;
        }

        private Object value() {
            space();
            if (i >= s.length()) throw error();
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                space();
                if (take('}')) return m;
                do {
                    space();
                    String k = string();
                    space();
                    expect(':');
                    m.put(k, value());
                    space();
                } while (take(','));
                expect('}');
                return m;
            }
            if (c == '[') {
                i++;
                List<Object> l = new ArrayList<Object>();
                space();
                if (take(']')) return l;
                do {
                    l.add(value());
                    space();
                } while (take(','));
                expect(']');
                return l;
            }
            if (c == '"') return string();
            int start = i;
            while (i < s.length() && ",}]".indexOf(s.charAt(i)) < 0) i++;
            String t = s.substring(start, i).trim();
            if (t.equals("true") || t.equals("false")) return Boolean.valueOf(t);
            if (t.equals("null")) return null;
            if (t.matches("-?(0|[1-9]\\d*)(\\.\\d+)?([eE][+-]?\\d+)?")) return new BigDecimal(t);
            return t;
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                if (e == 'u') {
                    b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                    i += 4;
                } else {
                    b.append("nrtbf".indexOf(e) >= 0 ? "\n\r\t\b\f".charAt("nrtbf".indexOf(e)) : e);
                }
            }
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private boolean take(char c) {
            boolean found = i < s.length() && s.charAt(i) == c;
            if (found) i++;
            return found;
        }

        private void expect(char c) {
            if (!take(c)) throw error();
        }

        private IllegalArgumentException error() {
            return new IllegalArgumentException("bad JSON at " + i + ": " + s);
        }
    }
}
