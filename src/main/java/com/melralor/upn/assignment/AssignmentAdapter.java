/*
 * Binds assignments to rows of one layout. A new row is inflated and its three text views are
 * cached in a ViewHolder stored as the row's tag; a recycled row gets them back from that tag.
 * Each bind then writes the status, the title and a date range built from four fields.
 */
package com.melralor.upn.assignment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.upn.R;
import com.melralor.upn.assignment.model.AssignmentVO;

import java.util.List;

/**
 * One row per assignment: its status (the server's category), its title and its dates.
 */
public class AssignmentAdapter extends ArrayAdapter<AssignmentVO> {

    /**
     * ArrayAdapter keeps the given list as its data, so add or clear on this adapter change the
     * caller's list.
     */
    public AssignmentAdapter(Context context, List<AssignmentVO> items) {
        super(context, R.layout.assignment_list_cell_item_normal_p_style1, items);
    }

    /**
     * Cached per row so that a recycled row skips findViewById on every bind.
     */
    private static class ViewHolder {
        TextView status;
        TextView title;
        TextView dates;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to reuse, so one is inflated and given its
        // holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.assignment_list_cell_item_normal_p_style1, parent, false);
            holder = new ViewHolder();
            holder.status = (TextView) convertView.findViewById(R.id.task_cell_status);
            holder.title = (TextView) convertView.findViewById(R.id.task_cell_title);
            holder.dates = (TextView) convertView.findViewById(R.id.task_cell_dates);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AssignmentVO item = getItem(position);
        holder.status.setText(item.getStatus());
        holder.title.setText(item.getTitle());
        // For example "01-03-2024 08:00:00 - 15-03-2024 23:59:00".
        holder.dates.setText(item.getStartDate() + " " + item.getStartTime() + " - " + item.getEndDate() + " " + item.getEndTime());

        return convertView;
    }

    /**
     * Delegates to ArrayAdapter, which returns the item at that index of the backing list.
     */
    @Override
    public AssignmentVO getItem(int position) {
        return super.getItem(position);
    }
}
