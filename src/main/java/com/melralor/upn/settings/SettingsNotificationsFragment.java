/*
 * Shows the categories handed over in its arguments; a tap flips the tapped item's active flag in
 * place, redraws the list, and posts every category as one JSON object of code to active flag. The
 * user fields come from shared preferences, and the request goes through a SettingsTask with a
 * non-cancelable progress dialog. Nothing is loaded here: without the "com.melralor.content"
 * argument the list stays empty and the empty view shows.
 */
package com.melralor.upn.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.upn.R;
import com.melralor.upn.settings.model.SettingsNotificationVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the notification categories of the user. A tap turns a category on or off and sends the
 * new choice to the server at once.
 */
public class SettingsNotificationsFragment extends FragmentMelralor implements AdapterView.OnItemClickListener {

    private final static String SCREEN_NAME = "SETTINGS NOTIFICATIONS";
    /**
     * Starts as an empty list so the adapter has something to wrap when no arguments arrive;
     * otherwise it is replaced by the deserialized list.
     */
    private List<SettingsNotificationVO> mItems = new ArrayList<SettingsNotificationVO>();
    private SettingsNotificationAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_notifications_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        getActivity().setTitle(getString(R.string.settings_notifications));

        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("com.melralor.content")) {
            mItems = (List<SettingsNotificationVO>) bundle.getSerializable("com.melralor.content");
        }

        // The adapter wraps this same list object, so a toggle made through the adapter changes
        // the list that saveNotificationSettings later iterates.
        mAdapter = new SettingsNotificationAdapter(getActivity(), mItems);
        ListView listView = (ListView) view.findViewById(R.id.settings_notifications_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        TextView empty = (TextView) view.findViewById(R.id.settings_notifications_empty);
        // With no items the list hides and this text view shows in its place.
        listView.setEmptyView(empty);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem returns the object held in mItems, so the flag changes in the shared list and
        // notifyDataSetChanged only rebinds the check box.
        SettingsNotificationVO item = mAdapter.getItem(position);
        item.setActive(!item.isActive());
        mAdapter.notifyDataSetChanged();
        saveNotificationSettings();
    }

    // --------------------------------------------------------------------------
    // envia al mashup las categorias activas e inactivas
    // --------------------------------------------------------------------------
    private void saveNotificationSettings() {
        // Preferences file named after the package, read for the user fields sent below.
        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        JSONObject categories = new JSONObject();
        try {
            for (SettingsNotificationVO item : mItems) {
                // Keys are category codes; a repeated code keeps only the last flag. Example:
                // "ann" true and "evt" false give {"ann":true,"evt":false}.
                categories.put(item.getCode(), item.isActive());
            }
        } catch (JSONException e) {
            // The try wraps the whole loop, so a failure stops it; categories added before it are
            // kept and the request is still sent.
            e.printStackTrace();
        }

        HashMap<String, Object> data = new HashMap<String, Object>();
        // Missing preferences are sent as empty strings.
        data.put("userId", prefs.getString("userId", ""));
        data.put("userNC", prefs.getString("userNC", ""));
        data.put("roleId", prefs.getString("profile", ""));
        data.put("lang", "es");
        data.put("categories", categories);

        ProgressDialog sending = new ProgressDialog(getActivity());
        sending.setCancelable(false);
        sending.setIndeterminate(true);
        sending.setMessage(getString(R.string.sending));

        SettingsTask settingsTask = new SettingsTask(getActivity(), sending);
        // Each tap starts its own request, so quick taps send several saves, each carrying the
        // full state.
        settingsTask.executeTask(SettingsConstants.ACTION_SAVE_NOTIFICATION_PREFERENCES,
                SettingsConstants.NOTIF_SAVE_USER_PREFERENCE, data);
    }
}
