/*
 * Shows the programs passed in intent extras through a static adapter, and on a tap forwards the
 * shared content map to the next screen with a program-specific key and id added. The key, type
 * and request code also come from the extras. With a nonzero request code the next screen is
 * started for a result. When that result code equals the request code, this activity returns the
 * same code and closes, passing it up the chain.
 */
package com.melralor.upn.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.upn.R;
import com.melralor.upn.historicalcourse.HistoricalCourseActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists programs from the "PROGRAMS" extra and opens the screen named by "com.melralor.type" for the
 * tapped program.
 */
public class ProgramListActivity extends ActivityMelralor implements AdapterView.OnItemClickListener {

    private static final String SCREEN_NAME = "PROGRAM LIST";
    /**
     * Static, so onDestroy clears it only when it still belongs to this instance, leaving a newer
     * instance's adapter in place.
     */
    public static ProgramAdapter mAdapter;
    public static final String TYPE_HISTORICAL_COURSE="historicalCourse";
    public static final String REQUEST_CODE="request_code";
    /**
     * Starts empty so that a missing "PROGRAMS" extra shows an empty list.
     */
    private ArrayList<HashMap<String, String>> programList = new ArrayList();
    private String type;
    private HashMap<String, Object> content;
    private String key;
    /**
     * Stays 0 when the extra is absent, which makes onItemClick use a plain startActivity.
     */
    private int requestCode;

    @Override
    public void setKeyModule() {

    }

    @Override
    public void removeModel() {

    }

    @Override
    protected void onDestroy() {
        if (mAdapter != null && mAdapter.getContext() == this) {
            mAdapter = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.program_list);

        screenName = SCREEN_NAME;
        this.setTitle(getString(R.string.program_title_list));

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // This map is extended and forwarded on every tap, so values written for one program
            // stay in it for the next.
            content = (HashMap<String, Object>) extras.get("com.melralor.content");
            if(this.content != null && this.content.containsKey("com.melralor.key")){
                // The base key is read only from the content map, not from the extras themselves.
                this.key= this.content.get("com.melralor.key").toString();
            }
            if(extras.containsKey("com.melralor.type")){
                this.type= extras.getString("com.melralor.type");
            }
            if(extras.containsKey(REQUEST_CODE)){
                this.requestCode= extras.getInt(REQUEST_CODE);
            }
            if(extras.containsKey("PROGRAMS")){
                programList = (ArrayList<HashMap<String, String>>) extras.get("PROGRAMS");
            }
        }


        mAdapter = new ProgramAdapter(this, programList);

        ListView mListView = (ListView) findViewById(R.id.program_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HashMap<String, String> program = programList.get(position);
        Intent targetIntent = new Intent();
        // Only TYPE_HISTORICAL_COURSE selects a target, HistoricalCourseActivity with type
        // "TYPE_INFO"; any other type keeps the empty Intent built above.
        switch (this.type) {
            case TYPE_HISTORICAL_COURSE:
                targetIntent = new Intent(this, HistoricalCourseActivity.class);
                this.content.put("com.melralor.type", "TYPE_INFO");
                break;
        }
        // Derives a per-program key, e.g. key "hist" and programID "P1" give "hist-P1"; with no
        // base key it becomes "null-P1".
        this.content.put("com.melralor.key", this.key+"-"+program.get("programID"));
        this.content.put("programId", program.get("programID"));
        targetIntent.putExtra("com.melralor.content", this.content);
        if (this.requestCode == 0) {
            startActivity(targetIntent);
        } else {
            startActivityForResult(targetIntent, this.requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The child screen signals completion by returning a result code equal to the request
        // code, e.g. request 5 and result 5 makes this activity return 5 and finish; any other
        // result keeps the list open.
        if (requestCode == resultCode) {
            this.setResult(requestCode);
            finish();
        }
    }

    /**
     * Caches a row's TextViews in its tag; programPlanDate shows the branch and programStatus the
     * campus.
     */
    private static class ViewHolder {
        TextView programName;
        TextView programPlanDate;
        TextView programStatus;
    }

    class ProgramAdapter extends ArrayAdapter<HashMap<String, String>> {

        public ProgramAdapter(Context context, ArrayList<HashMap<String, String>> objects) {
            super(context, R.layout.program_cell, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.program_cell, parent, false);

                holder = new ViewHolder();
                holder.programName = (TextView) convertView.findViewById(R.id.program_name);
                holder.programPlanDate = (TextView) convertView.findViewById(R.id.program_plan_date);
                holder.programStatus = (TextView) convertView.findViewById(R.id.program_status);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            HashMap<String, String> content = getItem(position);
            holder.programName.setText(content.get("programName"));
            // Branch and campus are placed into format strings from resources; a missing key
            // passes null to String.format.
            String branch = String.format(getString(R.string.program_branch), content.get("branch"));
            holder.programPlanDate.setText(branch);
            String campus = String.format(getString(R.string.program_campus),content.get("campus"));
            holder.programStatus.setText(campus);
            return convertView;
        }

        @Override
        public HashMap<String, String> getItem(int position) {
            return programList.get(position);
        }
    }
}
