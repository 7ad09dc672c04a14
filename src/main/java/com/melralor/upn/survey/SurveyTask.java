/*
 * Runs the survey screens' network actions and folds each server reply into the survey models and
 * into whichever survey fragments are open. A caller sets the key, fragment, survey and related
 * fields, then calls executeTask with an action name; that records the action and either starts a
 * mashup call or only updates progress UI. The reply arrives through one of three mashup
 * callbacks, which branch on the recorded action, update and persist SurveyModel or
 * SurveyQuestionModel, and refresh the list, description, question or summary fragments through
 * their static fields. Sync replies can chain further calls by switching the action to a
 * question-list reload or a forced upload, with surveyChanged and surveyClosed carrying the reason
 * across those calls.
 */
package com.melralor.upn.survey;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.appcore.utils.ObservableObject;
import com.melralor.upn.R;
import com.melralor.upn.survey.model.SurveyModel;
import com.melralor.upn.survey.model.SurveyOptionVO;
import com.melralor.upn.survey.model.SurveyQuestionModel;
import com.melralor.upn.survey.model.SurveyQuestionVO;
import com.melralor.upn.survey.model.SurveyVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the base task class, which supplies callMashup, the response field, showError,
 * showToast, context and the connectivity and refresh-time checks used below.
 */
public class SurveyTask extends MelralorTask {

    /**
     * Model key under which survey lists and question lists are stored and read; it is also
     * compared with SurveyListFragment.key to decide whether the list on screen belongs to this
     * task.
     */
    private String key;
    /**
     * Action in progress; all three callbacks branch on it. updateQuestionList and the summary's
     * force-upload button overwrite it, so a chained call's reply is handled as the new action.
     */
    private String action;
    /**
     * When true, the list action fetches regardless of the last update time and reports errors,
     * and the question-list action calls the server at all.
     */
    private boolean forceRefresh;
    private SurveyDescriptionFragment surveyDescriptionFragment;
    private Fragment fragment;
    /**
     * Shared by every task instance and created lazily, so observers registered through one task
     * are notified by updates made through another.
     */
    private static ObservableObject objectObservable;
    /**
     * Set when the server reports the survey definition changed. While true, syncs are sent only
     * when unsent answers exist, sync replies reload the question list instead of merging answers,
     * and the next OK question list closes the blocking dialog and refreshes the summary before
     * clearing it.
     */
    private boolean surveyChanged = false;
    /**
     * Set when the server reports the survey closed; the next OK question list then dismisses
     * dialogs and pops the survey screens before clearing it.
     */
    private boolean surveyClosed = false;
    /**
     * Device time shifted onto the server clock, in seconds, at the moment the last sync was sent;
     * updateSyncToQuestions treats questions stamped before it as delivered.
     */
    private long timestampRequest;
    /**
     * Blocking dialog shown while a changed or closed survey is reloaded; created on first need,
     * then reused, and dismissed by both error callbacks.
     */
    private ProgressDialog progressDialog;
    /**
     * Captured from the fragment when a sync or send starts, so the closed-survey reply can pop
     * the back stack through it.
     */
    private FragmentActivity activity;
    /**
     * Sent as the sequence parameter whenever the question list is reloaded.
     */
    private String surveyQuestions;
    private SurveyVO survey;


    /**
     * Creates the shared observable on the first call and returns that same instance on every
     * later call.
     */
    public static ObservableObject getObservableObject() {
        if (objectObservable == null) {
            objectObservable = new ObservableObject();
        }
        return objectObservable;
    }

    /**
     * Notifies observers that the list under key changed; does nothing until some caller has
     * created the observable through getObservableObject.
     */
    public static void notifyUpdateCategories(String key) {
        if (objectObservable != null) {
            objectObservable.modelNotificationUpdated(key);
        }
    }

    public SurveyTask(Context context) {
        super(context);
    }

    /**
     * Starts the given action and returns its result flag. Only the question-list path ever sets
     * that flag, so the list, sync and send actions return false even when a call was sent.
     */
    @Override
    public boolean executeTask(String action, String forward, HashMap<String, Object> params) {
        boolean result = false;
        this.action = action;
        switch (action) {
            case "ACTION_GET_SURVEY_LIST": {
                // Errors are surfaced only for a user-forced refresh, so background list refreshes
                // fail quietly.
                showError = forceRefresh;
                Date lastUpdate = SurveyModel.getInstance().getLastUpdate(key);
                // The stored refresh flag means an earlier list request for this key is still
                // waiting; the spinner is shown again instead of sending a second request.
                boolean isRefreshing = SurveyModel.getInstance().getLastRefresh(key);
                if (isRefreshing) {
                    showSwipeRefresh();
                } else if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                    if (doGetList(forward, params)) {
                        showSwipeRefresh();
                        updateIsRefresh(true);
                    } else {
                        hideSwipeRefresh();
                    }
                }
                break;
            }
            case "ACTION_GET_SURVEY_QUESTION_LIST": {
                // Without forceRefresh no request is made and the description progress is simply
                // hidden; with it, the progress stays up for a callback to hide, unless the call
                // could not be started.
                showError = true;
                if (forceRefresh) {
                    result = callMashup(forward, params);
                    if (result) {
                        break;
                    }
                }

                SurveyDescriptionFragment.hideProgress();
                break;
            }
            case "ACTION_SYNC_QUESTIONS": {
                // Captured so the reply handling, including a chained reload after closure, can
                // pop the back stack through it.
                activity = fragment.getActivity();
                // An empty force value sends a normal sync; FORCE_UPLOAD is passed only from the
                // unsync dialogs.
                syncQuestions(forward, "");
                break;
            }
            case "ACTION_SEND_SURVEY":
                showError = true;
                // The summary's progress dialog is shown only once the call has started; every
                // status branch of the send reply, the parse-error handler and both error
                // callbacks dismiss it.
                if (callMashup(forward, params)) {
                    activity = fragment.getActivity();
                    SurveySummaryFragment.mProgressDialog.show();
                }
                break;
        }
        return result;
    }

    /**
     * Sends the locally unsynced answers with the stored server timestamp and device times, and
     * does nothing when offline. The reply is routed by action, so callers must leave action set
     * to the sync action before calling.
     */
    private void syncQuestions(String forward, String force) {
        // Sync runs in the background, so its failures raise no error message.
        showError = false;
        boolean isConnected = isConnectedToInternet(context);
        if (isConnected) {
            JSONArray questionsArray = getQuestionsToSync();
            // After a survey change, a sync is sent only if unsent answers remain, and with none
            // the question list is reloaded directly. Outside a change, a sync is sent even with
            // an empty answers array, so the server's status is still learned.
            if ((surveyChanged && questionsArray.length() > 0) || !surveyChanged) {
                SharedPreferences prefs = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
                // Stored server timestamp for this key, which setDiffAndActualTS updates from each
                // sync reply that carries timestampLastUpdate.
                long timestamp = SurveyQuestionModel.getInstance().getTimestamp(key);
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("roleId", prefs.getString("profile", null));
                params.put("userNC", prefs.getString("userNC", null));
                params.put("timestamp", timestamp);
                params.put("clientSource", "MOBILE");
                // Each entry is an unsynced question, and an empty answer goes out as a fixed
                // placeholder string (see getQuestionsToSync).
                params.put("answers", getQuestionsToSync());
                params.put("surveyId", survey.getSurveyId());
                params.put("subjectId", survey.getSubjectId());
                params.put("professorId", survey.getProfessorId());
                params.put("programCode", survey.getProgramCode());
                // previousClientTS is the device time saved at the last timestamped sync reply or
                // question-list load; actualClientTS is the device time now, both in seconds.
                params.put("previousClientTS", SurveyQuestionModel.getInstance().getPreviousClientTS(key));
                params.put("actualClientTS", System.currentTimeMillis() / 1000);
                params.put("force", force);
                // Device seconds plus the stored offset give the send time on the server's clock.
                // Example: device at 1000 with offset +30 gives 1030, so unsynced questions
                // stamped below 1030 are marked synced when an upToDate or surveyChanged reply
                // arrives.
                timestampRequest = ((System.currentTimeMillis() / 1000) + SurveyQuestionModel.getInstance().getDiffTimestamp(key));
                callMashup(forward, params);
            } else {
                if (surveyChanged) {
                    updateQuestionList();
                }
            }
        }
    }

    /**
     * After the base handling, undoes the UI and flags of the failed action: hides the description
     * progress, or stops the list spinner, clears its in-flight flag and records an update time
     * for the key, or dismisses the send dialog.
     */
    @Override
    public void mashupNetworkError(Object error) throws MelralorException {
        super.mashupNetworkError(error);

        if ("ACTION_GET_SURVEY_QUESTION_LIST" == action) {
            SurveyDescriptionFragment.hideProgress();
        } else if ("ACTION_GET_SURVEY_LIST" == action) {
            hideSwipeRefresh();
            SurveyModel.getInstance().setLastRefresh(key, false);
            SurveyModel.getInstance().setLastUpdate(key);
        } else if ("ACTION_SEND_SURVEY" == action) {
            SurveySummaryFragment.mProgressDialog.dismiss();
        }

        // The change or close dialog is dismissed whatever the action, since a chained reload may
        // have left it open.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Same cleanup as mashupNetworkError for a reply the base class reports as failed, leaving the
     * screens and flags in the same state.
     */
    @Override
    public void mashupFinishedWithError(Object error) throws MelralorException {
        super.mashupFinishedWithError(error);

        if ("ACTION_GET_SURVEY_QUESTION_LIST" == action) {
            SurveyDescriptionFragment.hideProgress();
        } else if ("ACTION_GET_SURVEY_LIST" == action) {
            hideSwipeRefresh();
            SurveyModel.getInstance().setLastRefresh(key, false);
            SurveyModel.getInstance().setLastUpdate(key);
        } else if ("ACTION_SEND_SURVEY" == action) {
            SurveySummaryFragment.mProgressDialog.dismiss();
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Parses response, set by the base handler, according to the current action. Each action reads
     * its own top-level object and a status string; a missing object leaves status ERR, which
     * falls to the default branch and shows the generic error.
     */
    @Override
    public void mashupFinishedWithResponse(Object result) throws MelralorException {
        super.mashupFinishedWithResponse(result);

        // A missing response only stops the list spinner and clears its in-flight flag.
        if (response != null) {
            switch (action) {
                case "ACTION_GET_SURVEY_LIST": {
                    try {
                        JSONObject data = null;
                        JSONArray list = null;
                        // ERR is never sent by this code; it only routes an absent object to the
                        // default branch.
                        String status = "ERR";
                        if (response != null) {
                            data = response.getJSONObject("surveyListClient");
                            if (data != null) {
                                // A reply without list still reaches OK handling; getListSurvey
                                // returns an empty list for null, so the adapter is cleared and an
                                // empty list stored.
                                if (data.has("list"))
                                    list = data.getJSONArray("list");
                                status = data.getString("status");
                            }
                        }
                        switch (status) {
                            case "OK":
                                // The presence of hasSurveys, not its value, triggers saving the
                                // alert texts; each text falls back to the app's own string when
                                // the reply omits it, and commit writes synchronously.
                                if (data.has("hasSurveys")) {
                                    String alertMsg = context.getString(R.string.survey_message_alert);
                                    String btnYes = context.getString(R.string.ok);
                                    String btnNo = context.getString(R.string.cancel);
                                    SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPref.edit();
                                    editor.putString("alertMsg", JsonParser.getString(data, "alertMsg", alertMsg));
                                    editor.putString("btnYes", JsonParser.getString(data, "btnYes", btnYes));
                                    editor.putString("btnNo", JsonParser.getString(data, "btnNo", btnNo));
                                    editor.commit();
                                }
                                List<SurveyVO> listSurvey = getListSurvey(list);
                                // The visible list is rebuilt only when it shows this key;
                                // otherwise the new data is only persisted and observers are
                                // notified.
                                if (SurveyListFragment.isVisible && SurveyListFragment.key.equals(key)) {
                                    SurveyListFragment.mAdapter.clear();
                                    for (SurveyVO survey : listSurvey) {
                                        SurveyListFragment.mAdapter.add(survey);
                                    }
                                    SurveyListFragment.mAdapter.notifyDataSetChanged();
                                }
                                persistData(listSurvey);
                                notifyUpdateCategories(key);
                                break;
                            case "NOK":
                                showToast(JsonParser.getString(data, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        showToast(getContext().getString(R.string.defaultError));
                        e.printStackTrace();
                    }
                    // Runs for every list outcome, including NOK and parse errors: stops the
                    // spinner, clears the in-flight flag, persists the model and refreshes the
                    // last-update display if this list is on screen.
                    hideSwipeRefresh();
                    SurveyModel.getInstance().setLastRefresh(key, false);
                    SurveyModel.getInstance().persistData();
                    updateLastUpdate();
                    break;
                }
                case "ACTION_GET_SURVEY_QUESTION_LIST": {
                    try {
                        // Question-list reply, reached from the description screen's first load
                        // and from every updateQuestionList reload.
                        JSONObject data = response != null ? response.getJSONObject("questionClient") : null;
                        JSONArray list = null;
                        HashMap<String, Object> syncInfo = null;
                        String status = "ERR";
                        if (data != null) {
                            list = data.has("list") ? data.getJSONArray("list") : null;
                            status = data.getString("status");
                            // syncInfo is built whenever the object exists, even for NOK, but only
                            // the OK branch stores it.
                            syncInfo = new HashMap<String, Object>();
                            syncInfo.put("startIndex", JsonParser.getString(data, "startIndex", "0"));
                            // The server timestamp, and its offset from the device clock taken
                            // right away, are stored with the list so later syncs can convert
                            // device time to server time; an absent value defaults to 0.
                            syncInfo.put("timestamp", Long.parseLong(JsonParser.getString(data, "timestamp", "0")));
                            syncInfo.put("diffTimestamp", getDiffTimestamp((Long) syncInfo.get("timestamp")));
                            syncInfo.put("previousClientTS", (System.currentTimeMillis() / 1000));
                            // The list is stored as not closed; the surveyClosed branch below acts
                            // on the task's own flag instead.
                            syncInfo.put("surveyClosed", false);
                        }

                        switch (status) {
                            case "OK":
                                // A reply without list yields null here, which is stored as it is.
                                List<SurveyQuestionVO> questionVOList = getListFromJSONArray(list);
                                SurveyQuestionModel.getInstance().setQuestionList(key, questionVOList, syncInfo);
                                SurveyQuestionModel.getInstance().persistData();
                                // Three outcomes: a reload after a survey change refreshes the
                                // summary, a reload after closure leaves the survey screens, and a
                                // first load opens the summary for answered surveys or the
                                // question screen otherwise.
                                if (surveyChanged) {
                                    surveyChanged = false;
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    // The summary is refreshed only if it shows this same survey;
                                    // dependency visibility is recomputed before asking it for its
                                    // visible questions.
                                    if (SurveySummaryFragment.visible && SurveySummaryFragment.survey.equals(survey)) {
                                        updateDependency(SurveyQuestionModel.getInstance().getQuestionList(key));
                                        // Assigns the fragment's static visible list and hands the
                                        // same list to its adapter.
                                        List<SurveyQuestionVO> questionsVisibles = SurveySummaryFragment.questionsVisibles = SurveySummaryFragment.getQuestionList();
                                        SurveySummaryFragment.mAdapter.setItems(questionsVisibles);
                                        SurveySummaryFragment.mAdapter.notifyDataSetChanged();
                                    }
                                } else if (surveyClosed) {
                                    surveyClosed = false;
                                    if (progressDialog != null && ((SurveyQuestionFragment.visible && SurveyQuestionFragment.survey.equals(survey)) || (SurveySummaryFragment.visible && SurveySummaryFragment.survey.equals(survey)))) {
                                        progressDialog.dismiss();
                                    }
                                    if (SurveySummaryFragment.mProgressDialog != null && SurveySummaryFragment.visible && SurveySummaryFragment.survey.equals(survey)) {
                                        if (SurveySummaryFragment.mProgressDialog.isShowing()) {
                                            SurveySummaryFragment.mProgressDialog.dismiss();
                                        }
                                    }
                                    // Flags the list fragment to refresh and marks the survey
                                    // synced before leaving its screens.
                                    SurveyListFragment.forceToRefresh = true;
                                    survey.setQuestionsSync(true);
                                    if ((SurveyQuestionFragment.visible && SurveyQuestionFragment.survey.equals(survey)) || (SurveySummaryFragment.visible && SurveySummaryFragment.survey.equals(survey))) {
                                        // Pops every back stack entry, using the activity captured
                                        // when the sync or send began.
                                        activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                    }
                                } else {
                                    // Only the exact status answered opens the summary, and it
                                    // also marks the survey synced and persists the survey model
                                    // first.
                                    if (survey.getUserStatus().equals("answered")) {
                                        survey.setQuestionsSync(true);
                                        SurveyModel.getInstance().persistData();
                                        getSurveyDescriptionFragment().loadSummary();
                                    } else {
                                        getSurveyDescriptionFragment().loadQuestion();
                                    }
                                }
                                break;
                            case "NOK":
                                showToast(JsonParser.getString(data, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        showToast(getContext().getString(R.string.defaultError));
                        e.printStackTrace();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                    // Runs for every outcome so the description progress never stays up after a
                    // reply.
                    SurveyDescriptionFragment.hideProgress();
                    break;
                }
                case "ACTION_SYNC_QUESTIONS": {
                    try {
                        JSONObject data = response != null ? response.getJSONObject("syncClient") : null;
                        String status = "ERR";
                        if (data != null) {
                            status = data.getString("status");
                        }

                        // Read before the switch so each branch works on the model's current
                        // question objects.
                        List<SurveyQuestionVO> questionList = SurveyQuestionModel.getInstance().getQuestionList(key);

                        switch (status) {
                            // The server holds everything: its clock is recorded, sent answers are
                            // marked synced and, if a change is pending, the questions are
                            // reloaded.
                            case "upToDate":
                                setDiffAndActualTS(key, data);
                                updateSyncToQuestions(questionList);
                                if (surveyChanged) {
                                    updateQuestionList();
                                }
                                break;
                            // The server has newer answers. Without a pending change they are
                            // merged, dependencies recomputed and the open screen updated.
                            case "syncToClient":
                                setDiffAndActualTS(key, data);
                                if (surveyChanged) {
                                    updateQuestionList();
                                } else {
                                    syncToClient(data, questionList);
                                    updateDependency(SurveyQuestionModel.getInstance().getQuestionList(key));
                                    // Read after updateDependency so its hidden flag reflects the
                                    // merged answers; the result may be null and is checked before
                                    // use.
                                    SurveyQuestionVO currentQuestion = SurveyQuestionModel.getInstance().getQuestion(key, SurveyQuestionFragment.position);
                                    if (SurveySummaryFragment.visible && SurveySummaryFragment.survey.equals(survey)) {
                                        List<SurveyQuestionVO> questionsVisibles = SurveySummaryFragment.questionsVisibles = SurveySummaryFragment.getQuestionList();
                                        SurveySummaryFragment.mAdapter.setItems(questionsVisibles);
                                        SurveySummaryFragment.mAdapter.notifyDataSetChanged();
                                        SurveySummaryFragment.updateTextPercentage();
                                    } else {
                                        // If the question being answered has just become hidden,
                                        // the user must confirm, after which the question screen
                                        // advances one position, checks that position's dependency
                                        // and reloads.
                                        if (currentQuestion != null && currentQuestion.getHidden().equals("true")) {
                                            if ((SurveyQuestionFragment.visible && SurveyQuestionFragment.survey.equals(survey))) {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                                builder.setCancelable(false);
                                                builder.setMessage(getContext().getString(R.string.survey_dependency_change));
                                                builder.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Reads position at click time, not at the time the
                                                        // dialog was built.
                                                        SurveyQuestionFragment.position = SurveyQuestionFragment.position + 1;
                                                        SurveyQuestionFragment.instance.validateDependency(currentQuestion, SurveyQuestionFragment.position);
                                                        SurveyQuestionFragment.instance.loadQuestion();
                                                    }
                                                });
                                                builder.show();
                                            }
                                        }
                                    }
                                }
                                break;
                            // Marks sent answers synced, shows the blocking dialog only while a
                            // screen for this survey is open, then syncs again with surveyChanged
                            // set, so that round sends only if unsent answers remain and otherwise
                            // reloads the list.
                            case "surveyChanged":
                                setDiffAndActualTS(key, data);
                                updateSyncToQuestions(questionList);
                                if ((SurveyQuestionFragment.visible && SurveyQuestionFragment.survey.equals(survey)) || (SurveySummaryFragment.visible && SurveySummaryFragment.survey.equals(survey))) {
                                    if (progressDialog == null) {
                                        progressDialog = new ProgressDialog(getContext());
                                    }
                                    progressDialog.setMessage(getContext().getString(R.string.survey_change_message));
                                    progressDialog.setIndeterminate(true);
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();
                                }
                                surveyChanged = true;
                                // The forward name is fixed here instead of reusing the one the
                                // first sync was called with.
                                syncQuestions("surveySyncQuestionsClient", "");
                                break;
                            // Client and server disagree; the user picks between reloading the
                            // server's questions and forcing an upload of local answers. The
                            // dialog is shown only while a screen for this survey is open.
                            case "surveyUnsync":
                                String message = JsonParser.getString(data, "message", getContext().getString(R.string.survey_survey_unsync));
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setCancelable(false);
                                builder.setMessage(message);
                                builder.setNegativeButton(getContext().getString(R.string.survey_force_download), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (progressDialog == null) {
                                            progressDialog = new ProgressDialog(getContext());
                                        }
                                        progressDialog.setMessage(getContext().getString(R.string.survey_change_message));
                                        progressDialog.setIndeterminate(true);
                                        progressDialog.setCancelable(false);
                                        progressDialog.show();
                                        // Set so the reload's OK reply closes the dialog and
                                        // refreshes the summary.
                                        surveyChanged = true;
                                        updateQuestionList();
                                    }
                                });
                                builder.setPositiveButton(getContext().getString(R.string.survey_force_upload), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // action is still the sync action on this path, so the
                                        // forced reply returns to this switch.
                                        syncQuestions("surveySyncQuestionsClient", "FORCE_UPLOAD");
                                    }
                                });
                                if ((SurveyQuestionFragment.visible && SurveyQuestionFragment.survey.equals(survey)) || (SurveySummaryFragment.visible && SurveySummaryFragment.survey.equals(survey))) {
                                    builder.show();
                                }
                                break;
                            // Handled once per key, since the model's closed flag blocks repeats.
                            // Sets the task flag, persists the closed state and reloads the
                            // questions, whose OK reply then leaves the survey screens.
                            case "surveyClosed":
                                setDiffAndActualTS(key, data);
                                if (!SurveyQuestionModel.getInstance().isSurveyClosed(key)) {
                                    if ((SurveyQuestionFragment.visible && SurveyQuestionFragment.survey.equals(survey)) || (SurveySummaryFragment.visible && SurveySummaryFragment.survey.equals(survey))) {
                                        // data cannot be null here, because the status was read
                                        // from it.
                                        if (data.has("message")) {
                                            showToast(JsonParser.getString(data, "message", ""));
                                        }
                                        if (progressDialog == null) {
                                            progressDialog = new ProgressDialog(getContext());
                                        }
                                        progressDialog.setMessage(getContext().getString(R.string.survey_updating_survey));
                                        progressDialog.setIndeterminate(true);
                                        progressDialog.setCancelable(false);
                                        progressDialog.show();
                                    }
                                    surveyClosed = true;
                                    SurveyQuestionModel.getInstance().setSurveyClosed(key, true);
                                    SurveyQuestionModel.getInstance().persistData();
                                    updateQuestionList();
                                }
                                break;
                            case "NOK":
                                showToast(JsonParser.getString(data, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        showToast(getContext().getString(R.string.defaultError));
                        e.printStackTrace();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                    break;
                }
                case "ACTION_SEND_SURVEY": {
                    try {
                        JSONObject data = response != null ? response.getJSONObject("sendSurveyClient") : null;
                        String status = "ERR";
                        if (data != null) {
                            status = data.getString("status");
                        }

                        // One non-cancelable builder with a plain OK button, shared by the
                        // syncToClient and surveyChanged branches; surveyUnsync builds its own.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setCancelable(false);
                        builder.setPositiveButton(getContext().getString(R.string.ok), null);
                        switch (status) {
                            // Survey accepted. If the summary is showing, the back stack is popped
                            // down through the SURVEY_DESCRIPTION entry (1 is
                            // POP_BACK_STACK_INCLUSIVE); otherwise a static flag records that the
                            // survey was sent.
                            case "upToDate":
                                SurveySummaryFragment.mProgressDialog.dismiss();
                                SurveyListFragment.forceToRefresh = true;
                                if (SurveySummaryFragment.visible) {
                                    fragment.getActivity().getSupportFragmentManager().popBackStackImmediate("SURVEY_DESCRIPTION", 1);
                                } else {
                                    SurveySummaryFragment.surveySent = true;
                                }
                                break;
                            // The server had newer answers; they are merged into the summary, its
                            // list is redrawn and the user is told with a dialog.
                            case "syncToClient":
                                syncToClient(data, SurveyQuestionModel.getInstance().getQuestionList(key));
                                updateDependency(SurveyQuestionModel.getInstance().getQuestionList(key));
                                List<SurveyQuestionVO> questionsVisibles = SurveySummaryFragment.questionsVisibles = SurveySummaryFragment.getQuestionList();
                                SurveySummaryFragment.mAdapter.setItems(questionsVisibles);
                                SurveySummaryFragment.mAdapter.notifyDataSetChanged();
                                SurveySummaryFragment.mProgressDialog.dismiss();
                                builder.setMessage(getContext().getString(R.string.survey_send_sync_to_client));
                                builder.show();
                                break;
                            // Replaces the plain OK button with one that reloads the questions
                            // under a blocking dialog.
                            case "surveyChanged":
                                SurveySummaryFragment.mProgressDialog.dismiss();
                                builder.setMessage(getContext().getString(R.string.survey_send_survey_change));
                                builder.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Here the dialog is configured and shown only when it is
                                        // first created; an existing one is left as it is.
                                        if (progressDialog == null) {
                                            progressDialog = new ProgressDialog(getContext());
                                            progressDialog.setMessage(getContext().getString(R.string.survey_change_message));
                                            progressDialog.setIndeterminate(true);
                                            progressDialog.setCancelable(false);
                                            progressDialog.show();
                                        }
                                        surveyChanged = true;
                                        updateQuestionList();
                                    }
                                });
                                builder.show();
                                break;
                            case "surveyUnsync":
                                SurveySummaryFragment.mProgressDialog.dismiss();
                                String message = JsonParser.getString(data, "message", getContext().getString(R.string.survey_survey_unsync));
                                builder = new AlertDialog.Builder(getContext());
                                builder.setCancelable(false);
                                builder.setMessage(message);
                                builder.setNegativeButton(getContext().getString(R.string.survey_force_download), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (progressDialog == null) {
                                            progressDialog = new ProgressDialog(getContext());
                                        }
                                        progressDialog.setMessage(getContext().getString(R.string.survey_change_message));
                                        progressDialog.setIndeterminate(true);
                                        progressDialog.setCancelable(false);
                                        progressDialog.show();
                                        surveyChanged = true;
                                        updateQuestionList();
                                    }
                                });
                                builder.setPositiveButton(getContext().getString(R.string.survey_force_upload), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Switches to the sync action first, so the forced
                                        // upload's reply is handled by the sync branch and not by
                                        // this one.
                                        action = "ACTION_SYNC_QUESTIONS";
                                        syncQuestions("surveySyncQuestionsClient", "FORCE_UPLOAD");
                                    }
                                });
                                builder.show();
                                break;
                            case "surveyClosed":
                                SurveySummaryFragment.mProgressDialog.dismiss();
                                // Same once-per-key closure handling as in the sync branch, but it
                                // always reloads regardless of which screen is open.
                                if (!SurveyQuestionModel.getInstance().isSurveyClosed(key)) {
                                    if (data.has("message")) {
                                        showToast(JsonParser.getString(data, "message", ""));
                                    }
                                    surveyClosed = true;
                                    if (progressDialog == null) {
                                        progressDialog = new ProgressDialog(getContext());
                                        progressDialog.setMessage(getContext().getString(R.string.survey_updating_survey));
                                        progressDialog.setIndeterminate(true);
                                        progressDialog.setCancelable(false);
                                        progressDialog.show();
                                    }
                                    surveyClosed = true;
                                    SurveyQuestionModel.getInstance().setSurveyClosed(key, true);
                                    SurveyQuestionModel.getInstance().persistData();
                                    updateQuestionList();
                                }
                                break;
                            case "NOK":
                                SurveySummaryFragment.mProgressDialog.dismiss();
                                showToast(JsonParser.getString(data, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                SurveySummaryFragment.mProgressDialog.dismiss();
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        showToast(getContext().getString(R.string.defaultError));
                        e.printStackTrace();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // The summary dialog is dismissed here too, since parsing can fail before
                        // any branch dismisses it.
                        if (SurveySummaryFragment.mProgressDialog != null) {
                            SurveySummaryFragment.mProgressDialog.dismiss();
                        }
                    }
                    break;
                }
            }
        } else if ("ACTION_GET_SURVEY_LIST" == action) {
            hideSwipeRefresh();
            updateIsRefresh(false);
        }

    }

    /**
     * Recomputes the hidden flag of each dependent question from its parent, in list order, then
     * persists. A question counts as dependent only if dependsOn is not the text null and the
     * question at indexParent has that id; otherwise it is left untouched. It is shown when at
     * least one parent option named dependsValue is selected (=) or unselected (!=), the parent is
     * visible and the parent is not a mandatory question left blank; otherwise it is hidden.
     */
    public void updateDependency(List<SurveyQuestionVO> questionVOList) {
        for (int i = 0; i < questionVOList.size(); i++) {
            SurveyQuestionVO questionVO = questionVOList.get(i);
            if (!questionVO.getDependsOn().equals("null")) {
                String dependsOn = questionVO.getDependsOn();
                String dependsComparator = questionVO.getDependsComparator();
                String dependsValue = questionVO.getDependsValue();
                // indexParent must be a numeric, in-range list index. Because questions are
                // visited in order, a parent earlier in the list has its own hidden flag updated
                // before its children read it.
                SurveyQuestionVO questionAssociated = questionVOList.get(Integer.parseInt(questionVO.getIndexParent()));
                if (questionAssociated.getId().equals(dependsOn)) {
                    List<SurveyOptionVO> optionList = questionAssociated.getOptions();
                    int countAsociated = 0;
                    // Example with = and dependsValue Yes: option Yes selected and No unselected
                    // gives a count of 1, so the question shows if the parent is visible; with !=
                    // the same options give 0 and hide it.
                    for (SurveyOptionVO option : optionList) {
                        if (dependsComparator.equals("=")) {
                            if (option.getOptionName().equals(dependsValue) && option.isOptionSelected()) {
                                countAsociated++;
                            }
                        } else if (dependsComparator.equals("!=")) {
                            if (option.getOptionName().equals(dependsValue) && !option.isOptionSelected()) {
                                countAsociated++;
                            }
                        }
                    }
                    if (countAsociated > 0 && questionAssociated.getHidden().equals("false")) {
                        questionVO.setHidden("false");
                        // A mandatory parent still unanswered keeps its dependents hidden even
                        // when the option test passed.
                        if (questionAssociated.getMandatory().equals("1") && questionAssociated.getAnswer().trim().length() == 0) {
                            questionVO.setHidden("true");
                        }
                    } else {
                        questionVO.setHidden("true");
                    }
                }
            }
        }
        SurveyQuestionModel.getInstance().persistData();
    }

    /**
     * Merges the server's answers into the local list when no change is pending, and reloads the
     * questions instead when one is. Each entry of answers is keyed by question id and holds
     * answer and timestamp; a local question takes it only if its own timestamp is older, so equal
     * timestamps keep the local answer.
     */
    private void syncToClient(JSONObject response, List<SurveyQuestionVO> questionList) throws JSONException {
        if (surveyChanged) {
            updateQuestionList();
        } else {
            if (response.has("answers")) {
                JSONObject answers = response.getJSONObject("answers");
                Iterator<String> key = answers.keys();
                while (key.hasNext()) {
                    String questionId = key.next();
                    String answer = JsonParser.getString(answers.getJSONObject(questionId), "answer", "");
                    long timestamp = Long.parseLong(JsonParser.getString(answers.getJSONObject(questionId), "timestamp", "0"));
                    for (SurveyQuestionVO questionVO : questionList) {
                        if (questionVO.getId().equals(questionId) && questionVO.getTimestamp() < timestamp) {
                            questionVO.setTimestamp(timestamp);
                            questionVO.setAnswer(answer);
                            questionVO.setSync(true);
                            // The text null from the server is stored as an empty answer, while
                            // the options are matched against the raw answer.
                            if (answer.equals("null")) {
                                questionVO.setAnswer("");
                            }
                            updateQuestionOptions(questionVO, answer);
                            // Only the first question with that id is updated.
                            break;
                        }
                    }
                }
                // Afterwards the answers sent in this exchange are marked synced as well, and the
                // model is persisted.
                updateSyncToQuestions(questionList);
                SurveyQuestionModel.getInstance().persistData();
            }
        }
    }

    /**
     * Reloads the full question list for the current survey and switches action so the reply is
     * parsed as a question list; surveyChanged or surveyClosed, set before the call, decide what
     * that reply does.
     */
    private void updateQuestionList() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        params.put("roleId", prefs.getString("profile", null));
        params.put("userNC", prefs.getString("userNC", null));
        params.put("surveyId", survey.getSurveyId());
        params.put("subjectId", survey.getSubjectId());
        params.put("professorId", survey.getProfessorId());
        params.put("programCode", survey.getProgramCode());
        params.put("sequence", surveyQuestions);
        action = "ACTION_GET_SURVEY_QUESTION_LIST";
        callMashup("surveyQuestionGetListClient", params);
    }

    /**
     * Marks as synced the unsynced questions the server has now seen. One stamped before the
     * request's server-clock time counts as delivered; one stamped later than the server's latest
     * timestamp is also marked synced but clamped to it. Example: request at 1030, server
     * timestamp 1040: a question at 1020 is only marked synced, one at 1050 becomes synced at
     * 1040, one at 1035 stays unsynced.
     */
    private void updateSyncToQuestions(List<SurveyQuestionVO> questionList) {
        long updatedTimestamp = SurveyQuestionModel.getInstance().getTimestamp(key);
        for (SurveyQuestionVO questionVO : questionList) {
            if ((questionVO.getTimestamp() < timestampRequest) && !questionVO.getSync()) {
                questionVO.setSync(true);
            } else if ((questionVO.getTimestamp() > updatedTimestamp) && !questionVO.getSync()) {
                questionVO.setSync(true);
                questionVO.setTimestamp(updatedTimestamp);
            }
        }
        SurveyQuestionModel.getInstance().persistData();
    }

    /**
     * Acts only when the reply carries timestampLastUpdate: stores it as the key's server
     * timestamp, saves the current device time as previousClientTS, stores the server-minus-device
     * offset and persists.
     */
    private void setDiffAndActualTS(String key, JSONObject response) {
        if (response.has("timestampLastUpdate")) {
            long actualTimestamp = System.currentTimeMillis() / 1000;
            long timestampLastUpdate = Long.parseLong(JsonParser.getString(response, "timestampLastUpdate", Long.toString(actualTimestamp)));
            SurveyQuestionModel.getInstance().updateTimestamp(key, timestampLastUpdate);
            SurveyQuestionModel.getInstance().setPreviousClientTS(key, actualTimestamp);
            SurveyQuestionModel.getInstance().setDiffTimestamp(key, getDiffTimestamp(timestampLastUpdate));
            SurveyQuestionModel.getInstance().persistData();
        }
    }

    /**
     * Offset in seconds from the device clock to the server clock, positive when the server is
     * ahead. Example: server 1030 and device 1000 give +30, which syncQuestions adds to device
     * time.
     */
    private long getDiffTimestamp(long timestampLastUpdate) {
        long actualTimestamp = System.currentTimeMillis() / 1000;
        return timestampLastUpdate - actualTimestamp;
    }

    /**
     * Builds one JSON object per unsynced question with id, timestamp, hidden and answer. An empty
     * answer is sent as the same placeholder string that getListFromJSONArray turns back into
     * empty when loading. A question whose object cannot be built is logged and left out.
     */
    private JSONArray getQuestionsToSync() {
        List<SurveyQuestionVO> questionVOList = SurveyQuestionModel.getInstance().getQuestionList(key);
        JSONArray questionSync = new JSONArray();
        for (SurveyQuestionVO questionVO : questionVOList) {
            if (!questionVO.getSync()) {
                JSONObject question = new JSONObject();
                try {
                    question.put("id", questionVO.getId());
                    question.put("timestamp", questionVO.getTimestamp());
                    question.put("hidden", questionVO.getHidden());
                    if (questionVO.getAnswer().length() == 0) {
                        question.put("answer", "MelralorNull");
                    } else {
                        question.put("answer", questionVO.getAnswer());
                    }
                    questionSync.put(question);
                } catch (JSONException e) {
                    Log.e("Survey", "Cannot build the JSONObject for survey, id : " + questionVO.getId());
                }
            }
        }
        return questionSync;
    }

    /**
     * Only for single and multi choice questions: clears every option, then selects each whose
     * name equals one of the pipe-separated answer parts. Example: answer A|C selects A and C and
     * clears B. Other types keep their options unchanged.
     */
    private void updateQuestionOptions(SurveyQuestionVO questionVO, String answer) {
        if (questionVO.getQtype().equals("singlechoice") || questionVO.getQtype().equals("multichoice")) {
            List<SurveyOptionVO> options = questionVO.getOptions();
            String[] answers = answer.split("\\|");
            for (SurveyOptionVO option : options) {
                option.setOptionSelected(false);
                for (String aux : answers) {
                    if (option.getOptionName().equals(aux)) {
                        option.setOptionSelected(true);
                        break;
                    }
                }
            }

        }
    }

    /**
     * Refreshes the last-update display through the shared fragment helper only if the list
     * fragment shows this key, is visible and has an activity.
     */
    private void updateLastUpdate() {
        if (SurveyListFragment.key != null && SurveyListFragment.activity != null && SurveyListFragment.key.equals(key) && SurveyListFragment.isVisible) {
            FragmentMelralor.updateLastUpdate(SurveyModel.getInstance().getLastUpdate(key), SurveyListFragment.activity);
        }
    }

    /**
     * Replaces the stored list for the key and writes the model out.
     */
    private void persistData(List<SurveyVO> listSurvey) {
        SurveyModel.getInstance().setSurveyList(key, listSurvey);
        SurveyModel.getInstance().persistData();
    }

    /**
     * Converts list entries to SurveyVO, defaulting each missing field to empty text, and copies
     * questionsSync from a stored survey with the same survey, subject, professor and program ids,
     * since that flag is not read from the entry. Also updates the empty-list view for the visible
     * list, with a count of zero for a null array.
     */
    private List<SurveyVO> getListSurvey(JSONArray array) {
        List<SurveyVO> list = new ArrayList<>();

        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                SurveyVO survey = new SurveyVO();
                JSONObject aux = null;
                try {
                    aux = array.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                survey.setUserStatus(JsonParser.getString(aux, "userStatus", ""));
                survey.setSurveyName(JsonParser.getString(aux, "name", ""));
                survey.setValidatyDate(JsonParser.getString(aux, "closeOn", ""));
                survey.setSurveyId(JsonParser.getString(aux, "id", ""));
                survey.setSurveyQuestion(JsonParser.getString(aux, "questions", ""));
                survey.setSurveyDescription(JsonParser.getString(aux, "description", ""));
                survey.setUrl(JsonParser.getString(aux, "url", ""));
                survey.setSubjectName(JsonParser.getString(aux, "subjectName", ""));
                survey.setProfessorName(JsonParser.getString(aux, "professorName", ""));
                survey.setProgramName(JsonParser.getString(aux, "programName", ""));
                survey.setSubjectId(JsonParser.getString(aux, "subjectId", ""));
                survey.setProfessorId(JsonParser.getString(aux, "professorId", ""));
                survey.setProgramCode(JsonParser.getString(aux, "programCode", ""));
                survey.setStatusDisplay(JsonParser.getString(aux, "statusDisplay", ""));
                survey.setSubjectType(JsonParser.getString(aux, "subjectType", ""));
                SurveyVO survey_aux = SurveyModel.getInstance().getSurvey(key, survey.getSurveyId(), survey.getSubjectId(), survey.getProfessorId(), survey.getProgramCode());
                if (survey_aux != null) {
                    survey.setQuestionsSync(survey_aux.isQuestionsSync());
                }
                list.add(survey);
            }
        }
        updateVisibilityList(list.size());
        return list;
    }

    /**
     * Converts question entries to SurveyQuestionVO; returns null for a null array and an empty
     * list for an empty one. Text fields default to empty, sync defaults to true, and timestamp
     * and order to 0. The placeholder string in answer or questionStatementDisplay becomes empty.
     */
    private List<SurveyQuestionVO> getListFromJSONArray(JSONArray array) {
        if (array != null) {
            List<SurveyQuestionVO> surveyQuestionVOList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                List<SurveyOptionVO> options = new ArrayList<>();
                SurveyQuestionVO questionVO = new SurveyQuestionVO();
                JSONObject aux = new JSONObject();
                try {
                    aux = array.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // answered arrives as a JSON array encoded inside a string; only its first object
                // is kept, as a map. An empty or unparsable value leaves it null.
                HashMap<String, Object> answered = null;
                try {
                    JSONArray answerArray = new JSONArray(JsonParser.getString(aux, "answered", ""));
                    if (answerArray.length() > 0) {
                        answered = JSONObjetcToMap(answerArray.getJSONObject(0));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                questionVO.setAnswered(answered);

                String answer = JsonParser.getString(aux, "answer", "");
                if (answer.equals("MelralorNull")) {
                    questionVO.setAnswer("");
                } else {
                    questionVO.setAnswer(answer);
                }
                // questionOptions is pipe-separated, so A|B|C gives three entries; an absent value
                // stays null.
                String questionOptions = JsonParser.getString(aux, "questionOptions", null);
                if (questionOptions != null) {
                    questionVO.setQuestionOptions(questionOptions.split("\\|"));
                } else {
                    questionVO.setQuestionOptions(null);
                }
                String questionStatementDisplay = JsonParser.getString(aux, "questionStatementDisplay", "");
                if (questionStatementDisplay.equals("MelralorNull")) {
                    questionVO.setQuestionStatementDisplay("");
                } else {
                    questionVO.setQuestionStatementDisplay(questionStatementDisplay);
                }

                questionVO.setCategory(JsonParser.getString(aux, "category", null));
                questionVO.setDependsComparator(JsonParser.getString(aux, "dependsComparator", ""));
                questionVO.setDependsOn(JsonParser.getString(aux, "dependsOn", ""));
                questionVO.setDependsValue(JsonParser.getString(aux, "dependsValue", ""));
                questionVO.setHasDependency(JsonParser.getString(aux, "hasDependency", ""));
                questionVO.setHidden(JsonParser.getString(aux, "hidden", ""));
                questionVO.setId(JsonParser.getString(aux, "id", ""));
                questionVO.setIndexParent(JsonParser.getString(aux, "indexParent", ""));
                questionVO.setMandatory(JsonParser.getString(aux, "mandatory", ""));
                questionVO.setQtype(JsonParser.getString(aux, "qtype", ""));
                questionVO.setQuestionId(JsonParser.getString(aux, "questionId", ""));
                questionVO.setQuestionStatement(JsonParser.getString(aux, "questionStatement", ""));
                questionVO.setSurveyId(JsonParser.getString(aux, "surveyId", ""));
                questionVO.setSync(JsonParser.getBoolean(aux, "sync", true));
                // timestamp and order arrive as text and are parsed to numbers, with 0 when
                // absent.
                questionVO.setTimestamp(Long.parseLong(JsonParser.getString(aux, "timestamp", "0")));
                questionVO.setOrder(Integer.parseInt(JsonParser.getString(aux, "order", "0")));
                try {
                    // Options are parsed again from the entry's text; a failure keeps the options
                    // built so far, so a question can end with a partial or empty list.
                    // optionSelected is compared as text, so only the exact value true selects an
                    // option.
                    JSONArray list = JsonParser.getJSONArray(aux.toString(), "options");
                    for (int j = 0; j < list.length(); j++) {
                        SurveyOptionVO optionVO = new SurveyOptionVO();
                        JSONObject aux2 = list.getJSONObject(j);
                        optionVO.setOptionName(aux2.getString("optionName"));
                        optionVO.setType(questionVO.getQtype());
                        optionVO.setOptionSelected(false);
                        if (aux2.getString("optionSelected").equals("true")) {
                            optionVO.setOptionSelected(true);
                        }
                        options.add(optionVO);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                questionVO.setOptions(options);
                surveyQuestionVOList.add(questionVO);
            }
            return surveyQuestionVOList;
        }
        return null;
    }

    /**
     * Copies each key's value as a string, except answer, which is split on pipes into an array.
     * Example: answer A|B maps to the array A, B. A key whose value cannot be read is logged and
     * skipped.
     */
    private HashMap<String, Object> JSONObjetcToMap(JSONObject jsonObject) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        String answer;
        Iterator<String> key = jsonObject.keys();

        while (key.hasNext()) {
            String aux = key.next();
            try {
                answer = jsonObject.getString(aux);
                if (aux.equals("answer")) {
                    map.put(aux, answer.split("\\|"));
                } else {
                    map.put(aux, answer);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return map;
    }

    /**
     * Sets the in-flight list flag that executeTask checks before sending again.
     */
    private void updateIsRefresh(boolean value) {
        SurveyModel.getInstance().setLastRefresh(key, value);
    }

    /**
     * Returns whether the list call was started, which decides spinner and flag handling in
     * executeTask.
     */
    private boolean doGetList(String forward, HashMap<String, Object> params) {
        return callMashup(forward, params);
    }

    /**
     * Acts only for the list action and only while the list fragment has a swipe layout.
     */
    private void hideSwipeRefresh() {
        if ("ACTION_GET_SURVEY_LIST" == action && SurveyListFragment.mSwipeRefreshLayout != null) {
            SurveyListFragment.mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private void showSwipeRefresh() {
        if ("ACTION_GET_SURVEY_LIST" == action && SurveyListFragment.mSwipeRefreshLayout != null) {
            SurveyListFragment.mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    /**
     * Shows or hides the empty view only for the list fragment displaying this key.
     */
    private void updateVisibilityList(int size) {
        if (SurveyListFragment.key != null && SurveyListFragment.mEmptyList != null && SurveyListFragment.key.equals(key) && SurveyListFragment.isVisible) {
            FragmentMelralor.setVisibilityEmptyList(SurveyListFragment.mEmptyList, size);
        }
    }

    /**
     * Required before sync or send actions, whose handling reads its activity.
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Must be set before any action; every model read and write uses it.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    /**
     * Used by the first question-list load to open the summary or the question screen, so it must
     * be set before that action.
     */
    public SurveyDescriptionFragment getSurveyDescriptionFragment() {
        return surveyDescriptionFragment;
    }

    public void setSurveyDescriptionFragment(SurveyDescriptionFragment surveyDescriptionFragment) {
        this.surveyDescriptionFragment = surveyDescriptionFragment;
    }

    /**
     * Passed as sequence whenever the questions are reloaded.
     */
    public void setSurveyQuestions(String surveyQuestions) {
        this.surveyQuestions = surveyQuestions;
    }

    /**
     * Required for syncs and reloads; its ids identify the survey to the server, and equals
     * decides whether an open screen shows it.
     */
    public void setSurvey(SurveyVO survey) {
        this.survey = survey;
    }
}
