/*
 * Drives a single news request from executeTask through one of the three callbacks: response,
 * error or network error. The per-key isRefresh flag in NewsModel ensures only one request runs
 * per key. It is set when a call starts and cleared by each callback that handles the reply. On an
 * OK reply the parsed list replaces the model entry, and the visible list is updated only when
 * NewsListFragment is on screen and shows the same key.
 */
package com.melralor.upn.news;

import android.content.Context;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.upn.R;
import com.melralor.upn.news.model.NewsModel;
import com.melralor.upn.news.model.NewsVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the news list into NewsModel under key, and refreshes NewsListFragment when it is on
 * screen with the same key. Call setKey and setForceRefresh before executeTask.
 */
public class NewsTask extends MelralorTask {

    /**
     * Remembered so that mashupFinishedWithResponse knows which reply it is parsing.
     */
    private String action = "";
    private String key;
    private boolean forceRefresh;

    public NewsTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(String action, String mashupName, HashMap<String, Object> params) {
        this.action = action;
        // Copied from forceRefresh, so only pull-to-refresh requests carry showError.
        showError = forceRefresh;

        switch (action) {
            case NewsConstants.ACTION_GET_NEWS:
                // If neither branch below applies, because data is recent and the load is not
                // forced, nothing is called and the spinner is left as it is.
                if (NewsModel.getInstance().isRefresh(key)) {
                    // A request for this key is already running
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(NewsModel.getInstance().getLastUpdate(key)) || forceRefresh) {
                    // callMashup returns false when the request was not started; the spinner then
                    // stops and isRefresh stays false.
                    if (callMashup(mashupName, params)) {
                        showSwipeRefresh(true);
                        // Set only after the call has started, so other tasks for this key just
                        // show the spinner instead of calling again.
                        NewsModel.getInstance().setRefresh(key, true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;
        }
        // The return value is always false, whatever the action.
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object mashupName) throws MelralorException {
        super.mashupFinishedWithResponse(mashupName);
        showSwipeRefresh(false);

        if (response != null) {
            switch (action) {
                case NewsConstants.ACTION_GET_NEWS:
                    try {
                        // A missing wrapper object throws JSONException, which ends in the default
                        // error toast.
                        JSONObject newsJSON = response.getJSONObject(NewsConstants.NEWS_RESPONSE);
                        switch (newsJSON.getString("status")) {
                            case "OK":
                                List<NewsVO> list = getNews(JsonParser.getJSONArray(newsJSON.toString(), NewsConstants.NEWS_LIST));
                                // The model is updated before the views, so a fragment created
                                // later for this key also sees the new list.
                                NewsModel.getInstance().setNewsList(key, list);

                                // The adapter holds its own copy, so clear and addAll replace its
                                // rows without touching the list just stored in the model. For
                                // example, three items produce three rows and
                                // setVisibilityEmptyList receives 3.
                                if (isFragmentVisible()) {
                                    NewsListFragment.mAdapter.clear();
                                    NewsListFragment.mAdapter.addAll(list);
                                    NewsListFragment.mAdapter.notifyDataSetChanged();
                                    FragmentMelralor.setVisibilityEmptyList(NewsListFragment.mEmptyList, list.size());
                                }
                                break;
                            // On NOK the message from the reply is shown, or the default error
                            // text if it has none, and the cached list is kept.
                            case "NOK":
                                showToast(JsonParser.getString(newsJSON, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }

                    // Cleared for every parsed outcome, including NOK and malformed JSON, so the
                    // next executeTask for this key can call the service again.
                    NewsModel.getInstance().setRefresh(key, false);
                    // The file is written whatever the status was, not just after an OK reply.
                    NewsModel.getInstance().persistData();
                    if (isFragmentVisible()) {
                        FragmentMelralor.updateLastUpdate(NewsModel.getInstance().getLastUpdate(key), NewsListFragment.activity);
                    }
                    break;
            }
        }
    }

    @Override
    public void mashupFinishedWithError(Object mashupName) throws MelralorException {
        super.mashupFinishedWithError(mashupName);
        showSwipeRefresh(false);
        // Unlike a handled response, this path keeps the cached list and lastUpdate as they were
        // and writes nothing to the file.
        NewsModel.getInstance().setRefresh(key, false);
    }

    @Override
    public void mashupNetworkError(Object mashupName) throws MelralorException {
        super.mashupNetworkError(mashupName);
        showSwipeRefresh(false);
        NewsModel.getInstance().setRefresh(key, false);
    }

    /**
     * Items keep the server's order, and each field is read with "" passed to JsonParser.getString
     * as the fallback value.
     */
    private List<NewsVO> getNews(JSONArray array) {
        List<NewsVO> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            NewsVO news = new NewsVO();
            news.setId(JsonParser.getString(item, "id", ""));
            news.setTitle(JsonParser.getString(item, "title", ""));
            news.setDesc(JsonParser.getString(item, "desc", ""));
            news.setDate(JsonParser.getString(item, "date", ""));
            news.setUrl(JsonParser.getString(item, "url", ""));
            list.add(news);
        }
        return list;
    }

    private boolean isFragmentVisible() {
        // A null key never matches. A task for one dashboard's key that finishes while the
        // fragment shows another key's list leaves the views alone.
        return NewsListFragment.isVisible && key != null && key.equals(NewsListFragment.key);
    }

    private void showSwipeRefresh(boolean refreshing) {
        // The null check covers a reply that arrives before any fragment has created the swipe
        // layout.
        if (isFragmentVisible() && NewsListFragment.mSwipeRefreshLayout != null) {
            NewsListFragment.mSwipeRefreshLayout.setRefreshing(refreshing);
        }
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }
}
