/*
 * Walks the user through a survey's questions, one screen per shown question. The questions are
 * held in SurveyQuestionModel under key. position is a static index into the model's full list,
 * and nextVisible, previousVisible and normalizePosition step it past questions whose hidden flag
 * is "true". showQuestion rebuilds the views for the current position, with binding set so the
 * listeners ignore the rebuild. Answers pass from the listeners or the text box through
 * markChanged into the model, and commitAnswer sends them with a sync task when the user moves on
 * or the screen pauses. goNext stops on an empty mandatory answer, then calls validateDependency
 * and loadQuestion to show the next shown question or the summary.
 */
package com.melralor.upn.survey;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.upn.R;
import com.melralor.upn.survey.model.SurveyOptionVO;
import com.melralor.upn.survey.model.SurveyQuestionModel;
import com.melralor.upn.survey.model.SurveyQuestionVO;
import com.melralor.upn.survey.model.SurveyVO;

import java.util.HashMap;
import java.util.List;

/**
 * Shows the survey's questions one at a time, skipping hidden ones. Single choice questions show
 * radio buttons, multiple choice ones check boxes and any other type a text box. A changed answer
 * is stamped with the server's clock, marked unsynced, and sent with SurveyTask's sync when the
 * user leaves the question. A mandatory ("1") question must be answered to go forward. Past the
 * last question the summary opens. The static fields let SurveyTask reach the screen on view.
 */
public class SurveyQuestionFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "SURVEY QUESTION";

    /**
     * True between onResume and onPause.
     */
    public static boolean visible = false;
    /**
     * The survey of the instance created or resumed last.
     */
    public static SurveyVO survey;
    /**
     * Index in the survey's full question list of the question on screen.
     */
    public static int position;
    /**
     * The instance created or resumed last; loadQuestion and validateDependency are public on it.
     */
    public static SurveyQuestionFragment instance;

    private String key;
    private SurveyVO mSurvey;
    /**
     * True while the views are filled in, so their listeners do not count it as an answer.
     */
    private boolean binding;
    /**
     * Set by markChanged and cleared by commitAnswer, so a sync only follows a changed answer.
     */
    private boolean answerChanged;

    private TextView mCounter;
    private TextView mCategory;
    private TextView mStatement;
    private TextView mMandatory;
    private RadioGroup mRadioGroup;
    private LinearLayout mCheckGroup;
    private EditText mAnswerText;
    private Button mNextButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // The arguments must be present; a fragment created without them throws
        // NullPointerException here.
        key = arguments.getString(SurveyConstants.KEY);
        mSurvey = (SurveyVO) arguments.getSerializable(SurveyConstants.KEY_SURVEY);
        // Opened from the summary on a given question, or else where the server says to resume.
        if (arguments.containsKey(SurveyConstants.KEY_POSITION)) {
            // From the summary this is an index into the full list, hidden questions included.
            position = arguments.getInt(SurveyConstants.KEY_POSITION);
        } else {
            position = SurveyQuestionModel.getInstance().getStartIndex(key);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.survey_question_view_normal_p_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(android.R.color.white));

        screenName = SCREEN_NAME;
        // Set here as well as in onResume, because the view exists before the fragment resumes.
        instance = this;
        survey = mSurvey;

        SurveyActivity activity = (SurveyActivity) getActivity();
        activity.setTitle(mSurvey.getSurveyName());
        // Clears any subtitle left by the previous screen.
        activity.setSubtitle(null);

        mCounter = (TextView) rootView.findViewById(R.id.survey_question_counter);
        mCategory = (TextView) rootView.findViewById(R.id.survey_question_category);
        mStatement = (TextView) rootView.findViewById(R.id.survey_question_statement);
        mMandatory = (TextView) rootView.findViewById(R.id.survey_question_mandatory);
        mRadioGroup = (RadioGroup) rootView.findViewById(R.id.survey_question_radio_group);
        mCheckGroup = (LinearLayout) rootView.findViewById(R.id.survey_question_check_group);
        mAnswerText = (EditText) rootView.findViewById(R.id.survey_question_answer);
        Button previousButton = (Button) rootView.findViewById(R.id.survey_question_prev_btn);
        mNextButton = (Button) rootView.findViewById(R.id.survey_question_next_btn);

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // After clearCheck the id is -1, and findViewById then returns null, so that call
                // is ignored.
                View checked = group.findViewById(checkedId);
                if (binding || checked == null) {
                    return;
                }
                SurveyQuestionVO question = getCurrentQuestion();
                List<SurveyOptionVO> options = question.getOptions();
                // The tag is the option's index, set when showQuestion added the button.
                int index = (Integer) checked.getTag();
                // Leaves one option selected: checking index 2 of 4 sets options 0, 1 and 3 to
                // false and option 2 to true.
                for (int i = 0; i < options.size(); i++) {
                    options.get(i).setOptionSelected(i == index);
                }
                // A single choice answer is the chosen option's name.
                question.setAnswer(options.get(index).getOptionName());
                markChanged(question);
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goPrevious();
            }
        });
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext();
            }
        });

        // A start index that falls on a hidden question is moved onto a shown one before drawing.
        normalizePosition();
        showQuestion();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again on resume so the statics point at this screen, for example after the summary
        // is popped.
        visible = true;
        instance = this;
        survey = mSurvey;
    }

    @Override
    public void onPause() {
        super.onPause();
        visible = false;
        // Any way of leaving the screen, including opening the summary or going to the background,
        // sends a pending change.
        commitAnswer();
    }

    /**
     * Recomputes which questions are shown after the answer of question changed, and moves
     * position to the first shown question from index on (the list size when there is none).
     *
     * @return true when a shown question was found.
     */
    public boolean validateDependency(SurveyQuestionVO question, int index) {
        List<SurveyQuestionVO> questions = getQuestions();
        if (question != null) {
            // The dependency update only runs when an answer changed; with a null question,
            // position just moves to the next shown one.
            newTask().updateDependency(questions);
        }
        // With 5 questions, index 3 and question 3 hidden, position becomes 4. If 3 and 4 are both
        // hidden, it becomes 5, the size, and the method returns false.
        position = nextVisible(index);
        return position < questions.size();
    }

    /**
     * Shows the question at position, or the summary when position is past the last question.
     */
    public void loadQuestion() {
        // Returns if the fragment is detached, since both branches need the activity or the views.
        if (!isAdded()) {
            return;
        }
        // A position at or past the size means no shown question follows, as validateDependency
        // reports, so the survey is done.
        if (position >= getQuestions().size()) {
            openSummary();
        } else {
            // Moves position onto a shown question in case it landed on a hidden one.
            normalizePosition();
            showQuestion();
        }
    }

    private void goNext() {
        SurveyQuestionVO question = getCurrentQuestion();
        // When the model has no question at position, for example in an empty survey, it goes
        // straight to the summary.
        if (question == null) {
            openSummary();
            return;
        }
        // The text box is read first, so a typed answer counts for the mandatory check.
        saveTextAnswer(question);
        // getAnswer must not be null here, and an answer of only spaces counts as empty.
        if ("1".equals(question.getMandatory()) && question.getAnswer().trim().length() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.survey_mandatory_alert));
            builder.setPositiveButton(getString(R.string.ok), null);
            builder.show();
            return;
        }
        // Sent before position moves, while getCurrentQuestion still returns this question.
        commitAnswer();
        // The search for the next shown question starts at the one after this question.
        validateDependency(question, position + 1);
        loadQuestion();
    }

    private void goPrevious() {
        // Committed first, while position still names the question being left.
        commitAnswer();
        // At index 3 with question 2 hidden, previous is 1. At the first shown question it is -1,
        // and popping the back stack leaves the question screen.
        int previous = previousVisible(position - 1);
        if (previous < 0) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            position = previous;
            showQuestion();
        }
    }

    private void openSummary() {
        Bundle bundle = new Bundle();
        bundle.putString(SurveyConstants.KEY, key);
        bundle.putSerializable(SurveyConstants.KEY_SURVEY, mSurvey);
        SurveySummaryFragment fragment = new SurveySummaryFragment();
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.main_container, fragment);
        // The summary's tap handler pops this named entry inclusively to return to the question
        // screen.
        transaction.addToBackStack(SurveyConstants.BACK_STACK_SUMMARY);
        transaction.commit();
        fragmentManager.executePendingTransactions();
    }

    /**
     * Fills the views with the question at position.
     */
    private void showQuestion() {
        SurveyQuestionVO question = getCurrentQuestion();
        // binding stays true until the end, so the clearCheck, check and setChecked calls below do
        // not count as answers.
        binding = true;
        mRadioGroup.clearCheck();
        mRadioGroup.removeAllViews();
        mCheckGroup.removeAllViews();
        mRadioGroup.setVisibility(View.GONE);
        mCheckGroup.setVisibility(View.GONE);
        mAnswerText.setVisibility(View.GONE);
        // No question: everything is blanked and binding is reset before the early return.
        if (question == null) {
            mCounter.setText("");
            mCategory.setVisibility(View.GONE);
            mStatement.setText("");
            mMandatory.setVisibility(View.GONE);
            binding = false;
            return;
        }

        // Counts only shown questions. Of 5 questions with question 1 hidden, position 3 reads 3
        // of 4.
        mCounter.setText(getString(R.string.survey_question_counter, countVisible(position + 1), countVisible(getQuestions().size())));

        String category = question.getCategory();
        // A category holding the text "null" counts as missing, like null or empty.
        boolean hasCategory = category != null && category.length() > 0 && !category.equals("null");
        mCategory.setText(hasCategory ? category : "");
        mCategory.setVisibility(hasCategory ? View.VISIBLE : View.GONE);

        // The display form of the statement comes first and the plain statement is the fallback.
        // Either one is read as HTML.
        String statement = question.getQuestionStatementDisplay();
        if (statement == null || statement.length() == 0) {
            statement = question.getQuestionStatement() != null ? question.getQuestionStatement() : "";
        }
        // The variant with flags exists from Android N; older versions use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mStatement.setText(Html.fromHtml(statement, Html.FROM_HTML_MODE_LEGACY));
        } else {
            mStatement.setText(Html.fromHtml(statement));
        }
        mMandatory.setVisibility("1".equals(question.getMandatory()) ? View.VISIBLE : View.GONE);

        List<SurveyOptionVO> options = question.getOptions();
        // qtype chooses the widget. Any value other than singlechoice or multichoice gets the text
        // box.
        if ("singlechoice".equals(question.getQtype())) {
            mRadioGroup.setVisibility(View.VISIBLE);
            for (int i = 0; i < options.size(); i++) {
                RadioButton radioButton = new RadioButton(getActivity());
                // A generated id lets the group's check and findViewById find each button.
                radioButton.setId(View.generateViewId());
                radioButton.setTag(i);
                radioButton.setText(options.get(i).getOptionName());
                mRadioGroup.addView(radioButton);
                // If several options are marked selected, the group ends with the last of them
                // checked.
                if (options.get(i).isOptionSelected()) {
                    mRadioGroup.check(radioButton.getId());
                }
            }
        } else if ("multichoice".equals(question.getQtype())) {
            mCheckGroup.setVisibility(View.VISIBLE);
            for (int i = 0; i < options.size(); i++) {
                // Final so the listener updates this option's own object.
                final SurveyOptionVO option = options.get(i);
                CheckBox checkBox = new CheckBox(getActivity());
                checkBox.setText(option.getOptionName());
                checkBox.setChecked(option.isOptionSelected());
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (binding) {
                            return;
                        }
                        option.setOptionSelected(isChecked);
                        SurveyQuestionVO current = getCurrentQuestion();
                        // The whole answer is rebuilt from all the options after each change.
                        current.setAnswer(joinSelected(current.getOptions()));
                        markChanged(current);
                    }
                });
                mCheckGroup.addView(checkBox);
            }
        } else {
            mAnswerText.setVisibility(View.VISIBLE);
            // The text box has no listener; saveTextAnswer reads it when the user leaves the
            // question.
            mAnswerText.setText(question.getAnswer());
        }

        // The label uses the hidden flags as they are now; Finish shows when no shown question
        // follows this one.
        mNextButton.setText(nextVisible(position + 1) < getQuestions().size() ? R.string.survey_next : R.string.survey_finish);
        binding = false;
    }

    /**
     * The text box is read when the user leaves the question.
     */
    private void saveTextAnswer(SurveyQuestionVO question) {
        // Only acts while the text box is visible, which is when the question is neither single
        // nor multiple choice.
        if (question != null && mAnswerText != null && mAnswerText.getVisibility() == View.VISIBLE) {
            // Trimmed before the compare, so added spaces alone do not count as a change.
            String text = mAnswerText.getText().toString().trim();
            if (!text.equals(question.getAnswer())) {
                question.setAnswer(text);
                markChanged(question);
            }
        }
    }

    /**
     * Stamps the answer with the server's clock (client seconds plus the stored offset), the same
     * clock SurveyTask compares answers with, and marks it unsynced.
     */
    private void markChanged(SurveyQuestionVO question) {
        // In seconds: a client time of 1000 s with an offset of -5 gives 995.
        question.setTimestamp((System.currentTimeMillis() / 1000) + SurveyQuestionModel.getInstance().getDiffTimestamp(key));
        question.setSync(false);
        answerChanged = true;
        // The model is persisted on every change, not only when a sync is sent.
        SurveyQuestionModel.getInstance().persistData();
    }

    /**
     * Sends the changed answers: the dependencies are recomputed first, so the hidden flags sent
     * are current.
     */
    private void commitAnswer() {
        saveTextAnswer(getCurrentQuestion());
        // Once detached, getActivity is null; the flag then stays set and nothing is sent.
        if (answerChanged && getActivity() != null) {
            // Cleared before the task starts, so a second call, such as onPause right after
            // goNext, does not send again.
            answerChanged = false;
            // A separate task recomputes the dependencies on the model list; the sync task gets an
            // empty parameter map and this fragment.
            newTask().updateDependency(getQuestions());
            SurveyTask task = newTask();
            task.setFragment(this);
            task.executeTask(SurveyConstants.ACTION_SYNC_QUESTIONS, SurveyConstants.SURVEY_SYNC_QUESTIONS_CLIENT, new HashMap<String, Object>());
        }
    }

    /**
     * Each task gets the key, the survey and its question list; callers add what their action
     * needs.
     */
    private SurveyTask newTask() {
        SurveyTask task = new SurveyTask(getActivity());
        task.setKey(key);
        task.setSurvey(mSurvey);
        task.setSurveyQuestions(mSurvey.getSurveyQuestion());
        return task;
    }

    /**
     * Joins the selected names with "|" in list order. Selecting A and C out of A, B, C gives
     * "A|C", and no selection gives an empty string.
     */
    private static String joinSelected(List<SurveyOptionVO> options) {
        StringBuilder answer = new StringBuilder();
        for (SurveyOptionVO option : options) {
            if (option.isOptionSelected()) {
                if (answer.length() > 0) {
                    answer.append("|");
                }
                answer.append(option.getOptionName());
            }
        }
        return answer.toString();
    }

    private List<SurveyQuestionVO> getQuestions() {
        return SurveyQuestionModel.getInstance().getQuestionList(key);
    }

    private SurveyQuestionVO getCurrentQuestion() {
        return SurveyQuestionModel.getInstance().getQuestion(key, position);
    }

    /**
     * Only the exact string "true" hides a question; null or any other value shows it.
     */
    private static boolean isShown(SurveyQuestionVO question) {
        return !"true".equals(question.getHidden());
    }

    /**
     * Moves position onto a shown question: the next one from position, else the last one before.
     */
    private void normalizePosition() {
        // With 5 questions where 4 is hidden and 3 is shown, next is 5, so position becomes 3. If
        // all are hidden, it becomes 0.
        int next = nextVisible(position);
        if (next < getQuestions().size()) {
            position = next;
        } else {
            int previous = previousVisible(position);
            position = previous >= 0 ? previous : 0;
        }
    }

    private int nextVisible(int from) {
        List<SurveyQuestionVO> questions = getQuestions();
        // A negative start is raised to 0. Returns the list size when no shown question is found
        // at or after from.
        int i = Math.max(from, 0);
        while (i < questions.size() && !isShown(questions.get(i))) {
            i++;
        }
        return i;
    }

    private int previousVisible(int from) {
        List<SurveyQuestionVO> questions = getQuestions();
        // A start past the end is lowered to the last index. Returns -1 when nothing is shown,
        // including for an empty list.
        int i = Math.min(from, questions.size() - 1);
        while (i >= 0 && !isShown(questions.get(i))) {
            i--;
        }
        return i;
    }

    /**
     * Number of shown questions before index.
     */
    private int countVisible(int index) {
        List<SurveyQuestionVO> questions = getQuestions();
        int count = 0;
        // index may go past the size. Index 3 with only question 1 hidden counts indices 0 and 2,
        // giving 2.
        for (int i = 0; i < index && i < questions.size(); i++) {
            if (isShown(questions.get(i))) {
                count++;
            }
        }
        return count;
    }
}
