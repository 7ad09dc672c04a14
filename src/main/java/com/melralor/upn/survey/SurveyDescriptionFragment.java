/*
 * Builds the question cache key from the arguments and the survey's ids, fills the detail views,
 * and on a button click starts a SurveyTask for the question list with that key, the survey and a
 * force-refresh flag. When a synced, non-empty list is cached, the fragment moves on by itself
 * right away; otherwise a progress dialog shows during the download. Both paths end in open, which
 * replaces main_container with the next fragment, passes it the key and survey, and pushes a named
 * back stack entry. The dialog is closed through the static hideProgress or when the view is
 * destroyed.
 */
package com.melralor.upn.survey;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.upn.R;
import com.melralor.upn.survey.model.SurveyQuestionModel;
import com.melralor.upn.survey.model.SurveyQuestionVO;
import com.melralor.upn.survey.model.SurveyVO;

import java.util.HashMap;
import java.util.List;

/**
 * Shows one survey (name, subject, closing date, status and description). Its button loads the
 * questions: a survey whose questions are already synced (sent or closed) opens from the cache,
 * any other is downloaded again. Once loaded, a sent survey opens its summary and any other its
 * questions. The questions are kept in SurveyQuestionModel under a key of their own per survey.
 */
public class SurveyDescriptionFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "SURVEY DESCRIPTION";

    /**
     * Static so hideProgress can reach it without an instance; it holds only the dialog of the
     * most recently created view.
     */
    private static ProgressDialog mProgressDialog;

    private SurveyVO survey;
    /**
     * Key of this survey's questions: the list key plus the survey, subject, professor and program.
     */
    private String key;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.survey_description_view_normal_p_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(android.R.color.white));

        screenName = SCREEN_NAME;

        Bundle arguments = getArguments();
        // The arguments must be present and hold a SurveyVO; the lines below dereference both.
        survey = (SurveyVO) arguments.getSerializable(SurveyConstants.KEY_SURVEY);
        // Example: list key "K", survey 12, subject 34, professor 56 and program "P" give
        // "K|12|34|56|P"; a null part appears as the text "null".
        key = arguments.getString(SurveyConstants.KEY) + "|" + survey.getSurveyId() + "|" + survey.getSubjectId()
                + "|" + survey.getProfessorId() + "|" + survey.getProgramCode();

        SurveyActivity activity = (SurveyActivity) getActivity();
        activity.setTitle(getString(R.string.survey_description_title));
        activity.setSubtitle(null);

        ((TextView) rootView.findViewById(R.id.survey_description_name)).setText(survey.getSurveyName());
        TextView subject = (TextView) rootView.findViewById(R.id.survey_description_subject);
        subject.setText(SurveyListAdapter.getSubjectText(survey));
        // Hidden when getSubjectText gives an empty string, the same rule the list rows use.
        subject.setVisibility(subject.getText().length() > 0 ? View.VISIBLE : View.GONE);
        ((TextView) rootView.findViewById(R.id.survey_description_close_on)).setText(getString(R.string.survey_close_on, survey.getValidatyDate()));
        ((TextView) rootView.findViewById(R.id.survey_description_status)).setText(survey.getStatusDisplay());

        // A null description becomes empty so Html.fromHtml always gets a string.
        String description = survey.getSurveyDescription() != null ? survey.getSurveyDescription() : "";
        TextView descriptionView = (TextView) rootView.findViewById(R.id.survey_description_text);
        // The flag-taking form exists from API 24; older versions use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            descriptionView.setText(Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY));
        } else {
            descriptionView.setText(Html.fromHtml(description));
        }

        // A new dialog is made for each view and replaces the static reference.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        Button start = (Button) rootView.findViewById(R.id.survey_description_start_btn);
        // The same answered test later chooses between the summary and the questions.
        start.setText(isAnswered(survey) ? R.string.survey_view_answers : R.string.survey_start);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadQuestions();
            }
        });

        return rootView;
    }

    /**
     * Downloads the questions unless the synced ones are cached. SurveyTask calls loadSummary or
     * loadQuestion when they arrive; with the cache this screen goes on by itself.
     */
    private void loadQuestions() {
        // Both conditions are needed: a synced survey whose cache under this key is empty is still
        // downloaded. getQuestionList must not return null here.
        boolean cached = survey.isQuestionsSync() && !SurveyQuestionModel.getInstance().getQuestionList(key).isEmpty();

        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        HashMap<String, Object> params = new HashMap<>();
        // Missing preferences are sent as null.
        params.put("roleId", prefs.getString("profile", null));
        params.put("userNC", prefs.getString("userNC", null));
        params.put("surveyId", survey.getSurveyId());
        params.put("subjectId", survey.getSubjectId());
        params.put("professorId", survey.getProfessorId());
        params.put("programCode", survey.getProgramCode());
        params.put("sequence", survey.getSurveyQuestion());

        if (!cached) {
            // The dialog appears only when a download will happen.
            mProgressDialog.show();
        }
        SurveyTask task = new SurveyTask(getActivity());
        task.setKey(key);
        task.setSurvey(survey);
        task.setSurveyQuestions(survey.getSurveyQuestion());
        task.setSurveyDescriptionFragment(this);
        // The task runs in both cases; with the cache it runs with forceRefresh false.
        task.setForceRefresh(!cached);
        task.executeTask(SurveyConstants.ACTION_GET_SURVEY_QUESTION_LIST, SurveyConstants.SURVEY_QUESTION_GET_LIST_CLIENT, params);

        // With the cache, navigation happens right after executeTask returns, without waiting for
        // a reply.
        if (cached) {
            if (isAnswered(survey)) {
                loadSummary();
            } else {
                loadQuestion();
            }
        }
    }

    public static void hideProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // Dismissed before the static reference is cleared, so a showing dialog does not outlive
        // its view.
        hideProgress();
        mProgressDialog = null;
        super.onDestroyView();
    }

    /**
     * Opens the summary of the answers.
     */
    public void loadSummary() {
        open(new SurveySummaryFragment(), SurveyConstants.BACK_STACK_SUMMARY);
    }

    /**
     * Opens the questions, or the summary when every question is hidden.
     */
    public void loadQuestion() {
        boolean anyVisible = false;
        for (SurveyQuestionVO question : SurveyQuestionModel.getInstance().getQuestionList(key)) {
            // Only the exact string "true" hides a question; null, "false" or "TRUE" count as
            // visible. Example: hidden values "true","true" open the summary, while "true",null
            // open the questions.
            if (!"true".equals(question.getHidden())) {
                anyVisible = true;
                break;
            }
        }
        if (anyVisible) {
            open(new SurveyQuestionFragment(), SurveyConstants.BACK_STACK_QUESTION);
        } else {
            loadSummary();
        }
    }

    private void open(Fragment fragment, String backStackName) {
        // The answer may arrive after the user left this screen.
        if (!isAdded()) {
            return;
        }
        // The next screen receives the same key and survey, so it reads the same cache entry.
        Bundle bundle = new Bundle();
        bundle.putString(SurveyConstants.KEY, key);
        bundle.putSerializable(SurveyConstants.KEY_SURVEY, survey);
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.main_container, fragment);
        // Named entries let the screens be popped by name.
        transaction.addToBackStack(backStackName);
        transaction.commit();
        // Runs the replace immediately so the new screen exists as soon as this method returns.
        fragmentManager.executePendingTransactions();
    }

    /**
     * Only the exact status "answered" counts; null or any other value is false.
     */
    static boolean isAnswered(SurveyVO survey) {
        return SurveyConstants.STATUS_ANSWERED.equals(survey.getUserStatus());
    }
}
