/*
 * Turns a list of activity records into list rows of two kinds. Items whose cell id is "section"
 * become header rows that show only the name, and all other items become rows that show the name
 * and the average. getItemViewType picks the kind from each item's cell id, and getViewTypeCount
 * declares two kinds. The ListView therefore hands getView only recycled views of the same kind,
 * so getView can trust the ViewHolder it finds in a recycled view's tag.
 */
package com.melralor.upn.grades;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.upn.R;
import com.melralor.upn.grades.model.ActivitiesVO;

import java.util.List;

public class GradesProfessorActivitiesAdapter extends ArrayAdapter<ActivitiesVO> {

    public GradesProfessorActivitiesAdapter(Context context, List<ActivitiesVO> items) {
        // The layout id given to ArrayAdapter is the item layout, but getView is overridden and
        // inflates its own layout for each row kind.
        super(context, R.layout.grades_professor_activities_list_cell_item_normal_p_stype1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);

        ViewHolder voHolder = null;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            voHolder = new ViewHolder();
            if (type == 0) {
                convertView = inflater.inflate(R.layout.grades_professor_activities_list_cell_section_normal_p_stype1, parent, false);
                // Section header views get their click and long-click handlers cleared and
                // long-clicking turned off.
                convertView.setOnClickListener(null);
                convertView.setOnLongClickListener(null);
                convertView.setLongClickable(false);

                voHolder.activityName = (TextView) convertView.findViewById(R.id.grades_activity_name);
            } else {
                convertView = inflater.inflate(R.layout.grades_professor_activities_list_cell_item_normal_p_stype1, parent, false);

                voHolder.activityName = (TextView) convertView.findViewById(R.id.grades_activity_name);
                voHolder.activityPercentage = (TextView) convertView.findViewById(R.id.grades_activity_percentage);
            }

            // The holder is stored in the tag so later recycles of this view can skip
            // findViewById.
            convertView.setTag(voHolder);
        } else {
            voHolder = (ViewHolder) convertView.getTag();
        }

        ActivitiesVO vo = getItem(position);

        // Section holders never set activityPercentage, so header rows must only fill the name.
        if (type == 0) {
            voHolder.activityName.setText(vo.getActivityName());
        } else {
            voHolder.activityName.setText(vo.getActivityName());
            voHolder.activityPercentage.setText(vo.getActivityAverage());
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        ActivitiesVO vo = getItem(position);
        // The cell id must not be null, because equals is called on it; any value other than
        // exactly "section" gives an item row.
        if (vo.getCellId().equals("section"))
            return 0;
        else
            return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Caches a row's text views; activityPercentage stays null for section rows.
     */
    private static class ViewHolder {
        TextView activityName;
        TextView activityPercentage;
    }

    @Override
    public ActivitiesVO getItem(int position) {
        return super.getItem(position);
    }
}
