/*
 * Shows the details of one event passed in the fragment arguments under "event". onCreateView
 * inflates a single layout, shows or hides its sections by the event type (SERVICE, MOODLE or
 * PORTAL), and fills in the title, dates, place, category, capacity, HTML description and image.
 * The options menu opens a calendar editor prefilled from the event when the Google Calendar
 * package is installed and enabled. A tap on the subscription row calls execute, which builds a
 * registration request from shared preferences and runs it through EventTask with the progress
 * dialog built in onCreateView.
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

import com.bumptech.glide.Glide;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.utils.ReflectionMelralor;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.upn.R;
import com.melralor.upn.event.model.EventVO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

public class EventDetailFragment extends FragmentMelralor {

	/**
	 * Set in onCreateView. The click listeners, the menu handler and execute all read it later, so
	 * they rely on onCreateView having run first.
	 */
	private EventVO eventSelected;

    private String formatDateDisplay = "MMM d, y";

    private static final String SCREEN_NAME = "EVENT DETAIL";

    /**
     * Static, so one flag is shared by every instance. It is true between onResume and onPause.
     */
    public static boolean isVisible = false;

    /**
     * Created at the end of onCreateView as indeterminate and not cancelable, then handed to
     * EventTask in execute.
     */
    private ProgressDialog mProgressDialog;

    @SuppressLint("SimpleDateFormat")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.event_detail_service_view_style1, container, false);
        layout.setBackgroundColor(getResources().getColor(android.R.color.white));

        screenName = SCREEN_NAME;
        // The separator is looked up in the host window, not in this fragment's layout, so the
        // activity's layout must contain it or the call throws a NullPointerException.
        getActivity().getWindow().getDecorView().findViewById(R.id.main_separator).setVisibility(View.VISIBLE);

        // event TITLE
        EventActivity actAlumni = (EventActivity) getActivity();
        actAlumni.setTitle(getString(R.string.event_detail_title_text_view));

        // event SUBTITLE
        actAlumni.setSubtitle(null);
        // The host must have a tabs view, because the lookup result is used without a null check.
        actAlumni.findViewById(R.id.tabs).setVisibility(View.GONE);

        // event SELECTED
        eventSelected = (EventVO) getArguments().get("event");

        TextView title = (TextView) layout.findViewById(R.id.event_title_text_view);
        ImageView image = (ImageView) layout.findViewById(R.id.image);
        WebView descriptionTV = (WebView) layout.findViewById(R.id.event_detail_text_view);
        TextView startDateTV = (TextView) layout.findViewById(R.id.event_date_startdate_list_text_view);
        TextView endDateTV = (TextView) layout.findViewById(R.id.event_date_enddate_list_text_view);
        TextView startDateTVNormal = (TextView) layout.findViewById(R.id.event_date_startdate_list_text_view_normal);
        TextView loadMore = (TextView) layout.findViewById(R.id.events_load_more);
        loadMore.setOnClickListener(this.loadMore);

        // The link appears only when the URL is non-null and non-empty; an empty string hides it.
        if ((eventSelected.getUrl() != null) && (!eventSelected.getUrl().equals(""))) {
            loadMore.setVisibility(View.VISIBLE);
        } else {
            loadMore.setVisibility(View.GONE);
        }

        TextView place = (TextView) layout.findViewById(R.id.event_place);
        TextView category = (TextView) layout.findViewById(R.id.event_category);
        TextView capacity = (TextView) layout.findViewById(R.id.event_capacity);
        LinearLayout ll_Subscription = (LinearLayout) layout.findViewById(R.id.subscription);
        mButton = (TextView) layout.findViewById(R.id.button);
        LinearLayout capacity_linear = (LinearLayout) layout.findViewById(R.id.event_capacity_linear);
        LinearLayout event_date_normal = (LinearLayout) layout.findViewById(R.id.event_date_normal);
        LinearLayout linear_dates = (LinearLayout) layout.findViewById(R.id.linear_dates);


        // The registration date is compared, ignoring case, with the literal text "null", so the
        // getter must not return a real null. Only in this branch does the row get a click
        // listener, so an already registered user's tap does nothing.
        if(eventSelected.getRegistrationDate().equalsIgnoreCase("null")){
        	mButton.setText(R.string.event_enroll);
        	ll_Subscription.setOnClickListener(loadSubscription);
        }else{
        	mButton.setText(R.string.allready_sub);
        }

        LinearLayout other_content = (LinearLayout) layout.findViewById(R.id.other_content);
        // This looks up the same id as linear_dates, so both names point to one view and the later
        // visibility call wins. SERVICE ends GONE, MOODLE GONE then VISIBLE so it ends visible,
        // and PORTAL ends visible.
        LinearLayout linear_moodle = (LinearLayout) layout.findViewById(R.id.linear_dates);
        // SERVICE EVENT OTHER CONTENT
        if(eventSelected.getEvtType().equalsIgnoreCase("SERVICE")){
        	ll_Subscription.setVisibility(View.GONE);
        	capacity_linear.setVisibility(View.GONE);
        	linear_moodle.setVisibility(View.GONE);
        	event_date_normal.setVisibility(View.VISIBLE);
        	startDateTVNormal.setText(eventSelected.getDateStart());
        	linear_dates.setVisibility(View.GONE);
        	other_content.setVisibility(View.VISIBLE);


        	// The "Empleabilidad" category gets swapped text and background colours, a star before
        	// the name and a bold title. Other categories get the reverse colours and a plain
        	// title.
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
        	category.setText(eventSelected.getCategory());

        	// A place stored as the text "null" is shown as "-".
        	if(eventSelected.getPlace().equalsIgnoreCase("null")){
        		place.setText("-");
        	}else{
        		place.setText(eventSelected.getPlace());
        	}

        // MOODLE EVENT OTHER CONTENT
        }else if(eventSelected.getEvtType().equalsIgnoreCase("MOODLE")){
        	other_content.setVisibility(View.GONE);
        	ll_Subscription.setVisibility(View.GONE);
        	linear_moodle.setVisibility(View.GONE);
        	linear_dates.setVisibility(View.VISIBLE);
            event_date_normal.setVisibility(View.VISIBLE);
        	title.setText(eventSelected.getName());
        	title.setTypeface(null, Typeface.NORMAL);
        	startDateTVNormal.setText("Aula Virtual");
        // PORTAL EVENT OTHER CONTENT
        }else if(eventSelected.getEvtType().equalsIgnoreCase("PORTAL")){
        	other_content.setVisibility(View.VISIBLE);

        	// The enroll row is shown only when hasRegistration is exactly "1".
        	if(eventSelected.getHasRegistration().equalsIgnoreCase("1")){
        		ll_Subscription.setVisibility(View.VISIBLE);
        	}else{
        		ll_Subscription.setVisibility(View.GONE);
        	}

        	capacity_linear.setVisibility(View.VISIBLE);
        	linear_moodle.setVisibility(View.VISIBLE);
        	event_date_normal.setVisibility(View.GONE);
            linear_dates.setVisibility(View.VISIBLE);
        	place.setText(eventSelected.getPlace());
        	category.setText(eventSelected.getCategory());
        	// A capacity stored as the text "null" is shown as "-".
        	if(eventSelected.getCapacity().equalsIgnoreCase("null")){
        		capacity.setText("-");
        	}else{
        		capacity.setText(eventSelected.getCapacity());
        	}

        	title.setText(eventSelected.getName());
        	title.setTypeface(null, Typeface.NORMAL);
        }

        // For every type except SERVICE, this sets the end date and resets the title to the plain
        // name. SERVICE keeps its starred or bold title, and its end date view is never filled.
        if(!eventSelected.getEvtType().equalsIgnoreCase("SERVICE")){
        	endDateTV.setText(eventSelected.getDateEnd());
        	title.setText(eventSelected.getName());
        	title.setTypeface(null, Typeface.NORMAL);
        }

        // The start date is shown as the raw stored string, without reformatting, for every type.
        startDateTV.setText(eventSelected.getDateStart());

        String htmlText = eventSelected.getDescription();

        descriptionTV.getSettings().setDefaultTextEncodingName("utf-8");
        // With a null base URL, the description is rendered as UTF-8 HTML.
        descriptionTV.loadDataWithBaseURL(null, htmlText, "text/html", "utf-8", null);

        // The "evt" kind and the event id are passed to NotificationCore.markRead each time the
        // view is created.
        NotificationCore.markRead("evt", eventSelected.getId(), null);

        // The logo is shown while loading and on failure. dontAnimate makes the image replace it
        // without a cross-fade.
        Glide.with(getContext())
                .load(eventSelected.getImg())
                .error(R.drawable.logo)
                .placeholder(R.drawable.logo)
                .dontAnimate()
                .into(image);

        String loading = getString(R.string.loading);
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(loading);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);


        // Without this call, onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);

        return layout;
    }

    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_event, menu);

        // The add item takes its icon from the style images; the new and send items are removed
        // from this screen.
        menu.findItem(R.id.menu_event_add).setIcon(StyleMelralor.getImage(getContext(), "head_schedule_btn"));
        menu.removeItem(R.id.menu_event_new);
        menu.removeItem(R.id.menu_event_send);
	}
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the add item is handled here; every other item falls through to super.
		if (item.getItemId() == R.id.menu_event_add) {
			try {
				// Throws NameNotFoundException when the package is absent. Both that case and a
				// disabled package show the calendar_error toast.
				ApplicationInfo appInfo = getActivity().getPackageManager().getApplicationInfo("com.google.android.calendar", 0);

				if (appInfo.enabled) {
					Intent intent = new Intent(Intent.ACTION_EDIT);
					intent.setType("vnd.android.cursor.item/event");

					try {
						// The language code comes from the SETTINGS_LANG constant in the app's
						// Constants class, read by reflection.
						String pKG = ModulesModel.getInstance().getMelralorApp() + ".Constants";
						String CONST = "SETTINGS_LANG";
						// The parse locale is built from the value ReflectionMelralor returns for
						// SETTINGS_LANG in the app's Constants class, used as the language code.
						String localized = ReflectionMelralor.getConstant(pKG, CONST);
						Locale locale = new Locale(localized);

						// beginTime is parsed from getTimestart and endTime from getStr_timeEnd,
						// in the device's default time zone. If a parse fails, the stack trace is
						// printed, the extras not yet set are left out, and the editor still
						// opens.
						String date_end = eventSelected.getTimestart();
						long _dateEnd = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", locale).parse(date_end).getTime();
						intent.putExtra("beginTime", _dateEnd);

						String date_start = eventSelected.getStr_timeEnd();
						long _dateStart = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", locale).parse(date_start).getTime();
						intent.putExtra("endTime", _dateStart);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					// The description is passed as raw HTML, the same text the WebView renders.
					intent.putExtra("allDay", false);
					intent.putExtra("title", eventSelected.getName());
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
		}

		return super.onOptionsItemSelected(item);
	}

    @Override
    public void onResume() {
        super.onResume();

        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        // The static field is cleared only if it still points at this view's button, so a newer
        // instance's button is left in place.
        if (getView() != null && getView().findViewById(R.id.button) == mButton) {
            mButton = null;
        }
        super.onDestroyView();
    }

    private View.OnClickListener loadSubscription = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            execute();
        }
    };

    private View.OnClickListener loadMore = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The link view is visible only for a non-empty URL, so this listener runs only with
            // one.
            Uri uri = Uri.parse(eventSelected.getUrl());
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(launchBrowser);
        }
    };

    /**
     * Reads the user fields from shared preferences named after the package; a missing key puts a
     * null value into the map. The fragment is set on the task before executeTask starts the
     * "EVENT_SUB" call.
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

	        task.setFragment(this);
            task.executeTask("EVENT_SUB", "eventsPortalRegistrationAttendanceClientV3", properties);
	}

    /**
     * This field is static and reassigned on every onCreateView, so it points at the button of the
     * most recently created view, and is cleared when that view is destroyed.
     */
    static TextView mButton;
}
