// Stands in for the shop's REST server: the behaviour behind ShopServer, kept in memory.
package com.meldaro.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/*
 * Envelope {"success":"true","data":...} or {"success":"false","errors":[{"message":"..."}]}; ids, prices,
 * counts and flags are strings. The token comes from the query (GET/DELETE) or the JSON body (POST/PUT);
 * a missing, unknown or logged-out one gives "Invalid Access Token.".
 * Shapes chosen for the calls the tree defines but does not make yet (paths under /web/index.php/v1/):
 * - GETUSER       GET user?access_token=T -> data {user_id, firstname, lastname, email, access_token,
 *                 free_delivey "true"/"false", stripe_customer_id ("" until the first card), user_type},
 *                 the object sign-up returns.
 * - UPDATEACCOUNT PUT user, or POST user with access_token in the body (without one it is the sign-up);
 *                 JSON {access_token, firstname?, lastname?, email?, password?}; absent fields stay; email
 *                 valid and not another user's; password >= 6 characters -> data: the user, as GETUSER.
 * - ADDADDRESS    add: POST address, JSON {access_token, address_type ("Home" if absent), name, address_1,
 *                 address_2, telephone, landmark, city, postcode}; name, address_1, city, postcode required.
 *                 edit: the same plus "address_id", or PUT/POST address/{address_id}; absent fields stay.
 *                 -> data {address_id, address_type, name, address_1, address_2, telephone, landmark, city, postcode}
 * - ADDCARD       POST user/add-card, JSON {access_token, card_number, exp_month, exp_year (2 or 4 digits), cvc},
 *                 checked as Stripe does. The first card makes the user's customer id and is the default.
 *                 -> data {card_id, brand, last4, exp_month, exp_year, country, isDefault, customer_id}
 *                 (keep data.customer_id as pref customer_id).
 */
final class Shop {
    static final String BAD_TOKEN = "Invalid Access Token.";
    static final String EMPTY_ID = "You cannot set 'id'to an empty string. We interpret empty strings as NULL in requests. You may set obj->id = NULL to delete the property";
    static final int PAGE = 10;
    static final String[] ADDRESS = {"address_type", "name", "address_1", "address_2", "telephone", "landmark", "city", "postcode"};

    /** One request: query and body (JSON or form) fields. */
    static final class Req {
        String method, path, origin, id;
        JsonObject query = new JsonObject(), body = new JsonObject();

        String p(String k) {
            JsonElement e = body.has(k) ? body.get(k) : query.get(k);
            return e == null || !e.isJsonPrimitive() ? null : e.getAsString().trim();
        }

        String p(String k, String def) { String v = p(k); return v == null ? def : v; }
    }

    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        Fail(String m) { super(m); }
    }

    interface Handler { JsonObject run(Req r, User u); }

    static final class User {
        String id, first, last, email, password, customer = "";
        boolean free = true;
        final List<JsonObject> addresses = new ArrayList<>(), cards = new ArrayList<>();
    }

    static final class Order {
        String id, status = "Processing";
        User user;
        JsonObject info;
        JsonArray lines = new JsonArray();
        long created = System.currentTimeMillis();
    }

    final JsonArray stores, geocode;
    final Map<String, JsonObject> products = new LinkedHashMap<>();
    final List<User> users = new ArrayList<>();
    final Map<String, User> tokens = new LinkedHashMap<>();
    final List<Order> orders = new ArrayList<>();
    final SecureRandom random = new SecureRandom();
    int nextAddress = 1, nextOrder = 1001;

    Shop(JsonObject seed) {
        stores = seed.getAsJsonArray("stores");
        geocode = seed.getAsJsonArray("geocode");
        for (JsonElement s : stores)
            for (JsonElement c : arr(s, "categories"))
                for (JsonElement sc : arr(c, "sub"))
                    for (JsonElement p : arr(sc, "products")) {
                        JsonObject o = p.getAsJsonObject();
                        o.addProperty("store_id", str(s, "store_id"));
                        o.addProperty("category_id", str(c, "category_id"));
                        o.addProperty("sub_category_id", str(sc, "sub_category_id"));
                        products.put(str(o, "product_id"), o);
                    }
    }

    JsonObject handle(Req r) {
        if (r.path.equals("/maps/api/geocode/json")) return geocode(r);
        String pre = "/web/index.php/v1/";
        if (!r.path.startsWith(pre)) return null;
        String route = r.path.substring(pre.length()).replaceAll("/+$", "");
        boolean signUp = route.equals("user") && r.method.equals("POST") && r.p("access_token") == null;
        Handler h = signUp ? this::saveUser : route(r.method, route, r);
        if (h == null) return null;
        User u = tokens.get(r.p("access_token", ""));
        if (u == null && !signUp) return err(BAD_TOKEN);
        try {
            return h.run(r, u);
        } catch (Fail f) {
            return err(f.getMessage());
        }
    }

    Handler route(String m, String route, Req r) {
        switch (m + " " + route) {
            case "GET user": return (q, u) -> ok(userJson(u, q.p("access_token")));
            case "PUT user": case "POST user": return this::saveUser;
            case "POST user/add-card": return this::addCard;
            case "GET user/get-cards": return (q, u) -> { customer(q, u); return ok(array(u.cards)); };
            case "POST user/delete-card": return (q, u) -> card(q, u, true);
            case "POST user/make-card-default": return (q, u) -> card(q, u, false);
            case "POST user/get-user-address-list": return (q, u) -> ok(array(u.addresses));
            case "POST address": return this::saveAddress;
            case "POST account/logout": return (q, u) -> { tokens.remove(q.p("access_token")); return ok(new JsonObject()); };
            case "GET store": return this::stores;
            case "GET store/get-product-list": return (q, u) -> categories(q, null);
            case "GET store/get-sub-category": return (q, u) -> ok(subs(q, q.p("id", ""), (c, s) -> sub(q, c, s)));
            case "GET store/get-sub-category-products":
                return (q, u) -> ok(subs(q, null, (c, s) -> str(s, "sub_category_id").equals(q.p("id")) ? products(q, s, null) : null));
            case "GET store/filter-products": return (q, u) -> ok(subs(q, null, (c, s) -> products(q, s, q.p("keyword", ""))));
            case "GET store/filter-sub-category": return (q, u) -> ok(subs(q, null, (c, s) -> has(q.p("keyword", ""), s, "name") ? sub(q, c, s) : null));
            case "GET store/get-delivery-charges": return (q, u) -> {
                double amount = dbl(q.p("amount"), -1);
                if (amount < 0) throw new Fail("Amount must be a number.");
                return ok(new JsonPrimitive(money(charge(store(q), u, amount))));
            };
            case "GET order/recent-order-products": return (q, u) -> {
                List<String> ids = new ArrayList<>();
                for (Order o : ordersOf(u)) for (JsonElement l : o.lines) ids.add(str(l, "product_id"));
                return categories(q, ids);
            };
            case "GET order/get-order-list": return this::orderList;
            case "POST order": return this::checkout;
            case "GET product/search-category-products-by-keyword": return (q, u) -> search(q, q.p("keyword", ""), q.p("category_id"));
            default:
        }
        String[] seg = route.split("/");
        r.id = seg[seg.length - 1];
        if (seg.length == 2 && seg[0].equals("address"))
            return m.equals("DELETE") ? this::deleteAddress : m.equals("PUT") || m.equals("POST") ? this::saveAddress : null;
        if (seg.length == 2 && seg[0].equals("order") && m.equals("GET")) return this::orderInfo;
        if (seg.length == 3 && route.startsWith("store/getproductsbycategory/") && m.equals("GET"))
            return (q, u) -> ok(subs(q, q.id, (c, s) -> with(sub(q, c, s), "products", products(q, s, null))));
        return null;
    }

    /** Sign-up (u null: every field is checked) or account update (absent fields stay). */
    JsonObject saveUser(Req r, User u) {
        String d = u == null ? "" : null, first = r.p("firstname", d), email = r.p("email", d), password = r.p("password", d);
        if (first != null && first.isEmpty()) throw new Fail("First Name cannot be blank.");
        if (email != null && email.isEmpty()) throw new Fail("Email cannot be blank.");
        if (email != null && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("Email is not a valid email address.");
        for (User o : users)
            if (o != u && email != null && o.email.equalsIgnoreCase(email)) throw new Fail("Email \"" + email + "\" has already been taken.");
        if (password != null && password.length() < 6) throw new Fail("Password should contain at least 6 characters.");
        String token = u == null ? hex() + hex() : r.p("access_token");
        if (u == null) {
            users.add(u = new User());
            u.id = String.valueOf(users.size());
            u.last = "";
            tokens.put(token, u);
        }
        u.first = first != null ? first : u.first;
        u.last = r.p("lastname", u.last);
        u.email = email != null ? email : u.email;
        u.password = password != null ? password : u.password;
        return ok(userJson(u, token));
    }

    static JsonObject userJson(User u, String token) {
        return o("user_id", u.id, "firstname", u.first, "lastname", u.last, "email", u.email, "access_token", token,
                "free_delivey", u.free, "stripe_customer_id", u.customer, "user_type", "customer");
    }

    JsonObject saveAddress(Req r, User u) {
        String id = r.id != null ? r.id : r.p("address_id", "");
        JsonObject a = find(u.addresses, "address_id", id), n = new JsonObject();
        if (!id.isEmpty() && a == null) throw new Fail("Address not found.");
        for (String f : ADDRESS) n.addProperty(f, r.p(f, a != null ? str(a, f) : f.equals("address_type") ? "Home" : ""));
        for (String[] q : new String[][]{{"name", "Name"}, {"address_1", "Address"}, {"city", "City"}, {"postcode", "Postcode"}})
            if (str(n, q[0]).isEmpty()) throw new Fail(q[1] + " cannot be blank.");
        if (a == null) u.addresses.add(a = o("address_id", nextAddress++));
        for (String f : ADDRESS) a.add(f, n.get(f));
        return ok(a);
    }

    JsonObject deleteAddress(Req r, User u) {
        if (!u.addresses.remove(find(u.addresses, "address_id", r.id))) throw new Fail("Address not found.");
        return ok(new JsonObject());
    }

    JsonObject addCard(Req r, User u) {
        String number = r.p("card_number", "").replaceAll("[\\s-]", "");
        int month = num(r.p("exp_month"), -1), year = num(r.p("exp_year"), -1), now = Calendar.getInstance().get(Calendar.YEAR);
        year += year >= 0 && year < 100 ? 2000 : 0;
        if (!number.matches("\\d{12,19}") || !luhn(number)) throw new Fail("Your card number is incorrect.");
        if (month < 1 || month > 12) throw new Fail("Your card's expiration month is invalid.");
        if (year < now || year > now + 50) throw new Fail("Your card's expiration year is invalid.");
        if (year == now && month <= Calendar.getInstance().get(Calendar.MONTH)) throw new Fail("Your card has expired.");
        if (!r.p("cvc", "").matches("\\d{3,4}")) throw new Fail("Your card's security code is invalid.");
        if (u.customer.isEmpty()) u.customer = "cus_" + hex();
        // The brand comes from the leading digits alone. A JCB number (starting 35) or a UnionPay
        // number (starting 62) comes out as "Unknown" here, where Stripe names those brands.
        String brand = number.startsWith("4") ? "Visa" : number.matches("5[1-5].*|2[2-7].*") ? "MasterCard"
                : number.matches("3[47].*") ? "American Express" : number.matches("6011.*|65.*") ? "Discover"
                : number.matches("3(0[0-5]|[689]).*") ? "Diners Club" : "Unknown";
        // country is always "GB" in this stub. A Stripe card's country is the two-letter code of
        // the issuing country, found from the card number.
        JsonObject c = o("card_id", "card_" + hex(), "brand", brand, "last4", number.substring(number.length() - 4),
                "exp_month", month, "exp_year", year, "country", "GB", "isDefault", u.cards.isEmpty() ? 1 : 0, "customer_id", u.customer);
        u.cards.add(c);
        return ok(c);
    }

    void customer(Req r, User u) {
        String cid = r.p("customer_id", "");
        if (cid.isEmpty()) throw new Fail(EMPTY_ID);
        if (!cid.equals(u.customer)) throw new Fail("No such customer: " + cid);
    }

    /** DELETECARDS (if the default goes, the first card left becomes the default) or MARKCARDDEFAULT. */
    JsonObject card(Req r, User u, boolean delete) {
        customer(r, u);
        JsonObject c = find(u.cards, "card_id", r.p("card_id", ""));
        if (c == null) throw new Fail("No such source: " + r.p("card_id", ""));
        if (delete) {
            u.cards.remove(c);
            if (str(c, "isDefault").equals("1") && !u.cards.isEmpty()) u.cards.get(0).addProperty("isDefault", "1");
            return ok(new JsonObject());
        }
        for (JsonObject o : u.cards) o.addProperty("isDefault", o == c ? "1" : "0");
        return ok(c);
    }

    JsonObject stores(Req r, User u) {
        String pc = postcode(r.p("postcode", ""));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement s : stores)
            if (!pc.isEmpty() && serves(s, pc))
                found.add(o("store_id", str(s, "store_id"), "name", str(s, "name"), "logo_url", img(r),
                        "postcode", str(s, "postcode"), "other_postcode", arr(s, "other_postcode")));
        return paged(r, found, false);
    }

    JsonObject store(Req r) {
        String id = r.p("store", r.p("store_id", ""));
        for (JsonElement s : stores) if (str(s, "store_id").equals(id)) return s.getAsJsonObject();
        throw new Fail("Store not found.");
    }

    static boolean serves(JsonElement s, String pc) {
        if (postcode(str(s, "postcode")).equals(pc)) return true;
        for (JsonElement e : arr(s, "other_postcode")) if (postcode(e.getAsString()).equals(pc)) return true;
        return false;
    }

    static String postcode(String s) { return s.replaceAll("\\s", "").toUpperCase(Locale.ROOT); }

    /** A product as the screens read it; quantity is the stock. */
    JsonObject product(Req r, JsonElement p) {
        JsonObject o = p.getAsJsonObject().deepCopy();
        o.remove("store_id");
        o.addProperty("quantity", o.remove("stock").getAsString());
        o.addProperty("image", img(r));
        return o;
    }

    JsonArray products(Req r, JsonElement sub, String keyword) {
        JsonArray a = new JsonArray();
        for (JsonElement p : arr(sub, "products")) if (keyword == null || has(keyword, p, "name", "description")) a.add(product(r, p));
        return a;
    }

    static boolean has(String keyword, JsonElement o, String... fields) {
        for (String f : fields) if (str(o, f).toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))) return true;
        return false;
    }

    JsonObject sub(Req r, JsonElement c, JsonElement s) {
        return o("sub_category_id", str(s, "sub_category_id"), "parent_category_id", str(c, "category_id"), "name", str(s, "name"), "image", img(r));
    }

    /** The store's categories with their products; with ids, only those products (recent products) and only categories holding one. */
    JsonObject categories(Req r, List<String> ids) {
        JsonArray data = new JsonArray();
        for (JsonElement c : arr(store(r), "categories")) {
            JsonArray ps = new JsonArray();
            for (JsonElement s : arr(c, "sub"))
                for (JsonElement p : arr(s, "products"))
                    if (ids == null) ps.add(product(r, p));
                    else if (ids.contains(str(p, "product_id"))) ps.add(with(product(r, p), "is_assigned", 1, "isDisabled", str(p, "stock").equals("0") ? 1 : 0));
            JsonObject o = o("category_id", str(c, "category_id"), "name", str(c, "name"), "image", img(r), "products", ps);
            if (ids == null || ps.size() > 0) data.add(ids == null ? o : with(o, "isAssigned", 1, "isDisabled", 0));
        }
        return ok(data);
    }

    /** Over the store's sub-categories (of one category when catId is not null): the non-null results of f, arrays flattened. */
    JsonArray subs(Req r, String catId, SubFn f) {
        JsonArray a = new JsonArray();
        for (JsonElement c : arr(store(r), "categories"))
            for (JsonElement s : arr(c, "sub")) {
                JsonElement e = catId == null || str(c, "category_id").equals(catId) ? f.map(c, s) : null;
                if (e instanceof JsonArray) a.addAll((JsonArray) e);
                else if (e != null) a.add(e);
            }
        return a;
    }

    interface SubFn { JsonElement map(JsonElement c, JsonElement s); }

    /** Matches by sub-category; a keyword in a category or sub-category name takes all of its products. */
    JsonObject search(Req r, String kw, String only) {
        return ok(subs(r, only == null || only.isEmpty() ? null : only, (c, s) -> {
            JsonArray ps = products(r, s, has(kw, c, "name") || has(kw, s, "name") ? null : kw);
            return ps.size() == 0 ? null : o("category", o("category_id", str(c, "category_id"), "category_name", str(c, "name"),
                    "image", img(r), "sub_category_id", str(s, "sub_category_id"), "name", str(s, "name"), "products", ps));
        }));
    }

    /** The store's charge, nothing on a user's free delivery or from the store's free_over amount. */
    static double charge(JsonObject s, User u, double amount) {
        return u.free || amount >= dbl(str(s, "free_over"), 0) ? 0 : dbl(str(s, "delivery_charge"), 0);
    }

    /** CHECKOUT: prices and delivery come from the shop (the posted totals are not trusted); stock goes down.
     *  It charges card_id, one of the user's cards, or without it the default card, and keeps which paid. */
    JsonObject checkout(Req r, User u) {
        JsonObject s = store(r);
        JsonElement pe = r.body.get("products");
        if (pe == null || !pe.isJsonArray() || pe.getAsJsonArray().size() == 0) throw new Fail("Your cart is empty.");
        Map<JsonObject, Integer> qty = new LinkedHashMap<>();
        for (JsonElement e : pe.getAsJsonArray()) {
            JsonObject p = e.isJsonObject() ? products.get(str(e, "product_id")) : null;
            if (p == null || !str(p, "store_id").equals(str(s, "store_id"))) throw new Fail("A product in your cart is not sold by " + str(s, "name") + ".");
            int q = num(str(e, "quantity"), 0);
            if (q < 1) throw new Fail("Invalid quantity for " + str(p, "name") + ".");
            qty.put(p, qty.containsKey(p) ? qty.get(p) + q : q);
        }
        for (Map.Entry<JsonObject, Integer> e : qty.entrySet()) {
            int stock = e.getKey().get("stock").getAsInt();
            String name = str(e.getKey(), "name");
            if (stock < e.getValue()) throw new Fail(stock == 0 ? name + " is out of stock." : "Only " + stock + " of " + name + " left in stock.");
        }
        for (String[] q : new String[][]{{"shipping_address_1", "Shipping address"}, {"shipping_city", "Shipping city"}, {"shipping_postcode", "Shipping postcode"}, {"telephone", "Telephone"}})
            if (r.p(q[0], "").isEmpty()) throw new Fail(q[1] + " cannot be blank.");
        if (!serves(s, postcode(r.p("shipping_postcode")))) throw new Fail(str(s, "name") + " does not deliver to " + r.p("shipping_postcode") + ".");
        String cid = r.p("stripe_customer_id", "");
        if (!cid.isEmpty() && !cid.equals(u.customer)) throw new Fail("No such customer: " + cid);
        if (u.cards.isEmpty()) throw new Fail("Please add a payment card.");
        String cardId = r.p("card_id");
        JsonObject card = cardId == null ? find(u.cards, "isDefault", "1") : find(u.cards, "card_id", cardId);
        if (card == null) throw new Fail("No such source: " + cardId);
        double tip = dbl(r.p("tip", "0"), -1), sub = 0;
        if (tip < 0) throw new Fail("Tip must be a number.");

        Order o = new Order();
        for (Map.Entry<JsonObject, Integer> e : qty.entrySet()) {
            JsonObject p = e.getKey();
            p.addProperty("stock", p.get("stock").getAsInt() - e.getValue());
            double line = dbl(str(p, "price"), 0) * e.getValue();
            sub += line;
            o.lines.add(o("product_id", str(p, "product_id"), "name", str(p, "name"), "quantity", e.getValue(), "price", str(p, "price"),
                    "total", money(line), "is_picked", 0));
        }
        double ship = charge(s, u, sub);
        o.id = String.valueOf(nextOrder++);
        o.user = u;
        o.info = o("order_id", o.id, "store_name", str(s, "name"), "customer_name", (r.p("firstname", u.first) + " " + r.p("lastname", u.last)).trim(),
                "email", r.p("email", u.email), "telephone", r.p("telephone"), "payment_address_1", r.p("shipping_address_1"),
                "payment_city", r.p("shipping_city"), "payment_postcode", r.p("shipping_postcode"),
                "sub_total", money(sub), "shipping_charge", money(ship), "tip", money(tip), "total", money(sub + ship + tip), "is_reviewed", 0, "card_id", str(card, "card_id"));
        orders.add(o);
        u.free = false;
        return ok(o("order_id", o.id, "total", money(sub + ship + tip), "order_status", o.status));
    }

    List<Order> ordersOf(User u) {
        List<Order> l = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) if (orders.get(i).user == u) l.add(orders.get(i));
        return l;
    }

    JsonObject orderList(Req r, User u) {
        List<JsonObject> items = new ArrayList<>();
        for (Order o : ordersOf(u)) {
            int count = 0;
            for (JsonElement l : o.lines) count += num(str(l, "quantity"), 0);
            items.add(o("order_id", o.id, "customer_name", str(o.info, "customer_name"), "total", str(o.info, "total"),
                    "store_name", str(o.info, "store_name"), "order_status", o.status, "product_count", count, "created_at", date(o.created, r)));
        }
        return paged(r, items, true);
    }

    JsonObject orderInfo(Req r, User u) {
        for (Order o : ordersOf(u))
            if (o.id.equals(r.id)) {
                JsonArray lines = new JsonArray();
                for (JsonElement l : o.lines) lines.add(with(l.getAsJsonObject().deepCopy(), "image", img(r)));
                JsonArray data = new JsonArray();
                data.add(with(o.info.deepCopy(), "order_status", o.status, "order_date", date(o.created, r), "order_product", lines));
                return ok(data);
            }
        throw new Fail("Order not found.");
    }

    boolean setOrderStatus(String orderId, String status) {
        for (Order o : orders) if (o.id.equals(orderId)) { o.status = status; return true; }
        return false;
    }

    /**
     * Imitates Google's reverse geocoding, but only latlng is read, so no API key is checked,
     * while Google refuses requests without a valid key. Google answers for any valid point. Here
     * a point gets a result only when a seeded entry lies within a squared distance of 0.0001,
     * about 0.01 degrees, and otherwise gets ZERO_RESULTS.
     */
    JsonObject geocode(Req r) {
        String[] ll = r.p("latlng", "").split(",", -1);
        double lat = dbl(ll[0], Double.NaN), lng = ll.length == 2 ? dbl(ll[1], Double.NaN) : Double.NaN, best = 0.0001;
        JsonArray results = new JsonArray();
        if (Double.isNaN(lat) || Double.isNaN(lng)) return o("results", results, "status", "INVALID_REQUEST");
        JsonElement g = null;
        for (JsonElement e : geocode) {
            double dy = dbl(str(e, "lat"), 0) - lat, dx = dbl(str(e, "lng"), 0) - lng;
            if (dx * dx + dy * dy <= best) { g = e; best = dx * dx + dy * dy; }
        }
        if (g != null) {
            JsonArray comps = new JsonArray(), town = new JsonArray(), code = new JsonArray();
            town.add("postal_town");
            code.add("postal_code");
            comps.add(o("long_name", str(g, "town"), "short_name", str(g, "town"), "types", town));
            comps.add(o("long_name", str(g, "postcode"), "short_name", str(g, "postcode"), "types", code));
            // Each result here has only address_components, with just a postal_town and a
            // postal_code entry, and there is never more than one result. Google's results also
            // carry formatted_address, geometry, place_id and types, more components, and often
            // several results.
            results.add(o("address_components", comps));
        }
        return o("results", results, "status", g == null ? "ZERO_RESULTS" : "OK");
    }

    /** A JSON object from key/value pairs; values other than JSON become strings. */
    static JsonObject o(Object... kv) { return with(new JsonObject(), kv); }

    static JsonObject with(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2)
            if (kv[i + 1] instanceof JsonElement) o.add((String) kv[i], (JsonElement) kv[i + 1]);
            else o.addProperty((String) kv[i], String.valueOf(kv[i + 1]));
        return o;
    }

    static JsonObject ok(JsonElement data) { return o("success", "true", "data", data); }

    static JsonObject err(String message) {
        JsonArray a = new JsonArray();
        a.add(o("message", message));
        return o("success", "false", "errors", a);
    }

    static JsonArray array(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonObject o : l) a.add(o);
        return a;
    }

    /** One ?page= (from 1, PAGE items, or -Dmeldaro.stub.pagesize read per request) with _meta {totalCount, pageCount, currentPage, perPage}: inside data as {items, _meta}, or beside data. */
    static JsonObject paged(Req r, List<JsonObject> all, boolean inside) {
        int p = Math.max(1, num(r.p("page"), 1)), n = all.size(), size = Integer.getInteger("meldaro.stub.pagesize", PAGE);
        JsonArray items = array(all.subList(Math.min(n, (p - 1) * size), Math.min(n, p * size)));
        JsonObject meta = o("totalCount", n, "pageCount", (n + size - 1) / size, "currentPage", p, "perPage", size);
        return inside ? ok(o("items", items, "_meta", meta)) : with(ok(items), "_meta", meta);
    }

    static JsonObject find(List<JsonObject> l, String key, String value) {
        for (JsonObject o : l) if (str(o, key).equals(value)) return o;
        return null;
    }

    static String str(JsonElement o, String key) {
        JsonElement e = o.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static JsonArray arr(JsonElement o, String key) { return o.getAsJsonObject().getAsJsonArray(key); }

    static int num(String s, int def) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return def; }
    }

    static double dbl(String s, double def) {
        try { return Double.parseDouble(s.trim()); } catch (Exception e) { return def; }
    }

    static String money(double d) { return String.format(Locale.US, "%.2f", d); }

    static String img(Req r) { return r.origin + "/img/placeholder.png"; }

    static String date(long t, Req r) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone(r.p("time_zone", "UTC")));
        return f.format(new Date(t));
    }

    String hex() { return Long.toHexString(random.nextLong() | Long.MIN_VALUE); }

    static boolean luhn(String n) {
        int sum = 0;
        for (int i = 0; i < n.length(); i++) {
            int d = (n.charAt(n.length() - 1 - i) - '0') * (i % 2 + 1);
            sum += d > 9 ? d - 9 : d;
        }
        return sum % 10 == 0;
    }
}
