/*
 * Adapts SurveyVO items to recycled rows. getView fills four text views and hides the subject line
 * when getSubjectText returns empty text. getSubjectText is static and package-visible, so
 * SurveyDescriptionFragment builds its subject line with the same rule.
 */
package com.melralor.upn.survey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.upn.R;
import com.melralor.upn.survey.model.SurveyVO;

import java.util.List;

/**
 * One row per survey: name, subject and professor, closing date and the status text the server
 * sends.
 */
public class SurveyListAdapter extends ArrayAdapter<SurveyVO> {

    public SurveyListAdapter(Context context, List<SurveyVO> objects) {
        super(context, R.layout.survey_list_cell_item_normal_p_style1, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated and looked up only for a new row; recycled rows reuse the holder kept
        // in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.survey_list_cell_item_normal_p_style1, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.survey_name);
            holder.subject = (TextView) convertView.findViewById(R.id.survey_subject);
            holder.closeOn = (TextView) convertView.findViewById(R.id.survey_close_on);
            holder.status = (TextView) convertView.findViewById(R.id.survey_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SurveyVO survey = getItem(position);
        holder.name.setText(survey.getSurveyName());
        holder.subject.setText(getSubjectText(survey));
        // Visibility is set on every bind, because a recycled row may have been hidden for an
        // earlier survey.
        holder.subject.setVisibility(holder.subject.getText().length() > 0 ? View.VISIBLE : View.GONE);
        // The closing date is inserted into a string resource as its single format argument.
        holder.closeOn.setText(getContext().getString(R.string.survey_close_on, survey.getValidatyDate()));
        holder.status.setText(survey.getStatusDisplay());
        return convertView;
    }

    /**
     * "Subject - Professor", or whichever of the two is not empty.
     */
    static String getSubjectText(SurveyVO survey) {
        // Null names are treated as empty so the length checks below are safe.
        String subject = survey.getSubjectName() != null ? survey.getSubjectName() : "";
        String professor = survey.getProfessorName() != null ? survey.getProfessorName() : "";
        // Example: subject "A" and professor "B" give "A - B".
        if (subject.length() > 0 && professor.length() > 0) {
            return subject + " - " + professor;
        }
        // With one side empty, the other is returned unchanged; with both empty the result is "",
        // which hides the row's subject line.
        return subject + professor;
    }

    private static class ViewHolder {
        TextView name;
        TextView subject;
        TextView closeOn;
        TextView status;
    }
}
