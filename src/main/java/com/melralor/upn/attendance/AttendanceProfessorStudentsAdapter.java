/*
 * Lists a professor's students, binding each Attendance_Professor_StudentsVO's name, attendance
 * percentage and photo to a row of the professor-students layout. Views are reused through a
 * ViewHolder kept in the row's tag, and Picasso loads each photo asynchronously into the row's
 * ImageView.
 */
package com.melralor.upn.attendance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.upn.R;
import com.melralor.upn.attendance.model.Attendance_Professor_StudentsVO;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AttendanceProfessorStudentsAdapter  extends ArrayAdapter<Attendance_Professor_StudentsVO> {

    private Context context;

    public AttendanceProfessorStudentsAdapter(Context context, List<Attendance_Professor_StudentsVO> attendanceStudentsVOList){
        super( context, R.layout.attendance_professor_students_list_cell_item_normal_p_style1, attendanceStudentsVOList);

        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from( getContext() );
            convertView = inflater.inflate( R.layout.attendance_professor_students_list_cell_item_normal_p_style1, parent, false );
            viewHolder = new ViewHolder();

            viewHolder.image = (ImageView) convertView.findViewById( R.id.attenProfStudentsImage );
            viewHolder.name = (TextView) convertView.findViewById( R.id.attenProfStudentsName );
            viewHolder.percentage = (TextView) convertView.findViewById( R.id.attenProfStudentsPercentage );


            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Attendance_Professor_StudentsVO attendanceStudentsVO = getItem(position);
        viewHolder.name.setText(attendanceStudentsVO.getStudentName());
        viewHolder.percentage.setText(attendanceStudentsVO.getPercentage());

        // An empty URL loads the bundled placeholder directly, because Picasso rejects an empty
        // path; otherwise the placeholder shows while loading and stays if the load fails. Picasso
        // ties each request to its ImageView, so a recycled row's earlier load is replaced by this
        // one.
        if (attendanceStudentsVO.getURL().equals("")) {
            Picasso.get().load(R.drawable.user_img_placeholder).error(R.drawable.user_img_placeholder).placeholder(R.drawable.user_img_placeholder).into(viewHolder.image);
        }else{
            Picasso.get().load(attendanceStudentsVO.getURL()).error(R.drawable.user_img_placeholder).placeholder(R.drawable.user_img_placeholder).into(viewHolder.image);
        }




        return convertView;
    }

    /**
     * Holds the row's three views, found once when the row is inflated.
     */
    private static class ViewHolder {
        ImageView image;
        TextView name;
        TextView percentage;


    }
}
