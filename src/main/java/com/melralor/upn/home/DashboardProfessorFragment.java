/*
 * Builds the professor's home dashboard. onCreateView inflates the layout, hides the host's action
 * bar and separator, and fills the name and avatar from the app's private preferences. It also
 * wires each module icon to a click listener that opens that module, and attaches one shared touch
 * listener that dims an icon while it is pressed. Most listeners start an activity with a key
 * naming this dashboard, while grades and attendance go through the course list with a nested map
 * that names the activity to open next. The fragment observes the notification core so that four
 * badge views in resourcesToPaint are repainted on notification events and on resume, and it stops
 * observing in onDetach. Camera permission for the QR scanner is requested here, and the result is
 * handled in onRequestPermissionsResult.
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
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.core.MelralorApplication;
import com.melralor.appcore.notification.NotificationActivity;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.upn.utils.MelralorWebView;
import com.melralor.appcore.utils.ReflectionMelralor;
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
import com.melralor.upn.news.NewsActivity;
import com.melralor.upn.profile.ProfileProfessorActivity;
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
 * Implements Observer so the notification observable can call update. The host must be a
 * HomeActivity, because onCreateView casts it.
 */
public class DashboardProfessorFragment extends FragmentMelralor implements Observer {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; the two
     * must stay equal or the QR flow will not resume after the user grants access.
     */
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 101;
    /**
     * Host activity, set by cast in onCreateView; a host of any other type throws
     * ClassCastException there.
     */
    HomeActivity activity;
    private ScrollView mBackground;
    /**
     * Shared indeterminate, non-cancelable dialog built in onCreateView and handed to the chat
     * task; it is null until the view has been created.
     */
    private ProgressDialog mProgressDialog;
    private CircleImageView dashUserImage;
    /**
     * Maps each badge name to its badge TextView. onCreateView fills four keys ("msg", "ann",
     * "gnr", "evt"), and the whole map is passed to NotificationCore.highlightingIcon on every
     * repaint.
     */
    private HashMap<String, TextView> resourcesToPaint = new HashMap<>();
    /**
     * Copied into the inherited screenName in onCreate.
     */
    private static final String SCREEN_NAME = "DASHBOARD";

    /**
     * Most module launches tag themselves with type "TYPE_DASH" and key "com.melralor.dashProfessor"
     * inside a "com.melralor.content" map.
     */
    private View.OnClickListener loadMessages = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The message activity is not referenced directly. Its class name is looked up in
            // ModulesModel under "message"/"activity" and started by reflection with the extras
            // map.
            String messageClass = ModulesModel.getInstance().getClass("message","activity");
            HashMap<String,Object> extra = new HashMap<String,Object>();
            extra.put("com.melralor.type", "TYPE_DASH");
            extra.put("com.melralor.key", "com.melralor.dashProfessor");
            ReflectionMelralor.startActivity(getActivity(), messageClass, extra);
        }
    };

    private View.OnClickListener loadAnnouncement = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(getActivity(), AnnouncementActivity.class);
            HashMap<String, Object> content = new HashMap<String, Object>();
            content.put("com.melralor.type", "TYPE_DASH");
            content.put("com.melralor.key", "com.melralor.dashProfessor");
            // Type and key travel together as a single map extra under "com.melralor.content", so
            // the receiver reads them from that map rather than from separate extras.
            intent.putExtra("com.melralor.content", content);
            startActivity(intent);
        }
    };

    private View.OnClickListener loadCourses = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the same course list that grades and attendance use, but passes the plain
            // dashboard type, with no tabs and no forwarding class.
            Intent intent = new Intent(getActivity(), com.melralor.upn.course.CourseActivity.class);
            HashMap<String, Object> content = new HashMap<String, Object>();
            content.put("com.melralor.type", "TYPE_DASH");
            content.put("com.melralor.key", "com.melralor.dashProfessor");
            intent.putExtra("com.melralor.content", content);

            startActivity(intent);
        }
    };

    private View.OnClickListener loadGrades = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Grades go through the course list first. The outer map names GradesActivity as the
            // "class" to open next and carries the inner map as that activity's own content. The
            // resulting nesting is {type TYPE_NO_DASH, key dashProfessor, class GradesActivity,
            // content {type PROFESSOR_COURSE, noKey true, tabs true}}.
            Intent intent = new Intent(getActivity(), com.melralor.upn.course.CourseActivity.class);
            HashMap<String, Object> content = new HashMap<String, Object>();
            content.put("com.melralor.type", GradesConstants.TYPE.PROFESSOR_COURSE);
            content.put("com.melralor.noKey",true);
            content.put("com.melralor.tabs",true);

            HashMap<String, Object> content2 = new HashMap<String, Object>();
            content2.put("com.melralor.type", "TYPE_NO_DASH");
            content2.put("com.melralor.key", "com.melralor.dashProfessor");
            content2.put("class", GradesActivity.class);
            content2.put("com.melralor.content",content);

            intent.putExtra("com.melralor.content", content2);

            // Request code 200 tells this launch apart from the settings launch, which uses 100.
            startActivityForResult(intent, 200);
        }
    };

    private View.OnClickListener loadSchedule = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), ScheduleActivity.class);
            // Schedule, news, social, regulation and employability receive the key, and here also
            // the type, as flat intent extras rather than inside a content map.
            intent.putExtra("com.melralor.key", "com.melralor.dashProfessor");
            intent.putExtra("com.melralor.type", ScheduleConstants.TYPE.DASH);
            startActivity(intent);
        }
    };

    private View.OnClickListener loadEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), EventActivity.class);
            HashMap<String, Object> content = new HashMap<String, Object>();
            content.put("com.melralor.key", "com.melralor.dashProfessor");
            content.put("com.melralor.type", "TYPE_DASH");
            intent.putExtra("com.melralor.content", content);
            startActivity(intent);
        }
    };

    private View.OnClickListener loadNews = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), NewsActivity.class);
            intent.putExtra("com.melralor.key", "com.melralor.dashProfessor");
            startActivity(intent);
        }
    };

    private View.OnClickListener loadNotifications = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Notifications get an empty content map, with no key and no type.
            Intent intent = new Intent(getActivity(), NotificationActivity.class);
            HashMap<String, Object> content = new HashMap<String, Object>();
            intent.putExtra("com.melralor.content", content);
            startActivity(intent);
        }
    };

    private View.OnClickListener loadSocial = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), SocialActivity.class);
            intent.putExtra("com.melralor.key", "com.melralor.dashProfessor");
            startActivity(intent);
        }
    };

    private View.OnClickListener loadRegulation = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), RegulationActivity.class);
            intent.putExtra("com.melralor.key", "com.melralor.dashProfessor");
            startActivity(intent);
        }
    };
    private View.OnClickListener loadQR = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The network is checked first. Without an active or connecting network the scanner is
            // not opened, and a non-cancelable error alert is shown instead.
            ConnectivityManager connMgr = (ConnectivityManager)
                    getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                // With a network present, the camera permission decides the path. If it is
                // granted, QrActivity opens directly. If not, and the system reports the user
                // declined before, a rationale dialog is shown and its OK button makes the
                // request; otherwise the request is made at once. Either request ends in
                // onRequestPermissionsResult.
                if (ActivityCompat.checkSelfPermission(getContext(),
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),Manifest.permission.CAMERA)) {
                        new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.qr_alert)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The fragment's own requestPermissions is used, so the
                                        // result is delivered to this fragment's
                                        // onRequestPermissionsResult.
                                        requestPermissions(new String[]{Manifest.permission.CAMERA},
                                                MY_PERMISSIONS_REQUEST_CAMERA);
                                    }
                                }).create().show();
                    } else {
                        requestPermissions(new String[]{Manifest.permission.CAMERA},
                                MY_PERMISSIONS_REQUEST_CAMERA);
                    }
                } else {
                    Intent cameraIntent = new Intent(getActivity(), QrActivity.class);
                    startActivity(cameraIntent);
                }

            } else {

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                // A null listener makes OK simply dismiss the alert.
                alertDialog.setPositiveButton(getString(R.string.ok), null);
                alertDialog.setCancelable(false);
                alertDialog.setMessage(getString(R.string.networkError));
                alertDialog.show();
            }
        }
    };


    private View.OnClickListener loadSettings = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), SettingsActivity.class);
            // Request code 100 marks the settings launch.
            startActivityForResult(intent, 100);
        }
    };

    private View.OnClickListener loadAttendance = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same nesting as grades, but the inner type is the professor attendance type and the
            // activity to open next is AttendanceActivity. It is started with startActivity, so no
            // result comes back.
            Intent intent = new Intent(getActivity(), com.melralor.upn.course.CourseActivity.class);
            HashMap<String, Object> content = new HashMap<String, Object>();
            content.put("com.melralor.type", AttendanceConstants.TYPE.PROFESSOR_DASH);
            content.put("com.melralor.tabs",true);
            content.put("com.melralor.noKey",true);

            HashMap<String, Object> content2 = new HashMap<String, Object>();
            content2.put("com.melralor.type", "TYPE_NO_DASH");
            content2.put("com.melralor.key", "com.melralor.dashProfessor");
            content2.put("class", AttendanceActivity.class);
            content2.put("com.melralor.content",content);

            intent.putExtra("com.melralor.content", content2);
            startActivity(intent);
        }
    };

    private View.OnClickListener loadChat = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The chat opens only after the task fetches a token and channel through
            // "chatbotGetTokenAndChannelClient". The shared progress dialog is passed in so the
            // task can show it while the call runs.
            AvaamoChatTask tsk = new AvaamoChatTask(getActivity());
            tsk.setProgressDialog(mProgressDialog);
            tsk.setKey("com.melralor.dashStudent");

            // User data comes from the preferences file named after the package, the same store
            // onCreateView reads for the name and avatar.
            SharedPreferences prefs = getActivity().getSharedPreferences(
                    getActivity().getPackageName(), Context.MODE_PRIVATE);

            HashMap<String, Object> param = new HashMap<String, Object>();
            // The upper-cased userId is sent as both userId and studentID. The email is the
            // upper-cased userNC plus a fixed domain, and lastName is the constant ".".
            param.put("userId", prefs.getString("userId", null).toUpperCase());
            param.put("studentID", prefs.getString("userId", null).toUpperCase());
            param.put("firstName", prefs.getString("shortname", null));
            param.put("lastName", ".");
            param.put("email",
                    prefs.getString("userNC", null).toUpperCase() + "@campus.example");

            tsk.executeTask("actionFetchToken",
                    "chatbotGetTokenAndChannelClient", param);
        }
    };

    private View.OnClickListener loadEmployability = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), EmployabilityActivity.class);
            intent.putExtra("com.melralor.key", "com.melralor.dashProfessor");
            startActivity(intent);
        }
    };

    private View.OnClickListener loadOffice = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SharedPreferences prefs = getActivity().getSharedPreferences(
                    getActivity().getPackageName(), Context.MODE_PRIVATE);

            String profile = prefs.getString("profile", "public");
            // url is used only after a successful parse, because the catch block returns before
            // the web view is started.
            String url = "";
            try {
                // A missing "urls" entry, unparsable JSON or no "office" key shows the
                // not-available message instead of opening the web view.
                JSONObject urls = new JSONObject(prefs.getString("urls", ""));
                url = urls.getString("office");
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), getString(R.string.notavailable),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // The parsed URL and a localized title are passed to the in-app web view under
            // "melralor.KEY_URL" and "melralor.KEY_TITLE".
            Intent intent = new Intent(getActivity(), MelralorWebView.class);
            intent.putExtra("melralor.KEY_URL", url);
            intent.putExtra("melralor.KEY_TITLE",
                    getString(R.string.office_title));
            startActivity(intent);
        }
    };

    private View.OnClickListener loadSurvey = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(getActivity(), SurveyActivity.class);
            HashMap<String, Object> content = new HashMap<String, Object>();
            // Surveys pass the general survey type and this dashboard's key inside a content map.
            content.put("com.melralor.type", SurveyConstants.TYPE.SURVEY_GENERAL);
            content.put("com.melralor.key", "com.melralor.dashProfessor");
            intent.putExtra("com.melralor.content", content);
            startActivity(intent);
        }
    };

    private View.OnClickListener loadProfile = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The professor profile is cached in ProfileModel under this dashboard's key. If no
            // profile is cached, ProfileTask fetches it behind a blocking dialog; otherwise
            // ProfileProfessorActivity opens at once with the same key.
            if (ProfileModel.getInstance().getProfile("com.melralor.dashProfessor") == null) {
                final ProgressDialog dialog = new ProgressDialog(getActivity());
                dialog.setMessage(getString(R.string.loading));
                dialog.setCancelable(false);


                // Unlike the other listeners, identifiers here come from MelralorApplication.user
                // rather than the package preferences. userData is turned into a JSON object by
                // JsonParser before it is sent.
                String key = MelralorApplication.user.getString("bannerId", null);

                HashMap<String, Object> params = new HashMap<String, Object>();

                params.put("userId", MelralorApplication.user.getString("userId", ""));
                params.put("userData", JsonParser.createJSONObject(MelralorApplication.user.getString("userData", "")));
                params.put("userNC", MelralorApplication.user.getString("userNC", ""));
                params.put("userToken", MelralorApplication.user.getString("userToken", ""));
                params.put("roleId", MelralorApplication.user.getString("profile", ""));

                // A stored banner id replaces the user identifiers
                if (key != null && !key.equals("")) {
                    params.put("userId", key);
                    params.put("userNC", key);
                    params.put("bannerId", key);
                }
                // bannerId is written again whether or not one is stored. For example, with no
                // stored banner id, userId and userNC keep the user's own values and bannerId is
                // null; with a stored id, all three carry that id.
                params.put("bannerId", key);
                // The task receives the same key that the cache lookup above uses, along with the
                // dialog it shows while loading.
                ProfileTask tsk = new ProfileTask(getActivity(), dialog);
                tsk.setKey("com.melralor.dashProfessor");
                tsk.executeTask("ACTION_GET_PROFILE_PROFESSOR", "profileClient", params);
            } else {
                // Started through getContext() rather than through the fragment, so the launch
                // does not go through the fragment.
                Intent intent = new Intent(getContext(), ProfileProfessorActivity.class);
                intent.putExtra("com.melralor.key", "com.melralor.dashProfessor");
                getContext().startActivity(intent);
            }

        }
    };

    private View.OnTouchListener onTouch = new View.OnTouchListener() {
        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_DOWN dims a pressed icon to half opacity, and ACTION_UP or ACTION_CANCEL
            // restores it. The cancel case covers a scroll that takes over the gesture; without it
            // the icon would stay dimmed.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha(0.5f);
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setAlpha(1.0f);
            }
            // Returning false leaves the event unconsumed, so the view's click listener still
            // fires.
            return false;
        }
    };

    private View.OnClickListener loadToast = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Shows the localized not-available message as a short toast.
            String message = getString(R.string.notavailable);
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With attachToRoot false, the container is used only for layout parameters; the fragment
        // manager adds the view to it later.
        View dashboardView = inflater.inflate(
                R.layout.dashboard_professor_view_normal_p_style1, container,
                false);

        // The separator belongs to the host's layout, so it is found through the window's decor
        // view. Both it and the action bar are hidden while this dashboard shows, and nothing in
        // this fragment makes them visible again.
        this.getActivity().getWindow().getDecorView().findViewById(R.id.main_separator).setVisibility(View.GONE);
        // This cast ties the fragment to HomeActivity. getSupportActionBar must return non-null
        // for the hide call that follows.
        activity = ((HomeActivity) this.getActivity());
        activity.getSupportActionBar().hide();

        SharedPreferences prefs = getActivity().getSharedPreferences(
                getActivity().getPackageName(), Context.MODE_PRIVATE);

        TextView name = (TextView) dashboardView.findViewById(R.id.dash_name);
        name.setText(prefs.getString("name",""));

        // Refresh badges when notifications change
        NotificationCore.getObservableObject().addObserver((Observer) this);

        // String badges
        resourcesToPaint.put("msg", (TextView) dashboardView.findViewById(R.id.dash_badge_msg));
        resourcesToPaint.put("ann", (TextView) dashboardView.findViewById(R.id.dash_badge_ann));
        resourcesToPaint.put("gnr", (TextView) dashboardView.findViewById(R.id.dash_badge_notif));
        resourcesToPaint.put("evt", (TextView) dashboardView.findViewById(R.id.dash_badge_events));

        // Paints the current badge counts once, right after the map is filled; later repaints come
        // from update and onResume.
        NotificationCore.highlightingIcon(resourcesToPaint);

        ImageView msg = (ImageView) dashboardView.findViewById(R.id.dash_msg_btn);
        ImageView ann = (ImageView) dashboardView.findViewById(R.id.dash_ann_btn);
        ImageView course = (ImageView) dashboardView.findViewById(R.id.dash_course_btn);
        ImageView grades = (ImageView) dashboardView.findViewById(R.id.dash_grades_btn);
        ImageView schedule = (ImageView) dashboardView.findViewById(R.id.dash_schedule_btn);
        ImageView attendance = (ImageView) dashboardView.findViewById(R.id.dash_attendance_btn);
        ImageView event = (ImageView) dashboardView.findViewById(R.id.dash_events_btn);
        ImageView news = (ImageView) dashboardView.findViewById(R.id.dash_news_btn);
        ImageView notif = (ImageView) dashboardView.findViewById(R.id.dash_notif_btn);
        ImageView social = (ImageView) dashboardView.findViewById(R.id.dash_social_btn);
        ImageView ic_settings = (ImageView) dashboardView.findViewById(R.id.dash_settings_btn);
        ImageView chat = (ImageView) dashboardView.findViewById(R.id.dash_chat_btn);
        ImageView office = (ImageView) dashboardView
                .findViewById(R.id.dash_office_btn);
        ImageView employability = (ImageView) dashboardView
                .findViewById(R.id.dash_employability_btn);
        ImageView regulation = (ImageView) dashboardView.findViewById(R.id.dash_regulation_btn);
        ImageView dashboardQR = (ImageView) dashboardView.findViewById(R.id.dash_qr_btn);
        ImageView surveys = (ImageView) dashboardView.findViewById(R.id.dash_survey_btn);
        ImageView profile = (ImageView) dashboardView.findViewById(R.id.dash_profile_btn);

        // Each listener is a field, so one instance serves its icon for the whole life of the
        // fragment.
        msg.setOnClickListener(loadMessages);
        ann.setOnClickListener(loadAnnouncement);
        course.setOnClickListener(loadCourses);
        grades.setOnClickListener(loadGrades);
        schedule.setOnClickListener(loadSchedule);
        news.setOnClickListener(loadNews);
        notif.setOnClickListener(loadNotifications);
        social.setOnClickListener(loadSocial);
        ic_settings.setOnClickListener(loadSettings);
        event.setOnClickListener(loadEvent);
        attendance.setOnClickListener(loadAttendance);
        chat.setOnClickListener(loadChat);
        office.setOnClickListener(loadOffice);
        employability.setOnClickListener(loadEmployability);
        regulation.setOnClickListener(loadRegulation);
        dashboardQR.setOnClickListener(loadQR);
        surveys.setOnClickListener(loadSurvey);
        profile.setOnClickListener(loadProfile);

        // API level above 10 means Honeycomb (11) or later, where View.setAlpha exists. On older
        // levels the icons still respond to clicks but show no press feedback.
        if (Constants.API > 10) {
            msg.setOnTouchListener(onTouch);
            ann.setOnTouchListener(onTouch);
            course.setOnTouchListener(onTouch);
            grades.setOnTouchListener(onTouch);
            schedule.setOnTouchListener(onTouch);
            news.setOnTouchListener(onTouch);
            notif.setOnTouchListener(onTouch);
            social.setOnTouchListener(onTouch);
            ic_settings.setOnTouchListener(onTouch);
            event.setOnTouchListener(onTouch);
            attendance.setOnTouchListener(onTouch);
            chat.setOnTouchListener(onTouch);
            office.setOnTouchListener(onTouch);
            regulation.setOnTouchListener(onTouch);
            employability.setOnTouchListener(onTouch);
            dashboardQR.setOnTouchListener(onTouch);
            surveys.setOnTouchListener(onTouch);
            profile.setOnTouchListener(onTouch);
        }

        String loadingMsg = getString(R.string.loading);
        // Created here so it already exists before any chat click hands it to the task.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(loadingMsg);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        mBackground = (ScrollView) dashboardView.findViewById(R.id.dashbg);
        dashUserImage = dashboardView
                .findViewById(R.id.user_icon);

        // The avatar URL comes from preferences. If no URL is stored, or loading it fails, Picasso
        // shows the placeholder drawable; fit() scales the image to the view's measured size.
        Picasso.get()
                .load(prefs.getString("imgUrl", null))
                .fit()
                .error(R.drawable.user_img_placeholder)
                .placeholder(R.drawable.user_img_placeholder)
                .into(dashUserImage);
        return dashboardView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        // Set before super.onCreate, so the value is already in place while the base class's
        // onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only the "com.melralor.notification" event repaints the badges; any other payload is
        // ignored.
        if ("com.melralor.notification".equals(data.toString())) {
            NotificationCore.highlightingIcon(resourcesToPaint);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repaints whenever the user returns from a module, because counts may have changed while
        // another screen was showing.
        NotificationCore.highlightingIcon(resourcesToPaint);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes the registration made in onCreateView. If the view is recreated without a
        // detach, addObserver is called again, but java.util.Observable does not add the same
        // observer twice.
        NotificationCore.getObservableObject().deleteObserver(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera request code is handled; any other code falls through without action.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA:
                // An empty grantResults means the request was interrupted. That case and a denial
                // both return without opening the scanner or showing anything.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // The network is checked again because it may have changed while the
                    // permission dialog was open. The outcome matches loadQR: the scanner opens,
                    // or the network error alert is shown.
                    ConnectivityManager connMgr = (ConnectivityManager)
                            getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                    if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                        Intent cameraIntent = new Intent(getActivity(), QrActivity.class);
                        startActivity(cameraIntent);
                    } else {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                        alertDialog.setPositiveButton(getString(R.string.ok),null);
                        alertDialog.setCancelable(false);
                        alertDialog.setMessage(getString(R.string.networkError));
                        alertDialog.show();
                    }

                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(
                            getActivity(), Manifest.permission.CAMERA);
                    int permissionStatus = ContextCompat.checkSelfPermission(
                            getActivity(), Manifest.permission.CAMERA);

                }
        }
    }
}
