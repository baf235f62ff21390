/*
 * Registers the main-screen handlers on the Router. These cover dashboard counters, e-bid
 * countdowns, volume discount tiers, profile, bank, shipping and verification edits, notification
 * settings, and notifications grouped by category. Every handler reads from or writes to the JSON
 * rows of the shared Store, and changes to the user row are made while holding the store's lock.
 * The uid helper takes the userId or id query value before falling back to the signed-in user's
 * id. The bid helper finds the running or next e-bid by comparing times as "yyyy-MM-dd
 * HH:mm:ss.SSS" strings, a format whose text order matches time order. OTPs are six-digit numbers
 * from 100000 to 999999, stored on the user row until a matching verify call removes them, and
 * profile replies send a copy of the row with the password and OTPs taken out.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Main screen: dashboard, profile, settings, notifications. */
final class MainRoutes {

    /** The profile fields the personal-details form sends and reads back. */
    private static final String[] PROFILE_FIELDS = {"prefix", "firstName", "lastName", "companyName", "email",
            "companyAddress", "country", "businessType", "state", "city", "mobileCCode", "wappCCode", "mobileNo",
            "wappNo", "teleCCode", "teleACode", "phoneNo", "pinCode", "designation", "gender"};

    private static final String[] NOTI_SETTINGS = {"newArrival", "priceRevised", "savedSearch", "ssNew", "ssRev"};

    static void register(Router r, Store store) {

        // Launch and dashboard banner: app version and the event banner.
        r.get("other/getAppDashboard", req -> {
            JsonObject data = new JsonObject();
            JsonObject version = first(store.table("app_versions"));
            data.addProperty("androidVersion", version != null && version.has("androidVersion")
                    ? version.get("androidVersion").getAsString() : "1.0");
            data.addProperty("isForceUpdateAndroid", version != null && version.has("isForceUpdateAndroid")
                    && version.get("isForceUpdateAndroid").getAsBoolean());
            JsonObject banner = first(store.table("dashboard_banners"));
            if (banner != null) data.addProperty("eventApp", img(req, banner.get("url").getAsString()));
            return Reply.ok(data);
        });

        // Dashboard counters, counted from the user's rows.
        r.get("other/getCounterForDashboard3", req -> {
            String uid = uid(req);
            JsonObject data = new JsonObject();
            data.addProperty("viewRequest", count(store, "viewrequests", uid));
            return Reply.ok(data);
        });
        r.get("other/getCounterForDashboard2", req -> {
            String uid = uid(req);
            JsonObject data = new JsonObject();
            data.addProperty("alvoRio", count(store, "shortholds", uid));
            data.addProperty("ebidCnt", count(store, "bids", uid));
            return Reply.ok(data);
        });
        r.get("other/getCounterForDashboard", req -> {
            JsonObject u = req.user();
            String uid = u.get("id").getAsString();
            JsonObject data = new JsonObject();
            data.addProperty("feedBackMsg", !bool(u, "feedbackClosed"));
            data.addProperty("demandWidget", true);
            data.addProperty("isEBid", bid(store, false) != null);
            data.addProperty("ebidResult", false);
            data.addProperty("isRevisedBidPublished", false);
            data.addProperty("bidSchedule", bid(store, true) != null);
            data.addProperty("cart", count(store, "cart", uid));
            data.addProperty("wishlist", count(store, "wishlist", uid));
            data.addProperty("offerDiscount", count(store, "offers", uid));
            return Reply.ok(data);
        });

        // E-bid countdowns: the running bid and the next scheduled one, from the schedule table.
        r.get("ebid/getEBidCountDown", req -> Reply.ok(countdown(bid(store, false), "endTime")));
        r.get("ebid/getFutureEBidCountDown", req -> Reply.ok(countdown(bid(store, true), "startTime")));

        // Volume discount tiers, from the slab table.
        r.get("volumeDiscount/getAllVolumeDiscount", req -> {
            JsonArray out = new JsonArray();
            int i = 1;
            for (JsonElement e : store.table("wvdslabs")) {
                JsonObject slab = e.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.addProperty("id", String.valueOf(i++));
                o.addProperty("amount", slab.get("fromAmount").getAsDouble());
                o.addProperty("discount", slab.get("percent").getAsDouble());
                out.add(o);
            }
            return Reply.ok(out);
        });

        // Profile.
        r.get("user/getClientByIdWithProfileUpdateStatus", req -> {
            JsonObject data = profile(req.user());
            JsonObject other = new JsonObject();
            // the profile screen reads "pending" (a change awaits approval); no status when none was asked for
            other.addProperty("status", bool(req.user(), "profileUpdated") ? "pending" : null);
            data.add("mapOfOtherDetails", other);
            return Reply.ok(data);
        });
        r.get("user/getClientById", req -> Reply.ok(profile(req.user())));
        r.put("user/changeClientProfile/", req -> {
            JsonObject u = req.user();
            JsonObject form = req.form();
            synchronized (store) {
                for (String k : PROFILE_FIELDS) if (form.has(k)) u.add(k, form.get(k));
                if (req.json().has("base64string")) u.addProperty("profile", "profile_" + u.get("id").getAsString() + ".png");
                u.addProperty("profileUpdated", true);
            }
            return Reply.ok("Profile updated successfully", profile(u));
        });
        r.put("user/changeClientBankDetail/", req -> {
            JsonObject u = req.user();
            JsonObject form = req.form();
            synchronized (store) {
                for (String k : new String[]{"bankName", "accountNo", "bankAddress", "bankRemark", "ifscCode", "bankAccType"})
                    if (form.has(k)) u.add(k, form.get(k));
            }
            return Reply.ok("Bank details updated successfully", profile(u));
        });
        r.put("user/changeClientShippingDetail/", req -> {
            JsonObject u = req.user();
            JsonObject form = req.form();
            JsonObject ship = new JsonObject();
            for (String k : new String[]{"street", "city", "state", "country"}) if (form.has(k)) ship.add(k, form.get(k));
            synchronized (store) {
                u.add("userShippingDetails", ship);
            }
            return Reply.ok("Shipping details updated successfully", profile(u));
        });
        r.put("user/changeClientNotification/", req -> {
            JsonObject u = req.user();
            JsonObject body = req.json();
            String key = body.has("otherData") ? body.get("otherData").getAsString() : "";
            if (!key.equals("isEmailNotificaion") && !key.equals("isSmsNotification")) {
                return Reply.fail(400, "Unknown notification setting");
            }
            synchronized (store) {
                u.addProperty(key, body.has("flag") && body.get("flag").getAsBoolean());
            }
            return Reply.ok("Notification setting updated", profile(u));
        });
        r.put("user/changeShowProfile/", req -> {
            JsonObject u = req.user();
            JsonObject form = req.form();
            synchronized (store) {
                for (String k : new String[]{"firstName", "lastName", "email", "country", "mobileCCode", "mobileNo"})
                    if (form.has(k)) u.add(k, form.get(k));
                u.addProperty("isShowDataFilled", true);
            }
            return Reply.ok("Details saved successfully", profile(u));
        });

        // Change password: both passwords come AES-encrypted.
        r.put("user/changePasswordEnc/", req -> {
            JsonObject u = req.user();
            JsonObject body = req.json();
            String oldPass = Aes.decrypt(body.get("otherData").getAsString());
            String newPass = Aes.decrypt(body.get("userPass").getAsString());
            if (!oldPass.equals(u.get("password").getAsString())) return Reply.fail(400, "Old password is incorrect");
            synchronized (store) {
                u.addProperty("password", newPass);
            }
            return Reply.ok("Password changed successfully", null);
        });

        // E-mail and WhatsApp verification: the OTP is kept on the user row.
        r.get("user/resentVerificationEmail", req -> {
            JsonObject u = req.user();
            synchronized (store) {
                u.addProperty("emailOtp", otp(u));
            }
            return Reply.ok("OTP sent to " + u.get("email").getAsString(), null);
        });
        r.put("auth/verifyEmail/", req -> {
            JsonObject u = req.user();
            String otp = req.tail.contains("/") ? req.tail.substring(req.tail.indexOf('/') + 1) : "";
            if (!u.has("emailOtp") || !u.get("emailOtp").getAsString().equals(otp)) return Reply.refuse(400, "Invalid OTP");
            synchronized (store) {
                u.addProperty("isEmailVerified", true);
                u.remove("emailOtp");
            }
            return Reply.ok("Email verified successfully", null);
        });
        r.put("user/resentVerificationWhatsapp/", req -> {
            JsonObject u = req.user();
            JsonObject form = req.form();
            synchronized (store) {
                if (form.has("wappCCode")) u.add("wappCCode", form.get("wappCCode"));
                if (form.has("wappNo")) u.add("wappNo", form.get("wappNo"));
                u.addProperty("wappOtp", otp(u));
            }
            return Reply.ok("OTP sent on WhatsApp", null);
        });
        r.put("user/verifyWapp/", req -> {
            JsonObject u = req.user();
            String otp = req.tail.contains("/") ? req.tail.substring(req.tail.indexOf('/') + 1) : "";
            if (!u.has("wappOtp") || !u.get("wappOtp").getAsString().equals(otp)) return Reply.fail(400, "Invalid OTP");
            synchronized (store) {
                u.addProperty("isWhatsAppVerified", true);
                u.remove("wappOtp");
            }
            return Reply.ok("WhatsApp number verified successfully", null);
        });

        // Feedback prompt, feedback form, account deletion request.
        r.put("user/closeFeedBack/", req -> {
            JsonObject u = req.user();
            synchronized (store) {
                u.addProperty("feedbackClosed", true);
            }
            return Reply.ok("Closed", null);
        });
        r.post("suggestionFeedback/saveSuggestionFeedback", req -> {
            JsonObject u = req.user();
            JsonObject form = req.form().deepCopy();
            if (!form.has("feedback") || form.get("feedback").getAsString().trim().isEmpty())
                return Reply.fail(400, "Feedback is required");
            form.addProperty("userId", u.get("id").getAsString());
            store.insert("feedback", form);
            return Reply.ok("Thank you for your feedback", form);
        });
        r.put("user/accountDeleteRequestLink/", req -> {
            JsonObject u = req.user();
            JsonObject row = new JsonObject();
            row.addProperty("userId", u.get("id").getAsString());
            store.insert("account_delete_requests", row);
            return Reply.ok("Delete request created", new com.google.gson.JsonPrimitive(
                    "https://example.com/account/delete?request=" + row.get("id").getAsString()));
        });
        r.put("user/changeFperStatus", req -> {
            JsonObject u = req.user();
            JsonObject body = req.json();
            synchronized (store) {
                u.addProperty("fperStatus", body.has("flag") && body.get("flag").getAsBoolean());
            }
            return Reply.ok("Updated", null);
        });

        // Sales person of the user.
        r.get("salesPersonMaster/getSalesPersonByUserId", req -> {
            String uid = uid(req);
            for (JsonElement e : store.table("sales_persons")) {
                JsonObject sp = e.getAsJsonObject();
                for (JsonElement id : sp.getAsJsonArray("userIds")) {
                    if (id.getAsString().equals(uid)) {
                        JsonObject out = sp.deepCopy();
                        out.remove("userIds");
                        if (out.has("dispPicture") && !out.get("dispPicture").isJsonNull()) {
                            out.addProperty("dispPicture", img(req, out.get("dispPicture").getAsString()));
                        }
                        return Reply.ok(out);
                    }
                }
            }
            return Reply.fail(404, "No Sales person assign to you right now.");
        });

        // Notification settings.
        r.get("notiSetting/getAllNotiSettingsByUser", req -> {
            String uid = uid(req);
            JsonObject row = store.find("noti_settings", "userId", uid);
            JsonObject data = new JsonObject();
            for (String k : NOTI_SETTINGS) data.addProperty(k, row != null && bool(row, k));
            return Reply.ok(data);
        });
        r.put("notiSetting/addOrUpdNotiSettingsOfUser", req -> {
            String uid = uid(req);
            JsonObject form = req.form();
            synchronized (store) {
                JsonObject row = store.find("noti_settings", "userId", uid);
                if (row == null) {
                    row = new JsonObject();
                    row.addProperty("userId", uid);
                    store.insert("noti_settings", row);
                }
                for (String k : NOTI_SETTINGS) if (form.has(k)) row.add(k, form.get(k));
            }
            return Reply.ok("Notification settings saved", null);
        });
        r.get("userNotiCatagory/getUserNotiCatagory", req -> {
            String uid = uid(req);
            JsonArray out = new JsonArray();
            boolean all = true, none = true;
            for (JsonElement e : store.table("noti_categories")) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                JsonObject mine = userCategory(store, uid, c.get("notiType").getAsString());
                if (mine != null) {
                    c.add("isEmail", mine.get("isEmail"));
                    c.add("isWappNoti", mine.get("isWappNoti"));
                }
                boolean on = c.get("isEmail").getAsBoolean() && c.get("isWappNoti").getAsBoolean();
                boolean off = !c.get("isEmail").getAsBoolean() && !c.get("isWappNoti").getAsBoolean();
                all &= on;
                none &= off;
                out.add(c);
            }
            for (JsonElement e : out) {
                JsonObject other = new JsonObject();
                other.addProperty("subScribeAll", all);
                other.addProperty("unSubScribeAll", none);
                e.getAsJsonObject().add("mapOfOtherDetails", other);
            }
            return Reply.ok(out);
        });
        r.post("userNotiCatagory/changeStatus", req -> {
            String uid = req.json().get("userId").getAsString();
            JsonObject form = req.form();
            setCategory(store, uid, form.get("notiType").getAsString(),
                    form.get("isEmail").getAsBoolean(), form.get("isWappNoti").getAsBoolean());
            return Reply.ok("Notification status changed", null);
        });
        r.post("userNotiCatagory/subscribeOrUnscribeAll/", req -> {
            String uid = req.tail.isEmpty() ? uid(req) : req.tail;
            boolean flag = req.json().get("flag").getAsBoolean();
            for (JsonElement e : store.table("noti_categories")) {
                setCategory(store, uid, e.getAsJsonObject().get("notiType").getAsString(), flag, flag);
            }
            return Reply.ok(flag ? "Subscribed to all" : "Unsubscribed from all", null);
        });

        // Notifications of the user, grouped by category.
        r.get("notification/getAllNotificationByUserIdGroupped", req -> {
            String uid = uid(req);
            JsonArray groups = new JsonArray();
            for (JsonElement e : store.table("notifications")) {
                JsonObject n = e.getAsJsonObject();
                if (!n.get("userId").getAsString().equals(uid)) continue;
                JsonObject group = null;
                for (JsonElement g : groups) {
                    if (g.getAsJsonObject().get("category").getAsString().equals(n.get("category").getAsString())) {
                        group = g.getAsJsonObject();
                    }
                }
                if (group == null) {
                    group = new JsonObject();
                    group.addProperty("category", n.get("category").getAsString());
                    group.add("content", new JsonArray());
                    groups.add(group);
                }
                group.getAsJsonArray("content").add(n);
            }
            return Reply.ok(groups);
        });
    }

    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    /** The running bid (future false) or the next one to start (future true), or null. */
    static JsonObject bid(Store store, boolean future) {
        String now = new java.text.SimpleDateFormat(TIME_FORMAT).format(new java.util.Date());
        JsonObject next = null;
        for (JsonElement e : store.table("ebid_schedule")) {
            JsonObject b = e.getAsJsonObject();
            String start = b.get("startTime").getAsString(), end = b.get("endTime").getAsString();
            if (!future && start.compareTo(now) <= 0 && end.compareTo(now) > 0) return b;
            if (future && start.compareTo(now) > 0
                    && (next == null || start.compareTo(next.get("startTime").getAsString()) < 0)) next = b;
        }
        return next;
    }

    private static JsonObject countdown(JsonObject bid, String timeKey) {
        JsonObject data = new JsonObject();
        data.addProperty("currentTime", new java.text.SimpleDateFormat(TIME_FORMAT).format(new java.util.Date()));
        data.addProperty("isRevisedPriceBid", bid != null && bool(bid, "isRevisedPriceBid"));
        if (bid != null) data.addProperty(timeKey, bid.get(timeKey).getAsString());
        return data;
    }

    private static String uid(Req req) {
        String q = req.query("userId");
        if (q == null) q = req.query("id");
        return q != null ? q : req.user().get("id").getAsString();
    }

    /** The address the app loads a file of stubs/server/data/img from. */
    private static String img(Req req, String name) {
        return "http://" + req.header("Host") + "/img/" + name;
    }

    private static JsonObject first(JsonArray rows) {
        return rows.size() == 0 ? null : rows.get(0).getAsJsonObject();
    }

    private static boolean bool(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    private static int count(Store store, String table, String uid) {
        int n = 0;
        for (JsonElement e : store.table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("userId") && o.get("userId").getAsString().equals(uid)) n++;
        }
        return n;
    }

    private static String otp(JsonObject u) {
        return String.valueOf(100000 + Math.abs((u.get("id").getAsString() + System.nanoTime()).hashCode()) % 900000);
    }

    /** The user row as the profile screens read it (no password, no OTPs). */
    private static JsonObject profile(JsonObject u) {
        JsonObject o = u.deepCopy();
        o.remove("password");
        o.remove("emailOtp");
        o.remove("wappOtp");
        o.addProperty("username", u.has("userName") ? u.get("userName").getAsString() : "");
        if (!o.has("isWhatsAppVerified")) o.addProperty("isWhatsAppVerified", false);
        if (!o.has("isEmailVerified")) o.addProperty("isEmailVerified", false);
        if (!o.has("isEmailNotificaion")) o.addProperty("isEmailNotificaion", false);
        if (!o.has("isSmsNotification")) o.addProperty("isSmsNotification", false);
        return o;
    }

    private static JsonObject userCategory(Store store, String uid, String type) {
        for (JsonElement e : store.table("user_noti_categories")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("userId").getAsString().equals(uid) && o.get("notiType").getAsString().equals(type)) return o;
        }
        return null;
    }

    private static void setCategory(Store store, String uid, String type, boolean email, boolean wapp) {
        synchronized (store) {
            JsonObject row = userCategory(store, uid, type);
            if (row == null) {
                row = new JsonObject();
                row.addProperty("userId", uid);
                row.addProperty("notiType", type);
                store.insert("user_noti_categories", row);
            }
            row.addProperty("isEmail", email);
            row.addProperty("isWappNoti", wapp);
        }
    }
}
