/*
 * Runs three server mashup tasks for the directory screens: loading search filters, searching by
 * filter and sending an invitation. It turns each JSON reply into model objects or screen changes.
 * executeTask records the task name in action and starts the call, and the reply later arrives in
 * mashupFinishedWithResponse, which switches on that same field, so an instance handles one task
 * at a time. Filter lists are cached per key in the DirectoryModel singleton and persisted before
 * DirectoryActivity is opened. Search results go to a result-list fragment as a serializable list,
 * and invitation replies close the optional dialog and show a toast.
 */
package com.melralor.upn.directory;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.upn.R;
import com.melralor.upn.directory.model.DirectoryFiltersVO;
import com.melralor.upn.directory.model.DirectoryModel;
import com.melralor.upn.directory.model.DirectoryVO;
import com.melralor.zubron.exception.MelralorException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectoryTask extends MelralorTask {

    private static final String TAG = MelralorTask.class.getSimpleName();

    /**
     * Optional; when set, DirectoryActivity is started through it for a result instead of directly
     * from the context.
     */
    private FragmentMelralor fragment;
    /**
     * Cache key for DirectoryModel entries; set it through setKey before a GET_DIRECTORY_FILTERS
     * run, because both the refresh check and the stored filters use it.
     */
    private String key;
    /**
     * Task name of the last executeTask call, read again when the reply comes in to choose how the
     * reply is parsed.
     */
    private String action;

    public DirectoryTask(Context context) {
        super(context);
    }

    /**
     * Keeps the dialog so a successful SEND_INVITATION reply can dismiss it.
     */
    public DirectoryTask(Context context, ProgressDialog dialog) {
        super(context);
        this.dialog = dialog;
    }

    @Override
    public boolean executeTask(String task, String mashupName, HashMap<String, Object> value) {

        action = task;
        showError = true;

        switch (action) {
            case "GET_DIRECTORY_FILTERS":

                // getLastUpdate creates a default entry for an unknown key with a last update of
                // Date(0), the epoch, so a key never fetched still yields a date to check; when
                // the check says no, the cached lists are shown without a network call.
                if (isTimeToRefresh(DirectoryModel.getInstance().getLastUpdate(key))) {
                    // call mashup
                    callMashup(mashupName, value);
                } else {
                    // show the cached filters
                    loadDirectory();
                }
                break;
            case "SEARCH_DIRECTORY_BY_FILTER":
                callMashup(mashupName, value);
                break;
            case "SEND_INVITATION":
                callMashup(mashupName, value);
                break;

            default:
                break;
        }
        // Returns false for every task; an unknown task name does nothing at all.
        return false;
    }

    private void loadDirectory() {
        // Only the cache key goes into the intent, wrapped in a map under the content extra, not
        // the filter lists themselves.
        HashMap<String, Object> args = new HashMap<>();
        args.put("com.melralor.key", key);

        Intent intent = new Intent(context, DirectoryActivity.class);
        intent.putExtra("com.melralor.content", args);
        if (this.fragment == null) {
            context.startActivity(intent);
        } else {
            // Request code 200 comes back to this fragment's result handler.
            fragment.startActivityForResult(intent, 200);
        }
    }

    private void loadResultList(List<DirectoryVO> object) {

        // Results are shown only while the filters fragment's static flag says it is visible;
        // otherwise the list is dropped.
        if (DirectoryFiltersFragment.isVisible) {
            Bundle bundle = new Bundle();
            // The cast holds because getListDirectory builds an ArrayList.
            bundle.putSerializable("com.melralor.directory", (Serializable) object);

            // Requires the context to be a FragmentActivity, otherwise this cast throws
            // ClassCastException.
            FragmentManager fragmentManager =
                    ((FragmentActivity) context).getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            DirectoryResultListFragment mtlFragment = new DirectoryResultListFragment();
            mtlFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.main_container, mtlFragment);
            // Adding the replace to the back stack lets Back pop it and bring the filters screen
            // back.
            fragmentTransaction.addToBackStack("RESULT_LIST");
            fragmentTransaction.commit();
            // Applies the commit at once instead of on a later main-thread pass.
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public void mashupFinishedWithResponse(Object responseObject) throws MelralorException {
        // The superclass handling runs first; every branch below then reads the inherited response
        // object.
        super.mashupFinishedWithResponse(responseObject);
        String status = "ERR";
        // These empty defaults stand in for missing sections, so a missing array becomes an empty
        // filter list rather than a null.
        JSONArray cl = new JSONArray();
        JSONArray cacl = new JSONArray();
        JSONArray gl = new JSONArray();
        JSONObject r = new JSONObject();
        JSONArray arrayNotes = new JSONArray();

        switch (action) {
            case "GET_DIRECTORY_FILTERS":
                try {
                    status = response.getString("status");

                    if ("OK".equals(status)) {
                        // Each list sits one level down, under campusList.campusList,
                        // careerList.list and generationList.list; a missing outer or inner key
                        // leaves that array empty.
                        if (response.has("campusList")) {
                            JSONObject campusObject = response.getJSONObject("campusList");

                            if (campusObject.has("campusList")) {
                                cl = response.getJSONObject("campusList").getJSONArray("campusList");
                            }
                        }

                        if (response.has("careerList")) {
                            JSONObject campusObject = response.getJSONObject("careerList");

                            if (campusObject.has("list")) {
                                cacl = response.getJSONObject("careerList").getJSONArray("list");
                            }
                        }

                        if (response.has("generationList")) {
                            JSONObject campusObject = response.getJSONObject("generationList");

                            if (campusObject.has("list")) {
                                gl = response.getJSONObject("generationList").getJSONArray("list");
                            }
                        }

                        List<DirectoryFiltersVO> campusList = getList(cl, "campus");
                        List<DirectoryFiltersVO> careerList = getList(cacl, "career");
                        List<DirectoryFiltersVO> generationList = getList(gl, "generation");

                        // Replaces the whole entry for key with the fresh lists and the current
                        // time, then writes the model to disk before opening the directory, so a
                        // later run that skips the call finds these lists.
                        DirectoryModel.getInstance().setDirectoryFiltersList(key, campusList, careerList, generationList);
                        DirectoryModel.getInstance().persistData();
                        loadDirectory();
                    } else if ("NOK".equals(status)) {
                        // NOK shows the server's own message, falling back to the default text
                        // when message is missing or not a string.
                        showToast(getStringFromJSON(response, "message", getContext().getString(R.string.defaultError)));
                    } else {
                        showToast(getContext().getString(R.string.defaultError));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(getContext().getString(R.string.defaultError));
                }
                break;
            case "SEARCH_DIRECTORY_BY_FILTER":

                try {
                    // searchFinalResult and its status are required and throw if absent; list is
                    // optional, and without it an OK status yields an empty result list.
                    JSONObject searchFinalResponse = response.getJSONObject("searchFinalResult");

                    if (searchFinalResponse.has("list")) {
                        arrayNotes = searchFinalResponse.getJSONArray("list");
                    }

                    status = searchFinalResponse.getString("status");
                    if ("OK".equals(status)) {
                        //this function transform json callback of the mashup into directory object to then show it on the screen
                        List<DirectoryVO> list = getListDirectory(arrayNotes);
                        loadResultList(list);
                    } else if ("NOK".equals(status)) {
                        showToast(JsonParser.getString(searchFinalResponse, "message", getContext().getString(R.string.defaultError)));
                    } else {
                        showToast(getContext().getString(R.string.defaultError));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "SEND_INVITATION":
                try {
                    // The response object is required, while a missing status inside it reads as
                    // ERR.
                    r = response.getJSONObject("response");
                    status = JsonParser.getString(r, "status", "ERR");

                    // Only OK dismisses the dialog; the server's message shows for any status,
                    // so a refused invitation is not silent.
                    if ("OK".equals(status)) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                    showToast(JsonParser.getString(r, "message", getContext().getString(R.string.defaultError)));
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(getContext().getString(R.string.defaultError));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Passes errors straight to the superclass with no task-specific handling.
     */
    @Override
    public void mashupFinishedWithError(Object response) throws MelralorException {
        super.mashupFinishedWithError(response);
    }

    @Override
    public void mashupNetworkError(Object response) throws MelralorException {
        super.mashupNetworkError(response);
    }

    /**
     * Builds each element with the builder named by type; an unrecognised type skips every element
     * and returns an empty list, and a non-object element throws JSONException to the caller.
     */
    private List<DirectoryFiltersVO> getList(JSONArray list, String type) throws JSONException {
        List<DirectoryFiltersVO> listFilters = new ArrayList<>();

        if (list.length() > 0) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject obj = list.getJSONObject(i);

                if (type.equals("campus")) {
                    listFilters.add(getCampusObject(obj));
                } else if (type.equals("career")) {
                    listFilters.add(getCareerObject(obj));
                } else if (type.equals("generation")) {
                    listFilters.add(getGenerationObject(obj));
                }
            }
        }
        return listFilters;
    }


    /**
     * The three builders differ only in field names: campus uses field_id and field_name, career
     * uses careerID and description, generation uses generationID and generation; a missing or
     * non-string field becomes an empty string.
     */
    private DirectoryFiltersVO getCampusObject(JSONObject obj) {
        DirectoryFiltersVO filter = new DirectoryFiltersVO();
        filter.setId(getStringFromJSON(obj, "field_id", ""));
        filter.setName(getStringFromJSON(obj, "field_name", ""));
        return filter;
    }

    private DirectoryFiltersVO getCareerObject(JSONObject obj) {
        DirectoryFiltersVO filter = new DirectoryFiltersVO();
        filter.setId(getStringFromJSON(obj, "careerID", ""));
        filter.setName(getStringFromJSON(obj, "description", ""));
        return filter;
    }

    private DirectoryFiltersVO getGenerationObject(JSONObject obj) {
        DirectoryFiltersVO filter = new DirectoryFiltersVO();
        filter.setId(getStringFromJSON(obj, "generationID", ""));
        filter.setName(getStringFromJSON(obj, "generation", ""));
        return filter;
    }

    /**
     * Returns the value only when it is exactly a String: for {"careerID": 12} the Integer fails
     * the class check and defValue comes back, as it does for JSON null. A missing key throws
     * inside get and is only logged at info level.
     */
    protected String getStringFromJSON(JSONObject obj, String key, String defValue) {
        String result = defValue;

        try {
            Object obResult = obj.get(key);

            if (obResult.getClass().equals(String.class)) {
                result = obResult.toString();
            }
        } catch (JSONException e) {
            Log.i(TAG, "Cannot find the key = " + key);
        }
        return result;
    }

    private List<HashMap<String, String>> getCourseList(JSONArray array) {
        // Maps each course object to a map with id, name and a selected flag that starts as the
        // string false.
        List<HashMap<String, String>> result = new ArrayList<>();
        for (int x = 0; x < array.length(); x++) {
            JSONObject r = null;
            try {
                r = array.getJSONObject(x);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            HashMap<String, String> c = new HashMap<>();
            c.put("id", JsonParser.getString(r, "courseID", ""));
            c.put("name", JsonParser.getString(r, "course", ""));
            c.put("selected", "false");
            result.add(c);
        }

        return result;
    }

    // Parses the search result list into directory objects.
    private List<DirectoryVO> getListDirectory(JSONArray listDirectory) throws JSONException {
        // A null array gives an empty list; name fills both name and fullName, and campus, company
        // and companyPosition get a dash as fallback, exist the string false.
        List<DirectoryVO> listDirectoyData = new ArrayList<>();

        if (listDirectory != null) {
            for (int i = 0; i < listDirectory.length(); i++) {
                DirectoryVO directory = new DirectoryVO();

                JSONObject obj = listDirectory.getJSONObject(i);

                directory.setCampus(JsonParser.getString(obj, "campus", "-"));
                directory.setCourse(JsonParser.getString(obj, "course", ""));
                directory.setName(JsonParser.getString(obj, "name", ""));
                directory.setFullName(JsonParser.getString(obj, "name", ""));
                directory.setEmail(JsonParser.getString(obj, "email", ""));
                directory.setGeneration(JsonParser.getString(obj, "generation", ""));
                directory.setUserId(JsonParser.getString(obj, "bannerId", ""));
                directory.setExist(JsonParser.getString(obj, "exist", "false"));
                // rosterData is read by reparsing the object's text and is kept as a JSON string.
                directory.setRosterData(JsonParser.getJSONObject(obj.toString(),"rosterData").toString());
                directory.setProfileName(JsonParser.getString(obj, "profileName", ""));
                directory.setCompany(JsonParser.getString(obj, "company", "-"));
                directory.setCompanyPosition(JsonParser.getString(obj, "companyPosition", "-"));

                listDirectoyData.add(directory);
            }
        }
        return listDirectoyData;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setFragment(FragmentMelralor fragment) {
        this.fragment = fragment;
    }
}
