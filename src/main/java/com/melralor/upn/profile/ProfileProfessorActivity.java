/*
 * Shows the signed-in user's profile card: the name and photo come from the app's private
 * SharedPreferences, while the QR or bar code image comes from the ProfileVO cached in
 * ProfileModel under the key passed in the launching intent. onCreate must find the views and read
 * the key before refreshData runs, because refreshData writes into those views and reads the
 * preferences field. After drawing from the cache, onCreate starts a ProfileTask for the same key
 * with the stored credentials. The public static key and isVisible are set by this activity and
 * can be read from anywhere; isVisible is true from onCreate until onDestroy.
 */
package com.melralor.upn.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.Role;
import com.melralor.appcore.utils.SettingsHelp;
import com.melralor.upn.R;
import com.melralor.upn.profile.model.ProfileModel;
import com.melralor.upn.profile.model.ProfileVO;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class ProfileProfessorActivity extends ActivityMelralor implements SettingsHelp {

    private static final String SCREEN_NAME = "PROFILE";
    /**
     * Opened in onCreate and read by refreshData, so refreshData must not be called before
     * onCreate has run.
     */
    private SharedPreferences user;

    private TextView mName;
    private TextView mCareer;
    private TextView mStatus;

    private ImageView mImage;
    private ImageView mQRImage;
    private ImageView mLogo;

    /**
     * Shared by every instance. Each onCreate overwrites it with its own intent's extra, which is
     * null when the extra is absent.
     */
    public static String key;
    public static Context context;

    /**
     * Null until the first onCreate, then true until onDestroy sets it to false.
     */
    public static Boolean isVisible;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_professor);
        screenName = SCREEN_NAME;
        isVisible = true;

        user = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        String role = user.getString("profile", "");

        // At the natural rotation (ROTATION_0) the action bar stays and its title is picked by
        // role. Any other rotation hides the bar instead.
        int rotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        if (rotation == Surface.ROTATION_0) {
            // Only the student role gets the student title. Any other value, including the empty
            // default when no role is stored, gets the general title.
            if (Role.PROFILE_STUDENT.getRole().equals(role)) {
                this.setTitle(getString(R.string.profile_title_student));
            } else {
                this.setTitle(getString(R.string.profile_title));
            }
        } else {
            getSupportActionBar().hide();
        }

        mName = findViewById(R.id.profile_name);
        mCareer = findViewById(R.id.profile_career);
        mStatus = findViewById(R.id.profile_status);

        mImage =  findViewById(R.id.profile_img);
        mQRImage = findViewById(R.id.profile_qr);
        mLogo = findViewById(R.id.profile_logo);

        key = getIntent().getStringExtra("com.melralor.key");

        // Draws from the cache first. For a key with no entry, getProfile stores a placeholder and
        // returns null, so refreshData then only hides the career line.
        refreshData(ProfileModel.getInstance().getProfile(key));
        // Then starts a ProfileTask for the same key, sending the stored user credentials built by
        // getParameters.
        executeTask();


    }

    /**
     * The name and photo URL are read from SharedPreferences, not from the profile. A null profile
     * leaves every view untouched except the career line.
     */
    public void refreshData(final ProfileVO profile) {
        if (profile != null) {
            mName.setText(user.getString("name", ""));

            String imgUrl = user.getString("imgUrl", "");
            // Both a failed load and a load still in progress show the same placeholder drawable.
            Picasso.get().load(ProfilefragmentAlumni.image(imgUrl))
                    .error(R.drawable.user_img_placeholder)
                    .placeholder(R.drawable.user_img_placeholder)
                    .into(mImage);

            // QR code in portrait, bar code in landscape
            int orientation = this.getResources().getConfiguration().orientation;
            // Any non-portrait configuration, including an undefined one, takes the bar code
            // branch. Both branches draw into the same ImageView.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                Picasso.get().load(ProfilefragmentAlumni.image(profile.getQrCodeUrl()))
                        .error(android.R.color.white)
                        .placeholder(android.R.color.white)
                        .into(mQRImage);
            } else {
                Picasso.get().load(ProfilefragmentAlumni.image(profile.getBarCodeUrl()))
                        .error(android.R.color.white)
                        .placeholder(android.R.color.white)
                        .into(mQRImage);
            }
        }

        // Runs whether or not a profile was given, so the career line is hidden on every call.
        mCareer.setVisibility(View.GONE);




    }

    /**
     * Each missing preference becomes an empty string. userData is first turned into a JSON object
     * by JsonParser, and roleId is copied from the "profile" preference.
     */
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> parameters = new HashMap<>();
        SharedPreferences user = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        parameters.put("userId", user.getString("userId", ""));
        parameters.put("userData", JsonParser.createJSONObject(user.getString("userData", "")));
        parameters.put("userNC", user.getString("userNC", ""));
        parameters.put("userToken", user.getString("userToken", ""));
        parameters.put("roleId", user.getString("profile", ""));
        return parameters;
    }

    private void executeTask() {
        ProfileTask task = new ProfileTask(this);
        task.setKey(key);
        task.executeTask("ACTION_GET_PROFILE_PROFESSOR", "profileClient", getParameters());
    }

    @Override
    public void setKeyModule() {

    }

    @Override
    public HashMap<String, String> getHelp(String currentScreen) {
        // No help entries are offered for this screen, so callers of getHelp receive null.
        return  null;
    }

    @Override
    public void removeModel() {
        // Clears the whole shared cache and truncates its file, covering every key and not only
        // this screen's.
        ProfileModel.getInstance().removeModel();

    }

    @Override
    protected void onDestroy() {
        // The flag is cleared before the superclass teardown runs.
        isVisible = false;
        super.onDestroy();
    }


}
