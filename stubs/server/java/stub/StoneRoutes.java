package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** Stone details and lists: new arrivals, twin stones, deals, quality check, short holds, viewing times. */
final class StoneRoutes {

    static final String DATE = "yyyy-MM-dd HH:mm:ss.SSS";
    static final int SLOT_CAPACITY = 3;

    static void register(Router r, Store store) {

        // ---- stone detail ----
        r.get("pktMaster/viewStoneByStoneIdAndUserId", req -> {
            String uid = uid(req);
            synchronized (store) {
                JsonObject s = stoneByAnyId(store, req.query("stoneId"));
                if (s == null) return Reply.fail(404, "Stone not found");
                return Reply.ok(view(store, req, s, uid));
            }
        });
        r.get("pktMaster/getProportionDetailsByStoneId", req -> {
            uid(req);
            synchronized (store) {
                JsonObject s = stoneByAnyId(store, req.query("stoneId"));
                if (s == null) return Reply.fail(404, "Stone not found");
                JsonObject p = new JsonObject();
                p.addProperty("crAngle", num(s, "crownAngle"));
                p.addProperty("crHT", num(s, "crownHeight"));
                p.addProperty("pavAngle", num(s, "pavilionAngle"));
                p.addProperty("pavHeight", num(s, "pavilionHeight"));
                p.addProperty("depth", num(s, "totDepth"));
                p.addProperty("table", num(s, "tablePercentage"));
                p.addProperty("strLength", num(s, "strLn"));
                p.addProperty("girdleCondition", str(s, "girdle"));
                p.addProperty("girdleDescription", str(s, "gridleDesc"));
                p.addProperty("culetCondition", str(s, "codeOfCulet"));
                p.addProperty("culetName", str(s, "codeOfCulet"));
                p.addProperty("isflourColor", s.has("isflourColor") && s.get("isflourColor").getAsBoolean());
                p.addProperty("proportionUrl", img(req, str(s, "imageName")));
                return Reply.ok(p);
            }
        });
        r.get("other/generateMediaDemand", req -> {
            String uid = uid(req);
            synchronized (store) {
                JsonObject s = stoneByAnyId(store, req.query("stoneId"));
                if (s == null) return Reply.fail(404, "Stone not found");
                JsonObject row = new JsonObject();
                row.addProperty("userId", uid);
                row.addProperty("pktMasterId", str(s, "id"));
                row.addProperty("mediaType", req.query("mediaType"));
                row.addProperty("createdDate", now());
                store.insert("media_demands", row);
            }
            return Reply.ok("Your " + req.query("mediaType") + " request for " + req.query("stoneId") + " has been sent", null);
        });
        r.post("userTracking/saveUserTracking", req -> {
            JsonObject body = req.json();
            JsonObject row = new JsonObject();
            row.addProperty("userId", str(body, "userId"));
            row.addProperty("otherData", str(body, "otherData"));
            row.addProperty("createdDate", now());
            synchronized (store) {
                store.insert("tracking", row);
            }
            return Reply.ok("Saved", null);
        });

        // ---- new arrivals, twin stones ----
        r.post("pktMaster/findAllNewArrivalByFilter", req -> {
            String uid = uid(req);
            synchronized (store) {
                JsonArray rows = new JsonArray();
                for (JsonElement e : store.table("stones")) {
                    JsonObject s = e.getAsJsonObject();
                    if (bool(s, "isNewArrival") && !bool(s, "isSold") && matches(store, uid, s, req.json()))
                        rows.add(view(store, req, s, uid));
                }
                return Reply.ok(Store.page(rows, req.queryInt("pageNumber", 0), req.queryInt("noOfRecords", 50)));
            }
        });
        r.post("pktMaster/findAllTwinStoneByFilter", req -> {
            String uid = uid(req);
            synchronized (store) {
                Map<String, JsonArray> pairs = new LinkedHashMap<>();
                for (JsonElement e : store.table("stones")) {
                    JsonObject s = e.getAsJsonObject();
                    String twin = str(s, "twinNo");
                    if (twin.isEmpty() || bool(s, "isSold") || !matches(store, uid, s, req.json())) continue;
                    pairs.computeIfAbsent(twin, k -> new JsonArray()).add(view(store, req, s, uid));
                }
                JsonArray rows = new JsonArray();
                for (Map.Entry<String, JsonArray> p : pairs.entrySet()) {
                    if (p.getValue().size() < 2) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("twinNo", p.getKey());
                    o.add("listOfPkt", p.getValue());
                    rows.add(o);
                }
                return Reply.ok(Store.page(rows, req.queryInt("pageNumber", 0), req.queryInt("noOfRecords", 50)));
            }
        });

        // ---- deals ----
        r.get("deals/getAllDealsUserLazyLoad", req -> {
            String uid = uid(req);
            synchronized (store) {
                JsonArray rows = new JsonArray();
                for (JsonElement e : store.table("deals")) {
                    JsonObject d = dealView(store, e.getAsJsonObject(), uid);
                    if (d.get("isActive").getAsBoolean()) rows.add(d);
                }
                return Reply.ok(Store.page(rows, req.queryInt("pageNumber", 0), req.queryInt("noOfRecords", 20)));
            }
        });
        r.get("deals/getDealsByIdIfNotExpired", req -> {
            String uid = uid(req);
            synchronized (store) {
                JsonObject d = store.find("deals", "id", req.query("dealsId"));
                if (d == null) return Reply.fail(404, "Deal not found");
                JsonObject v = dealView(store, d, uid);
                if (!v.get("isActive").getAsBoolean()) return Reply.fail(410, "This deal has expired");
                return Reply.ok(v);
            }
        });
        r.get("deals/getAllPktByDeals", req -> {
            String uid = uid(req);
            synchronized (store) {
                JsonObject d = store.find("deals", "id", req.query("dealsId"));
                if (d == null) return Reply.fail(404, "Deal not found");
                JsonArray rows = new JsonArray();
                for (JsonElement id : d.getAsJsonArray("pktIds")) {
                    JsonObject s = store.find("stones", "id", id.getAsString());
                    if (s != null) rows.add(view(store, req, s, uid));
                }
                return Reply.ok(Store.page(rows, req.queryInt("pageNumber", 0), req.queryInt("noOfRecords", 50)));
            }
        });
        r.put("deals/holdRequest/", req -> dealAction(store, req, false));
        r.put("deals/confirmDeal/", req -> dealAction(store, req, true));

        // ---- quality check ----
        r.post("qcRequest/saveQcRequest", req -> {
            String uid = uid(req);
            int added = 0;
            synchronized (store) {
                for (JsonElement e : req.array("listOfJsonObject")) {
                    String pid = str(e.getAsJsonObject(), "pktMasterId");
                    if (store.find("stones", "id", pid) == null) return Reply.fail(404, "Stone " + pid + " not found");
                    if (userRow(store, "qc_requests", uid, pid) != null) continue;
                    JsonObject row = new JsonObject();
                    row.addProperty("userId", uid);
                    row.addProperty("pktMasterId", pid);
                    row.addProperty("createdDate", now());
                    store.insert("qc_requests", row);
                    added++;
                }
            }
            if (added == 0) return Reply.fail(400, "Selected stones are already in quality check");
            return Reply.ok(added + " stone(s) sent for quality check", new JsonPrimitive(added));
        });
        r.post("qcRequest/getAllQcRequestByFilter", req -> {
            String uid = uid(req);
            synchronized (store) {
                JsonArray rows = new JsonArray();
                for (JsonElement e : store.table("qc_requests")) {
                    JsonObject q = e.getAsJsonObject();
                    if (!uid.equals(str(q, "userId"))) continue;
                    JsonObject s = store.find("stones", "id", str(q, "pktMasterId"));
                    if (s == null || !matches(store, uid, s, req.json())) continue;
                    JsonObject v = new JsonObject();
                    v.addProperty("id", str(q, "id"));
                    v.addProperty("createdDate", str(q, "createdDate"));
                    v.add("pktMaster", view(store, req, s, uid));
                    rows.add(v);
                }
                return Reply.ok(Store.page(rows, req.queryInt("pageNumber", 0), req.queryInt("noOfRecords", 50)));
            }
        });
        r.post("qcRequest/deleteQcRequestMultiple", req -> {
            String uid = uid(req);
            int removed = removeUserRows(store, "qc_requests", uid, req.array("listOfStrings"));
            if (removed == 0) return Reply.fail(404, "No such stone in quality check");
            return Reply.ok(removed + " stone(s) removed from quality check", new JsonPrimitive(removed));
        });

        // ---- short holds (view requests; saved, counted and ended by BidRoutes on the same table) ----
        r.post("viewRequest/getAllViewRequestByFilter", req -> {
            String uid = uid(req);
            boolean inProgress = !"false".equalsIgnoreCase(req.query("inProgress"));
            synchronized (store) {
                JsonArray rows = new JsonArray();
                for (JsonElement e : store.table("viewrequests")) {
                    JsonObject h = e.getAsJsonObject();
                    if (!uid.equals(str(h, "userId")) || !inTab(h, inProgress)) continue;
                    JsonObject s = store.find("stones", "id", str(h, "pktMasterId"));
                    if (s == null || !matches(store, uid, s, req.json())) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("id", str(h, "id"));
                    o.addProperty("startDate", str(h, "appointmentDate"));
                    o.addProperty("endDate", str(h, "endDate"));
                    o.addProperty("currentDateTime", now());
                    o.addProperty("comment", str(h, "comments"));
                    o.add("pktMaster", view(store, req, s, uid));
                    rows.add(o);
                }
                return Reply.ok(Store.page(rows, req.queryInt("pageNumber", 0), req.queryInt("noOfRecords", 50)));
            }
        });

        // ---- viewing times (user view requests) ----
        r.get("userViewRequest/getAppointmentMasterSlot", req -> {
            uid(req);
            JsonArray times = new JsonArray();
            for (String[] t : slotTimes()) times.add(t[0]);
            return Reply.ok(times);
        });
        r.get("userViewRequest/getAppointmentTableMasterWise", req -> {
            uid(req);
            Date day = parseDay(req.query("day"));
            String dayKey = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(day);
            String apiDay = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day);
            Calendar now = Calendar.getInstance();
            boolean today = dayKey.equals(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(now.getTime()));
            synchronized (store) {
                JsonArray rows = new JsonArray();
                JsonObject row = null;
                int n = 0;
                for (String[] t : slotTimes()) {
                    if (n % 4 == 0) {
                        row = new JsonObject();
                        rows.add(row);
                    }
                    int booked = 0;
                    String at = apiDay + " " + t[1];
                    for (JsonElement e : store.table("viewrequests")) {
                        JsonObject v = e.getAsJsonObject();
                        if (!bool(v, "isHold") && str(v, "appointmentDate").startsWith(at)) booked++;
                    }
                    String[] hm = t[1].split(":");
                    boolean past = today && (Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]))
                            <= now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
                    JsonObject slot = new JsonObject();
                    slot.addProperty("time", t[0]);
                    slot.addProperty("time24", t[1]);
                    slot.addProperty("slotAvailable", Math.max(0, SLOT_CAPACITY - booked));
                    slot.addProperty("isPast", past);
                    slot.addProperty("isAvailableForEbid", !past && booked < SLOT_CAPACITY);
                    row.add("slot" + (n % 4 + 1), slot);
                    n++;
                }
                return Reply.ok(rows);
            }
        });
        r.post("userViewRequest/saveUserViewRequest", req -> {
            String uid = uid(req);
            JsonObject body = req.json();
            JsonArray list = req.array("listOfJsonObject");
            if (list.size() == 0) return Reply.fail(400, "Please select at least one stone");
            String time = str(body, "otherData");
            if (time.isEmpty()) return Reply.fail(400, "Please select a time");
            Date at = appointment(viewDay(body), time);
            synchronized (store) {
                int added = 0;
                for (JsonElement e : list) {
                    String pid = str(e.getAsJsonObject(), "pktMasterId");
                    if (store.find("stones", "id", pid) == null) return Reply.fail(404, "Stone " + pid + " not found");
                    if (viewing(store, uid, pid) != null) continue;
                    Calendar c = Calendar.getInstance();
                    c.setTime(at);
                    JsonObject row = new JsonObject();
                    row.addProperty("userId", uid);
                    row.addProperty("pktMasterId", pid);
                    row.addProperty("appointmentDate", new SimpleDateFormat(DATE, Locale.US).format(c.getTime()));
                    c.add(Calendar.MINUTE, 30);
                    row.addProperty("endDate", new SimpleDateFormat(DATE, Locale.US).format(c.getTime()));
                    row.addProperty("isPast", false);
                    row.addProperty("isHold", false);
                    row.addProperty("flexible", bool(body, "flag2"));
                    store.insert("viewrequests", row);
                    added++;
                }
                if (added == 0) return Reply.fail(400, "A viewing is already requested for the selected stones");
                return Reply.ok("Viewing requested for " + viewDay(body) + " " + time, new JsonPrimitive(added));
            }
        });
    }

    // ---- helpers ----

    /** Whether the short-hold list's Current tab (a running hold) or its Past tab (ended) lists the row. */
    static boolean inTab(JsonObject h, boolean current) {
        return current ? bool(h, "isHold") && !bool(h, "isPast") : bool(h, "isPast");
    }

    /** The short-hold screen's tab counts: the user's rows that its Current and Past tabs list, unfiltered. */
    static JsonObject shortHoldCounts(Store store, String uid) {
        int active = 0, ended = 0;
        synchronized (store) {
            for (JsonElement e : store.table("viewrequests")) {
                JsonObject h = e.getAsJsonObject();
                if (!uid.equals(str(h, "userId")) || store.find("stones", "id", str(h, "pktMasterId")) == null) continue;
                if (inTab(h, true)) active++;
                if (inTab(h, false)) ended++;
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("shActive", active);
        out.addProperty("shInActive", ended);
        return out;
    }

    /** The stone as the screens read it: the row, its media addresses and the user's flags on it. */
    static JsonObject view(Store store, Req req, JsonObject s, String uid) {
        JsonObject v = s.deepCopy();
        String pid = str(s, "id");
        v.addProperty("imageUrl", img(req, str(s, "imageName")));
        v.addProperty("videoUrl", img(req, str(s, "videoName")));
        v.addProperty("saveVideoUrl", img(req, str(s, "videoName")));
        v.addProperty("alternateMp4Url", img(req, str(s, "videoName")));
        v.addProperty("certificateUrl", img(req, str(s, "certificateName")));
        v.addProperty("inclusionPlottingUrl", img(req, str(s, "imageName")));
        v.addProperty("shareLink", "http://" + req.header("Host") + "/share/" + str(s, "stoneId"));
        JsonObject wish = userRow(store, "wishlist", uid, pid);
        JsonObject offer = userRow(store, "offers", uid, pid);
        JsonObject hold = activeHold(store, pid);
        v.addProperty("isInWishlist", wish != null);
        v.addProperty("isAvailableInWishList", wish != null);
        v.addProperty("isAvailableInAddToCart", userRow(store, "cart", uid, pid) != null);
        v.addProperty("isInOffer", offer != null);
        v.addProperty("isAvailableInOfferedDiscount", offer != null);
        v.addProperty("isHold", hold != null);
        v.addProperty("isInViewing", hold != null);
        v.addProperty("hasViewRequest", viewing(store, uid, pid) != null);
        v.addProperty("isActive", !bool(s, "isSold"));
        v.addProperty("isEbid", store.find("ebids", "pktMasterId", pid) != null);
        // the place-bid dialog shows cut, polish and symmetry as one text
        v.addProperty("cutPolishSymmetry", str(s, "codeOfCut") + "-" + str(s, "codeOfPolish") + "-" + str(s, "codeOfSymmentry"));
        JsonObject map = new JsonObject();
        for (String k : new String[]{"shapeCode", "tinCodeSn", "sinCodeSn", "tbinCodeSn", "sbinCodeSn", "toinCodeSn", "soinCodeSn",
                "extraFacetSn", "girdleOpenCodeSn", "pavOpenCodeSn"}) map.addProperty(k, str(s, k));
        if (wish != null) {
            JsonObject w = new JsonObject();
            w.addProperty("id", str(wish, "id"));
            map.add("wishListObj", w);
        }
        if (offer != null) {
            JsonObject o = new JsonObject();
            o.addProperty("id", str(offer, "id"));
            o.addProperty("userDiscount", str(offer, "userDiscount"));
            map.add("offerObj", o);
        }
        BidRoutes.addBid(store, uid, v, map);
        v.add("mapOfOtherDetails", map);
        return v;
    }

    static JsonObject dealView(Store store, JsonObject d, String uid) {
        JsonObject v = new JsonObject();
        v.addProperty("id", str(d, "id"));
        v.addProperty("dealTitle", str(d, "dealTitle"));
        double carats = 0, total = 0, disc = 0, rap = 0;
        int n = 0;
        String shape = "", image = "";
        for (JsonElement id : d.getAsJsonArray("pktIds")) {
            JsonObject s = store.find("stones", "id", id.getAsString());
            if (s == null) continue;
            if (n == 0) {
                shape = str(s, "Shape");
                // the file name, as stones.json has it: the app puts its shape-image address before it
                image = str(s, "shapeImage");
            }
            carats += num(s, "carat");
            total += num(s, "totalPrice");
            disc += num(s, "disc");
            rap += num(s, "rapRate");
            n++;
        }
        v.addProperty("shape", shape);
        v.addProperty("stoneImage", image);
        v.addProperty("pktCnt", n);
        v.addProperty("carats", String.format(Locale.US, "%.2f", carats));
        v.addProperty("totalPrice", String.format(Locale.US, "%.2f", total));
        v.addProperty("avgDisc", String.format(Locale.US, "%.2f", n == 0 ? 0 : disc / n));
        v.addProperty("avgRap", String.format(Locale.US, "%.2f", n == 0 ? 0 : rap / n));
        v.addProperty("avgPrice", String.format(Locale.US, "%.2f", carats == 0 ? 0 : total / carats));
        v.addProperty("startDate", str(d, "startDate"));
        v.addProperty("endDate", str(d, "endDate"));
        v.addProperty("currentDateTime", now());
        v.addProperty("isHold", uid.equals(str(d, "holdUserId")));
        v.addProperty("isSold", !str(d, "soldUserId").isEmpty());
        v.addProperty("isActive", str(d, "soldUserId").isEmpty() && now().compareTo(str(d, "endDate")) < 0);
        return v;
    }

    static Reply dealAction(Store store, Req req, boolean confirm) {
        String uid = uid(req);
        synchronized (store) {
            JsonObject d = store.find("deals", "id", req.tail);
            if (d == null) return Reply.fail(404, "Deal not found");
            if (!str(d, "soldUserId").isEmpty()) return Reply.fail(400, "This deal is already sold");
            if (now().compareTo(str(d, "endDate")) >= 0) return Reply.fail(410, "This deal has expired");
            String holder = str(d, "holdUserId");
            if (!holder.isEmpty() && !holder.equals(uid)) return Reply.fail(400, "This deal is on hold for another buyer");
            if (confirm) {
                d.addProperty("soldUserId", uid);
                d.addProperty("holdUserId", "");
                for (JsonElement id : d.getAsJsonArray("pktIds")) {
                    JsonObject s = store.find("stones", "id", id.getAsString());
                    if (s != null) s.addProperty("isSold", true);
                }
                return Reply.ok("Deal confirmed", null);
            }
            if (holder.equals(uid)) return Reply.fail(400, "You already hold this deal");
            d.addProperty("holdUserId", uid);
            return Reply.ok("Deal put on hold for you", null);
        }
    }

    /** The list screens' filter body: the filter sheet's criteria, matched as the search does, and their flags. */
    static boolean matches(Store store, String uid, JsonObject s, JsonObject f) {
        if (!SearchRoutes.matches(store, uid, s, f)) return false;
        if (bool(f, "isTwinStoneFilter") && str(s, "twinNo").isEmpty()) return false;
        if (bool(f, "isRevisedPriceFilter") && !bool(s, "isRevised")) return false;
        if (bool(f, "isNewArrivalFilter") && !bool(s, "isNewArrival")) return false;
        if (f.has("searchText") && !str(f, "searchText").isEmpty()) {
            String t = str(f, "searchText").toUpperCase(Locale.US);
            if (!str(s, "stoneId").toUpperCase(Locale.US).contains(t) && !str(s, "certNo").contains(t)) return false;
        }
        return true;
    }

    static JsonObject stoneByAnyId(Store store, String id) {
        if (id == null) return null;
        JsonObject s = store.find("stones", "stoneId", id);
        if (s == null) s = store.find("stones", "serialNo", id);
        if (s == null) s = store.find("stones", "id", id);
        if (s == null) s = store.find("stones", "certNo", id);
        return s;
    }

    /** The stone's current short hold (any user), or null. */
    static JsonObject activeHold(Store store, String pid) {
        for (JsonElement e : store.table("viewrequests")) {
            JsonObject h = e.getAsJsonObject();
            if (pid.equals(str(h, "pktMasterId")) && bool(h, "isHold") && !bool(h, "isPast")) return h;
        }
        return null;
    }

    /** The user's current (not past) view request or hold on the stone, or null. */
    static JsonObject viewing(Store store, String uid, String pid) {
        for (JsonElement e : store.table("viewrequests")) {
            JsonObject v = e.getAsJsonObject();
            if (uid.equals(str(v, "userId")) && pid.equals(str(v, "pktMasterId")) && !bool(v, "isPast")) return v;
        }
        return null;
    }

    /** dd-MM-yyyy plus a slot time ("11:00 AM" or "11:00") as a date. */
    static Date appointment(String day, String time) {
        for (String f : new String[]{"dd-MM-yyyy hh:mm a", "dd-MM-yyyy HH:mm"}) {
            try {
                return new SimpleDateFormat(f, Locale.US).parse(day + " " + time.trim());
            } catch (ParseException ignored) {
            }
        }
        return parseDay(day);
    }






    /** Viewing slots from 10:00 to 17:30, every half hour: {display, 24h}. */
    static String[][] slotTimes() {
        String[][] out = new String[16][];
        for (int i = 0; i < 16; i++) {
            int h = 10 + i / 2, m = (i % 2) * 30;
            out[i] = new String[]{String.format(Locale.US, "%02d:%02d %s", h > 12 ? h - 12 : h, m, h >= 12 ? "PM" : "AM"),
                    String.format(Locale.US, "%02d:%02d", h, m)};
        }
        return out;
    }

    static Date parseDay(String day) {
        if (day != null) {
            for (String f : new String[]{"dd-MM-yyyy", "yyyy-MM-dd", "dd/MM/yyyy"}) {
                try {
                    return new SimpleDateFormat(f, Locale.US).parse(day);
                } catch (ParseException ignored) {
                }
            }
            if (day.equalsIgnoreCase("nextDay") || day.equalsIgnoreCase("false") || day.equals("n")) {
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DATE, 1);
                return c.getTime();
            }
        }
        return new Date();
    }

    /** The day a viewing is for: toDate when given, else today (flag true) or tomorrow. */
    static String viewDay(JsonObject body) {
        SimpleDateFormat out = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        String to = str(body, "toDate");
        if (!to.isEmpty()) {
            try {
                return out.format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).parse(to));
            } catch (ParseException ignored) {
                return out.format(parseDay(to));
            }
        }
        Calendar c = Calendar.getInstance();
        if (body.has("flag") && !bool(body, "flag")) c.add(Calendar.DATE, 1);
        return out.format(c.getTime());
    }

    static JsonObject userRow(Store store, String table, String uid, String pid) {
        for (JsonElement e : store.table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (uid.equals(str(o, "userId")) && pid != null && pid.equals(str(o, "pktMasterId"))) return o;
        }
        return null;
    }

    /** Removes the user's rows whose id or pktMasterId is listed. */
    static int removeUserRows(Store store, String table, String uid, JsonArray ids) {
        int removed = 0;
        synchronized (store) {
            JsonArray rows = store.table(table);
            for (int i = rows.size() - 1; i >= 0; i--) {
                JsonObject o = rows.get(i).getAsJsonObject();
                if (uid.equals(str(o, "userId")) && (contains(ids, str(o, "id")) || contains(ids, str(o, "pktMasterId")))) {
                    rows.remove(i);
                    removed++;
                }
            }
        }
        return removed;
    }

    static boolean contains(JsonArray a, String v) {
        for (JsonElement e : a) if (!e.isJsonNull() && e.getAsString().equals(v)) return true;
        return false;
    }

    static String uid(Req req) {
        return str(req.user(), "id");
    }

    static String img(Req req, String name) {
        return "http://" + req.header("Host") + "/img/" + name;
    }

    static String now() {
        return new SimpleDateFormat(DATE, Locale.US).format(new Date());
    }

    static String str(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    static double num(JsonObject o, String k) {
        try {
            return Double.parseDouble(str(o, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean bool(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() && o.get(k).isJsonPrimitive() && o.get(k).getAsBoolean();
    }
}
