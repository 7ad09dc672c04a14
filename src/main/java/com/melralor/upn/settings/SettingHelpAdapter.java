/*
 * Shows a list of SettingsHelpVO items as rows with a title, a description and an icon. getView
 * inflates a new row only when the list passes no recycled view. It caches the row's three child
 * views in a ViewHolder stored as the row's tag. On every call, recycled or new, it fills those
 * views from the item at that position.
 */
package com.melralor.upn.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.upn.R;
import com.melralor.upn.settings.model.SettingsHelpVO;

import java.util.List;

public class SettingHelpAdapter extends ArrayAdapter<SettingsHelpVO>{

    public SettingHelpAdapter(Context context, List<SettingsHelpVO> settingsSettingsHelpVOList) {
        super(context,R.layout.settings_help_list_cell_item_normal_p_style1 ,settingsSettingsHelpVOList );

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.settings_help_list_cell_item_normal_p_style1, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) convertView.findViewById(R.id.settings_help_title_text_view);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.settings_help_icon);
                viewHolder.desc = (TextView) convertView.findViewById(R.id.settings_help_desc_text_view);

            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SettingsHelpVO settingsHelpVO = getItem(position);
        // Prepending "" turns each value into a String, so a null name or description is displayed
        // as the text null.
        viewHolder.name.setText("" + settingsHelpVO.getName());
        viewHolder.desc.setText("" + settingsHelpVO.getDesc());
        // getIconName supplies a drawable resource id, not a file name, since setImageResource
        // takes an int.
        viewHolder.icon.setImageResource(settingsHelpVO.getIconName());

        return convertView;
    }

    //ViewHolder is used for improve performance and avoid ANRs
    private static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView desc;
    }

}
