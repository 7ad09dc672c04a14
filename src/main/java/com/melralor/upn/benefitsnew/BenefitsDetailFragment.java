/*
 * Shows one benefit, passed in the arguments under "Benefits": its image, title, start and end
 * dates, and an HTML description with clickable links. When the benefit's details report
 * hasDetail, an options menu is added whose more item opens the details URL in another app. Each
 * resume scrolls the content back to the top.
 */
package com.melralor.upn.benefitsnew;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.upn.R;
import com.melralor.upn.benefitsnew.model.BenefitsVO;
import com.squareup.picasso.Picasso;

public class BenefitsDetailFragment extends FragmentMelralor {
    private static final String SCREEN_NAME = "BENEFITS DETAIL";

    // UI references.
    private WebView                 mNewsDetail;
    private BenefitsVO              benefitsVO;

    public static BenefitsActivity  activity;
    private String                  html;
    private ScrollView scrollView;
    private WebSettings settings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.benefitsnew_detail_view_normal_p_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(android.R.color.white));

        screenName                       = SCREEN_NAME;

        activity                         = (BenefitsActivity) getActivity();
        activity.setTitle(getString(R.string.benefits_detail_title_actionbar));
        activity.setSubtitle(null);

        // The benefit must be stored under exactly "Benefits". A missing bundle or value causes a
        // NullPointerException here or at the first use of benefitsVO below.
        benefitsVO       = (BenefitsVO) getArguments().get("Benefits");

        scrollView          = (ScrollView) rootView.findViewById(R.id.sv);
        ImageView  imageView            = (ImageView) rootView.findViewById(R.id.detail_img_list_view);
        TextView mTitle                       = (TextView) rootView.findViewById(R.id.detail_title_list_text_view);
        TextView mStartDate                       = (TextView) rootView.findViewById(R.id.benefits_start_date);

        TextView mEndDate                       = (TextView) rootView.findViewById(R.id.benefits_end_date);

        TextView mText                       = (TextView) rootView.findViewById(R.id.benefits_detail_desc);


        // A benefit without image (null or "") shows the logo; Picasso refuses an empty path.
        Picasso.get()
                .load(TextUtils.isEmpty(benefitsVO.getImg()) ? null : benefitsVO.getImg())
                .error(R.drawable.logo)
                .placeholder(R.drawable.logo)
                .into(imageView);

        mTitle.setText(benefitsVO.getTitle());

        mStartDate.setText(benefitsVO.getStartDate());
        mEndDate.setText(benefitsVO.getEndDate());

        // Without LinkMovementMethod, links in the HTML are drawn but do not respond to taps.
        mText.setMovementMethod(LinkMovementMethod.getInstance());

        // Android N added the flags argument; 0 is FROM_HTML_MODE_LEGACY, which matches the
        // one-argument form used on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mText.setText(Html.fromHtml(benefitsVO.getDesc(), 0));
        } else {
            mText.setText(Html.fromHtml(benefitsVO.getDesc()));
        }

        // getBenefitsDetails() must not be null here. The menu is only enabled when there is a
        // detail URL to open.
        if (benefitsVO.getBenefitsDetails().hasDetail()){
            setHasOptionsMenu(true);
        }

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_news, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.menu_news_more) {
            return super.onOptionsItemSelected(item);
        }

        // Opens the URL with whatever app handles ACTION_VIEW; startActivity throws
        // ActivityNotFoundException if no app does.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(benefitsVO.getBenefitsDetails().getUrl()));
        getContext().startActivity(i);
        return true;
    }

    @Override public void onResume() {
        super.onResume();

        // Scrolls back to the top, so each return to this screen starts at the beginning of the
        // benefit.
        scrollView.smoothScrollTo(0, 0);

        if (mNewsDetail != null) {
            mNewsDetail.onResume();
        }
    }

    @Override public void onPause() {
        super.onPause();
        if (mNewsDetail != null) {
            mNewsDetail.onPause();
        }
    }
}
