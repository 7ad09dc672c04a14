/*
 * Fetches the benefits for one key from the remote mashup and turns the JSON into CategoryVO
 * lists. It stores them in the BenefitsModel singleton and refills BenefitsCategoryListFragment's
 * adapter when that fragment shows the same key. Callers set the key and force flag before
 * executeTask, which uses the model's refresh flag and last-update time to decide whether to call.
 * Every UI update goes through the fragment's static fields and happens only while it is visible
 * with a matching key.
 */
package com.melralor.upn.benefitsnew;

import android.content.Context;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.upn.R;
import com.melralor.upn.benefitsnew.model.BenefitsDetailsVO;
import com.melralor.upn.benefitsnew.model.BenefitsModel;
import com.melralor.upn.benefitsnew.model.BenefitsVO;
import com.melralor.upn.benefitsnew.model.CategoryVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BenefitsTask extends MelralorTask {

    String action = "";
    private String key;
    private boolean forceRefresh;

    public BenefitsTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(String action, String functionality, HashMap<String, Object> alumniLoginData) {
        this.action = action;
        // Despite its name, this is the model's in-flight flag. updateIsRefresh sets it true once
        // a call starts, and the callbacks reset it to false; while it is true, no second call is
        // made and only the spinner is shown.
        boolean noData = BenefitsModel.getInstance().getLastRefresh(key);
        showError = forceRefresh;
        forceToResponse = true;

        switch (action) {
            case "BenefitsListAlumniClientV2":
                if (noData) {
                    showSwipeRefresh(true);
                } else {
                    Date lastUpdated = BenefitsModel.getInstance().getLastUpdate(key);
                    // Without forceRefresh, a call happens only when isTimeToRefresh judges the
                    // stored last update old enough.
                    boolean allowRefresh = isTimeToRefresh(lastUpdated);

                    if (allowRefresh || forceRefresh) {
                        // A false result means no request started, so the spinner is hidden and
                        // the flag stays false.
                        if(callMashup(functionality, alumniLoginData)){
                            showSwipeRefresh(true);
                            updateIsRefresh(true);
                        } else {
                            showSwipeRefresh(false);
                        }
                    }
                }
                break;
        }
        // Returns false whichever branch ran, and for any other action string too.
        return false;
    }

    @SuppressWarnings({"ConstantConditions"})
    @Override
    public void mashupFinishedWithResponse(Object result) throws MelralorException {
        super.mashupFinishedWithResponse(result);
        showSwipeRefresh(false);
        if (response != null) {

            try {
                // With org.json this throws JSONException when the key is missing; the catch below
                // logs it and skips the status handling.
                JSONObject jsonObject = response.getJSONObject("BenefitsListAlumniResponse");
                if (jsonObject != null) {

                    switch (jsonObject.getString("status")) {
                        case "OK":
                            JSONArray benefitsArray  = null;
                            // A missing array leaves null, which getCategory turns into an empty
                            // list, so an OK response without benefits stores an empty list for
                            // this key.
                            if(jsonObject.has("benefits")){
                                benefitsArray = jsonObject.getJSONArray("benefits");
                            }
                            List<CategoryVO> list = getCategory(benefitsArray);

                            // The adapter is refilled only when the category fragment is visible
                            // with this key, but the model below is updated either way.
                            if (BenefitsCategoryListFragment.key.equals(key) && BenefitsCategoryListFragment.isVisible) {
                                BenefitsCategoryListFragment.mAdapter.clear();
                                for (CategoryVO categoryVO : list) {
                                    BenefitsCategoryListFragment.mAdapter.add(categoryVO);
                                }
                                BenefitsCategoryListFragment.mAdapter.notifyDataSetChanged();
                            }

                            BenefitsModel.getInstance().setbenefitsList(key, list);
                            BenefitsModel.getInstance().persistData();
                            break;

                        case "NOK":
                            showToast(JsonParser.getString(jsonObject, "message", getContext().getString(R.string.defaultError)));
                            break;
                        default:
                            // Unexpected status
                            showToast(getContext().getString(R.string.defaultError));
                            break;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Reached after any status and after a JSON failure, so the flag resets and the
            // last-update label refreshes even when parsing failed.
            BenefitsModel.getInstance().setLastRefresh(key, false);
            BenefitsModel.getInstance().persistData();
            updateLastUpdate();
        }
    }

    @Override
    public void mashupFinishedWithError(Object result) throws MelralorException {
        super.mashupFinishedWithError(result);
        showSwipeRefresh(false);
        // Resetting and persisting the flag lets the next executeTask try again, instead of only
        // showing the spinner.
        BenefitsModel.getInstance().setLastRefresh(key, false);
        BenefitsModel.getInstance().persistData();
    }

    @Override
    public void mashupNetworkError(Object result) throws MelralorException {
        super.mashupNetworkError(result);
        showSwipeRefresh(false);
        BenefitsModel.getInstance().setLastRefresh(key, false);
        BenefitsModel.getInstance().persistData();
    }

    /**
     * Builds one BenefitsVO per element, reading title, desc, startDate, endDate and src (stored
     * as the image), each defaulting to "". A "detail" object adds a BenefitsDetailsVO whose
     * hasDetail defaults to false and whose url defaults to the string "false". A null array
     * yields an empty list.
     */
    private ArrayList<BenefitsVO> getBenefits(JSONArray jsonObject){

        ArrayList<BenefitsVO> benefitsVOS = new ArrayList<>();

        if (jsonObject!= null) {
            for(int i = 0; i < jsonObject.length(); i++){
                JSONObject object = null;
                try {
                    object = jsonObject.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                BenefitsVO benefitsVOObject = new BenefitsVO();
                benefitsVOObject.setTitle(JsonParser.getString(object, "title", ""));
                benefitsVOObject.setDesc(JsonParser.getString(object, "desc", ""));
                benefitsVOObject.setStartDate(JsonParser.getString(object, "startDate", ""));
                benefitsVOObject.setEndDate(JsonParser.getString(object, "endDate", ""));
                benefitsVOObject.setImg(JsonParser.getString(object, "src", ""));
                if(object.has("detail")){
                    JSONObject detailObject = null;
                    try {
                        detailObject = object.getJSONObject("detail");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    BenefitsDetailsVO benefitsDetailsVO = new BenefitsDetailsVO();
                    benefitsDetailsVO.setHasDetail(JsonParser.getBoolean(detailObject, "hasDetail", false));
                    benefitsDetailsVO.setUrl(JsonParser.getString(detailObject, "url", "false"));
                    benefitsVOObject.setBenefitsDetails(benefitsDetailsVO);
                }
                benefitsVOS.add(benefitsVOObject);
            }
        }
        // Every call reports its own count to the empty view; getCategory's later call decides the
        // count that is finally shown.
        updateVisibilityList(benefitsVOS.size());
        return benefitsVOS;
    }

    /**
     * Builds one CategoryVO per element with its benefits, image and name, where image and name
     * default to "". If "list" is absent or not an array, setBenefitsVOList is never called for
     * that category.
     */
    private ArrayList<CategoryVO> getCategory(JSONArray response){
        ArrayList<CategoryVO> articleList = new ArrayList<>();

        if (response != null) {
            for(int i = 0; i < response.length(); i++){
                JSONObject object = null;
                try {
                    object = response.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                CategoryVO categoryVO = new CategoryVO();
                if(object.has("list")){
                       JSONArray listArray = null;
                       try {
                           listArray = object.getJSONArray("list");
                           categoryVO.setBenefitsVOList(getBenefits(listArray));
                       } catch (JSONException e) {
                           e.printStackTrace();
                       }
                }
                categoryVO.setCategoryImage(JsonParser.getString(object, "categoryImage", ""));
                categoryVO.setCategoryName(JsonParser.getString(object, "categoryName", ""));
                articleList.add(categoryVO);
            }
        }
        // Runs after every getBenefits call, so the empty view ends on the category count. For
        // three categories holding 0, 2 and 5 benefits it receives 0, 2, 5 and finally 3.
        updateVisibilityList(articleList.size());
        return articleList;
    }

    private void updateLastUpdate() {
        if (BenefitsCategoryListFragment.key.equals(key) && BenefitsCategoryListFragment.isVisible) {
            // Displays the model's stored last-update time; nothing here changes that time.
            FragmentMelralor.updateLastUpdate(BenefitsModel.getInstance().getLastUpdate(key), BenefitsCategoryListFragment.activity);
        }
    }

    private void updateVisibilityList(int size) {
        if (BenefitsCategoryListFragment.key.equals(key) && BenefitsCategoryListFragment.isVisible) {
            FragmentMelralor.setVisibilityEmptyList(BenefitsCategoryListFragment.mEmptyList, size);
        }
    }

    private void showSwipeRefresh(boolean refreshing) {
        if (BenefitsCategoryListFragment.key.equals(key) && BenefitsCategoryListFragment.isVisible) {
            // The swipe layout is null-checked on its own, because the key and visibility checks
            // do not ensure it exists.
            if (BenefitsCategoryListFragment.mSwipeRefreshLayout != null) {
                BenefitsCategoryListFragment.mSwipeRefreshLayout.setRefreshing(refreshing);
            }
        }
    }

    private void updateIsRefresh(boolean isRefresh){
        // No persistData follows here; the callbacks persist the flag when they reset it.
        BenefitsModel.getInstance().setLastRefresh(key, isRefresh);
    }

    /**
     * Must be called before executeTask. It also sets showError, so errors are shown only for
     * forced refreshes.
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    /**
     * Must be called before executeTask. It selects the model entry and is matched against the
     * fragment's key for every UI update.
     */
    public void setKey(String key) {
        this.key = key;
    }

}
