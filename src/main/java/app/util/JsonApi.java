/*
 * Wraps Volley JSON requests for screens: each public method checks connectivity, optionally shows
 * a progress dialog, queues a JsonObjectRequest on the AppController queue and reports the outcome
 * to a ResponseCallback as a string. Success passes the response object's text; failures are
 * reduced to one user-facing message, either the server's "message" value or a fixed server-down
 * string. A 401 status instead clears stored preferences, logs out through SessionManager and
 * finishes the activity. The five methods differ only in HTTP method, in which headers they
 * attach, and in whether a "null" message falls back to the "error" field.
 */
package app.util;

import android.app.Activity;
import android.content.res.Resources;

import androidx.appcompat.app.AppCompatActivity;

import app.callback.ResponseCallback;
import app.session.PrefsStore;
import app.session.SessionManager;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nordalin.shivamjewels.Config.AppController;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonApi {
    /**
     * Shared by all five methods and replaced with a new SessionManager on each 401 reply; it
     * stays null until the first one arrives.
     */
    private static SessionManager session;

    /**
     * POST sending the token, device id, device info and platform headers. The method returns at
     * once; the callback fires later on Volley's delivery thread (the main thread by default),
     * with onSuccess taking the JSON text and onFailure taking a message. When offline it only
     * shows a toast: no request is queued and the callback is never called.
     */
    public static void postJson(final Activity activity, String url, JSONObject jsonObject, boolean load, final ResponseCallback callback){
        if (DialogHelper.isNetworkAvailable(activity)) {
            // The dialog is shown only when load is true, but both listeners call
            // dismissProgressDialog whether or not one was shown here.
            if (load) DialogHelper.showProgressDialog(activity);
            JsonObjectRequest jsonObjreq = new JsonObjectRequest(Request.Method
                    .POST, url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The success callback runs before the dialog is dismissed, while the error
                    // path dismisses first.
                    callback.onSuccess(response.toString());
                    DialogHelper.dismissProgressDialog();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogHelper.dismissProgressDialog();
                    if (error != null) {
                        NetworkResponse networkResponse = error.networkResponse;
                        try {
                            // Volley leaves networkResponse null when no HTTP reply arrived, for
                            // example on a timeout or a lost connection, so there is no body to
                            // read.
                            if (networkResponse == null) {
                                callback.onFailure(activity.getResources().getString(R.string.server_down));
                                return;
                            }
                            // Decodes the body with the charset named in the reply's Content-Type
                            // header, defaulting to UTF-8; an unknown charset name throws
                            // UnsupportedEncodingException, caught below.
                            String json = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                            // nextValue reads only the first JSON value and ignores anything after
                            // it; an empty or malformed body throws JSONException and ends as
                            // server down.
                            Object nv = new JSONTokener(json).nextValue();
                            JSONObject response = new JSONObject();
                            if (nv instanceof JSONObject) {
                                response = (JSONObject) nv;
                            } else if (nv instanceof JSONArray) {
                                // A top-level array is wrapped under "success". It has no
                                // "message" key, so it is reported as server down.
                                response.put("success", nv);
                            } else {
                                // A bare string, number or boolean becomes a fixed object without
                                // "message", so it is also reported as server down.
                                response = new JSONObject("{\"error\":\"Unknown Error\",\"code\":\"failed\"}");
                            }
                            if (response != null) {
                                // An error body without "message" is reported as server down.
                                if (!response.has("message")) {
                                    callback.onFailure(activity.getResources().getString(R.string.server_down));
                                } else {
                                    // getString yields text even for a numeric message. The status
                                    // check that follows uses getInt, which throws JSONException
                                    // when status is missing or can't be read as a number. So
                                    // {"message":"Bad input"} alone reports server down, while
                                    // {"message":"Bad input","status":422} passes "Bad input" to
                                    // onFailure.
                                    String message = response.getString("message");
                                    // Unauthorized: clear the stored session and close the screen
                                    if(response.getInt("status") == 401){
                                        // Preferences are cleared before logoutWithServer runs,
                                        // and then the activity finishes. The callback gets no
                                        // call on this path, and the cast requires the activity to
                                        // be an AppCompatActivity.
                                        session = new SessionManager(activity);
                                        PrefsStore.clearPreferences(activity);
                                        session.logoutWithServer("1", false);
                                        ((AppCompatActivity) activity).finish();
                                    }else {
                                        callback.onFailure(message);
                                    }
                                }
                            } else {
                                callback.onFailure(activity.getResources().getString(R.string.server_down));
                            }
                        } catch (UnsupportedEncodingException e) {
                            // Both caught exceptions map to the same server-down text, so the
                            // caller cannot tell an undecodable body from malformed JSON.
                            callback.onFailure(activity.getResources().getString(R.string.server_down));
                        } catch (JSONException e) {
                            callback.onFailure(activity.getResources().getString(R.string.server_down));
                        }
                    }else {
                        // A null error gets the same treatment as an error with no HTTP reply.
                        callback.onFailure(activity.getResources().getString(R.string.server_down));
                    }
                }
            }) {
                // Volley calls getHeaders when it executes the request, so the token and device
                // values are read at send time, not when postJson was called.
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    // The stored token becomes the whole Authorization value; no scheme prefix is
                    // added here.
                    headers.put("Authorization", PrefsStore.getToken(activity));
                    headers.put("devId",  PrefsStore.getDeviceId(activity));
                    headers.put("devInfo",  PrefsStore.getDeviceInfo(activity));
                    headers.put("Platform", "Android");
                    return headers;
                }
            };
            // The request is queued without a tag, and its listeners keep the activity and
            // callback referenced until the request completes.
            AppController.getInstance().addToRequestQueue(jsonObjreq);
        } else {
            DialogHelper.showToast(activity, activity.getResources().getString(R.string.connection_off));
        }
    }

    /**
     * GET variant that sends the token, platform and device id but not devInfo. Its error handling
     * matches postJson step for step, including the 401 logout, and it has no fallback for a
     * "null" message.
     */
    public static void getJson(final Activity activity, String url, JSONObject jsonObject, boolean loader, final ResponseCallback callback){
        if (DialogHelper.isNetworkAvailable(activity)) {
            // loader plays the same role as load does in the other methods.
            if (loader) DialogHelper.showProgressDialog(activity);
            JsonObjectRequest jsonObjreq = new JsonObjectRequest(Request.Method
                    .GET, url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // As with POST, the success callback runs before the dialog is dismissed.
                    callback.onSuccess(response.toString());
                    DialogHelper.dismissProgressDialog();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogHelper.dismissProgressDialog();
                    if (error != null) {
                        NetworkResponse networkResponse = error.networkResponse;
                        try {
                            if (networkResponse == null) {
                                callback.onFailure(activity.getResources().getString(R.string.server_down));
                                return;
                            }
                            // The charset comes from the error reply's own headers, so each reply
                            // is decoded by what it declares.
                            String json = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                            Object nv = new JSONTokener(json).nextValue();
                            JSONObject response = new JSONObject();
                            if (nv instanceof JSONObject) {
                                response = (JSONObject) nv;
                            } else if (nv instanceof JSONArray) {
                                response.put("success", nv);
                            } else {
                                response = new JSONObject("{\"error\":\"Unknown Error\",\"code\":\"failed\"}");
                            }
                            if (response != null) {
                                // No "message" key is reported as server down.
                                if (!response.has("message")) {
                                    callback.onFailure(activity.getResources().getString(R.string.server_down));
                                } else {
                                    // Any status other than 401 passes the message straight to
                                    // onFailure; an unreadable status ends as server down through
                                    // the JSONException handler.
                                    String message = response.getString("message");
                                    // Unauthorized: clear the stored session and close the screen
                                    if(response.getInt("status") == 401){
                                        // Example: {"message":"Session expired","status":401}
                                        // clears stored preferences, logs out and closes this
                                        // screen without calling onFailure.
                                        session = new SessionManager(activity);
                                        PrefsStore.clearPreferences(activity);
                                        session.logoutWithServer("1", false);
                                        ((AppCompatActivity) activity).finish();
                                    }else {
                                        callback.onFailure(message);
                                    }
                                }
                            } else {
                                callback.onFailure(activity.getResources().getString(R.string.server_down));
                            }
                        } catch (UnsupportedEncodingException e) {
                            callback.onFailure(activity.getResources().getString(R.string.server_down));
                        } catch (JSONException e) {
                            callback.onFailure(activity.getResources().getString(R.string.server_down));
                        }
                    }else {
                        callback.onFailure(activity.getResources().getString(R.string.server_down));
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    // This header set has no devInfo entry, unlike postJson.
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Authorization", PrefsStore.getToken(activity));
                    headers.put("Platform", "Android");
                    headers.put("devId",  PrefsStore.getDeviceId(activity));
                    return headers;
                }
            };
            // Queued on the same AppController queue as the other methods.
            AppController.getInstance().addToRequestQueue(jsonObjreq);
        } else {
            DialogHelper.showToast(activity, activity.getResources().getString(R.string.connection_off));
        }
    }

    /**
     * POST with the same headers as getJson. It adds one step: a message whose text is exactly
     * null is replaced by the "error" field before the status is checked.
     */
    public static void postJsonChecked(final Activity activity, String url, JSONObject jsonObject, boolean load, final ResponseCallback callback){
        if (DialogHelper.isNetworkAvailable(activity)) {
            if (load) DialogHelper.showProgressDialog(activity);
            JsonObjectRequest jsonObjreq = new JsonObjectRequest(Request.Method
                    .POST, url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    callback.onSuccess(response.toString());
                    DialogHelper.dismissProgressDialog();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The dialog is dismissed before any branch runs, so it closes even when a
                    // branch throws into the handlers below.
                    DialogHelper.dismissProgressDialog();
                    if (error != null) {
                        NetworkResponse networkResponse = error.networkResponse;
                        try {
                            if (networkResponse == null) {
                                callback.onFailure(activity.getResources().getString(R.string.server_down));
                                return;
                            }
                            String json = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                            Object nv = new JSONTokener(json).nextValue();
                            JSONObject response = new JSONObject();
                            if (nv instanceof JSONObject) {
                                response = (JSONObject) nv;
                            } else if (nv instanceof JSONArray) {
                                response.put("success", nv);
                            } else {
                                response = new JSONObject("{\"error\":\"Unknown Error\",\"code\":\"failed\"}");
                            }
                            if (response != null) {
                                // The key check looks only for presence, so a message holding JSON
                                // null passes it and reaches the fallback below.
                                if (!response.has("message")) {
                                    callback.onFailure(activity.getResources().getString(R.string.server_down));
                                } else {
                                    String message = response.getString("message");
                                    // matches tests the whole string as a regex, so only the exact
                                    // text null triggers the swap and "null value" would not.
                                    // Example: {"message":null,"error":"Bad code","status":400}
                                    // gives onFailure("Bad code"). If "error" is absent too,
                                    // getString throws JSONException and the result is server
                                    // down.
                                    if(message.matches("null")){
                                        message = response.getString("error");
                                    }
                                    // Unauthorized: clear the stored session and close the screen
                                    if(response.getInt("status") == 401){
                                        // The fallback runs first, but a 401 discards the message
                                        // and logs out anyway.
                                        session = new SessionManager(activity);
                                        PrefsStore.clearPreferences(activity);
                                        session.logoutWithServer("1", false);
                                        ((AppCompatActivity) activity).finish();
                                    }else {
                                        callback.onFailure(message);
                                    }
                                }
                            } else {
                                callback.onFailure(activity.getResources().getString(R.string.server_down));
                            }
                        } catch (UnsupportedEncodingException e) {
                            callback.onFailure(activity.getResources().getString(R.string.server_down));
                        } catch (JSONException e) {
                            callback.onFailure(activity.getResources().getString(R.string.server_down));
                        }
                    }else {
                        callback.onFailure(activity.getResources().getString(R.string.server_down));
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    // This header set has no devInfo entry, the same as getJson.
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Authorization", PrefsStore.getToken(activity));
                    headers.put("Platform", "Android");
                    headers.put("devId",  PrefsStore.getDeviceId(activity));
                    return headers;
                }
            };
            AppController.getInstance().addToRequestQueue(jsonObjreq);
        } else {
            DialogHelper.showToast(activity, activity.getResources().getString(R.string.connection_off));
        }
    }

    /**
     * POST that sends no Authorization header, so no stored token is read. Otherwise it matches
     * postJsonChecked, including the null-message fallback and the 401 handling.
     */
    public static void postJsonPublic(final Activity activity, String url, JSONObject jsonObject, boolean load, final ResponseCallback callback){
        if (DialogHelper.isNetworkAvailable(activity)) {
            if (load) DialogHelper.showProgressDialog(activity);
            JsonObjectRequest jsonObjreq = new JsonObjectRequest(Request.Method
                    .POST, url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    callback.onSuccess(response.toString());
                    DialogHelper.dismissProgressDialog();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogHelper.dismissProgressDialog();
                    if (error != null) {
                        NetworkResponse networkResponse = error.networkResponse;
                        try {
                            if (networkResponse == null) {
                                callback.onFailure(activity.getResources().getString(R.string.server_down));
                                return;
                            }
                            // Decoding and parsing follow the same steps as in the other methods,
                            // with the same server-down result for bad bytes or bad JSON.
                            String json = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                            Object nv = new JSONTokener(json).nextValue();
                            JSONObject response = new JSONObject();
                            if (nv instanceof JSONObject) {
                                response = (JSONObject) nv;
                            } else if (nv instanceof JSONArray) {
                                response.put("success", nv);
                            } else {
                                response = new JSONObject("{\"error\":\"Unknown Error\",\"code\":\"failed\"}");
                            }
                            if (response != null) {
                                if (!response.has("message")) {
                                    callback.onFailure(activity.getResources().getString(R.string.server_down));
                                } else {
                                    String message = response.getString("message");
                                    // Same exact-match swap to the "error" field as in
                                    // postJsonChecked.
                                    if(message.matches("null")){
                                        message = response.getString("error");
                                    }
                                    // Unauthorized: clear the stored session and close the screen
                                    if(response.getInt("status") == 401){
                                        // A 401 still clears preferences, logs out and finishes
                                        // the activity, even though this request carried no token.
                                        session = new SessionManager(activity);
                                        PrefsStore.clearPreferences(activity);
                                        session.logoutWithServer("1", false);
                                        ((AppCompatActivity) activity).finish();
                                    }else {
                                        callback.onFailure(message);
                                    }
                                }
                            } else {
                                callback.onFailure(activity.getResources().getString(R.string.server_down));
                            }
                        } catch (UnsupportedEncodingException e) {
                            callback.onFailure(activity.getResources().getString(R.string.server_down));
                        } catch (JSONException e) {
                            callback.onFailure(activity.getResources().getString(R.string.server_down));
                        }
                    }else {
                        callback.onFailure(activity.getResources().getString(R.string.server_down));
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    // Content-Type, platform and device id are the only headers sent here.
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Platform", "Android");
                    headers.put("devId",  PrefsStore.getDeviceId(activity));
                    return headers;
                }
            };
            AppController.getInstance().addToRequestQueue(jsonObjreq);
        } else {
            DialogHelper.showToast(activity, activity.getResources().getString(R.string.connection_off));
        }
    }

    /**
     * PUT that sends the token, platform and device id. Its error handling is that of getJson,
     * with no null-message fallback, so {"message":null,"status":400} reaches onFailure as the
     * text null.
     */
    public static void putJson(final Activity activity, String url, JSONObject jsonObject, boolean load, final ResponseCallback callback){
        if (DialogHelper.isNetworkAvailable(activity)) {
            if (load) DialogHelper.showProgressDialog(activity);
            JsonObjectRequest jsonObjreq = new JsonObjectRequest(Request.Method
                    .PUT, url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // onSuccess receives the reply object re-serialized by toString, not the raw
                    // response bytes.
                    callback.onSuccess(response.toString());
                    DialogHelper.dismissProgressDialog();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogHelper.dismissProgressDialog();
                    if (error != null) {
                        NetworkResponse networkResponse = error.networkResponse;
                        try {
                            if (networkResponse == null) {
                                callback.onFailure(activity.getResources().getString(R.string.server_down));
                                return;
                            }
                            // The body is decoded with the reply's declared charset, or UTF-8 when
                            // none is given.
                            String json = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                            Object nv = new JSONTokener(json).nextValue();
                            JSONObject response = new JSONObject();
                            if (nv instanceof JSONObject) {
                                response = (JSONObject) nv;
                            } else if (nv instanceof JSONArray) {
                                response.put("success", nv);
                            } else {
                                response = new JSONObject("{\"error\":\"Unknown Error\",\"code\":\"failed\"}");
                            }
                            if (response != null) {
                                // No "message" key is reported as server down.
                                if (!response.has("message")) {
                                    callback.onFailure(activity.getResources().getString(R.string.server_down));
                                } else {
                                    // The message is read before the status, so a body with a
                                    // message but an unreadable status ends in the JSONException
                                    // handler rather than onFailure(message).
                                    String message = response.getString("message");
                                    // Unauthorized: clear the stored session and close the screen
                                    if(response.getInt("status") == 401){
                                        // Example: a PUT answered with {"message":"Token
                                        // expired","status":401} ends the session and closes the
                                        // screen, and the callback gets no call.
                                        session = new SessionManager(activity);
                                        PrefsStore.clearPreferences(activity);
                                        session.logoutWithServer("1", false);
                                        ((AppCompatActivity) activity).finish();
                                    }else {
                                        callback.onFailure(message);
                                    }
                                }
                            } else {
                                callback.onFailure(activity.getResources().getString(R.string.server_down));
                            }
                        } catch (UnsupportedEncodingException e) {
                            callback.onFailure(activity.getResources().getString(R.string.server_down));
                        } catch (JSONException e) {
                            callback.onFailure(activity.getResources().getString(R.string.server_down));
                        }
                    }else {
                        callback.onFailure(activity.getResources().getString(R.string.server_down));
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    // Same header set as getJson and postJsonChecked: no devInfo entry.
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Authorization", PrefsStore.getToken(activity));
                    headers.put("Platform", "Android");
                    headers.put("devId",  PrefsStore.getDeviceId(activity));
                    return headers;
                }
            };
            // Once queued, the listeners above deliver exactly one outcome per request, except on
            // a 401, which only logs out.
            AppController.getInstance().addToRequestQueue(jsonObjreq);
        } else {
            // Offline: a toast only, with no callback, so a caller waiting on the callback will
            // not hear back.
            DialogHelper.showToast(activity, activity.getResources().getString(R.string.connection_off));
        }
    }
}
