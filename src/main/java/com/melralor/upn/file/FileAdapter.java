package com.melralor.upn.file;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.upn.R;
import com.melralor.upn.file.model.FileVO;

import java.util.List;

/**
 * The Class FileAdapter.
 * 
 * 
 */
public class FileAdapter extends ArrayAdapter<FileVO> {

	/**
	 * Interface definition for a callback to be invoked when an item in this
	 * AdapterView has been clicked. .
	 * 
	 * 
	 */
	public interface OnItemClickListener {

		/**
		 * Callback method to be invoked when an item in this AdapterView has
		 * been clicked.
		 * 
		 * @param position
		 *            int
		 */
		void onItemClick(int position);
	}

	/**
	 * Instantiates a new file adapter.
	 * 
	 * @param context
	 *            the context
	 * @param items
	 *            the items
	 */
	public FileAdapter(Context context, List<FileVO> items) {
		// This layout only serves ArrayAdapter's default view; getView inflates its own rows.
		super(context, R.layout.file_list_cell_item_normal_p_style1, items);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Type 0 is a folder and 1 is anything else, as decided by getItemViewType.
		int type = getItemViewType(position);
		LayoutInflater looInflater = LayoutInflater.from(getContext());

		// Every call inflates a fresh row; convertView is not reused.
		ViewHolder holder = new ViewHolder();
		View rowView = null;

		if (type == 0) {
			rowView = looInflater.inflate(R.layout.file_list_cell_section_normal_p_style1, parent, false);
			holder.title = (TextView) rowView.findViewById(R.id.file_title);
		} else if (type == 1) {
			rowView = looInflater.inflate(R.layout.file_list_cell_item_normal_p_style1, parent, false);
			holder.title = (TextView) rowView.findViewById(R.id.file_title);
		}

		FileVO item = getItem(position);
		if (type == 0) {
			// Both row kinds show the folder id, which FileTask fills from the JSON "name" field.
			holder.title.setText(item.getFolderId());
		} else {
			holder.title.setText(item.getFolderId());
		}

		return rowView;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getItem(int)
	 */
	@Override
	public FileVO getItem(int position) {
		return super.getItem(position);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.BaseAdapter#getItemViewType(int)
	 */
	@Override
	public int getItemViewType(int position) {
		String type = getItem(position).getType();

		// Case-insensitive; FileTask stores "-" for a missing type, which counts as a file.
		if (!type.equalsIgnoreCase("folder")) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Checks if is folder.
	 * 
	 * @param position
	 *            the position
	 * @return true, if is folder
	 */
	public boolean isFolder(int position) {
		// Type is only 0 or 1, so every position is either a folder or a file.
		return getItemViewType(position) == 0;
	}

	/**
	 * Checks if is file.
	 * 
	 * @param position
	 *            the position
	 * @return true, if is file
	 */
	public boolean isFile(int position) {
		return getItemViewType(position) == 1;
	}

	/**
	 * The Class ViewHolder.
	 * 
	 * 
	 */
	private static class ViewHolder {
		
		/** The title. */
		TextView title;
	}

}
