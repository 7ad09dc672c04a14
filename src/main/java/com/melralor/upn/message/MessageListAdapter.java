/*
 * Fills each row of the message list with the sender, content, date and picture from a MessageVO,
 * reusing inflated rows through a ViewHolder kept in the view's tag. It also shows or hides a
 * per-row dot according to NotificationCoreModel's unread state for the message's id.
 */
package com.melralor.upn.message;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.melralor.appcore.notification.model.NotificationCoreModel;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.upn.R;
import com.melralor.upn.message.model.MessageVO;

import java.util.List;

public class MessageListAdapter extends ArrayAdapter<MessageVO> {

	public MessageListAdapter(Context context, List<MessageVO> values) {
		super(context, R.layout.message_list_cell_item_normal_p_style1, values);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {

			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.message_list_cell_item_normal_p_style1, parent, false);
			holder = new ViewHolder();
			holder.fromUser = (TextView) convertView.findViewById(R.id.message_user);
			holder.content = (TextView) convertView.findViewById(R.id.message_title);
			holder.date = (TextView) convertView.findViewById(R.id.message_date);
			holder.image = (ImageView) convertView.findViewById(R.id.message_user_img);
			holder.totalUnread= (TextView) convertView.findViewById(R.id.message_total_unread);

			// The holder saves repeating the findViewById lookups when a scrolled-away row is
			// reused.
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		
		MessageVO message = getItem(position);
		holder.fromUser.setText(message.getFromUser());
		holder.content.setText(message.getContent());
		holder.date.setText(message.getDate());
		// Every row's date uses the same fixed color.
		holder.date.setTextColor(Color.parseColor("#FDBA30"));
		
		//download image
		Glide.with(getContext())
			.load(message.getUserImg())
			.placeholder(StyleMelralor.getImage(getContext(), "user_img_placeholder"))
			.transform(new CenterCrop())
			.into(holder.image);
		
		//total unread
		holder.totalUnread.setVisibility(View.INVISIBLE);
		
		// Asks whether the "msg" notification for this message id is unread, while the unread
		// count view above is always hidden. Both branches set the dot because a reused row would
		// otherwise keep the previous row's state.
		if(NotificationCoreModel.getInstance().isNotificationUnread("msg", message.getId(), null)){
			
			convertView.findViewById(R.id.message_notif_image).setVisibility(View.VISIBLE);
		}
		else{
			convertView.findViewById(R.id.message_notif_image).setVisibility(View.GONE); 
		}

		
		return convertView;
	}

	/**
	 * Caches the row's child views; the notification dot is not held here and is looked up on
	 * every bind.
	 */
	private static class ViewHolder {
		TextView fromUser;
		TextView content;
		TextView date;
		ImageView image;
		TextView totalUnread;
	}
}
