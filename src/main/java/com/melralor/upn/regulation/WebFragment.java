/*
 * Shows one regulation document as HTML inside a `WebView`. The markup is taken from the
 * `DocumentsVO` passed under the "DOCUMENT" argument. Links the user taps are handed to an
 * external viewer through an `ACTION_VIEW` intent instead of loading in the page. The fragment's
 * pause and resume are passed on to the `WebView`.
 */
package com.melralor.upn.regulation;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.upn.R;
import com.melralor.upn.regulation.model.DocumentsVO;

public class WebFragment extends FragmentMelralor {

    WebView mEventDetail;
    private DocumentsVO documentsVO;
    private static final String SCREEN_NAME = "REGULATION DETAIL";
    public static RegulationActivity activity;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.regulations_web_fragment, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;
        activity = (RegulationActivity) getActivity();
        activity.setTitle(getString(R.string.dash_regulation_detail));
        activity.setSubtitle(null);

        // `getArguments()` must not be null here, because its result is used without a check.
        if (getArguments().containsKey("DOCUMENT")) {
            documentsVO = (DocumentsVO) getArguments().get("DOCUMENT");
        }

        mEventDetail = (WebView) view.findViewById(R.id.detail_webview);
        // If there is no document, or it has no markup, an empty page is loaded.
        String detailContent = "";
        if (documentsVO != null && documentsVO.getType_data() != null) {
            detailContent = documentsVO.getType_data();

        }
        // setup the webview
        mEventDetail.getSettings().setDefaultTextEncodingName("utf-8");
        // A null base URL loads the markup with no origin, so relative links in it are not
        // resolved against a site.
        mEventDetail.loadDataWithBaseURL(null, detailContent, "text/html", "utf-8", null);
        mEventDetail.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // If no app can handle the URI, `startActivity` throws; the exception is caught
                // and logged so the fragment keeps running.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true stops the `WebView` from loading the link itself, whether or not
                // the intent started.
                return true;
            }
        });
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mEventDetail != null) {
            // Pauses the `WebView`'s own processing, such as JavaScript, while the fragment is not
            // in the foreground.
            mEventDetail.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mEventDetail != null) {
            mEventDetail.onResume();
        }
    }

}
