/*
 * Shows the region notification preferences as a checkable list and sends the selection when the
 * save menu entry is tapped. The view starts with an empty adapter and calls a BenefitsTask to
 * fetch the user's region preferences. A select-all image toggles every row through the adapter's
 * shared itemSelected map and the items' isChecked flags. Save joins the checked region ids with
 * commas and sends them, together with the user's current category ids from
 * BenefitsNotificationModel. The adapter, the select-all view and flag, the empty label and the
 * progress dialog are static, so the adapter can reach them.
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
import com.melralor.upn.benefits.model.CategoryVO;
import com.melralor.upn.benefits.model.NotificationCateoryVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BenefitsRegionUserPreferencesFragment extends FragmentMelralor{

	public static ActionBar mActionBar;
	static BenefitsRegionNotifAdapter mAdapter;

	private String key;

	private static final String SCREEN_NAME="BENEFITS PREFERENCES";
	static TextView mEmptyTextView;
	static boolean checkAllFlag_region=false;
	static ImageView checkBoxAll_region;
	
	public static ProgressDialog mProgressDialog;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.benefits_region_notifications_list_view_normal_p_style1, container, false);

		screenName=SCREEN_NAME;

		Bundle extras=getArguments();
		// The arguments come from the intent extras of BenefitsPreferencesActivity and must
		// contain "benefits".
		key=(String)extras.get("benefits");



		mActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
		mActionBar.setTitle(R.string.benefits_preferences_title);
		mActionBar.setSubtitle(null);		
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		

		mEmptyTextView = (TextView)v.findViewById(R.id.notif_list_empty);

		checkBoxAll_region=(ImageView)v.findViewById(R.id.settings_notification_check1);
		checkBoxAll_region.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				// This handler toggles checkAllFlag_region and its icon. The adapter's checkbox
				// listener also sets them, once rows rebind after notifyDataSetChanged.
				if(!checkAllFlag_region){
					// Selecting all swaps in a fresh map and fills it with every position.
					// notifyDataSetChanged rebinds the visible rows so their checkboxes show the
					// new state.
					mAdapter.itemSelected = new HashMap<Integer,Object>();
					for(int i=0;i<mAdapter.getCount();i++) {

						mAdapter.getItem(i).setIsChecked(true);
						mAdapter.itemSelected.put(i, mAdapter.getItem(i).getNotificationId());
						mAdapter.notifyDataSetChanged();
					}
				}
				else{
					for(int i=0;i<mAdapter.getCount();i++) {

						mAdapter.getItem(i).setIsChecked(false);
						mAdapter.itemSelected.clear();
						mAdapter.notifyDataSetChanged();
					}	
				}
				// The flag flips only after the loop, so it reads false while rows are being
				// checked.
				checkAllFlag_region = !checkAllFlag_region;
				// For example, starting from false, this pass checks every row, sets the flag to
				// true and shows the check icon.
				checkBoxAll_region.setImageResource(checkAllFlag_region ? R.drawable.surveys_check_icon : R.drawable.surveys_uncheck_icon);
			}
		}); 

		TextView txtCategory = (TextView)v.findViewById(R.id.settings_notification_category_list_text_view);
		txtCategory.setText("Todas las regiones");

		List<NotificationCateoryVO> list=new ArrayList<NotificationCateoryVO>();
		mAdapter = new BenefitsRegionNotifAdapter(getActivity(), R.layout.settings_notifications_list_cell_item_normal_p_style1,list);

		String loadingMessage =getString(R.string.loading);

		// The indeterminate dialog is created here but only handed to the save task below.
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(loadingMessage);
		mProgressDialog.setIndeterminate(true);



		ListView listview=(ListView)v.findViewById(R.id.list);
		listview.setAdapter(mAdapter); 

		// The list is fetched again every time the view is created.
		callMashup();

		
		setHasOptionsMenu(true);
		
		return v;

	}


	public void callMashup() {

		SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

		HashMap<String, Object> param = new HashMap<String, Object>();

		// An empty string, not null, is sent when no user id is stored.
		param.put("userId", prefs.getString("userId", ""));

		BenefitsTask task = new BenefitsTask(getActivity());
		task.setKey(key);
		task.executeTask("getRegionNotifList", "getUserPreferencesClient", param);

	}

	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		inflater.inflate(R.menu.menu_benefits, menu);

		// Every benefits entry shown here except save is removed, so save is the only one this
		// fragment handles.
		menu.removeItem(R.id.menu_benefits_prefrences);
		menu.removeItem(R.id.menu_link_more);
		menu.removeItem(R.id.menu_benefits_search);
		menu.removeItem(R.id.menu_benefits_cleanfilter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		int i = item.getItemId();
		if (i == R.id.menu_benefits_save) {
			
				HashMap<String, Object> hm = new HashMap<String, Object>();
			
				String ids ="";

				// The ids are taken from each item's isChecked flag, not from the adapter's map.
				// For example, checked ids 3 and 8 give "3,8,".
				for(int i1=0;i1<mAdapter.getCount();i1++) {
					if(mAdapter.getItem(i1).getIsChecked())
						ids += mAdapter.getItem(i1).getNotificationId() + ",";
				}

				SharedPreferences prefs = getActivity().getSharedPreferences(
						getActivity().getPackageName(), Context.MODE_PRIVATE);
				hm.put("userId", prefs.getString("userId", ""));
				
				// The trailing comma is removed, so "3,8," becomes "3,8". With nothing checked, an
				// empty string is sent.
				if (ids.length()>0)
					hm.put("region_id", ids.substring(0, ids.length() - 1));
				else 
					hm.put("region_id", ids);
			
				// The category ids go along with the regions, so a region save resends the
				// categories currently held in the model.
				hm.put("category_id", getUserCategoryList());
			
				BenefitsTask task = new BenefitsTask(getActivity());

				task.setmProgressDialog(mProgressDialog);
				task.executeTask("saveCategoryNotifList", "saveUserPreferencesClient", hm);
			
				return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	
	
	String getUserCategoryList() {
		String sSelected = "";

		// Joins the ids from the model's category list for this key. For example, ids 2 and 5 give
		// "2,5", and an empty list gives "". The list must not be null for the iterator call.
		List<CategoryVO> items=BenefitsNotificationModel.getInstance().getUserCategoryList(key);

		Iterator<CategoryVO> iterator = items.iterator();

		while (iterator.hasNext()) {
			CategoryVO item = iterator.next();

			sSelected = sSelected +item.getId()+ ",";

		}

		if ( sSelected.length() >0)
			sSelected = sSelected.substring(0, sSelected.length() - 1);

		return sSelected;
	}
}
