/*
 * Binds one row per student grade record, each with a read-only grade label and an EditText
 * stacked in the same row. The editMode flag decides which of the two is visible whenever a row is
 * bound. When a row's EditText loses focus, its listener checks the text. Empty text raises a
 * dialog, while a numeric value that differs from the stored grade is written to the item and
 * label and confirmed with a toast. Non-numeric text is ignored. getViewByPosition lets the list
 * fragment reach a row's views whether or not that row is on screen.
 */
package com.melralor.upn.grades;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melralor.appcore.utils.UtilsMelralor;
import com.melralor.upn.R;
import com.melralor.upn.grades.model.GradesByActivityVO;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GradesProfessorGradesByActivityAdapter extends ArrayAdapter<GradesByActivityVO> {

    /**
     * Caches a row's views; the tag of every inflated row holds one.
     */
    public static class ViewHolder {
        EditText mEditGrade;
        TextView grade;
        TextView studentName;
        ImageView image;
    }

    private Context context;
    // Set by the fragment's edit and send items, so rows built or rebound as they scroll in match.
    boolean editMode;

    public GradesProfessorGradesByActivityAdapter(Context context, List<GradesByActivityVO> items) {
        super(context, R.layout.grades_professor_grd_by_act_list_item_cell_normal_style1, items);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder voHolder = null;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.grades_professor_grd_by_act_list_item_cell_normal_style1, parent, false);
            convertView.setOnClickListener(null);
            convertView.setOnLongClickListener(null);
            convertView.setLongClickable(false);

            voHolder = new ViewHolder();

            voHolder.image =  (ImageView) convertView.findViewById(R.id.grades_grd_by_act_image_imageview);
            voHolder.studentName = (TextView) convertView.findViewById(R.id.grades_grd_by_act_name_list_textview);
            voHolder.grade = (TextView) convertView.findViewById(R.id.grades_grd_by_act_grade_list_textview);
            voHolder.mEditGrade = (EditText) convertView.findViewById(R.id.grade_edit_grade);

            convertView.setTag(voHolder);
        } else {
            voHolder = (ViewHolder) convertView.getTag();
        }

        GradesByActivityVO vo = getItem(position);

        voHolder.studentName.setText(vo.getStudentFullName());
        voHolder.grade.setText(vo.getGrade());
        // The EditText is reset to the stored grade on every bind, so only text already written
        // back by the focus listener survives a row being recycled.
        voHolder.mEditGrade.setText(vo.getGrade());
        voHolder.mEditGrade.setVisibility(editMode ? View.VISIBLE : View.INVISIBLE);
        voHolder.grade.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
        // parseColor throws IllegalArgumentException on an unparseable string, so each grade color
        // must be a color string Color accepts, such as "#RRGGBB".
        voHolder.grade.setTextColor(Color.parseColor(vo.getGradeColor()));

        // A fresh listener is attached on every bind, capturing this position and this row's
        // label, so a recycled view does not keep writing to the item it showed before.
        voHolder.mEditGrade.setOnFocusChangeListener(new ChangeListenerEditText(position, voHolder.grade));

        // The small image URL must be non-null; an empty one loads the placeholder drawable
        // instead of a network image.
        if (vo.getImageUrlSmall().equals("")) {
            Picasso.get().load(R.drawable.user_img_placeholder)
                    .error(R.drawable.user_img_placeholder)
                    .placeholder(R.drawable.user_img_placeholder)
                    .into(voHolder.image);
        } else {
            Picasso.get().load(vo.getImageUrlSmall())
                    .error(R.drawable.user_img_placeholder)
                    .placeholder(R.drawable.user_img_placeholder)
                    .into(voHolder.image);
        }

        return convertView;
    }

    /**
     * Maps an adapter position to a view. For example, with first visible position 10 and 5
     * children, positions 10 to 14 are on screen, so position 12 returns child 2. Position 3
     * instead goes to getView with no convertView, which inflates a detached row that is not
     * shown; edits to that row never reach the screen.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }


    private class ChangeListenerEditText implements View.OnFocusChangeListener {
        private int position;
        private TextView mGrade;

        public ChangeListenerEditText(int pos, TextView grd) {
            this.position = pos;
            this.mGrade = grd;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                // v is the EditText itself, and View.findViewById returns the view itself when its
                // own id matches, so this yields v.
                EditText mEditGrade = (EditText) v.findViewById(R.id.grade_edit_grade);
                String grade = mEditGrade.getText().toString().trim();
                // Text that is blank after trimming only shows the invalid-grade dialog and leaves
                // the stored grade unchanged.
                if (grade.length() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setPositiveButton(getContext().getString(R.string.ok), null);
                    builder.setCancelable(false);
                    builder.setMessage(getContext().getString(R.string.grades_invalid_grade));
                    builder.show();
                } else if (UtilsMelralor.isNumeric(grade)) {
                    // The comparison is on strings, so stored "15" and typed "15" produce no
                    // update or toast, but typed "15.0" counts as a change.
                    if (!getItem(position).getGrade().equals(grade)) {
                        getItem(position).setGrade(grade);
                        mGrade.setText(grade);
                        Toast.makeText(getContext(), getContext().getString(R.string.grades_send_message), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
