package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Stone search: master lists, search, results, saved and recent searches. */
final class SearchRoutes {

    /** The masters.json groups that the inclusions reply lists instead of the master details. */
    static final List<String> INCLUSIONS = java.util.Arrays.asList("blackInc", "openInc", "culet", "sideBlackInc", "whiteInc", "extraFacet");

    static final String DATE = "yyyy-MM-dd HH:mm:ss.SSS";

    /** Search list keys and the stone key each one is matched against. */
    static final String[][] LISTS = {
            {"shape", "Shape"}, {"color", "codeOfColorForDisplay"}, {"clarity", "codeOfClarity"},
            {"listOfCut", "codeOfCut"}, {"listOfPolish", "codeOfPolish"}, {"listOfSym", "codeOfSymmentry"},
            {"listOfFlou", "codeOfFluorescence"}, {"lab", "lab"}, {"country", "country"}, {"milky", "milky"},
            {"shade", "shade"}, {"fancyColor", "fColor"}, {"listOfStoneId", "stoneId"}};

    /** Search range keys (from*, to*) and the stone key each one bounds. */
    static final String[][] RANGES = {
            {"Disc", "disc"}, {"PerCarat", "perCaratePrice"}, {"Total", "totalPrice"}, {"Table", "tablePercentage"},
            {"Depth", "totDepth"}, {"Ratio", "ratio"}, {"Length", "length"}, {"Width", "width"}, {"Height", "height"}};

    /** Sort names of the sort sheet and the stone key each one orders by. */
    static final String[][] SORTS = {
            {"shape", "Shape"}, {"carat", "carat"}, {"color", "codeOfColorForDisplay"}, {"clarity", "codeOfClarity"},
            {"discount", "disc"}, {"price", "totalPrice"}, {"pricePerCarat", "perCaratePrice"}, {"ratio", "ratio"},
            {"diameter", "length"}};

    static void register(Router r, Store store) {

        // ---- master lists ----
        r.get("other/getAllMasterDetails", req -> {
            req.user();
            JsonObject data = new JsonObject();
            synchronized (store) {
                for (JsonElement e : store.table("masters")) {
                    JsonObject row = e.getAsJsonObject().deepCopy();
                    String master = row.remove("master").getAsString();
                    if (INCLUSIONS.contains(master)) continue;
                    if (!data.has(master)) data.add(master, new JsonArray());
                    data.getAsJsonArray(master).add(row);
                }
            }
            // the form shows its Regular / E-Bid tabs on the text "true", while an e-bid runs
            data.addProperty("isEBid", String.valueOf(MainRoutes.bid(store, false) != null));
            return Reply.ok(data);
        });
        r.get("software/getSoftwareAdvanceInclusions", req -> {
            req.user();
            JsonObject data = new JsonObject();
            for (String group : INCLUSIONS) {
                data.add(group, new JsonArray());
            }
            synchronized (store) {
                for (JsonElement e : store.table("masters")) {
                    JsonObject row = e.getAsJsonObject();
                    if (data.has(str(row, "master"))) data.getAsJsonArray(str(row, "master")).add(str(row, "name"));
                }
            }
            return Reply.ok(data);
        });

        // ---- search ----
        r.post("pktMaster/getStonesSearchCnt", req -> {
            String uid = uid(req);
            JsonObject criteria = req.json();
            synchronized (store) {
                int count = search(store, uid, criteria).size();
                JsonObject history = criteria.deepCopy();
                history.addProperty("userId", uid);
                history.addProperty("stringData", describe(criteria));
                history.addProperty("pktCnt", count);
                history.addProperty("createdDate", now());
                store.insert("searchhistory", history);
                return Reply.ok(new JsonPrimitive(count));
            }
        });
        r.post("pktMaster/getStonesViaLazzyLoadingOfSearchCriteriaPage", req -> {
            String uid = uid(req);
            synchronized (store) {
                JsonArray rows = sort(search(store, uid, req.json()), str(req.json(), "customString"));
                rows = ebidScope(store, rows, req.json());
                // the result screens read the page under data.content: {content[], totalElements}
                JsonObject data = new JsonObject();
                data.add("content", Store.page(rows, req.queryInt("pageNumber", 0), req.queryInt("noOfRecords", 50)));
                return Reply.ok(data);
            }
        });
        r.post("createDemand/saveCreateDemand", req -> {
            String uid = uid(req);
            JsonObject demand = req.json().deepCopy();
            String name = str(demand, "demandName");
            if (name == null || name.trim().isEmpty()) return Reply.fail(400, "Please enter a demand name");
            demand.addProperty("userId", uid);
            demand.addProperty("createdDate", now());
            synchronized (store) {
                store.insert("demands", demand);
            }
            return Reply.ok("Demand " + name + " created", demand);
        });

        // ---- featured, recommended ----
        r.get("pktMaster/getRecomendedStone", req -> {
            uid(req);
            synchronized (store) {
                return Reply.ok(flagged(store, "isRecommended"));
            }
        });
        r.get("pktMaster/getAllFeaturedOrTopNew", req -> {
            uid(req);
            synchronized (store) {
                return Reply.ok(Store.page(flagged(store, "isFeatured"), req.queryInt("pageNumber", 0), req.queryInt("noOfRecords", 25)));
            }
        });
        r.post("pktMaster/getAllFeaturedOrTopByFilter", req -> {
            String uid = uid(req);
            synchronized (store) {
                JsonArray rows = new JsonArray();
                for (JsonElement e : flagged(store, "isFeatured")) {
                    if (flagsMatch(store, uid, e.getAsJsonObject(), req.json())) rows.add(e);
                }
                return Reply.ok(Store.page(rows, req.queryInt("pageNumber", 0), req.queryInt("noOfRecords", 25)));
            }
        });

        r.post("email/emailSelectedStoneJava", req -> {
            JsonObject user = req.user();
            JsonArray ids = req.array("listOfStrings");
            if (ids.size() == 0) return Reply.fail(400, "Please select at least one stone");
            JsonObject mail = new JsonObject();
            mail.add("userId", user.get("id"));
            mail.addProperty("to", str(user, "email"));
            mail.add("stones", ids);
            mail.addProperty("sentAt", now());
            synchronized (store) {
                for (JsonElement id : ids) {
                    if (store.find("stones", "id", id.getAsString()) == null) return Reply.fail(404, "Stone " + id.getAsString() + " not found");
                }
                store.insert("emails", mail);
            }
            return Reply.ok("Excel of " + ids.size() + " stone(s) sent to " + str(user, "email"), null);
        });

        // ---- saved searches ----
        r.post("saveSearchCriteria/saveSearchCriteriaAdd", req -> {
            String uid = uid(req);
            JsonObject row = req.json().deepCopy();
            String name = str(row, "name");
            if (name == null || name.trim().isEmpty()) return Reply.fail(400, "Please enter a name for the search");
            String notify = req.query("notiyfMe");
            row.addProperty("userId", uid);
            row.addProperty("notifyMe", notify != null && !notify.isEmpty() && !"false".equalsIgnoreCase(notify));
            if (notify != null && !notify.isEmpty() && !"true".equalsIgnoreCase(notify) && !"false".equalsIgnoreCase(notify)) {
                row.addProperty("notifyTiming", notify);
            }
            row.addProperty("createdDate", now());
            synchronized (store) {
                for (JsonElement e : store.table("savedsearches")) {
                    JsonObject o = e.getAsJsonObject();
                    if (uid.equals(str(o, "userId")) && name.trim().equalsIgnoreCase(str(o, "name"))) {
                        return Reply.fail(400, "A saved search named " + name + " already exists");
                    }
                }
                store.insert("savedsearches", row);
            }
            return Reply.ok("Search " + name + " saved", row);
        });
        r.put("saveSearchCriteria/updateSearchCriteria/", req -> {
            String uid = uid(req);
            synchronized (store) {
                JsonObject row = own(store, "savedsearches", req.tail, uid);
                if (row == null) return Reply.fail(404, "Saved search not found");
                for (String k : req.json().keySet()) {
                    if (!k.equals("id") && !k.equals("userId")) row.add(k, req.json().get(k));
                }
                return Reply.ok("Search " + str(row, "name") + " updated", row);
            }
        });
        r.get("saveSearchCriteria/searchCriteriaGetById", req -> {
            String uid = uid(req);
            synchronized (store) {
                JsonObject row = own(store, "savedsearches", req.query("id"), uid);
                if (row == null) return Reply.fail(404, "Saved search not found");
                return Reply.ok(row);
            }
        });
        r.get("saveSearchCriteria/getAllSaveSearchOfUserWithCounterAndPagination", req -> {
            String uid = uid(req);
            synchronized (store) {
                return Reply.ok(Store.page(withCounts(store, uid, "savedsearches"), req.queryInt("pageNumber", 0), req.queryInt("noOfRecords", 50)));
            }
        });
        r.get("saveSearchCriteria/getpastSearchWithAllCnt", req -> {
            String uid = uid(req);
            synchronized (store) {
                // past searches: the user's search history (a row opens getSearchHistoryById)
                return Reply.ok(withCounts(store, uid, "searchhistory"));
            }
        });
        r.put("saveSearchCriteria/deleteSearchCriteria/", req -> {
            String uid = uid(req);
            synchronized (store) {
                JsonObject row = own(store, "savedsearches", req.tail, uid);
                if (row == null) return Reply.fail(404, "Saved search not found");
                store.table("savedsearches").remove(row);
                return Reply.ok("Search " + str(row, "name") + " deleted", null);
            }
        });
        r.put("saveSearchCriteria/updateNotifyMe/", req -> {
            String uid = uid(req);
            synchronized (store) {
                JsonObject row = own(store, "savedsearches", req.tail, uid);
                if (row == null) return Reply.fail(404, "Saved search not found");
                JsonObject body = req.json();
                row.addProperty("notifyMe", body.has("flag") && !body.get("flag").isJsonNull() && body.get("flag").getAsBoolean());
                row.add("notifyTiming", body.has("otherData") ? body.get("otherData") : null);
                return Reply.ok("Notification setting updated", row);
            }
        });

        // ---- recent searches ----
        r.get("searchHistory/getAllPastSearch", req -> {
            String uid = uid(req);
            synchronized (store) {
                JsonArray rows = new JsonArray();
                JsonArray all = store.table("searchhistory");
                for (int i = all.size() - 1; i >= 0; i--) {
                    if (uid.equals(str(all.get(i).getAsJsonObject(), "userId"))) rows.add(all.get(i));
                }
                return Reply.ok(Store.page(rows, req.queryInt("pageNumber", 0), req.queryInt("noOfRecords", 50)));
            }
        });
        r.get("searchHistory/getSearchHistoryById", req -> {
            String uid = uid(req);
            synchronized (store) {
                JsonObject row = own(store, "searchhistory", req.query("id"), uid);
                if (row == null) return Reply.fail(404, "Search not found");
                return Reply.ok(row);
            }
        });
    }

    // ---- matching ----

    /** The stones that meet every criterion the body sets; "All ..." entries and empty values set none. */
    static JsonArray search(Store store, String uid, JsonObject c) {
        JsonArray out = new JsonArray();
        for (JsonElement e : store.table("stones")) {
            JsonObject s = e.getAsJsonObject();
            if (matches(store, uid, s, c)) out.add(s);
        }
        return out;
    }

    static boolean matches(Store store, String uid, JsonObject s, JsonObject c) {
        for (String[] l : LISTS) {
            List<String> wanted = values(c, l[0]);
            if (!wanted.isEmpty() && !containsIgnoreCase(wanted, str(s, l[1]))) return false;
        }
        String stoneId = str(c, "stoneId");
        if (stoneId != null && !stoneId.trim().isEmpty() && !containsIgnoreCase(split(stoneId), str(s, "stoneId"))) return false;
        String certNo = str(c, "certificateNo");
        if (certNo != null && !certNo.trim().isEmpty() && !containsIgnoreCase(split(certNo), str(s, "certNo"))) return false;
        if (c.has("listOfFromToWeights") && c.get("listOfFromToWeights").isJsonArray() && c.getAsJsonArray("listOfFromToWeights").size() > 0) {
            double carat = num(str(s, "carat"));
            boolean any = false;
            for (JsonElement w : c.getAsJsonArray("listOfFromToWeights")) {
                JsonObject range = w.getAsJsonObject();
                String from = str(range, "fromWeight"), to = str(range, "toWeight");
                if ((from == null || carat >= num(from)) && (to == null || to.isEmpty() || carat <= num(to))) any = true;
            }
            if (!any) return false;
        }
        for (String[] rg : RANGES) {
            String from = str(c, "from" + rg[0]), to = str(c, "to" + rg[0]);
            double v = num(str(s, rg[1]));
            if (from != null && !from.trim().isEmpty() && v < num(from)) return false;
            if (to != null && !to.trim().isEmpty() && v > num(to)) return false;
        }
        return flagsMatch(store, uid, s, c);
    }

    /** The list filters of the result and featured screens; the hold and the user's viewing come from the store. */
    static boolean flagsMatch(Store store, String uid, JsonObject s, JsonObject c) {
        boolean held = StoneRoutes.activeHold(store, str(s, "id")) != null;
        if (bool(c, "isNewArrivalFilter") && !bool(s, "isNewArrival")) return false;
        if (bool(c, "isRevisedPriceFilter") && !bool(s, "isRevised")) return false;
        if (bool(c, "isTwinStoneFilter") && (str(s, "twinNo") == null || str(s, "twinNo").isEmpty())) return false;
        // The "business" chip sends isAvailableOnly false: only the stones on hold.
        if (str(c, "isAvailableOnly") != null && bool(c, "isAvailableOnly") == held) return false;
        if (bool(c, "isInViewFilter") && !held && StoneRoutes.viewing(store, uid, str(s, "id")) == null) return false;
        return true;
    }

    /** isRegularStone true keeps the stones outside the e-bid (the ebids table), false only those in it; absent keeps all. */
    static JsonArray ebidScope(Store store, JsonArray rows, JsonObject c) {
        if (str(c, "isRegularStone") == null) return rows;
        JsonArray out = new JsonArray();
        for (JsonElement e : rows) {
            boolean inEbid = store.find("ebids", "pktMasterId", str(e.getAsJsonObject(), "id")) != null;
            if (inEbid != bool(c, "isRegularStone")) out.add(e);
        }
        return out;
    }

    /** Orders rows by "key-a,key-d," (ascending/descending), the first key first. */
    static JsonArray sort(JsonArray rows, String customString) {
        if (customString == null || customString.trim().isEmpty()) return rows;
        Comparator<JsonObject> cmp = null;
        for (String part : customString.split(",")) {
            String[] kd = part.trim().split("-");
            if (kd.length < 2) continue;
            String key = null;
            for (String[] so : SORTS) if (so[0].equalsIgnoreCase(kd[0])) key = so[1];
            if (key == null) continue;
            final String k = key;
            Comparator<JsonObject> one = (a, b) -> {
                String x = str(a, k), y = str(b, k);
                if (isNum(x) && isNum(y)) return Double.compare(num(x), num(y));
                return String.valueOf(x).compareToIgnoreCase(String.valueOf(y));
            };
            if (kd[1].startsWith("d")) one = one.reversed();
            cmp = cmp == null ? one : cmp.thenComparing(one);
        }
        if (cmp == null) return rows;
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : rows) list.add(e.getAsJsonObject());
        list.sort(cmp);
        JsonArray out = new JsonArray();
        for (JsonObject o : list) out.add(o);
        return out;
    }

    /** Stones whose flag key is true. */
    static JsonArray flagged(Store store, String flag) {
        JsonArray out = new JsonArray();
        for (JsonElement e : store.table("stones")) {
            if (bool(e.getAsJsonObject(), flag)) out.add(e);
        }
        return out;
    }

    /** The user's saved (or past) searches, newest first, each with the counts of the stones it finds now. */
    static JsonArray withCounts(Store store, String uid, String table) {
        JsonArray out = new JsonArray();
        JsonArray all = store.table(table);
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject row = all.get(i).getAsJsonObject();
            if (!uid.equals(str(row, "userId"))) continue;
            JsonArray found = search(store, uid, row);
            int newArrival = 0, revised = 0, twin = 0, bid = 0;
            for (JsonElement e : found) {
                JsonObject s = e.getAsJsonObject();
                if (bool(s, "isNewArrival")) newArrival++;
                if (bool(s, "isRevised")) revised++;
                if (str(s, "twinNo") != null && !str(s, "twinNo").isEmpty()) twin++;
                if (bool(s, "isEbid")) bid++;
            }
            JsonObject o = new JsonObject();
            o.add("id", row.get("id"));
            o.add("name", row.has("name") ? row.get("name") : row.get("stringData"));
            o.addProperty("totalAvailable", String.valueOf(found.size()));
            o.addProperty("totalNewArrival", String.valueOf(newArrival));
            o.addProperty("totalRevisedPrice", String.valueOf(revised));
            o.addProperty("totalTwin", String.valueOf(twin));
            o.addProperty("totalBid", String.valueOf(bid));
            o.addProperty("notifyMe", bool(row, "notifyMe"));
            o.add("notifyTiming", row.has("notifyTiming") ? row.get("notifyTiming") : null);
            out.add(o);
        }
        return out;
    }

    /** A one-line text of the criteria, as the recent-search list shows it. */
    static String describe(JsonObject c) {
        StringBuilder sb = new StringBuilder();
        for (String[] l : LISTS) {
            List<String> v = values(c, l[0]);
            if (v.isEmpty()) continue;
            if (sb.length() > 0) sb.append(" | ");
            sb.append(l[0].replace("listOf", "")).append(": ").append(String.join(", ", v));
        }
        if (c.has("listOfFromToWeights") && c.get("listOfFromToWeights").isJsonArray()) {
            List<String> w = new ArrayList<>();
            for (JsonElement e : c.getAsJsonArray("listOfFromToWeights")) {
                JsonObject range = e.getAsJsonObject();
                w.add(str(range, "fromWeight") + "-" + str(range, "toWeight"));
            }
            if (!w.isEmpty()) sb.append(sb.length() > 0 ? " | " : "").append("Carat: ").append(String.join(", ", w));
        }
        return sb.length() == 0 ? "All stones" : sb.toString();
    }

    // ---- small helpers ----

    static JsonObject own(Store store, String table, String id, String uid) {
        JsonObject row = store.find(table, "id", id == null ? null : id.trim());
        return row != null && uid.equals(str(row, "userId")) ? row : null;
    }

    static List<String> values(JsonObject c, String key) {
        List<String> out = new ArrayList<>();
        if (!c.has(key) || c.get(key).isJsonNull()) return out;
        JsonElement v = c.get(key);
        if (v.isJsonArray()) {
            for (JsonElement e : v.getAsJsonArray()) {
                String s = e.isJsonNull() ? null : e.getAsString();
                if (s != null && !s.trim().isEmpty() && !s.toLowerCase(Locale.US).startsWith("all")) out.add(s.trim());
            }
        } else if (v.isJsonPrimitive()) {
            for (String s : split(v.getAsString())) if (!s.toLowerCase(Locale.US).startsWith("all")) out.add(s);
        }
        return out;
    }

    static List<String> split(String s) {
        List<String> out = new ArrayList<>();
        for (String p : s.split("[,\\s]+")) if (!p.isEmpty()) out.add(p);
        return out;
    }

    static boolean containsIgnoreCase(List<String> list, String v) {
        if (v == null) return false;
        for (String s : list) if (s.equalsIgnoreCase(v.trim())) return true;
        return false;
    }

    static String uid(Req req) {
        return str(req.user(), "id");
    }

    static String str(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() || !o.get(k).isJsonPrimitive() ? null : o.get(k).getAsString();
    }

    static boolean bool(JsonObject o, String k) {
        String v = str(o, k);
        return v != null && (v.equalsIgnoreCase("true") || v.equals("1"));
    }

    static boolean isNum(String s) {
        if (s == null) return false;
        try {
            Double.parseDouble(s.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    static double num(String s) {
        return isNum(s) ? Double.parseDouble(s.trim()) : 0;
    }

    static String now() {
        return new SimpleDateFormat(DATE, Locale.US).format(new Date());
    }
}
