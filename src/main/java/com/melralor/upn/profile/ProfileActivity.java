/*
 * Shows the student card and keeps it up to date. onCreate fills the views from the cached
 * ProfileModel entry for the intent's key and then starts a ProfileTask with that key. The static
 * key and isVisible let code outside this instance tell whether a reply still belongs to an open
 * card. refreshData takes the name fallback and photo URL from the login preferences and the QR or
 * bar code URL from the profile.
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
import com.melralor.upn.R;
import com.melralor.upn.profile.model.ProfileModel;
import com.melralor.upn.profile.model.ProfileVO;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

/**
 * Student card: name, photo, career and student code, with the QR code in portrait and the bar
 * code in landscape. It shows the cached profile at once, then starts a ProfileTask to fetch it
 * again; the task calls refreshData while this screen is visible with the same key.
 */
public class ProfileActivity extends ActivityMelralor {

    private static final String SCREEN_NAME = "PROFILE STUDENT";
    private SharedPreferences user;

    private TextView mName;
    private TextView mCareer;
    private TextView mStatus;

    private ImageView mImage;
    private ImageView mQRImage;

    /**
     * Static, so it holds the key of the most recently created card, and ProfileTask's key can be
     * compared with it.
     */
    public static String key;
    /**
     * Set true in onCreate and false in onDestroy; being static, one flag is shared by every
     * instance.
     */
    public static boolean isVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_student);
        isVisible = true;

        user = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        // Only the natural rotation keeps the action bar with a title; any other rotation,
        // including upside down, hides it so the code image gets the space.
        int rotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        if (rotation == Surface.ROTATION_0) {
            this.setTitle(getString(R.string.profile_title_student));
        } else {
            getSupportActionBar().hide();
        }

        mName = findViewById(R.id.profile_name);
        mCareer = findViewById(R.id.profile_career);
        mStatus = findViewById(R.id.profile_status);
        mImage = findViewById(R.id.profile_img);
        mQRImage = findViewById(R.id.profile_qr);

        // Null when the intent has no such extra; the same value goes to both the model lookup and
        // the task.
        key = getIntent().getStringExtra("com.melralor.key");

        // Shows whatever is cached right away; a null profile leaves the views as inflated until
        // the task answers.
        refreshData(ProfileModel.getInstance().getProfile(key));
        executeTask();
    }

    public void refreshData(final ProfileVO profile) {
        if (profile == null) {
            return;
        }
        String name = profile.getFullName();
        // An empty or missing full name falls back to the "name" preference saved at login, and to
        // "" if that is missing too.
        mName.setText(name != null && name.length() > 0 ? name : user.getString("name", ""));
        mCareer.setText(profile.getCareer());
        mCareer.setVisibility(profile.getCareer() == null || profile.getCareer().length() == 0 ? View.GONE : View.VISIBLE);
        mStatus.setText(profile.getCode());

        // The photo comes from the login preferences, not from the profile; the placeholder shows
        // while it loads, when it fails, and when no URL is stored.
        String imgUrl = user.getString("imgUrl", "");
        if (imgUrl.length() > 0) {
            Picasso.get().load(imgUrl)
                    .error(R.drawable.user_img_placeholder)
                    .placeholder(R.drawable.user_img_placeholder)
                    .into(mImage);
        } else {
            mImage.setImageResource(R.drawable.user_img_placeholder);
        }

        // QR code in portrait, bar code in landscape
        String codeUrl = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                ? profile.getQrCodeUrl() : profile.getBarCodeUrl();
        // The choice above uses the configuration orientation, not the display rotation that set
        // the title; with no URL the white QR icon is shown instead.
        if (codeUrl != null && codeUrl.length() > 0) {
            Picasso.get().load(codeUrl)
                    .error(R.drawable.qr_icon_white)
                    .placeholder(R.drawable.qr_icon_white)
                    .into(mQRImage);
        } else {
            mQRImage.setImageResource(R.drawable.qr_icon_white);
        }
    }

    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> parameters = new HashMap<>();
        // Each value defaults to "" when the preference is missing; userData is stored as JSON
        // text and is parsed back into an object here.
        parameters.put("userId", user.getString("userId", ""));
        parameters.put("userData", JsonParser.createJSONObject(user.getString("userData", "")));
        parameters.put("userNC", user.getString("userNC", ""));
        parameters.put("userToken", user.getString("userToken", ""));
        // The role is read from the "profile" preference, not from "roleId".
        parameters.put("roleId", user.getString("profile", ""));
        return parameters;
    }

    private void executeTask() {
        ProfileTask task = new ProfileTask(this);
        // The key goes with the task so its reply can be matched against the card's static key.
        task.setKey(key);
        task.executeTask("ACTION_GET_PROFILE", "profileClient", getParameters());
    }

    @Override
    public void setKeyModule() {

    }

    @Override
    public void removeModel() {
        // Clears the whole ProfileModel singleton, not just the entry for this key.
        ProfileModel.getInstance().removeModel();
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy, so any reply that arrives from here on finds the card no
        // longer visible.
        isVisible = false;
        super.onDestroy();
    }
}
