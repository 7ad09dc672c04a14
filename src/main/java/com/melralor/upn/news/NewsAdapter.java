/*
 * ArrayAdapter over a private copy of the news list that inflates one row layout and fills its
 * title, date and HTML description. NewsTask later replaces the rows through clear and addAll on
 * this adapter.
 */
package com.melralor.upn.news;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.upn.R;
import com.melralor.upn.news.model.NewsVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of the news list: title, date and text (HTML).
 */
public class NewsAdapter extends ArrayAdapter<NewsVO> {

    /**
     * The list must not be null, because copying a null list throws NullPointerException.
     */
    public NewsAdapter(Context context, List<NewsVO> list) {
        // A copy, so clearing the adapter leaves the model's list alone
        super(context, R.layout.news_cell_item_normal_p_style1, new ArrayList<>(list));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, so a layout is inflated only when the ListView has none to
        // give.
        View row = convertView;
        if (row == null) {
            // Passing the parent but false gives the row the parent's layout params without
            // attaching it; the ListView attaches it.
            row = LayoutInflater.from(getContext()).inflate(R.layout.news_cell_item_normal_p_style1, parent, false);
        }
        NewsVO news = getItem(position);

        ((TextView) row.findViewById(R.id.news_cell_title)).setText(news.getTitle());
        ((TextView) row.findViewById(R.id.news_cell_date)).setText(news.getDate());
        ((TextView) row.findViewById(R.id.news_cell_desc)).setText(Html.fromHtml(news.getDesc()));

        return row;
    }
}
