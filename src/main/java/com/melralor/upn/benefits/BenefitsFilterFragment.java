/*
 * Lets the user narrow the benefit list for the key passed in the "benefits" argument by a title
 * search, an optional category and an optional region, then shows the matches in a
 * BenefitsResultListFragment. onCreateView loads the full benefit, category and region lists from
 * the BenefitsModel singleton and restores earlier choices from the arguments. The picker
 * listeners write the chosen names into selectedCategory and selectedRegion, with null meaning
 * any. The search button calls makeFilter, which picks one of eight doFiltering methods by which
 * criteria are set, each rebuilding mFilteredItems, and then either replaces the container with
 * the result fragment or shows an alert. The activity, key, alert builder and progress dialog are
 * static, so every instance shares them and they hold the values from the most recently created
 * view.
 */
package com.melralor.upn.benefits;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.upn.R;
import com.melralor.upn.benefits.model.BenefitsModel;
import com.melralor.upn.benefits.model.BenefitsVO;
import com.melralor.upn.benefits.model.CategoryVO;
import com.melralor.upn.benefits.model.RegionVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BenefitsFilterFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "BENEFITS FILTER";

    public static ArrayAdapter<String> mRegionAdapter;
    public static ArrayAdapter<String> mCategoryAdapter;

    private View.OnClickListener onClickSearchJobs;
    private View.OnClickListener onClickSearchCategory;
    private View.OnFocusChangeListener onFocusSearchCategory;

    private View.OnClickListener onClickSearchRegion;
    private View.OnFocusChangeListener onFocusSearchRegion;

    public static boolean isVisible = false;
    private Button mSearchBtn;

    private EditText filterNameEditText;
    private EditText filterRegionEditText;
    private EditText filterCategoryEditText;

    /**
     * Trimmed, lower-cased title search, set from the name field by makeFilter and passed on to
     * the result fragment.
     */
    private String selectedSearch = null;
    /**
     * Values restored from the fragment arguments in onCreateView and used to refill the form when
     * it is shown again.
     */
    private String prevSelectedSearch;

    private String prevSelectedRegion;
    private String prevSelectedCategory;

    /**
     * Display names of the chosen region and category, or null for any; the filters compare these
     * names with the names in each benefit's lists, not with IDs.
     */
    String selectedRegion;
    String selectedCategory;

    /**
     * Static, so each onCreateView overwrites it and every instance sees the latest activity.
     */
    public static BenefitsActivity activity;

    /**
     * Full benefit list for key, loaded in onCreateView; the filters only read it.
     */
    private List<BenefitsVO> mBenefitsItems;
    /**
     * Result of the latest makeFilter, replaced rather than appended to on each search.
     */
    private List<BenefitsVO> mFilteredItems;

    /**
     * Picker sources from BenefitsModel; their order is the order of the dialog rows after the any
     * row.
     */
    private List<CategoryVO> mCategoryItems;
    private List<RegionVO> mRegionItems;

    /**
     * Key read from the "benefits" argument that selects which lists BenefitsModel returns.
     */
    public static String key;

    public static ActionBar mActionBar;

    /**
     * Shared builder reused by showAlert; each show creates a new dialog from the builder's
     * current message.
     */
    public static AlertDialog.Builder alert;
    public static ProgressDialog mProgressDialog;

    /**
     * Builds the listeners once. They read mCategoryItems and mRegionItems when an event fires, so
     * they see the lists onCreateView loaded even though those fields are still null at this
     * point.
     */
    public BenefitsFilterFragment() {
        // Focus and click listeners open the same picker: in touch mode a tap that gives an
        // EditText focus does not fire its click listener, so this listener handles that first tap
        // and the click listener handles later ones.
        onFocusSearchCategory = new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {

                    final List<CategoryVO> listVO = mCategoryItems;

                    // With an empty category list no dialog opens and the field keeps its text.
                    if (listVO.size() > 0) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        // Not cancelable by back press or an outside touch, so the dialog closes
                        // only through Cancel or a pick.
                        builder.setCancelable(false);

                        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_singlechoice);

                        // Row 0 is always the any entry, which shifts every category down by one
                        // row.
                        adapter.add(getString(R.string.benefits_filter_any));

                        for (int i = 0; i < listVO.size(); i++) {
                            adapter.add((listVO.get(i)).getName());
                        }


                        // Cancel only dismisses, leaving selectedCategory and the field as they
                        // were.
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }
                        });

                        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                                // which counts the any row, so row n maps to listVO.get(n - 1);
                                // with categories [Food, Travel] the rows are [any, Food, Travel],
                                // and tapping row 2 selects Travel.
                                if (which == 0) {
                                    filterCategoryEditText.setText(getString(R.string.benefits_filter_any));
                                    // Null is what makeFilter reads as no category filter.
                                    selectedCategory = null;


                                } else {
                                    listVO.get(which - 1).getId();

                                    String value = listVO.get(which - 1).getName();

                                    filterCategoryEditText.setText(value);
                                    selectedCategory = value;


                                }
                            }
                        });

                        builder.show();
                    }
                }
            }
        };

        // Same picker as the focus listener, opened on taps once the field already has focus.
        onClickSearchCategory = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final List<CategoryVO> listVO = mCategoryItems;

                if (listVO.size() > 0) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setCancelable(false);

                    ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_singlechoice);

                    adapter.add(getString(R.string.benefits_filter_any));

                    for (int i = 0; i < listVO.size(); i++) {
                        adapter.add((listVO.get(i)).getName());
                    }


                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    });

                    builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                            if (which == 0) {
                                filterCategoryEditText.setText(getString(R.string.benefits_filter_any));
                                selectedCategory = null;


                            } else {
                                listVO.get(which - 1).getId();

                                String value = listVO.get(which - 1).getName();
                                filterCategoryEditText.setText(value);
                                selectedCategory = value;


                            }
                        }
                    });

                    builder.show();
                }
            }
        };


        // Region counterpart of the category picker: the same any row at index 0 and the same
        // which - 1 mapping, writing into selectedRegion and the region field.
        onFocusSearchRegion = new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {

                    final List<RegionVO> listVO = mRegionItems;
                    if (listVO.size() > 0) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setCancelable(false);

                        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_singlechoice);

                        adapter.add(getString(R.string.benefits_filter_any));

                        for (int i = 0; i < listVO.size(); i++) {
                            adapter.add((listVO.get(i)).getName());
                        }


                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }
                        });

                        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                                if (which == 0) {
                                    filterRegionEditText.setText(getString(R.string.benefits_filter_any));
                                    selectedRegion = null;


                                } else {
                                    listVO.get(which - 1).getId();

                                    String value = listVO.get(which - 1).getName();

                                    filterRegionEditText.setText(value);
                                    selectedRegion = value;


                                }
                            }
                        });

                        builder.show();
                    }
                }
            }
        };


        // Region picker for taps on a field that already has focus; an empty region list opens
        // nothing.
        onClickSearchRegion = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final List<RegionVO> listVO = mRegionItems;
                if (listVO.size() > 0) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setCancelable(false);

                    ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_singlechoice);

                    adapter.add(getString(R.string.benefits_filter_any));

                    for (int i = 0; i < listVO.size(); i++) {
                        adapter.add((listVO.get(i)).getName());
                    }


                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    });

                    builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                            if (which == 0) {
                                filterRegionEditText.setText(getString(R.string.benefits_filter_any));
                                selectedRegion = null;


                            } else {
                                listVO.get(which - 1).getId();

                                String value = listVO.get(which - 1).getName();

                                filterRegionEditText.setText(value);
                                selectedRegion = value;


                            }
                        }
                    });

                    builder.show();
                }
            }
        };


        // Every makeFilter branch assigns a fresh mFilteredItems, so the size check always sees
        // this search's result.
        onClickSearchJobs = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                makeFilter();

                if (mFilteredItems.size() > 0) {

                    moveToAnotherFragment();

                } else {
                    // With no matches the user stays on the form and sees an alert instead of an
                    // empty result list.
                    showAlert(getContext().getString(R.string.benefits_result_no_matches));
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.benefits_filters_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));

        screenName = SCREEN_NAME;

        // Arguments must be present and hold the "benefits" key, and the host must be a
        // BenefitsActivity, or these lines throw.
        key = (String) getArguments().get("benefits");
        activity = (BenefitsActivity) getActivity();


        Bundle args = getArguments();

        // Restored choices arrive under the same keys moveToAnotherFragment writes, so a bundle
        // passed back from the result screen refills the form.
        if (args.containsKey("selectedSearch")) {
            prevSelectedSearch = args.getString("selectedSearch");
            selectedSearch = prevSelectedSearch;
        }
        if (args.containsKey("selectedCategory")) {
            prevSelectedCategory = args.getString("selectedCategory");
            selectedCategory = prevSelectedCategory;
        }
        if (args.containsKey("selectedRegion")) {
            prevSelectedRegion = args.getString("selectedRegion");
            selectedRegion = prevSelectedRegion;
        }


        activity.setTitle(R.string.benefits_title);
        activity.setSubtitle(null);

        String msg_ok = getString(R.string.ok);
        String msg_loading = getString(R.string.contest_search_loading);
        // Indeterminate, non-cancelable loading dialog kept in a static field.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(msg_loading);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        // The OK button has no handler and only closes the alert; because the alert is not
        // cancelable, OK is the only way out.
        alert = new AlertDialog.Builder(getActivity());
        alert.setPositiveButton(msg_ok, null);
        alert.setCancelable(false);


        // Get all element
        filterNameEditText = (EditText) view.findViewById(R.id.benefits_filter_name_eTxt);

        // Restored search text is the lower-cased, trimmed form makeFilter stored, e.g. "  Gym "
        // comes back as "gym".
        filterNameEditText.setText(prevSelectedSearch);

        filterCategoryEditText = (EditText) view.findViewById(R.id.benefits_filter_category_eTxt);
        filterCategoryEditText.setOnFocusChangeListener(onFocusSearchCategory);
        filterCategoryEditText.setOnClickListener(onClickSearchCategory);

        // Without a previous choice the field keeps the text from the layout.
        if (prevSelectedCategory != null) {
            filterCategoryEditText.setText(prevSelectedCategory);
        }


        filterRegionEditText = (EditText) view.findViewById(R.id.benefits_filter_region_eTxt);
        filterRegionEditText.setOnFocusChangeListener(onFocusSearchRegion);
        filterRegionEditText.setOnClickListener(onClickSearchRegion);

        if (prevSelectedRegion != null) {
            filterRegionEditText.setText(prevSelectedRegion);
        }

        // The pickers and filters read these lists; they are loaded before the view is returned,
        // so no user event can reach the listeners first.
        mRegionItems = BenefitsModel.getInstance().getRegiontList(key);

        mCategoryItems = BenefitsModel.getInstance().getCategoryList(key);
        mBenefitsItems = BenefitsModel.getInstance().getBenefitsList(key);


        mSearchBtn = (Button) view.findViewById(R.id.benefits_search_btn);
        mSearchBtn.setOnClickListener(onClickSearchJobs);

        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Dispatches to one of eight filters from three criteria: non-empty search text, a region and
     * a category, where empty text or null means no constraint. Example: text "gym", no region and
     * category Sports calls doFilterByTitleCategoryAllRegion.
     */
    private void makeFilter() {

        // Lower-cased here so the title check only has to lower-case the title; text of only
        // spaces counts as empty.
        selectedSearch = filterNameEditText.getText().toString().trim().toLowerCase();

        if (selectedSearch.length() > 0) {

            if (selectedRegion != null) {

                if (selectedCategory != null) {
                    doFilteringByTitleRegionCategory();

                } else {
                    doFilteringByTitleRegionAllCategory();
                }
            } else {

                if (selectedCategory != null) {
                    doFilterByTitleCategoryAllRegion();

                } else {
                    doFilteringByTitleAllCategory();
                }
            }
        } else {

            if (selectedCategory != null) {

                if (selectedRegion != null) {
                    doFilteringByCategoryRegion();

                } else {
                    doFilteringByCategoryAllRegion();
                }
            } else {

                if (selectedRegion != null) {
                    doFilteringByRegionAllCategory();

                } else {
                    doFilteringByAllCategoryAllRegion();
                }
            }
        }

    }

    /**
     * Keeps benefits whose lower-cased title contains selectedSearch and whose region and category
     * lists each contain the selected name, ignoring case. An item is added once per matching
     * region and category pair, so a name listed twice in its lists yields duplicate entries.
     */
    void doFilteringByTitleRegionCategory() {

        mFilteredItems = new ArrayList<BenefitsVO>();

        for (int j = 0; j < mBenefitsItems.size(); j++) {

            List<RegionVO> regionVOs = mBenefitsItems.get(j).getRegionVOs();
            List<CategoryVO> categoryVOs = mBenefitsItems.get(j).getCategoryVOs();

            // indexOf over the lower-cased title makes this a case-insensitive substring test.
            if (mBenefitsItems.get(j).getTitle().toLowerCase().indexOf(selectedSearch) > -1) {

                for (int i = 0; i < regionVOs.size(); i++) {

                    if (regionVOs.get(i).getName().toLowerCase().equalsIgnoreCase(selectedRegion)) {

                        for (int k = 0; k < categoryVOs.size(); k++) {
                            if (categoryVOs.get(k).getName().toLowerCase().equalsIgnoreCase(selectedCategory)) {
                                // Each match is a new BenefitsVO filled field by field from the
                                // source item, not the source object itself.
                                BenefitsVO vo = new BenefitsVO();
                                vo.setTitle(mBenefitsItems.get(j).getTitle());
                                vo.setPub_date(mBenefitsItems.get(j).getPub_date());
                                vo.setEnd_date(mBenefitsItems.get(j).getEnd_date());
                                vo.setDesc(mBenefitsItems.get(j).getDesc());
                                vo.setImgSmall(mBenefitsItems.get(j).getImgSmall());
                                vo.setImg(mBenefitsItems.get(j).getImg());
                                vo.setUrl(mBenefitsItems.get(j).getUrl());
                                vo.setRegionVOs(mBenefitsItems.get(j).getRegionVOs());
                                vo.setCategoryVOs(mBenefitsItems.get(j).getCategoryVOs());
                                mFilteredItems.add(vo);
                            }
                        }
                    }
                }

            }

        }
    }

    /**
     * Title and region only, with every category passing; an item is added once per region entry
     * equal to selectedRegion.
     */
    void doFilteringByTitleRegionAllCategory() {
        mFilteredItems = new ArrayList<BenefitsVO>();

        for (int j = 0; j < mBenefitsItems.size(); j++) {

            List<RegionVO> regionVOs = mBenefitsItems.get(j).getRegionVOs();

            if (mBenefitsItems.get(j).getTitle().toLowerCase().indexOf(selectedSearch) > -1) {

                for (int i = 0; i < regionVOs.size(); i++) {

                    if (regionVOs.get(i).getName().toLowerCase().equalsIgnoreCase(selectedRegion)) {

                        BenefitsVO vo = new BenefitsVO();
                        vo.setTitle(mBenefitsItems.get(j).getTitle());
                        vo.setPub_date(mBenefitsItems.get(j).getPub_date());
                        vo.setEnd_date(mBenefitsItems.get(j).getEnd_date());
                        vo.setDesc(mBenefitsItems.get(j).getDesc());
                        vo.setImgSmall(mBenefitsItems.get(j).getImgSmall());
                        vo.setImg(mBenefitsItems.get(j).getImg());
                        vo.setUrl(mBenefitsItems.get(j).getUrl());
                        vo.setRegionVOs(mBenefitsItems.get(j).getRegionVOs());
                        vo.setCategoryVOs(mBenefitsItems.get(j).getCategoryVOs());
                        mFilteredItems.add(vo);

                    }
                }

            }

        }

    }

    /**
     * Title substring only; with a one-letter search such as "a", any title containing that letter
     * passes.
     */
    void doFilteringByTitleAllCategory() {

        mFilteredItems = new ArrayList<BenefitsVO>();

        for (int j = 0; j < mBenefitsItems.size(); j++) {

            if (mBenefitsItems.get(j).getTitle().toLowerCase().indexOf(selectedSearch) > -1) {

                BenefitsVO vo = new BenefitsVO();
                vo.setTitle(mBenefitsItems.get(j).getTitle());
                vo.setPub_date(mBenefitsItems.get(j).getPub_date());
                vo.setEnd_date(mBenefitsItems.get(j).getEnd_date());
                vo.setDesc(mBenefitsItems.get(j).getDesc());
                vo.setImgSmall(mBenefitsItems.get(j).getImgSmall());
                vo.setImg(mBenefitsItems.get(j).getImg());
                vo.setUrl(mBenefitsItems.get(j).getUrl());
                vo.setRegionVOs(mBenefitsItems.get(j).getRegionVOs());
                vo.setCategoryVOs(mBenefitsItems.get(j).getCategoryVOs());
                mFilteredItems.add(vo);

            }

        }
    }

    /**
     * Region and category with no title test; duplicates arise as in
     * doFilteringByTitleRegionCategory.
     */
    void doFilteringByCategoryRegion() {

        mFilteredItems = new ArrayList<BenefitsVO>();

        for (int j = 0; j < mBenefitsItems.size(); j++) {

            List<RegionVO> regionVOs = mBenefitsItems.get(j).getRegionVOs();
            List<CategoryVO> categoryVOs = mBenefitsItems.get(j).getCategoryVOs();

            for (int i = 0; i < regionVOs.size(); i++) {

                if (regionVOs.get(i).getName().toLowerCase().equalsIgnoreCase(selectedRegion)) {

                    for (int k = 0; k < categoryVOs.size(); k++) {
                        if (categoryVOs.get(k).getName().toLowerCase().equalsIgnoreCase(selectedCategory)) {
                            BenefitsVO vo = new BenefitsVO();
                            vo.setTitle(mBenefitsItems.get(j).getTitle());
                            vo.setPub_date(mBenefitsItems.get(j).getPub_date());
                            vo.setEnd_date(mBenefitsItems.get(j).getEnd_date());
                            vo.setDesc(mBenefitsItems.get(j).getDesc());
                            vo.setImgSmall(mBenefitsItems.get(j).getImgSmall());
                            vo.setImg(mBenefitsItems.get(j).getImg());
                            vo.setUrl(mBenefitsItems.get(j).getUrl());
                            vo.setRegionVOs(mBenefitsItems.get(j).getRegionVOs());
                            vo.setCategoryVOs(mBenefitsItems.get(j).getCategoryVOs());
                            mFilteredItems.add(vo);
                        }
                    }
                }
            }
        }
    }

    /**
     * Category only, one entry per matching category name in the item's list.
     */
    void doFilteringByCategoryAllRegion() {

        mFilteredItems = new ArrayList<BenefitsVO>();

        for (int j = 0; j < mBenefitsItems.size(); j++) {

            List<CategoryVO> categoryVOs = mBenefitsItems.get(j).getCategoryVOs();

            for (int k = 0; k < categoryVOs.size(); k++) {
                if (categoryVOs.get(k).getName().toLowerCase().equalsIgnoreCase(selectedCategory)) {

                    BenefitsVO vo = new BenefitsVO();
                    vo.setTitle(mBenefitsItems.get(j).getTitle());
                    vo.setPub_date(mBenefitsItems.get(j).getPub_date());
                    vo.setEnd_date(mBenefitsItems.get(j).getEnd_date());
                    vo.setDesc(mBenefitsItems.get(j).getDesc());
                    vo.setImgSmall(mBenefitsItems.get(j).getImgSmall());
                    vo.setImg(mBenefitsItems.get(j).getImg());
                    vo.setUrl(mBenefitsItems.get(j).getUrl());
                    vo.setRegionVOs(mBenefitsItems.get(j).getRegionVOs());
                    vo.setCategoryVOs(mBenefitsItems.get(j).getCategoryVOs());
                    mFilteredItems.add(vo);
                }
            }
        }
    }

    /**
     * Region only, one entry per matching region name in the item's list.
     */
    void doFilteringByRegionAllCategory() {

        mFilteredItems = new ArrayList<BenefitsVO>();

        for (int j = 0; j < mBenefitsItems.size(); j++) {

            List<RegionVO> regionVOs = mBenefitsItems.get(j).getRegionVOs();


            for (int i = 0; i < regionVOs.size(); i++) {

                if (regionVOs.get(i).getName().toLowerCase().equalsIgnoreCase(selectedRegion)) {

                    BenefitsVO vo = new BenefitsVO();
                    vo.setTitle(mBenefitsItems.get(j).getTitle());
                    vo.setPub_date(mBenefitsItems.get(j).getPub_date());
                    vo.setEnd_date(mBenefitsItems.get(j).getEnd_date());
                    vo.setDesc(mBenefitsItems.get(j).getDesc());
                    vo.setImgSmall(mBenefitsItems.get(j).getImgSmall());
                    vo.setImg(mBenefitsItems.get(j).getImg());
                    vo.setUrl(mBenefitsItems.get(j).getUrl());
                    vo.setRegionVOs(mBenefitsItems.get(j).getRegionVOs());
                    vo.setCategoryVOs(mBenefitsItems.get(j).getCategoryVOs());
                    mFilteredItems.add(vo);

                }
            }

        }

    }

    /**
     * No criteria: copies every benefit in order, so the result size equals mBenefitsItems.size()
     * and is empty only when the model returned no benefits.
     */
    void doFilteringByAllCategoryAllRegion() {
        mFilteredItems = new ArrayList<BenefitsVO>();

        for (int j = 0; j < mBenefitsItems.size(); j++) {

            BenefitsVO vo = new BenefitsVO();
            vo.setTitle(mBenefitsItems.get(j).getTitle());
            vo.setPub_date(mBenefitsItems.get(j).getPub_date());
            vo.setEnd_date(mBenefitsItems.get(j).getEnd_date());
            vo.setDesc(mBenefitsItems.get(j).getDesc());
            vo.setImgSmall(mBenefitsItems.get(j).getImgSmall());
            vo.setImg(mBenefitsItems.get(j).getImg());
            vo.setUrl(mBenefitsItems.get(j).getUrl());
            vo.setRegionVOs(mBenefitsItems.get(j).getRegionVOs());
            vo.setCategoryVOs(mBenefitsItems.get(j).getCategoryVOs());
            mFilteredItems.add(vo);

        }
    }

    /**
     * Title and category, with every region passing; an item is added once per matching category
     * entry.
     */
    void doFilterByTitleCategoryAllRegion() {

        mFilteredItems = new ArrayList<BenefitsVO>();

        for (int j = 0; j < mBenefitsItems.size(); j++) {

            List<CategoryVO> categoryVOs = mBenefitsItems.get(j).getCategoryVOs();

            if (mBenefitsItems.get(j).getTitle().toLowerCase().indexOf(selectedSearch) > -1) {

                for (int i = 0; i < categoryVOs.size(); i++) {

                    if (categoryVOs.get(i).getName().toLowerCase().equalsIgnoreCase(selectedCategory)) {

                        BenefitsVO vo = new BenefitsVO();
                        vo.setTitle(mBenefitsItems.get(j).getTitle());
                        vo.setPub_date(mBenefitsItems.get(j).getPub_date());
                        vo.setEnd_date(mBenefitsItems.get(j).getEnd_date());
                        vo.setDesc(mBenefitsItems.get(j).getDesc());
                        vo.setImgSmall(mBenefitsItems.get(j).getImgSmall());
                        vo.setImg(mBenefitsItems.get(j).getImg());
                        vo.setUrl(mBenefitsItems.get(j).getUrl());
                        vo.setRegionVOs(mBenefitsItems.get(j).getRegionVOs());
                        vo.setCategoryVOs(mBenefitsItems.get(j).getCategoryVOs());
                        mFilteredItems.add(vo);

                    }
                }

            }

        }
    }

    /**
     * Opens the result screen with the filtered list and the current choices, under the keys
     * onCreateView reads back.
     */
    void moveToAnotherFragment() {

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Bundle bundle = new Bundle();
        bundle.putString("benefits", key);
        // The cast succeeds because every filter stores an ArrayList, which is Serializable.
        bundle.putSerializable("list", (Serializable) mFilteredItems);
        bundle.putSerializable("selectedRegion", selectedRegion);
        bundle.putSerializable("selectedCategory", selectedCategory);
        bundle.putSerializable("selectedSearch", selectedSearch);

        BenefitsResultListFragment fragment = new BenefitsResultListFragment();
        fragment.setArguments(bundle);

        fragmentTransaction.replace(R.id.main_container, fragment);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // Queues removal of every back-stack entry ahead of the replace;
        // executePendingTransactions below then runs both at once.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentTransaction.commit();
        fragmentManager.executePendingTransactions();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    /**
     * Uses the static builder set up in onCreateView, so it must run after that; the message stays
     * on the builder until the next call.
     */
    private void showAlert(String mensagem) {
        alert.setMessage(mensagem);
        alert.show();
    }

    /**
     * Inflates the shared benefits menu, then removes the preferences, save, more-link and search
     * items so this form does not show them.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_benefits, menu);


        menu.removeItem(R.id.menu_benefits_prefrences);

        menu.removeItem(R.id.menu_benefits_save);

        menu.removeItem(R.id.menu_link_more);
        menu.removeItem(R.id.menu_benefits_search);

    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public boolean onOptionsItemSelected(android.view.MenuItem item) {


        switch (item.getItemId()) {

            // Resets the form to the no-filter state: empty text and null selections, with both
            // pickers showing the any label just as choosing row 0 would.
            case R.id.menu_benefits_cleanfilter:
                filterNameEditText.getText().clear();
                filterCategoryEditText.setText(getString(R.string.benefits_filter_any));
                selectedCategory = null;
                filterRegionEditText.setText(getString(R.string.benefits_filter_any));
                selectedRegion = null;

                return true;

            // Starts the preferences activity with the literal extra value "benefits", and
            // refreshes the static key from this fragment's arguments.
            case R.id.menu_benefits_prefrences:

                Intent i = new Intent(getActivity(), BenefitsPreferencesActivity.class);
                key = (String) getArguments().get("benefits");
                i.putExtra("benefits", "benefits");
                startActivity(i);
                return true;

            default:
                // Other items go to the default handling.
                return super.onOptionsItemSelected(item);
        }

    }
}
