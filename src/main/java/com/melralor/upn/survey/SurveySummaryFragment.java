/*
 * Summarises a survey from SurveyQuestionModel: the questions whose hidden flag is not "true",
 * their answers through SurveySummaryAdapter, and the percentage answered. The key and survey from
 * the arguments are copied into static fields, so the static getQuestionList and
 * updateTextPercentage work on the screen created or resumed last. When
 * SurveyDescriptionFragment.isAnswered is true, row taps and the send button are not wired.
 * Otherwise a tap returns to that question, and the send button checks the mandatory answers and
 * starts a send task with every answer. onResume rebuilds the rows, or pops back to the list when
 * surveySent is set.
 */
package com.melralor.upn.survey;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.upn.R;
import com.melralor.upn.survey.model.SurveyQuestionModel;
import com.melralor.upn.survey.model.SurveyQuestionVO;
import com.melralor.upn.survey.model.SurveyVO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The shown questions of a survey with their answers and the share answered. Tapping a question
 * goes back to it; the send button sends every answer with SurveyTask once the mandatory questions
 * are answered. A survey already sent is shown read-only. The static fields let SurveyTask refresh
 * the screen and close it when the survey was sent.
 */
public class SurveySummaryFragment extends FragmentMelralor implements AdapterView.OnItemClickListener {

    private static final String SCREEN_NAME = "SURVEY SUMMARY";

    /**
     * Set up in onCreateView with the sending message and not cancellable; this class never shows
     * it.
     */
    public static ProgressDialog mProgressDialog;
    public static boolean visible = false;
    public static SurveyVO survey;
    /**
     * The shown questions as last read by onCreateView or onResume; the adapter holds this same
     * list.
     */
    public static List<SurveyQuestionVO> questionsVisibles;
    public static SurveySummaryAdapter mAdapter;
    /**
     * Set by SurveyTask when the send succeeded while this screen was not on view; onResume then
     * goes back to the list.
     */
    public static boolean surveySent = false;

    /**
     * Static so the static helpers read the key of the screen set up last. mKey keeps each
     * instance's own key.
     */
    private static String key;
    /**
     * Static because updateTextPercentage is static; while it is null, that method returns at
     * once.
     */
    private static TextView mPercentage;

    private String mKey;
    private SurveyVO mSurvey;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.survey_summary_view_normal_p_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(android.R.color.white));

        screenName = SCREEN_NAME;

        Bundle arguments = getArguments();
        mKey = arguments.getString(SurveyConstants.KEY);
        mSurvey = (SurveyVO) arguments.getSerializable(SurveyConstants.KEY_SURVEY);
        key = mKey;
        survey = mSurvey;
        // Read-only when SurveyDescriptionFragment.isAnswered reports the survey as answered.
        boolean readOnly = SurveyDescriptionFragment.isAnswered(mSurvey);

        SurveyActivity activity = (SurveyActivity) getActivity();
        activity.setTitle(getString(R.string.survey_summary_title));
        activity.setSubtitle(null);

        mPercentage = (TextView) rootView.findViewById(R.id.survey_summary_percentage);

        questionsVisibles = getQuestionList();
        mAdapter = new SurveySummaryAdapter(getActivity(), questionsVisibles);
        ListView listView = (ListView) rootView.findViewById(R.id.survey_summary_list);
        listView.setAdapter(mAdapter);

        Button sendButton = (Button) rootView.findViewById(R.id.survey_summary_send_btn);
        // In read-only mode neither the row tap nor the send button is wired.
        if (readOnly) {
            sendButton.setVisibility(View.GONE);
        } else {
            listView.setOnItemClickListener(this);
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendSurvey();
                }
            });
        }

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.sending));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        updateTextPercentage();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        visible = true;
        // Restored because another summary instance may have overwritten the static fields.
        key = mKey;
        survey = mSurvey;
        if (surveySent) {
            surveySent = false;
            // Pops down to and including the description entry, which brings the list screen back.
            getActivity().getSupportFragmentManager().popBackStack(SurveyConstants.BACK_STACK_DESCRIPTION, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            return;
        }
        // Read again because answers or hidden flags may have changed on the question screen.
        questionsVisibles = getQuestionList();
        mAdapter.setItems(questionsVisibles);
        mAdapter.notifyDataSetChanged();
        updateTextPercentage();
    }

    @Override
    public void onPause() {
        super.onPause();
        visible = false;
    }

    /**
     * The questions of the survey on view that are not hidden.
     */
    public static List<SurveyQuestionVO> getQuestionList() {
        List<SurveyQuestionVO> shown = new ArrayList<>();
        // Reads the static key, so it lists the survey of the screen set up last.
        for (SurveyQuestionVO question : SurveyQuestionModel.getInstance().getQuestionList(key)) {
            if (!"true".equals(question.getHidden())) {
                shown.add(question);
            }
        }
        return shown;
    }

    /**
     * Shows the share of shown questions that have an answer.
     */
    public static void updateTextPercentage() {
        if (mPercentage == null) {
            return;
        }
        List<SurveyQuestionVO> shown = getQuestionList();
        int answered = 0;
        for (SurveyQuestionVO question : shown) {
            if (question.getAnswer().trim().length() > 0) {
                answered++;
            }
        }
        // Integer division rounds down: 2 of 3 answered shows 66, and no shown questions shows 0.
        int percentage = shown.isEmpty() ? 0 : answered * 100 / shown.size();
        mPercentage.setText(mPercentage.getContext().getString(R.string.survey_percentage, percentage));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        // Maps the row back to its index in the full model list, hidden questions included;
        // indexOf gives -1 if the item is not found. A question screen that rebuilds its view
        // reads this static.
        SurveyQuestionFragment.position = SurveyQuestionModel.getInstance().getQuestionList(mKey).indexOf(mAdapter.getItem(index));

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // Back to the question screen this summary was opened from, which then shows that question.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            if (SurveyConstants.BACK_STACK_QUESTION.equals(fragmentManager.getBackStackEntryAt(i).getName())) {
                // Pops the summary entry inclusively; the question fragment below it rebuilds its
                // view at the position just set.
                fragmentManager.popBackStack(SurveyConstants.BACK_STACK_SUMMARY, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                return;
            }
        }
        // No question entry is on the back stack, so a new question screen is pushed. The position
        // goes into its arguments as well.
        Bundle bundle = new Bundle();
        bundle.putString(SurveyConstants.KEY, mKey);
        bundle.putSerializable(SurveyConstants.KEY_SURVEY, mSurvey);
        bundle.putInt(SurveyConstants.KEY_POSITION, SurveyQuestionFragment.position);
        SurveyQuestionFragment fragment = new SurveyQuestionFragment();
        fragment.setArguments(bundle);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.main_container, fragment);
        transaction.addToBackStack(SurveyConstants.BACK_STACK_QUESTION);
        transaction.commit();
        fragmentManager.executePendingTransactions();
    }

    /**
     * Sends every answer of the survey. Shown mandatory ("1") questions must be answered first.
     */
    private void sendSurvey() {
        // Only shown questions are checked, so a hidden mandatory question may stay empty.
        for (SurveyQuestionVO question : getQuestionList()) {
            if ("1".equals(question.getMandatory()) && question.getAnswer().trim().length() == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.survey_send_mandatory));
                builder.setPositiveButton(getString(R.string.ok), null);
                builder.show();
                return;
            }
        }

        SurveyQuestionModel questionModel = SurveyQuestionModel.getInstance();
        JSONArray answers = new JSONArray();
        // Every question in the model list is sent, hidden ones too, each with its hidden flag.
        for (SurveyQuestionVO question : questionModel.getQuestionList(mKey)) {
            JSONObject answer = new JSONObject();
            try {
                answer.put("id", question.getId());
                answer.put("timestamp", question.getTimestamp());
                answer.put("hidden", question.getHidden());
                // Same sentinel for an empty answer as SurveyTask's sync.
                answer.put("answer", question.getAnswer().length() == 0 ? "MelralorNull" : question.getAnswer());
                answers.put(answer);
            } catch (JSONException e) {
                Log.e("Survey", "Cannot build the JSONObject for survey, id : " + question.getId());
            }
        }

        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        HashMap<String, Object> params = new HashMap<>();
        params.put("roleId", prefs.getString("profile", null));
        params.put("userNC", prefs.getString("userNC", null));
        params.put("surveyId", mSurvey.getSurveyId());
        params.put("subjectId", mSurvey.getSubjectId());
        params.put("professorId", mSurvey.getProfessorId());
        params.put("programCode", mSurvey.getProgramCode());
        // timestamp and previousClientTS come from the model for this key. actualClientTS is the
        // client clock in seconds, not the server-offset time stamped on each answer.
        params.put("timestamp", questionModel.getTimestamp(mKey));
        params.put("clientSource", "MOBILE");
        params.put("answers", answers);
        params.put("previousClientTS", questionModel.getPreviousClientTS(mKey));
        params.put("actualClientTS", System.currentTimeMillis() / 1000);

        SurveyTask task = new SurveyTask(getActivity());
        task.setKey(mKey);
        task.setSurvey(mSurvey);
        task.setSurveyQuestions(mSurvey.getSurveyQuestion());
        // This fragment is handed to the task, as the question screen does for its sync.
        task.setFragment(this);
        task.executeTask(SurveyConstants.ACTION_SEND_SURVEY, SurveyConstants.SURVEY_SEND_SURVEY_CLIENT, params);
    }
}
