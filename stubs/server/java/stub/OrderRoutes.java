package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/** Cart, wish list, confirmed orders and offers. */
final class OrderRoutes {

    static final String DATE = "yyyy-MM-dd HH:mm:ss.SSS";

    static void register(Router r, Store store) {

        // ---- cart ----
        r.post("cart/getAllCartByfilter", req -> {
            String uid = uid(req);
            synchronized (store) {
                JsonArray rows = filtered(store, userRows(store, "cart", uid), req.json());
                return Reply.ok(Store.page(rows, req.queryInt("pageNumber", 0), req.queryInt("noOfRecords", 50)));
            }
        });
        r.post("cart/saveCart", req -> {
            String uid = uid(req);
            int added = 0;
            synchronized (store) {
                for (JsonElement e : req.array("listOfJsonObject")) {
                    String pid = str(e.getAsJsonObject(), "pktMasterId");
                    if (stone(store, pid) == null) return Reply.fail(404, "Stone " + pid + " not found");
                    if (userRow(store, "cart", uid, pid) != null) continue;
                    JsonObject row = new JsonObject();
                    row.addProperty("userId", uid);
                    row.addProperty("pktMasterId", pid);
                    store.insert("cart", row);
                    added++;
                }
            }
            if (added == 0) return Reply.fail(400, "Selected stones are already in your cart");
            return Reply.ok(added + " stone(s) added to cart", new JsonPrimitive(added));
        });
        r.post("cart/deleteCartMultiple", req -> {
            String uid = uid(req);
            int removed = removeIds(store, "cart", uid, req.array("listOfStrings"));
            if (removed == 0) return Reply.fail(404, "No such stone in your cart");
            return Reply.ok(removed + " stone(s) removed from cart", new JsonPrimitive(removed));
        });

        // ---- wish list ----
        r.post("wishlist/getAllWishlistByfilter", req -> {
            String uid = uid(req);
            synchronized (store) {
                JsonArray rows = filtered(store, userRows(store, "wishlist", uid), req.json());
                return Reply.ok(Store.page(rows, req.queryInt("pageNumber", 0), req.queryInt("noOfRecords", 50)));
            }
        });
        r.post("wishlist/saveWishlist", req -> {
            String uid = uid(req);
            int added = 0;
            synchronized (store) {
                for (JsonElement e : req.array("listOfJsonObject")) {
                    JsonObject in = e.getAsJsonObject();
                    String pid = str(in, "pktMasterId");
                    if (stone(store, pid) == null) return Reply.fail(404, "Stone " + pid + " not found");
                    if (userRow(store, "wishlist", uid, pid) != null) continue;
                    JsonObject row = in.deepCopy();
                    row.addProperty("userId", uid);
                    row.addProperty("pktMasterId", pid);
                    store.insert("wishlist", row);
                    added++;
                }
            }
            if (added == 0) return Reply.fail(400, "Selected stones are already in your wish list");
            return Reply.ok(added + " stone(s) added to wish list", new JsonPrimitive(added));
        });
        r.put("wishlist/updateWishlist/", req -> {
            String uid = uid(req);
            synchronized (store) {
                JsonObject row = store.find("wishlist", "id", req.tail);
                if (row == null || !uid.equals(str(row, "userId"))) return Reply.fail(404, "Wish list entry not found");
                for (String k : req.form().keySet()) {
                    if (!k.equals("id") && !k.equals("userId")) row.add(k, req.form().get(k));
                }
                return Reply.ok("Wish list updated", view(store, row));
            }
        });
        r.post("wishlist/deleteMultipleWishlist", req -> {
            String uid = uid(req);
            JsonArray ids = new JsonArray();
            for (JsonElement e : req.array("listOfJsonObject")) ids.add(str(e.getAsJsonObject(), "id"));
            int removed = removeIds(store, "wishlist", uid, ids);
            if (removed == 0) return Reply.fail(404, "No such stone in your wish list");
            return Reply.ok(removed + " stone(s) removed from wish list", new JsonPrimitive(removed));
        });
        // the stone detail's heart removes one entry by its wish-list id
        r.put("wishlist/deleteWishlist/", req -> {
            String uid = uid(req);
            JsonArray ids = new JsonArray();
            ids.add(req.tail);
            if (removeIds(store, "wishlist", uid, ids) == 0) return Reply.fail(404, "No such stone in your wish list");
            return Reply.ok("Stone removed from wish list", new JsonPrimitive(1));
        });

        // ---- terms and WVD ----
        r.get("other/getTerms", req -> {
            synchronized (store) {
                return Reply.ok(store.table("terms").deepCopy());
            }
        });
        r.get("other/getTermsBid", req -> {
            synchronized (store) {
                JsonArray out = new JsonArray();
                for (JsonElement e : store.table("terms")) {
                    JsonObject t = e.getAsJsonObject().deepCopy();
                    // the bid screens put the "-" before a charged term's value themselves (is_CHARGE)
                    if (bool(t, "is_CHARGE")) t.addProperty("sale_TYPE_VALUE", str(t, "sale_TYPE_VALUE").replaceFirst("^-", ""));
                    if (bool(t, "webIsBidScr")) out.add(t);
                }
                return Reply.ok(out);
            }
        });
        r.get("user/getUserConTerms", req -> {
            String uid = uid(req);
            synchronized (store) {
                JsonObject ut = store.find("userterms", "userId", uid);
                if (ut == null) return Reply.ok(new JsonObject());
                JsonObject term = store.find("terms", "sale_TYPE_CODE", str(ut, "numb"));
                JsonObject out = term == null ? new JsonObject() : term.deepCopy();
                out.addProperty("isLock", bool(ut, "isLock"));
                return Reply.ok(out);
            }
        });
        r.put("user/changeConTerms/", req -> {
            String uid = uid(req);
            String numb = str(req.json(), "numb");
            synchronized (store) {
                JsonObject term = store.find("terms", "sale_TYPE_CODE", numb);
                if (term == null) return Reply.fail(400, "Unknown term " + numb);
                JsonObject ut = store.find("userterms", "userId", uid);
                if (ut != null && bool(ut, "isLock")) return Reply.fail(400, "Your term is locked");
                if (ut == null) {
                    ut = new JsonObject();
                    ut.addProperty("userId", uid);
                    ut.addProperty("isLock", false);
                    store.insert("userterms", ut);
                }
                ut.addProperty("numb", numb);
                return Reply.ok("Term changed to " + str(term, "sale_TYPE"), term.deepCopy());
            }
        });
        r.get("pktMaster/getEstimationWvd", req -> {
            String uid = uid(req);
            double amount = num(req.query("famtTotal"));
            synchronized (store) {
                return Reply.ok(estimate(store, uid, amount));
            }
        });
        r.get("keyValue/getByKey", req -> {
            synchronized (store) {
                JsonObject kv = store.find("keyvalues", "key", req.query("key"));
                if (kv == null) return Reply.fail(404, "No value for " + req.query("key"));
                return Reply.ok(kv.get("value"));
            }
        });
        r.get("userViewRequest/getSameDayNextDay", req -> {
            synchronized (store) {
                JsonObject kv = store.find("keyvalues", "key", "viewRequestCutOffHour");
                int cutOff = kv == null ? 14 : kv.get("value").getAsInt();
                SimpleDateFormat day = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                Calendar c = Calendar.getInstance();
                JsonObject out = new JsonObject();
                out.addProperty("sameDay", c.get(Calendar.HOUR_OF_DAY) < cutOff ? day.format(c.getTime()) : "");
                c.add(Calendar.DATE, 1);
                out.addProperty("nextDay", day.format(c.getTime()));
                // upcoming: the user's next booked viewing, in epoch milliseconds, or "" when there is none
                String uid = uid(req);
                long next = Long.MAX_VALUE, now = System.currentTimeMillis();
                SimpleDateFormat at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
                for (JsonElement e : userRows(store, "viewrequests", uid)) {
                    try {
                        long t = at.parse(str(e.getAsJsonObject(), "appointmentDate")).getTime();
                        if (t > now && t < next) next = t;
                    } catch (Exception ignored) {
                    }
                }
                out.addProperty("upcoming", next == Long.MAX_VALUE ? "" : String.valueOf(next));
                out.addProperty("viewReq", "Same-day viewing is open until " + cutOff + ":00.");
                return Reply.ok(out);
            }
        });

        // ---- confirm order ----
        r.post("confirmOrder/getConfirmOrderPopupDetails", req -> {
            JsonObject user = req.user();
            String uid = str(user, "id");
            JsonObject body = req.json();
            synchronized (store) {
                JsonArray ids = req.array("listOfStrings");
                if (ids.size() == 0) return Reply.fail(400, "Please select at least one stone");
                JsonObject term = store.find("terms", "sale_TYPE_CODE", str(body, "numb"));
                double termPer = term == null ? 0 : num(str(term, "sale_TYPE_VALUE"));
                double carat = 0, amount = 0, rap = 0, disc = 0;
                JsonArray details = new JsonArray();
                for (JsonElement e : ids) {
                    JsonObject s = stone(store, e.getAsString());
                    if (s == null) return Reply.fail(404, "Stone " + e.getAsString() + " not found");
                    carat += num(str(s, "carat"));
                    amount += num(str(s, "totalPrice"));
                    rap += num(str(s, "rapRate"));
                    disc += num(str(s, "disc"));
                    JsonObject d = new JsonObject();
                    d.addProperty("pktMasterId", e.getAsString());
                    JsonObject other = new JsonObject();
                    other.addProperty("sale_TYPE", term == null ? null : str(term, "sale_TYPE"));
                    d.add("mapOfOtherDetails", other);
                    details.add(d);
                }
                int n = ids.size();
                double wvdPer = num(str(estimate(store, uid, amount), "DEDUCT_WVD_PER"));
                double finalAmt = amount * (1 - (termPer + wvdPer) / 100);
                JsonObject out = new JsonObject();
                out.addProperty("email", str(user, "email"));
                out.addProperty("sumOfStone", n);
                out.addProperty("sumOfCarat", round(carat));
                out.addProperty("avgRap", round(rap / n));
                out.addProperty("avgDisc", round(disc / n));
                out.addProperty("sumOfAmt", round(amount));
                out.addProperty("appliedTerm", round(termPer));
                out.addProperty("blindAdjustDisc", 0);
                out.addProperty("wvd", round(wvdPer));
                out.addProperty("finalFper", round(disc / n + termPer + wvdPer));
                out.addProperty("finalPpc", round(carat == 0 ? 0 : finalAmt / carat));
                out.addProperty("finalFamt", round(finalAmt));
                out.add("details", details);
                return Reply.ok(out);
            }
        });
        r.post("email/sendCheckOutDetailToEmail", req -> {
            JsonObject user = req.user();
            JsonObject mail = req.json().deepCopy();
            mail.addProperty("to", str(user, "email"));
            mail.addProperty("sentAt", new SimpleDateFormat(DATE, Locale.US).format(new Date()));
            synchronized (store) {
                store.insert("emails", mail);
            }
            return Reply.ok("Checkout details sent to " + str(user, "email"), JsonNull.INSTANCE);
        });
        r.post("confirmOrder/saveConformOrder", req -> {
            String uid = uid(req);
            // The cart sends the order encrypted as "encData"; the offers screen sends it plain.
            JsonObject order = req.json().has("encData") ? req.encData() : req.json();
            JsonArray items = order.has("listOfJsonObject") ? order.getAsJsonArray("listOfJsonObject") : new JsonArray();
            if (items.size() == 0) return Reply.fail(400, "Please select at least one stone");
            synchronized (store) {
                JsonArray pkts = new JsonArray();
                double carat = 0, amount = 0;
                for (JsonElement e : items) {
                    String pid = str(e.getAsJsonObject(), "pktMasterId");
                    JsonObject s = stone(store, pid);
                    if (s == null) return Reply.fail(404, "Stone " + pid + " not found");
                    if (confirmedStone(store, pid)) return Reply.fail(400, "Stone " + str(s, "stoneId") + " is already confirmed");
                    JsonObject p = new JsonObject();
                    p.addProperty("pktMasterId", pid);
                    p.addProperty("discount", e.getAsJsonObject().has("discount") ? num(str(e.getAsJsonObject(), "discount")) : num(str(s, "disc")));
                    // bought blind: the user had no viewing of the stone (the app takes 0.5% more off such a stone)
                    p.addProperty("blind", StoneRoutes.viewing(store, uid, pid) == null);
                    pkts.add(p);
                    carat += num(str(s, "carat"));
                    amount += num(str(s, "totalPrice"));
                }
                JsonObject wvd = estimate(store, uid, amount);
                JsonObject row = new JsonObject();
                row.addProperty("userId", uid);
                row.addProperty("SALE_DATE", new SimpleDateFormat(DATE, Locale.US).format(new Date()));
                row.addProperty("PCS", items.size());
                row.addProperty("TOTAL_CARAT", round(carat));
                row.addProperty("TOTAL_AMOUNT", round(amount));
                row.addProperty("numb", str(order, "numb"));
                row.addProperty("othersEmail", str(order, "othersEmail"));
                row.addProperty("wvdPer", num(str(wvd, "DEDUCT_WVD_PER")));
                row.addProperty("wvdAmount", num(str(wvd, "WVD_AMOUNT")));
                row.add("stones", pkts);
                store.insert("orders", row);
                row.addProperty("SALE_NO", row.get("id").getAsLong());
                for (JsonElement e : pkts) {
                    JsonObject c = userRow(store, "cart", uid, str(e.getAsJsonObject(), "pktMasterId"));
                    if (c != null) store.table("cart").remove(c);
                }
                // data tells the app whether the user has rated the service already; when not, it asks.
                boolean rated = store.find("ratings", "userId", uid) != null;
                return Reply.ok("Your order is confirmed", new JsonPrimitive(rated));
            }
        });
        r.get("confirmOrder/getAllConfirmJangadWithExpandedDetails", req -> {
            String uid = uid(req);
            synchronized (store) {
                JsonArray out = new JsonArray();
                for (JsonElement e : userRows(store, "orders", uid)) {
                    JsonObject o = e.getAsJsonObject();
                    JsonObject d = new JsonObject();
                    for (String k : o.keySet()) {
                        if (!k.equals("stones") && !k.equals("userId")) d.add(k, o.get(k));
                    }
                    JsonArray pktData = new JsonArray();
                    JsonObject term = store.find("terms", "sale_TYPE_CODE", str(o, "numb"));
                    String termPer = term == null ? "0" : str(term, "sale_TYPE_VALUE");
                    double wvdPer = num(str(o, "wvdPer"));
                    for (JsonElement p : o.getAsJsonArray("stones")) {
                        JsonObject s = stone(store, str(p.getAsJsonObject(), "pktMasterId"));
                        if (s == null) continue;
                        JsonObject stone = s.deepCopy();
                        // The confirmed list reads the stone's fluorescence flag, the order's term percent, whether it
                        // was bought blind, its final percent (discount less blind, term and WVD) and its WVD share here.
                        JsonObject details = new JsonObject();
                        String flour = str(s, "flourColor");
                        details.addProperty("isflourColor", flour != null && !flour.isEmpty());
                        details.addProperty("sale_TYPE_VALUE", termPer);
                        boolean blind = bool(p.getAsJsonObject(), "blind");
                        details.addProperty("blind", blind ? "YES" : "NO");
                        double left = (100 - num(str(p.getAsJsonObject(), "discount"))) * (100 - (blind ? 0.5 : 0)) / 100
                                * (100 - num(termPer)) / 100 * (100 - wvdPer) / 100;
                        details.addProperty("fper", round(100 - left));
                        details.addProperty("wvdAmt", round(num(str(s, "totalPrice")) * wvdPer / 100));
                        stone.add("mapOfOtherDetails", details);
                        pktData.add(stone);
                    }
                    JsonObject other = new JsonObject();
                    other.add("pktData", pktData);
                    d.add("mapOfOtherDetails", other);
                    out.add(d);
                }
                return Reply.ok(out);
            }
        });
        r.post("confirmOrder/getAllConfirmOrder", req -> {
            String uid = uid(req);
            synchronized (store) {
                JsonArray out = new JsonArray();
                for (JsonElement e : userRows(store, "orders", uid)) {
                    for (JsonElement p : e.getAsJsonObject().getAsJsonArray("stones")) {
                        JsonObject s = stone(store, str(p.getAsJsonObject(), "pktMasterId"));
                        if (s == null) continue;
                        JsonObject row = new JsonObject();
                        row.addProperty("id", str(e.getAsJsonObject(), "id") + "-" + str(s, "id"));
                        row.add("discount", p.getAsJsonObject().get("discount"));
                        row.add("pktMaster", s.deepCopy());
                        out.add(row);
                    }
                }
                return Reply.ok(out);
            }
        });
        r.get("confirmOrder/getPastSixDaysConfirmOrderTotalAndVdWallet", req -> {
            String uid = uid(req);
            synchronized (store) {
                double past = pastSixDays(store, uid);
                double wvdDollar = 0;
                for (JsonElement e : userRows(store, "orders", uid)) wvdDollar += num(str(e.getAsJsonObject(), "wvdAmount"));
                JsonObject out = new JsonObject();
                out.addProperty("pastSixDaysTotal", round(past));
                out.addProperty("lastAppliedSlab", slabPer(store, past));
                out.addProperty("totalAppliedWvdDollar", round(wvdDollar));
                // the volume discount wallet, as the dashboard and the short-hold tooltip read it
                out.addProperty("vdvMsg", "Confirmed in the last six days: $" + round(past) + ", volume discount " + slabPer(store, past) + "%");
                out.addProperty("vdWallet", round(wvdDollar));
                out.addProperty("remainingDays", remainingDays(store, uid));
                return Reply.ok(out);
            }
        });

        // ---- offers and discount requests ----
        r.get("other/getCounterByScreenCatagory", req -> {
            String uid = uid(req);
            if ("vr".equals(req.query("screen"))) return Reply.ok(BidRoutes.viewRequestCounts(store, uid));
            if ("sh".equals(req.query("screen"))) return Reply.ok(StoneRoutes.shortHoldCounts(store, uid));
            if (!"offer".equals(req.query("screen"))) return Reply.fail(400, "Unknown screen " + req.query("screen"));
            int sent = 0, received = 0;
            synchronized (store) {
                for (JsonElement e : userRows(store, "offers", uid)) {
                    if (bool(e.getAsJsonObject(), "isOfferByAdmin")) received++;
                    else sent++;
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("offersent", sent);
            out.addProperty("offerReceived", received);
            return Reply.ok(out);
        });
        r.post("offerDiscountRequest/getAllOfferDiscountByfilter", req -> {
            String uid = uid(req);
            boolean byAdmin = Boolean.parseBoolean(req.query("isOfferByAdmin"));
            synchronized (store) {
                JsonArray mine = new JsonArray();
                for (JsonElement e : userRows(store, "offers", uid)) {
                    if (bool(e.getAsJsonObject(), "isOfferByAdmin") == byAdmin) mine.add(e);
                }
                JsonArray rows = filtered(store, mine, req.json());
                String now = new SimpleDateFormat(DATE, Locale.US).format(new Date());
                for (JsonElement e : rows) e.getAsJsonObject().addProperty("currentDateTime", now);
                return Reply.ok(Store.page(rows, req.queryInt("pageNumber", 0), req.queryInt("noOfRecords", 50)));
            }
        });
        r.post("offerDiscountRequest/saveOfferDiscountRequest", req -> {
            String uid = uid(req);
            JsonArray items = req.array("listOfJsonObject");
            if (items.size() == 0) return Reply.fail(400, "Please select at least one stone");
            Calendar end = Calendar.getInstance();
            end.add(Calendar.DATE, 1);
            synchronized (store) {
                for (JsonElement e : items) {
                    JsonObject in = e.getAsJsonObject();
                    String pid = str(in, "pktMasterId");
                    JsonObject s = stone(store, pid);
                    if (s == null) return Reply.fail(404, "Stone " + pid + " not found");
                    double rap = num(str(s, "rapRate")), carat = num(str(s, "carat"));
                    double disc, ppc;
                    if (in.has("userDiscount") && !in.get("userDiscount").isJsonNull()) {
                        disc = num(str(in, "userDiscount"));
                        ppc = rap * (100 - disc) / 100;
                    } else if (in.has("userPerCaratePrice") && !in.get("userPerCaratePrice").isJsonNull()) {
                        ppc = num(str(in, "userPerCaratePrice"));
                        disc = rap == 0 ? 0 : 100 - ppc / rap * 100;
                    } else {
                        return Reply.fail(400, "Enter a discount or a price per carat for stone " + str(s, "stoneId"));
                    }
                    JsonObject row = new JsonObject();
                    row.addProperty("userId", uid);
                    row.addProperty("pktMasterId", pid);
                    row.addProperty("isOfferByAdmin", false);
                    row.addProperty("userDiscount", round(disc));
                    row.addProperty("discountNew", round(disc));
                    row.addProperty("perCaratePriceNew", round(ppc));
                    row.addProperty("totalPriceNew", round(ppc * carat));
                    row.addProperty("endDate", new SimpleDateFormat(DATE, Locale.US).format(end.getTime()));
                    store.insert("offers", row);
                }
            }
            return Reply.ok("Your offer is sent", new JsonPrimitive(items.size()));
        });
        r.post("offerDiscountRequest/deleteOfferMultiple", req -> {
            String uid = uid(req);
            int removed = removeIds(store, "offers", uid, req.array("listOfStrings"));
            if (removed == 0) return Reply.fail(404, "No such offer");
            return Reply.ok(removed + " offer(s) deleted", new JsonPrimitive(removed));
        });

        // ---- the stone list of a saved search or of stone ids ----
        r.post("pktMaster/getStonesViaLazzyLoadingOfSearchCriteria", req -> {
            String uid = uid(req);
            synchronized (store) {
                JsonArray out = new JsonArray();
                for (JsonElement e : SearchRoutes.search(store, uid, req.json())) {
                    JsonObject row = new JsonObject();
                    row.add("id", e.getAsJsonObject().get("id"));
                    row.add("pktMaster", e.getAsJsonObject().deepCopy());
                    out.add(row);
                }
                return Reply.ok(out);
            }
        });

        // ---- rating ----
        r.post("userRating/saveUserReating", req -> {
            String uid = uid(req);
            JsonObject in = req.form();
            for (String k : new String[]{"overAllSatisfaction", "userFriendly", "informationAvailability", "convenience"}) {
                int v = in.has(k) ? in.get(k).getAsInt() : 0;
                if (v < 1 || v > 5) return Reply.fail(400, "Please rate " + k + " from 1 to 5");
            }
            JsonObject row = in.deepCopy();
            row.addProperty("userId", uid);
            synchronized (store) {
                store.insert("ratings", row);
            }
            return Reply.ok("Thank you for your feedback", JsonNull.INSTANCE);
        });
    }

    // ---- helpers ----

    static String uid(Req req) {
        return str(req.user(), "id");
    }

    static String str(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? null : o.get(k).getAsString();
    }

    static boolean bool(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() && o.get(k).getAsBoolean();
    }

    static double num(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static JsonObject stone(Store store, String pktMasterId) {
        return store.find("stones", "id", pktMasterId);
    }

    static JsonObject userRow(Store store, String table, String uid, String pktMasterId) {
        for (JsonElement e : store.table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (uid.equals(str(o, "userId")) && pktMasterId != null && pktMasterId.equals(str(o, "pktMasterId"))) return o;
        }
        return null;
    }

    static JsonArray userRows(Store store, String table, String uid) {
        JsonArray out = new JsonArray();
        for (JsonElement e : store.table(table)) {
            if (uid.equals(str(e.getAsJsonObject(), "userId"))) out.add(e);
        }
        return out;
    }

    /** A row as the lists send it: its own fields and the stone under "pktMaster". */
    static JsonObject view(Store store, JsonObject row) {
        JsonObject v = row.deepCopy();
        v.remove("userId");
        JsonObject s = stone(store, str(row, "pktMasterId"));
        v.add("pktMaster", s == null ? new JsonObject() : s.deepCopy());
        return v;
    }

    /** The rows whose stones pass the list's filter flags, as views. */
    static JsonArray filtered(Store store, JsonArray rows, JsonObject f) {
        JsonArray out = new JsonArray();
        for (JsonElement e : rows) {
            // the same filter flags as the bid lists
            if (!BidRoutes.passes(store, stone(store, str(e.getAsJsonObject(), "pktMasterId")), f)) continue;
            out.add(view(store, e.getAsJsonObject()));
        }
        return out;
    }

    static int removeIds(Store store, String table, String uid, JsonArray ids) {
        Set<String> wanted = new HashSet<>();
        for (JsonElement e : ids) if (!e.isJsonNull()) wanted.add(e.getAsString());
        int removed = 0;
        synchronized (store) {
            JsonArray t = store.table(table);
            for (int i = t.size() - 1; i >= 0; i--) {
                JsonObject o = t.get(i).getAsJsonObject();
                if (uid.equals(str(o, "userId")) && wanted.contains(str(o, "id"))) {
                    t.remove(i);
                    removed++;
                }
            }
        }
        return removed;
    }

    static boolean confirmedStone(Store store, String pktMasterId) {
        for (JsonElement e : store.table("orders")) {
            for (JsonElement p : e.getAsJsonObject().getAsJsonArray("stones")) {
                if (pktMasterId.equals(str(p.getAsJsonObject(), "pktMasterId"))) return true;
            }
        }
        return false;
    }

    /** The user's confirmed total over the last six days. */
    static double pastSixDays(Store store, String uid) {
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DATE, -6);
        double sum = 0;
        for (JsonElement e : userRows(store, "orders", uid)) {
            JsonObject o = e.getAsJsonObject();
            try {
                Date d = new SimpleDateFormat(DATE, Locale.US).parse(str(o, "SALE_DATE"));
                if (!d.before(from.getTime())) sum += num(str(o, "TOTAL_AMOUNT"));
            } catch (Exception ignored) {
            }
        }
        return sum;
    }

    /**
     * The days, counting today, before the oldest order of the last six days leaves the six-day total
     * (and the volume discount it reached may drop); 0 when there is none.
     */
    static int remainingDays(Store store, String uid) {
        long now = System.currentTimeMillis(), day = 24L * 3600 * 1000, oldest = Long.MAX_VALUE;
        for (JsonElement e : userRows(store, "orders", uid)) {
            try {
                long t = new SimpleDateFormat(DATE, Locale.US).parse(str(e.getAsJsonObject(), "SALE_DATE")).getTime();
                if (t >= now - 6 * day && t < oldest) oldest = t;
            } catch (Exception ignored) {
            }
        }
        return oldest == Long.MAX_VALUE ? 0 : (int) ((oldest + 6 * day - now + day - 1) / day);
    }

    /** The WVD percent of the highest slab (wvdslabs: {fromAmount, percent}) the amount reaches. */
    static double slabPer(Store store, double amount) {
        double per = 0, best = -1;
        for (JsonElement e : store.table("wvdslabs")) {
            JsonObject s = e.getAsJsonObject();
            double from = num(str(s, "fromAmount"));
            if (amount >= from && from > best) {
                best = from;
                per = num(str(s, "percent"));
            }
        }
        return per;
    }

    /** The WVD estimate for confirming the amount now, on top of the last six days. */
    static JsonObject estimate(Store store, String uid, double amount) {
        double total = pastSixDays(store, uid) + amount;
        double per = slabPer(store, total);
        double nextFrom = -1, nextPer = 0;
        for (JsonElement e : store.table("wvdslabs")) {
            JsonObject s = e.getAsJsonObject();
            double from = num(str(s, "fromAmount"));
            if (from > total && (nextFrom < 0 || from < nextFrom)) {
                nextFrom = from;
                nextPer = num(str(s, "percent"));
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("WVD_PER", per);
        out.addProperty("WVD_AMOUNT", round(amount * per / 100));
        out.addProperty("DEDUCT_WVD_PER", per);
        out.addProperty("TOTAL_CONFIRM_AMOUNT", round(total));
        out.addProperty("REMAINING_AMT", nextFrom < 0 ? 0 : round(nextFrom - total));
        out.addProperty("REMAINING_PER", nextPer);
        return out;
    }
}
