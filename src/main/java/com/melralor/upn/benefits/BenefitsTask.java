/*
 * Fetches benefits lists and notification preferences from remote mashups, caches the benefits per
 * key in the BenefitsModel singleton, and writes results straight into static fields of the
 * benefits screens. A caller sets the key, the progress dialog, the refresh flag and the search
 * criteria, then calls executeTask with an action name. The task stores that action, and the later
 * callbacks mashupFinishedWithResponse, mashupFinishedWithError and mashupNetworkError branch on
 * it. List actions share a per-key in-progress flag in BenefitsModel with any other task for that
 * key; it is set when a call starts and cleared by the list callbacks. The getFiltersRefresh path
 * also narrows the fresh list by region, category and title text before filling the result list.
 */
package com.melralor.upn.benefits;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.upn.R;
import com.melralor.upn.benefits.model.BenefitsModel;
import com.melralor.upn.benefits.model.BenefitsNotificationModel;
import com.melralor.upn.benefits.model.BenefitsVO;
import com.melralor.upn.benefits.model.CategoryVO;
import com.melralor.upn.benefits.model.NotificationCateoryVO;
import com.melralor.upn.benefits.model.RegionVO;
import com.melralor.zubron.exception.MelralorException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one action at a time: each executeTask call overwrites action, and the
 * callbacks read it, so starting a second action on the same instance before the first answers
 * makes the first response be handled as the second.
 */
public class BenefitsTask extends MelralorTask {

    /**
     * Set by executeTask and read by every callback and by the show and hide helpers to decide
     * which screen's spinner or dialog to touch.
     */
    private String action;
    /**
     * Selects the entry in BenefitsModel and BenefitsNotificationModel; setKey must be called
     * before executeTask, which reads the model with it at once.
     */
    private String key;
    /**
     * Only the getFilters paths show or dismiss this dialog; the other actions use dialogs held in
     * static fields of the fragments.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Snapshots of the model's lists, reloaded after each OK response to getList or
     * getFiltersRefresh; makeFilter reads mBenefitsItems.
     */
    private List<BenefitsVO> mBenefitsItems;
    /**
     * Output of makeFilter: a new list of copies, replaced on each filtering run.
     */
    private List<BenefitsVO> mFilteredItems;
    private List<RegionVO> mRegionItems;
    private List<CategoryVO> mCategoryItems;
    private Fragment fragment;
    /**
     * When true, the list actions call the server even if isTimeToRefresh reports the cache as
     * current, and showError is set from it.
     */
    private boolean forceToRefresh = false;

    /**
     * Region and category names to filter by; null means no filter on that criterion, since
     * makeFilter branches on null.
     */
    String selectedRegion;
    String selectedCategory;
    /**
     * Title search text; makeFilter reads its length, so it must be set, to an empty string for no
     * title filter, before a getFiltersRefresh response is handled.
     */
    private String selectedSearch = null;

    public BenefitsTask(Context context) {
        super(context);
    }

    /**
     * Starts the request for the given action and always returns false; results arrive later
     * through the callbacks, which use the stored action. showError starts true, and the three
     * list actions replace it with forceToRefresh, so only the notification actions keep it true
     * regardless of the flag.
     */
    @Override
    public boolean executeTask(String action, String mashupName, HashMap<String, Object> map) {
        this.action = action;
        showError = true;

        // Last update time the model holds for this key; read before the switch but used only by
        // the getFilters branch.
        Date lastUpdate = BenefitsModel.getInstance().getLastUpdate(key);
        switch (action) {
            case "getFilters":
                this.showError = forceToRefresh;
                // A call is made only when the cache is stale or a refresh is forced; otherwise
                // the cached list opens immediately with no network access.
                if (isTimeToRefresh(lastUpdate) || forceToRefresh) {
                    if (isConnectedToInternet(context)) {
                        // The dialog is shown only when the call started; if callMashup returns
                        // false it is dismissed so it does not stay open with no request behind
                        // it.
                        if (callMashup(mashupName, map)) {
                            mProgressDialog.show();
                        } else {
                            mProgressDialog.dismiss();
                        }
                    } else {
                        // Offline with a non-empty cache, the stale cached list opens instead of
                        // an error, e.g. 12 cached items open the list. With 0 items doGetList
                        // still tries the call.
                        if (BenefitsModel.getInstance().getBenefitsList(key).size() > 0) {
                            loadBenefitsListFragment();
                        } else {
                            if (doGetList(mashupName, map)) {
                                mProgressDialog.show();
                            } else {
                                mProgressDialog.dismiss();
                            }
                        }
                    }
                } else {
                    // Cache still fresh: the list opens from the model without a call and without
                    // the dialog.
                    loadBenefitsListFragment();
                }
                break;
            case "getList":
                this.showError = forceToRefresh;
                Date lastUpdateRefresh = BenefitsModel.getInstance().getLastUpdate(key);

                // A true refresh flag means a request for this key is already running. Only the
                // spinner is shown, so no second call is made. updateIsRefresh sets the flag once
                // a call has started. The response handler clears it, and so do the error handlers.
                if (BenefitsModel.getInstance().getLastRefresh(key)) {
                    showSwipeRefresh();
                } else if (isTimeToRefresh(lastUpdateRefresh) || forceToRefresh) {
                    if (doGetList(mashupName, map)) {
                        showSwipeRefresh();
                        // The flag is set only after a call actually started, so a call that fails
                        // to start leaves no in-progress mark.
                        updateIsRefresh(true);
                    } else {
                        hideSwipeRefresh();
                    }
                }
                break;
            // Offline, the save toasts the generic error text while the two loads toast the
            // network error text; all three show the category preferences dialog once the call
            // starts.
            case "saveCategoryNotifList":
                if (isConnectedToInternet(context)) {
                    if (callMashup(mashupName, map)) {
                        showProgressBar();
                    }
                } else {
                    showToast(getContext().getString(R.string.defaultError));
                }
                break;
            case "getCategoryNotifList":
                if (isConnectedToInternet(context)) {
                    if (callMashup(mashupName, map)) {
                        showProgressBar();
                    }
                } else {
                    showToast(getContext().getString(R.string.networkError));
                }
                break;
            // The region load uses the same dialog as the category screen, because showProgressBar
            // always shows BenefitsCategoryUserPreferencesFragment's dialog.
            case "getRegionNotifList":
                if (isConnectedToInternet(context)) {
                    if (callMashup(mashupName, map)) {
                        showProgressBar();
                    }
                } else {
                    showToast(getContext().getString(R.string.networkError));
                }
                break;
            // Same guard and flow as getList, but the spinner belongs to
            // BenefitsResultListFragment and the response is filtered before display.
            case "getFiltersRefresh":
                this.showError = forceToRefresh;
                Date lastUpdateRefresh2 = BenefitsModel.getInstance().getLastUpdate(key);

                if (BenefitsModel.getInstance().getLastRefresh(key)) {
                    showSwipeRefresh();
                } else if (isTimeToRefresh(lastUpdateRefresh2) || forceToRefresh) {
                    if (doGetList(mashupName, map)) {
                        showSwipeRefresh();
                        updateIsRefresh(true);
                    } else {
                        hideSwipeRefresh();
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Thin wrapper over callMashup; callers treat true as a started request.
     */
    private boolean doGetList(String mashupName, HashMap<String, Object> map) {
        return callMashup(mashupName, map);
    }


    /**
     * Opens BenefitsActivity with only the key in the "benefits" extra, without the cached list
     * that loadBenefitsListFragment adds.
     */
    private void loadBenefitsFilterFragment() {
        Intent intent = new Intent(getContext(), BenefitsActivity.class);
        intent.putExtra("benefits", key);
        getContext().startActivity(intent);
    }

    /**
     * Passes the model's cached list for the key in the "list" extra; the cast needs that list to
     * be Serializable at run time, and its items are written out with the intent.
     */
    private void loadBenefitsListFragment() {
        Intent intent = new Intent(getContext(), BenefitsActivity.class);
        intent.putExtra("list", (Serializable) BenefitsModel.getInstance().getBenefitsList(key));
        intent.putExtra("benefits", key);
        getContext().startActivity(intent);
    }

    /**
     * Runs after the superclass has processed the raw object and reads the inherited response
     * field. When that field is null no branch runs, so this method resets no dialog, spinner or
     * flag.
     */
    @Override
    public void mashupFinishedWithResponse(Object object) throws MelralorException {
        super.mashupFinishedWithResponse(object);

        if (response != null) {
            switch (action) {
                case "getFilters":
                    // The dialog closes before parsing, so every outcome below, a JSON error
                    // included, leaves it closed.
                    mProgressDialog.dismiss();
                    BenefitsModel.getInstance().persistData();

                    try {
                        // getJSONObject throws when the wrapper is missing, which lands in the
                        // catch and shows the generic error.
                        JSONObject response2 = this.response.getJSONObject("benefitsGetBenefitsListResponse");

                        // Status defaults to ERR, which reaches the default branch; a wrapper
                        // without a status key throws instead.
                        String status = "ERR";
                        JSONArray regionArray = null;
                        JSONArray categoryArray = null;
                        JSONArray benefitsArray = null;

                        if (response2 != null) {
                            // Parsing the status.
                            status = response2.getString("status");
                            // Each list is optional; a missing one stays null and the parsers
                            // below turn null into an empty list, so an OK reply without
                            // regionList stores zero regions.
                            if (response2.has("regionList")) {
                                regionArray = response2.getJSONArray("regionList");
                            }
                            if (response2.has("categoryList")) {
                                categoryArray = response2.getJSONArray("categoryList");
                            }
                            if (response2.has("benefitsList")) {
                                benefitsArray = response2.getJSONArray("benefitsList");
                            }
                        }
                        switch (status) {
                            case "OK":
                                // The cache is replaced only on OK, and the list screen then opens
                                // with the new data.
                                persistData(getRegionList(regionArray), getCategoryList(categoryArray), getListBenefits(benefitsArray));
                                loadBenefitsListFragment();
                                break;
                            case "NOK":
                                // FAIL
                                showToast(JsonParser.getString(response2, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                // FAIL
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                    // Cleared for every outcome so a later getList or getFiltersRefresh does not
                    // stay in the spinner-only branch of executeTask.
                    BenefitsModel.getInstance().setLastRefresh(key, false);
                    BenefitsModel.getInstance().persistData();
                    break;
                case "getList":
                    try {
                        JSONObject response2 = this.response.getJSONObject("benefitsGetBenefitsListResponse");

                        String status = "ERR";
                        JSONArray regionArray = null;
                        JSONArray categoryArray = null;
                        JSONArray benefitsArray = null;

                        if (response2 != null) {
                            // Parsing the status.
                            status = response2.getString("status");
                            if (response2.has("regionList")) {
                                regionArray = response2.getJSONArray("regionList");
                            }
                            if (response2.has("categoryList")) {
                                categoryArray = response2.getJSONArray("categoryList");
                            }
                            if (response2.has("benefitsList")) {
                                benefitsArray = response2.getJSONArray("benefitsList");
                            }
                        }
                        switch (status) {
                            case "OK":
                                persistData(getRegionList(regionArray), getCategoryList(categoryArray), getListBenefits(benefitsArray));
                                // The fields are refilled from the model, not from the parsed
                                // lists, so they hold what the model returns for the key after
                                // saving.
                                mRegionItems = BenefitsModel.getInstance().getRegiontList(key);
                                mCategoryItems = BenefitsModel.getInstance().getCategoryList(key);
                                mBenefitsItems = BenefitsModel.getInstance().getBenefitsList(key);
                                // The visible list is rebuilt only when BenefitsListFragment is
                                // showing this same key; the adapter is cleared and refilled with
                                // every cached item in order.
                                if (BenefitsListFragment.key.equals(key) && BenefitsListFragment.isVisible) {
                                    BenefitsListFragment.mAdapter.clear();
                                    for (BenefitsVO item : mBenefitsItems) {
                                        BenefitsListFragment.mAdapter.add(item);
                                    }
                                    BenefitsListFragment.mAdapter.notifyDataSetChanged();
                                }

                                break;
                            case "NOK":
                                // FAIL
                                showToast(JsonParser.getString(response2, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                // FAIL
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                    // These closing steps run for every status and for parse errors: stop the
                    // spinner, clear the in-progress flag, save, and refresh the last-update
                    // label.
                    hideSwipeRefresh();
                    BenefitsModel.getInstance().setLastRefresh(key, false);
                    BenefitsModel.getInstance().persistData();
                    updateLastUpdateRefresh();
                    break;
                case "saveCategoryNotifList":
                    hideProgressBar();
                    // optJSONObject gives null instead of throwing when the wrapper is absent;
                    // status defaults to ERR, so anything but OK toasts the server message or the
                    // generic text.
                    JSONObject saveResponse = response.optJSONObject("saveUserPreferencesClientResponse");
                    if ("OK".equals(JsonParser.getString(saveResponse, "status", "ERR"))) {
                        showToast(getContext().getString(R.string.settings_notif_save_changes));
                    } else {
                        showToast(JsonParser.getString(saveResponse, "message", getContext().getString(R.string.defaultError)));
                    }
                    break;
                case "getCategoryNotifList":
                    try {
                        // The status and all four arrays are required; if any is missing the
                        // JSONException is only printed, no toast appears, and hideProgressBar
                        // below still closes the dialog.
                        JSONObject notificationResponse = response.getJSONObject("getUserPreferencesClientResponse");

                        if (notificationResponse != null) {
                            String notifStatus = notificationResponse.getString("status");
                            JSONArray categoryListArrayNotif = notificationResponse.getJSONArray("categoryList");
                            JSONArray userCategoryListArraySub = notificationResponse.getJSONArray("userCategory");
                            JSONArray categoryListArrayRegion = notificationResponse.getJSONArray("regionList");
                            JSONArray userRegionListArraySub = notificationResponse.getJSONArray("userRegion");
                            switch (notifStatus) {
                                case "OK":
                                    // The checkbox rows come from the full category list with the
                                    // ones in userCategory ticked; all four parsed lists are also
                                    // saved in BenefitsNotificationModel under the key.
                                    List<NotificationCateoryVO> listNotificationCategory = getListNotificationCategories(categoryListArrayNotif, userCategoryListArraySub);
                                    List<CategoryVO> categoryListNotif = getCategoryList(categoryListArrayNotif);
                                    List<RegionVO> regionList = getRegionList(categoryListArrayRegion);
                                    List<CategoryVO> userCategoryList = getCategoryList(userCategoryListArraySub);
                                    List<RegionVO> userRegionList = getRegionList(userRegionListArraySub);
                                    BenefitsNotificationModel.getInstance().setBenefitsFiltersList(key,regionList, categoryListNotif, userRegionList, userCategoryList);
                                    BenefitsNotificationModel.getInstance().persistData();
                                    // Rows are appended to the adapter; it is not cleared here, so
                                    // any earlier content stays.
                                    for (NotificationCateoryVO item : listNotificationCategory) {
                                        BenefitsCategoryUserPreferencesFragment.mAdapter.add(item);
                                    }
                                    BenefitsCategoryUserPreferencesFragment.mAdapter.notifyDataSetChanged();
                                    break;
                                // NOK, like any status other than OK, changes nothing and shows no
                                // message.
                                case "NOK":
                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    hideProgressBar();
                    break;
                case "getRegionNotifList":
                    try {
                        JSONObject notificationResponse = response.getJSONObject("getUserPreferencesClientResponse");

                        if (notificationResponse != null) {
                            String notifStatus = notificationResponse.getString("status");
                            JSONArray categoryListArrayNotif = notificationResponse.getJSONArray("categoryList");
                            JSONArray userCategoryListArraySub = notificationResponse.getJSONArray("userCategory");
                            JSONArray categoryListArrayRegion = notificationResponse.getJSONArray("regionList");
                            JSONArray userRegionListArraySub = notificationResponse.getJSONArray("userRegion");
                            switch (notifStatus) {
                                case "OK":
                                    // Same as the category branch, but the checkbox rows are built
                                    // from regionList and userRegion and go to the region
                                    // preferences adapter.
                                    List<NotificationCateoryVO> listNotificationCategory = getListNotificationCategories(categoryListArrayRegion, userRegionListArraySub);
                                    List<CategoryVO> categoryListNotif = getCategoryList(categoryListArrayNotif);
                                    List<RegionVO> regionList = getRegionList(categoryListArrayRegion);
                                    List<CategoryVO> userCategoryList = getCategoryList(userCategoryListArraySub);
                                    List<RegionVO> userRegionList = getRegionList(userRegionListArraySub);
                                    BenefitsNotificationModel.getInstance().setBenefitsFiltersList(key,regionList, categoryListNotif, userRegionList, userCategoryList);
                                    BenefitsNotificationModel.getInstance().persistData();
                                    for (NotificationCateoryVO item : listNotificationCategory) {
                                        BenefitsRegionUserPreferencesFragment.mAdapter.add(item);
                                    }
                                    BenefitsRegionUserPreferencesFragment.mAdapter.notifyDataSetChanged();
                                    break;
                                case "NOK":
                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    hideProgressBar();
                    break;
                case "getFiltersRefresh":
                    try {
                        JSONObject response2 = this.response.getJSONObject("benefitsGetBenefitsListResponse");

                        String status = "ERR";
                        JSONArray regionArray = null;
                        JSONArray categoryArray = null;
                        JSONArray benefitsArray = null;

                        if (response2 != null) {
                            // Parsing the status.
                            status = response2.getString("status");
                            if (response2.has("regionList")) {
                                regionArray = response2.getJSONArray("regionList");
                            }
                            if (response2.has("categoryList")) {
                                categoryArray = response2.getJSONArray("categoryList");
                            }
                            if (response2.has("benefitsList")) {
                                benefitsArray = response2.getJSONArray("benefitsList");
                            }
                        }
                        switch (status) {
                            case "OK":
                                // Saves and refreshes the snapshots as getList does, then filters
                                // mBenefitsItems into mFilteredItems before display.
                                persistData(getRegionList(regionArray), getCategoryList(categoryArray), getListBenefits(benefitsArray));
                                mRegionItems = BenefitsModel.getInstance().getRegiontList(key);
                                mCategoryItems = BenefitsModel.getInstance().getCategoryList(key);
                                mBenefitsItems = BenefitsModel.getInstance().getBenefitsList(key);

                                makeFilter();
                                // The result list is rebuilt with the filtered copies only when
                                // BenefitsResultListFragment is showing this key.
                                if (BenefitsResultListFragment.key.equals(key) && BenefitsResultListFragment.isVisible) {
                                    BenefitsResultListFragment.mAdapter.clear();
                                    for (BenefitsVO item : mFilteredItems) {
                                        BenefitsResultListFragment.mAdapter.add(item);
                                    }
                                    BenefitsResultListFragment.mAdapter.notifyDataSetChanged();
                                }

                                break;
                            case "NOK":
                                // FAIL
                                showToast(JsonParser.getString(response2, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                // FAIL
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                    hideSwipeRefresh();
                    BenefitsModel.getInstance().setLastRefresh(key, false);
                    BenefitsModel.getInstance().persistData();
                    updateLastUpdateRefresh();
                    break;
            }
        }
    }

    @Override
    public void mashupFinishedWithError(Object object) throws MelralorException {
        super.mashupFinishedWithError(object);
        // getFilters, getFiltersRefresh and getList clear the in-progress flag and save it. The
        // notification actions close the dialog that showProgressBar opened.
        if ("getFilters".equals(action)) {
            mProgressDialog.dismiss();
            BenefitsModel.getInstance().setLastRefresh(key, false);
            BenefitsModel.getInstance().persistData();
        } else if ("getFiltersRefresh".equals(action) || "getList".equals(action)) {
            hideSwipeRefresh();
            BenefitsModel.getInstance().setLastRefresh(key, false);
            BenefitsModel.getInstance().persistData();
        } else {
            hideProgressBar();
        }
    }

    /**
     * Handles a network failure like mashupFinishedWithError. For getFilters the dialog closes and
     * the flag is cleared in memory only, without persistData. The list actions clear the flag and
     * save it, and the rest close the preferences dialog.
     */
    @Override
    public void mashupNetworkError(Object object) throws MelralorException {
        super.mashupNetworkError(object);

        if ("getFilters".equals(action)) {
            mProgressDialog.dismiss();
            BenefitsModel.getInstance().setLastRefresh(key, false);
        } else if ("getFiltersRefresh".equals(action) || "getList".equals(action)) {
            hideSwipeRefresh();
            BenefitsModel.getInstance().setLastRefresh(key, false);
            BenefitsModel.getInstance().persistData();
        } else {
            // The notification actions.
            hideProgressBar();
        }
    }

    /**
     * Turns a JSON array of objects with id and name into RegionVOs in the same order; null or
     * empty input gives an empty list, and missing keys become empty strings. E.g.
     * [{"id":"4","name":"North"},{"name":"South"}] yields two regions, the second with id "".
     */
    private List<RegionVO> getRegionList(JSONArray regionListArray) {
        List<RegionVO> regionListVO = new ArrayList<>();
        if (regionListArray != null && regionListArray.length() > 0) {
            for (int i = 0; i < regionListArray.length(); i++) {
                RegionVO regionVO = new RegionVO();

                JSONObject jsonObject = null;
                try {
                    jsonObject = regionListArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                regionVO.setId(JsonParser.getString(jsonObject, "id", ""));
                regionVO.setName(JsonParser.getString(jsonObject, "name", ""));
                regionListVO.add(regionVO);
            }
        }
        return regionListVO;
    }

    /**
     * Same as getRegionList for categories, also reading color; used for benefit categories and
     * for the notification option and user lists.
     */
    private List<CategoryVO> getCategoryList(JSONArray categoryListArray) {
        List<CategoryVO> categoryListVO = new ArrayList<>();
        if (categoryListArray != null && categoryListArray.length() > 0) {
            for (int i = 0; i < categoryListArray.length(); i++) {
                CategoryVO categoryVO = new CategoryVO();

                JSONObject jsonObject = null;
                try {
                    jsonObject = categoryListArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                categoryVO.setId(JsonParser.getString(jsonObject, "id", ""));
                categoryVO.setColor(JsonParser.getString(jsonObject, "color", ""));
                categoryVO.setName(JsonParser.getString(jsonObject, "name", ""));
                categoryListVO.add(categoryVO);
            }
        }
        return categoryListVO;
    }

    /**
     * Builds one BenefitsVO per element with all its string fields, missing ones as empty strings.
     * The nested region and category arrays are read by passing the element's text form to
     * JsonParser.getJSONArray, then parsed with the two helpers above.
     */
    private List<BenefitsVO> getListBenefits(JSONArray benefitsListArray) {
        List<BenefitsVO> benefitsVOList = new ArrayList<>();
        if (benefitsListArray != null) {
            for (int i = 0; i < benefitsListArray.length(); i++) {
                BenefitsVO benefitsVO = new BenefitsVO();

                JSONObject jsonObject = null;
                try {
                    jsonObject = benefitsListArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                benefitsVO.setTitle(JsonParser.getString(jsonObject, "title", ""));
                benefitsVO.setDesc(JsonParser.getString(jsonObject, "desc", ""));
                benefitsVO.setPub_date(JsonParser.getString(jsonObject, "pub_date", ""));
                benefitsVO.setEnd_date(JsonParser.getString(jsonObject, "end_date", ""));
                benefitsVO.setImg(JsonParser.getString(jsonObject, "img", ""));
                benefitsVO.setImgSmall(JsonParser.getString(jsonObject, "imgSmall", ""));
                benefitsVO.setUser_id(JsonParser.getString(jsonObject, "user_id", ""));
                benefitsVO.setUrl(JsonParser.getString(jsonObject, "url", ""));
                benefitsVO.setCreation_date(JsonParser.getString(jsonObject, "creation_date", ""));
                benefitsVO.setRegionVOs(getRegionList(JsonParser.getJSONArray(jsonObject.toString(), "region")));
                benefitsVO.setCategoryVOs(getCategoryList(JsonParser.getJSONArray(jsonObject.toString(), "category")));

                benefitsVOList.add(benefitsVO);
            }
        }
        return benefitsVOList;
    }

    /**
     * Builds the checkbox rows for a preferences screen: the first array holds every available
     * option and the second the user's subscribed ones, matched by id. It also sets that screen's
     * select-all icon and flag and hides its empty-state text, picking the category or region
     * screen by action.
     */
    private List<NotificationCateoryVO> getListNotificationCategories(JSONArray categoryListArray, JSONArray categoryListArraySub) {
        List<NotificationCateoryVO> listVO = new ArrayList<>();
        List<String> categoryListArraySubId = new ArrayList<>();

        // Collects the subscribed ids first so each option can be checked with a list lookup.
        for (int i = 0; i < categoryListArraySub.length(); i++) {
            JSONObject jsonObjectRecieve = null;
            try {
                jsonObjectRecieve = categoryListArraySub.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            categoryListArraySubId.add(JsonParser.getString(jsonObjectRecieve, "id", ""));
        }

        // Select-all is decided by count only: 5 options and 5 subscriptions tick it, 5 and 2
        // untick it, and two empty arrays count as equal and tick it.
        if (categoryListArray.length() == categoryListArraySub.length()) {
            if ("getCategoryNotifList".equals(action)) {
                BenefitsCategoryUserPreferencesFragment.checkBoxAll.setImageResource(R.drawable.surveys_check_icon);
                BenefitsCategoryUserPreferencesFragment.checkAllFlag = true;
            }else{
                BenefitsRegionUserPreferencesFragment.checkBoxAll_region.setImageResource(R.drawable.surveys_check_icon);
                BenefitsRegionUserPreferencesFragment.checkAllFlag_region = true;

            }
        } else {
            if ("getCategoryNotifList".equals(action)) {
                BenefitsCategoryUserPreferencesFragment.checkBoxAll.setImageResource(R.drawable.surveys_uncheck_icon);
                BenefitsCategoryUserPreferencesFragment.checkAllFlag = false;
            }else{
                BenefitsRegionUserPreferencesFragment.checkBoxAll_region.setImageResource(R.drawable.surveys_uncheck_icon);
                BenefitsRegionUserPreferencesFragment.checkAllFlag_region = false;
            }
        }

        if (categoryListArray != null) {
            for (int i = 0; i < categoryListArray.length(); i++) {

                NotificationCateoryVO notificationCategoryVO = new NotificationCateoryVO();
                JSONObject jsonObject = null;
                try {
                    jsonObject = categoryListArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                notificationCategoryVO.setNotificationCategory(JsonParser.getString(jsonObject, "name", ""));
                notificationCategoryVO.setNotificationId(JsonParser.getString(jsonObject, "id", ""));

                // Example: options with ids 1, 2 and 3 and subscriptions [2] give rows 1 and 3
                // unticked and row 2 ticked.
                if (categoryListArraySubId.contains(JsonParser.getString(jsonObject, "id", ""))) {
                    notificationCategoryVO.setIsChecked(true);
                } else {
                    notificationCategoryVO.setIsChecked(false);
                }

                // Only category rows carry a color; region rows get an empty string.
                if ("getCategoryNotifList".equals(action)) {
                    notificationCategoryVO.setNotificationCategoryColor(JsonParser.getString(jsonObject, "color", ""));
                } else {
                    notificationCategoryVO.setNotificationCategoryColor("");
                }
                listVO.add(notificationCategoryVO);
            }
            // Runs after the loop even with zero options, so the empty-state text is hidden
            // whenever the option array is present.
            if ("getCategoryNotifList".equals(action)) {
                BenefitsCategoryUserPreferencesFragment.mEmptyTextView.setVisibility(View.GONE);
            } else {
                BenefitsRegionUserPreferencesFragment.mEmptyTextView.setVisibility(View.GONE);
            }
        }
        return listVO;
    }

    /**
     * Saves regions, categories and benefits under the current key in one call, then writes the
     * model out.
     */
    private void persistData(List<RegionVO> regionList, List<CategoryVO> categoryList, List<BenefitsVO> benefitsList) {
        BenefitsModel.getInstance().setBenefitsFiltersList(key,regionList, categoryList, benefitsList);
        BenefitsModel.getInstance().persistData();
    }

    /**
     * Updates the last-update display with the model's date for the key, preferring the result
     * list screen's activity and falling back to the list screen's; if neither is set nothing
     * happens.
     */
    private void updateLastUpdateRefresh() {
        if (BenefitsResultListFragment.activity != null) {
            FragmentMelralor.updateLastUpdate(BenefitsModel.getInstance().getLastUpdate(key), BenefitsResultListFragment.activity);
        } else if (BenefitsListFragment.activity != null) {
            FragmentMelralor.updateLastUpdate(BenefitsModel.getInstance().getLastUpdate(key), BenefitsListFragment.activity);
        }
    }

    /**
     * getFilters uses the filter screen's dialog; every other action, the region load included,
     * dismisses the category preferences dialog.
     */
    private void hideProgressBar() {
        if ("getFilters".equals(action)) {
            BenefitsFilterFragment.mProgressDialog.dismiss();
        } else{
            BenefitsCategoryUserPreferencesFragment.mProgressDialog.dismiss();
        }
    }


    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Required for getFilters.
     */
    public void setmProgressDialog(ProgressDialog mProgressDialog) {
        this.mProgressDialog = mProgressDialog;
    }

    public void setForceToRefresh(boolean forceToRefresh) {
        this.forceToRefresh = forceToRefresh;
    }

    /**
     * Shows the category preferences dialog and stops taps outside it from closing it while the
     * request runs.
     */
    private void showProgressBar() {
        BenefitsCategoryUserPreferencesFragment.mProgressDialog.show();
        BenefitsCategoryUserPreferencesFragment.mProgressDialog.setCanceledOnTouchOutside(false);

    }
    /**
     * Acts only for getFiltersRefresh and getList, and only when the matching screen's layout is
     * set; for any other action it does nothing.
     */
    private void hideSwipeRefresh() {
        if ("getFiltersRefresh".equals(action) && BenefitsResultListFragment.mSwipeRefreshLayout != null) {
            BenefitsResultListFragment.mSwipeRefreshLayout.setRefreshing(false);
        } else if ("getList".equals(action) && BenefitsListFragment.mSwipeRefreshLayout != null) {
            BenefitsListFragment.mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Counterpart of hideSwipeRefresh with the same action and null checks.
     */
    private void showSwipeRefresh() {
        if ("getFiltersRefresh".equals(action) && BenefitsResultListFragment.mSwipeRefreshLayout != null) {
            BenefitsResultListFragment.mSwipeRefreshLayout.setRefreshing(true);
        } else if ("getList".equals(action) && BenefitsListFragment.mSwipeRefreshLayout != null) {
            BenefitsListFragment.mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    /**
     * Records the per-key in-progress flag that executeTask checks and the callbacks clear; it is
     * not saved to storage here.
     */
    private void updateIsRefresh(boolean isFresh) {
        BenefitsModel.getInstance().setLastRefresh(key, isFresh);
    }

    /**
     * Picks one of eight filters from three criteria: a non-empty search text, a non-null region
     * and a non-null category. E.g. search "pizza", region null and category "Food" run
     * doFilterByTitleCategoryAllRegion.
     */
    private void makeFilter() {
        if(selectedSearch.length() > 0) {
            if (selectedRegion  != null) {
                if (selectedCategory != null) {
                    doFilteringByTitleRegionCategory();
                } else {
                    doFilteringByTitleRegionAllCategory();
                }
            } else {
                if (selectedCategory != null) {
                    doFilterByTitleCategoryAllRegion();
                } else {
                    doFilteringByTitleAllCategory();
                }
            }
        } else {
            if (selectedCategory != null) {
                if (selectedRegion != null) {
                    doFilteringByCategoryRegion();
                } else {
                    doFilteringByCategoryAllRegion();
                }
            } else {
                if (selectedRegion != null) {
                    doFilteringByRegionAllCategory();
                } else {
                    doFilteringByAllCategoryAllRegion();
                }
            }
        }
    }
    /**
     * Keeps items whose lowercased title contains selectedSearch and which list both the selected
     * region and category by name, ignoring case. The search text is used as given, so text with
     * capitals finds nothing. An item is added once per matching region and category pair, so
     * repeated names in its lists repeat the row.
     */
    void doFilteringByTitleRegionCategory() {
        mFilteredItems = new ArrayList<BenefitsVO>();
        for (int i = 0; i < mBenefitsItems.size(); i++) {
            List<RegionVO> regionVOList = mBenefitsItems.get(i).getRegionVOs();
            List<CategoryVO> categoryVOList = mBenefitsItems.get(i).getCategoryVOs();
            if (mBenefitsItems.get(i).getTitle().toLowerCase().indexOf(selectedSearch) > -1) {
                for (int m = 0; m < regionVOList.size(); m++) {
                    if (regionVOList.get(m).getName().toLowerCase().equalsIgnoreCase(selectedRegion)) {
                        for (int j = 0; j < categoryVOList.size(); j++) {
                            if (categoryVOList.get(j).getName().toLowerCase().equalsIgnoreCase(selectedCategory)) {
                                // Copies carry the title, dates, description, images, url and the
                                // same region and category lists; user_id and creation_date are
                                // not copied.
                                BenefitsVO model2 = new BenefitsVO();
                                model2.setTitle(mBenefitsItems.get(i).getTitle());
                                model2.setPub_date(mBenefitsItems.get(i).getPub_date());
                                model2.setEnd_date(mBenefitsItems.get(i).getEnd_date());
                                model2.setDesc(mBenefitsItems.get(i).getDesc());
                                model2.setImgSmall(mBenefitsItems.get(i).getImgSmall());
                                model2.setImg(mBenefitsItems.get(i).getImg());
                                model2.setUrl(mBenefitsItems.get(i).getUrl());
                                model2.setRegionVOs(mBenefitsItems.get(i).getRegionVOs());
                                model2.setCategoryVOs(mBenefitsItems.get(i).getCategoryVOs());
                                mFilteredItems.add(model2);
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Title and region filter with any category; one copy per matching region entry.
     */
    void doFilteringByTitleRegionAllCategory() {
        mFilteredItems = new ArrayList<BenefitsVO>();
        for (int i = 0; i < mBenefitsItems.size(); i++) {
            List<RegionVO> regionVOList = mBenefitsItems.get(i).getRegionVOs();
            if (mBenefitsItems.get(i).getTitle().toLowerCase().indexOf(selectedSearch) > -1) {
                for (int m = 0; m < regionVOList.size(); m++) {
                    if (regionVOList.get(m).getName().toLowerCase().equalsIgnoreCase(selectedRegion)) {
                                BenefitsVO model2 = new BenefitsVO();
                                model2.setTitle(mBenefitsItems.get(i).getTitle());
                                model2.setPub_date(mBenefitsItems.get(i).getPub_date());
                                model2.setEnd_date(mBenefitsItems.get(i).getEnd_date());
                                model2.setDesc(mBenefitsItems.get(i).getDesc());
                                model2.setImgSmall(mBenefitsItems.get(i).getImgSmall());
                                model2.setImg(mBenefitsItems.get(i).getImg());
                                model2.setUrl(mBenefitsItems.get(i).getUrl());
                                model2.setRegionVOs(mBenefitsItems.get(i).getRegionVOs());
                                model2.setCategoryVOs(mBenefitsItems.get(i).getCategoryVOs());
                                mFilteredItems.add(model2);
                            }
                        }
                    }
                }

    }
    /**
     * Title filter only: a substring of the lowercased title, with no check on region or category.
     */
    void doFilteringByTitleAllCategory() {
        mFilteredItems = new ArrayList<BenefitsVO>();
        for (int i = 0; i < mBenefitsItems.size(); i++) {
            if (mBenefitsItems.get(i).getTitle().toLowerCase().indexOf(selectedSearch) > -1) {
                BenefitsVO model2 = new BenefitsVO();
                model2.setTitle(mBenefitsItems.get(i).getTitle());
                model2.setPub_date(mBenefitsItems.get(i).getPub_date());
                model2.setEnd_date(mBenefitsItems.get(i).getEnd_date());
                model2.setDesc(mBenefitsItems.get(i).getDesc());
                model2.setImgSmall(mBenefitsItems.get(i).getImgSmall());
                model2.setImg(mBenefitsItems.get(i).getImg());
                model2.setUrl(mBenefitsItems.get(i).getUrl());
                model2.setRegionVOs(mBenefitsItems.get(i).getRegionVOs());
                model2.setCategoryVOs(mBenefitsItems.get(i).getCategoryVOs());
                mFilteredItems.add(model2);
            }
        }
    }
    /**
     * Region and category filter with no title check; copies are built as in
     * doFilteringByTitleRegionCategory.
     */
    void doFilteringByCategoryRegion(){
        mFilteredItems = new ArrayList<BenefitsVO>();
        for (int i = 0; i < mBenefitsItems.size(); i++) {
            List<RegionVO> regionVOList = mBenefitsItems.get(i).getRegionVOs();
            List<CategoryVO> categoryVOList = mBenefitsItems.get(i).getCategoryVOs();
            for (int m = 0; m < regionVOList.size(); m++) {
                if (regionVOList.get(m).getName().toLowerCase().equalsIgnoreCase(selectedRegion)) {
                    for (int j = 0; j < categoryVOList.size(); j++) {
                        if (categoryVOList.get(j).getName().toLowerCase().equalsIgnoreCase(selectedCategory)) {
                            BenefitsVO model2 = new BenefitsVO();
                    model2.setTitle(mBenefitsItems.get(i).getTitle());
                    model2.setPub_date(mBenefitsItems.get(i).getPub_date());
                    model2.setEnd_date(mBenefitsItems.get(i).getEnd_date());
                    model2.setDesc(mBenefitsItems.get(i).getDesc());
                    model2.setImgSmall(mBenefitsItems.get(i).getImgSmall());
                    model2.setImg(mBenefitsItems.get(i).getImg());
                    model2.setUrl(mBenefitsItems.get(i).getUrl());
                    model2.setRegionVOs(mBenefitsItems.get(i).getRegionVOs());
                    model2.setCategoryVOs(mBenefitsItems.get(i).getCategoryVOs());
                    mFilteredItems.add(model2);
                        }
                    }
                }
            }
        }
    }
    /**
     * Category filter only; one copy per category entry whose name equals selectedCategory,
     * ignoring case.
     */
    void doFilteringByCategoryAllRegion(){
        mFilteredItems = new ArrayList<BenefitsVO>();
        for (int i = 0; i < mBenefitsItems.size(); i++) {
            List<CategoryVO> categoryVOList = mBenefitsItems.get(i).getCategoryVOs();
                for (int j = 0; j < categoryVOList.size(); j++) {
                    if (categoryVOList.get(j).getName().toLowerCase().equalsIgnoreCase(selectedCategory)) {
                        BenefitsVO model2 = new BenefitsVO();
                        model2.setTitle(mBenefitsItems.get(i).getTitle());
                        model2.setPub_date(mBenefitsItems.get(i).getPub_date());
                        model2.setEnd_date(mBenefitsItems.get(i).getEnd_date());
                        model2.setDesc(mBenefitsItems.get(i).getDesc());
                        model2.setImgSmall(mBenefitsItems.get(i).getImgSmall());
                        model2.setImg(mBenefitsItems.get(i).getImg());
                        model2.setUrl(mBenefitsItems.get(i).getUrl());
                        model2.setRegionVOs(mBenefitsItems.get(i).getRegionVOs());
                        model2.setCategoryVOs(mBenefitsItems.get(i).getCategoryVOs());
                        mFilteredItems.add(model2);
                    }
                }
            }
    }
    /**
     * Region filter only, matched the same way; one copy per matching region entry.
     */
    void doFilteringByRegionAllCategory(){
        mFilteredItems = new ArrayList<BenefitsVO>();
        for (int i = 0; i < mBenefitsItems.size(); i++) {
            List<RegionVO> regionVOList = mBenefitsItems.get(i).getRegionVOs();
               for (int m = 0; m < regionVOList.size(); m++) {
                    if (regionVOList.get(m).getName().toLowerCase().equalsIgnoreCase(selectedRegion)) {
                        BenefitsVO model2 = new BenefitsVO();
                        model2.setTitle(mBenefitsItems.get(i).getTitle());
                        model2.setPub_date(mBenefitsItems.get(i).getPub_date());
                        model2.setEnd_date(mBenefitsItems.get(i).getEnd_date());
                        model2.setDesc(mBenefitsItems.get(i).getDesc());
                        model2.setImgSmall(mBenefitsItems.get(i).getImgSmall());
                        model2.setImg(mBenefitsItems.get(i).getImg());
                        model2.setUrl(mBenefitsItems.get(i).getUrl());
                        model2.setRegionVOs(mBenefitsItems.get(i).getRegionVOs());
                        model2.setCategoryVOs(mBenefitsItems.get(i).getCategoryVOs());
                        mFilteredItems.add(model2);
                    }
                }
            }
    }
    /**
     * No criteria: every item is copied, so the result has the same length and order as
     * mBenefitsItems.
     */
    void doFilteringByAllCategoryAllRegion(){
        mFilteredItems = new ArrayList<BenefitsVO>();
        for (int i = 0; i < mBenefitsItems.size(); i++) {
            BenefitsVO model2 = new BenefitsVO();
            model2.setTitle(mBenefitsItems.get(i).getTitle());
            model2.setPub_date(mBenefitsItems.get(i).getPub_date());
            model2.setEnd_date(mBenefitsItems.get(i).getEnd_date());
            model2.setDesc(mBenefitsItems.get(i).getDesc());
            model2.setImgSmall(mBenefitsItems.get(i).getImgSmall());
            model2.setImg(mBenefitsItems.get(i).getImg());
            model2.setUrl(mBenefitsItems.get(i).getUrl());
            model2.setRegionVOs(mBenefitsItems.get(i).getRegionVOs());
            model2.setCategoryVOs(mBenefitsItems.get(i).getCategoryVOs());
            mFilteredItems.add(model2);
        }
    }
    /**
     * Title and category filter with any region.
     */
    void doFilterByTitleCategoryAllRegion(){
        mFilteredItems = new ArrayList<BenefitsVO>();
        for (int i = 0; i < mBenefitsItems.size(); i++) {
            List<CategoryVO> categoryVOList = mBenefitsItems.get(i).getCategoryVOs();
            if (mBenefitsItems.get(i).getTitle().toLowerCase().indexOf(selectedSearch) > -1) {
                for (int j = 0; j < categoryVOList.size(); j++) {
                    if (categoryVOList.get(j).getName().toLowerCase().equalsIgnoreCase(selectedCategory)) {
                        BenefitsVO model2 = new BenefitsVO();
                        model2.setTitle(mBenefitsItems.get(i).getTitle());
                        model2.setPub_date(mBenefitsItems.get(i).getPub_date());
                        model2.setEnd_date(mBenefitsItems.get(i).getEnd_date());
                        model2.setDesc(mBenefitsItems.get(i).getDesc());
                        model2.setImgSmall(mBenefitsItems.get(i).getImgSmall());
                        model2.setImg(mBenefitsItems.get(i).getImg());
                        model2.setUrl(mBenefitsItems.get(i).getUrl());
                        model2.setRegionVOs(mBenefitsItems.get(i).getRegionVOs());
                        model2.setCategoryVOs(mBenefitsItems.get(i).getCategoryVOs());
                        mFilteredItems.add(model2);
                    }
                }
            }
        }
    }



    public String getSelectedRegion() {
        return selectedRegion;
    }

    /**
     * Null clears the region filter; the value is compared with each region name, ignoring case.
     */
    public void setSelectedRegion(String selectedRegion) {
        this.selectedRegion = selectedRegion;
    }

    public String getSelectedCategory() {
        return selectedCategory;
    }

    /**
     * Null clears the category filter; the value is compared with each category name, ignoring
     * case.
     */
    public void setSelectedCategory(String selectedCategory) {
        this.selectedCategory = selectedCategory;
    }

    public String getSelectedSearch() {
        return selectedSearch;
    }

    /**
     * Lower-case text is needed for matches; an empty string turns the title filter off.
     */
    public void setSelectedSearch(String selectedSearch) {
        this.selectedSearch = selectedSearch;
    }
}
