/*
 * Wraps two mashup calls for notification settings. executeTask remembers the action and calls
 * callMashup for either known action; mashupFinishedWithResponse runs the base handling and then
 * branches on that remembered action. For a read, status "OK" parses the categories and hands them
 * to the fragment set with setFragment, "NOK" shows the server message, and anything else shows
 * the default error. A save is silent on "OK" and shows a toast otherwise. Each call overwrites
 * action, so one instance tracks one request at a time.
 */
package com.melralor.upn.settings;

import android.app.ProgressDialog;
import android.content.Context;

import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.upn.R;
import com.melralor.upn.settings.model.SettingsNotificationVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the user's notification categories for the settings screen, and saves the categories the
 * user turns on or off.
 */
public class SettingsTask extends MelralorTask {

    /**
     * Set by the last executeTask and read again when the reply arrives.
     */
    private String action;
    /**
     * Used only by the read branch; when it is unset, the parsed list is dropped.
     */
    private SettingsListFragment fragment;

    public SettingsTask(Context context) {
        super(context);
    }

    public SettingsTask(Context context, ProgressDialog dialog) {
        super(context);
        // Stored in the inherited dialog field; SettingsNotificationsFragment passes a
        // non-cancelable, indeterminate one.
        this.dialog = dialog;
    }

    public void setFragment(SettingsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean executeTask(String action, String service, HashMap<String, Object> params) {
        this.action = action;
        showError = true;

        // A String switch compares with equals; any other action returns false and sends no
        // request.
        switch (action) {
            case SettingsConstants.ACTION_GET_NOTIFICATION_PREFERENCES:
            case SettingsConstants.ACTION_SAVE_NOTIFICATION_PREFERENCES:
                return callMashup(service, params);
        }
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object data) throws MelralorException {
        super.mashupFinishedWithResponse(data);

        // When the base handling leaves the inherited response null, no branch runs and no toast
        // is shown.
        if (response == null) {
            return;
        }

        switch (action) {
            case SettingsConstants.ACTION_GET_NOTIFICATION_PREFERENCES:
                JSONObject categoriesResponse = response.optJSONObject(SettingsConstants.CATEGORIES_RESPONSE);
                // An absent status becomes "ERR", which lands in the default branch and shows the
                // generic error.
                String status = JsonParser.getString(categoriesResponse, "status", "ERR");
                switch (status) {
                    case "OK":
                        // A missing categories array gives an empty list rather than null.
                        ArrayList<SettingsNotificationVO> list = getCategories(categoriesResponse.optJSONArray("categories"));
                        // The list screen shows the categories only while it is still attached.
                        if (fragment != null && fragment.getActivity() != null) {
                            fragment.notificationSettings(list);
                        }
                        break;
                    case "NOK":
                        showToast(JsonParser.getString(categoriesResponse, "message", getContext().getString(R.string.defaultError)));
                        break;
                    default:
                        showToast(getContext().getString(R.string.defaultError));
                        break;
                }
                break;

            case SettingsConstants.ACTION_SAVE_NOTIFICATION_PREFERENCES:
                JSONObject saveResponse = response.optJSONObject(SettingsConstants.NOTIF_SAVE_USER_PREFERENCE_RESPONSE);
                String saveStatus = JsonParser.getString(saveResponse, "status", "ERR");
                // A missing save status also becomes "ERR" and shows the generic error; only "OK"
                // stays silent.
                if ("NOK".equals(saveStatus)) {
                    showToast(JsonParser.getString(saveResponse, "message", getContext().getString(R.string.defaultError)));
                } else if (!"OK".equals(saveStatus)) {
                    showToast(getContext().getString(R.string.defaultError));
                }
                break;
        }
    }

    /**
     * One category per element: {code, name, description, active}.
     */
    private ArrayList<SettingsNotificationVO> getCategories(JSONArray categories) {
        ArrayList<SettingsNotificationVO> list = new ArrayList<>();
        // A null array yields an empty list.
        if (categories != null) {
            for (int i = 0; i < categories.length(); i++) {
                try {
                    // A non-object element throws here and is skipped while the loop goes on; for
                    // example, [{...}, 5, {...}] yields two categories.
                    JSONObject item = categories.getJSONObject(i);
                    SettingsNotificationVO category = new SettingsNotificationVO();
                    category.setCode(JsonParser.getString(item, "code", ""));
                    category.setName(JsonParser.getString(item, "name", ""));
                    category.setDescription(JsonParser.getString(item, "description", ""));
                    // Missing text fields become empty strings; a missing active flag counts as
                    // on.
                    category.setActive(JsonParser.getBoolean(item, "active", true));
                    list.add(category);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }
}
