/*
 * Shows one directory entry's profile, read from the argument bundle's content map, and sets up a
 * single action button. For someone else's entry, the button opens a new conversation in
 * MessageActivity when the entry's exist flag is "true"; otherwise it sends an invitation through
 * DirectoryTask with a non-cancelable progress dialog. On the viewer's own entry the button is
 * grey and does nothing. A message activity returning code 200 makes this screen's activity report
 * 200 too.
 */
package com.melralor.upn.directory;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.upn.R;
import com.melralor.upn.app.Constants;
import com.melralor.upn.directory.model.DirectoryVO;
import com.melralor.upn.message.MessageActivity;
import com.melralor.upn.message.MessageConstants;
import com.melralor.upn.participant.model.ParticipantVO;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class DirectoryDetailFragment extends FragmentMelralor {

    private final static String SCREEN_NAME = "DIRECTORY DETAIL";

    /**
     * Set only from the arguments in onCreateView; the click listeners read it and are attached
     * only when it is non-null.
     */
    private DirectoryVO directory;
    /**
     * App-private preferences named after the package, read for userId, name and userData.
     */
    private SharedPreferences user;

    /**
     * Static, so all instances share one dialog; it is created per invitation, handed to
     * DirectoryTask, and dropped in onDestroy.
     */
    public static ProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.directory_detail_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;
        ((ActivityMelralor) getActivity()).setTitle(getString(R.string.dash_profile));

        ImageView image = (ImageView) view.findViewById(R.id.directory_image);
        TextView name = (TextView) view.findViewById(R.id.directory_name);
        TextView yearTitle = (TextView) view.findViewById(R.id.directory_year_title);
        TextView career = (TextView) view.findViewById(R.id.directory_career);
        TextView campus = (TextView) view.findViewById(R.id.directory_campus);
        TextView year = (TextView) view.findViewById(R.id.directory_year);
        TextView employeeCompanyName = (TextView) view.findViewById(R.id.directory_company_name);
        TextView employeeCompanyPosition = (TextView) view.findViewById(R.id.directory_company_position);
        TextView employeeWorkType = (TextView) view.findViewById(R.id.directory_employee_work_type);
        LinearLayout workInformationLayout = (LinearLayout) view.findViewById(R.id.directory_employee_work_information_layout);
        Button invitation = (Button) view.findViewById(R.id.directory_send_message);

        // The entry is read from com.melralor.content under KEY_DIRECTORY. Without it, the layout is
        // returned unfilled.
        if (getArguments().containsKey("com.melralor.content")) {
            HashMap<String, Object> content = (HashMap<String, Object>) getArguments().get("com.melralor.content");
            if (content != null && content.containsKey(DirectoryConstants.KEY_DIRECTORY)) {
                directory = (DirectoryVO) content.get(DirectoryConstants.KEY_DIRECTORY);
            }
        }
        // Without an entry every view stays as inflated and the button has no listener.
        if (directory != null) {

            //Directory Title View
            campus.setText(directory.getCampus());
            year.setText(directory.getGeneration());
            career.setText(directory.getCourse());
            name.setText(directory.getFullName());
            // An empty company, position or work type string shows as "-".
            if(directory.getCompany().equals("")){
                employeeCompanyName.setText("-");
            }else{
                employeeCompanyName.setText(directory.getCompany());
            }
            if(directory.getCompanyPosition().equals("")){
                employeeCompanyPosition.setText("-");
            }else{
                employeeCompanyPosition.setText(directory.getCompanyPosition());
            }
            if(directory.getWorkType().equals("")){
                employeeWorkType.setText("-");
            }else{
                employeeWorkType.setText(directory.getWorkType());
            }
            // The user image comes first and imageURL is only the fallback; the default avatar
            // shows while loading and on error.
            if (directory.getUserImage() != null) {
                Picasso.get().load(directory.getUserImage()).error(R.drawable.userimage_large).placeholder(R.drawable.userimage_large).into(image);
            } else {
                Picasso.get().load(directory.getImageURL()).error(R.drawable.userimage_large).placeholder(R.drawable.userimage_large).into(image);
            }

            if(directory.isShareWorkExp()){
                workInformationLayout.setVisibility(View.VISIBLE);
            }else{
                // INVISIBLE hides the work details but keeps their space in the layout, unlike
                // GONE.
                workInformationLayout.setVisibility(View.INVISIBLE);
            }

            //Button Invitation Layout
            user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            // The stored userId is compared with the entry's userId, ignoring case. On one's own
            // entry the button stays grey with no listener.
            if (!user.getString("userId", "").equalsIgnoreCase(directory.getUserId())) {
                invitation.setBackgroundColor(getResources().getColor(R.color.second_color));
                // "true" in any case gets the message action; any other value, "false" included,
                // gets the invitation.
                if (directory.getExist().equalsIgnoreCase("true")) {
                    invitation.setOnClickListener(onClickContact);
                    invitation.setText(R.string.directory_send_message);
                } else {
                    invitation.setOnClickListener(sendInvitation);
                    invitation.setText(R.string.directory_invite);
                }
            } else {
                invitation.setBackgroundColor(getResources().getColor(R.color.grey));
                invitation.setText(R.string.directory_send_message);
            }

        }
        return view;
    }

    @Override
    public void onDestroy() {
        mProgressDialog = null;
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The conversation is started with request code 200, so only a result of 200 is passed on.
        if (requestCode == resultCode) {
            Intent returnIntent = new Intent();
            getActivity().setResult(200, returnIntent);
        }
    }

    /**
     * Starts MessageActivity for a new conversation whose only participant, keyed 0, is this
     * entry's user, with the origin tagged as "directory"; request code 200 ties the reply to
     * onActivityResult.
     */
    private View.OnClickListener onClickContact = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HashMap<String, Object> newConversation = new HashMap<>();

            newConversation.put("com.melralor.type", MessageConstants.TYPE.NEW);
            newConversation.put("from", "directory");

            ParticipantVO participantVO = new ParticipantVO();
            // The participant id is the entry's userId, the same value compared with the viewer's
            // own userId.
            participantVO.setId(directory.getUserId());
            participantVO.setName(directory.getFullName());
            participantVO.setStatusIcon("no.png");
            participantVO.setIconImage(directory.getUserImage());
            // The user image serves as both icon and full image, and the full name as both name
            // and username.
            participantVO.setFullImage(directory.getUserImage());
            participantVO.setProfileName(directory.getProfileName());
            participantVO.setUsername(directory.getFullName());
            participantVO.setRosterData(directory.getRosterData());

            HashMap<Integer, ParticipantVO> participants = new HashMap();
            participants.put(0, participantVO);
            newConversation.put("participant", participants);

            Intent intent = new Intent(getActivity(), MessageActivity.class);
            intent.putExtra("com.melralor.content", newConversation);
            startActivityForResult(intent, 200);
        }
    };

    /**
     * Builds the invitation payload from the viewer's stored name (falling back to "-") and the
     * entry's name and email, with the language fixed to "es", then passes it to DirectoryTask
     * under SEND_INVITATION.
     */
    private View.OnClickListener sendInvitation = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HashMap<String, Object> invitate = new HashMap<>();
            invitate.put("senderName", user.getString("name","-"));
            invitate.put("recipientName",directory.getFullName());
            invitate.put("email",directory.getEmail());
            invitate.put("lang","es");
            // The stored userData string is turned into JSON by Constants.getUserDataJSON; null is
            // passed when nothing is stored.
            invitate.put("userData",Constants.getUserDataJSON(user.getString("userData", null)));

            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(getString(R.string.sending));
            mProgressDialog.setIndeterminate(true);
            // Not cancelable, so the user can't dismiss it; it isn't shown here but is handed to
            // DirectoryTask.
            mProgressDialog.setCancelable(false);

            DirectoryTask directoryTask = new DirectoryTask(getActivity(), mProgressDialog);
            directoryTask.executeTask(DirectoryConstants.SEND_INVITATION, DirectoryConstants.DIRECTORY_SEND_CONTACT_CLIENT, invitate);

        }
    };

    /**
     * Opens a chooser for apps that handle a plain-text send addressed to the given email; if none
     * can take it, a short toast reports the failure.
     */
    public void sendEmail(String email) {
        String[] TO = {email};
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        try {
            getActivity().startActivity(Intent.createChooser(emailIntent, getActivity().getString(R.string.course_detail_choose_email)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.course_detail_error_send_email), Toast.LENGTH_SHORT).show();
        }
    }
}
