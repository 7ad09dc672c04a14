/*
 * Shows a list of directory filter entries, one TextView per row with the entry's name, reusing
 * row views through a holder kept in the view tag. It also carries a map of checked items for its
 * callers.
 */
package com.melralor.upn.directory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.upn.directory.model.DirectoryFiltersVO;

import java.util.HashMap;
import java.util.List;

public class DirectoryAdapter extends ArrayAdapter<DirectoryFiltersVO> {

    /**
     * Held for callers through the accessors below; getView does not read it.
     */
    private HashMap<String, Object> itemChecked = new HashMap<>();
    private int layout;
    private Context context;

    public DirectoryAdapter(Context context, List<DirectoryFiltersVO> filtersVOList, int layout) {
        super(context, layout, filtersVOList);
        this.layout = layout;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mainViewholder;
        if (convertView == null) {
            mainViewholder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(layout, parent, false);
            // The inflated layout's root must itself be a TextView, or this cast fails.
            mainViewholder.name = (TextView) convertView;
            convertView.setTag(mainViewholder);
        } else {
            // A recycled row already carries its holder, so no lookup or inflation is repeated.
            mainViewholder = (ViewHolder) convertView.getTag();
        }

        DirectoryFiltersVO directoryFiltersVO = getItem(position);
        mainViewholder.name.setText(directoryFiltersVO.getName());

        return convertView;
    }

    public HashMap<String, Object> getItemChecked() {
        return itemChecked;
    }

    public void setItemChecked(HashMap<String, Object> itemChecked) {
        this.itemChecked = itemChecked;
    }

    private static class ViewHolder {
        TextView name;
    }
}
