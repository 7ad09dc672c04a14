/*
 * Shows a form for a new announcement, with title and detail fields and the course name and code
 * taken from a "course" argument. Send checks that both fields are filled, builds the request from
 * the stored user preferences and the course, and runs AnnouncementTask with a non-cancelable
 * progress dialog. ACTION_NEW_ANN_COURSE is used when no type argument was given, and
 * ACTION_NEW_ANN_DASH otherwise. The outcome is read from the static isCreated on resume: "COURSE"
 * pops the whole back stack, and "DASH" sets result 200 and finishes the activity, the code
 * AnnouncementListFragment refreshes on. onCreateView resets isCreated to "" and must run before
 * onResume, which calls equals on it.
 */
package com.melralor.upn.announcement;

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

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.ReflectionMelralor;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.upn.R;
import com.melralor.upn.course.model.CourseVO;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Fragment to create and send an Announcement
 */
public class AnnouncementNewFragment extends FragmentMelralor {
    private static final String SCREEN_NAME = "ANNOUNCEMENT NEW";

    public static boolean isVisible;
    /**
     * Reset to "" in onCreateView. onResume clears it after handling "COURSE", but not for "DASH",
     * because the activity finishes.
     */
    public static String isCreated;

    private View view;
    private EditText mAnnTitle;
    private EditText mAnnDetail;
    private CourseVO course;
    private String type;
    /**
     * The course module's value class name, resolved when the fragment is constructed.
     * getParameters passes it to the reflective getters.
     */
    private String courseVO = ModulesModel.getInstance().getClass("course", "vo");
    /**
     * One builder is reused for all three validation messages, and setMessage replaces the
     * previous text.
     */
    private AlertDialog.Builder alert;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.ann_new, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));

        screenName = SCREEN_NAME;

        AnnouncementActivity activity = (AnnouncementActivity) getActivity();
        activity.setTitle(getString(R.string.ann_new_title_text_view));
        activity.getSupportActionBar().setSubtitle(null);

        TextView mCourseName = (TextView) view.findViewById(R.id.ann_course_name);
        TextView mCourseId = (TextView) view.findViewById(R.id.ann_course_code);
        mAnnTitle = ((EditText) view.findViewById(R.id.ann_new_title));
        mAnnDetail = ((EditText) view.findViewById(R.id.ann_new_detail));

        Bundle args = getArguments();
        // Absent arguments are allowed: type and course then stay null.
        if (args != null) {
            // The list's TYPE_COURSE path passes only "course", so type stays null there and the
            // course action is chosen when sending.
            if (args.containsKey("com.melralor.type"))
                type = args.get("com.melralor.type").toString();

            if (args.containsKey("course")) {
                course =(CourseVO) getArguments().get("course");

                mCourseName.setText(course.getCourseName());
                mCourseId.setText(course.getCourseCodeDisplay());
            }
        }

        //Alert from button
        alert = new AlertDialog.Builder(getActivity());
        // A null listener means OK only dismisses. setCancelable(false) means the dialog can only
        // be closed with OK.
        alert.setPositiveButton(getString(R.string.ok),null);
        alert.setCancelable(false);

        setHasOptionsMenu(true);

        isVisible = true;
        isCreated = "";

        // Colors come back in the order of the keys. Index 0 is the layout background, 1 and 2 are
        // the course name and code, 3 and 4 are the text of title and detail, and 5 and 6 are
        // their hints.
        String[] keys = new String[] {"background_color1", "text_color1_over_bg1", "text_color1_over_bg1", "text_color2", "text_color2", "text_color3", "text_color3"};
        int[] colors = StyleMelralor.getColors("announcement", keys, ((AnnouncementActivity)getActivity()).colorsMap);

        view.findViewById(R.id.ann_layout).setBackgroundColor(colors[0]);
        mCourseName.setTextColor(colors[1]);
        mCourseId.setTextColor(colors[2]);
        mAnnTitle.setTextColor(colors[3]);
        mAnnDetail.setTextColor(colors[4]);
        mAnnTitle.setHintTextColor(colors[5]);
        mAnnDetail.setHintTextColor(colors[6]);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_announcement, menu);
        menu.findItem(R.id.menu_ann_send).setIcon(StyleMelralor.getImage(getContext(), "head_send_btn"));
        menu.removeItem(R.id.menu_ann_new);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_ann_send) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden before any alert or progress dialog is shown.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            // Only the title is trimmed: a title of "   " counts as empty, but a detail of "   "
            // passes.
            String title = mAnnTitle.getText().toString().trim();
            String detail = mAnnDetail.getText().toString();

            // Both fields are checked first, so two empty fields give one combined message rather
            // than the title message.
            if(title.length() <= 0 && detail.length() <= 0) {
                alert.setMessage(getString(R.string.ann_error_empty_both));
                alert.show();
            } else if(title.length() <= 0) {
                alert.setMessage(getString(R.string.ann_error_empty_title));
                alert.show();
            } else if(detail.length() <= 0) {
                alert.setMessage(getString(R.string.ann_error_empty_detail));
                alert.show();
            }  else {
                HashMap<String, Object> map = getParameters();
                map.put("subject", title);
                map.put("description", detail);

                ProgressDialog progress = new ProgressDialog(getActivity());
                progress.setMessage(getString(R.string.sending));
                progress.setIndeterminate(true);
                progress.setCancelable(false);

                AnnouncementTask task = new AnnouncementTask(getActivity(), progress);
                task.setFragment(this);
                String mashupName = ModulesModel.getInstance().getMashupName("announcement", "new");
                // type being present or absent, not its value, selects the action.
                if(type == null)
                    task.executeTask("ACTION_NEW_ANN_COURSE",  mashupName, map);
                else
                    task.executeTask("ACTION_NEW_ANN_DASH",  mashupName, map);

            }
            // The send item is consumed whether validation fails or the task starts.
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds the request from stored user preferences. userToken defaults to null here, and roleId
     * takes "profile".
     */
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        map.put("userId", user.getString("userId",null));
        map.put("userNC", user.getString("userNC",null));
        map.put("roleId", user.getString("profile",null));
        map.put("userToken", user.getString("userToken",null));
        map.put("userData", JsonParser.createJSONObject(user.getString("userData",null)));

        if (course != null) {
            // Course values are read through reflection with the named getter methods on the class
            // in courseVO. courseNC comes from getCourseNC.
            String source = ReflectionMelralor.getStringField(courseVO, course, "getTypeId");
            String courseLMS = ReflectionMelralor.getStringField(courseVO, course, "getCourseIdLMS");
            JSONObject data = ReflectionMelralor.getJsonObjectField(courseVO, course, "getCourseData");
            String courseID = ReflectionMelralor.getStringField(courseVO, course, "getCourseId");
            String courseNC =  ReflectionMelralor.getStringField(courseVO, course, "getCourseNC");
            String courseName =  ReflectionMelralor.getStringField(courseVO, course, "getCourseName");

            map.put("source", source);
            map.put("courseIdLMS", courseLMS);
            map.put("courseData", data);
            map.put("courseNC", courseNC);
            map.put("courseId", courseID);
            map.put("courseName", courseName);
        }
        return map;
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
        // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every back stack entry,
        // leaving the activity's first screen.
        if(isCreated.equals("COURSE")) {
            isCreated = "";
            getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (isCreated.equals("DASH")) {
            Intent result = new Intent();
            // The 200 result matches the list's request code, so its onActivityResult runs a
            // forced fetch.
            getActivity().setResult(200, result);
            getActivity().finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }
}
