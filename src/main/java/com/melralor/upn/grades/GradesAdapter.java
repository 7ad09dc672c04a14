package com.melralor.upn.grades;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.appcore.notification.model.NotificationCoreModel;
import com.melralor.upn.R;
import com.melralor.upn.grades.model.GradesVO;

import java.util.List;

/**
 * Mixes section header rows and grade rows in one list, told apart by cellId.
 */
public class GradesAdapter extends ArrayAdapter<GradesVO> {

	private static class ViewHolder {
		private TextView gradeName;
        private TextView grade;
        private TextView percentage;
	}

	/**
	 * Constructor for the custom list
	 * @param context context of the list
	 * @param listItem list that is filled with information to display in grades list
	 */
	public GradesAdapter(Context context, List<GradesVO> listItem) {
		super(context, R.layout.grades_list_cell_item_normal_p_style1, listItem);
	}

    @Override
    public int getViewTypeCount() {
        // Must equal the number of values getItemViewType returns (0 and 1), so recycled views
        // come back with the matching layout.
        return 2;
    }

    @Override
	public int getItemViewType(int position) {
        GradesVO item = getItem(position);

        // cellId must not be null. "section" rows use the header layout, and everything else uses
        // the grade layout.
        if(item.getCellId().equals("section")) {
            return 0;
        }

        return 1;
    }

	/**
	 * Method that returns a view of the row that the list is going to create
	 * @param position - position of the row that is showing
	 * @param convertView - view of the row that is showing
	 * @param parent - parent of this list
	 * @return Returns a view of the row that the list is going to create
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			viewHolder = new ViewHolder();

            if(type == 0) {
                convertView = inflater.inflate(R.layout.grades_list_cell_section_normal_p_style1, parent, false);

                // Header rows get no click or long-click handling of their own.
                convertView.setOnClickListener(null);
                convertView.setOnLongClickListener(null);
                convertView.setLongClickable(false);

                viewHolder.gradeName = (TextView) convertView.findViewById(R.id.grades_section_name);
            } else {
                convertView = inflater.inflate(R.layout.grades_list_cell_item_normal_p_style1, parent, false);

                viewHolder.gradeName = (TextView) convertView.findViewById(R.id.grades_name);
                viewHolder.grade = (TextView) convertView.findViewById(R.id.grades_grade);
                viewHolder.percentage = (TextView) convertView.findViewById(R.id.grades_percentage);
            }

			convertView.setTag(viewHolder);
		} else {
			// A recycled view was built for the same type, so the holder fields for that type are
			// set.
			viewHolder = (ViewHolder) convertView.getTag();
		}

		GradesVO item = getItem(position);

        if(type == 0) {
            viewHolder.gradeName.setText(item.getGradeType());
        } else {
            viewHolder.gradeName.setText(item.getGradeType());
            viewHolder.grade.setText(item.getGrade());

            // An empty colour leaves the current text colour. A non-empty value must be a form
            // Color.parseColor accepts, such as "#RRGGBB", or it throws IllegalArgumentException.
            if(item.getGradeColor().length() > 0) {
                viewHolder.grade.setTextColor(Color.parseColor(item.getGradeColor()));
            }

            // Blank or single-space averages hide the percentage while keeping its space in the
            // row.
            if (item.getGradeAverage().equals("") || item.getGradeAverage().equals(" ") || item.getGradeAverage().equals(null)) {
                viewHolder.percentage.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.percentage.setText(item.getGradeAverage());
                viewHolder.percentage.setVisibility(View.VISIBLE);
            }

            // The arrow marks rows whose tap opens the subcomponent list in GradesListFragment.
            if (item.getSubComponent().size() == 0) {
                convertView.findViewById(R.id.grade_arrow).setVisibility(View.INVISIBLE);
            } else {
                convertView.findViewById(R.id.grade_arrow).setVisibility(View.VISIBLE);
            }

            if(NotificationCoreModel.getInstance().isNotificationUnread("grd", item.getCourseId(), null)) {
                convertView.findViewById(R.id.grades_notif_image).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.grades_notif_image).setVisibility(View.GONE);
            }
        }

		return convertView;
	}

    @Override
    public GradesVO getItem(int position) {
        return super.getItem(position);
    }
}
