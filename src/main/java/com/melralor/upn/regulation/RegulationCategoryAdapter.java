/*
 * Turns a list of regulation categories into list rows. The constructor passes the list and the
 * row layout to ArrayAdapter, and getView fills each row as the list scrolls, reusing a recycled
 * view when the list hands one in.
 */
package com.melralor.upn.regulation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.upn.R;
import com.melralor.upn.regulation.model.RegulationVO;

import java.util.List;

/**
 * Shows one row per regulation category with its name and raw updated_at text. It uses the same
 * row layout as the documents of one category (RegulationAdapter).
 */
public class RegulationCategoryAdapter extends ArrayAdapter<RegulationVO> {
	public RegulationCategoryAdapter(final Context context, final List<RegulationVO> result) {
		super(context, R.layout.regulation_list_cell_item_normal_p_style1, result);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// A recycled row already has this layout, so inflation happens only when no spare view is
		// passed. Both text views are still looked up and set on every call, so a reused row never
		// keeps another category's text.
		if (null == convertView) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.regulation_list_cell_item_normal_p_style1, parent, false);
		}

		final TextView name = (TextView) convertView.findViewById(R.id.regulation_title_list_text_view);
		final TextView date = (TextView) convertView.findViewById(R.id.regulation_update_date_list_text_view);

		final RegulationVO regulationVO = getItem(position);
		name.setText(regulationVO.getName());
		date.setText(regulationVO.getUpdated_at());

		return convertView;
	}
}
