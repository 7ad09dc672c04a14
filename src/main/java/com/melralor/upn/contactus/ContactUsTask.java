/*
 * Fetches the contact list for one key from the mashup service and stores it in ContactUsModel.
 * executeTask decides whether to call. If a refresh is already flagged for the key, it only shows
 * the spinner. Otherwise it calls when the cached data is stale or a refresh is forced, and then
 * flags the refresh. The response callback parses either the alumni shape or the card shape,
 * refills the fragment's static adapter when that screen is visible with the same key, saves the
 * list and resets the flag. The error callbacks reset the flag too.
 */
package com.melralor.upn.contactus;

import android.content.Context;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.upn.R;
import com.melralor.upn.contactus.model.ContactUsModel;
import com.melralor.upn.contactus.model.ContactUsVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsTask extends MelralorTask {

    /**
     * Chooses the response shape, the model entry and whether the fragment's views may be touched.
     * It is set through setKey.
     */
    private String key;
    private boolean forceRefresh;

    /**
     * Class constructor
     *
     * @param context
     */
    public ContactUsTask(Context context) {
        super(context);
    }

    /*********************************************************************************
     * Methods
     *********************************************************************************/

    @Override
    public boolean executeTask(final String servletName, final String methodName,
                               final HashMap<String, Object> map) {

        //Check last refresh
        boolean lastrefresh = ContactUsModel.getInstance().getLastRefresh(key);

        //Set if is force refresh
        showError = forceRefresh;

        //Set force response
        forceToResponse = true;

        // While a refresh is flagged for this key, the method only re-shows the spinner, so
        // reopening the screen or swiping does not start a second call. Otherwise the call goes
        // out when isTimeToRefresh judges the last update stale or the refresh is forced. If
        // neither holds, nothing is called and the spinner is left alone.
        if(lastrefresh) {
            showSwipeRefresh(true);
        } else {
            //Check if the task should be done
            if (isTimeToRefresh(ContactUsModel.getInstance().getLastUpdate(key)) || forceRefresh) {

                //Call MashUp
                if (callMashup(methodName, map)) {
                    // The flag set here is reset only by the response or error callbacks. If
                    // callMashup returns false, only the spinner is hidden.
                    showSwipeRefresh(true);
                    updateIsRefresh(true);
                } else {
                    showSwipeRefresh(false);
                }
            }
        }

        // Returns false whether or not a call was made.
        return false;
    }

    /**
     * Which reply object is read depends on key: contactUs for the alumni key and contactsResponse
     * for every other key.
     */
    public void mashupFinishedWithResponse(Object result) throws MelralorException {
        super.mashupFinishedWithResponse(result);

        showSwipeRefresh(false);
        boolean isProcessed = false;

        // A switch on a String throws NullPointerException when the String is null, so setKey must
        // have been called before this callback.
        switch (key) {
            case "com.melralor.alumni":
                //It checks if there is a valid response
                if (response != null) {
                    try {

                        // getJSONObject throws JSONException when contactUs is absent, and the
                        // catch below turns that into the defaultError toast.
                        final JSONObject respOBJ = response
                                .getJSONObject( ContactUsConstant.RESPONSE_TIDINGS_CLIENT );

            /*
             * Response status can be OK or NOK; only OK stores the data.
             */
                        if (respOBJ != null) {
                            String status = respOBJ.getString("status");

                            switch (status) {
                                case "OK":
                                    // A missing "list" passes null, which the parser treats as
                                    // zero items. So an OK reply without a list empties the
                                    // adapter and replaces the stored list with an empty one.
                                    List<ContactUsVO> LIST = getListNewsClient(respOBJ.has("list") ? respOBJ
                                            .getJSONArray("list") : null);

                                    // The static adapter is touched only when the fragment is
                                    // showing this same key and is resumed. Otherwise the list is
                                    // only saved, and the fragment reads it from the model the
                                    // next time it is created.
                                    if (ContactUsListFragment.key.equals(key)
                                            && ContactUsListFragment.isVisible) {
                                        // Clean Adapter
                                        ContactUsListFragment.mAdapter.clear();

                                        for (ContactUsVO objective : LIST) {
                                            ContactUsListFragment.mAdapter.add(objective);
                                        }

                                        //Notify Data Set Changed
                                        ContactUsListFragment.mAdapter.notifyDataSetChanged();
                                    }

                                    //Persist Data in the Model
                                    ContactUsModel.getInstance().setContactsList(key, LIST);

                                    //Executes Model
                                    ContactUsModel.getInstance().persistData();
                                    break;
                                // NOK shows the reply's message, or defaultError when there is
                                // none. Any other status shows defaultError. In both cases the
                                // stored list is left as it was.
                                case "NOK":
                                    showToast(JsonParser.getString(respOBJ, "message",
                                            getContext().getString(R.string.defaultError)));
                                    break;
                                default:
                                    showToast(getContext().getString(R.string.defaultError));
                                    break;
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                    // Stores isProcessed, which is false, as the refresh flag and persists it, so
                    // the next executeTask may call the service again. This runs for OK, NOK and
                    // parse failures alike.
                    ContactUsModel.getInstance().setLastRefresh(key, isProcessed);
                    ContactUsModel.getInstance().persistData();
                    // The last-update label is refreshed after every parsed or failed reply, but
                    // only if the fragment is showing this key.
                    updateLastUpdate();

                }
                break;
            default:
                //It checks if there is a valid response
                if (response != null) {
                    try {

                        // Same flow as the alumni case, but it reads contactsResponse and builds
                        // card items with getListNews.
                        final JSONObject respOBJ = response
                                .getJSONObject( ContactUsConstant.RESPONSE_TIDINGS );

            /*
             * Response status can be OK or NOK; only OK stores the data.
             */
                        if (respOBJ != null) {
                            String status = respOBJ.getString("status");

                            switch (status) {
                                case "OK":
                                    List<ContactUsVO> LIST = getListNews(respOBJ.has("list") ? respOBJ
                                            .getJSONArray("list") : null);

                                    if (ContactUsListFragment.key.equals(key)
                                            && ContactUsListFragment.isVisible) {
                                        // Clean Adapter
                                        ContactUsListFragment.mAdapter.clear();

                                        for (ContactUsVO objective : LIST) {
                                            ContactUsListFragment.mAdapter.add(objective);
                                        }

                                        //Notify Data Set Changed
                                        ContactUsListFragment.mAdapter.notifyDataSetChanged();
                                    }

                                    //Persist Data in the Model
                                    ContactUsModel.getInstance().setContactsList(key, LIST);

                                    //Executes Model
                                    ContactUsModel.getInstance().persistData();
                                    break;
                                case "NOK":
                                    showToast(JsonParser.getString(respOBJ, "message",
                                            getContext().getString(R.string.defaultError)));
                                    break;
                                default:
                                    showToast(getContext().getString(R.string.defaultError));
                                    break;
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                    ContactUsModel.getInstance().setLastRefresh(key, isProcessed);
                    ContactUsModel.getInstance().persistData();
                    updateLastUpdate();

                }
                break;
        }

    }


    /**
     * On a service error the spinner stops and the refresh flag is set to false and persisted, so
     * a later executeTask can call again. The cached list is kept.
     */
    @Override
    public void mashupFinishedWithError(Object error) throws MelralorException {
        super.mashupFinishedWithError(error);
        showSwipeRefresh(false);

        ContactUsModel.getInstance().setLastRefresh(key, false);
        ContactUsModel.getInstance().persistData();
    }


    /**
     * A network failure is handled the same way as a service error: the spinner stops, the flag is
     * reset and persisted, and the cached list stays.
     */
    @Override
    public void mashupNetworkError(Object error) throws MelralorException {
        super.mashupNetworkError(error);
        showSwipeRefresh(false);

        ContactUsModel.getInstance().setLastRefresh(key, false);
        ContactUsModel.getInstance().persistData();
    }


    /**
     * Builds one card item per array element, and a null array gives an empty list. An element
     * that getJSONObject rejects is printed, and an item is still added using a null object. The
     * count is also passed to the fragment's empty-list view.
     */
    private List<ContactUsVO> getListNews(final JSONArray Array)
            throws JSONException {
        final int LEN = Array != null ? Array.length() : 0;

        //Create New Array of Contacts
        final List<ContactUsVO> LIST = new ArrayList<>();

        for (int i = 0; i < LEN; i++) {
            JSONObject object = null;
            try {

                object = Array.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //Create a contact
            final ContactUsVO CONTACUS = new ContactUsVO();
            CONTACUS.setBranchName(JsonParser.getString(object, "branchName", ""));
            CONTACUS.setName(JsonParser.getString(object, "name", ""));
            CONTACUS.setPhone(JsonParser.getString(object, "phone", ""));
            CONTACUS.setEmail(JsonParser.getString(object, "email", ""));
            CONTACUS.setImg(JsonParser.getString(object, "img", null));

            //Add the object to the List
            LIST.add(CONTACUS);
        }


        //Set Visibility
        updateVisibilityList(LIST.size());

        return LIST;
    }

    /**
     * The same loop for the alumni shape, which keeps only name, cellId and type. The adapter
     * treats cellId "header" as a header row and uses type for the icon and the tap action.
     */
    private List<ContactUsVO> getListNewsClient(final JSONArray Array)
            throws JSONException {
        final int LEN = Array != null ? Array.length() : 0;

        //Create New Array of Contacts
        final List<ContactUsVO> LIST = new ArrayList<>();

        for (int i = 0; i < LEN; i++) {
            JSONObject object = null;
            try {

                object = Array.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //Create a contact
            final ContactUsVO CONTACUS = new ContactUsVO();
            CONTACUS.setName(JsonParser.getString(object, "name", ""));
            CONTACUS.setCellId(JsonParser.getString(object, "cellId", ""));
            CONTACUS.setType(JsonParser.getString(object, "type", ""));


            //Add the object to the List
            LIST.add(CONTACUS);
        }

        //Set Visibility
        updateVisibilityList(LIST.size());

        return LIST;
    }

    /**Updates Last Update
     */
    private void updateLastUpdate() {
        // Guards on the same key and on visibility, so a reply for another screen's key, or one
        // that arrives while paused, leaves the label alone.
        if (ContactUsListFragment.key.equals(key)
                && ContactUsListFragment.isVisible) {
            //Update Last Update
            FragmentMelralor.updateLastUpdate(ContactUsModel.getInstance().getLastUpdate(key),
                    ContactUsListFragment.activity);
        }
    }

    /**
     * Update the Visibility of List
     *
     * @param count
     */
    private void updateVisibilityList(final int count) {
        // Uses the same key and visibility guard as updateLastUpdate, so a count for another key
        // never changes the empty-list view of the screen being shown.
        if (ContactUsListFragment.key.equals(key)
                && ContactUsListFragment.isVisible) {
            //Set Visibility if the list is empty
            FragmentMelralor.setVisibilityEmptyList(ContactUsListFragment.mEmptyList, count);
        }
    }

    /**
     * Also skips the call when the fragment has not created its swipe layout.
     */
    private void showSwipeRefresh(final boolean show) {
        if (ContactUsListFragment.key.equals(key)
                && ContactUsListFragment.isVisible) {
            if(ContactUsListFragment.mSwipeRefreshLayout != null)
                ContactUsListFragment.mSwipeRefreshLayout.setRefreshing(show);
        }
    }

    private void updateIsRefresh(final boolean isrefresh) {
            // Only sets the flag in memory. The response and error callbacks persist it later.
            ContactUsModel.getInstance().setLastRefresh(key, isrefresh);
    }

    /**
     * Set if is is force refresh
     *
     * @param forceRefresh
     */

    public void setForceRefresh(final boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    /**
     * Must be called before executeTask, because every method here compares key or switches on it.
     */
    public void setKey(final String key) {
        this.key = key;
    }
}
