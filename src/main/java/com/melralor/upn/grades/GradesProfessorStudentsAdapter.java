/*
 * Binds a list of StudentsVO to rows, each showing the student's name and photo. A ViewHolder
 * stored in the row's tag avoids repeated view lookups on recycled rows.
 */
package com.melralor.upn.grades;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melralor.upn.R;
import com.melralor.upn.grades.model.StudentsVO;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GradesProfessorStudentsAdapter extends ArrayAdapter<StudentsVO> {

    private Context context;

    public GradesProfessorStudentsAdapter(Context context, List<StudentsVO> objects) {
        super(context, R.layout.grades_professor_students_list_cell_item_normal_p_style1, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final ViewHolder holder;

        // Only a new row is inflated and searched for its views. A recycled row gets its holder
        // back from its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.grades_professor_students_list_cell_item_normal_p_style1, parent, false);

            holder = new ViewHolder();

            holder.image = (ImageView) convertView.findViewById(R.id.grades_students_image_imageview);
            holder.studentName = (TextView) convertView.findViewById(R.id.grades_students_name_list_textview);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final StudentsVO item = getItem(position);

        holder.studentName.setText(item.getStudentName());

        // Every bind issues a new image load, so a recycled row's old photo is replaced. An empty
        // URL falls back to the placeholder resource.
        if (item.getUrl().equals("")) {
            Picasso.get().load(R.drawable.user_img_placeholder).error(R.drawable.user_img_placeholder)
                    .placeholder(R.drawable.user_img_placeholder).into(holder.image);
        }
        else
        {
            Picasso.get().load(item.getUrl()).error(R.drawable.user_img_placeholder)
                    .placeholder(R.drawable.user_img_placeholder).into(holder.image);
        }

        return convertView;
    }

    /**
     * Static nested class, so it holds no reference to the adapter.
     */
    private static class ViewHolder{
        TextView studentName;
        ImageView image;
    }
}
