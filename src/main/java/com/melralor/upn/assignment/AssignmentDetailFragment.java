/*
 * Shows one assignment passed in its arguments: title, start and end dates and times, and an HTML
 * description in a WebView. Its options menu can open the device calendar with an event prefilled
 * from the task, but only when the calendar app is installed and enabled. The WebView's pause and
 * resume follow the fragment's own lifecycle.
 */
package com.melralor.upn.assignment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.CalendarContract.Events;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.utils.ReflectionMelralor;
import com.melralor.upn.R;
import com.melralor.upn.assignment.model.AssignmentVO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class AssignmentDetailFragment extends FragmentMelralor {
	

	private static final String SCREEN_NAME = "ASSIGNMENT DETAIL";

    /**
     * Set in onCreateView and used again in onResume to reset the subtitle.
     */
    public static AssignmentActivity activity;

    private AssignmentVO task;
    WebView mTaskDescription;
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	View view = inflater.inflate(R.layout.assignment_detail_view_normal_p_style1, container, false);
		view.setBackgroundColor(getResources().getColor(android.R.color.white));
        // GET ACTIVITY
        activity = (AssignmentActivity)getActivity();

        // TAB'S CONFIG
        activity.setTitle(getString(R.string.task_detail_title));
        activity.setSubtitle(null);

        // GET ARGUMENTS PASS FROM CALLER FRAGMENT, ASSIGNMENTVO
        task = (AssignmentVO) getArguments().get(AssignmentConstants.KEY_TASK);

        // MAPPING VIEWS FROM TEMPLATE
        TextView mTaskTitle = (TextView) view.findViewById(R.id.task_title);
        TextView mTaskStartDate = (TextView) view.findViewById(R.id.task_startdate);
        TextView mTaskEndDate = (TextView) view.findViewById(R.id.task_enddate);
        TextView mTaskStartTime = (TextView) view.findViewById(R.id.task_starttime);
        TextView mTaskEndTime = (TextView) view.findViewById(R.id.task_endtime);
        mTaskDescription = (WebView) view.findViewById(R.id.task_description);

        // SET VIEWS VALUES FROM ASSIGMENTVO
        mTaskTitle.setText(task.getTitle());
        mTaskStartDate.setText(task.getStartDate());
        mTaskEndDate.setText(task.getEndDate());
        // Times are shown as stored, with " hrs." appended.
        mTaskStartTime.setText(task.getStartTime() +" hrs.");
        mTaskEndTime.setText(task.getEndTime() +" hrs.");

        String date = task.getDesc();

        mTaskDescription.getSettings().setDefaultTextEncodingName("utf-8");
        // The description is rendered as HTML with no base URL, so relative links and resources in
        // it do not resolve.
        mTaskDescription.loadDataWithBaseURL(null, date, "text/html", "utf-8", null);

        // Needed so onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);

		// RETURN VIEW
        return view;
    }


    public void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate so the base fragment already has the screen name during its
        // own setup.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    public void onResume() {

        super.onResume();

        activity.setSubtitle(null);
        if(mTaskDescription!=null) {
            // The WebView is paused and resumed together with the fragment; the null check covers
            // a resume before the view exists.
            mTaskDescription.onResume();
        }
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_event_new, menu);
        // The shared event menu is reused, and only its link item is removed for tasks.
        menu.removeItem(R.id.menu_task_link);
    }

    @TargetApi(14)
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_task_schedule:
            // Both the schedule and add items fall through to the same calendar handler.
            case R.id.menu_event_add:

                Intent calIntent = new Intent(Intent.ACTION_EDIT);
                calIntent.setType("vnd.android.cursor.item/event");


                try {

                    // The calendar app must be installed and enabled; if it is missing,
                    // getApplicationInfo throws NameNotFoundException and the catch shows the same
                    // error toast.
                    if(getActivity().getPackageManager().getApplicationInfo("com.google.android.calendar", 0).enabled){

                        try {

                            // Language constant of the project
                            String lang = ReflectionMelralor.getConstant(ModulesModel.getInstance().getMelralorApp()+".Constants","SETTINGS_LANG");

                            Locale locale = new Locale(lang);

                            //Setting the data Start in Millis
                            String dateT = task.getStartDate() + " " + task.getStartTime();
                            // The date and time are joined with one space and must match
                            // dd-MM-yyyy HH:mm:ss exactly; the result is epoch milliseconds for
                            // the event start.
                            calIntent.putExtra("beginTime", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss",locale).parse(dateT).getTime());

                            //Setting the data End in Millis
                            String dateTA = task.getEndDate() + " " + task.getEndTime();
                            calIntent.putExtra("endTime",  new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", locale).parse(dateTA).getTime());

                        } catch (ParseException e){
                            e.printStackTrace();
                        }

                        calIntent.putExtra(Events.ALL_DAY, false);
                        calIntent.putExtra(Events.TITLE, task.getTitle());
                        // Html.fromHtml turns the HTML description into styled text, so the
                        // calendar gets readable content instead of raw tags.
                        calIntent.putExtra(Events.DESCRIPTION,Html.fromHtml(task.getDesc()));
                        startActivity(calIntent);
                        // True only when the calendar was launched; the error paths break out and
                        // fall through to the superclass.
                        return true;

                    }else{

                        Toast.makeText(getContext(), getString(R.string.calendar_error), Toast.LENGTH_SHORT).show();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Toast.makeText(getContext(), getString(R.string.calendar_error), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            	break;
        }

        return super.onOptionsItemSelected(item);
    }


    public void onPause(){
        super.onPause();
        if(mTaskDescription!=null) {
            // Pauses the WebView's processing while the fragment is paused.
            mTaskDescription.onPause();
        }
    }
}
