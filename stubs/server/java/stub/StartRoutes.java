package stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/** Start and account: splash content, version, login, forgot password, sign-up checks, register, logout. */
final class StartRoutes {

    /** Wrong passwords allowed before an account is blocked. */
    static final int MAX_ATTEMPTS = 3;

    /** The keys of a user that the sign-up form sends and the migration prefill reads. */
    private static final String[] PROFILE_KEYS = {"prefix", "firstName", "lastName", "companyName", "gender",
            "email", "country", "businessType", "state", "city", "pinCode", "mobileCCode", "mobileNo",
            "teleACode", "teleCCode", "phoneNo"};

    static void register(Router r, Store store) {

        // Splash content: the promotion of the asked type, its image as a full URL on this server.
        r.get("promotionManager/allow/getTodaysPromotion", req -> {
            JsonObject promo = store.find("promotions", "type", req.query("type"));
            JsonObject data = new JsonObject();
            if (promo != null) {
                data.addProperty("type", promo.get("type").getAsString());
                data.addProperty("title", str(promo, "title"));
                data.addProperty("image", "http://" + req.header("Host") + "/img/" + promo.get("image").getAsString());
            }
            return Reply.ok(data);
        });

        // Version check of a signed-in user name.
        r.get("user/allow/getAppVersion", req -> {
            if (store.find("users", "userName", req.query("userName")) == null) {
                return Reply.fail(404, "User not found.");
            }
            JsonObject versions = firstRow(store, "app_versions");
            if (versions == null) return Reply.fail(404, "No version information.");
            return Reply.ok(versions.deepCopy());
        });

        // Log in: otherData and the reply's data are AES (Aes = UiUtils.encryptAes/decryptAes).
        r.post("auth/loginEncRes", req -> {
            JsonObject body = req.json();
            if (!body.has("otherData")) return Reply.fail(400, "otherData is required.");
            JsonObject cred = JsonParser.parseString(Aes.decrypt(body.get("otherData").getAsString())).getAsJsonObject();
            String name = str(cred, "userNameOrEmail");
            String password = str(cred, "password");
            synchronized (store) {
                JsonObject user = store.find("users", "userName", name);
                if (user == null) user = store.find("users", "email", name);
                if (user == null) return Reply.fail(404, "User not found.");
                int failed = user.has("failedAttempts") ? user.get("failedAttempts").getAsInt() : 0;
                if (failed >= MAX_ATTEMPTS) {
                    return Reply.fail(403, "Your account is blocked. Please reset your password.");
                }
                if (!password.equals(str(user, "password"))) {
                    failed++;
                    user.addProperty("failedAttempts", failed);
                    int left = MAX_ATTEMPTS - failed;
                    if (left <= 0) return Reply.fail(403, "Your account is blocked. Please reset your password.");
                    return Reply.fail(400, "Invalid Password.You have " + left
                            + " attempts remaining before the account gets blocked.");
                }
                user.addProperty("failedAttempts", 0);
                if (cred.has("fcmToken")) user.add("fcmToken", cred.get("fcmToken"));
                JsonObject data = new JsonObject();
                data.addProperty("id", user.get("id").getAsString());
                data.addProperty("token", store.newToken(user));
                data.addProperty("firstName", str(user, "firstName"));
                data.addProperty("lastName", str(user, "lastName"));
                data.addProperty("email", str(user, "email"));
                data.addProperty("userName", str(user, "userName"));
                data.addProperty("companyName", str(user, "companyName"));
                data.addProperty("isMigration", bool(user, "isMigration"));
                data.addProperty("isShow", bool(user, "isShow"));
                data.addProperty("isEmailVerified", bool(user, "isEmailVerified"));
                JsonObject versions = firstRow(store, "app_versions");
                if (versions != null) {
                    data.add("androidVersion", versions.get("androidVersion"));
                    data.add("iosVersion", versions.get("iosVersion"));
                }
                if (bool(user, "isMigration")) {
                    JsonObject migration = new JsonObject();
                    migration.addProperty("id", user.get("id").getAsString());
                    migration.addProperty("username", str(user, "userName"));
                    migration.addProperty("companyAddress", str(user, "companyAddress"));
                    for (String key : PROFILE_KEYS) migration.addProperty(key, str(user, key));
                    data.add("migration", migration);
                }
                return Reply.ok("Login successful.", new JsonPrimitive(Aes.encrypt(data.toString())));
            }
        });

        // Forgot password: a reset request is recorded for an e-mail that has an account.
        r.get("user/allow/forgotPasswordRequest", req -> {
            String email = req.query("email");
            synchronized (store) {
                JsonObject user = store.find("users", "email", email);
                if (user == null) return Reply.fail(404, "No account is registered with this email.");
                JsonObject request = new JsonObject();
                request.add("userId", user.get("id"));
                request.addProperty("email", str(user, "email"));
                request.addProperty("requestedAt", System.currentTimeMillis());
                store.insert("password_resets", request);
                return Reply.ok("A link to reset your password has been sent to " + str(user, "email") + ".", new JsonObject());
            }
        });

        // Sign-up checks: is the user name or e-mail taken (by another user than migrationId)?
        r.get("auth/checkUserExist", req -> {
            String value = req.query("userNameOrEmail");
            return Reply.ok(new JsonPrimitive(taken(store, value, req.query("migrationId"))));
        });

        // Register, or complete a migrating user's profile (body userId).
        r.post("auth/registerUser", req -> {
            JsonObject form = req.form();
            String userId = req.json().has("userId") ? req.json().get("userId").getAsString() : null;
            String username = str(form, "username");
            String email = str(form, "email");
            if (username.isEmpty() || email.isEmpty() || str(form, "password").isEmpty()) {
                return Reply.fail(400, "User name, email and password are required.");
            }
            synchronized (store) {
                if (taken(store, username, userId)) return Reply.fail(409, "This user name is already taken.");
                if (taken(store, email, userId)) return Reply.fail(409, "This email is already registered.");
                JsonObject user;
                if (userId != null) {
                    user = store.find("users", "id", userId);
                    if (user == null) return Reply.fail(404, "User not found.");
                } else {
                    user = new JsonObject();
                    user.addProperty("isShow", false);
                    user.addProperty("isEmailVerified", false);
                    user.addProperty("failedAttempts", 0);
                }
                user.addProperty("userName", username);
                user.addProperty("password", str(form, "password"));
                for (String key : PROFILE_KEYS) {
                    if (form.has(key) && !form.get(key).isJsonNull()) user.add(key, form.get(key));
                }
                user.addProperty("isMigration", false);
                if (userId == null) store.insert("users", user);
                JsonObject data = new JsonObject();
                data.add("id", user.get("id"));
                return Reply.ok(userId == null ? "Registration successful. You can log in now."
                        : "Your profile has been updated. You can log in now.", data);
            }
        });

        // Log out: the user's session tokens end.
        r.put("user/logout/", req -> {
            store.dropTokens(req.tail);
            return Reply.ok("Logged out.", new JsonObject());
        });
    }

    /** True when a user other than exceptId has this user name or e-mail. */
    private static boolean taken(Store store, String value, String exceptId) {
        if (value == null || value.trim().isEmpty()) return false;
        synchronized (store) {
            for (JsonElement e : store.table("users")) {
                JsonObject u = e.getAsJsonObject();
                if (exceptId != null && u.get("id").getAsString().equals(exceptId)) continue;
                if (value.trim().equalsIgnoreCase(str(u, "userName")) || value.trim().equalsIgnoreCase(str(u, "email"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static boolean bool(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    /** The row of a one-row settings table, or null. */
    private static JsonObject firstRow(Store store, String table) {
        synchronized (store) {
            return store.table(table).size() == 0 ? null : store.table(table).get(0).getAsJsonObject();
        }
    }
}
