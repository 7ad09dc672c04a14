/*
 * Lists the benefits of one category taken from the fragment arguments, and opens a detail screen
 * when a row is tapped. onCreateView reads the key and category, then builds a BenefitsListAdapter
 * over the category's list. The click handler and onResume read that same list later. The static
 * fields are shared across instances and outlive this one, and isVisible is true from view
 * creation or resume until pause.
 */
package com.melralor.upn.benefitsnew;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.upn.R;
import com.melralor.upn.benefitsnew.model.BenefitsVO;
import com.melralor.upn.benefitsnew.model.CategoryVO;

import java.util.List;

public class BenefitsListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener{

    private static final String SCREEN_NAME = "BENEFIT LIST";
    public static TextView mEmptyList; //to show empty data
    public static boolean isVisible;
    public static BenefitsActivity activity;
    public static String key;
    private CategoryVO categoryVO;

    public static BenefitsListAdapter mAdapter;

    public BenefitsListFragment() {}

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.benefits_list_view_normal_p_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;

        // The host must be a BenefitsActivity, or this cast throws ClassCastException.
        activity = (BenefitsActivity) getActivity();
        Bundle arguments = getArguments();
        if (arguments != null) {
            key = arguments.getString("com.melralor.key");
            // Both values are read only when arguments exist, and "category" must hold a
            // CategoryVO because it is cast directly.
            categoryVO  = (CategoryVO) getArguments().get("category");
        }

        activity.setTitle(getString(R.string.benefits_title));
        activity.setSubtitle(null);

        mEmptyList = rootView.findViewById(R.id.benefits_list_empty_view);
        List<BenefitsVO> benefitsVOList = categoryVO.getBenefitsVOList();
        mAdapter = new BenefitsListAdapter(getActivity(), benefitsVOList);
        setVisibilityEmptyList(mEmptyList, benefitsVOList.size());

        final ListView listView = rootView.findViewById(R.id.benefits_list_view);
        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(this);

        isVisible = true;
        NotificationCore.markRead("ben", null, null);

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Reads the same list the adapter was built on, so position matches the tapped row as long
        // as that list is unchanged.
        BenefitsVO benefitsVO = categoryVO.getBenefitsVOList().get(position);

        BenefitsDetailFragment detailFragment = new BenefitsDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("Benefits", benefitsVO);
        detailFragment.setArguments(bundle);
        transaction.replace(R.id.main_container, detailFragment);
        // Adding the transaction to the back stack lets Back return to this list.
        transaction.addToBackStack("DETAIL");
        transaction.commit();
        // Runs the commit immediately instead of on a later main-loop pass, so the detail fragment
        // is in place when this returns.
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecks the empty state on every resume, such as on return from the detail screen.
        setVisibilityEmptyList(mEmptyList, categoryVO.getBenefitsVOList().size());
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }
}
