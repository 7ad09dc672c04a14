/*
 * Binds each DocumentsVO to a row that shows its title and its updated_at text. It reuses recycled
 * row views and inflates a new row, from the same layout passed to the ArrayAdapter constructor,
 * only when none is given.
 */
package com.melralor.upn.regulation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.upn.R;
import com.melralor.upn.regulation.model.DocumentsVO;

import java.util.List;

public class RegulationAdapter extends ArrayAdapter<DocumentsVO> {
	public RegulationAdapter(final Context context, final List<DocumentsVO> result) {
		super(context, R.layout.regulation_list_cell_item_normal_p_style1, result);
	}
	
	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		LayoutInflater inflater = null;
		// A recycled row already holds the layout, so only a null convertView is inflated; both
		// text views are set on each call, so values from the row's previous item never remain.
		if (null == convertView) {
			inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.regulation_list_cell_item_normal_p_style1, parent, false);
		}

		final TextView title = (TextView) convertView.findViewById(R.id.regulation_title_list_text_view);
		final TextView date = (TextView) convertView.findViewById(R.id.regulation_update_date_list_text_view);

		final DocumentsVO regulationVO = getItem(position);
		title.setText(regulationVO.getTitle());
		// updated_at is shown as the raw string received, with no date formatting.
		date.setText(regulationVO.getUpdated_at());

		return convertView;
	}

	@Override
	public DocumentsVO getItem(final int position) {
		return super.getItem(position);
	}
}
