/*
 * Shows a read-only list of grade sub-components that comes entirely from the arguments bundle,
 * with no task or model call. The bundle carries the course, a list of string maps, an optional
 * student and an optional screen name. onCreateView fills the header, creates a swipe-refresh
 * layout but disables it, and binds SubComponentAdapter to the maps. onDestroyView clears the
 * static activity reference.
 */
package com.melralor.upn.grades;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.upn.R;
import com.melralor.upn.course.model.CourseVO;
import com.melralor.upn.grades.model.StudentsVO;

import java.util.ArrayList;
import java.util.HashMap;

public class GradesSubComponentListFragment extends FragmentMelralor {


    /**
     * Each map supplies the keys gradeType, gradeValue, gradeColor and gradeAverage, which getView
     * reads.
     */
    private ArrayList<HashMap<String, String>> subComponent;
    private SubComponentAdapter mAdapter;
    private CourseVO courseSelected;
    private StudentsVO studentSelected;

    /**
     * Static; set in onCreateView and cleared in onDestroyView only if it still points at this
     * fragment's activity.
     */
    public static GradesActivity activity;


    public GradesSubComponentListFragment() {

        // Empty constructor required for fragment subclasses
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.grades_list_view_normal_p_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(android.R.color.white));

        activity = ((GradesActivity) getActivity());

        Bundle bundle = getArguments();
        if (bundle != null) {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> content = (HashMap<String, Object>) bundle.getSerializable("com.melralor.content");

            courseSelected = (CourseVO) content.get("course");
            subComponent = (ArrayList<HashMap<String, String>>) content.get("grades");

            // With a student, the heading shows the name and photo; without one, the heading view
            // is hidden.
            if (content.containsKey("student")) {
                studentSelected = (StudentsVO) content.get("student");

                TextView mNameText = (TextView) rootView.findViewById(R.id.grades_professor_grd_by_stu_student_textview);
                ImageView mImage = (ImageView) rootView.findViewById(R.id.grades_professor_grd_by_stu_student_imageview);

                mNameText.setText(studentSelected.getStudentName());

                // Glide loads the URL as given, with the placeholder shown while loading and on
                // error, and dontAnimate skips the fade.
                Glide.with(getActivity())
                        .load(studentSelected.getUrl())
                        .error(R.drawable.user_img_placeholder)
                        .placeholder(R.drawable.user_img_placeholder)
                        .dontAnimate()
                        .into(mImage);

            } else {
                rootView.findViewById(R.id.heading).setVisibility(View.GONE);
            }

            // Without this entry, screenName keeps whatever FragmentMelralor gives it by default.
            if (content.containsKey("SCREEN_NAME")) {
                screenName = content.get("SCREEN_NAME").toString();
            }
        }

        activity.setTitle(getString(R.string.grades_list_title_text_view));
        // Clears any subtitle left by an earlier screen.
        activity.setSubtitle(null);

        // Always hidden. The by-student caller only opens this screen when the list has at least
        // one item.
        rootView.findViewById(R.id.grades_empty_list_textview).setVisibility(View.GONE);

        // Created with no listener and disabled, so a pull gesture does nothing on this static
        // list.
        SwipeRefreshLayout swipeRefreshLayout = StyleMelralor.createSwipeRefresh(rootView, R.id.grades_container, null);
        swipeRefreshLayout.setEnabled(false);


        // Add Header title
        TextView mCourseText = (TextView) rootView.findViewById(R.id.grades_course_name_text_view);
        TextView mCourseCodeText = (TextView) rootView.findViewById(R.id.grades_course_code_text_view);
        // The course is read without a check, so the arguments must include "course".
        mCourseText.setText(courseSelected.getCourseName());
        mCourseCodeText.setText(courseSelected.getCourseCodeDisplay());

        mAdapter = new SubComponentAdapter(getActivity(), subComponent);
        ListView myListView = (ListView) rootView.findViewById(R.id.grades_list_listview);
        myListView.setAdapter(mAdapter);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the shared static only if it still refers to this fragment's host activity. A
        // reference to a different activity instance is kept.
        if (activity == getActivity()) {
            activity = null;
        }
    }

    /**
     * Inner class, so getItem can read the fragment's subComponent field directly.
     */
    class SubComponentAdapter extends ArrayAdapter<HashMap<String, String>> {

        public SubComponentAdapter(Context context, ArrayList<HashMap<String, String>> subComponent) {
            super(context, R.layout.course_detail_professor_cell, subComponent);
        }

        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            final ViewHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.grades_list_cell_item_normal_p_style1, parent, false);
                // Removes click and long-click handling on the row, and the ListView gets no item
                // listener here, so rows do not react to taps.
                convertView.setOnClickListener(null);
                convertView.setOnLongClickListener(null);
                convertView.setLongClickable(false);

                holder = new ViewHolder();

                holder.gradeName = (TextView) convertView.findViewById(R.id.grades_name);
                holder.grade = (TextView) convertView.findViewById(R.id.grades_grade);
                holder.percentage = (TextView) convertView.findViewById(R.id.grades_percentage);

                // INVISIBLE keeps the arrow's space in the layout while hiding it, because these
                // rows have no further drill-down.
                convertView.findViewById(R.id.grade_arrow).setVisibility(View.INVISIBLE);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final HashMap<String, String> map = getItem(position);

            holder.gradeName.setText(map.get("gradeType"));
            holder.grade.setText(map.get("gradeValue"));
            // Color.parseColor accepts forms such as "#RRGGBB" or a named color and throws
            // IllegalArgumentException for any other string.
            holder.grade.setTextColor(Color.parseColor(map.get("gradeColor")));
            holder.percentage.setText(map.get("gradeAverage"));

            return convertView;

        }

        /**
         * Returns from subComponent, the same list object given to the constructor, so it matches
         * the adapter's count.
         */
        @Override
        public HashMap<String, String> getItem(int position) {
            return subComponent.get(position);
        }

    }

    private static class ViewHolder {
        TextView gradeName;
        TextView grade;
        TextView percentage;
    }

}
