/*
 * Turns an already grouped, flat list of HistoricalCourseVO items into three row kinds, chosen by
 * each item's level. Level 0 shows the program name, level 1 the semester, and level 2 a course
 * with its code, grade and status. Levels 0 and 1 share the header layout and differ only in the
 * text they set. Each newly inflated view keeps a ViewHolder in its tag, and recycled views reuse
 * it.
 */
package com.melralor.upn.historicalcourse;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.upn.R;
import com.melralor.upn.historicalcourse.model.HistoricalCourseVO;

import java.util.List;

public class HistoricalCourseAdapter extends ArrayAdapter<HistoricalCourseVO> {

    public HistoricalCourseAdapter(Context context, List<HistoricalCourseVO> course) {
        super(context, R.layout.historical_list_cell_item_normal_p_style1, course);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The ListView hands back a convertView only of the same view type, so the holder in its
        // tag has the fields this type needs.
        View view = convertView;
        final ViewHolder holder;
        final int type = getItemViewType(position);
        if(convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            holder = new ViewHolder();
            if(type == 0) {
                view = inflater.inflate(R.layout.historical_list_cell_career_normal_p_style1, parent, false);
                view.setOnClickListener(null);
                view.setOnLongClickListener(null);
                view.setLongClickable(false);
                holder.carrerDescription = (TextView) view.findViewById(R.id.historical_list_cell_career_textview);
            } else if(type == 1) {
                view = inflater.inflate(R.layout.historical_list_cell_career_normal_p_style1, parent, false);
                view.setOnClickListener(null);
                view.setOnLongClickListener(null);
                view.setLongClickable(false);
                holder.carrerDescription = (TextView) view.findViewById(R.id.historical_list_cell_career_textview);
            } else if (type == 2) {
                view = inflater.inflate(R.layout.historical_list_cell_item_normal_p_style1, parent, false);
                view.setOnClickListener(null);
                view.setOnLongClickListener(null);
                view.setLongClickable(false);
                holder.courseName = (TextView) view.findViewById(R.id.historical_coursename);
                holder.courseCode = (TextView) view.findViewById(R.id.historical_coursecode);
                holder.grade = (TextView) view.findViewById(R.id.historical_grade);
                holder.status = (TextView) view.findViewById(R.id.historical_status);
            }
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        HistoricalCourseVO course = getItem(position);
        if(type == 0) {
            holder.carrerDescription.setText(course.getProgramName());
        } else if(type == 1) {
            holder.carrerDescription.setText(course.getSemester());
        } else if(type == 2) {
            holder.courseName.setText(course.getCourseName());
            holder.courseCode.setText(course.getCourseCode());
            holder.grade.setText(course.getGrade());
            holder.status.setText(course.getStatus());
            // Color.parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException for a string it does not recognise. For example, "#2E7D32"
            // gives a green.
            holder.grade.setTextColor(Color.parseColor(course.getGradeColor()));
        }
        return view;

    }

    @Override
    public int getItemViewType(int position) {
        // The level doubles as the view type, so it must lie between 0 and getViewTypeCount() - 1.
        return getItem(position).getLevel();
    }

    @Override
    public int getViewTypeCount() {
        // Equals 3: one header type for each grouping getter in METHOD_TO_GROUP, plus the course
        // row.
        return HistoricalCourseConstants.TOTAL_GROUPED;
    }

    @Override
    public HistoricalCourseVO getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes when the list is cleared and refilled.
        return position;
    }

    /**
     * Header rows fill only carrerDescription; course rows fill the other four fields.
     */
    private static class ViewHolder{
        TextView courseCode;
        TextView courseName;
        TextView grade;
        TextView status;
        TextView carrerDescription;
    }

}
