// Stand-in city server: replaces the city's REST API, image/icon host, news feed and web pages for local runs and tests.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The city server. State lives in one JSON tree (db) loaded fresh from the class-path resource
 * seed.json; every request runs under its lock. Routes are registered by the area classes.
 */
public final class CityServer {

    static final String WS = "dd-MM-yyyy HH:mm:ss", DIA = "dd-MM-yyyy";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** Handler of one route; returns a JsonObject (the API envelope is added) or a Raw reply. */
    interface H { Object run(Req r) throws Exception; }

    /** A business error: becomes error/error_mensaje in the route's envelope. */
    static final class Fail extends RuntimeException {
        final String code;
        Fail(String code, String msg) { super(msg); this.code = code; }
    }

    /** A reply that is not an API envelope: HTML, images, feeds, redirects. */
    static final class Raw {
        final int status; final String type; final byte[] body; final String location;
        Raw(int status, String type, byte[] body, String location) {
            this.status = status; this.type = type; this.body = body; this.location = location;
        }
    }

    /** One request: path arguments, query/form parameters, JSON body and the token it carries. */
    static final class Req {
        String verb, token, ciu;
        final List<String> args = new ArrayList<>();
        final Map<String, String> q = new HashMap<>();
        JsonObject body = new JsonObject();

        /** Body key first, then query/form key; JSON null and absent give null. */
        String p(String k) {
            JsonElement e = body.get(k);
            if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            return q.get(k);
        }
        String a(int i) { return args.get(i); }
    }

    private static final class Route {
        final String verb; final String[] parts; final char auth, kind; final H h;
        Route(String verb, String path, char auth, char kind, H h) {
            this.verb = verb; this.parts = path.split("/"); this.auth = auth; this.kind = kind; this.h = h;
        }
    }

    final JsonObject db;
    final Map<String, byte[]> subidas = new HashMap<>();
    final Set<String> tokensApp = new HashSet<>();
    final Map<String, String> tokensCiu = new HashMap<>();
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(8, r -> {
        Thread t = new Thread(r, "city-server");
        t.setDaemon(true);
        return t;
    });
    private int seq = 100;

    private CityServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        db = JsonParser.parseString(plantilla(leer(CityServer.class.getResourceAsStream("/seed.json")))).getAsJsonObject();
        Cuenta.registrar(this);
        Cms.registrar(this);
        Servicios.registrar(this);
        Pagos.registrar(this);
        Web.registrar(this);
        http.createContext("/", this::atender);
        http.setExecutor(pool);
    }

    public static CityServer start() throws IOException {
        CityServer s = new CityServer();
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }
    public String origin() { return "http://127.0.0.1:" + port(); }
    public String apiBase() { return origin() + "/rest/api/"; }
    public String webBase() { return origin() + "/app/"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] a) {
        try {
            CityServer s = start();
            System.out.println("API: " + s.apiBase());
            System.out.println("Web: " + s.webBase());
            System.out.println("Origin: " + s.origin());
            Thread.currentThread().join();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- Test access ----

    /** The last SMS code issued to a citizen (what the citizen would read on the phone), or null. */
    public String codigoSms(String idCiudadano) {
        synchronized (db) {
            JsonObject c = one("sms", "idCiudadano", idCiudadano);
            return c == null ? null : s(c, "codigo");
        }
    }

    /** A copy of one stored collection (e.g. "asignaciones", "pagos", "ciudadanos"). */
    public JsonArray lista(String coleccion) {
        synchronized (db) {
            return col(coleccion).deepCopy();
        }
    }

    // ---- Routing ----

    /** An API route under /rest/api/. auth: 'A' app token, 'C' citizen token, '-' none.
     *  kind: 'G' error left out on success, 'Z' error "0", 'N' nested respuesta.error "0",
     *  'g' as G but a bad token gets HTTP 401 (for callers that need the payload), 'R' raw. */
    void on(String verb, String path, char auth, char kind, H h) {
        routes.add(new Route(verb, "rest/api/" + path, auth, kind, h));
    }

    /** A route outside the API (path from the root, without the leading "/"); "**" ends a prefix. */
    void raw(String verb, String path, char auth, H h) {
        routes.add(new Route(verb, path, auth, 'R', h));
    }

    private void atender(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.verb = ex.getRequestMethod();
            r.token = ex.getRequestHeaders().getFirst("Authorization");
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            parametros(ex.getRequestURI().getRawQuery(), r.q);
            String texto = new String(leer(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
            if (texto.startsWith("{")) r.body = JsonParser.parseString(texto).getAsJsonObject();
            else parametros(texto, r.q);
            Route rt = buscar(r, path);
            if (rt == null) {
                enviar(ex, html(404, "No encontrado", "<p>" + esc(path) + "</p>"));
                return;
            }
            Object out;
            synchronized (db) {
                if (!autorizado(rt.auth, r)) {
                    out = rt.kind == 'R' || rt.kind == 'g' ? html(401, "No autorizado", "<p>Sesión no válida</p>")
                            : envelope(rt, null, new Fail("401", "Sesión no válida o caducada"));
                } else {
                    try {
                        out = envelope(rt, rt.h.run(r), null);
                    } catch (Fail f) {
                        out = rt.kind == 'R' ? html("404".equals(f.code) ? 404 : 409, "Error", "<p>" + esc(f.getMessage()) + "</p>") : envelope(rt, null, f);
                    }
                }
            }
            enviar(ex, out);
        } catch (Exception e) {
            e.printStackTrace();
            enviar(ex, html(500, "Error", "<p>" + esc(String.valueOf(e)) + "</p>"));
        } finally {
            ex.close();
        }
    }

    private Route buscar(Req r, String path) {
        String[] seg = path.split("/");
        for (Route rt : routes) {
            if (!rt.verb.equals(r.verb)) continue;
            r.args.clear();
            boolean resto = rt.parts[rt.parts.length - 1].equals("**");
            int n = resto ? rt.parts.length - 1 : rt.parts.length;
            if (resto ? seg.length <= n : seg.length != n) continue;
            int i = 0;
            for (; i < n; i++) {
                if (rt.parts[i].equals("{}")) r.args.add(decode(seg[i]));
                else if (!rt.parts[i].equals(seg[i])) break;
            }
            if (i < n) continue;
            if (resto) r.args.add(String.join("/", java.util.Arrays.copyOfRange(seg, n, seg.length)));
            return rt;
        }
        return null;
    }

    private boolean autorizado(char auth, Req r) {
        if (auth == 'A') return r.token != null && tokensApp.contains(r.token);
        if (auth == 'C') {
            r.ciu = r.token == null ? null : tokensCiu.get(r.token);
            return r.ciu != null && one("ciudadanos", "idCiudadano", r.ciu) != null;
        }
        r.ciu = r.token == null ? null : tokensCiu.get(r.token);
        return true;
    }

    private Object envelope(Route rt, Object payload, Fail f) {
        if (payload instanceof Raw || rt.kind == 'R') return payload;
        JsonObject out = payload == null ? new JsonObject() : (JsonObject) payload;
        JsonObject estado = rt.kind == 'N' ? new JsonObject() : out;
        String funcion = "";
        for (String parte : rt.parts) if (!parte.equals("{}")) funcion = parte;
        if (!estado.has("funcion")) estado.addProperty("funcion", funcion);
        if (!estado.has("fecha")) estado.addProperty("fecha", fecha(WS));
        if (f != null) {
            estado.addProperty("error", f.code);
            estado.addProperty("error_mensaje", f.getMessage());
        } else if (rt.kind != 'G' && rt.kind != 'g') {
            estado.addProperty("error", "0");
        }
        if (rt.kind == 'N') {
            if (out.has("error_mensaje")) estado.add("error_mensaje", out.remove("error_mensaje"));
            out.add("respuesta", estado);
        }
        return out;
    }

    private static void enviar(HttpExchange ex, Object out) throws IOException {
        Raw raw = out instanceof Raw ? (Raw) out
                : new Raw(200, "application/json;charset=utf-8", GSON.toJson((JsonElement) out).getBytes(StandardCharsets.UTF_8), null);
        ex.getResponseHeaders().set("Content-Type", raw.type);
        if (raw.location != null) ex.getResponseHeaders().set("Location", raw.location);
        ex.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(raw.body);
        }
    }

    // ---- Seed ----

    /** Fills {web}, {api} and {origin}, and dates {D+n[ HH:mm]|pattern} relative to today. */
    private String plantilla(byte[] seed) {
        String t = new String(seed, StandardCharsets.UTF_8)
                .replace("{web}", webBase()).replace("{api}", apiBase()).replace("{origin}", origin());
        Matcher m = Pattern.compile("\\{D([+-]\\d+)(?: (\\d\\d):(\\d\\d))?\\|([^}]+)\\}").matcher(t);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(1)));
            if (m.group(2) != null) {
                c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(2)));
                c.set(Calendar.MINUTE, Integer.parseInt(m.group(3)));
                c.set(Calendar.SECOND, 0);
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(fecha(m.group(4), c.getTime())));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    // ---- Store helpers ----

    JsonArray col(String nombre) {
        if (!db.has(nombre)) db.add(nombre, new JsonArray());
        return db.getAsJsonArray(nombre);
    }

    List<JsonObject> where(String nombre, Predicate<JsonObject> p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : col(nombre)) if (p.test(e.getAsJsonObject())) l.add(e.getAsJsonObject());
        return l;
    }

    List<JsonObject> where(String nombre, String k, String v) {
        return where(nombre, o -> v != null && v.equalsIgnoreCase(s(o, k)));
    }

    JsonObject one(String nombre, String k, String v) {
        List<JsonObject> l = where(nombre, k, v);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Like one(), but a missing record is a business error with the given message. */
    JsonObject need(String nombre, String k, String v, String msg) {
        JsonObject o = one(nombre, k, v);
        if (o == null) throw new Fail("404", msg);
        return o;
    }

    JsonObject ciudadano(String id) {
        return need("ciudadanos", "idCiudadano", id, "Ciudadano no encontrado");
    }

    /** A new identifier with the given prefix, unique within this server's life. */
    String nuevoId(String prefijo) {
        return prefijo + (++seq);
    }

    /** The next integer key of a collection (max + 1). */
    int nuevoNum(String nombre, String k) {
        int max = 0;
        for (JsonElement e : col(nombre)) max = Math.max(max, e.getAsJsonObject().get(k).getAsInt());
        return max + 1;
    }

    static String token() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
    }

    // ---- JSON and text helpers ----

    /** An object from key/value pairs; null values are left out of the reply. */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], json(kv[i + 1]));
        return o;
    }

    static JsonElement json(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        JsonArray a = new JsonArray();
        for (Object x : (Iterable<?>) v) a.add(json(x));
        return a;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean b(JsonObject o, String k) {
        return o.has(k) && o.get(k).getAsBoolean();
    }

    static boolean vacio(String v) {
        return v == null || v.trim().isEmpty();
    }

    /** A required parameter; a blank one is a business error. */
    static String req(Req r, String k) {
        String v = r.p(k);
        if (vacio(v)) throw new Fail("1", "Falta el dato " + k);
        return v.trim();
    }

    static String fecha(String patron) {
        return fecha(patron, new Date());
    }

    static String fecha(String patron, Date d) {
        return new SimpleDateFormat(patron, Locale.ENGLISH).format(d);
    }

    static Date leerFecha(String patron, String v) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(patron, Locale.ENGLISH);
            f.setLenient(false);
            return v == null ? null : f.parse(v.trim());
        } catch (Exception e) {
            return null;
        }
    }

    static String dinero(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    static String esc(String v) {
        return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Raw html(int status, String titulo, String cuerpo) {
        String p = "<!DOCTYPE html><html lang=\"es\"><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(titulo) + "</title></head><body><h1>" + esc(titulo) + "</h1>" + cuerpo + "</body></html>";
        return new Raw(status, "text/html;charset=utf-8", p.getBytes(StandardCharsets.UTF_8), null);
    }

    static Raw redirigir(String url) {
        return new Raw(302, "text/plain", new byte[0], url);
    }

    private static void parametros(String raw, Map<String, String> q) {
        if (vacio(raw)) return;
        for (String par : raw.split("&")) {
            int i = par.indexOf('=');
            if (i > 0) q.put(decode(par.substring(0, i)), decode(par.substring(i + 1)));
        }
    }

    private static String decode(String v) {
        try {
            return URLDecoder.decode(v, "UTF-8");
        } catch (Exception e) {
            return v;
        }
    }

    private static byte[] leer(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
