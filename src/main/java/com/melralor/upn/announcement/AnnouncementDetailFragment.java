/*
 * Shows one announcement passed in the fragment arguments: title, type, date, an optional image
 * and an HTML body in a WebView. Portal announcements have their date converted from UTC to the
 * device time zone, while other types show the raw string. Building the view calls
 * NotificationCore.markRead with the "ann" tag and the announcement id. It also enables an options
 * menu that offers to open the announcement link when one exists. onPause and onResume pass the
 * lifecycle on to the WebView.
 */
package com.melralor.upn.announcement;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.upn.R;
import com.melralor.upn.announcement.model.AnnouncementVO;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AnnouncementDetailFragment extends FragmentMelralor {
    WebView mAnnDetail;
    /**
     * Kept on the instance so the menu callbacks can read its link after onCreateView.
     */
    public AnnouncementVO announcementVO;
    // Constants
    private static final String SCREEN_NAME = "ANNOUNCEMENT DETAIL";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.announcement_detail, container, false);
        rootView.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;
        AnnouncementActivity activity = (AnnouncementActivity) getActivity();

        activity.setTitle(getString(R.string.ann_detail_title_text_view));
        activity.setSubtitle(null);
        Bundle bundle = getArguments();
        // The arguments must carry an AnnouncementVO under KEY_ANNOUNCEMENT; a missing bundle or
        // entry makes the calls below throw NullPointerException.
        announcementVO = (AnnouncementVO) bundle.get(AnnouncementConstants.KEY_ANNOUNCEMENT);
        // Get the title
        TextView title = rootView.findViewById(R.id.ann_title);
        TextView date = rootView.findViewById(R.id.ann_date);
        TextView type = rootView.findViewById(R.id.ann_type);
        mAnnDetail =  rootView.findViewById(R.id.ann_detail);
        ImageView imageView = rootView.findViewById(R.id.image);
        // A null or empty image skips loading here, as in the list.
        if (!(announcementVO.getImage() == null || announcementVO.getImage().equals(""))) {
            // The logo shows while the image loads and stays if loading fails.
            Picasso.get()
                    .load(announcementVO.getImage())
                    .error(R.drawable.logo)
                    .placeholder(R.drawable.logo)
                    .into(imageView);
        }

        // Upper-cased only for display. The check below compares the original case, so only an
        // exact "portal" gets the time zone conversion.
        type.setText(announcementVO.getType().toUpperCase());
        String dateStr;
        if (announcementVO.getType().equals("portal")) {
            // Shown when the date is null or does not match the pattern, since the empty catch
            // leaves it unchanged.
            dateStr = "-";
            try {
                // Portal dates come in UTC; show them in the local time zone
                String dateString = announcementVO.getDate();
                // One formatter parses in UTC, switches zone, and formats with the same pattern,
                // so only the clock shifts: 10:00:00 UTC shows as 11:00:00 on a device at UTC+1.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date dateObj = sdf.parse(dateString);

                sdf.setTimeZone(TimeZone.getDefault());
                dateStr = sdf.format(dateObj);

            } catch (Exception e) {
            }
        } else {
            dateStr = announcementVO.getDate();
        }
        title.setText(announcementVO.getTitle());
        date.setText(dateStr);

        String data = announcementVO.getDescription();
        mAnnDetail.getSettings().setDefaultTextEncodingName("utf-8");
        // The body is rendered as HTML with no base URL, so relative references in it have nothing
        // to resolve against.
        mAnnDetail.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);

        NotificationCore.markRead("ann", announcementVO.getId(), null);

        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);

        return rootView;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        String itemType;
        if (announcementVO != null) {
            itemType = announcementVO.getLink();
        } else {
            itemType = "";
        }
        // A link that is null, empty or the literal text "null" counts as absent, and no menu item
        // is added.
        if (itemType != null && !itemType.equals("null") && !itemType.equals("")) {
            inflater.inflate(R.menu.menu_webview, menu);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String url;
        if (announcementVO != null) {
            url = announcementVO.getLink();
        } else {
            url = "";
        }

        switch (item.getItemId()) {
            case R.id.menu_webview_more:
                // Opens the link unchanged through ACTION_VIEW; unlike the home list, no scheme is
                // prepended.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Null until onCreateView has run. Pausing lets the WebView hold back what it can while
        // the fragment is hidden, and onResume restarts it.
        if (mAnnDetail != null) {
            mAnnDetail.onPause();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAnnDetail != null) {
            mAnnDetail.onResume();
        }
    }

}
