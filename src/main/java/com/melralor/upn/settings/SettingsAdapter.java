package com.melralor.upn.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.upn.R;
import com.melralor.upn.settings.model.SettingsVO;

import java.util.List;

/**
 * Adapter used to display the settings list
 */
public class SettingsAdapter extends ArrayAdapter<SettingsVO> {

    /**
     * Kept so getCount, getItem and getItemViewType read this list directly instead of through
     * ArrayAdapter.
     */
    private List<SettingsVO> settings;

    public SettingsAdapter(Context context, List<SettingsVO> settings) {

        super(context, R.layout.settings_list_cell_header_normal_p_style1, settings);

        this.settings = settings;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 0 is a header and 1 is an item. These values must stay within getViewTypeCount so that
        // recycled rows keep a matching layout.
        int viewType = getItemViewType(position);
        ViewHolder viewHolder;

        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(getContext());

            //If ListView item is header, create header view holder
            if (viewType == 0) {
                convertView = inflater.inflate(R.layout.settings_list_cell_header_normal_p_style1, parent, false);
                // Header rows do not react to clicks or long clicks.
                convertView.setOnClickListener(null);
                convertView.setOnLongClickListener(null);
                convertView.setLongClickable(false);
                viewHolder = new ViewHolder();
                // Header holders have no arrow. Arrow access below is always guarded by isHeader.
                viewHolder.name = (TextView) convertView.findViewById(R.id.settings_name);
            } else {
                convertView = inflater.inflate(R.layout.settings_list_cell_item_normal_p_style1, parent, false);
                //If ListView item is not header, create content view holder
                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) convertView.findViewById(R.id.settings_name);
                viewHolder.arrow = (ImageView) convertView.findViewById(R.id.settings_arrow);
            }

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //Get settings at the specified position
        SettingsVO settings = getItem(position);

        //Render settings name
        viewHolder.name.setText(settings.getName());

        //If settings is not header and not available
        if (!settings.isHeader() && !settings.isAvailable()) {
            //Don't render arrow to user
            viewHolder.arrow.setVisibility(View.GONE);
        } else if (!settings.isHeader()) {
            //Recycled views may have the arrow hidden
            viewHolder.arrow.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {

        return settings.get(position).isHeader() ? 0 : 1;
    }

    @Override
    public int getCount() {

        return settings.size();
    }

    @Override
    public SettingsVO getItem(int position) {

        return settings.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The id is the row position, so it changes when the list changes.
        return position;
    }

    //This is needed as we have more than one viewType
    @Override
    public int getViewTypeCount() {

        return 2;
    }

    //ViewHolder is used for improve performance and avoid ANRs
    private static class ViewHolder {
        TextView name;
        ImageView arrow;
    }

}
