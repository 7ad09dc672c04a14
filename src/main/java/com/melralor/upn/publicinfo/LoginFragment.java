/*
 * Username-and-password login screen, reached through the professor choice. onCreateView builds
 * the privacy link in the disclaimer from a saved URL JSON, wires a checkbox that sets
 * privacyflag, and hooks the login and how-to-login buttons. Login proceeds only when the box is
 * ticked and both fields are non-blank; otherwise a shared alert builder shows the matching
 * message. The static isVisible is set true in onCreateView and onResume and false in onPause.
 */
package com.melralor.upn.publicinfo;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.CustomLinkMovementMethod;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.Role;
import com.melralor.upn.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends FragmentMelralor {
    // Fields for the values entered by users
    private EditText mUsernameTextView;
    private EditText mPasswordTextView;
    private boolean privacyflag;
    /**
     * Static, so it reflects whichever LoginFragment instance last changed it.
     */
    public static boolean isVisible = false;
    PublicInfoActivity activity;
    AlertDialog.Builder alert;
    private static final String SCREEN_NAME = "LOGIN";
    private SharedPreferences user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        String href = "";
        View layout = inflater.inflate(R.layout.login_view_normal_p_style1, container, false);
        user = getActivity().getSharedPreferences(getActivity().getPackageName(), 0);
        try {
            // If urls is absent or not valid JSON, the JSONException is caught and href keeps its
            // initial value; if only the privacy key is absent, the default link passed to
            // JsonParser is used.
            JSONObject json = new JSONObject(user.getString("urls", ""));
            // The "privacy" entry is the link itself.
            String urlName = JsonParser.getString(json, "privacy", "http://www.university.example/es/politica-privacidad");
            href = urlName;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        isVisible = true;
        // The cast requires the host to be PublicInfoActivity; any other host throws
        // ClassCastException.
        activity = (PublicInfoActivity) getActivity();
        activity.getSupportActionBar().hide();
        TextView privacyText = (TextView) layout.findViewById(R.id.privicytext);
        // login_disclaimer is used as a format string that receives href, and the result is parsed
        // as HTML so CustomLinkMovementMethod can make the link clickable.
        String html = String.format(getResources().getString(R.string.login_disclaimer), href);
        privacyText.setMovementMethod(CustomLinkMovementMethod.getInstance(getActivity()));
        privacyText.setText(Html.fromHtml(html));

        String alertString = getString(R.string.ok);

        Button loginBtn = (Button ) layout.findViewById(R.id.login_btn);
        Button howToLoginBtn = (Button ) layout.findViewById(R.id.howtologin_btn);
        mUsernameTextView = (EditText) layout.findViewById(R.id.username_edit_text);
        mPasswordTextView = (EditText) layout.findViewById(R.id.password_edit_text);
        CheckBox toggle = (CheckBox) layout.findViewById(R.id.privacytoggle);

        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                privacyflag = isChecked;
            }
        });

        // One builder serves every alert: its message is replaced before each show, and the OK
        // button, with no listener, only closes the dialog.
        alert = new AlertDialog.Builder(getActivity());
        alert.setPositiveButton(alertString,null);


        loginBtn.setOnClickListener(onClickLogin);
        howToLoginBtn.setOnClickListener(onClickHowToLogin);

        return layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    private void doLoginAction(String username, String password) {
        // trim makes fields holding only spaces count as empty, but the untrimmed values are sent.
        // This path always logs in with the professor role and profile through authLoginClientV3.
        if (username.trim().length() > 0 && password.trim().length() > 0) {
            HashMap<String, Object> userMap = new HashMap<>();
            userMap.put("username", username);
            userMap.put("password", password);

            LoginTask loginTask = new LoginTask(getActivity(), true);
            loginTask.setRole(Role.PROFESSOR.getRole(), Role.PROFILE_PROFESSOR.getRole());
            loginTask.executeTask("ACTION_LOGIN", "authLoginClientV3", userMap);
        } else {
            alert.setMessage(getString(R.string.login_alert_user_and_pass));
            alert.show();
        }
    }

    /**
     * Sends lang es with the same action and method names that LoginConstants defines for the help
     * request.
     */
    private void doHowToLoginAction() {
        HashMap<String, Object> userMap = new HashMap<>();
        userMap.put("lang", "es");

        LoginTask loginTask = new LoginTask(getActivity(), true);
        loginTask.executeTask("ACTION_HOW_TO_LOGIN", "authLoginHelp", userMap);
    }

    private View.OnClickListener onClickLogin = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With the box ticked, doLoginAction does its own blank check; without it, filled
            // fields get the disclaimer alert and blank ones the user-and-password alert. For
            // example, user a with a password of one space gets the user-and-password alert either
            // way.
            if (privacyflag) {
                doLoginAction(mUsernameTextView.getText().toString(), mPasswordTextView.getText().toString());
            } else {
                if (mUsernameTextView.getText() != null && !mUsernameTextView.getText().toString().trim().equals("") && mPasswordTextView.getText() != null && !mPasswordTextView.getText().toString().trim().equals("")) {
                    alert.setMessage(getString(R.string.login_disclaimer_alert));
                    alert.show();
                } else {
                    alert.setMessage(getString(R.string.login_alert_user_and_pass));
                    alert.show();
                }
            }
        }
    };

    private View.OnClickListener onClickHowToLogin = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doHowToLoginAction();
        }
    };

    private View.OnTouchListener onTouch = new View.OnTouchListener() {
        @Override
        @TargetApi(11)
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                v.setAlpha(0.5f);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setAlpha(1.0f);
            }
            return false;
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Restores the flag that onPause clears, so it is true only while this screen is resumed.
        isVisible = true;

    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }
}
