/*
 * Each instance carries one announcement request. The caller sets the key, the fragment and the
 * forceRefresh flag through the setters, then calls executeTask, which records the action and
 * decides whether to call the mashup. The reply arrives in mashupFinishedWithResponse, which
 * branches on the stored action and parses the reply. For a list it writes the result into
 * AnnouncementModel and fills the visible adapter or flags the list fragment; for a creation it
 * closes or flags the form. The model's per-key isRefresh flag links runs together: a list call
 * sets it when it starts, and every reply, error or network failure clears it.
 */
package com.melralor.upn.announcement;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.upn.R;
import com.melralor.upn.announcement.model.AnnouncementModel;
import com.melralor.upn.announcement.model.AnnouncementVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the announcement list and new-announcement mashups (names from announcement_config.json).
 * The list is cached in AnnouncementModel under the key and shown through the static state of
 * AnnouncementListFragment; a creation closes AnnouncementNewFragment, or records in isCreated that
 * its onResume must do so.
 *
 * Replies read: {"announcementListResponse":{"status","message","list":[{id, title, type, date,
 * description, descriptionNoHtml, image, link}]}} and {"announcementResponse":{"status","message"}}.
 */
public class AnnouncementTask extends MelralorTask {

    /**
     * The list key used for every AnnouncementModel lookup and compared with
     * AnnouncementListFragment.key to decide what is visible; it must be set before executeTask.
     */
    private String key;
    /**
     * Stored by executeTask so that the finish callbacks, which get only the result, know which
     * reply shape to parse.
     */
    private String action;
    /**
     * Read only after a successful creation to reach the form's activity; when it is null, the
     * outcome is recorded in AnnouncementNewFragment.isCreated instead.
     */
    private Fragment fragment;
    /**
     * Read in executeTask, so setForceRefresh must come first; when true, it skips the
     * isTimeToRefresh check and turns on error display for list loads.
     */
    private boolean forceRefresh;

    public AnnouncementTask(Context context) {
        super(context);
    }

    /**
     * Same as the one-argument constructor, but it also keeps the given progress dialog in the
     * inherited dialog field.
     */
    public AnnouncementTask(Context context, ProgressDialog dialog) {
        super(context);
        this.dialog = dialog;
    }

    /**
     * Always returns false; the real outcome comes later through the mashup callbacks. Unknown
     * actions do nothing.
     */
    @Override
    public boolean executeTask(String action, String mashupName, HashMap<String, Object> map) {
        this.action = action;
        // List loads show errors only when forced; a creation always shows them.
        showError = forceRefresh;
        switch (action) {
            case AnnouncementConstants.ACTION_GET_ANN_LIST:
                // While a load for this key is running, only the spinner is shown again.
                if (AnnouncementModel.getInstance().getIsRefresh(key)) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(AnnouncementModel.getInstance().getLastUpdate(key)) || forceRefresh) {
                    // isRefresh is set only when callMashup accepted the call, so a rejected call
                    // leaves the key free for the next attempt and turns the spinner off.
                    if (callMashup(mashupName, map)) {
                        showSwipeRefresh(true);
                        AnnouncementModel.getInstance().setIsRefresh(key, true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;
            case AnnouncementConstants.ACTION_NEW_ANN_COURSE:
            case AnnouncementConstants.ACTION_NEW_ANN_DASH:
                showError = true;
                callMashup(mashupName, map);
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object result) throws MelralorException {
        super.mashupFinishedWithResponse(result);
        JSONObject annObj = new JSONObject();
        JSONArray annArr = new JSONArray();
        // Stays "ERR" for a missing or malformed reply, which shows the generic error.
        String status = "ERR";

        switch (action) {
            case AnnouncementConstants.ACTION_GET_ANN_LIST:
                if (response != null) {
                    try {
                        // getJSONObject throws when the wrapper is missing, which leaves status
                        // "ERR". "list" is optional, so a reply of {"status":"OK"} with no list
                        // stores and shows an empty list.
                        annObj = response.getJSONObject("announcementListResponse");
                        if (annObj.has("list"))
                            annArr = annObj.getJSONArray("list");
                        // If "status" is missing, annArr may already hold the list, but status
                        // stays "ERR" and the list is thrown away.
                        status = annObj.getString("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                switch (status) {
                    case "OK":
                        List<AnnouncementVO> list = getListAnn(annArr);
                        // Storing stamps the key's update time, which updateLastUpdate below reads
                        // for the label.
                        AnnouncementModel.getInstance().setAnnList(key, list);
                        // The adapter is filled directly only while the list for this key is
                        // visible; otherwise the fragment rebuilds it from the model on resume.
                        if (AnnouncementListFragment.key != null && AnnouncementListFragment.key.equals(key)
                                && AnnouncementListFragment.isVisible) {
                            // The adapter is cleared and refilled in place rather than replaced,
                            // and the new count goes to setVisibilityEmptyList, so a count of 0
                            // reaches the empty-list view.
                            AnnouncementListFragment.mAdapter.clear();
                            for (AnnouncementVO ann : list) {
                                AnnouncementListFragment.mAdapter.add(ann);
                            }
                            FragmentMelralor.setVisibilityEmptyList(AnnouncementListFragment.mEmptyList, list.size());
                        } else {
                            AnnouncementListFragment.updateAdapter = true;
                        }
                        break;
                    case "NOK":
                        // Uses the reply's own message, or the default error text when it has
                        // none.
                        showToast(JsonParser.getString(annObj, "message", getContext().getString(R.string.defaultError)));
                        break;
                    default:
                        showToast(getContext().getString(R.string.defaultError));
                        break;
                }
                // Whatever the status: spinner off, key no longer loading, label refreshed.
                showSwipeRefresh(false);
                // setIsRefresh also persists the model, so the list just stored is written to the
                // file along with the cleared flag.
                setIsRefresh(false);
                updateLastUpdate();
                break;
            case AnnouncementConstants.ACTION_NEW_ANN_COURSE:
            case AnnouncementConstants.ACTION_NEW_ANN_DASH:
                if (response != null) {
                    try {
                        annObj = response.getJSONObject("announcementResponse");
                        status = annObj.getString("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                switch (status) {
                    case "OK":
                        NotificationCore.syncNotifications(true);
                        // Marks the list fragment for a refresh, so it reloads and shows the new
                        // announcement.
                        AnnouncementListFragment.forceToRefresh = true;
                        // The action names the form kind; anything other than the course action is
                        // treated as the dashboard form.
                        boolean course = AnnouncementConstants.ACTION_NEW_ANN_COURSE.equals(action);
                        // A visible form is closed now: the course form is popped back to the
                        // list, the dashboard form's activity finishes with 200. Otherwise the
                        // form does it in its onResume.
                        if (AnnouncementNewFragment.isVisible && fragment != null && fragment.getActivity() != null) {
                            if (course) {
                                fragment.getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            } else {
                                fragment.getActivity().setResult(200, new Intent());
                                fragment.getActivity().finish();
                            }
                        } else {
                            // The form's onResume reads "COURSE" or "DASH" to know how to close
                            // itself.
                            AnnouncementNewFragment.isCreated = course ? "COURSE" : "DASH";
                        }
                        break;
                    case "NOK":
                        showToast(JsonParser.getString(annObj, "message", getContext().getString(R.string.defaultError)));
                        break;
                    default:
                        showToast(getContext().getString(R.string.defaultError));
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void mashupFinishedWithError(Object result) throws MelralorException {
        super.mashupFinishedWithError(result);
        if (AnnouncementConstants.ACTION_GET_ANN_LIST.equals(action)) {
            showSwipeRefresh(false);
            setIsRefresh(false);
        }
    }

    @Override
    public void mashupNetworkError(Object result) throws MelralorException {
        super.mashupNetworkError(result);
        if (AnnouncementConstants.ACTION_GET_ANN_LIST.equals(action)) {
            showSwipeRefresh(false);
            setIsRefresh(false);
        }
    }

    /**
     * Builds one AnnouncementVO per array element, in array order; an empty array gives an empty
     * list. Each field that is absent becomes an empty string.
     */
    private List<AnnouncementVO> getListAnn(JSONArray annArr) {
        List<AnnouncementVO> list = new ArrayList<>();
        for (int i = 0; i < annArr.length(); i++) {
            JSONObject annObj = null;
            try {
                annObj = annArr.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AnnouncementVO ann = new AnnouncementVO();
            ann.setId(JsonParser.getString(annObj, "id", ""));
            ann.setTitle(JsonParser.getString(annObj, "title", ""));
            ann.setType(JsonParser.getString(annObj, "type", ""));
            ann.setDate(JsonParser.getString(annObj, "date", ""));
            ann.setDescription(JsonParser.getString(annObj, "description", ""));
            ann.setDescriptionNoHtml(JsonParser.getString(annObj, "descriptionNoHtml", ""));
            ann.setImage(JsonParser.getString(annObj, "image", ""));
            ann.setLink(JsonParser.getString(annObj, "link", ""));
            list.add(ann);
        }
        return list;
    }

    /**
     * Refreshes the "last update" label only when the visible list shows this task's key.
     */
    private void updateLastUpdate() {
        if (key != null && key.equals(AnnouncementListFragment.key) && AnnouncementListFragment.isVisible) {
            FragmentMelralor.updateLastUpdate(AnnouncementModel.getInstance().getLastUpdate(key), AnnouncementListFragment.activity);
        }
    }

    /**
     * A hidden list's spinner follows any key; a visible one only its own key.
     */
    private void showSwipeRefresh(boolean value) {
        // Nothing to change until the list fragment has set its refresh layout.
        if (AnnouncementListFragment.mSwipeRefreshLayout == null) {
            return;
        }
        // For example, a visible list on key "A" is not touched by a task for key "B", but a
        // hidden list follows any task.
        if (!AnnouncementListFragment.isVisible || (key != null && key.equals(AnnouncementListFragment.key))) {
            AnnouncementListFragment.mSwipeRefreshLayout.setRefreshing(value);
        }
    }

    /**
     * Clears or sets the key's loading flag and writes the whole model to its file in the same
     * step.
     */
    private void setIsRefresh(boolean value) {
        AnnouncementModel.getInstance().setIsRefresh(key, value);
        AnnouncementModel.getInstance().persistData();
    }

    /**
     * Must be called before executeTask, because both the decision there and every later model
     * access use the key.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    /**
     * Needed only for creations; without it, a successful creation sets isCreated instead of
     * closing the form.
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }
}
