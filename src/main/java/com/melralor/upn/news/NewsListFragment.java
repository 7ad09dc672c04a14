/*
 * Builds the news list from the NewsModel entry under the dashboard key, then starts a NewsTask
 * that may replace it. Views, the key and a visibility flag are published in static fields, which
 * NewsTask reads when its reply arrives to decide whether to touch the screen. onCreateView fills
 * those fields before calling executeTask, and onPause and onResume keep isVisible in step with
 * the screen.
 */
package com.melralor.upn.news;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.upn.R;
import com.melralor.upn.news.model.NewsModel;
import com.melralor.upn.news.model.NewsVO;

import java.util.HashMap;
import java.util.List;

/**
 * News list. It shows the news cached under the key of the dashboard that opened it, reloads them
 * through NewsTask (forced on pull to refresh) and marks the news notifications read. Tapping a
 * news item with a link opens it in the browser. The static fields point at the visible list.
 */
public class NewsListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "NEWS LIST";

    /**
     * These statics hold the most recently created fragment's views, so NewsTask can reach them
     * without a reference to the fragment.
     */
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static TextView mEmptyList;
    public static NewsActivity activity;
    /**
     * If the fragment gets no arguments, key keeps whatever value an earlier fragment left in it,
     * because the field is static.
     */
    public static String key;
    public static NewsAdapter mAdapter;
    /**
     * True from onCreateView or onResume until onPause; NewsTask changes views only while this is
     * true and its key matches.
     */
    public static boolean isVisible = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.news_view_normal_p_style1, container, false);
        screenName = SCREEN_NAME;
        activity = (NewsActivity) getActivity();

        Bundle arguments = getArguments();
        if (arguments != null) {
            key = arguments.getString("com.melralor.key");
        }

        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(rootView, R.id.news_container, this);
        mEmptyList = (TextView) rootView.findViewById(R.id.news_empty_view);

        // The cached list is shown at once, before any network reply arrives.
        List<NewsVO> list = NewsModel.getInstance().getNewsList(key);
        mAdapter = new NewsAdapter(getActivity(), list);
        setVisibilityEmptyList(mEmptyList, list.size());

        ListView listView = (ListView) rootView.findViewById(R.id.news_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        isVisible = true;

        // Marks the notifications with code "new" as read as soon as the list is built.
        NotificationCore.markRead(NewsConstants.NOTIFICATION_CODE, null, null);

        // An automatic load, not forced: NewsTask calls the service only when isTimeToRefresh says
        // the last update is old.
        executeTask(false);

        return rootView;
    }

    private void executeTask(boolean forceRefresh) {
        // Reads a preferences file named after the package; a missing value falls back to
        // "public", and numMax falls back to the text "40".
        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", prefs.getString("userId", "public"));
        params.put("userNC", prefs.getString("userNC", "public"));
        params.put("roleId", prefs.getString("profile", "public"));
        params.put("lang", "es");
        params.put("numMax", prefs.getString("numMaxList", "40"));

        // setKey and setForceRefresh must run first, because executeTask reads both fields.
        NewsTask task = new NewsTask(getActivity());
        task.setKey(key);
        task.setForceRefresh(forceRefresh);
        task.executeTask(NewsConstants.ACTION_GET_NEWS, NewsConstants.NEWS_GET_NEWS_CLIENT, params);
    }

    @Override
    public void onRefresh() {
        // A pull forces the call even when the data is recent, and sets showError on the task.
        executeTask(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NewsVO news = mAdapter.getItem(position);
        // Items with a null or empty url are ignored when tapped.
        if (news != null && news.getUrl() != null && !news.getUrl().isEmpty()) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(news.getUrl())));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The task may finish while the screen is paused, so the last-update label is read again
        // on each resume.
        FragmentMelralor.updateLastUpdate(NewsModel.getInstance().getLastUpdate(key), activity);
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, a reply that arrives updates only the model and the file, not these views.
        isVisible = false;
    }
}
