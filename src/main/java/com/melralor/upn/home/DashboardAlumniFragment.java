/*
 * Builds the alumni home dashboard. It inflates the layout, shows the user's photo and name from
 * the package-named SharedPreferences, and gives each button a click listener that usually starts
 * an Activity with the key "com.melralor.alumni". The networking button opens a dialog whose own
 * buttons lead to messages, directory, colleagues, contacts and an external profile app. The QR,
 * profile and colleagues actions first need runtime permissions, and onRequestPermissionsResult
 * repeats the matching action by request code once access is granted. The fragment observes
 * NotificationCore from onCreateView until onDetach, repainting the badges in resourcesToPaint on
 * notification events and on resume.
 */
package com.melralor.upn.home;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melralor.appcore.core.Constants;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.notification.NotificationActivity;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.upn.utils.MelralorWebView;
import com.melralor.upn.Employability.EmployabilityActivity;
import com.melralor.upn.R;
import com.melralor.upn.benefitsnew.BenefitsActivity;
import com.melralor.upn.colleagues.ColleaguesTask;
import com.melralor.upn.contactus.ContactUsActivity;
import com.melralor.upn.directory.DirectoryTask;
import com.melralor.upn.event.EventActivity;
import com.melralor.upn.message.MessageActivity;
import com.melralor.upn.message.MessageConstants;
import com.melralor.upn.news.NewsActivity;
import com.melralor.upn.profile.ProfileTask;
import com.melralor.upn.qr.QrActivity;
import com.melralor.upn.settings.SettingsActivity;
import com.melralor.upn.social.SocialActivity;
import com.melralor.upn.utils.WebviewActivity;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mini-Dashboard fragment
 * <ul>
 * <li>Set the layout alumni dashboard</li>
 * </ul>
 *
 */

public class DashboardAlumniFragment extends FragmentMelralor implements Observer {
    private static final String SCREEN_NAME = "DASHBOARD";
    /**
     * Badge views keyed "msg" (messages) and "gnr" (general notifications), handed as a whole to
     * NotificationCore.highlightingIcon. It is filled in onCreateView, so any repaint before that
     * call would get an empty map.
     */
    private HashMap<String, TextView> resourcesToPaint = new HashMap<>();

    private ScrollView mBackground;
    /**
     * Package-named private preferences holding the session, assigned in onCreateView. loadLibrary
     * reads this field directly, while most other listeners fetch their own copy.
     */
    private SharedPreferences user;
    CircleImageView dashUserImage;
    /**
     * Static, so every instance shares one dialog, and each onCreateView replaces it. ProfileTask,
     * DirectoryTask and ColleaguesTask all receive whichever instance is current when they are
     * started.
     */
    public static ProgressDialog mProgressDialog;

    /**
     * Request codes for requestPermissions. They must stay distinct because
     * onRequestPermissionsResult uses them to choose which action to resume: 99 for colleagues
     * (fine location), 101 for the QR scanner (camera), 102 for the profile (location).
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 101;
    public static final int MY_PERMISSIONS_REQUEST_LOCATION_PROFILE = 102;

    /**
     * Host activity, cast in onCreateView; the cast throws if the fragment is hosted by anything
     * other than HomeActivity. It is used as the context for the networking dialog.
     */
    HomeActivity activity;
    /**
     * Built once per onCreateView by setAlumniNetworkingDialog; its inner buttons get their
     * listeners each time loadNetworking shows it.
     */
    Dialog alumniNetworkingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false: the container only supplies layout params, and the fragment
        // framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.dashboard_alumni_view_normal_p_style5,
                container, false);

        // Hides a separator that belongs to the host activity's window, not to this fragment's
        // layout. findViewById returns null if the host layout has no main_separator, so this line
        // needs that view to exist.
        getActivity().getWindow().getDecorView().findViewById(R.id.main_separator).setVisibility(View.GONE);

        // Must be assigned before setAlumniNetworkingDialog, which builds the dialog on this
        // activity.
        activity = (HomeActivity) getActivity();

        // progress dialog
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage("Cargando. Por favor, espere.");
        // The back button cannot dismiss it, so it stays up until the code closes it.
        mProgressDialog.setCancelable(false);

        // Paired with deleteObserver in onDetach; from here on, update receives every event the
        // NotificationCore observable sends.
        NotificationCore.getObservableObject().addObserver(this);
        resourcesToPaint.put("msg", (TextView) view.findViewById(R.id.dash_badge_msg));
        resourcesToPaint.put("gnr", (TextView) view.findViewById(R.id.dash_badge_notif));
        // Paints the badges once right away, so they are correct before any notification event
        // arrives.
        NotificationCore.highlightingIcon(resourcesToPaint);

        // user session
        user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        dashUserImage = (CircleImageView) view.findViewById(R.id.dash_user_image);

        // A missing "imgUrl" gives Picasso a null path, which makes no request and shows the
        // placeholder. A URL that fails to load shows the same drawable as the error image.
        Picasso.get()
                .load(user.getString("imgUrl",null))
                .error(R.drawable.user_img_placeholder)
                .placeholder(R.drawable.user_img_placeholder)
                .into(dashUserImage);

        // resources
        TextView userview = (TextView) view.findViewById(R.id.dash_name);
        RelativeLayout btnProfile = (RelativeLayout) view.findViewById(R.id.alumnidash_profile_btn);

        // An empty name is shown when the session has no "name" entry.
        userview.setText(user.getString("name",""));

        // buttons
        RelativeLayout btnAlumniEmployability = (RelativeLayout) view.findViewById(R.id.alumnidash_employblity_btn);
        RelativeLayout btnAlumniBolsa = (RelativeLayout) view.findViewById(R.id.alumnidash_job_search_img);
        RelativeLayout btnNetworking = (RelativeLayout) view.findViewById(R.id.alumnidash_networkin_btn);
        RelativeLayout btnAlumniNuevos = (RelativeLayout) view.findViewById(R.id.alumnidash_benefits_btn);
        RelativeLayout btnAlumniEventos = (RelativeLayout) view.findViewById(R.id.alumnidash_events_btn);
        RelativeLayout btnAlumniNotification= (RelativeLayout) view.findViewById(R.id.alumnidash_notifications_btn);
        RelativeLayout btnAlumniLibrary = (RelativeLayout) view.findViewById(R.id.alumnidash_library_btn);
        RelativeLayout btnAlumniNoticias = (RelativeLayout) view.findViewById(R.id.alumnidash_noticias_btn);
        RelativeLayout btnAlumniSocials = (RelativeLayout) view.findViewById(R.id.alumnidash_socials_btn);
        RelativeLayout btnAlumniAsis = (RelativeLayout) view.findViewById(R.id.minidash_correo_btn);
        RelativeLayout btnQR = (RelativeLayout) view.findViewById(R.id.alumnidash_qr_btn);
        ImageView btnSettings = (ImageView) view.findViewById(R.id.dash_settings_btn);

        // Runs before the listeners are set, so alumniNetworkingDialog exists before the
        // networking button can be clicked.
        setAlumniNetworkingDialog();
        // setting listeners
        btnAlumniEmployability.setOnClickListener(loadEmployability);
        btnAlumniNotification.setOnClickListener(loadNotifications);
        btnAlumniEventos.setOnClickListener(loadEvents);
        btnAlumniSocials.setOnClickListener(loadSocials);
        btnAlumniNoticias.setOnClickListener(loadNoticias);
        btnAlumniLibrary.setOnClickListener(loadLibrary);
        btnProfile.setOnClickListener(loadProfile);
        btnAlumniBolsa.setOnClickListener(loadJobSearch);
        btnSettings.setOnClickListener(loadSettings);
        btnQR.setOnClickListener(loadQR);
        btnAlumniAsis.setOnClickListener(loadOffice);
        btnNetworking.setOnClickListener(loadNetworking);
        btnAlumniNuevos.setOnClickListener(loadBenefits);

        // The touch feedback uses View.setAlpha, which needs Honeycomb (API 11), the level onTouch
        // targets. The listener is therefore attached only when Constants.API is above 10; below
        // that, the buttons still work but give no visual feedback.
        if (Constants.API > 10) {
            btnAlumniEmployability.setOnTouchListener(onTouch);
            btnAlumniNotification.setOnTouchListener(onTouch);
            btnAlumniEventos.setOnTouchListener(onTouch);
            btnAlumniSocials.setOnTouchListener(onTouch);
            btnAlumniNoticias.setOnTouchListener(onTouch);
            btnAlumniLibrary.setOnTouchListener(onTouch);
            btnProfile.setOnTouchListener(onTouch);
            btnAlumniBolsa.setOnTouchListener(onTouch);
            btnSettings.setOnTouchListener(onTouch);
            btnQR.setOnTouchListener(onTouch);
            btnAlumniAsis.setOnTouchListener(onTouch);
            btnNetworking.setOnTouchListener(onTouch);
            btnAlumniNuevos.setOnTouchListener(onTouch);
        }
        return view;
    }

    /**
     * requestWindowFeature must come before setContentView, or the window rejects the feature
     * request. The transparent window background lets the layout's own shape show instead of the
     * default dialog frame. setCancelable(true) lets the back key close it.
     */
    void setAlumniNetworkingDialog(){
        alumniNetworkingDialog = new Dialog(activity);
        alumniNetworkingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alumniNetworkingDialog.setCancelable(true);
        alumniNetworkingDialog.setContentView(R.layout.alumni_networking_dialog);
        alumniNetworkingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package it cannot find, so the exception
     * alone decides the result; the flags value 0 asks for no extra details.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Listener to load employability activity
     */
    private View.OnClickListener loadEmployability = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Sends "com.melralor.dashStudent" as the key, where most other listeners here send
            // "com.melralor.alumni".
            Intent employability = new Intent(getActivity(), EmployabilityActivity.class);
            employability.putExtra("com.melralor.key", "com.melralor.dashStudent");
            startActivity(employability);
        }
    };

    /**
     * Looks up the dialog's buttons on every click and sets their listeners again. The content
     * view is built only once, so the lookups return the same views and rebinding just replaces
     * the same listeners. Each of the five inner listeners dismisses the dialog before it acts.
     */
    private View.OnClickListener loadNetworking = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            RelativeLayout btnAlumniMessages = (RelativeLayout) alumniNetworkingDialog.findViewById(R.id.alumnidash_messages_btn);
            RelativeLayout btnAlumniDirectory = (RelativeLayout) alumniNetworkingDialog.findViewById(R.id.alumnidash_directory_btn);
            RelativeLayout btnAlumniColleagues = (RelativeLayout) alumniNetworkingDialog.findViewById(R.id.minidash_colegas_img);
            RelativeLayout btnAlumniProfileLinkedIn = (RelativeLayout) alumniNetworkingDialog.findViewById(R.id.alumnidash_linkedin_btn);
            btnAlumniMessages.setOnClickListener(loadMessages);
            btnAlumniDirectory.setOnClickListener(loadDirectory);
            btnAlumniColleagues.setOnClickListener(loadColegas);
            btnAlumniProfileLinkedIn.setOnClickListener(loadLinkedInProfile);
            // The contacts button is used without a cast because only setOnClickListener is
            // needed.
            alumniNetworkingDialog.findViewById(R.id.alumnidash_contacts_btn).setOnClickListener(loadContacts);
            alumniNetworkingDialog.show();

        }
    };

    /**
     * Checks the network first and the camera permission second. With no network, only the error
     * alert shows and no permission is requested. When online and the camera is granted,
     * QrActivity opens; when online but not granted, a request is made and
     * onRequestPermissionsResult continues with code 101.
     */
    private View.OnClickListener loadQR = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no default network exists, which is why null
            // counts as offline.
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {

                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                    // True when the user denied the permission before without choosing never to be
                    // asked again. In that case the explanation is shown first and the request is
                    // made only after OK.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                            Manifest.permission.CAMERA)) {
                        new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.qr_alert)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Uses the fragment's requestPermissions, so the answer
                                        // arrives in this fragment's onRequestPermissionsResult
                                        // rather than only in the activity's.
                                        requestPermissions(new String[]{Manifest.permission.CAMERA},
                                                MY_PERMISSIONS_REQUEST_CAMERA);
                                    }
                                })
                                .create()
                                .show();

                    } else {
                        // Permission has not been granted yet. Request it directly.
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
                    }

                } else {
                    Intent annexos = new Intent(getActivity(), QrActivity.class);
                    startActivity(annexos);
                }
            } else {
                // A null listener on the positive button just closes the dialog.
                // setCancelable(false) makes OK the only way to close it.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setPositiveButton(getString(R.string.ok), null);
                alertDialog.setCancelable(false);
                alertDialog.setMessage(getString(R.string.networkError));
                alertDialog.show();
            }

        }
    };

    private View.OnClickListener loadNotifications = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent employability = new Intent(getActivity(), NotificationActivity.class);
            // NotificationActivity gets an empty map under "com.melralor.content", with no key or
            // type.
            employability.putExtra("com.melralor.content", new HashMap());
            startActivity(employability);
        }
    };

    private View.OnClickListener loadEvents = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent event = new Intent(getActivity(), EventActivity.class);

            // Events takes its key and type inside the "com.melralor.content" map, not as separate
            // extras.
            HashMap<String, String> dataFromDash = new HashMap<>();
            dataFromDash.put("com.melralor.key", "com.melralor.alumni");
            dataFromDash.put("com.melralor.type", "TYPE_DASH");
            // The map travels as a Serializable extra; EventActivity reads both entries from it.
            event.putExtra("com.melralor.content", dataFromDash);

            startActivity(event);
        }
    };

    private View.OnClickListener loadBenefits = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Intent benefits = new Intent(getActivity(), BenefitsActivity.class);
            // Benefits, social and news screens take the key as a plain string extra, not inside a
            // content map.
            benefits.putExtra("com.melralor.key", "com.melralor.alumni");
            startActivity(benefits);

        }
    };


    private View.OnClickListener loadSocials = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent social = new Intent(getActivity(), SocialActivity.class);
            social.putExtra("com.melralor.key", "com.melralor.alumni");
            startActivity(social);
        }
    };

    private View.OnClickListener loadNoticias = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent news = new Intent(getActivity(), NewsActivity.class);
            news.putExtra("com.melralor.key", "com.melralor.alumni");
            startActivity(news);
        }
    };

    private View.OnClickListener loadOffice = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            String urlOffice = "";
            SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            user.getString("profile","public");

            try {
                // The "urls" preference is a JSON object. If it is missing or unparsable, or has
                // no "office" key, the not-available message shows instead of the web view.
                JSONObject urls = new JSONObject(user.getString("urls",""));
                urlOffice = urls.getString("office");
            } catch (JSONException e) {
                e.printStackTrace();
                // Returning here means no web view is started when the office URL cannot be read.
                Toast.makeText(getActivity(), getString(R.string.notavailable), Toast.LENGTH_SHORT).show();
                return;
            }

            Intent offices365 = new Intent(getActivity(), MelralorWebView.class);
            // MelralorWebView reads the URL, title and screen name from these three
            // "melralor."-prefixed extras.
            offices365.putExtra("melralor.KEY_URL", urlOffice);
            offices365.putExtra("melralor.KEY_TITLE", getString(R.string.office_title));
            offices365.putExtra("melralor.KEY_SCREEN_NAME", "OFFICE 365");
            startActivity(offices365);
        }
    };

    private View.OnClickListener loadMessages = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Closes the networking dialog before starting the next screen, so it is not showing
            // when the user comes back.
            alumniNetworkingDialog.dismiss();
            SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

            HashMap<String, Object> hmap = new HashMap<>();
            hmap.put("userData", user.getString("userData",""));
            hmap.put("userNC", user.getString("userNC",""));
            hmap.put("roleId", user.getString("profile",""));

            Intent messages = new Intent(getActivity(), MessageActivity.class);
            HashMap<String, Object> roleHM = new HashMap<>();
            // MessageActivity, like EventActivity, gets its type and key inside the
            // "com.melralor.content" map.
            roleHM.put("com.melralor.type", MessageConstants.TYPE.TYPE_ALUMNI);
            roleHM.put("com.melralor.key","com.melralor.alumni");
            messages.putExtra("com.melralor.content",roleHM);
            startActivity(messages);
        }
    };




    private View.OnClickListener loadLinkedInProfile = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Decides in three steps where the profile opens. If the package is installed and some
            // activity can handle the custom-scheme link, that link opens. If the package is
            // installed but nothing matches, the web profile URL opens instead. If the package is
            // not installed, the store listing opens, falling back to the store's web page when no
            // store app handles the market: scheme.
            alumniNetworkingDialog.dismiss();

            boolean installed ;
            PackageManager manager = getContext().getPackageManager();
            installed = isPackageInstalled("com.linkedin.android", manager);
            if(installed){
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("linkedin://you"));
                // MATCH_DEFAULT_ONLY counts only activities that accept the default category,
                // which startActivity needs for an implicit ACTION_VIEW intent.
                List<ResolveInfo> apps = getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if(apps.isEmpty()){
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.linkedin.com/profile/view?id=you"));
                }
                startActivity(intent);
            }else{
                try
                {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setData(Uri.parse("market://details?id=" + "com.linkedin.android"));
                    // Started through getContext() with FLAG_ACTIVITY_NEW_TASK instead of the
                    // fragment's startActivity; a missing handler throws
                    // ActivityNotFoundException, which switches to the web page.
                    getContext().startActivity(i);
                }
                catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + "com.linkedin.android")));
                }
            }
        }
    };

    private View.OnClickListener loadLibrary = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String urlLibrary = "";
            try {
                // Reads the "library" entry from the "urls" JSON in the field set by onCreateView,
                // and hands it to whatever app handles ACTION_VIEW for that URI.
                JSONObject urls = new JSONObject(user.getString("urls", "http://www.campus.example/es/estudiantes/biblioteca"));
                urlLibrary = urls.getString("library");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlLibrary));
            startActivity(i);
        }
    };

    /**
     * Asks for permission only when both fine and coarse location are missing, so either grant
     * alone lets the profile load. For example, with fine denied and coarse granted, the task
     * starts at once. The rationale check looks only at fine location.
     */
    private View.OnClickListener loadProfile = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.colleagues_alert)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                            MY_PERMISSIONS_REQUEST_LOCATION_PROFILE);
                                }
                            })
                            .create()
                            .show();

                } else {
                    // Permission has not been granted yet. Request it directly.
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                            MY_PERMISSIONS_REQUEST_LOCATION_PROFILE);
                }

            } else {

                SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

                HashMap<String, Object> map = new HashMap<>();
                // Missing preferences become null map values here, whereas loadDirectory uses
                // empty strings. The role comes from the "profile" preference, the token defaults
                // to "NOMOODLE", and "typeProfile" is always "PRIVATE" for this dashboard.
                map.put("userId", user.getString("userId", null));
                map.put("userNC", user.getString("userNC", null));
                map.put("roleId", user.getString("profile", null));
                map.put("userData", user.getString("userData", null));
                map.put("userToken", user.getString("userToken", "NOMOODLE"));
                map.put("typeProfile", "PRIVATE");

                // setKey comes before executeTask so the task knows the alumni key when it runs
                // the "ACTION_GET_ALUMNI_PROFILE" action against the "profileClientV3" service,
                // using the shared progress dialog.
                ProfileTask profileTask = new ProfileTask(getActivity(), mProgressDialog);
                profileTask.setKey("com.melralor.alumni");
                profileTask.executeTask("ACTION_GET_ALUMNI_PROFILE","profileClientV3",map);

            }
        }
    };

    private View.OnClickListener loadDirectory = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The directory needs no permission, so it dismisses the dialog and starts the filter
            // request straight away.
            alumniNetworkingDialog.dismiss();

            SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

            HashMap<String, Object> map = new HashMap<>();
            map.put("userData", user.getString("userData", ""));
            map.put("userNC", user.getString("userNC", ""));
            map.put("roleId", user.getString("profile", ""));
            map.put("userId", user.getString("userId", ""));

            DirectoryTask directoryTask = new DirectoryTask(getActivity(), mProgressDialog);
            directoryTask.setKey("com.melralor.alumni");
            // Requests the directory filters ("GET_DIRECTORY_FILTERS" through
            // "directoryGetFilterClientV3") with the alumni key; the task shows the shared
            // progress dialog.
            directoryTask.executeTask("GET_DIRECTORY_FILTERS","directoryGetFilterClientV3",map);
        }
    };

    private View.OnClickListener loadContacts = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            alumniNetworkingDialog.dismiss();

            Intent socials = new Intent(getActivity(), ContactUsActivity.class);
            // ContactUsActivity gets the alumni key as a plain string extra.
            socials.putExtra("com.melralor.key", "com.melralor.alumni");
            startActivity(socials);
        }
    };

    /*
    Workbag
     */
    private View.OnClickListener loadJobSearch = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            SharedPreferences pref = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

            String urlWorkBag = "";

            try {
                JSONObject urls = new JSONObject(pref.getString("urls",
                        "http://webcache.googleusercontent.com/search?q=cache:http://jobs.campus.example/&gws_rd=cr&dcr=0&ei=PEE9WtP0EIXyvgTMz5uoDw"));
                // Takes the "workBag" entry from the "urls" JSON; WebviewActivity receives it
                // under "URL" together with the alumni key under "user".
                urlWorkBag = urls.getString("workBag");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Intent intent = new Intent(getContext(), WebviewActivity.class);
            intent.putExtra("user", "com.melralor.alumni");
            intent.putExtra("URL", urlWorkBag);
            startActivity(intent);
        }
    };

    private View.OnClickListener loadColegas = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Needs fine location specifically, unlike loadProfile, which accepts coarse. The
            // dialog is closed before the permission prompt so the two do not overlap.
            alumniNetworkingDialog.dismiss();

            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION)) {

                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.colleagues_alert)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                            MY_PERMISSIONS_REQUEST_LOCATION);
                                }
                            })
                            .create()
                            .show();

                } else {
                    // Permission has not been granted yet. Request it directly.
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
                }

            } else {

                SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

                HashMap<String, Object> hmap = new HashMap<>();
                hmap.put("roleId", user.getString("roleId", ""));
                hmap.put("userId", user.getString("userId", ""));
                hmap.put("userNC", user.getString("userNC", ""));
                try {
                    // userData is sent as a parsed JSONObject, not a string. If parsing fails, the
                    // stack trace is printed, "userData" is left out of the map, and the task
                    // still runs.
                    hmap.put("userData", new JSONObject(user.getString("userData", "")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The language sent to the colleagues service is fixed at "es".
                hmap.put("lang", "es");

                ColleaguesTask colleaguesTask = new ColleaguesTask(getActivity(), mProgressDialog);
                colleaguesTask.setKey("com.melralor.alumni");
                colleaguesTask.executeTask("ACTION_GET_COLLEAGUES_CLIENT", "colleaguesInTheWorldClient", hmap);
            }
        }
    };


    private View.OnClickListener loadSettings = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent settings = new Intent(getActivity(), SettingsActivity.class);
            // Started for a result with request code 100, so the outcome is delivered back to this
            // fragment.
            startActivityForResult(settings, 100);
        }
    };

    /**
     * Shared by every dashboard button. It dims the pressed view to half opacity on ACTION_DOWN
     * and restores it on ACTION_UP or ACTION_CANCEL. Cancel matters because a scroll in the
     * surrounding ScrollView takes over the gesture, and without it the button would stay dimmed.
     */
    private View.OnTouchListener onTouch = new View.OnTouchListener() {

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                view.setAlpha(0.5f);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                view.setAlpha(1f);
            }
            // Returning false leaves the event unconsumed, so the view's own handling still runs
            // and the click listener fires.
            return false;
        }

    };

    /**
     * Only the "com.melralor.notification" event repaints the badges. arg must not be null, since
     * toString() is called on it.
     */
    @Override
    public void update(Observable o, Object arg) {
        if ("com.melralor.notification".equals(arg.toString())) {
            NotificationCore.highlightingIcon(resourcesToPaint);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repaints on every return to the foreground, whether or not a notification event arrived
        // while the fragment was hidden.
        NotificationCore.highlightingIcon(resourcesToPaint);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes the registration made in onCreateView. Without this, the observable would keep a
        // reference to the detached fragment and keep calling update on it.
        NotificationCore.getObservableObject().deleteObserver(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Any request code other than the three constants falls through the switch and nothing
        // happens.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Repeats the granted branch of loadColegas, so granting fine location starts
                    // the colleagues lookup without a second tap.
                    SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

                    HashMap<String, Object> hmap = new HashMap<>();
                    hmap.put("roleId", user.getString("roleId", ""));
                    hmap.put("userId", user.getString("userId", ""));
                    hmap.put("userNC", user.getString("userNC", ""));
                    try {
                        hmap.put("userData", new JSONObject(user.getString("userData", "")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    hmap.put("lang", "es");

                    ColleaguesTask colleaguesTask = new ColleaguesTask(getActivity(), mProgressDialog);
                    colleaguesTask.setKey("com.melralor.alumni");
                    colleaguesTask.executeTask("ACTION_GET_COLLEAGUES_CLIENT", "colleaguesInTheWorldClient", hmap);

                    ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                            Manifest.permission.ACCESS_FINE_LOCATION);
                    ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.ACCESS_FINE_LOCATION);
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Connectivity is checked again here because the network may have changed
                    // while the permission prompt was open. Granting while offline shows the
                    // network alert instead of the scanner.
                    ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                        Intent annexos = new Intent(getActivity(), QrActivity.class);
                        startActivity(annexos);

                    } else {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                        alertDialog.setPositiveButton(getString(R.string.ok), null);
                        alertDialog.setCancelable(false);
                        alertDialog.setMessage(getString(R.string.networkError));
                        alertDialog.show();
                    }

                    ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                            Manifest.permission.CAMERA);
                    ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.CAMERA);
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_LOCATION_PROFILE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Repeats the granted branch of loadProfile. Only grantResults[0], the
                    // fine-location answer, decides whether it runs, even though the request asked
                    // for both fine and coarse location.
                    SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

                    HashMap<String, Object> map = new HashMap<>();
                    map.put("userId", user.getString("userId", null));
                    map.put("userNC", user.getString("userNC", null));
                    map.put("roleId", user.getString("profile", null));
                    map.put("userData", user.getString("userData", null));
                    map.put("userToken", user.getString("userToken", "NOMOODLE"));
                    map.put("typeProfile", "PRIVATE");

                    ProfileTask profileTask = new ProfileTask(getActivity(), mProgressDialog);
                    profileTask.setKey("com.melralor.alumni");
                    profileTask.executeTask("ACTION_GET_ALUMNI_PROFILE","profileClientV3",map);

                    ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                            Manifest.permission.ACCESS_FINE_LOCATION);
                    ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.ACCESS_FINE_LOCATION);
                }
                return;
            }
        }
    }
}
