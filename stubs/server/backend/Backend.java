// Stand-in for the app's backend, whose PHP endpoints (`Name.php` under many `https://<name>.example/...` hosts, all one
// backend) do not exist here. A small HTTP server on 127.0.0.1 (port: system property backend.port) with an in-memory
// H2 database (schema.sql beside this file); every http(s) URL that the app opens is sent to it, and it dispatches
// on the URL's last path segment. Each area of endpoints is a class of its own in this folder.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Backend {
    /** One endpoint: the merged request parameters in, an object that Gson writes (or a String sent as it is) out. */
    public interface Endpoint {
        Object answer(Map<String, String> p) throws Exception;
    }

    private static final Map<String, Endpoint> endpoints = new HashMap<>();
    private static final List<String> schemas = new ArrayList<>(List.of("schema.sql"));
    private static HttpServer server;
    private static Connection db;
    private static final Gson gson = new Gson();

    /** The port the server listens on: the system property backend.port, or a free one where it is 0 or unset. */
    public static int port() {
        return server != null ? server.getAddress().getPort() : Integer.parseInt(System.getProperty("backend.port", "0"));
    }

    /** Starts the server once per JVM, with an empty store. */
    public static synchronized void start() throws Exception {
        if (server != null) return;
        db = DriverManager.getConnection("jdbc:h2:mem:backend;DB_CLOSE_DELAY=-1;DATABASE_TO_UPPER=FALSE");
        Cuentas.register();
        Catalogos.register();
        Cotizaciones.register();
        Inventario.register();
        Ajustes.register();
        Tienda.register();
        Ventas.register();
        Reportes.register();
        Restaurante.register();
        Servicios.register();
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 50);
        server.createContext("/", Backend::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        redirectUrls();
    }

    /** Empties the store: a fresh schema. */
    public static synchronized void reset() throws Exception {
        try (Statement st = db.createStatement()) {
            st.execute("DROP ALL OBJECTS");
            for (String schema : schemas) st.execute("RUNSCRIPT FROM 'classpath:/backend/" + schema + "' CHARSET 'UTF-8'");
        }
    }

    static void on(String name, Endpoint endpoint) {
        if (endpoints.put(name, endpoint) != null) throw new IllegalStateException("two answers for " + name);
    }

    /** An area's own tables, made after schema.sql by each reset. */
    static void schema(String file) {
        schemas.add(file);
    }

    // every http(s) URL that the app (or a library in it) opens goes to this server, with its path and query
    private static void redirectUrls() throws IOException {
        final URL local = new URL("http://127.0.0.1:" + port() + "/");
        final Map<String, URL> direct = Map.of("http", new URL("http://127.0.0.1/"), "https", new URL("https://127.0.0.1/"));
        URL.setURLStreamHandlerFactory(protocol -> !direct.containsKey(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                if (u.getHost().equals("127.0.0.1")) return new URL(direct.get(protocol), u.toString()).openConnection();
                String file = u.getFile().isEmpty() ? "/" : u.getFile();
                return new URL(local, file.replace("//", "/")).openConnection();
            }
        });
    }

    private static void handle(HttpExchange ex) throws IOException {
        byte[] out;
        String type = "application/json; charset=utf-8";
        int code = 200;
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> p = params(ex);
            Endpoint endpoint = endpoints.get(name);
            if (endpoint != null) {
                Object answer;
                synchronized (Backend.class) {
                    answer = endpoint.answer(p);
                }
                out = (answer instanceof String ? (String) answer : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
            } else {
                List<Map<String, Object>> file = rows("SELECT datos FROM archivos WHERE ruta = ?", path);
                if (file.isEmpty()) {
                    code = 404;
                    out = ("no endpoint " + name).getBytes(StandardCharsets.UTF_8);
                } else {
                    type = "application/octet-stream";
                    out = (byte[]) file.get(0).get("datos");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    // query string, form body and JSON body, merged into one map
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        decodeForm(ex.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(buf);
        String body = buf.toString(StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                p.put(e.getKey(), v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        } else {
            decodeForm(body, p);
        }
        return p;
    }

    private static void decodeForm(String form, Map<String, String> p) {
        if (form == null) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s; // the app sends some values without encoding them
        }
    }

    // ---- store helpers ----

    static List<Map<String, Object>> rows(String sql, Object... args) throws SQLException {
        try (PreparedStatement st = db.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) st.setObject(i + 1, args[i]);
            try (ResultSet rs = st.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                List<Map<String, Object>> out = new ArrayList<>();
                while (rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int c = 1; c <= md.getColumnCount(); c++) row.put(md.getColumnLabel(c), rs.getObject(c));
                    out.add(row);
                }
                return out;
            }
        }
    }

    /** The rows with every value as text (null stays null) and timestamps as PHP's DateTime JSON. */
    static List<Map<String, Object>> text(String sql, Object... args) throws SQLException {
        List<Map<String, Object>> out = rows(sql, args);
        for (Map<String, Object> row : out) {
            row.replaceAll((k, v) -> v == null ? null : v instanceof Timestamp ? date((Timestamp) v) : v.toString());
        }
        return out;
    }

    public static String one(String sql, Object... args) throws SQLException {
        List<Map<String, Object>> r = rows(sql, args);
        return r.isEmpty() || r.get(0).values().iterator().next() == null ? null : r.get(0).values().iterator().next().toString();
    }

    public static int update(String sql, Object... args) throws SQLException {
        try (PreparedStatement st = db.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) st.setObject(i + 1, args[i]);
            return st.executeUpdate();
        }
    }

    /** Runs an INSERT and gives the generated id. */
    static long insert(String sql, Object... args) throws SQLException {
        try (PreparedStatement st = db.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            for (int i = 0; i < args.length; i++) st.setObject(i + 1, args[i]);
            st.executeUpdate();
            try (ResultSet rs = st.getGeneratedKeys()) {
                rs.next();
                return rs.getLong(1);
            }
        }
    }

    static Map<String, Object> date(Timestamp t) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.000000").format(t));
        d.put("timezone_type", 3);
        d.put("timezone", "America/Mexico_City");
        return d;
    }

    /** {key: [rows...]} */
    static Map<String, Object> list(String key, Object rows) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, rows);
        return m;
    }

    static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private Backend() {
    }
}
