/*
 * Turns each DirectoryVO into a list row that shows its name, career, generation and campus.
 * Recycled rows are reused: the first inflation stores a ViewHolder in the view's tag, and later
 * calls reuse it instead of looking the views up again.
 */
package com.melralor.upn.directory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.upn.R;
import com.melralor.upn.directory.model.DirectoryVO;

import java.util.List;

/**
 * DirectoryResultAdapter: Directory results adapter.
 *
 */
public class DirectoryResultAdapter extends ArrayAdapter<DirectoryVO> {

	/**
	 * Directory item cell.
	 */
	private static class ViewHolder {

		/**
		 * Directory Name.
		 */
		private TextView name;

		/**
		 * Directory Career.
		 */
		private TextView career;

		/**
		 * Directory Generation.
		 */
		private TextView generation;

		/**
		 * Directory Campus.
		 */
		private TextView campus;
	}

	/**
	 * DirectoryResultAdapter constructor.
	 * 
	 * @param context
	 * @param directoryVOs
	 *            List of directories.
	 */
	public DirectoryResultAdapter(final Context context,
			final List<DirectoryVO> directoryVOs) {
		// The layout id given to the superclass is the same one getView inflates itself.
		super(context, R.layout.directory_result_list_cell_item_normal_p_style1,
				directoryVOs);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		View view = convertView;
		ViewHolder viewHolder;

		// A row is inflated and its four TextViews looked up only when no recycled view is
		// offered.
		if ( view == null ) {

			viewHolder = new ViewHolder();

			view = LayoutInflater.from(getContext()).inflate(
					R.layout.directory_result_list_cell_item_normal_p_style1,
					parent, false);

			viewHolder.name = (TextView) view
					.findViewById(R.id.directory_result_name);
			viewHolder.career = (TextView) view
					.findViewById(R.id.directory_result_career);
			viewHolder.generation = (TextView) view
					.findViewById(R.id.directory_result_generation);
			viewHolder.campus = (TextView) view
					.findViewById(R.id.directory_result_campus);

			// The tag carries the holder, so the else branch can recover it; any convertView
			// passed in must come from this adapter.
			view.setTag(viewHolder);
		}else{
			// Retrieve the saved views
			viewHolder = (ViewHolder) view.getTag();
		}

		DirectoryVO item = getItem(position);

		viewHolder.name.setText(item.getName());
		viewHolder.campus.setText(item.getCampus());
		// The career text comes from getCourse.
		viewHolder.career.setText(item.getCourse());
		viewHolder.generation.setText(item.getGeneration());

		return view;
	}
}
