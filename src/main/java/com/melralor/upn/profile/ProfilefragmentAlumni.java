/*
 * Shows an alumni's profile and lets them edit it, share their location and verify a changed email
 * or phone. onCreateView picks a layout path by orientation. Portrait binds a read-only view and a
 * hidden edit form, requests the address list and fills the view from the ProfileVO in the
 * arguments. Landscape binds a small card filled from that profile and from the "userData" JSON
 * cached in shared preferences. The options item switches between modes: the first tap opens the
 * edit form and requests the area filters, and a later tap validates and sends the update. Ticking
 * the location box connects a GoogleApiClient whose callbacks send one position through
 * sendLocation, while unticking sends "F" with zero coordinates. Each server call builds a
 * parameter map and passes it to ProfileTask under the same alumni key, sharing the static
 * progress dialog.
 */
package com.melralor.upn.profile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.TypefaceSpanCustom;
import com.melralor.upn.R;
import com.melralor.upn.directory.model.DirectoryFiltersVO;
import com.melralor.upn.directory.model.DirectoryModel;
import com.melralor.upn.profile.model.ProfileCompany;
import com.melralor.upn.profile.model.ProfileVO;
import com.melralor.upn.profile.model.alumni_department.City;
import com.melralor.upn.profile.model.alumni_department.Department;
import com.melralor.upn.profile.model.alumni_department.District;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfilefragmentAlumni extends FragmentMelralor implements  GoogleApiClient.ConnectionCallbacks,
                                                                GoogleApiClient.OnConnectionFailedListener,
                                                                LocationListener,
                                                                ResultCallback<LocationSettingsResult>,
                                                                AdapterView.OnItemClickListener{
    /**
     * Static, so every instance shares the edit/save item. Its title text is the only record of
     * which mode the screen is in: onOptionsItemSelected compares it with the edit string.
     */
    public static MenuItem menuItem;
    /**
     * Static copy of the last profile taken from the arguments. showEditableData (through the
     * menu), refreshDepartmentData, sendLocation and the field_id fallback on save all read this
     * field, not a parameter.
     */
    public static ProfileVO profile;
    /**
     * One dialog handed to every ProfileTask. It is replaced by a new instance whenever location
     * sharing starts, and it is dismissed in onStop, onConfigurationChanged and showLocationError.
     */
    public static ProgressDialog mProgressDialog;
    /**
     * Request code passed to startResolutionForResult when the location settings need changing.
     */
    protected final static int REQUEST_CHECK_SETTINGS = 1;

    /**
     * Read-only text views bound only in portrait; in landscape only mName is bound among them.
     */
    TextView mName,mPosition,mArea, mDorection1, mImpresso, mDirection, mTelephone, mEmail;
    ImageView mLogo, mbarcode;                 // variable for textViews and views of the Fragment
    ImageView mLinkedinImg;
    RelativeLayout mErrorContainer;
    TextView mLinkedinText;
    /**
     * mView and mEdit are swapped by the menu item. The two "has job" containers are shown only
     * while the job status is working.
     */
    LinearLayout mView,mEdit, mViewHasJob,mEditHasJob, llLinkedIn;
    LinearLayout mEditCompanySearchView;
    public ActivityMelralor activity;
    SharedPreferences user;

    /**
     * mAreaId shows the raw field id next to the area name.
     */
    TextView mDepartment, mCity, mDistrict,mJobStatus,mJobtype, mJobModal, mJobRole,mAlumniCode,mAreaId;
    //Edit Form Variables
    TextView eArea;
    RelativeLayout eAreaClick;
    AppCompatEditText eImpresso, eDirection1, eTelephone, eEmail, eJobRole, eDirection, eLinkedIn;
    /**
     * Cascading address spinners: sDepartment filters sDistrict, and sDistrict filters sCity. On
     * save, sDistrict's choice goes out as "province" and sCity's as "district".
     */
    Spinner sDepartment, sCity, sDistrict, sJobType,sJobStatus, sJobModal;
    ArrayAdapter<Department> departmentSpinnerArrayAdapter;
    ArrayAdapter<District> districtSpinnerArrayAdapter;
    ArrayAdapter<City> citySpinnerArrayAdapter;
    ArrayAdapter<String> jobStatusSpinnerArrayAdapter;
    ArrayAdapter<String> jobTypeSpinnerArrayAdapter;
    ArrayAdapter<String> jobModalitySpinnerArrayAdapter;
    /**
     * Full lists backing the cascade. departmentArrayList backs the department adapter directly,
     * so spinner positions index it.
     */
    ArrayList<Department> departmentArrayList = new ArrayList<>();
    ArrayList<District> districtArrayList = new ArrayList<>();
    ArrayList<City> cityArrayList = new ArrayList<>();
    /**
     * Filtered lists backing the district and city adapters. They are cleared and refilled in
     * place, so the adapters keep the same list and only need notifyDataSetChanged. Position 0
     * always holds the placeholder object.
     */
    ArrayList<District> filterDistrictArrayList = new ArrayList<>();
    ArrayList<City> filterCityArrayList = new ArrayList<>();
    TextView mEditAlumniCode;
    public CheckBox mCheckTerms,locationshareCheckBox;
    ListView mCompanySearchListView;
    public AlumniCompanySearchListAdapter mAdapter;

    /**
     * Latest company search results. The search panel shows them, and isEnteredCompanyExists also
     * checks a typed name against them.
     */
    List<ProfileCompany> mCompanySearchList;
    private String key = "";
    boolean showMenu = false;

    /**
     * Display labels for the job status spinner. "Trabajo" is the label mapped to "YES" on load
     * and save, and any other label means "NO".
     */
    String[] jobStatus = {"Trabajo", "Sin Trabajo"};
    String[] jobType = {"Dependiente", "Independiente"};
    /**
     * Replaced in refreshData by the profile's modalities. showEditableData searches it to
     * preselect the modality spinner.
     */
    ArrayList<String> jobModality = new ArrayList<>();

    public static AlertDialog.Builder builder;

    TextView mLevel, mProgram,mRole;
    TextView mProfileClick;

    /**
     * Placeholder rows put at position 0 of the filtered spinners. Saving treats position 0 as
     * "nothing chosen" and sends an empty string.
     */
    Department departmentObj = new Department();
    District districtObj = new District();
    City cityObj = new City();

    private List<DirectoryFiltersVO> mCareerItems;

    Dialog phoneVerificationDialog;
    Dialog emailVerificationDialog;

    /**
     * Contact values as loaded by refreshData. The edit watchers compare against them, ignoring
     * letter case, to decide whether a change needs verification.
     */
    String userEmail;
    String userTelephone;

    /**
     * Both start true and turn false when the edited email or phone differs from the saved value.
     * While either is false, profileEditMashupCall refuses to save.
     */
    boolean isEmailVerified = true;
    boolean isTelephoneVerified = true;

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;

    /**
     * selectedArea stays null until the area popup sets it, and the save falls back to the
     * profile's field_id while it is null. selectedCompanyRuc comes from the profile or from the
     * last tapped search result.
     */
    private String selectedAreaText;
    private String selectedArea;
    private String selectedCompanyRuc;

    /**
     * Reset each time the edit form is filled and set by the company-name watcher. Once true,
     * saving requires the typed name to match a search result.
     */
    boolean isCompanyNameEdited = false;

    /**
     * The profile's own id, sent as "id" on save, separate from the preference "userId".
     */
    String userId = "";
    /**
     * Inflates the layout and binds widgets according to orientation. Only the portrait branch
     * binds the edit form, the spinners and the location checkbox, so methods that touch those
     * widgets expect a portrait view.
     */
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        View v;

        // inflating the main view
        v = inflater.inflate(R.layout.profile_detail_view_style_2, container, false);

        // The placeholders are recreated on every view build and their titles reset, so each
        // refill of the filtered lists starts with fresh objects.
        departmentObj = new Department();
        districtObj= new District();
        cityObj = new City();

        // The district placeholder gets the "select city" string and the city placeholder the
        // "select district" string. Their spinners are saved as province and district
        // respectively.
        departmentObj.setTitle(getString(R.string.profile_select_department));
        districtObj.setTitle(getString(R.string.profile_select_city));
        cityObj.setTitle(getString(R.string.profile_select_district));
        // Every preference read in this class goes to this same package-named file, including the
        // one that `user` points to.
        user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int rotation = display.getRotation();
        // Needed for onCreateOptionsMenu to run and show the edit/save item.
        setHasOptionsMenu(true);
        // Replaces the static dialog with one tied to the current activity before any task is
        // started.
        mProgressDialog = new ProgressDialog(getActivity());
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        Bundle b = getArguments();

        activity = (ActivityMelralor) getActivity();
        activity.setTitle(getString(R.string.profile_title_alumni));
        activity.setSubtitle(null);

        // Both branches inflate the same layout resource but look up different ids. Portrait gets
        // the full profile, and landscape a card with the photo, barcode and program data.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {   ////portrait mode

            activity.getSupportActionBar().show();
            //profile screen portrait mode
            locationshareCheckBox = (CheckBox) v.findViewById(R.id.locationshareCheckBox);
            mLogo = (ImageView) v.findViewById(R.id.profile_image1);
            mbarcode = (ImageView) v.findViewById(R.id.profile_barcode);

            mErrorContainer = (RelativeLayout) v.findViewById(R.id.error_container);
            mEmail = (TextView) v.findViewById(R.id.profile_email);  // textViews of the fragment
            mName = (TextView) v.findViewById(R.id.profile_name);
            mDirection = (TextView) v.findViewById(R.id.profile_direction);
            mTelephone = (TextView) v.findViewById(R.id.profile_telephone);
            mImpresso = (TextView) v.findViewById(R.id.profile_impresso);
            mDorection1 = (TextView) v.findViewById(R.id.profile_direction1);
            mPosition = (TextView) v.findViewById(R.id.profile_position);
            mArea = (TextView) v.findViewById(R.id.profile_area);
            mLinkedinText = (TextView) v.findViewById(R.id.profile_linkedin_txt);
            mEdit = (LinearLayout) v.findViewById(R.id.linear_edit);
            mView = (LinearLayout) v.findViewById(R.id.linear_view);
            llLinkedIn = v.findViewById(R.id.llLinkedIn);
            mViewHasJob = (LinearLayout) v.findViewById(R.id.linear_view_has_job);
            mEditHasJob = (LinearLayout) v.findViewById(R.id.linear_edit_has_job);
            mEditCompanySearchView = (LinearLayout) v.findViewById(R.id.profile_edit_company_view);
            mAlumniCode = (TextView) v.findViewById(R.id.profile_alumni_code);
            mDepartment = (TextView) v.findViewById(R.id.profile_department);
            mCity = (TextView) v.findViewById(R.id.profile_city);
            mDistrict = (TextView) v.findViewById(R.id.profile_district);
            mJobStatus = (TextView) v.findViewById(R.id.profile_job_status);
            mJobtype = (TextView) v.findViewById(R.id.profile_job_type);

            mJobModal = (TextView) v.findViewById(R.id.profile_job_modality);
            mJobRole = (TextView) v.findViewById(R.id.profile_job_role);
            mLinkedinImg = (ImageView) v.findViewById(R.id.profile_linkedin_img);
            mCheckTerms = (CheckBox) v.findViewById(R.id.profile_checkbox_terms);
            mProfileClick = (TextView) v.findViewById(R.id.profile_click_popup);

            // Lets links inside the photo hint text respond to taps.
            mProfileClick.setMovementMethod(LinkMovementMethod.getInstance());

            sDepartment = (Spinner) v.findViewById(R.id.profile_edit_department);
            sCity = (Spinner) v.findViewById(R.id.profile_edit_city);
            sDistrict = (Spinner) v.findViewById(R.id.profile_edit_district);
            sJobStatus = (Spinner) v.findViewById(R.id.profile_edit_jobstatus);
            sJobType = (Spinner) v.findViewById(R.id.profile_edit_jobtype);

            sJobModal = (Spinner) v.findViewById(R.id.profile_edit_jobmodality);
            eArea = (TextView) v.findViewById(R.id.profile_edit_area);
            eAreaClick = (RelativeLayout)v.findViewById(R.id.profile_edit_click_area);
            mAreaId = (TextView) v.findViewById(R.id.profile_area_id);

            // The area row opens the area picker, and tapping the photo shows the hint text for a
            // few seconds.
            eAreaClick.setOnClickListener(onClickArea);
            mLogo.setOnClickListener(imagePopup);

            mEditAlumniCode = (TextView) v.findViewById(R.id.profile_edit_alumni_code);
            eImpresso = (AppCompatEditText) v.findViewById(R.id.profile_edit_impresso);        // initialisation
            eDirection1 = (AppCompatEditText) v.findViewById(R.id.profile_edit_direction1);
            eJobRole = (AppCompatEditText) v.findViewById(R.id.profile_edit_jobrole);
            eEmail = (AppCompatEditText) v.findViewById(R.id.profile_edit_email);
            eDirection = (AppCompatEditText) v.findViewById(R.id.profile_edit_direction);
            eTelephone = (AppCompatEditText) v.findViewById(R.id.profile_edit_telephone);
            eLinkedIn = (AppCompatEditText) v.findViewById(R.id.profile_edit_linkedin);

            mCompanySearchListView = (ListView) v.findViewById(R.id.profile_edit_list_view);

            // The adapter holds this very list, so refreshCompanySearchList updates the results by
            // changing the list's contents.
            mCompanySearchList = new ArrayList<>();
            mAdapter = new AlumniCompanySearchListAdapter(getActivity(), mCompanySearchList);
            mCompanySearchListView.setAdapter(mAdapter);
            // Taps on a search result go to onItemClick, which fills the company fields.
            mCompanySearchListView.setOnItemClickListener(this);

            // Asks the server for the address list as soon as the portrait view is built.
            fetchDirectoryData();

            // The profile is stored in the static field before the view is filled, since later
            // edit and location calls read that field.
            if (getArguments().containsKey("com.melralor.content")) {

                if (b != null) {
                    profile = (ProfileVO) b.get("com.melralor.content");
                    refreshData(profile);
                }

            }


        } else {  //profile screen for landscape mode


            // Landscape shows the card full-screen with no action bar.
            activity.getSupportActionBar().hide();
            mLogo = (ImageView) v.findViewById(R.id.profile_image1);                                //initialise variables for textviews and views in the fragment
            mbarcode = (ImageView) v.findViewById(R.id.profile_barcode);
            mName = v.findViewById(R.id.profile_name);
            mProgram = v.findViewById(R.id.profile_program);
            mLevel = v.findViewById(R.id.profile_level);
            mRole = v.findViewById(R.id.profile_role);
            mErrorContainer = (RelativeLayout) v.findViewById(R.id.error_container);


            // Same argument key as in portrait; here only the card fields are filled.
            if (getArguments().containsKey("com.melralor.content")) {

                if (b != null) {
                    profile = (ProfileVO) b.get("com.melralor.content");
                    refreshDataLandscape(profile);
                }

            }

        }

        return v;

    }

    @Override
    public void onStart(){
        super.onStart();



    }

        /**
         * Inflates the menu and styles the edit title with a custom white font. toString() of the
         * spanned title still returns the plain string, which is what onOptionsItemSelected
         * compares.
         */
        @Override
        public void onCreateOptionsMenu (Menu menu, MenuInflater inflater){
            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(R.menu.profile_alumni_edit, menu);

            menuItem = menu.findItem(R.id.profile_edit_menuitem);

            String newTitle = getString(R.string.profile_menu_edit);
            SpannableString spannableTitle = new SpannableString(newTitle);
            spannableTitle.setSpan(new RelativeSizeSpan(1.0f), 0, newTitle.length(), 0);
            spannableTitle.setSpan(new TypefaceSpanCustom(getContext(), "GENTONA.otf", getResources().getColor(android.R.color.white)), 0, spannableTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            menuItem.setTitle(spannableTitle);
        }

    /**
     * Toggles between view and edit. The title reading "edit" means view mode, and any other title
     * means the form is open and this tap saves.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {
            case R.id.profile_edit_menuitem:

                // Entering edit mode: the title changes to the save string, the form replaces the
                // view, and the form is filled from the static profile.
                if (menuItem.getTitle().toString().equals(getString(R.string.profile_menu_edit))) {

                    String newTitle = getString(R.string.profile_menu_save);
                    SpannableString spannableTitle = new SpannableString(newTitle);
                    spannableTitle.setSpan(new RelativeSizeSpan(1.0f), 0, newTitle.length(), 0);
                    spannableTitle.setSpan(new TypefaceSpanCustom(getContext(), "GENTONA.otf", getResources().getColor(android.R.color.white)), 0, spannableTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                    menuItem.setTitle(spannableTitle);

                    mView.setVisibility(View.GONE);
                    mEdit.setVisibility(View.VISIBLE);
                    showEditableData(profile);
                    // Requests the area filters that the area picker later reads.
                    AreaMashupCall();

                } else{
                    // In edit mode the tap submits. The title is not set back here, so the form
                    // stays in save mode after this call.
                    profileEditMashupCall();
                }

                    // Consumes the event for this item; other items go to the superclass.
                    return true;


        }

            return super.onOptionsItemSelected(item);
    }

    /**
     * Fills the portrait view from the profile and wires the LinkedIn icon and location checkbox.
     * A null profile leaves the view untouched.
     */
    public void refreshData(ProfileVO mprofile) {


        if (mprofile != null) {
            // Remembered so the edit watchers can tell an unchanged email or phone from a new one.
            userEmail = mprofile.getPersonalEmail();
            userTelephone = mprofile.getPhone();

            // The callback swaps between the bordered photo on success and the error container on
            // failure.
            Picasso.get()
                    .load(image(mprofile.getImageLowResolution()))
                    .into(mLogo, new Callback() {
                        @Override
                        public void onSuccess() {

                            mLogo.setVisibility(View.VISIBLE);
                            mLogo.setBackground(getResources().getDrawable(R.drawable.image_border_background));

                            mErrorContainer.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {

                            mLogo.setVisibility(View.GONE);
                            mErrorContainer.setVisibility(View.VISIBLE);

                        }
                    });


            // The QR code shows a white icon while loading and on error.
            Picasso.get()
                    .load(image(mprofile.getQrCodeUrl()))
                    .error(R.drawable.qr_icon_white)
                    .placeholder(R.drawable.qr_icon_white)
                    .into(mbarcode);

            // Each field shows "-" for an empty string. The area shows the localized "any" text
            // instead, which the save check also treats as "no area".
            mEmail.setText(!mprofile.getPersonalEmail().equals("") ? mprofile.getPersonalEmail() : "-");
            mTelephone.setText(!mprofile.getPhone().equals("") ? mprofile.getPhone() : "-");
            mPosition.setText(!mprofile.getCompanyPosition().equals("") ? mprofile.getCompanyPosition() : "-");
            mArea.setText(!mprofile.getField_name().equals("") ? mprofile.getField_name() : getString(R.string.directory_filter_any));
            mName.setText(!mprofile.getFullName().equals("") ? mprofile.getFullName() : "-");
            mDirection.setText(!mprofile.getAddress1().equals("") ? mprofile.getAddress1() : "-");
            mDorection1.setText(!mprofile.getCompanyAddress().equals("") ? mprofile.getCompanyAddress() : "-");
            mImpresso.setText(!mprofile.getCompanyName().equals("") ? mprofile.getCompanyName() : "-");
            mAreaId.setText(!mprofile.getField_id().equals("") ? mprofile.getField_id() : "-");


            // An exception anywhere in this block stops the assignments after it, including
            // selectedCompanyRuc, jobModality and userId, and is only printed.
            try {

                mAlumniCode.setText(!mprofile.getCode().equals("") ? mprofile.getCode() : "-");
                mDepartment.setText(!mprofile.getDepartment().equals("") ? mprofile.getDepartment() : "-");
                mDistrict.setText(!mprofile.getDistrict().equals("") ? mprofile.getDistrict() : "-");
                mCity.setText(!mprofile.getProvince().equals("") ? mprofile.getProvince() : "-");
                mImpresso.setText(!mprofile.getCompanyName().equals("") ? mprofile.getCompanyName() : "-");

                mJobtype.setText(!mprofile.getWorkType().equals("") ? mprofile.getWorkType() : "-");

                mJobModal.setText(!mprofile.getEmploymentType().equals("") ? mprofile.getEmploymentType() : "-");
                mJobRole.setText(!mprofile.getCompanyPosition().equals("") ? mprofile.getCompanyPosition() : "-");

                selectedCompanyRuc = mprofile.getCompanyRuc();
                jobModality = mprofile.getModalities();
                userId = mprofile.getId();


            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only the exact string "YES" counts as working. Any other value shows "Sin Trabajo"
            // and hides the job details.
            if(mprofile.getJobStatus().equals("YES")){
                mJobStatus.setText("Trabajo");
                mViewHasJob.setVisibility(View.VISIBLE);
            }else{
                mJobStatus.setText("Sin Trabajo");
                mViewHasJob.setVisibility(View.GONE);
            }

            // With no LinkedIn URL, "-" text replaces the icon. With one, only the icon shows and
            // opens it.
            if (mprofile.getLinkedinUrl() == null || mprofile.getLinkedinUrl().equals("")) {
                mLinkedinText.setVisibility(View.VISIBLE);
                mLinkedinText.setText("-");
                mLinkedinImg.setVisibility(View.GONE);
            } else {

                mLinkedinText.setVisibility(View.GONE);
                mLinkedinImg.setVisibility(View.VISIBLE);
            }

            // The URL is read from the profile at tap time and opened with ACTION_VIEW.
            mLinkedinImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent openURL = new Intent(Intent.ACTION_VIEW, Uri.parse(mprofile.getLinkedinUrl()));
                    startActivity(openURL);

                }
            });

            // Mirrors the profile's sharing flag into preferences. Both branches store
            // allowEveryTime as true, so a later tick of the box connects at once instead of
            // showing the permission alert.
            SharedPreferences sharedPreferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);

            if (mprofile.isShareLocation()) {

                // The box's listener is attached further down, so on the first call these
                // setChecked calls do not fire it.
                locationshareCheckBox.setChecked(true);

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("allowEveryTime", true);
                editor.putBoolean("LocationShare", true);
                editor.commit();



            } else {

                locationshareCheckBox.setChecked(false);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("allowEveryTime", true);
                editor.putBoolean("LocationShare", false);
                editor.commit();



            }

            // The terms box mirrors shareWorkExp and is sent back as that field on save.
            if (mprofile.isShareWorkExp()) {
                mCheckTerms.setChecked(true);
            } else {
                mCheckTerms.setChecked(false);
            }


            // A tick starts location sharing (or asks first when allowEveryTime is false).
            // Unticking tells the server to stop sharing.
            locationshareCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    if (b) {

                        if (user.getBoolean("allowEveryTime", false)) {

                            // The box is already checked when this branch runs, so this call
                            // changes nothing and does not fire the listener again.
                            locationshareCheckBox.setChecked(true);

                            SharedPreferences sharedPreferences1 = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences1.edit();
                            editor.putBoolean("LocationShare", true);
                            editor.putBoolean("allowEveryTime", true);
                            editor.commit();

                            // A new dialog covers the connection, and showLocationError dismisses
                            // it if the connection or settings check fails.
                            mProgressDialog = new ProgressDialog(getActivity());
                            mProgressDialog.setMessage(getString(R.string.sending));
                            mProgressDialog.setCancelable(false);
                            mProgressDialog.show();
                            // Any earlier client is disconnected first, so only the new client's
                            // callbacks reach this fragment.
                            if (mGoogleApiClient != null) {
                                mGoogleApiClient.disconnect();
                            }
                            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                                    .addConnectionCallbacks(ProfilefragmentAlumni.this)
                                    .addOnConnectionFailedListener(ProfilefragmentAlumni.this)
                                    .addApi(LocationServices.API)
                                    .build();
                            // Connecting leads to onConnected or onConnectionFailed.
                            mGoogleApiClient.connect();


                        } else {
                            showAlert();
                        }

                    } else {
                        // Stop sharing: status "F" with both coordinates set to 0.0.
                        sendLocation("F", 0.0, 0.0);

                    }

                }
            });
            }

        }

    /**
     * Picasso refuses an empty path: an empty Uri goes to the error image or callback instead.
     */
    static Uri image(String url) {
        // Null is turned into an empty string first, so Uri.parse never receives null and a
        // missing URL is handled like an empty one.
        return Uri.parse(url == null ? "" : url);
    }

    /**
     * Fills the landscape card: photo, barcode, name, and program, level and role read from the
     * cached "userData" JSON.
     */
    public void refreshDataLandscape(ProfileVO mProfile) {


            if (mProfile != null) {


                Picasso.get()
                        .load(image(mProfile.getImageLowResolution()))
                        .into(mLogo, new Callback() {
                            @Override
                            public void onSuccess() {

                                mLogo.setVisibility(View.VISIBLE);
                                mLogo.setBackground(getResources().getDrawable(R.drawable.image_border_background));

                                mErrorContainer.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(Exception e) {

                                mLogo.setVisibility(View.GONE);
                                mErrorContainer.setVisibility(View.VISIBLE);

                            }
                        });

            // Unlike the portrait QR code, this loads the barcode URL, scaled with fit() to the
            // view, on a white placeholder.
            Picasso.get()
                    .load(image(mProfile.getBarCodeUrl()))
                    .error(R.color.white_color)
                    .placeholder(R.color.white_color)
                    .fit()
                    .into(mbarcode);


                mName.setText(!mProfile.getFullName().equals("") ? mProfile.getFullName() : "-");

            // These defaults stay whenever the JSON is missing or incomplete.
            String program = "-";
            String level = "-";
            String role = "-";

            try {

                // Only the first program is used. For example, if the first program lacks
                // "levelDescription", the program name is already set and the level stays "-".
                String userData = user.getString("userData", "");
                JSONObject json = JsonParser.createJSONObject(userData);
                JSONArray programs = json.getJSONArray("programs");
                JSONArray roles = json.getJSONArray("roles");

                program = programs.getJSONObject(0).getString("programName");
                level = programs.getJSONObject(0).getString("levelDescription");

                // Every role is checked, and the last one whose "profile" equals the stored
                // "profile" preference wins. For example, a role with profile "alumni" and
                // description "Egresado" gives "EGRESADO" when the preference is "alumni".
                for (int i = 0; i < roles.length(); i++) {

                    String profileName = roles.getJSONObject(i).getString("profile");

                    if (profileName.equals(user.getString("profile", ""))) {
                        role = roles.getJSONObject(i).getString("roleDescription").toUpperCase();
                    }
                }

            } catch (Exception e) {
            }


            // Empty strings from the JSON also show as "-".
            mProgram.setText(program.equals("") ? "-" : program);
            mLevel.setText(level.equals("") ? "-" : level);
            mRole.setText(!role.equals("") ? role : "-");


        }
    }
    /**
     * Fills the edit form from the profile and wires the watchers and touch handlers for
     * verification. It relies on refreshData having set userEmail, userTelephone and jobModality
     * first, and the suppression covers touch listeners that do not call performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void showEditableData(ProfileVO mprofile ){

        // A fresh edit session counts the company name as untouched, so an unchanged name passes
        // the save check.
        isCompanyNameEdited = false;

        //get values for spinners
        refreshDepartmentData();
        // The address spinners above are built even for a null profile. They read the static
        // profile, not this parameter.
        if (mprofile != null) {

            Picasso.get()
                    .load(image(mprofile.getQrCodeUrl()))
                    .error(R.color.white_color)
                    .placeholder(R.color.white_color)
                    .into(mbarcode);

            // Adapters are rebuilt on every entry into edit mode, each using the same item and
            // drop-down layouts.
            jobStatusSpinnerArrayAdapter = new ArrayAdapter<String>(getContext(), R.layout.alumni_spinner_item, jobStatus);
            jobStatusSpinnerArrayAdapter.setDropDownViewResource(R.layout.alumni_spinner_dropdown_item);

            sJobStatus.setAdapter(jobStatusSpinnerArrayAdapter);

            jobTypeSpinnerArrayAdapter = new ArrayAdapter<String>(getContext(), R.layout.alumni_spinner_item, jobType);
            jobTypeSpinnerArrayAdapter.setDropDownViewResource(R.layout.alumni_spinner_dropdown_item);

            sJobType.setAdapter(jobTypeSpinnerArrayAdapter);

            // Options come from the profile's modalities. The preselection loop below searches
            // jobModality, which refreshData filled from the same getter.
            jobModalitySpinnerArrayAdapter = new ArrayAdapter<String>(getContext(), R.layout.alumni_spinner_item, mprofile.getModalities());
            jobModalitySpinnerArrayAdapter.setDropDownViewResource(R.layout.alumni_spinner_dropdown_item);

            sJobModal.setAdapter(jobModalitySpinnerArrayAdapter);

            // "YES" becomes its display label, then the loop finds that label's index in the
            // spinner.
            String mJobStatusString = mprofile.getJobStatus().equals("YES") ? "Trabajo" : "Sin Trabajo";

            // The loops compare ignoring case, and the last match is kept. With no match the
            // spinner stays on its current position.
            for (int i = 0; i < jobStatus.length; i++) {
                if (jobStatus[i].toLowerCase().equals(mJobStatusString.toLowerCase())) {
                    sJobStatus.setSelection(i);
                }
            }

            for (int i = 0; i < jobType.length; i++) {
                if (jobType[i].toLowerCase().equals(mprofile.getWorkType().toLowerCase())) {
                    sJobType.setSelection(i);
                }
            }

            for (int i = 0; i < jobModality.size(); i++) {
                if (jobModality.get(i).toLowerCase().equals(mprofile.getEmploymentType().toLowerCase())) {
                    sJobModal.setSelection(i);
                }
            }



            // The job details section is visible only while "Trabajo" is selected.
            sJobStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                    String item = jobStatus[position];

                    String jobStatusString = "Trabajo";

                    if(item.toLowerCase().equals(jobStatusString.toLowerCase())){
                        mEditHasJob.setVisibility(View.VISIBLE);
                    }else{
                        mEditHasJob.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            eEmail.setText(mprofile.getPersonalEmail());
            eTelephone.setText(mprofile.getPhone());
            eJobRole.setText(mprofile.getCompanyPosition());
            eLinkedIn.setText(mprofile.getLinkedinUrl());

            // An empty or null area name falls back to the "any" text, which profileEditMashupCall
            // reads as "no area chosen".
            if (mprofile.getField_name() != null && !mprofile.getField_name().equals("")) {
                selectedAreaText = mprofile.getField_name();
            }else{
                selectedAreaText = getString(R.string.directory_filter_any);
            }

            eArea.setText(selectedAreaText);
            eDirection.setText(mprofile.getAddress1());
            eDirection1.setText(mprofile.getCompanyAddress());
            // The watcher is detached while the saved name is written, so loading the form neither
            // marks the name edited nor schedules a search.
            eImpresso.removeTextChangedListener(eImpressoTextWatcher);
            eImpresso.setText(mprofile.getCompanyName());
            eImpresso.addTextChangedListener(eImpressoTextWatcher);

            mEditAlumniCode.setText(mprofile.getCode());

            // Written again with the cursor moved to the end of the text; skipped when the value
            // is null.
            if (mprofile.getPersonalEmail() != null) {
                eEmail.setText(mprofile.getPersonalEmail());
                eEmail.setSelection(mprofile.getPersonalEmail().length());
            }

            if (mprofile.getPhone() != null) {
                eTelephone.setText(mprofile.getPhone());
                eTelephone.setSelection(mprofile.getPhone().length());
            }

            // Each entry into edit mode adds another watcher. A value that differs from the saved
            // email only in letter case counts as unchanged and needs no verification.
            eEmail.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence s, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {


                    String editedText = eEmail.getText().toString();

                    if (editedText.toLowerCase().equals(userEmail.toLowerCase())) {

                        eEmail.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        isEmailVerified = true;
                    } else {

                        // Shows the verify icon on the right and blocks saving until the email
                        // matches the saved value again.
                        eEmail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.verify_check_off_icon, 0);
                        isEmailVerified = false;
                    }
                }
            });


            // a tap on the right drawable requests a verification code for the new email
            eEmail.setOnTouchListener((view, motionEvent) -> {

                // A finger lift at or right of the right edge minus the total right padding, which
                // includes the drawable, counts as a tap on the icon.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (motionEvent.getRawX() >= eEmail.getRight() - eEmail.getTotalPaddingRight()) {

                        // A code is requested only while unverified and non-empty, sending type
                        // "email" with an empty phone.
                        if(!isEmailVerified){

                            if(eEmail.getText().toString().length() > 0){

                                SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                                HashMap<String, Object> params = new HashMap<>();
                                params.put("userId", sharedPreferences.getString("userId", ""));
                                params.put("name", sharedPreferences.getString("name", ""));
                                params.put("type", "email");
                                params.put("phone", "");
                                params.put("email", eEmail.getText().toString());

                                mProgressDialog.setMessage("Cargando. Por favor, espere.");
                                mProgressDialog.setCancelable(false);

                                ProfileTask task = new ProfileTask(getActivity(), mProgressDialog);
                                task.setKey("com.melralor.alumni");
                                task.executeTask("ACTION_GET_OTP_CLIENT", "getOTPClient", params);
                            }

                }return true;
                    }
            }
                // Any other touch is not consumed, so normal text editing continues; a lift on the
                // icon area is always consumed.
                return false;
        });

            // Same rule as the email watcher, applied to the phone number against userTelephone.
            eTelephone.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence s, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {


                    String editedText = eTelephone.getText().toString();

                    if (editedText.toLowerCase().equals(userTelephone.toLowerCase())) {

                        eTelephone.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        isTelephoneVerified = true;
                    } else {

                        eTelephone.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.verify_check_off_icon, 0);
                        isTelephoneVerified = false;
                    }
                }
            });


            // a tap on the right drawable requests a verification code for the new phone
            eTelephone.setOnTouchListener((view, motionEvent) -> {

                // Same hit test as the email field, requesting a code of type "phone" with an
                // empty email.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (motionEvent.getRawX() >= eTelephone.getRight() - eTelephone.getTotalPaddingRight()) {

                        if(!isTelephoneVerified){

                            if(eTelephone.getText().toString().length() > 0){

                                SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                                HashMap<String, Object> params = new HashMap<>();
                                params.put("userId", sharedPreferences.getString("userId", ""));
                                params.put("name", sharedPreferences.getString("name", ""));
                                params.put("type", "phone");
                                params.put("phone", eTelephone.getText().toString());
                                params.put("email", "");
                                mProgressDialog.setMessage("Cargando. Por favor, espere.");
                                mProgressDialog.setCancelable(false);

                                ProfileTask task = new ProfileTask(getActivity(), mProgressDialog);
                                task.setKey("com.melralor.alumni");
                                task.executeTask("ACTION_GET_OTP_CLIENT", "getOTPClient", params);
                            }

                }return true;
                    }
            }
                return false;
        });
        }
    }

    /**
     * onClickArea later reads its list from DirectoryModel under the same "com.melralor.alumni" key.
     */
    public void AreaMashupCall(){

        // Sends the cached user JSON, userNC, the "profile" preference as roleId and the user id.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        HashMap<String, Object> params = new HashMap<>();
        params.put("userData", sharedPreferences.getString("userData", ""));
        params.put("userNC", sharedPreferences.getString("userNC", ""));
        params.put("roleId", sharedPreferences.getString("profile", ""));
        params.put("userId", sharedPreferences.getString("userId", ""));

        mProgressDialog.setMessage("Cargando. Por favor, espere.");
        mProgressDialog.setCancelable(false);

        ProfileTask task = new ProfileTask(getActivity(), mProgressDialog);
        task.setKey("com.melralor.alumni");
        task.executeTask("GET_DIRECTORY_FILTERS", "directoryGetFilterClientV3", params);
    }

    /**
     * Validates the form and sends the full profile update. Three gates must pass: both
     * verifications, the company-name check, and at least one non-empty field.
     */
    public void profileEditMashupCall(){

        if(isTelephoneVerified && isEmailVerified && isEnteredCompanyExists(eImpresso.getText().toString())) {

            // At least one of these fields must be non-empty. Company name and LinkedIn alone do
            // not count, nor the area's "any" placeholder.
            if (eEmail.getText().toString().length() > 0 ||
                    eTelephone.getText().toString().length() > 0 ||
                    eJobRole.getText().toString().length() > 0 ||
                    !eArea.getText().toString().equals(getString(R.string.directory_filter_any)) ||
                    eDirection.getText().toString().length() > 0 ||
                    eDirection1.getText().toString().length() > 0 ) {

                // Only the "Trabajo" label becomes "YES"; the other option becomes "NO".
                String jobStatusString = sJobStatus.getSelectedItem().toString();

                if (jobStatusString.equals("Trabajo")) {
                    jobStatusString = "YES";
                } else {
                    jobStatusString = "NO";
                }

                // Nested address object. Each spinner at position 0 (the placeholder) sends an
                // empty string, otherwise the item's toString(). A JSONException is only printed
                // and leaves any later keys out.
                JSONObject addressJson = new JSONObject();

                try {
                    addressJson.put("address1", eDirection.getText().toString());

                    if (sDepartment.getSelectedItemPosition() > 0) {
                        addressJson.put("department", sDepartment.getSelectedItem().toString());
                    } else {
                        addressJson.put("department", "");
                    }

                    if (sDistrict.getSelectedItemPosition() > 0) {
                        addressJson.put("province", sDistrict.getSelectedItem().toString());
                    } else {
                        addressJson.put("province", "");
                    }

                    if (sCity.getSelectedItemPosition() > 0) {
                        addressJson.put("district", sCity.getSelectedItem().toString());
                    } else {
                        addressJson.put("district", "");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                mProgressDialog.setMessage("Cargando. Por favor, espere.");
                mProgressDialog.setCancelable(false);

                SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                HashMap<String, Object> params = new HashMap<>();
                // "userId" comes from preferences with a null default, while "id" is the profile's
                // own id.
                params.put("userId", sharedPreferences.getString("userId", null));
                params.put("email", eEmail.getText().toString());
                params.put("phone", eTelephone.getText().toString());
                params.put("jobStatus", jobStatusString);
                params.put("companyName", eImpresso.getText().toString());
                params.put("companyPosition", eJobRole.getText().toString());
                // Modality and work type are sent as the displayed labels.
                params.put("employmentType", sJobModal.getSelectedItem().toString());
                params.put("workType", sJobType.getSelectedItem().toString());
                params.put("linkedinUrl", eLinkedIn.getText().toString());
                // Booleans are sent as the strings "true" or "false".
                params.put("shareWorkExp", mCheckTerms.isChecked() + "");
                params.put("shareLocation", locationshareCheckBox.isChecked() + "");
                params.put("id", userId);
                params.put("address", addressJson);
                // The area picked in the popup wins; otherwise the profile's saved field id is
                // kept.
                params.put("field_id", selectedArea != null ? selectedArea : profile.getField_id());
                // The RUC from the last tapped search result, or from the profile if none was
                // picked.
                params.put("companyRuc", selectedCompanyRuc);
                params.put("companyAddress", eDirection1.getText().toString());
                ProfileTask task = new ProfileTask(getActivity(), mProgressDialog);
                task.setKey("com.melralor.alumni");
                task.executeTask("ACTION_UPDATE_ALUMNI_PROFILE", "profileUpdateAlumniClient", params);
            }else{
                Toast.makeText(getActivity(),"Please edit something..", Toast.LENGTH_SHORT).show();
            }
        }else{
            // A failing company check is reported first. Otherwise the failure was a pending email
            // or phone verification.
            if(!isEnteredCompanyExists(eImpresso.getText().toString())){
                Toast.makeText(getActivity(), "Empresa no encontrada", Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(getActivity(), getString(R.string.verification_not_done_alert), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Asks whether location may be shared. Allowing stores both flags as true and connects, while
     * refusing unticks the box and stores both as false.
     */
    public void showAlert() {

        builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(null);
        builder.setMessage(getString(R.string.alert_location_share_checkbox));

        builder.setPositiveButton("permitir", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Reached with the box already ticked, so this does not fire the checkbox listener
                // again.
                locationshareCheckBox.setChecked(true);

                SharedPreferences sharedPreferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("LocationShare", true);
                editor.putBoolean("allowEveryTime", true);
                editor.commit();



                mProgressDialog = new ProgressDialog(getActivity());
                mProgressDialog.setMessage(getString(R.string.sending));
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
                if (mGoogleApiClient != null) {
                    mGoogleApiClient.disconnect();
                }
                mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                        .addConnectionCallbacks(ProfilefragmentAlumni.this)
                        .addOnConnectionFailedListener(ProfilefragmentAlumni.this)
                        .addApi(LocationServices.API)
                        .build();

                mGoogleApiClient.connect();
            }
        });


        builder.setNegativeButton("No permitir", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // The box was ticked, so unticking fires the checkbox listener's unchecked branch,
                // which sends "F" with zero coordinates.
                locationshareCheckBox.setChecked(false);

                SharedPreferences sharedPreferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("LocationShare", false);
                editor.putBoolean("allowEveryTime", false);
                editor.commit();


            }
        });

        // Taps outside the dialog do not close it.
        final Dialog dialog = (Dialog) builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Tapping the photo shows the hint text fully opaque, then hides it after 3000 ms on the main
     * thread.
     */
    private View.OnClickListener imagePopup = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            mProfileClick.setAlpha(1);
            mProfileClick.setVisibility(View.VISIBLE);

            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> mProfileClick.setVisibility(View.GONE), 3000);
        }
    };


    /**
     * Reads the area list that DirectoryModel holds under the alumni key. An empty list opens
     * nothing.
     */
    private View.OnClickListener onClickArea = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mCareerItems = DirectoryModel.getInstance().getCampusList("com.melralor.alumni");

                if (mCareerItems.size() > 0) {
                    buildPopup(mCareerItems);

                }
            }
        };

    /**
     * Lists the item names in order, so the chosen index maps straight back to items. The dialog
     * cannot be cancelled, only closed by Cancel or a choice.
     */
    private void buildPopup(final List<DirectoryFiltersVO> items) {
        final AlertDialog.Builder popup = new AlertDialog.Builder(getActivity());
        popup.setCancelable(false);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice);
        for (int i = 0; i < items.size(); i++) {
            arrayAdapter.add(items.get(i).getName());
        }
        popup.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        popup.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

               String id = items.get(which).getId();
               String name = items.get(which).getName();




                eArea.setText(name);
                // The chosen id replaces the profile's field id in the next save.
                selectedArea = id;
            }
        });
        popup.show();
    }


    /**
     * Checks the location settings and sends a position. The last known location goes out at once;
     * with none, low-power updates are requested and onLocationChanged sends the first one.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Location mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_LOW_POWER)
                .setInterval(500)         // 500 milliseconds
                .setFastestInterval(1 * 1000); // 1 second, in milliseconds

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
        // Asks for the settings dialog to be shown whenever a change is needed; onResult handles
        // the outcome.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(ProfilefragmentAlumni.this);

        if (mLocation != null) {
            handleNewLocation(mLocation);
        } else {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }

    }

    /**
     * A suspended or failed connection unticks the box through showLocationError, which in turn
     * sends "F".
     */
    @Override
    public void onConnectionSuspended(int i) {
        showLocationError();

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        showLocationError();
    }

    /**
     * Only two outcomes act: RESOLUTION_REQUIRED opens the system settings prompt, and
     * SETTINGS_CHANGE_UNAVAILABLE reports an error. A success falls through with nothing to do.
     */
    @Override
    public void onResult(LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                try {
                    status.startResolutionForResult(getActivity(), REQUEST_CHECK_SETTINGS);
                } catch (IntentSender.SendIntentException e) {
                    showLocationError();
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                showLocationError();
                break;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // One fix is sent: the updates stop here, so a later one cannot undo unticking the box.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        handleNewLocation(location);
    }

    /**
     * Any received position is sent with sharing status "T".
     */
    private void handleNewLocation(Location location) {
        sendLocation("T", location.getLatitude(), location.getLongitude());
    }

    //send the location sharing status and position to the server
    public void sendLocation(String status, double latitude, double longitude) {

        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", user.getString("userId", ""));
        params.put("lang", "es");
        // "userData" is sent parsed into a JSON object, not as the stored string.
        params.put("userData", JsonParser.createJSONObject(user.getString("userData", "")));
        params.put("userNC", user.getString("userNC", ""));
        params.put("userToken", user.getString("userToken", ""));
        params.put("roleId", user.getString("profile", ""));
        params.put("userName", user.getString("name", ""));
        params.put("shouldShare", status);
        params.put("lat", latitude);
        params.put("longitude", longitude);

        JSONObject profileJson = new JSONObject();
        try {
            profileJson.put("email", profile.getPersonalEmail());
            profileJson.put("imageURL", profile.getImageLowResolution());
            profileJson.put("campus", profile.getCampus());
            profileJson.put("city", profile.getCity());
            profileJson.put("userId", user.getString("userId", ""));
            profileJson.put("address", profile.getAddress());
            profileJson.put("dni", profile.getDni());
            profileJson.put("barCodeURL", profile.getBarcodeUrl());
            profileJson.put("barCode", profile.getBarcode());


        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.put("profileInfo", profileJson);

        Log.d("profile","profile ===="+profileJson);

        // The same static dialog is reused, with the "sending" message and no cancel.
        mProgressDialog.setMessage(getString(R.string.sending));
        mProgressDialog.setCancelable(false);


        ProfileTask task = new ProfileTask(getActivity(), mProgressDialog);
        task.setKey("com.melralor.alumni");
        task.executeTask("ACTION_PROFILE_SHARE_MY_LOCATION_CHANGES_STATUS_CLIENT", "profileShareMyLocationChangeStatusClient", params);
    }

    /**
     * Dismisses the dialog if shown and unticks the box. If the box was ticked, unticking fires
     * its listener, which sends "F" with zero coordinates.
     */
    private void showLocationError() {

        if(mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }

        locationshareCheckBox.setChecked(false);
        Toast.makeText(getActivity(), "ERROR", Toast.LENGTH_SHORT).show();
    }

    /**
     * Requests the address list for role "alumni". The preference values default to null here
     * rather than an empty string.
     */
    void fetchDirectoryData() {

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", sharedPreferences.getString("userId", null));
        params.put("userNC", sharedPreferences.getString("userNC", null));
        params.put("roleId", "alumni");
        mProgressDialog.setMessage(getString(R.string.sending));

        ProfileTask task = new ProfileTask(getActivity(), mProgressDialog);
        task.setKey("com.melralor.alumni");
        task.executeTask("ACTION_GET_ADDRESS_LIST", "AddressListClient", params);

    }

    /**
     * Runs only if the activity handles configuration changes itself; a showing progress dialog is
     * dismissed.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mProgressDialog != null) {
            if(mProgressDialog.isShowing()){
                mProgressDialog.dismiss();
            }
        }


    }

    /**
     * Trims the text and turns each remaining space into "%20". For example, " abc  def " becomes
     * "abc%20%20def".
     */
    void fetchCompanySearchAddressList(String searchString) {

        HashMap<String, Object> params = new HashMap<>();

        params.put("searchText", searchString.trim().replaceAll(" ", "%20"));
        mProgressDialog.setMessage(getString(R.string.sending));

        ProfileTask task = new ProfileTask(getActivity(), mProgressDialog);
        task.setKey("com.melralor.alumni");
        task.executeTask("ACTION_GET_COMPANY_SEARCH_LIST", "companySearchClient", params);

    }

    /**
     * Builds the three address adapters over the shared lists, wires the cascade, then preselects
     * the profile's saved values with the listeners detached.
     */
    void refreshDepartmentData() {

        departmentSpinnerArrayAdapter = new ArrayAdapter<Department>(getContext(), R.layout.alumni_spinner_item, departmentArrayList);
        departmentSpinnerArrayAdapter.setDropDownViewResource(R.layout.alumni_spinner_dropdown_item);

        sDepartment.setAdapter(departmentSpinnerArrayAdapter);
        departmentSpinnerArrayAdapter.notifyDataSetChanged();

        districtSpinnerArrayAdapter = new ArrayAdapter<District>(getContext(), R.layout.alumni_spinner_item, filterDistrictArrayList);
        districtSpinnerArrayAdapter.setDropDownViewResource(R.layout.alumni_spinner_dropdown_item);

        sDistrict.setAdapter(districtSpinnerArrayAdapter);
        districtSpinnerArrayAdapter.notifyDataSetChanged();

        citySpinnerArrayAdapter = new ArrayAdapter<City>(getContext(), R.layout.alumni_spinner_item, filterCityArrayList);
        citySpinnerArrayAdapter.setDropDownViewResource(R.layout.alumni_spinner_dropdown_item);

        sCity.setAdapter(citySpinnerArrayAdapter);
        citySpinnerArrayAdapter.notifyDataSetChanged();

        sDepartment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                // The child spinner goes back to the placeholder before its list is refilled for
                // the new department.
                sDistrict.setSelection(0, false);
                districtSpinnerArrayAdapter.notifyDataSetChanged();
                // The position indexes departmentArrayList directly, since that list backs the
                // department adapter.
                int deptId = departmentArrayList.get(position).getId_departamento();
                // The list is refilled in place with the placeholder first. For example, deptId 15
                // gives the placeholder plus every district whose getId_dept() is 15.
                filterDistrictArrayList.clear();
                filterDistrictArrayList.add(districtObj);

                for (int i = 0; i < districtArrayList.size(); i++) {

                    if (districtArrayList.get(i).getId_dept() == deptId) {
                        filterDistrictArrayList.add(districtArrayList.get(i));
                    }
                }

                districtSpinnerArrayAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        sDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                sCity.setSelection(0, false);
                citySpinnerArrayAdapter.notifyDataSetChanged();

                // At position 0 this is the placeholder's id, so the city list gets only the
                // cities whose getProId() equals that value.
                int districtId = filterDistrictArrayList.get(position).getId_province();
                filterCityArrayList.clear();
                filterCityArrayList.add(cityObj);

                for (int i = 0; i < cityArrayList.size(); i++) {

                    if (cityArrayList.get(i).getProId() == districtId) {
                        filterCityArrayList.add(cityArrayList.get(i));
                    }
                }

                citySpinnerArrayAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        //preselect the profile's values without triggering the spinner callbacks

        for (int i = 0; i < departmentArrayList.size(); i++) {

            // Matches ignoring case. A match also rebuilds the district list by hand, since the
            // detached listener will not do it.
            if (departmentArrayList.get(i).getTitle().toLowerCase().equals(profile.getDepartment().toLowerCase())) {
                setSpinnerSelectionWithoutCallingListener(sDepartment, i);

                int deptId = departmentArrayList.get(i).getId_departamento();
                filterDistrictArrayList.clear();
                filterDistrictArrayList.add(districtObj);

                for (int j = 0; j < districtArrayList.size(); j++) {

                    if (districtArrayList.get(j).getId_dept() == deptId) {
                        filterDistrictArrayList.add(districtArrayList.get(j));
                    }
                }

                districtSpinnerArrayAdapter.notifyDataSetChanged();
            }
        }

        // If no department matched, this loop searches whatever the district list already held.
        for (int j = 0; j < filterDistrictArrayList.size(); j++) {

            // Provinces, matched against getProvince (saved as "province").
            if (filterDistrictArrayList.get(j).getTitle().toLowerCase().equals(profile.getProvince().toLowerCase())) {
                setSpinnerSelectionWithoutCallingListener(sDistrict, j);

                // Same filtering as the district listener, done here because that listener is
                // detached.
                int districtId = filterDistrictArrayList.get(j).getId_province();
                filterCityArrayList.clear();
                filterCityArrayList.add(cityObj);

                for (int b = 0; b < cityArrayList.size(); b++) {

                    if (cityArrayList.get(b).getProId() == districtId) {
                        filterCityArrayList.add(cityArrayList.get(b));
                    }

                }

                citySpinnerArrayAdapter.notifyDataSetChanged();
            }
        }

        // A match selects the city; with no match the spinner is left alone.
        for (int k = 0; k < filterCityArrayList.size(); k++) {

            // Districts, matched against getDistrict (saved as "district").
            if (filterCityArrayList.get(k).getTitle().toLowerCase().equals(profile.getDistrict().toLowerCase())) {
                setSpinnerSelectionWithoutCallingListener(sCity, k);
            }
        }

    }

    /**
     * A non-empty result replaces the list contents and shows the results panel. An empty one
     * hides the panel and shows a toast.
     */
    void refreshCompanySearchList(List<ProfileCompany> profileCompanyList) {

        if (profileCompanyList.size()>0) {
            mCompanySearchList.clear();
            mCompanySearchList.addAll(profileCompanyList);
            mAdapter.notifyDataSetChanged();

            mEditCompanySearchView.setVisibility(View.VISIBLE);

        } else {
            mEditCompanySearchView.setVisibility(View.GONE);
            Toast.makeText(getContext(), "Información no encontrada", Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Asks for the code sent to the new phone. Submit sends it for checking with type "phone" and
     * closes the dialog at once, without waiting for the answer.
     */
    void showPhoneVerificationDialog() {

        phoneVerificationDialog = new Dialog(activity);
        phoneVerificationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        phoneVerificationDialog.setCancelable(false);
        phoneVerificationDialog.setContentView(R.layout.phone_verification_dialog);
        // A transparent window background, so only the layout's own shape shows.
        phoneVerificationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        AppCompatEditText eCode = phoneVerificationDialog.findViewById(R.id.dialog_edit_code);
        Button cancelButton = phoneVerificationDialog.findViewById(R.id.dialog_cancel);
        Button submitButton = phoneVerificationDialog.findViewById(R.id.dialog_submit);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                phoneVerificationDialog.dismiss();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                HashMap<String, Object> params = new HashMap<>();
                params.put("userId", sharedPreferences.getString("userId", ""));
                params.put("code", eCode.getText().toString());
                params.put("type", "phone");

                mProgressDialog.setMessage("Cargando. Por favor, espere.");
                mProgressDialog.setCancelable(false);

                ProfileTask task = new ProfileTask(getActivity(), mProgressDialog);
                task.setKey("com.melralor.alumni");
                task.executeTask("ACTION_VERIFY_OTP_CLIENT", "verifyOTPClient", params);

                phoneVerificationDialog.dismiss();
            }
        });

        phoneVerificationDialog.show();
    }

    /**
     * Email twin of the phone dialog, sending the code with type "email".
     */
    void showEmailVerificationDialog() {

        emailVerificationDialog = new Dialog(activity);
        emailVerificationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        emailVerificationDialog.setCancelable(false);
        emailVerificationDialog.setContentView(R.layout.email_verification_dialog);
        emailVerificationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        AppCompatEditText eCode = emailVerificationDialog.findViewById(R.id.dialog_edit_code);
        Button cancelButton = emailVerificationDialog.findViewById(R.id.dialog_cancel);
        Button submitButton = emailVerificationDialog.findViewById(R.id.dialog_submit);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                emailVerificationDialog.dismiss();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                HashMap<String, Object> params = new HashMap<>();
                params.put("userId", sharedPreferences.getString("userId", ""));
                params.put("code", eCode.getText().toString());
                params.put("type", "email");

                mProgressDialog.setMessage("Cargando. Por favor, espere.");
                mProgressDialog.setCancelable(false);

                ProfileTask task = new ProfileTask(getActivity(), mProgressDialog);
                task.setKey("com.melralor.alumni");
                task.executeTask("ACTION_VERIFY_OTP_CLIENT", "verifyOTPClient", params);

                emailVerificationDialog.dismiss();
            }
        });

        emailVerificationDialog.show();

    }

    // searches companies once the user has stopped typing for DELAY milliseconds
    TextWatcher eImpressoTextWatcher = new TextWatcher() {
        // Debounce delay in milliseconds, on the main thread's clock.
        private final Handler timer = new Handler(Looper.getMainLooper());
        private final long DELAY = 4000;
        boolean isTyping = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(final Editable s) {

            // Any edit, even clearing the field, marks the name as edited. From then on saving
            // needs the name to match a search result.
            isCompanyNameEdited = true;

            if (!isTyping) {
                isTyping = true;
            }
            // Each edit drops the pending search and posts a new one. Only the last edit within
            // DELAY triggers a search. For example, typing five characters one second apart sends
            // one request, four seconds after the fifth.
            timer.removeCallbacksAndMessages(null);
            timer.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            isTyping = false;
                            // Runs on the main thread, where the field is read.
                            final  int length = eImpresso.getText().length();


                            // The Runnable already runs on the main thread, so runOnUiThread runs
                            // this at once. The text is read again here, but the length captured
                            // above decides.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // At least three characters start a search; for example "ab"
                                    // hides the panel and "abc" searches.
                                    if (length >= 3){
                                        fetchCompanySearchAddressList(eImpresso.getText().toString());
                                    }else {
                                        mEditCompanySearchView.setVisibility(View.GONE);
                                    }

                                }
                            });

                        }
                    },
                    DELAY
            );

        }

    };

    /**
     * Selects a position while the spinner's listener is detached. The selection and the reattach
     * are posted one after the other to the view's queue, so the listener comes back only after
     * the selection has been made.
     */
    private void setSpinnerSelectionWithoutCallingListener(final Spinner spinner, final int position) {

        final AdapterView.OnItemSelectedListener listener = spinner.getOnItemSelectedListener();

        spinner.setOnItemSelectedListener(null);
        spinner.post(() -> {
            spinner.setSelection(position);
            spinner.post(() -> spinner.setOnItemSelectedListener(listener));
        });
    }

    /**
     * Picking a result fills the company address, keeps its RUC and writes its name with the
     * watcher detached, so no new search starts. Since that name equals a list entry,
     * isEnteredCompanyExists then passes.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        ProfileCompany company = mAdapter.getItem(i);
        eDirection1.setText(company.getS_direccion());

        mEditCompanySearchView.setVisibility(View.GONE);

        selectedCompanyRuc = company.getS_ruc();

        eImpresso.removeTextChangedListener(eImpressoTextWatcher);
        eImpresso.setText(company.getS_razonsocial());
        eImpresso.addTextChangedListener(eImpressoTextWatcher);
    }

    /**
     * The static dialog is closed when the fragment stops, so it does not stay over another
     * screen.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Releases the location client, if one was built, before the fragment goes away.
     */
    @Override
    public void onDestroy() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * An untouched name always passes. Otherwise it must equal some result's name ignoring case:
     * with a result "ABC SAC", typing "abc sac" passes and "abc" fails.
     */
    boolean isEnteredCompanyExists(String enteredCompanyName){
        boolean result = false;

        if(isCompanyNameEdited){
            for (int i = 0; i < mCompanySearchList.size(); i++) {
                if (mCompanySearchList.get(i).getS_razonsocial().toLowerCase().equals(enteredCompanyName.toLowerCase())) {
                    result = true;
                }
            }
        }else {
            result =true;
        }

        return result;
    }
}
