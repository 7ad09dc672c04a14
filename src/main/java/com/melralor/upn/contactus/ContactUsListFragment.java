/*
 * Builds the contacts screen for the key passed in the arguments. It shows the list cached in
 * ContactUsModel at once, then starts a ContactUsTask to fetch fresh data. The key, visibility
 * flag, adapter, empty-list view, swipe layout and host activity are kept in static fields so that
 * ContactUsTask can update this screen when a reply arrives. onResume and onPause set isVisible,
 * which the task checks before it touches any of those views.
 */
package com.melralor.upn.contactus;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.upn.Employability.EmployabilityActivity;
import com.melralor.upn.R;
import com.melralor.upn.contactus.model.ContactUsModel;
import com.melralor.upn.contactus.model.ContactUsVO;

import java.util.HashMap;
import java.util.List;

public class ContactUsListFragment extends FragmentMelralor implements
        SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "CONTACT US LIST";
    public static ActivityMelralor activity;
    /**
     * Static and shared with ContactUsTask, and both compare it with equals. It must be non-null
     * once onCreateView has run.
     */
    public static String key;
    /**
     * True from onCreateView or onResume until onPause. While it is false, ContactUsTask only
     * saves data and leaves the views alone.
     */
    public static boolean isVisible = false;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Replaced on every onCreateView. The task clears and refills whichever adapter this field
     * holds when a reply arrives.
     */
    public static ContactUsListAdapter mAdapter;
    public static TextView mEmptyList;
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        //Inflate the Contact Us List View Fragment
        View v;

        v = inflater.inflate(R.layout.contact_us_list_view_normal_p_style1, container, false);


        v.setBackgroundColor(getResources().getColor(
                android.R.color.white));

        //Set Schreen Name
        screenName = SCREEN_NAME;

        Bundle arguments = getArguments();
        if (arguments != null) {

            // key is static, so without arguments it keeps the value from an earlier screen. The
            // equals calls below need it to be non-null.
            key = arguments.getString("com.melralor.key");
        }
        // The alumni key expects a ContactUsActivity host and any other key expects an
        // EmployabilityActivity host. Any other host makes the cast throw ClassCastException.
        if (key.equals("com.melralor.alumni")) {
            activity = (ContactUsActivity) getActivity();
        }else{
            activity = (EmployabilityActivity) getActivity();
        }
        if (key.equals("com.melralor.alumni")) {
            activity.setTitle(getString(R.string.alumnidash_contacts));
        }else {
            activity.setTitle(getString(R.string.employability_title));
        }

        //Create Swife Refresh
        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(v, R.id.news_container,
                this);

        //Get the Empty List view
        mEmptyList = (TextView) v.findViewById(R.id.news_list_empty_view);

        //Find list of Contacts
        List<ContactUsVO> LIST = ContactUsModel.getInstance().getContactsList(key);

        //Create New List Adapter
        mAdapter = new ContactUsListAdapter(getActivity(), LIST, this, key);


        //Set Visibility if the list is empty
        final int count = LIST.size();
        // Shows or hides the empty view based on the cached count, before any network reply
        // arrives.
        setVisibilityEmptyList(mEmptyList, count);

        //Set Adapter to the List
        final ListView mNewsListView = (ListView) v
                .findViewById(R.id.news_list_view);
        mNewsListView.setAdapter(mAdapter);



        //Ste is visible
        isVisible = true;

        //Executes the Task
        executeTask(false);


        //Return View
        return v;
    }

    /**
     * Loads the contacts list from the service.
     *
     * @param forceRefresh whether to refresh even if the cached data is recent
     */
    @SuppressWarnings("unchecked")
    private void executeTask(final boolean forceRefresh) {

        // Reads userId, userNC and profile from the preferences file named after the package, in
        // private mode. Each value falls back to "public" when it has not been stored. The profile
        // value is sent under the name roleId.
        final HashMap<String, Object> msg = new HashMap<String, Object>();
        SharedPreferences prefs = getActivity().getSharedPreferences(
                getActivity().getPackageName(), Context.MODE_PRIVATE);
        msg.put("userId", prefs.getString("userId", "public"));
        msg.put("userNC",
                prefs.getString("userNC", "public"));
        msg.put("roleId", prefs.getString("profile", "public"));


        // A new task is created for each call. setForceRefresh and setKey must come before
        // executeTask because executeTask and every callback read them.
        ContactUsTask mRTask = new ContactUsTask(getActivity());
        mRTask.setForceRefresh(forceRefresh);
        mRTask.setKey(key);

       // The method name must match the key, because ContactUsTask parses the alumni reply under
       // contactUs and every other reply under contactsResponse.
       if(key.equals("com.melralor.alumni")){
        mRTask.executeTask(null, ContactUsConstant.CONTACT_GET_CONTACT_CLIENT_ALUMINI, msg);
       }
       else{
        mRTask.executeTask(null, ContactUsConstant.CONTACT_GET_CONTACT_CLIENT, msg);
       }


    }


    @Override
    public void onRefresh() {
        // A swipe-down forces a fetch even when the cached data is still recent, and it also lets
        // the task show service errors.
        executeTask(true);
    }


    /*
     * ********************************************************************************** Override
     * Methods **********************************************************************************
     */

    @Override
    public void onResume() {
        // A reply can arrive while the fragment is paused, and the task skips view updates then.
        // So the last-update label and the empty view are refreshed from the model on resume.
        super.onResume();
        //Update Last Update
        updateLastUpdate(ContactUsModel.getInstance().getLastUpdate(key), activity);
        setVisibilityEmptyList(mEmptyList, ContactUsModel.getInstance().getContactsList(key).size());
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }


}
