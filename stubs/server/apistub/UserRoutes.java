// Stand-in for the shop's API server (see ApiStub): its user, dealer, showroom, cart and order
// routes.
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * User, dealer, sub-dealer, showroom, cart and order routes, kept in memory and seeded from
 * users.json.
 *
 * <p>Every answer is {"status": "success"|"error", "errorMessage": "" or a message, "data": ...}.
 * Users carry "type" Manager, Dealer or SubDealer (the app lower-cases it for the signed-in user,
 * and DeallersListAdapter needs exactly "SubDealer"). "parent_id" links a dealer to its manager and
 * a sub-dealer to its dealer. Carts keep {type, code, count, out_stock} and are priced from the
 * catalog when read; an order keeps a snapshot of its lines. Order "confirm" is "0" (open) or "1"
 * (confirmed); declining (ConfirmOrder confirm=0) deletes the order.
 */
final class UserRoutes {
    private static final String API = "api/v2/";
    private static final String[] TEXT = {"login", "name", "phone", "company", "city", "country", "email", "fax",
            "state", "zip", "address", "status", "note"};
    private static final String[] FLAGS = {"discount", "enable_discount", "enable_price", "enable_order", "extra"};

    private final ApiStub s;
    private final List<JsonObject> users = new ArrayList<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private int nextUserId = 1, nextOrderId = 1, nextImage = 1;

    private UserRoutes(ApiStub s) {
        this.s = s;
        JsonObject root = load();
        for (JsonElement e : root.getAsJsonArray("users")) users.add(e.getAsJsonObject());
        for (JsonElement e : root.getAsJsonArray("orders")) orders.add(e.getAsJsonObject());
        for (JsonObject u : users) nextUserId = Math.max(nextUserId, id(u) + 1);
        for (JsonObject o : orders) nextOrderId = Math.max(nextOrderId, id(o) + 1);
    }

    static void register(ApiStub s) {
        UserRoutes u = new UserRoutes(s);
        u.on("Login.php", u::login);
        u.on("GetUser.php", u::getUser);
        u.on("EditUser.php", u::editUser);
        u.on("FogetPassword.php", u::forgotPassword);
        u.on("Register.php", u::register);
        u.on("RegisterManager.php", r -> u.addChild(r, "Manager", "Dealer"));
        u.on("RegisterSubdealer.php", r -> u.addChild(r, "Dealer", "SubDealer"));
        u.on("EditManagerUsers.php", u::editChild);
        u.on("EditDealerUsers.php", u::editChild);
        u.on("UploadFile.php", u::uploadFile);
        u.on("DeleteFile.php", u::deleteFile);
        u.on("AddCartProduct.php", u::addCartProduct);
        u.on("AddCartSample.php", u::addCartSample);
        u.on("GetCart.php", u::getCart);
        u.on("EditCart.php", u::editCart);
        u.on("DeleteCart.php", u::deleteCart);
        u.on("AddOrder.php", u::addOrder);
        u.on("AddOrderManager.php", u::addOrderManager);
        u.on("ConfirmOrder.php", u::confirmOrder);
        u.on("OrderDetail.php", u::orderDetail);
    }

    /** The core serves requests on a thread pool, so all state changes go through this lock. */
    private void on(String name, ApiStub.Handler h) {
        s.route(API + name, r -> {
            synchronized (UserRoutes.this) {
                return h.handle(r);
            }
        });
    }

    private static JsonObject load() {
        try {
            InputStream in = UserRoutes.class.getResourceAsStream("users.json");
            try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(reader).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new UncheckedIOException("apistub/users.json not found", e);
        }
    }

    // ---- users ---------------------------------------------------------------------------

    /** POST form login/pass. data: [user with token]. */
    private JsonObject login(Request r) {
        String login = text(r, "login").trim(), pass = text(r, "pass");
        for (JsonObject u : users) {
            if (!str(u, "login").isEmpty() && str(u, "login").equalsIgnoreCase(login) && str(u, "pass").equals(pass)) {
                if (str(u, "token").isEmpty()) u.addProperty("token", "tok-" + id(u) + "-" + UUID.randomUUID().toString().substring(0, 8));
                JsonObject o = userJson(u, true);
                o.addProperty("token", str(u, "token"));
                return ok(one(o));
            }
        }
        return fail("Incorrect login or password");
    }

    /** data: [user], or JSON null for an unknown user or a wrong token (the app then signs out). */
    private JsonObject getUser(Request r) {
        JsonObject u = auth(r);
        return u == null ? fail("User not found or session expired") : ok(one(userJson(u, true)));
    }

    private JsonObject editUser(Request r) {
        JsonObject u = auth(r);
        if (u == null) return denied();
        String err = applyEdits(u, r);
        return err != null ? fail(err) : ok("Your profile has been updated");
    }

    /** The app toasts errorMessage in both branches, so success carries the message there too. */
    private JsonObject forgotPassword(Request r) {
        String email = text(r, "email").trim();
        for (JsonObject u : users) {
            if (!email.isEmpty() && str(u, "email").equalsIgnoreCase(email)) {
                String msg = "Password reset instructions have been sent to " + str(u, "email");
                JsonObject o = ok(msg);
                o.addProperty("errorMessage", msg);
                return o;
            }
        }
        return fail("No account is registered with " + (email.isEmpty() ? "this email" : email));
    }

    /** Public sign-up: a pending dealer without login under the first manager. FragmentSignUp toasts data, also on a refusal. */
    private JsonObject register(Request r) {
        if (text(r, "name").trim().isEmpty() || text(r, "email").trim().isEmpty()) {
            JsonObject o = fail("Name and email are required");
            o.addProperty("data", o.get("errorMessage").getAsString());
            return o;
        }
        JsonObject manager = null;
        for (JsonObject u : users) if (is(u, "Manager")) { manager = u; break; }
        JsonObject u = newUser(r, "Dealer", manager == null ? 0 : id(manager));
        u.addProperty("status", "pending");
        return ok("Thank you! Your request has been sent. We will contact you soon.");
    }

    /** RegisterManager (manager adds a dealer) and RegisterSubdealer (dealer adds a sub-dealer). */
    private JsonObject addChild(Request r, String parentType, String childType) {
        JsonObject parent = auth(r);
        if (parent == null) return denied();
        if (!is(parent, parentType)) return fail("Only a " + parentType.toLowerCase() + " can add a " + childType.toLowerCase());
        String login = text(r, "login").trim();
        if (login.isEmpty() || text(r, "pass").isEmpty()) return fail("Login and password are required");
        if (text(r, "name").trim().isEmpty()) return fail("Name is required");
        if (byLogin(login) != null) return fail("Login " + login + " is already taken");
        JsonObject u = newUser(r, childType, id(parent));
        u.addProperty("login", login);
        u.addProperty("pass", text(r, "pass"));
        if (is(u, "SubDealer")) applyFlags(u, r);
        return ok((is(u, "SubDealer") ? "Sub-dealer " : "Dealer ") + str(u, "name") + " has been added");
    }

    /** EditManagerUsers / EditDealerUsers: edit a dealer or sub-dealer, or delete it with del=1. */
    private JsonObject editChild(Request r) {
        JsonObject me = auth(r);
        if (me == null) return denied();
        JsonObject target = byId(integer(r, "change_user_id", -1));
        if (target == null || !manages(me, target)) return fail("User not found among your dealers");
        if (integer(r, "del", 0) == 1) {
            delete(target);
            return ok(str(target, "name") + " has been deleted");
        }
        String login = text(r, "login").trim();
        JsonObject other = login.isEmpty() ? null : byLogin(login);
        if (other != null && other != target) return fail("Login " + login + " is already taken");
        int discount = integer(r, "discount", integer(target, "discount"));
        if (discount < 0 || discount > 100) return fail("Discount must be between 0 and 100");
        String err = applyEdits(target, r);
        if (err != null) return fail(err);
        if (!login.isEmpty()) target.addProperty("login", login);
        if (is(target, "Dealer")) target.addProperty("discount", discount);
        applyFlags(target, r);
        if (str(target, "status").equals("pending") && !str(target, "login").isEmpty() && !str(target, "pass").isEmpty())
            target.addProperty("status", "active");
        return ok(str(target, "name") + " has been updated");
    }

    /** Multipart part "img" added to the showroom of change_user_id (self, a dealer or a sub-dealer), served at its URL. */
    private JsonObject uploadFile(Request r) {
        JsonObject me = auth(r);
        if (me == null) return denied();
        JsonObject target = showroomOwner(me, r);
        if (target == null) return fail("User not found among your dealers");
        byte[] img = r.file("img");
        if (img == null || img.length == 0) return fail("No image received (multipart part \"img\")");
        String path = "img/showroom/user-" + id(target) + "-u" + (nextImage++) + ".jpg";
        s.uploads.put(path, img);
        target.getAsJsonArray("showroom").add(path);
        return ok("Image has been uploaded");
    }

    /** img is the URL as the showroom array gives it. */
    private JsonObject deleteFile(Request r) {
        JsonObject me = auth(r);
        if (me == null) return denied();
        JsonObject target = showroomOwner(me, r);
        if (target == null) return fail("User not found among your dealers");
        String img = text(r, "img");
        for (Iterator<JsonElement> it = target.getAsJsonArray("showroom").iterator(); it.hasNext(); ) {
            String path = it.next().getAsString();
            if (!img.isEmpty() && (img.equals(url(path)) || img.equals(path) || img.endsWith("/" + path))) {
                it.remove();
                s.uploads.remove(path);
                return ok("Image has been deleted");
            }
        }
        return fail("Image not found");
    }

    // ---- cart ----------------------------------------------------------------------------

    /** Adds count of product_code; beyond stock (ca + nj) it needs out_stock=1, and the line is then marked out of stock. */
    private JsonObject addCartProduct(Request r) {
        JsonObject u = auth(r);
        if (u == null) return denied();
        return addProduct(u, text(r, "product_code").trim(), text(r, "count"), integer(r, "out_stock", 0));
    }

    /** product_code and count are matching comma lists, e.g. "MS-101-S,MR-201-S" and "2,0"; zero counts are skipped. */
    private JsonObject addCartSample(Request r) {
        JsonObject u = auth(r);
        if (u == null) return denied();
        return addSamples(u, text(r, "product_code"), text(r, "count"));
    }

    private JsonObject addProduct(JsonObject u, String code, String countText, int outStock) {
        JsonObject p = product(code);
        if (p == null) return fail("Product " + code + " not found");
        int count = (int) Math.ceil(number(countText, 0));
        if (count < 1) return fail("Quantity must be at least 1");
        code = str(p, "code");
        JsonObject line = cartLine(u, "product", code);
        int inCart = line == null ? 0 : integer(line, "count");
        int stock = stock(p);
        boolean short_ = inCart + count > stock;
        if (short_ && outStock != 1)
            return fail("Only " + stock + " in stock for " + code + (inCart > 0 ? " (" + inCart + " already in your cart)" : ""));
        line = addLine(u, "product", code, count);
        if (short_) line.addProperty("out_stock", 1);
        return ok(count + " x " + code + " added to cart" + (short_ ? " (out of stock, it will be back-ordered)" : ""));
    }

    private JsonObject addSamples(JsonObject u, String codesText, String countsText) {
        String[] codes = codesText.split(","), counts = countsText.split(",");
        if (codes.length != counts.length) return fail("Sample codes and counts do not match");
        List<String[]> add = new ArrayList<>();
        int total = 0;
        for (int i = 0; i < codes.length; i++) {
            int n = (int) number(counts[i].trim(), 0);
            if (n <= 0) continue;
            JsonObject[] found = sample(codes[i].trim());
            if (found == null) return fail("Sample " + codes[i].trim() + " not found");
            add.add(new String[] {str(found[0], "code"), Integer.toString(n)});
            total += n;
        }
        if (add.isEmpty()) return fail("Please choose a quantity for at least one sample");
        for (String[] a : add) addLine(u, "sample", a[0], Integer.parseInt(a[1]));
        return ok(total + (total == 1 ? " sample" : " samples") + " added to cart");
    }

    /** data: {products, samples, totals...}; see totals(). */
    private JsonObject getCart(Request r) {
        JsonObject u = auth(r);
        return u == null ? denied() : ok(cartData(u));
    }

    /** Sets the count (at least 1) of the cart line with product_code. */
    private JsonObject editCart(Request r) {
        JsonObject u = auth(r);
        if (u == null) return denied();
        JsonObject line = anyCartLine(u, text(r, "product_code").trim());
        if (line == null) return fail("This item is not in your cart");
        line.addProperty("count", Math.max(1, (int) number(text(r, "count"), 1)));
        return ok("Cart has been updated");
    }

    /** Without product_code the whole cart is cleared. */
    private JsonObject deleteCart(Request r) {
        JsonObject u = auth(r);
        if (u == null) return denied();
        if (r.param("product_code") == null) {
            u.add("cart", new JsonArray());
            return ok("Cart has been cleared");
        }
        JsonObject line = anyCartLine(u, text(r, "product_code").trim());
        if (line == null) return fail("This item is not in your cart");
        u.getAsJsonArray("cart").remove(line);
        return ok(str(line, "code") + " has been removed from your cart");
    }

    // ---- orders --------------------------------------------------------------------------

    /** Multipart (part "signature"); po_num, additional_count, ship_to, ship_via in the query. Empties the cart. */
    private JsonObject addOrder(Request r) {
        JsonObject u = auth(r);
        if (u == null) return denied();
        if (is(u, "SubDealer") && integer(u, "enable_order") != 1) return fail("Ordering is not enabled for your account");
        if (u.getAsJsonArray("cart").size() == 0) return fail("Your cart is empty");
        JsonObject o = newOrder(u, u, discount(u));
        o.addProperty("po_num", text(r, "po_num"));
        o.addProperty("additional_count", integer(r, "additional_count", 0));
        shipping(o, r);
        u.add("cart", new JsonArray());
        return ok("Thank you! Your order #" + id(o) + " has been placed");
    }

    /** The manager's cart becomes an open order of dealer_id (shown in its orders and orders_manager). */
    private JsonObject addOrderManager(Request r) {
        JsonObject u = auth(r);
        if (u == null) return denied();
        if (!is(u, "Manager")) return fail("Only a manager can send an order to a dealer");
        JsonObject dealer = byId(integer(r, "dealer_id", -1));
        if (dealer == null || !is(dealer, "Dealer") || integer(dealer, "parent_id") != id(u)) return fail("Dealer not found");
        if (u.getAsJsonArray("cart").size() == 0) return fail("Your cart is empty");
        JsonObject o = newOrder(dealer, u, discount(dealer));
        u.add("cart", new JsonArray());
        return ok("Order #" + id(o) + " has been sent to " + str(dealer, "name"));
    }

    /** confirm=1 (multipart, with po_num, ship_to, ship_via, "signature") confirms; confirm=0 declines and deletes. */
    private JsonObject confirmOrder(Request r) {
        JsonObject u = auth(r);
        if (u == null) return denied();
        JsonObject o = order(integer(r, "order_id", -1));
        if (o == null || !canHandle(u, o)) return fail("Order not found");
        int confirm = integer(r, "confirm", -1);
        if (confirm == 0) {
            orders.remove(o);
            return ok("Order #" + id(o) + " has been declined");
        }
        if (confirm != 1) return fail("confirm must be 0 or 1");
        o.addProperty("confirm", "1");
        if (!text(r, "po_num").isEmpty()) o.addProperty("po_num", text(r, "po_num"));
        shipping(o, r);
        return ok("Order #" + id(o) + " has been confirmed");
    }

    /** data: the order's products, samples and totals plus id, date, confirm, po_num, ship_to, ship_via. */
    private JsonObject orderDetail(Request r) {
        JsonObject u = auth(r);
        if (u == null) return denied();
        JsonObject o = order(integer(r, "order_id", -1));
        if (o == null || !(canHandle(u, o) || integer(o, "created_by") == id(u))) return fail("Order not found");
        JsonObject d = totals(o.getAsJsonArray("lines"), integer(o, "discount"));
        copyOrderHeader(o, d);
        if (o.has("signature")) d.addProperty("signature", url(str(o, "signature")));
        return ok(d);
    }

    private JsonObject newOrder(JsonObject owner, JsonObject creator, int discount) {
        JsonArray lines = new JsonArray();
        for (JsonElement e : creator.getAsJsonArray("cart")) lines.add(snapshot(creator, e.getAsJsonObject()));
        JsonObject o = new JsonObject();
        o.addProperty("id", nextOrderId++);
        o.addProperty("user_id", id(owner));
        o.addProperty("created_by", id(creator));
        o.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
        o.addProperty("confirm", "0");
        o.addProperty("po_num", "");
        o.addProperty("ship_to", "");
        o.addProperty("ship_via", "");
        o.addProperty("discount", discount);
        o.add("lines", lines);
        orders.add(o);
        return o;
    }

    private void shipping(JsonObject o, Request r) {
        if (r.param("ship_to") != null) o.addProperty("ship_to", r.param("ship_to"));
        if (r.param("ship_via") != null) o.addProperty("ship_via", r.param("ship_via"));
        byte[] signature = r.file("signature");
        if (signature != null) o.addProperty("signature", "img/signatures/order-" + id(o) + ".png");
    }

    private static void copyOrderHeader(JsonObject o, JsonObject to) {
        for (String k : new String[] {"id", "user_id", "created_by", "date", "confirm", "po_num", "ship_to", "ship_via"}) to.add(k, o.get(k));
    }

    /** Summary as the order lists show it: id, date, confirm, total_count, total_price (+ header fields). */
    private JsonObject orderSummary(JsonObject o) {
        JsonObject t = totals(o.getAsJsonArray("lines"), integer(o, "discount"));
        JsonObject sum = new JsonObject();
        copyOrderHeader(o, sum);
        for (String k : new String[] {"total_count", "total_count_product", "total_count_sample", "discount", "total_price"}) sum.add(k, t.get(k));
        return sum;
    }

    // ---- pricing -------------------------------------------------------------------------

    private JsonObject cartData(JsonObject u) {
        JsonArray lines = new JsonArray();
        for (JsonElement e : u.getAsJsonArray("cart")) lines.add(snapshot(u, e.getAsJsonObject()));
        return totals(lines, discount(u));
    }

    /** A cart entry priced now: catalog price, plus the sub-dealer's extra_value % when extra=1. */
    private JsonObject snapshot(JsonObject u, JsonObject entry) {
        String type = str(entry, "type"), code = str(entry, "code");
        JsonObject l = new JsonObject();
        l.addProperty("type", type);
        l.addProperty("code", code);
        double price = 0;
        JsonObject p = null;
        if (type.equals("product")) {
            p = product(code);
            if (p != null) {
                price = p.get("price").getAsDouble();
                if (is(u, "SubDealer") && integer(u, "extra") == 1) price = price * (1 + u.get("extra_value").getAsDouble() / 100);
                l.addProperty("unit", str(p, "unit"));
                l.addProperty("sq_ft_calc", p.get("sq_ft_calculator").getAsDouble());
            }
        } else {
            JsonObject[] sp = sample(code);
            if (sp != null) {
                price = sp[0].get("price").getAsDouble();
                p = sp[1];
            }
        }
        l.addProperty("product_id", p == null ? 0 : p.get("product_id").getAsInt());
        l.addProperty("name", p == null ? code : str(p, "product_name") + (type.equals("sample") ? " sample" : ""));
        l.addProperty("img", p == null ? "img/products/" + code.toLowerCase(Locale.ROOT) + ".jpg" : str(p, "img"));
        l.addProperty("price", round(price));
        l.addProperty("count", integer(entry, "count"));
        l.addProperty("out_stock", integer(entry, "out_stock"));
        if (!l.has("unit")) l.addProperty("unit", "");
        if (!l.has("sq_ft_calc")) l.addProperty("sq_ft_calc", 0);
        return l;
    }

    /** One row as CartRVAdapter (product_*) and OrderDetailAdapter (code, type, product_sq_ft) read it. */
    private JsonObject lineJson(JsonObject l) {
        String type = str(l, "type"), unit = str(l, "unit");
        int count = integer(l, "count");
        double price = l.get("price").getAsDouble(), sqft = l.get("sq_ft_calc").getAsDouble();
        JsonObject o = new JsonObject();
        o.addProperty("product_code", str(l, "code"));
        o.addProperty("code", str(l, "code"));
        o.addProperty("product_type", type);
        o.addProperty("type", type);
        o.addProperty("product_id", integer(l, "product_id"));
        o.addProperty("product_name", str(l, "name"));
        o.addProperty("product_img", url(str(l, "img")));
        o.addProperty("product_price", round(price));
        o.addProperty("product_count", count);
        o.addProperty("product_price_total", round(price * count));
        o.addProperty("out_stock", integer(l, "out_stock"));
        o.addProperty("unit", unit);
        o.addProperty("sq_ft_calc", sqft);
        o.addProperty("product_sq_ft", type.equals("product") && unit.equals("pcs") ? round(count * sqft) + " sq ft" : "");
        return o;
    }

    /**
     * Cart/order data. total_discount_product (products after the discount %) is null without a
     * discount; total_price_sample is null without samples (the app then hides those rows).
     * total_price = discounted products + samples.
     */
    private JsonObject totals(JsonArray lines, int discount) {
        JsonArray products = new JsonArray(), samples = new JsonArray();
        int countP = 0, countS = 0;
        double priceP = 0, priceS = 0;
        for (JsonElement e : lines) {
            JsonObject l = lineJson(e.getAsJsonObject());
            boolean sample = str(l, "type").equals("sample");
            (sample ? samples : products).add(l);
            if (sample) { countS += integer(l, "product_count"); priceS += l.get("product_price_total").getAsDouble(); }
            else { countP += integer(l, "product_count"); priceP += l.get("product_price_total").getAsDouble(); }
        }
        double discounted = priceP * (100 - discount) / 100;
        JsonObject d = new JsonObject();
        d.add("products", products);
        d.add("samples", samples);
        d.addProperty("total_count", countP + countS);
        d.addProperty("total_count_product", countP);
        d.addProperty("total_price_product", round(priceP));
        d.addProperty("discount", discount);
        if (discount > 0) d.addProperty("total_discount_product", round(discounted));
        else d.add("total_discount_product", JsonNull.INSTANCE);
        d.addProperty("total_count_sample", countS);
        if (countS > 0) d.addProperty("total_price_sample", round(priceS));
        else d.add("total_price_sample", JsonNull.INSTANCE);
        d.addProperty("total_price", round(discounted + priceS));
        return d;
    }

    /** Dealer: its own discount; sub-dealer with enable_discount=1: its dealer's; manager: 0. */
    private int discount(JsonObject u) {
        if (is(u, "Dealer")) return integer(u, "discount");
        if (is(u, "SubDealer") && integer(u, "enable_discount") == 1) {
            JsonObject dealer = byId(integer(u, "parent_id"));
            return dealer == null ? 0 : integer(dealer, "discount");
        }
        return 0;
    }

    private JsonObject cartLine(JsonObject u, String type, String code) {
        for (JsonElement e : u.getAsJsonArray("cart")) {
            JsonObject l = e.getAsJsonObject();
            if (str(l, "type").equals(type) && str(l, "code").equalsIgnoreCase(code)) return l;
        }
        return null;
    }

    /** Products first, then samples: EditCart and DeleteCart only name a code. */
    private JsonObject anyCartLine(JsonObject u, String code) {
        JsonObject l = cartLine(u, "product", code);
        return l != null ? l : cartLine(u, "sample", code);
    }

    private JsonObject addLine(JsonObject u, String type, String code, int count) {
        JsonObject l = cartLine(u, type, code);
        if (l == null) {
            l = new JsonObject();
            l.addProperty("type", type);
            l.addProperty("code", code);
            l.addProperty("count", 0);
            l.addProperty("out_stock", 0);
            u.getAsJsonArray("cart").add(l);
        }
        l.addProperty("count", integer(l, "count") + count);
        return l;
    }

    // ---- catalog -------------------------------------------------------------------------

    /** The raw catalog product (with "stock"), or null. */
    private JsonObject product(String code) {
        for (JsonElement e : s.catalog().getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            if (str(p, "code").equalsIgnoreCase(code)) return p;
        }
        return null;
    }

    /** {sample, its product} for a sample code, or null. */
    private JsonObject[] sample(String code) {
        for (JsonElement e : s.catalog().getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            if (!p.has("samples")) continue;
            for (JsonElement se : p.getAsJsonArray("samples"))
                if (str(se.getAsJsonObject(), "code").equalsIgnoreCase(code)) return new JsonObject[] {se.getAsJsonObject(), p};
        }
        return null;
    }

    private static int stock(JsonObject p) {
        JsonObject st = p.getAsJsonObject("stock");
        return st == null ? Integer.MAX_VALUE : integer(st, "ca") + integer(st, "nj");
    }

    // ---- user JSON -----------------------------------------------------------------------

    /**
     * The user as Login/GetUser return it (top) or as an entry of dealers/subDealers. Entries carry
     * every field DeallersListAdapter, OrderDealerList and UserSingleton.getDealer read; lat/lng are
     * "" there when unknown and left out at the top level.
     */
    private JsonObject userJson(JsonObject u, boolean top) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id(u));
        for (String k : TEXT) o.addProperty(k, str(u, k));
        o.addProperty("type", str(u, "type"));
        o.addProperty("img", url(str(u, "img")));
        boolean located = u.has("lat") && u.get("lat").isJsonPrimitive() && u.has("lng") && u.get("lng").isJsonPrimitive();
        if (located) {
            o.add("lat", u.get("lat"));
            o.add("lng", u.get("lng"));
        } else if (!top) {
            o.addProperty("lat", "");
            o.addProperty("lng", "");
        }
        for (String k : FLAGS) o.addProperty(k, integer(u, k));
        o.addProperty("extra_value", u.get("extra_value").getAsDouble());
        JsonArray showroom = new JsonArray();
        for (JsonElement e : u.getAsJsonArray("showroom")) showroom.add(url(e.getAsString()));
        o.add("showroom", showroom);

        JsonArray mine = new JsonArray(), managed = new JsonArray();
        for (JsonObject ord : orders) {
            int owner = integer(ord, "user_id");
            if (owner == id(u)) mine.add(orderSummary(ord));
            // Manager: its dealers' orders. Dealer: orders its manager sent it.
            JsonObject ownerUser = byId(owner);
            if (is(u, "Manager") && ownerUser != null && is(ownerUser, "Dealer") && integer(ownerUser, "parent_id") == id(u))
                managed.add(orderSummary(ord));
            if (is(u, "Dealer") && owner == id(u) && integer(ord, "created_by") != id(u)) managed.add(orderSummary(ord));
        }
        o.add("orders", mine);
        if (!is(u, "SubDealer")) o.add("orders_manager", managed);

        JsonArray children = new JsonArray();
        for (JsonObject c : users) if (integer(c, "parent_id") == id(u)) children.add(userJson(c, false));
        if (is(u, "Manager")) o.add("dealers", children);
        if (is(u, "Dealer")) o.add("subDealers", children);
        if (top) {
            JsonObject cart = cartData(u);
            JsonArray lines = new JsonArray();
            lines.addAll(cart.getAsJsonArray("products"));
            lines.addAll(cart.getAsJsonArray("samples"));
            o.add("cart", lines);
        }
        return o;
    }

    private JsonObject newUser(Request r, String type, int parentId) {
        JsonObject u = new JsonObject();
        u.addProperty("id", nextUserId++);
        u.addProperty("type", type);
        u.addProperty("parent_id", parentId);
        u.addProperty("pass", "");
        u.addProperty("token", "");
        for (String k : TEXT) u.addProperty(k, "");
        u.addProperty("img", "img/avatars/user-" + id(u) + ".jpg");
        u.addProperty("status", "active");
        String[][] fields = {{"name", "name"}, {"phone", "phone"}, {"company_name", "company"}, {"city", "city"},
                {"email", "email"}, {"fax", "fax"}, {"address", "address"}, {"state", "state"},
                {"certificate", "certificate"}, {"message", "message"}};
        for (String[] f : fields) u.addProperty(f[1], text(r, f[0]).trim());
        if (str(u, "address").equals("empty")) u.addProperty("address", ""); // the app sends "empty" for a blank address
        if (r.param("lat") != null && r.param("lng") != null) {
            u.addProperty("lat", number(r.param("lat"), 0));
            u.addProperty("lng", number(r.param("lng"), 0));
        }
        for (String k : FLAGS) u.addProperty(k, 0);
        u.addProperty("extra_value", 0);
        u.add("showroom", new JsonArray());
        u.add("cart", new JsonArray());
        users.add(u);
        return u;
    }

    /** name, pass (blank keeps it), phone, email, company_name, address, city; absent params keep the value. */
    private static String applyEdits(JsonObject u, Request r) {
        if (r.param("name") != null && r.param("name").trim().isEmpty()) return "Name is required";
        String[][] fields = {{"name", "name"}, {"phone", "phone"}, {"email", "email"}, {"company_name", "company"},
                {"address", "address"}, {"city", "city"}};
        for (String[] f : fields) if (r.param(f[0]) != null) u.addProperty(f[1], r.param(f[0]).trim());
        if (r.param("pass") != null && !r.param("pass").isEmpty()) u.addProperty("pass", r.param("pass"));
        return null;
    }

    /** Sub-dealer switches (enable_discount, enable_price, enable_order, extra) and extra_value (%). */
    private static void applyFlags(JsonObject u, Request r) {
        if (!is(u, "SubDealer")) return;
        for (String k : new String[] {"enable_discount", "enable_price", "enable_order", "extra"})
            if (r.param(k) != null) u.addProperty(k, integer(r, k, 0) == 1 ? 1 : 0);
        if (r.param("extra_value") != null) u.addProperty("extra_value", Math.max(0, number(r.param("extra_value"), 0)));
    }

    /** Removes the user, its sub-dealers, and their sessions; their orders stay stored but unlisted. */
    private void delete(JsonObject u) {
        for (JsonObject c : new ArrayList<>(users)) if (integer(c, "parent_id") == id(u)) delete(c);
        users.remove(u);
    }

    // ---- lookups and permissions ---------------------------------------------------------

    private JsonObject auth(Request r) {
        JsonObject u = byId(integer(r, "user_id", -1));
        String token = r.param("token");
        return u != null && token != null && !str(u, "token").isEmpty() && str(u, "token").equals(token) ? u : null;
    }

    private JsonObject byId(int id) {
        for (JsonObject u : users) if (id(u) == id) return u;
        return null;
    }

    private JsonObject byLogin(String login) {
        for (JsonObject u : users) if (!str(u, "login").isEmpty() && str(u, "login").equalsIgnoreCase(login)) return u;
        return null;
    }

    private JsonObject order(int id) {
        for (JsonObject o : orders) if (id(o) == id) return o;
        return null;
    }

    /** target is actor's dealer or sub-dealer, or a sub-dealer of one of actor's dealers. */
    private boolean manages(JsonObject actor, JsonObject target) {
        JsonObject parent = byId(integer(target, "parent_id"));
        return parent != null && (parent == actor || integer(parent, "parent_id") == id(actor));
    }

    /** change_user_id (missing or 0 = self) when actor is that user or manages it. */
    private JsonObject showroomOwner(JsonObject actor, Request r) {
        int id = integer(r, "change_user_id", 0);
        JsonObject target = id == 0 ? actor : byId(id);
        return target != null && (target == actor || manages(actor, target)) ? target : null;
    }

    /** The order's owner, or whoever manages the owner. */
    private boolean canHandle(JsonObject u, JsonObject o) {
        JsonObject owner = byId(integer(o, "user_id"));
        return owner != null && (owner == u || manages(u, owner));
    }

    // ---- helpers -------------------------------------------------------------------------

    private String url(String path) {
        return path.startsWith("http://") || path.startsWith("https://") ? path : s.baseUrl() + path;
    }

    private static boolean is(JsonObject u, String type) {
        return str(u, "type").equalsIgnoreCase(type);
    }

    private static int id(JsonObject o) {
        return integer(o, "id");
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int integer(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : (int) number(e.getAsString(), 0);
    }

    private static String text(Request r, String name) {
        String v = r.param(name);
        return v == null ? "" : v;
    }

    private static int integer(Request r, String name, int def) {
        return (int) number(r.param(name), def);
    }

    private static double number(String s, double def) {
        try {
            return s == null || s.trim().isEmpty() ? def : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static JsonArray one(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    private static JsonObject ok(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("errorMessage", "");
        if (data instanceof JsonElement) o.add("data", (JsonElement) data);
        else o.addProperty("data", String.valueOf(data));
        return o;
    }

    private static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "error");
        o.addProperty("errorMessage", message);
        o.add("data", JsonNull.INSTANCE);
        return o;
    }

    private static JsonObject denied() {
        return fail("Please sign in again (unknown user or token)");
    }
}
