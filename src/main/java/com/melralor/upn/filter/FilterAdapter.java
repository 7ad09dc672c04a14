/*
 * Shows each Filter as a row with its name and a checkbox, and records ticks in itemSelected, a
 * map from row position to filter id that the caller passes in and reads back when saving. Rows
 * are recycled with a view holder. A row shows as checked when its position is in the map or its
 * Filter is marked selected.
 */
package com.melralor.upn.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melralor.upn.R;
import com.melralor.upn.filter.model.Filter;

import java.util.HashMap;
import java.util.List;

public class FilterAdapter extends ArrayAdapter<Filter> {

    private int[] colors;
    /**
     * Shared with the list fragment, which reads it on save; keys are positions, so the map holds
     * at most one id per row.
     */
    public HashMap<Integer, String> itemSelected;

    public FilterAdapter(Context context, List<Filter> objects, int[] colors, HashMap<Integer, String> itemSelected) {
        super(context, R.layout.filter_cell, objects);
        this.colors = colors;
        this.itemSelected = itemSelected;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        final View result;

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.filter_cell, parent, false);
            viewHolder.name = convertView.findViewById(R.id.filter_name);
            viewHolder.check = convertView.findViewById(R.id.filter_check);
            result = convertView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        final Filter item = getItem(position);

        viewHolder.name.setText(item.getName());

        // The listener is rebound on every call, before setChecked, so any change that setChecked
        // makes is recorded under this position and not under the row's earlier one.
        viewHolder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    itemSelected.put(position, item.getId());
                } else {
                    itemSelected.remove(position);
                }
            }
        });

        // For example, if position 2 is not in the map but its Filter is selected, the row shows
        // ticked; if the recycled box was unticked, the listener then adds 2 to the map.
        boolean checked = itemSelected.containsKey(position) || item.isSelected();
        viewHolder.check.setChecked(checked);

        return result;
    }

    private static class ViewHolder {
        TextView name;
        CheckBox check;
    }
}
