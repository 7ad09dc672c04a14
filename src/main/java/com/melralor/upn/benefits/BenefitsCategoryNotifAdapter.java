/*
 * Shows notification categories as list rows, each with a checkbox. It records checked rows in
 * itemSelected, keyed by row position and holding the notification id. The checkbox listener keeps
 * each item's checked state in step and drives the static check-all flag and icon of
 * BenefitsCategoryUserPreferencesFragment. That fragment's checkBoxAll must therefore be set
 * before any box changes.
 */
package com.melralor.upn.benefits;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.upn.R;
import com.melralor.upn.benefits.model.NotificationCateoryVO;

import java.util.HashMap;
import java.util.List;

/**
 * Adaptador de lista de Notificaciones por categoria y región
 *
 */
public class BenefitsCategoryNotifAdapter extends ArrayAdapter<NotificationCateoryVO> {

	/**
	 * Package-visible so the fragment can replace or clear it. Keys are positions, so checking the
	 * same row again still counts it once.
	 */
	HashMap<Integer, Object> itemSelected = new HashMap<>();

	private int layout;

	public BenefitsCategoryNotifAdapter(Context context, int layout,
			List<NotificationCateoryVO> items) {
		super(context, layout, items);
		this.layout = layout;
	}

	public HashMap<Integer, Object>  getItems() {
		return itemSelected;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(layout, parent,
					false);
			holder = new ViewHolder();
			holder.category = (TextView) view
					.findViewById(R.id.settings_notification_category_list_text_view);
			holder.categoryBg = (ImageView) view
					.findViewById(R.id.category_list_IV);
			// The inflated text colors and background visibility are saved once per row view. A
			// recycled row that showed a colored category can then be restored for a category
			// without a color.
			holder.defaultTextColors = holder.category.getTextColors();
			holder.defaultBgVisibility = holder.categoryBg.getVisibility();

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final NotificationCateoryVO item = getItem(position);
		holder.category.setText(item.getNotificationCategory());
		if(!item.getNotificationCategoryColor().equals("")){
			holder.category.setTextColor(Color.WHITE);
			holder.categoryBg.setColorFilter(Color.parseColor(item.getNotificationCategoryColor()));
			holder.categoryBg.setVisibility(View.VISIBLE);
		} else {
			holder.category.setTextColor(holder.defaultTextColors);
			holder.categoryBg.clearColorFilter();
			holder.categoryBg.setVisibility(holder.defaultBgVisibility);
		}
		
		CheckBox chkImg = (CheckBox)view.findViewById(R.id.settings_notification_check);
		// The listener is replaced before setChecked below. When a recycled checkbox changes
		// state, the callback therefore updates this row's item and position, not those the view
		// showed before.
		chkImg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					itemSelected.put(position, item.getNotificationId());
					item.setIsChecked(true);
					// Example: with 4 rows and 3 already stored, checking the fourth makes size 4
					// equal getCount, so the fragment's check-all flag and icon turn on.
					if(itemSelected.size() == getCount())
					{
						BenefitsCategoryUserPreferencesFragment.checkAllFlag = true;
						BenefitsCategoryUserPreferencesFragment.checkBoxAll.setImageResource(R.drawable.surveys_check_icon);
					}
				}
				else {
					itemSelected.remove(position);
					item.setIsChecked(false);
					if(itemSelected.size() < getCount())
					{
						BenefitsCategoryUserPreferencesFragment.checkAllFlag = false;
						BenefitsCategoryUserPreferencesFragment.checkBoxAll.setImageResource(R.drawable.surveys_uncheck_icon);
					}
				}
				
			}
		});
		
		chkImg.setTag(position);
		chkImg.setChecked(item.getIsChecked());
		return view;
	}
	
	private static class ViewHolder {
		TextView category;
		ImageView categoryBg;
		ColorStateList defaultTextColors;
		int defaultBgVisibility;
	}
}
