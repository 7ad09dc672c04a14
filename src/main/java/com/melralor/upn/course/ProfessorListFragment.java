/*
 * Shows a course's professors, passed in as the "PROFESSORS" argument, and opens a send chooser
 * addressed to the tapped professor's email. The fragment and its adapter read the same
 * professorList field, so the rows drawn and the position received on a click index the same list.
 * mAdapter is static and replaced on each onCreateView. Each row is built through a ViewHolder, so
 * a recycled row skips the view lookups.
 */
package com.melralor.upn.course;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.upn.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ProfessorListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener {

    /**
     * Name used for the screen
     */
    private static final String SCREEN_NAME = "PROFESSOR LIST";
    /**
     * Adapter that contains the data of professors
     */
    public static ProfessorAdapter mAdapter;

    /**
     * Each map is read by the keys "email", "userGiveName" and "userFamilyName"; it stays null
     * when the fragment has no arguments.
     */
    private ArrayList<HashMap<String, String>> professorList;

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.course_detail_professor_list, container, false);
        rootView.setBackgroundColor(getResources().getColor(android.R.color.white));

        // screenName is inherited and is set before the screen is shown.
        screenName = SCREEN_NAME;

        ((CourseActivity)getActivity()).setTitle(getString(R.string.course_detail_professor_title));

        if(getArguments() != null) {
            professorList = (ArrayList<HashMap<String, String>>) getArguments().get("PROFESSORS");
        }

        // Overwrites the static adapter, so it always points at the most recently created view.
        mAdapter = new ProfessorAdapter(getActivity(), professorList);

        ListView mListView = (ListView) rootView.findViewById(R.id.professor_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        return rootView;
    }

    /**
     * Abre o send email ao clicar no professor
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes professorList directly, which matches the rows because the adapter's
        // getItem reads the same list. EXTRA_EMAIL takes an array, hence the one-element array.
        String[] addressList = {professorList.get(position).get("email")};
        Intent itSend = new Intent(android.content.Intent.ACTION_SEND);
        itSend.setData(Uri.parse("mailto:"));
        // setType clears the data set on the line above, so the chooser offers apps that accept a
        // text/plain send.
        itSend.setType("text/plain");
        itSend.putExtra(android.content.Intent.EXTRA_EMAIL, addressList );

        try {
            // When no app can handle the send, a short toast reports the error instead of a crash.
            startActivity(Intent.createChooser(itSend, getString(R.string.course_detail_choose_email)));
        }catch (ActivityNotFoundException err)
        {
            Toast.makeText(getActivity(), getString(R.string.course_detail_error_send_email),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Class utilizada para que o scroll da lista seja mais performatico
     */
    private static class ViewHolder {
        TextView professorName;
        TextView professorEmail;
        TextView professorType;
    }

    class ProfessorAdapter extends ArrayAdapter<HashMap<String, String>> {

        public ProfessorAdapter(Context context, ArrayList<HashMap<String, String>> objects) {
            super(context, R.layout.course_detail_professor_cell, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and its lookups stored in the tag; a recycled row reuses the
            // stored holder.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.course_detail_professor_cell, parent, false);

                holder = new ViewHolder();
                holder.professorName = (TextView) convertView.findViewById(R.id.professor_name);
                holder.professorEmail = (TextView) convertView.findViewById(R.id.professor_email);
                holder.professorType = (TextView) convertView.findViewById(R.id.professor_type);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            HashMap<String, String> content = getItem(position);
            // Given and family names are joined with a space; a missing key shows as "null" in the
            // text.
            holder.professorName.setText(content.get("userGiveName") + " " + content.get("userFamilyName"));
            holder.professorEmail.setText(content.get("email"));

            return convertView;
        }

        @Override
        public HashMap<String, String> getItem(int position) {
            return professorList.get(position);
        }
    }

}
