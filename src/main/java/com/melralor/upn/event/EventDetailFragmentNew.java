/*
 * Shows the details of one event, choosing the layout by type: PORTAL has its own layout, and
 * MOODLE and every other type share the moodle layout. The host is cast as an alumni activity or
 * as EventActivity depending on a "com.melralor.key" argument. The start and end strings are
 * converted from UTC to device time before display, and the image loads through Picasso only when
 * a URL exists. Enrolling depends on hasRegistration "on" and isSubscribed not being "1", and
 * execute sends the request through EventTask. The menu opens a calendar editor or the event link,
 * and the resume and pause callbacks are forwarded to the description WebView.
 */
package com.melralor.upn.event;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.utils.ReflectionMelralor;
import com.melralor.upn.R;
import com.melralor.upn.event.model.EventVO;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class EventDetailFragmentNew extends FragmentMelralor {

	private EventVO eventSelected;

    private String formatDateDisplay = "MMM d, y";

    private static final String SCREEN_NAME = "EVENT DETAIL";

    public static boolean isVisible = false;
    /**
     * The host activity, used for the title, subtitle and tabs lookups. Its cast depends on key.
     */
    public ActivityMelralor activity;

    private ProgressDialog mProgressDialog;

    /**
     * Kept as a field so onResume and onPause can forward those lifecycle calls to the WebView.
     */
    WebView mEventDetail;

    View view;

    /**
     * Null unless the arguments carry "com.melralor.key".
     */
    public String key;

    @SuppressLint("SimpleDateFormat")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Read first, because the layout inflated next depends on the event type.
        eventSelected = (EventVO) getArguments().get("event");


        // Types are matched ignoring case. SERVICE and any unknown type fall into the last branch
        // and also get the moodle layout.
        if(eventSelected.getEvtType().equalsIgnoreCase("MOODLE")){
            view = inflater.inflate(R.layout.event_detail_moodle_view_style1, container, false);
        } else if(eventSelected.getEvtType().equalsIgnoreCase("PORTAL")){
            view = inflater.inflate(R.layout.event_detail_portal_view_style1, container, false);
        } else{
            view = inflater.inflate(R.layout.event_detail_moodle_view_style1, container, false);
        }


        view.setBackgroundColor(getResources().getColor(android.R.color.white));

        screenName = SCREEN_NAME;
        getActivity().getWindow().getDecorView().findViewById(R.id.main_separator).setVisibility(View.VISIBLE);

        Bundle bundle = this.getArguments();
        if ((bundle != null) && (bundle.containsKey("com.melralor.key"))) {

            // The key is set only when the arguments contain "com.melralor.key"; otherwise it stays
            // null and the second branch runs.
            key = getArguments().get("com.melralor.key").toString();
        }

        // event TITLE
        if(key != null && key.contains("com.melralor.alumni")){
            // EventActivity or EventAlumniActivity, which has no tabs.
            activity =  (ActivityMelralor) getActivity();
        } else {
            // The cast throws ClassCastException for any other host, and the tabs view must exist
            // here because its lookup is used without a null check.
            activity =  (EventActivity) getActivity();
            activity.findViewById(R.id.tabs).setVisibility(View.GONE);
        }

        // This null-safe hide also covers the alumni branch, where the tabs were not touched.
        if (activity.findViewById(R.id.tabs) != null) {
            activity.findViewById(R.id.tabs).setVisibility(View.GONE);
        }

        activity.setTitle(getString(R.string.event_detail_title_text_view));


        // event SUBTITLE
        activity.setSubtitle(null);

        TextView title = (TextView) view.findViewById(R.id.event_title_text_view);
        TextView subtitle = (TextView) view.findViewById(R.id.event_sub_title_text_view);

        ImageView image = (ImageView) view.findViewById(R.id.image);
        mEventDetail = (WebView) view.findViewById(R.id.event_detail_text_view);
        TextView date_start = (TextView) view.findViewById(R.id.event_date_startdate_list_text_view);
        TextView date_end = (TextView) view.findViewById(R.id.event_date_enddate_list_text_view);
        TextView startDateTVNormal = (TextView) view.findViewById(R.id.event_date_startdate_list_text_view_normal);
        TextView loadMore = (TextView) view.findViewById(R.id.events_load_more);
        loadMore.setOnClickListener(this.loadMore);

        // The link text is always hidden here; the URL is reached through the menu's link item
        // instead.
        loadMore.setVisibility(View.GONE);


        TextView place = (TextView) view.findViewById(R.id.event_place);
        TextView category = (TextView) view.findViewById(R.id.event_category);
        TextView capacity = (TextView) view.findViewById(R.id.event_capacity);
        LinearLayout ll_Subscription = (LinearLayout) view.findViewById(R.id.subscription);
        mButton = (TextView) view.findViewById(R.id.button);
        LinearLayout capacity_linear = (LinearLayout) view.findViewById(R.id.event_capacity_linear);
        LinearLayout event_date_normal = (LinearLayout) view.findViewById(R.id.event_date_normal);
        LinearLayout linear_dates = (LinearLayout) view.findViewById(R.id.linear_dates);

        // "on" in any case allows enrolling (as the row's visibility below), only while
        // isSubscribed is not "1". Otherwise the button reads allready_sub and the row ignores taps.
        if(eventSelected.getHasRegistration().equalsIgnoreCase("on")){
            if(eventSelected.getIsSubscribed().equals("1")){
                mButton.setText(R.string.allready_sub);
                ll_Subscription.setOnClickListener(null);
            } else {
                mButton.setText(R.string.event_enroll);
                ll_Subscription.setOnClickListener(loadSubscription);
            }
        } else {
            mButton.setText(R.string.allready_sub);
            ll_Subscription.setOnClickListener(null);
        }


        LinearLayout other_content = (LinearLayout) view.findViewById(R.id.other_content);
        LinearLayout linear_moodle = (LinearLayout) view.findViewById(R.id.linear_dates);
        // SERVICE EVENT OTHER CONTENT
        if(eventSelected.getEvtType().equalsIgnoreCase("SERVICE")){

            if(eventSelected.getCategory().equalsIgnoreCase("Empleabilidad")){
                category.setTextColor(Color.parseColor("#FFFFFF"));
                category.setBackgroundColor(Color.parseColor("#FFBD41"));
                title.setText("★" + eventSelected.getName());
                title.setTypeface(null, Typeface.BOLD);
            }else{
                category.setTextColor(Color.parseColor("#FFBD41"));
                category.setBackgroundColor(Color.parseColor("#FFFFFF"));
                title.setText(eventSelected.getName());
                title.setTypeface(null, Typeface.NORMAL);
            }
            category.setText(eventSelected.getPrincipal());

            place.setText(eventSelected.getPlace());

        // MOODLE EVENT OTHER CONTENT
        }else if(eventSelected.getEvtType().equalsIgnoreCase("MOODLE")){
        	// MOODLE sets only the title; the other fields keep the layout's contents.
        	title.setText(eventSelected.getName());
        	title.setTypeface(null, Typeface.NORMAL);
        // PORTAL EVENT OTHER CONTENT
        }else if(eventSelected.getEvtType().equalsIgnoreCase("PORTAL")){

            // Only PORTAL changes the row's visibility; the other types keep the layout default.
            if(eventSelected.getHasRegistration().equalsIgnoreCase("on")){
        		ll_Subscription.setVisibility(View.VISIBLE);
        	}else{
        		ll_Subscription.setVisibility(View.GONE);
        	}

            place.setText(eventSelected.getPlace());
            category.setText(eventSelected.getPrincipal());
            category.setTextColor(Color.parseColor("#FFBD41"));

            capacity.setText(eventSelected.getCapacity());

            // PORTAL shows getTitle as the title and the category as a subtitle.
            title.setText(eventSelected.getTitle());
            title.setTypeface(null, Typeface.NORMAL);
            subtitle.setText(eventSelected.getCategory());
            subtitle.setTypeface(null, Typeface.NORMAL);
        }


        // These defaults are what the date views show when parsing fails.
        String startTimeString = "-";
        String endTimeString = "-";

        // Each string is parsed as UTC and reformatted in the device zone with the same pattern.
        // For example, 10:00:00 becomes 12:00:00 on a device two hours ahead of UTC.
        try {

            String date_fu = eventSelected.getTimestart();
            String date_bu = eventSelected.getStr_timeEnd();
            //TIME START
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date value = sdf.parse(date_fu);
            sdf.setTimeZone(TimeZone.getDefault());
            startTimeString = sdf.format(value);
            //TIME END
            SimpleDateFormat sdf_2 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
            sdf_2.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date value_2 = sdf_2.parse(date_bu);
            sdf_2.setTimeZone(TimeZone.getDefault());
            endTimeString = sdf_2.format(value_2);


        } catch (Exception e){
            // Any failure leaves both views showing "-". If the start parses but the end fails,
            // the start is reset here; if the start fails, the end was never set.
            startTimeString = "-";
        }

        // Applies to every type, so the bold typeface set for an "Empleabilidad" SERVICE event
        // does not stay.
        title.setTypeface(null, Typeface.NORMAL);
        date_start.setText(startTimeString);
        date_end.setText(endTimeString);


        String htmlText = eventSelected.getDescription();

        mEventDetail.getSettings().setDefaultTextEncodingName("utf-8");
        mEventDetail.loadDataWithBaseURL(null, htmlText, "text/html", "utf-8", null);

        // Unlike the dates, this uses getReferenceId as the id passed with "evt".
        NotificationCore.markRead("evt", eventSelected.getReferenceId(), null);

        // With a null or empty URL, Picasso is skipped and the ImageView keeps whatever the layout
        // gives it.
        if(eventSelected.getImg() != null){
            if((!eventSelected.getImg().equals(""))){
                Picasso.get()
                        .load(eventSelected.getImg())
                        .error(R.drawable.logo)
                        .placeholder(R.drawable.logo)
                        .into(image);
            }
        }

        String loading = getString(R.string.loading);
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(loading);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        setHasOptionsMenu(true);
        // Also set here, so the flag is true from view creation, before onResume runs.
        isVisible = true;
        return view;
    }

    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_event_new, menu);
        // The link item is removed when the URL is null, the text "null" or empty, so the link
        // handler below only runs with a usable value.
        if ((eventSelected.getUrl() == null) || (eventSelected.getUrl().equals("null")) || (eventSelected.getUrl().equals(""))) {
            menu.removeItem(R.id.menu_task_link);
        }

	}
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both the add and the schedule items open the calendar editor.
		if (item.getItemId() == R.id.menu_event_add || item.getItemId() == R.id.menu_task_schedule) {
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setType("vnd.android.cursor.item/event");
            try {
                // Throws NameNotFoundException when the package is absent. That case and a
                // disabled package both show calendar_error and fall through to super.
                ApplicationInfo appInfo = getActivity().getPackageManager().getApplicationInfo("com.google.android.calendar", 0);
                if (appInfo.enabled) {

                    try {
                        String pKG = ModulesModel.getInstance().getMelralorApp() + ".Constants";
                        String CONST = "SETTINGS_LANG";
                        String localized = ReflectionMelralor.getConstant(pKG, CONST);
                        Locale locale = new Locale(localized);

                        String date_end = eventSelected.getTimestart();
                        // Like the displayed dates, these are read as UTC. beginTime comes from
                        // getTimestart and endTime from getStr_timeEnd. Only ParseException is
                        // caught; extras already set remain and the editor still opens.
                        SimpleDateFormat utc = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", locale);
                        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
                        long _dateEnd = utc.parse(date_end).getTime();
                        intent.putExtra("beginTime", _dateEnd);

                        String date_start = eventSelected.getStr_timeEnd();
                        long _dateStart = utc.parse(date_start).getTime();
                        intent.putExtra("endTime", _dateStart);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    intent.putExtra("allDay", false);
                    // The title shown above: PORTAL events show getTitle, the others getName.
                    intent.putExtra("title", eventSelected.getEvtType().equalsIgnoreCase("PORTAL") ? eventSelected.getTitle() : eventSelected.getName());
                    intent.putExtra("description", eventSelected.getDescription());
                    startActivity(intent);
                    return true;

                } else {
                    Toast.makeText(getContext(), getString(R.string.calendar_error), Toast.LENGTH_SHORT).show();
                }
            } catch (PackageManager.NameNotFoundException e) {
                Toast.makeText(getContext(), getString(R.string.calendar_error), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } else if (item.getItemId() == R.id.menu_task_link){


            // The URL is opened with ACTION_VIEW, and the item is consumed by returning true.
            Uri uri = Uri.parse(eventSelected.getUrl());
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(launchBrowser);
            return true;


        }
		return super.onOptionsItemSelected(item);
	}

    private View.OnClickListener loadSubscription = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            execute();
        }
    };

    /**
     * Attached even though the link view is always hidden in this layout.
     */
    private View.OnClickListener loadMore = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Uri uri = Uri.parse(eventSelected.getUrl());
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(launchBrowser);
        }
    };

    /**
     * Sends the same user fields as the shared preferences hold, plus the event's reference id and
     * a fixed type "0". A preference key that is missing becomes a null value.
     */
    void execute() {
			EventTask task = new EventTask(getActivity(), mProgressDialog);
			SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

			HashMap<String, Object> properties = new HashMap<>();

			properties.put("userId", settings.getString("userId", null));
	        properties.put("userNC", settings.getString("userNC", null));
	        properties.put("roleId", settings.getString("profile", null));
	        properties.put("userName", settings.getString("name", null));
	        properties.put("qrCode", eventSelected.getQrCodeInscription());
            properties.put("eventId", eventSelected.getReferenceId());
            properties.put("type", "0");

            task.setFragment(this);
            task.executeTask("EVENT_SUB", "eventsPortalRegistrationAttendanceClientV3", properties);
	}

    static TextView mButton;


    @Override
    public void onResume() {
        super.onResume();

        isVisible = true;
        // The WebView is null until onCreateView runs. Forwarding onResume and onPause resumes and
        // pauses the WebView's own processing along with the fragment.
        if(mEventDetail != null){
            mEventDetail.onResume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        isVisible = false;
        if(mEventDetail != null){
            mEventDetail.onPause();
        }
    }

}
