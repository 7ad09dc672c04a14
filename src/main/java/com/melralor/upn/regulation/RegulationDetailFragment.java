/*
 * Shows one DocumentsVO, read from the "DOCUMENTS" argument, with its title and update text, and
 * offers two actions. The download row opens type_data as a URI when the type is link or file, or
 * pushes a WebFragment when the type is text. The send row validates the typed address and starts
 * a RegulationTask with ACTION_SEND_EMAIL, handing this fragment to the task first so that the
 * task's success dialog can pop the "DETAIL" back-stack entry and return to the list. The static
 * activity and email fields are set in onCreateView and read by the click listeners.
 */
package com.melralor.upn.regulation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.upn.R;
import com.melralor.upn.regulation.model.DocumentsVO;

import java.util.HashMap;

public class RegulationDetailFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "REGULATION DETAIL";

    public static RegulationActivity activity;
    private DocumentsVO documentsVO;
    public static AlertDialog.Builder alert;
    RegulationTask directoryTask;
    static EditText email;

    private View.OnClickListener download = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {

            // The type is compared in lower case, so "LINK" or "File" also match; any other type,
            // including the empty string the parser stores for a missing field, makes the click do
            // nothing.
            if(documentsVO.getType().toLowerCase().equals("link") || documentsVO.getType().toLowerCase().equals("file")){
                try{
                    String url =  documentsVO.getType_data();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                } catch (Exception e){
                    // Any failure to parse the URI or start a viewer, for example when no app can
                    // handle it, ends in a short default-error toast instead of a crash.
                    Toast.makeText(getContext(), getString(R.string.defaultError), Toast.LENGTH_SHORT).show();
                }
            } else if (documentsVO.getType().toLowerCase().equals("text")){
                FragmentManager fragmentManager0 = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction0 = fragmentManager0.beginTransaction();
                Bundle bundle = new Bundle();
                // WebFragment receives the whole document under "DOCUMENT", and the "WEB"
                // back-stack entry lets back return to this detail screen.
                bundle.putSerializable("DOCUMENT", documentsVO);
                WebFragment fragment = new WebFragment();
                fragment.setArguments(bundle);
                transaction0.replace(R.id.main_container, fragment);
                transaction0.addToBackStack("WEB");
                transaction0.commit();
                fragmentManager0.executePendingTransactions();
            }


        }
    };


    private View.OnClickListener sendEmail = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {

            // Blank or whitespace-only input gets the "enter email" toast. Validation and the sent
            // address use the trimmed text, so a space left by the keyboard does not fail it.
            String address = email.getText().toString().trim();
            if(address.length() > 0) {
                if(!isValidEmail(address)) {
                    Toast.makeText(activity, "Introduzca la ID de correo electrónico correcta", Toast.LENGTH_SHORT).show();
                } else {
                    // The request sends the chosen address as userTo and the document's type_data
                    // as message.
                    HashMap<String, Object> contactMap = new HashMap<>();
                    contactMap.put("userTo", address);
                    contactMap.put("message", documentsVO.getType_data());

                    ProgressDialog progress = new ProgressDialog(getActivity());
                    progress.setMessage(getString(R.string.loading));
                    progress.setIndeterminate(true);

                    progress.setCancelable(false);

                    directoryTask = new RegulationTask(getActivity(),progress);
                    // Must run after the task is created and before executeTask, because the
                    // task's OK handler reads this fragment to pop the back stack.
                    setFrag();
                    directoryTask.executeTask(RegulationConstants.ACTION_SEND_EMAIL, RegulationConstants.REGULATION_SEND_REGULATION_CLIENT, contactMap);
                }
            } else {
                Toast.makeText(activity, "Ingrese ID de correo electrónico", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.regulation_detail_view_normal_p_style1, container,
                false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;
        // The cast means this fragment can only live in a RegulationActivity; the stored reference
        // is the context the email toasts use.
        activity = (RegulationActivity)getActivity();
        activity.setTitle(getString(R.string.dash_regulation_detail));
        activity.setSubtitle(null);

        //Recibe el documento seleccionado

        documentsVO = (DocumentsVO) getArguments().get("DOCUMENTS");

        final TextView regulationTitleValueTextView = (TextView) view
                .findViewById(R.id.regulation_title_list_text_view);
        final TextView regulationUpdateDateValueTextView = (TextView) view
                .findViewById(R.id.regulation_update_date_list_text_view);
        final LinearLayout download = (LinearLayout) view
                .findViewById(R.id.download);
        final LinearLayout sendEmail = (LinearLayout) view
                .findViewById(R.id.sendEmail);
        email = (EditText)view
                .findViewById(R.id.email);

        download.setOnClickListener(this.download);
        sendEmail.setOnClickListener(this.sendEmail);



        regulationTitleValueTextView.setText(documentsVO.getTitle());
        regulationUpdateDateValueTextView
                .setText(documentsVO.getUpdated_at());

        setHasOptionsMenu(true);

        String strAccept;
        strAccept = getString(R.string.accept);
        // Builds, without showing, a dialog that cannot be dismissed with back and whose accept
        // button finishes the host activity.
        alert = new AlertDialog.Builder(getActivity());
        alert.setPositiveButton(strAccept,
                new DialogInterface.OnClickListener() {

                    public void onClick(final DialogInterface dialog, final int which) {
                        getActivity().finish();
                    }
                });
        alert.setCancelable(false);

        return view;
    }

    void setFrag(){
        directoryTask.setFragment(this);
    }


    public final static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

}
