package com.melralor.upn.event;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.ReflectionMelralor;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.upn.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Form to create an event for one course. EventActivity opens it for TYPE_NEW (from the dashboard,
 * after a course was picked) and the event lists open it in place for TYPE_COURSE. A type argument
 * means the dashboard path; without it the course path is taken. EventTask reads isVisible and
 * writes isCreated when the creation ends.
 */
public class EventNewFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "EVENT NEW";

    /**
     * Dates are typed in the device zone with this pattern.
     */
    private static final String INPUT_FORMAT = "dd-MM-yyyy HH:mm";

    /**
     * Dates are sent in UTC with the pattern the lists read back (timestart, str_timeEnd).
     */
    private static final String SEND_FORMAT = "dd-MM-yyyy HH:mm:ss";

    public static boolean isVisible = false;

    /**
     * "" means nothing created yet. EventTask sets "DASH" or "COURSE" when the creation ends while
     * this screen is hidden, and onResume then closes it.
     */
    public static String isCreated = "";

    private View view;
    private EditText mTitle;
    private EditText mPlace;
    private EditText mStart;
    private EditText mEnd;
    private EditText mDetail;
    private String type;
    private Object course;
    private AlertDialog.Builder alert;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.event_new_view_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));

        screenName = SCREEN_NAME;

        getActivity().getWindow().getDecorView().findViewById(R.id.main_separator).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.tabs).setVisibility(View.GONE);
        ActivityMelralor activity = (ActivityMelralor) getActivity();
        activity.setTitle(getString(R.string.event_new_title));
        activity.setSubtitle(null);

        TextView courseName = (TextView) view.findViewById(R.id.event_new_course_name);
        TextView courseCode = (TextView) view.findViewById(R.id.event_new_course_code);
        mTitle = (EditText) view.findViewById(R.id.event_new_title);
        mPlace = (EditText) view.findViewById(R.id.event_new_place);
        mStart = (EditText) view.findViewById(R.id.event_new_start);
        mEnd = (EditText) view.findViewById(R.id.event_new_end);
        mDetail = (EditText) view.findViewById(R.id.event_new_detail);

        Bundle args = getArguments();
        if (args != null) {
            if (args.get("com.melralor.type") != null) {
                type = args.get("com.melralor.type").toString();
            }
            // EventActivity always puts "course", possibly null.
            course = args.get("course");
        }

        if (course != null) {
            String classVO = ModulesModel.getInstance().getClass("course", "vo");
            courseName.setText(ReflectionMelralor.getStringField(classVO, course, "getCourseName"));
            courseCode.setText(ReflectionMelralor.getStringField(classVO, course, "getCourseCodeDisplay"));
        }

        alert = new AlertDialog.Builder(getActivity());
        // A null listener only dismisses the dialog.
        alert.setPositiveButton(getString(R.string.ok), null);
        alert.setCancelable(false);

        setHasOptionsMenu(true);

        isVisible = true;
        // Reset so a creation from an earlier visit does not close this screen on resume.
        isCreated = "";

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_event, menu);
        // Only the send item stays on the form.
        menu.findItem(R.id.menu_event_send).setIcon(StyleMelralor.getImage(getContext(), "head_send_btn"));
        menu.removeItem(R.id.menu_event_new);
        menu.removeItem(R.id.menu_event_add);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.menu_event_send) {
            return super.onOptionsItemSelected(item);
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        String title = mTitle.getText().toString().trim();
        String start = toServerDate(mStart.getText().toString().trim());
        String end = toServerDate(mEnd.getText().toString().trim());

        if (title.length() <= 0) {
            alert.setMessage(getString(R.string.event_new_error_empty_title));
            alert.show();
        } else if (start == null || end == null) {
            alert.setMessage(getString(R.string.event_new_error_dates));
            alert.show();
        } else {
            HashMap<String, Object> map = getParameters();
            map.put("name", title);
            map.put("description", mDetail.getText().toString());
            map.put("place", mPlace.getText().toString().trim());
            map.put("timestart", start);
            map.put("str_timeEnd", end);

            ProgressDialog progress = new ProgressDialog(getActivity());
            progress.setMessage(getString(R.string.sending));
            progress.setIndeterminate(true);
            progress.setCancelable(false);

            EventTask task = new EventTask(getActivity(), progress);
            task.setFragment(this);
            // The course path opens this screen with only a "course" argument.
            if (type == null) {
                task.executeTask("ACTION_NEW_EVENT_COURSE", EventConstants.EVENT_NEW_CLIENT, map);
            } else {
                task.executeTask("ACTION_NEW_EVENT_DASH", EventConstants.EVENT_NEW_CLIENT, map);
            }
        }
        // Consumed even when a check fails.
        return true;
    }

    /**
     * Reads a date typed in the device zone and returns it in UTC, in the lists' pattern; null when
     * it does not parse.
     */
    private String toServerDate(String typed) {
        try {
            SimpleDateFormat input = new SimpleDateFormat(INPUT_FORMAT, Locale.ENGLISH);
            input.setLenient(false);
            SimpleDateFormat output = new SimpleDateFormat(SEND_FORMAT, Locale.ENGLISH);
            output.setTimeZone(TimeZone.getTimeZone("UTC"));
            return output.format(input.parse(typed));
        } catch (ParseException e) {
            return null;
        }
    }

    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        map.put("userId", user.getString("userId", null));
        map.put("userNC", user.getString("userNC", null));
        map.put("roleId", user.getString("profile", null));
        map.put("userToken", user.getString("userToken", "NOMOODLE"));
        map.put("userData", JsonParser.createJSONObject(user.getString("userData", null)));

        if (course != null) {
            String classVO = ModulesModel.getInstance().getClass("course", "vo");
            // The same course fields the event lists send for a course.
            map.put("FROM", "COURSE");
            map.put("SOURCE", ReflectionMelralor.getStringField(classVO, course, "getTypeId"));
            map.put("courseIdLMS", ReflectionMelralor.getStringField(classVO, course, "getCourseIdLMS"));
            map.put("courseData", ReflectionMelralor.getJsonObjectField(classVO, course, "getCourseData"));
            map.put("courseId", ReflectionMelralor.getStringField(classVO, course, "getCourseId"));
            map.put("courseNC", ReflectionMelralor.getStringField(classVO, course, "getCourseNC"));
            map.put("courseName", ReflectionMelralor.getStringField(classVO, course, "getCourseName"));
        }
        return map;
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
        // Cleared before closing so it acts once.
        if (isCreated.equals("COURSE")) {
            isCreated = "";
            getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (isCreated.equals("DASH")) {
            isCreated = "";
            getActivity().setResult(200, new Intent());
            getActivity().finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }
}
