// Stand-in for the shop's API server and Google's geocode/directions web services, started
// in-process by the tests and the run.
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * One HttpServer on 127.0.0.1 with a random port. JSON routes are registered by path (without
 * the leading slash); image, PDF and mobile/*.php paths are answered generically. Relative
 * "img/..." and "files/..." strings in catalog.json are made absolute against baseUrl() when the
 * catalog is loaded, so everything the app receives points back at this server.
 */
public final class ApiStub {

    public interface Handler {
        JsonObject handle(Request r) throws Exception;
    }

    private final HttpServer server;
    private final ExecutorService pool;
    private final String baseUrl;
    private final JsonObject catalog;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    /** Uploaded files by path, served as they came. */
    final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    private ApiStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        catalog = absolutize(loadCatalog()).getAsJsonObject();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "apistub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::serve);
    }

    public static ApiStub start() throws IOException {
        ApiStub s = new ApiStub();
        s.route("maps/api/geocode/json", s::geocode);
        s.route("maps/api/directions/json", s::directions);
        CatalogRoutes.register(s);
        UserRoutes.register(s);
        s.server.start();
        return s;
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Registers the handler for the path; returns the one it replaces, or null. */
    public Handler route(String path, Handler h) {
        return routes.put(path.startsWith("/") ? path.substring(1) : path, h);
    }

    /** The parsed catalog.json (live object; image/file paths already absolute). */
    public JsonObject catalog() {
        return catalog;
    }

    /** A copy of the product as GetProducts returns it (without the internal "stock"), or null. */
    public JsonObject productByCode(String code) {
        if (code == null) return null;
        for (JsonElement e : catalog.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("code").getAsString().equalsIgnoreCase(code.trim())) return publicView(p);
        }
        return null;
    }

    static JsonObject publicView(JsonObject product) {
        JsonObject copy = product.deepCopy();
        copy.remove("stock");
        return copy;
    }

    // ---- loading -------------------------------------------------------------------------

    private static JsonElement loadCatalog() throws IOException {
        try (InputStreamReader reader = new InputStreamReader(ApiStub.class.getResourceAsStream("catalog.json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    private JsonElement absolutize(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) en.setValue(absolutize(en.getValue()));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, absolutize(a.get(i)));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            if (s.startsWith("img/") || s.startsWith("files/")) return new JsonPrimitive(baseUrl + s);
        }
        return e;
    }

    // ---- dispatch ------------------------------------------------------------------------

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            String lower = path.toLowerCase(Locale.ROOT);
            Handler h = routes.get(path);
            if (h != null) {
                JsonObject out;
                try {
                    out = h.handle(new Request(ex));
                } catch (Exception e) {
                    e.printStackTrace();
                    JsonObject err = new JsonObject();
                    err.addProperty("status", "error");
                    err.addProperty("errorMessage", "Stub failure: " + e);
                    send(ex, 500, "application/json", err.toString().getBytes(StandardCharsets.UTF_8));
                    return;
                }
                send(ex, 200, "application/json", out.toString().getBytes(StandardCharsets.UTF_8));
            } else if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
                send(ex, 200, "image/png", uploads.containsKey(path) ? uploads.get(path) : png(colourFor(path)));
            } else if (lower.endsWith(".pdf")) {
                send(ex, 200, "application/pdf", pdf(path));
            } else if (lower.startsWith("mobile/") && lower.endsWith(".php")) {
                String page = path.substring("mobile/".length(), path.length() - ".php".length());
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page + "</title></head>"
                        + "<body><h1>" + page + "</h1><p>Stand-in page mobile/" + page + ".php</p></body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else {
                JsonObject err = new JsonObject();
                err.addProperty("status", "error");
                err.addProperty("errorMessage", "Unknown path: " + path);
                send(ex, 404, "application/json", err.toString().getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    // ---- Google web services -------------------------------------------------------------

    /** Places whose name occurs in the address, or whose formatted address contains it. */
    private JsonObject geocode(Request r) {
        // Google's Geocoding API needs a key and returns a status field, and each result also
        // carries formatted_address and address_components. This stub ignores every parameter
        // except address, never sets status, and gives each result only geometry.location.
        String q = r.param("address") == null ? "" : r.param("address").trim().toLowerCase(Locale.ROOT);
        JsonArray results = new JsonArray();
        // A missing or blank address gives an empty results array here with no status, where
        // Google answers INVALID_REQUEST.
        if (!q.isEmpty()) {
            for (JsonElement e : catalog.getAsJsonArray("places")) {
                JsonObject p = e.getAsJsonObject();
                String name = p.get("name").getAsString().toLowerCase(Locale.ROOT);
                String address = p.get("formatted_address").getAsString();
                if (q.contains(name) || address.toLowerCase(Locale.ROOT).contains(q)) {
                    JsonObject result = new JsonObject();
                    JsonObject geometry = new JsonObject();
                    geometry.add("location", latLng(p.get("lat").getAsDouble(), p.get("lng").getAsDouble()));
                    result.add("geometry", geometry);
                    results.add(result);
                }
            }
        }
        JsonObject out = new JsonObject();
        out.add("results", results);
        return out;
    }

    /** A straight-line route: origin, four evenly spaced points, destination; only its overview_polyline. */
    private JsonObject directions(Request r) {
        // Google's Directions API also takes place names or addresses as origin and destination.
        // Here only a "lat,lng" pair parses; any other value gives an empty routes array with no
        // status field.
        double[] from = parseLatLng(r.param("origin"));
        double[] to = parseLatLng(r.param("destination"));
        JsonObject out = new JsonObject();
        JsonArray routes = new JsonArray();
        out.add("routes", routes);
        if (from == null || to == null) return out;
        int steps = 5;
        double[][] pts = new double[steps + 1][];
        for (int i = 0; i <= steps; i++) {
            double f = (double) i / steps;
            pts[i] = new double[] {from[0] + (to[0] - from[0]) * f, from[1] + (to[1] - from[1]) * f};
        }
        JsonObject polyline = new JsonObject();
        polyline.addProperty("points", encodePolyline(pts));
        // Each route here has no legs, steps, bounds, distances or durations, all of which
        // Google's routes include. The response also lacks Google's status field.
        JsonObject route = new JsonObject();
        route.add("overview_polyline", polyline);
        routes.add(route);
        return out;
    }

    private static double[] parseLatLng(String s) {
        if (s == null) return null;
        String[] parts = s.split(",");
        if (parts.length != 2) return null;
        try {
            return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static JsonObject latLng(double lat, double lng) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", lat);
        o.addProperty("lng", lng);
        return o;
    }

    /** Google's encoded polyline format (1e5 precision, zig-zag deltas in 5-bit chunks). */
    static String encodePolyline(double[][] pts) {
        StringBuilder sb = new StringBuilder();
        long prevLat = 0, prevLng = 0;
        for (double[] p : pts) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encodeValue(lat - prevLat, sb);
            encodeValue(lng - prevLng, sb);
            prevLat = lat;
            prevLng = lng;
        }
        return sb.toString();
    }

    private static void encodeValue(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    // ---- generated files -----------------------------------------------------------------

    private static final Map<Integer, byte[]> PNGS = new ConcurrentHashMap<>();

    /** A muted colour picked from the path, so different images look different. */
    private static int colourFor(String path) {
        int h = path.hashCode();
        return 0x303030 | (h & 0xafafaf);
    }

    /** A 64x64 solid-colour RGB PNG. */
    static byte[] png(int rgb) {
        return PNGS.computeIfAbsent(rgb, c -> {
            try {
                int size = 64;
                ByteArrayOutputStream raw = new ByteArrayOutputStream();
                try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                    for (int y = 0; y < size; y++) {
                        z.write(0); // filter: none
                        for (int x = 0; x < size; x++) {
                            z.write(c >> 16 & 0xff);
                            z.write(c >> 8 & 0xff);
                            z.write(c & 0xff);
                        }
                    }
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                DataOutputStream d = new DataOutputStream(out);
                d.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
                ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
                DataOutputStream h = new DataOutputStream(ihdr);
                h.writeInt(size);
                h.writeInt(size);
                h.write(new byte[] {8, 2, 0, 0, 0}); // 8-bit RGB, no interlace
                chunk(d, "IHDR", ihdr.toByteArray());
                chunk(d, "IDAT", raw.toByteArray());
                chunk(d, "IEND", new byte[0]);
                return out.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    /** A one-page PDF naming the file. */
    static byte[] pdf(String path) {
        String title = path.replaceAll("[^A-Za-z0-9 ._/-]", "");
        String text = "BT /F1 18 Tf 72 720 Td (" + title + ") Tj ET";
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
        };
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) sb.append(String.format(Locale.US, "%010d 00000 n \n", off));
        sb.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
