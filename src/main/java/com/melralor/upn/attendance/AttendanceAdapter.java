/*
 * Binds each AttendanceVO to a row of attendance_list_cell_item_normal_p_style1, showing its date,
 * start and end times and an icon for attended or missed. Rows are reused through a ViewHolder
 * kept in the view's tag, so findViewById runs only when a new row is inflated.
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
import com.melralor.upn.attendance.model.AttendanceVO;

import java.util.List;

public class AttendanceAdapter extends ArrayAdapter<AttendanceVO> {

    public AttendanceAdapter(Context context, List<AttendanceVO> attendancesList){
        super( context, R.layout.attendance_list_cell_item_normal_p_style1, attendancesList );

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from( getContext() );
            convertView = inflater.inflate( R.layout.attendance_list_cell_item_normal_p_style1, parent, false );
            viewHolder = new ViewHolder();

            viewHolder.date = (TextView) convertView.findViewById( R.id.attenDate );
            viewHolder.start = (TextView) convertView.findViewById( R.id.startTime );
            viewHolder.end = (TextView) convertView.findViewById( R.id.endTime );
            viewHolder.status = (ImageView) convertView.findViewById( R.id.attend_icon );


            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        AttendanceVO attendanceVO = getItem(position);
        viewHolder.date.setText(attendanceVO.getDate());
        viewHolder.start.setText(attendanceVO.getStart());
        viewHolder.end.setText(attendanceVO.getEnd());

        // Only the exact string "true" shows the attended icon, and any other value such as "True"
        // or "" shows the missed one; both branches set an image, so a reused row never keeps its
        // earlier icon.
        if (attendanceVO.getStatus().equals("true")) {
            viewHolder.status.setImageResource(R.drawable.attendance_attendance_icon);
        }else {
            viewHolder.status.setImageResource(R.drawable.attendance_unattendance_icon);
        }

        return convertView;
    }

    /**
     * Caches the row's four views, created once per inflated row and read back from the tag
     * afterwards.
     */
    private static class ViewHolder {

        TextView date;
        TextView start;
        TextView end;
        ImageView status;


    }
}
