/*
 * Lists the DocumentsVO items passed under the "REGULATION" argument, with the key taken from
 * "com.melralor.key", and opens a RegulationDetailFragment for the tapped row on the "DETAIL"
 * back-stack entry. Its static fields expose the hosting activity, adapter, refresh layout, empty
 * view, key and visibility to other classes. isVisible is set true on creation and resume and
 * false on pause. Pull-to-refresh is disabled, and onRefresh does nothing.
 */
package com.melralor.upn.regulation;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.upn.R;
import com.melralor.upn.regulation.model.DocumentsVO;

import java.util.List;

/**
 * The Class RegulationDetailListFragment.
 */
public class RegulationDetailListFragment extends FragmentMelralor implements
        AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "NEWS LIST";

    /** The regulations vo. */
    private List<DocumentsVO> documentsVO;

    public static RegulationActivity activity;

    /** The regulation list adapter. */
    public static RegulationAdapter mAdapter;


    public static SwipeRefreshLayout mSwipeRefreshLayout;


    public static TextView mEmptyList;


    /** The key. */
    public static String key;

    public static boolean isVisible;


    @Override
    @TargetApi(14)
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.regulation_list_view_normal_p_style1, container,
                false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;
        activity = (RegulationActivity)getActivity();
        final Bundle bundle = getArguments();


        // The key and the document list are read only from the arguments.
        if (bundle != null) {
            key = bundle.getString("com.melralor.key");
            documentsVO = (List<DocumentsVO>) getArguments().get("REGULATION");
        }

        activity.setTitle(getString(R.string.dash_regulation));

        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view,
                R.id.regulation_container, this);
        mEmptyList = (TextView) view.findViewById(R.id.regulation_list_empty_view);
        // The refresh layout is stopped and disabled, so the pull gesture never reaches the empty
        // onRefresh.
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setEnabled(false);

        final List<DocumentsVO> documents =  documentsVO;

        // The adapter is built from the same list that onItemClick indexes, so a row's position
        // picks the document drawn in it.
        mAdapter = new RegulationAdapter(getActivity(), documents);
        // Passes the item count to the inherited setVisibilityEmptyList, which decides whether the
        // empty-list text shows.
        setVisibilityEmptyList(mEmptyList,
                documents.size());

        final ListView regulationsListView = (ListView) view
                .findViewById(R.id.regulation_list_view);

        regulationsListView.setAdapter(mAdapter);
        regulationsListView.setOnItemClickListener(this);

        isVisible = true;
        return view;
    }



    /* (non-Javadoc)
         * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
         */
    @Override
    public void onItemClick(final AdapterView<?> arg0, final View row, final int position,
                            final long id) {

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        // Tapping the third row passes documentsVO.get(2) under "DOCUMENTS", the key
        // RegulationDetailFragment reads.
        bundle.putSerializable("DOCUMENTS", documentsVO.get(position));
        RegulationDetailFragment fragment = new RegulationDetailFragment();
        fragment.setArguments(bundle);
        transaction.replace(R.id.main_container, fragment);
        // "DETAIL" is the entry RegulationTask pops inclusively after a successful email, which
        // returns the user here.
        transaction.addToBackStack("DETAIL");
        transaction.commit();
        fragmentManager.executePendingTransactions();

    }


    @Override
    public void onResume() {
        super.onResume();

        activity.setSubtitle(null);
        // Set again on resume because onPause clears it when another fragment covers this one.
        isVisible = true;
    }

    @Override
    public void onRefresh() {


    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }
}
