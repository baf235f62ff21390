/*
 * Shows one row per notification type, each with an email and a WhatsApp checkbox, and sends a
 * change to the server when the user toggles either box. Binding first sets both boxes from the
 * model with their listeners detached. It then attaches listeners that post the row's full
 * settings, with only the toggled channel taken from the checkbox. When the server replies with
 * status 200, the adapter shows the reply's message and asks the owning fragment to reload its
 * settings.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordalin.shivamjewels.Entity.NotificationModel;
import com.nordalin.shivamjewels.R;
import com.nordalin.shivamjewels.Utility.DialogHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.callback.ResponseCallback;
import app.config.ApiUrls;
import app.util.JsonApi;
import app.search.NotificationSettingsFragment;

public class NotificationSubscribeAdapter extends RecyclerView.Adapter<NotificationSubscribeAdapter.ViewHolder> {

    /**
     * Must be an Activity, because the network call and the toasts cast it. Any other Context
     * throws ClassCastException once a box is toggled.
     */
    Context context;
    ArrayList<NotificationModel.Datum> notifications;
    String userId;
    /**
     * Used only to call loadSettings after the server accepts a change.
     */
    NotificationSettingsFragment listener;
    public NotificationSubscribeAdapter(Context context, ArrayList<NotificationModel.Datum> notifications, String userId, NotificationSettingsFragment listener) {
        this.context = context;
        this.notifications = notifications;
        this.userId = userId;
        this.listener = listener;
    }

    /**
     * Posts the params built by a checkbox listener. The reply is parsed as JSON, and its message
     * is toasted whatever the status. A reply that is not valid JSON only prints a stack trace,
     * and the error callback does nothing, so a failed call leaves the checkbox as the user set
     * it.
     */
    private void sendSubscriptionUpdate(JSONObject params) {
        JsonApi.postJsonChecked((Activity) context, ApiUrls.changeNotiStatusUrl, params, true, new ResponseCallback() {
            @Override public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only status 200 triggers the reload. Any other status just shows the
                    // server's message.
                    if (jsonObject.getInt("status") == 200) {
                        DialogHelper.showToast((Activity) context,jsonObject.getString("message"));
                        listener.loadSettings();
                    } else {
                        DialogHelper.showToast((Activity) context, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override public void onError(String response) {}
        });
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.title.setText(notifications.get(position).notiType);
        // Drop listeners of a recycled row so setting the state below sends no update
        holder.emailCheckBox.setOnCheckedChangeListener(null);
        holder.whatsAppCheckBox.setOnCheckedChangeListener(null);
        // The model decides the checkbox state, so toggling a box changes only the view until the
        // settings are reloaded and bound again.
        if (notifications.get(position).isEmail) {
            holder.emailCheckBox.setChecked(true);
        } else {
            holder.emailCheckBox.setChecked(false);
        }
        if (notifications.get(position).isWappNoti) {
            holder.whatsAppCheckBox.setChecked(true);
        } else {
            holder.whatsAppCheckBox.setChecked(false);
        }
        // Sends isChecked for email but takes isWappNoti from the model. For example, a row with
        // isEmail false and isWappNoti true sends isEmail true and isWappNoti true when email is
        // checked.
        holder.emailCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("order", notifications.get(position).order);
                    object.put("notiType", notifications.get(position).notiType);
                    object.put("isEmail", isChecked);
                    object.put("isWappNoti", notifications.get(position).isWappNoti);

                    // The request wraps the row object under jsonOfObject and adds the userId that
                    // was passed to the constructor.
                    JSONObject params = new JSONObject();
                    params.put("jsonOfObject", object);
                    params.put("userId", userId);
                    sendSubscriptionUpdate(params);
                } catch (Exception e) {}
            }
        });
        // Mirrors the email listener: WhatsApp comes from the checkbox and email from the model.
        holder.whatsAppCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("order", notifications.get(position).order);
                    object.put("notiType", notifications.get(position).notiType);
                    object.put("isEmail", notifications.get(position).isEmail);
                    object.put("isWappNoti", isChecked);

                    JSONObject params = new JSONObject();
                    params.put("jsonOfObject", object);
                    params.put("userId", userId);
                    sendSubscriptionUpdate(params);
                } catch (Exception e) {}
            }
        });
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adpater_notificationsubscribe, null);

        ViewHolder vh = new ViewHolder(view);

        return vh;
    }

    @Override
    public int getItemCount() {
        // The row count follows the list held in the notifications field, so rows appear or
        // disappear only when that list changes.
        return notifications.size();
    }

    /**
     * Caches the title and the two checkboxes once per inflated row, so binding does not look them
     * up again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        CheckBox whatsAppCheckBox;
        CheckBox emailCheckBox;
        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            whatsAppCheckBox = itemView.findViewById(R.id.chkWhatsApp);
            emailCheckBox = itemView.findViewById(R.id.chkEmail);
        }
    }
}
