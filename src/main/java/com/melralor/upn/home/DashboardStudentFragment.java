/*
 * Builds the student dashboard: a grid of buttons, each wired to a listener that opens a feature
 * screen, plus the user's name, ids and photo from the app's private preferences. Most listeners
 * tag their launch with the "com.melralor.dashStudent" key, as a direct extra, inside a HashMap
 * under "com.melralor.content", or through setKey on a task. Grades and attendance go through
 * CourseActivity with a nested map naming the final screen. NotificationCore repaints four badge
 * TextViews on view creation, on resume and on each observable signal.
 */
package com.melralor.upn.home;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melralor.appcore.core.Constants;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.core.MelralorApplication;
import com.melralor.appcore.notification.NotificationActivity;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.upn.utils.MelralorWebView;
import com.melralor.upn.Employability.EmployabilityActivity;
import com.melralor.upn.R;
import com.melralor.upn.announcement.AnnouncementActivity;
import com.melralor.upn.attendance.AttendanceActivity;
import com.melralor.upn.attendance.AttendanceConstants;
import com.melralor.upn.chat.AvaamoChatTask;
import com.melralor.upn.course.CourseActivity;
import com.melralor.upn.event.EventActivity;
import com.melralor.upn.grades.GradesActivity;
import com.melralor.upn.grades.GradesConstants;
import com.melralor.upn.historicalcourse.HistoricalCourseActivity;
import com.melralor.upn.messagebb.MessageBBActivity;
import com.melralor.upn.news.NewsActivity;
import com.melralor.upn.profile.ProfileActivity;
import com.melralor.upn.profile.ProfileTask;
import com.melralor.upn.profile.model.ProfileModel;
import com.melralor.upn.qr.QrActivity;
import com.melralor.upn.regulation.RegulationActivity;
import com.melralor.upn.schedule.ScheduleActivity;
import com.melralor.upn.schedule.ScheduleConstants;
import com.melralor.upn.settings.SettingsActivity;
import com.melralor.upn.social.SocialActivity;
import com.melralor.upn.survey.SurveyActivity;
import com.melralor.upn.survey.SurveyConstants;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Observer so NotificationCore's observable can call update. The fragment is added as
 * an observer in onCreateView and stays one until onDetach, so the observable holds a reference to
 * it in between.
 */
public class DashboardStudentFragment extends FragmentMelralor implements Observer{

    /**
     * Badge views keyed by the codes "msg", "ann", "gnr" and "evt". They are filled in
     * onCreateView, and this same map object is passed whole to NotificationCore.highlightingIcon
     * for every repaint.
     */
    private HashMap<String,TextView> resourcesToPaint = new HashMap<>();

    /**
     * Copied into the inherited screenName field in onCreate, before super.onCreate runs.
     */
    private static final String SCREEN_NAME = "DASHBOARD";
    /**
     * Static, so every instance shares one dialog. Each onCreateView replaces it with a new one,
     * and loadChat hands the current one to the chat task.
     */
    public static ProgressDialog mProgressDialog;
    /**
     * Set in onCreateView by casting the host. The fragment assumes a HomeActivity host, since any
     * other host makes that cast throw ClassCastException.
     */
    HomeActivity activity;

    private TextView userId;
    private TextView bannerId;
    private CircleImageView dashUserImage;
    private ScrollView mBackground;

    /**
     * Request code used by both requestPermissions calls in loadQR and matched in
     * onRequestPermissionsResult, which ignores any other code.
     */
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 101;

    /**
     * Puts the dashboard key and the "TYPE_DASH" type in a HashMap sent as the serializable
     * "com.melralor.content" extra. Announcements, courses and events below build the same
     * two-entry map.
     */
    private View.OnClickListener loadMessages = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent (getActivity(), MessageBBActivity.class);
            HashMap<String,Object> map = new HashMap<>();
            map.put("com.melralor.key","com.melralor.dashStudent");
            map.put("com.melralor.type", "TYPE_DASH");
            intent.putExtra("com.melralor.content",map);
            startActivity(intent);
        }
    };
    private View.OnClickListener loadAnnouncement = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent (getActivity(), AnnouncementActivity.class);
            HashMap<String,Object> map = new HashMap<>();
            map.put("com.melralor.type", "TYPE_DASH");
            map.put("com.melralor.key","com.melralor.dashStudent");
            intent.putExtra("com.melralor.content",map);
            startActivity(intent);
        }
    };
    /**
     * Same two-entry map, launched with a plain startActivity. Grades and attendance also open
     * CourseActivity, but wrap their settings in a second, nested map.
     */
    private View.OnClickListener loadCourses = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent (getActivity(), CourseActivity.class);
            HashMap<String,Object> map = new HashMap<>();
            map.put("com.melralor.type", "TYPE_DASH");
            map.put("com.melralor.key","com.melralor.dashStudent");
            intent.putExtra("com.melralor.content",map);
            startActivity(intent);
        }
    };
    /**
     * Grades opens CourseActivity rather than GradesActivity. The outer map marks the call as
     * "TYPE_NO_DASH", names GradesActivity under "class", and nests the grades parameters
     * (student-course type, no key, no tabs) under its own "com.melralor.content". CourseActivity
     * receives both levels. Request code 200 identifies this launch.
     */
    private View.OnClickListener loadGrades = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent (getActivity(), CourseActivity.class);
            HashMap<String,Object> map = new HashMap<>();
            map.put("com.melralor.type", GradesConstants.TYPE.STUDENT_COURSE);
            map.put("com.melralor.noKey", true);
            map.put("com.melralor.tabs", false);
            HashMap<String,Object> father = new HashMap<>();
            father.put("com.melralor.type", "TYPE_NO_DASH");
            father.put("com.melralor.key", "com.melralor.dashStudent");
            father.put("class", GradesActivity.class);
            father.put("com.melralor.content", map);
            intent.putExtra("com.melralor.content", father);
            startActivityForResult(intent, 200);
        }
    };
    /**
     * Schedule takes the key and type as direct intent extras rather than inside a
     * "com.melralor.content" map.
     */
    private View.OnClickListener loadSchedule = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent (getActivity(), ScheduleActivity.class);
            intent.putExtra("com.melralor.key", "com.melralor.dashStudent");
            intent.putExtra("com.melralor.type", ScheduleConstants.TYPE.DASH);
            startActivity(intent);
        }
    };
    /**
     * Historical sends only the key inside the content map, with no type entry.
     */
    private View.OnClickListener loadHistorical = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent (getActivity(), HistoricalCourseActivity.class);
            HashMap<String,Object> map = new HashMap<>();
            map.put("com.melralor.key","com.melralor.dashStudent");
            intent.putExtra("com.melralor.content",map);
            startActivity(intent);
        }
    };
    private View.OnClickListener loadEvent = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent (getActivity(), EventActivity.class);
            HashMap<String,Object> map = new HashMap<>();
            map.put("com.melralor.key","com.melralor.dashStudent");
            map.put("com.melralor.type", "TYPE_DASH");
            intent.putExtra("com.melralor.content",map);
            startActivity(intent);
        }
    };
    /**
     * News, like social, employability and regulation below, takes just the key as a direct string
     * extra rather than a map.
     */
    private View.OnClickListener loadNews = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent (getActivity(), NewsActivity.class);
            intent.putExtra("com.melralor.key","com.melralor.dashStudent");
            startActivity(intent);
        }
    };
    /**
     * Notifications receive an empty content map, with no key and no type.
     */
    private View.OnClickListener loadNotifications = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), NotificationActivity.class);
            HashMap<String, Object> map = new HashMap<>();
            intent.putExtra("com.melralor.content", map);
            startActivity(intent);
        }
    };
    private View.OnClickListener loadSocial = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent (getActivity(), SocialActivity.class);
            intent.putExtra("com.melralor.key","com.melralor.dashStudent");
            startActivity(intent);
        }
    };
    /**
     * Request code 100 sets this launch apart from the grades launch with 200 in any result
     * handling the fragment inherits. No extras are sent.
     */
    private View.OnClickListener loadSettings = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent (getActivity(), SettingsActivity.class);
            startActivityForResult(intent, 100);
        }
    };

    /**
     * Attendance mirrors the grades launch. CourseActivity gets "TYPE_NO_DASH", the key,
     * AttendanceActivity under "class", and an inner map with the student-dashboard attendance
     * type, no tabs, no key and a "SCREEN_NAME" of its own. Unlike grades it starts without a
     * request code, so no result comes back to the fragment.
     */
    private View.OnClickListener loadAttendance = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), CourseActivity.class);
            HashMap<String, Object> map = new HashMap<>();
            map.put("com.melralor.type", AttendanceConstants.TYPE.STUDENT_DASH);
            map.put("com.melralor.tabs", false);
            map.put("com.melralor.noKey", true);
            map.put("SCREEN_NAME", "ATTENDANCE STUDENT");
            HashMap<String, Object> father = new HashMap<>();
            father.put("com.melralor.type", "TYPE_NO_DASH");
            father.put("com.melralor.key", "com.melralor.dashStudent");
            father.put("class", AttendanceActivity.class);
            father.put("com.melralor.content", map);
            intent.putExtra("com.melralor.content", father);
            startActivity(intent);
        }
    };

    /**
     * Chat fetches a token and channel through the chat task instead of opening an activity,
     * sharing the static progress dialog. The preferences must hold "userId" and "userNC", because
     * both default to null and are upper-cased at once. The upper-cased user id fills both userId
     * and studentID; for example, a stored "n00123" sends "N00123" twice. The last name is a fixed
     * "." and the e-mail is the upper-cased userNC joined to a fixed domain.
     */
    private View.OnClickListener loadChat = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AvaamoChatTask chatTask = new AvaamoChatTask(getActivity());
            chatTask.setProgressDialog(DashboardStudentFragment.mProgressDialog);
            chatTask.setKey("com.melralor.dashStudent");
            SharedPreferences app = DashboardStudentFragment.this.getActivity().getSharedPreferences(
                    DashboardStudentFragment.this.getActivity().getPackageName(),
                    Context.MODE_PRIVATE);
            HashMap<String, Object> parameters = new HashMap<>();
            String username = app.getString("userId", null).toUpperCase();
            parameters.put("userId", username);
            parameters.put("studentID", username);
            // The first name comes from "shortname". Unlike the ids it is sent as stored, and it
            // may be null.
            parameters.put("firstName", app.getString("shortname", null));
            parameters.put("lastName", ".");
            String userNC = app.getString("userNC", null).toUpperCase();
            parameters.put("email", userNC + "@university.example");

            chatTask.executeTask("actionFetchToken", "chatbotGetTokenAndChannelClient",
                    parameters);
        }
    };

    private View.OnClickListener loadEmployability = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent (getActivity(), EmployabilityActivity.class);
            intent.putExtra("com.melralor.key", "com.melralor.dashStudent");
            startActivity(intent);
        }
    };

    /**
     * Opens the in-app web view on a fixed login page. The title and the screen name both come
     * from the same string resource.
     */
    private View.OnClickListener loadLibrary = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent (getActivity(), MelralorWebView.class);
            intent.putExtra("melralor.KEY_URL", "https://library.example/login");
            intent.putExtra("melralor.KEY_TITLE", getString(R.string.mini_library_title));
            intent.putExtra("melralor.KEY_SCREEN_NAME", getString(R.string.mini_library_title));
            startActivity(intent);
        }
    };

    private View.OnClickListener loadRegulation = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent (getActivity(), RegulationActivity.class);
            intent.putExtra("com.melralor.key", "com.melralor.dashStudent");
            startActivity(intent);
        }
    };

    /**
     * QR checks the network before the permission; offline it shows a non-cancelable alert with a
     * single OK and never asks for the camera. Online, a granted permission opens QrActivity at
     * once. Otherwise the permission is requested, behind an explanatory dialog when the system
     * reports that a rationale is due, which happens after an earlier denial.
     */
    private View.OnClickListener loadQR = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                int permissionCheck = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    if(ActivityCompat.shouldShowRequestPermissionRationale(
                            getActivity(),
                            Manifest.permission.CAMERA)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(R.string.qr_alert).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // This is the fragment's own requestPermissions, so the answer
                                // arrives in this fragment's onRequestPermissionsResult.
                                requestPermissions(
                                        new String[]{Manifest.permission.CAMERA},
                                        MY_PERMISSIONS_REQUEST_CAMERA);
                            }
                        });
                        // The rationale dialog has only a positive button. If it is dismissed
                        // another way, no request is made and the QR button must be tapped again.
                        builder.create().show();
                    }
                    else {
                        requestPermissions(
                                new String[]{Manifest.permission.CAMERA},
                                MY_PERMISSIONS_REQUEST_CAMERA);
                    }
                } else {
                    startActivity(new Intent (getActivity(), QrActivity.class));
                }


            } else {
                // The null listener on OK just closes the dialog, and setCancelable(false) keeps
                // back presses and outside taps from closing it.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setPositiveButton(getString(R.string.ok), null);
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.networkError));
                builder.show();
            }
        }
    };


    /**
     * Survey passes the general survey type with the dashboard key in the content map.
     */
    private View.OnClickListener loadSurvey = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent (getActivity(), SurveyActivity.class);
            HashMap<String,Object> map = new HashMap<>();
            map.put("com.melralor.type", SurveyConstants.TYPE.SURVEY_GENERAL);
            map.put("com.melralor.key","com.melralor.dashStudent");
            intent.putExtra("com.melralor.content", map);
            startActivity(intent);
        }
    };

    /**
     * Reads the Office URL from the "urls" JSON kept in preferences, under "office". If "urls" is
     * absent, is not valid JSON, or lacks "office", the not-available message shows instead of the
     * web view.
     */
    private View.OnClickListener loadOffice = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent (getActivity(), MelralorWebView.class);
            SharedPreferences app = DashboardStudentFragment.this.getActivity().getSharedPreferences(
                    DashboardStudentFragment.this.getActivity().getPackageName(),
                    Context.MODE_PRIVATE);
            String profile = app.getString("profile", "public");
            String url = "";
            try {
                JSONObject urls = new JSONObject(app.getString("urls", ""));
                url = urls.getString("office");

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), getString(R.string.notavailable), Toast.LENGTH_SHORT).show();
                return;
            }
            intent.putExtra("melralor.KEY_URL", url);
            intent.putExtra("melralor.KEY_TITLE", getString(R.string.office_title));
            // The title is localized through a resource, while the screen name is a fixed literal.
            intent.putExtra("melralor.KEY_SCREEN_NAME",  "OFFICE 365");
            startActivity(intent);
        }
    };

    /**
     * Profile reuses a profile cached in ProfileModel under the dashboard key. With none cached it
     * starts a ProfileTask fetch, and this branch does not open ProfileActivity itself.
     */
    private View.OnClickListener loadProfile = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (ProfileModel.getInstance().getProfile("com.melralor.dashStudent") == null) {
                // A new local dialog that shadows the static field, so the shared chat dialog is
                // left untouched. The user cannot cancel it.
                ProgressDialog mProgressDialog = new ProgressDialog(getActivity());
                mProgressDialog.setMessage(getString(R.string.loading));
                mProgressDialog.setCancelable(false);
                HashMap<String, Object> melralor = new HashMap<>();
                // Request fields are read from MelralorApplication.user, each with an empty-string
                // default.
                melralor.put("userId", MelralorApplication.user.getString("userId", ""));
                // "userData" is kept as text and goes through JsonParser.createJSONObject rather
                // than being sent raw. "roleId" below is filled from the "profile" entry.
                melralor.put("userData", JsonParser.createJSONObject(MelralorApplication.user.getString("userData", "")));
                melralor.put("userNC", MelralorApplication.user.getString("userNC", ""));
                melralor.put("userToken", MelralorApplication.user.getString("userToken", ""));
                melralor.put("roleId", MelralorApplication.user.getString("profile", ""));
                ProfileTask profileTask = new ProfileTask(getActivity(), mProgressDialog);
                profileTask.setKey("com.melralor.dashStudent");
                profileTask.executeTask("ACTION_GET_PROFILE", "profileClient", melralor);
            } else {
                Intent intent1 = new Intent(getContext(), ProfileActivity.class);
                intent1.putExtra("com.melralor.key", "com.melralor.dashStudent");
                // Started through getContext() rather than the fragment's own startActivity.
                getContext().startActivity(intent1);
            }

        }
    };

    private View.OnClickListener loadToast = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String message = getString(R.string.notavailable);
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Pressed feedback: alpha drops to 0.5 on ACTION_DOWN and returns to 1 on ACTION_UP or
     * ACTION_CANCEL, so a gesture taken over by a parent does not leave the button dimmed.
     * Returning false leaves the touch unconsumed, so the click listener still fires. Returning
     * true would stop every tap from launching its screen.
     */
    private View.OnTouchListener onTouch = new View.OnTouchListener() {
        @Override @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                v.setAlpha((float) 0.5);
            else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                v.setAlpha((float) 1);
            return false;
        }
    };

    /**
     * Inflates one fixed layout and hides the host's separator and action bar. It then creates the
     * shared progress dialog, fills the header from preferences and wires every button.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layout_id;

        layout_id = R.layout.dashboard_student_view_normal_p_style1;

        View view = inflater.inflate(layout_id, container, false);
        // Looks up main_separator in the host window's decor view, so the host layout must contain
        // that id or this line throws NullPointerException.
        getActivity().getWindow().getDecorView().findViewById(R.id.main_separator).setVisibility(View.GONE);

        activity = (HomeActivity) getActivity();
        mProgressDialog = new ProgressDialog(getActivity());
        // A fixed literal message, not the R.string.loading resource the profile dialog uses.
        mProgressDialog.setMessage("Cargando. Por favor, espere.");
        mProgressDialog.setCancelable(false);
        activity.getSupportActionBar().hide();

        SharedPreferences app = getActivity().getSharedPreferences(
                getActivity().getPackageName(),
                Context.MODE_PRIVATE);

        TextView name = (TextView) view.findViewById(R.id.dash_name);
        name.setText(app.getString("name", ""));

        // Registered before the first paint, so no signal sent after this point is missed.
        NotificationCore.getObservableObject().addObserver(this);
        resourcesToPaint.put("msg", (TextView)view.findViewById(R.id.dash_badge_msg));
        resourcesToPaint.put("ann", (TextView)view.findViewById(R.id.dash_badge_ann));
        resourcesToPaint.put("gnr", (TextView)view.findViewById(R.id.dash_badge_notif));
        resourcesToPaint.put("evt", (TextView)view.findViewById(R.id.dash_badge_events));

        // First paint; later repaints come from update and onResume.
        NotificationCore.highlightingIcon(resourcesToPaint);

        ImageView msgButton = (ImageView) view.findViewById(R.id.dash_msg_btn);
        ImageView annButton = (ImageView) view.findViewById(R.id.dash_ann_btn);
        ImageView courseButton = (ImageView) view.findViewById(R.id.dash_course_btn);
        ImageView gradesButton = (ImageView) view.findViewById(R.id.dash_grades_btn);
        ImageView scheduleButton = (ImageView) view.findViewById(R.id.dash_schedule_btn);
        ImageView historicalButton = (ImageView) view.findViewById(R.id.dash_historical_btn);
        ImageView attendanceButton = (ImageView) view.findViewById(R.id.dash_attendance_btn);
        ImageView eventsButton = (ImageView) view.findViewById(R.id.dash_events_btn);
        ImageView newsButton = (ImageView) view.findViewById(R.id.dash_news_btn);
        ImageView notifButton = (ImageView) view.findViewById(R.id.dash_notif_btn);
        ImageView socialButton = (ImageView) view.findViewById(R.id.dash_social_btn);
        ImageView settingsButton = (ImageView) view.findViewById(R.id.dash_settings_btn);
        ImageView chatButton = (ImageView) view.findViewById(R.id.dash_chat_btn);
        ImageView officeButton = (ImageView) view.findViewById(R.id.dash_office_btn);
        ImageView regulationButton = (ImageView) view.findViewById(R.id.dash_regulation_btn);
        ImageView employabilityButton = (ImageView) view.findViewById(R.id.dash_employability_btn);
        ImageView qrButton = (ImageView) view.findViewById(R.id.dash_qr_btn);
        ImageView surveyButton = (ImageView) view.findViewById(R.id.dash_survey_btn);
        ImageView profileButton = (ImageView) view.findViewById(R.id.dash_profile_btn);
        ImageView libraryButton = (ImageView) view.findViewById(R.id.dash_library_btn);

        userId = (TextView) view.findViewById(R.id.userId);
        bannerId = (TextView) view.findViewById(R.id.bannerId);

        msgButton.setOnClickListener(loadMessages);
        annButton.setOnClickListener(loadAnnouncement);
        courseButton.setOnClickListener(loadCourses);
        gradesButton.setOnClickListener(loadGrades);
        scheduleButton.setOnClickListener(loadSchedule);
        historicalButton.setOnClickListener(loadHistorical);
        newsButton.setOnClickListener(loadNews);
        notifButton.setOnClickListener(loadNotifications);
        socialButton.setOnClickListener(loadSocial);
        settingsButton.setOnClickListener(loadSettings);
        attendanceButton.setOnClickListener(loadAttendance);
        eventsButton.setOnClickListener(loadEvent);
        chatButton.setOnClickListener(loadChat);
        officeButton.setOnClickListener(loadOffice);
        regulationButton.setOnClickListener(loadRegulation);
        employabilityButton.setOnClickListener(loadEmployability);
        qrButton.setOnClickListener(loadQR);
        surveyButton.setOnClickListener(loadSurvey);
        profileButton.setOnClickListener(loadProfile);
        libraryButton.setOnClickListener(loadLibrary);

        // Touch feedback is attached only when Constants.API is above 10, matching onTouch's
        // Honeycomb target for setAlpha. qrButton is not in this list and gets no dimming.
        if (Constants.API > 10) {
            msgButton.setOnTouchListener(onTouch);
            annButton.setOnTouchListener(onTouch);
            courseButton.setOnTouchListener(onTouch);
            gradesButton.setOnTouchListener(onTouch);
            scheduleButton.setOnTouchListener(onTouch);
            historicalButton.setOnTouchListener(onTouch);
            newsButton.setOnTouchListener(onTouch);
            notifButton.setOnTouchListener(onTouch);
            socialButton.setOnTouchListener(onTouch);
            settingsButton.setOnTouchListener(onTouch);
            attendanceButton.setOnTouchListener(onTouch);
            eventsButton.setOnTouchListener(onTouch);
            chatButton.setOnTouchListener(onTouch);
            officeButton.setOnTouchListener(onTouch);
            regulationButton.setOnTouchListener(onTouch);
            employabilityButton.setOnTouchListener(onTouch);
            surveyButton.setOnTouchListener(onTouch);
            profileButton.setOnTouchListener(onTouch);
            libraryButton.setOnTouchListener(onTouch);
        }

        mBackground = (ScrollView) view.findViewById(R.id.dashbg);

        // Shows "-" when no user id is stored.
        userId.setText(app.getString("userId", "-"));

        dashUserImage = (CircleImageView) view.findViewById(R.id.user_icon);
        // Picasso loads the stored "imgUrl" scaled to the view by fit(). It shows the same
        // placeholder drawable while loading and on error.
        Picasso.get().load(app.getString("imgUrl", null))
                .fit()
                .error(R.drawable.user_img_placeholder)
                .placeholder(R.drawable.user_img_placeholder)
                .into(dashUserImage);

        // A banner id stored as the text "null", in any letter case, is shown as "-" just like a
        // missing one. For example, "NULL" gives "-" and "B0042" is shown as is.
        if(app.getString("bannerId", "-").equalsIgnoreCase("null"))
            bannerId.setText("-");
        else
            bannerId.setText(app.getString("bannerId", "-"));

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the inherited field already holds "DASHBOARD" when the
        // base class's onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }


    @Override
    public void update(Observable observable, Object o) {
        // Only the "com.melralor.notification" signal repaints the badges, and every other value is
        // ignored. The argument must be non-null because toString is called on it.
        if ("com.melralor.notification".equals(o.toString())) {
            NotificationCore.highlightingIcon(resourcesToPaint);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repaints on every return to the foreground, so badge changes made while another screen
        // was in front show up without waiting for a signal.
        NotificationCore.highlightingIcon(resourcesToPaint);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        NotificationCore.getObservableObject().deleteObserver(this);
    }

    /**
     * Handles only the camera request code. On a grant it repeats the QR listener's network check
     * and either opens QrActivity or shows the same network alert. A denial, or empty result
     * arrays, does nothing and leaves the user on the dashboard.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Connectivity is checked again because it may have changed while the
                    // permission dialog was up.
                    ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                    if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                        startActivity(new Intent (getActivity(), QrActivity.class));

                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setPositiveButton(getString(R.string.ok), null);
                        builder.setCancelable(false);
                        builder.setMessage(getString(R.string.networkError));
                        builder.show();
                    }
                    ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA);
                    ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
                }
            }
        }
    }
}
