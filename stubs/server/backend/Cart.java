/*
 * Part of the backend stand-in (stubs/server): prices a cart the app sends (the FoodInfoBean products of 10/2 and
 * 7/1) from the store's menu in the state, the way the app's menu and settlement screens do it: base prices,
 * option and topping surcharges (AttributeView's topping rules), set-meal cells, combination variants, product
 * discounts with their remaining counts (PreferentialUtil), meal-box fees (FoodListActivity.getAllMealFee). The
 * client's prices are never trusted: each id is looked up in the menu.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.StoreState.arr;
import static backend.StoreState.bool;
import static backend.StoreState.dbl;
import static backend.StoreState.num;
import static backend.StoreState.text;

public class Cart {
    public final int storeId;
    public final JsonObject store, menu;
    public final int accuracy;
    /** Order lines as the app's SubmitOrderCell: pid, name, price (unit), totalPrice (line before discounts), num, listRequirements, groups. */
    public final JsonArray lines = new JsonArray();
    /** Sum of the lines before any discount (the app's totalMoneyNoFee). */
    public double base;
    /** After the product discounts (the app's cart total, FoodListActivity.getAllMomeyOfOrderCart). */
    public double afterDiscount;
    public double mealFee;
    public int count;
    /** Units wanted per id that keeps stock. */
    public final Map<Integer, Integer> stockNeed = new LinkedHashMap<>();
    /** Units sold at the discounted price, per product id. */
    public final Map<Integer, Integer> discounted = new LinkedHashMap<>();
    /** The product discounts of the cart's products as they stood before this cart (ProductDiscountNewBean). */
    public final JsonArray productDis = new JsonArray();
    /** Products that cannot be had (OrderSubmitShortageStock rows); empty when all can. */
    public final JsonArray shortages = new JsonArray();
    /** Line amount per product id (for offers limited to some products). */
    public final Map<Integer, Double> byPid = new HashMap<>();

    private final StoreState ss;
    private final boolean en;
    private final LocalDateTime at;
    private final Set<Integer> menuProducts = new HashSet<>();
    private final List<double[]> units = new ArrayList<>(); // {pid, count, unit price}
    private final Map<Integer, String> names = new HashMap<>();
    private final Set<Integer> unavailable = new HashSet<>();

    /**
     * Prices the products for the store. at: the time the order is for (checks each item's hours), or null
     * to skip the checks (offers).
     */
    public Cart(State s, int storeId, JsonArray products, boolean en, LocalDateTime at) throws Fail {
        this.ss = StoreState.of(s);
        this.storeId = storeId;
        this.en = en;
        this.at = at;
        store = ss.store(storeId);
        menu = ss.menu(storeId);
        if (store == null || menu == null) throw new Fail(0, en ? "No such restaurant" : "沒有此餐廳");
        accuracy = num(menu, "accuracy");
        for (JsonObject p : StoreState.products(menu)) menuProducts.add(num(p, "uid"));
        if (products == null || products.size() == 0) throw new Fail(0, en ? "The cart is empty" : "購物車是空的");
        for (JsonElement e : products) add(e.getAsJsonObject());
        discounts();
        base = round2(base);
        mealFee = round2(mealFee);
        for (Map.Entry<Integer, Integer> need : stockNeed.entrySet()) {
            int left = ss.stock(storeId, need.getKey());
            if (left >= 0 && left < need.getValue() || unavailable.contains(need.getKey())) shortage(need.getKey(), need.getValue(), Math.max(left, 0));
        }
    }

    private void add(JsonObject p) throws Fail {
        int pid = num(p, "pid"), n = num(p, "num");
        if (bool(p, "isCombination") && num(p, "combinationId") != 0) {
            JsonObject outer = ss.product(storeId, num(p, "combinationId")), variant = ss.product(storeId, pid);
            if (outer == null || !outer.has("combination") || variant == null || !arr(outer.getAsJsonObject("combination"), "products").contains(variant)) {
                throw new Fail(0, unknown(pid));
            }
            if (n <= 0) return;
            item(variant, pid, n, p, dbl(outer, "mealFee"), outer);
        } else if (bool(p, "isGroup")) {
            JsonObject prod = ss.product(storeId, pid);
            if (prod == null || !prod.has("group") || !menuProducts.contains(pid)) throw new Fail(0, unknown(pid));
            JsonArray groups = arr(p, "groups"), outGroups = new JsonArray();
            if (groups.size() == 0) return;
            double price = dbl(prod, "price"), total = 0;
            for (JsonElement g : groups) {
                JsonObject out = new JsonObject();
                double cells = setMeal(prod, g.getAsJsonObject(), out);
                outGroups.add(out);
                units.add(new double[]{pid, 1, price + cells});
                total += price + cells;
            }
            available(prod, pid, groups.size(), prod);
            line(prod, pid, price, groups.size(), total, new JsonArray(), outGroups, dbl(prod, "mealFee"));
        } else {
            JsonObject prod = ss.product(storeId, pid);
            if (prod == null || !menuProducts.contains(pid) || prod.has("group") || prod.has("combination")) throw new Fail(0, unknown(pid));
            if (n <= 0) return;
            item(prod, pid, n, p, dbl(prod, "mealFee"), prod);
        }
    }

    /** A plain product or a combination variant: n units, each with its own options. */
    private void item(JsonObject prod, int pid, int n, JsonObject p, double mealFee, JsonObject hours) throws Fail {
        double price = dbl(prod, "price");
        JsonArray reqs = arr(p, "listRequirements"), outReqs = new JsonArray();
        double total = price * n;
        if (reqs.size() == 0) {
            needed(prod, null);
            units.add(new double[]{pid, n, price});
        } else {
            if (reqs.size() != n) throw new Fail(0, (en ? "Options do not match the count of " : "選項與份數不符：") + text(prod, "name", en));
            for (JsonElement r : reqs) {
                JsonObject out = new JsonObject();
                double extra = options(prod, r.getAsJsonObject(), out);
                outReqs.add(out);
                units.add(new double[]{pid, 1, price + extra});
                total += extra;
            }
        }
        available(prod, pid, n, hours);
        line(prod, pid, price, n, total, outReqs, null, mealFee);
    }

    private void line(JsonObject prod, int pid, double price, int n, double total, JsonArray reqs, JsonArray groups, double mealFee) {
        JsonObject l = new JsonObject();
        l.addProperty("pid", pid);
        l.addProperty("name", text(prod, "name", en));
        l.addProperty("price", price);
        l.addProperty("totalPrice", round2(total));
        l.addProperty("num", n);
        l.add("listRequirements", reqs);
        if (groups != null) l.add("groups", groups);
        lines.add(l);
        names.put(pid, text(prod, "name", en));
        base += total;
        byPid.merge(pid, total, Double::sum);
        count += n;
        this.mealFee += mealFee * n;
    }

    /** Whether the item can be had at the order's time; counts its stock. */
    private void available(JsonObject item, int pid, int n, JsonObject hours) {
        if (item.has("stock") || bool(item, "soldOut") || at != null && !inHours(hours)) {
            stockNeed.merge(pid, n, Integer::sum);
            names.put(pid, text(item, "name", en));
            if (bool(item, "soldOut") || at != null && !inHours(hours)) unavailable.add(pid);
        }
    }

    private boolean inHours(JsonObject item) {
        JsonArray times = item.has("serviceTimes") ? item.getAsJsonArray("serviceTimes") : store.getAsJsonArray("serviceTimes");
        return StoreState.inTimes(times, at.toLocalTime());
    }

    private void shortage(int pid, int n, int left) {
        JsonObject item = ss.product(storeId, pid), o = new JsonObject();
        o.addProperty("pid", pid);
        o.addProperty("name", names.get(pid));
        o.addProperty("num", n);
        o.addProperty("stock", bool(item, "soldOut") ? 0 : left);
        boolean inTime = at == null || inHours(item);
        o.addProperty("isInServiceTime", inTime);
        JsonArray spans = new JsonArray();
        for (JsonElement t : item.has("serviceTimes") ? item.getAsJsonArray("serviceTimes") : store.getAsJsonArray("serviceTimes")) {
            JsonObject span = new JsonObject();
            span.addProperty("startTime", t.getAsString().split("~")[0]);
            span.addProperty("endTime", t.getAsString().split("~")[1]);
            spans.add(span);
        }
        o.add("serviceTimes", spans);
        shortages.add(o);
    }

    /** One set of a set meal (SubmitGroupCell): the chosen cells' prices and options; writes the priced copy. */
    private double setMeal(JsonObject prod, JsonObject g, JsonObject out) throws Fail {
        Map<Integer, JsonObject> cells = new HashMap<>();
        for (JsonObject c : StoreState.cells(prod.getAsJsonObject("group"))) cells.put(num(c, "pid"), c);
        double sum = 0;
        JsonArray mains = new JsonArray();
        for (JsonElement m : arr(g, "mains")) {
            JsonObject area = new JsonObject();
            area.addProperty("mid", num(m.getAsJsonObject(), "mid"));
            area.addProperty("name", m.getAsJsonObject().has("name") ? m.getAsJsonObject().get("name").getAsString() : "");
            JsonArray groups = new JsonArray();
            sum += combGroups(cells, arr(m.getAsJsonObject(), "groups"), groups);
            area.add("groups", groups);
            mains.add(area);
        }
        out.add("mains", mains);
        if (g.has("exArea") && g.get("exArea").isJsonObject()) {
            JsonObject ex = new JsonObject();
            JsonArray groups = new JsonArray();
            sum += combGroups(cells, arr(g.getAsJsonObject("exArea"), "groups"), groups);
            ex.add("groups", groups);
            out.add("exArea", ex);
        }
        return sum;
    }

    private double combGroups(Map<Integer, JsonObject> cells, JsonArray in, JsonArray out) throws Fail {
        double sum = 0;
        for (JsonElement e : in) {
            JsonObject src = e.getAsJsonObject(), group = new JsonObject();
            group.addProperty("gid", num(src, "gid"));
            group.addProperty("type", num(src, "type"));
            group.addProperty("name", src.has("name") && !src.get("name").isJsonNull() ? src.get("name").getAsString() : "");
            JsonArray products = new JsonArray();
            for (JsonElement ce : arr(src, "products")) {
                JsonObject c = ce.getAsJsonObject();
                // a variant of a choice that is a combination product: the choice's price, the variant's options
                int pid = num(c, "pid"), n = num(c, "num"), choice = bool(c, "isCombination") ? num(c, "combinationId") : pid;
                JsonObject cell = cells.get(choice), item = cell;
                if (cell != null && choice != pid) {
                    JsonObject outer = ss.product(storeId, choice);
                    item = ss.product(storeId, pid);
                    if (outer == null || !outer.has("combination") || item == null || !arr(outer.getAsJsonObject("combination"), "products").contains(item)) cell = null;
                }
                if (cell == null) throw new Fail(0, unknown(pid));
                if (n <= 0) continue;
                double price = dbl(cell, "price"), cost = price * n;
                JsonArray props = new JsonArray();
                for (JsonElement r : arr(c, "listPropertys")) {
                    JsonObject o = new JsonObject();
                    cost += options(item, r.getAsJsonObject(), o);
                    props.add(o);
                }
                available(item, pid, n, cell);
                JsonObject pc = new JsonObject();
                pc.addProperty("pid", pid);
                pc.addProperty("name", text(item, "name", en));
                pc.addProperty("price", price);
                pc.addProperty("num", n);
                pc.addProperty("isSelect", true);
                pc.add("listPropertys", props);
                products.add(pc);
                sum += cost;
            }
            group.add("products", products);
            out.add(group);
        }
        return sum;
    }

    /** One unit's options (SubmitListRequirement) for an item: their surcharge; writes the priced copy. */
    private double options(JsonObject item, JsonObject unit, JsonObject out) throws Fail {
        Map<Integer, JsonObject> allowed = new LinkedHashMap<>();
        for (JsonObject q : ss.requirementsOf(storeId, item)) allowed.put(num(q, "uid"), q);
        double sum = 0;
        Set<Integer> chosen = new HashSet<>();
        JsonArray props = new JsonArray();
        for (JsonElement e : arr(unit, "propertys")) {
            JsonObject prop = e.getAsJsonObject();
            JsonObject req = allowed.get(num(prop, "pid"));
            if (req == null) throw new Fail(0, (en ? "This option is not offered for " : "沒有此選項：") + text(item, "name", en));
            Map<Integer, JsonObject> menuItems = new LinkedHashMap<>();
            for (JsonElement it : arr(req, "items")) menuItems.put(num(it.getAsJsonObject(), "index"), it.getAsJsonObject());
            JsonArray items = new JsonArray();
            int type = num(req, "type");
            if (type == 3) {
                Map<Integer, Integer> alter = new HashMap<>();
                for (JsonElement it : arr(prop, "items")) {
                    JsonObject sent = it.getAsJsonObject();
                    JsonObject m = menuItems.get(num(sent, "index"));
                    int a = num(sent, "alterNum"), amount = num(m == null ? new JsonObject() : m, "defaultNum") + a;
                    if (m == null || amount < num(m, "minNum") || num(m, "maxNum") != 0 && amount > num(m, "maxNum")) {
                        throw new Fail(0, (en ? "Topping amount out of range: " : "配料數量不符：") + text(item, "name", en));
                    }
                    if (a != 0) alter.put(num(m, "index"), a);
                }
                Map<Integer, Double> prices = toppings(req, menuItems, alter);
                for (Map.Entry<Integer, Double> t : prices.entrySet()) {
                    JsonObject o = menuItems.get(t.getKey()).deepCopy();
                    o.addProperty("name", text(o, "name", en));
                    o.addProperty("alterNum", alter.get(t.getKey()));
                    o.addProperty("alterPrice", t.getValue());
                    items.add(o);
                    sum += t.getValue();
                }
            } else {
                for (JsonElement it : arr(prop, "items")) {
                    JsonObject m = menuItems.get(num(it.getAsJsonObject(), "index"));
                    if (m == null) throw new Fail(0, (en ? "This option is not offered for " : "沒有此選項：") + text(item, "name", en));
                    JsonObject o = m.deepCopy();
                    o.addProperty("name", text(m, "name", en));
                    items.add(o);
                    if (dbl(m, "price") > 0) sum += dbl(m, "price");
                }
                boolean single = type == 1 || type == 0 && bool(req, "isSingleRadio");
                if (single && items.size() > 1) throw new Fail(0, (en ? "Choose one: " : "只可選一項：") + text(req, "title", en));
            }
            if (items.size() > 0) chosen.add(num(req, "uid"));
            JsonObject o = new JsonObject();
            o.addProperty("pid", num(req, "uid"));
            o.addProperty("type", type);
            o.add("items", items);
            props.add(o);
        }
        needed(item, chosen);
        out.addProperty("index", num(unit, "index"));
        out.add("propertys", props);
        return sum;
    }

    /** Fails when a requirement the item must have chosen is missing. */
    private void needed(JsonObject item, Set<Integer> chosen) throws Fail {
        for (JsonObject q : ss.requirementsOf(storeId, item)) {
            if (bool(q, "isNeedSelected") && (chosen == null || !chosen.contains(num(q, "uid")))) {
                throw new Fail(0, (en ? "Please choose " : "請選擇") + text(q, "title", en) + (en ? " for " : "：") + text(item, "name", en));
            }
        }
    }

    /**
     * The price of each changed topping (AttributeView.calculateCanUseMoneyAndAlterPrice): without a rule added
     * units cost count × price and removed ones nothing; rule 1 lets the money of removed toppings pay for up to
     * rule.num added units; rule 2 makes as many added units free as were removed. Items go in index order.
     */
    static Map<Integer, Double> toppings(JsonObject req, Map<Integer, JsonObject> items, Map<Integer, Integer> alter) {
        Map<Integer, Double> out = new LinkedHashMap<>();
        JsonObject rule = req.has("rule") && req.get("rule").isJsonObject() ? req.getAsJsonObject("rule") : null;
        int ruleType = rule == null ? 0 : num(rule, "type");
        double money = 0;
        int canUse = ruleType == 1 ? num(rule, "num") : 0;
        for (Map.Entry<Integer, JsonObject> e : items.entrySet()) {
            Integer a = alter.get(e.getKey());
            if (a != null && a < 0) {
                out.put(e.getKey(), 0.0);
                if (ruleType == 1) money += -a * dbl(e.getValue(), "price");
                if (ruleType == 2) canUse += -a;
            }
        }
        for (Map.Entry<Integer, JsonObject> e : items.entrySet()) {
            Integer a = alter.get(e.getKey());
            if (a == null || a <= 0) continue;
            double price = dbl(e.getValue(), "price"), cost;
            if (ruleType == 0 || canUse <= 0 || ruleType == 1 && money <= 0) {
                cost = a * price;
            } else if (ruleType == 1) {
                if (canUse - a >= 0) {
                    money -= a * price;
                    cost = money >= 0 ? 0 : -money;
                    canUse -= a;
                } else {
                    cost = money >= price * canUse ? price * (a - canUse) : price * a - money;
                    money = 0;
                    canUse = 0;
                }
            } else if (canUse - a >= 0) {
                canUse -= a;
                cost = 0;
            } else {
                cost = price * (a - canUse);
                canUse = 0;
            }
            out.put(e.getKey(), cost);
        }
        return out;
    }

    /**
     * PreferentialUtil: per product, the cheapest units first use up the discount's remaining count; a rate
     * discount (type 0) pays rate % of the unit, an amount discount adds its (negative) price to the unit.
     */
    private void discounts() {
        Map<Integer, List<double[]>> byProduct = new LinkedHashMap<>();
        for (double[] u : units) byProduct.computeIfAbsent((int) u[0], k -> new ArrayList<>()).add(u);
        double total = 0;
        for (Map.Entry<Integer, List<double[]>> e : byProduct.entrySet()) {
            JsonObject d = ss.discount(storeId, e.getKey());
            List<double[]> list = e.getValue();
            list.sort((x, y) -> Double.compare(x[2], y[2]));
            int left = d == null ? 0 : num(d, "remainingCount"), used = 0;
            if (d != null) productDis.add(d);
            for (double[] u : list) {
                int n = (int) u[1], cheap = Math.max(0, Math.min(n, left - used));
                double off = d == null ? u[2] : num(d, "type") == 0 ? u[2] * num(d, "rate") / 100.0 : dbl(d, "price") + u[2];
                total += cheap * off + (n - cheap) * u[2];
                used += n;
                if (cheap > 0) discounted.merge(e.getKey(), cheap, Integer::sum);
            }
        }
        afterDiscount = round2(total);
    }

    private String unknown(int pid) {
        return (en ? "This item is not on the menu: " : "餐牌上沒有此項目：") + pid;
    }

    /** The app's NumberFormatUtil.calculateFormAccuracy: round to the store's decimals, nothing below 0. */
    public static double round(int accuracy, double v) {
        double r = accuracy <= 0 ? Math.round(v) : Math.round(v * Math.pow(10, accuracy)) / Math.pow(10, accuracy);
        return r <= 0 ? 0 : r;
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }
}
