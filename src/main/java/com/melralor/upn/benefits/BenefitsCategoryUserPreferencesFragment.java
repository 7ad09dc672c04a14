/*
 * Lets a user check notification categories and save the selection. onCreateView sets up the
 * action bar, the check-all toggle and an empty BenefitsCategoryNotifAdapter, then callMashup
 * starts a BenefitsTask fetch with the stored userId. The save menu item sends the checked
 * category ids and the region ids held in BenefitsNotificationModel through another BenefitsTask.
 * The adapter, dialog, action bar, check-all icon and flag are static fields shared with the
 * adapter, so they refer to the most recently created view.
 */
package com.melralor.upn.benefits;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.upn.R;
import com.melralor.upn.benefits.model.BenefitsNotificationModel;
import com.melralor.upn.benefits.model.NotificationCateoryVO;
import com.melralor.upn.benefits.model.RegionVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class BenefitsCategoryUserPreferencesFragment extends FragmentMelralor {
		
		static BenefitsCategoryNotifAdapter mAdapter;
		public static ProgressDialog mProgressDialog;
		public static ActionBar mActionBar;
		static ImageView checkBoxAll;
		static boolean checkAllFlag;
		private static final String SCREEN_NAME                = "BENEFITS PREFERENCES";
		private String key;
		static TextView                 mEmptyTextView;

		@Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    		Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.benefits_category_notifications_list_view_normal_p_style1, container, false);
			screenName = SCREEN_NAME;
			// The fragment needs arguments carrying KEY_BENEFITS. The key is passed to the loading
			// task and selects the region list read when saving.
			key = (String) getArguments().get(BenefitsConstants.KEY_BENEFITS);
			
			mActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
			mActionBar.setTitle(R.string.benefits_preferences_title);
			mActionBar.setSubtitle(null);
			mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			
			mEmptyTextView = (TextView) rootView.findViewById(R.id.notif_list_empty);
			checkBoxAll = rootView.findViewById(R.id.settings_notification_check1); 

			checkBoxAll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// This handler toggles checkAllFlag and its icon; the adapter's checkbox
					// listener also sets them.
					if (!checkAllFlag) {
						
						// Checking all builds a fresh map with every position mapped to its id;
						// unchecking clears the map. notifyDataSetChanged redraws the rows, and
						// their setChecked calls fire the adapter listener, which keeps
						// itemSelected and the flag in step.
						mAdapter.itemSelected = new HashMap<>();
						for (int i = 0;i<mAdapter.getCount();i++) {
							mAdapter.getItem(i).setIsChecked(true);
							mAdapter.itemSelected.put(i, mAdapter.getItem(i).getNotificationId());
							mAdapter.notifyDataSetChanged();
						}
						}
					else 
						for (int i = 0;i < mAdapter.getCount(); i++) {
							mAdapter.getItem(i).setIsChecked(false);
							mAdapter.itemSelected.clear();
							mAdapter.notifyDataSetChanged();

						}
					// The flag flips from its value before the click, and the icon follows it.
					checkAllFlag = !checkAllFlag;
					checkBoxAll.setImageResource(checkAllFlag ? R.drawable.surveys_check_icon : R.drawable.surveys_uncheck_icon);
				}
			});
			
			TextView mBenefitsListItemTextCategory = (TextView) rootView.findViewById(R.id.settings_notification_category_list_text_view);			
			mBenefitsListItemTextCategory.setText("Todas las categorías");

			ArrayList<NotificationCateoryVO> items = new ArrayList<>();
			mAdapter = new BenefitsCategoryNotifAdapter(getActivity(), R.layout.settings_notifications_list_cell_item_normal_p_style1, items);
			String progressMessage = getString(R.string.loading);

			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setMessage(progressMessage);
			mProgressDialog.setIndeterminate(true);

			ListView mListView = (ListView) rootView.findViewById(R.id.list);
			mListView.setAdapter(mAdapter);

			callMashup();
			
			setHasOptionsMenu(true);
			return rootView;
		}

		public void callMashup() {
			SharedPreferences sp = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
			HashMap<String, Object> parameters = new HashMap<>();
			// An absent userId is sent as an empty string.
			parameters.put("userId", sp.getString("userId", ""));
			BenefitsTask benefitsTask = new BenefitsTask(getActivity());
			benefitsTask.setKey(key);
			benefitsTask.executeTask(BenefitsConstants.GET_CATEGORY_NOTIF_LIST,
					BenefitsConstants.GET_USER_PREFERENCES_CLIENT, parameters);
		}
		
		
	    @Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			// Inflate the menu; this adds items to the action bar if it is present.
			super.onCreateOptionsMenu(menu, inflater);
			inflater.inflate(R.menu.menu_benefits, menu);
			
			// The shared benefits menu is inflated and four items not used on this screen are
			// removed; menu_benefits_save is handled in onOptionsItemSelected.
			menu.removeItem(R.id.menu_benefits_prefrences);
			menu.removeItem(R.id.menu_link_more);
			menu.removeItem(R.id.menu_benefits_search);
			menu.removeItem(R.id.menu_benefits_cleanfilter);
		}
		
	    @Override
		public boolean onOptionsItemSelected(MenuItem item) {
			
			String saveCategory = "";
			HashMap<String, Object> parameters;
			switch (item.getItemId()) {
			case R.id.menu_benefits_save:
				parameters = new HashMap<>();
				// Reads the checked state from the items, not from itemSelected; the adapter
				// listener keeps the two together.
				for (int i =0; i < mAdapter.getCount(); i++) {
					if (mAdapter.getItem(i).getIsChecked()) {
						saveCategory = saveCategory + mAdapter.getItem(i).getNotificationId() + ",";
					}
				}
				
				SharedPreferences sp = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
				
				parameters.put("userId", sp.getString("userId", ""));
				// Trims the trailing comma: ids 3 and 7 build "3,7," and send "3,7". With nothing
				// checked, an empty string is sent.
				if (saveCategory.length() > 0) {
					parameters.put("category_id", saveCategory.substring(0, saveCategory.length()-1));
				}else
					parameters.put("category_id", saveCategory);
				saveCategory = getUserRegionList();
				parameters.put("region_id", saveCategory);
				
				BenefitsTask benefitsTask = new BenefitsTask(getActivity());
				benefitsTask.setmProgressDialog(mProgressDialog);
				benefitsTask.executeTask(BenefitsConstants.SAVE_CATEGORY_NOTIF_LIST, BenefitsConstants.SAVE_USER_PREFERENCES_CLIENT, parameters);
				return true;
			default:
				return super.onOptionsItemSelected(item);
			}
		}
		
		/**
		 * Joins the region ids stored for key in BenefitsNotificationModel the same way: regions 1
		 * and 4 give "1,4", and no regions give an empty string.
		 */
		String getUserRegionList()
		{
			String userRegionsIds = "";
			for (Iterator<RegionVO> iterator = BenefitsNotificationModel.getInstance().getUserRegionList(key).iterator();iterator.hasNext();) {
				RegionVO regionItem = iterator.next();
				userRegionsIds = userRegionsIds + regionItem.getId() + ",";
				
			}
			if (userRegionsIds.length() > 0) {
				userRegionsIds = userRegionsIds.substring(0, userRegionsIds.length()-1);
			}
			return userRegionsIds;
		}
	}
