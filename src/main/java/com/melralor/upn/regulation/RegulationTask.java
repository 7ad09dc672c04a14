/*
 * Runs the regulation requests through the inherited mashup call and handles their outcome:
 * ACTION_GET_REGULATION fetches the regulation list with its documents, and ACTION_SEND_EMAIL
 * mails a document. executeTask records the action, and every callback then switches on it. For
 * the list fetch, RegulationModel's per-key lastRefresh flag is set once a call starts, cleared on
 * response, error or network failure, and persisted after each change. Results are stored in the
 * model and, when RegulationsListFragment is visible with the same key, copied into its static
 * adapter. key and forceRefresh are read in executeTask, and the fragment is needed when an email
 * succeeds, so all three must be set before the task runs.
 */
package com.melralor.upn.regulation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.upn.R;
import com.melralor.upn.regulation.model.DocumentsVO;
import com.melralor.upn.regulation.model.RegulationModel;
import com.melralor.upn.regulation.model.RegulationVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegulationTask extends MelralorTask {

    private String action;
    private boolean forceRefresh;
    private String key;
    /**
     * Set through setFragment; only showAlertTask uses it, to reach the activity's fragment
     * manager.
     */
    Fragment fragment;
    public static AlertDialog.Builder alert;

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }


    public RegulationTask(final Context context) {
        super(context);
    }


    public RegulationTask(final Context context, final ProgressDialog progress) {
        super(context);
        // The progress dialog is stored in the inherited dialog field.
        this.dialog = progress;
    }


    @Override
    public boolean executeTask(final String action, final String procedure, final HashMap<String, Object> params) {
        this.action = action;
        // A true flag means an earlier list request for this key is still pending, so only the
        // spinner is shown and no second call starts.
        boolean isRefresh = RegulationModel.getInstance().getLastRefresh(key);
        // For the list fetch, errors are shown only when the refresh is forced; the email branch
        // turns them on unconditionally.
        showError = forceRefresh;
        this.forceToResponse = true;

        switch (action) {
            case RegulationConstants.ACTION_GET_REGULATION:
                if (isRefresh) {
                    showSwipeRefresh(true);
                } else {
                    // Otherwise a call is made only when isTimeToRefresh accepts the stored last
                    // update or forceRefresh is set; if neither holds, nothing happens.
                    if (isTimeToRefresh(RegulationModel.getInstance().getLastUpdate(key)) || forceRefresh) {
                        if (callMashup(procedure, params)) {
                            showSwipeRefresh(true);
                            // The pending flag is set only after callMashup reports that the call
                            // started, so a refused call leaves the flag clear and the spinner
                            // off.
                            updateIsRefresh(true);
                        } else {
                            showSwipeRefresh(false);
                        }
                    }
                }
                break;
            case RegulationConstants.ACTION_SEND_EMAIL:
                showError = true;
                callMashup(procedure, params);
                break;
        }

        return false;
    }

    @Override
    public void mashupFinishedWithResponse(final Object response)
            throws MelralorException {
        super.mashupFinishedWithResponse(response);
        showSwipeRefresh(false);
        // this.response is read after super returns; a null value skips parsing and only clears
        // the pending flag.
        if (this.response != null) {

            switch (action) {
                case RegulationConstants.ACTION_GET_REGULATION:
                    try {
                        JSONObject responseTitulares = this.response.getJSONObject(RegulationConstants.RESPONSE_TIDINGS);
                        if(responseTitulares != null){
                            final String status = responseTitulares.getString("status");
                            switch (status) {
                                case "OK":
                                    JSONObject responseTitularesDetail = responseTitulares.getJSONObject("detail");
                                    JSONArray jaArticles = null;
                                    if (responseTitularesDetail.has("list")) {
                                        // When detail has no "list", jaArticles stays null, so
                                        // getListNews returns an empty list and reports a count of
                                        // 0 to the empty view.
                                        jaArticles = responseTitulares.getJSONObject("detail").getJSONArray("list");
                                    }
                                    final List<RegulationVO> regulations = getListNews(jaArticles);
                                    // The list on screen is replaced only when
                                    // RegulationsListFragment shows this key and is visible; the
                                    // model is updated either way.
                                    if (RegulationsListFragment.key.equals(this.key) && RegulationsListFragment.isVisible) {
                                        RegulationsListFragment.mAdapter.clear();
                                        for (RegulationVO regulationsVO1 : regulations) {
                                            RegulationsListFragment.mAdapter.add(regulationsVO1);
                                        }
                                        RegulationsListFragment.mAdapter.notifyDataSetChanged();
                                    }
                                    RegulationModel.getInstance().setRegulationList(this.key, regulations);
                                    RegulationModel.getInstance().persistData();

                                    break;
                                case "NOK":
                                    // A NOK status shows the server's message, or the default
                                    // error text when it has none.
                                    final String errorMessage = JsonParser.getString(responseTitulares, "message",
                                            getContext().getString(R.string.defaultError));
                                    showToast(errorMessage);
                                    break;
                                default:
                                    showToast(getContext().getString(R.string.defaultError));
                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after every parse outcome, including a JSONException, so a failed parse
                    // still clears the pending flag and updates the last-update display when the
                    // list is visible.
                    RegulationModel.getInstance().setLastRefresh(this.key, false);
                    RegulationModel.getInstance().persistData();
                    updateLastUpdate();
                    break;
                case RegulationConstants.ACTION_SEND_EMAIL:
                    // Both values start empty. If "response" is missing, the exception leaves them
                    // empty and the toast branch runs with an empty message; if the object is
                    // present but has no status, status becomes "ERR".
                    String message = "";
                    String status = "";
                    try{
                        JSONObject responseToSend = this.response.getJSONObject("response");
                        status = JsonParser.getString(responseToSend, "status", "ERR");
                        message = JsonParser.getString(responseToSend, "message", "ERR");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if ("OK".equals(status)) {
                        // Success shows the blocking alert whose OK returns to the list; any other
                        // status only shows a toast.
                        showAlertTask(message);
                    } else {
                        showToast(message);
                    }
                    break;

            }
        } else {
            RegulationModel.getInstance().setLastRefresh(this.key, false);
            RegulationModel.getInstance().persistData();
        }
    }

    @Override
    public void mashupFinishedWithError(final Object response)
            throws MelralorException {
        super.mashupFinishedWithError(response);
        showSwipeRefresh(false);
        // A server error clears the pending flag only for the list fetch, because only that branch
        // sets it.
        if (RegulationConstants.ACTION_GET_REGULATION.equals(action)) {
            RegulationModel.getInstance().setLastRefresh(this.key, false);
            RegulationModel.getInstance().persistData();
        }
    }

    @Override
    public void mashupNetworkError(final Object response) throws MelralorException {
        super.mashupNetworkError(response);
        showSwipeRefresh(false);
        // A network failure clears the flag whatever the action.
        RegulationModel.getInstance().setLastRefresh(this.key, false);
        RegulationModel.getInstance().persistData();
    }


    /**
     * Builds one RegulationVO per element of ja, storing "" for missing string fields, and parses
     * each element's "documents" array through getList. For example, two entries, the second
     * without "documents", give two RegulationVOs, and the second holds an empty document list. A
     * null or empty array gives an empty list. The final count is sent to the empty view.
     */
    private List<RegulationVO> getListNews(final JSONArray ja) throws JSONException {
        final List<RegulationVO> regulations = new ArrayList();

        if (ja != null && ja.length() > 0) {

            for (int i = 0; i < ja.length(); i++) {

                final RegulationVO regulationsVO = new RegulationVO();
                JSONArray docArray = null;
                final JSONObject document = ja.getJSONObject(i);
                if (document.has("documents")){
                    docArray = document.getJSONArray("documents");
                }
                regulationsVO.set_id(JsonParser.getString(document, "_id", ""));
                regulationsVO.setCreated_at(JsonParser.getString(document, "created_at", ""));
                regulationsVO.setUpdated_at(JsonParser.getString(document, "updated_at", ""));
                regulationsVO.setKey(JsonParser.getString(document, "key", ""));
                regulationsVO.setName(JsonParser.getString(document, "name", ""));
                regulationsVO.setDocuments(getList(docArray));
                regulations.add(regulationsVO);


            }

        }
        updateVisibilityList(regulations.size());
        return regulations;
    }

    /**
     * Maps each element to a DocumentsVO, reading every field as a string and storing "" when it
     * is absent; a null array, as passed for entries without "documents", yields an empty list.
     */
    private List<DocumentsVO> getList(final JSONArray ja) throws JSONException {
        final List<DocumentsVO> documents = new ArrayList();

        if (ja != null && ja.length() > 0) {

            for (int i = 0; i < ja.length(); i++) {

                final DocumentsVO documentsVO = new DocumentsVO();
                final JSONObject document = ja.getJSONObject(i);
                documentsVO.set_id(JsonParser.getString(document, "_id", ""));
                documentsVO.setActive_index(JsonParser.getString(document, "active_index", ""));
                documentsVO.setAtendimentoCategory_id(JsonParser.getString(document, "AtendimentoCategory_id", ""));
                documentsVO.setIs_available(JsonParser.getString(document, "is_available", ""));
                documentsVO.setCategory(JsonParser.getString(document, "category", ""));
                documentsVO.setDescription(JsonParser.getString(document, "description", ""));
                documentsVO.setCountryCode(JsonParser.getString(document, "countryCode", ""));
                documentsVO.setImg(JsonParser.getString(document, "img", ""));
                documentsVO.setIs_new_tab(JsonParser.getString(document, "is_new_tab", ""));
                documentsVO.setType_data(JsonParser.getString(document, "type_data", ""));
                documentsVO.setType(JsonParser.getString(document, "type", ""));
                documentsVO.setTitle(JsonParser.getString(document, "title", ""));
                documentsVO.setUpdated_at(JsonParser.getString(document, "updated_at", ""));

                documents.add(documentsVO);


            }

        }
        return documents;
    }


    /**
     * Extract the last update from the model and update with the time obtained
     */
    private void updateLastUpdate() {
        // Like the other helpers below, this touches the list fragment's static views only when
        // its key equals this task's key and the fragment is visible, so a result for another key
        // or a hidden screen changes nothing on screen.
        if (RegulationsListFragment.key.equals(this.key) && RegulationsListFragment.isVisible) {
            FragmentMelralor.updateLastUpdate(RegulationModel.getInstance().getLastUpdate(this.key),
                    RegulationsListFragment.activity);
        }
    }

    /**
     * @param length
     */
    private void updateVisibilityList(int length) {
        if (RegulationsListFragment.key.equals(this.key) && RegulationsListFragment.isVisible) {
            FragmentMelralor.setVisibilityEmptyList(RegulationsListFragment.mEmptyList, length);
        }
    }

    /**
     * @param setRefresh
     */
    private void showSwipeRefresh(boolean setRefresh) {
        // Also skips the update when the refresh layout is null.
        if (RegulationsListFragment.key.equals(this.key) && RegulationsListFragment.isVisible
                && RegulationsListFragment.mSwipeRefreshLayout != null) {
            RegulationsListFragment.mSwipeRefreshLayout.setRefreshing(setRefresh);
        }
    }

    /**
     * @param isActive
     */
    private void updateIsRefresh(final boolean isActive) {
        // Only updates the in-memory flag and does not persist it.
        RegulationModel.getInstance().setLastRefresh(this.key, isActive);
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public void setKey(String key) {
        this.key = key;
    }

    void showAlertTask(String mensaje) {
        alert = new AlertDialog.Builder(context);
        String okButton = "OK";
        alert.setPositiveButton(okButton, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                // Pops the back stack through the "DETAIL" entry inclusive, which removes the
                // detail screen and anything above it and returns to the list; fragment must have
                // been set, as RegulationDetailFragment does in setFrag.
                fragment.getActivity().getSupportFragmentManager().popBackStack("DETAIL", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });
        alert.setCancelable(false);
        alert.setMessage(mensaje);
        alert.show();
    }
}
