/*
 * Keeps the logged-in user's details in its own private preference file, separate from the one
 * PrefsStore uses, and runs the logout flows. Each instance opens one editor in its constructor
 * and reuses it; every save method queues puts on it and commits them together. logout clears both
 * stores and opens LoginActivity, while logoutWithServer clears only this file and, when fromLogin
 * is true, sends a logout request before opening LoginActivity.
 */
package app.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import app.config.ApiUrls;
import app.util.JsonApi;

import com.nordalin.shivamjewels.Activity.LoginActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.callback.ResponseCallback;

public class SessionManager {

    public static String imageKey = "image";
    Context context;
    int retryCount = 0;
    SharedPreferences.Editor editor;
    /**
     * prefs and editor are bound to this class's file at construction; the Context is kept for
     * PrefsStore calls and for starting activities.
     */
    SharedPreferences prefs;

    public SessionManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(
                "AurumStorePref", Context.MODE_PRIVATE);

        // The one editor is shared by every method; because each method ends with commit, edits
        // from one call are not left pending for the next.
        editor = prefs.edit();
    }

    /**
     * All fields and IsLoggedIn=true go out in a single commit, which applies them together.
     */
    public void saveSession(String uId,String firstName,
                            String lastName, String email, String idOfUser, String pass) {
        editor.putBoolean("IsLoggedIn", true);
        editor.putString("uId", uId);
        editor.putString("firstname", firstName);
        editor.putString("lastname", lastName);
        editor.putString("email", email);
        editor.putString("idOfUser", idOfUser);
        editor.putString("password", pass);
        editor.commit();
    }

    /**
     * Builds a new map on each call with the same twelve keys; any key absent from the file maps
     * to null, which HashMap allows, so callers must null-check values.
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();

        user.put("email", prefs.getString("email", null));
        user.put("uId", prefs.getString("uId", null));
        user.put("firstname", prefs.getString("firstname", null));
        user.put("lastname", prefs.getString("lastname", null));
        user.put(imageKey, prefs.getString(imageKey, null));
        user.put("idOfUser", prefs.getString("idOfUser", null));
        // for sales Person
        user.put("salesPerson_id", prefs.getString("salesPerson_id", null));
        user.put("salesPerson_email",prefs.getString("salesPerson_email",null));
        user.put("salesPerson_status",prefs.getString("salesPerson_status",null));
        user.put("salesPerson_contact",prefs.getString("salesPerson_contact",null));
        user.put("salesPerson_name",prefs.getString("salesPerson_name",null));
        user.put("password", prefs.getString("password", null));

        return user;
    }

    /**
     * PrefsStore.clearPreferences removes its subset of keys, editor.clear wipes this file, and
     * the finger-touch flag then goes to PrefsStore's file, which editor.clear does not touch.
     */
    public void logout() {
        PrefsStore.clearPreferences(context);
        editor.clear();
        editor.commit();

        PrefsStore.setFingerTouch(context,false);

        Intent i = new Intent(context, LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK lets startActivity work from a Context that is not an Activity; CLEAR_TOP
        // removes activities above an existing LoginActivity in its task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * Unlike logout, PrefsStore.clearPreferences is not called, so filters and sort settings
     * remain. When fromLogin is true the context must be an Activity, because LogoutTask casts it.
     */
    public void logoutWithServer(String sellerId, boolean fromLogin) {
        editor.clear();
        editor.commit();
        PrefsStore.setFingerTouch(context,false);
        if(fromLogin) {
            new LogoutTask(sellerId).execute();
        } else {
            Intent i = new Intent(context, LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    /**
     * Also sets IsLoggedIn to true alongside the password.
     */
    public void savePassword(String pass) {
        editor.putBoolean("IsLoggedIn", true);
        editor.putString("password", pass);
        editor.commit();
    }

    public void saveUserInfo(String firstName, String lastName, String email) {
        editor.putBoolean("IsLoggedIn", true);
        editor.putString("firstname", firstName);
        editor.putString("lastname", lastName);
        editor.putString("email", email);
        editor.commit();
    }

    /**
     * doInBackground does no work, so onPostExecute runs right after the request is sent and
     * starts LoginActivity without waiting for the putJson callback.
     */
    class LogoutTask extends AsyncTask<Void, Void, Void> {

        String sellerId;

        public LogoutTask(String sellerId) {
            this.sellerId = sellerId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Sent from here: putJson shows its progress dialog, which needs the UI thread.
            String logoutUrl = ApiUrls.logoutUrl + sellerId;

            // The cast throws ClassCastException when the SessionManager was built with a Context
            // that is not an Activity.
            JsonApi.putJson((Activity)context, logoutUrl, new JSONObject(), true, new ResponseCallback() {
                @Override
                public void onError(String errorResponse) {
                }
                @Override
                public void onResponse(String response) {

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getInt throws JSONException if status is missing or not numeric; that
                        // exception is caught below and only printed.
                        int status = jsonObject.getInt("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void s) {
            super.onPostExecute(s);
            Intent i = new Intent(context, LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

}
