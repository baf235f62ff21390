package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static stub.OrderRoutes.bool;
import static stub.OrderRoutes.num;
import static stub.OrderRoutes.round;
import static stub.OrderRoutes.stone;
import static stub.OrderRoutes.str;
import static stub.OrderRoutes.uid;

/**
 * Bids and view requests: revised-price and e-bid stone lists, placing, editing and deleting bids,
 * the user's e-bid terms, bid results, the demand list and the user's view requests (holds).
 * Tables: ebids (the stones in the e-bid), bids, bidterms, demands, viewrequests, bidsettings;
 * stones come from the stones table.
 */
final class BidRoutes {

    static final String DATE = "yyyy-MM-dd HH:mm:ss.SSS";

    static void register(Router r, Store store) {

        // ---- revised-price stones ----
        Router.Handler revised = req -> {
            String uid = uid(req);
            synchronized (store) {
                JsonArray rows = new JsonArray();
                for (JsonElement e : store.table("stones")) {
                    JsonObject s = e.getAsJsonObject();
                    if (bool(s, "isRevised") && passes(store, s, req.json())) rows.add(stoneRow(store, uid, s));
                }
                return Reply.ok(Store.page(rows, req.queryInt("pageNumber", 0), req.queryInt("noOfRecords", 50)));
            }
        };
        r.post("pktMaster/getRecentDiscountChangedStonesPage", revised);
        r.get("pktMaster/getRecentDiscountChangedStonesPage", revised);
        r.post("pktMaster/findAllRevicedPricedByFilter", revised);

        // ---- e-bid stones: a page, or (mobile) every stone with the user's bid only ----
        Router.Handler ebidPage = req -> {
            String uid = uid(req);
            boolean myBids = Boolean.parseBoolean(req.query("isMyBid"));
            boolean myDemand = bool(req.json(), "isMyDemand");
            synchronized (store) {
                JsonArray rows = new JsonArray();
                for (JsonElement e : store.table("ebids")) {
                    JsonObject s = stone(store, str(e.getAsJsonObject(), "pktMasterId"));
                    if (s == null || !passes(store, s, req.json())) continue;
                    JsonObject bid = userBid(store, uid, str(s, "id"));
                    if (myBids && bid == null) continue;
                    if (myDemand && demand(store, uid, str(s, "id")) == null) continue;
                    rows.add(stoneRow(store, uid, s));
                }
                JsonObject page = Store.page(rows, req.queryInt("pageNumber", 0), req.queryInt("noOfRecords", 50));
                page.addProperty("ebidCnt", store.table("ebids").size());
                return Reply.ok(page);
            }
        };
        r.post("pktMaster/getEbidStonesPage", ebidPage);
        r.get("pktMaster/getEbidStonesPage", ebidPage);
        r.post("pktMaster/getEbidStonesPageMobile", ebidPage);
        r.get("pktMaster/getEbidStonesPageMobile", ebidPage);

        r.get("ebid/getUserBidDetais", req -> {
            String uid = uid(req);
            synchronized (store) {
                JsonObject out = new JsonObject();
                out.addProperty("isMybid", OrderRoutes.userRows(store, "bids", uid).size() > 0);
                return Reply.ok(out);
            }
        });

        // ---- place, edit, delete a bid ----
        r.post("ebid/saveEBid", req -> {
            String uid = uid(req);
            int saved = 0;
            synchronized (store) {
                for (JsonElement e : req.array("listOfJsonObject")) {
                    JsonObject in = e.getAsJsonObject();
                    String pid = str(in, "pktMasterId");
                    if (stone(store, pid) == null) return Reply.fail(404, "Stone " + pid + " not found");
                    if (blank(str(in, "userDiscount")) && blank(str(in, "userPerCaratePrice"))) return Reply.fail(400, "Enter a discount or a price per carat");
                    JsonObject bid = userBid(store, uid, pid);
                    if (bid == null) {
                        bid = new JsonObject();
                        bid.addProperty("userId", uid);
                        bid.addProperty("pktMasterId", pid);
                        copyBid(in, bid);
                        store.insert("bids", bid);
                    } else {
                        copyBid(in, bid);
                    }
                    saved++;
                }
            }
            if (saved == 0) return Reply.fail(400, "Select at least one stone to bid on");
            return Reply.ok(saved + " bid(s) placed", new JsonPrimitive(saved));
        });
        r.put("ebid/editEbid/", req -> {
            String uid = uid(req);
            synchronized (store) {
                JsonObject bid = store.find("bids", "id", req.tail);
                if (bid == null || !uid.equals(str(bid, "userId"))) return Reply.fail(404, "Bid not found");
                copyBid(req.form(), bid);
                return Reply.ok("Bid updated", bid.deepCopy());
            }
        });
        r.post("ebid/deleteBidMultiple", req -> {
            String uid = uid(req);
            int removed = OrderRoutes.removeIds(store, "bids", uid, ids(req.json(), "bidId"));
            if (removed == 0) return Reply.fail(404, "No such bid");
            return Reply.ok(removed + " bid(s) deleted", new JsonPrimitive(removed));
        });
        // Confirms the stones at once: they leave the e-bid and the user's bids on them end.
        r.post("ebid/instantConfirmRequest", req -> {
            String uid = uid(req);
            JsonArray pids = ids(req.json(), "pktMasterId");
            int done = 0;
            synchronized (store) {
                for (JsonElement p : pids) {
                    String pid = p.getAsString();
                    if (!store.remove("ebids", "pktMasterId", pid)) continue;
                    JsonObject bid = userBid(store, uid, pid);
                    if (bid != null) store.table("bids").remove(bid);
                    done++;
                }
            }
            if (done == 0) return Reply.fail(404, "The stone is not in the e-bid");
            return Reply.ok(done + " stone(s) confirmed", new JsonPrimitive(done));
        });

        // ---- bid results: a bid is assigned when it is the best bid (lowest discount, the highest price) on its stone ----
        r.get("ebid/getAllBidResultDataOfUser", req -> {
            String uid = uid(req);
            boolean assigned = Boolean.parseBoolean(req.query("isAssign"));
            synchronized (store) {
                JsonArray out = new JsonArray();
                for (JsonElement e : OrderRoutes.userRows(store, "bids", uid)) {
                    JsonObject bid = e.getAsJsonObject();
                    JsonObject s = stone(store, str(bid, "pktMasterId"));
                    if (s == null) continue;
                    double best = bestDiscount(store, str(bid, "pktMasterId"));
                    double mine = num(str(bid, "userDiscount"));
                    if ((mine <= best) != assigned) continue;
                    double termsPer = termsValue(store, str(bid, "terms"), str(bid, "termsDays"));
                    double rap = num(str(s, "gRap"));
                    double carat = num(str(s, "carat"));
                    double finalPer = assigned ? mine : best;
                    double ppc = round(rap * (100 - finalPer) / 100);
                    JsonObject o = new JsonObject();
                    o.addProperty("id", str(bid, "id"));
                    o.addProperty("uId", uid);
                    o.addProperty("enteredDisc", mine);
                    o.addProperty("finalAssignPer", finalPer);
                    o.addProperty("userTerms", str(bid, "terms") + " " + str(bid, "termsDays"));
                    o.addProperty("userTermsPer", termsPer);
                    o.addProperty("blindDisc", 0);
                    o.addProperty("dispDiscount", finalPer);
                    o.addProperty("displayPPc", ppc);
                    o.addProperty("cPpc", ppc);
                    o.addProperty("cPer", finalPer);
                    o.addProperty("cAmt", round(ppc * carat));
                    o.add("pktMaster", s.deepCopy());
                    // the screen reads the bid's own figures from mapOfOtherDetails
                    JsonObject details = new JsonObject();
                    for (String k : new String[]{"displayPPc", "userTerms", "userTermsPer", "blindDisc", "enteredDisc", "finalAssignPer"}) {
                        details.add(k, o.get(k));
                    }
                    o.add("mapOfOtherDetails", details);
                    out.add(o);
                }
                return Reply.ok(out);
            }
        });

        // ---- the user's e-bid terms ----
        r.get("ebidTermsUser/getEBidTermsUser", req -> {
            JsonObject user = req.user();
            String uid = str(user, "id");
            synchronized (store) {
                JsonObject t = row(store, "bidterms", uid);
                JsonObject out = new JsonObject();
                out.add("terms", t == null ? JsonNull.INSTANCE : t.get("terms"));
                out.add("termsDays", t == null ? JsonNull.INSTANCE : t.get("termsDays"));
                out.addProperty("isBidFper", bool(user, "fperStatus"));
                // the e-bid screens' title count, which their demand icon waits on
                out.addProperty("ebidCnt", store.table("ebids").size());
                return Reply.ok(out);
            }
        });
        r.post("ebidTermsUser/saveEBidTermsUser", req -> {
            String uid = uid(req);
            JsonObject in = req.json();
            String terms = str(in, "otherData"), days = str(in, "from");
            if (terms == null || terms.isEmpty()) return Reply.fail(400, "Select the terms");
            synchronized (store) {
                JsonObject t = row(store, "bidterms", uid);
                if (t == null) {
                    t = new JsonObject();
                    t.addProperty("userId", uid);
                    store.insert("bidterms", t);
                }
                t.addProperty("terms", terms);
                t.addProperty("termsDays", days);
            }
            return Reply.ok("Terms saved: " + terms + " " + (days == null ? "" : days), JsonNull.INSTANCE);
        });

        // ---- demand list: stones the user asked to be told about ----
        r.get("demandWidget/getDemandWidgitByUserId", req -> {
            String uid = req.query("userId") != null ? req.query("userId") : uid(req);
            synchronized (store) {
                JsonArray rows = new JsonArray();
                for (JsonElement e : OrderRoutes.userRows(store, "demands", uid)) {
                    JsonObject s = stone(store, str(e.getAsJsonObject(), "pktMasterId"));
                    if (s != null) rows.add(stoneRow(store, uid, s));
                }
                return Reply.ok(Store.page(rows, req.queryInt("pageNumber", 0), req.queryInt("noOfRecords", 50)));
            }
        });

        // ---- view requests and short holds ----
        r.get("userViewRequest/getAllUserViewRequest", req -> {
            String uid = uid(req);
            synchronized (store) {
                return Reply.ok(Store.page(viewRequests(store, uid, false), req.queryInt("pageNumber", 0), req.queryInt("noOfRecords", 50)));
            }
        });
        r.post("userViewRequest/getAllUserViewRequestPastOrCurrentByfilter", req -> {
            String uid = uid(req);
            boolean past = Boolean.parseBoolean(req.query("isPast"));
            synchronized (store) {
                JsonArray rows = new JsonArray();
                for (JsonElement e : viewRequests(store, uid, past)) {
                    if (passes(store, e.getAsJsonObject().getAsJsonObject("pktMaster"), req.json())) rows.add(e);
                }
                return Reply.ok(Store.page(rows, req.queryInt("pageNumber", 0), req.queryInt("noOfRecords", 50)));
            }
        });
        r.post("viewRequest/saveViewRequest", req -> {
            String uid = uid(req);
            JsonObject in = req.json();
            int limit = holdLimit(store);
            int added = 0;
            synchronized (store) {
                int used = current(store, uid).size();
                for (JsonElement p : ids(in, "pktMasterId")) {
                    String pid = p.getAsString();
                    if (stone(store, pid) == null) return Reply.fail(404, "Stone " + pid + " not found");
                    if (used + added >= limit) return Reply.fail(400, "You have reached your hold limit of " + limit);
                    JsonObject v = new JsonObject();
                    v.addProperty("userId", uid);
                    v.addProperty("pktMasterId", pid);
                    Calendar c = Calendar.getInstance();
                    v.addProperty("appointmentDate", new SimpleDateFormat(DATE, Locale.US).format(c.getTime()));
                    c.add(Calendar.MINUTE, minutes(str(in, "numb") == null ? null : str(in, "numb") + " " + str(in, "otherData")));
                    v.addProperty("endDate", new SimpleDateFormat(DATE, Locale.US).format(c.getTime()));
                    v.addProperty("isPast", false);
                    v.addProperty("isHold", true);
                    if (in.has("stringVal")) v.add("comments", in.get("stringVal"));
                    store.insert("viewrequests", v);
                    added++;
                }
            }
            if (added == 0) return Reply.fail(400, "Select at least one stone");
            return Reply.ok(added + " stone(s) put on hold", new JsonPrimitive(added));
        });
        r.get("viewRequest/getShUsedCnt", req -> {
            String uid = req.query("userId") != null ? req.query("userId") : uid(req);
            synchronized (store) {
                JsonObject out = new JsonObject();
                out.addProperty("used", current(store, uid).size());
                out.addProperty("userLimit", holdLimit(store));
                return Reply.ok(out);
            }
        });
        Router.Handler deleteRequests = req -> {
            String uid = uid(req);
            int removed = OrderRoutes.removeIds(store, "viewrequests", uid, ids(req.json(), "id"));
            if (removed == 0) return Reply.fail(404, "No such view request");
            return Reply.ok(removed + " view request(s) deleted", new JsonPrimitive(removed));
        };
        r.post("userViewRequest/deleteMultipleUserViewRequest", deleteRequests);
        r.post("userViewRequest/editUserViewRequest", req -> {
            String uid = uid(req);
            JsonObject in = req.form();
            int changed = 0;
            synchronized (store) {
                for (JsonElement id : ids(req.json(), "id")) {
                    JsonObject v = store.find("viewrequests", "id", id.getAsString());
                    if (v == null || !uid.equals(str(v, "userId"))) continue;
                    for (String k : in.keySet()) {
                        if (!k.equals("id") && !k.equals("userId") && !k.startsWith("listOf") && !k.equals("pktMasterId")) v.add(k, in.get(k));
                    }
                    // the new day and time of the viewing, as a new view request takes them
                    if (in.has("otherData")) {
                        Calendar c = Calendar.getInstance();
                        c.setTime(StoneRoutes.appointment(StoneRoutes.viewDay(in), str(in, "otherData")));
                        v.addProperty("appointmentDate", new SimpleDateFormat(DATE, Locale.US).format(c.getTime()));
                        c.add(Calendar.MINUTE, 30);
                        v.addProperty("endDate", new SimpleDateFormat(DATE, Locale.US).format(c.getTime()));
                    }
                    changed++;
                }
            }
            if (changed == 0) return Reply.fail(404, "No such view request");
            return Reply.ok(changed + " view request(s) updated", new JsonPrimitive(changed));
        });
        // Ends the holds: the selected ones, or every current one when none is named.
        r.post("viewRequest/endSelected", req -> {
            String uid = uid(req);
            JsonArray wanted = ids(req.json(), "id");
            int ended = 0;
            synchronized (store) {
                for (JsonElement e : current(store, uid)) {
                    JsonObject v = e.getAsJsonObject();
                    if (wanted.size() > 0 && !wanted.contains(new JsonPrimitive(str(v, "id")))) continue;
                    end(v);
                    ended++;
                }
            }
            if (ended == 0) return Reply.fail(404, "No hold to end");
            return Reply.ok(ended + " hold(s) ended", new JsonPrimitive(ended));
        });
        r.put("viewRequest/deleteViewRequest/", req -> {
            String uid = uid(req);
            synchronized (store) {
                JsonObject v = store.find("viewrequests", "id", req.tail);
                if (v == null || !uid.equals(str(v, "userId")) || bool(v, "isPast")) return Reply.fail(404, "No such hold");
                end(v);
                return Reply.ok("Hold ended", JsonNull.INSTANCE);
            }
        });
    }

    // ---- helpers ----

    /** A stone as the bid lists send it: its fields, the user's bid on it, and the stone again under "pktMaster". */
    static JsonObject stoneRow(Store store, String uid, JsonObject s) {
        JsonObject o = s.deepCopy();
        // the bid screens read twinNo and twinNoSoftware as numbers: the pair's number ("T2" -> 2), none when it has no pair
        for (String k : new String[]{"twinNo", "twinNoSoftware"}) {
            String twin = str(s, k);
            if (twin == null) continue;
            if (twin.replaceAll("\\D", "").isEmpty()) o.remove(k);
            else o.addProperty(k, Integer.parseInt(twin.replaceAll("\\D", "")));
        }
        String pid = str(s, "id");
        JsonObject bid = userBid(store, uid, pid);
        o.addProperty("isEbid", store.find("ebids", "pktMasterId", pid) != null);
        o.addProperty("isMybid", bid != null);
        o.addProperty("isMyDemand", demand(store, uid, pid) != null);
        o.addProperty("hasViewRequest", viewRequestOf(store, uid, pid) != null);
        // on hold and in viewing as the stone view has them
        JsonObject hold = StoneRoutes.activeHold(store, pid);
        o.addProperty("isHold", hold != null);
        o.addProperty("isInViewing", hold != null);
        // the bid screens take a row with a bidId for one of the user's bids: none when the user has none on it
        o.remove("bidId");
        if (bid != null) {
            o.addProperty("bidId", str(bid, "id"));
            o.add("userDiscount", bid.get("userDiscount"));
            o.add("bidUserDiscount", bid.get("userDiscount"));
            // the bid lists read the bid's discount, which Edit shows, as offerDisc
            o.add("offerDisc", bid.get("userDiscount"));
            o.add("bidUserPerCaratePrice", bid.get("userPerCaratePrice"));
            o.add("bidTerms", bid.get("terms"));
            o.add("bidTermsDays", bid.get("termsDays"));
            o.add("terms", bid.get("terms"));
            o.add("termsDays", bid.get("termsDays"));
        }
        // the bid screens read the user's offer, the fluorescence-colour flag, whether the stone still takes bids
        // and the terms of the user's bid from mapOfOtherDetails
        JsonObject map = new JsonObject();
        JsonObject offer = OrderRoutes.userRow(store, "offers", uid, pid);
        if (offer != null) {
            JsonObject offerObj = new JsonObject();
            offerObj.addProperty("userDiscount", num(str(offer, "userDiscount")));
            map.add("offerObj", offerObj);
        }
        map.addProperty("isflourColor", bool(s, "isflourColor"));
        map.addProperty("isAllowEditBid", store.find("ebids", "pktMasterId", pid) != null && !bool(s, "isSold"));
        addBid(store, uid, o, map);
        o.add("mapOfOtherDetails", map);
        o.add("pktMaster", s.deepCopy());
        return o;
    }

    /** The list filter flags the bid screens send. */
    static boolean passes(Store store, JsonObject s, JsonObject f) {
        if (s == null) return false;
        // on hold and in viewing as the stone view has them (the stones table carries neither)
        boolean held = StoneRoutes.activeHold(store, str(s, "id")) != null;
        if (bool(f, "isNewArrivalFilter") && !bool(s, "isNewArrival")) return false;
        if (bool(f, "isRevisedPriceFilter") && !bool(s, "isRevised")) return false;
        if (bool(f, "isInViewFilter") && !held) return false;
        if (bool(f, "isTwinStoneFilter") && num(str(s, "twinNoSoftware")) == 0) return false;
        // The "business" badge sends isAvailableOnly false: only the stones on hold.
        if (f.has("isAvailableOnly") && !f.get("isAvailableOnly").isJsonNull() && bool(f, "isAvailableOnly") == held) return false;
        return true;
    }

    /** The user's bid on a stone as the stone views carry it: its bidId, and its figures and terms in mapOfOtherDetails. */
    static void addBid(Store store, String uid, JsonObject v, JsonObject map) {
        JsonObject bid = userBid(store, uid, str(v, "id"));
        v.remove("bidId");
        if (bid == null) {
            // no bid: the dialogs take empty terms for "none yet"
            map.addProperty("bidTerms", "");
            map.addProperty("bidTermsDays", "");
            return;
        }
        v.addProperty("bidId", str(bid, "id"));
        map.add("bidUserDiscount", bid.get("userDiscount"));
        map.add("bidUserPerCaratePrice", bid.get("userPerCaratePrice"));
        map.add("bidTerms", bid.get("terms"));
        map.add("bidTermsDays", bid.get("termsDays"));
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static JsonObject userBid(Store store, String uid, String pid) {
        return OrderRoutes.userRow(store, "bids", uid, pid);
    }

    static JsonObject demand(Store store, String uid, String pid) {
        return OrderRoutes.userRow(store, "demands", uid, pid);
    }

    static JsonObject viewRequestOf(Store store, String uid, String pid) {
        for (JsonElement e : current(store, uid)) {
            if (pid.equals(str(e.getAsJsonObject(), "pktMasterId"))) return e.getAsJsonObject();
        }
        return null;
    }

    static JsonObject row(Store store, String table, String uid) {
        JsonArray rows = OrderRoutes.userRows(store, table, uid);
        return rows.size() == 0 ? null : rows.get(0).getAsJsonObject();
    }

    static void copyBid(JsonObject in, JsonObject bid) {
        for (String k : new String[]{"userDiscount", "userPerCaratePrice", "terms", "termsDays"}) {
            if (in.has(k)) bid.add(k, in.get(k));
        }
        bid.addProperty("updatedAt", new SimpleDateFormat(DATE, Locale.US).format(new Date()));
    }

    /** The best (lowest) discount bid on a stone by anyone. */
    static double bestDiscount(Store store, String pid) {
        double best = Double.MAX_VALUE;
        for (JsonElement e : store.table("bids")) {
            JsonObject b = e.getAsJsonObject();
            if (pid.equals(str(b, "pktMasterId"))) best = Math.min(best, num(str(b, "userDiscount")));
        }
        return best;
    }

    /** The sale value of the terms (terms table: web_TYPE_NAME, web_TYPE_DAYS, sale_TYPE_VALUE). */
    static double termsValue(Store store, String name, String days) {
        for (JsonElement e : store.table("terms")) {
            JsonObject t = e.getAsJsonObject();
            if (name != null && name.equalsIgnoreCase(str(t, "web_TYPE_NAME")) && days != null && days.equals(str(t, "web_TYPE_DAYS"))) {
                return num(str(t, "sale_TYPE_VALUE"));
            }
        }
        return 0;
    }

    /** Ids named in a body: listOfStrings, the key (or "id") of each listOfJsonObject entry, or the key itself. */
    static JsonArray ids(JsonObject body, String key) {
        JsonArray out = new JsonArray();
        if (body.has("listOfStrings") && body.get("listOfStrings").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("listOfStrings")) if (!e.isJsonNull()) out.add(e.getAsString());
        }
        if (body.has("listOfJsonObject") && body.get("listOfJsonObject").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("listOfJsonObject")) {
                JsonObject o = e.getAsJsonObject();
                String v = str(o, key) != null ? str(o, key) : str(o, "id");
                if (v != null) out.add(v);
            }
        }
        if (out.size() == 0 && str(body, key) != null) out.add(str(body, key));
        return out;
    }

    /** The user's view requests, current or past, each with its stone under "pktMaster". */
    static JsonArray viewRequests(Store store, String uid, boolean past) {
        JsonArray out = new JsonArray();
        for (JsonElement e : OrderRoutes.userRows(store, "viewrequests", uid)) {
            JsonObject v = e.getAsJsonObject();
            if (bool(v, "isPast") != past) continue;
            JsonObject o = OrderRoutes.view(store, v);
            o.addProperty("currentDateTime", new SimpleDateFormat(DATE, Locale.US).format(new Date()));
            out.add(o);
        }
        return out;
    }

    /** The view-request screen's tab counts: current and past view requests, and quality-check requests. */
    static JsonObject viewRequestCounts(Store store, String uid) {
        synchronized (store) {
            JsonObject out = new JsonObject();
            out.addProperty("vrActive", viewRequests(store, uid, false).size());
            out.addProperty("vrInActive", viewRequests(store, uid, true).size());
            out.addProperty("qcRequest", OrderRoutes.userRows(store, "qc_requests", uid).size());
            return out;
        }
    }

    /** The user's current (not ended) view requests. */
    static JsonArray current(Store store, String uid) {
        JsonArray out = new JsonArray();
        for (JsonElement e : OrderRoutes.userRows(store, "viewrequests", uid)) {
            if (!bool(e.getAsJsonObject(), "isPast")) out.add(e);
        }
        return out;
    }

    static void end(JsonObject v) {
        v.addProperty("isPast", true);
        v.addProperty("isHold", false);
        v.addProperty("endDate", new SimpleDateFormat(DATE, Locale.US).format(new Date()));
    }

    static int holdLimit(Store store) {
        JsonObject kv = store.find("bidsettings", "key", "shortHoldLimit");
        return kv == null ? 5 : kv.get("value").getAsInt();
    }

    /** Minutes of a hold duration ("numb otherData", e.g. "30 minutes", "2 hours"; two hours when absent). */
    static int minutes(String... texts) {
        for (String t : texts) {
            if (t == null) continue;
            List<String> parts = new ArrayList<>();
            for (String p : t.trim().split("\\s+")) parts.add(p);
            if (parts.isEmpty()) continue;
            double n = num(parts.get(0));
            if (n > 0) return (int) Math.ceil(parts.size() > 1 && parts.get(1).startsWith("min") ? n : n * 60);
        }
        return 120;
    }
}
