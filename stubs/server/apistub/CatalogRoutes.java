// Stand-in for the shop's API server (see ApiStub): its catalogue and info routes.
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Catalogue and info routes of the shop API, answered from catalog.json. Every answer carries
 * "status" ("success" or "error"), "errorMessage" ("" on success) and "data".
 */
final class CatalogRoutes {
    private static final String API = "api/v2/";

    private final ApiStub stub;
    private final JsonObject cat;

    private CatalogRoutes(ApiStub stub) {
        this.stub = stub;
        this.cat = stub.catalog();
    }

    static void register(ApiStub s) {
        CatalogRoutes c = new CatalogRoutes(s);
        s.route(API + "GetCategory.php", r -> ok(c.topCategories()));
        s.route(API + "GetCategories.php", r -> ok(c.topCategories()));
        s.route(API + "GetChildCategories.php", c::childCategories);
        s.route(API + "GetProducts.php", c::products);
        s.route(API + "Search.php", c::search);
        s.route(API + "AdvancedSearch.php", c::advancedSearch);
        s.route(API + "GetFilter.php", r -> ok(c.cat.get("filter")));
        s.route(API + "Filter.php", c::filter);
        s.route(API + "GetNewCatalog.php", r -> ok(wrap("catalogs", c.cat.get("catalogs"))));
        s.route(API + "GetNews.php", r -> ok(c.cat.get("news")));
        s.route(API + "GetGallery.php", r -> ok(wrap("gallery", c.cat.get("gallery"))));
        s.route(API + "GetInstallation.php", r -> ok(wrap("installation", c.cat.get("installation"))));
        s.route(API + "GetDisplayOptions.php", r -> ok(c.cat.get("display_options")));
        s.route(API + "GetPriceBooks.php", r -> ok(c.cat.get("price_books")));
        s.route(API + "CheckCount.php", c::checkCount);
    }

    // ---- categories ----------------------------------------------------------------------

    private List<JsonObject> categories(int parentId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : cat.getAsJsonArray("categories")) {
            if (e.getAsJsonObject().get("parent_id").getAsInt() == parentId) out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** Top-level categories; "child" is 1 when the category has sub-categories, else 0. */
    private JsonArray topCategories() {
        JsonArray out = new JsonArray();
        for (JsonObject c : categories(0)) {
            JsonObject o = new JsonObject();
            o.add("id", c.get("id"));
            o.addProperty("name", c.get("name").getAsString());
            o.addProperty("img", c.get("img").getAsString());
            o.addProperty("child", categories(c.get("id").getAsInt()).isEmpty() ? 0 : 1);
            out.add(o);
        }
        return out;
    }

    /** data: [{id, name, img, child: [same shape for each sub-category], products: [whole subtree]}]. */
    private JsonObject childCategories(Request r) {
        int id = intParam(r, "cat_id", -1);
        for (JsonElement e : cat.getAsJsonArray("categories")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                JsonArray data = new JsonArray();
                data.add(categoryNode(e.getAsJsonObject()));
                return ok(data);
            }
        }
        return error("Category not found");
    }

    private JsonObject categoryNode(JsonObject c) {
        JsonObject o = new JsonObject();
        o.add("id", c.get("id"));
        o.addProperty("name", c.get("name").getAsString());
        o.addProperty("img", c.get("img").getAsString());
        JsonArray children = new JsonArray();
        for (JsonObject sub : categories(c.get("id").getAsInt())) children.add(categoryNode(sub));
        o.add("child", children);
        JsonArray products = new JsonArray();
        for (JsonObject p : allProducts()) {
            if (inSubtree(p.get("category_id").getAsInt(), c.get("id").getAsInt())) products.add(p);
        }
        o.add("products", products);
        return o;
    }

    private boolean inSubtree(int categoryId, int rootId) {
        while (categoryId != 0) {
            if (categoryId == rootId) return true;
            int parent = 0;
            for (JsonElement e : cat.getAsJsonArray("categories")) {
                if (e.getAsJsonObject().get("id").getAsInt() == categoryId) parent = e.getAsJsonObject().get("parent_id").getAsInt();
            }
            categoryId = parent;
        }
        return false;
    }

    // ---- products ------------------------------------------------------------------------

    private List<JsonObject> allProducts() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : cat.getAsJsonArray("products")) out.add(ApiStub.publicView(e.getAsJsonObject()));
        return out;
    }

    /** By "code"; data is a one-element array. */
    private JsonObject products(Request r) {
        JsonObject p = stub.productByCode(r.param("code"));
        if (p == null) return error("Product not found");
        JsonArray data = new JsonArray();
        data.add(p);
        return ok(data);
    }

    /** Case-insensitive substring of code, name, material, colour, style or series. */
    private JsonObject search(Request r) {
        String q = lower(r.param("val")).trim();
        if (q.isEmpty()) return error("Enter a search word");
        JsonArray data = new JsonArray();
        for (JsonObject p : allProducts()) {
            if (containsAny(q, p, "code", "product_name", "material", "color", "style", "series")) data.add(p);
        }
        return ok(data);
    }

    /** Every non-empty field must match (substring, case-insensitive). */
    private JsonObject advancedSearch(Request r) {
        JsonArray data = new JsonArray();
        for (JsonObject p : allProducts()) {
            if (matches(r, "text", p, "code", "product_name", "specifications")
                    && matches(r, "sheetsize", p, "stone_size")
                    && matches(r, "chipsize", p, "chip_size")
                    && matches(r, "thickness", p, "thickness")
                    && matches(r, "material", p, "material")
                    && matches(r, "series", p, "series")) {
                data.add(p);
            }
        }
        return ok(data);
    }

    private static boolean matches(Request r, String param, JsonObject p, String... fields) {
        String q = lower(r.param(param)).trim();
        return q.isEmpty() || containsAny(q, p, fields);
    }

    private static boolean containsAny(String q, JsonObject p, String... fields) {
        for (String f : fields) {
            if (p.get(f) != null && lower(p.get(f).getAsString()).contains(q)) return true;
        }
        return false;
    }

    /**
     * Comma-separated choices; a product matches a group when it has any of the group's values
     * (usage_area is a list), and must match every group sent. special=1 keeps special products.
     * No match answers status "error".
     */
    private JsonObject filter(Request r) {
        JsonArray data = new JsonArray();
        for (JsonObject p : allProducts()) {
            boolean areaOk = r.param("area") == null;
            if (!areaOk) {
                for (JsonElement a : p.getAsJsonArray("usage_area")) areaOk |= oneOf(r.param("area"), a.getAsString());
            }
            if (areaOk
                    && (r.param("material") == null || oneOf(r.param("material"), p.get("material").getAsString()))
                    && (r.param("style") == null || oneOf(r.param("style"), p.get("style").getAsString()))
                    && (r.param("colour") == null || oneOf(r.param("colour"), p.get("color").getAsString()))
                    && (!"1".equals(r.param("special")) || p.get("special").getAsInt() == 1)) {
                data.add(p);
            }
        }
        if (data.size() == 0) return error("No products match the selected filter");
        return ok(data);
    }

    private static boolean oneOf(String commaList, String value) {
        for (String v : commaList.split(",")) {
            if (v.trim().equalsIgnoreCase(value)) return true;
        }
        return false;
    }

    /** data: {stock_ca, stock_nj} as text lines for the two warehouses. */
    private JsonObject checkCount(Request r) {
        if (r.param("token") == null || r.param("token").isEmpty()) return error("Please log in");
        int count = intParam(r, "count", -1);
        if (count <= 0) return error("Enter a quantity");
        JsonObject product = null;
        for (JsonElement e : cat.getAsJsonArray("products")) {
            if (e.getAsJsonObject().get("id").getAsInt() == intParam(r, "product_id", -1)) product = e.getAsJsonObject();
        }
        if (product == null) return error("Product not found");
        JsonObject stock = product.getAsJsonObject("stock");
        JsonObject data = new JsonObject();
        data.addProperty("stock_ca", stockLine("California", stock.get("ca").getAsInt(), count));
        data.addProperty("stock_nj", stockLine("New Jersey", stock.get("nj").getAsInt(), count));
        return ok(data);
    }

    private static String stockLine(String warehouse, int inStock, int wanted) {
        if (inStock == 0) return warehouse + ": out of stock";
        if (inStock < wanted) return warehouse + ": only " + inStock + " available";
        return warehouse + ": " + wanted + " available (" + inStock + " in stock)";
    }

    // ---- helpers -------------------------------------------------------------------------

    private static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("errorMessage", "");
        o.add("data", data.deepCopy());
        return o;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "error");
        o.addProperty("errorMessage", message);
        o.add("data", new JsonArray());
        return o;
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static int intParam(Request r, String name, int fallback) {
        try {
            return Integer.parseInt(r.param(name).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }
}
