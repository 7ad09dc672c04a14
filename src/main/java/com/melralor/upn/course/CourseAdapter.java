/*
 * Feeds a ListView of courses mixed with section headers and picks one of two row layouts from
 * each item's level. Header rows show only the name. Subject rows show name, code and type, plus a
 * notification icon when any of five resource codes has an unread notification for that course.
 * Rows are recycled through a ViewHolder stored as the view's tag.
 */
package com.melralor.upn.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.appcore.notification.model.NotificationCoreModel;
import com.melralor.upn.R;
import com.melralor.upn.course.model.CourseVO;

import java.util.ArrayList;
import java.util.List;

public class CourseAdapter extends ArrayAdapter<CourseVO> {

    private List<CourseVO> courses;
    /**
     * Resource codes queried in order against the notification model for each subject row.
     */
    private ArrayList<String> resourcesCourseDetail;

    public CourseAdapter(Context context, List<CourseVO> c) {
        super(context, R.layout.course_list_cell_subject_normal_p_style1, c);

        courses = c;

        resourcesCourseDetail = new ArrayList<>();
        resourcesCourseDetail.add("ann");
        resourcesCourseDetail.add("evt");
        resourcesCourseDetail.add("grd");
        resourcesCourseDetail.add("asg");
        resourcesCourseDetail.add("fil");
    }

    private static class ViewHolder {
        TextView courseName;
        TextView courseCode;
        TextView courseSection;
        TextView courseType;
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts: level 0 is a section header and any other level is a subject row. The list
        // needs every view type below this count, so levels must be 0 or 1.
        return CourseConstants.TOTAL_GROUPED;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getLevel();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);

        ViewHolder holder;

        // The list only hands back a recycled view of the same type, so the holder in its tag has
        // the fields this row's layout needs.
        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(getContext());
            holder = new ViewHolder();

            if (type == 0) {

                convertView = inflater.inflate(R.layout.course_list_cell_section_normal_p_style1, parent, false);

                holder.courseSection = (TextView) convertView.findViewById(R.id.course_section);
                // do not listen for any event
                holder.courseSection.setOnClickListener(null);
                // Header rows react to no taps or long presses.
                holder.courseSection.setOnLongClickListener(null);
                holder.courseSection.setLongClickable(false);
            } else {
                convertView = inflater.inflate(R.layout.course_list_cell_subject_normal_p_style1, parent, false);

                holder.courseName = (TextView) convertView.findViewById(R.id.course_name);
                holder.courseCode = (TextView) convertView.findViewById(R.id.course_code);
                holder.courseType = (TextView) convertView.findViewById(R.id.course_type);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getCount and getItem read this same list, so all three stay in step with it.
        CourseVO currentCourse = courses.get(position);

        if (type != 0) {

            holder.courseName.setText(currentCourse.getCourseName());
            holder.courseCode.setText(currentCourse.getCourseCode());
            holder.courseType.setText(currentCourse.getType());
            //highlighting of the icon according to whether or not you have any notification
            boolean highlight = false;
            // Stops at the first code with an unread notification. For example, if only "grd" is
            // unread, the loop checks ann, evt and grd, then shows the icon.
            for (int i = 0; i < resourcesCourseDetail.size(); i++) {
                highlight = NotificationCoreModel.getInstance().isNotificationUnread(resourcesCourseDetail.get(i), currentCourse.getCourseId(), null);
                if (highlight) {
                    break;
                }
            }
            if (highlight) {
                convertView.findViewById(R.id.course_notif_image).setVisibility(View.VISIBLE);
            } else {
                // GONE rather than INVISIBLE, so a recycled row that showed the icon loses both
                // the icon and its space.
                convertView.findViewById(R.id.course_notif_image).setVisibility(View.GONE);
            }
            //End highlighting of the icon according to whether or not you have any notification
        } else {
            holder.courseSection.setText(currentCourse.getCourseName());
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public CourseVO getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id does not follow its course when the list
        // changes.
        return position;
    }

}
