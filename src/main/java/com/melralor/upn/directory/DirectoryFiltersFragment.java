/*
 * Collects directory search filters and sends them as one request to a DirectoryTask. The filters
 * are free text, company name and position typed by the user, plus career, generation and campus
 * picked from popups. onCreateView reads the menu key from the arguments, wires the boxes and
 * loads the three option lists for that key from DirectoryModel. buildPopup writes a picked name
 * into its box and the matching id into a selected field, and searchDirectory then reads the typed
 * boxes and builds the parameter map. The options menu adds a clear item that resets every box and
 * selection.
 */
package com.melralor.upn.directory;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.upn.R;
import com.melralor.upn.directory.model.DirectoryFiltersVO;
import com.melralor.upn.directory.model.DirectoryModel;

import java.util.HashMap;
import java.util.List;

/**
 * DirectoryFiltersFragment: Directory career campus generation filters.
 *
 */
public class DirectoryFiltersFragment extends FragmentMelralor {

    /**
     * Static, so it is shared by every instance: it is set true in onCreateView and onResume, and
     * false in onPause.
     */
    public static boolean isVisible = false;
    public static ProgressDialog mProgressDialog;

    private static final String SCREEN_NAME = "DIRECTORY FILTER";

    /**
     * Starts empty and is replaced from the arguments; the same key picks the DirectoryModel
     * option lists and is passed to the search task.
     */
    private String key = "";

    private EditText filterSearchEditText;
    private EditText filterCareerEditText;
    private EditText filterGenerationEditText;
    private EditText filterFieldEditText;
    private EditText filterCompanyNameEditText;
    private EditText filterCompanyPositionEditText;

    /**
     * Career, generation and field hold ids chosen in the popups, while the other three hold
     * trimmed box text; null means no filter and is sent as an empty string.
     */
    private String selectedSearch;
    private String selectedCareer;
    private String selectedGeneration;
    private String selectedFiled;
    private String selectedCompanyName;
    private String selectedCompanyPosition;

    /**
     * Loaded once per view creation; popup row n maps to item n-1 of these lists, because row 0 is
     * the "any" choice.
     */
    private List<DirectoryFiltersVO> mCareerItems;
    private List<DirectoryFiltersVO> mFieldItems;
    private List<DirectoryFiltersVO> mGenerationItems;

    private View view;

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.directory_filters_list_view_normal_p_style2, container, false);

        view.setBackgroundColor(getResources().getColor(android.R.color.white));

        screenName = SCREEN_NAME;

        // Progress Dialog
        DirectoryFiltersFragment.mProgressDialog = new ProgressDialog(getActivity());

        // Key Menu
        if (getArguments().containsKey("com.melralor.content")) {
            // The arguments must be set and this entry must be a HashMap<String, Object>, or the
            // cast throws.
            @SuppressWarnings("unchecked")
            HashMap<String, Object> content = (HashMap<String, Object>) getArguments().get("com.melralor.content");
            if (content != null) {
                // A content map without "com.melralor.key" makes toString throw
                // NullPointerException.
                key = content.get("com.melralor.key").toString();
            }
        }

        // The hosting activity must be an ActivityMelralor, or this cast throws ClassCastException.
        ActivityMelralor activityHelper = (ActivityMelralor) getActivity();
        activityHelper.setTitle(getString(R.string.dash_directory));
        activityHelper.setSubtitle(null);

        // Search
        filterSearchEditText = (EditText) view.findViewById(R.id.directory_filter_search_text);
        // Career
        filterCareerEditText = (EditText) view.findViewById(R.id.directory_filter_career);
        // Focus opens the popup on the tap that first focuses the box, and click opens it on later
        // taps while the box already has focus. The same pair is wired for generation and field.
        filterCareerEditText.setOnFocusChangeListener(onFocusSearchCareer);
        filterCareerEditText.setOnClickListener(onClickSearchCareer);
        // Generation
        filterGenerationEditText = (EditText) view.findViewById(R.id.directory_filter_generation);
        filterGenerationEditText.setOnFocusChangeListener(onFocusSearchGeneration);
        filterGenerationEditText.setOnClickListener(onClickSearchGeneration);
        // Field
        filterFieldEditText = (EditText) view.findViewById(R.id.directory_filter_field);
        filterFieldEditText.setOnFocusChangeListener(onFocusSearchField);
        filterFieldEditText.setOnClickListener(onClickSearchField);
        // Company Name
        filterCompanyNameEditText = (EditText) view.findViewById(R.id.directory_filter_company_name);
        // Company Position
        filterCompanyPositionEditText = (EditText) view.findViewById(R.id.directory_filter_company_position);
        // Action Button
        Button filterBtn = (Button) view.findViewById(R.id.directory_search_btn);
        filterBtn.setOnClickListener(onClickSearchDirectorys);

        // Populate Dialogs
        mCareerItems = DirectoryModel.getInstance().getCareerList(key);
        mGenerationItems = DirectoryModel.getInstance().getGenerationList(key);
        mFieldItems = DirectoryModel.getInstance().getCampusList(key);

        isVisible = true;

        // Activate Clear Button
        setHasOptionsMenu(true);

        return view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu,menuInflater);
        menuInflater.inflate(R.menu.menu_directory_clear, menu);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.directory_filter_clear_menuitem:
                // Returning true marks the item as handled, so it is not passed on to other
                // handlers.
                clearFilters();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Clean filter selected.
     */
    private void clearFilters() {
        // Generation is reset to the "any" label while the other boxes are emptied. Setting every
        // selection to null makes the next search send empty strings for career, generation and
        // field.
        filterSearchEditText.setText(null);
        filterCareerEditText.setText(null);
        filterGenerationEditText.setText(getString(R.string.directory_filter_any));
        filterFieldEditText.setText(null);
        filterCompanyNameEditText.setText(null);
        filterCompanyPositionEditText.setText(null);

        selectedSearch = null;
        selectedCareer = null;
        selectedGeneration = null;
        selectedFiled = null;
        selectedCompanyName = null;
        selectedCompanyPosition = null;
    }

    /**
     * Request search in the directory according to the selected filter.
     */
    private void searchDirectory() {

        // Values are read from the boxes when the search runs, with surrounding whitespace
        // trimmed. Career and generation keep the ids picked in the popups.
        selectedSearch = filterSearchEditText.getText().toString().trim();
        // Typed values are always re-read here, so a stale value left by clearFilters cannot leak
        // into the request.
        selectedCompanyName = filterCompanyNameEditText.getText().toString().trim();
        selectedCompanyPosition = filterCompanyPositionEditText.getText().toString().trim();

        HashMap<String, Object> params = new HashMap<String,Object>();

        // The preferences file is named after the package; if no userId is stored, null is put
        // into the map.
        SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Activity.MODE_PRIVATE);
        // userId
        params.put("userId", preferences.getString("userId", null));
        // name
        params.put("name", selectedSearch == null ? "" : selectedSearch);
        // carrerID
        params.put("carrerID", selectedCareer == null ? "" : selectedCareer);
        // generationID
        params.put("generationID", selectedGeneration == null ? "" : selectedGeneration);
        // campusID
        params.put("campusID", selectedFiled == null ? "" : selectedFiled);
        // company
        params.put("company", selectedCompanyName == null ? "" : selectedCompanyName);
        // companyPosition
        params.put("companyPosition", selectedCompanyPosition == null ? "" : selectedCompanyPosition);

        // This local dialog is separate from the static one and is handed to the task;
        // setCancelable(false) stops the back key from dismissing it.
        ProgressDialog mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.please_wait));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        // Build task directory by filter
        DirectoryTask task = new DirectoryTask(getActivity(), mProgressDialog);
        task.setKey(key);

        task.executeTask("SEARCH_DIRECTORY_BY_FILTER","directorySearchFilterClientV3", params);
        
        // The keyboard is hidden through the root view's window token once the search has been
        // started.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
          Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /***** Click Event *****/

    private OnFocusChangeListener onFocusSearchCareer = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus){
                buildPopup(mCareerItems,0);
            }
        }
    };

    private OnClickListener onClickSearchCareer = new OnClickListener() {
        @Override
        public void onClick(View v) {
            buildPopup(mCareerItems,0);
        }
    };

    private OnFocusChangeListener onFocusSearchGeneration = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus){
                buildPopup(mGenerationItems,1);
            }
        }
    };

    private OnClickListener onClickSearchGeneration = new OnClickListener() {
        @Override
        public void onClick(View v) {
            buildPopup(mGenerationItems,1);
        }
    };

    private OnFocusChangeListener onFocusSearchField = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus){
                buildPopup(mFieldItems,2);
            }
        }
    };

    private OnClickListener onClickSearchField = new OnClickListener() {
        @Override
        public void onClick(View v) {
            buildPopup(mFieldItems,2);
        }
    };

    private OnClickListener onClickSearchDirectorys = new OnClickListener() {
        @Override
        public void onClick(View v) {
            searchDirectory();
        }
    };

    /**
     * Build items to display in popup options.
     *
     * @param list
     * @param selected
     */
    private void buildPopup(final List<DirectoryFiltersVO> list, final int selected) {

        // An empty option list opens no dialog, and the box keeps its current text.
        if(list.size()>0){
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // Not cancelable, so the dialog closes only through Cancel or a row tap.
            builder.setCancelable(false);

            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice);
            // Row 0 is always "any", and list item i sits at row i+1.
            arrayAdapter.add(getString(R.string.directory_filter_any));

            for (int i = 0; i < list.size(); i++) {
                arrayAdapter.add(list.get(i).getName());

            }

            builder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }
            );

            // The selected argument picks the target box: 0 is career, 1 is generation, and any
            // other value is field (callers pass 2).
            builder.setAdapter(arrayAdapter,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {

                            String id = null;
                            String name = null;

                            // Choosing "any" shows the label and clears the id, which
                            // searchDirectory then sends as an empty string.
                            if(item == 0){
                                if(selected == 0){
                                    filterCareerEditText.setText(getString(R.string.directory_filter_any));
                                    selectedCareer = null;
                                }else if (selected == 1){
                                    filterGenerationEditText.setText(getString(R.string.directory_filter_any));
                                    selectedGeneration = null;
                                }else{
                                    filterFieldEditText.setText(getString(R.string.directory_filter_any));
                                    selectedFiled = null;
                                }
                            }else{
                                // The offset undoes the "any" row. For example, tapping row 3
                                // reads list.get(2) and stores that item's id and name.
                                int position = item - 1;
                                id = list.get(position).getId();
                                name = list.get(position).getName();

                                if(selected == 0){
                                    filterCareerEditText.setText(name);
                                    selectedCareer = id;
                                }else if (selected == 1){
                                    filterGenerationEditText.setText(name);
                                    selectedGeneration = id;
                                }else{
                                    filterFieldEditText.setText(name);
                                    selectedFiled = id;
                                }
                            }
                        }
                    }
            );
            builder.show();
        }
    }

    /**
     * Show alert dialog.
     *
     * @param message Alert message.
     */
    private void showAlert(String message) {
        // A null button listener still closes the dialog when OK is tapped, and
        // setCancelable(false) makes OK the only way out.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        DialogInterface.OnClickListener listener = null;

        builder.setPositiveButton(getString(R.string.ok), listener);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.show();
    }

    /***** Activity Lifecycle Events *****/

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();
        // isVisible is raised again in onResume, so it stays true only while this fragment is
        // between resume and pause.
        isVisible = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
    }
}
