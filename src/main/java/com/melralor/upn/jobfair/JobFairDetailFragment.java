/*
 * Shows one job fair event passed in the fragment arguments: its title, its start and end times
 * converted from UTC to the device zone, its place, its city, an HTML description and an image. It
 * also offers a link to the event's web page and an options item that opens a calendar editor
 * prefilled with the event. It is reached from the list screen, which hides the separator and
 * shows the tabs; this screen reverses both. The public static flag `isVisible` follows the resume
 * and pause state of the instance currently on screen.
 */
package com.melralor.upn.jobfair;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.utils.ReflectionMelralor;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.upn.R;
import com.melralor.upn.jobfair.model.JobFairVO;
import com.melralor.upn.utils.WebviewActivity;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Detail screen for a single JobFairVO. It holds no data of its own beyond the event read from its
 * arguments.
 */
public class JobFairDetailFragment extends FragmentMelralor {
    private static final String SCREEN_NAME = "EVENT DETAIL";
    private ProgressDialog mProgressDialog;
    private JobFairVO eventSelected;
    static TextView mButton;
    public static boolean isVisible;

    private String formatDateDisplay = "MMM d, y";

    public WebView mEventDetail;

    @SuppressLint("SimpleDateFormat")
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.jobfair_detail_service_view_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));

        screenName = SCREEN_NAME;
        // The list screen hides this separator and shows the tabs, so the detail screen undoes
        // both each time its view is created.
        getActivity().getWindow().getDecorView().findViewById(R.id.main_separator).setVisibility(View.VISIBLE);
        JobFairActivity activity = ((JobFairActivity) getActivity());
        activity.setTitle(getString(R.string.jobfair_detail_title_text_view));
        activity.setSubtitle(null);
        activity.findViewById(R.id.tabs).setVisibility(View.GONE);

        // The arguments must be present and must hold a JobFairVO under "event". A missing bundle,
        // or a value of another type, throws here.
        eventSelected = (JobFairVO) getArguments().get("event");
        TextView eventTitle = (TextView) view.findViewById(R.id.event_title_text_view);
        ImageView eventImage = (ImageView) view.findViewById(R.id.image);

        mEventDetail = (WebView) view.findViewById(R.id.event_detail_text_view);
        TextView eventDateStart = (TextView) view.findViewById(R.id.event_date_startdate_list_text_view);
        TextView eventDateEnd = (TextView) view.findViewById(R.id.event_date_enddate_list_text_view);
        TextView eventPlace = (TextView) view.findViewById(R.id.event_place);
        TextView eventCategory = (TextView) view.findViewById(R.id.event_category);

        TextView mLoadMore = (TextView) view.findViewById(R.id.events_load_more);
        mLoadMore.setOnClickListener(loadMore);

        // The link is hidden when the URL is null, empty or the literal text "null" in any letter
        // case, so a missing URL never opens an empty web page.
        if(eventSelected.getUrl()==null || eventSelected.getUrl().equals("") || eventSelected.getUrl().toLowerCase().equals("null")){
            mLoadMore.setVisibility(View.GONE);
        }else{
            mLoadMore.setVisibility(View.VISIBLE);
        }

        eventTitle.setText(eventSelected.getTitle());

        // Dates arrive in UTC and are shown in the device time zone; both stay "-" if either fails
        String date1 = "-";
        String date2 = "-";
        try {
            String startDate = eventSelected.getStartDate();
            String endDate = eventSelected.getEndDate();
            SimpleDateFormat utc1 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
            utc1.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date startValue = utc1.parse(startDate);
            // The same formatter is switched to the device zone after parsing, so format renders
            // local wall time. For example, 15:00:00 UTC shows as 10:00:00 on a device at UTC-5.
            utc1.setTimeZone(TimeZone.getDefault());
            String startText = utc1.format(startValue);

            SimpleDateFormat utc2 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
            utc2.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date endValue = utc2.parse(endDate);
            utc2.setTimeZone(TimeZone.getDefault());
            date2 = utc2.format(endValue);
            // The start text is assigned only after the end date has parsed, so the two fields are
            // either both filled or both left as "-".
            date1 = startText;

        }catch(Exception e){
            date2 = "-";
        }

        eventDateStart.setText(date1);
        eventDateEnd.setText(date2);

        // Location and city keep the layout's default text unless the value is non-empty and not
        // the text "null". The same check is used for the URL.
        if(eventSelected.getLocation()!=null && !eventSelected.getLocation().equals("") && !eventSelected.getLocation().toLowerCase().equals("null")){
            eventPlace.setText(eventSelected.getLocation());
        }
        if(eventSelected.getCity()!=null && !eventSelected.getCity().equals("") && !eventSelected.getCity().toLowerCase().equals("null")){
            eventCategory.setText(eventSelected.getCity());
        }

        String description = eventSelected.getDescription();
        mEventDetail.getSettings().setDefaultTextEncodingName("utf-8");
        // The description is loaded as HTML with no base URL. The explicit UTF-8 encoding keeps
        // accented characters intact.
        mEventDetail.loadDataWithBaseURL(null, description, "text/html", "utf-8", null);

        if(eventSelected.getImage()==null || eventSelected.getImage().equals("")){
            eventImage.setImageResource(R.drawable.logo);
        } else {
            // Picasso loads the image in the background. The logo appears while it loads and stays
            // if the load fails.
            Picasso.get()
                    .load(eventSelected.getImage())
                    .error(R.drawable.logo)
                    .placeholder(R.drawable.logo)
                    .into(eventImage);
        }

        String loadingMessage = this.getString(R.string.loading);
        // A new dialog is built for each view. It is indeterminate and cannot be cancelled with
        // the back key.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(loadingMessage);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        // Without this call the fragment would never receive onCreateOptionsMenu or
        // onOptionsItemSelected.
        setHasOptionsMenu(true);

        return view;
    }

    private View.OnClickListener loadMore = new View.OnClickListener(){

        @Override
        public void onClick(final View v) {
            // Opens the event URL in the in-app WebviewActivity. The "user" extra is a fixed
            // value.
            Intent newActivity = new Intent(getContext(), WebviewActivity.class);
            newActivity.putExtra("user", "com.melralor.alumni-job");
            newActivity.putExtra("URL", eventSelected.getUrl());
            startActivity(newActivity);
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The shared event menu is inflated, and only the add-to-calendar item is kept, with its
        // icon taken from the style resources.
        inflater.inflate(R.menu.menu_event, menu);

        menu.findItem(R.id.menu_event_add).setIcon(StyleMelralor.getImage(getContext(), "head_schedule_btn"));
        menu.removeItem(R.id.menu_event_new);
        menu.removeItem(R.id.menu_event_send);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        if (item.getItemId() == R.id.menu_event_add) {
            try {
                // A NameNotFoundException is thrown when this package is not installed, and it
                // shows the same toast as the disabled case.
                ApplicationInfo info = getActivity().getPackageManager().getApplicationInfo("com.google.android.calendar", 0);
                if(info.enabled) {
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setType("vnd.android.cursor.item/event");
                    try{

                        // The parser locale comes from the app's SETTINGS_LANG constant, which is
                        // read by reflection.
                        String lang = ReflectionMelralor.getConstant(ModulesModel.getInstance().getMelralorApp() + ".Constants", "SETTINGS_LANG");
                                Locale locale = new Locale(lang);
                        String date = eventSelected.getStartDate();
                        DateFormat unixFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", locale);
                        // Dates arrive in UTC, as for the dates shown above.
                        unixFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date startTime = unixFormat.parse(date);
                        // Calendar extras take epoch milliseconds. If either date fails to parse,
                        // the editor still opens with the title and description, and it keeps the
                        // begin time only when the start date parsed.
                        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime.getTime());
                        date = eventSelected.getEndDate();
                        Date endTime = unixFormat.parse(date);
                        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTime());
                    }catch(ParseException ex){
                        ex.printStackTrace();
                    }

                    intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
                    intent.putExtra(CalendarContract.Events.TITLE, eventSelected.getTitle());
                    // The description is passed as its raw HTML text.
                    intent.putExtra(CalendarContract.Events.DESCRIPTION, eventSelected.getDescription());
                    startActivity(intent);
                    return true;
                }else{
                    Toast.makeText(getContext(), getString(R.string.calendar_error), Toast.LENGTH_SHORT).show();
                }
            } catch (PackageManager.NameNotFoundException e) {
                Toast.makeText(getContext(), getString(R.string.calendar_error), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
        // Other items, and the case where the calendar is disabled, fall through to the
        // superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
        // The WebView exists only after onCreateView. Resuming it restarts the processing that
        // onPause suspended.
        if(mEventDetail != null){
            mEventDetail.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
        if( mEventDetail != null ){
            mEventDetail.onPause();
        }
    }
}
