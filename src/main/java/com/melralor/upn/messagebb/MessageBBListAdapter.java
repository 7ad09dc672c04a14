/*
 * Binds message objects to list rows. getView inflates the layout id given at construction and
 * caches its three TextViews in a ViewHolder tag, so recycled rows skip the lookups. It then fills
 * in the sender, the content rendered from HTML and the date. The same layout id also selects the
 * behaviour: the inbox layout toggles read and unread icons, and any other layout puts the
 * recipients in the sender slot.
 */
package com.melralor.upn.messagebb;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.upn.R;
import com.melralor.upn.messagebb.model.MessageBBVO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class MessageBBListAdapter extends ArrayAdapter<MessageBBVO>{

	/**
	 * Used both to inflate rows and to tell the inbox layout from the sent layout.
	 */
	private int layout;
	
	public MessageBBListAdapter(Context context, List<MessageBBVO> objects, int layout){

		super(context, layout, objects);
		this.layout = layout;
	}
	
	@Override	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mainViewholder = null;
		 
		// A null convertView means no recycled row is available, so a new one is inflated and
		// tagged with its holder.
		if (convertView == null) {

			LayoutInflater inflater = LayoutInflater.from(getContext());

			convertView = inflater.inflate(layout, parent, false);

			ViewHolder viewHolder = new ViewHolder();

			viewHolder.fromUser = (TextView) convertView.findViewById(R.id.message_title_list_text_view);
			viewHolder.content = (TextView) convertView.findViewById(R.id.message_code_list_text_view);
			viewHolder.date = (TextView) convertView.findViewById(R.id.message_date_list_text_view);

			convertView.setTag(viewHolder);
			mainViewholder = viewHolder;

		} else {

			mainViewholder = (ViewHolder) convertView.getTag();
		}

		MessageBBVO message = getItem(position);

		mainViewholder.fromUser.setText(message.getSenderName());

		// FROM_HTML_MODE_COMPACT exists from API 24; older devices use the single-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			mainViewholder.content.setText(Html.fromHtml(message.getContent(), Html.FROM_HTML_MODE_COMPACT));
		} else {
			mainViewholder.content.setText(Html.fromHtml(message.getContent()));
		}

		// The parsed value is discarded and a failure only prints a stack trace; the row shows
		// getDateTime() as stored.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss Z", Locale.getDefault());

		try {
			sdf.parse(message.getDateTimeShow());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		mainViewholder.date.setText(message.getDateTime());

		if(this.layout == R.layout.messagebb_list_cell_item_normal_p_style1) {

			String read = message.getHasBeenRead();

            // The read flag is a string; only "true" in any case shows the read icon. Both icons
            // are set each time because recycled rows keep the previous row's state.
            if(read.equalsIgnoreCase("true")){
            	convertView.findViewById(R.id.msgbb_icon_read).setVisibility(View.VISIBLE);
            	convertView.findViewById(R.id.msgbb_icon_unread).setVisibility(View.GONE);
            } else {
            	convertView.findViewById(R.id.msgbb_icon_unread).setVisibility(View.VISIBLE);
            	convertView.findViewById(R.id.msgbb_icon_read).setVisibility(View.GONE);
            }

		} else{

			// Sent list shows the recipients instead of the sender
			mainViewholder.fromUser.setText(message.getRecepients());
		}

		return convertView;
	}
	 
	private static class ViewHolder {
		
		TextView fromUser;
		TextView content;
		TextView date;
	}
}
