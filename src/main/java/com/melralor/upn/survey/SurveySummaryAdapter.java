/*
 * Binds a list of survey questions to rows that show each statement, numbered and read as HTML,
 * with its answer. The list is held by reference and setItems swaps it; the caller then calls
 * notifyDataSetChanged. getView reuses recycled rows through a ViewHolder kept in each row's tag.
 */
package com.melralor.upn.survey;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melralor.upn.R;
import com.melralor.upn.survey.model.SurveyQuestionVO;

import java.util.List;

/**
 * Rows of the survey summary: each shown question with its answer, or "not answered".
 */
public class SurveySummaryAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Not final, so setItems can replace the whole list.
     */
    private List<SurveyQuestionVO> items;

    public SurveySummaryAdapter(Context context, List<SurveyQuestionVO> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List<SurveyQuestionVO> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SurveyQuestionVO getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its two text views found once. A recycled row brings its
        // holder back through the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.survey_summary_list_cell_item_normal_p_style1, parent, false);
            holder = new ViewHolder();
            holder.question = (TextView) convertView.findViewById(R.id.survey_summary_question);
            holder.answer = (TextView) convertView.findViewById(R.id.survey_summary_answer);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SurveyQuestionVO question = getItem(position);
        String statement = question.getQuestionStatementDisplay();
        if (statement == null || statement.length() == 0) {
            statement = question.getQuestionStatement() != null ? question.getQuestionStatement() : "";
        }
        CharSequence text;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            text = Html.fromHtml(statement, Html.FROM_HTML_MODE_LEGACY);
        } else {
            text = Html.fromHtml(statement);
        }
        // Numbered by row, so questions left out of the list leave no gaps; the third row starts
        // with "3. ".
        holder.question.setText((position + 1) + ". " + text);

        // Choice answers are option names joined by "|".
        String answer = question.getAnswer().trim();
        // getAnswer must not be null. An answer of only spaces shows as not answered, and "A|C"
        // shows as "A, C".
        if (answer.length() > 0) {
            holder.answer.setText(answer.replace("|", ", "));
            // The colour is set in both branches because a recycled row keeps the colour of its
            // previous use.
            holder.answer.setTextColor(context.getResources().getColor(R.color.survey_answer));
        } else {
            holder.answer.setText(R.string.survey_not_answered);
            holder.answer.setTextColor(context.getResources().getColor(R.color.survey_not_answered));
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView question;
        TextView answer;
    }
}
