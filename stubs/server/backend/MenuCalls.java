/*
 * Part of the backend stand-in (stubs/server): service 5, the store menus — a store's whole menu for a delivery
 * type and time (5/1), a set meal's choices (5/2), the small menus of a big menu for large menus (5/3) and a
 * combination product's variants (5/7). Products come from the "menus" seed through StoreState, with the stock,
 * discount counts and opening hours as they stand; menu product names go out in both languages (the app picks nameEn
 * for langType 2), every other text (option names and combination variants' names included, which the app shows as
 * they come) in the request's language.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import static backend.StoreState.arr;
import static backend.StoreState.bool;
import static backend.StoreState.dbl;
import static backend.StoreState.num;
import static backend.StoreState.text;

public class MenuCalls {
    static void register(Backend b) {
        b.on(5, 1, MenuCalls::menu);
        b.on(5, 2, MenuCalls::group);
        b.on(5, 3, MenuCalls::smallMenus);
        b.on(5, 7, MenuCalls::combination);
    }

    /** One menu request: the store, its menu, the language and the time the order is for. */
    static class Ctx {
        StoreState ss;
        JsonObject store, menu;
        int storeId;
        boolean en, reserved, optional;
        LocalDateTime at;
    }

    static Ctx ctx(Req r) throws Fail {
        Ctx c = new Ctx();
        c.ss = StoreState.of(r.backend.state);
        c.storeId = r.num("storeId", 0);
        c.store = StoreCalls.store(c.ss, r, c.storeId);
        c.en = r.english();
        if (bool(c.store, "test")) throw new Fail(0, c.en ? "This restaurant does not take orders yet" : "此餐廳暫未接受訂單");
        c.menu = c.ss.menu(c.storeId);
        if (c.menu == null) throw new Fail(0, c.en ? "This restaurant has no menu" : "此餐廳未有餐牌");
        String when = r.str("reserveDate") != null ? r.str("reserveDate") : r.str("reserveTime");
        c.at = c.ss.now();
        try {
            if (when != null && !when.trim().isEmpty()) {
                c.at = LocalDateTime.parse(when.trim(), StoreState.MINUTE);
                c.reserved = true;
            }
        } catch (DateTimeParseException e) {
            throw new Fail(0, "bad reserveDate " + when);
        }
        c.optional = !r.content.has("isOptionalRequirement") && !r.content.has("optionalRequirement")
                || r.bool("isOptionalRequirement") || r.bool("optionalRequirement");
        return c;
    }

    /** Whether an item can be ordered for the time asked: inside its own hours (or the store's), and not on a closed day now. */
    static boolean inService(Ctx c, JsonObject item) {
        if (!c.reserved && bool(c.store, "closed")) return false;
        JsonArray times = item.has("serviceTimes") ? item.getAsJsonArray("serviceTimes") : c.store.getAsJsonArray("serviceTimes");
        return StoreState.inTimes(times, c.at.toLocalTime());
    }

    static JsonArray requirements(Ctx c, JsonObject item) {
        JsonArray out = new JsonArray();
        for (JsonObject q : c.ss.requirementsOf(c.storeId, item)) {
            if (num(q, "type") == 3 && !c.optional) continue;
            JsonObject o = new JsonObject();
            o.addProperty("uid", num(q, "uid"));
            o.addProperty("type", num(q, "type"));
            o.addProperty("isSingleRadio", bool(q, "isSingleRadio"));
            o.addProperty("title", text(q, "title", c.en));
            o.addProperty("isNeedSelected", bool(q, "isNeedSelected"));
            if (q.has("rule")) o.add("rule", q.get("rule").deepCopy());
            JsonArray items = q.getAsJsonArray("items").deepCopy();
            for (JsonElement it : items) it.getAsJsonObject().addProperty("name", text(it.getAsJsonObject(), "name", c.en));
            o.add("items", items);
            out.add(o);
        }
        return out;
    }

    /** A product (FoodListDatas.BigMenu.Product; also the product of a combination variant). */
    static JsonObject product(Ctx c, JsonObject p, int bigId, int smallId) {
        int uid = num(p, "uid"), stock = c.ss.stock(c.storeId, uid);
        JsonObject o = new JsonObject();
        o.addProperty("uid", uid);
        o.addProperty("name", text(p, "name", false));
        o.addProperty("nameEn", text(p, "nameEn", false));
        o.addProperty("aliasName", text(p, "nameEn", false));
        o.addProperty("price", dbl(p, "price"));
        o.addProperty("desc", text(p, "desc", c.en));
        o.addProperty("logo", text(p, "logo", false));
        o.addProperty("image2", text(p, "image", false));
        o.addProperty("isSoldOut", bool(p, "soldOut"));
        o.addProperty("isGroup", p.has("group"));
        o.addProperty("isCombination", p.has("combination"));
        JsonArray reqs = requirements(c, p);
        o.addProperty("isRequirement", reqs.size() > 0);
        o.add("requirements", reqs);
        o.addProperty("hasInventory", stock >= 0);
        o.addProperty("inventoryNum", Math.max(stock, 0));
        o.addProperty("isInServiceTime", inService(c, p));
        JsonArray times = new JsonArray();
        for (JsonElement t : arr(p, "serviceTimes")) {
            JsonObject span = new JsonObject();
            span.addProperty("startTime", t.getAsString().split("~")[0]);
            span.addProperty("endTime", t.getAsString().split("~")[1]);
            times.add(span);
        }
        o.add("serviceTimes", times);
        o.add("serviceTimeContent", arr(p, "serviceTimeContent"));
        o.addProperty("serviceTimeType", p.has("serviceTimes") ? 2 : 1);
        o.addProperty("mealFee", dbl(p, "mealFee"));
        o.addProperty("status", 1);
        o.addProperty("bigTypeId", bigId);
        o.addProperty("smallTypeId", smallId);
        o.addProperty("menuId", num(c.menu, "menuId"));
        o.addProperty("storeId", c.storeId);
        return o;
    }

    static JsonArray products(Ctx c, JsonObject menuPart, int bigId, int smallId) {
        JsonArray out = new JsonArray();
        for (JsonElement p : arr(menuPart, "products")) out.add(product(c, p.getAsJsonObject(), bigId, smallId));
        return out;
    }

    /** A big or small menu; products [] where small menus hold them or (large menus) where 5/3 brings them. */
    static JsonObject menuPart(Ctx c, JsonObject part, int index, int parentId, boolean withProducts) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", num(part, "uid"));
        o.addProperty("parentId", parentId);
        o.addProperty("name", text(part, "name", c.en));
        o.addProperty("sortIndex", index);
        o.addProperty("storeId", c.storeId);
        o.addProperty("status", 1);
        int uid = num(part, "uid");
        o.add("products", withProducts ? products(c, part, parentId == 0 ? uid : parentId, parentId == 0 ? 0 : uid) : new JsonArray());
        return o;
    }

    /** The days and times (PointTime{date, times["HH:mm~HH:mm"]}) a pick-up (2) or booking (4) can be made for: today from the ready time on, and the next two days. */
    static JsonArray days(Ctx c, int type) {
        JsonArray out = new JsonArray();
        if (!c.store.getAsJsonArray("deliveryTypes").contains(new JsonPrimitive(type))) return out;
        LocalDateTime now = c.ss.now(), ready = now.plusMinutes(num(c.store, "readyTime"));
        ready = ready.plusMinutes((15 - ready.getMinute() % 15) % 15).withSecond(0).withNano(0);
        for (int d = 0; d < 3; d++) {
            LocalDate date = now.toLocalDate().plusDays(d);
            if (d == 0 && bool(c.store, "closed") || ready.toLocalDate().isAfter(date)) continue;
            JsonArray times = new JsonArray();
            for (JsonElement e : c.store.getAsJsonArray("serviceTimes")) {
                String[] span = e.getAsString().split("~");
                LocalTime from = LocalTime.parse(span[0]), to = LocalTime.parse(span[1]);
                if (ready.toLocalDate().equals(date) && ready.toLocalTime().isAfter(from)) from = ready.toLocalTime();
                if (from.isBefore(to)) times.add(from + "~" + to);
            }
            if (times.size() == 0) continue;
            JsonObject day = new JsonObject();
            day.addProperty("date", date.toString());
            day.add("times", times);
            out.add(day);
        }
        return out;
    }

    /** 5/1: the whole menu of a store for a delivery type and (for pick-up and booking) the time chosen. */
    private static Object menu(Req r) throws Fail {
        Ctx c = ctx(r);
        JsonObject s = c.store;
        boolean large = bool(c.menu, "isLargeMenu"), open = c.ss.openNow(s);
        JsonArray big = new JsonArray(), small = new JsonArray();
        int i = 0;
        for (JsonElement b : arr(c.menu, "big")) {
            JsonObject bm = b.getAsJsonObject();
            boolean hasSmall = arr(bm, "small").size() > 0;
            big.add(menuPart(c, bm, i++, 0, !hasSmall));
            int j = 0;
            for (JsonElement sm : arr(bm, "small")) small.add(menuPart(c, sm.getAsJsonObject(), j++, num(bm, "uid"), !large));
        }
        JsonArray appoint = days(c, 4), self = days(c, 2);
        JsonArray types = s.getAsJsonArray("deliveryTypes");
        JsonObject inTime = new JsonObject(), busy = new JsonObject();
        inTime.addProperty("1", types.contains(new JsonPrimitive(1)) && open);
        inTime.addProperty("2", self.size() > 0);
        inTime.addProperty("4", appoint.size() > 0);
        for (String t : new String[]{"1", "2", "4"}) busy.addProperty(t, bool(s, "busy"));
        JsonArray cheap = new JsonArray();
        for (JsonElement e : arr(s, "deliveryCheap")) {
            JsonObject o = new JsonObject();
            o.addProperty("deliveryType", num(e.getAsJsonObject(), "deliveryType"));
            o.addProperty("deliveryCheapRequire", dbl(e.getAsJsonObject(), "require"));
            o.addProperty("deliveryCheapFee", dbl(e.getAsJsonObject(), "fee"));
            cheap.add(o);
        }
        JsonArray pids = new JsonArray(), dis = new JsonArray();
        for (JsonElement e : arr(c.menu, "discounts")) {
            JsonObject d = c.ss.discount(c.storeId, num(e.getAsJsonObject(), "pid"));
            if (num(d, "remainingCount") <= 0) continue;
            pids.add(num(d, "pid"));
            dis.add(d);
        }
        boolean stocked = false;
        for (JsonObject p : StoreState.products(c.menu)) stocked |= c.ss.stock(c.storeId, num(p, "uid")) >= 0;

        JsonObject o = new JsonObject();
        o.addProperty("menuId", num(c.menu, "menuId"));
        o.addProperty("name", text(s, "name", c.en));
        o.addProperty("accuracy", num(c.menu, "accuracy"));
        o.addProperty("isLargeMenu", large);
        o.add("big", big);
        o.add("small", small);
        o.add("deliveryType", types.deepCopy());
        o.add("isInServiceTime", inTime);
        o.add("mapDeliveryTypeBusy", busy);
        o.addProperty("isBusy", bool(s, "busy"));
        o.addProperty("isServiceTime", open);
        o.addProperty("serviceTime", StoreCalls.hours(s));
        o.addProperty("isWMAppoint", types.contains(new JsonPrimitive(4)));
        o.add("appointTimes", appoint);
        o.add("takeSelfTimes", self);
        o.addProperty("currentTime", c.ss.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        o.addProperty("readyTime", num(s, "readyTime"));
        o.addProperty("normalWaitTime", num(s, "normalWaitTime"));
        o.addProperty("advertising", text(s, "advertising", c.en));
        o.addProperty("appTip", text(s, "appTip", c.en));
        o.addProperty("isCollect", c.ss.isFavourite(r.userOrNull(), c.storeId));
        o.addProperty("isDispatch", bool(s, "isDispatch"));
        o.addProperty("startDeliveryType", num(s, "startDeliveryType"));
        o.addProperty("startDeliveryFee", dbl(s, "startDeliveryFee"));
        o.addProperty("startDeliveryItem", num(s, "startDeliveryItem"));
        o.addProperty("deliveryFee", dbl(s, "deliveryFee"));
        o.add("deliveryCheapList", cheap);
        o.addProperty("surchargeName", text(s, "surchargeName", c.en));
        o.addProperty("surchargeRate", num(s, "surchargeRate"));
        o.addProperty("hasInventory", stocked);
        if (pids.size() > 0) {
            JsonObject pre = new JsonObject();
            pre.addProperty("title", text(c.menu, "discountTitle", c.en));
            pre.add("pids", pids);
            pre.add("productDisList", dis);
            o.add("preferentialForProduct", pre);
        }
        o.addProperty("payType", num(s, "payType"));
        o.addProperty("isInvoice", bool(s, "isInvoice"));
        o.addProperty("warmPrompt", text(s, "warmPrompt", c.en));
        o.addProperty("disclaimer", text(s, "disclaimer", c.en));
        o.addProperty("address", text(s, "address", c.en));
        o.addProperty("currencyType", 2);
        return o;
    }

    /** 5/3: the small menus of one big menu (mainTypeId), with their products. */
    private static Object smallMenus(Req r) throws Fail {
        Ctx c = ctx(r);
        int bigId = r.num("mainTypeId", 0);
        JsonArray out = new JsonArray();
        for (JsonElement b : arr(c.menu, "big")) {
            if (num(b.getAsJsonObject(), "uid") != bigId) continue;
            int j = 0;
            for (JsonElement sm : arr(b.getAsJsonObject(), "small")) out.add(menuPart(c, sm.getAsJsonObject(), j++, bigId, true));
        }
        if (out.size() == 0) throw new Fail(0, c.en ? "This menu has no sub-menus" : "此餐牌沒有分類");
        return out;
    }

    /** A choice of a set meal (Cells). */
    static JsonObject cell(Ctx c, JsonObject cell, int defaultMax) {
        int pid = num(cell, "pid"), stock = c.ss.stock(c.storeId, pid);
        JsonObject o = new JsonObject();
        o.addProperty("pid", pid);
        o.addProperty("name", text(cell, "name", c.en));
        o.addProperty("price", dbl(cell, "price"));
        o.addProperty("hasInventory", stock >= 0);
        o.addProperty("inventoryNum", Math.max(stock, 0));
        o.addProperty("isSoldOut", bool(cell, "soldOut") || stock == 0);
        JsonArray reqs = requirements(c, cell);
        o.addProperty("isRequirement", reqs.size() > 0);
        o.add("requirements", reqs);
        JsonObject product = c.ss.product(c.storeId, pid);
        boolean combination = product != null && product.has("combination");
        o.addProperty("isCombination", combination);
        o.addProperty("combinationId", combination ? pid : 0);
        o.addProperty("maxNum", cell.has("maxNum") ? num(cell, "maxNum") : defaultMax);
        return o;
    }

    static JsonArray cells(Ctx c, JsonObject part, int defaultMax) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(part, "cells")) out.add(cell(c, e.getAsJsonObject(), defaultMax));
        return out;
    }

    /** Groups B (type 2, fixed items), C (type 3, pick canSelectNum of a row) and D (type 4, counts between minNum and maxNum). */
    static void groupsBCD(Ctx c, JsonObject src, JsonObject into) {
        if (src.has("b")) {
            JsonObject b = src.getAsJsonObject("b"), o = new JsonObject();
            o.addProperty("type", 2);
            o.addProperty("title", text(b, "title", c.en));
            o.add("cells", cells(c, b, 1));
            into.add("groupB", o);
        }
        for (String k : new String[]{"c", "d"}) {
            if (!src.has(k)) continue;
            JsonObject g = src.getAsJsonObject(k), o = new JsonObject();
            JsonArray rows = new JsonArray();
            for (JsonElement e : arr(g, "items")) {
                JsonObject it = e.getAsJsonObject(), row = new JsonObject();
                row.addProperty("title", text(it, "title", c.en));
                if (k.equals("c")) {
                    row.addProperty("canSelectNum", num(it, "canSelectNum"));
                    row.addProperty("isNeedSelect", bool(it, "isNeedSelect"));
                } else {
                    row.addProperty("minNum", num(it, "minNum"));
                    row.addProperty("maxNum", num(it, "maxNum"));
                }
                row.add("cells", cells(c, it, 0));
                rows.add(row);
            }
            o.addProperty("type", k.equals("c") ? 3 : 4);
            o.addProperty("title", text(g, "title", c.en));
            o.add("items", rows);
            into.add(k.equals("c") ? "groupC" : "groupD", o);
        }
    }

    /** 5/2: a set meal's main areas (A choices, and the B/C/D groups that go with each A choice) and extra area. */
    private static Object group(Req r) throws Fail {
        Ctx c = ctx(r);
        JsonObject p = c.ss.product(c.storeId, r.num("productId", 0));
        if (p == null || !p.has("group")) throw new Fail(0, c.en ? "No such set meal" : "沒有此套餐");
        JsonObject g = p.getAsJsonObject("group");
        JsonArray mains = new JsonArray();
        for (JsonElement e : arr(g, "mains")) {
            JsonObject area = e.getAsJsonObject(), o = new JsonObject(), a = area.getAsJsonObject("a");
            o.addProperty("areaId", num(area, "areaId"));
            o.addProperty("title", text(area, "title", c.en));
            JsonObject ga = new JsonObject();
            ga.addProperty("type", 1);
            ga.addProperty("title", text(a, "title", c.en));
            ga.add("cells", cells(c, a, 1));
            o.add("groupA", ga);
            JsonObject assoc = new JsonObject(), byA = area.getAsJsonObject("assoc");
            for (JsonElement ce : arr(a, "cells")) {
                String pid = "" + num(ce.getAsJsonObject(), "pid");
                JsonObject src = byA.has(pid) ? byA.getAsJsonObject(pid) : byA.getAsJsonObject("*"), groups = new JsonObject();
                if (src != null) groupsBCD(c, src, groups);
                assoc.add(pid, groups);
            }
            o.add("associatedGroups", assoc);
            mains.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("isSoldOut", bool(p, "soldOut"));
        o.add("mainFoodAreas", mains);
        o.addProperty("hasExtArea", g.has("ext"));
        if (g.has("ext")) {
            JsonObject ext = new JsonObject();
            ext.addProperty("title", text(g.getAsJsonObject("ext"), "title", c.en));
            groupsBCD(c, g.getAsJsonObject("ext"), ext);
            o.add("extFoodArea", ext);
        }
        return o;
    }

    /** 5/7: a combination product's option types and its variants keyed "typeUid_itemUid,..." in type order. */
    private static Object combination(Req r) throws Fail {
        Ctx c = ctx(r);
        JsonObject p = c.ss.product(c.storeId, r.content.has("pid") ? r.num("pid", 0) : r.num("productId", 0));
        JsonObject data = new JsonObject();
        JsonArray types = new JsonArray(), products = new JsonArray();
        if (p != null && p.has("combination")) {
            JsonObject comb = p.getAsJsonObject("combination");
            for (JsonElement t : arr(comb, "types")) types.add(t.deepCopy());
            for (JsonElement v : arr(comb, "products")) {
                JsonObject variant = v.getAsJsonObject(), o = new JsonObject();
                JsonObject vp = product(c, variant, 0, 0);
                vp.addProperty("name", text(variant, "name", c.en));
                if (!variant.has("serviceTimes")) vp.addProperty("isInServiceTime", inService(c, p));
                vp.addProperty("isSoldOut", bool(variant, "soldOut") || c.ss.stock(c.storeId, num(variant, "uid")) == 0);
                vp.addProperty("isPreferential", c.ss.discount(c.storeId, num(variant, "uid")) != null);
                o.addProperty("combinationTypeKey", variant.get("key").getAsString());
                o.addProperty("productId", num(variant, "uid"));
                o.add("product", vp);
                products.add(o);
            }
        }
        data.add("types", types);
        data.add("products", products);
        return data;
    }
}
