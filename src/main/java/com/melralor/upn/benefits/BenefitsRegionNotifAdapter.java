/*
 * Lists notification regions, each with a checkbox, and keeps two records of what is checked. One
 * is the itemSelected map from row position to notification id; the other is each item's isChecked
 * flag. When the map reaches or drops below the row count, the region fragment's static select-all
 * flag and icon are updated to match. The region fragment's select-all handler writes to the same
 * map directly.
 */
package com.melralor.upn.benefits;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melralor.upn.R;
import com.melralor.upn.benefits.model.NotificationCateoryVO;

import java.util.HashMap;
import java.util.List;

public class BenefitsRegionNotifAdapter extends ArrayAdapter<NotificationCateoryVO>{

	/**
	 * Keyed by row position, so the comparison of its size with getCount treats each position as
	 * checked at most once.
	 */
	HashMap<Integer,Object> itemSelected=new HashMap<>();
	
	public HashMap<Integer, Object> getItems(){
		return itemSelected;
	}
	
	private int layout;
	
	public BenefitsRegionNotifAdapter(Context context, int resource,
			List<NotificationCateoryVO> objects) {
		super(context, resource, objects);		
		layout=resource;
		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder mainViewHolder;
		
		View vi=convertView;
		
		final NotificationCateoryVO item=getItem(position);
		
		// Only a fresh inflate builds a ViewHolder. Recycled rows reuse the holder stored in their
		// tag.
		if (convertView == null) {
			vi=LayoutInflater.from(getContext()).inflate(layout, parent, false);
	        mainViewHolder = new ViewHolder();

	        mainViewHolder.category=(TextView)vi.findViewById(R.id.settings_notification_category_list_text_view);

	        vi.setTag(mainViewHolder);
		} 
        else 
        {
            mainViewHolder = (ViewHolder) vi.getTag();

        }
        
        mainViewHolder.category.setText(item.getNotificationCategory());
        
        CheckBox cBox = (CheckBox) vi.findViewById(R.id.settings_notification_check);
        // The listener is attached before setChecked, so rebinding a recycled row whose checkbox
        // state differs fires this row's listener. That keeps the map and flag in step with the
        // item.
        cBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton button, boolean value) {
				
				if(value) {
					itemSelected.put(position, item.getNotificationId());
					item.setIsChecked(true);
					// For example, with 5 rows, checking the fifth makes the map size 5, which
					// equals getCount, so the select-all image switches to the checked icon.
					if(itemSelected.size()==getCount()) {
						BenefitsRegionUserPreferencesFragment.checkAllFlag_region=true;
						BenefitsRegionUserPreferencesFragment.checkBoxAll_region.setImageResource(R.drawable.surveys_check_icon);	
					}
				}	
				else {
					itemSelected.remove(position);
					item.setIsChecked(false);
					if(itemSelected.size()<getCount()) {
						BenefitsRegionUserPreferencesFragment.checkAllFlag_region=false;
						BenefitsRegionUserPreferencesFragment.checkBoxAll_region.setImageResource(R.drawable.surveys_uncheck_icon);	
					}
				}

			}
		}); 
        
		cBox.setTag(position);
		cBox.setChecked(item.getIsChecked());
		
		return vi;
	}
	
	private static class ViewHolder {
	    TextView category;
	}
	
}
