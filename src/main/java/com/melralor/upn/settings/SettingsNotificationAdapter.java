/*
 * Binds each notification category to a recycled row showing its name, an optional description and
 * a check box that mirrors the active flag. The adapter sets no listener on the check box; changes
 * come from the list's item click in SettingsNotificationsFragment, which flips the item and calls
 * notifyDataSetChanged.
 */
package com.melralor.upn.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melralor.upn.R;
import com.melralor.upn.settings.model.SettingsNotificationVO;

import java.util.List;

/**
 * Shows each notification category with a check box telling whether it is on.
 */
public class SettingsNotificationAdapter extends ArrayAdapter<SettingsNotificationVO> {

    public SettingsNotificationAdapter(Context context, List<SettingsNotificationVO> items) {
        // The layout given to super is the same one getView inflates; because getView is
        // overridden, rows never come from the base class directly.
        super(context, R.layout.settings_notification_cell, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are inflated and looked up only for a new row; a recycled row carries its
        // ViewHolder in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.settings_notification_cell, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.settings_notification_name);
            viewHolder.desc = (TextView) convertView.findViewById(R.id.settings_notification_desc);
            viewHolder.active = (CheckBox) convertView.findViewById(R.id.settings_notification_check);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SettingsNotificationVO item = getItem(position);
        viewHolder.name.setText(item.getName());
        viewHolder.desc.setText(item.getDescription());
        // Visibility is set on every bind, because a recycled row may have had its description
        // hidden by an earlier item with no text.
        viewHolder.desc.setVisibility(item.getDescription() == null || item.getDescription().length() == 0 ? View.GONE : View.VISIBLE);
        // Set on every bind so a recycled row never keeps the previous item's checked state.
        viewHolder.active.setChecked(item.isActive());
        return convertView;
    }

    private static class ViewHolder {
        TextView name;
        TextView desc;
        CheckBox active;
    }
}
