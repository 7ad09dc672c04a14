/*
 * Turns a flat list of `ScheduleVO` into two kinds of row: day headers and class entries. Each
 * item's `getLevel()` serves as its view type. Level 0 inflates the section layout and binds only
 * the day name; the other level inflates the class layout and binds times, course, type, room and
 * module. Each inflated row keeps a `ViewHolder` in its tag, so recycled rows skip the
 * `findViewById` lookups.
 */
package com.melralor.upn.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.upn.R;
import com.melralor.upn.schedule.model.ScheduleVO;

import java.util.List;

public class ScheduleAdapter extends ArrayAdapter<ScheduleVO> {

    public ScheduleAdapter(Context context, List<ScheduleVO> objects) {
        super(context, R.layout.schedule_list_cell_item_normal_p_style1, objects );
    }

    /**
     * Only the fields for the row's own layout are set, so a header holder has just `dayName` and
     * an item holder has every other field.
     */
    private static class ViewHolder {
        TextView startTime;
        TextView endTime;
        TextView courseName;
        TextView courseCode;
        TextView type;
        TextView room;
        TextView module;
        TextView dayName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // With `TOTAL_GROUPED` at 2, each level must be 0 or 1; the list view uses this value to
        // index its recycled-view pools.
        int type = getItemViewType(position);

        if (convertView ==  null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            holder = new ViewHolder();

            switch (type) {

                case 0:
                    convertView = inflater.inflate(R.layout.schedule_list_cell_section_normal_p_style1, parent, false);
                    // Setting a click listener, even a null one, makes the view clickable, so the
                    // row takes taps itself and they do not reach as list item clicks.
                    convertView.setOnClickListener(null);
                    convertView.setOnLongClickListener(null);
                    convertView.setLongClickable(false);
                    holder.dayName = (TextView) convertView.findViewById(R.id.schedule_day_name);

                break;

                default:
                    convertView = inflater.inflate(R.layout.schedule_list_cell_item_normal_p_style1, parent, false);
                    convertView.setOnClickListener(null);
                    convertView.setOnLongClickListener(null);
                    convertView.setLongClickable(false);
                    holder.startTime = (TextView) convertView.findViewById(R.id.schedule_hour_start);
                    holder.endTime = (TextView) convertView.findViewById(R.id.schedule_hour_end);
                    holder.courseName = (TextView) convertView.findViewById(R.id.schedule_course_name);
                    holder.courseCode = (TextView) convertView.findViewById(R.id.schedule_course_code);
                    holder.type = (TextView) convertView.findViewById(R.id.schedule_type);
                    holder.room = (TextView) convertView.findViewById(R.id.schedule_room);
                    holder.module = (TextView) convertView.findViewById(R.id.schedule_module);
                break;

            }

            // The holder travels with the view, so when the list passes the view back as
            // `convertView` its fields are still set.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ScheduleVO schedule = getItem(position);

        // `TOTAL_GROUPED - 1` is 1, so a level-1 item gets the class layout's fields. Any other
        // level falls to the header branch, which needs `dayName` and so only works for level 0,
        // matching the inflation switch.
        if (type == ScheduleConstants.TOTAL_GROUPED - 1) {
            holder.startTime.setText(schedule.getStartTime());
            holder.endTime.setText(schedule.getEndTime());
            holder.courseName.setText(schedule.getCourseName());
            holder.courseCode.setText(schedule.getCourseCode());
            holder.type.setText(schedule.getClassroomType());
            // The room text is the localized classroom label with the room value appended directly
            // to it, adding no separator.
            holder.room.setText(getContext().getString(R.string.schedule_classroom) + schedule.getClassroom());
            holder.module.setText(schedule.getModule());
        } else {
            holder.dayName.setText(schedule.getDay());
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Tells the list view how many distinct row layouts to keep recycled views for.
        return ScheduleConstants.TOTAL_GROUPED;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getLevel();
    }

    @Override
    public ScheduleVO getItem(int position) {
        return super.getItem(position);
    }
}
